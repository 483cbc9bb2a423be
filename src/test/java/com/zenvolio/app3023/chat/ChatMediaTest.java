/*
 * Tests the chat screen's photo and location sending and the opening of a received emoticon, with
 * the app signed in as one user and a friend on a chat socket reading what arrives. The picker and
 * the map are answered the way those screens would answer, by feeding results back to the chat
 * screen under the intents it started. Uploads are pointed at the server's object store host
 * beforehand.
 */
package com.zenvolio.app3023.chat;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.baidu.location.LocationClient;
import com.zenvolio.app3023.AppRun;
import com.zenvolio.app3023.AppTest;
import com.zenvolio.app3023.R;
import com.zenvolio.core.activity.MapShowActivity;
import com.zenvolio.core.chat.activity.ChatActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The chat's more-menu: a picked photo (uploaded to the object store) and the place from the map. */
public class ChatMediaTest extends AppTest {

    @Test
    public void photoAndLocationReachTheFriend() throws Exception {
        long n = System.nanoTime() % 100000;
        ChatRun.Account a = ChatRun.signUp("甲" + n);
        ChatRun.Peer b = new ChatRun.Peer(ChatRun.signUp("乙" + n));
        ChatRun.befriend(a, b);
        // Must run before the chat screen uploads, so the photo's URL lands on the oss. host
        // checked below.
        ChatRun.ossToServer();
        ChatRun.signIn(a);
        ChatActivity chat = ChatRun.start(ChatActivity.class, new Intent().putExtra("from", 1)
                .putExtra("contact", ChatP2PTest.friendOf(a.rid, b.account.rid)).putExtra("type", 1));
        ChatRun.runChatService();

        chat.findViewById(R.id.tvChoosePhoto).performClick();
        Intent picker = shadowOf(chat).getNextStartedActivityForResult().intent;
        // A 120 by 80 PNG in the cache directory; the nanoTime suffix keeps its name apart from
        // other runs.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo" + n + ".png");
        Bitmap bitmap = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xffcc8844);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The picker's answer is an array of file paths under extra_multiple_images_path, here
        // holding one.
        shadowOf(chat).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra("extra_multiple_images_path", new String[]{photo.getPath()}));
        JSONObject image = b.next(0).getJSONObject("content").getJSONObject("body");
        assertEquals(2, image.getInt("type"));
        assertTrue(image.getString("imageUrl").startsWith("http://oss."));

        // Fixes the location the map screen gets; the address expected below joins the third and
        // fourth comma-separated fields of this string.
        LocationClient.setLocationForTest("22.5430,114.0578,深圳市,南山区,340");
        chat.findViewById(R.id.tvLocation).performClick();
        Intent toMap = shadowOf(chat).getNextStartedActivityForResult().intent;
        // The map screen is built from a copy of the intent the chat screen started, so the
        // original stays unchanged as the key for receiveResult below.
        MapShowActivity map = ChatRun.start(MapShowActivity.class, new Intent(toMap));
        AppRun.pump(300);
        map.findViewById(R.id.tvMapConfirm).performClick();
        shadowOf(chat).receiveResult(toMap, Activity.RESULT_OK, shadowOf(map).getResultIntent());
        JSONObject place = b.next(0).getJSONObject("content").getJSONObject("body");
        assertEquals(5, place.getInt("type"));
        assertEquals("深圳市南山区", place.getJSONObject("location").getString("address"));
        // Clears the fixed location so later tests read none.
        LocationClient.setLocationForTest(null);
        b.close();
    }

    @Test
    public void receivedEmoticonOpensItsDetail() throws Exception {
        long n = System.nanoTime() % 100000;
        ChatRun.Account a = ChatRun.signUp("甲" + n);
        ChatRun.Peer b = new ChatRun.Peer(ChatRun.signUp("乙" + n));
        ChatRun.befriend(a, b);
        ChatRun.signIn(a);
        ChatActivity chat = ChatRun.start(ChatActivity.class, new Intent().putExtra("from", 1)
                .putExtra("contact", ChatP2PTest.friendOf(a.rid, b.account.rid)).putExtra("type", 1));
        ChatRun.runChatService();
        JSONObject emoticon = new JSONObject().put("pkgid", "p1").put("id", "e" + n).put("type", 0)
                .put("desc", "大笑").put("width", 240).put("height", 240);
        JSONObject sender = new JSONObject().put("uid", b.account.uid).put("roleID", b.account.rid)
                .put("interestID", 3023).put("nick_name", b.account.nick);
        // b sends the emoticon message straight over its socket, flag 1 and scope 1, into the
        // channel id computed with a's ids first.
        b.request("chat.chatHandler.send", new JSONObject().put("scope", 1).put("flag", 1).put("content", new JSONObject()
                .put("tempID", 1).put("cid", ChatActivity.getP2PChannelId(a.uid, a.rid, b.account.uid, b.account.rid))
                .put("sender", sender).put("body", new JSONObject().put("type", 14).put("emoticon", emoticon)
                        .put("time", System.currentTimeMillis()))));
        android.widget.ListView list = (android.widget.ListView) chat.findViewById(R.id.listView);
        long end = System.currentTimeMillis() + 10000;
        android.view.View face = null;
        // Polls up to 10 seconds: each pass pumps the main looper, then scans the adapter's items
        // for a message of body type 14 and builds its row view to reach the emoticon image.
        while (face == null && System.currentTimeMillis() < end) {
            AppRun.pump(200);
            for (int i = 0; i < list.getAdapter().getCount() && face == null; i++) {
                Object o = list.getAdapter().getItem(i);
                if (o instanceof com.zenvolio.core.chat.bean.MessageObj
                        && ((com.zenvolio.core.chat.bean.MessageObj) o).content.body.type == 14) {
                    face = list.getAdapter().getView(i, null, list).findViewById(R.id.ivEmoticon);
                }
            }
        }
        face.performClick();
        com.zenvolio.core.chat.activity.EmoticonDetailActivity detail =
                AppRun.waitFor(com.zenvolio.core.chat.activity.EmoticonDetailActivity.class, 5000);
        assertTrue(detail.findViewById(R.id.ivEmoticon) != null);
        b.close();
    }
}
