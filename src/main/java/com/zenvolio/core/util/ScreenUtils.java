package com.zenvolio.core.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.widget.TextView;

import com.zenvolio.core.BaseApplication;

/**
 * Screen sizes and unit conversions against the application's display metrics. Names used for
 * the same job delegate to one method.
 */
public class ScreenUtils {

    /** Width in dp the text sizes of the layouts were chosen for. */
    private static final float DESIGN_WIDTH_DP = 360f;

    public static DisplayMetrics getDisplayMetrics() {
        return BaseApplication.getContext().getResources().getDisplayMetrics();
    }

    /**
     * Rounds half away from zero and keeps any nonzero dp at least 1px in magnitude.
     */
    public static int dpToPx(float dp) {
        float v = dp * getDisplayMetrics().density + (dp > 0f ? 0.5f : (dp < 0f ? -0.5f : 0f));
        if (v > 0 && v < 1) {
            v = 1;
        } else if (v < 0 && v > -1) {
            v = -1;
        }
        return (int) v;
    }

    public static int dp2px(float dp) {
        return dpToPx(dp);
    }

    public static int dip2px(float dp) {
        return dpToPx(dp);
    }

    public static int dipToPx(float dp) {
        return dpToPx(dp);
    }

    public static int dp(float dp) {
        return dpToPx(dp);
    }

    public static float pxToSp(float px) {
        return px / getDisplayMetrics().scaledDensity;
    }

    public static float px2sp(float px) {
        return pxToSp(px);
    }

    public static int getScreenWidth() {
        return getDisplayMetrics().widthPixels;
    }

    public static int getWidth() {
        return getScreenWidth();
    }

    public static int getScreenHeight() {
        return getDisplayMetrics().heightPixels;
    }

    public static int getHeight() {
        return getScreenHeight();
    }

    /**
     * {width, height} in pixels.
     */
    public static int[] getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    /**
     * A text size in sp scaled to the screen width, so a line keeps its share of the width.
     */
    public static float scaleTextSize(float sp) {
        DisplayMetrics dm = getDisplayMetrics();
        float widthDp = dm.widthPixels / dm.density;
        return sp * widthDp / DESIGN_WIDTH_DP;
    }

    public static int getAppVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static int getVersionCode(Context context) {
        return getAppVersionCode(context);
    }

    /**
     * Shows text with the part from start to end as a highlighted price: red and larger.
     */
    public static void setSpanText(TextView textView, String text, int start, int end) {
        SpannableString span = new SpannableString(text);
        span.setSpan(new ForegroundColorSpan(Color.rgb(0xE6, 0x2E, 0x2E)), start, end,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new RelativeSizeSpan(1.3f), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(span);
    }

    public static void setSpannedText(TextView textView, String text, int start, int end) {
        setSpanText(textView, text, start, end);
    }

    public static void setTextSpan(TextView textView, String text, int start, int end) {
        setSpanText(textView, text, start, end);
    }
}
