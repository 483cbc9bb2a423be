/*
 * Lets the user pick a delivery address and returns it to the caller under the "address" extra.
 * The caller passes the id of the current choice, which is marked checked when the list arrives.
 * The caller can also pass goods ids, which are sent to the server with the list request. Tapping
 * a row returns that address. Adding a new address through AddressAddActivity returns the new
 * address at once, without showing it in the list. As in the management screen, a delayed
 * setRefreshing call starts the first load through onRefresh.
 */
package com.zenvolio.app.module.shopping.activity.address;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app.module.shopping.adapter2.AddressChooseAdapter;
import com.zenvolio.app.network.restful.api.request.business.address.AddressListParam;
import com.zenvolio.app.network.restful.api.request.business.address.AddressListResponse;
import com.zenvolio.app3023.R;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.util.EmptyViewFactory;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.network.restful.api.request.account.UserRole;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

/**
 * 选择地址
 */
public class ChooseAddressActivity extends TitleBarActivity implements AdapterView.OnItemClickListener,PullToRefreshBase.OnRefreshListener<ListView>{

    private PullToRefreshListView listView;
    private AddressChooseAdapter adapter;
    private UserRole role;
    private View emptyView;
    /**
     * Id of the address the caller has already chosen. It is 0 when the extra is missing.
     */
    private long addressId;
    /**
     * Optional goods ids. They are sent with the list request only when they are not empty.
     */
    private String goodsIds;
    private ArrayList<AddressListResponse.Address> addresses;

    /**
     * Callers use this on the returned intent to read the picked address.
     */
    public static AddressListResponse.Address getAddress(Intent intent){
        return intent.getParcelableExtra("address");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addressId = getIntent().getLongExtra("id",0);
        goodsIds = getIntent().getStringExtra("goodsIds");
        // The layout must be set before initViews looks up the views, and listView
        // must exist before setAdapter below.
        setContentView(R.layout.activity_shopping_choose_address);
        setTitle2("选择配送地址");
        initViews();
        // role is set before the delayed refresh can run, because loadAddresses reads it.
        role = AppApplication.getUserRole(interestId);
        addresses = new ArrayList<>();
        adapter = new AddressChooseAdapter(this,addresses);
        listView.setAdapter(adapter);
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
        listView.setOnItemClickListener(this);
        listView.setOnRefreshListener(this);
        listView.getRefreshableView().setSelector(R.color.transparent);
        emptyView = EmptyViewFactory.createEmptyView(
                getLayoutInflater(), R.drawable.empty_ic_shopping_address,getString(R.string.empty_address));
    }

    public static void start(Activity activity , int requestCode, long addressId , String goodsIds) {
        Intent intent = new Intent(activity, ChooseAddressActivity.class);
        intent.putExtra("id" , addressId);
        intent.putExtra("goodsIds",goodsIds);
        activity.startActivityForResult(intent, requestCode);

    }

    private void loadAddresses(boolean showProgress){
        AddressListParam param = new AddressListParam();
        param.setIid(role.getInterestId());
        param.setRid(role.getId());
        if(!TextUtils.isEmpty(goodsIds)){
            param.setGoodsIds(goodsIds);
        }
        sendRequestWithProgress(new ApiRequest<>(param,
                new MyResponseListener<AddressListResponse>(this){
                    @Override
                    public void onResponse(AddressListResponse response) {
                        super.onResponse(response);
                        if(response.isSuccess()){
                            // Marks at most one row as checked: the first one whose id equals
                            // addressId. With addressId 0 from a missing extra, only an address
                            // with id 0 would match.
                            for (int i = 0; i < response.getAddress().size(); i++) {
                                if(addressId == response.getAddress().get(i).getId()){
                                    response.getAddress().get(i).setChecked(true);
                                    break;
                                }
                            }
                            addresses.clear();
                            addresses.addAll(response.getAddress());
                            adapter.notifyDataSetChanged();
                        }
                        // The empty view is attached only after a response, so the placeholder
                        // stays hidden during the first load.
                        listView.setEmptyView(emptyView);
                        listView.onRefreshComplete();
                    }
                }, new MyResponseErrorListener(this) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                listView.onRefreshComplete();
            }
        }),showProgress);
    }


    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        loadAddresses(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode){
            // The add form was started with code 1 from onClick. The address it saved is passed
            // straight through as this screen's result, so adding an address here also selects it.
            case 1:
                if(resultCode== Activity.RESULT_OK){
                    AddressListResponse.Address address = AddressAddActivity.getAddress(data);
                    Intent intent = new Intent();
                    intent.putExtra("address",address);
                    setResult(Activity.RESULT_OK,intent);
                    finish();
                }
                break;
            // Code 2 with RESULT_OK reloads the list with progress.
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
                AddressAddActivity.start(this,1,"新增收货地址","保存并使用");
                break;
            default:
                super.onClick(v);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        // 列表顶部有下拉刷新头部，位置需减一
        intent.putExtra("address",addresses.get(position-1));
        // Returns the tapped address and closes the screen. No server call is made for the choice.
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
