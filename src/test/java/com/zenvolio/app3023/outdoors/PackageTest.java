/*
 * Walks from the B&B tab into one lodging, its package list and one package's page, then picks a
 * check-in day in the calendar dialog with a synthetic tap and books it. The day picked is read
 * from the calendar's private `selectedStart` field. It is then followed through the fragment's
 * `getCheckInTime`, the date row's text and the `checkIn` extra on the order confirmation intent.
 */
package com.zenvolio.app3023.outdoors;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvolio.app.activity.IndexActivity;
import com.zenvolio.app.module.base.bnb.activity.BNBDetailActivity;
import com.zenvolio.app.module.base.bnb.activity.BnbCalendarDialogActivity;
import com.zenvolio.app.module.base.bnb.activity.BnbPackageDetailActivity;
import com.zenvolio.app.module.base.bnb.detail.BnbListFragment;
import com.zenvolio.app.module.base.order.activity.BnbOrderConfirmActivity;
import com.zenvolio.app.module.outdoors.fragment.PackageDetailFragment;
import com.zenvolio.app3023.AppRun;
import com.zenvolio.app3023.AppTest;
import com.zenvolio.app3023.R;
import com.zenvolio.app3023.server.SignUp;
import com.zenvolio.core.activity.CalendarView;
import com.zenvolio.core.util.DateUtil2;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A B&B package's page (PackageDetailFragment): its head and features, a day picked, booked. */
public class PackageTest extends AppTest {

    @Test
    public void packagePagePicksDayAndBooks() throws Exception {
        SignUp user = Trail.member();
        IndexActivity world = Trail.world(user.index);
        Trail.tab(world, "民宿");
        ListView bnbs = Trail.rows(Trail.page(world, BnbListFragment.class).getView());
        Trail.item(bnbs, "山间小筑");
        BNBDetailActivity bnb = AppRun.waitFor(BNBDetailActivity.class, 3000);
        Trail.run(1500);
        // Switches the lodging page to its packages, which `bnb_list` shows after the wait.
        bnb.findViewById(R.id.matingLl).performClick();
        Trail.run(1500);
        RecyclerView packs = Trail.layout((RecyclerView) bnb.findViewById(R.id.bnb_list));
        Trail.row(packs, "茶修一日套餐").findViewById(R.id.rootView).performClick();
        BnbPackageDetailActivity page = AppRun.waitFor(BnbPackageDetailActivity.class, 3000);
        Trail.run(1500);
        PackageDetailFragment detail = Trail.page(page, PackageDetailFragment.class);
        RecyclerView nodes = Trail.layout((RecyclerView) detail.getView().findViewById(R.id.nodeList));
        // The package's features list must include its tea-picking item.
        assertTrue(AppRun.dump(nodes).contains("采茶体验"));
        TextView day = (TextView) nodes.findViewById(R.id.dateTv);
        // Before any pick, the date row shows the fragment's default check-in time, formatted by
        // `DateUtil2`.
        assertEquals(DateUtil2.formatDate(detail.getCheckInTime()), day.getText().toString());

        // the date row: the calendar, next month, a day in its third week
        nodes.findViewById(R.id.selectDate).performClick();
        BnbCalendarDialogActivity calendar = AppRun.waitFor(BnbCalendarDialogActivity.class, 3000);
        calendar.findViewById(R.id.calendarRight).performClick();
        CalendarView month = Trail.layout((CalendarView) calendar.findViewById(R.id.calendar));
        // Drawing into an off-screen bitmap makes the view lay out its day cells as it would on
        // screen, before any touch is sent.
        month.draw(new Canvas(Bitmap.createBitmap(month.getWidth(), month.getHeight(), Bitmap.Config.ARGB_8888))); // as on screen
        // The grid is seven columns wide.
        float cellW = month.getMeasuredWidth() / 7f; // the view sizes itself from the screen
        // The top seventh of the height is taken as the weekday header, and the rest is split into
        // six week rows.
        float header = month.getMeasuredHeight() / 7f;
        float cellH = (month.getMeasuredHeight() - header) / 6f;
        float x = cellW * 3.5f;
        // For a 700×700 view: cellW = 100, header = 100, cellH = 100, so the tap lands at x = 350
        // (middle of the fourth column) and y = 100 + 250 = 350 (middle of the third week).
        float y = header + cellH * 2.5f;
        month.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // A down and an up at the same point, 10 ms apart, make a single tap.
        month.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        Trail.run(300);
        // The dialog finishes itself once a day is tapped.
        assertTrue(calendar.isFinishing());
        long picked = ((Date) field(month, "selectedStart")).getTime();
        // Hands the dialog's result back to the package page; only then can the fragment's
        // check-in time equal the picked day.
        Trail.result(page, calendar);
        assertEquals(picked, detail.getCheckInTime());
        // Laid out again so the date row shows the new day.
        Trail.layout(nodes);
        assertEquals(DateUtil2.formatDate(picked), ((TextView) nodes.findViewById(R.id.dateTv)).getText().toString());

        detail.getView().findViewById(R.id.bookBnb).performClick();
        BnbOrderConfirmActivity confirm = AppRun.waitFor(BnbOrderConfirmActivity.class, 3000);
        // `getLongExtra` falls back to 0, so a missing `checkIn` extra fails this check.
        assertEquals(picked, confirm.getIntent().getLongExtra("checkIn", 0));
    }

    /**
     * Reads a private field by reflection. `getDeclaredField` searches only the object's own
     * class, not its superclasses, and throws `NoSuchFieldException` if the name is not found
     * there.
     */
    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
