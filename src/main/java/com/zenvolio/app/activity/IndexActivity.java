package com.zenvolio.app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app.fragment.ConversationListFragment;
import com.zenvolio.app.fragment.GlobalSearchFragment;
import com.zenvolio.app.fragment.LeftMenuFragment;
import com.zenvolio.app.fragment.ModuleTabFragment;
import com.zenvolio.app.fragment.ProfileFragment;
import com.zenvolio.app.module.base.homepage.fragment.HomeGoodsFragment;
import com.zenvolio.app.module.base.video.fragment.FeedTabFragment;
import com.zenvolio.app.module.shopping.fragment.ShoppingCartFragment;
import com.zenvolio.app.module.shopping.fragment.ShoppingProfileFragment;
import com.zenvolio.app.util.BarcodeLauncher;
import com.zenvolio.app3023.R;
import com.zenvolio.core.activity.HomeActivity;
import com.zenvolio.core.activity.setting.SettingActivity;
import com.zenvolio.core.chat.activity.ChatActivity;
import com.zenvolio.core.contacts.friends.FriendsFragment;
import com.zenvolio.core.database.bean.MessageConversation;
import com.zenvolio.core.feed.fragment.FeedPagerFragment;
import com.zenvolio.core.network.restful.api.request.account.ArticleModule;
import com.zenvolio.core.network.restful.api.request.account.InterestMenuItem;
import com.zenvolio.core.network.restful.api.request.account.UserRole;
import com.zenvolio.core.util.GsonUtil;
import com.zenvolio.core.view.TabBottomTool;

import java.util.ArrayList;
import java.util.List;

/**
 * Home screen of the app: the bottom tabs come from the current role's interest menu, the left
 * drawer holds the role ("world") menu. ActivityLauncher opens this class (AppApplication).
 * Menu item types used here: 1 home page, 2 article channels, 3 feeds, 4 search, 5 own profile,
 * 6 shopping cart, 7 conversations, 8 friends, 9 feed home; 26 is the live tab that
 * TabBottomTool opens itself.
 */
public class IndexActivity extends HomeActivity {

    private static final String ACTION_RED_DOT_SHOW = "com.zenvolio.IndexActivity.LEFT_TOP_RED_DOT_SHOW";
    private static final String ACTION_MENU_SHOW = "com.zenvolio.IndexActivity.LEFT_TOP_MENU_SHOW";
    private static final String ACTION_HIDE_FEED_POINT = "com.zenvolio.IndexActivity.hidden_feed_new_point";
    private static final String ACTION_OFFLINE_DONE = "com.zenvolio.IndexActivity.offline_msg_deal_done";

    private DrawerLayout drawerLayout;
    private LeftMenuFragment leftMenuFragment;
    private ImageView contentOverlay;
    private boolean menuBusy;

    private final List<Integer> tabIds = new ArrayList<>();
    private Fragment[] tabFragments;

    private LocalBroadcastManager broadcastManager;
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String act = intent.getAction();
            if (ACTION_RED_DOT_SHOW.equals(act)) {
                View dot = findViewById(R.id.otherWorldMsgIv);
                if (dot != null) {
                    dot.setVisibility(View.VISIBLE);
                }
            } else if (ACTION_MENU_SHOW.equals(act)) {
                setLeftIconVisible(true);
            } else if (ACTION_HIDE_FEED_POINT.equals(act)) {
                setTabBadge(indexOfType(9), 0);
            } else if (ACTION_OFFLINE_DONE.equals(act)) {
                LocalBroadcastManager.getInstance(IndexActivity.this)
                        .sendBroadcast(new Intent("LocalBroadcastUtils.ACTION_SLIDING_MENU_LEFT_UPDATE"));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupDrawer();
        setupTabs();

        broadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_RED_DOT_SHOW);
        filter.addAction(ACTION_MENU_SHOW);
        filter.addAction(ACTION_HIDE_FEED_POINT);
        filter.addAction(ACTION_OFFLINE_DONE);
        broadcastManager.registerReceiver(receiver, filter);
        if (fromNotify) {
            openNotifiedChat(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (intent != null && intent.hasExtra("action")) {
            action = intent.getIntExtra("action", 0);
            if (indexOfType(action) >= 0 && indexOfType(action) != currentIndex) {
                selectTab(indexOfType(action));
            }
        }
        if (intent != null && "sourceNotify".equals(intent.getStringExtra("from"))) {
            openNotifiedChat(intent);
        }
    }

    /**
     * A tapped chat notification (ChatService) carries its conversation: its chat opens over the
     * home, as a conversation row opens it.
     */
    private void openNotifiedChat(Intent intent) {
        String json = intent.getStringExtra("MessageConversation");
        Intent chat = new Intent(this, ChatActivity.class);
        chat.putExtra("from", 2);
        chat.putExtra("type", GsonUtil.gson.fromJson(json, MessageConversation.class).getType());
        chat.putExtra("obj", json);
        startActivity(chat);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (leftMenuFragment != null) {
            leftMenuFragment.applyPendingUpdate();
        }
    }

    @Override
    protected void onDestroy() {
        if (broadcastManager != null) {
            broadcastManager.unregisterReceiver(receiver);
        }
        super.onDestroy();
    }

    private void setupDrawer() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        contentOverlay = (ImageView) findViewById(R.id.content_overlay);
        leftMenuFragment = new LeftMenuFragment();
        leftMenuFragment.setDrawerLayout(drawerLayout);
        getSupportFragmentManager().beginTransaction().replace(R.id.left_menu_frame, leftMenuFragment).commit();
        setAppBarIcon(R.drawable.appbar_interest_switch_selector);

        drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                View dot = findViewById(R.id.otherWorldMsgIv);
                if (dot != null) {
                    dot.setVisibility(View.GONE);
                }
                setMenuBusy(true);
                leftMenuFragment.refreshBackground();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                contentOverlay.setVisibility(View.GONE);
                leftMenuFragment.scrollToTop();
                setMenuBusy(false);
            }
        });
    }

    private void setupTabs() {
        List<TabBottomTool.TabRes> tabs = new ArrayList<>();
        tabMenuItems.clear();
        tabIds.clear();
        if (interestMenus != null) {
            for (InterestMenuItem item : interestMenus) {
                TabBottomTool.TabRes res = new TabBottomTool.TabRes(
                        item.getType() == 26 ? R.drawable.main_tab_big_icon : R.drawable.main_tab_icon_selector,
                        item.getTitle());
                res.setIsBig(item.getType() == 26);
                res.setItem(item);
                int id = item.getType() == 26 ? R.id.main_tab26 : View.generateViewId();
                res.setId(id);
                tabs.add(res);
                tabMenuItems.add(item);
                tabIds.add(id);
            }
        }
        tabFragments = new Fragment[tabs.size()];
        tabBar.setTabItem(tabs);

        int index = indexOfType(action);
        if (index < 0) {
            index = 0;
            while (index < tabMenuItems.size() && tabMenuItems.get(index).getType() == 26) {
                index++;
            }
        }
        selectTab(index);
    }

    private int indexOfType(int type) {
        for (int i = 0; i < tabMenuItems.size(); i++) {
            if (tabMenuItems.get(i).getType() == type) {
                return i;
            }
        }
        return -1;
    }

    private void selectTab(int index) {
        if (index < 0 || index >= tabMenuItems.size()) {
            return;
        }
        tabBar.setItemSelect(index);
        showTab(index);
    }

    private void showTab(int index) {
        lastIndex = currentIndex;
        currentIndex = index;
        InterestMenuItem item = tabMenuItems.get(index);
        setTitle2(item.getTitle());
        setRightIconVisible(false);
        setRightIcon2Visible(false);
        setRightTextVisible(false);
        if (item.getType() == 1) {
            setRightIconResource(R.drawable.ic_product_qrcode);
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < tabFragments.length; i++) {
            if (i != index && tabFragments[i] != null) {
                transaction.hide(tabFragments[i]);
            }
        }
        if (tabFragments[index] == null) {
            tabFragments[index] = createTabFragment(item);
            if (tabFragments[index] != null) {
                transaction.add(R.id.content_frame, tabFragments[index]);
            }
        } else {
            transaction.show(tabFragments[index]);
        }
        transaction.commitAllowingStateLoss();
    }

    private Fragment createTabFragment(InterestMenuItem item) {
        UserRole role = AppApplication.getCurrentUserRole(interestId);
        switch (item.getType()) {
            case 1:
                return HomeGoodsFragment.newInstance(0);
            case 2: {
                ModuleTabFragment fragment = new ModuleTabFragment();
                fragment.setModules(channelModules(role.getInterest().getModules()));
                fragment.setArguments(new Bundle());
                return fragment;
            }
            case 3:
                return new FeedTabFragment();
            case 4:
                return new GlobalSearchFragment();
            case 5: {
                Bundle arguments = new Bundle();
                arguments.putLong("roleId", role.getId());
                arguments.putString("nickname", role.getNickname());
                Fragment fragment = role.getInterest().getOperateType() == 15
                        ? new ShoppingProfileFragment() : new ProfileFragment();
                fragment.setArguments(arguments);
                return fragment;
            }
            case 6:
                return ShoppingCartFragment.newInstance(0,
                        getResources().getDimensionPixelSize(R.dimen.main_bottom_bar_height));
            case 7:
                return new ConversationListFragment();
            case 8:
                return new FriendsFragment();
            case 9:
                return new FeedPagerFragment();
            default:
                return null;
        }
    }

    /**
     * The modules ModuleTabFragment has a page for (types 8-11 and 13-16), in their order.
     */
    private List<ArticleModule> channelModules(List<ArticleModule> modules) {
        List<ArticleModule> channels = new ArrayList<>();
        if (modules != null) {
            for (ArticleModule module : modules) {
                int type = module.getModuleType();
                if (type >= 8 && type <= 16 && type != 12) {
                    channels.add(module);
                }
            }
        }
        return channels;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v instanceof TabBottomTool.TabChildView) {
            int index = tabIds.indexOf(v.getId());
            if (index >= 0) {
                showTab(index);
            }
        }
    }

    /**
     * The left app-bar icon opens the role drawer instead of closing the home screen.
     */
    @Override
    public void onLeftBackClick() {
        if (!menuBusy && drawerLayout != null) {
            drawerLayout.openDrawer(Gravity.START);
        }
    }

    @Override
    public void onRightIconClick() {
        super.onRightIconClick();
        Fragment current = currentFragment();
        if (current instanceof ProfileFragment || current instanceof ShoppingProfileFragment) {
            startActivity(new Intent(this, SettingActivity.class));
        } else if (current instanceof HomeGoodsFragment) {
            BarcodeLauncher.startBarcodeScan(this);
        }
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawers();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment current = currentFragment();
        if (current instanceof ModuleTabFragment) {
            switch (requestCode) {
                case 512:
                case 4098:
                case 1001:
                case 1092:
                    current.onActivityResult(requestCode, resultCode, data);
                    break;
                default:
                    break;
            }
        }
    }

    private Fragment currentFragment() {
        if (tabFragments == null || currentIndex < 0 || currentIndex >= tabFragments.length) {
            return null;
        }
        return tabFragments[currentIndex];
    }

    private void setTabBadge(int index, long count) {
        if (index < 0 || index >= tabBar.getChildCount()) {
            return;
        }
        if (index < tabBadgeCounts.length) {
            tabBadgeCounts[index] = (int) count;
        }
        TextView unread = ((TabBottomTool.TabChildView) tabBar.getChildAt(index)).getUnreadTv();
        if (unread != null) {
            unread.setText(String.valueOf(count));
            unread.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Unread count of the channel lists (events, meet-ups, activities, web pages) on the channel tab.
     */
    public void updateGroupBadge(long count) {
        setTabBadge(indexOfType(2), count);
    }

    /**
     * Unread comment count of the notes list, shown on the same channel tab.
     */
    public void setUnreadCount(long count) {
        updateGroupBadge(count);
    }

    public void setAppBarIcon(int resId) {
        setLeftIconResource(resId);
    }

    /**
     * True while the role menu animates; the app-bar icon does not toggle the drawer meanwhile.
     */
    public void setMenuBusy(boolean busy) {
        menuBusy = busy;
    }

    public void showTopBar() {
        setContentVisible(true);
    }
}
