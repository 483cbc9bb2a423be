package com.zenvolio.app3023.shell;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

/** Finds shown views by their text, as a user looks for a label. */
final class Ui {

    private Ui() {
    }

    /** The first visible view under root whose text is text, or null. */
    static TextView text(View root, String text) {
        if (root == null || root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                TextView found = text(g.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Clicks the view showing text under root, or the nearest parent that takes clicks (a tab,
     * a row); fails when there is none.
     */
    static void click(View root, String text) {
        View v = text(root, text);
        if (v == null) {
            throw new AssertionError("no view \"" + text + "\" in\n" + com.zenvolio.app3023.AppRun.dump(root));
        }
        while (!v.hasOnClickListeners() && v != root && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    /** The store of the server stand-in AppRun started (what the server now holds). */
    static com.zenvolio.stub.server.store.Store store() throws Exception {
        java.lang.reflect.Field f = com.zenvolio.app3023.AppRun.class.getDeclaredField("server");
        f.setAccessible(true);
        return ((com.zenvolio.stub.server.StubServer) f.get(null)).store();
    }

    /**
     * Lets ms of screen time pass for the activity: the clock moves in 16 ms frames, each drawn
     * (scrolls such as a drawer settle while the window is drawn), with the app's background work
     * pumped in between.
     */
    static void frames(android.app.Activity activity, long ms) throws InterruptedException {
        View root = activity.getWindow().getDecorView();
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(
                Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), android.graphics.Bitmap.Config.ARGB_8888);
        android.graphics.Canvas canvas = new android.graphics.Canvas(bitmap);
        for (long t = 0; t < ms; t += 16) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
            try {
                root.draw(canvas);
            } catch (IllegalArgumentException legacyCanvas) {
                // Robolectric's legacy canvas rejects some fills (a pager's page margin); the
                // views drawn before it have had their frame
            }
            if (t % 160 == 0) {
                Thread.sleep(5);
            }
        }
    }

    /** A finger's tap on the view (down and up at its middle), for views that read touches. */
    static void tap(View view) throws InterruptedException {
        long t = android.os.SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        com.zenvolio.app3023.AppRun.pump(400);
    }

    /** The window of the dialog shown last. */
    static View dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null) {
            throw new AssertionError("no dialog shown");
        }
        return d.getWindow().getDecorView();
    }
}
