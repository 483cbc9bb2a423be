/*
 * Shows a package's details in a RecyclerView and starts booking from them. onViewCreated reads
 * the package id and check-in time from the arguments and sets up OutdoorsDetailAdapter with this
 * fragment. It then calls loadPackageDetail, which sets the title and hands the loaded bean to the
 * adapter. A result with request code 103 replaces the check-in time and asks the adapter to
 * refresh it. The book button passes the id, the current check-in time and the package's num to
 * BnbOrderConfirmActivity.
 */
package com.zenvolio.app.module.outdoors.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.zenvolio.app.api.MallApiUrls;
import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app.module.base.bnb.bean.BnbPackageDetailBean;
import com.zenvolio.app.module.base.order.activity.BnbOrderConfirmActivity;
import com.zenvolio.app.module.outdoors.adapter.OutdoorsDetailAdapter;
import com.zenvolio.app.network.restful.api.request.bnb.BnbPackageDetailResponse;
import com.zenvolio.app3023.R;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.fragment.BaseFragment;
import com.zenvolio.core.network.restful.api.ApiParam;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.util.ListDividerDecoration;
import com.zenvolio.core.util.PendingStore;
import com.zenvolio.core.util.ScreenUtils;

public class PackageDetailFragment extends  BaseFragment implements View.OnClickListener{

    private long packageId;
    private long checkInTime;
    /**
     * Stays null until a load succeeds; until then onClick ignores the book button.
     */
    private BnbPackageDetailBean packageDetail;


    private RecyclerView recyclerView;
    private OutdoorsDetailAdapter adapter;
    private LinearLayoutManager layoutManager;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Stores the view in the inherited rootView field, where onViewCreated looks up the list
        // and the book button.
        rootView = this.inflater.inflate(R.layout.fragment_packge_h5, null);
        return rootView;
    }

    /**
     * The role id is looked up from AppApplication for the host's interest id. Progress is hidden
     * on success, on a non-success response and on a network error alike. The adapter receives the
     * detail only if it already exists.
     */
    private void loadPackageDetail(long packageId, long checkInTime) {
        ApiParam param = new ApiParam();
        param.putParam("packageId",packageId);
        param.putParam("checkIn",checkInTime);
        param.putParam("iid",activity.getInterestId2());
        param.putParam("rid", AppApplication.getUserRole(activity.getInterestId2()).getId());
        param.setUrl(MallApiUrls.HEAD_SERVER_URL+"/v1/package/detail/get");
        param.setResponseClazz(BnbPackageDetailResponse.class);
        ApiRequest request = new ApiRequest(param, new MyResponseListener<BnbPackageDetailResponse>(activity,false) {
            @Override
            public void onResponse(BnbPackageDetailResponse response) {
                super.onResponse(response);
                activity.hideProgress();
                if(response.isSuccess()){
                    packageDetail = response.getPack();
                    if(activity instanceof TitleBarActivity){
                        ((TitleBarActivity)activity).setTitle2(packageDetail.getName());
                    }
                    if(adapter!=null){
                        adapter.setDetail(packageDetail);
                    }
                }
            }
        },new MyResponseErrorListener(activity){
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                activity.hideProgress();
            }
        });
        sendRequest(request);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.nodeList);
        rootView.findViewById(R.id.bookBnb).setOnClickListener(this);
        adapter = new OutdoorsDetailAdapter(inflater,this);
        layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new ListDividerDecoration(activity, R.color.transparent, ScreenUtils.dpToPx(0.33f),false,true));
        recyclerView.setAdapter(adapter);

        // The arguments are read after the list is set up, and the load is started last, so the
        // adapter exists when the response arrives.
        packageId = getArguments().getLong("bnb_package_id");
        checkInTime = getArguments().getLong("extra_time");
        loadPackageDetail(packageId,checkInTime);

    }

    /**
     * Current check-in time; it changes after a 103 result.
     */
    public long getCheckInTime() {
        return checkInTime;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Applies only with RESULT_OK, request code 103 and an existing adapter. A missing
        // "start_time" extra sets the time to 0.
        if(resultCode == Activity.RESULT_OK && requestCode == 103 && adapter!=null){
            checkInTime = data.getLongExtra("start_time",0);
            adapter.refreshCheckInTime();
        }
    }

    @Override
    public void onClick(View v) {
        // Stops when PendingStore.restartApp returns true or when no detail has loaded yet.
        if (PendingStore.restartApp(activity)) return;
        if(packageDetail == null) return;
        BnbOrderConfirmActivity.startForPackage(activity, packageId,
                checkInTime,1,packageDetail.getNum());
    }
}
