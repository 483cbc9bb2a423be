/*
 * Holds a shipment's tracking response: a code, a message, and a list of status/time steps.
 */
package com.zenvolio.core.bean;

import java.util.List;

/**
 * Tracking steps of one shipment.
 */
public class LogisticsData {
    private int code;
    private String message;
    /**
     * Here, Logistics means the nested LogisticsData.Logistics, which shadows the top-level
     * Logistics class of the same package.
     */
    private List<Logistics> data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public List<Logistics> getData() {
        return data;
    }

    public static class Logistics {
        private String status;
        private String time;

        public String getStatus() {
            return status;
        }

        public String getTime() {
            return time;
        }
    }
}
