/*
 * Lets the user pick one group member to mention and returns that member's display name and user
 * id to the caller through setResult. For type 2 (channel), the member list is first filled from
 * the locally stored channel detail and then refreshed from ChatManager. For type 3 (club),
 * members are paged from the server, using the last row's addTime as the cursor. The header search
 * box swaps a second adapter, backed by searchResults, onto the same list, and clearing the box
 * swaps the full list back. Every list change is posted through handler, and a synthetic "all
 * members" entry with uid -1 is kept at index 0 of members.
 */
package com.zenvolio.core.chat.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.ResourceIds;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.chat.bean.GroupChatMember;
import com.zenvolio.core.chat.bean.MessageGroupCreateResult;
import com.zenvolio.core.chat.service2.ChatManager;
import com.zenvolio.core.database.handler.CircleHandler;
import com.zenvolio.core.database.handler.GroupChatHandler;
import com.zenvolio.core.database.handler.RemarksHandler;
import com.zenvolio.core.image.glide.transform.GlideCircleTransform;
import com.zenvolio.core.network.restful.RequestManager;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.network.restful.api.request.chat.ClubsMembersParam;
import com.zenvolio.core.network.restful.api.request.chat.ClubsMembersResponse;
import com.zenvolio.core.network.restful.api.request.circle.ClubMember;
import com.zenvolio.core.network.websocket.protocol.MetallicaMessage.Message;
import com.zenvolio.core.network.websocket.socket.OnDataHandler;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.GsonUtil;
import com.zenvolio.core.view.LoadingFooter;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class ChatAtSomeoneListActivity extends TitleBarActivity implements
		OnItemClickListener {

	private PullToRefreshListView listView;
	private EditText searchInput;
	private ImageView clearButton;
	private TextView searchHint;
	/**
	 * Full member list shown when the search box is empty; index 0 is allMember once any data has
	 * arrived, and the current user's own entry is left out.
	 */
	private ArrayList<GroupChatMember> members = new ArrayList<>();
	/**
	 * Backs searchAdapter; it is rebuilt for each search and stays empty until a search runs.
	 */
	private ArrayList<GroupChatMember> searchResults = new ArrayList<>();
	private MemberAdapter memberAdapter;
	private MemberAdapter searchAdapter;
	/**
	 * 2 selects channel mode, 3 selects club mode; any other value, including the default -1,
	 * loads nothing.
	 */
	private int type;
	private long roleId;
	/**
	 * Set only in type 3; it is the club id sent as the cid parameter and used as the cache key in
	 * CircleHandler.
	 */
	private long groupId;
	/**
	 * Set only in type 2; it is the key for the stored channel detail and the cid sent to
	 * ChatManager.getChannelInfo.
	 */
	private String channelId;
	/**
	 * Only the search-time server request is sent under this tag, so cancelling it stops an
	 * in-flight search but not the paging requests.
	 */
	private Object requestTag = new Object();
	/**
	 * Created with the activity, so posted runnables run on the activity's thread even when a
	 * network or socket callback arrives elsewhere.
	 */
	private Handler handler = new Handler();
	/**
	 * Synthetic row with uid and rid -1; the adapter shows a fixed avatar for uid -1, and
	 * selecting it returns user_id -1.
	 */
	private GroupChatMember allMember;
	private LoadingFooter loadingFooter;
	/**
	 * True only while a type 2 search task runs, from onPreExecute to onPostExecute.
	 */
	private boolean searching;

	/**
	 * Caches the holder in the row's tag, so a recycled convertView reuses its looked-up child
	 * views instead of calling findViewById again.
	 */
	private MemberViewHolder getViewHolder(View view) {
		MemberViewHolder holder = (MemberViewHolder) view.getTag();
		if (holder == null) {
			holder = new MemberViewHolder(view);
			view.setTag(holder);
		}
		return holder;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceIds.layout.activity_chat_at_someone_list);
		setTitle2("选择提醒的人");
		Intent intent = getIntent();
		type = intent.getIntExtra("type", -1);
		roleId = intent.getLongExtra("role_id", -1);
		// Only the id that matches the mode is read; the other stays at its default (null or 0).
		switch (type) {
		case 2:
			channelId = intent.getStringExtra("channel_id");
			break;
		case 3:
			groupId = intent.getLongExtra("id", -1);
			break;
		default:
			break;
		}

		allMember = new GroupChatMember();
		allMember.uid = -1;
		allMember.rid = -1;
		allMember.avatar = "";
		allMember.nick_name = "全体成员";

		initListView();
		loadInitialData();
	}

	private void initListView() {
		listView = (PullToRefreshListView) findViewById(ResourceIds.id.listView);
		loadingFooter = new LoadingFooter(this);
		listView.getRefreshableView().addFooterView(loadingFooter
				.getView());
		// Infinite scroll for club lists: it skips the call while a page is loading or after the
		// last page. It also skips it when the list is empty, because no addTime cursor exists
		// yet.
		listView.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				if (loadingFooter.getState() != LoadingFooter.State.Loading
						&& loadingFooter.getState() != LoadingFooter.State.TheEnd) {
					loadingFooter.setState(LoadingFooter.State.Loading);
					if (members != null && members.size() > 0) {
						// The server returns members added before this timestamp, so the oldest
						// row loaded so far becomes the cursor for the next 20.
						long addTime = members.get(members.size() - 1).addTime;
						// The tag here is the listener object itself, not requestTag, so the
						// search-time cancelAll leaves paging requests alone.
						loadMembers(addTime, "", null, 20, false, false, this);
					}
				}
			}
		});
		memberAdapter = new MemberAdapter(this, 0, members);
		initSearchHeader();
		listView.setAdapter(memberAdapter);

		// Both adapters are built up front; the list switches between them with setAdapter rather
		// than by changing one adapter's data.
		searchAdapter = new MemberAdapter(this, 0, searchResults);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Dragging the list takes focus off the search box, so the keyboard no longer
				// follows a typed query.
				if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					View focus = getCurrentFocus();
					if (focus != null) {
						focus.clearFocus();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

	private void initSearchHeader() {
		View head = getLayoutInflater().inflate(
				ResourceIds.layout.header_at_member_search, null);
		searchInput = (EditText) head.findViewById(ResourceIds.id.etSearch);
		clearButton = (ImageView) head.findViewById(ResourceIds.id.ivClear);
		searchHint = (TextView) head.findViewById(ResourceIds.id.tvSearch);
		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchInput.setText("");
			}
		});

		// Returning false lets the EditText still handle the touch normally; the listener only
		// hides the overlay hint.
		searchInput.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				searchHint.setVisibility(View.GONE);
				return false;
			}
		});

		searchInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String searchForUsername = searchInput.getText().toString();
				// Empty text restores the full list. Type 3 footers go back to Idle so paging can
				// resume, while type 2 lists are complete and stay TheEnd.
				if (TextUtils.isEmpty(searchForUsername)) {
					searchHint.setVisibility(View.VISIBLE);
					clearButton.setVisibility(View.GONE);
					listView.setAdapter(memberAdapter);
					loadingFooter.setState(type == 3 ? LoadingFooter.State.Idle
							: LoadingFooter.State.TheEnd);
					CommonUtils.hideSoftInput(ChatAtSomeoneListActivity.this);
				} else {
					clearButton.setVisibility(View.VISIBLE);
					// TheEnd stops paging while search results are on screen. Clearing the text
					// puts the full list back and, for club lists, sets Idle so paging can resume.
					loadingFooter.setState(LoadingFooter.State.TheEnd);
					// In type 2, keystrokes that arrive while a search is running are not searched
					// here; the finishing task picks up the latest text.
					if (!searching) {
						searchMembers(searchForUsername);
						searchInput.requestFocus();
						searchInput.setFocusable(true);
					}
				}
			}
		});
		listView.getRefreshableView().addHeaderView(head);
	}

	private void loadInitialData() {
		switch (type) {
		case 2:
			try {
				// Channel lists arrive in one piece, so paging is disabled from the start.
				loadingFooter.setState(LoadingFooter.State.TheEnd);
				// Shows the cached detail at once, without saving it again. The live response from
				// ChatManager then replaces the list and is saved.
				handleMemberList(
						GroupChatHandler.getGroupChannelDetail(roleId,
								channelId), false);
				ChatManager.getChannelInfo(
						new JSONObject().put("cid", channelId),
						new OnDataHandler() {

							@Override
							public void onData(Message message) {
								handleMemberList(message.getBodyJson()
										.toString(), true);
							}
						});
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 3:
			// The first page uses timestamp 0 and shows a progress indicator; tag is the activity.
			loadMembers(0, "", null, 20, true, false, this);

			break;
		}

	}

	/**
	 * Rebuilds members from a channel detail JSON. Only code 200 replaces the list, and a null
	 * JSON string (nothing cached) leaves the list as it is. The order matters: the server list is
	 * copied in, allMember is inserted at index 0, and then the current user's row is removed.
	 */
	private void handleMemberList(final String detailJson, final boolean save) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				MessageGroupCreateResult messageGroupCreateResult;
				if (detailJson != null) {
					messageGroupCreateResult = GsonUtil.gson.fromJson(
							detailJson, MessageGroupCreateResult.class);
					if (messageGroupCreateResult.code == 200) {
						members.clear();
						members.addAll(messageGroupCreateResult.members);
						members.add(0, allMember);
						removeSelfFromMembers();
						if (memberAdapter != null) {
							memberAdapter.notifyDataSetChanged();
						}

						// Only server responses are written back to the cache, so replaying the
						// cached detail does not rewrite it.
						if (save) {
							GroupChatHandler.saveOrUpdateGroupChannelInfo2(
									roleId, messageGroupCreateResult.id,
									detailJson);
						}
					}
				}
			}
		});
	}

	/**
	 * Builds one club member query. clubRole null and an empty nickname mean no filter. number is
	 * the page size, and search routes the result to searchResults instead of appending to
	 * members.
	 */
	private void loadMembers(final long queryTimestamp,
			final String roleNickName, final Integer clubRole, final int number,
			final boolean showProgress, final boolean search, Object tag) {
		ClubsMembersParam param = new ClubsMembersParam(
				BaseApplication.getAccessToken());
		param.setApiCid(groupId);
		param.setApiNumber(number);
		param.setApiClubRole(clubRole);
		param.setApiRoleNickname(roleNickName);
		param.setApiQueryTimestamp(queryTimestamp);
		MyResponseListener<ClubsMembersResponse> listener = new MyResponseListener<ClubsMembersResponse>(this) {
			@Override
			public void onResponse(ClubsMembersResponse response) {
				super.onResponse(response);
				if (response.isSuccess()) {
					if (response.getMembers() != null
							&& response.getMembers().size() >= 0) {
						// A full page means more may exist. For example, asking for 20 and getting
						// 20 sets Idle, but getting 13 sets TheEnd. Searches ask for
						// Integer.MAX_VALUE, so they always end in TheEnd.
						if (response.getMembers().size() >= number) {
							loadingFooter.setState(LoadingFooter.State.Idle);
						} else {
							loadingFooter.setState(LoadingFooter.State.TheEnd);
						}
						applyMembers(roleNickName, response.getMembers(), true,
								search);
					} else {
						loadingFooter.setState(LoadingFooter.State.TheEnd);
					}
				}
			}
		};
		ApiRequest request = new ApiRequest(param, listener,
				new MyResponseErrorListener(this) {

					@Override
					public void onErrorResponse(VolleyError error) {
						super.onErrorResponse(error);
						// On failure the footer goes back to Idle so the next scroll to the bottom
						// retries the same page.
						loadingFooter.setState(LoadingFooter.State.Idle);
					}

				});
		sendRequestWithTag(request, tag, showProgress);
	}

	/**
	 * Converts server ClubMember records into GroupChatMember rows on the handler thread. It
	 * appends to members while paging or rebuilds searchResults while searching, and leaves out
	 * the current user in both cases. The cache write happens on the calling thread, after the
	 * post is queued.
	 */
	private void applyMembers(final String keyword,
			final List<ClubMember> memberList, final boolean save,
			final boolean search) {
		if (memberList != null && memberList.size() >= 0) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (!search) {
						// allMember goes in only before the first page, so later pages append
						// after existing rows without a second "all" entry.
						if (members.size() == 0) {
							members.add(0, allMember);
						}
						GroupChatMember gcm;
						ClubMember clubMember;
						for (Iterator iterator = memberList.iterator(); iterator
								.hasNext();) {
							clubMember = (ClubMember) iterator.next();
							gcm = new GroupChatMember();
							gcm.avatar = clubMember.getRole().getImgPath();
							gcm.nick_name = clubMember.getRole().getNickname();
							gcm.rid = clubMember.getRole().getId();
							gcm.uid = clubMember.getRole().getUid();
							gcm.addTime = clubMember.getAddTime();
							if (BaseApplication.getUserId().longValue() != clubMember
									.getRole().getUid()) {
								members.add(gcm);
							}
						}

						if (memberAdapter != null) {
							memberAdapter.notifyDataSetChanged();
						}
					} else {
						// Drops a response whose keyword no longer matches the box, so a slow
						// reply cannot overwrite results for newer text.
						if (!keyword.equals(searchInput.getText().toString())) {
							return;
						}
						// This replaces the locally cached matches that searchMembers added
						// earlier with the server's result set. The remark pass below then adds
						// remark matches back.
						searchResults.clear();
						GroupChatMember searchContact;
						for (Iterator iterator = memberList.iterator(); iterator
								.hasNext();) {
							ClubMember member = (ClubMember) iterator.next();
							searchContact = new GroupChatMember();
							searchContact.avatar = member.getRole()
									.getImgPath();
							searchContact.nick_name = member.getRole()
									.getNickname();
							searchContact.rid = member.getRole().getId();
							searchContact.uid = member.getRole().getUid();
							searchContact.addTime = member.getAddTime();
							if (BaseApplication.getUserId().longValue() != member
									.getRole().getUid()) {
								searchResults.add(searchContact);
							}
						}

						// Members not returned by the server still match when their remark contains the keyword
						for (GroupChatMember groupMember : members) {
							boolean contain = false;
							for (ClubMember member : memberList) {
								// Members are matched by rid, the role id, so a member returned by
								// the server is not added twice through its remark.
								if (groupMember.rid == member.getRole().getId()) {
									contain = true;
									break;
								}
							}

							if (!contain) {
								String remark = RemarksHandler
										.getRemark2(
												BaseApplication
														.getCurrentUserRole(
																getInterestId2())
														.getId(),
												1, groupMember.rid + "");
								if (!TextUtils.isEmpty(remark)
										&& remark.contains(keyword)) {
									searchResults.add(groupMember);
								}
							}
						}

						if (searchAdapter != null) {
							listView.setAdapter(searchAdapter);
							searchAdapter.notifyDataSetChanged();
						}

						searchInput.requestFocus();
						searchInput.setFocusable(true);
					}

				}
			});

			// Both paged and search results are stored under groupId, which lets later searches
			// find them in the cache.
			if (save) {
				CircleHandler.saveMembers(memberList, groupId);
			}
		}
	}

	/**
	 * Removes at most one entry, the first whose uid equals the logged-in user id. Breaking right
	 * after the removal keeps the for-each loop from stepping its iterator over the changed list.
	 */
	private void removeSelfFromMembers() {
		for (GroupChatMember groupMember : members) {
			if (BaseApplication.getUserId().longValue() == groupMember.uid) {
				members.remove(groupMember);
				break;
			}
		}

	}

	/**
	 * Type 3 searches the cache and remarks in the background, then queries the server with the
	 * same keyword. Type 2 filters members in memory by nickname or remark. Both drop results
	 * whose keyword no longer matches the box.
	 */
	private void searchMembers(final String keyword) {
		searchResults.clear();
		if (3 == type) {
			// Cancels the previous search's server request before starting a new one.
			RequestManager.cancelAll(requestTag);
			// Search the cached club members first, then query the server
			AsyncTask<Void, Void, ArrayList<GroupChatMember>> task = new AsyncTask<Void, Void, ArrayList<GroupChatMember>>() {

				@Override
				protected ArrayList<GroupChatMember> doInBackground(Void... params) {
					// This local list shadows the searchResults field inside doInBackground; the
					// field itself is changed only in onPostExecute.
					ArrayList<ClubMember> searchResults = CircleHandler
							.getMembers(groupId, keyword);
					ArrayList<GroupChatMember> searchContacts = new ArrayList<GroupChatMember>();
					// Members already in the cache results are skipped here, so each match enters
					// searchContacts only once. Remark-only matches come first, then cache
					// matches.
					for (GroupChatMember groupMember : members) {
						boolean contain = false;
						for (ClubMember member : searchResults) {
							if (groupMember.rid == member.getRole().getId()) {
								contain = true;
								break;
							}
						}

						if (!contain) {
							String remark = RemarksHandler
									.getRemark2(
											BaseApplication
													.getCurrentUserRole(
															getInterestId2())
													.getId(),
											1, groupMember.rid+"");
							if (!TextUtils.isEmpty(remark)
									&& remark.contains(keyword)) {
								searchContacts.add(groupMember);
							}
						}
					}

					if (searchResults != null && searchResults.size() > 0) {
						GroupChatMember searchContact;
						for (ClubMember member : searchResults) {
							searchContact = new GroupChatMember();
							searchContact.avatar = member.getRole()
									.getImgPath();
							searchContact.nick_name = member.getRole()
									.getNickname();
							searchContact.rid = member.getRole().getId();
							searchContact.uid = member.getRole().getUid();
							searchContact.addTime = member.getAddTime();
							// The current user is never offered as a mention target.
							if (BaseApplication.getUserId().longValue() == member.getRole().getUid()) {
								continue;
							}
							searchContacts.add(searchContact);
						}
					}
					return searchContacts;
				}

				@Override
				protected void onPostExecute(ArrayList<GroupChatMember> searchContacts) {
					super.onPostExecute(searchContacts);
					if (!keyword.equals(searchInput.getText().toString())) {
						return;
					}
					if (searchContacts != null && searchContacts.size() > 0) {
						searchResults.addAll(searchContacts);
					}
					// Integer.MAX_VALUE asks for every match in one response. The adapter is
					// switched right away, so cached matches show while the server result is
					// pending.
					loadMembers(0, keyword, null, Integer.MAX_VALUE, false,
							true, requestTag);
					listView.setAdapter(searchAdapter);
					searchInput.requestFocus();
					searchInput.setFocusable(true);

				}
			};
			CommonUtils.executeAsyncTask(task, new Void[0]);
		} else if (2 == type) {
			// The background loop walks this copy, so rows added to members during the search do
			// not affect it.
			final ArrayList<GroupChatMember> memberSnapshot = new ArrayList<>(members);
			final ArrayList<GroupChatMember> matches = new ArrayList<>();
			AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					// searching is only set on this path. Keystrokes typed while this task runs
					// start no search of their own; the latest text is searched when it finishes.
					// Type 3 searches instead cancel the previous
					// request and start again on every change.
					searching = true;
				}

				@Override
				protected Void doInBackground(Void... params) {
					for (GroupChatMember groupMember : memberSnapshot) {
						String remark = RemarksHandler
								.getRemark2(
										BaseApplication
												.getCurrentUserRole(
														getInterestId2())
												.getId(),
										1, groupMember.rid+"");
						// A member matches if either its nick_name or the remark stored for it by
						// the current role contains the keyword, case-sensitively. For example,
						// "an" matches the nickname "Dana" but not "ANDY".
						if ((groupMember.nick_name != null && groupMember.nick_name
								.contains(keyword))
								|| (!TextUtils.isEmpty(remark) && remark
										.contains(keyword))) {
							matches.add(groupMember);
						}
					}

					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					super.onPostExecute(result);
					searching = false;
					String current = searchInput.getText().toString();
					// If the text changed while the task ran, the search restarts with the current
					// text. Empty text is not searched, because afterTextChanged has already
					// restored the full list.
					if (!keyword.equals(current)) {
						if (!TextUtils.isEmpty(current)) {
							searchMembers(current);
						}
						return;
					}
					searchResults.clear();
					searchResults.addAll(matches);
					listView.setAdapter(searchAdapter);
					searchAdapter.notifyDataSetChanged();
					searchInput.requestFocus();
					searchInput.setFocusable(true);
				}
			};

			CommonUtils.executeAsyncTask(task, new Void[0]);
		}
	}

	@Override
	protected void onDestroy() {
		// Only the search request is cancelled here; paging requests were sent under other tags.
		RequestManager.cancelAll(requestTag);
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		CommonUtils.hideSoftInput(this);
		// Header and footer rows wrap no data item, so getItem returns null for them and the click
		// is ignored.
		GroupChatMember user = (GroupChatMember) parent.getAdapter().getItem(
				position);
		if (user == null) {
			return;
		}

		Intent data = new Intent();
		// The result prefers remark_name over nick_name. Unlike getView, it does not consult
		// RemarksHandler.
		if (TextUtils.isEmpty(user.remark_name)) {
			data.putExtra("name", user.nick_name);
		} else {
			data.putExtra("name", user.remark_name);
		}
		data.putExtra("user_id", user.uid);
		setResult(RESULT_OK, data);
		finish();
	}

	private static class MemberViewHolder {
		TextView nameView;
		ImageView avatarView;

		public MemberViewHolder(View rootView) {
			nameView = (TextView) rootView.findViewById(ResourceIds.id.tvName);
			avatarView = (ImageView) rootView
					.findViewById(ResourceIds.id.ivAvatar);
		}

	}

	private class MemberAdapter extends ArrayAdapter<GroupChatMember> {

		public MemberAdapter(Context context, int resource,
				List<GroupChatMember> objects) {
			super(context, resource, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = layoutInflater.inflate(
						ResourceIds.layout.list_item_chat_group_member, null);
			}
			MemberViewHolder holder = getViewHolder(convertView);
			GroupChatMember groupMember = getItem(position);
			// The "all members" row gets a fixed drawable as its placeholder and loads no URL.
			// Other rows load a circular, resized avatar.
			if (groupMember.uid == -1) {
				Glide.with(ChatAtSomeoneListActivity.this)
						.load("")
						.placeholder(ContextCompat.getDrawable(ChatAtSomeoneListActivity.this,
								ResourceIds.drawable.skin_at_all_avatar))
						.into(holder.avatarView);
			} else {
				Glide.with(ChatAtSomeoneListActivity.this)
						.load(CommonUtils.getResizedImageUrl(
								groupMember.avatar,
								getResources().getDimensionPixelSize(
										ResourceIds.dimen.avatar_size_normal),
								getResources().getDimensionPixelSize(
										ResourceIds.dimen.avatar_size_normal)))
						.placeholder(ResourceIds.drawable.placeholder_avatar144)
						.transform(new GlideCircleTransform(
								ChatAtSomeoneListActivity.this)).into(holder.avatarView);
			}

			// Name priority: first the remark the current role stored for this rid, then the
			// member's remark_name, then nick_name.
			String remark = RemarksHandler.getRemark2(BaseApplication
					.getCurrentUserRole(getInterestId2()).getId(),
					1, groupMember.rid+"");
			if (!TextUtils.isEmpty(remark)) {
				holder.nameView.setText(remark);
			} else {
				if (!TextUtils.isEmpty(groupMember.remark_name)) {
					holder.nameView.setText(groupMember.remark_name);
				} else {
					holder.nameView.setText(groupMember.nick_name);
				}
			}
			return convertView;
		}
	}

}
