package com.zenvolio.app.module.shopping.activity.signin;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.zenvolio.app3023.R;

/**
 * Buyer login. It logs in like the shopkeeper login (phone or e-mail and password) and takes the
 * same "from" modes; its register entry leads to buyer registration instead.
 */
public class BuyerLoginActivity extends ShopKeeperLoginActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle2(getString(R.string.buyer_login));
        setRightTextOnly(getString(R.string.buyer_register));
    }

    /**
     * Mode 1 (opened from buyer registration) hands the phone and password back as the
     * shopkeeper login does. The other modes open buyer registration, in mode 3 for mode 3 and in
     * mode 1 otherwise, with the phone and a typed (not a stored) password.
     */
    @Override
    public void onRightIconClick() {
        int from = getIntent().getIntExtra("from", 0);
        if (from == 1) {
            super.onRightIconClick();
            return;
        }
        EditText phoneEdit = (EditText) findViewById(R.id.usernameEdt);
        EditText passwordEdit = (EditText) findViewById(R.id.passwordEdt);
        Intent intent = new Intent(this, BuyerRegisterActivity.class);
        intent.putExtra("from", from == 3 ? 3 : 1);
        String username = phoneEdit.getText().toString();
        if (TextUtils.isDigitsOnly(username) && username.length() == 11) {
            intent.putExtra("user_name", username);
            if (passwordEdit.getTag() == null) {
                intent.putExtra("user_password", passwordEdit.getText().toString());
            }
        }
        startActivityForResult(intent, 0x1);
    }
}
