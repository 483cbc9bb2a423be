/*
 * Shows the coupons returned by the product service in a list and lets the user redeem one by
 * tapping it. initData creates the service and the loading and blank views, then calls
 * loadCoupons; its success callback stores the list and calls initViews, which builds the adapter
 * and item listener, and a tap passes that row's coupon id to redeemCoupon. Both requests use the
 * consumer inherited from BaseActivity for subscription and for the subscriber.
 */
package com.zenvolio.core.activity.shop;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;

import com.zenvolio.app3023.R;
import com.zenvolio.core.ResourceIds;
import com.zenvolio.core.activity.BaseActivity;
import com.zenvolio.core.adapter.CouponAdapter;
import com.zenvolio.core.bean.CouponData;
import com.zenvolio.core.network.http.rx.CustomSubscriber;
import com.zenvolio.core.network.http.utils.RetrofitManager;
import com.zenvolio.core.service.ProductService;
import com.zenvolio.core.view.BlankView;
import com.zenvolio.core.view.LoadingMoreView;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;

public class CouponActivity extends BaseActivity {
    @BindView(R.id.btnMore)
    RecyclerView rvCoupon;
    private ProductService productService;
    private List<CouponData.Coupon> coupons;
    private LinearLayoutManager layoutManager;
    private CouponAdapter adapter;
    private LoadingMoreView loadingView;
    private BlankView blankView;

    public CouponActivity() {
        super(ResourceIds.LayoutRes.activity_coupon, 3);
    }

    private void loadCoupons() {
        // Subscribed and observed on the main thread, so onSuccess can touch views directly.
        productService.queryCoupon()
                .doOnSubscribe(consumer)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CustomSubscriber<CouponData>(context, consumer){
                    @Override
                    public void onSuccess(CouponData couponData) {
                        // A null response leaves coupons and the list untouched; a non-null one
                        // replaces the list and rebuilds the adapter.
                        if (couponData != null){
                            coupons = couponData.getData();
                            initViews();
                            loadingView.setLoadingText("加载完毕！", false);
                        }
                    }
                });
    }

    private void redeemCoupon(String couponId){
        productService.getCoupon(couponId)
                .doOnSubscribe(consumer)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CustomSubscriber<CouponData>(context, consumer){
                    @Override
                    public void onSuccess(CouponData couponData) {
                        // Only the server's message is shown; the coupon list is not reloaded
                        // after redeeming.
                        showToast(couponData.getMessage());
                    }
                });
    }

    /**
     * Builds a new layout manager and adapter on every call, so it must follow the assignment of
     * coupons in loadCoupons.
     */
    private void initViews() {
        layoutManager = new LinearLayoutManager(context);
        adapter = new CouponAdapter(context, coupons);
        adapter.setEmptyView(blankView);
        rvCoupon.setLayoutManager(layoutManager);
        rvCoupon.setAdapter(adapter);
        adapter.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (coupons.size() > 0){
                    // Maps the tapped row back to its index in coupons, which the adapter was
                    // built from; a tap on the third row gives 2 and redeems coupons.get(2).
                    int position = rvCoupon.getChildAdapterPosition(v);
                    redeemCoupon(coupons.get(position).getCouponId());
                }
            }
        });
    }

    @Override
    public void initData() throws Exception {
        setTitle("优惠券", true);
        // Must be set before loadCoupons, which issues the request through it.
        productService = new RetrofitManager().getDefaultClient(ProductService.class);
        loadingView = new LoadingMoreView(context);
        blankView = new BlankView(context);
        loadCoupons();
    }
}
