/*
 * Shows the coupon rules as a title-bar screen with a fixed title and a static layout, with no
 * further logic.
 */
package com.zenvolio.app.module.shopping.activity;

import android.os.Bundle;

import com.zenvolio.app3023.R;
import com.zenvolio.core.activity.TitleBarActivity;

public class CouponsRulesActivity extends TitleBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle2(getString(R.string.coupon_rule_title));
        setContentView(R.layout.activity_coupons_rules);
    }
}
