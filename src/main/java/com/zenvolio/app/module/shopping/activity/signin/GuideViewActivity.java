/*
 * Runs an animated welcome screen that sends the user to seller or buyer login and, when opened
 * from inside the app, can replay a stored guest session. The "from" extra read in onCreate
 * decides whether other activities are finished and the token cleared, whether a cancel view
 * appears, and what back and cancel do. initViews starts a chain: the box image animates, then the
 * avatar, then the user name slides in, and the end of that slide starts scrollHandler, which
 * moves the content 6 pixels per step. Back and cancel both call restoreGuestLogin. With from 3 it
 * runs loginAsGuest on a background task, whose result either opens the index screen or just
 * closes this one.
 */
package com.zenvolio.app.module.shopping.activity.signin;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.zenvolio.app.activity.IndexActivity;
import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app.network.restful.api.request.account.RegisterV2LoginGuestResponse;
import com.zenvolio.app.util.BarcodeLauncher;
import com.zenvolio.app3023.R;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.database.bean.HistoryAccount;
import com.zenvolio.core.database.handler.HistoryAccountHandler;
import com.zenvolio.core.image.glide.transform.GlideCircleTransform;
import com.zenvolio.core.network.restful.api.request.account.UserRole;
import com.zenvolio.core.util.GsonUtil;
import com.zenvolio.core.util.PrefsUtil;
import com.zenvolio.core.view.CircleImageView;

import java.util.List;

public class GuideViewActivity extends TitleBarActivity {

    private ScrollView scrollView;
    /**
     * Content inside the scroll view; its measured height minus the scroll view's height decides
     * whether scrollHandler moves anything.
     */
    private View antiomLayout;
    private TextView userNameView;
    private CircleImageView avatarView;
    /**
     * Value of the "from" extra, 0 when absent. Values 2 and 3 show the cancel view, 2 keeps the
     * activity stack, and only 3 lets back and cancel rebuild a guest session.
     */
    private int from;
    /**
     * Set only by loginAsGuest. While it is non-null, back skips the default handling, and
     * onDestroy cancels it.
     */
    private AsyncTask loginTask;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 4353 is 0x1101, the request code used for both seller and buyer login; when either
        // returns RESULT_OK this screen closes as well.
        if (requestCode == 4353) {
            if (resultCode == RESULT_OK) {
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // restoreGuestLogin either finishes this screen or starts loginTask. In the second case
        // the default back step is skipped, so the task's result decides where to go.
        restoreGuestLogin();
        if (loginTask == null) {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.seller_btn:
                intent = new Intent(this, ShopKeeperLoginActivity.class);
                // The child screen gets from 3 when this one was opened with 2, and from 2
                // otherwise. For example, a plain launch with no extra (from 0) passes 2.
                if (from == 2) {
                    intent.putExtra("from", 3);
                } else {
                    intent.putExtra("from", 2);
                }
                startActivityForResult(intent, 0x1101);
                break;
            case R.id.buyer_btn:
                intent = new Intent(this, BuyerLoginActivity.class);
                if (from == 2) {
                    intent.putExtra("from", 3);
                } else {
                    intent.putExtra("from", 2);
                }
                startActivityForResult(intent, 0x1101);
                break;
            case R.id.canelTextView:
                restoreGuestLogin();
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Read before super.onCreate because it decides whether every other open activity is
        // finished first; with from 2 the stack is left intact.
        from = getIntent().getIntExtra("from", 0);
        if (from != 2) {
            this.finishAllActivities();
        }
        setTransparentStatusBar(true);
        super.onCreate(savedInstanceState);
        setTitleBarEnabled(false);
        setContentView(R.layout.activity_guid_view);

        // Every value but 2, including 3, clears the access token and sets the logout flag. For 3,
        // restoreGuestLogin can later rebuild the guest session from the stored response.
        if (from != 2) {
            AppApplication.setAccessToken(null);
            PrefsUtil.putBoolean3("logout", true);
        }
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any queued scroll step so the handler stops after destruction. Cancelling
        // loginTask keeps its onPostExecute from running.
        scrollHandler.removeMessages(1);
        if (loginTask != null) {
            loginTask.cancel(true);
        }
    }

    private void initViews() {
        LinearLayout rootLayout = (LinearLayout) findViewById(R.id.root_layout);
        // The root layout is forced to the full display height in pixels.
        rootLayout.getLayoutParams().height = BarcodeLauncher.getDisplayMetrics(this).heightPixels;
        userNameView = (TextView) findViewById(R.id.userName);
        userNameView.getPaint().setFakeBoldText(true);
        TextView sellerBtn = (TextView) findViewById(R.id.seller_btn);
        sellerBtn.setOnClickListener(this);
        TextView buyerBtn = (TextView) findViewById(R.id.buyer_btn);
        buyerBtn.setOnClickListener(this);
        antiomLayout = findViewById(R.id.antiom_layout);
        scrollView = (ScrollView) findViewById(R.id.scroll);
        ImageView boxOut = (ImageView) findViewById(R.id.box_out);
        avatarView = (CircleImageView) findViewById(R.id.avatar);

        if (from == 2 || from == 3) {
            View cancelView = findViewById(R.id.canelTextView);
            cancelView.setVisibility(View.VISIBLE);
            cancelView.setOnClickListener(this);
            // On API 19 and above the cancel view's top margin grows by the status bar height.
            if (Build.VERSION.SDK_INT >= 19) {
                int statusBarHeight = BarcodeLauncher.getStatusBarHeight(this);
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) cancelView.getLayoutParams();
                lp.topMargin += statusBarHeight;
                cancelView.setLayoutParams(lp);
            }
        }

        // Only the first history account's image is used, requested at 90 by 90 and cropped to a
        // circle. With no history the avatar keeps its layout image.
        List<HistoryAccount> historyAccounts = HistoryAccountHandler.getHistoryAccounts("");
        if (historyAccounts != null && historyAccounts.size() > 0) {
            Glide.with(this)
                    .load(BarcodeLauncher.getImageUrl(historyAccounts.get(0).getUserImg(), 90.0F, 90.0F))
                    .placeholder(R.drawable.placeholder_me_avatar)
                    .bitmapTransform(new Transformation[]{new GlideCircleTransform(this)}).into(avatarView);
        }
        // Falls back to the app name when no nickname was saved.
        String nickname = PrefsUtil.getString3("login_nickname", "");
        if (TextUtils.isEmpty(nickname)) {
            userNameView.setText(getString(R.string.app_name));
        } else {
            userNameView.setText(nickname);
        }

        boxOut.setVisibility(View.VISIBLE);
        animateBoxOut(boxOut);
        // The content only scrolls automatically, never by touch
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    /**
     * Runs the scale-and-alpha animation on target. When the box image finishes, the avatar is
     * revealed and animated the same way; when the avatar finishes, the user name is shown. The
     * chain therefore runs exactly twice before showUserName.
     */
    private void animateBoxOut(final View target) {
        Animation scaleAlphaAnim = AnimationUtils.loadAnimation(this, R.anim.guide_scale_alpha);
        scaleAlphaAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (target.getId() == R.id.box_out) {
                    target.clearAnimation();
                    avatarView.setVisibility(View.VISIBLE);
                    animateBoxOut(avatarView);
                } else {
                    showUserName();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        target.startAnimation(scaleAlphaAnim);
    }

    /**
     * Rebuilds a guest session from a stored response. If roles are already cached, the role for
     * the current interest is looked up. Otherwise the response's roles and avatars are cached and
     * its last used role is chosen. A role found leads to the index screen; none found only closes
     * this screen.
     */
    private void loginAsGuest(final RegisterV2LoginGuestResponse response) {
        // The discover type and uid are stored right away on the calling thread; the token is set
        // only inside the task.
        PrefsUtil.putInt3("discovery_show", response.getDiscoverType());
        final String accessToken = response.getAccessToken();
        AppApplication.setUid(BarcodeLauncher.toLongValue(Long.valueOf(response.getUid())).longValue());
        loginTask = new AsyncTask() {

            @Override
            protected List<UserRole> doInBackground(Object[] params) {
                AppApplication.setAccessToken(accessToken);
                UserRole currentUserRole = null;
                // With no cached roles, the response's roles and avatars become the cache, and the
                // role whose id equals lastUsedRole is picked. If none matches, currentUserRole
                // stays null.
                if (AppApplication.getUserRoles().size() == 0) {
                    AppApplication.setUserRoles(response.getRoles());
                    AppApplication.setAvatars(response.getAvatars());
                    for (UserRole userRole : response.getRoles()) {
                        if (userRole.getId() == response.getLastUsedRole()) {
                            currentUserRole = userRole;
                            break;
                        }
                    }
                } else {
                    // With roles already cached, the role for the current interest id is taken
                    // from that cache instead of the response.
                    currentUserRole = AppApplication.getUserRole(BarcodeLauncher.getCurrentInterestId(GuideViewActivity.this));
                }
                // A found role becomes current, and its image path and nickname are saved; the
                // image path also goes to the history entry of the stored login_username.
                // Returning null then signals success to onPostExecute.
                if (currentUserRole != null) {
                    AppApplication.setCurrentUserRole(currentUserRole);
                    PrefsUtil.putString3("avatar_url", currentUserRole.getImgPath());
                    HistoryAccountHandler.updateUserImg(PrefsUtil.getString3("login_username", null), currentUserRole.getImgPath());
                    PrefsUtil.putString3("login_nickname", currentUserRole.getNickname());
                    return null;
                }
                // A non-null result tells onPostExecute that no role was chosen.
                return response.getRoles();
            }

            @Override
            protected void onPostExecute(Object result) {
                // Null opens the index screen; any other result only closes this screen.
                if (result == null) {
                    goToIndex();
                } else {
                    finish();
                }
            }
        };
        BarcodeLauncher.executeAsyncTask(loginTask, new Object[0]);
    }

    private void showUserName() {
        userNameView.setVisibility(View.VISIBLE);
        slideView(userNameView);
    }

    private void goToIndex() {
        // Clears the first_login flag and sets RESULT_OK for the caller before opening the index
        // and finishing.
        PrefsUtil.putBoolean3("first_login", false);
        setResult(RESULT_OK);
        startActivity(new Intent(this, IndexActivity.class));
        finish();
    }

    private void restoreGuestLogin() {
        // Only from 3 tries a guest login. For example, from 3 with no stored login_guest JSON
        // simply finishes, as does any other from value.
        if (from == 3) {
            String loginGuestResp = PrefsUtil.getString3("login_guest", null);
            if (!TextUtils.isEmpty(loginGuestResp)) {
                loginAsGuest(GsonUtil.fromJson(loginGuestResp, RegisterV2LoginGuestResponse.class));
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    // Scrolls the content step by step while there is more to show
    private Handler scrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Example: content 2000 pixels tall in an 1800 pixel viewport gives offset
                    // 200, so each step scrolls 6 pixels. With an offset of 0 or less nothing
                    // moves and no further step is queued.
                    int offset = antiomLayout.getMeasuredHeight() - scrollView.getHeight();
                    if (offset > 0) {
                        scrollView.scrollBy(0, 6);
                        // If scrollY is still 0 after the step, the view did not move and the loop
                        // stops; otherwise the next step comes 8 ms later.
                        if (scrollView.getScrollY() != 0) {
                            sendEmptyMessageDelayed(1, 8);
                        }
                    }
                    break;
            }
        }
    };


    /**
     * Runs the translate-and-alpha animation on targetView and, when it ends, queues the first
     * scroll step 10 ms later.
     */
    public void slideView(View targetView) {
        Animation translateAlphaAnim = AnimationUtils.loadAnimation(this, R.anim.guide_translate_alpha);
        translateAlphaAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                scrollHandler.sendEmptyMessageDelayed(1, 10);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        targetView.startAnimation(translateAlphaAnim);
    }

}
