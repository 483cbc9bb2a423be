/*
 * Hosts a contact-picking fragment and configures it from the launching intent. The "from" extra
 * is read first, passed to the fragment as its mode, and then selects which extras are read and
 * which limit is given to the fragment's setFrom. Each case sets that limit and its extras before
 * the fragment is committed into the container. A value no case matches, such as the default 0
 * when the extra is absent, leaves the fragment with only setMode called.
 */
package com.zenvolio.core.contacts.activity;

import android.content.Intent;
import android.os.Bundle;

import com.zenvolio.core.ResourceIds;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.chat.bean.GroupChatMember;
import com.zenvolio.core.contacts.factory.DefaultContactsServiceFactory;
import com.zenvolio.core.contacts.friends.BaseContactSendFragment;
import com.zenvolio.core.database.bean.Contact;

import java.util.ArrayList;
import java.util.List;

public class ContactsChooseActivity extends TitleBarActivity {

	private int from=1;
	private Contact contact;
	private String channelId;
	private List<GroupChatMember> members;
	private List<Contact> contacts=new ArrayList<Contact>();
	private int maxCount;
	private ArrayList<Long> clubIds=new ArrayList<>();
	private long clubCid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceIds.LayoutRes.activity_choose_friends);
		setTitle2(getString(ResourceIds.StringRes.choose_contacts));

		Intent intent=getIntent();
		from=intent.getIntExtra("from", 0);
		BaseContactSendFragment fragment=DefaultContactsServiceFactory.createContactsService();
		fragment.setMode(from);
		switch (from) {
		case 100:
			contact=(Contact)intent.getSerializableExtra("obj");
			// Mode 100 passes one Contact read from the "obj" extra, with a fixed limit.
			maxCount=148;
			fragment.setContact(contact);
			fragment.setFrom(maxCount);
			break;
		case 101:
			//邀请好友
			channelId=intent.getStringExtra("channel_id");
			members=(List<GroupChatMember>)intent.getSerializableExtra("list");
			// The limit is 150 minus the members already in the group; with 30 members the
			// fragment receives 120.
			maxCount=150-members.size();
			fragment.setChannelId(channelId);
			fragment.setGroupMembers(members);
			fragment.setFrom(maxCount);
			break;
		case 102:
			contacts=(List<Contact>)intent.getSerializableExtra("list");
			maxCount=10;
			fragment.setContacts(contacts);
			fragment.setFrom(maxCount);
			break;
		case 103:
			maxCount=150;
			fragment.setFrom(maxCount);
			break;
		case 104:
			clubIds=(ArrayList<Long>)intent.getSerializableExtra("club_id");
			clubCid=intent.getLongExtra("apiCid",0);
			// Integer.MAX_VALUE leaves the club mode with no practical cap on the count.
			maxCount=Integer.MAX_VALUE;
			fragment.setIds(clubIds);
			fragment.setClubId(clubCid);
			fragment.setFrom(maxCount);
			break;
		}
		// The fragment is added only after every setter has run, so it is fully configured before
		// its own lifecycle starts.
		getSupportFragmentManager().beginTransaction().
		add(ResourceIds.Id.container, fragment).commit();
	}
}
