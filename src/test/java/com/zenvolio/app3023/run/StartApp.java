package com.zenvolio.app3023.run;

import android.app.Activity;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;

import com.zenvolio.app.activity.IndexActivity;
import com.zenvolio.app.activity.start.ImageFlashActivity;
import com.zenvolio.app.activity.start.IntroductionActivity;
import com.zenvolio.app3023.AppRun;
import com.zenvolio.app3023.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The README's start command (not part of the test run): starts the server stand-in, then the
 * app from its launcher under Robolectric with the real AppApplication and manifest, and walks
 * the start path as a user would (splash, guide pages with guest sign-in, home screen, drawer),
 * printing each screen's views and saving each as a PNG under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void run() throws Exception {
        AppRun.server();
        ImageFlashActivity splash = Robolectric.buildActivity(ImageFlashActivity.class).setup().get();
        show("1-launcher", splash);

        IntroductionActivity intro = AppRun.waitFor(IntroductionActivity.class, 15000);
        AppRun.pump(3000);
        show("2-introduction", intro);
        ViewPager pager = (ViewPager) intro.findViewById(R.id.guide_pager);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        AppRun.pump(200);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).hasOnClickListeners()) {
                pager.getChildAt(i).performClick();
            }
        }

        IndexActivity index = AppRun.waitFor(IndexActivity.class, 5000);
        AppRun.pump(2000);
        show("3-index", index);
        ((DrawerLayout) index.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        AppRun.pump(1000);
        show("4-index-drawer", index);
    }

    private static void show(String name, Activity activity) throws Exception {
        System.out.println("==== " + name + ": " + activity.getClass().getName());
        System.out.print(AppRun.dump(activity.getWindow().getDecorView()));
        File png = new File("target/screens/" + name + ".png");
        AppRun.savePng(activity, png);
        System.out.println("(saved " + png.getPath() + ")");
    }
}
