/*
 * Shows one refund record, received as JSON in the "data" intent extra, and lets the user confirm
 * it. initData creates the ProductService client, parses the refund and fills every view through
 * showRefundDetail, so the views must already be bound when it runs. A tap on the confirm view
 * calls refundOrder, which sends the refund id to one of three endpoints chosen by the refund
 * type. When the reply has code 200, showRefundSucceeded updates the screen locally. The refund
 * and productService fields are set once in initData and read later by the click path.
 */
package com.zenvolio.core.activity.shop;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenvolio.app3023.R;
import com.zenvolio.core.ResourceIds;
import com.zenvolio.core.activity.BaseActivity;
import com.zenvolio.core.bean.OrderData;
import com.zenvolio.core.bean.RefundData;
import com.zenvolio.core.util.DateUtil;
import com.zenvolio.core.util.ScreenUtils;
import com.zenvolio.core.util.ImageLoader;
import com.zenvolio.core.network.http.rx.CustomSubscriber;
import com.zenvolio.core.network.http.utils.RetrofitManager;
import com.zenvolio.core.service.ProductService;
import com.google.gson.Gson;

import java.util.Date;

import rx.android.schedulers.AndroidSchedulers;

public class RefundOrderDetailActivity extends BaseActivity {

    @BindView(R.id.topBar)
    TextView tvRefundResult;
    @BindView(R.id.switchCameraIv)
    TextView tvRefundTime;
    @BindView(R.id.selectedModeTv)
    TextView tvRefundSumMoney;
    @BindView(R.id.locationTv)
    ImageView ivProductPic;
    @BindView(R.id.viewerPanel)
    TextView tvProductDetail;
    @BindView(R.id.viewerView)
    TextView tvReason;
    @BindView(R.id.viewerCountView)
    TextView tvMoney;
    @BindView(R.id.unselectedModeTv)
    TextView tvProductNum;
    @BindView(R.id.debugPanel)
    TextView tvApplyTime;
    @BindView(R.id.search_result_tv)
    TextView tvContact;
    @BindView(R.id.uploadSpeedTv)
    TextView tvConfirmRefund;

    private ProductService productService;
    /**
     * Parsed from the intent in initData; every display and the refund request read from it.
     */
    private RefundData.Refund refund;

    public RefundOrderDetailActivity() {
        super(ResourceIds.LayoutRes.activity_refund_detail, 3);
    }

    @Override
    public void initData() throws Exception {
        productService = new RetrofitManager().getDefaultClient(ProductService.class);
        // The caller must put the refund under "data" as JSON matching RefundData.Refund; nothing
        // else feeds this screen.
        refund = new Gson().fromJson(getIntent().getStringExtra("data"), RefundData.Refund.class);
        showRefundDetail();
    }

    private void showRefundDetail() {
        tvRefundResult.setText(refund.getStatusStr());
        // The close date wins over the refund date; with neither set, the time line is hidden
        // rather than left blank.
        if (refund.getCloseDate() != null) {
            tvRefundTime.setText(DateUtil.formatDate(refund.getCloseDate(), "yyyy年MM月dd日 HH:mm"));
        } else if (refund.getRefundDate() != null) {
            tvRefundTime.setText(DateUtil.formatDate(refund.getRefundDate(), "yyyy年MM月dd日 HH:mm"));
        } else {
            tvRefundTime.setVisibility(View.GONE);
        }

        // %s prints the value's own string form, so a refund money value of 12.5 shows as "¥12.5"
        // here, and the same figure appears again in tvMoney below.
        tvRefundSumMoney.setText(String.format("¥%s", refund.getRefundMoney()));
        tvReason.setText(String.format("退款原因：%s", refund.getRefundReason()));
        tvMoney.setText(String.format("退款金额：%s", refund.getRefundMoney()));
        tvProductNum.setText(String.format("申请数量：%s", refund.getNum()));
        tvApplyTime.setText(String.format("申请时间：%s", DateUtil.formatDate(refund.getCreateTime(), "yyyy年MM月dd日 HH:mm")));

        // The picture is made square at a quarter of the screen width; on a 1080 px wide screen
        // both sides become 270, and the int cast drops any fraction, so 1081 also gives 270.
        ViewGroup.LayoutParams layoutParams = ivProductPic.getLayoutParams();
        layoutParams.width = (int) (0.25f * ScreenUtils.getScreenWidth());
        layoutParams.height = (int) (0.25f * ScreenUtils.getScreenWidth());
        ImageLoader.loadImage(refund.getPicPath(), ivProductPic);

        tvProductDetail.setText(refund.getTitle());

        // Only status 1 offers the confirm button; any other status hides it.
        if (refund.getStatus() == 1) {
            tvConfirmRefund.setVisibility(View.VISIBLE);
        } else {
            tvConfirmRefund.setVisibility(View.GONE);
        }
    }

    /**
     * Both the contact and the confirm views call this method, but only the confirm view triggers
     * a request.
     */
    @OnClick({R.id.tv_contact, R.id.tv_confirm_refund})
    public void onViewClicked(View view) {
        if (view.getId() == ResourceIds.Id.tv_confirm_refund) {
            refundOrder(refund.getRefundId(), refund.getType());
        }
    }

    // type 1: Alipay, type 2: WeChat, anything else: Lh
    private void refundOrder(String refundId, int type) {
        // The three branches differ only in the endpoint; each subscribes and observes on the main
        // thread and gives the same consumer to doOnSubscribe and CustomSubscriber.
        if (type == 1) {
            productService.refundOrderByALI(refundId)
                    .doOnSubscribe(consumer)
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new CustomSubscriber<OrderData>(context, consumer) {
                        @Override
                        public void onSuccess(OrderData oj) {
                            // The server message is shown for every reply, but only code 200
                            // changes the screen.
                            showToast(oj.getMessage());
                            if (oj.getCode() == 200) {
                                showRefundSucceeded();
                            }
                        }
                    });
        } else if (type == 2) {
            productService.refundOrderByWX(refundId)
                    .doOnSubscribe(consumer)
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new CustomSubscriber<OrderData>(context, consumer) {
                        @Override
                        public void onSuccess(OrderData oj) {
                            showToast(oj.getMessage());
                            if (oj.getCode() == 200) {
                                showRefundSucceeded();
                            }
                        }
                    });
        } else {
            productService.refundOrderByLH(refundId)
                    .doOnSubscribe(consumer)
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new CustomSubscriber<OrderData>(context, consumer) {
                        @Override
                        public void onSuccess(OrderData oj) {
                            showToast(oj.getMessage());
                            if (oj.getCode() == 200) {
                                showRefundSucceeded();
                            }
                        }
                    });
        }
    }

    /**
     * Marks the refund done without fetching it again: it sets the status text, shows the current
     * time as the refund time, and hides the confirm button so it cannot be tapped a second time.
     */
    private void showRefundSucceeded() {
        tvRefundResult.setText("退款成功");
        tvRefundTime.setText(DateUtil.formatDate(new Date().getTime(), "yyyy年MM月dd日 HH:mm"));
        tvConfirmRefund.setVisibility(View.GONE);
    }
}
