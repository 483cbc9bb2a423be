/*
 * Signs up and signs in one user and fixes the reported location. It then opens the user's circle
 * list, taps create, picks a logo, takes the place from the map screen, types a name and submits.
 * Next it reads the new club from the test server's chat store: name, city plus district, creator
 * role and image address. Finally it answers the list's pending request so the list reloads,
 * checks the first row and where the create label sits, and then resets the location.
 */
package com.zenvolio.app3023.chat;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.baidu.location.LocationClient;
import com.zenvolio.app3023.AppRun;
import com.zenvolio.app3023.AppTest;
import com.zenvolio.app3023.R;
import com.zenvolio.core.activity.MapShowActivity;
import com.zenvolio.core.circle.activity.CircleCreateActivity;
import com.zenvolio.core.circle.activity.CircleListActivity;
import com.zenvolio.core.database.bean.LocalClub;
import com.zenvolio.stub.server.store.ChatStore;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My circles (profile's circle row) and making a circle: logo, place from the map, name. */
public class CircleCreateTest extends AppTest {

    @Test
    public void createCircleFromMyCircles() throws Exception {
        long n = System.nanoTime() % 100000;
        ChatRun.Account a = ChatRun.signUp("甲" + n);
        ChatRun.signIn(a);
        ChatRun.ossToServer();
        // The city and district fields of this fixed location are what the club's place must join
        // into at the location check below.
        LocationClient.setLocationForTest("22.543,114.057,深圳市,南山区,340");
        // ProfileAdapter's circle row
        CircleListActivity list = ChatRun.start(CircleListActivity.class,
                new Intent().putExtra("extra_title", "圈子").putExtra("id", a.rid));
        list.findViewById(R.id.createClub).performClick();
        CircleCreateActivity create = AppRun.waitFor(CircleCreateActivity.class, 5000);

        create.findViewById(R.id.add_club_logo).performClick();
        ChatRun.pickImage(create);
        create.findViewById(R.id.mark_position_iv).performClick();
        // Robolectric doesn't run the started map screen, so the test starts it by hand from the
        // requested intent. After the confirm tap, it feeds the map's result back to the create
        // screen.
        Intent toMap = shadowOf(create).getNextStartedActivityForResult().intent;
        MapShowActivity map = ChatRun.start(MapShowActivity.class, new Intent(toMap));
        AppRun.pump(300);
        map.findViewById(R.id.tvMapConfirm).performClick();
        shadowOf(create).receiveResult(toMap, Activity.RESULT_OK, shadowOf(map).getResultIntent());
        ((EditText) create.findViewById(R.id.club_name_et)).setText("书友" + n);
        create.findViewById(R.id.rightTextView).performClick();

        // Submission finishes asynchronously, so this waits up to 10 s for the create screen to
        // close itself.
        AppRun.until("the circle creation screen to close", 10000, create::isFinishing);
        assertTrue(create.isFinishing());
        // A freshly signed-up account has no other circles, so the first club is the one just
        // made.
        ChatStore.Club club = ChatRun.chatStore().clubsOf(a.rid).get(0);
        assertEquals("书友" + n, club.name);
        assertEquals("深圳市南山区", club.loc);
        assertEquals(1, club.members.get(a.rid).clubRole);
        assertTrue(club.imgPath.startsWith("http"));

        // back on my circles, the list reloads from the server
        shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        AppRun.pump(1500);
        ListView rows = (ListView) list.findViewById(R.id.listView);
        assertEquals("书友" + n, ((LocalClub) rows.getAdapter().getItem(0)).getClubName());
        // 创建圈子 has its own place above the first row
        android.view.View label = list.findViewById(R.id.createClub);
        // The label must be laid out with a nonzero height and end no lower than the first row's
        // top, which is the list's top plus that row's offset inside it.
        assertTrue(label.getHeight() > 0 && label.getBottom() <= rows.getTop() + rows.getChildAt(0).getTop());
        // Clears the fixed location so later tests don't see it.
        LocationClient.setLocationForTest(null);
    }
}
