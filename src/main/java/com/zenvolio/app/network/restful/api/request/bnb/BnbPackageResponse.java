/*
 * Holds one page of packages as a list of BnbPackBean. getPacks returns the list itself, so a
 * caller's changes affect this reply object.
 */
package com.zenvolio.app.network.restful.api.request.bnb;

import com.zenvolio.app.module.base.bnb.bean.BnbPackBean;
import com.zenvolio.core.network.restful.api.AbstractResponse;

import java.util.List;

/**
 * Reply of /v1/package/getList: one page of packages.
 */
public class BnbPackageResponse extends AbstractResponse {

    private List<BnbPackBean> packs;

    public List<BnbPackBean> getPacks() {
        return packs;
    }
}
