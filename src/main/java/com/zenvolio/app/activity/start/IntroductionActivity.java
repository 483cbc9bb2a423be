/*
 * Shows four fixed introduction pages while logging in as a guest in the background. Only the last
 * page reacts to taps. A tap or the back key goes to IndexActivity if the guest login succeeded,
 * otherwise to a registration, login or guide screen. A failed or rejected guest login leaves for
 * those screens right away, without waiting for a tap.
 */
package com.zenvolio.app.activity.start;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.zenvolio.app.activity.IndexActivity;
import com.zenvolio.app.api.MallApiUrls;
import com.zenvolio.app.util.LoginFlow;
import com.zenvolio.app.module.base.account.activity.LoginActivity;
import com.zenvolio.app.module.base.account.activity.NoVerifyCodeRegisterActivity;
import com.zenvolio.app.module.shopping.activity.signin.GuideViewActivity;
import com.zenvolio.app.network.restful.api.request.account.RegisterV2LoginGuestResponse;
import com.zenvolio.app3023.R;
import com.zenvolio.core.util.GsonUtil;
import com.zenvolio.core.util.PrefsUtil;
import com.zenvolio.core.network.restful.api.ApiParam;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.activity.TitleBarActivity;

import java.util.ArrayList;
import java.util.List;

public class IntroductionActivity extends TitleBarActivity {
    /**
     * Page images in display order; only the last gets a click listener in onCreate.
     */
    private int[] guideImages = new int[]{R.drawable.guide1,
            R.drawable.guide2, R.drawable.guide3, R.drawable.guide4};
    private List<View> guideViews = new ArrayList<View>();

    private LoginFlow loginHelper;
    /**
     * Set only after a successful guest login response. It decides where a tap or the back key
     * leads.
     */
    private boolean loggedInAsGuest;
    private PagerAdapter pagerAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return guideViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Views are prebuilt once in guideViews and only detached here, so revisiting a page
            // reuses the same ImageView.
            container.removeView(guideViews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(guideViews.get(position), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return guideViews.get(position);
        }

    };

    /**
     * Back behaves like tapping the last page instead of closing the screen.
     */
    @Override
    public void onBackPressed() {
        if (loggedInAsGuest) {
            enterIndex();
        } else {
            openLoginOrRegister();
        }
    }

    @Override
    public void onClick(View v) {
        // The only listener this class registers is on the last page image, so any click reaching
        // here follows the same route as back.
        super.onClick(v);
        if (loggedInAsGuest) {
            enterIndex();
        } else {
            openLoginOrRegister();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleBarEnabled(false);
        setContentView(R.layout.activity_introduction);
        setTitleVisible(false);
        setBackButtonVisible(false);
        ViewPager guidePager = (ViewPager) findViewById(R.id.guide_pager);
        for (int i = 0; i < guideImages.length; i++) {
            ImageView iv = new ImageView(getApplicationContext());
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            iv.setImageResource(guideImages[i]);
            // Only the last page is clickable, so the user must swipe through the pages before a
            // tap proceeds.
            if (i == guideImages.length - 1) {
                iv.setOnClickListener(this);
            }
            guideViews.add(iv);
        }
        guidePager.setAdapter(pagerAdapter);
        // The guest login starts right after the pager is set, so it runs while the user reads the
        // pages.
        loginAsGuest();

    }

    @Override
    protected void onDestroy() {
        // loginHelper stays null unless a guest login succeeded, hence the check.
        if (loginHelper != null) {
            loginHelper.cancelTasks();
        }
        super.onDestroy();

    }

    @Override
    protected void onResume() {
        super.onResume();
        setImmersiveUi();
    }

    private void loginAsGuest() {
        ApiParam param = new ApiParam("");
        param.setResponseClazz(RegisterV2LoginGuestResponse.class);
        param.setUrl(MallApiUrls.URL_LOGIN_GUEST);

        ApiRequest request = new ApiRequest(param, new MyResponseListener(this) {

            public void handleGuestResponse(RegisterV2LoginGuestResponse response) {
                super.onResponse(response);
                // On success the helper is created lazily and handles the login. The whole
                // response is saved as JSON under "login_guest".
                if (response.isSuccess()) {
                    if (loginHelper == null) {
                        loginHelper = new LoginFlow(IntroductionActivity.this,  0);
                    }
                    loginHelper.handleGuestLogin(response, false);
                    PrefsUtil.putString3("login_guest", GsonUtil.toJson(response));
                    loggedInAsGuest = true;
                } else {
                    // An unsuccessful reply leaves the introduction immediately, like a network
                    // error.
                    openLoginOrRegister();
                }
            }

            @Override
            public void onResponse(Object response) {
                handleGuestResponse((RegisterV2LoginGuestResponse) response);
            }


        }, new MyResponseErrorListener(this) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                openLoginOrRegister();
            }
        });

        executeRequest(request, false);
    }

    private void openLoginOrRegister() {
        // first_login defaults to true. When company_type is "15", GuideViewActivity is used in
        // both branches. Otherwise first-time users get NoVerifyCodeRegisterActivity and others
        // get LoginActivity.
        if (PrefsUtil.getBoolean2("first_login", true)) {
            Intent intent=null;
            if (TextUtils.equals(getString(R.string.company_type), "15")) {
               intent = new Intent(this, GuideViewActivity.class);
            } else {
                intent = new Intent(this, NoVerifyCodeRegisterActivity.class);
            }
            startActivity(intent);
            finish();
        } else {
                if (TextUtils.equals(getString(R.string.company_type), "15")) {
                    Intent intent = new Intent(this, GuideViewActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                }
                finish();
        }
    }

    private void enterIndex() {
        // Clearing first_login makes later fallbacks choose LoginActivity rather than
        // registration.
        PrefsUtil.putBoolean3("first_login", false);
        setResult(RESULT_OK);
        startActivity(new Intent(this, IndexActivity.class));
        finish();
    }
}
