/*
 * Shows an account menu with two count badges, one for the shopping cart and one for orders, and
 * opens a shop screen for each of its six entries. Building the view wires the entries to onClick,
 * registers a local broadcast receiver for cart updates, and fills both badges once. After that,
 * the cart badge is refreshed by the broadcast, while the order badge changes only when
 * loadOrderNumber runs again. The receiver is registered in initView and unregistered in
 * onDestroyView, so each view has exactly one live receiver.
 */
package com.zenvolio.app.module.outdoors.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app.module.shopping.activity.CouponsListActivity;
import com.zenvolio.app.module.shopping.activity.GoodsFootprintsActivity;
import com.zenvolio.app.module.shopping.activity.GoodsOrdersActivity;
import com.zenvolio.app.module.shopping.activity.ShoppingCartActivity;
import com.zenvolio.app.module.shopping.activity.address.AddressManageActivity;
import com.zenvolio.app.module.shopping.util.ShoppingCartUtils;
import com.zenvolio.app.network.restful.api.request.homepage.GetOrderNumParam;
import com.zenvolio.app.network.restful.api.request.homepage.GetOrderNumResponse;
import com.zenvolio.app3023.R;
import com.zenvolio.core.collect.activity.FavoriteActivity;
import com.zenvolio.core.fragment.BaseFragment;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.util.PendingStore;

public class AccountFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Obtained and used in initView, and kept so onDestroyView can unregister the receiver from
     * the same manager.
     */
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Non-null only while a view is registered, and set back to null once it is unregistered.
     */
    private CartNumberReceiver cartReceiver;
    private TextView cartNewsView;
    private TextView orderNewView;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Uses the inherited layoutInflater rather than the inflater parameter, and passes
        // attachToRoot false because the framework attaches the returned view itself.
        rootView = layoutInflater.inflate(R.layout.fragment_account, container, false);
        // Must run after rootView is assigned, because every lookup in initView goes through
        // rootView.
        initView();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Both checks skip the unregister when initView never ran, and nulling the receiver stops
        // a repeated call from unregistering it twice.
        if (localBroadcastManager != null && cartReceiver != null) {
            localBroadcastManager.unregisterReceiver(cartReceiver);
            cartReceiver = null;
        }
        super.onDestroyView();
    }

    private void initView() {
        cartNewsView = (TextView) rootView.findViewById(R.id.cartNewsTv);
        orderNewView = (TextView) rootView.findViewById(R.id.orderNewTv);
        rootView.findViewById(R.id.outdoor_cart).setOnClickListener(this);
        rootView.findViewById(R.id.outdoor_order).setOnClickListener(this);
        rootView.findViewById(R.id.outdoor_account).setOnClickListener(this);
        rootView.findViewById(R.id.outdoor_address).setOnClickListener(this);
        rootView.findViewById(R.id.outdoor_collect).setOnClickListener(this);
        rootView.findViewById(R.id.outdoor_footprint).setOnClickListener(this);

        localBroadcastManager = LocalBroadcastManager.getInstance(activity);
        IntentFilter filter = new IntentFilter("action_shopping_cart_number_update");
        cartReceiver = new CartNumberReceiver();
        // A new receiver is registered for each created view, which is why onDestroyView must
        // remove the previous one.
        localBroadcastManager.registerReceiver(cartReceiver,filter);
        // Fills the badges once when the view is built; later cart changes arrive through
        // CartNumberReceiver.
        refreshCartNumber();
        loadOrderNumber();
    }
    private void refreshCartNumber() {
        // The count is looked up by the id of the current role for this interest id; for example,
        // 3 shows a badge reading "3", and 0 or less hides it.
        int number = ShoppingCartUtils.getCartNumber(AppApplication.getCurrentRole(activity.getInterestId2()).getId());
        if (number > 0) {
            cartNewsView.setVisibility(View.VISIBLE);
            cartNewsView.setText(String.valueOf(number));
        } else {
            cartNewsView.setVisibility(View.GONE);
        }
    }
    public class CartNumberReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter already limits this receiver to this action, so the check is an extra
            // guard before the badge is redrawn.
            if ("action_shopping_cart_number_update".equals(intent.getAction())) {
                refreshCartNumber();
            }
        }
    }
    public void loadOrderNumber() {
        // The request needs both the interest id and the role id from activity, so nothing is sent
        // without one.
        if(activity !=null){
            final GetOrderNumParam param = new GetOrderNumParam();
            param.setIid(activity.getInterestId2());
            param.setRid(AppApplication.getCurrentRole(activity.getInterestId2()).getId());
            sendRequest(new ApiRequest(param, new MyResponseListener(getActivity()) {
                @Override
                public void onResponse(Object info) {
                    handleOrderNum((GetOrderNumResponse)info);
                }

                public void handleOrderNum(GetOrderNumResponse response) {
                    // The base listener handles the response before the badge is changed.
                    super.onResponse(response);
                    if (response.isSuccess()) {
                        // getRet is used as the order count; when isSuccess is false the badge
                        // keeps whatever it showed before.
                        if(response.getRet()>0){
                            orderNewView.setVisibility(View.VISIBLE);
                            orderNewView.setText(String.valueOf(response.getRet()));
                        }else{
                            orderNewView.setVisibility(View.GONE);
                        }
                    }
                }
            }, new MyResponseErrorListener(getActivity()) {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Errors go only to the base listener, so the order badge keeps its last
                    // state.
                    super.onErrorResponse(error);

                }
            }), false);
        }
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.outdoor_cart:
                // Every entry first calls PendingStore.restartApp and opens its screen only when
                // that call returns false.
                if(!PendingStore.restartApp(activity)){
                    startActivity(new Intent(getActivity(), ShoppingCartActivity.class));
                }
                break;
            case R.id.outdoor_order:
                if(!PendingStore.restartApp(activity)){
                    // The orders, coupons and footprints screens receive the same interest id and
                    // current role id that are used for the badges.
                    startActivity(GoodsOrdersActivity.createIntent(getActivity(),activity.getInterestId2(),AppApplication.getCurrentRole(activity.getInterestId2()).getId()));
                }
                break;
            case R.id.outdoor_account:
                if(!PendingStore.restartApp(activity)){
                    startActivity(CouponsListActivity.newIntent(getActivity(),activity.getInterestId2(),AppApplication.getCurrentRole(activity.getInterestId2()).getId()));
                }
                break;
            case R.id.outdoor_address:
                if(!PendingStore.restartApp(activity)){
                    startActivity(new Intent(getActivity(),AddressManageActivity.class));
                }
                break;
            case R.id.outdoor_collect:
                if(!PendingStore.restartApp(activity)){
                    Intent intent = new Intent(activity, FavoriteActivity.class);
                    intent.putExtra("type", 4);
                    startActivity(intent);
                }
                break;
            case R.id.outdoor_footprint:
                if(!PendingStore.restartApp(activity)){
                    startActivity(GoodsFootprintsActivity.createIntent(getActivity(),activity.getInterestId2(),AppApplication.getCurrentRole(activity.getInterestId2()).getId()));
                }
                break;
        }
    }
}
