/*
 * Groups one Interest with a list of product types, a list of article modules and a long iid.
 * Accessors only store and return the references, so the lists are shared with the caller and null
 * until set.
 */
package com.zenvolio.core.bean;

import com.zenvolio.core.network.restful.api.request.account.ArticleModule;
import com.zenvolio.core.network.restful.api.request.account.Interest;
import com.zenvolio.core.network.restful.api.request.account.InterestProductType;

import java.util.List;

/**
 * 特色配置
 */

public class InterestConfig {
    private Interest interest;
    private List<InterestProductType> productTypes;
    private List<ArticleModule> modules;
    /**
     * Primitive long, so it reads 0 until setIid runs; nothing here checks it against interest.
     */
    private long iid;

    public long getIid() {
        return iid;
    }

    public void setIid(long iid) {
        this.iid = iid;
    }

    public Interest getInterest() {
        return interest;
    }

    public void setInterest(Interest interest) {
        this.interest = interest;
    }

    public List<InterestProductType> getProductTypes() {
        return productTypes;
    }

    public void setProductTypes(List<InterestProductType> productTypes) {
        this.productTypes = productTypes;
    }

    public List<ArticleModule> getModules() {
        return modules;
    }

    public void setModules(List<ArticleModule> modules) {
        this.modules = modules;
    }
}
