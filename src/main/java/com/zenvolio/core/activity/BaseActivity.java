/*
 * Base screen that builds its view tree in onCreate according to a mode passed to the constructor.
 * Modes 1 and 5 use the given layout directly; modes 2 and 3 nest it inside a shared shell that
 * holds a toolbar, a swipe-refresh layout and a frame with the content and a network-bad view.
 * After the layout is set, onCreate colors the status bar, looks up shell views, wires the back
 * icon, creates the CustomConsumer, shows or hides the network-bad view from a one-time
 * connectivity check, and finally runs the subclass's initData. Every startActivity slides in,
 * every finish or back press slides out, and onPause stops refreshing, clears subscriptions and
 * dismisses the consumer.
 */
package com.zenvolio.core.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.zenvolio.core.ResourceIds;
import com.zenvolio.core.network.http.rx.CustomConsumer;
import com.zenvolio.core.network.http.utils.CompositeDisposableUtils;

public abstract class BaseActivity extends Activity {

    public final static String TAG = BaseActivity.class.asSubclass(BaseActivity.class).getSimpleName();

    protected Context context;

    protected CustomConsumer consumer;

    protected View networkBadView;
    protected View contentView;
    protected View backIcon;

    private Toast toast;
    /**
     * Obtained through getInstance; onPause calls unSubscriptions on it each time the screen
     * pauses.
     */
    private CompositeDisposableUtils subscriptions = CompositeDisposableUtils.getInstance();
    private int layoutId = 0;
    /**
     * Layout scheme: 1 and 5 use layoutId as is (5 also binds ButterKnife), 2 and 3 nest it in the
     * shared shell (3 also binds ButterKnife); any other value sets no content view at all.
     */
    private int mode = 1;
    protected SwipeRefreshLayout refreshLayout = null;
    protected FrameLayout contentLayout = null;
    protected Toolbar toolbar = null;
    private TextView titleView;
    private OnRetryListener retryListener;


    public BaseActivity(int layoutId, int mode) {
        this.layoutId = layoutId;
        this.mode = mode;
    }

    /**
     * True only when an active network exists and is connected or connecting; with no active
     * network getActiveNetworkInfo gives null and the result is false.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    /**
     * Looks up the platform dimension named status_bar_height; when the lookup returns 0 the
     * height stays 0, so the KitKat bar view added in setStatusBarColor3 would have no height.
     */
    private static int getStatusBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public interface OnRetryListener {
        void onRetry(View v);
    }

    public abstract void initData() throws Exception;

    private void initConsumer() {
        consumer = new CustomConsumer(context);
    }

    private void initViews() {
        // Shell views exist only in modes 2 and 3; in other modes these fields stay null, which
        // the null checks in initBackButton, setTitle, setNetworkBadVisible and onPause depend on.
        if (mode == 2 || mode == 3) {
            refreshLayout = (SwipeRefreshLayout) findViewById(ResourceIds.Id.srl_main);
            contentLayout = (FrameLayout) findViewById(ResourceIds.Id.fl_main);
            toolbar = (Toolbar) findViewById(ResourceIds.Id.toolbar);
            titleView = (TextView) findViewById(ResourceIds.Id.tv_toolbar_title);

            //设置刷新布局
            refreshLayout.setEnabled(false);
        }
    }

    /**
     * 设置返回键
     */
    private void initBackButton() {
        // toolbar is non-null only in modes 2 and 3, the same modes that assign backIcon, so
        // backIcon is set whenever this branch runs. setBackClickListener can later replace this
        // finish action.
        if (toolbar != null) {
            toolbar.setVisibility(View.VISIBLE);
            backIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BaseActivity.this.finish();
                }
            });
        }
    }

    /**
     * set the color of statusBar
     */
    private void setStatusBarColor3() {
        // Lollipop and later color the real status bar; KitKat has no such call, so a view of
        // status-bar height in the same color is added to the content root; older versions are
        // left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(Color.parseColor("#ffa500"));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            int color = Color.parseColor("#ffa500");
            ViewGroup decorViewGroup = (ViewGroup) findViewById(android.R.id.content);
            View statusBarView = new View(this);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    getStatusBarHeight(this));
            statusBarView.setBackgroundColor(color);
            decorViewGroup.addView(statusBarView, params);
        }
    }

    public void showToast(String toast) {
        // A single Toast is reused, so a new message replaces the text of the one on screen
        // instead of queueing another; it is built from context, which onCreate assigns, so call
        // this only after onCreate.
        if (this.toast == null) {
            this.toast = Toast.makeText(context, toast, Toast.LENGTH_SHORT);
        } else {
            this.toast.setText(toast);
        }
        this.toast.show();
    }

    public void setOnRetryListener(OnRetryListener retryListener) {
        this.retryListener = retryListener;
    }

    /**
     * backIcon is assigned only in modes 2 and 3; this replaces the finish listener set in
     * initBackButton.
     */
    public void setBackClickListener(View.OnClickListener clickListener) {
        backIcon.setOnClickListener(clickListener);
    }

    public void setTitle(String title, boolean showBackButton) {
        if (toolbar != null) {
            titleView.setText(title);
            if (!showBackButton) {
                backIcon.setVisibility(View.GONE);
            } else {
                backIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setNetworkBadVisible(boolean visible) {
        // contentLayout is non-null only in modes 2 and 3; there the two children of fl_main are
        // swapped so exactly one of content and network-bad view is visible.
        if (contentLayout != null) {
            if (visible) {
                contentView.setVisibility(View.GONE);
                networkBadView.setVisibility(View.VISIBLE);
            } else {
                contentView.setVisibility(View.VISIBLE);
                networkBadView.setVisibility(View.GONE);
            }
        }
    }

    private void overrideSlideInAnim() {
        overridePendingTransition(ResourceIds.anim.slide_from_right,
                ResourceIds.anim.slide_to_left);
    }

    private void overrideSlideOutAnim() {
        overridePendingTransition(ResourceIds.anim.slide_from_left,
                ResourceIds.anim.slide_to_right);
    }


    @Override
    public void finish() {
        // overridePendingTransition has to come right after finish or startActivity to apply to
        // that transition, hence the same order here, in onBackPressed and in startActivity.
        super.finish();
        overrideSlideOutAnim();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overrideSlideOutAnim();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //初始化页面布局结构
        switch (mode) {
            case 1:
                //默认页面布局
                setContentView(layoutId);
                break;
            case 2:
                setContentView(ResourceIds.LayoutRes.activity_base_shop);

                FrameLayout flMain = (FrameLayout) findViewById(ResourceIds.Id.fl_main);
                backIcon = (ImageView) findViewById(ResourceIds.Id.iv_toolbar_back);
                // Inflating with fl_main as parent but without attaching gives the views layout
                // params for that frame; both are then added explicitly, content first.
                contentView = LayoutInflater.from(this).inflate(layoutId, flMain, false);
                networkBadView = LayoutInflater.from(this).inflate(ResourceIds.LayoutRes.layout_network_bad, flMain, false);

                flMain.addView(contentView);
                flMain.addView(networkBadView);

                break;
            case 3:
                setContentView(ResourceIds.LayoutRes.activity_base_shop);

                FrameLayout flShopMain = (FrameLayout) findViewById(ResourceIds.Id.fl_main);
                backIcon = (ImageView) findViewById(ResourceIds.Id.iv_toolbar_back);
                contentView = LayoutInflater.from(this).inflate(layoutId, flShopMain, false);
                networkBadView = LayoutInflater.from(this).inflate(ResourceIds.LayoutRes.layout_network_bad, flShopMain, false);

                flShopMain.addView(contentView);
                flShopMain.addView(networkBadView);

                ButterKnife.bind(this);
                break;
            case 5:
                //默认页面布局
                setContentView(layoutId);

                ButterKnife.bind(this);
                break;
        }

        setStatusBarColor3();//改变statusBar的颜色

        // context has to be set before initConsumer, which hands it to CustomConsumer, and before
        // the network check uses it.
        context = this;
        initViews();
        initBackButton();
        initConsumer();

        //检查网络
        boolean b = isNetworkAvailable(context);
        if (!b) {
            setNetworkBadVisible(true);
            if (networkBadView != null) {
                networkBadView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (retryListener != null) {
                            retryListener.onRetry(v);
                        }
                    }
                });
            }
        } else {
            setNetworkBadVisible(false);
        }

        // Any exception from the subclass's initData is printed and closes the screen instead of
        // crashing it.
        try {
            initData();
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();

        // refreshLayout is non-null only in modes 2 and 3.
        if (refreshLayout != null) {
            //设置刷新布局的状态
            refreshLayout.setRefreshing(false);
            refreshLayout.setEnabled(false);
        }

        subscriptions.unSubscriptions();
        // consumer is created in onCreate, which precedes any onPause.
        consumer.dismiss();
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        overrideSlideInAnim();
    }
}
