/*
 * Lists the user's delivery addresses and lets the user add, delete and edit them on the server.
 * The list is a single ArrayList that the adapter is built on, and each successful list response
 * clears it, refills it and calls notifyDataSetChanged. About 500 ms after creation the
 * pull-to-refresh view enters its refreshing state, and its onRefresh callback runs the first
 * load. deleteAddress and updateAddress are public and take a row position. Every request takes
 * its ids from the user role found through interestId.
 */
package com.zenvolio.app.module.shopping.activity.address;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app.module.shopping.adapter2.AddressManageAdapter;
import com.zenvolio.app.network.restful.api.request.business.address.AddressAddResponse;
import com.zenvolio.app.network.restful.api.request.business.address.AddressDeleteParam;
import com.zenvolio.app.network.restful.api.request.business.address.AddressEditParam;
import com.zenvolio.app.network.restful.api.request.business.address.AddressListParam;
import com.zenvolio.app.network.restful.api.request.business.address.AddressListResponse;
import com.zenvolio.app3023.R;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.util.EmptyViewFactory;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.ApiResponse;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.network.restful.api.request.account.UserRole;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

/**
 * 收货地址管理
 */
public class AddressManageActivity extends TitleBarActivity implements PullToRefreshBase.OnRefreshListener<ListView>{

    private PullToRefreshListView listView;
    private AddressManageAdapter adapter;
    private View emptyView;
    /**
     * Backing list for the adapter. Rows are changed in place, and each change is followed by
     * notifyDataSetChanged.
     */
    private ArrayList<AddressListResponse.Address> addresses;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_manage);
        setTitle2("地址管理");
        initViews();
        // After 500 ms the list enters its refreshing state, which calls onRefresh and so
        // loadAddresses(false). The boolean is the library's scroll flag, and it is true only
        // while no address has been loaded yet.
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listView != null) {
                    listView.setRefreshing(addresses.size() == 0);
                }
            }
        }, 500);
    }

    private void initViews() {
        findViewById(R.id.addAddressPanel).setOnClickListener(this);
        listView = (PullToRefreshListView) findViewById(R.id.listView);
        listView.setOnRefreshListener(this);
        addresses = new ArrayList<>();
        adapter = new AddressManageAdapter(this,addresses);
        listView.setAdapter(adapter);
        emptyView = EmptyViewFactory.createEmptyView(
                getLayoutInflater(), R.drawable.empty_ic_shopping_address,getString(R.string.empty_address));
    }

    /**
     * Fetches the full list for the current role. showProgress is forwarded to
     * sendRequestWithProgress, and false is used for loads under the pull-to-refresh header.
     */
    private void loadAddresses(boolean showProgress){
        AddressListParam param = new AddressListParam();
        UserRole role = AppApplication.getUserRole(interestId);
        param.setIid(role.getInterestId());
        param.setRid(role.getId());
        sendRequestWithProgress(new ApiRequest<>(param,
                new MyResponseListener<AddressListResponse>(this){
                    @Override
                    public void onResponse(AddressListResponse response) {
                        super.onResponse(response);
                        if(response.isSuccess()){
                            addresses.clear();
                            addresses.addAll(response.getAddress());
                            adapter.notifyDataSetChanged();
                        }
                        // The refresh header is closed whether or not the response reports
                        // success.
                        listView.onRefreshComplete();
                        // The empty view is attached only after a response, so the placeholder
                        // cannot show before any data has arrived. The error path leaves it
                        // unattached.
                        listView.setEmptyView(emptyView);
                    }
                }, new MyResponseErrorListener(this) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                listView.onRefreshComplete();
            }
        }),showProgress);
    }

    /**
     * 删除地址
     */
    public void deleteAddress(long addressId , final int position){

        // The row is removed by position only after the server confirms. position must therefore
        // still point at the same address when the response arrives.
        AddressDeleteParam param = new AddressDeleteParam();
        UserRole role = AppApplication.getUserRole(interestId);
        param.setIid(role.getInterestId());
        param.setRid(role.getId());
        param.setId(addressId);
        sendRequest(new ApiRequest<>(param,
                new MyResponseListener<ApiResponse>(this){
                    @Override
                    public void onResponse(ApiResponse response) {
                        super.onResponse(response);
                        if(response.isSuccess()){
                            addresses.remove(position);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }, new MyResponseErrorListener(this){
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
            }
        }));
    }

    /**
     * 编辑地址，失败时恢复该条目
     */
    public void updateAddress(long addressId , String userName , String phone ,
                              String[] areaNames , String detail , boolean isDefault , final int position){


        AddressEditParam param = new AddressEditParam();
        UserRole role = AppApplication.getUserRole(interestId);
        param.setIid(role.getInterestId());
        param.setRid(role.getId());
        param.setId(addressId);
        param.setName(userName);
        param.setMobile(phone);
        // areaNames must have indexes 0 to 2, because all three are read. A shorter array throws
        // here, before any request is sent.
        param.setAddress(areaNames[0] , areaNames[1]  , areaNames[2], detail);
        param.setDefault(isDefault);
        sendRequest(new ApiRequest<>(param,
                new MyResponseListener<AddressAddResponse>(this) {
                    @Override
                    public void onResponse(AddressAddResponse response) {
                        super.onResponse(response);
                        // A successful edit leaves the local list as it is. A failed response and
                        // a network error both restore the row through
                        // setDefaultPosition(position).
                        if(!response.isSuccess()){
                            adapter.setDefaultPosition(position);
                        }
                    }
                }, new MyResponseErrorListener(this){
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                adapter.setDefaultPosition(position);
            }
        }));
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        loadAddresses(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode 1 is the add form started from onClick. On RESULT_OK the list scrolls to the
        // top and, 500 ms later, enters its refreshing state again so onRefresh reloads it.
        // requestCode 2 with RESULT_OK reloads with progress instead. Other codes and cancelled
        // results change nothing.
        switch (requestCode){
            case 1:
                if(resultCode== Activity.RESULT_OK){
                    listView.getRefreshableView().setSelection(0);
                    listView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listView.setRefreshing(addresses.size() == 0);
                        }
                    }, 500);
                }
                break;
            case 2:
                if(resultCode== Activity.RESULT_OK){
                    loadAddresses(true);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.addAddressPanel:
                // Request code 1 routes the result of the add form to case 1 of onActivityResult.
                AddressAddActivity.start(this,1,"新增收货地址","保存");
                break;
            default:
                super.onClick(v);
        }
    }
}
