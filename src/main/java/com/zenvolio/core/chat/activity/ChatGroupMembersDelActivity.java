/*
 * Lets the user tick group members other than themselves, shows the ticked names as a scrollable
 * strip and removes them from the group on confirm. loadMembers reads the stored channel detail
 * into createResult and keeps the current role's own entry in selfMember, not in the list. Each
 * member's isShowKikedIcon flag holds the selection; the adapters, filterKicked and showSelected
 * all read it. Confirm passes the ticked members to kickMembers, which sends one kick request per
 * member over the chat connection. After the last success, the remaining members plus selfMember
 * are saved as the new channel detail, and the screen finishes with RESULT_OK through the handler.
 */
package com.zenvolio.core.chat.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.R;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.chat.bean.GroupChatMember;
import com.zenvolio.core.chat.bean.MessageGroupCreateResult;
import com.zenvolio.core.chat.service2.ChatManager;
import com.zenvolio.core.database.handler.GroupChatHandler;
import com.zenvolio.core.database.handler.RemarksHandler;
import com.zenvolio.core.image.glide.transform.GlideCircleTransform;
import com.zenvolio.core.network.websocket.protocol.MetallicaMessage;
import com.zenvolio.core.network.websocket.socket.OnDataHandler;
import com.zenvolio.core.receiver.NetworkReceiver;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.GsonUtil;
import com.zenvolio.core.util.ScreenUtils;
import com.zenvolio.core.view.SearchView;
import com.zenvolio.emojilibrary.view.EmojiconTextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatGroupMembersDelActivity extends TitleBarActivity  implements AdapterView.OnItemClickListener{

	/**
	 * Backing list of the full adapter, excluding the current user. kickMembers removes each
	 * successfully kicked member from it.
	 */
	private List<GroupChatMember> members = new ArrayList<>();
	private ListView listView;
	private Button confirmButton;
	private String channelId;
	private HorizontalScrollView selectedScroll;
	private LinearLayout selectedContainer;
	private DelMemberAdapter adapter;
	private MessageGroupCreateResult createResult;
	/**
	 * The current user's entry, kept out of the list so it cannot be ticked. It is added back
	 * before the updated member list is saved.
	 */
	private GroupChatMember selfMember;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_delete_group_member);
		setTitle2("删除成员");
		channelId = getIntent().getStringExtra("channel_id");
		adapter = new DelMemberAdapter(this, members);
		listView = (ListView) findViewById(R.id.listview);
		confirmButton = (Button) findViewById(R.id.btnConfirm);
		selectedScroll = (HorizontalScrollView) findViewById(R.id.horizontalScrollView);
		selectedContainer = (LinearLayout) findViewById(R.id.llSelectedContacts);
		// Stays disabled until showSelected sees at least one ticked member.
		confirmButton.setEnabled(false);
		confirmButton.setOnClickListener(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		((SearchView) findViewById(R.id.search_view)).setSearchListener(new SearchView.SearchListener() {
			@Override
			public void onSearch(String keywards) {
				searchMembers(keywards);
			}

			@Override
			public void onSearchEnd() {
				CommonUtils.hideKeyboard(ChatGroupMembersDelActivity.this);
				listView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}
		});
		loadMembers();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.btnConfirm) {
			// Filters the full list, not the list on screen, so members ticked during a search are
			// included. Search adapters hold the same member objects, so their flags are shared.
			final List<GroupChatMember> kickedMembers = filterKicked(members);
			kickMembers(kickedMembers);
		}
	}

	private void loadMembers() {
		CommonUtils.executeAsyncTask(new AsyncTask<Void,Void,List<GroupChatMember>>(){

			@Override
			protected List<GroupChatMember> doInBackground(Void... params) {
				String jsonStr = GroupChatHandler.getGroupChannelDetail(BaseApplication.getCurrentUserRole(interestId).getId(),
						channelId);
				createResult = GsonUtil.fromJson(jsonStr, MessageGroupCreateResult.class);
				List<GroupChatMember> members = null;
				if(createResult.code==200){
					members = createResult.members;
				}
				return members;
			}

			@Override
			protected void onPostExecute(List<GroupChatMember> groupChatMembers) {
				if (groupChatMembers != null) {
					List<GroupChatMember> members = new ArrayList<>();
					for (GroupChatMember m : groupChatMembers) {
						// Compares each member's role id with the current role's id to split off
						// the user's own entry.
						if (m.rid != BaseApplication.getCurrentUserRole(interestId).getId()) {
							members.add(m);
						}else {
							selfMember = m;
						}
					}
					adapter.addAll(members);
					adapter.notifyDataSetChanged();

				}
			}
		}, new Void[0]);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
		final GroupChatMember member = (GroupChatMember) adapterView.getAdapter().getItem(i);
		if (member.rid != BaseApplication.getCurrentUserRole(interestId).getId()) {
			// A null flag counts as unticked, so the first tap on a member sets it to true.
			if (member.isShowKikedIcon != null && member.isShowKikedIcon) {
				member.isShowKikedIcon = false;
			}else {
				member.isShowKikedIcon = true;
			}
			((ArrayAdapter) adapterView.getAdapter()).notifyDataSetChanged();

			// The ticked set is rebuilt from the full list on every tap, and the strip and button
			// are redrawn from it.
			CommonUtils.executeAsyncTask(new AsyncTask<Void, Void, List<GroupChatMember>>() {
				@Override
				protected List<GroupChatMember> doInBackground(Void... voids) {
					return filterKicked(members);
				}

				@Override
				protected void onPostExecute(List<GroupChatMember> members) {
					super.onPostExecute(members);
					if (members != null) {
						showSelected(members);
					}
				}
			}, new Void[0]);
		}

	}

	private void searchMembers(final String keyword){
		CommonUtils.executeAsyncTask(new AsyncTask<Void, Void, List<GroupChatMember>>() {
			@Override
			protected List<GroupChatMember> doInBackground(Void... voids) {
				// Case-sensitive nickname substring filter over the full list. An empty keyword
				// keeps everyone.
				List<GroupChatMember> members = new ArrayList<>();
				for (int i = 0; i < ChatGroupMembersDelActivity.this.members.size(); i++) {
					GroupChatMember member = ChatGroupMembersDelActivity.this.members.get(i);
					if (member.nick_name.contains(keyword)) {
						members.add(member);
					}
				}
				return members;
			}

			@Override
			protected void onPostExecute(List<GroupChatMember> members) {
				DelMemberAdapter searchAdapter = new DelMemberAdapter(ChatGroupMembersDelActivity.this, members);
				listView.setAdapter(searchAdapter);
			}
		}, new Void[0]);
	}

	/**
	 * Returns a new list of the members whose flag is true. Null and false are left out, and an
	 * empty input gives an empty list.
	 */
	private List<GroupChatMember> filterKicked(List<GroupChatMember> members) {
		List<GroupChatMember> kickedMembers = new ArrayList<>();
		for (GroupChatMember member : members) {
			if (member.isShowKikedIcon != null && member.isShowKikedIcon) {
				kickedMembers.add(member);
			}
		}
		return kickedMembers;
	}

	// Removes the members one at a time; each successful reply triggers the next request.
	private void kickMembers(final List<GroupChatMember> kickedMembers) {
			// An empty list sends nothing. The confirm button is disabled while nothing is ticked.
			if(kickedMembers.size()>0){
				JSONObject message = new JSONObject();
				// Without a chat connection and network, only a toast is shown. The list is not
				// changed, so confirming again retries the same members.
				if (ChatManager.isChatConnected() && NetworkReceiver.isNetworkAvailable()) {
					showProgress2();
					// Removing the head shrinks the shared list that drives the chain. For
					// example, with A, B and C ticked, A is sent first and [B, C] remain. After A
					// succeeds, B is sent, and so on. When C succeeds, the list is empty and the
					// save path runs.
					final GroupChatMember kicked = kickedMembers.remove(0);
					try {
						message.put("iid", interestId);
						message.put("cid", channelId);
						message.put("uid", kicked.uid);
						message.put("rid",kicked.rid);
						ChatManager.kickChannel2(message, new OnDataHandler() {
							@Override
							public void onData(MetallicaMessage.Message result) {
								if (result.getBodyJson().optInt("code") == 200) {
									// The reply arrives through OnDataHandler. The list, adapter
									// and persistence work is posted to the handler, which was
									// created on the main thread.
									handler.post(new Runnable() {
									@Override
									public void run() {
									members.remove(kicked);
									adapter.notifyDataSetChanged();
									if(kickedMembers.size()==0){
										if (selfMember != null) {
											members.add(selfMember);
										}
										// The saved detail becomes the members left after the
										// kicks plus selfMember. This replaces whatever
										// createResult held before.
										createResult.members = members;
										GroupChatHandler.saveOrUpdateGroupChannelInfo2(BaseApplication.getCurrentUserRole(interestId).getId(),
												channelId,
												GsonUtil.toJson(createResult));
										handler.sendEmptyMessage(1);
									}else {
										kickMembers(kickedMembers);
									}
									}
									});
								} else {
									// A reply without code 200 stops the chain. Members still in
									// the list are not sent, and the failure toast is shown.
									handler.sendEmptyMessage(2);
								}
							}
						});
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else {
						CommonUtils.showToast(ChatGroupMembersDelActivity.this, "请检查网络");
				}
			}
	}

	/**
	 * Message 1 ends a fully successful run by closing the screen with RESULT_OK. Message 2
	 * reports a failed reply and keeps the screen open.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					CommonUtils.showToast(ChatGroupMembersDelActivity.this, "删除成功");
					hideProgress();
					setResult(RESULT_OK);
					finish();
					break;
				case 2:
					CommonUtils.showToast(ChatGroupMembersDelActivity.this, "删除失败");
					hideProgress();
					break;
			}
		}
	};

	public void showSelected(List<GroupChatMember> members) {
		// The button is enabled only when at least one member is selected. Its label shows the
		// count; three selected gives "( 3 )".
		if (members.size() <= 0) {
			confirmButton.setEnabled(false);
		} else {
			confirmButton.setEnabled(true);
		}
		confirmButton.setText("确定 ( " + members.size() + " )");
		// The strip is rebuilt from scratch on each call, one clickable name per selected member.
		selectedContainer.removeAllViews();
		for (int i = 0; i < members.size(); i++) {
			final GroupChatMember member = members.get(i);
			EmojiconTextView textView = new EmojiconTextView(getApplicationContext());
			textView.setTextColor(getResources().getColor(R.color.white));
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.new_text_size_small));
			textView.setGravity(Gravity.CENTER);
			textView.setSingleLine(true);
			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping a name unticks that member and drops it from this call's list. That
					// list came from filterKicked, so the member list itself is not changed. The
					// strip is then redrawn, and the attached adapter is refreshed so the row's
					// checkbox clears.
					member.isShowKikedIcon = false;
					members.remove(member);
					showSelected(members);
					((ArrayAdapter) listView.getAdapter()).notifyDataSetChanged();
				}
			});
			int padding = ScreenUtils.dpToPx(3.0F);
			textView.setPadding(padding, padding, padding, padding);
			textView.setText(member.nick_name);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.CENTER_VERTICAL;
			lp.leftMargin = ScreenUtils.dpToPx(5.0F);
			selectedContainer.addView(textView, lp);
		}
		// Jumps toward the right end at once, then after 5 ms smooth-scrolls to the right edge of
		// the strip's content, so the newest name stays in view.
		selectedScroll.scrollTo(ScreenUtils.getScreenSize(this)[0], 0);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				selectedScroll.smoothScrollTo(selectedScroll.getChildAt(0).getRight(), 0);
			}
		}, 5);
	}


	private class DelMemberAdapter extends ArrayAdapter<GroupChatMember> {

		public DelMemberAdapter(Context context, List<GroupChatMember> objects) {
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
			// Name precedence is the locally stored remark for this member's role id, then the
			// member's remark_name, then the nickname.
			String remark = RemarksHandler.getRemark2(BaseApplication.getCurrentUserRole(getInterestId2()).getId(),
					1, "" + member.rid);
			if (!TextUtils.isEmpty(remark)) {
				holder.nameView.setText(remark);
			} else if (!TextUtils.isEmpty(member.remark_name)) {
				holder.nameView.setText(member.remark_name);
			} else {
				holder.nameView.setText(member.nick_name);
			}
			// The user's own row shows a disabled checkbox. Other rows are checked only when the
			// flag is true; null and false both show unchecked.
			if (BaseApplication.getCurrentUserRole(getInterestId2()).getId() != member.rid) {
				if (member.isShowKikedIcon == null) {
					holder.checkView.setImageResource(R.drawable.check_box_unchecked);
				} else if (member.isShowKikedIcon) {
					holder.checkView.setImageResource(R.drawable.check_box_checked);
				} else {
					holder.checkView.setImageResource(R.drawable.check_box_unchecked);
				}
			} else {
				holder.checkView.setImageResource(R.drawable.check_box_disabled);
				holder.checkView.setEnabled(false);
			}
			return convertView;
		}
	}

	private ViewHolder getViewHolder(View convertView) {
		// Caches the holder in the row's tag, so each recycled row runs its view lookups only
		// once.
		ViewHolder holder = (ViewHolder) convertView.getTag();
		if (holder == null) {
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}
		return holder;
	}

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
