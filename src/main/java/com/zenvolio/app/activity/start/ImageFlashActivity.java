/*
 * Runs the splash screen: it shows a server-supplied guide image with a skip countdown, checks the
 * app version, and then routes to the home, introduction or guide web page. onCreate builds the
 * view and starts the guide fetch and the version request in parallel. The version callback shows
 * an update dialog or schedules navigation, and the error callback also schedules it. Each path
 * ends in navigateAfterDelay, which restarts the countdown and arms a timer that picks the
 * destination from stored login state and finishes the activity. onPause cancels the timers, and
 * onResume either resumes the remaining wait or completes the route after the guide page.
 */
package com.zenvolio.app.activity.start;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zenvolio.app.activity.IndexActivity;
import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app3023.R;
import com.zenvolio.core.bean.GuideData;
import com.zenvolio.core.config.Url;
import com.zenvolio.core.network.http.rx.CustomSubscriber;
import com.zenvolio.core.network.http.utils.RetrofitManager;
import com.zenvolio.core.network.restful.api.ApiParam;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.network.restful.api.request.account.UserRole;
import com.zenvolio.core.network.restful.api.request.update.AppVersionV2;
import com.zenvolio.core.service.ProductService;
import com.zenvolio.core.activity.H5Activity;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.util.ApkDownloader;
import com.zenvolio.core.util.ImageLoader;
import com.zenvolio.core.util.PendingStore;
import com.zenvolio.core.util.PrefsUtil;
import com.zenvolio.core.util.ScreenUtils;
import com.zenvolio.core.view.dialog.TextDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class ImageFlashActivity extends TitleBarActivity {

    private Context context;
    private Subscription jumpSubscription;
    private TextDialog updateDialog;
    /**
     * Produces today's date as year-month-day, stored under "date" whenever an update is offered.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private ImageView imageView;
    private TextView skipText;
    private Subscription countdownSubscription;
    private ProductService productService;
    private Subscription guideSubscription;

    private List<String> imageUrls = new ArrayList<>();
    /**
     * Default wait before leaving when no update is offered or the version check fails; it is
     * multiplied to milliseconds, so 4 gives 4000 ms.
     */
    private int delaySeconds = 4;
    /**
     * Seconds shown on the skip label, decremented once per countdown tick. onResume turns it back
     * into a delay, so pausing after two ticks (value 2) resumes with 2000 ms.
     */
    private int remainingSeconds = 4;

    private GuideData guideData;
    /**
     * True means the normal login-based route. The guide image click sets it false so openHome
     * opens the guide's action page instead, and onResume resets it on return.
     */
    private boolean guideClicked = true;
    /**
     * Builds a full-size ImageView per entry of imageUrls, loaded by Glide with all disk caching,
     * and removes the view when the pager discards it.
     */
    private PagerAdapter pagerAdapter = new PagerAdapter() {

        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return imageUrls.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ImageView imageView = new ImageView(context);
            imageView.setAdjustViewBounds(true);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            Glide.with(context).load(imageUrls.get(position))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(imageView);
            container.addView(imageView);
            return imageView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return (view == object);
        }
    };

    /**
     * Empty body ignores the back key, so the splash is left only through the timed, skip or
     * guide-tap navigation.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        productService = new RetrofitManager().getDefaultClient(ProductService.class);
        initView();
        loadGuide();
        checkAppVersion();
    }

    /**
     * 延迟跳转函数
     */
    private void navigateAfterDelay(Long delayTime) {
        // Dropping any pending timer keeps only the latest one. Skip taps, dialog buttons and the
        // dialog's dismiss listener can each call this, and without the cancel several navigations
        // could fire.
        if (jumpSubscription != null) {
            jumpSubscription.unsubscribe();
        }
        startSkipCountdown();
        jumpSubscription = Observable.timer(delayTime, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CustomSubscriber<Long>(context) {
                    @Override
                    public void onNext(Long aLong) {
                        setResult(Activity.RESULT_OK);
                        // Default users need only an access token. Others also need no logout
                        // flag, a stored username and a non-zero role id, otherwise they land on
                        // IntroductionActivity.
                        if (PendingStore.isDefaultUser()) {
                            if (!TextUtils.isEmpty(AppApplication.getAccessToken())) {
                                openHome();
                            } else {
                                startActivity(new Intent(ImageFlashActivity.this, IntroductionActivity.class));
                            }
                        } else {
                            if (!PrefsUtil.getBoolean2("logout",
                                    false)
                                    && PrefsUtil.getString3("login_username", null) != null
                                    && PrefsUtil.getLong2("current_role_id", 0L) != 0
                                    && !TextUtils.isEmpty(AppApplication.getAccessToken())) {
                                openHome();
                            } else {
                                startActivity(new Intent(ImageFlashActivity.this, IntroductionActivity.class));
                            }
                        }
                        // Finishes after either destination, so the splash never stays on the back
                        // stack.
                        finish();
                    }
                });
    }

    /**
     * 每秒更新一次跳过倒计时
     */
    private void startSkipCountdown() {
        if (countdownSubscription != null) {
            countdownSubscription.unsubscribe();
        }
        // One-shot one-second timer that re-arms itself while time remains. Starting from 4, the
        // label shows 3, 2, 1, 0 and then stops.
        countdownSubscription = Observable.timer(1L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CustomSubscriber<Long>(context) {
                    @Override
                    public void onNext(Long aLong) {
                        remainingSeconds--;
                        skipText.setText(String.format("跳过(%s秒)", remainingSeconds));
                        if (remainingSeconds > 0) {
                            startSkipCountdown();
                        }
                    }
                });
    }

    /**
     * 跳转到首页
     */
    private void openHome() {
        // guideData is non-null here, because the listener that clears guideClicked is attached
        // only after guideData is assigned.
        if (!guideClicked) {
            Intent intent = new Intent();
            intent.setClass(this, H5Activity.class);
            intent.putExtra("url", guideData.getData().getAction());
            intent.putExtra("type", "index");
            startActivity(intent);
        } else {
            long interestId = AppApplication.getCurrentInterestId();
            UserRole ura = AppApplication.getUserRole
                    (interestId);
            // IndexActivity needs a non-zero current interest, a role for it and a non-empty role
            // list; any other case goes to the introduction.
            if (interestId != 0
                    && ura != null) {
                List<UserRole> userRoles = AppApplication.getUserRoles();
                if (userRoles != null && userRoles.size() > 0) {
                    startActivity(new Intent(this, IndexActivity.class));
                    return;
                }
            }
            startActivity(new Intent(this, IntroductionActivity.class));
        }
    }

    private void checkAppVersion() {
        // The date is captured when the request is built, not when the reply arrives.
        final String date = dateFormat.format(new Date());

        ApiParam param = new ApiParam();
        param.setMethod(0);
        param.setResponseClazz(AppVersionV2.class);
        param.setUrl(Url.APP_VERSION_URL);

        ApiRequest request = new ApiRequest(param, new MyResponseListener(this) {

            public void handleVersionResponse(final AppVersionV2 response) {
                super.onResponse(response);

                int localVersionCode = ScreenUtils.getVersionCode(ImageFlashActivity.this);
                // Any difference in version code, older or newer than the server's, counts as
                // needing an update.
                boolean needUpdate = response.getVersionCode() != localVersionCode;

                if (needUpdate) {
                    PrefsUtil.putString3("date", date);
                    updateDialog = new TextDialog();
                    updateDialog.create(ImageFlashActivity.this);
                    updateDialog.setTitle(response.getUpdateTip());
                    updateDialog.setHead(response.getUpdateTitle());

                    // Both buttons dismiss the dialog, which also fires the dismiss listener's
                    // navigation. The button's own call then replaces that timer, so one 1 ms
                    // navigation results.
                    updateDialog.addButton("以后更新", new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            updateDialog.dismiss();
                            navigateAfterDelay(1l);
                        }
                    });

                    // Starts the APK download and then carries on with navigation without waiting
                    // for it.
                    updateDialog.addButton("立即更新", new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            ApkDownloader.getInstance().download(response
                                    .getUrl());
                            updateDialog.dismiss();
                            navigateAfterDelay(1l);
                        }
                    });
                    updateDialog.getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            navigateAfterDelay(1l);
                        }
                    });
                } else {
                    // No update offered, so the full countdown delay (4000 ms by default) applies.
                    navigateAfterDelay(delaySeconds * 1000l);
                }
            }


            @Override
            public void onResponse(Object response) {
                // The cast relies on the response class set on the parameter above.
                handleVersionResponse((AppVersionV2) response);
            }


        }, new MyResponseErrorListener(this) {
            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                super.onErrorResponse(error);
                // A failed version check still proceeds after the normal delay, so the splash is
                // never stuck.
                navigateAfterDelay(delaySeconds * 1000l);
            }
        });

        executeRequest(request, false);
    }

    private void loadGuide() {
        // Fetches the guide on the main thread. Only a reply with data replaces the placeholder
        // and makes the image tappable.
        guideSubscription = productService.queryGuide().observeOn(AndroidSchedulers.mainThread()).subscribe(new CustomSubscriber<GuideData>(context) {
            @Override
            public void onNext(GuideData guideData) {
                if (guideData != null && guideData.getData() != null) {
                    ImageFlashActivity.this.guideData = guideData;
                    // A guide without an image URL keeps the placeholder but is still clickable.
                    if (guideData.getData().getUrl() != null) {
                        ImageLoader.loadImage(guideData.getData().getUrl(),imageView);
                    } else {
                        imageView.setImageResource(R.drawable.placeholder_transition);
                    }
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The flag must be cleared before openHome so it opens the guide page,
                            // and onResume detects the return.
                            guideClicked = false;
                            openHome();
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismissing fires the dismiss listener, which arms a new timer. The unsubscribes below
        // run afterwards and cancel it, so this order matters.
        if (updateDialog != null && updateDialog.isShowing())
            updateDialog.dismiss();
        if (jumpSubscription != null) {
            jumpSubscription.unsubscribe();
        }
        if (countdownSubscription != null) {
            countdownSubscription.unsubscribe();
        }
    }

    @Override
    protected void onDestroy() {
        if (guideSubscription != null) {
            guideSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setImmersiveUi();
        // Returning from the guide page: the flag is restored so openHome takes the normal login
        // route, and then the splash closes.
        if (!guideClicked) {
            guideClicked = true;
            openHome();
            finish();
        } else if (jumpSubscription != null && jumpSubscription.isUnsubscribed()) {
            navigateAfterDelay(remainingSeconds * 1000L);
        }
    }

    private void initView() {
        setTitleBarEnabled(false);
        setContentView(R.layout.activity_image_flash);
        setTitleVisible(false);
        setBackButtonVisible(false);
        imageView = (ImageView) findViewById(R.id.imageView);
        skipText = (TextView) findViewById(R.id.tv_skip);

        // The placeholder stays until the guide request supplies an image.
        imageView.setImageResource(R.drawable.placeholder_transition);

        skipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skip uses a 1 ms delay so it goes through the same destination logic as the
                // timed jump.
                navigateAfterDelay(1l);
            }
        });
    }


}
