/*
 * Four Robolectric tests drive the friend-adding screens against a fake address book, which is
 * registered under the contacts authority with READ_CONTACTS granted before sign-in. The first
 * matches an address-book number to a signed-up peer and checks that the peer receives a friend
 * request, then invites a number typed by hand. The second invites an address-book entry from the
 * invite list and checks both the SMS intent and the store's record. The third checks that an
 * entry without a name is listed and searchable, and the fourth that edited invitation text
 * becomes the SMS body.
 */
package com.zenvolio.app3023.chat;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.EditText;
import android.widget.ListView;

import com.zenvolio.app3023.AppRun;
import com.zenvolio.app3023.AppTest;
import com.zenvolio.app3023.R;
import com.zenvolio.core.contacts.activity.FriendAddActivity;
import com.zenvolio.core.contacts.activity.FriendApplyVerifyActivity;
import com.zenvolio.core.contacts.activity.InvitingByPhoneActivity;
import com.zenvolio.core.contacts.activity.PhoneContactInviteActivity;
import com.zenvolio.core.contacts.activity.PhoneContactsAddActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The address book matched to users (one asked to be a friend) and an invitation by number. */
public class PhoneContactsTest extends AppTest {

    /** The phone's address book: one entry per {name, number}. */
    static final class AddressBook extends ContentProvider {
        /**
         * Rows handed out by query, in order; each inner array is {name, number}, and a null name
         * is passed on as it is.
         */
        final String[][] entries;

        AddressBook(String[]... entries) {
            this.entries = entries;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The uri, selection, arguments and sort order are ignored, so every query sees the
            // whole book.
            MatrixCursor c = new MatrixCursor(projection);
            for (int i = 0; i < entries.length; i++) {
                // Every row has four values, in this order: name, number, 0 and a 1-based id (i +
                // 1). MatrixCursor places them by position into the columns the caller's
                // projection names, so a projection of any other length makes addRow throw.
                c.addRow(new Object[]{entries[i][0], entries[i][1], 0, i + 1});
            }
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void addressBookFriendAskedAndNumberInvited() throws Exception {
        // The suffix comes from the clock's low digits. For example, a nanoTime ending in 1234567
        // gives 34567, so account names differ between runs.
        long n = System.nanoTime() % 100000;
        ChatRun.Account a = ChatRun.signUp("甲" + n);
        ChatRun.Peer b = new ChatRun.Peer(ChatRun.signUp("乙" + n));
        // b's login stands as the first entry's number, and the list later shows that entry by b's
        // nickname. The second entry's number is the one typed into the invite screen further
        // down.
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY,
                new AddressBook(new String[]{"老王", b.account.login}, new String[]{"快递", "13900001111"}));
        // Granted before sign-in and before any screen queries the provider.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        ChatRun.signIn(a);

        FriendAddActivity add = ChatRun.start(FriendAddActivity.class, new Intent());
        add.findViewById(R.id.add_phone_contacts).performClick();
        PhoneContactsAddActivity book = AppRun.waitFor(PhoneContactsAddActivity.class, 5000);
        ListView list = (ListView) book.findViewById(R.id.listViewAddPhone);
        // waitRow returns the row once b's nickname appears, and the row's add button is tapped.
        ChatRun.waitRow(list, b.account.nick).findViewById(R.id.add_contact_tv).performClick();
        // Robolectric only records the screen the list started for a result, so its Intent is
        // copied, extras included, and the verify screen is built by hand.
        Intent verify = shadowOf(book).getNextStartedActivityForResult().intent;
        FriendApplyVerifyActivity ask = ChatRun.start(FriendApplyVerifyActivity.class, new Intent(verify));
        ask.findViewById(R.id.rightTextView).performClick();
        // The request must reach b: the JSON that b.next returns for 30001 carries a's rid under
        // content.arguments.applyFriend.
        assertEquals(a.rid, b.next(30001).getJSONObject("content").getJSONObject("arguments")
                .getJSONObject("applyFriend").getLong("rid"));

        // The same FriendAddActivity is used again after the address-book screen.
        add.findViewById(R.id.phone_invite_v).performClick();
        InvitingByPhoneActivity invite = AppRun.waitFor(InvitingByPhoneActivity.class, 5000);
        ((EditText) invite.findViewById(R.id.phone_num_tv)).setText("13900001111");
        invite.findViewById(R.id.send_btn).performClick();
        // Lets the confirm dialog come up before the latest dialog is read.
        AppRun.pump(300);
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        d.findViewById(R.id.sure_tv).performClick();
        // Polls for up to 10 s for the success toast before the assertion reads it again.
        AppRun.until("the invitation's toast", 10000, () -> "邀请成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("邀请成功", ShadowToast.getTextOfLatestToast());
        b.close();
    }

    @Test
    public void addressBookEntryInvitedBySms() throws Exception {
        long n = System.nanoTime() % 100000;
        ChatRun.Account a = ChatRun.signUp("丁" + n);
        // Builds an eleven-digit number from this run's suffix. For example, n = 56789 gives 6789
        // and so 13700006789, so each run invites a number of its own.
        String number = "1370000" + String.format("%04d", n % 10000);
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY,
                new AddressBook(new String[]{"Zed", "13900002222"}, new String[]{"阿明", number}));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        ChatRun.signIn(a);

        FriendAddActivity add = ChatRun.start(FriendAddActivity.class, new Intent());
        add.findViewById(R.id.contacts_invite_v).performClick();
        PhoneContactInviteActivity invite = AppRun.waitFor(PhoneContactInviteActivity.class, 5000);
        ListView list = (ListView) invite.findViewById(R.id.invite_listView);
        android.view.View row = ChatRun.waitRow(list, number);
        // Selects the row by the view itself; its position and id are passed as 0.
        list.performItemClick(row, 0, 0);
        invite.findViewById(R.id.send_sure_btn).performClick();
        AppRun.pump(200);
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.sure_tv).performClick();
        // The send is expected as a recorded ACTION_SENDTO Intent to smsto: plus the number.
        Intent sms = shadowOf(invite).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:" + number, sms.getData().toString());
        AppRun.until("the invitation's toast", 10000, () -> "邀请成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("邀请成功", ShadowToast.getTextOfLatestToast());
        // The store's smsInvites entry for the number must hold a's rid once and nothing else.
        assertEquals(java.util.Collections.singletonList(a.rid), ChatRun.chatStore().smsInvites.get(number));
    }

    /** An address-book entry saved with a number only (no name) is listed with the others. */
    @Test
    public void addressBookEntryWithoutANameIsListed() throws Exception {
        long n = System.nanoTime() % 100000;
        ChatRun.Account a = ChatRun.signUp("己" + n);
        String number = "1360000" + String.format("%04d", n % 10000);
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY,
                new AddressBook(new String[]{null, number}, new String[]{"阿明", "13900004444"}));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        ChatRun.signIn(a);

        FriendAddActivity add = ChatRun.start(FriendAddActivity.class, new Intent());
        add.findViewById(R.id.contacts_invite_v).performClick();
        PhoneContactInviteActivity invite = AppRun.waitFor(PhoneContactInviteActivity.class, 5000);
        ListView list = (ListView) invite.findViewById(R.id.invite_listView);
        // The unnamed row is found by its number, the named one by its name.
        ChatRun.waitRow(list, number);
        ChatRun.waitRow(list, "阿明");
        ((EditText) invite.findViewById(R.id.insert_search_at)).setText("阿");
        // With 阿 typed into the search box, 阿明 must still be listed.
        ChatRun.waitRow(list, "阿明");
    }

    @Test
    public void editedInvitationTextIsWhatTheSmsCarries() throws Exception {
        long n = System.nanoTime() % 100000;
        ChatRun.Account a = ChatRun.signUp("戊" + n);
        // No address book is registered here, since the number is typed in.
        ChatRun.signIn(a);

        FriendAddActivity add = ChatRun.start(FriendAddActivity.class, new Intent());
        add.findViewById(R.id.phone_invite_v).performClick();
        InvitingByPhoneActivity invite = AppRun.waitFor(InvitingByPhoneActivity.class, 5000);
        ((EditText) invite.findViewById(R.id.phone_num_tv)).setText("13900003333");
        invite.findViewById(R.id.send_btn).performClick();
        // The dialog is read with no pump in between, so it is expected to be shown by the click
        // itself.
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.content_et)).setText("老王，装上这个APP找我");
        d.findViewById(R.id.sure_tv).performClick();
        Intent sms = shadowOf(invite).getNextStartedActivity();
        assertEquals("smsto:13900003333", sms.getData().toString());
        // The text typed into the dialog, not a default, travels as the sms_body extra.
        assertEquals("老王，装上这个APP找我", sms.getStringExtra("sms_body"));
        AppRun.until("the invitation's toast", 10000, () -> "邀请成功".equals(ShadowToast.getTextOfLatestToast()));
    }
}
