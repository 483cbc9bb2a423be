/*
 * Exposes the reply's page_show list of HomeTypeContent sections; getPage_show returns the stored
 * list itself, not a copy.
 */
package com.zenvolio.app.network.restful.api.request.homepage;

import com.zenvolio.app.module.base.homepage.bean.HomeTypeContent;
import com.zenvolio.core.network.restful.api.AbstractResponse;

import java.util.List;

/**
 * Reply of the home page sections (page_show).
 */
public class HomePageResponse extends AbstractResponse {

    private List<HomeTypeContent> page_show;

    public List<HomeTypeContent> getPage_show() {
        return page_show;
    }
}
