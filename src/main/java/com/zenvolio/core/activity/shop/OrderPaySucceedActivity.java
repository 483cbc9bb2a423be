/*
 * Payment confirmation screen. initData parses the "data" extra as a JSON list of Cart, adds up
 * the selected carts and shows the sum with two decimals. The button opens OrderListActivity on
 * the tab for orderType 1 and closes this screen.
 */
package com.zenvolio.core.activity.shop;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenvolio.app3023.R;
import com.zenvolio.core.ResourceIds;
import com.zenvolio.core.activity.BaseActivity;
import com.zenvolio.core.bean.Cart;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class OrderPaySucceedActivity extends BaseActivity {

    @BindView(R.id.saveToContactsSwitchButton)
    TextView tvSumPrice;

    public OrderPaySucceedActivity() {
        super(ResourceIds.Layout.activity_order_pay_succeed, 3);
    }

    /**
     * 计算总价
     */
    private float calculateTotalPrice(List<Cart> carts) {

        // Only selected carts count. Example: selected 9.9 × 2 and unselected 5 × 1 give about
        // 19.8, which shows as 19.80元.
        float total = 0;
        for (Cart cart : carts) {
            if (cart.isSelect()) {

                float pprice = cart.getPprice();
                total = total + pprice * cart.getShoppingNum();

            }
        }
        return total;
    }

    @Override
    public void initData() throws Exception {
        setTitle("支付成功", true);
        Gson gson = new Gson();
        String data = getIntent().getStringExtra("data");
        List<Cart> carts = gson.fromJson(data, new TypeToken<List<Cart>>() {
        }.getType());
        String type = getIntent().getStringExtra("type");
        // A null or empty "type" shows the plain total; any other value shows ten times it, so
        // 19.8 becomes 198.00元.
        if (TextUtils.isEmpty(type)) {
            tvSumPrice.setText(String.format("%.2f元", calculateTotalPrice(carts)));
        } else {
            tvSumPrice.setText(String.format("%.2f元", calculateTotalPrice(carts) * 10));
        }
    }

    @OnClick(R.id.tv_goto_order_list)
    public void onClick(View view) {
        if (view.getId() == ResourceIds.Id.tv_goto_order_list) {
            Intent intent = new Intent(context, OrderListActivity.class);
            // 1 makes OrderListActivity open on its tv_wait_shipments tab; finish removes this
            // screen from the back stack.
            intent.putExtra("data", 1);
            startActivity(intent);
            finish();
        }
    }
}
