/*
 * Holds the courier company list response: a code, a message, and name/code pairs.
 */
package com.zenvolio.core.bean;

import java.util.List;

/**
 * Courier companies (/v1/kuaidi).
 */
public class Logistics {
    private int code;
    private String message;
    private List<Bean> data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public List<Bean> getData() {
        return data;
    }

    public static class Bean {
        private String name;
        /**
         * This courier code is a String, separate from the outer int response code.
         */
        private String code;

        public String getName() {
            return name;
        }

        public String getCode() {
            return code;
        }
    }
}
