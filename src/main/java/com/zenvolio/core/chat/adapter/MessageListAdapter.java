/*
 * Renders a chat conversation's MessageObj list as ListView rows, with one row layout for each
 * message kind and each side. getItemViewType passes each message through getMessageType, which
 * gives received and own messages separate type numbers. getView then inflates or recycles the
 * matching layout and fills its holder. For most kinds it finishes with shared work on the
 * BaseViewHolder fields: nickname, avatar, send time, sending or failure state and the edit-mode
 * check box. In edit mode each row carries its message and a checked flag as keyed view tags,
 * which onTouch flips, and deleteCheckedMessages removes checked messages from both the list and
 * the database. When the host is a ChatActivity, the activity receives click and long-click
 * events, with the MessageObj set as the clicked view's tag.
 */
package com.zenvolio.core.chat.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.ResourceIds;
import com.zenvolio.core.activity.BaseActivity2;
import com.zenvolio.core.bean.CommonCard;
import com.zenvolio.core.bean.News;
import com.zenvolio.core.bean.OperateAction;
import com.zenvolio.core.bean.OperateCard;
import com.zenvolio.core.chat.activity.ChatActivity;
import com.zenvolio.core.chat.bean.MessageBody;
import com.zenvolio.core.chat.bean.MessageObj;
import com.zenvolio.core.chat.service2.MsgTypeChecker;
import com.zenvolio.core.database.handler.CommonHandler;
import com.zenvolio.core.database.handler.MessageHelper;
import com.zenvolio.core.database.handler.RemarksHandler;
import com.zenvolio.core.feed.bean.FeedContentCard;
import com.zenvolio.core.feed.bean.FeedContentImage;
import com.zenvolio.core.feed.bean.FeedContentNews;
import com.zenvolio.core.feed.bean.FeedContentRepost;
import com.zenvolio.core.feed.bean.FeedContentText;
import com.zenvolio.core.feed.bean.FeedContentVideo;
import com.zenvolio.core.feed.util.FeedSummaryUtils;
import com.zenvolio.core.image.glide.transform.GlideCircleTransform;
import com.zenvolio.core.image.glide.transformation.GlideMaskTransform;
import com.zenvolio.core.network.restful.api.request.feed.Feed;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.GsonUtil;
import com.zenvolio.core.util.PrefsUtil;
import com.zenvolio.core.util.ScreenUtils;
import com.zenvolio.core.util.SpanUtil;
import com.zenvolio.core.util.TimeUtils;
import com.zenvolio.core.view.CircleImageView;
import com.zenvolio.core.view.TextViewFixTouchConsume;
import com.zenvolio.core.view.VoiceImageView;
import com.zenvolio.emojilibrary.util.EmojiManager;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnTouchListener only for edit-mode rows: getView registers this adapter on a row's
 * root view while isEditMode is set and removes it otherwise.
 */
public class MessageListAdapter extends BaseAdapter implements View.OnTouchListener {

    /**
     * Host activity, passed to setOnClickListener and setOnLongClickListener throughout, so
     * BaseActivity2 must implement both listener interfaces. Checks against ChatActivity decide
     * whether listeners are attached and whether chat-only lookups such as getImageSize and
     * isRoleChannel are used.
     */
    private BaseActivity2 activity;

    private LayoutInflater inflater;

    /**
     * The caller's own list object, since the constructor stores the reference. Additions and
     * removals made by either side are seen by getCount and getView, and deleteCheckedMessages
     * removes entries from it directly.
     */
    private List<MessageObj> messages;

    /**
     * Static, so the flag is shared by every adapter instance and read on each bind. Turning it on
     * shows check boxes in any row bound afterwards. Nothing in this class changes it.
     */
    public static boolean isEditMode = false;

    /**
     * Running count of checked rows. onTouch raises and lowers it and toggleChecked raises it;
     * getView never changes it.
     */
    public int checkedCount;

    /**
     * Screen density, read once in the constructor; the emoticon case divides it by 3 to scale
     * emoticon pixel sizes.
     */
    private float density;

    public MessageListAdapter(BaseActivity2 activity, List<MessageObj> messages) {
        this.inflater = LayoutInflater.from(activity);
        this.messages = messages;
        this.activity = activity;
        this.density = ScreenUtils.getDisplayMetrics().density;
    }

    /**
     * Inflates a row only when convertView is null. ListView hands back only views of the same
     * item view type, so casting getTag() to the case's holder class matches what that case stored
     * when it inflated the view. Each case fills its own fields and leaves the common bubble
     * fields to the block after the switch.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // un is this position's message; the emoticon case may replace its body object during the
        // bind.
        MessageObj un = messages.get(position);
        View view = convertView;
        // Stays null unless a bubble case assigns it. Types 15 and 31 use SystemViewHolder
        // instead, and an emoticon row that cannot be resolved resets it. A null holder skips the
        // shared block after the switch.
        BaseViewHolder holder = null;
        switch (getItemViewType(position)) {
            case 0:// 文本消息
            case 1:
            case 10:
            case 17:
            case 26:
            case 33: {
                if (convertView == null) {
                    if (isFromOther(un)) {
                        view = inflater.inflate(ResourceIds.LayoutRes.chat_list_item_left_text, null);
                    }else {
                        view = inflater.inflate(ResourceIds.LayoutRes.chat_list_item_right_text, null);
                    }
                    TextViewHolder tvh = new TextViewHolder();
                    // bindViewHolder fills the shared fields before the case-specific lookups; the
                    // tempID passed here keys the sending view's tag.
                    bindViewHolder(tvh, view, un.content.tempID);
                    tvh.text = (TextView) view.findViewById(ResourceIds.Id.tv_chatcontent);
                    view.setTag(tvh);
                    holder = tvh;
                } else {
                    view = convertView;
                    holder = (TextViewHolder) view.getTag();
                }
                // Text size preference: 1 (also the default when unset) is medium, 2 is large and
                // 3 is larger. Any other stored value leaves whatever size the recycled view or
                // the layout already had.
                switch (PrefsUtil.getInt("textsize",1)){
                    case 1:
                        ((TextViewHolder)holder).text.setTextSize(TypedValue.COMPLEX_UNIT_PX,activity.getResources().getDimensionPixelSize(ResourceIds.Dimens.new_text_size_medium));
                        break;
                    case 2:
                        ((TextViewHolder)holder).text.setTextSize(TypedValue.COMPLEX_UNIT_PX,activity.getResources().getDimensionPixelSize(ResourceIds.Dimens.new_text_size_large));
                        break;
                    case 3:
                        ((TextViewHolder)holder).text.setTextSize(TypedValue.COMPLEX_UNIT_PX,activity.getResources().getDimensionPixelSize(ResourceIds.Dimens.new_text_size_larger));
                        break;
                }
                // The click listener and movement method are cleared on every bind. A recycled
                // view may still hold the click listener of a role-channel link message or the
                // link movement method of an earlier message.
                int type = getItemViewType(position);
                ((TextViewHolder) holder).text.setOnClickListener(null);
                ((TextViewHolder) holder).text.setMovementMethod(null);
                ((TextViewHolder) holder).text.setTag(un);// 文本
                // Long click is forwarded to the activity only when it is a ChatActivity; the text
                // view also carries the MessageObj as its tag.
                if (activity instanceof ChatActivity) {
                    ((TextViewHolder) holder).text.setOnLongClickListener(activity);
                }
                // Only 1, 10, 17 and 26 are rendered as text. Types 0 and 33, the invalid-type slots,
                // show the upgrade notice.
                if (type == 1 || type == 17 || type == 10 || type == 26) {
                    Spanned text;
                    // Types 10 and 26 are linkified with the activity. In a role channel the whole
                    // text view takes the click instead of link touches.
                    if (type == 10 || type == 26) {
                        // This overload of SpanUtil.linkify is given the activity as well. The
                        // link colour depends on the side: blue_link_color for received messages
                        // and color_bg_link for own ones.
                        text = SpanUtil.linkify(un.content.body.text, activity, isFromOther(un) ?
                                ResourceIds.ColorRes2.blue_link_color : ResourceIds.ColorRes2.color_bg_link);
                        if (activity instanceof ChatActivity && ((ChatActivity) activity).isRoleChannel()) {
                            ((TextViewHolder) holder).text.setTag(un);
                            ((TextViewHolder) holder).text.setOnClickListener(activity);
                        } else {
                            ((TextViewHolder) holder).text.setMovementMethod(TextViewFixTouchConsume
                                    .LocalLinkMovementMethod.getInstance());
                        }
                    } else {
                        // Types 1 and 17 use the overload without the activity but the same
                        // side-based link colour. They always get LocalLinkMovementMethod, whether
                        // or not the chat is a role channel.
                        text = SpanUtil.linkify(un.content.body.text, isFromOther(un) ?
                                ResourceIds.ColorRes2.blue_link_color : ResourceIds.ColorRes2.color_bg_link);
                        ((TextViewHolder) holder).text.setMovementMethod(TextViewFixTouchConsume
                                .LocalLinkMovementMethod.getInstance());
                    }
                    ((TextViewHolder) holder).text.setText(text);
                } else {
                    ((TextViewHolder) holder).text.setText("您的版本不支持此消息类型，请尽快更新版本。");
                }
                break;
            }

            // Picture rows hold the image, an overlay image2 that takes the same layout params, an
            // upload progress bar and a progress label.
            case 2:// 图片消息
            case 18: {
                if (convertView == null) {
                    if (isFromOther(un)) {
                        view = inflater.inflate(ResourceIds.LayoutRes.chat_list_item_left_picture, null);
                    } else {
                        view = inflater.inflate(ResourceIds.LayoutRes.chat_list_item_right_picture, null);
                    }
                    PictureViewHolder pvh = new PictureViewHolder();
                    bindViewHolder(pvh, view, un.content.tempID);
                    pvh.image = (ImageView) view.findViewById(ResourceIds.Id.ivImg);
                    pvh.image2 = (ImageView) view.findViewById(ResourceIds.Id.ivImg2);
                    pvh.uploadProgress = (ProgressBar) view.findViewById(ResourceIds.Id.upload_ivImg);
                    pvh.progressText = (TextView) view.findViewById(ResourceIds.Id.progress_tv);
                    view.setTag(pvh);
                    holder = pvh;
                } else {
                    view = convertView;
                    holder = (PictureViewHolder) view.getTag();
                }

                ((PictureViewHolder) holder).uploadProgress.setTag("upload" + un.content.tempID);
                ((PictureViewHolder) holder).progressText.setTag("progress_tv" + un.content.tempID);

                // The progress bar and label carry tags built from a prefix and tempID, for
                // example "upload" plus 42 gives "upload42". These are set on every bind, so a
                // recycled row takes the tags of its new message. The progress widgets and the
                // overlay are hidden once any of three flags is set: upload done, failure shown,
                // or sending done. A message with none of them set shows all three.
                if ((un.content.body.isFileUploadSuccess != null && un.content.body.isFileUploadSuccess) ||
                        un.content.body.isShowFailureIcon ||
                        (un.content.body.isSendingSuccess != null && un.content.body.isSendingSuccess)) {
                    ((PictureViewHolder) holder).uploadProgress.setVisibility(View.GONE);
                    ((PictureViewHolder) holder).progressText.setVisibility(View.GONE);
                    ((PictureViewHolder) holder).image2.setVisibility(View.GONE);
                } else {
                    ((PictureViewHolder) holder).uploadProgress.setVisibility(View.VISIBLE);
                    ((PictureViewHolder) holder).progressText.setVisibility(View.VISIBLE);
                    ((PictureViewHolder) holder).image2.setVisibility(View.VISIBLE);
                }

                // size holds the display width and height in pixels. In a ChatActivity it comes
                // from a string such as "300x200", split at its last 'x' into 300 and 200, and an
                // empty string gives a 100dp square. Elsewhere the size is measured from the image
                // URL and scaled by calcImageSize, with the same 100dp square when that returns
                // null.
                int[] size = new int[2];
                if (activity instanceof ChatActivity) {
                    String s = ((ChatActivity) activity).getImageSize(un.content.tempID);
                    if (TextUtils.isEmpty(s)) {
                        size[0] = ScreenUtils.dpToPx(100f);
                        size[1] = ScreenUtils.dpToPx(100f);
                    } else {
                        size[0] = Integer.parseInt(s.substring(0, s.lastIndexOf("x")));
                        size[1] = Integer.parseInt(s.substring(s.lastIndexOf("x") + 1));
                    }
                } else {
                    int[] tempSize = getImageSize(activity, un.content.body.imageUrl);
                    if (tempSize == null) {
                        size[0] = ScreenUtils.dpToPx(100f);
                        size[1] = ScreenUtils.dpToPx(100f);
                    } else {
                        size[0] = tempSize[0];
                        size[1] = tempSize[1];
                    }
                }

                // The image's layout params take the chosen size before any load starts, so the
                // row has its final size while the placeholder shows. The cast requires the
                // image's parent to be a FrameLayout.
                FrameLayout.LayoutParams lp = ((FrameLayout.LayoutParams) ((PictureViewHolder) holder).image.getLayoutParams());
                lp.width = size[0];
                lp.height = size[1];
                ((PictureViewHolder) holder).image.setLayoutParams(lp);
                // Received pictures always load the remote URL resized to the display size, cached
                // on disk with DiskCacheStrategy.ALL, fitted with override and masked with the
                // left bubble shape.
                if (isFromOther(un)) {
                    Glide.with(activity).load(CommonUtils.getResizedUrl(un.content.body.imageUrl,
                            size[0], size[1]))
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .placeholder(ContextCompat.getDrawable(activity, ResourceIds.DrawableRes2.chat_list_left))
                            .override(size[0], size[1])
                            .transform(new GlideMaskTransform(activity, ResourceIds.DrawableRes2.chat_list_left_mask))
                            .into(((PictureViewHolder) holder).image);
                } else {
                    ((PictureViewHolder) holder).image2.setLayoutParams(lp);
                    // Own pictures may still be local files. A null URL becomes an empty string so
                    // the startsWith checks below cannot throw. An http URL is swapped for the
                    // path CommonHandler.getLocalPathByServerUrl2 returns for it, unless that path
                    // is empty.
                    String path = un.content.body.imageUrl;
                    if(path == null){
                        path = "";
                    }
                    if(path.startsWith("http")){
                        path = CommonHandler.getLocalPathByServerUrl2(un.content.body.imageUrl);
                        if(TextUtils.isEmpty(path)){
                            path = un.content.body.imageUrl;
                        }
                    }
                    // An http value here means no local path was found, so the resized remote
                    // image is loaded as for received pictures but with the right mask. Otherwise
                    // the path is read as a File, center-cropped and then masked; Glide applies
                    // the two transforms in the order given, so the mask shapes the cropped
                    // bitmap.
                    if(path.startsWith("http")){
                        Glide.with(activity).load(CommonUtils.getResizedUrl(un.content.body.imageUrl,
                                size[0], size[1]))
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .placeholder(ContextCompat.getDrawable(activity, ResourceIds.DrawableRes2.skin_chat_to_n))
                                .override(size[0], size[1])
                                .transform(new GlideMaskTransform(activity, ResourceIds.DrawableRes2.chat_list_right_mask))
                                .into(((PictureViewHolder) holder).image);
                    }else{
                        Glide.with(activity).load(new File(path))
                                .placeholder(ContextCompat.getDrawable(activity, ResourceIds.DrawableRes2.skin_chat_to_n))
                                .override(size[0], size[1])
                                .transform(new CenterCrop(Glide.get((Context) activity).getBitmapPool()),
                                        new GlideMaskTransform(activity, ResourceIds.DrawableRes2.chat_list_right_mask))
                                .into(((PictureViewHolder) holder).image);
                    }

                }
                ((PictureViewHolder) holder).image.setTag(un);// 图片
                ((PictureViewHolder) holder).image2.setTag(un);// 图片
                // Only image receives the click. Both image and the overlay image2 forward long
                // clicks, so a long press also works while the upload overlay covers the picture.
                if (activity instanceof ChatActivity) {
                    ((PictureViewHolder) holder).image.setOnClickListener(activity);
                    ((PictureViewHolder) holder).image.setOnLongClickListener(activity);
                    ((PictureViewHolder) holder).image2.setOnLongClickListener(activity);
                }
                break;
            }

            case 3:// 语音消息
            case 19: {
                if (convertView == null) {
                    VoiceViewHolder vvh = new VoiceViewHolder();
                    if (isFromOther(un)) {
                        view = inflater.inflate(ResourceIds.LayoutRes.chat_list_item_left_voice, null);
                    } else {
                        view = inflater.inflate(ResourceIds.LayoutRes.chat_list_item_right_voice, null);
                    }
                    bindViewHolder(vvh, view, un.content.tempID);
                    vvh.lengthText = (TextView) view.findViewById(ResourceIds.Id.tvVoiceLength);
                    vvh.voiceImage = (VoiceImageView) view.findViewById(ResourceIds.Id.voice_ivImg);
                    vvh.msgView = view.findViewById(ResourceIds.Id.msg_view);
                    vvh.unreadIcon = (ImageView) view.findViewById(ResourceIds.Id.unread_iv);
                    view.setTag(vvh);
                    holder = vvh;
                } else {
                    view = convertView;
                    holder = (VoiceViewHolder) view.getTag();
                }

                // setType chooses the voice icon variant by side: 0 for received messages and 1
                // for own ones.
                if (isFromOther(un)) {
                    ((VoiceViewHolder) holder).voiceImage.setType(0);
                } else {
                    ((VoiceViewHolder) holder).voiceImage.setType(1);
                }
                // The null check covers a layout without the unread view. The dot is hidden first
                // and shown again only for an unread message, so a recycled row does not keep an
                // earlier dot. Its tag is "unread" plus tempID.
                if (((VoiceViewHolder) holder).unreadIcon != null) {// 未读标记
                    ((VoiceViewHolder) holder).unreadIcon.setVisibility(View.GONE);
                    if (un.isUnRead) {
                        ((VoiceViewHolder) holder).unreadIcon.setVisibility(View.VISIBLE);
                    }
                    ((VoiceViewHolder) holder).unreadIcon.setTag("unread" + un.content.tempID);
                }
                ((VoiceViewHolder) holder).voiceImage.setTag(un.content.tempID);// 播放图片
                // voiceLength is a count of seconds, shown as 00:ss with a leading zero below 10:
                // 7 gives "00:07" and 42 gives "00:42".
                int second = un.content.body.voiceLength;

                if (second >= 10) {// 时间文本
                    ((VoiceViewHolder) holder).lengthText.setText("00:" + second);
                } else {
                    ((VoiceViewHolder) holder).lengthText.setText("00:0" + second);
                }
                ((VoiceViewHolder) holder).msgView.setTag(un);// 语音整个view设置为un对象
                // In a ChatActivity the whole message view, tagged with the MessageObj, takes
                // clicks and long clicks.
                if (activity instanceof ChatActivity) {
                    ((VoiceViewHolder) holder).msgView.setOnClickListener(activity);
                    ((VoiceViewHolder) holder).msgView.setOnLongClickListener(activity);
                }
                break;
            }

            // Video rows hold a thumbnail, a duration label, an upload progress bar tagged
            // "video_progress" plus tempID, and a cancel button tagged with the MessageObj.
            case 4:// 视频消息
            case 20: {
                if (convertView == null) {
                    if (isFromOther(un)) {
                        view = inflater.inflate(ResourceIds.LayoutRes.chat_list_item_left_video, null);
                    } else {
                        view = inflater.inflate(ResourceIds.LayoutRes.chat_list_item_right_video, null);
                    }
                    VideoViewHolder vvh = new VideoViewHolder();
                    bindViewHolder(vvh, view, un.content.tempID);
                    vvh.image = (ImageView) view.findViewById(ResourceIds.Id.ivImg);
                    vvh.lengthText = (TextView) view.findViewById(ResourceIds.Id.tvVideoLength);
                    vvh.progressBar = (ProgressBar) view.findViewById(ResourceIds.Id.video_progress_bar);
                    vvh.cancelButton = (ImageView) view.findViewById(ResourceIds.Id.cancel_upload);
                    view.setTag(vvh);
                    holder = vvh;
                } else {
                    view = convertView;

                    holder = (VideoViewHolder) view.getTag();
                }

                ((VideoViewHolder) holder).progressBar.setTag("video_progress" + un.content.tempID);

                ((VideoViewHolder) holder).cancelButton.setTag(un);

                // Uses the same three flags as the picture row. While none is set, the progress
                // bar and cancel button show and the duration is hidden; once any is set, the
                // duration replaces them.
                if ((un.content.body.isFileUploadSuccess != null && un.content.body.isFileUploadSuccess) ||
                        un.content.body.isShowFailureIcon ||
                        (un.content.body.isSendingSuccess != null && un.content.body.isSendingSuccess)) {
                    ((VideoViewHolder) holder).progressBar.setVisibility(View.GONE);
                    ((VideoViewHolder) holder).cancelButton.setVisibility(View.GONE);
                    ((VideoViewHolder) holder).lengthText.setVisibility(View.VISIBLE);
                } else {
                    ((VideoViewHolder) holder).progressBar.setVisibility(View.VISIBLE);
                    ((VideoViewHolder) holder).cancelButton.setVisibility(View.VISIBLE);
                    ((VideoViewHolder) holder).lengthText.setVisibility(View.GONE);
                }
                // The thumbnail box is a fixed 176 by 107 dp, converted to pixels for override.
                int imagePaveWidth = ScreenUtils.dpToPx(176f);
                int imagePaveHeight = ScreenUtils.dpToPx(107f);
                // For received videos, getResizedUrl is given the dp values as floats, while the
                // own-message branch passes the pixel ints computed above.
                if (isFromOther(un)) {
                    Glide.with(activity).load(CommonUtils.getResizedUrl(un.content.body.videoImageUrl,
                            176f, 107f))
                            .placeholder(ContextCompat.getDrawable(activity, ResourceIds.DrawableRes2.chat_list_left))
                            .override(imagePaveWidth, imagePaveHeight)
                            .transform(new GlideMaskTransform(activity, ResourceIds.DrawableRes2.chat_list_left_mask))
                            .into(((VideoViewHolder) holder).image);
                } else {
                    // Own thumbnails follow the same local-path lookup as own pictures. A null
                    // videoImageUrl skips loading entirely.
                    String url = un.content.body.videoImageUrl;
                    if (url != null) {
                        if(url.startsWith("http")){
                            url = CommonHandler.getLocalPathByServerUrl2(un.content.body.videoImageUrl);
                            if(TextUtils.isEmpty(url)){
                                url = un.content.body.videoImageUrl;
                            }
                        }
                        if(url.startsWith("http")){
                            Glide.with(activity).load(CommonUtils.getResizedUrl(url,
                                    imagePaveWidth, imagePaveHeight))
                                    .placeholder(ContextCompat.getDrawable(activity, ResourceIds.DrawableRes2.skin_chat_to_n))
                                    .override(imagePaveWidth, imagePaveHeight)
                                    .transform(new GlideMaskTransform(activity, ResourceIds.DrawableRes2.chat_list_right_mask))
                                    .into(((VideoViewHolder) holder).image);
                        }else{
                            Glide.with(activity).load(new File(url))
                                    .placeholder(ContextCompat.getDrawable(activity, ResourceIds.DrawableRes2.skin_chat_to_n))
                                    .override(imagePaveWidth, imagePaveHeight)
                                    .transform(new CenterCrop(Glide.get((Context) activity).getBitmapPool()),
                                            new GlideMaskTransform(activity, ResourceIds.DrawableRes2.chat_list_right_mask))
                                    .into(((VideoViewHolder) holder).image);
                        }
                    }
                }
                ((VideoViewHolder) holder).image.setTag(un);// 图片
                // The thumbnail forwards click and long click and the cancel button only click.
                // The duration text after this uses 0 when videoLength is null.
                if (activity instanceof ChatActivity) {
                    ((VideoViewHolder) holder).image.setOnClickListener(activity);
                    ((VideoViewHolder) holder).image.setOnLongClickListener(activity);
                    ((VideoViewHolder) holder).cancelButton.setOnClickListener(activity);
                }
                ((VideoViewHolder) holder).lengthText.setText(TimeUtils.formatDuration(un.content.body.videoLength == null ? 0 : un.content.body.videoLength.intValue()));
                break;
            }

            case 5:// 地理位置消息
            case 21: {
                if (convertView == null) {
                    LocationViewHolder lvh = new LocationViewHolder();
                    if (isFromOther(un)) {
                        view = inflater.inflate(ResourceIds.LayoutRes.chat_list_item_left_location, null);
                    } else {
                        view = inflater.inflate(ResourceIds.LayoutRes.chat_list_item_right_location, null);
                    }
                    bindViewHolder(lvh, view, un.content.tempID);
                    lvh.image = (ImageView) view.findViewById(ResourceIds.Id.ivImg);
                    lvh.logo = (ImageView) view.findViewById(ResourceIds.Id.ivLocationLogo);
                    lvh.detailText = (TextView) view.findViewById(ResourceIds.Id.tvLocationDetail);
                    view.setTag(lvh);
                    holder = lvh;
                } else {
                    view = convertView;
                    holder = (LocationViewHolder) view.getTag();
                }
                ((LocationViewHolder) holder).image.setTag(un);
                if (activity instanceof ChatActivity) {
                    ((LocationViewHolder) holder).image.setOnClickListener(activity);
                    ((LocationViewHolder) holder).image.setOnLongClickListener(activity);
                }
                // The map image is 200 by 150 dp, converted to pixels and written into the
                // request's size parameter as width*height.
                int w_chat_map = ScreenUtils.dpToPx(200f);
                int h_chat_map = ScreenUtils.dpToPx(150f);
                // Without a location, the map and the address are cleared.
                if (un.content.body.location != null) {// 地图图片
                    // The static map request puts longitude before latitude and uses zoom 17 and
                    // the pixel size computed above.
                    String url = "http://restapi.amap.com/v3/staticmap?location=" + un.content.body.location.longitude
                            + "," + un.content.body.location.latitude + "&zoom=17&size=" + w_chat_map + "*"
                            + h_chat_map + "&key=YOUR_AMAP_KEY";
                    // Own and received maps differ only in placeholder and mask.
                    if (!isFromOther(un)) {
                        Glide.with(activity).load(url)
                                .placeholder(ContextCompat.getDrawable(activity, ResourceIds.DrawableRes2.skin_chat_to_n))
                                .transform(new GlideMaskTransform(activity, ResourceIds.DrawableRes2.chat_list_right_mask))
                                .into(((LocationViewHolder) holder).image);
                    } else {
                        Glide.with(activity).load(url)
                                .placeholder(ContextCompat.getDrawable(activity, ResourceIds.DrawableRes2.chat_list_left))
                                .transform(new GlideMaskTransform(activity, ResourceIds.DrawableRes2.chat_list_left_mask))
                                .into(((LocationViewHolder) holder).image);
                    }
                    ((LocationViewHolder) holder).detailText.setText(un.content.body.location.address);// 详细地址
                } else {
                    // Glide.clear cancels any load still pending for the recycled image before its
                    // drawable is removed, so an earlier message's map cannot arrive afterwards;
                    // the address is emptied too.
                    Glide.clear(((LocationViewHolder) holder).image);
                    ((LocationViewHolder) holder).image.setImageDrawable(null);
                    ((LocationViewHolder) holder).detailText.setText("");
                }
                break;
            }

            case 6:// 名片消息
            case 22: {
                if (convertView == null) {
                    UserCardViewHolder ucvh = new UserCardViewHolder();
                    if (isFromOther(un)) {
                        view = inflater.inflate(ResourceIds.LayoutRes.chat_list_item_left_card, null);
                    } else {
                        view = inflater.inflate(ResourceIds.LayoutRes.chat_list_item_right_card, null);
                    }
                    bindViewHolder(ucvh, view, un.content.tempID);
                    ucvh.cardAvatar = (CircleImageView) view.findViewById(ResourceIds.Id.ivCardAvatar);
                    ucvh.nameText = (TextView) view.findViewById(ResourceIds.Id.tvCardName);
                    ucvh.labelText = (TextView) view.findViewById(ResourceIds.Id.tv_user_label);
                    ucvh.contentBody = view.findViewById(ResourceIds.Id.layoutContentBody);
                    view.setTag(ucvh);
                    holder = ucvh;
                } else {
                    view = convertView;
                    holder = (UserCardViewHolder) view.getTag();
                }
                ((UserCardViewHolder) holder).contentBody.setTag(un);
                if (activity instanceof ChatActivity) {
                    ((UserCardViewHolder) holder).contentBody.setOnClickListener(activity);
                    ((UserCardViewHolder) holder).contentBody.setOnLongClickListener(activity);
                }
                // userGender 1 selects the male badge; every other value, including 0, selects the
                // female one.
                if (un.content.body.userGender == 1) {// 性别
                    ((UserCardViewHolder) holder).cardAvatar.setDrawableRightBottomResource(
                            ResourceIds.DrawableRes2.user_man);
                } else {
                    ((UserCardViewHolder) holder).cardAvatar.setDrawableRightBottomResource(
                            ResourceIds.DrawableRes2.user_woman);
                }
                // The card avatar is requested at avatar_size_normal pixels on both sides and
                // cropped to a circle.
                Glide.with(activity)
                        .load(CommonUtils.getResizedUrl(un.content.body.userAvatar,
                                activity.getResources().getDimensionPixelSize(ResourceIds.Dimens.avatar_size_normal),
                                activity.getResources().getDimensionPixelSize(ResourceIds.Dimens.avatar_size_normal)))
                        .placeholder(ResourceIds.DrawableRes2.placeholder_avatar144)
                        .transform(new GlideCircleTransform(activity))
                        .into(((UserCardViewHolder) holder).cardAvatar);

                ((UserCardViewHolder) holder).nameText.setText(un.content.body.userNickname);
                // The label is hidden when empty, so a recycled row does not show the previous
                // card's label.
                if (TextUtils.isEmpty(un.content.body.userLabel)) {// 用户标签
                    ((UserCardViewHolder) holder).labelText.setVisibility(View.GONE);
                } else {
                    ((UserCardViewHolder) holder).labelText.setVisibility(View.VISIBLE);
                    ((UserCardViewHolder) holder).labelText.setText(un.content.body.userLabel);
                }
                break;
            }

            case 7:// 动态消息
            case 23: {
                if (convertView == null) {
                    if (isFromOther(un)) {
                        view = inflater.inflate(ResourceIds.LayoutRes.chat_list_item_left_feed, null);
                    } else {
                        view = inflater.inflate(ResourceIds.LayoutRes.chat_list_item_right_feed, null);
                    }
                    FeedViewHolder fvh = new FeedViewHolder();
                    bindViewHolder(fvh, view, un.content.tempID);
                    fvh.image = (ImageView) view.findViewById(ResourceIds.Id.ivImage);
                    fvh.senderAvatar = (ImageView) view.findViewById(ResourceIds.Id.ivSenderAvatar);
                    fvh.senderName = (TextView) view.findViewById(ResourceIds.Id.ivSenderName);
                    fvh.typeText = (TextView) view.findViewById(ResourceIds.Id.tvType);
                    fvh.titleText = (TextView) view.findViewById(ResourceIds.Id.tvTitle);
                    fvh.contentText = (TextView) view.findViewById(ResourceIds.Id.tvContent);
                    fvh.contentBody = view.findViewById(ResourceIds.Id.layoutContentBody);
                    view.setTag(fvh);
                    holder = fvh;
                } else {
                    view = convertView;
                    holder = (FeedViewHolder) view.getTag();
                }
                ((FeedViewHolder) holder).contentBody.setTag(un);
                if (activity instanceof ChatActivity) {
                    ((FeedViewHolder) holder).contentBody.setOnClickListener(activity);
                    ((FeedViewHolder) holder).contentBody.setOnLongClickListener(activity);
                }
                // image and mContent start empty. A feedType outside 1, 2, 3, 5, 6, 7 and 8 leaves
                // them empty, giving a row with no picture.
                String image = "";
                String mContent = "";
                // feedString is read without a null check, so feed messages must carry it.
                Feed feed = un.content.body.feedString;
                switch (feed.getFeedType()) {
                    case 1:
                        // Text feeds have no picture, and their text is used as it is, even when
                        // empty.
                        mContent = GsonUtil.gson.fromJson(feed.getFeedContent(), FeedContentText.class).getText();
                        break;
                    case 2:
                        FeedContentImage fci = GsonUtil.gson.fromJson(feed.getFeedContent(), FeedContentImage.class);
                        // Image feeds show only the first image. Empty text becomes the fixed
                        // shared-post text, as it does for video, news, card and repost feeds.
                        image = fci.getImages()[0];
                        mContent = fci.getText();
                        if (TextUtils.isEmpty(mContent)) {
                            mContent = "分享了一个动态";
                        }
                        break;
                    case 3:
                        FeedContentVideo fcv = GsonUtil.gson.fromJson(feed.getFeedContent(), FeedContentVideo.class);
                        image = fcv.getVideoImage();
                        mContent = fcv.getText();
                        if (TextUtils.isEmpty(mContent)) {
                            mContent = "分享了一个动态";
                        }
                        break;
                    case 6:
                    case 7:
                        FeedContentNews fcn = GsonUtil.gson.fromJson(feed.getFeedContent(), FeedContentNews.class);
                        image = fcn.getNewsImage();
                        if (TextUtils.isEmpty(fcn.getText())) {
                            mContent = "分享了一个动态";
                        } else {
                            mContent = fcn.getText();
                        }
                        break;
                    case 8:
                        FeedContentCard fcc = GsonUtil.gson.fromJson(feed.getFeedContent(), FeedContentCard.class);
                        image = fcc.getImage();
                        if (TextUtils.isEmpty(fcc.getText())) {
                            mContent = "分享了一个动态";
                        } else {
                            mContent = fcc.getText();
                        }
                        break;
                    case 5:
                        FeedContentRepost fcr =
                                GsonUtil.gson.fromJson(feed.getFeedContent(), FeedContentRepost.class);
                        // For a repost, the picture is element 0 of the inner feed's summary from
                        // FeedSummaryUtils, or the outer sender's image when that element is
                        // empty.
                        String[] summary = FeedSummaryUtils.getFeedSummary(fcr.getFeed());
                        if (TextUtils.isEmpty(summary[0])) {
                            image = feed.getSenderImg();
                        } else {
                            image = summary[0];
                        }
                        if (TextUtils.isEmpty(fcr.getText())) {
                            mContent = "分享了一个动态";
                        } else {
                            mContent = fcr.getText();
                        }
                        break;
                }
                // The title's top margin depends on the picture: 12dp with a picture and 26dp
                // without, with 8dp below in both cases. The cast requires the title's parent to
                // be a LinearLayout.
                LinearLayout.LayoutParams lp =
                        (LinearLayout.LayoutParams) ((FeedViewHolder) holder).titleText.getLayoutParams();
                if (!TextUtils.isEmpty(image)) {
                    lp.setMargins(0, ScreenUtils.dpToPx(12f), 0, ScreenUtils.dpToPx(8f));
                    ((FeedViewHolder) holder).image.setVisibility(View.VISIBLE);
                    // A value not starting with http is read as a local file path. Remote pictures
                    // are requested at 320 by 118; both kinds are center-cropped.
                    if (!image.startsWith("http")) {
                        Glide.with(activity).load(new File(image)).placeholder(ResourceIds
                                .DrawableRes2.placeholder_picture)
                                .centerCrop()
                                .into(((FeedViewHolder) holder).image);
                    } else {
                        Glide.with(activity)
                                .load(CommonUtils.getResizedUrl(image, 320f, 118f))
                                .placeholder(ResourceIds.DrawableRes2.placeholder_picture)
                                .centerCrop()
                                .into(((FeedViewHolder) holder).image);
                    }
                } else {
                    lp.setMargins(0, ScreenUtils.dpToPx(26f), 0, ScreenUtils.dpToPx(8f));
                    ((FeedViewHolder) holder).image.setVisibility(View.GONE);
                }
                // The content passes through SpanUtil.replaceActions before it becomes the title
                // text.
                String c = SpanUtil.replaceActions(mContent);
                SpannableString ss = new SpannableString("" + c);
                ss.setSpan(new ForegroundColorSpan(activity.getResources()
                                .getColor(ResourceIds.ColorRes2.blue_link_color)),
                        0, "".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ((FeedViewHolder) holder).titleText.setText(ss);
                ((FeedViewHolder) holder).senderName.setText(feed.getSenderName());
                // The sender avatar is requested at 30.67 by 30.67 and cropped to a circle.
                Glide.with(activity)
                        .load(CommonUtils.getResizedUrl(feed.getSenderImg(),
                                30.67f, 30.67f))
                        .placeholder(ResourceIds.DrawableRes2.placeholder_avatar96)
                        .transform(new GlideCircleTransform(activity))
                        .into(((FeedViewHolder) holder).senderAvatar);
                break;
            }

            case 8:// 文章消息
            case 24: {
                if (convertView == null) {
                    OperateCardViewHolder cvh = new OperateCardViewHolder();
                    if (isFromOther(un)) {
                        view = inflater.inflate(ResourceIds.LayoutRes.chat_list_item_left_operatecard, null);
                    }else {
                        view = inflater.inflate(ResourceIds.LayoutRes.chat_list_item_right_operatecard, null);
                    }
                    bindViewHolder(cvh, view, un.content.tempID);
                    cvh.image = (ImageView) view.findViewById(ResourceIds.Id.ivImage);
                    cvh.titleText = (TextView) view.findViewById(ResourceIds.Id.tvTitle);
                    cvh.descText = (TextView) view.findViewById(ResourceIds.Id.tvDesc);
                    cvh.contentBody = view.findViewById(ResourceIds.Id.layoutContentBody);
                    view.setTag(cvh);
                    holder = cvh;
                } else {
                    view = convertView;
                    holder = (OperateCardViewHolder) view.getTag();
                }
                // articleString is read without a null check, so article messages must carry it.
                News n = un.content.body.articleString;
                ((OperateCardViewHolder) holder).contentBody.setTag(un);
                if (activity instanceof ChatActivity) {
                    ((OperateCardViewHolder) holder).contentBody.setOnClickListener(activity);
                    ((OperateCardViewHolder) holder).contentBody.setOnLongClickListener(activity);
                }
                // A missing thumbnail is normalised to an empty string on the News object itself,
                // so binding changes the message model.
                if (TextUtils.isEmpty(n.getArticle_thumbnail())) {
                    n.setArticle_thumbnail("");
                }
                ((OperateCardViewHolder) holder).titleText.setText(n.getArticle_title());
                if (TextUtils.isEmpty(n.getArticle_desc())) {
                    ((OperateCardViewHolder) holder).descText.setVisibility(View.GONE);
                }else {
                    ((OperateCardViewHolder) holder).descText.setVisibility(View.VISIBLE);
                    ((OperateCardViewHolder) holder).descText.setText(n.getArticle_desc());
                }
                // Without a thumbnail, a fixed side-specific drawable is shown. With one, the
                // thumbnail is fetched at 220 by 118, center-cropped and then masked with the
                // side's bubble shape.
                if (TextUtils.isEmpty(n.getArticle_thumbnail())) {
                    if (isFromOther(un)) {
                        ((OperateCardViewHolder) holder).image.setImageResource(ResourceIds.DrawableRes2.skin_chat_from_information);
                    }else {
                        ((OperateCardViewHolder) holder).image.setImageResource(ResourceIds.DrawableRes2.skin_chat_to_information);
                    }
                }else {
                    if (isFromOther(un)) {
                        Glide.with(activity)
                                .load(CommonUtils.getResizedUrl(n.getArticle_thumbnail(), 220f, 118f))
                                .placeholder(ResourceIds.DrawableRes2.chat_list_black_goods_grey_left)
                                .transform(new CenterCrop(Glide.get((Context) activity).getBitmapPool()),
                                        new GlideMaskTransform(activity,
                                                ResourceIds.DrawableRes2.chat_list_black_goods_left))
                                .into(((OperateCardViewHolder) holder).image);

                    } else {
                        Glide.with(activity)
                                .load(CommonUtils.getResizedUrl(n.getArticle_thumbnail(), 220f, 118f))
                                .placeholder(ResourceIds.DrawableRes2.chat_list_black_goods_gray_right)
                                .transform(new CenterCrop(Glide.get((Context) activity).getBitmapPool()),
                                        new GlideMaskTransform(activity,
                                                ResourceIds.DrawableRes2.chat_list_black_goods_right))
                                .into(((OperateCardViewHolder) holder).image);

                    }
                }
                break;
            }

            case 9: {// 系统消息
                SystemViewHolder svh;
                if (convertView == null) {
                    view = inflater.inflate(ResourceIds.LayoutRes.chat_list_item_system, null);
                    svh = new SystemViewHolder();
                    svh.sendTime = (TextView) view.findViewById(ResourceIds.Id.tvSendTime);
                    svh.systemText = (TextView) view.findViewById(ResourceIds.Id.tvSystemText);
                    svh.belowNewMsgView = view.findViewById(ResourceIds.Id.llBelowIsNewMsg);
                    view.setTag(svh);
                } else {
                    view = convertView;
                    svh = (SystemViewHolder) view.getTag();
                }
                // A body time of exactly -1604 turns the row into the belowNewMsgView marker and
                // hides the text. Any other value shows the text and hides the marker, so a
                // recycled row is reset both ways.
                if (un.content.body.time == -1604L) {
                    svh.systemText.setVisibility(View.GONE);
                    svh.belowNewMsgView.setVisibility(View.VISIBLE);
                }else {
                    svh.systemText.setVisibility(View.VISIBLE);
                    svh.belowNewMsgView.setVisibility(View.GONE);
                    svh.systemText.setText(un.content.body.text);// 文本
                }
                // A body time of 0 falls back to the message's date. System rows use
                // formatFullTime, while bubble rows use formatTime in the shared block.
                if (un.content.body.isShowSendTime) {
                    svh.sendTime.setVisibility(View.VISIBLE);
                    long time = un.content.body.time;
                    if (time == 0) {
                        time = un.date;
                    }
                    svh.sendTime.setText(TimeUtils.formatFullTime(time));// 发送时间
                } else {
                    svh.sendTime.setVisibility(View.GONE);
                }
                break;
            }

            case 11:// 自定义图文消息
            case 27: {
                if (convertView == null) {
                    OperateCardViewHolder cvh = new OperateCardViewHolder();
                    if (isFromOther(un)) {
                        view = inflater.inflate(ResourceIds.LayoutRes.chat_list_item_left_operatecard, null);
                    }else {
                        view = inflater.inflate(ResourceIds.LayoutRes.chat_list_item_right_operatecard, null);
                    }
                    bindViewHolder(cvh, view, un.content.tempID);
                    cvh.image = (ImageView) view.findViewById(ResourceIds.Id.ivImage);
                    cvh.titleText = (TextView) view.findViewById(ResourceIds.Id.tvTitle);
                    cvh.descText = (TextView) view.findViewById(ResourceIds.Id.tvDesc);
                    cvh.contentBody = view.findViewById(ResourceIds.Id.layoutContentBody);
                    view.setTag(cvh);
                    holder = cvh;
                } else {
                    view = convertView;
                    holder = (OperateCardViewHolder) view.getTag();
                }
                // Uses the same layouts and holder as the article case but is filled from an
                // OperateCard; operateCardString is read without a null check.
                OperateCard card = un.content.body.operateCardString;
                ((OperateCardViewHolder) holder).contentBody.setTag(un);
                if (activity instanceof ChatActivity) {
                    ((OperateCardViewHolder) holder).contentBody.setOnClickListener(activity);
                    ((OperateCardViewHolder) holder).contentBody.setOnLongClickListener(activity);
                }
                ((OperateCardViewHolder) holder).titleText.setText(card.getTitle());
                // The description is hidden when empty and shown again otherwise, so recycled rows
                // stay consistent.
                if (TextUtils.isEmpty(card.getDesc())) {
                    ((OperateCardViewHolder) holder).descText.setVisibility(View.GONE);
                }else {
                    ((OperateCardViewHolder) holder).descText.setVisibility(View.VISIBLE);
                    ((OperateCardViewHolder) holder).descText.setText(card.getDesc());
                }
                // With no image URL, the image is cleared.
                if (!TextUtils.isEmpty(card.getImgUrl())) {
                    if (isFromOther(un)) {
                        Glide.with(activity)
                                .load(CommonUtils.getResizedUrl(card.getImgUrl(), 220f, 118f))
                                .placeholder(ResourceIds.DrawableRes2.chat_list_black_goods_grey_left)
                                .transform(new CenterCrop(Glide.get((Context) activity).getBitmapPool()),
                                        new GlideMaskTransform(activity,
                                                ResourceIds.DrawableRes2.chat_list_black_goods_left))
                                .into(((OperateCardViewHolder) holder).image);

                    } else {
                        Glide.with(activity)
                                .load(CommonUtils.getResizedUrl(card.getImgUrl(), 220f, 118f))
                                .placeholder(ResourceIds.DrawableRes2.chat_list_black_goods_gray_right)
                                .transform(new CenterCrop(Glide.get((Context) activity).getBitmapPool()),
                                        new GlideMaskTransform(activity,
                                                ResourceIds.DrawableRes2.chat_list_black_goods_right))
                                .into(((OperateCardViewHolder) holder).image);

                    }
                } else {
                    Glide.clear(((OperateCardViewHolder) holder).image);
                    ((OperateCardViewHolder) holder).image.setImageDrawable(null);
                }
                break;
            }

            case 12:// 卡片消息
            case 28: {
                if (convertView == null) {
                    CardViewHolder cvh = new CardViewHolder();
                    if (isFromOther(un)) {
                        view = inflater.inflate(ResourceIds.LayoutRes.chat_list_item_left_news, null);
                    }else {
                        view = inflater.inflate(ResourceIds.LayoutRes.chat_list_item_right_news, null);
                    }
                    bindViewHolder(cvh, view, un.content.tempID);
                    cvh.image = (ImageView) view.findViewById(ResourceIds.Id.ivImage);
                    cvh.text = (TextView) view.findViewById(ResourceIds.Id.tvText);
                    cvh.tagText = (TextView) view.findViewById(ResourceIds.Id.tv);
                    cvh.contentBody = view.findViewById(ResourceIds.Id.layoutContentBody);
                    view.setTag(cvh);
                    holder = cvh;
                } else {
                    view = convertView;
                    holder = (CardViewHolder) view.getTag();
                }
                // cardString is read without a null check; getMessageType also reads it for every
                // type 12 message.
                final CommonCard c = un.content.body.cardString;
                ((CardViewHolder) holder).contentBody.setTag(un);
                if (activity instanceof ChatActivity) {
                    ((CardViewHolder) holder).contentBody.setOnClickListener(activity);
                    ((CardViewHolder) holder).contentBody.setOnLongClickListener(activity);
                }

                // An empty card image is normalised to an empty string on the card object before
                // loading.
                if (TextUtils.isEmpty(c.getCardImage())) {
                    c.setCardImage("");
                }
                // The placeholder follows the card type: 3 gives the video icon, 31 the club icon
                // and every other type the photo icon.
                Drawable placeholder = null;
                if (c.getCardType() == 3) {
                    placeholder = activity.getResources().getDrawable(ResourceIds.DrawableRes2.skin_list_icon_video);
                }else if (c.getCardType() == 31) {
                    placeholder = activity.getResources().getDrawable(ResourceIds.DrawableRes2.placeholder_club_icon);
                }else {
                    placeholder = activity.getResources().getDrawable(ResourceIds.DrawableRes2.chat_menu_photo_pressed);
                }

                Glide.with(activity)
                        .load(CommonUtils.getResizedUrl(c.getCardImage(),
                                activity.getResources().getDimensionPixelSize(ResourceIds.Dimens.avatar_size_normal),
                                activity.getResources().getDimensionPixelSize(ResourceIds.Dimens.avatar_size_normal)))
                        .placeholder(placeholder)
                        .transform(new GlideCircleTransform(activity))
                        .into(((CardViewHolder) holder).image);

                // The tag text starts as the upgrade notice and keeps it for any card type or aid
                // not matched below.
                String type = "你的版本过低，请升级版本";
                // Cards of type 0 name their kind through the aid in the cardClick JSON.
                // getMessageType sends messages whose click aid is 26 to the goods case instead.
                // Aids 2 and 36 share the link label.
                if (c.getCardType() == 0) {
                    try {
                        JSONObject o = new JSONObject(c.getCardClick());
                        switch (o.optInt("aid")) {
                            case 45:
                                type = "金融产品";
                                break;
                            case 37:
                                type = "资讯";
                                break;
                            case 41:
                                type = "视频直播";
                                break;
                            case 38:
                                type = "民宿";
                                break;
                            case 39:
                                type = "配套";
                                break;
                            case 2:
                                type = "链接";
                                break;
                            case 36:
                                type = "链接";
                                break;
                            // The "p" field is itself a JSON string holding a "number". The card's
                            // title is rewritten with that count, using the sent wording when the
                            // sender is the logged-in user and the received wording otherwise; for
                            // example 5 gives a title ending in 5. The image is reloaded with the
                            // fixed lotus drawable, taking over from the load above.
                            case 1000:
                                type = "莲花";
                                // If "p" fails to parse, the lotus tag text is already set but the
                                // title stays as it was received.
                                JSONObject paramsObject = new JSONObject(o.optString("p"));
                                long lotus = paramsObject.optLong("number");
                                c.setCardTitle(un.content.sender.uid == BaseApplication.getUserId()
                                        ? String.format("向对方赠送莲花： %d朵", lotus)
                                        : String.format("收到对方赠送的莲花： %d朵", lotus));
                                Glide.with(activity)
                                        .load(Integer.valueOf(ResourceIds.DrawableRes2.img_card_lotus))
                                        .placeholder(ResourceIds.DrawableRes2.img_card_lotus)
                                        .transform(new GlideCircleTransform(activity))
                                        .into(((CardViewHolder) holder).image);
                                break;
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else{
                    // Non-zero card types take their label from string resources for 11, for 4 and
                    // 9, and for 10, or a fixed label for 31.
                    switch (c.getCardType()) {
                        case 11:
                            type = activity.getString(ResourceIds.StringRes.company_note_name);
                            break;
                        case 4:
                        case 9:
                            type = activity.getString(ResourceIds.StringRes.company_event_name);
                            break;
                        case 10:
                            type = activity.getString(ResourceIds.StringRes.company_meet_name);
                            break;
                        case 31:
                            type = "圈子";
                            break;
                    }
                }
                ((CardViewHolder) holder).text.setText(c.getCardTitle());
                ((CardViewHolder) holder).tagText.setText(type);
                break;
            }

            case 13:// 商品卡片消息
            case 29: {
                if (convertView == null) {
                    GoodsViewHolder cvh = new GoodsViewHolder();
                    if (isFromOther(un)) {
                        view = inflater.inflate(ResourceIds.LayoutRes.chat_list_item_left_card_goods, null);
                    } else {
                        view = inflater.inflate(ResourceIds.LayoutRes.chat_list_item_right_card_goods, null);
                    }
                    bindViewHolder(cvh, view, un.content.tempID);
                    cvh.image = (ImageView) view.findViewById(ResourceIds.Id.ivImage);
                    cvh.nameText = (TextView) view.findViewById(ResourceIds.Id.tvGoodsName);
                    cvh.priceText = (TextView) view.findViewById(ResourceIds.Id.tvGoodsPrice);
                    cvh.realPriceText = (TextView) view.findViewById(ResourceIds.Id.tvGoodsRealPrice);
                    cvh.recommendText = (TextView) view.findViewById(ResourceIds.Id.tvGoodsRecommend);
                    cvh.likeList = (FrameLayout) view.findViewById(ResourceIds.Id.llLikeList);
                    cvh.likeNumberText = (TextView) view.findViewById(ResourceIds.Id.tvLikeNumber);
                    cvh.divider = view.findViewById(ResourceIds.Id.viewGoodsRecommendDivider);
                    cvh.contentBody = view.findViewById(ResourceIds.Id.layoutContentBody);
                    view.setTag(cvh);
                    holder = cvh;
                } else {
                    view = convertView;
                    holder = (GoodsViewHolder) view.getTag();
                }
                final CommonCard cc = un.content.body.cardString;
                ((GoodsViewHolder) holder).contentBody.setTag(un);
                if (activity instanceof ChatActivity) {
                    ((GoodsViewHolder) holder).contentBody.setOnClickListener(activity);
                    ((GoodsViewHolder) holder).contentBody.setOnLongClickListener(activity);
                }

                // The goods image is requested at 220 by 237, center-cropped and then masked with
                // the side's bubble shape.
                if (isFromOther(un)) {
                    Glide.with(activity)
                            .load(CommonUtils.getResizedUrl(cc.getCardImage(),
                                    220f, 237f))
                            .placeholder(ResourceIds.DrawableRes2.chat_list_black_goods_grey_left)
                            .transform(new CenterCrop(Glide.get((Context) activity).getBitmapPool()),
                                    new GlideMaskTransform(activity,
                                            ResourceIds.DrawableRes2.chat_list_black_goods_left))
                            .into(((GoodsViewHolder) holder).image);

                } else {
                    Glide.with(activity)
                            .load(CommonUtils.getResizedUrl(cc.getCardImage(),
                                    220f, 237f))
                            .placeholder(ResourceIds.DrawableRes2.chat_list_black_goods_gray_right)
                            .transform(new CenterCrop(Glide.get((Context) activity).getBitmapPool()),
                                    new GlideMaskTransform(activity,
                                            ResourceIds.DrawableRes2.chat_list_black_goods_right))
                            .into(((GoodsViewHolder) holder).image);

                }

                ((GoodsViewHolder) holder).nameText.setText(cc.getCardTitle());
                ((GoodsViewHolder) holder).priceText.setText(cc.getCardDescr());
                // The click JSON holds a "p" string that must itself parse as a JSON object. Any
                // failure here clears the strike price, recommendation, like count and avatars.
                try {
                    OperateAction oc = GsonUtil.gson.fromJson(cc.getCardClick(), OperateAction.class);
                    JSONObject jsonObject = new JSONObject(oc.getP());
                    if (jsonObject != null) {
                        // realPriceText shows goodsPrice with a strike-through. setFlags replaces
                        // all of the paint's flags, so dither and anti-alias are passed again with
                        // it.
                        if (!TextUtils.isEmpty(jsonObject.optString("goodsPrice"))) {
                            ((GoodsViewHolder) holder).realPriceText.setText("¥ " + jsonObject.optString("goodsPrice"));
                            ((GoodsViewHolder) holder).realPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.DITHER_FLAG | Paint.ANTI_ALIAS_FLAG);
                        } else {
                            ((GoodsViewHolder) holder).realPriceText.setText("");
                        }
                        // The recommendation and its divider are shown or hidden together; the
                        // text gets a bold prefix through Html.fromHtml.
                        if (!TextUtils.isEmpty(jsonObject.optString("goodsRecommend"))) {
                            ((GoodsViewHolder) holder).recommendText.setVisibility(View.VISIBLE);
                            ((GoodsViewHolder) holder).divider.setVisibility(View.VISIBLE);
                            ((GoodsViewHolder) holder).recommendText.setText(Html.fromHtml("<b>推荐语：</b>" + jsonObject.optString("goodsRecommend")));
                        }else {
                            ((GoodsViewHolder) holder).recommendText.setVisibility(View.GONE);
                            ((GoodsViewHolder) holder).divider.setVisibility(View.GONE);
                        }
                        ((GoodsViewHolder) holder).likeNumberText.setText(jsonObject.optInt("goodsLikeNumber") + "");
                        // goodsLikeNumber defaults to 0 when absent. A missing goodsLikeUserList
                        // gives null, which showAvatarStack treats as empty after clearing old
                        // avatars.
                        showAvatarStack(((GoodsViewHolder) holder).likeList, jsonObject.optJSONArray("goodsLikeUserList"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ((GoodsViewHolder) holder).realPriceText.setText("");
                    ((GoodsViewHolder) holder).recommendText.setVisibility(View.GONE);
                    ((GoodsViewHolder) holder).divider.setVisibility(View.GONE);
                    ((GoodsViewHolder) holder).likeNumberText.setText("");
                    ((GoodsViewHolder) holder).likeList.removeAllViews();
                }
                break;
            }

            case 14:// 表情消息
            case 30: {
                if (convertView == null) {
                    if (isFromOther(un)) {
                        view = inflater.inflate(ResourceIds.LayoutRes.chat_list_item_left_emoticon, null);
                    } else {
                        view = inflater.inflate(ResourceIds.LayoutRes.chat_list_item_right_emoticon, null);
                    }
                    EmoticonViewHolder cvh = new EmoticonViewHolder();
                    bindViewHolder(cvh, view, un.content.tempID);
                    cvh.emoticon = (ImageView) view.findViewById(ResourceIds.Id.ivEmoticon);
                    view.setTag(cvh);
                    holder = cvh;
                } else {
                    view = convertView;
                    holder = (EmoticonViewHolder) view.getTag();
                }
                ((EmoticonViewHolder) holder).emoticon.setTag(un);// 表情
                if (activity instanceof ChatActivity) {
                    ((EmoticonViewHolder) holder).emoticon.setOnClickListener(activity);
                    ((EmoticonViewHolder) holder).emoticon.setOnLongClickListener(activity);
                }
                // An emoticon body can arrive as unknownTypeBody, a quoted JSON string with
                // escaped inner quotes. The string is unescaped, its first and last characters are
                // removed, and the result is parsed as a whole MessageBody that replaces the
                // message's body.
                if(un.content.body.emoticon == null && un.content.body.unknownTypeBody != null){
                    String unknownBody = un.content.body.unknownTypeBody.replace("\\\"", "\"");
                    // For example, "{\"emoticon\":{...}}" with its outer quotes becomes
                    // {"emoticon":{...}}. The new body is marked sent and uploaded with no failure
                    // icon, so the shared block shows neither the spinner nor the failure icon. A
                    // parse error leaves the old body in place.
                    unknownBody = unknownBody.substring(1, unknownBody.length() - 1);
                    try {
                        MessageBody body = GsonUtil.gson.fromJson(unknownBody, MessageBody.class);
                        un.content.body = body;
                        un.content.body.isSendingSuccess = true;
                        un.content.body.isFileUploadSuccess = true;
                        un.content.body.isShowFailureIcon = false;
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                if (un.content.body.emoticon != null) {// 表情
                    // The local emoticon file is tried first. An empty path falls back to the
                    // emoticon's URL for the same package id, id and type.
                    String path = EmojiManager.getEmoticonPath(activity,
                            un.content.body.emoticon.getPkgid(),
                            un.content.body.emoticon.getId(),
                            un.content.body.emoticon.getType());
                    if(TextUtils.isEmpty(path)){
                        path = EmojiManager.getEmoticonUrl(un.content.body.emoticon.getPkgid(),
                                un.content.body.emoticon.getId(),
                                un.content.body.emoticon.getType());
                    }
                    // Width and height are scaled by density/3 and rounded. At density 2 a
                    // 240-wide emoticon gives 240*2/3+0.5 = 160.5, cast to 160; at density 3 the
                    // sizes are unchanged.
                    float scale = density/3;
                    ViewGroup.LayoutParams lp = ((EmoticonViewHolder) holder).emoticon.getLayoutParams();
                    lp.width = (int) (un.content.body.emoticon.getWidth()*scale+0.5f);
                    lp.height = (int) (un.content.body.emoticon.getHeight()*scale+0.5f);
                    ((EmoticonViewHolder) holder).emoticon.setLayoutParams(lp);

                    // The size passed to showEmoticon is the one just written to the view's layout
                    // params, so the loaded image and the view agree.
                    EmojiManager.showEmoticon(path,
                            ((EmoticonViewHolder) holder).emoticon,
                            lp.width,
                            lp.height,
                            un.content.body.emoticon.getType(), activity);
                } else {
                    // 表情解析失败时不处理公共部分
                    holder = null;
                }
                break;
            }

            // getMessageType gives 15 only to received messages and 31 only to own ones. A
            // recycled row therefore always takes the same branch: 15 rows show system text and 31
            // rows are hidden.
            case 15:// 系统消息，只显示对方发送的
            case 31: {
                SystemViewHolder svh;
                if (convertView == null) {
                    view = inflater.inflate(ResourceIds.LayoutRes.chat_list_item_system, null);
                    svh = new SystemViewHolder();
                    svh.sendTime = (TextView) view.findViewById(ResourceIds.Id.tvSendTime);
                    svh.systemText = (TextView) view.findViewById(ResourceIds.Id.tvSystemText);
                    svh.belowNewMsgView = view.findViewById(ResourceIds.Id.llBelowIsNewMsg);
                    view.setTag(svh);
                } else {
                    view = convertView;
                    svh = (SystemViewHolder) view.getTag();
                }
                if (isFromOther(un)) {
                    if (un.content.body.time == -1604L) {
                        svh.systemText.setVisibility(View.GONE);
                        svh.belowNewMsgView.setVisibility(View.VISIBLE);
                    } else {
                        svh.systemText.setVisibility(View.VISIBLE);
                        svh.belowNewMsgView.setVisibility(View.GONE);
                        svh.systemText.setText(un.content.body.text);// 文本
                        // 拦截点击，不做处理
                        svh.systemText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        });
                    }
                    if (un.content.body.isShowSendTime) {
                        svh.sendTime.setVisibility(View.VISIBLE);
                        long time = un.content.body.time;
                        if (time == 0) {
                            time = un.date;
                        }
                        svh.sendTime.setText(TimeUtils.formatFullTime(time));// 发送时间
                    } else {
                        svh.sendTime.setVisibility(View.GONE);
                    }
                } else {
                    // Own rows of this kind are set to GONE and holder stays null, so the shared
                    // block is skipped.
                    view.setVisibility(View.GONE);
                }
                break;
            }

            case 16:// 莲花消息
            case 32: {
                if (convertView == null) {
                    CardViewHolder cvh = new CardViewHolder();
                    if (isFromOther(un)) {
                        view = inflater.inflate(ResourceIds.LayoutRes.chat_list_item_left_news, null);
                    }else {
                        view = inflater.inflate(ResourceIds.LayoutRes.chat_list_item_right_news, null);
                    }
                    bindViewHolder(cvh, view, un.content.tempID);
                    cvh.image = (ImageView) view.findViewById(ResourceIds.Id.ivImage);
                    cvh.text = (TextView) view.findViewById(ResourceIds.Id.tvText);
                    cvh.tagText = (TextView) view.findViewById(ResourceIds.Id.tv);
                    cvh.contentBody = view.findViewById(ResourceIds.Id.layoutContentBody);
                    view.setTag(cvh);
                    holder = cvh;
                } else {
                    view = convertView;
                    holder = (CardViewHolder) view.getTag();
                }
                // The content is fixed: the lotus drawable, title and tag text do not depend on
                // the message body. Only a click is forwarded; unlike the other card rows there is
                // no long click.
                Glide.with(activity)
                        .load(Integer.valueOf(ResourceIds.DrawableRes2.img_card_lotus))
                        .placeholder(ResourceIds.DrawableRes2.img_card_lotus)
                        .transform(new GlideCircleTransform(activity))
                        .into(((CardViewHolder) holder).image);

                ((CardViewHolder) holder).contentBody.setTag(un);
                ((CardViewHolder) holder).text.setText("领取莲花");
                ((CardViewHolder) holder).tagText.setText("莲花");
                if (activity instanceof ChatActivity) {
                    ((CardViewHolder) holder).contentBody.setOnClickListener(activity);
                }
                break;
            }
        }

        if (getItemViewType(position) != 9) {
            if (holder != null) {
                // The nickname and sender label are set only for received messages when scope is 2
                // or 3; other rows keep whatever visibility these views already have. The nickname
                // prefers a remark stored for the sender's roleID under the current user's role
                // for this interest, and uses nick_name when that remark is empty.
                if(isFromOther(un) && (un.scope == 2 || un.scope == 3)) {
                    if (holder.nickName != null) {
                        holder.nickName.setVisibility(View.VISIBLE);
                        String nickName = RemarksHandler.getRemark2(BaseApplication.getCurrentUserRole(activity.getInterestId2()).getId()
                                , 1, un.content.sender.roleID+"");
                        if(TextUtils.isEmpty(nickName)){
                            holder.nickName.setText(un.content.sender.nick_name);// 昵称
                        }else{
                            holder.nickName.setText(nickName);// 备注名
                        }
                    }
                    // When the sender has no label, the label view is both hidden and emptied.
                    if(holder.senderLabel != null && !TextUtils.isEmpty(un.content.sender.label)){
                        holder.senderLabel.setVisibility(View.VISIBLE);
                        holder.senderLabel.setText(un.content.sender.label);
                    }else if(holder.senderLabel != null){
                        holder.senderLabel.setVisibility(View.GONE);
                        holder.senderLabel.setText("");
                    }
                }
                if(holder.avatar != null){
                    String url;
                    // The avatar is requested at avatar_size_chat pixels square, cropped to a
                    // circle and tagged with the MessageObj.
                    int sizeChat = activity.getResources().getDimensionPixelSize(ResourceIds.Dimens.avatar_size_chat);
                    if((activity instanceof ChatActivity) &&  (un.content.tempID ==  ((ChatActivity)activity).getLastVoiceId())){
                        url = CommonUtils.getResizedUrl(un.content.sender.avatar, sizeChat, sizeChat);
                    } else {
                        url = CommonUtils.getResizedUrl(un.content.sender.avatar, sizeChat, sizeChat);
                    }
                    Glide.with(activity)
                            .load(url)
                            .placeholder(ResourceIds.DrawableRes2.placeholder_avatar128)
                            .transform(new GlideCircleTransform(activity))
                            .into(holder.avatar);
                    holder.avatar.setTag(un);
                    if (activity instanceof ChatActivity) {
                        // The avatar click is attached only when the chat is not a role channel.
                        if (!((ChatActivity) activity).isRoleChannel()) {
                            holder.avatar.setOnClickListener(activity);
                        }
                        if((un.scope == 2 || un.scope == 3) && un.content.sender.roleID != BaseApplication.getCurrentUserRole(activity.getInterestId2()).getId()) {
                            holder.avatar.setTag(un);
                            holder.avatar.setOnLongClickListener(activity);
                        }
                    }
                }

                // 判断是否需要显示发送时间
                if (un.content.body.isShowSendTime != null && un.content.body.isShowSendTime) {
                    holder.sendTime.setVisibility(View.VISIBLE);
                    long time = un.content.body.time;
                    if (time == 0) {
                        time = un.date;
                    }
                    holder.sendTime.setText(TimeUtils.formatTime(time));
                } else {
                    holder.sendTime.setVisibility(View.GONE);
                }

                // Both status views are hidden first, then at most one is shown. A sent message
                // shows neither, isShowFailureIcon shows the failure icon, and any other unsent
                // message shows the sending view. Body types 2 and 4 skip the sending view because
                // the picture and video rows show their own progress widgets.
                holder.failureIcon.setVisibility(View.GONE);
                holder.sendingView.setVisibility(View.GONE);
                if (un.content.body.isSendingSuccess == null || !un.content.body.isSendingSuccess) {
                    if (un.content.body.isShowFailureIcon != null && un.content.body.isShowFailureIcon) {
                        holder.failureIcon.setVisibility(View.VISIBLE);
                        if (activity instanceof ChatActivity) {
                            holder.failureIcon.setTag(un);
                            holder.failureIcon.setOnClickListener(activity);
                        }
                    } else {
                        if((un.content.body.type != 2)  &&  (un.content.body.type != 4)) {
                            holder.sendingView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
            // In edit mode the row root stores its checked flag, 1 or 0, under the red key and the
            // MessageObj under the black key; onTouch reads both back. A null isChecked is written
            // back as false. Leaving edit mode hides the check box and removes the touch listener.
            if(holder != null && holder.checkBox != null){
                if(isEditMode){
                    holder.checkBox.setVisibility(View.VISIBLE);
                    if(un.content.body.isChecked != null && un.content.body.isChecked){
                        // The check box is found again on the row rather than taken from
                        // holder.checkBox; both come from the ivCheck id.
                        ImageView checkBox = (ImageView) view.findViewById(ResourceIds.Id.ivCheck);
                        checkBox.setImageResource(ResourceIds.DrawableRes2.check_box_checked);
                        view.setTag(ResourceIds.ColorRes2.red, 1);
                    }else{
                        un.content.body.isChecked = false;
                        ImageView checkBox = (ImageView) view.findViewById(ResourceIds.Id.ivCheck);
                        checkBox.setImageResource(ResourceIds.DrawableRes2.check_box_unchecked);
                        view.setTag(ResourceIds.ColorRes2.red, 0);
                    }
                    // The message tag is refreshed on every bind, so a recycled row toggles the
                    // message it now shows.
                    view.setTag(ResourceIds.ColorRes2.black, un);
                    view.setOnTouchListener(this);
                }else{
                    holder.checkBox.setVisibility(View.GONE);
                    view.setOnTouchListener(null);
                }
            }
        }
        return view;
    }

    /**
     * Draws up to four like avatars as overlapping circles in the FrameLayout after clearing the
     * old ones; a null or empty array leaves it empty. Views are added from the last index down to
     * 0, so avatar 0 is added last and drawn on top. The margin arithmetic reduces to leftMargin =
     * i*(size - spacing): with size 75 px (25dp at density 3) and spacing 15 px, the margins are
     * 0, 60, 120 and 180, and each circle overlaps the next by 15 px.
     */
    private void showAvatarStack(FrameLayout ll, JSONArray jsonArray) {
        ll.removeAllViews();
        if (jsonArray != null && jsonArray.length() > 0) {
            CircleImageView circleImageView;
            JSONObject jsonObject;
            FrameLayout.LayoutParams lp;
            int x;
            // size is 25dp in pixels; spacing is the homeHeadCoverSpacing dimension in pixels.
            int size = ScreenUtils.dpToPx(25f);
            int spacing = activity.getResources().getDimensionPixelOffset(ResourceIds.Dimens.homeHeadCoverSpacing);
            int y = 0;
            // index is the number of avatars drawn, at most 4.
            int index = jsonArray.length();
            if (index > 4) {
                index = 4;
            }
            // tempWidth cancels the spacing that y adds up, which is why the margin reduces to
            // i*(size - spacing).
            int tempWidth = spacing*(index - 1);
            for (int i = index - 1; i >= 0; i--) {
                jsonObject = jsonArray.optJSONObject(i);
                x = size*i;
                circleImageView = new CircleImageView(activity);
                circleImageView.setBorderColor(activity.getResources().getColor(ResourceIds.ColorRes2.white));
                // Each circle gets a white border 2.33dp wide.
                circleImageView.setBorderWidth(ScreenUtils.dpToPx(2.33f));
                ll.addView(circleImageView);
                // The params are read after addView because a new view has none until the
                // FrameLayout generates defaults when the view is added.
                lp = (FrameLayout.LayoutParams) circleImageView.getLayoutParams();
                lp.width = size;
                lp.height = size;
                lp.gravity = Gravity.CENTER_VERTICAL;
                if (i != index - 1) {
                    y += spacing;
                    x += y;
                }
                lp.leftMargin = x - tempWidth;
                circleImageView.setLayoutParams(lp);
                // Each avatar is requested at 22.67 by 22.67 from the entry's img_path field.
                String avatarUrl = CommonUtils.getResizedUrl(jsonObject.optString("img_path"), 22.67f, 22.67f);
                Glide.with(activity)
                        .load(avatarUrl)
                        .placeholder(ResourceIds.DrawableRes2.placeholder_avatar96)
                        .transform(new GlideCircleTransform(activity))
                        .into(circleImageView);
            }
        }
    }

    /**
     * Looks up the views shared by the bubble layouts. An id missing from a layout leaves that
     * field null, and the shared block checks for null on avatar, nickname, label and check box.
     * sendTime, sendingView and failureIcon are used without null checks, so every layout passed
     * here must contain them. time is the message's tempID and gives the sending view a tag such
     * as "progress42".
     */
    private void bindViewHolder(BaseViewHolder holder, View view, long time) {
        holder.sendingView = view.findViewById(ResourceIds.Id.ivIsSuccessSend);
        holder.sendingView.setTag("progress" + time);// 更新sending
        holder.avatar = (ImageView) view.findViewById(ResourceIds.Id.ivAvatar);
        holder.nickName = (TextView) view.findViewById(ResourceIds.Id.tvNickName);
        holder.sendTime = (TextView) view.findViewById(ResourceIds.Id.tvSendTime);
        holder.senderLabel = (TextView) view.findViewById(ResourceIds.Id.tvSenderLable);
        holder.checkBox = (ImageView) view.findViewById(ResourceIds.Id.ivCheck);
        holder.failureIcon = view.findViewById(ResourceIds.Id.ivShowFailureIcon);
    }


    @Override
    public int getViewTypeCount() {
        // Must stay above the largest value getMessageType can return, which is 33 for an own
        // message of an invalid type. ListView requires every item view type to be below this
        // count.
        return 34;
    }

    /**
     * Recomputed on every call, including twice for each getView. For type 12 cards of card type
     * 0, this parses cardClick each time.
     */
    @Override
    public int getItemViewType(int position) {
        MessageObj un = messages.get(position);
        return getMessageType(un);
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    /**
     * The position doubles as the id, so ids shift when messages are inserted or removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Removes every checked message through the iterator, which allows removal during the loop
     * without ConcurrentModificationException. Each one is also deleted from the database by its
     * own role, cid, tempID and the current user's role. notifyDataSetChanged is not called here.
     */
    public void deleteCheckedMessages() {
        Iterator<MessageObj> it = messages.iterator();
        while (it.hasNext()) {
            MessageObj un = it.next();
            if (un.content.body.isChecked != null && un.content.body.isChecked) {
                it.remove();
                MessageHelper.deleteMessageObjById(un.myRoleId, un.content.cid, un.
                        content.tempID, BaseApplication.getCurrentUserRole(activity.getInterestId2()).getId());
            }
        }
    }

    /**
     * Marks as checked every message whose tempID equals obj's and unchecks all others, adding one
     * to checkedCount for each match.
     */
    public void toggleChecked(MessageObj obj) {
        for(MessageObj mb : messages){
            if(mb.content.tempID == obj.content.tempID){
                checkedCount++;
                mb.content.body.isChecked = true;
            }else{
                mb.content.body.isChecked = false;
            }
        }
    }

    /**
     * Acts only on ACTION_UP. It reads the 0 or 1 flag and the MessageObj that getView stored on
     * the row, flips the flag, the message's isChecked and the check box image, and moves
     * checkedCount by one. It returns true for every action, so the row consumes each touch event
     * it receives.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_UP){
            int i = (Integer) v.getTag(ResourceIds.ColorRes2.red);
            MessageObj msgObj = (MessageObj) v.getTag(ResourceIds.ColorRes2.black);
            if(i == 1){
                v.setTag(ResourceIds.ColorRes2.red, 0);
                msgObj.content.body.isChecked = false;
                checkedCount--;
                ImageView checkBox = (ImageView) v.findViewById(ResourceIds.Id.ivCheck);
                checkBox.setImageResource(ResourceIds.DrawableRes2.check_box_unchecked);
            }else{
                v.setTag(ResourceIds.ColorRes2.red, 1);
                msgObj.content.body.isChecked = true;
                checkedCount++;
                ImageView checkBox = (ImageView) v.findViewById(ResourceIds.Id.ivCheck);
                checkBox.setImageResource(ResourceIds.DrawableRes2.check_box_checked);
            }
            v.setTag(ResourceIds.ColorRes2.black, msgObj);
        }
        return true;
    }

    /**
     * Voice row views; unreadIcon may be null, which getView checks before use.
     */
    private static class VoiceViewHolder extends BaseViewHolder {
        TextView lengthText;

        VoiceImageView voiceImage;

        View msgView;
        
        ImageView unreadIcon;
    }

    private static class VideoViewHolder extends BaseViewHolder {
        ImageView image;
        TextView lengthText;
        ProgressBar progressBar;
        ImageView cancelButton;
    }

    /**
     * Used by both the card rows (12/28) and the fixed lotus rows (16/32), which inflate the same
     * layouts.
     */
    private static class CardViewHolder extends BaseViewHolder {
        ImageView image;
        TextView text;
        TextView tagText;
        View contentBody;
    }

    /**
     * Goods card views; likeList holds the avatar circles drawn by showAvatarStack.
     */
    private static class GoodsViewHolder extends BaseViewHolder {
        ImageView image;
        TextView nameText;
        TextView priceText;
        TextView realPriceText;
        TextView recommendText;
        TextView likeNumberText;
        FrameLayout likeList;
        View divider;
        View contentBody;
    }

    private static class FeedViewHolder extends BaseViewHolder {
        TextView titleText;
        TextView senderName;
        ImageView senderAvatar;
        ImageView image;
        TextView typeText;
        TextView contentText;
        View contentBody;
    }

    /**
     * Shared by the article rows (8/24) and the custom image-text rows (11/27), which inflate the
     * same layouts.
     */
    private static class OperateCardViewHolder extends BaseViewHolder {
        ImageView image;
        TextView titleText;
        TextView descText;
        View contentBody;
    }

    private static class UserCardViewHolder extends BaseViewHolder {
        TextView nameText;
        TextView labelText;
        CircleImageView cardAvatar;
        View contentBody;
    }

    private static class EmoticonViewHolder extends BaseViewHolder {
        ImageView emoticon;
    }

    /**
     * image2 is the overlay shown over image while a picture is uploading; it takes the same
     * layout params as image.
     */
    private static class PictureViewHolder extends BaseViewHolder {
        ImageView image;
        ProgressBar uploadProgress;
        TextView progressText;
        ImageView image2;
    }

    private static class TextViewHolder extends BaseViewHolder {
        TextView text;
    }

    private static class LocationViewHolder extends BaseViewHolder {
        ImageView image;
        ImageView logo;
        TextView detailText;
    }

    /**
     * Views common to the bubble layouts, filled by bindViewHolder and updated by the shared block
     * at the end of getView.
     */
    private static class BaseViewHolder {
        View sendingView;
        ImageView avatar;
        TextView sendTime;
        TextView nickName;
        TextView senderLabel;
        ImageView checkBox;
        View failureIcon;
    }

    /**
     * Not a BaseViewHolder, so system rows never reach the shared block: type 9 is excluded by its
     * type, and for 15 and 31 holder stays null.
     */
    private static class SystemViewHolder {
        TextView systemText;
        TextView sendTime;
        View belowNewMsgView;
    }

    /**
     * Maps a message to one of 34 view types. Messages from others keep their body type (0–15) and
     * own messages get type + 16 (16–32), so a recycled row always comes back with the side it was
     * inflated for. Invalid types collapse to 0 for others and 33 for self, which render the
     * "unsupported version" text. Type 9 is shared by both sides.
     */
    private int getMessageType(MessageObj messageObj) {
        // The invalid-type check comes before any other body field, such as cardString, is read.
        if (MsgTypeChecker.isInvalidMsgType(messageObj.content.body.type)) {
            return isFromOther(messageObj) ? 0 : 33;
        }
        if (messageObj.content.body.type == 9) {
            return 9;
        }else if (messageObj.content.body.type == 12 &&
                messageObj.content.body.cardString.getCardType() == 0) {
            // For a type 12 card of card type 0, the click action's aid decides the row. An aid of
            // 26 turns it into a goods row, 13 if received and 29 if own; any other aid falls
            // through to the plain rule.
            switch (GsonUtil.gson.fromJson(messageObj.content.body.cardString.getCardClick(),
                    OperateAction.class).getAid()) {
                case 26:
                    if (isFromOther(messageObj)) {
                        return 13;
                    }else {
                        return 29;
                    }
            }
        }
        // 自己发送的消息类型在原类型上加16
        if (isFromOther(messageObj)) {
            return messageObj.content.body.type;
        }else {
            return messageObj.content.body.type+16;
        }
    }

    /**
     * Compares the logged-in user's id with the sender's uid; every side decision in this adapter
     * goes through here.
     */
    private boolean isFromOther(MessageObj un) {
        return BaseApplication.getUserId() != un.content.sender.uid;
    }

    /**
     * Scales a w by h image to fit between 80dp and two fifths of the screen width, keeping the
     * aspect ratio, then keeps the height between 50dp and 4000 px. On a 1080 px screen, 1000 by
     * 500 becomes 432 by 216. At density 3, 100 by 400 widens to 240 by 960. A width already in
     * range keeps both sides as given. A height of 0 makes the ratio infinite and the scaled
     * height 0, and the floor raises it to 50dp.
     */
    private static int[] calcImageSize(Activity activity, int w, int h) {
        int maxWidth= ScreenUtils.getScreenSize(activity)[0]*2/5;
        int minWidth=ScreenUtils.dpToPx(80f);
        int[] result=new int[2];
        float b=(float)w/h;
        if (w > maxWidth) {
            result[0] = maxWidth;
            result[1] = (int) (maxWidth / b);
        } else if(w < minWidth){
            result[0] = minWidth;
            result[1] = (int) (minWidth / b);
        }else{
            result[0]=w;
            result[1]=h;
        }
        int minH= ScreenUtils.dpToPx(50f);
        if(result[1]<minH){
            result[1]=minH;
        }
        // The 4000 cap is in pixels and is applied after the 50dp floor.
        if(result[1]>4000){
            result[1]=4000;
        }
        return result;
    }

    /**
     * Returns null for a null URL, or when CommonUtils.getImageDimensions returns null; the
     * picture case then uses a 100dp square.
     */
    public static int[] getImageSize(Activity activity, String url) {
        if(url!=null){
            int[] info=CommonUtils.getImageDimensions(url);
            if(info!=null){
                return calcImageSize(activity, info[0], info[1]);
            }
        }
        return null;
    }

}
