package com.zenvolio.core.config;

/**
 * Constants of the Retrofit client.
 */
public class Constant {

    public static class URL {
        /** Base of the shop api (Retrofit); its paths start with "/". */
        public static final String BASE = "http://mall." + Url.BASE_DOMAIN + "/";
    }

}
