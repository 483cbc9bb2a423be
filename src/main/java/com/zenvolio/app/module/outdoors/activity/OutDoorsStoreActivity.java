package com.zenvolio.app.module.outdoors.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.LinearLayout;

import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app.database.handler.BusinessConversationCache;
import com.zenvolio.app.module.base.homepage.fragment.HomeGoodsFragment;
import com.zenvolio.app.module.outdoors.fragment.AccountFragment;
import com.zenvolio.app.module.shopping.activity.ShoppingSessionActivity;
import com.zenvolio.app.module.shopping.activity.SortGoodsActivity;
import com.zenvolio.app3023.R;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.chat.service.ChatService;
import com.zenvolio.core.util.ScreenUtils;
import com.zenvolio.core.util.PendingStore;
import com.zenvolio.core.util.listener.ListenerMarker;

public class OutDoorsStoreActivity extends TitleBarActivity implements ListenerMarker {
    private LinearLayout homeButton;
    private LinearLayout accountButton;
    private HomeGoodsFragment homeFragment;
    private AccountFragment accountFragment;

    private void initView() {
        setAppBarTitle("商城");
        setRightIconResource(R.drawable.shopping_home_new);
        setLeftIconVisible(true);
        getLeftIcon().setPadding(getResources().getDimensionPixelOffset(R.dimen.login_margin_horizontal), 0, 0, 0);
        setLeftIconResource(R.drawable.shopping_home_search);
        if (AppApplication.getUserRole(interestId) != null && BusinessConversationCache.hasUnread(AppApplication.getUserRole(interestId).getId()))
            setRightIconRightTopDotVisible(true);
        else
            setRightIconRightTopDotVisible(false);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_clear_business_conversation_unread_msg");
        unreadReceiver = new BusinessUnreadReceiver();
        localBroadcastManager.registerReceiver(unreadReceiver, intentFilter);
        handler = new Handler();
        ChatService.addFriendListener(this);

        homeButton = (LinearLayout) findViewById(R.id.home_btn);
        homeButton.setOnClickListener(this);

        accountButton = (LinearLayout) findViewById(R.id.account_btn);
        accountButton.setOnClickListener(this);
    }

    private BusinessUnreadReceiver unreadReceiver;
    private Handler handler;
    private LocalBroadcastManager localBroadcastManager;

    // 小红点更新
    public class BusinessUnreadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // 未读消息清除
            if (BusinessConversationCache.hasUnread(AppApplication
                    .getUserRole(interestId).getId()))
                setRightIconRightTopDotVisible(true);
            else
                setRightIconRightTopDotVisible(false);
        }
    }


    private void showFragment(int id) {
        Fragment fragment = findFragment(id);
        if (fragment == null) {
            fragment = createFragment(id);
            if (fragment != null) {
                getSupportFragmentManager().beginTransaction().add(R.id.fragmentContainer, fragment).commit();
            }
        } else {
            getSupportFragmentManager().beginTransaction().show(fragment).commit();
            if (fragment instanceof AccountFragment) {
                ((AccountFragment)fragment).loadOrderNumber();
            }
        }
    }

    private void initTabLayout() {
        LinearLayout tabLayout = (LinearLayout) this.findViewById(R.id.tab_layout);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabLayout.getLayoutParams();
        params.height = (int) (ScreenUtils.getScreenWidth() * 0.125);
        tabLayout.setLayoutParams(params);

        onClick(homeButton);
    }

    private void hideFragment(int id) {
        Fragment fragment = findFragment(id);
        if (fragment != null)
            getSupportFragmentManager().beginTransaction().hide(fragment).commitAllowingStateLoss();
    }

    private Fragment findFragment(int id) {
        Fragment fragment = null;
        switch (id) {
            case R.id.home_btn:
                fragment = homeFragment;
                break;
            case R.id.account_btn:
                fragment = accountFragment;
                break;
            default:
                break;
        }
        return fragment;
    }

    private Fragment createFragment(int id) {
        Fragment fragment = null;
        switch (id) {
            case R.id.home_btn:
                fragment = homeFragment = HomeGoodsFragment.newInstance(1);
                break;
            case R.id.account_btn:
                fragment = accountFragment = new AccountFragment();
                break;
            default:
                break;
        }
        return fragment;
    }

    @Override
    public void onLeftBackClick() {
        startActivity(new Intent(this, SortGoodsActivity.class));
    }

    @Override
    public void onRightIconClick() {
        if (!PendingStore.restartApp(this)) {
            startActivity(new Intent(this, ShoppingSessionActivity.class));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home_btn:
                if (!homeButton.isSelected()) {
                    homeButton.setSelected(true);
                    accountButton.setSelected(false);
                    showFragment(R.id.home_btn);
                    hideFragment(R.id.account_btn);
                }
                break;
            case R.id.account_btn:
                if (!PendingStore.restartApp(this) && !accountButton.isSelected()) {
                    homeButton.setSelected(false);
                    accountButton.setSelected(true);
                    showFragment(R.id.account_btn);
                    hideFragment(R.id.home_btn);
                }
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopstore);
        initView();
        initTabLayout();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (unreadReceiver != null && localBroadcastManager != null) {
            localBroadcastManager.unregisterReceiver(unreadReceiver);
        }
        ChatService.removeFriendListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (accountButton.isSelected() && accountFragment != null)
            accountFragment.loadOrderNumber();
    }
}
