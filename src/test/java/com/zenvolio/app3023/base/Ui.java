package com.zenvolio.app3023.base;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvolio.app3023.AppRun;
import com.zenvolio.stub.server.StubServer;
import com.zenvolio.stub.server.store.Store;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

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

    /** The direct child of list (a row) that shows text, waited for while the list loads. */
    static View row(ViewGroup list, String label) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        View row;
        while ((row = shownRow(list, label)) == null) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no row \"" + label + "\" in\n" + AppRun.dump(list));
            }
            AppRun.pump(50);
        }
        return row;
    }

    /** The direct child of list (a row) that shows text, or null; a list view is scrolled to find it. */
    private static View shownRow(ViewGroup list, String label) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i), label) != null) {
                return list.getChildAt(i);
            }
        }
        if (list instanceof android.widget.ListView) {
            android.widget.ListView l = (android.widget.ListView) list;
            for (int p = 0; p < l.getCount(); p++) {
                l.setSelection(p);
                l.measure(View.MeasureSpec.makeMeasureSpec(l.getWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(l.getHeight(), View.MeasureSpec.EXACTLY));
                l.layout(l.getLeft(), l.getTop(), l.getRight(), l.getBottom());
                for (int i = 0; i < l.getChildCount(); i++) {
                    if (text(l.getChildAt(i), label) != null) {
                        return l.getChildAt(i);
                    }
                }
            }
        }
        return null;
    }

    /** Taps the row of the list view that shows text (its item click). */
    static void tapRow(android.widget.AbsListView list, String label) throws InterruptedException {
        View row = row(list, label);
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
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
     * Lets time pass on the main looper's clock too (delayed posts and animation frames, such as
     * a list's delayed refresh and its header scrolling in) while background work runs.
     */
    static void settle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /**
     * Lets the list that the screen opened with setRefreshing(true) load: the callers expect
     * setRefreshing to call the refresh listener, which the served PullToRefresh 2.1.1 does not
     * do (a stand-in that does is on its way, see requests); until then the test calls the
     * listener the way the library calls it after a pull.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static void pull(View list) throws Exception {
        settle(600);
        try {
            Field f = list.getClass().getSuperclass().getSuperclass().getDeclaredField("mOnRefreshListener");
            f.setAccessible(true);
            Object listener = f.get(list);
            if (listener != null && ((com.handmark.pulltorefresh.library.PullToRefreshBase) list).isRefreshing()) {
                ((com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener) listener)
                        .onRefresh((com.handmark.pulltorefresh.library.PullToRefreshBase) list);
            }
        } catch (NoSuchFieldException standIn) {
            // the stand-in's setRefreshing has called the listener already
        }
        settle(2000);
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
