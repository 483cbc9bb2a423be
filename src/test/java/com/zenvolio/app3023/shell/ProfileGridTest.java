/*
 * Tests the entries of the own profile's grid under the 我的 tab: my comments list, my QR card, and
 * in the 禅茶 world my circles, certification and VIP. The myComments helper selects the tab,
 * scrolls the grid to its end so the entries below the profile head are laid out, draws a few
 * frames, then clicks 评论. Tests seed data either through the app, by commenting on a note through
 * ComCommentActivity, or straight into the server store. They then reopen entries from the same
 * grid instance, which stays attached to the index activity. The QR card is checked by decoding
 * its bitmap with ZXing.
 */
package com.zenvolio.app3023.shell;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zenvolio.app.activity.FeedCommentListActivity;
import com.zenvolio.app.activity.IndexActivity;
import com.zenvolio.app.activity.qc.QcImageActivity;
import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app.module.base.account.activity.CertificationAccountActivity;
import com.zenvolio.app.module.base.integral.activity.VipActivity;
import com.zenvolio.app3023.AppRun;
import com.zenvolio.app3023.AppTest;
import com.zenvolio.app3023.R;
import com.zenvolio.app3023.outdoors.Trail;
import com.zenvolio.app3023.server.SignUp;
import com.zenvolio.core.activity.ComCommentActivity;
import com.zenvolio.core.circle.activity.CircleListActivity;
import com.zenvolio.core.database.bean.LocalClub;
import com.zenvolio.stub.server.store.ChatStore;
import com.zenvolio.stub.server.store.OutdoorsStore;
import com.zenvolio.stub.server.store.Store;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The own profile's grid (the interest's profile config): my comments and my QR card; in the 禅茶
 * world, my circles, certification and VIP.
 */
public class ProfileGridTest extends AppTest {

    /** 我的 tab → the grid's 评论 (the grid is below the profile's head: scrolled to). */
    private static FeedCommentListActivity myComments(SignUp me) throws Exception {
        // Ui.click climbs from the label to the nearest parent with a click listener, so the tab
        // button itself gets the click.
        Ui.click(me.index.findViewById(R.id.rgTab), "我的");
        AppRun.pump(1500);
        RecyclerView grid = (RecyclerView) me.index.findViewById(R.id.profileRv);
        // Scrolling to the last adapter position makes the grid bind its lower entries. Ui.frames
        // then lets them draw so the label search can find 评论.
        grid.scrollToPosition(grid.getAdapter().getItemCount() - 1);
        Ui.frames(me.index, 100);
        Ui.click(grid, "评论");
        return AppRun.waitFor(FeedCommentListActivity.class, 3000);
    }

    @Test
    public void myCommentsAndMyQrCard() throws Exception {
        Store server = Ui.store();
        SignUp me = SignUp.newUser();
        long myRid = AppApplication.getCurrentRole(3023).getId();
        // no comment yet: the list says so
        FeedCommentListActivity mine = myComments(me);
        RecyclerView grid = (RecyclerView) me.index.findViewById(R.id.profileRv);
        // The whole window is searched because the empty-list note need not sit inside the list
        // view.
        android.view.View empty = mine.getWindow().getDecorView();
        AppRun.until("the empty comment list's note", 10000, () -> Ui.text(empty, "暂无评论") != null);
        assertNotNull(Ui.text(mine.getWindow().getDecorView(), "暂无评论"));

        // a note of the 户外 world (by the guest's role there), commented on the way the notes
        // list opens its comments
        OutdoorsStore.Note note = OutdoorsStore.of(server).newNote(server.roleOf(Store.GUEST_UID, 3100));
        note.title = "湖边手记" + System.nanoTime() % 1000;
        Intent open = new Intent(me.index, ComCommentActivity.class);
        open.putExtra("extra_title", note.title);
        open.putExtra("id", note.noteId);
        open.putExtra("load_type", 1);
        me.index.startActivity(open);
        ComCommentActivity comments = AppRun.waitFor(ComCommentActivity.class, 3000);
        AppRun.pump(500);
        ((EditText) comments.findViewById(R.id.etComment)).setText("风景真好");
        comments.findViewById(R.id.btnSend).performClick();
        // Comments are stored under the key note_ plus the note id and are filtered here by the
        // commenter's role; exactly one must exist.
        AppRun.until("the comment on the server", 10000, () -> server.shell.comments("note_" + note.noteId, null, myRid).size() > 0);
        assertEquals(1, server.shell.comments("note_" + note.noteId, null, myRid).size());

        // The grid reference still belongs to the index activity, so clicking it again opens a
        // fresh comments screen, which waitFor returns.
        Ui.click(grid, "评论");
        mine = AppRun.waitFor(FeedCommentListActivity.class, 3000);
        AppRun.pump(1000);
        ListView list = (ListView) mine.findViewById(android.R.id.list);
        assertNotNull(Ui.text(list, "风景真好"));
        // Each row names its source as 原文： followed by the note's title.
        assertNotNull(Ui.text(list, "原文：" + note.title));
        assertNotNull(Ui.text(list, me.nickname));

        Ui.click(grid, "二维码");
        QcImageActivity card = AppRun.waitFor(QcImageActivity.class, 3000);
        assertEquals(me.nickname, ((TextView) card.findViewById(R.id.name)).getText().toString());
        // The card's image is read as a bitmap and its pixels are copied row by row into an int
        // array of width × height.
        Bitmap qr = ((BitmapDrawable) ((ImageView) card.findViewById(R.id.scan_image)).getDrawable()).getBitmap();
        int[] px = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(px, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // RGBLuminanceSource, HybridBinarizer and QRCodeReader decode the card's pixels back into
        // the encoded text.
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), px)))).getText();
        assertTrue(text, text.startsWith("http://m.download.example/down.html?channel=company&iid=3023&info="));
        // The encoded info must carry the role id as "rid":<id>, tying the card to this role.
        assertTrue(text, text.contains("\"rid\":" + myRid));
    }

    /** My comments list: a tap on the loading footer below the rows leaves the list as it is. */
    @Test
    public void tapOnMyCommentsFooter() throws Exception {
        SignUp me = SignUp.newUser();
        // The comment is written into the server store for the current role, so the list has one
        // row without going through the comment screen.
        Ui.store().shell.addComment(AppApplication.getCurrentRole(3023).getId(), 3023, "note_1").comment = "山路好走";
        FeedCommentListActivity mine = myComments(me);
        ListView list = (ListView) mine.findViewById(android.R.id.list);
        AppRun.until("my comment listed", 10000, () -> Ui.text(list, "山路好走") != null);
        Ui.frames(mine, 100);
        // The footer is the last adapter position.
        int footer = list.getCount() - 1;
        // getChildAt takes an index among the children currently laid out, so the first visible
        // position is subtracted; e.g. a count of 2 and a first visible position of 0 give child
        // 1.
        list.performItemClick(list.getChildAt(footer - list.getFirstVisiblePosition()), footer, list.getItemIdAtPosition(footer));
        // The row is still shown after the tap, so tapping the footer did not clear or replace the
        // list.
        assertNotNull(Ui.text(list, "山路好走"));
    }

    /** A new user who joined the 禅茶 world: its 我的 tab's rows open my circles, certification and VIP. */
    @Test
    public void circlesCertificationAndVipRows() throws Exception {
        SignUp me = Trail.member("禅茶", "禅茶一日营", 3300);
        IndexActivity world = Trail.world(me.index, "禅茶");
        // The role is read for interest 3300, the 禅茶 world this user joined.
        long rid = AppApplication.getCurrentRole(3300).getId();
        String club = "茶友" + System.nanoTime() % 1000;
        // A club created for this role gives the circle list exactly the row checked below.
        ChatStore.of(Ui.store()).createClub(Ui.store().role(rid), club);
        Ui.click(world.findViewById(R.id.rgTab), "我的");
        AppRun.pump(1500);
        RecyclerView grid = (RecyclerView) world.findViewById(R.id.profileRv);
        // Same steps as myComments: scroll the grid to its end and draw so the lower entries can
        // be clicked.
        grid.scrollToPosition(grid.getAdapter().getItemCount() - 1);
        Ui.frames(world, 100);

        Ui.click(grid, "圈子");
        CircleListActivity circles = AppRun.waitFor(CircleListActivity.class, 3000);
        ListView rows = (ListView) circles.findViewById(R.id.listView);
        // This polls every 100 ms for up to 5 s until the list gets a row, then stops.
        for (long end = System.currentTimeMillis() + 5000; rows.getCount() == 0 && System.currentTimeMillis() < end; ) {
            AppRun.pump(100); // the role's circles, loaded from the server
        }
        assertTrue("the role's circles were not listed", rows.getCount() > 0);
        // The adapter holds LocalClub items, and the first one must be the club created above.
        assertEquals(club, ((LocalClub) rows.getAdapter().getItem(0)).getClubName());

        Ui.click(grid, "禅客认证");
        CertificationAccountActivity cert = AppRun.waitFor(CertificationAccountActivity.class, 3000);
        AppRun.pump(1000);
        // no application yet: the form to fill in
        assertEquals("提交", ((TextView) cert.findViewById(R.id.submitBtn)).getText().toString());
        assertTrue(cert.findViewById(R.id.submitBtn).isEnabled());

        Ui.click(grid, "会员");
        VipActivity vip = AppRun.waitFor(VipActivity.class, 3000);
        AppRun.pump(1500);
        assertEquals("开通会员，开启VIP之旅", ((TextView) vip.findViewById(R.id.signature)).getText().toString());
    }
}
