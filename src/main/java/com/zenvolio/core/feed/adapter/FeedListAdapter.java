/*
 * Turns a list of feed posts into ListView rows and handles every tap on them. getView picks one
 * of 17 row layouts from the type stored on each feed, reuses a FeedViewHolder kept in the row's
 * tag, fills the shared header through bindFeedCommon, and then calls one per-type binder. Header
 * controls store their row position as a tag and send clicks to onClick, which first sets
 * currentFeed; the like, cheer, play-out, chat and share flows then read that shared field. Likes
 * and cheers change the feed in memory before the request is sent, and the change is undone if the
 * server fails or the request errors.
 */
package com.zenvolio.core.feed.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.ResourceIds;
import com.zenvolio.core.activity.BaseActivity2;
import com.zenvolio.core.activity.InformActivity;
import com.zenvolio.core.bean.CommonCard;
import com.zenvolio.core.bean.Location;
import com.zenvolio.core.chat.activity.ChatActivity;
import com.zenvolio.core.config.Url;
import com.zenvolio.core.database.bean.Contact;
import com.zenvolio.core.database.handler.FeedHandler;
import com.zenvolio.core.feed.activity.FeedDetailActivity;
import com.zenvolio.core.feed.activity.FeedLikeListActivity;
import com.zenvolio.core.feed.activity.FeedListActivity;
import com.zenvolio.core.feed.bean.FeedContentAd;
import com.zenvolio.core.feed.bean.FeedContentImage;
import com.zenvolio.core.feed.bean.MyFeed;
import com.zenvolio.core.feed.bean.PlayOutBean;
import com.zenvolio.core.feed.fragment.FeedListFragment;
import com.zenvolio.core.feed.view.FeedShareDialog;
import com.zenvolio.core.image.glide.transform.GlideCircleTransform;
import com.zenvolio.core.network.restful.api.ApiParam;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.ApiResponse;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.network.restful.api.request.account.UserRole;
import com.zenvolio.core.network.restful.api.request.feed.ComnPraiseParam;
import com.zenvolio.core.network.restful.api.request.feed.Feed;
import com.zenvolio.core.network.restful.api.request.feed.FeedsCheerParam;
import com.zenvolio.core.network.restful.api.request.feed.FeedsCheerResponse;
import com.zenvolio.core.network.restful.api.request.feed.PlayOutInfoResponse;
import com.zenvolio.core.util.BroadcastSender;
import com.zenvolio.core.util.ClickableSpanTouchListener;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.GoodsIdCodec;
import com.zenvolio.core.util.GsonUtil;
import com.zenvolio.core.util.ScreenUtils;
import com.zenvolio.core.util.SpanUtil;
import com.zenvolio.core.util.TimeUtils;
import com.zenvolio.core.action.ActionDispatcher;
import com.zenvolio.core.role.RoleIntentFactory;
import com.zenvolio.core.view.CircleImageView;
import com.zenvolio.core.view.EditDialog;
import com.zenvolio.core.view.TextViewFixTouchConsume;
import com.zenvolio.core.view.dialog.ListDialog;
import com.zenvolio.core.view.dialog.TextDialog;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FeedListAdapter extends ArrayAdapter<MyFeed> implements OnClickListener {

	/**
	 * The context passed to the constructor is cast to BaseActivity2, so the adapter can only be
	 * built from that activity type; it is used for inflating, starting activities and sending
	 * requests.
	 */
	private BaseActivity2 activity;
	private LayoutInflater inflater;
	private Gson gson = GsonUtil.gson;
	private FeedListFragment fragment;
	/**
	 * Each of these two flags stays set while one like or cheer request is outstanding, so
	 * repeated taps send nothing until the callback clears it.
	 */
	private boolean praiseInFlight;
	private boolean cheerInFlight;
	private boolean adminMode;
	
	/**
	 * Feed of the row last tapped, set by onClick or by the repost listener before any action
	 * runs. The network callbacks read this field when they run, not when the request was sent.
	 */
	private MyFeed currentFeed;

    /**
     * Club values passed to SpanUtil.linkifyClubs; they are filled only when the context is a
     * FeedListActivity and otherwise keep 0 and null.
     */
    private long groupId;
    private int groupType;
    private String groupTag;

	/**
	 * Where the list is shown; onClick, deletion and the share dialog branch on it. It stays 0
	 * until setSource is called.
	 */
	private int source;

	/**
	 * Used on like-list avatars, whose tag holds a role id as a Long rather than a row position,
	 * so these clicks bypass the adapter's own onClick.
	 */
	private OnClickListener avatarClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			long roleId = (Long) v.getTag();
			Intent intent = RoleIntentFactory.createRoleIntent(activity, roleId);
			activity.startActivity(intent);
		}
	};

	/**
	 * Used on the "more" slot of the like list, whose tag holds the feed id as a Long; it opens
	 * the full list of likers for that feed.
	 */
	private OnClickListener likeListClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			long feedId = (Long) v.getTag();
			Intent intent = new Intent(activity, FeedLikeListActivity.class);
			intent.putExtra("feed_id", feedId);
			activity.startActivity(intent);
		}
	};

	/**
	 * Reads the club id, role and logo only from a FeedListActivity host; with any other
	 * BaseActivity2 the club fields keep their defaults.
	 */
	public FeedListAdapter(FeedListFragment fragment, Context context, int textViewResourceId,
						   List<MyFeed> objects) {
		super(context, textViewResourceId, objects);
		activity = (BaseActivity2) context;
		inflater = activity.getLayoutInflater();
		this.fragment = fragment;
		if (context instanceof FeedListActivity) {
			groupId = ((FeedListActivity) context).getClubId();
			groupType = ((FeedListActivity) context).getClubRole();
			groupTag = ((FeedListActivity) context).getClubLogo();
		}
	}

	/**
	 * Maps a feed's content type to a row view type from 0 to 16: text gives 1, video 2, card 14,
	 * ads 15 or 16, and images 3 to 13 by count and shape. Anything unknown, and an image feed
	 * with no images, gives 0, which renders as an empty placeholder row.
	 */
	public static int resolveViewType(MyFeed feed) {
		switch (feed.getFeedType()) {
			case 1:
				return 1;
			case 3:
				return 2;
			case 2:
				FeedContentImage feedImages = feed.getFeedContentImage();
				if (feedImages == null || feedImages.getImages() == null
						|| feedImages.getImages().length <= 0) {
					return 0;
				}
				return imageLayoutType(feedImages.getImages());
			case 8:
				return 14;
			case 9:
				FeedContentAd feedAd = feed.getFeedContentAd();
				if (feedAd.getAdType() == 1) {
					return 15;
				} else if (feedAd.getAdType() == 2) {
					return 16;
				} else {
					return 0;
				}
		}
		return 0;
	}

	/**
	 * Chooses an image layout from the count and the aspect ratio of the first image. For example,
	 * two images whose first is 800x600 give a scale of about 1.33 and type 4, while 600x800 gives
	 * 0.75 and type 5. Counts above 6 fall back to 0.
	 */
	private static int imageLayoutType(String[] images) {
		if (images.length == 1) {
			return 3;
		}

		if (images.length == 6) {
			return 13;
		}

		// When no size comes back, scale stays 1, so the wide variant is chosen (4, 6, 10 or 11).
		int[] wh = CommonUtils.getImageSize(images[0]);
		float scale = 1;
		if (wh != null) {
			scale = (float) wh[0] / (float) wh[1];
		}

		switch (images.length) {
			case 2:
				return scale >= 1 ? 4 : 5;
			case 3:
				return scale >= 1 ? 6 : 7;
			case 4:
				// Four images use three bands: 1.25 or more is wide (8), 0.84 or less is tall (9),
				// and anything between, such as 1.0, is near square (10).
				if (scale >= 1.25) {
					return 8;
				} else if (scale <= 0.84) {
					return 9;
				} else {
					return 10;
				}
			case 5:
				return scale >= 1 ? 11 : 12;
			default:
				return 0;
		}
	}

	/**
	 * A recycled row keeps its holder in the tag, and ListView reuses rows only within the same
	 * view type, so the holder found there matches viewType; a fresh row has no tag and gets a new
	 * holder.
	 */
	private FeedViewHolder getViewHolder(int viewType, View convertView) {

		FeedViewHolder viewHolder = (FeedViewHolder) convertView.getTag();

		if (viewHolder == null) {
			viewHolder = new FeedViewHolder(viewType, convertView);
			convertView.setTag(viewHolder);
		}

		return viewHolder;

	}

	/**
	 * Opens the detail screen with true as the second argument, while a tap on the row body passes
	 * false.
	 */
	private void openComments() {
		fragment.openFeedDetail(currentFeed, true);
	}

	/**
	 * 按 ImageView tag 中保存的“宽,高”构造图片地址
	 */
	private static String buildImageUrl(ImageView iv, String imgUrl) {
		// The ImageView tag must be a "width,height" string, for example "100,80", which becomes
		// formatImageUrl(url, 100f, 80f); a missing tag or a tag without a comma throws.
		String size = (String) iv.getTag();
		String[] s = size.split(",");
		return CommonUtils.formatImageUrl(imgUrl, Float.parseFloat(s[0]), Float.parseFloat(s[1]));
	}

	/**
	 * Holds the views of one row so they are looked up once per inflated row. Which fields are
	 * non-null depends on the view type it was built for.
	 */
	private class FeedViewHolder {

		// 头部信息
		public CircleImageView avatar;
		public TextView nameText;
		public TextView levelText;
		public TextView timeText;
		public TextView locationText;
		public TextView diggText;
		public TextView commentText;
		public TextView repostText;

		public TextView playTouText;
		public View playTouLayout;
		public ImageView shareButton;

		public LinearLayout bottomLayout;
		public TextView resendText;
		public TextView deleteText;

		// 文本
		public TextView textView;
		// 图片
		public ImageView pictureView;// 视屏这里也用其保存视屏封面

		public ImageView picture2;
		public ImageView picture3;
		public ImageView picture4;
		public ImageView picture5;
		public ImageView picture6;

		// 新闻
		public TextView titleText;
		public TextView contentText;
		public LinearLayout newsLayout;

		public View dividerView;
		public TextView diggNumberText;

		public View placeholderView;

		public View sendFailView;

		public LinearLayout diggListLayout;

		public LinearLayout rewardLayout;

		/**
		 * Header views are looked up only for types that show a header; rows of type 0, 15 and 16
		 * leave them null, so bindFeedCommon must not run for those types.
		 */
		public FeedViewHolder(int viewType, View view) {
			if (showsHeader(viewType)) {
				avatar = (CircleImageView) view.findViewById(ResourceIds.Id.ivAvatar);
				nameText = (TextView) view.findViewById(ResourceIds.Id.tvName);
				levelText = (TextView) view.findViewById(ResourceIds.Id.tvLevel);
				timeText = (TextView) view.findViewById(ResourceIds.Id.tvTime);
				locationText = (TextView) view.findViewById(ResourceIds.Id.tvLocation);
				diggText = (TextView) view.findViewById(ResourceIds.Id.tvDigg);
				commentText = (TextView) view.findViewById(ResourceIds.Id.tvComment);
				repostText = (TextView) view.findViewById(ResourceIds.Id.tvRepost);
				playTouText = (TextView) view.findViewById(ResourceIds.Id.tvPlayTou);
				playTouLayout = view.findViewById(ResourceIds.Id.LlPlayTou);
				playTouLayout.setVisibility(View.VISIBLE);

				shareButton = (ImageView) view.findViewById(ResourceIds.Id.ivShare);
				bottomLayout = (LinearLayout) view.findViewById(ResourceIds.Id.layoutBottom);
				resendText = (TextView) view.findViewById(ResourceIds.Id.tvReSend);
				deleteText = (TextView) view.findViewById(ResourceIds.Id.tvDelete);
				sendFailView = view.findViewById(ResourceIds.Id.feed_send_fail_v);

				dividerView = view.findViewById(ResourceIds.Id.itemDivider);

				diggListLayout = (LinearLayout) view.findViewById(ResourceIds.Id.llDiggList);

                rewardLayout = (LinearLayout) view.findViewById(ResourceIds.Id.ll_reward);
			}

			// The cases fall through on purpose so each layout collects every view below it. Type
			// 13 binds picture6 down to pictureView and textView, while type 4 or 5 binds only
			// picture2, pictureView and textView.
			switch (viewType) {
				case 0:
					placeholderView = new View(activity);
					break;

				// A card row (14) falls through to the video and text cases, so it also gets
				// pictureView and textView.
				case 14:
					titleText = (TextView) view.findViewById(ResourceIds.Id.tvTitle);
					contentText = (TextView) view.findViewById(ResourceIds.Id.tvContent);
					newsLayout = (LinearLayout) view.findViewById(ResourceIds.Id.llNewsContent);
				case 2:

					pictureView = (ImageView) view.findViewById(ResourceIds.Id.ivPicture);
				case 1:

					textView = (TextView) view.findViewById(ResourceIds.Id.tvText);
					textView.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
					break;
				case 13:

					picture6 = (ImageView) view.findViewById(ResourceIds.Id.ivPicture6);
				case 11:
				case 12:

					picture5 = (ImageView) view.findViewById(ResourceIds.Id.ivPicture5);
				case 8:
				case 9:
				case 10:

					picture4 = (ImageView) view.findViewById(ResourceIds.Id.ivPicture4);
				case 6:
				case 7:
					picture3 = (ImageView) view.findViewById(ResourceIds.Id.ivPicture3);
				case 4:
				case 5:
					picture2 = (ImageView) view.findViewById(ResourceIds.Id.ivPicture2);
				case 3:

					pictureView = (ImageView) view.findViewById(ResourceIds.Id.ivPicture);
					textView = (TextView) view.findViewById(ResourceIds.Id.tvText);
					textView.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
					break;
				// Ad rows bind their own image view and, for type 16, the title and like count;
				// they have no header, so only the divider comes from the shared ids.
				case 15:
					pictureView = (ImageView) view.findViewById(ResourceIds.Id.ivAdImage);
					dividerView = view.findViewById(ResourceIds.Id.itemDivider);
					break;
				case 16:
					pictureView = (ImageView) view.findViewById(ResourceIds.Id.ivAdImage);
					textView = (TextView) view.findViewById(ResourceIds.Id.tvGoodName);
					diggNumberText = (TextView) view.findViewById(ResourceIds.Id.tvDiggNumber);
					dividerView = view.findViewById(ResourceIds.Id.itemDivider);
					break;
				default:
			}
		}
	}

	/**
	 * Asks the user to confirm spending coin on the sender of currentFeed, showing that sender's
	 * avatar, name and gender badge.
	 */
	private void showPlayTouDialog(long coin) {
		final Dialog dialog = new Dialog(activity, ResourceIds.Styles.MyDialog);
		View dialogView = activity.getLayoutInflater().inflate(ResourceIds.LayoutRes.dialog_feed_playtou, null);
		dialog.setContentView(dialogView);

		CircleImageView pictureView = (CircleImageView) dialogView.findViewById(ResourceIds.Id.ivAvatar);
		String sendRoleAvatar = CommonUtils.formatImageUrl(currentFeed.getSenderImg(), getContext().getResources()
				.getDimensionPixelSize(ResourceIds.Dimens.avatar_size_medium), getContext().getResources().getDimensionPixelSize(ResourceIds.Dimens.avatar_size_medium));
		pictureView.setDrawableRightBottomResource(currentFeed.getSenderSex() == 1 ? ResourceIds.DrawableRes2.user_man
				: ResourceIds.DrawableRes2.user_woman);
		Glide.with(fragment).load(sendRoleAvatar).placeholder(ResourceIds.DrawableRes2.placeholder_avatar126)
				.bitmapTransform(new Transformation[]{new GlideCircleTransform(fragment.getActivity())}).into(pictureView);

		TextView nameText = (TextView) dialogView.findViewById(ResourceIds.Id.tvName);
		nameText.setText(currentFeed.getSenderName());

		Button btnConfirm = (Button) dialogView.findViewById(ResourceIds.Id.btnConfirm);
		// coin is a long, which %d accepts, so a need of 50 is shown as 50 in the button text.
		btnConfirm.setText(String.format("赠送%d莲花,求对方指导", coin));

		ImageView ivCancel = (ImageView) dialogView.findViewById(ResourceIds.Id.ivCancel);
		ivCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		btnConfirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Any exception from building the exchange request is printed and swallowed,
					// and the dialog is dismissed either way.
					sendCoinExchange(coin);
				} catch (Exception e) {
					e.printStackTrace();
				}
				dialog.dismiss();
			}
		});

		// The dialog is three fifths of the screen width, for example 648 px on a 1080 px display,
		// and its height wraps the content.
		dialog.getWindow().setLayout(CommonUtils.getDisplayMetrics(activity).widthPixels * 3 / 5,
				LayoutParams.WRAP_CONTENT);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialogInterface) {
			}
		});

		dialog.show();
	}

	/**
	 * Builds a dialog whose title shows the coins needed and the coins owned; its second button,
	 * tinted red, calls initContext on the application with this activity.
	 */
	private void showPlayTouConfirm(PlayOutBean playOutBean) {
		final TextDialog dialog = new TextDialog().create(activity);
		dialog.setTitle(playOutBean.getNeedCoin() + "莲花\n当前莲花：" + playOutBean.getCoin() + "");
		dialog.addButton("", new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}

		});
		dialog.addButton("", new OnClickListener() {
			@Override
			public void onClick(View v) {
				((BaseApplication) activity.getApplication()).initContext(activity);
			}
		}, activity.getResources().getColor(ResourceIds.ColorRes2.red));
	}

	/**
	 * Shared click handler for header controls and the ad like count. Every view routed here must
	 * carry its row position as an Integer tag, which also chooses currentFeed for the action.
	 */
	@Override
	public void onClick(View v) {

		int position = (Integer) v.getTag();
		currentFeed = getItem(position);

		// Resend and delete are handled before the local-feed check, because they are the only
		// actions that apply to a feed that has not reached the server yet.
		if (v.getId() == ResourceIds.Id.tvReSend) {
			fragment.sendFeed(currentFeed);
			return;
		} else if (v.getId() == ResourceIds.Id.tvDelete) {
			confirmDeleteFeed(currentFeed);
			return;
		} else if (currentFeed.isLocalFeed()) {
			if (currentFeed.isSendingFailure()) {
				CommonUtils.showToast(activity, "");
			} else {
				CommonUtils.showToast(activity, "");
			}
			return;
		}

		// The ad like count calls praiseFeed, while the header like button calls cheerFeed, which
		// uses a different request and counter.
		if (v.getId() == ResourceIds.Id.tvDiggNumber) {
			praiseFeed();
			return;
		} else if (v.getId() == ResourceIds.Id.tvDigg) {
			cheerFeed();
			return;
		} else if (v.getId() == ResourceIds.Id.tvComment) {
			openComments();
			return;
		} else if (v.getId() == ResourceIds.Id.tvPlayTou) {
			requestPlayOutInfo();
		} else if (v.getId() == ResourceIds.Id.ivShare) {
			// Decides whether the share menu offers delete or report. Source 1 allows only the
			// sender; sources 0, 2, 3 and 4 also allow an admin when the source is 2; any other
			// source always gets report.
			boolean isRelatedRole = false;
			switch (source) {
				case 1:
					isRelatedRole = (currentFeed.getSenderId() == BaseApplication.getCurrentUserRole(activity.getInterestId2()).getId());
					break;

				case 0:
				case 2:
				case 3:
				case 4:
					isRelatedRole = (currentFeed.getSenderId() == BaseApplication.getCurrentUserRole(activity.getInterestId2()).getId() ||
							(adminMode && source == 2));
					break;

				default:
					isRelatedRole = false;
					break;
			}

			final ListDialog dialog = new ListDialog().create(activity);
			if (isRelatedRole) {
				dialog.addItem("", new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						int currentSource = source;
						// Inside a FeedDetailActivity the activity deletes the feed itself;
						// anywhere else the fragment confirms, after a cast of the feed to Feed.
						if (activity instanceof FeedDetailActivity) {
							((FeedDetailActivity) activity).deleteFeed(currentFeed);
						} else {
							fragment.confirmDeleteFeed((Feed) currentFeed);
						}
					}
				});
			} else {
				dialog.addItem("", new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						Intent intent = new Intent(activity, InformActivity.class);
						intent.putExtra("type", 2);
						intent.putExtra("", String.valueOf(currentFeed.getFeedId()));
						activity.startActivity(intent);
					}
				});

			}
		} else if (v.getId() == ResourceIds.Id.ivAvatar) {
			Intent intent = RoleIntentFactory.createRoleIntent(activity, currentFeed.getSenderId());
			activity.startActivity(intent);
		}
	}

	/**
	 * The cases fall through so each layout loads every image slot from its highest index down to
	 * 1, then sets the text, then loads slot 0. For example, type 13 loads slots 5, 4, 3, 2 and 1
	 * and then 0; type 3 loads only slot 0.
	 */
	private void bindImageFeed(int viewType, FeedViewHolder viewHolder, MyFeed feed) {
		switch (viewType) {
			case 13:
				loadImage(viewHolder, feed.getFeedContentImage().getImages(), 5, true);
			case 11:
			case 12:
				loadImage(viewHolder, feed.getFeedContentImage().getImages(), 4, true);
			case 8:
			case 9:
			case 10:
				loadImage(viewHolder, feed.getFeedContentImage().getImages(), 3, true);
			case 6:
			case 7:
				loadImage(viewHolder, feed.getFeedContentImage().getImages(), 2, true);
			case 4:
			case 5:
				loadImage(viewHolder, feed.getFeedContentImage().getImages(), 1, true);
			// The text is cleared as well as hidden, so a recycled row never keeps text from
			// another feed.
			case 3:
				// 图文混排要分清显示和不显示；
				if (feed.getFeedContentImage() == null || TextUtils.isEmpty(feed.getFeedContentImage().getText())) {
					viewHolder.textView.setVisibility(View.GONE);
					viewHolder.textView.setText("");
				} else {
					viewHolder.textView.setText(SpanUtil.linkifyClubs(feed.getFeedContentImage().getText(),
							activity, groupId, groupType, groupTag));
					viewHolder.textView.setOnTouchListener(new ClickableSpanTouchListener());
					viewHolder.textView.setVisibility(View.VISIBLE);
				}

				loadImage(viewHolder, feed.getFeedContentImage().getImages(), 0, true);
			default:
				break;
		}
	}

	/**
	 * Slot loc maps to pictureView, picture2 and so on up to picture6, so loc must be below both
	 * the number of image paths and 6.
	 */
	private void loadImage(FeedViewHolder viewHolder, String[] imagePaths, int loc,
						   boolean forList) {

		ImageView[] views = new ImageView[] { viewHolder.pictureView, viewHolder.picture2,
				viewHolder.picture3, viewHolder.picture4, viewHolder.picture5, viewHolder.picture6 };
		if (imagePaths[loc].startsWith("http")) {
			String url = buildImageUrl(views[loc], imagePaths[loc]);
			Glide.with(fragment).load(url).diskCacheStrategy(DiskCacheStrategy.ALL)
					.placeholder(ResourceIds.ColorRes2.default_img).centerCrop().into(views[loc]);
		} else {
			Glide.with(fragment).load("file://" + imagePaths[loc]).placeholder(ResourceIds.ColorRes2.default_img).centerCrop()
					.into(views[loc]);
		}

		if (forList) {
			setImageClick(views, loc, imagePaths);
		}
	}

	/**
	 * Fills the header and footer that all content rows share: avatar, name, label, time,
	 * location, counts, play-out, reward and send-failure state. It returns without work when the
	 * holder or the feed is null.
	 */
	private void bindFeedCommon(FeedViewHolder holder, MyFeed feed,
								int position) {
		if (holder == null || feed == null)
			return;

		bindRoles(holder.diggListLayout, feed);

		String avatarUrl = CommonUtils.formatImageUrl(feed.getSenderImg(),
				getContext().getResources().getDimensionPixelSize(ResourceIds.Dimens.avatar_size_medium),
				getContext().getResources().getDimensionPixelSize(ResourceIds.Dimens.avatar_size_medium));
		holder.avatar.setDrawableRightBottomResource(feed.getSenderSex() == 1
				? ResourceIds.DrawableRes2.user_man : ResourceIds.DrawableRes2.user_woman);
		Glide.with(fragment).load(avatarUrl).placeholder(ResourceIds.DrawableRes2.placeholder_avatar126)
				.bitmapTransform(new Transformation[]{new GlideCircleTransform(fragment.getActivity())}).into(holder.avatar);

		// Screens 480 px wide or narrower use the smaller maximum name width so the name leaves
		// room for the rest of the header.
		if (ScreenUtils.getScreenWidth() <= 480) {
			holder.nameText.setMaxWidth(activity.getResources().getDimensionPixelSize(ResourceIds.Dimens.feed_name_width_small));
		} else {
			holder.nameText.setMaxWidth(activity.getResources().getDimensionPixelSize(ResourceIds.Dimens.feed_name_width_large));
		}
		holder.nameText.setText(feed.getSenderName());
		if (TextUtils.isEmpty(feed.getSenderLabel())) {
			holder.levelText.setVisibility(View.GONE);
		} else {
			holder.levelText.setVisibility(View.VISIBLE);
			holder.levelText.setText(feed.getSenderLabel());
		}
		holder.timeText.setText(TimeUtils.formatTime(feed.getFeedTime()));
		// The location is a JSON string parsed with Gson; when it is absent or parses to null, the
		// location line is hidden.
		Location loc = null;
		if (feed.getLocation() != null) {
			loc = gson.fromJson(feed.getLocation(), Location.class);
		}
		if (loc == null) {
			holder.locationText.setVisibility(View.GONE);
		} else {
			holder.locationText.setText(loc.address);
			holder.locationText.setVisibility(View.VISIBLE);
		}
		holder.diggText.setSelected(feed.isPraiseByMe());
		if (feed.getPraiseNum() > 0) {
			holder.diggText.setText(feed.getPraiseNum() + "");
		} else {
			holder.diggText.setText("");
		}

		if (feed.getRelpyNum() > 0) {
			holder.commentText.setText(feed.getRelpyNum() + "");
		} else {
			holder.commentText.setText("");
		}

		// The play-out control is hidden on the user's own posts, so a user cannot send coins to
		// their own role.
		if (feed.getSenderId() == BaseApplication.getCurrentUserRole(activity.getInterestId2()).getId()) {
			holder.playTouLayout.setVisibility(View.GONE);
		} else {
			holder.playTouLayout.setVisibility(View.VISIBLE);
		}

		// Each control gets its row position as a tag because onClick reads it to find the feed; a
		// recycled row is re-tagged here on every bind.
		holder.diggText.setTag(position);
		holder.commentText.setTag(position);
		holder.repostText.setTag(position);

		holder.playTouText.setTag(position);
		holder.shareButton.setTag(position);

		holder.avatar.setTag(position);
		holder.resendText.setTag(position);
		holder.sendFailView.setTag(position);
		holder.deleteText.setTag(position);

		holder.diggText.setOnClickListener(this);
		holder.playTouText.setOnClickListener(this);
		holder.commentText.setOnClickListener(this);
		holder.shareButton.setOnClickListener(this);
		holder.avatar.setOnClickListener(this);
		holder.resendText.setOnClickListener(this);
		holder.deleteText.setOnClickListener(this);

		// This listener captures the bound feed for its local check but still reads the position
		// tag to set currentFeed before the share dialog opens.
		holder.repostText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                if (feed.isLocalFeed()) {
					if (feed.isSendingFailure()) {
						CommonUtils.showToast(activity, "");
					} else {
						CommonUtils.showToast(activity, "");
					}
                } else {
                    int position = (Integer) view.getTag();
                    currentFeed = getItem(position);
                    openShareDialog();
                }
            }
        });

        // Only feeds whose reward value is 1 show the reward button; it asks for a number and
        // sends that many coins to the sender through the fragment.
        if (feed.getReward() == 1) {
            holder.rewardLayout.setVisibility(View.VISIBLE);
            holder.rewardLayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    final EditDialog dialog = new EditDialog(activity);
                    dialog.show();
                    dialog.getEdit().setInputType(InputType.TYPE_CLASS_NUMBER);
                    dialog.getEdit().setHint("");
                    dialog.setTitle("");
                    dialog.setOnClickListener(new EditDialog.ViewOnClickListener() {

                        @Override
                        public void onClick(String str) {
                            if (TextUtils.isEmpty(str)) {
                                Toast.makeText(activity, "", Toast.LENGTH_SHORT).show();
                            } else {
                                // The input type is numeric, so the text parses with
                                // Integer.valueOf; empty input shows a toast and sends nothing.
                                fragment.exchangeCoins(Integer.valueOf(str), feed.getSenderId());
                            }
                        }
                    });
                }
            });
        } else {
            holder.rewardLayout.setVisibility(View.GONE);
        }

        // A failed send hides the share button and shows the failure view in its place.
        if (feed.isSendingFailure()) {
			holder.shareButton.setVisibility(View.GONE);
			holder.sendFailView.setVisibility(View.VISIBLE);
		} else {
			holder.shareButton.setVisibility(View.VISIBLE);
			holder.sendFailView.setVisibility(View.GONE);
		}

	}

	/**
	 * Asks before deleting; on confirm the feed leaves the adapter first, then the row is deleted
	 * from the local store for the current role and source, and a profile update broadcast is
	 * sent.
	 */
	private void confirmDeleteFeed(final MyFeed feed) {
		final TextDialog dialog = new TextDialog();
		dialog.create(activity).setTitle("删除此动态？")
				.addButton("", new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				}).addButton("", new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				remove(feed);
				notifyDataSetChanged();
				FeedHandler.deleteFeedByFeedId2(feed.getFeedId(), BaseApplication.getCurrentUserRole(activity.getInterestId2()).getId(), source);
				BroadcastSender.sendProfileUpdate();
			}
		});
	}

	/**
	 * Video rows show optional text and a cover; a cover starting with "http" is fetched at
	 * 333x158 with disk caching, and any other cover is loaded as a local File. Tapping the cover
	 * plays the video.
	 */
	private void bindVideoFeed(FeedViewHolder holder, MyFeed feed) {

		if (!TextUtils.isEmpty(feed.getFeedContentVideo().getText())) {
			holder.textView.setVisibility(View.VISIBLE);
			holder.textView.setText(SpanUtil.linkifyClubs(feed.getFeedContentVideo().getText(),
					activity, groupId, groupType, groupTag));
			holder.textView.setOnTouchListener(new ClickableSpanTouchListener());
		} else {
			holder.textView.setVisibility(View.GONE);
		}

		if (feed.getFeedContentVideo().getVideoImage().startsWith("http")) {
			String url = CommonUtils.formatImageUrl(feed.getFeedContentVideo().getVideoImage(), 333.0F, 158.0F);
			Glide.with(fragment).load(url).diskCacheStrategy(DiskCacheStrategy.ALL)
					.placeholder(ResourceIds.ColorRes2.default_img).centerCrop().into(holder.pictureView);
		} else {
			Glide.with(fragment).load(new File(feed.getFeedContentVideo().getVideoImage())).placeholder(ResourceIds.ColorRes2.default_img).centerCrop().into(holder.pictureView);
		}
		holder.pictureView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				CommonUtils.playVideo(activity, feed.getFeedContentVideo().getVideoUrl(), feed
						.getFeedContentVideo().getVideoImage(), feed.getFeedContentVideo()
						.getDuration(), true);
			}
		});

	}

	/**
	 * Fills an ad of type 16: image when present, title, and a like count that stays blank at
	 * zero. The count is routed to onClick with its position, which then calls praiseFeed.
	 */
	private void bindAdFeed(FeedViewHolder holder, MyFeed feed, int position) {

		if (!TextUtils.isEmpty(feed.getFeedContentAd().getImg())) {
			Glide.with(fragment).load(feed.getFeedContentAd().getImg())
					.placeholder(ResourceIds.ColorRes2.default_img).centerCrop().into(holder.pictureView);
		}

		holder.textView.setText(feed.getFeedContentAd().getTitle());

		if (feed.getFeedContentAd().getPraiseNum() > 0) {
			holder.diggNumberText.setText(feed.getFeedContentAd().getPraiseNum() + "");
		} else {
			holder.diggNumberText.setText("");
		}
		holder.diggNumberText.setSelected(feed.getFeedContentAd().getIsPraise());

		// This tag lets the shared onClick resolve which ad was liked.
		holder.diggNumberText.setTag(position);
		holder.diggNumberText.setOnClickListener(this);

	}

	/**
	 * Ads of type 15 show only their image, and only when the image address is not empty.
	 */
	private void bindAdImage(FeedViewHolder holder, MyFeed feed) {
		if (!TextUtils.isEmpty(feed.getFeedContentAd().getImg())) {
			Glide.with(fragment).load(feed.getFeedContentAd().getImg())
					.placeholder(ResourceIds.ColorRes2.default_img).centerCrop().into(holder.pictureView);
		}
	}

	/**
	 * Card rows show an image at 96.67x96.67, optional text, a title and a description; tapping
	 * the news block opens the card's action.
	 */
	private void bindCardFeed(FeedViewHolder holder, final MyFeed feed) {

		String url = CommonUtils.formatImageUrl(feed.getFeedContentCard().getImage(), 96.67F, 96.67F);

		// When formatting gives an empty address, the placeholder colour itself is loaded so the
		// recycled image view is still reset.
		if (!TextUtils.isEmpty(url)) {
			Glide.with(fragment).load(url).placeholder(ResourceIds.ColorRes2.default_img)
					.centerCrop().into(holder.pictureView);
		} else {
			Glide.with(fragment).load(Integer.valueOf(ResourceIds.ColorRes2.default_img))
					.placeholder(ResourceIds.ColorRes2.default_img).centerCrop().into(holder.pictureView);
		}

		if (TextUtils.isEmpty(feed.getFeedContentCard().getText())) {
			holder.textView.setVisibility(View.GONE);
		} else {
			holder.textView.setVisibility(View.VISIBLE);
			holder.textView.setText(SpanUtil.linkifyClubs(feed.getFeedContentCard().getText(),
					activity, groupId, groupType, groupTag));
			holder.textView.setOnTouchListener(new ClickableSpanTouchListener());
		}

		holder.titleText.setText(feed.getFeedContentCard().getTitle());
		holder.contentText.setText(feed.getFeedContentCard().getDescr());

		holder.newsLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				openCard(feed);
			}
		});
	}

	/**
	 * Makes slot loc open the image viewer on the whole post, starting at that image. It needs a
	 * view with a size tag for every remote image index, so images beyond the layout's slots
	 * cannot be handled.
	 */
	private void setImageClick(ImageView[] views, int loc, final String[] images) {

		final String[] backupImages = new String[images.length];
		final String[] imagePaths = images.clone();

		for (int i = 0; i < images.length; ++i) {
			if (images[i].startsWith("http")) {
				backupImages[i] = buildImageUrl(views[i], images[i]);
			} else {
				imagePaths[i] = "file://" + images[i];
			}
		}
		views[loc].setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				CommonUtils.openImageViewer(activity, backupImages, imagePaths, loc, true);
			}
		});
	}

	/**
	 * Reads the type stored on the feed rather than computing it here, so that value must already
	 * be set and lie in 0 to 16.
	 */
	@Override
	public int getItemViewType(int position) {
		return getItem(position).getViewType();
	}

	/**
	 * Covers view types 0 through 16; ListView needs every value from getItemViewType to be below
	 * this count.
	 */
	@Override
	public int getViewTypeCount() {
		return 17;
	}

	/**
	 * Type 0 placeholders and both ad types have no header, so no header views are bound or filled
	 * for them.
	 */
	private boolean showsHeader(int viewType) {
		return viewType != 0 && viewType != 15 && viewType != 16;
	}

	/**
	 * Builds a Contact from the sender of currentFeed and opens a chat with it; the from and type
	 * extras are both 1.
	 */
	private void openChat() {
		Contact contact = new Contact();
		contact.setId(currentFeed.getSenderId());
		contact.setUserId(currentFeed.getSenderUid());
		contact.setImgPath(currentFeed.getSenderImg());
		contact.setNickename(currentFeed.getSenderName());
		Intent intent = new Intent(activity, ChatActivity.class);
		intent.putExtra("from", 1);
		intent.putExtra("contact", contact);
		intent.putExtra("type", 1);
		activity.startActivity(intent);
	}

	/**
	 * Copies the feed's card fields into a CommonCard and passes it to ActionDispatcher, which
	 * takes over from there.
	 */
	private void openCard(MyFeed feed) {
		CommonCard card = new CommonCard();
		card.setCardType(feed.getFeedContentCard().getType());
		card.setCardTitle(feed.getFeedContentCard().getTitle());
		card.setCardDescr(feed.getFeedContentCard().getDescr());
		card.setCardImage(feed.getFeedContentCard().getImage());
		card.setCardClick(feed.getFeedContentCard().getClick());
		ActionDispatcher.dispatch(activity, card);
	}

	/**
	 * New rows are created by view type and recycled rows are rebound; binding always runs after
	 * the holder is fetched, so a recycled row shows only the current feed.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final int viewType = getItemViewType(position);

		// The white background is set only when a row is created, because a recycled row already
		// has it.
		if (convertView == null) {
			switch (viewType) {
				case 0:
					convertView = new View(activity);
					break;
				case 1:
					convertView = inflater.inflate(ResourceIds.LayoutRes.feed_list_item_text, null);
					break;
				case 2:
					convertView = inflater.inflate(ResourceIds.LayoutRes.feed_list_item_video, null);
					break;
				case 3:
					convertView = inflater.inflate(ResourceIds.LayoutRes.feed_list_item_picture1, null);
					break;
				case 4:
					convertView = inflater.inflate(ResourceIds.LayoutRes.feed_list_item_picture2_type1, null);
					break;
				case 5:
					convertView = inflater.inflate(ResourceIds.LayoutRes.feed_list_item_picture2_type2, null);
					break;
				case 6:
					convertView = inflater.inflate(ResourceIds.LayoutRes.feed_list_item_picture3_type1, null);
					break;
				case 7:
					convertView = inflater.inflate(ResourceIds.LayoutRes.feed_list_item_picture3_type2, null);
					break;
				case 8:
					convertView = inflater.inflate(ResourceIds.LayoutRes.feed_list_item_picture4_type1, null);
					break;
				case 9:
					convertView = inflater.inflate(ResourceIds.LayoutRes.feed_list_item_picture4_type2, null);
					break;
				case 10:
					convertView = inflater.inflate(ResourceIds.LayoutRes.feed_list_item_picture4_type3, null);
					break;
				case 11:
					convertView = inflater.inflate(ResourceIds.LayoutRes.feed_list_item_picture5_type1, null);
					break;
				case 12:
					convertView = inflater.inflate(ResourceIds.LayoutRes.feed_list_item_picture5_type2, null);
					break;
				case 13:
					convertView = inflater.inflate(ResourceIds.LayoutRes.feed_list_item_picture6, null);
					break;

				case 14:
					convertView = inflater.inflate(ResourceIds.LayoutRes.feed_list_item_cards, null);
					break;
				case 15:
					convertView = inflater.inflate(ResourceIds.LayoutRes.feed_list_item_ad1, null);
					break;
				case 16:
					convertView = inflater.inflate(ResourceIds.LayoutRes.feed_list_item_ad2, null);
					break;
			}
			// A type outside 0 to 16 leaves convertView null, and getViewHolder then fails on it.
			if (convertView != null) {
				convertView.setBackgroundColor(activity.getResources().getColor(ResourceIds.ColorRes2.white));
			}
		}
		FeedViewHolder viewHolder = getViewHolder(viewType, convertView);
		final MyFeed feed = getItem(position);

		if (convertView != null) {
			// A tap anywhere on the row body opens the feed detail with false, unlike a tap on the
			// comment count.
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					fragment.openFeedDetail(feed,false);
				}
			});
		}

		// The last row hides its divider so the list ends without a trailing line; each other row
		// shows it again after recycling.
		if (viewHolder.dividerView != null) {
			if (position == (getCount() - 1)) {
				viewHolder.dividerView.setVisibility(View.GONE);
			} else {
				viewHolder.dividerView.setVisibility(View.VISIBLE);
			}
		}

		// Header binding runs before the content binders, so shared counts are set whatever the
		// row's content type.
		if (showsHeader(viewType)) {
			bindFeedCommon(viewHolder, feed, position);
		}

		switch (viewType) {
			case 0:
				break;

			case 1:

				Spanned span = SpanUtil.linkifyClubs(feed.getFeedContentText()
						.getText(), activity, groupId, groupType, groupTag);

				viewHolder.textView.setVisibility(View.VISIBLE);
				viewHolder.textView.setText(span);
				viewHolder.textView.setOnTouchListener(new ClickableSpanTouchListener());
				break;
			case 2:
				bindVideoFeed(viewHolder, feed);
				break;
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
			case 12:
			case 13:
				bindImageFeed(viewType, viewHolder, feed);
				break;
			case 14:
				bindCardFeed(viewHolder, feed);
				break;
			case 15:
				bindAdImage(viewHolder, feed);
				break;
			case 16:
				bindAdFeed(viewHolder, feed, position);
				break;
		}

		return convertView;
	}

	/**
	 * Shows liker avatars in a row whose first child is not a slot, so slots are children 1 to
	 * childCount − 1. For example, with 7 children there are 6 slots; with 8 roles and 10 likes
	 * the sixth slot shows the "more" icon and the first five show avatars.
	 */
	private void bindRoles(LinearLayout diggListLayout, MyFeed feed) {

		List<UserRole> roles = feed.getRoles();
		if (roles == null || roles.size() <= 0) {
			diggListLayout.setVisibility(View.GONE);
		} else {
			diggListLayout.setVisibility(View.VISIBLE);

			// The layout must have at least one child before the slots, because the count and the
			// index both skip child 0.
			int canShow = diggListLayout.getChildCount() - 1;
			for (int i = 0; i < canShow; ++i) {
				ImageView iv = (ImageView) diggListLayout.getChildAt(i + 1);
				if (i < roles.size()) {
					iv.setVisibility(View.VISIBLE);
					// Only the last slot can become "more", and only when the like count is above
					// the number of slots; with a count at or below that, the last slot shows a
					// role.
					if (i == (diggListLayout.getChildCount() - 2)
							&& feed.getPraiseNum() > canShow) {
						iv.setTag(feed.getFeedId());
						iv.setOnClickListener(likeListClickListener);
						iv.setImageResource(ResourceIds.DrawableRes2.feed_list_more_normal);
					} else {
						UserRole role = roles.get(i);
						iv.setTag(Long.valueOf(role.getId()));
						iv.setOnClickListener(avatarClickListener);
						Glide.with((Activity) activity)
								.load(CommonUtils.formatImageUrl(role.getImgPath(), 30.34F, 30.34F))
								.placeholder(ResourceIds.DrawableRes2.placeholder_avatar108)
								.bitmapTransform(new Transformation[]{new GlideCircleTransform(activity)})
								.into(iv);
					}
				} else {
					// Unused slots are INVISIBLE instead of GONE, so the avatars keep their
					// positions across rows.
					iv.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	/**
	 * Keeps the current role's entry in currentFeed's liker list in step with a like: praising
	 * adds the role at the front when absent, and unpraising removes it when present. A null list
	 * is first replaced by an empty one.
	 */
	private void updateSelfInRoles(boolean praise) {
		if (currentFeed.getRoles() == null) {
			currentFeed.setRoles(new ArrayList<UserRole>());
		}
		boolean exists = false;
		for (Iterator<UserRole> iter = currentFeed.getRoles().iterator(); iter.hasNext(); ) {
			UserRole ur = iter.next();
			if (ur.getId() == BaseApplication.getCurrentUserRole(activity.getInterestId2()).getId()) {
				exists = true;
				if (!praise) {
					iter.remove();
				}
				break;
			}
		}
		// Adding at index 0 puts the user's own avatar first in the like row.
		if (!exists && praise) {
			currentFeed.getRoles().add(0, BaseApplication.getCurrentUserRole(activity.getInterestId2()));
		}
	}

	/**
	 * Opens the share dialog for currentFeed, passing the source and adminMode so it can apply the
	 * same rules.
	 */
	private void openShareDialog() {
		FeedShareDialog dialog = new FeedShareDialog();
		dialog.show(fragment, activity, currentFeed, source, adminMode);
	}

	/**
	 * Likes an ad feed optimistically: the count rises at once and falls back if the server
	 * reports failure or the request errors. Feeds without an ad, and ads already liked, send
	 * nothing.
	 */
	private void praiseFeed() {
		if (praiseInFlight) {
			return;
		}

		// The flag is set before markAdPraised so a second tap during the request returns at the
		// guard above.
		if (currentFeed.getFeedContentAd() != null && !currentFeed.getFeedContentAd().getIsPraise()) {
			praiseInFlight = true;
			markAdPraised();
			ComnPraiseParam param = new ComnPraiseParam(BaseApplication.getAccessToken());
			param.setApiIid(BaseApplication.getCurrentUserRole(activity.getInterestId2()).getInterestId());
			param.setApiRid(BaseApplication.getCurrentUserRole(activity.getInterestId2()).getId());
			param.setApiKeyPoint(currentFeed.getFeedId() + "");

			ApiRequest request = new ApiRequest<>(param,
					new MyResponseListener(activity) {
						public void onPraiseResponse(ApiResponse response) {
							super.onResponse(response);
							// The flag is cleared before the success check, so a failed request
							// still allows another try.
							praiseInFlight = false;
							if (response.isSuccess()) {
								notifyDataSetChanged();
							} else {
								unmarkAdPraised();
							}
						}

						@Override
						public void onResponse(Object response) {
							onPraiseResponse((ApiResponse) response);
						}
					}, new MyResponseErrorListener(activity) {
				@Override
				public void onErrorResponse(VolleyError error) {
					super.onErrorResponse(error);
					praiseInFlight = false;
					unmarkAdPraised();
				}
			});
			activity.sendRequest(request, false);
		}
	}

	/**
	 * Cheers a feed optimistically. For example, a count of 4 shows 5 at once and returns to 4 if
	 * the request fails; a feed already cheered by the user, or one with a request pending, sends
	 * nothing.
	 */
	private void cheerFeed() {
		if (currentFeed.isPraiseByMe() || cheerInFlight) {
			return;
		}
		// The local state changes before the request is sent so the tap shows at once; the
		// callbacks below undo it.
		cheerInFlight = true;
		applyPraise();
		FeedsCheerParam param = new FeedsCheerParam(BaseApplication.getAccessToken());
		param.setApiFeedId(currentFeed.getFeedId());
		ApiRequest request = new ApiRequest<>(
				param, new MyResponseListener(activity) {
			public void onCheerResponse(FeedsCheerResponse response) {
				super.onResponse(response);
				cheerInFlight = false;
				if (response.isSuccess()) {
					notifyDataSetChanged();
				} else {
					// A server failure and a network error both call revertPraise, so the count
					// and liker list go back to what they were before the tap.
					revertPraise();
				}
			}

			@Override
			public void onResponse(Object response) {
				onCheerResponse((FeedsCheerResponse) response);
			}
		}, new MyResponseErrorListener(activity) {
			@Override
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);
				cheerInFlight = false;
				revertPraise();
			}
		});
		activity.sendRequest(request, false);
	}

	/**
	 * Marks currentFeed as cheered by the user, adds one to the count, puts the user at the front
	 * of the likers and redraws. revertPraise undoes each of these steps.
	 */
	private void applyPraise() {
		currentFeed.setPraiseByMe(true);
		currentFeed.setPraiseNum(currentFeed.getPraiseNum() + 1);
		updateSelfInRoles(true);
		notifyDataSetChanged();
	}

	/**
	 * Assumes applyPraise ran earlier for the same feed; it subtracts one, clears the flag and
	 * removes the user from the likers.
	 */
	private void revertPraise() {
		currentFeed.setPraiseByMe(false);
		currentFeed.setPraiseNum(currentFeed.getPraiseNum() - 1);
		updateSelfInRoles(false);
		notifyDataSetChanged();
	}

	/**
	 * Applies only to an ad not yet liked, so calling it twice raises the count once.
	 */
	private void markAdPraised() {
		if (currentFeed.getFeedContentAd() != null && !currentFeed.getFeedContentAd().getIsPraise()) {
			currentFeed.getFeedContentAd().setIsPraise(true);
			currentFeed.getFeedContentAd().setPraiseNum(currentFeed.getFeedContentAd().getPraiseNum() + 1);
			notifyDataSetChanged();
		}
	}

	/**
	 * Applies only to an ad marked as liked, so a repeated call cannot push the count down twice.
	 */
	private void unmarkAdPraised() {
		if (currentFeed.getFeedContentAd() != null && currentFeed.getFeedContentAd().getIsPraise()) {
			currentFeed.getFeedContentAd().setIsPraise(false);
			currentFeed.getFeedContentAd().setPraiseNum(currentFeed.getFeedContentAd().getPraiseNum() - 1);
			notifyDataSetChanged();
		}
	}

	/**
	 * Should be set before rows are clicked, because the share, delete and report choices read it
	 * at click time.
	 */
	public void setSource(int source) {
		this.source = source;
	}

	public void setAdminMode(boolean adminMode) {
		this.adminMode = adminMode;
	}

	/**
	 * Asks the server how contacting the sender of currentFeed should proceed, passing the current
	 * interest, the user's role and the sender's id. The response decides between chatting at
	 * once, buying with coins or showing that the balance is short.
	 */
	private void requestPlayOutInfo() {
		ApiParam param = new ApiParam(BaseApplication.getAccessToken());
		param.setUrl(Url.GET_PLAY_OUT_URL);
		param.setResponseClazz(PlayOutInfoResponse.class);
		param.putParam("", activity.getInterestId2());
		param.putParam("baseRoleId", BaseApplication.getCurrentUserRole(activity.getInterestId2()).getId());
		param.putParam("", currentFeed.getSenderId());
		ApiRequest request = new ApiRequest<>(param, new MyResponseListener(activity) {
			public void onPlayOutResponse(PlayOutInfoResponse playOutInfoResponse) {
				super.onResponse(playOutInfoResponse);
				// When isT1 is false, the need and the balance are compared: for example, a need
				// of 50 with 30 coins shows the shortfall dialog, while 50 with 80 shows the
				// purchase dialog for 50.
				if (playOutInfoResponse.isSuccess()) {
					if (!playOutInfoResponse.isT1()) {
						// 展示或不展示confirm对话框
						if (playOutInfoResponse.getT2().getNeedCoin() > playOutInfoResponse.getT2().getCoin()) {
							showPlayTouConfirm(playOutInfoResponse.getT2());
						} else {
							showPlayTouDialog(playOutInfoResponse.getT2().getNeedCoin());
						}
					} else {
						openChat();
					}
				}
			}

			@Override
			public void onResponse(Object response) {
				onPlayOutResponse((PlayOutInfoResponse) response);
			}
		}, new MyResponseErrorListener(activity) {
			@Override
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);
			}
		});
		activity.sendRequest(request, true);
	}

	/**
	 * Asks the server to spend coin coins toward the sender of currentFeed; on success a toast is
	 * shown and the chat with that sender opens.
	 */
	private void sendCoinExchange(final long coin) throws Exception {
		ApiParam param = new ApiParam(BaseApplication.getAccessToken());
		param.setUrl(Url.EX_CHANGE_URL);
		param.setResponseClazz(ApiResponse.class);
		// The string joins the user's uid, role id, the current time in milliseconds and the coin
		// amount with nothing between them; its encoded form is sent as the secret parameter.
		String accessToken = BaseApplication.getCurrentUserRole(activity.getInterestId2()).getUid() + ""
				+ BaseApplication.getCurrentUserRole(activity.getInterestId2()).getId() + "" + System.currentTimeMillis() + "" + coin;
		String secret = GoodsIdCodec.encode(accessToken, "");
		param.putParam("secret", secret);
		param.putParam("channel", "guide");
		param.putParam("", BaseApplication.getCurrentUserRole(activity.getInterestId2()).getId());
		param.putParam("", currentFeed.getSenderId());
		param.putParam("coinNum", coin);
		ApiRequest request = new ApiRequest<>(param, new MyResponseListener(activity) {
			public void onCoinExchangeResponse(ApiResponse response) {
				super.onResponse(response);
				// Only a successful response shows the toast and opens the chat; a failure gets no
				// extra handling beyond the base listener.
				if (response.isSuccess()) {
					CommonUtils.showToast(activity, "已添加好友成功，可在私信界面寻求指导");
					openChat();
				}
			}

			@Override
			public void onResponse(Object response) {
				onCoinExchangeResponse((ApiResponse) response);
			}
		}, new MyResponseErrorListener(activity) {
			@Override
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);
			}
		});
		activity.sendRequest(request, false);
	}
}
