package com.zenvolio.app3023.sdk;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.zenvolio.app.activity.IndexActivity;
import com.zenvolio.app.module.shopping.activity.MyStoreActivity;
import com.zenvolio.app3023.AppRun;
import com.zenvolio.app3023.R;
import com.zenvolio.core.BaseApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The card share dialog (the app's OutdoorCardShare) of "my store": each target goes through its
 * SDK wrapper to the SDK's answer, which the app shows.
 */
public class ShareTest extends SdkRun {

    private static final String NO_WEIBO = "微博客户端不支持 SDK 分享或微博客户端未安装或微博客户端是非官方版本。";

    @Test
    public void shareTargetsShowNotInstalledHandling() throws Exception {
        IndexActivity index = AppRun.index();
        long rid = BaseApplication.getCurrentUserRole(3023L).getId();
        MyStoreActivity store = Robolectric.buildActivity(MyStoreActivity.class,
                MyStoreActivity.newIntent(index, rid, 3023L, "小店" + System.nanoTime(), "")).setup().get();

        // WeChat: not installed, the app says so
        shareTo(store, "微信好友");
        assertTrue(ShadowToast.showedToast("未安装微信"));
        // Weibo: no client supports the share, the app says so
        shareTo(store, "新浪微博");
        assertTrue(ShadowToast.showedToast(NO_WEIBO));
        // QQ: the SDK answers an error to the app's silent listener; the dialog just closes
        shareTo(store, "QQ好友");
        assertFalse(ShadowToast.showedToast("未安装微信") || ShadowToast.showedToast(NO_WEIBO));
    }

    /** Opens the dialog from the title bar's share icon and taps target. */
    private static void shareTo(MyStoreActivity store, String target) throws Exception {
        ShadowToast.reset();
        store.findViewById(R.id.rightIcon).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        GridView grid = grid(dialog.getWindow().getDecorView());
        assertNotNull(grid);
        int position = -1;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            TextView option = (TextView) grid.getAdapter().getView(i, null, grid);
            if (target.contentEquals(option.getText())) {
                position = i;
            }
        }
        assertFalse(target + " not offered", position < 0);
        grid.performItemClick(null, position, position);
        AppRun.until("the share dialog to close", 10000, () -> !dialog.isShowing());
        assertFalse(dialog.isShowing());
    }

    private static GridView grid(View view) {
        if (view instanceof GridView) {
            return (GridView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            GridView grid = grid(((ViewGroup) view).getChildAt(i));
            if (grid != null) {
                return grid;
            }
        }
        return null;
    }
}
