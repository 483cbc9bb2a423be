/*
 * Bottom sheet listing coupons in a RecyclerView and reporting the one the user picks. onCreate
 * sizes the window to full width and 80% of the screen height, anchors it at the bottom without
 * dimming what is behind, binds the views and then builds the list. Tapping a coupon passes the
 * matching entry of the constructor's list to the OnSelectCouponListener and closes the dialog,
 * while the close text only closes it.
 */
package com.zenvolio.core.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenvolio.app3023.R;
import com.zenvolio.core.ResourceIds;
import com.zenvolio.core.adapter.CouponAdapter;
import com.zenvolio.core.bean.CouponData;
import com.zenvolio.core.util.ScreenUtils;

import java.util.List;

public class CouponDialog extends AlertDialog {

    @BindView(R.id.btnMore)
    RecyclerView rvCoupon;

    @BindView(R.id.five)
    TextView tvClose;

    private LinearLayoutManager manager;
    private List<CouponData.Coupon> couponList;
    private CouponAdapter adapter;
    private Context mContext;

    private OnSelectCouponListener onSelectCouponListener;

    public CouponDialog(Context context, List<CouponData.Coupon> couponList) {
        super(context);
        mContext = context;
        // The same list object feeds the adapter and the click lookup, so adapter positions index
        // straight into it.
        this.couponList = couponList;
    }

    private void showData() {
        manager = new LinearLayoutManager(mContext);
        adapter = new CouponAdapter(mContext, couponList, true);

        rvCoupon.setLayoutManager(manager);
        rvCoupon.setAdapter(adapter);


        adapter.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The clicked row's adapter position indexes the coupon list; the listener is
                // called without a null check, so setOnSelectCouponListener must be called before
                // a coupon can be tapped.
                int position = rvCoupon.getChildAdapterPosition(v);
                onSelectCouponListener.OnSelect(couponList.get(position));

                if (isShowing()) {
                    dismiss();
                }
            }
        });

        tvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isShowing()) {
                    dismiss();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.LayoutRes.dialog_coupon);
        ButterKnife.bind(this);
        Window window = getWindow();
        // Height is 80% of the screen, e.g. a 2000-pixel-tall screen gives a 1600-pixel sheet.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, (int) (ScreenUtils.getScreenHeight() * 0.8f));
        window.setBackgroundDrawableResource(android.R.color.transparent);

        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.BOTTOM;
        // Clearing this flag stops the window from darkening the content behind the sheet.
        layoutParams.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(layoutParams);

        // showData uses the bound views, so it has to follow ButterKnife.bind.
        showData();
    }

    public void setOnSelectCouponListener(OnSelectCouponListener listener) {
        this.onSelectCouponListener = listener;
    }

    public interface OnSelectCouponListener {
        void OnSelect(CouponData.Coupon coupon);
    }
}
