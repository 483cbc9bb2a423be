/*
 * Exposes one page of points history as IntegralRecordBean items under data; getData returns the
 * stored list, which is null until filled.
 */
package com.zenvolio.app.network.restful.api.request.integral;

import com.zenvolio.app.module.base.integral.bean.IntegralRecordBean;
import com.zenvolio.core.network.restful.api.AbstractResponse;

import java.util.List;

/**
 * Reply of one page of the points history.
 */
public class IntegralRecordListResponse extends AbstractResponse {

    private List<IntegralRecordBean> data;

    public List<IntegralRecordBean> getData() {
        return data;
    }
}
