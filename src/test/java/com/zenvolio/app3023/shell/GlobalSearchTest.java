/*
 * Drives the search tab as the guest. It checks that hot activities load, submits a keyword, and
 * opens the matching activity by its id. It then reopens the input to see the keyword in the
 * search history and in the hot words. Each step pumps or runs frames so server replies and
 * animations settle before the views are read.
 */
package com.zenvolio.app3023.shell;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.zenvolio.app.activity.IndexActivity;
import com.zenvolio.app.module.outdoors.activity.EventInfoActivity;
import com.zenvolio.app3023.AppRun;
import com.zenvolio.app3023.AppTest;
import com.zenvolio.app3023.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** GlobalSearchFragment (the search tab): hot activities, search, history and hot words. */
public class GlobalSearchTest extends AppTest {

    @Test
    public void searchFindsAnActivityAndBecomesAHotWord() throws Exception {
        IndexActivity index = AppRun.index();
        Ui.click(index.findViewById(R.id.rgTab), "搜索");
        AppRun.pump(1500);
        // hot activities of the server (its official activities among them)
        RecyclerView hot = (RecyclerView) index.findViewById(R.id.recyclerView);
        assertTrue(hot.getAdapter().getItemCount() > 0);

        // The input field is reached through the animated placeholder; frames are run so its
        // animation ends before text is set.
        index.findViewById(R.id.input_animation_tv).performClick();
        Ui.frames(index, 500);
        ((EditText) index.findViewById(R.id.input_et)).setText("西湖");
        // With text entered, the cancel button is the one tapped to run the search; the result
        // list must then be visible.
        index.findViewById(R.id.cancel).performClick();
        AppRun.pump(1500);
        ListView results = (ListView) index.findViewById(R.id.search_result);
        assertEquals(View.VISIBLE, results.getVisibility());
        assertNotNull(Ui.text(results, "西湖夜徒步"));

        // a found activity opens its page by id
        int row = 0;
        // Walks the laid-out rows until one holds the title, so the match must be among the rows
        // currently on screen.
        while (Ui.text(results.getChildAt(row), "西湖夜徒步") == null) {
            row++;
        }
        // Position and id are both the row index.
        results.performItemClick(results.getChildAt(row), row, row);
        Intent event = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(EventInfoActivity.class.getName(), event.getComponent().getClassName());
        // The started intent carries the activity's id as a long extra "id".
        assertEquals(4001L, event.getLongExtra("id", 0));

        // the search was kept: a history row, and the server counts it among the hot words
        index.findViewById(R.id.usernameClearImg).performClick();
        // Clearing the input and cancelling closes the results; reopening the input makes a fresh
        // request whose reply fills history and hot words.
        index.findViewById(R.id.cancel).performClick();
        Ui.frames(index, 500);
        index.findViewById(R.id.input_animation_tv).performClick();
        AppRun.pump(1500);
        Ui.frames(index, 500);
        ListView history = (ListView) index.findViewById(R.id.search_history);
        assertNotNull(Ui.text(history, "西湖"));
        // tagview shows the server's hot words, so finding the keyword there shows the server
        // counted the search.
        assertNotNull(Ui.text(index.findViewById(R.id.tagview), "西湖"));
    }
}
