/*
 * Title bar layer for screens: after the parent has built its layout, onCreate finds the top bar
 * with its left, right, second right, center and close views, registers this screen as click and
 * long-click listener, and places the content below the bar or under a transparent status bar. The
 * public setters switch these views with mutual exclusion, e.g. showing right text hides both
 * right icons and showing a right icon hides the text. Clicks are dispatched by view id to
 * overridable hooks, a long press on the left control calls finishActivitiesExceptFirst, and
 * onResume refreshes a message badge next to the left icon.
 */
package com.zenvolio.core.activity;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.ResourceIds;
import com.zenvolio.core.launch.ActivityLauncher;
import com.zenvolio.core.util.CommonUtils;

public class TitleBarActivity extends BaseActivity2 {

    private ImageView centerIcon;//中置图标集

    private ImageView leftIcon, rightIcon;
    private ImageView rightIcon2;
    private ImageView rightIconRightTopDot; //右边第一个按钮的右上角的小圆点

    private TextView titleTextView;
    private TextView closeTextView;

    /**
     * Last resource ids passed to the icon setters.
     */
    private int rightIconRes, rightIcon2Res;
    private int leftIconRes;
    private TextView leftTextView;
    private TextView rightTextView;
    private View topView;

    private void backToFirstActivity() {
        finishActivitiesExceptFirst();
    }

    /**
     * Switches the left slot from icon to text. A zero textColor keeps the current color; a
     * non-null colorStateList is applied afterwards and so wins when both are given. Drawable id 0
     * means no drawable on that side.
     */
    private void setLeftText(String text, int textColor, ColorStateList colorStateList,
                             int leftDrawable, int rightDrawable) {
        leftIcon.setVisibility(View.GONE);
        leftTextView.setVisibility(View.VISIBLE);

        leftTextView.setText(text);

        if (textColor != 0) {
            leftTextView.setTextColor(textColor);
        }
        if (colorStateList != null) {
            leftTextView.setTextColor(colorStateList);
        }

        Drawable left = leftDrawable == 0 ? null : getResources().getDrawable(leftDrawable);
        Drawable right = rightDrawable == 0 ? null : getResources().getDrawable(rightDrawable);

        leftTextView.setCompoundDrawablesWithIntrinsicBounds(left, null, right, null);
    }

    /**
     * Same rules as setLeftText for the right slot, and it hides both right icons.
     */
    private void setRightText(String text, int textColor, ColorStateList colorStateList,
                              int leftDrawable, int rightDrawable) {
        rightIcon.setVisibility(View.GONE);
        rightIcon2.setVisibility(View.GONE);
        rightTextView.setVisibility(View.VISIBLE);

        rightTextView.setText(text);

        if (textColor != 0) {
            rightTextView.setTextColor(textColor);
        }
        if (colorStateList != null) {
            rightTextView.setTextColor(colorStateList);
        }

        Drawable left = leftDrawable == 0 ? null : getResources().getDrawable(leftDrawable);
        Drawable right = rightDrawable == 0 ? null : getResources().getDrawable(rightDrawable);

        rightTextView.setCompoundDrawablesWithIntrinsicBounds(left, null, right, null);
    }


    /**
     * Shows text in the title slot and hides the center icon; setTitleText and setAppBarTitle both
     * route here.
     */
    public void setTitle2(String title) {
        titleTextView.setVisibility(View.VISIBLE);
        setCenterIconVisible(false);
        titleTextView.setText(title);
    }

    public void setTitleText(String title) {
        setTitle2(title);
    }

    public void setAppBarTitle(String title) {
        setTitle2(title);
    }


    /**
     * Title text and center icon are exclusive; a hidden center icon is INVISIBLE and keeps its
     * space, while hidden title text is GONE.
     */
    public void setCenterIconVisible(boolean visible) {
        if (visible) {//若中置图标为可见.   则将标题文字设为不可见
            titleTextView.setVisibility(View.GONE);
        } else {
            titleTextView.setVisibility(View.VISIBLE);
        }
        centerIcon.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * textSize is taken in raw pixels, not sp.
     */
    public void setRightTextSize(float textSize) {
        rightTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    public void setRightTextColor(ColorStateList textColorStateList) {
        rightTextView.setTextColor(textColorStateList);
    }

    public void showLeftText(String text, int leftDrawable, int rightDrawable) {
        setLeftText(text, 0, null, leftDrawable, rightDrawable);
    }

    public void showRightText(String text, int textColor, int leftDrawable, int rightDrawable) {
        setRightText(text, textColor, null, leftDrawable, rightDrawable);
    }

    public void showRightTextWithColor(String text, ColorStateList color, int leftDrawable,
                                       int rightDrawable) {
        setRightText(text, 0, color, leftDrawable, rightDrawable);
    }

    /**
     * Passes textColor 0, so the current text color is kept.
     */
    public void showRightTextWithIcons(String text, int leftDrawable, int rightDrawable) {
        showRightText(text, 0, leftDrawable, rightDrawable);
    }
    /**
     * Empty hook for subclasses, called from onClick for rightIcon2.
     */
    public void onRightIcon2Click() {

    }

    public void setRightIconRightTopDotVisible(boolean visible) {
        if (visible) {
            rightIconRightTopDot.setVisibility(View.VISIBLE);
        } else {
            rightIconRightTopDot.setVisibility(View.GONE);
        }
    }

    /**
     * Empty hook called when rightIcon or rightTextView is tapped.
     */
    public void onRightIconClick() {

    }

    /**
     * Unlike setRightText, this leaves color and compound drawables as they were.
     */
    public void setRightTextOnly(String text) {
        rightIcon.setVisibility(View.GONE);
        rightIcon2.setVisibility(View.GONE);
        rightTextView.setText(text);
        rightTextView.setVisibility(View.VISIBLE);
    }

    /**
     * Hiding the icon does not bring back the left text; only showing it hides the text.
     */
    public void setLeftIconVisible(boolean visible) {
        leftIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible) {
            leftTextView.setVisibility(View.GONE);
        }
    }


    /**
     * Hiding the icon does not bring back the right text; rightIcon2 is not touched.
     */
    public void setRightIconVisible(boolean visible) {
        rightIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible) {
            rightTextView.setVisibility(View.GONE);
        }
    }
    /**
     * Default action for taps on the left icon or left text; override to change back behaviour.
     */
    public void onLeftBackClick(){
        finish();
    }

    /**
     * Clears any compound drawables and draws the text with fake bold.
     */
    public void setLeftTextBold(String text){
        leftIcon.setVisibility(View.GONE);
        leftTextView.setText(text);
        leftTextView.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
        leftTextView.getPaint().setFakeBoldText(true);
        leftTextView.setVisibility(View.VISIBLE);
    }

    public void setRightIcon2Visible(boolean visible) {
        rightIcon2.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible) {
            rightTextView.setVisibility(View.GONE);
        }
    }

    public void setRightTextVisible(boolean visible) {
        rightTextView.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible) {
            rightIcon.setVisibility(View.GONE);
            rightIcon2.setVisibility(View.GONE);
        }
    }

    /**
     * Enables or disables all three right controls together.
     */
    public void setRightEnabled(boolean enabled) {
        rightTextView.setEnabled(enabled);
        rightIcon.setEnabled(enabled);
        rightIcon2.setEnabled(enabled);
    }

    public void setTopViewBackgroundColor(int color) {
        topView.setBackgroundColor(color);
    }

    protected void setCloseTextVisible(boolean visible) {
        closeTextView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public View getTopView() {
        return topView;
    }


    public void setTopViewBackgroundResource(int resId) {
        topView.setBackgroundResource(resId);
    }
    public void setTitlePaddingLeft(int padding) {
        titleTextView.setPadding(padding, 0, 0, 0);

    }
    /**
     * Replaces contentLayout's params with new MATCH_PARENT ones, so any other params it had are
     * dropped; the top margin is content_view_margin_top with the bar shown and 0 with it hidden.
     */
    public void setContentVisible(boolean visible){
        topView.setVisibility(visible?View.VISIBLE:View.GONE);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        if(visible) {
            params.setMargins(0, (int) getResources().getDimension(ResourceIds.Dimens.content_view_margin_top), 0, 0);
        }else{
            params.setMargins(0, 0, 0, 0);
        }
        contentLayout.setLayoutParams(params);

    }
    /**
     * Shows the icon and hides the right text; rightIcon2 keeps its state.
     */
    public void setRightIconResource(int res) {
        rightIconRes = res;
        rightIcon.setImageResource(rightIconRes);
        rightIcon.setVisibility(View.VISIBLE);
        rightTextView.setVisibility(View.GONE);
    }

    public void setRightIcon(int res) {
        setRightIconResource(res);
    }

    public void setRightIcon2(int res) {
        setRightIcon2Resource(res);
    }

    public void setLeftIconResource(int res) {
        leftIconRes = res;
        leftIcon.setImageResource(leftIconRes);
        leftIcon.setVisibility(View.VISIBLE);
        leftTextView.setVisibility(View.GONE);
    }

    /**
     * Showing the center icon hides the title text.
     */
    public void setCenterIconResource(int centerIconResId) {
        setCenterIconVisible(true);
        centerIcon.setImageResource(centerIconResId);
    }
    /**
     * Acts only on KitKat and later with transparentStatusBar. Each call adds the status bar
     * height again, e.g. a 150 px bar with a 72 px status bar becomes 222 px with 72 px top
     * padding, and a second call would make it 294 px. The progress container is pushed down by
     * the same amount.
     */
    public void adjustForStatusBar() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT || !transparentStatusBar) {
            return;
        }

        int statusBarHeight = CommonUtils.getStatusBarHeight(this);
        // modify the height of TopView
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getTopView().getLayoutParams();
        lp.height += statusBarHeight;
        getTopView().setLayoutParams(lp);
        // modify the paddingTop of TopView
        getTopView().setPadding(0, statusBarHeight, 0, 0);
        // add the topMargin to Progress
        FrameLayout.LayoutParams progressLp = (FrameLayout.LayoutParams) getProgressContainer().getLayoutParams();
        progressLp.topMargin = statusBarHeight;
        getProgressContainer().setLayoutParams(progressLp);
    }
    /**
     * Shows the second right icon and hides the right text.
     */
    public void setRightIcon2Resource(int res) {
        rightIcon2Res = res;
        rightIcon2.setImageResource(rightIcon2Res);
        rightIcon2.setVisibility(View.VISIBLE);
        rightTextView.setVisibility(View.GONE);
    }

    /**
     * Hook for closeTextView; by default finishes the screen.
     */
    public void onCloseClick() {
        finish();
    }

    @Override
    public void onClick(View v) {
        // The parent handler runs first for every view; then the id selects one hook. Left icon
        // and left text share onLeftBackClick, right icon and right text share onRightIconClick,
        // and ids that match none get no further handling here.
        super.onClick(v);

        int id = v.getId();
        if (id == ResourceIds.Id.leftIcon || id == ResourceIds.Id.leftTextView) {
            onLeftBackClick();
        } else if (id == ResourceIds.Id.rightIcon || id == ResourceIds.Id.rightTextView) {
            onRightIconClick();
        } else if (id == ResourceIds.Id.rightIcon2) {
            onRightIcon2Click();
        } else if (id == ResourceIds.Id.topView) {
            onTopViewClick();
        } else if (id == ResourceIds.Id.closeTextView) {
            onCloseClick();
        }
    }

    public void onTopViewClick() {

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The parent runs first because contentLayout and the topView lookups below depend on the
        // layout it sets up.
        super.onCreate(savedInstanceState);
        // With a transparent status bar the root stops fitting system windows and
        // adjustForStatusBar can make room instead; otherwise the content is pushed down by
        // content_view_margin_top to clear the bar.
        if (transparentStatusBar) {
            setRootFitsSystemWindows(false);
        } else {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)
                    contentLayout.getLayoutParams();
            layoutParams.topMargin = (int) getResources().getDimension(ResourceIds.Dimens.content_view_margin_top);
            contentLayout.setLayoutParams(layoutParams);
        }

        topView = findViewById(ResourceIds.Id.topView);
        // Default bar color; setTopViewBackgroundColor, setTopViewBackgroundResource or
        // resetTopViewColor change it later.
        topView.setBackgroundColor(getResources().getColor(ResourceIds.ColorRes2.blue));
        topView.setVisibility(View.VISIBLE);

        leftIcon = (ImageView) topView.findViewById(ResourceIds.Id.leftIcon);
        rightIcon = (ImageView) topView.findViewById(ResourceIds.Id.rightIcon);
        rightIconRightTopDot = (ImageView) topView.findViewById(ResourceIds.Id.rightIconRightTopDot);
        rightIconRightTopDot = (ImageView) topView.findViewById(ResourceIds.Id.rightIconRightTopDot);
        rightIcon2 = (ImageView) topView.findViewById(ResourceIds.Id.rightIcon2);
        titleTextView = (TextView) topView.findViewById(ResourceIds.Id.titleTextView);
        leftTextView = (TextView) topView.findViewById(ResourceIds.Id.leftTextView);
        rightTextView = (TextView) topView.findViewById(ResourceIds.Id.rightTextView);
        closeTextView = (TextView) topView.findViewById(ResourceIds.Id.closeTextView);
        centerIcon = (ImageView) topView.findViewById(ResourceIds.Id.centerIcon);

        // rightIcon gets a click listener only; long clicks are registered just on leftIcon and
        // leftTextView.
        rightIcon2.setOnClickListener(this);
        rightTextView.setOnClickListener(this);
        leftTextView.setOnClickListener(this);
        leftIcon.setOnClickListener(this);
        leftIcon.setOnLongClickListener(this);
        rightIcon.setOnClickListener(this);
        leftTextView.setOnLongClickListener(this);
        topView.setOnClickListener(this);
        closeTextView.setOnClickListener(this);
    }

    @Override
    public boolean onLongClick(View v) {
        // Returns true for every view, so a long press here is consumed and no click follows it.
        super.onLongClick(v);
        int id = v.getId();
        if (id == ResourceIds.Id.leftIcon ||
                id == ResourceIds.Id.leftTextView) {
            backToFirstActivity();
        }


        return true;

    }

    @Override
    protected void onResume() {
        // The badge is refreshed each time the screen comes to the front.
        super.onResume();
        updateOtherWorldMsg();
    }

    /**
     * Makes the top bar fully transparent.
     */
    public void resetTopViewColor() {
        topView.setBackgroundColor(Color.TRANSPARENT);
    }

    public void setRightTextColorRes(int color) {
        rightTextView.setTextColor(color);
    }

    public ImageView getLeftIcon() {
        return leftIcon;
    }

    public void setRightTag(int tag) {
        rightIcon.setTag(tag);
    }

    public ImageView getRightIcon() {
        return rightIcon;
    }

    public String getRightText() {
        return rightTextView.getText().toString();
    }

    public TextView getLeftTextView() {
        return leftTextView;
    }

    public TextView getRightTextView() {
        return rightTextView;
    }




    public void setTitlePadding(int paddingLeftAndRight) {
        titleTextView.setPadding(paddingLeftAndRight, 0, paddingLeftAndRight, 0);
    }

    /**
     * Shows otherWorldMsgIv only when the app is initialized, interestId equals 1000 and this
     * class is not the launcher target, mirroring the left icon's visibility. isAssignableFrom is
     * true when the target is this class or a subclass of it; in that case the initialized flag is
     * cleared instead.
     */
    public void updateOtherWorldMsg(){
        if(BaseApplication.initialized&&1000==interestId&&!this.getClass().isAssignableFrom(ActivityLauncher.getTargetActivity())) {
            if (leftIcon.getVisibility() == View.VISIBLE) {
                findViewById(ResourceIds.Id.otherWorldMsgIv).setVisibility(View.VISIBLE);
            } else {
                findViewById(ResourceIds.Id.otherWorldMsgIv).setVisibility(View.GONE);
            }
        }else if(this.getClass().isAssignableFrom(ActivityLauncher.getTargetActivity())){
            BaseApplication.initialized=false;
        }
    }
}
