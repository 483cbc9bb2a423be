/*
 * Shows the account's stored login name and the nickname of the role tied to the activity's
 * interest, filling both views once when the screen is created.
 */
package com.zenvolio.core.account.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.ResourceIds;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.network.restful.api.request.account.UserRole;
import com.zenvolio.core.util.PrefsUtil;

/**
 * The signed-in account: login name and the current role's nickname.
 */
public class AccountInfoActivity extends TitleBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.LayoutRes.activity_account_info);
        setTitle2("账号信息");
        ((TextView) findViewById(ResourceIds.Id.tvLoginName)).setText(PrefsUtil.getString3("login_username", ""));
        // interestId is set by BaseActivity2.onCreate from the current interest. With no role for
        // it the nickname shows empty.
        UserRole role = BaseApplication.getCurrentUserRole(interestId);
        ((TextView) findViewById(ResourceIds.Id.tvNickname)).setText(role != null ? role.getNickname() : "");
    }
}
