package com.zenvolio.app.module.shopping.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zenvolio.app.module.shopping.activity.signin.ApplyInviteActivity;
import com.zenvolio.app3023.R;
import com.zenvolio.core.activity.TitleBarActivity;

/**
 * "Open a store" entry for a role without a store: it tells how a store is opened and leads to
 * the invite-code application, which a shopkeeper needs to register a store.
 */
public class OpenStoreActivity extends TitleBarActivity {

    private long roleId;

    public static Intent createIntent(Activity activity, long roleId) {
        Intent intent = new Intent(activity, OpenStoreActivity.class);
        intent.putExtra("role_id", roleId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_store);
        setTitle2(getString(R.string.open_shop));
        roleId = getIntent().getLongExtra("role_id", -1);
        findViewById(R.id.applyBtn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.applyBtn) {
            startActivity(new Intent(this, ApplyInviteActivity.class));
        }
    }
}
