/*
 * Collects search settings (category, keyword, paging, sort number and two flags) and turns them
 * into one parameter map through getQueryMap. That method writes page, size and sortNum on every
 * call, adds categoryId only when it is nonzero, and adds or removes keyword, all into a single
 * map kept across calls. isAll and orderPriceUp are stored and returned but never written into the
 * map.
 */
package com.zenvolio.core.bean;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class SearchCondition {

    /**
     * Public key used for the category entry in the query map.
     */
    public static final String CATEGORYID = "categoryId";

    private int categoryId;//分类ID
    private boolean isAll;//是否展示所有
    private boolean orderPriceUp;
    /**
     * With these defaults, categoryId 0 and no keyword, getQueryMap returns {page=1, size=20,
     * sortNum=0}.
     */
    private int page = 1;
    private int size = 20;
    private int sortNum = 0;
    private String keyword;
    /**
     * One map instance is reused: each getQueryMap call overwrites the same keys in it rather than
     * building a fresh map.
     */
    private Map<String, Object> queryMap = new HashMap<>();

    public int getCategoryId() {
        return categoryId;
    }

    public String getKeyword() {
        return keyword;
    }

    public int getPage() {
        return page;
    }

    /**
     * Example: after setCategoryId(5) and setKeyword("tea"), the defaults give page=1, size=20,
     * categoryId=5, sortNum=0 and keyword=tea. Int values go in boxed as Integer.
     */
    public Map<String, Object> getQueryMap() {
        queryMap.put("page", page);
        queryMap.put("size", size);
        if (categoryId != 0) {
            queryMap.put(CATEGORYID, categoryId);
        }
        queryMap.put("sortNum", sortNum);
        // A null or empty keyword is not added, and an earlier "keyword" entry is removed.
        if (!TextUtils.isEmpty(keyword)) {
            queryMap.put("keyword", keyword);
        } else {
            queryMap.remove("keyword");
        }
        return queryMap;
    }

    public int getSize() {
        return size;
    }

    public int getSortNum() {
        return sortNum;
    }

    public boolean isAll() {
        return isAll;
    }

    public boolean isOrderPriceUp() {
        return orderPriceUp;
    }

    public void setAll(boolean all) {
        isAll = all;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setOrderPriceUp(boolean orderPriceUp) {
        this.orderPriceUp = orderPriceUp;
    }

    public void setPage(int page) {
        this.page = page;
    }

    /**
     * A null argument is ignored and the current map kept. Otherwise the caller's map becomes the
     * working map, so later getQueryMap calls write into it and return any other keys it already
     * held.
     */
    public void setQueryMap(Map<String, Object> queryMap) {
        if (queryMap != null)
            this.queryMap = queryMap;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setSortNum(int sortNum) {
        this.sortNum = sortNum;
    }

}
