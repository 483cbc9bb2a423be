/*
 * Gives every screen one shell layout and one place to send network work and manage the progress
 * cover. Some settings must be set before super.onCreate, because onCreate reads them to build the
 * window: the layout id, the transparent status bar and the tint colour. Volley requests are
 * tagged with the activity, and OSS tasks and download handlers are recorded in lists, so
 * onDestroy can cancel all three. The many send, add and execute overloads funnel into
 * sendRequest(ApiRequest) or into the two task lists, and the progress cover's back-key behaviour
 * depends on which send method set progressCancelable.
 */
package com.zenvolio.core.activity;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.lidroid.xutils.http.HttpHandler;
import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.ResourceIds;
import com.zenvolio.core.network.restful.RequestManager;
import com.zenvolio.core.network.restful.api.ApiRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's activities. Its layout (layoutResId) holds a content frame that
 * setContentView fills, a hidden title bar (topView, shown by TitleBarActivity) and a progress
 * cover. It keeps the stack of open activities, tags the Volley requests it sends with itself and
 * cancels them, its OSS tasks and downloads when it is destroyed.
 */
public class BaseActivity2 extends FragmentActivity implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Shared by every instance, in creation order. onCreate appends and onDestroy removes, and the
     * finish helpers rely on that order.
     */
    private static final List<Activity> activities = new ArrayList<>();

    /**
     * Starts equal to currentInterestId. setInterestId changes only this one, and requests use it
     * to look up the role id.
     */
    public long interestId;
    public long currentInterestId;
    public LayoutInflater layoutInflater;
    public boolean visibleFlag;

    protected FrameLayout contentLayout;
    protected boolean transparentStatusBar;

    /**
     * The layout must hold the rootLayout, contentLayout, progressContainer, topView,
     * titleTextView and leftIcon ids that the methods here look up.
     */
    private int layoutResId = ResourceIds.LayoutRes.activity_base;
    private ViewGroup rootLayout;
    private View progressContainer;
    /**
     * Set anew by each send method that shows the cover. onBackPressed reads it.
     */
    private boolean progressCancelable;
    private boolean touchEnabled = true;
    private boolean statusBarTintEnabled = true;
    /**
     * 0 means no tint is applied in onCreate.
     */
    private int statusBarTintColor;

    private final List<OSSAsyncTask> ossTasks = new ArrayList<>();
    private final List<HttpHandler> httpHandlers = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activities.add(this);
        layoutInflater = LayoutInflater.from(this);
        currentInterestId = BaseApplication.getCurrentInterestId();
        interestId = currentInterestId;

        // A transparent status bar wins over the tint colour. Both branches read fields that only
        // count if set before super.onCreate.
        if (transparentStatusBar && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else if (statusBarTintEnabled && statusBarTintColor != 0
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(statusBarTintColor);
        }

        // Goes straight to the framework so the shell layout becomes the window content. Subclass
        // calls to setContentView afterwards land inside contentLayout.
        super.setContentView(layoutResId);
        rootLayout = (ViewGroup) findViewById(ResourceIds.Id.rootLayout);
        contentLayout = (FrameLayout) findViewById(ResourceIds.Id.contentLayout);
        progressContainer = findViewById(ResourceIds.Id.progressContainer);
        // A click listener makes the cover clickable, so while it shows it takes the touches
        // instead of the views beneath it.
        progressContainer.setOnClickListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Before onCreate has found contentLayout, the layout replaces the window content as
        // usual.
        if (contentLayout == null) {
            super.setContentView(layoutResID);
            return;
        }
        // Only the most recent layout stays in the frame.
        contentLayout.removeAllViews();
        layoutInflater.inflate(layoutResID, contentLayout, true);
    }

    @Override
    public void setContentView(View view) {
        if (contentLayout == null) {
            super.setContentView(view);
            return;
        }
        contentLayout.removeAllViews();
        contentLayout.addView(view);
    }

    /**
     * The layout the activity is built on; call it before super.onCreate.
     */
    public void setLayoutResId(int layoutResId) {
        this.layoutResId = layoutResId;
    }

    /**
     * Call before super.onCreate.
     */
    public void setTransparentStatusBar(boolean transparentStatusBar) {
        this.transparentStatusBar = transparentStatusBar;
    }

    public void setStatusBarTint(boolean enabled) {
        statusBarTintEnabled = enabled;
    }

    public void setStatusBarTint(int color) {
        statusBarTintColor = color;
        // Also stored, so a colour set before onCreate is applied there. Changing it later takes
        // effect at once on API 21 and up.
        if (statusBarTintEnabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(color);
        }
    }

    public void setRootFitsSystemWindows(boolean fitsSystemWindows) {
        rootLayout.setFitsSystemWindows(fitsSystemWindows);
    }

    public void setImmersiveUi() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    /**
     * Dark status-bar icons (for a light bar) when true, light icons when false; API 23 and later.
     */
    public void setLightStatusBar(boolean light) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = getWindow().getDecorView();
            // Starts from the current flags so only the light-status bit changes and the other UI
            // flags stay as they are.
            int flags = decor.getSystemUiVisibility();
            decor.setSystemUiVisibility(light ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    public ViewGroup getRootLayout() {
        return rootLayout;
    }

    public ViewGroup getContentLayout() {
        return contentLayout;
    }

    public View getProgressContainer() {
        return progressContainer;
    }

    /**
     * Shows or hides the title bar and moves the content under it or up to the top.
     */
    public void setTitleBarEnabled(boolean enabled) {
        View topView = findViewById(ResourceIds.Id.topView);
        topView.setVisibility(enabled ? View.VISIBLE : View.GONE);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) contentLayout.getLayoutParams();
        // When the bar is shown, the content is pushed down by content_view_margin_top to clear
        // it.
        params.topMargin = enabled ? (int) getResources().getDimension(ResourceIds.Dimens.content_view_margin_top) : 0;
        contentLayout.setLayoutParams(params);
    }

    public void setTitleVisible(boolean visible) {
        findViewById(ResourceIds.Id.titleTextView).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setBackButtonVisible(boolean visible) {
        findViewById(ResourceIds.Id.leftIcon).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * getInterestId, getIid, getRoleId, getBindInterestId and getRoleKey all return this same
     * value.
     */
    public long getInterestId2() {
        return interestId;
    }

    public long getInterestId() {
        return getInterestId2();
    }

    public long getIid() {
        return getInterestId2();
    }

    public long getRoleId() {
        return getInterestId2();
    }

    public long getBindInterestId() {
        return getInterestId2();
    }

    public long getRoleKey() {
        return getInterestId2();
    }

    public void setInterestId(long interestId) {
        this.interestId = interestId;
    }

    public void setTouchEnabled(boolean touchEnabled) {
        this.touchEnabled = touchEnabled;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // With touch disabled it returns true without dispatching, so every touch is swallowed.
        return !touchEnabled || super.dispatchTouchEvent(ev);
    }

    public void sendRequest(ApiRequest request) {
        // Tagged with this activity, so RequestManager.cancelAll(this) in onDestroy cancels it.
        RequestManager.add(request, this, BaseApplication.getRoleIdByInterestId(getInterestId2()));
    }

    public void addRequest(ApiRequest request) {
        sendRequest(request);
    }

    /**
     * Goes through executeRequest, so any cover it shows cannot be closed with the back key.
     */
    public void sendRequest(ApiRequest request, boolean showProgress) {
        executeRequest(request, showProgress);
    }

    public void executeRequest(ApiRequest request) {
        sendRequest(request);
    }

    /**
     * Sends the request tagged with tag instead of this activity, so it is not cancelled with it.
     */
    public void sendRequestWithTag(ApiRequest request, Object tag, boolean showProgress) {
        if (showProgress) {
            progressCancelable = false;
            showProgress2();
        }
        // Because the tag is not this activity, onDestroy does not cancel it.
        RequestManager.add(request, tag, BaseApplication.getRoleIdByInterestId(getInterestId2()));
    }

    public void executeRequest(ApiRequest request, boolean showProgress) {
        if (showProgress) {
            progressCancelable = false;
            showProgress2();
        }
        sendRequest(request);
    }

    /**
     * Shows the progress cover and sends the request. A cancelable cover is closed by the back key.
     */
    public void sendRequestWithProgress(ApiRequest request, boolean cancelable) {
        progressCancelable = cancelable;
        showProgress2();
        sendRequest(request);
    }

    public void sendRequest(OSSAsyncTask task) {
        // Starts nothing; it only records the task so onDestroy can cancel it.
        ossTasks.add(task);
    }

    public void addRequest(OSSAsyncTask task) {
        sendRequest(task);
    }

    public void addUploadTask(OSSAsyncTask task) {
        sendRequest(task);
    }

    public void sendOssRequest(OSSAsyncTask task) {
        sendRequest(task);
    }

    public void sendRequest(HttpHandler handler) {
        // Like the OSS list, this only records the handler for cancelling in onDestroy.
        httpHandlers.add(handler);
    }

    public void addDownloadTask(HttpHandler handler) {
        sendRequest(handler);
    }

    public void showProgress2() {
        // Skips the fade when the cover is already up, so repeated calls do not restart it.
        if (progressContainer.getVisibility() != View.VISIBLE) {
            Animation fadeIn = AnimationUtils.loadAnimation(this, ResourceIds.AnimRes.progress_fade_in);
            progressContainer.startAnimation(fadeIn);
            progressContainer.setVisibility(View.VISIBLE);
        }
    }

    public void hideProgress() {
        // The null check lets it be called before onCreate has found the cover.
        if (progressContainer != null && progressContainer.getVisibility() != View.GONE) {
            Animation fadeOut = AnimationUtils.loadAnimation(this, ResourceIds.AnimRes.progress_fade_out);
            progressContainer.startAnimation(fadeOut);
            progressContainer.setVisibility(View.GONE);
        }
    }

    public void showLoading() {
        showProgress2();
    }

    public void dismissLoading() {
        hideProgress();
    }

    public void dismissProgress() {
        if (progressContainer != null) {
            // Stops any running fade and hides the cover at once, unlike hideProgress, which fades
            // it out.
            progressContainer.clearAnimation();
            progressContainer.setVisibility(View.GONE);
        }
    }

    /**
     * True when another activity of this class is already open.
     */
    public boolean hasActivityOfType() {
        for (Activity activity : activities) {
            // Compares exact classes, so an instance of a subclass does not count as the same
            // type.
            if (activity != this && activity.getClass() == getClass()) {
                return true;
            }
        }
        return false;
    }

    public void finishAllActivities() {
        // Loops over a copy, so the shared list can change during the loop without breaking the
        // iteration.
        for (Activity activity : new ArrayList<>(activities)) {
            if (activity != this) {
                activity.finish();
            }
        }
    }

    public void finishPreviousActivities() {
        // Finishes the activities created before this one and stops when it reaches itself.
        for (Activity activity : new ArrayList<>(activities)) {
            if (activity == this) {
                break;
            }
            activity.finish();
        }
    }

    public void finishActivitiesExceptFirst() {
        // Walks down to index 1, so only the first-created activity stays open; this one is
        // finished too unless it is the first.
        for (int i = activities.size() - 1; i > 0; i--) {
            activities.get(i).finish();
        }
    }

    @Override
    public void onBackPressed() {
        // While a cancelable cover shows, back only closes the cover. The request is not cancelled
        // and the screen stays.
        if (progressCancelable && progressContainer.getVisibility() == View.VISIBLE) {
            dismissProgress();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public boolean onLongClick(View v) {
        return false;
    }

    @Override
    protected void onDestroy() {
        activities.remove(this);
        // Cancels every Volley request tagged with this activity, then each recorded OSS task and
        // download, before the framework tears the screen down.
        RequestManager.cancelAll(this);
        for (OSSAsyncTask task : ossTasks) {
            task.cancel();
        }
        ossTasks.clear();
        for (HttpHandler handler : httpHandlers) {
            handler.cancel();
        }
        httpHandlers.clear();
        super.onDestroy();
    }
}
