/*
 * Checks that a comment written on the comment screen is sent, shown, and then loaded again by a
 * fresh visit. A guest signs in and the screen is built from an Intent holding a title, a note id
 * taken from the clock, and load type 1. The test checks that the send button is enabled only once
 * there is text, then sends the comment and waits for the success toast. A second activity built
 * from the same Intent must list the comment and the guest's nickname.
 */
package com.zenvolio.app3023.coreui;

import android.content.Intent;
import android.widget.EditText;

import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app3023.AppRun;
import com.zenvolio.app3023.AppTest;
import com.zenvolio.app3023.R;
import com.zenvolio.core.activity.ComCommentActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A note's comments (the Intent HomeAdapter builds): write one; it is held and listed again. */
public class CommentTest extends AppTest {

    @Test
    public void commentOnNoteIsSentAndListed() throws Exception {
        AppRun.signInAsGuest();
        ShopRun.signedIn();
        // The note id is the clock modulo 1,000,000, so 123456789012 ns gives "789012". The
        // comment text carries the same value, so the waits below match only this run's comment.
        String note = String.valueOf(System.nanoTime() % 1000000);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ComCommentActivity.class)
                .putExtra("extra_title", "山中小记").putExtra("id", note).putExtra("load_type", 1);
        ComCommentActivity comments = Robolectric.buildActivity(ComCommentActivity.class, intent).setup().get();
        ShopRun.pump(1000);
        // With the input still empty, the send button must be disabled. Setting text on the next
        // line is what enables it.
        assertFalse(comments.findViewById(R.id.btnSend).isEnabled());
        ((EditText) comments.findViewById(R.id.etComment)).setText("写得真好" + note);
        assertTrue(comments.findViewById(R.id.btnSend).isEnabled());
        ShopRun.tap(comments.findViewById(R.id.btnSend));
        ShopRun.waitToast("评论成功");
        ShopRun.waitText(comments, "写得真好" + note);

        // a new visit lists it from the server, by the guest's name
        ComCommentActivity again = Robolectric.buildActivity(ComCommentActivity.class, intent).setup().get();
        // This activity is new and is built from the same Intent, so the comment can only appear
        // here if it was loaded again.
        ShopRun.waitText(again, "写得真好" + note);
        ShopRun.waitText(again, AppApplication.getCurrentUserRole(3023).getNickname());
    }
}
