/*
 * Data holder that Gson fills from JSON, matching each key to a field of the same name. Keys that
 * are missing leave numbers at 0, booleans false, and strings and lists null. Most fields are only
 * read after parsing; modules and productTypes can be replaced through their setters.
 */
package com.zenvolio.core.network.restful.api.request.account;

import java.util.List;

/**
 * An interest (world) a role belongs to, with its modules, menu and invite scopes.
 */
public class Interest {

    private long iid;

    private String iname;

    private String interestDesc;

    private String image;

    private int operateType;

    /**
     * Null, not empty, when the reply has no "modules" key.
     */
    private List<ArticleModule> modules;

    private List<InterestProductType> productTypes;

    /**
     * A long, so it holds JSON integers beyond the int range.
     */
    private long flag;

    private List<InterestScope> scopes;

    /**
     * Filled from the JSON key "isPro"; isPro() returns it.
     */
    private boolean isPro;

    private int showType;

    /**
     * Kept as a raw string; it is not parsed here.
     */
    private String profileConf;

    private List<InterestMenuItem> menuInfo;

    private long headOffset;

    public long getIid() {
        return iid;
    }

    public String getIname() {
        return iname;
    }

    public String getInterestDesc() {
        return interestDesc;
    }

    public String getImage() {
        return image;
    }

    public int getOperateType() {
        return operateType;
    }

    public List<ArticleModule> getModules() {
        return modules;
    }

    /**
     * Replaces the whole list reference; the list is not copied.
     */
    public void setModules(List<ArticleModule> modules) {
        this.modules = modules;
    }

    public void setProductTypes(List<InterestProductType> productTypes) {
        this.productTypes = productTypes;
    }

    public long getFlag() {
        return flag;
    }

    public List<InterestScope> getScopes() {
        return scopes;
    }

    public boolean isPro() {
        return isPro;
    }

    public int getShowType() {
        return showType;
    }

    public String getProfileConf() {
        return profileConf;
    }

    public List<InterestMenuItem> getMenuInfo() {
        return menuInfo;
    }

    public long getHeadOffset() {
        return headOffset;
    }

}
