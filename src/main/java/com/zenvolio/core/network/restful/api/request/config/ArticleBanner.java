package com.zenvolio.core.network.restful.api.request.config;

/**
 * A banner of an article module; bannerclick is the JSON of the action it opens.
 */
public class ArticleBanner {

    private Long id;

    private long moduleid;

    private String bannername;

    private String bannerimage;

    private String bannerclick;

    public Long getId() {
        return id;
    }

    public long getModuleid() {
        return moduleid;
    }

    public String getBannername() {
        return bannername;
    }

    public String getBannerimage() {
        return bannerimage;
    }

    public String getBannerclick() {
        return bannerclick;
    }

}
