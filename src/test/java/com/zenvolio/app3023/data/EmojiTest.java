/*
 * Opens the comment screen with the extras a video list would send and opens its emoji panel. It
 * then taps grid cells and checks the comment box's text and its EmoticonSpans. Last, a separate
 * EmojiconTextView shows that text again with the remaining emoji turned back into a span.
 */
package com.zenvolio.app3023.data;

import android.content.Intent;
import android.text.Spanned;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.zenvolio.app3023.AppRun;
import com.zenvolio.app3023.AppTest;
import com.zenvolio.app3023.R;
import com.zenvolio.core.activity.ComCommentActivity;
import com.zenvolio.emojilibrary.view.EmojiconTextView;
import com.zenvolio.emojilibrary.view.EmoticonSpan;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/** The emoji panel of the comment screen types emoji pictures into the box and deletes them. */
public class EmojiTest extends AppTest {

    @Test
    public void emojiPanelInputAndBackspaceInTheCommentBox() throws Exception {
        // The comment screen is opened by a signed-in session, so a guest session comes first.
        AppRun.signInAsGuest();
        // the Intent VideoListAdapter builds for a video's comments
        Intent intent = new Intent(RuntimeEnvironment.application, ComCommentActivity.class);
        intent.putExtra("extra_title", "t");
        intent.putExtra("id", "12");
        intent.putExtra("load_type", 3);
        // setup() takes the activity through create, start and resume, so its views are ready to
        // click.
        ComCommentActivity screen = Robolectric.buildActivity(ComCommentActivity.class, intent).setup().get();
        screen.findViewById(R.id.ivEmotion).performClick();
        // the panel opens 300 ms later, once the keyboard is gone
        AppRun.pass(400);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.emojicons).getVisibility());
        GridView grid = (GridView) screen.findViewById(R.id.gridView);
        tap(grid, 0);
        tap(grid, 3);
        EditText box = (EditText) screen.findViewById(R.id.etComment);
        // Cells 0 and 3 each typed one emoji, in tap order.
        assertEquals("\uD83D\uDE03\uD83D\uDE0D", box.getText().toString());
        // Each typed emoji carries its own EmoticonSpan, so two taps give two spans.
        assertEquals(2, box.getText().getSpans(0, box.length(), EmoticonSpan.class).length);
        // Cell 20 acts as backspace here: it removes the last emoji and leaves the first.
        tap(grid, 20);
        assertEquals("\uD83D\uDE03", box.getText().toString());

        EmojiconTextView shown = new EmojiconTextView(screen);
        shown.setText("ok " + box.getText());
        // The span is rebuilt from plain text after a prefix, so the view itself turns the
        // character into an EmoticonSpan.
        assertEquals(1, ((Spanned) shown.getText()).getSpans(0, shown.length(), EmoticonSpan.class).length);
    }

    private static void tap(GridView grid, int position) {
        // Builds the cell's view from the adapter and clicks it with the position used as the id
        // too.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }
}
