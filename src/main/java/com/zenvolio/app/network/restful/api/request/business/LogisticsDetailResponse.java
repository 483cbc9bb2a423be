package com.zenvolio.app.network.restful.api.request.business;

import com.zenvolio.app.module.shopping.bean.LogisticsItem;
import com.zenvolio.core.network.restful.api.AbstractResponse;

import java.util.List;

/**
 * Reply with a parcel's tracking record.
 */
public class LogisticsDetailResponse extends AbstractResponse {

    private Result result;

    public Result getResult() {
        return result;
    }

    /**
     * The tracking record: its steps, newest first.
     */
    public static class Result {

        private List<LogisticsItem> data;

        public List<LogisticsItem> getData() {
            return data;
        }
    }
}
