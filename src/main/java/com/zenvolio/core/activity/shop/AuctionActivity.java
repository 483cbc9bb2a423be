/*
 * Shows one auction item, chosen by the "bid" intent extra, with its prices, start and end times,
 * a live countdown and the list of bids. initData sets up the service and helper views and then
 * calls loadAuctionDetail. When the response has data, loadAuctionDetail calls initViews, which
 * fills every view and restarts the countdown. With type 1 the action button opens a dialog whose
 * text is sent as a bid, and the detail is then reloaded. Any other type sends the item as a
 * one-unit cart entry to SubmitOrderActivity. The countdown re-arms itself each second until the
 * end time passes and is cancelled in onDestroy.
 */
package com.zenvolio.core.activity.shop;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenvolio.app3023.R;
import com.zenvolio.core.ResourceIds;
import com.zenvolio.core.activity.BaseActivity;
import com.zenvolio.core.adapter.AuctionHistoryAdapter;
import com.zenvolio.core.bean.AuctionData;
import com.zenvolio.core.bean.Cart;
import com.zenvolio.core.bean.Product;
import com.zenvolio.core.network.http.rx.CustomSubscriber;
import com.zenvolio.core.network.http.utils.RetrofitManager;
import com.zenvolio.core.service.ProductService;
import com.zenvolio.core.util.DateUtil;
import com.zenvolio.core.util.ImageLoader;
import com.zenvolio.core.util.ScreenUtils;
import com.zenvolio.core.view.BlankView;
import com.zenvolio.core.view.EditDialog;
import com.zenvolio.core.view.LoadingMoreView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class AuctionActivity extends BaseActivity {

    @BindView(R.id.iv_right_next)
    ImageView ivProductImage;
    @BindView(R.id.tvEditPwd)
    TextView tvProductDescription;
    @BindView(R.id.listView)
    TextView tvProductNprice;
    @BindView(R.id.webView)
    TextView tvProductTime;
    @BindView(R.id.progress)
    TextView tvProductBtime;
    @BindView(R.id.llAttention)
    TextView tvProductBprice;
    @BindView(R.id.lv_members)
    TextView tvProductEtime;
    @BindView(R.id.btn_submit)
    TextView tvProductSprice;
    @BindView(R.id.image_show)
    TextView tvAuction;
    @BindView(R.id.tagsPanel)
    RecyclerView rvAuctionHistory;

    private ProductService productService;
    /**
     * Set only from a response with non-null data, so it stays null until the first successful
     * load; the claim path in onClick checks for that.
     */
    private AuctionData.DataBean auctionData;
    private AuctionHistoryAdapter historyAdapter;
    private LinearLayoutManager layoutManager;
    private String bidId;
    /**
     * Taken from the "type" extra, defaulting to 1. The value 1 selects the bidding label and
     * flow, and any other value selects the claim label and flow.
     */
    private int auctionType;
    private EditDialog editDialog;
    /**
     * Handle to the pending one-second timer; it is replaced on every tick and cancelled in
     * onDestroy.
     */
    private Subscription timerSubscription;
    private BlankView blankView;
    private LoadingMoreView loadingMoreView;

    public AuctionActivity() {
        super(ResourceIds.LayoutRes.activity_auction, 3);
    }

    /**
     * Fetches the detail for bidId. A null response or null getData leaves the screen unchanged.
     * Each success rebuilds the views, so this method also serves as the refresh after a bid.
     */
    private void loadAuctionDetail() {
        productService.queryAuctionDetail(bidId).doOnSubscribe(consumer).subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CustomSubscriber<AuctionData>(context, consumer) {
                    @Override
                    public void onSuccess(AuctionData auctionData) {
                        if (auctionData != null && auctionData.getData() != null) {
                            AuctionActivity.this.auctionData = auctionData.getData();
                            initViews();
                        }
                    }
                });
    }

    /**
     * Sends content as the bid text for bidId and toasts the server's message whatever its code.
     * It then reloads the detail so the price and bid history show the result.
     */
    private void submitBid(String content) {
        productService.userAuction(bidId, content).doOnSubscribe(consumer).subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CustomSubscriber<AuctionData>(context, consumer) {
                    @Override
                    public void onSuccess(AuctionData data) {
                        showToast(data.getMessage());
                        loadAuctionDetail();
                    }
                });
    }


    private void initViews() {
        // Restarting the countdown here means a reload after a bid cancels the old timer instead
        // of running a second one.
        startCountdown();
        ViewGroup.LayoutParams param = ivProductImage.getLayoutParams();
        // The image becomes a square a quarter of the screen wide, for example 270 × 270 px on a
        // 1080 px wide screen; the existing LayoutParams object is edited in place.
        param.width = (int) (ScreenUtils.getScreenWidth() * 0.25f);
        param.height = (int) (ScreenUtils.getScreenWidth() * 0.25f);
        ImageLoader.loadImage(auctionData.getPImg(), ivProductImage);
        tvProductDescription.setText(auctionData.getPTitle());
        tvProductNprice.setText(String.format("现价：%s元", auctionData.getCurrentPrice()));
        tvProductBtime.setText(String.format("起始时间：%s", DateUtil.formatDateTime(auctionData.getBeginTime())));
        tvProductBprice.setText(String.format("起始价：%s元", auctionData.getBeginPrice()));
        tvProductEtime.setText(String.format("结束时间：%s", DateUtil.formatDateTime(auctionData.getEndTime())));
        tvProductSprice.setText(String.format("加价单位：%s元", auctionData.getStepPrice()));
        if(auctionType == 1){
            tvAuction.setText("竞拍");
        }else{
            tvAuction.setText("领取竞拍商品");
        }

        // A new adapter is built on every load, while blankView and loadingMoreView come from
        // initData and are reused.
        historyAdapter = new AuctionHistoryAdapter(context, auctionData.getMkUserBiddingInfoList());
        historyAdapter.setEmptyView(blankView);
        historyAdapter.setFooterView(loadingMoreView);
        layoutManager = new LinearLayoutManager(context);
        rvAuctionHistory.setLayoutManager(layoutManager);
        rvAuctionHistory.setAdapter(historyAdapter);
    }

    // 每秒刷新一次剩余时长，未结束时重新计时
    private void startCountdown() {
        // Observable.timer emits once, so each tick completes its own subscription. Unsubscribing
        // here matters when initViews calls this method while a tick is still pending.
        if (timerSubscription != null) {
            timerSubscription.unsubscribe();
        }
        timerSubscription = Observable.timer(1L, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long tick) {
                        // Both times are reduced to whole seconds. getEndTime is compared against
                        // System.currentTimeMillis, so it is read as epoch milliseconds.
                        long mEndTimer = auctionData.getEndTime() / 1000;
                        long mCurrentTimer = System.currentTimeMillis() / 1000;
                        if (mEndTimer - mCurrentTimer > 0) {

                            // The remaining seconds are split into hours, minutes and seconds. For
                            // 3725 s left: hours is 1, minutes is (3725 − 3600) / 60 = 2, and
                            // seconds is 3725 − 60 × 62 = 5, giving 1, 02 and 05. Hours are not
                            // padded, while minutes and seconds get a leading zero below 10.
                            long hours =
                                    (((mEndTimer - mCurrentTimer) / (60 * 60)));
                            long minutes = (((mEndTimer - mCurrentTimer) - hours * 60 * 60)) / 60;
                            long seconds = (((mEndTimer - mCurrentTimer) - 60 * (minutes + hours * 60)));

                            String hoursStr = String.valueOf(hours);

                            String minStr = String.valueOf(minutes < 10 ? "0" + minutes : minutes);

                            String secondStr = String.valueOf(seconds < 10 ? "0" + seconds : seconds);

                            tvProductTime.setText(String.format("剩余时长：%1$s小时%2$s分%3$s秒", hoursStr, minStr, secondStr));
                            // Scheduling the next tick from inside this one keeps the countdown
                            // running; the else branch ends the chain once the end time has
                            // passed.
                            startCountdown();
                        } else {
                            tvProductTime.setText("已结束");
                        }
                    }
                });
    }


    @Override
    public void initData() throws Exception {
        setTitle("竞拍商品详情", true);
        productService = new RetrofitManager().getDefaultClient(ProductService.class);
        bidId = getIntent().getStringExtra("bid");
        auctionType = getIntent().getIntExtra("type",1);
        blankView = new BlankView(context);
        loadingMoreView = new LoadingMoreView(context);
        loadingMoreView.setLoadingText("加载完毕",false);
        // The only load in this screen runs here rather than in onResume, so the detail is not
        // refetched when the screen comes back to the front.
        loadAuctionDetail();
    }

    @OnClick(R.id.tv_auction)
    public void onClick(View view) {
        if (view.getId() == ResourceIds.Id.tv_auction) {
            // Bidding flow: the bid text comes from an EditDialog and goes to submitBid when the
            // user confirms.
            if(auctionType == 1){
                editDialog = new EditDialog(context);
                editDialog.show();
                editDialog.setTitle("输入你的留言");
                editDialog.setOnClickListener(new EditDialog.ViewOnClickListener() {
                    @Override
                    public void onClick(String content) {
                        submitBid(content);
                    }
                });
            }else{
                // Claim flow: nothing can be submitted before the detail has loaded.
                if (auctionData == null) {
                    return;
                }
                Intent intent = new Intent(context, SubmitOrderActivity.class);
                // The current price fills all three price arguments and must be a decimal number,
                // since Float.parseFloat throws NumberFormatException otherwise.
                Product product = new Product(auctionData.getPid(),auctionData.getPImg(),auctionData.getPTitle(),
                        0,"",Float.parseFloat(auctionData.getCurrentPrice()),Float.parseFloat(auctionData.getCurrentPrice()),
                        Float.parseFloat(auctionData.getCurrentPrice()),null);
                List<Cart> arrayList = new ArrayList<>();
                // A single cart entry with quantity 1, serialised as a JSON list under "data",
                // which is the same shape CartActivity.checkout sends.
                arrayList.add(new Cart(product.getDescribe(),product.getProductImg(), 1, product.getPid(),product.getSalesPrice()));
                intent.putExtra("data", new Gson().toJson(arrayList));
                startActivity(intent);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the self-re-arming timer so that no tick touches views after the activity is
        // destroyed.
        if (timerSubscription != null) {
            timerSubscription.unsubscribe();
            timerSubscription = null;
        }
    }
}
