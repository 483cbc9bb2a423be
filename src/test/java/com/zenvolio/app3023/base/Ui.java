package com.zenvolio.app3023.base;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.zenvolio.app3023.AppRun;
import com.zenvolio.stub.server.StubServer;
import com.zenvolio.stub.server.store.Store;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** Small helpers of this package's tests: the server's store (the test gateway), views by text. */
final class Ui {

    private Ui() {
    }

    /** The store of the server stand-in AppRun started (what a test gateway would show). */
    static Store store() throws Exception {
        Field f = AppRun.class.getDeclaredField("server");
        f.setAccessible(true);
        return ((StubServer) f.get(null)).store();
    }

    /** The first shown view (depth first) whose text is text, or null. */
    static TextView text(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) {
                TextView t = text(g.getChildAt(i), text);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** Clicks the view showing text, or its nearest parent that takes clicks (a row, a tab). */
    static void click(View root, String label) {
        View v = text(root, label);
        if (v == null) {
            throw new AssertionError("no \"" + label + "\" in\n" + AppRun.dump(root));
        }
        while (!v.hasOnClickListeners() && v != root && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    /** The direct child of list (a row) that shows text. */
    static View row(ViewGroup list, String label) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i), label) != null) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row \"" + label + "\" in\n" + AppRun.dump(list));
    }

    /** Clicks the button of the dialog shown last. */
    static void clickInDialog(String label) {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing()) {
            throw new AssertionError("no dialog shown");
        }
        TextView b = text(d.getWindow().getDecorView(), label);
        if (b == null) {
            throw new AssertionError("no \"" + label + "\" in " + AppRun.dump(d.getWindow().getDecorView()));
        }
        b.performClick();
    }

    /**
     * The user pulls the list down and lets go: the list's refresh listener runs, as
     * PullToRefreshBase calls it at the end of the gesture.
     */
    @SuppressWarnings("unchecked")
    static void pull(PullToRefreshBase list) throws Exception {
        AppRun.pump(200);
        list.onRefreshComplete();
        AppRun.pump(400);
        Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
        f.setAccessible(true);
        ((PullToRefreshBase.OnRefreshListener) f.get(list)).onRefresh(list);
        AppRun.pump(1500);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits until the latest toast is text (the main looper and background work run meanwhile). */
    static void waitToast(String text, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (!text.equals(toast())) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("toast \"" + text + "\" not shown, last: " + toast());
            }
            AppRun.pump(50);
        }
    }
}
