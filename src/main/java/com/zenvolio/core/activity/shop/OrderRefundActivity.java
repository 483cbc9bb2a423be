/*
 * Refund request form for one order item. initData reads the item from the "data" extra as JSON
 * and the refund type from "type", then shows quantity times price as the refund amount.
 * Submitting needs both text fields filled in. It sends the reason, remark and type in a map to
 * ProductService.refundOrder under the item's id, and the screen closes only on a 200 answer,
 * after its message is toasted.
 */
package com.zenvolio.core.activity.shop;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenvolio.app3023.R;
import com.zenvolio.core.ResourceIds;
import com.zenvolio.core.activity.BaseActivity;
import com.zenvolio.core.bean.OrderData;
import com.zenvolio.core.network.http.rx.CustomSubscriber;
import com.zenvolio.core.network.http.utils.RetrofitManager;
import com.zenvolio.core.service.ProductService;
import com.zenvolio.core.util.MathUtil;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;

public class OrderRefundActivity extends BaseActivity {
    @BindView(R.id.antiom_layout)
    EditText editTvRefundReason;
    @BindView(R.id.box_out)
    EditText editTvRefundRemark;
    @BindView(R.id.userName)
    TextView tvRefundMoney;
    @BindView(R.id.buyer_btn)
    TextView tvSubmitRefund;
    private OrderData.DataBean.OrderItemVOListBean refundItem;
    private ProductService productService;
    /**
     * Stays 0 when the intent has no "type" extra.
     */
    private int refundType = 0;

    public OrderRefundActivity() {
        super(ResourceIds.Layout.activity_order_refund, 3);
    }

    /**
     * 显示退款金额
     */
    private void showRefundAmount() {
        double refundAmount = MathUtil.multiply2(refundItem.getNum(), refundItem.getPrice());
        // %s formats the double with Double.toString, so an amount of 25 shows as 25.0 and no
        // fixed number of decimals is used.
        tvRefundMoney.setText(String.format("退款金额：%s元", refundAmount));
    }

    @Override
    public void initData() throws Exception {
        setTitle("申请退款", true);
        productService = new RetrofitManager().getDefaultClient(ProductService.class);
        String data = getIntent().getStringExtra("data");
        // If "data" is missing, Gson returns null, and showRefundAmount throws when it reads the item.
        OrderData.DataBean.OrderItemVOListBean _orderItem = new Gson().fromJson(data, OrderData.DataBean.OrderItemVOListBean.class);
        refundItem = _orderItem;
        refundType = getIntent().getIntExtra("type", 0);
        showRefundAmount();
    }

    /**
     * 校验输入并提交退款申请
     */
    private void submitRefund() {
        String reason = editTvRefundReason.getText().toString();
        String remark = editTvRefundRemark.getText().toString();
        // The reason is checked before the remark, and neither is trimmed, so text of only spaces
        // counts as filled in.
        if (TextUtils.isEmpty(reason)) {
            showToast("请填写退款原因");
        } else if (TextUtils.isEmpty(remark)) {
            showToast("请填写退款原因");
        } else {
            // Keys of the request body; the item id goes separately as the first argument.
            Map<String, Object> paramsMap = new HashMap<>();
            paramsMap.put("refundReason", reason);
            paramsMap.put("refundRemark", remark);
            paramsMap.put("type", refundType);
            productService.refundOrder(refundItem.getId(), paramsMap)
                    .doOnSubscribe(consumer)
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new CustomSubscriber<OrderData>(context, consumer) {
                        @Override
                        public void onSuccess(OrderData response) {
                            // The message is toasted whatever the code; on any code but 200 the
                            // form stays open so it can be sent again.
                            showToast(response.getMessage());
                            if (response.getCode() == 200) {
                                finish();
                            }
                        }
                    });
        }
    }


    @OnClick(R.id.tv_submit_refund)
    public void onViewClicked(View view) {
        if (view.getId() == ResourceIds.Id.tv_submit_refund) {
            submitRefund();
        }

    }
}
