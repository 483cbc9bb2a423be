/*
 * Binds a list of MyFeed items to list rows, with one of 17 row layouts per item picked by the
 * item's own view type. getView inflates the layout for a new row, caches its child views in a
 * ViewHolder stored as the row's tag, binds the sender bar through bindFeedCommon, and then binds
 * the content for the type. Taps on shared controls go through the adapter's single onClick, which
 * reads the row position from the view's tag and stores that item in currentFeed. The praise,
 * cheer, play-out, coin-exchange and chat flows all read that shared field. Likes are shown on
 * screen before the request is sent and rolled back when it fails, while a pending flag ignores
 * repeated taps.
 */
package com.zenvolio.core.feed.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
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
import com.zenvolio.core.feed.bean.MyFeed;
import com.zenvolio.core.feed.bean.PlayOutBean;
import com.zenvolio.core.image.glide.transform.GlideCircleTransform;
import com.zenvolio.core.network.restful.api.ApiParam;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.ApiResponse;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.network.restful.api.request.account.UserRole;
import com.zenvolio.core.network.restful.api.request.feed.ComnPraiseParam;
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
import com.zenvolio.core.view.TextViewFixTouchConsume;
import com.zenvolio.core.view.dialog.ListDialog;
import com.zenvolio.core.view.dialog.TextDialog;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FeedAdapter extends ArrayAdapter<MyFeed> implements View.OnClickListener {

    /**
     * Host screen, used for inflating, image loading, dialogs and sending requests; the
     * constructor casts the context to it, so any other context type throws ClassCastException.
     */
    private BaseActivity2 activity;
    private Gson gson = GsonUtil.gson;
    private LayoutInflater inflater;
    /**
     * Chooses the rule for offering delete rather than report in the share menu, and is passed to
     * FeedHandler when an item is deleted.
     */
    private int feedMode;
    /**
     * True while an ad praise request is in flight; praiseFeed returns at once while it is set, so
     * repeated taps send only one request.
     */
    private boolean praisePending;
    /**
     * True while a cheer request is in flight; cheerFeed ignores taps until the response or error
     * clears it.
     */
    private boolean cheerPending;
    private FeedActionListener actionListener;
    /**
     * Item most recently targeted by a tap. Request callbacks and dialog buttons read this field
     * when they run, not when the request was sent, so they act on whichever item was tapped last.
     */
    private MyFeed currentFeed;
    /**
     * Together with feedMode 2, offers the delete entry in the share menu for items sent by other
     * users too.
     */
    private boolean repostAllowed;
    /**
     * Club values read from a FeedListActivity host and passed to every SpanUtil.linkifyClubs
     * call; with any other host they keep their defaults of 0 and null.
     */
    private long feedSourceId;
    private int feedSourceType;
    private String feedSourceName;


    /**
     * The context must be a BaseActivity2, because it is cast without a check and its layout
     * inflater is taken here.
     */
    public FeedAdapter(Context context, int resource, List<MyFeed> objects) {
        super(context, resource, objects);
        activity = (BaseActivity2) context;
        inflater = activity.getLayoutInflater();
        // Only a FeedListActivity host supplies the club id, role and logo used when linking text.
        if (context instanceof FeedListActivity) {
            feedSourceId = ((FeedListActivity) context).getClubId();
            feedSourceType = ((FeedListActivity) context).getClubRole();
            feedSourceName = ((FeedListActivity) context).getClubLogo();
        }
    }

    /**
     * Reuses the holder kept in the row's tag, or builds one and stores it there. A recycled row
     * always comes from the same view type, because getItemViewType drives recycling, so the
     * cached holder matches viewType.
     */
    private ViewHolder obtainHolder(int viewType, View convertView) {
        ViewHolder holder = (ViewHolder) convertView.getTag();
        if (holder == null) {
            holder = new ViewHolder(viewType, convertView);
            convertView.setTag(holder);
        }
        return holder;
    }


    /**
     * Must be set before a resend, comment or share-menu delete tap, since onClick calls the
     * listener directly without a null check.
     */
    public void setActionListener(FeedActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * The item decides its own layout; the value must fall within 0..16 to fit the 17 types
     * reported by getViewTypeCount.
     */
    @Override
    public int getItemViewType(int position) {
        return getItem(position).getViewType();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        int viewType = getItemViewType(position);

        // A recycled row already has the right layout for this type, so inflating happens only for
        // new rows.
        if (view == null) {
            switch (viewType) {
                // Types 3 to 13 are picture layouts: 3 holds one picture, 4 and 5 two, 6 and 7
                // three, 8 to 10 four, 11 and 12 five, and 13 six, which matches the indexes
                // bindPictures loads.
                case 3:
                    view = inflater.inflate(ResourceIds.LayoutRes.feed_list_item_picture1, null);
                    break;
                case 4:
                    view = inflater.inflate(ResourceIds.LayoutRes.feed_list_item_picture2_type1, null);
                    break;
                case 5:
                    view = inflater.inflate(ResourceIds.LayoutRes.feed_list_item_picture2_type2, null);
                    break;
                case 6:
                    view = inflater.inflate(ResourceIds.LayoutRes.feed_list_item_picture3_type1, null);
                    break;
                case 7:
                    view = inflater.inflate(ResourceIds.LayoutRes.feed_list_item_picture3_type2, null);
                    break;
                case 8:
                    view = inflater.inflate(ResourceIds.LayoutRes.feed_list_item_picture4_type1, null);
                    break;
                case 9:
                    view = inflater.inflate(ResourceIds.LayoutRes.feed_list_item_picture4_type2, null);
                    break;
                case 10:
                    view = inflater.inflate(ResourceIds.LayoutRes.feed_list_item_picture4_type3, null);
                    break;
                case 11:
                    view = inflater.inflate(ResourceIds.LayoutRes.feed_list_item_picture5_type1, null);
                    break;
                case 12:
                    view = inflater.inflate(ResourceIds.LayoutRes.feed_list_item_picture5_type2, null);
                    break;
                case 13:
                    view = inflater.inflate(ResourceIds.LayoutRes.feed_list_item_picture6, null);
                    break;
                case 1:
                    view = inflater.inflate(ResourceIds.LayoutRes.feed_list_item_text, null);
                    break;
                case 2:
                    view = inflater.inflate(ResourceIds.LayoutRes.feed_list_item_video, null);
                    break;
                case 14:
                    view = inflater.inflate(ResourceIds.LayoutRes.feed_list_item_cards, null);
                    break;
                case 15:
                    view = inflater.inflate(ResourceIds.LayoutRes.feed_list_item_ad1, null);
                    break;
                case 16:
                    view = inflater.inflate(ResourceIds.LayoutRes.feed_list_item_ad2, null);
                    break;
                // Type 0 gets a bare View with no children, so its holder finds nothing and no
                // content is bound for it.
                case 0:
                    view = new View(activity);
                    break;
            }
            // A type outside 0..16 leaves view null, and obtainHolder would then throw a
            // NullPointerException on getTag.
            if (view != null) {
                view.setBackgroundColor(activity.getResources().getColor(ResourceIds.ColorRes2.white));
            }
        }

        ViewHolder holder = obtainHolder(viewType, view);
        MyFeed feed = getItem(position);

        // The last row hides its divider and every other row shows it; this is set again on each
        // bind because a recycled divider keeps its old visibility.
        if (holder.itemDivider != null) {
            if (position == getCount() - 1) {
                holder.itemDivider.setVisibility(View.GONE);
            } else {
                holder.itemDivider.setVisibility(View.VISIBLE);
            }
        }

        // Sender, time, location, like and comment controls are bound only for types that carry
        // the bottom bar, which excludes 0, 15 and 16.
        if (isBottomBarVisible(viewType)) {
            bindFeedCommon(holder, feed, position);
        }

        switch (viewType) {
            case 1:
                // Text-only item: club names become clickable spans, and the touch listener passes
                // taps on those spans through to them.
                Spanned spanned = SpanUtil.linkifyClubs(feed.getFeedContentText().getText(), activity, feedSourceId,feedSourceType,feedSourceName);
                holder.text.setVisibility(View.VISIBLE);
                holder.text.setText(spanned);
                holder.text.setOnTouchListener(new ClickableSpanTouchListener());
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
                bindPictures(viewType, holder, feed);
                break;
            case 2:
                bindVideo(holder, feed);
                break;
            case 14:
                bindCard(holder, feed);
                break;
            case 15:
                bindAdImage(holder, feed);
                break;
            case 16:
                bindAdItem(holder, feed, position);
                break;
        }

        return view;
    }

    /**
     * 17 matches the type values 0 through 16 used by getView and ViewHolder.
     */
    @Override
    public int getViewTypeCount() {
        return 17;
    }

    /**
     * Single handler for taps wired with this as listener; each such view carries its row position
     * as an Integer tag, set during binding, which is unboxed here to look up the item.
     */
    @Override
    public void onClick(View view) {
        currentFeed = getItem((int)view.getTag());

        // Resend and delete come before the local-item guard below, so they still work for items
        // that were never sent successfully.
        if (view.getId() == ResourceIds.Id.tvReSend) {
            actionListener.onResend(currentFeed);
            return;
        }

        if (view.getId() == ResourceIds.Id.tvDelete) {
            confirmDelete(currentFeed);
            return;
        }

        // An item that exists only on this device blocks every other action and shows a toast,
        // with a separate message for a failed send and for one still in progress.
        if (currentFeed.isLocalFeed()) {
            if (currentFeed.isSendingFailure()) {
                CommonUtils.showToast(activity, "");
            } else {
                CommonUtils.showToast(activity, "");
            }
            return;
        }

        int id = view.getId();

        // tvDiggNumber exists only in the type 16 ad layout, so it leads to the ad praise in
        // praiseFeed; tvDigg in the regular bottom bar leads to cheerFeed.
        if (id == ResourceIds.Id.tvDiggNumber) {

            praiseFeed();

        } else if (id == ResourceIds.Id.tvDigg) {

            cheerFeed();

        } else if (id == ResourceIds.Id.tvComment) {

            openComments();

        } else if (id == ResourceIds.Id.tvPlayTou) {

            requestPlayOut();

        } else if (id == ResourceIds.Id.ivShare) {

            // Decides between a delete entry and a report entry. Modes 0, 2, 3 and 4 offer delete
            // for the user's own items and, in mode 2 with repostAllowed set, for any item; mode 1
            // offers it only for own items; any other mode always gets report. For example, mode 2
            // with repostAllowed true on another user's item gives delete.
            boolean isDelete = false;
            switch (feedMode) {
                case 0:
                case 2:
                case 3:
                case 4:
                    if(currentFeed.getSenderId() == BaseApplication.getCurrentUserRole(activity.getInterestId2()).getId()||(repostAllowed && feedMode == 2)){
                        isDelete = true;
                    }
                    break;
                case 1:
                    isDelete = currentFeed.getSenderId() == BaseApplication.getCurrentUserRole(activity.getInterestId2()).getId();
                    break;
            }
            ListDialog dialog = new ListDialog().create(activity);
            if (isDelete) {
                dialog.addItem("", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();

                        // On the detail screen the activity deletes the item itself; on any other
                        // screen the item is handed to the listener's onForward.
                        if (activity instanceof FeedDetailActivity) {
                            ((FeedDetailActivity) activity).deleteFeed(currentFeed);
                        } else {
                            actionListener.onForward(currentFeed);
                        }
                    }
                });
            } else {
                dialog.addItem("", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();

                        // Opens the report screen with type 2 and the feed id passed as a string.
                        Intent intent = new Intent(activity, InformActivity.class);
                        intent.putExtra("type", 2);
                        intent.putExtra("", String.valueOf(currentFeed.getFeedId()));
                        activity.startActivity(intent);
                    }
                });
            }


        } else if (id == ResourceIds.Id.ivAvatar) {
            // Tapping the sender avatar opens the page that RoleIntentFactory builds for the
            // sender id.
            Intent intent = RoleIntentFactory.createRoleIntent(activity,
                    currentFeed.getSenderId());
            activity.startActivity(intent);
        }
    }

    /**
     * Passes true as inputFocused, so the comment screen opens with the input ready.
     */
    private void openComments() {
        actionListener.onComment(currentFeed, true);
    }

    // 0 is the empty placeholder, 15 and 16 are the ad items
    private boolean isBottomBarVisible(int viewType) {
        return viewType != 0
            && viewType != 15
            && viewType != 16
            ;
    }

    /**
     * Implemented by the host to handle actions the adapter does not run itself: resending a
     * failed local item, opening comments with or without input focus, and the share-menu entry
     * for the user's own items outside the detail screen.
     */
    public interface FeedActionListener {
        void onResend(MyFeed feed);
        void onComment(MyFeed feed, boolean inputFocused);
        void onForward(MyFeed feed);
    }

    // cases fall through so every picture from the highest index down to 0 gets loaded
    private void bindPictures(int viewType, ViewHolder holder, MyFeed feed) {
        switch (viewType) {
            case 13:
                loadPicture(holder, feed.getFeedContentImage().getImages(), 5, true);
            case 11:
            case 12:
                loadPicture(holder, feed.getFeedContentImage().getImages(), 4, true);
            case 8:
            case 9:
            case 10:
                loadPicture(holder, feed.getFeedContentImage().getImages(), 3, true);
            case 6:
            case 7:
                loadPicture(holder, feed.getFeedContentImage().getImages(), 2, true);
            case 4:
            case 5:
                loadPicture(holder, feed.getFeedContentImage().getImages(), 1, true);
            case 3:

                // The caption is shown only when present; otherwise it is hidden and cleared, so a
                // recycled row does not keep the previous item's caption.
                if (feed.getFeedContentImage() != null
                    && !TextUtils.isEmpty(feed.getFeedContentImage().getText())) {
                    holder.text.setText(
                        SpanUtil.linkifyClubs(feed.getFeedContentImage().getText(), activity, feedSourceId,feedSourceType,feedSourceName));
                    holder.text.setOnTouchListener(new ClickableSpanTouchListener());
                    holder.text.setVisibility(View.VISIBLE);
                } else {
                    holder.text.setVisibility(View.GONE);
                    holder.text.setText("");
                }

                // Index 0 is reached by every picture type, so the first picture loads for all of
                // them.
                loadPicture(holder, feed.getFeedContentImage().getImages(), 0, true);
                break;
            default:
                break;
        }
    }

    /**
     * Shows the caption when present, loads the video cover, and makes a tap on the cover play the
     * video with its URL, cover and duration.
     */
    private void bindVideo(ViewHolder holder, MyFeed feed) {
        if(!TextUtils.isEmpty(feed.getFeedContentVideo().getText())){
            holder.text.setVisibility(View.VISIBLE);
            holder.text.setText(SpanUtil.linkifyClubs(feed.getFeedContentVideo().getText(),activity,feedSourceId,feedSourceType,feedSourceName));
            holder.text.setOnTouchListener(new ClickableSpanTouchListener());
        }else
            holder.text.setVisibility(View.GONE);

        // A cover starting with http is a server image, resized to 333 by 158 and cached on disk;
        // any other value is treated as a local file path, as for an item still being sent from
        // the device.
        if (feed.getFeedContentVideo().getVideoImage().startsWith("http")) {
            String url = CommonUtils.resizeImageUrl(
                feed.getFeedContentVideo().getVideoImage(), 333f, 158f);
            Glide.with(activity).load(url).diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(ResourceIds.ColorRes2.default_img).centerCrop().into(holder.picture);
        } else {
            Glide.with(activity).load(new File(feed.getFeedContentVideo().getVideoImage()))
                .placeholder(ResourceIds.ColorRes2.default_img).centerCrop().into(holder.picture);
        }
        holder.picture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonUtils.playVideo(activity, feed.getFeedContentVideo().getVideoUrl(),
                    feed.getFeedContentVideo().getVideoImage(),
                    feed.getFeedContentVideo().getDuration(), true);
            }
        });
    }

    /**
     * Child views looked up once per inflated row and reused on every later bind of that row;
     * fields a layout does not have stay null.
     */
    private class ViewHolder {
        public ImageView picture;
        public ImageView picture2;
        public ImageView picture3;
        public ImageView picture4;
        public ImageView picture5;
        public ImageView picture6;
        public TextView text;
        public TextView title;
        public TextView content;
        public LinearLayout newsLayout;

        public CircleImageView avatar;
        public TextView name;
        public TextView level;
        public TextView time;
        public TextView location;
        public TextView digg;
        public TextView comment;
        public TextView repost;
        public TextView playTou;
        public View playTouLayout;
        public ImageView share;
        public LinearLayout bottomLayout;
        public LinearLayout diggList;
        public TextView reSend;
        public TextView delete;
        public View sendFailView;
        public View itemDivider;
        public TextView diggNumber;
        public View placeholderView;

        public ViewHolder(int viewType, View view) {
            // Bottom-bar views are looked up only for types that have them, so they stay null for
            // types 0, 15 and 16 and must not be touched for those types.
            if (isBottomBarVisible(viewType)) {
                avatar = (CircleImageView) view.findViewById(ResourceIds.Id.ivAvatar);

                name = (TextView) view.findViewById(ResourceIds.Id.tvName);
                level = (TextView) view.findViewById(ResourceIds.Id.tvLevel);
                time = (TextView) view.findViewById(ResourceIds.Id.tvTime);
                location = (TextView) view.findViewById(ResourceIds.Id.tvLocation);
                digg = (TextView) view.findViewById(ResourceIds.Id.tvDigg);
                comment = (TextView) view.findViewById(ResourceIds.Id.tvComment);
                repost = (TextView) view.findViewById(ResourceIds.Id.tvRepost);
                playTou = (TextView) view.findViewById(ResourceIds.Id.tvPlayTou);
                playTouLayout = view.findViewById(ResourceIds.Id.LlPlayTou);
                // Made visible here and then shown or hidden per item in bindFeedCommon, depending
                // on whether the sender is the current user.
                playTouLayout.setVisibility(View.VISIBLE);
                share = (ImageView) view.findViewById(ResourceIds.Id.ivShare);
                bottomLayout = (LinearLayout) view.findViewById(ResourceIds.Id.layoutBottom);
                reSend = (TextView) view.findViewById(ResourceIds.Id.tvReSend);
                delete = (TextView) view.findViewById(ResourceIds.Id.tvDelete);
                sendFailView = view.findViewById(ResourceIds.Id.feed_send_fail_v);
                itemDivider = view.findViewById(ResourceIds.Id.itemDivider);
                diggList = (LinearLayout) view.findViewById(ResourceIds.Id.llDiggList);
            }

            // The bottom layout is hidden when the holder is created, and bindFeedCommon leaves
            // its visibility unchanged.
            if (bottomLayout != null) {
                bottomLayout.setVisibility(View.GONE);
            }

            // Cases fall through from the most pictures to the fewest, in the same way as
            // bindPictures; type 13, for example, finds picture6 down to picture and then the
            // caption.
            switch (viewType) {
                case 0:
                    placeholderView = new View(activity);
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
                    picture = (ImageView) view.findViewById(ResourceIds.Id.ivPicture);
                // Text items and every picture type end here, so all of them get a caption view
                // that lets links be tapped.
                case 1:
                    text = (TextView) view.findViewById(ResourceIds.Id.tvText);
                    text.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
                    break;
                case 2:
                    picture = (ImageView) view.findViewById(ResourceIds.Id.ivPicture);
                    text = (TextView) view.findViewById(ResourceIds.Id.tvText);
                    text.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
                    break;
                case 14:
                    title = (TextView)view.findViewById(ResourceIds.Id.tvTitle);
                    content = (TextView)view.findViewById(ResourceIds.Id.tvContent);
                    newsLayout = (LinearLayout)view.findViewById(ResourceIds.Id.llNewsContent);
                    picture = (ImageView) view.findViewById(ResourceIds.Id.ivPicture);
                    text = (TextView) view.findViewById(ResourceIds.Id.tvText);
                    text.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
                    break;
                // Ad types skip the bottom-bar block above, so they look up their divider here for
                // getView's last-row rule.
                case 15:
                    picture = (ImageView) view.findViewById(ResourceIds.Id.ivAdImage);
                    itemDivider = view.findViewById(ResourceIds.Id.itemDivider);
                    break;
                case 16:
                    picture = (ImageView) view.findViewById(ResourceIds.Id.ivAdImage);
                    text = (TextView) view.findViewById(ResourceIds.Id.tvGoodName);
                    diggNumber = (TextView) view.findViewById(ResourceIds.Id.tvDiggNumber);
                    itemDivider = view.findViewById(ResourceIds.Id.itemDivider);
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Resizes the url to the "width,height" stored in the image view's tag.
     */
    private static String buildThumbUrl(ImageView imageView, String url){
        String mSize = (String) imageView.getTag();
        String[] sizes = mSize.split(",");
        url = CommonUtils.resizeImageUrl(url, Float.parseFloat(sizes[0]), Float.parseFloat(sizes[1]));
        return url;
    }

    private void loadPicture(ViewHolder holder, String[] pictures, int position, boolean setOnClick) {
        ImageView[] array = new ImageView[] {holder.picture, holder.picture2, holder.picture3,
            holder.picture4, holder.picture5, holder.picture6};
        if (pictures[position].startsWith("http")) {
            String url = buildThumbUrl(array[position],pictures[position]);
            Glide.with(activity).load(url).diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(ResourceIds.ColorRes2.default_img).centerCrop().into(array[position]);
        } else {
            Glide.with(activity).load("file://" + pictures[position])
                .placeholder(ResourceIds.ColorRes2.default_img).centerCrop().into(array[position]);
        }

        // Every caller passes true, so each loaded picture also opens the image viewer when
        // tapped.
        if (setOnClick) {
            setPictureClicks(array, position, pictures);
        }
    }

    /**
     * Binds the sender bar shared by all non-ad item types: liker avatars, sender avatar and name,
     * label, time, location, like and comment counts, tap targets and the failed-send state. A
     * null holder or item leaves the row unchanged.
     */
    private void bindFeedCommon(ViewHolder holder, final MyFeed mFeed, final int position) {
        if (holder == null || mFeed == null) {
            return;
        }
        bindRoles(holder.diggList, mFeed);

        // The avatar URL is resized to the medium avatar size in pixels for both sides.
        String avatar = CommonUtils.resizeImageUrl(
            mFeed.getSenderImg(),
            getContext().getResources().getDimensionPixelSize(
                ResourceIds.Dimens.avatar_size_medium),
            getContext().getResources().getDimensionPixelSize(
                ResourceIds.Dimens.avatar_size_medium));
        // A sex value of 1 gets the male badge and any other value the female one.
        holder.avatar.setDrawableRightBottomResource(
                mFeed.getSenderSex() == 1 ? ResourceIds.DrawableRes2.user_man : ResourceIds.DrawableRes2.user_woman);

        Glide.with(activity).load(avatar)
            .placeholder(ResourceIds.DrawableRes2.placeholder_avatar126)
            .transform(new GlideCircleTransform(activity))
            .into(holder.avatar);

        // Screens at most 480 wide, as reported by ScreenUtils, get the smaller maximum name width
        // so the name leaves room for the rest of the bar.
        if (ScreenUtils.getScreenWidth() <= 480) {
            holder.name.setMaxWidth(
                activity.getResources().getDimensionPixelSize(
                    ResourceIds.Dimens.feed_name_width_small));
        } else {
            holder.name.setMaxWidth(
                activity.getResources().getDimensionPixelSize(
                    ResourceIds.Dimens.feed_name_width_large));
        }
        holder.name.setText(mFeed.getSenderName());

        if (!TextUtils.isEmpty(mFeed.getSenderLabel())) {
            holder.level.setVisibility(View.VISIBLE);
            holder.level.setText(mFeed.getSenderLabel());
        } else {
            holder.level.setVisibility(View.GONE);
        }

        holder.time.setText(TimeUtils.formatTime(mFeed.getFeedTime()));

        // The location is kept as a JSON string and parsed into a Location; the row shows its
        // address only when parsing gives an object.
        Location location = null;
        if (mFeed.getLocation() != null) {
            location = gson.fromJson(mFeed.getLocation(), Location.class);
        }
        if (location != null) {
            holder.location.setText(location.address);
            holder.location.setVisibility(View.VISIBLE);
        } else {
            holder.location.setVisibility(View.GONE);
        }

        // The selected state of the like control shows whether the current user has already liked
        // this item.
        holder.digg.setSelected(mFeed.isPraiseByMe());

        // A count of zero shows an empty label instead of 0, and the comment count below follows
        // the same rule.
        if (mFeed.getPraiseNum() > 0) {
            holder.digg.setText("" + mFeed.getPraiseNum());
        }else{
            holder.digg.setText("");
        }

        if (mFeed.getRelpyNum() > 0) {
            holder.comment.setText("" + mFeed.getRelpyNum());
        }else{
            holder.comment.setText("");
        }

        // The play-out entry is hidden on the current user's own items and shown on everyone
        // else's.
        if(mFeed.getSenderId() == BaseApplication.getCurrentUserRole(activity.getInterestId2()).getId()){
            holder.playTouLayout.setVisibility(View.GONE);
        }else{
            holder.playTouLayout.setVisibility(View.VISIBLE);
        }

        // Recycled views keep old tags, so every tap target is given this row's position again on
        // each bind; onClick reads it back to find the item.
        holder.digg.setTag(position);
        holder.comment.setTag(position);
        holder.repost.setTag(position);
        holder.playTou.setTag(position);
        holder.share.setTag(position);
        holder.avatar.setTag(position);
        holder.reSend.setTag(position);
        holder.sendFailView.setTag(position);
        holder.delete.setTag(position);

        // These taps all go through the adapter's onClick; the repost control gets its own
        // listener below instead.
        holder.digg.setOnClickListener(this);
        holder.playTou.setOnClickListener(this);
        holder.comment.setOnClickListener(this);
        holder.share.setOnClickListener(this);
        holder.avatar.setOnClickListener(this);
        holder.reSend.setOnClickListener(this);
        holder.delete.setOnClickListener(this);

        holder.repost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The repost tap does not pass through onClick, so it repeats the local-item check
                // here.
                if(mFeed.isLocalFeed()){
                    if (mFeed.isSendingFailure()) {
                        CommonUtils.showToast(activity, "");
                    } else {
                        CommonUtils.showToast(activity, "");
                    }
                }else{
                    int index = (int) v.getTag();
                    currentFeed = getItem(index);
                    onNoOp();
                }

            }
        });

        // A failed send replaces the share button with the failure view; both are set on every
        // bind so a recycled row does not keep the other state.
        if (mFeed.isSendingFailure()) {
            holder.share.setVisibility(View.GONE);
            holder.sendFailView.setVisibility(View.VISIBLE);
        } else {
            holder.share.setVisibility(View.VISIBLE);
            holder.sendFailView.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the liker avatar strip. Child 0 is not a slot, so children 1 onward are the avatar
     * slots. Slots beyond the role list turn INVISIBLE to keep their space, and the last slot
     * becomes a more button when the like count exceeds the slot count. With 6 slots, 6 roles and
     * 10 likes, slots 0 to 4 show avatars and slot 5 opens the like list. With 6 likes all six
     * show avatars.
     */
    private void bindRoles(final LinearLayout diggLayout, MyFeed feed) {
        final List<UserRole> data = feed.getRoles();
        UserRole role;

        if (data != null && data.size() > 0) {
            diggLayout.setVisibility(View.VISIBLE);
            int count = diggLayout.getChildCount() - 1;
            ImageView child;
            for (int i = 0; i < count; i++) {
                child = (ImageView) diggLayout.getChildAt(i + 1);
                if (i < data.size()) {
                    child.setVisibility(View.VISIBLE);
                    // i equal to childCount minus 2 is the last slot, because the slots start at
                    // child 1.
                    if (i == diggLayout.getChildCount() - 2 && feed.getPraiseNum() > count) {
                        // The more button carries the feed id and an avatar carries the role id;
                        // both listeners below cast the tag back to long.
                        child.setTag(feed.getFeedId());
                        child.setOnClickListener(likeListClickListener);
                        child.setImageResource(ResourceIds.DrawableRes2.feed_list_more_normal);
                    } else {
                        role = data.get(i);
                        child.setTag(role.getId());
                        child.setOnClickListener(avatarClickListener);
                        // Each liker avatar is shrunk to 30.34 square before loading and cropped
                        // to a circle.
                        Glide.with((Activity) activity)
                            .load(CommonUtils.resizeImageUrl(role.getImgPath(), 30.34f, 30.34f))
                            .placeholder(ResourceIds.DrawableRes2.placeholder_avatar108)
                            .transform(new GlideCircleTransform(activity))
                            .into(child);
                    }
                } else {
                    child.setVisibility(View.INVISIBLE);
                }
            }
        } else {
            diggLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shared by all liker avatars; it opens the role page for the role id stored in the tapped
     * view's tag.
     */
    private View.OnClickListener avatarClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            long id = (long) v.getTag();
            Intent intent = RoleIntentFactory.createRoleIntent(activity, id);
            activity.startActivity(intent);
        }
    };

    /**
     * Opens the full like list for the feed id stored in the more button's tag, passed as feed_id.
     */
    private View.OnClickListener likeListClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            long id = (long) v.getTag();
            Intent intent = new Intent(activity, FeedLikeListActivity.class);
            intent.putExtra("feed_id", id);
            activity.startActivity(intent);
        }
    };

    /**
     * Binds a card item: a thumbnail resized to 96.67 square, an optional linked caption, the
     * title and the description. When the resized URL is empty the default color resource is
     * loaded, so a recycled row does not keep an old image.
     */
    private void bindCard(ViewHolder holder, final MyFeed feed) {
        String url = CommonUtils.resizeImageUrl(feed.getFeedContentCard().getImage(), 96.67f,96.67f);

        if(!TextUtils.isEmpty(url)){
            Glide.with(activity).load(url).placeholder(ResourceIds.ColorRes2.default_img).centerCrop().into(holder.picture);
        }else{
            Glide.with(activity).load(Integer.valueOf(ResourceIds.ColorRes2.default_img)).placeholder(ResourceIds.ColorRes2.default_img).centerCrop().into(holder.picture);
        }

        if(TextUtils.isEmpty(feed.getFeedContentCard().getText())) {
            holder.text.setVisibility(View.GONE);
        }else {
            holder.text.setVisibility(View.VISIBLE);
            holder.text.setText(SpanUtil.linkifyClubs(feed.getFeedContentCard().getText(),activity,feedSourceId,feedSourceType,feedSourceName));
            holder.text.setOnTouchListener(new ClickableSpanTouchListener());
        }
        holder.title.setText(feed.getFeedContentCard().getTitle());
        holder.content.setText(feed.getFeedContentCard().getDescr());

        // Tapping the card body hands the card to shareCard.
        holder.newsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareCard(feed);
            }
        });
    }

    /**
     * Copies the item's card fields (type, title, description, image, click action) into a
     * CommonCard and passes it to ActionDispatcher.dispatchCard, which decides what the card
     * opens.
     */
    private void shareCard(MyFeed feed){
        CommonCard card = new CommonCard();
        card.setCardType(feed.getFeedContentCard().getType());
        card.setCardTitle(feed.getFeedContentCard().getTitle());
        card.setCardDescr(feed.getFeedContentCard().getDescr());
        card.setCardImage(feed.getFeedContentCard().getImage());
        card.setCardClick(feed.getFeedContentCard().getClick());
        ActionDispatcher.dispatchCard(activity,card);
    }


    /**
     * Type 15 ad: loads the ad image only when a URL is present.
     */
    private void bindAdImage(ViewHolder holder, MyFeed feed) {

        if(!TextUtils.isEmpty(feed.getFeedContentAd().getImg())){
            Glide.with(activity).load(feed.getFeedContentAd().getImg()).placeholder(ResourceIds.ColorRes2.default_img).centerCrop().into(holder.picture);
        }

    }

    /**
     * Type 16 ad: image, title and praise count, shown blank at zero. The count view is tagged
     * with the row position and wired to onClick, which leads to praiseFeed.
     */
    private void bindAdItem(ViewHolder holder, MyFeed feed, final int position) {

        if(!TextUtils.isEmpty(feed.getFeedContentAd().getImg())){
            Glide.with(activity).load(feed.getFeedContentAd().getImg()).placeholder(ResourceIds.ColorRes2.default_img).centerCrop().into(holder.picture);
        }

        holder.text.setText(feed.getFeedContentAd().getTitle());

        if(feed.getFeedContentAd().getPraiseNum()>0){
            holder.diggNumber.setText(feed.getFeedContentAd().getPraiseNum()+"");
        }else{
            holder.diggNumber.setText("");
        }


        // The selected state shows whether the current user has already praised this ad.
        holder.diggNumber.setSelected(feed.getFeedContentAd().getIsPraise());

        holder.diggNumber.setTag(position);

        holder.diggNumber.setOnClickListener(this);

    }

    /**
     * Builds a two-button confirmation. The first button only dismisses. The second removes the
     * item from the adapter and refreshes the list first, then deletes it from the local database
     * by feed id, current role id and feedMode, and finally broadcasts a profile update.
     */
    private void confirmDelete(final MyFeed feed) {
        final TextDialog dialog = new TextDialog();
        dialog.create(activity)
            .setTitle("删除此动态？")
            .addButton("", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            })
            .addButton("", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();

                    FeedAdapter.this.remove(feed);
                    FeedAdapter.this.notifyDataSetChanged();

                    FeedHandler.deleteFeedByFeedId2(feed.getFeedId(),
                        BaseApplication.getCurrentUserRole(activity.getInterestId2()).getId(), feedMode);

                    BroadcastSender.sendProfileUpdate();
                }
            });
    }

    /**
     * Used when the play-out check finds the coin balance below the required amount; the title
     * shows both numbers, and the second button is drawn in red.
     */
    private void showPlayOutConfirm(PlayOutBean bean){
        final TextDialog dialog = new TextDialog().create(activity);
        dialog.setTitle(""+bean.getNeedCoin()+"莲花\n当前莲花：" + bean.getCoin() + "");
        dialog.addButton("", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            })
            .addButton("", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((BaseApplication) activity.getApplication()).initContext(activity);
                }
            }, activity.getResources().getColor(ResourceIds.ColorRes2.red));
    }

    /**
     * Keeps the current user's role in the item's liker list in step with a like or unlike. It
     * creates the list if it is null, finds the role by id, removes it when add is false, and
     * inserts it at the front when add is true and it is absent. Duplicates cannot appear, and
     * only the first match is removed.
     */
    private void updateSelfRole(boolean add) {
        if (currentFeed.getRoles() == null) {
            currentFeed.setRoles(new ArrayList<UserRole>());
        }
        boolean exists = false;
        Iterator<UserRole> iterator = currentFeed.getRoles().iterator();
        UserRole role;
        while (iterator.hasNext()) {
            role = iterator.next();
            if (role.getId() == BaseApplication.getCurrentUserRole(activity.getInterestId2()).getId()) {
                exists = true;
                if (!add) {
                    iterator.remove();
                }
                break;
            }
        }
        if (!exists && add) {
            currentFeed.getRoles().add(0, BaseApplication.getCurrentUserRole(activity.getInterestId2()));
        }
    }
    // apply like on ui first
    private void applyPraise() {
        // Marks the item liked, raises the count by one and puts the user's avatar first in the
        // liker strip before refreshing; for example, 4 likes become 5.
        currentFeed.setPraiseByMe(true);
        currentFeed.setPraiseNum(currentFeed.getPraiseNum() + 1);
        updateSelfRole(true);
        notifyDataSetChanged();
    }

    /**
     * Reverses applyPraise after a failed cheer: clears the liked flag, lowers the count by one
     * and removes the user's avatar.
     */
    private void undoPraise() {
        currentFeed.setPraiseByMe(false);
        currentFeed.setPraiseNum(currentFeed.getPraiseNum() - 1);
        updateSelfRole(false);
        notifyDataSetChanged();
    }

    /**
     * Does nothing when the item has no ad content or the ad is already praised, so the count
     * cannot rise twice.
     */
    private void addAdPraise(){
        if(currentFeed.getFeedContentAd()!= null && !currentFeed.getFeedContentAd().getIsPraise()){
            currentFeed.getFeedContentAd().setIsPraise(true);
            currentFeed.getFeedContentAd().setPraiseNum(currentFeed.getFeedContentAd().getPraiseNum()+1);
            notifyDataSetChanged();
        }

    }

    /**
     * Does nothing when the ad is not praised, so a rollback cannot push the count below where it
     * started.
     */
    private void undoAdPraise(){
        if(currentFeed.getFeedContentAd()!= null && currentFeed.getFeedContentAd().getIsPraise()){
            currentFeed.getFeedContentAd().setIsPraise(false);
            currentFeed.getFeedContentAd().setPraiseNum(currentFeed.getFeedContentAd().getPraiseNum()-1);
            notifyDataSetChanged();
        }

    }

    /**
     * Praises the ad content of currentFeed. Items without ad content, or ads already praised,
     * clear the pending flag and return without sending anything. Otherwise the praise is shown at
     * once and the request is sent with the feed id; a failed response or a network error rolls
     * the praise back.
     */
    private void praiseFeed() {
        if (praisePending) {
            return;
        }
        praisePending = true;
        if(currentFeed.getFeedContentAd()!= null && !currentFeed.getFeedContentAd().getIsPraise()){
            addAdPraise();
        }else{
            praisePending = false;
            return;
        }

        // The request carries the access token plus the current role's interest id and role id.
        ComnPraiseParam param = new ComnPraiseParam(BaseApplication.getAccessToken());
        param.setApiIid(BaseApplication.getCurrentUserRole(activity.getInterestId2()).getInterestId());
        param.setApiRid(BaseApplication.getCurrentUserRole(activity.getInterestId2()).getId());
        param.setApiKeyPoint("" + currentFeed.getFeedId());

        ApiRequest request = new ApiRequest(param, new MyResponseListener(activity) {
            @Override
            public void onResponse(Object response) {
                super.onResponse(response);
                ApiResponse resp = (ApiResponse) response;
                // The pending flag is cleared before the success check, so a failed attempt can be
                // retried right away.
                praisePending = false;
                if (resp.isSuccess()) {
                    notifyDataSetChanged();
                } else {
                    undoAdPraise();
                }
            }
        }, new MyResponseErrorListener(activity) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                praisePending = false;
                undoAdPraise();
            }
        });

        activity.sendRequestWithProgress(request, false);
    }

    /**
     * Cheers currentFeed once: taps are ignored if the user already liked it, since no unlike path
     * exists here, or if a cheer is pending. The like is shown before the request is sent and
     * undone on a failed response or a network error.
     */
    private void cheerFeed() {
        if(currentFeed.isPraiseByMe()){
            return;
        }else if (cheerPending){
            return;
        }
        cheerPending = true;
        // Applied before sending, so the count and avatar change at once, without waiting for the
        // network.
        applyPraise();
        FeedsCheerParam param = new FeedsCheerParam(BaseApplication.getAccessToken());
        param.setApiFeedId(currentFeed.getFeedId());
        ApiRequest request = new ApiRequest(param, new MyResponseListener(activity) {
            @Override
            public void onResponse(Object response) {
                super.onResponse(response);
                FeedsCheerResponse resp = (FeedsCheerResponse) response;
                cheerPending = false;
                if (resp.isSuccess()) {
                    notifyDataSetChanged();
                } else {
                    undoPraise();
                }
            }
        }, new MyResponseErrorListener(activity) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                cheerPending = false;
                undoPraise();
            }
        });

        activity.sendRequestWithProgress(request, false);

    }

    private void onNoOp() {
    }

    // Either opens the chat right away or asks for coins before contacting the sender
    private void requestPlayOut(){
        ApiParam param = new ApiParam(BaseApplication.getAccessToken());
        param.setUrl(Url.GET_PLAY_OUT_URL);
        param.setResponseClazz(PlayOutInfoResponse.class);
        param.putParam("", activity.getInterestId2());
        param.putParam("baseRoleId", BaseApplication.getCurrentUserRole(activity.getInterestId2()).getId());
        param.putParam("", currentFeed.getSenderId());
        ApiRequest request = new ApiRequest<PlayOutInfoResponse>(param, new MyResponseListener<PlayOutInfoResponse>(activity) {
            @Override
            public void onResponse(PlayOutInfoResponse response) {
                super.onResponse(response);
                if(response.isSuccess()){
                    // When isT1 is false, the required amount is compared with the balance: for
                    // example, 50 needed with 30 held opens showPlayOutConfirm, while 30 needed
                    // with 50 held opens the gift dialog for 30.
                    if(response.isT1()==false){
                        if (response.getT2().getNeedCoin() > response.getT2().getCoin()) {
                            showPlayOutConfirm(response.getT2());
                        } else {
                            showPlayTouDialog(response.getT2().getNeedCoin());
                        }
                    }else{
                        openChat();
                    }
                }
            }
        }, new MyResponseErrorListener(activity) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
            }
        });

        activity.sendRequestWithProgress(request,true);
    }

    /**
     * Shows a dialog with the sender's avatar and name and a confirm button labelled with the coin
     * amount. Confirming starts exchangeCoin and then dismisses, even if exchangeCoin throws; the
     * cancel icon only dismisses.
     */
    private void showPlayTouDialog(final long coin){
        final Dialog dialog = new Dialog(activity, ResourceIds.Styles.MyDialog);
        View view = activity.getLayoutInflater().inflate(ResourceIds.LayoutRes.dialog_feed_playtou, null);
        dialog.setContentView(view);
        CircleImageView ciAvatar = (CircleImageView) view.findViewById(ResourceIds.Id.ivAvatar);

        String avatar = CommonUtils.resizeImageUrl(
            currentFeed.getSenderImg(),
            getContext().getResources().getDimensionPixelSize(
                ResourceIds.Dimens.avatar_size_medium),
            getContext().getResources().getDimensionPixelSize(
                ResourceIds.Dimens.avatar_size_medium));
        ciAvatar.setDrawableRightBottomResource(currentFeed.getSenderSex()==1?ResourceIds.DrawableRes2.user_man : ResourceIds.DrawableRes2.user_woman);
        Glide.with(activity).load(avatar)
            .placeholder(ResourceIds.DrawableRes2.placeholder_avatar126)
            .transform(new GlideCircleTransform(activity))
            .into(ciAvatar);

        TextView tvName = (TextView) view.findViewById(ResourceIds.Id.tvName);
        tvName.setText(currentFeed.getSenderName());

        Button btnConfirm = (Button) view.findViewById(ResourceIds.Id.btnConfirm);
        btnConfirm.setText(String.format("赠送%d莲花,求对方指导", coin));

        ImageView ivCancel = (ImageView) view.findViewById(ResourceIds.Id.ivCancel);

        ivCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    exchangeCoin(coin);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });

        DisplayMetrics metrics = CommonUtils.getDisplayMetrics(activity);
        // The dialog is three fifths of the screen width, for example 648 px on a 1080 px wide
        // screen, and as tall as its content.
        dialog.getWindow().setLayout(metrics.widthPixels * 3 / 5, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Touching outside does not close it, so only the cancel icon or the confirm button ends
        // it.
        dialog.setCanceledOnTouchOutside(false);

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
            }
        });

        dialog.show();
    }

    /**
     * Sends the coin transfer to the sender with an encoded secret, channel guide, the current
     * role id, the sender id and the amount. On success it shows a toast and opens the chat with
     * the sender.
     */
    private void exchangeCoin(final long coin) throws Exception {
        ApiParam param = new ApiParam(BaseApplication.getAccessToken());
        param.setUrl(Url.EX_CHANGE_URL);
        param.setResponseClazz(ApiResponse.class);
        // secret is built from the current user's uid, role id, timestamp and coin count
        String secret = BaseApplication.getCurrentUserRole(activity.getInterestId2()).getUid() + "" + BaseApplication.getCurrentUserRole(activity.getInterestId2()).getId() + "" + System.currentTimeMillis() + "" + coin;
        // The timestamp inside it makes the secret differ on every call; it is passed through
        // GoodsIdCodec before being put in the request.
        secret = GoodsIdCodec.encodeSecret(secret,"");
        param.putParam("secret",secret);
        param.putParam("channel", "guide");
        param.putParam("", BaseApplication.getCurrentUserRole(activity.getInterestId2()).getId());
        param.putParam("", currentFeed.getSenderId());
        param.putParam("coinNum", coin);
        ApiRequest request = new ApiRequest<ApiResponse>(param, new MyResponseListener<ApiResponse>(activity) {
            @Override
            public void onResponse(ApiResponse response) {
                super.onResponse(response);
                if (response.isSuccess()) {
                    CommonUtils.showToast(activity, "已添加好友成功，可在私信界面寻求指导");
                    openChat();
                }
            }
        }, new MyResponseErrorListener(activity) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
            }
        });

        activity.sendRequestWithProgress(request,false);
    }

    /**
     * Opens a one-to-one chat with the sender of currentFeed, building the Contact from the item's
     * sender id, uid, image and name.
     */
    private void openChat(){
        Contact contact = new Contact();
        contact.setId(currentFeed.getSenderId());
        contact.setUserId(currentFeed.getSenderUid());
        contact.setImgPath(currentFeed.getSenderImg());
        contact.setNickename(currentFeed.getSenderName());
        Intent intent = new Intent(activity, ChatActivity.class);
        intent.putExtra("from", 1);
        intent.putExtra("contact", contact);
        intent.putExtra("type",1);
        activity.startActivity(intent);
    }

    private void setPictureClicks(ImageView[] pictureViews, final int position, String[] pictures) {
        String[] httpImgUrls = new String[pictures.length];
        String[] dispayImgUrls = pictures.clone();
        for (int i = 0; i < pictures.length; i++) {
            // Each server image needs a holder view with a size tag at the same index, since
            // buildThumbUrl reads the size from that view.
            if (pictures[i].startsWith("http")) {
                httpImgUrls[i] = buildThumbUrl(pictureViews[i],pictures[i]);
            } else {
                dispayImgUrls[i] = "file://" + pictures[i];
            }
        }
        pictureViews[position].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The viewer opens on the tapped index, with the full list so the user can move
                // between pictures.
                CommonUtils.openImageViewer(activity, httpImgUrls, dispayImgUrls, position, true);
            }
        });
    }
}
