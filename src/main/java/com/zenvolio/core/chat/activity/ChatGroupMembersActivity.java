/*
 * Shows the cached member list of one group chat, filters it by nickname, opens a member's profile
 * on tap and lets the user invite more members. onCreate wires the list and search box, then
 * loadMembers reads the stored channel detail in the background into createResult, which later
 * steps reuse. The add icon passes the current members to ContactsChooseActivity. When it returns
 * with request and result code 100, the new members are added both to the adapter and to
 * createResult. The updated detail is then saved back as JSON and the caller is told through
 * RESULT_OK.
 */
package com.zenvolio.core.chat.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.R;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.chat.bean.GroupChatMember;
import com.zenvolio.core.chat.bean.MessageGroupCreateResult;
import com.zenvolio.core.chat.bean.MessageGroupMembersAddResult;
import com.zenvolio.core.contacts.activity.ContactsChooseActivity;
import com.zenvolio.core.database.handler.GroupChatHandler;
import com.zenvolio.core.image.glide.transform.GlideCircleTransform;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.GsonUtil;
import com.zenvolio.core.role.RoleIntentFactory;
import com.zenvolio.core.view.SearchView;

import java.util.ArrayList;
import java.util.List;

public class ChatGroupMembersActivity extends TitleBarActivity implements AdapterView.OnItemClickListener{

	/**
	 * Backing list of the full adapter. ArrayAdapter.addAll writes into it. It holds copies of the
	 * references in createResult.members, not the same list object.
	 */
	private List<GroupChatMember> members = new ArrayList<>();
	private ListView listView;
	private String channelId;
	private MemberAdapter adapter;
	/**
	 * Parsed channel detail, assigned on the background thread in loadMembers. It stays null until
	 * that finishes, so the add icon does nothing before then.
	 */
	private MessageGroupCreateResult createResult;

	@Override
	public void onRightIconClick() {
		super.onRightIconClick();
		if (createResult!= null) {
			// Invites are offered only while the group has fewer than 150 members. For example,
			// 149 members still opens the picker, while 150 shows the limit toast.
			if (createResult.members.size()<150) {
				for (GroupChatMember m : createResult.members) {
					m.isShowKikedIcon = false;
				}
				adapter.notifyDataSetChanged();
				Intent intent = new Intent(this,ContactsChooseActivity.class);
				intent.putExtra("from", 101);
				intent.putExtra("channel_id", channelId);
				// Copying into an ArrayList makes the extra a Serializable ArrayList, whatever
				// list type createResult.members has.
				ArrayList<GroupChatMember> list = new ArrayList<>();
				list.addAll(createResult.members);
				intent.putExtra("list", list);
				startActivityForResult(intent, 100);
			}else {
				CommonUtils.showToast(this, "已超群上限");
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a picker result that reports success with code 100 is handled. Any other return
		// leaves the list unchanged.
		if(requestCode==100&&resultCode==100){
			//邀请成员成功！
			MessageGroupMembersAddResult res = (MessageGroupMembersAddResult) data.getSerializableExtra("obj");
			// The adapter list and createResult.members are separate lists, so the new members are
			// appended to both. The title count comes from the adapter, and the saved JSON comes
			// from createResult.
			adapter.addAll(res.append_members);
			adapter.notifyDataSetChanged();
			createResult.members.addAll(res.append_members);
			setTitle2("详情（"+adapter.getCount()+"人）");
			setResult(RESULT_OK);
			GroupChatHandler.saveOrUpdateGroupChannelInfo2(BaseApplication.getCurrentUserRole(interestId).getId(),
					channelId,
					GsonUtil.toJson(createResult));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_members);
		setTitle2("详情");
		setRightTextOnly("添加");
		channelId = getIntent().getStringExtra("channel_id");
		listView = (ListView) findViewById(R.id.listview);
		adapter = new MemberAdapter(this, members);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		((SearchView) findViewById(R.id.search_view)).setSearchListener(new SearchView.SearchListener() {
			@Override
			public void onSearch(String keywards) {
				searchMembers(keywards);
			}

			@Override
			public void onSearchEnd() {
				CommonUtils.hideKeyboard(ChatGroupMembersActivity.this);
				// Ending a search puts the full adapter back. searchMembers replaced it with a
				// filtered adapter but never changed it.
				listView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}
		});
		loadMembers();
	}

	private void loadMembers() {
		CommonUtils.executeAsyncTask(new AsyncTask<Void,Void,List<GroupChatMember>>(){

			@Override
			protected List<GroupChatMember> doInBackground(Void... params) {
				// Reads the locally stored channel detail for the current role and channel; no
				// network request is made here.
				String jsonStr = GroupChatHandler.getGroupChannelDetail(BaseApplication.getCurrentUserRole(interestId).getId(),
						channelId);
				createResult = GsonUtil.fromJson(jsonStr, MessageGroupCreateResult.class);
				List<GroupChatMember> members = null;
				// The member list is returned only when the stored result has code 200. Otherwise
				// null reaches onPostExecute, and the title shows zero members.
				if(createResult.code==200){
					members = createResult.members;
				}
				return members;
			}

			@Override
			protected void onPostExecute(List<GroupChatMember> groupChatMembers) {
				if (groupChatMembers != null) {
					adapter.addAll(groupChatMembers);
					adapter.notifyDataSetChanged();
					setTitle2("详情（"+groupChatMembers.size()+"人）");
				}else {
					setTitle2("详情（0 人）");
				}
			}
		}, new Void[0]);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
		// Reads the item from whichever adapter is attached, so a tap in a filtered list opens the
		// right member.
		GroupChatMember member = (GroupChatMember) adapterView.getAdapter().getItem(i);
		Intent intent = RoleIntentFactory.createRoleIntent(this, member.rid);
		startActivity(intent);
	}

	private void searchMembers(final String keyword){
		CommonUtils.executeAsyncTask(new AsyncTask<Void, Void, List<GroupChatMember>>() {
			@Override
			protected List<GroupChatMember> doInBackground(Void... voids) {
				List<GroupChatMember> members = new ArrayList<>();
				for (int i = 0; i < ChatGroupMembersActivity.this.members.size(); i++) {
					GroupChatMember member = ChatGroupMembersActivity.this.members.get(i);
					// Case-sensitive substring match on the nickname. An empty keyword matches
					// every member.
					if (member.nick_name.contains(keyword)) {
						members.add(member);
					}
				}
				return members;
			}

			@Override
			protected void onPostExecute(List<GroupChatMember> members) {
				super.onPostExecute(members);
				// Each search builds a new adapter over a new result list, so the full list and
				// its adapter stay untouched.
				MemberAdapter searchAdapter = new MemberAdapter(ChatGroupMembersActivity.this, members);
				listView.setAdapter(searchAdapter);
			}
		}, new Void[0]);
	}

	private class MemberAdapter extends ArrayAdapter<GroupChatMember> {

		public MemberAdapter(Context context, List<GroupChatMember> objects) {
			// Resource id 0 is passed because getView below inflates each row itself.
			super(context, 0, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.list_item_member_group, null);
			}
			ViewHolder holder = getViewHolder(convertView);
			GroupChatMember member = getItem(position);
			Glide.with(getContext())
					.load(CommonUtils.getResizedImageUrl(member.avatar,
							getContext().getResources().getDimensionPixelSize(R.dimen.avatar_size_small),
							getContext().getResources().getDimensionPixelSize(R.dimen.avatar_size_small)))
					.placeholder(R.drawable.placeholder_avatar120)
					.bitmapTransform(new GlideCircleTransform(getContext()))
					.into(holder.avatarView);
			holder.nameView.setText(member.nick_name);
			// The checkbox in the shared row layout is hidden because members cannot be selected
			// on this screen.
			holder.checkView.setVisibility(View.GONE);
			return convertView;
		}
	}

	private ViewHolder getViewHolder(View convertView) {
		// The holder is cached in the row's tag, so findViewById runs only the first time a
		// recycled row is bound.
		ViewHolder holder = (ViewHolder) convertView.getTag();
		if (holder == null) {
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}
		return holder;
	}

	/**
	 * Row view references looked up once per inflated row; newFriendTipView is found but not set
	 * here.
	 */
	private static class ViewHolder {
		TextView nameView;
		ImageView checkView;
		ImageView avatarView;
		TextView newFriendTipView;

		public ViewHolder(View view) {
			nameView = (TextView) view.findViewById(R.id.tvName);
			checkView = (ImageView) view.findViewById(R.id.ivCheck);
			avatarView = (ImageView) view.findViewById(R.id.ivAvatar);
			newFriendTipView = (TextView) view.findViewById(R.id.new_friend_tip_iv);
		}
	}
}
