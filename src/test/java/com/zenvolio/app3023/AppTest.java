package com.zenvolio.app3023;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.os.Bundle;

import androidx.test.platform.app.InstrumentationRegistry;

import com.zenvolio.core.network.restful.RequestManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Base of the app's tests: each test starts like a new install, with the server stand-in up, and
 * ends as a user leaving the app does: its answered requests land, then every screen it opened
 * is paused, stopped and destroyed, so no screen's timers or listeners run on into the next test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    private final List<Activity> open = new ArrayList<>();
    private final Set<Activity> started = new HashSet<>();
    private final Set<Activity> resumed = new HashSet<>();

    /**
     * Longest a test may run: a test that runs over is interrupted in its next pump and fails, so
     * one stuck screen cannot hold up the whole run. Frames stop coming by themselves then too:
     * an endless animation otherwise keeps the looper's idle() drawing frame after frame.
     */
    private static final long TEST_LIMIT_MS = 240000;

    private Timer watchdog;

    @Before
    public void newInstall() throws Exception {
        final Thread test = Thread.currentThread();
        watchdog = new Timer("test-watchdog", true);
        watchdog.schedule(new TimerTask() {
            public void run() {
                System.out.println("[test] over " + TEST_LIMIT_MS + " ms: interrupted, the test was at");
                for (StackTraceElement e : test.getStackTrace()) {
                    System.out.println("[test]     at " + e);
                }
                ShadowChoreographer.setPaused(true);
                test.interrupt();
            }
        }, TEST_LIMIT_MS);
        AppRun.dropSessionCache();
        AppRun.server();
        ((Application) RuntimeEnvironment.getApplication()).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, Bundle b) { open.add(a); }
            public void onActivityStarted(Activity a) { started.add(a); }
            public void onActivityResumed(Activity a) { resumed.add(a); }
            public void onActivityPaused(Activity a) { resumed.remove(a); }
            public void onActivityStopped(Activity a) { started.remove(a); }
            public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            public void onActivityDestroyed(Activity a) { open.remove(a); }
        });
    }

    @After
    public void leaveApp() throws Exception {
        watchdog.cancel();
        Thread.interrupted();
        try {
            AppRun.settle(3000);
            Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
            for (int i = open.size() - 1; i >= 0; i--) {
                Activity a = open.get(i);
                try {
                    if (resumed.contains(a)) {
                        instrumentation.callActivityOnPause(a);
                    }
                    if (started.contains(a)) {
                        instrumentation.callActivityOnStop(a);
                    }
                    instrumentation.callActivityOnDestroy(a);
                    a.getWindowManager().removeViewImmediate(a.getWindow().getDecorView());
                } catch (RuntimeException alreadyGone) {
                    // a screen that fails to close does not hold up the next test
                }
            }
            AppRun.pump(50);
            RequestManager.getRequestQueue().stop();
        } finally {
            // the next test's application starts from a new process's singletons
            AppRun.dropSingletons();
        }
    }
}
