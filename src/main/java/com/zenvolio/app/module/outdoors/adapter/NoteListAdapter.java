/*
 * Binds a feed of published trip notes and handles each row's actions: praise, share, comment,
 * opening a role page, following the note's world, and opening the list of praisers. setNotes
 * supplies the list; until then the adapter has no rows. Row state such as the praised flag and
 * praise count lives on the NoteInfo objects themselves, so praiseNote changes them and then
 * re-renders. Every tap action except share first asks PendingStore.restartApp and does nothing
 * when it returns true. Images load through Glide using the presenter fragment as the lifecycle
 * owner.
 */
package com.zenvolio.app.module.outdoors.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app.module.outdoors.fragment.NoteListFragment;
import com.zenvolio.app.network.restful.api.request.outdoors.NoteInfo;
import com.zenvolio.app3023.R;
import com.zenvolio.core.activity.BaseActivity2;
import com.zenvolio.core.activity.ComCommentActivity;
import com.zenvolio.core.activity.CommonLikeActivity;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.bean.CommonCard;
import com.zenvolio.core.image.glide.transform.GlideCircleTransform;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.ApiResponse;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.network.restful.api.request.account.UserRole;
import com.zenvolio.core.network.restful.api.request.feed.ComnPraiseParam;
import com.zenvolio.core.util.BroadcastSender;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.InterestUtil;
import com.zenvolio.core.util.PendingStore;
import com.zenvolio.core.util.RoleCreator;
import com.zenvolio.core.util.ScreenUtils;
import com.zenvolio.core.util.anim.FlyAnimator;
import com.zenvolio.core.role.RoleIntentFactory;
import com.zenvolio.core.share.CardShareDialogFactory;
import com.zenvolio.core.view.CircleImageView;
import com.zenvolio.core.view.tag.TagListView;

import java.util.List;

import org.json.JSONObject;

public class NoteListAdapter extends BaseAdapter {

	/**
	 * Stays null until setNotes is called. getCount reports 0 while it is null, so getView is not
	 * reached in that state.
	 */
	private List<NoteInfo> notes;
	private TitleBarActivity activity;
	/**
	 * Serves as Glide's lifecycle owner, and through presenter.activity it supplies the interest
	 * id whose role praiseNote acts as.
	 */
	private NoteListFragment presenter;
	private LayoutInflater inflater;
	/**
	 * Created lazily the first time a world join succeeds, then reused for later joins.
	 */
	private FlyAnimator flyAnimator;

	public NoteListAdapter(TitleBarActivity activity, NoteListFragment presenter) {
		super();
		this.presenter = presenter;
		this.activity = activity;
		inflater = LayoutInflater.from(activity);
	}

	public void setNotes(List<NoteInfo> notes) {
		this.notes = notes;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return notes != null ? notes.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return notes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The NoteViewHolder constructor puts itself on the row's tag, so the getTag cast below
		// works for any recycled row.
		NoteViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_note_info, parent,
					false);
			holder = new NoteViewHolder(convertView);
		} else {
			holder = (NoteViewHolder) convertView.getTag();
		}
		// Tags from a previous note must be cleared before this note's tags are added to the
		// recycled TagListView.
		holder.tagView.clearTag();
		holder.tagView.setDeleteMode(true);
		final NoteInfo note = notes.get(position);
		// With tripDur 3 and readNum 120 this shows "行程3天 / 120次浏览"; with tripDur 0 it shows
		// "120次浏览".
		if (note.getTripDur() > 0) {
			holder.infoView.setText("行程" + note.getTripDur() + "天 / "
					+ note.getReadNum() + "次浏览");
		} else {
			holder.infoView.setText(note.getReadNum() + "次浏览");
		}
		holder.nameView.setText(note.getTitle().trim());
		holder.userNameView.setText("by:  " + note.getNickname());
		// The cover is requested at screen width by half that width, so a 1080px-wide screen asks
		// for 1080×540.
		Glide.with(presenter)
				.load(CommonUtils.getImageUrl(note.getImage(), ScreenUtils.getScreenWidth(), (int) (ScreenUtils.getScreenWidth() * 0.5)))
				.placeholder(R.color.default_img).centerCrop().into(holder.pictureView);
		Glide.with(presenter)
				.load(CommonUtils.getImageUrlDp(note.getImgPath(), 42f, 42f))
				.placeholder(R.drawable.placeholder_avatar126)
				.transform(new GlideCircleTransform(activity)).into(holder.avatarView);
		// The selected state of the praise button follows the note's praised flag on every bind.
		if (!note.isPraise()) {
			holder.diggView.setSelected(false);
			note.setPraise(false);
		} else {
			holder.diggView.setSelected(true);
			note.setPraise(true);
		}
		// A tap handler is set only on unpraised notes. Praised rows clear it, so a reused view
		// cannot praise twice. If restartApp returns true, the tap is dropped.
		if (!note.isPraise()) {
			holder.diggView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!PendingStore.restartApp(activity))
						praiseNote(note);
				}
			});
		} else {
			holder.diggView.setOnClickListener(null);
		}
		// Shows the praise count, or the word "喜欢" when the count is zero.
		holder.diggView.setText(note.getPraiseNum() == 0 ? "喜欢" : String.valueOf(note.getPraiseNum()));
		// The like-list key becomes "note_" plus the note id, for example "note_42".
		bindPraisers(note.getPraises(), holder.diggListView, note.getNoteId().toString(), "note");
		holder.repostView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				shareNote(note, activity);
			}
		});
		// A value such as "山#1,海#2" becomes the tags "山" and "海", each taking the text before '#'.
		// At most four tags are added, each with a color index from InterestUtil.randomIndexes.
		if (!TextUtils.isEmpty(note.getTags())) {
			String[] noteTags = note.getTags().split(",");
			// Java's split drops trailing empty strings, so a tags value of "," yields an empty
			// array and the tag area is hidden.
			if (noteTags.length > 0) {
				holder.tagLayout.setVisibility(View.VISIBLE);
				int[] is = InterestUtil.randomIndexes(noteTags.length);
				for (int k = 0; k < Math.min(4, noteTags.length); k++) {
					String text = noteTags[k].split("#")[0];
					holder.tagView.addTag(InterestUtil.createTag(text, is[k], activity));
				}
			} else {
				holder.tagLayout.setVisibility(View.GONE);
			}
		} else {
			holder.tagLayout.setVisibility(View.GONE);
		}

		if (note.getCommentNum() > 0) {
			holder.commentView.setText(String.valueOf(note.getCommentNum()));
		} else {
			holder.commentView.setText("评论");
		}
		holder.commentView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// When restartApp returns true, the tap opens nothing.
				if (PendingStore.restartApp(activity)) {
					return;
				}
				// load_type 1 together with the note id tells ComCommentActivity what to load. The
				// title fills its title bar.
				Intent intent = new Intent(activity, ComCommentActivity.class);
				intent.putExtra("extra_title", note.getTitle());
				intent.putExtra("id", note.getNoteId());
				intent.putExtra("load_type", 1);
				activity.startActivity(intent);
			}
		});
		holder.avatarView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//未加入世界点击无效
				if (note != null && (activity.getInterestId2() == note.getIid() || CommonUtils.getCurrentInterestId(activity) != 1000L)) {
					Intent intent = RoleIntentFactory.createRoleIntent(activity, note.getRid());
					activity.startActivity(intent);
				}
			}
		});

		// The world tag appears only when the screen's interest id is 1000 and the note comes from
		// a different interest.
		if (activity.getInterestId2() == 1000 && activity.getInterestId2() != note.getIid()) {
			holder.worldTagView.setVisibility(View.VISIBLE);
			Drawable drawable = null;
			// If the user has not joined the note's interest, the tag is a follow button.
			// Otherwise it is a plain "from" label with no tap handler.
			if (AppApplication.getJoinedInterest(note.getIid()) == null) {
				holder.worldTagView.setBackgroundResource(R.drawable.world_tag_add_bg_shape);
				holder.worldTagView.setTextColor(activity.getResources().getColor(R.color.world_tag));
				holder.worldTagView.setText("关注‘" + note.getIname() + "’");
				drawable = activity.getResources().getDrawable(R.drawable.btn_add);
				// setCompoundDrawables uses the bounds it is given as-is, so without setBounds the
				// icon would not be drawn.
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
				holder.worldTagView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						RoleCreator.createRoleIfAbsent(activity, note.getIid(), new RoleCreator.RoleCallback() {

							@Override
							public void onResult(int state, List<UserRole> roles) {
								// State 0 counts as a successful join. The activity and other
								// listeners are notified, and notifyDataSetChanged re-renders rows
								// so joined notes switch to the "from" label. An icon then flies
								// from the tapped tag's window position.
								if (state == 0) {
									activity.updateOtherWorldMsg();
									BroadcastSender.sendJoinWorld();
									//刷新详情
									notifyDataSetChanged();
									int[] sourceLoc = new int[2];
									v.getLocationInWindow(sourceLoc);
									if (flyAnimator == null) {
										flyAnimator = new FlyAnimator(activity);
									}
									flyAnimator.fly(activity.getResources().getDrawable(R.drawable.ic_video_record_time), sourceLoc, null, ScreenUtils.dp2px(20f));
								}
							}
						});
					}
				});
			} else {
				holder.worldTagView.setBackgroundResource(R.drawable.world_tag_added_bg_shape);
				holder.worldTagView.setTextColor(activity.getResources().getColor(R.color.white));
				holder.worldTagView.setText("来自‘" + note.getIname() + "’");
				holder.worldTagView.setOnClickListener(null);
				drawable = activity.getResources().getDrawable(R.drawable.btn_source);
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			}
			holder.worldTagView.setCompoundDrawables(drawable, null, null, null);
		} else {
			holder.worldTagView.setVisibility(View.GONE);
		}

		if (TextUtils.isEmpty(note.getLabel())) {
			holder.labelView.setVisibility(View.GONE);
		} else {
			holder.labelView.setVisibility(View.VISIBLE);
			holder.labelView.setText(note.getLabel());
		}
		return convertView;
	}

	/**
	 * Sends a praise as the role the user holds in the presenter activity's interest, keyed
	 * "note_" plus the note id. On success the note is marked praised, that role is inserted at
	 * the front of its praisers, and the count goes up by one. The re-render then removes the
	 * row's tap handler.
	 */
	private void praiseNote(final NoteInfo note) {
		ComnPraiseParam param = new ComnPraiseParam(AppApplication.getAccessToken());
		param.setApiIid(AppApplication.getUserRole(presenter.activity.getInterestId2()).getInterestId());
		param.setApiRid(AppApplication.getUserRole(presenter.activity.getInterestId2()).getId());
		param.setApiKeyPoint("note_" + note.getNoteId());
		ApiRequest request = new ApiRequest(param, new MyResponseListener<ApiResponse>(activity) {

			@Override
			public void onResponse(ApiResponse response) {
				super.onResponse(response);
				if (response.isSuccess()) {
					note.setPraise(true);
					UserRole role = AppApplication.getUserRole(presenter.activity.getInterestId2());
					note.getPraises().add(0, role);
					note.setPraiseNum(note.getPraiseNum() + 1);
					notifyDataSetChanged();
					CommonUtils.showToast(activity, "点赞成功");
				}
			}

		}, new MyResponseErrorListener(activity));
		activity.sendRequest(request);
	}

	/**
	 * Builds a share card of type 11 whose click payload is a JSON string carrying the note's id,
	 * description, author name, avatar, trip length and read count. The read count is stored under
	 * "address". Any exception from put is swallowed, leaving only the fields already added. The
	 * context is cast to BaseActivity2, so callers must pass one.
	 */
	public static void shareNote(final NoteInfo note, Context context) {
		CommonCard card = new CommonCard();
		card.setCardType(11);
		card.setCardTitle(note.getTitle());
		card.setCardDescr(note.getDesc());
		card.setCardImage(note.getImage());
		JSONObject object = new JSONObject();
		try {
			object.put("id", note.getNoteId());
			object.put("shareDesc", note.getDesc());
			object.put("name", note.getNickname());
			object.put("leaderImgUrl", note.getImgPath());
			object.put("time", "行程" + CommonUtils.formatNumber(note.getTripDur()) + "天");
			object.put("address", String.valueOf(note.getReadNum()));
		} catch (Exception e) {
		}
		card.setCardClick(object.toString());
		CardShareDialogFactory.create().show((BaseActivity2) context, card, false);
	}

	/**
	 * Child 0 of diggListView is skipped. Children 1 and up are avatar slots, and the last slot
	 * opens the full like list instead of showing an avatar. With 6 children there are slots 0–4:
	 * 2 praisers fill slots 0 and 1 and hide 2–4, while 5 or more praisers fill 0–3 and make slot
	 * 4 the like-list opener.
	 */
	private void bindPraisers(List<UserRole> praises, LinearLayout diggListView, String id, String type) {
		if (praises != null && praises.size() > 0) {
			diggListView.setVisibility(View.VISIBLE);
			for (int i = 0; i < diggListView.getChildCount() - 1; i++) {
				ImageView imageView = (ImageView) diggListView.getChildAt(i + 1);
				if (i < praises.size()) {
					imageView.setVisibility(View.VISIBLE);
					//最后一个位置打开点赞列表
					if (i == diggListView.getChildCount() - 2) {
						imageView.setOnClickListener(new LikeListClickListener(type + "_" + id));
					} else {
						UserRole r = praises.get(i);
						// Each avatar slot carries the praiser's role id as its tag, and a tap
						// goes through RoleClickListener.
						imageView.setTag(r.getId());
						imageView.setOnClickListener(new RoleClickListener(r));
						Glide.with((Activity) activity)
								.load(CommonUtils.getImageUrlDp(r.getImgPath(), 30.34f, 30.34f))
								.placeholder(R.drawable.placeholder_avatar108)
								.transform(new GlideCircleTransform(activity))
								.into(imageView);
					}
				} else {
					imageView.setVisibility(View.INVISIBLE);
				}
			}
		} else {
			diggListView.setVisibility(View.GONE);
		}
	}

	/**
	 * Opens the like list for a key such as "note_42", unless restartApp returns true.
	 */
	class LikeListClickListener implements View.OnClickListener {
		String title;

		public LikeListClickListener(String title) {
			this.title = title;
		}

		@Override
		public void onClick(View v) {
			if (PendingStore.restartApp(activity)) {
				return;
			}
			Intent intent = CommonLikeActivity.newIntent(activity, title);
			activity.startActivity(intent);
		}
	}

	class RoleClickListener implements View.OnClickListener {

		private UserRole role;

		public RoleClickListener(UserRole role) {
			this.role = role;
		}

		@Override
		public void onClick(View v) {
			//未加入世界点击无效
			if (role != null && (activity.getInterestId2() == role.getInterestId() || CommonUtils.getCurrentInterestId(activity) != 1000L)) {
				Intent intent = RoleIntentFactory.createRoleIntent(activity, role.getId());
				activity.startActivity(intent);
			}
		}
	}

	/**
	 * Looks up every child view once and registers itself as the root view's tag, which getView
	 * relies on when it reuses a row.
	 */
	public class NoteViewHolder {
		public final View rootView;
		public final CircleImageView avatarView;
		public final ImageView pictureView;
		public final TextView diggView;
		public final TextView nameView;
		public final TextView userNameView;
		public final LinearLayout diggListView;
		public final TextView repostView;
		public final TextView infoView;
		public final TextView commentView;
		public final TagListView tagView;
		public LinearLayout tagLayout;	//标签布局
		public TextView labelView;
		public TextView worldTagView; //世界标签

		public NoteViewHolder(View rootView) {
			avatarView = (CircleImageView) rootView.findViewById(R.id.avatar);
			pictureView = (ImageView) rootView.findViewById(R.id.pack_img);
			diggView = (TextView) rootView.findViewById(R.id.tvDigg);
			nameView = (TextView) rootView.findViewById(R.id.note_name);
			userNameView = (TextView) rootView.findViewById(R.id.user_name);
			diggListView = (LinearLayout) rootView.findViewById(R.id.llDiggList);
			repostView = (TextView) rootView.findViewById(R.id.tvRepost);
			infoView = (TextView) rootView.findViewById(R.id.note_info);
			commentView = (TextView) rootView.findViewById(R.id.tvComment);
			labelView = (TextView) rootView.findViewById(R.id.tv_user_label);
			tagView = (TagListView) rootView.findViewById(R.id.tagview);
			worldTagView = (TextView) rootView.findViewById(R.id.tv_world_tag);
			tagLayout = (LinearLayout) rootView.findViewById(R.id.ll_tag);
			this.rootView = rootView;
			rootView.setTag(this);
		}
	}
}
