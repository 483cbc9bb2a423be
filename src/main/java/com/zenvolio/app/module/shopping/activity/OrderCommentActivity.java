/*
 * Lets a buyer score and describe one order in two requests. onCreate hides the form and loads the
 * order by interest, role and order id. The form and the order number appear only if the reply
 * holds an order. Submit does nothing until that order is held. It then checks the text, posts the
 * score and content, and on success marks the held order completed and returns it to the caller.
 */
package com.zenvolio.app.module.shopping.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zenvolio.app.module.shopping.bean.Order;
import com.zenvolio.app.network.restful.api.request.business.IndentDetailParam;
import com.zenvolio.app.network.restful.api.request.business.IndentDetailResponse;
import com.zenvolio.app.network.restful.api.request.business.OrderCommentParam;
import com.zenvolio.app3023.R;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.ApiResponse;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.util.CommonUtils;

/**
 * Comments a received order with a score and a text. The order is loaded first; after a saved
 * comment it counts as completed (status 7) and goes back as the Serializable "indent" with
 * RESULT_OK.
 */
public class OrderCommentActivity extends TitleBarActivity {

    /**
     * These ids come from the intent and are -1 when missing. The detail request sends them as
     * strings and the comment request sends them as longs.
     */
    private long iid;
    private long rid;
    private long indentId;
    /**
     * This stays null until loadOrder succeeds. onClick checks it before submitting, and the
     * success reply changes it and returns it.
     */
    private Order order;
    private RatingBar ratingBar;
    private EditText commentEdit;
    private TextView orderIdText;

    public static Intent createIntent(Activity activity, long iid, long rid, long indentId) {
        Intent intent = new Intent(activity, OrderCommentActivity.class);
        intent.putExtra("intrest_id", iid);
        intent.putExtra("role_id", rid);
        intent.putExtra("indent_id", indentId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_comment);
        setTitle2("评价晒单");
        // The key keeps the "intrest_id" spelling, so it matches createIntent.
        iid = getIntent().getLongExtra("intrest_id", -1);
        rid = getIntent().getLongExtra("role_id", -1);
        indentId = getIntent().getLongExtra("indent_id", -1);
        ratingBar = (RatingBar) findViewById(R.id.ratingBar);
        commentEdit = (EditText) findViewById(R.id.commentEdt);
        orderIdText = (TextView) findViewById(R.id.tv_order_id);
        findViewById(R.id.submitTv).setOnClickListener(this);
        // A failed reply, or a reply with no indent, leaves the form hidden.
        findViewById(R.id.content).setVisibility(View.GONE);
        loadOrder();
    }

    private void loadOrder() {
        IndentDetailParam param = new IndentDetailParam();
        param.setIid(String.valueOf(iid));
        param.setRid(String.valueOf(rid));
        param.setId(String.valueOf(indentId));
        sendRequest(new ApiRequest<>(param, new MyResponseListener<IndentDetailResponse>(this) {
            @Override
            public void onResponse(IndentDetailResponse response) {
                super.onResponse(response);
                // A success flag with no indent is treated like a failure, so order stays null.
                if (response.isSuccess() && response.getIndent() != null) {
                    order = response.getIndent();
                    orderIdText.setText("订单号：" + order.getIndent_uid());
                    findViewById(R.id.content).setVisibility(View.VISIBLE);
                }
            }
        }, new MyResponseErrorListener(this)), true);
    }

    private void submitComment() {
        String content = commentEdit.getText().toString();
        // Text that is only whitespace is rejected, but the untrimmed text is what gets sent.
        if (TextUtils.isEmpty(content.trim())) {
            CommonUtils.showToast(this, "请输入评价内容");
            return;
        }
        OrderCommentParam param = new OrderCommentParam();
        param.setIid(iid);
        param.setRid(rid);
        param.setId(indentId);
        // The rating is cut to a whole number, so 3.5 stars is sent as a score of 3.
        param.setScore((int) ratingBar.getRating());
        param.setContent(content);
        sendRequest(new ApiRequest<>(param, new MyResponseListener<ApiResponse>(this) {
            @Override
            public void onResponse(ApiResponse response) {
                super.onResponse(response);
                if (response.isSuccess()) {
                    CommonUtils.showToast(OrderCommentActivity.this, "评价成功");
                    // The status is set locally instead of being reloaded, so the caller gets the
                    // completed state without another request.
                    order.setStatus(7);
                    Intent intent = new Intent();
                    intent.putExtra("indent", order);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        }, new MyResponseErrorListener(this)), true);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Checking that order is not null keeps submit off until loadOrder has stored an order.
        // submitComment depends on this when it calls setStatus.
        if (v.getId() == R.id.submitTv && order != null) {
            submitComment();
        }
    }
}
