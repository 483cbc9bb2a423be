/*
 * Extends ShoppingMessageActivity for account messages with the code 40012. A tapped message opens
 * the matching screen for the current user role.
 */
package com.zenvolio.app.module.shopping.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app3023.R;
import com.zenvolio.core.database.bean.BusinessMessage;
import com.zenvolio.core.network.restful.api.request.account.UserRole;

public class ShoppingAccountInfoListActivity extends ShoppingMessageActivity implements AdapterView.OnItemClickListener {

    @Override
    public int getMessageSyscode() {
        return 40012;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle2(getString(R.string.account_info));
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Types 1 and 2 open the shopping account and type 3 opens the coupon list, each for the
        // current role's interest id and role id. Other types do nothing, and any exception is
        // swallowed.
        super.onItemClick(parent, view, position, id);
        try {
            BusinessMessage message = (BusinessMessage) parent.getAdapter().getItem(position);
            if (message != null) {
                UserRole role = AppApplication.getCurrentUserRole(interestId);
                switch (message.getType()) {
                    case 1:
                    case 2:
                        startActivity(MyShoppingAccountActivity
                                .createIntent(this, role.getInterestId(), role.getId())
                        );
                        break;
                    case 3:
                        startActivity(CouponsListActivity.newIntent(this, role.getInterestId()
                                , role.getId()));
                        break;
                }
            }
        } catch (Exception e) {
        }
    }
}
