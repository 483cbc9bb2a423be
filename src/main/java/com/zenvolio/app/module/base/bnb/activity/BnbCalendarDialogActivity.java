/*
 * A calendar dialog that, whenever the chosen range changes, requests per-date data for one room
 * of one bnb and feeds the returned dates into the inherited calendarView. Two static starters
 * open it: one passes bnbId and roomId, the other passes a start and end time and waits for a
 * result. Each range change first clears the shown dates, then sends the request, and hides the
 * progress indicator on both success and error.
 */
package com.zenvolio.app.module.base.bnb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.android.volley.VolleyError;
import com.zenvolio.app.api.MallApiUrls;
import com.zenvolio.app.network.restful.api.request.bnb.BnbPackageNumResponse;
import com.zenvolio.core.activity.CalendarDialogActivity;
import com.zenvolio.core.network.restful.api.ApiParam;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;

public class BnbCalendarDialogActivity extends CalendarDialogActivity {

    /**
     * Fire-and-forget start; the "bnbId" and "roomId" extras identify what onRangeChanged will
     * query.
     */
    public static void startCalendar(long bnbId,long roomId, Fragment fragment, int type) {
        Intent intent = new Intent(fragment.getActivity(), BnbCalendarDialogActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("bnbId",bnbId);
        intent.putExtra("roomId",roomId);
        fragment.startActivity(intent);
    }

    /**
     * The result comes back to the fragment under the given request code; this starter sets no
     * bnbId or roomId extras.
     */
    public static void startCalendarForResult(long start_time,long end_time, Fragment fragment, int type, int request) {
        Intent intent = new Intent(fragment.getActivity(), BnbCalendarDialogActivity.class);
        intent.putExtra("start_time",start_time);
        intent.putExtra("end_time",end_time);
        intent.putExtra("type", type);
        fragment.startActivityForResult(intent, request);
    }

    @Override
    public void onRangeChanged(long bnbId, long roomId, long start, long end) {
        // Clears the previous dates before the request, so old values are not shown while it runs;
        // calendarView is inherited and may be null.
        if (calendarView != null) {
            calendarView.setDates(null);
        }
        ApiParam apiParam = new ApiParam();
        apiParam.putParam("bnbId", bnbId);
        // interestId is an inherited field and is sent with every range query.
        apiParam.putParam("iid", interestId);
        apiParam.putParam("roomId",roomId);
        apiParam.putParam("startDate", start);
        apiParam.putParam("endDate", end);
        apiParam.setUrl(MallApiUrls.HEAD_SERVER_URL+ "/v1/room/num/list");
        apiParam.setResponseClazz(BnbPackageNumResponse.class);
        // Dates are applied only on a successful response while the view still exists. A failed
        // response leaves the calendar cleared.
        ApiRequest request = new ApiRequest(apiParam, new MyResponseListener<BnbPackageNumResponse>(this, true) {
            @Override
            public void onResponse(BnbPackageNumResponse response) {
                super.onResponse(response);
                hideProgress();
                if (response.isSuccess() && calendarView != null) {
                    calendarView.setDates(response.getDates());
                }
            }
        }, new MyResponseErrorListener(this) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                hideProgress();
            }
        });
        // sendRequest is inherited; the listeners above run when the response or error arrives.
        sendRequest(request);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
