/*
 * Video details screen: onCreate reads the item id from the intent, creates the play and detail
 * fragments without adding them, and then requests the details. Only a successful response hands
 * the same data to both fragments and then adds them. If the request fails, both containers stay
 * empty.
 */
package com.zenvolio.app.module.base.video.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.android.volley.VolleyError;
import com.zenvolio.app.module.base.video.fragment.VideoDetailFragment;
import com.zenvolio.app.module.base.video.fragment.VideoPlayFragment;
import com.zenvolio.app.network.restful.api.request.video.ChargeVideoDedailsResponse;
import com.zenvolio.app3023.R;
import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.config.Url;
import com.zenvolio.core.network.restful.api.ApiParam;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;

public class ChargeVideoPlayActivity extends TitleBarActivity{

    private VideoPlayFragment playFragment;
    private VideoDetailFragment specialFragment;
    private long itemId;

    /**
     * Both replacements go into one transaction with a single commit, and the tags let the
     * fragments be found again by name.
     */
    private void attachFragments() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.video_play_fl, playFragment, "video_play");
        ft.replace(R.id.specialFl, specialFragment, "video_special").commit();
    }

    public void onVideoTouched() {

    }

    public void toggleSpecial(boolean show) {
        if (show) {
            setContentVisible(false);
            findViewById(R.id.specialFl).setVisibility(View.GONE);
        } else {
            setContentVisible(true);
            findViewById(R.id.specialFl).setVisibility(View.VISIBLE);
        }
    }

    public void loadVideoDetails() {
        ApiParam param = new ApiParam(BaseApplication.getAccessToken());
        param.setUrl(Url.VIDEO_DETAILS_GET);
        param.setResponseClazz(ChargeVideoDedailsResponse.class);
        // Every parameter is read when the request is built, including the current role id for the
        // same interest id.
        param.putParam("iid", getInterestId2());
        param.putParam("itemId", itemId);
        param.putParam("baseRoleId", BaseApplication.getCurrentUserRole(getInterestId2()).getId());
        ApiRequest req = new ApiRequest(param, new MyResponseListener(this) {

            // Reached only through onResponse below, which casts the object. The base listener's
            // onResponse runs first, then the details go to both fragments before they are
            // attached, so each fragment has its data when it is added.
            public void onDetailsResponse(ChargeVideoDedailsResponse r) {
                super.onResponse(r);
                if (r.isSuccess()) {
                    specialFragment.setDetails(r.getData());
                    playFragment.setDetails(r.getData());
                    attachFragments();
                }
            }

            @Override
            public void onResponse(Object o) {
                onDetailsResponse((ChargeVideoDedailsResponse) o);
            }

        }, new MyResponseErrorListener(this) {

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
            }
        });
        sendRequestWithProgress(req, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge_video_play);
        setTitle2("视频详情");
        // Falls back to -1 when the intent carries no id, and that value is still sent as itemId.
        itemId = getIntent().getLongExtra("id", -1L);
        specialFragment = new VideoDetailFragment();
        playFragment = new VideoPlayFragment();
        loadVideoDetails();
    }

}
