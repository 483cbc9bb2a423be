/*
 * Drives a compose screen for posting a feed entry as plain text, an image set, a video, a repost
 * of another feed or a shared card; onCreate reads the "from" extra to pick feedMode and preload
 * content, and onRightIconClick validates and calls publishFeed. publishFeed fills a local MyFeed
 * (pendingFeed) with a provisional id, builds the matching request parameter object and hands it
 * to one send method per mode. The text, image and video paths return pendingFeed to the caller
 * and finish at once while the network work goes on; the image path first compresses and uploads
 * files one at a time. Outcomes are reported through onSendSuccess or onSendFailed, which
 * broadcast and update the local feed store keyed by pendingFeed's provisional id after a 100 ms
 * delay. The rest of the activity keeps the emoji panel, soft keyboard, location, club, mention
 * and subject-tag controls in step.
 */
package com.zenvolio.core.feed.activity;

import com.alibaba.sdk.android.oss.ServiceException;

import com.alibaba.sdk.android.oss.ClientException;

import com.alibaba.sdk.android.oss.model.PutObjectResult;

import com.alibaba.sdk.android.oss.model.PutObjectRequest;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.R;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.bean.CommonCard;
import com.zenvolio.core.bean.Location;
import com.zenvolio.core.circle.activity.CircleListActivity;
import com.zenvolio.core.contacts.activity.ContactsChooseActivity;
import com.zenvolio.core.database.bean.Contact;
import com.zenvolio.core.database.handler.CommonHandler;
import com.zenvolio.core.database.handler.FeedHandler;
import com.zenvolio.core.feed.bean.FeedContentCard;
import com.zenvolio.core.feed.bean.FeedContentImage;
import com.zenvolio.core.feed.bean.FeedContentRepost;
import com.zenvolio.core.feed.bean.FeedContentText;
import com.zenvolio.core.feed.bean.FeedContentVideo;
import com.zenvolio.core.feed.bean.MyFeed;
import com.zenvolio.core.feed.util.FeedVideoPublishTask;
import com.zenvolio.core.image.compress.BitmapCompressUtils;
import com.zenvolio.core.image.glide.transform.GlideCircleTransform;
import com.zenvolio.core.network.oss.OSSManager;
import com.zenvolio.core.network.restful.RequestManager;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.network.restful.api.request.feed.Feed;
import com.zenvolio.core.network.restful.api.request.feed.FeedCardCreateParam;
import com.zenvolio.core.network.restful.api.request.feed.FeedCreateResponse;
import com.zenvolio.core.network.restful.api.request.feed.FeedImageCreateParam;
import com.zenvolio.core.network.restful.api.request.feed.FeedTextCreateParam;
import com.zenvolio.core.network.restful.api.request.feed.FeedVideoCreateParam;
import com.zenvolio.core.network.restful.api.request.feed.FeedsForwardParam;
import com.zenvolio.core.util.BitmapUtils;
import com.zenvolio.core.util.BroadcastSender;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.GsonUtil;
import com.zenvolio.core.util.LocationHelper;
import com.zenvolio.core.util.LogUtil;
import com.zenvolio.core.util.NetworkUtils;
import com.zenvolio.core.util.ScreenUtils;
import com.zenvolio.core.util.SpanUtil;
import com.zenvolio.core.util.TimeUtils;
import com.zenvolio.core.util.text.UnicodeDecoder;
import com.zenvolio.core.video.thumbnail.VideoThumbnails;
import com.zenvolio.core.view.MyGridView;
import com.zenvolio.core.view.ResizeLayout;
import com.zenvolio.core.view.dialog.TextDialog;
import com.zenvolio.emojilibrary.data.Emojicon;
import com.zenvolio.emojilibrary.fragment.EmojiconGridFragment;
import com.zenvolio.emojilibrary.fragment.EmojiconsFragment;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;

/**
 * Acts as its own emoji-grid and backspace listener, so emoji taps write straight into
 * contentEdit, and as the touch listener for the editor, its scroll view and the root layout.
 */
public class FeedPublishActivity extends TitleBarActivity
        implements EmojiconGridFragment.OnEmojiconClickedListener,
        EmojiconsFragment.OnEmojiconBackspaceClickedListener, View.OnTouchListener {

    /**
     * Inflated only on the first showPhotoGrid call, so it stays null in modes without an image
     * grid.
     */
    private MyGridView imageGrid;

    private PhotoGridAdapter imageAdapter;

    /**
     * Contacts to mention. A chooser result replaces the whole list, the clear icon empties it,
     * and getContactIds turns it into the notify-role-id string for every request type.
     */
    private List<Contact> contacts = new ArrayList<>();

    private EditText contentEdit;

    private FrameLayout mediaContainer;

    private CheckBox rewardCheck;
    private CheckBox openCheck;

    /**
     * clubFixed is set in onCreate when a club id arrives with the intent, and it stops the club
     * row from opening the club picker; isRepost is set when a nested repost is unwrapped for
     * preview.
     */
    private boolean isClub, fromFeedDetail, isRepost, clubFixed;
    private TextView clubNameView;
    private TextView positionView;
    private TextView atTextView;
    /**
     * Latest location fix kept by requestLocation; the cancel-position control sets it back to
     * null, which makes publishFeed send no location.
     */
    private BDLocation bdLocation;
    private ImageView videoThumbnail;
    private ImageView cancelClubIcon;
    private ImageView cancelPositionIcon;
    private ImageView clearAtIcon;
    private LinearLayout atLayout;
    /**
     * Source tag from the "from" extra; it picks feedMode in onCreate and, in sendImageFeed,
     * whether a repost broadcast goes out.
     */
    private String sourceFrom;
    /**
     * Mode chosen in onCreate: 1 text, 2 images, 3 video, 5 repost, 8 card. It selects the branch
     * in publishFeed and the checks that enable the publish button.
     */
    private int feedMode;
    /**
     * Backs the grid adapter directly, so changes here show up after notifyDataSetChanged. Holds
     * local paths or http URLs, plus an "addPhoto" placeholder kept last while fewer than six
     * photos are chosen.
     */
    private List<String> imagePaths = new ArrayList<>();
    private long clubId;
    private String extraSubject;
    private LocationHelper locationHelper;
    private String videoUrl;
    private int videoDuration;
    private String videoImage;
    /**
     * Local copy of the post being sent. Its provisional feed id is the key that the success and
     * failure callbacks use for broadcasts and for the FeedHandler update, so it must be built
     * before any send method runs.
     */
    private MyFeed pendingFeed;
    /**
     * Last text the watcher handled; comparing against it stops the watcher from reacting again to
     * its own setText call.
     */
    private String lastText;
    private View emojiPanel;
    private ImageView emotionButton;
    /**
     * True while the emoji panel is meant to be shown; the resize listener reads it so the bottom
     * bar stays visible after the keyboard closes for the panel.
     */
    private boolean emojiShowing;
    /**
     * Y position of the last ACTION_DOWN on the editor or scroll view; onTouch compares move
     * events against it to detect a swipe.
     */
    private float touchStartY;
    private View bottomBar;
    private ImageView clubLogoView;
    private String clubLogo;
    /**
     * Feed shown in the repost preview and forwarded. When the passed feed is itself a repost,
     * showRepostPreview replaces this with the embedded feed, so the forward request targets that
     * inner feed.
     */
    private Feed repostFeed;
    private final Gson gson = GsonUtil.gson;
    /**
     * Posts the delayed success and failure bookkeeping on the thread that created the activity.
     */
    private Handler handler = new Handler();
    /**
     * Image entries that were already http URLs; publishFeed collects them, and they are appended
     * after the newly uploaded files so the final image list holds both.
     */
    private List<String> remoteImageUrls = new ArrayList<>();
    private CommonCard cardInfo;
    private String cardUrl;

    /**
     * Parsed separately from the same extra as repostFeed, so it keeps the feed as passed in even
     * after showRepostPreview swaps repostFeed; sendForwardFeed updates its counter and returns it
     * to the feed detail screen.
     */
    private Feed forwardFeed;

    /**
     * -1 means no group; publishFeed only uses it as the owner id when it differs from -1 and no
     * club is chosen.
     */
    private long groupId = -1;

    /**
     * Joins the mentioned contact ids, each followed by a comma: ids 5 and 9 give "5,9," and an
     * empty list gives an empty string.
     */
    private String getContactIds() {
        String notifyRoleIds = "";
        for (Contact contact : contacts) {
            notifyRoleIds += contact.getId() + ",";
        }
        return notifyRoleIds;
    }

    /**
     * Hides the round club logo when no club is chosen; otherwise loads a circle-cropped thumbnail
     * of clubLogo with a placeholder.
     */
    private void updateClubLogo() {
        if (isClub == false) {
            clubLogoView.setVisibility(View.GONE);
        } else {
            clubLogoView.setVisibility(View.VISIBLE);
            Glide.with(this)
                    .load(CommonUtils.getThumbnailUrl(clubLogo, 33.33f, 33.33f))
                    .placeholder(R.drawable.placeholder_circle)
                    .bitmapTransform(new Transformation[]{new GlideCircleTransform(this)}).into(clubLogoView);
        }
    }

    /**
     * The picker's limit counts the placeholder entry: with three photos plus the placeholder,
     * size is 4 and up to 3 more can be picked. When the list reaches seven entries the picker is
     * not opened.
     */
    private void openImagePicker() {
        if (imagePaths.size() <= 6) {
            CommonUtils.pickImages(this, 7-imagePaths.size(), 100);
        }
    }

    /**
     * Leaves delete mode in the photo grid and redraws it; called before most clicks and touches
     * so the delete badges go away when the user interacts elsewhere.
     */
    private void clearAdapterEditMode() {
        if (imageAdapter != null && imageAdapter.editMode) {
            imageAdapter.editMode = false;
            imageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds pendingFeed and the request for the given mode. Text, image and video call
     * finishWithResult so the caller gets the local feed at once, while card and repost finish
     * through their own send methods. Modes not listed in the switch only build pendingFeed.
     */
    private void publishFeed(int mode) {
        Long belongId;

        float latitude = 0;
        float longitude = 0;

        String location = "";
        // A location is attached only when latitude and longitude are both nonzero and the city is
        // non-empty; a fix at 0,0 or one without a city sends none.
        boolean haveLocation = false;

        // 获取位置信息
        if (bdLocation != null && bdLocation.getLatitude() != 0.0
                && bdLocation.getLongitude() != 0 && !TextUtils.isEmpty(bdLocation.getCity())) {
            haveLocation = true;
            latitude = (float) bdLocation.getLatitude();
            longitude = (float) bdLocation.getLongitude();
            // City and district are concatenated with no separator, and the same string is used as
            // the location label and as the stored address.
            location = bdLocation.getCity() + bdLocation.getDistrict();
        }

        // Owner id priority: the chosen club, then a group id other than -1, then the current user
        // role for this interest.
        if (isClub) {
            belongId = clubId;
        } else if (groupId != -1) {
            belongId = groupId;
        } else {
            belongId = BaseApplication.getCurrentUserRole(interestId).getId();
        }

        String contentText = UnicodeDecoder.decode(contentEdit.getText().toString());

        // The local feed gets the publish time and owner here; fillSenderInfo then adds the
        // provisional id, zeroed counters and the sender profile.
        pendingFeed = new MyFeed();
        pendingFeed.setPublishTime(System.currentTimeMillis());
        pendingFeed.setFeedBelongId(belongId);
        pendingFeed.setPhoneType("android");
        pendingFeed.setBelongClub(isClub);

        if (haveLocation) {
            Location loc = new Location();
            loc.latitude = latitude;
            loc.longitude = longitude;
            loc.address = bdLocation.getCity() + bdLocation.getDistrict();
            pendingFeed.setLocation(GsonUtil.toJson(loc));
        }

        fillSenderInfo(pendingFeed);
        pendingFeed.setSenderLabel(BaseApplication.getCurrentUserRole(interestId).getLabel());

        switch (mode) {
            case 1:
                // 文本消息提交
                pendingFeed.setFeedType(1);
                FeedContentText text = new FeedContentText();
                text.setText(contentText);
                pendingFeed.setFeedContent(gson.toJson(text));
                // Finishes before the request is queued; the callbacks run after the screen has
                // closed and only touch pendingFeed, broadcasts and the store.
                finishWithResult();
                FeedTextCreateParam param = new FeedTextCreateParam(
                        BaseApplication.getAccessToken());

                param.setApiPhoneType("android");
                param.setApiBelongId(belongId);
                if (haveLocation) {
                    param.setApiLat(latitude);
                    param.setApiLng(longitude);
                    param.setLoc(location);
                }
                param.setApiIsBelongClub(isClub);
                param.setApiFeedContent(contentText);
                param.setApiNotifyRoleIds(getContactIds());
                // Reward and open flags are sent as 1 or 0 from the two check boxes; the repost
                // and card requests do not set them.
                param.setReward(rewardCheck.isChecked() ? 1 : 0);
                param.setOpen(openCheck.isChecked() ? 1 : 0);

                sendTextFeed(param);
                break;
            case 2:
                // 图片消息提交
                FeedImageCreateParam imageParam = new FeedImageCreateParam(
                        BaseApplication.getAccessToken());

                imageParam.setApiPhoneType("android");
                imageParam.setApiBelongId(belongId);
                imageParam.setApiNotifyRoleIds(getContactIds());
                if (haveLocation) {
                    imageParam.setApiLat(latitude);
                    imageParam.setApiLng(longitude);
                    imageParam.setLoc(location);
                }
                imageParam.setApiIsBelongClub(isClub);
                imageParam.setApiFeedContent(contentText);
                imageParam.setReward(rewardCheck.isChecked() ? 1 : 0);
                imageParam.setOpen(openCheck.isChecked() ? 1 : 0);

                List<String> uploadPaths = new ArrayList<>();
                // The placeholder must go before splitting, or it would be sent to the uploader as
                // a local path.
                imagePaths.remove("addPhoto");
                // Entries starting with "http" are already on the server and are kept aside; every
                // other entry is a local file that still needs compressing and uploading.
                for (String path : imagePaths) {
                    if (path.startsWith("http")) {
                        remoteImageUrls.add(path);
                    } else {
                        uploadPaths.add(path);
                    }
                }

                pendingFeed.setFeedType(2);
                FeedContentImage image = new FeedContentImage();

                image.setText(contentText);
                // At this point the local feed lists the images as they were picked, local paths
                // included; uploadNextImage swaps in server URLs once every upload has succeeded.
                image.setImages(imagePaths.toArray(new String[imagePaths.size()]));
                pendingFeed.setFeedContent(gson.toJson(image));
                finishWithResult();

                // 压缩和上传图片
                if (uploadPaths.size() > 0) {
                    // Any local file sends the request through the compress-and-upload chain,
                    // which calls sendImageFeed itself once the last upload has finished.
                    uploadImages(imageParam, uploadPaths);
                } else {
                    // Every image is already remote, so the request sends the URLs straight away,
                    // in the order they appear in imagePaths.
                    JSONArray jsonArray = new JSONArray();
                    for (String path : imagePaths) {
                        jsonArray.put(path);
                    }
                    imageParam.setApiImages(jsonArray.toString());
                    sendImageFeed(imageParam);
                }
                break;
            case 3:
                // 视频消息提交
                pendingFeed.setFeedType(3);

                FeedContentVideo video = new FeedContentVideo();

                video.setText(contentText);
                video.setDuration(videoDuration);
                video.setVideoImage(videoImage);
                video.setVideoUrl(videoUrl);

                // The video content holds the URL and cover image as they were passed in; the
                // background publish task handles uploading.
                pendingFeed.setFeedContent(gson.toJson(video));

                /**
                 * 检测wifi情况
                 */

                if (!NetworkUtils.isWifiConnected()) {
                    // Off Wi-Fi, a warning dialog lets the user either dismiss it or go on
                    // sending; only the second button calls sendVideoFeed.
                    final TextDialog dialog = new TextDialog().create(this);
                    dialog.setTitle("当前未连接Wifi网络，建议连接Wifi网络后重新发送，否则将可能导致发送" +
                            "缓慢以及带来额外的流量费用损失");
                    dialog.addButton("", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    // Final copies so the anonymous click handler can capture the location values
                    // computed above.
                    final boolean finalHaveLocation = haveLocation;
                    final float finalLatitude = latitude;
                    final float finalLongitude = longitude;
                    final String finalLocation = location;
                    dialog.addButton("", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            sendVideoFeed("android", belongId, finalHaveLocation, finalLatitude, finalLongitude,
                                    finalLocation, isClub, contentText);
                        }
                    });
                    // onRightIconClick disabled the publish button before calling publishFeed, so
                    // it is turned back on here, allowing another try if the dialog is dismissed.
                    setRightEnabled(true);
                } else {
                    sendVideoFeed("android", belongId, haveLocation, latitude, longitude,
                            location, isClub, contentText);
                }

                break;
            case 5:
                // 分享消息提交
                pendingFeed.setFeedType(5);

                FeedContentRepost repost = new FeedContentRepost();
                repost.setText(contentText);
                // repostFeed may already be the inner feed of a nested repost, so the stored
                // content and the forward id both refer to that feed.
                repost.setFeed(repostFeed);
                pendingFeed.setFeedContent(gson.toJson(repost));

                FeedsForwardParam forwardParam = new FeedsForwardParam(
                        BaseApplication.getAccessToken());

                forwardParam.setApiPhoneType("android");
                forwardParam.setApiBelongId(belongId);
                forwardParam.setApiNotifyRoleIds(getContactIds());
                if (haveLocation) {
                    forwardParam.setApiLat(latitude);
                    forwardParam.setApiLng(longitude);
                    forwardParam.setLoc(location);
                }
                forwardParam.setApiIsBelongClub(isClub);
                forwardParam.setApiFeedContent(contentText);
                // Forwards by feed id; the server request carries no copy of the forwarded
                // content.
                forwardParam.setApiForwardFeedId(repostFeed.getFeedId());

                sendForwardFeed(forwardParam);
                break;
            case 8:
                // 转发卡片消息
                pendingFeed.setFeedType(8);

                FeedContentCard card = new FeedContentCard();
                card.setText(contentText);
                // Without card data the card content and request carry only the text and the
                // common fields.
                if (cardInfo != null) {
                    card.setType(cardInfo.getCardType());
                    card.setTitle(cardInfo.getCardTitle());
                    card.setDescr(cardInfo.getCardDescr());
                    card.setImage(cardInfo.getCardImage());
                    card.setUrl(cardUrl);
                    card.setClick(cardInfo.getCardClick());
                }
                pendingFeed.setFeedContent(gson.toJson(card));

                FeedCardCreateParam cardParam = new FeedCardCreateParam(
                        BaseApplication.getAccessToken());
                cardParam.setApiPhoneType("android");
                cardParam.setApiBelongId(belongId);
                cardParam.setApiNotifyRoleIds(getContactIds());
                if (haveLocation) {
                    cardParam.setApiLat(latitude);
                    cardParam.setApiLng(longitude);
                    cardParam.setLoc(location);
                }
                cardParam.setApiIsBelongClub(isClub);
                cardParam.setApiFeedContent(contentText);
                if (cardInfo != null) {
                    cardParam.setApiType(cardInfo.getCardType());
                    cardParam.setApiTitle(cardInfo.getCardTitle());
                    cardParam.setApiDescr(cardInfo.getCardDescr());
                    cardParam.setApiImage(cardInfo.getCardImage());
                    cardParam.setApiUrl(cardUrl);
                    cardParam.setApiClick(cardInfo.getCardClick());
                }

                // Unlike text and image posts, the card path does not call finishWithResult;
                // sendCardFeed shows progress and finishes only on a successful response.
                sendCardFeed(cardParam);
                break;
        }
    }

    /**
     * Runs after a successful create. After 100 ms it broadcasts the image list and marks the
     * store row as sent, linking the provisional id to the server's feed id so the local entry can
     * be replaced.
     */
    private void onSendSuccess(long actualFeedId) {
        BroadcastSender.sendProfileUpdate();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LogUtil.logError("feed", "sendSuccess");
                ArrayList<String> list = new ArrayList<>();

                // Only image feeds send their URLs; other types broadcast an empty list.
                if (pendingFeed.getFeedType() == 2 &&
                        pendingFeed.getFeedContentImage() != null) {
                    Collections.addAll(list, pendingFeed.getFeedContentImage().getImages());
                }
                BroadcastSender.sendLocalFeedImages(pendingFeed.getFeedId(), actualFeedId, list);
                FeedHandler.updateFeedSendingResult(true, pendingFeed.getFeedId(), actualFeedId,
                        BaseApplication.getCurrentUserRole(interestId).getId());
                CommonUtils.notifyFeedPublished(true);
            }
        }, 100);
    }

    /**
     * The provisional feed id is set equal to the feed time, which gives the local copy a key
     * until the server id arrives in onSendSuccess.
     */
    private void fillSenderInfo(Feed feed) {
        feed.setFeedTime(TimeUtils.getCurrentTime());
        feed.setFeedId(feed.getFeedTime());
        feed.setForwardNum(0);
        feed.setRelpyNum(0);
        feed.setPraiseNum(0);
        feed.setPraiseByMe(false);
        feed.setSenderLevel(BaseApplication.getCurrentUserRole(interestId).getLevel());
        feed.setSenderId(BaseApplication.getCurrentUserRole(interestId).getId());
        feed.setSenderImg(BaseApplication.getCurrentUserRole(interestId).getImgPath());
        feed.setSenderName(BaseApplication.getCurrentUserRole(interestId).getNickname());
        feed.setSenderSex(BaseApplication.getCurrentUserRole(interestId).getSex());
    }

    /**
     * Queues the card request with a progress indicator. On success it notifies and broadcasts the
     * profile update, then sets RESULT_OK without data and finishes; a failed result or network
     * error goes to onSendFailed.
     */
    private void sendCardFeed(FeedCardCreateParam param) {
        sendRequestWithProgress(new ApiRequest(param, new MyResponseListener<FeedCreateResponse>(this) {
            @Override
            public void onResponse(FeedCreateResponse result) {
                super.onResponse(result);
                if (result.isSuccess()) {
                    CommonUtils.notifyFeedPublished(true);
                    BroadcastSender.sendProfileUpdate();
                    setResult(RESULT_OK);
                    finish();
                } else {
                    onSendFailed();
                }
            }
        }, new MyResponseErrorListener(this) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                onSendFailed();
            }
        }), false);
    }

    /**
     * Sends the image feed once every image is a server URL; both the direct path in publishFeed
     * and the end of the upload chain arrive here.
     */
    private void sendImageFeed(FeedImageCreateParam param) {
        // sourceFrom is never null here, because mode 2 is only chosen from the two photo sources
        // in onCreate.
        if (sourceFrom.equals("from_image_pager")) {
            BroadcastSender.sendFeedRepost(pendingFeed);
        }
        RequestManager.add(new ApiRequest(param, new MyResponseListener<FeedCreateResponse>(this) {
            @Override
            public void onResponse(FeedCreateResponse result) {
                super.onResponse(result);
                if (result.isSuccess()) {
                    long feedId = result.getFeedId();
                    onSendSuccess(feedId);
                } else {
                    onSendFailed();
                }
            }
        }, new MyResponseErrorListener(this) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                onSendFailed();
            }
        }), BaseApplication.getCurrentUserRole(getInterestId()).getId());
    }

    /**
     * Shows progress and compresses every local image off the main thread, then starts the
     * sequential upload at index 0 with an empty URL array.
     */
    private void uploadImages(final FeedImageCreateParam param, List<String> uploadPaths) {
        LogUtil.logError("FeedPublishActivity", "uploadImage");
        showProgress2();
        String[] pathArray = new String[uploadPaths.size()];
        uploadPaths.toArray(pathArray);
        // The callback passes the compressed files and their originals; the upload chain expects
        // both arrays to share indices.
        BitmapCompressUtils.compressAsync(pathArray, new BitmapCompressUtils.CompressCallback() {
            @Override
            public void onCompressed(String[] compressed, String[] uncompressed) {
                LogUtil.logError("FeedPublishActivity", "compress image success");
                uploadNextImage(param, uncompressed, compressed, 0, new JSONArray());
            }
        });
    }

    /**
     * Uploads compressed[index] and, on success, calls itself for index + 1, so uploads run one at
     * a time in order. A failure at any index stops the chain and the request is never sent.
     */
    private void uploadNextImage(final FeedImageCreateParam param,
                                 final String[] uncompressed, final String[] compressed,
                                 final int index, final JSONArray urlArray) {
        OSSManager.uploadFile(BaseApplication.getUserId(),
                2, compressed[index],
                CommonUtils.buildOssPath(BaseApplication.getCurrentUserRole(interestId).getId()),
                new OSSManager.UploadCallback<PutObjectRequest, PutObjectResult>() {
                    @Override
                    public void onSuccess(PutObjectRequest ossRequest, PutObjectResult ossResult,
                                          String imageFile, String imageUrl) {
                        // Deletes the temporary compressed file once it is uploaded, then records
                        // which original local path the server URL belongs to.
                        CommonUtils.removeTempFile(imageFile);
                        // 存储本地路径对应的上传地址
                        saveUploadRecord(imageUrl, uncompressed[index]);
                        // 将远程imageUrl添加到结果Url列表
                        urlArray.put(imageUrl);

                        // Recursion ends after the last file: with three local images, indices 0,
                        // 1 and 2 upload, and after index 2 the test 3 < 3 fails, so the request
                        // is built.
                        if (index + 1 < compressed.length) {
                            // 添加成功，继续上传下一个文件
                            uploadNextImage(param, uncompressed, compressed, index + 1, urlArray);
                        } else {
                            // 最后一个文件上传成功，将原有url添加至jsonArray
                            for (String url : remoteImageUrls) {
                                // Server URLs of already remote images follow the newly uploaded
                                // ones, so the final order can differ from the grid order.
                                urlArray.put(url);
                            }
                            // 替换feedContent中本地图片路径为服务器路径
                            FeedContentImage content = gson.fromJson(
                                    pendingFeed.getFeedContent(), FeedContentImage.class);
                            // Copies the JSON array into a String array so the local feed content
                            // lists server URLs instead of local paths before it is sent and later
                            // broadcast in onSendSuccess.
                            String[] urls = new String[urlArray.length()];
                            for (int i=0; i<urlArray.length(); i++) {
                                urls[i] = urlArray.optString(i);
                            }
                            content.setImages(urls);
                            pendingFeed.setFeedContent(gson.toJson(content));
                            pendingFeed.setFeedContentImage(content);

                            param.setApiImages(urlArray.toString());
                            sendImageFeed(param);
                        }
                    }

                    @Override
                    public void onFailure(boolean fromOSSService, PutObjectRequest ossRequest,
                                          ClientException clientException, ServiceException serviceException) {
                        // On failure the temporary compressed file for this index is removed and
                        // the send is marked failed; files later in the array were never uploaded.
                        CommonUtils.removeTempFile(compressed[index]);
                        onSendFailed();
                        hideProgress();
                    }
                });
    }

    /**
     * Queues the text create request under the current role id; success passes the server feed id
     * to onSendSuccess, and a failed result or network error goes to onSendFailed.
     */
    private void sendTextFeed(FeedTextCreateParam param) {
        RequestManager.add(new ApiRequest(param, new MyResponseListener<FeedCreateResponse>(this) {
            @Override
            public void onResponse(FeedCreateResponse result) {
                super.onResponse(result);
                if (result.isSuccess()) {
                    onSendSuccess(result.getFeedId());
                } else {
                    onSendFailed();
                }
            }
        }, new MyResponseErrorListener(this) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                onSendFailed();
            }
        }), BaseApplication.getCurrentUserRole(getInterestId()).getId());
    }

    /**
     * Broadcasts the local repost at once, then, when opened from feed detail, returns the passed
     * feed with its forward count raised by one together with the typed text.
     */
    private void sendForwardFeed(FeedsForwardParam param) {
        BroadcastSender.sendFeedRepost(pendingFeed);
        if (fromFeedDetail) {
            // When the passed feed is itself a repost, the counter shown belongs to the embedded
            // feed, so that inner feed is incremented and re-serialised into the wrapper's
            // content.
            if (forwardFeed.getFeedType() == 5) {
                FeedContentRepost feedContentRepost = gson.fromJson(forwardFeed.getFeedContent(), FeedContentRepost.class);
                Feed root = feedContentRepost.getFeed();
                root.setForwardNum(root.getForwardNum() + 1);
                forwardFeed.setFeedContent(GsonUtil.toJson(feedContentRepost));
            } else {
                forwardFeed.setForwardNum(forwardFeed.getForwardNum() + 1);
            }
            Intent data = new Intent();
            data.putExtra("feed_string", GsonUtil.toJson(forwardFeed));
            data.putExtra("feed_text", param.getApiFeedContent());
            setResult(RESULT_OK, data);
        }
        // The activity finishes before the request is queued; the response handler still runs
        // afterwards and only broadcasts and updates the store.
        finish();
        RequestManager.add(new ApiRequest(param,
                new MyResponseListener<FeedCreateResponse>(this) {
                    @Override
                    public void onResponse(FeedCreateResponse response) {
                        super.onResponse(response);
                        if (response.isSuccess()) {
                            BroadcastSender.sendProfileUpdate();
                            // After the server accepts, the forwarded feed's count is raised and
                            // broadcast along with isRepost, so lists can update either the feed
                            // itself or the inner feed of a nested repost.
                            repostFeed.setForwardNum(repostFeed.getForwardNum() + 1);
                            Bundle b = new Bundle();
                            b.putString("feed_string", GsonUtil.toJson(repostFeed));
                            b.putBoolean("feed_is_repost", isRepost);
                            BroadcastSender.sendFeedListUpdate(b);
                            onSendSuccess(response.getFeedId());
                        } else {
                            onSendFailed();
                        }
                    }
                }, new MyResponseErrorListener(this) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                onSendFailed();
            }
        }), BaseApplication.getCurrentUserRole(getInterestId()).getId());
    }

    /**
     * Takes the location values as parameters because it is called both directly and from the
     * Wi-Fi warning dialog's click handler.
     */
    private void sendVideoFeed(String phoneType, Long belongId, boolean haveLocation, float latitude,
                               float longitude, String location, boolean isClub, String contentText) {
        final FeedVideoCreateParam param = new FeedVideoCreateParam(
                BaseApplication.getAccessToken());
        param.setApiPhoneType(phoneType);
        param.setApiBelongId(belongId);
        param.setApiNotifyRoleIds(getContactIds());
        if (haveLocation) {
            param.setApiLat(latitude);
            param.setApiLng(longitude);
            param.setLoc(location);
        }
        // The source field is always sent as "subject" for video posts.
        param.setApiSource("subject");
        param.setApiIsBelongClub(isClub);
        param.setApiFeedContent(contentText);
        param.setReward(rewardCheck.isChecked() ? 1 : 0);
        param.setOpen(openCheck.isChecked() ? 1 : 0);

        // Returns pendingFeed and finishes before the background task starts; the task receives
        // the provisional feed id so its result can be tied to the local entry.
        finishWithResult();
        String thumb = null;
        // A frame thumbnail is only generated for a local video file; for an http URL the task
        // gets a null thumbnail and uses the given cover image.
        if (!videoUrl.startsWith("http")) {
            Bitmap bitmap = VideoThumbnails.createFrameThumbnail(videoUrl,
                    MediaStore.Images.Thumbnails.MINI_KIND);
            thumb = BitmapUtils.saveImage("" + TimeUtils.getCurrentTime(), bitmap);
        }

        // 开启后台线程进行上传和发送
        new Thread(new FeedVideoPublishTask(pendingFeed.getFeedId(), param,
                videoUrl, videoImage, videoDuration, thumb,
                BaseApplication.getCurrentUserRole(getInterestId()).getId())).start();
    }

    /**
     * Replaces the media area with the video preview layout and shows the cover, loading http
     * covers as URLs and other values as local files.
     */
    private void showVideoPreview(String url, String image) {
        mediaContainer.removeAllViews();
        View view = layoutInflater.inflate(R.layout.layout_publish_feed_video, null);
        mediaContainer.addView(view);

        // Looked up on the activity, which works because the inflated view was added to
        // mediaContainer just above; the tag keeps the video URL or path for the click handler.
        videoThumbnail = (ImageView) findViewById(R.id.ivPicture);
        videoThumbnail.setOnClickListener(this);
        videoThumbnail.setTag(url);

        if (image.startsWith("http")) {
            Glide.with(this).load(image).placeholder(
                    R.color.default_img).centerCrop().into(videoThumbnail);
        } else {
            File file = new File(image);
            Glide.with(this).load(file).placeholder(
                    R.color.default_img).centerCrop().into(videoThumbnail);
        }
    }

    /**
     * Appends the new paths, moves the placeholder to the end, and re-adds it only while fewer
     * than six entries remain. For example, four photos plus the placeholder plus two picks gives
     * seven, then six after removal, so no placeholder is added. imageAdapter must already exist,
     * so showPhotoGrid has to run first.
     */
    private void addImages(List<String> list) {
        if (list != null && list.size() > 0) {
            imagePaths.addAll(list);
            if (imagePaths.contains("addPhoto")) {
                imagePaths.remove("addPhoto");
            }
            if (imagePaths.size() < 6) {
                imagePaths.add("addPhoto");
            }
        }
        imageAdapter.notifyDataSetChanged();
    }

    /**
     * Swaps a fresh emoji fragment into the emojicons container; the flag is passed on to the
     * fragment.
     */
    private void showEmojiFragment(boolean reset) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.emojicons, EmojiconsFragment.newInstance(reset)).commit();
    }

    /**
     * Closes at once when a text post is still empty; in every other case a dialog asks first, and
     * only its second button closes the screen.
     */
    private void confirmExit() {
        if (feedMode == 1
                && TextUtils.isEmpty(contentEdit.getText())) {
            finish();
        } else {
            final TextDialog dialog = new TextDialog();
            dialog.create(this).setTitle("").
                    addButton("", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }}).addButton("", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            finish();
                        }
                    });
        }
    }

    /**
     * Stores the server URL to local path link off the main thread so the upload callback does not
     * wait on the database.
     */
    private void saveUploadRecord(final String imageUrl, final String path) {
        CommonUtils.executeTask(new AsyncTask<Object, Object, Object>() {
            @Override
            protected Object doInBackground(Object... params) {
                CommonHandler.setupServerUrlLocalPathRelationship(imageUrl, path);
                return null;
            }
        }, new Object[0]);
    }

    /**
     * Puts the linkified preset subject into the editor and moves the caret to the end.
     */
    private void insertSubject() {
        String temp = String.format("", extraSubject);
        CharSequence s = SpanUtil.linkify(temp, this);
        contentEdit.setText(s);
        contentEdit.setSelection(contentEdit.getText().length());
    }

    /**
     * Shows the shared card's title, description and thumbnail; without card data the layout is
     * added with its fields left unset.
     */
    private void showCardRepost() {
        mediaContainer.removeAllViews();
        View cardView = layoutInflater.inflate(R.layout.layout_repost_info, null);

        TextView tvText = (TextView) cardView.findViewById(R.id.tvText);
        TextView tvContent = (TextView) cardView.findViewById(R.id.tvContent);
        ImageView ivPicture = (ImageView) cardView.findViewById(R.id.ivPicture);

        if (cardInfo != null) {
            tvText.setText(cardInfo.getCardTitle());
            tvContent.setText(cardInfo.getCardDescr());
            String imageUrl = CommonUtils.getThumbnailUrl(cardInfo.getCardImage(), 96.67f, 96.67f);
            Glide.with(this).load(imageUrl).centerCrop().into(ivPicture);
        }

        mediaContainer.addView(cardView);
    }

    /**
     * Builds the preview for the feed being reposted from its type. Text, image, video and card
     * feeds each get their own layout with the sender name linked ahead of the text; a nested
     * repost (type 5) is unwrapped and the method runs again.
     */
    private void showRepostPreview() {
        mediaContainer.removeAllViews();
        View repostView = null;

        switch (repostFeed.getFeedType()) {
            case 1:
                repostView = layoutInflater.inflate(R.layout.layout_repost_text, null);
                TextView tvText = (TextView) repostView.findViewById(R.id.tvText);
                FeedContentText content = gson.fromJson(repostFeed.getFeedContent(), FeedContentText.class);
                if (content != null) {
                    // Each preview puts the sender name before the original text and makes that
                    // name a clickable link to the sender.
                    String repostPrefix = SpanUtil.identity(repostFeed.getSenderName());
                    String repostContent = SpanUtil.joinWithSpaces(repostPrefix, content.getText());
                    CharSequence repostFinal = SpanUtil.linkifyUser(repostContent,
                            repostFeed.getSenderName(), repostFeed.getSenderId(), this);
                    tvText.setText(repostFinal);
                    tvText.setMovementMethod(LinkMovementMethod.getInstance());
                    tvText.setPadding(0, 0, 0, 0);
                }
                break;
            case 2:
                repostView = layoutInflater.inflate(R.layout.layout_repost_image, null);
                tvText = (TextView) repostView.findViewById(R.id.tvText);
                ImageView ivPicture = (ImageView) repostView.findViewById(R.id.ivPicture);

                FeedContentImage img = gson.fromJson(repostFeed.getFeedContent(), FeedContentImage.class);
                if (img != null) {
                    String repostPrefix = SpanUtil.identity(repostFeed.getSenderName());
                    String repostContent = SpanUtil.joinWithSpaces(repostPrefix, img.getText());
                    CharSequence repostFinal = SpanUtil.linkifyUser(repostContent,
                            repostFeed.getSenderName(), repostFeed.getSenderId(), this);
                    tvText.setText(repostFinal);
                    tvText.setMovementMethod(LinkMovementMethod.getInstance());

                    // 上一页面可能会直接传递该url, 若未传递则使用转发内容中的缩略图url
                    String extraUrl = getIntent().getStringExtra("extra_repost_image_url");

                    // Only the first image is previewed. A URL passed by the previous screen is
                    // preferred over a thumbnail URL derived from that image, and the viewer gets
                    // it together with the full image URL.
                    if (img.getImages()[0].startsWith("http")) {
                        final String imageUrl = CommonUtils.getThumbnailUrl(
                                img.getImages()[0], 99.33f, 78.67f);
                        Glide.with(this).load(extraUrl != null ? extraUrl : imageUrl)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .centerCrop().into(ivPicture);
                        ivPicture.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CommonUtils.openImageViewer(FeedPublishActivity.this,
                                        new String[]{extraUrl != null ? extraUrl : imageUrl},
                                        new String[]{img.getImages()[0]}, 0, true);
                            }
                        });
                    } else {
                        File file = new File(img.getImages()[0]);
                        Glide.with(this).load(file).centerCrop().into(ivPicture);
                        ivPicture.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CommonUtils.openImageViewer(FeedPublishActivity.this, null,
                                        new String[] {"file://" + img.getImages()[0]}, 0, true);
                            }
                        });
                    }
                }
                break;
            case 3:
                repostView = layoutInflater.inflate(R.layout.layout_repost_video, null);
                tvText = (TextView) repostView.findViewById(R.id.tvText);
                ivPicture = (ImageView) repostView.findViewById(R.id.ivPicture);
                final FeedContentVideo video = gson.fromJson(repostFeed.getFeedContent(), FeedContentVideo.class);
                if (video != null) {
                    String repostPrefix = SpanUtil.identity(repostFeed.getSenderName());
                    String repostContent = SpanUtil.joinWithSpaces(repostPrefix, video.getText());
                    CharSequence repostFinal = SpanUtil.linkifyUser(repostContent,
                            repostFeed.getSenderName(), repostFeed.getSenderId(), this);
                    tvText.setText(repostFinal);
                    tvText.setMovementMethod(LinkMovementMethod.getInstance());

                    String imageUrl = CommonUtils.getThumbnailUrl(
                            video.getVideoImage(), 333, 158);
                    Glide.with(this).load(imageUrl).diskCacheStrategy(DiskCacheStrategy.ALL)
                            .centerCrop().into(ivPicture);
                    ivPicture.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CommonUtils.playVideo(FeedPublishActivity.this, video.getVideoUrl(),
                                    video.getVideoImage(), video.getDuration(), true);
                        }
                    });
                }
                break;
            case 5:
                // The wrapped feed replaces repostFeed and isRepost is set, then the method
                // recurses, so a chain of reposts is followed until a non-repost feed is reached;
                // that feed is what gets shown and forwarded.
                FeedContentRepost fr = gson.fromJson(repostFeed.getFeedContent(), FeedContentRepost.class);
                // 此处的repostFeed是相对于自己消息的”父转发消息“
                // root根为repostFeed.getFeedContent().getFeed()
                repostFeed = fr.getFeed();
                isRepost = true;
                // 显示预览之后直接返回结束
                showRepostPreview();
                return;
            case 8:
                // Card feeds show title, description and image; an empty thumbnail URL falls back
                // to the default color drawable.
                repostView = layoutInflater.inflate(R.layout.layout_repost_feed_info, null);
                tvText = (TextView) repostView.findViewById(R.id.tvText);
                TextView tvTitle = (TextView) repostView.findViewById(R.id.tvTitle);
                TextView tvContent = (TextView) repostView.findViewById(R.id.tvContent);
                ivPicture = (ImageView) repostView.findViewById(R.id.ivPicture);

                FeedContentCard feedContentCard = gson.fromJson(repostFeed.getFeedContent(), FeedContentCard.class);
                if (feedContentCard != null) {
                    String repostPrefix = SpanUtil.identity(repostFeed.getSenderName());
                    String repostContent = SpanUtil.joinWithSpaces(repostPrefix, feedContentCard.getText());
                    CharSequence repostFinal = SpanUtil.linkifyUser(repostContent,
                            repostFeed.getSenderName(), repostFeed.getSenderId(), this);
                    tvText.setText(repostFinal);
                    tvText.setMovementMethod(LinkMovementMethod.getInstance());

                    tvTitle.setText(feedContentCard.getTitle());

                    tvContent.setText(feedContentCard.getDescr());
                    String imageUrl = CommonUtils.getThumbnailUrl(
                            feedContentCard.getImage(), 96.67f, 96.67f);
                    if (!TextUtils.isEmpty(imageUrl)) {
                        Glide.with(this).load(imageUrl).placeholder(
                                R.color.default_img).centerCrop().into(ivPicture);
                    } else {
                        // 默认图片
                        Glide.with(this).load(Integer.valueOf(R.color.default_img)).centerCrop().into(ivPicture);
                    }
                }
                break;
            default:
                break;
        }

        // Every handled type except the nested repost reaches here with its inflated view.
        mediaContainer.addView(repostView);
    }

    /**
     * Starts location updates and keeps the last non-null fix. Updates stop only once a fix
     * carries both a city and a district, which then appear in the position row with the cancel
     * icon.
     */
    private void requestLocation() {
        locationHelper.startLocation(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                if (location != null) {
                    bdLocation = location;
                }

                if (bdLocation != null && bdLocation.getCity() != null && bdLocation.getDistrict() != null) {
                    positionView.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.skin_icon_publish_location, 0, 0, 0);
                    cancelPositionIcon.setVisibility(View.VISIBLE);
                    positionView.setText(bdLocation.getCity() + bdLocation.getDistrict());
                    locationHelper.stopLocation();
                }
            }
        });
    }

    /**
     * Creates the grid and its adapter over imagePaths on the first call only; later calls just
     * refresh the adapter.
     */
    private void showPhotoGrid() {
        if (imageGrid == null) {
            imageGrid = (MyGridView) layoutInflater.inflate(R.layout.layout_publish_circle_grid, null);
            mediaContainer.addView(imageGrid);
            imageAdapter = new PhotoGridAdapter(this, 0, imagePaths);
            imageGrid.setAdapter(imageAdapter);
        } else {
            imageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns the serialised pendingFeed under "feed_string" with RESULT_OK and closes, so the
     * previous screen can show the post before the server confirms it.
     */
    private void finishWithResult() {
        Intent data = new Intent();
        data.putExtra("feed_string", GsonUtil.toJson(pendingFeed));
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Marks the provisional feed as failed after 100 ms, with 0 as the server id, broadcasts the
     * failure and notifies that publishing did not succeed.
     */
    private void onSendFailed() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                BroadcastSender.sendLocalFeedFailure(pendingFeed.getFeedId());
                FeedHandler.updateFeedSendingResult(false, pendingFeed.getFeedId(), 0,
                        BaseApplication.getCurrentUserRole(interestId).getId());
                CommonUtils.notifyFeedPublished(false);
            }
        }, 100);
    }

    /**
     * Looks up the views and wires the keyboard-aware layout, the text watcher and the two option
     * rows; it must run before initListeners and before onCreate fills the content, which both use
     * these fields.
     */
    protected void initViews() {
        showEmojiFragment(false);
        bottomBar = findViewById(R.id.llBottom);
        ResizeLayout rootView = (ResizeLayout) findViewById(R.id.rootView);
        // A shrinking height is taken as the keyboard opening. A growing one hides the bottom bar
        // unless the emoji panel is meant to be visible.
        rootView.setOnResizeListener(new ResizeLayout.OnResizeListener() {
            @Override //软键盘显示或隐藏时会被调用
            public void OnResize(int w, int h, int oldw, int oldh) {
                if (h < oldh) {
                    // 键盘显示
                    emojiShowing = false;
                    bottomBar.setVisibility(View.VISIBLE);
                } else if (!emojiShowing){
                    // 键盘隐藏且未显示表情
                    bottomBar.setVisibility(View.INVISIBLE);
                }
            }
        });

        atLayout = (LinearLayout) findViewById(R.id.at_layout);
        clubNameView = (TextView) findViewById(R.id.tvClub);
        positionView = (TextView) findViewById(R.id.tvPosition);
        cancelPositionIcon = (ImageView) findViewById(R.id.ivCancelPosition);
        contentEdit = (EditText) findViewById(R.id.etText);
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A single typed "#" opens the subject list with request 104; the reply appends
                // the subject and a closing "#" after it.
                if (count == 1 && !s.toString().equals(lastText)){
                    char end = s.charAt(start);
                    if ("#".equals(String.valueOf(end))){
                        Intent intentSubject = new Intent(FeedPublishActivity.this, FeedSubjectListActivity.class);
                        FeedPublishActivity.this.startActivityForResult(intentSubject, 104);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // setText below fires the watcher again; the second pass sees text equal to
                // lastText and stops, so there is no loop.
                if (!s.toString().equals(lastText)) {
                    lastText = s.toString();
                    // The publish button is disabled only when the text is empty and no image
                    // entry exists in a mode that needs content; video, repost and card modes
                    // always allow publishing.
                    if (imagePaths.size() == 0 && feedMode != 3
                            && s.length() == 0 && feedMode != 5
                            && feedMode != 6
                            && feedMode != 8) {
                        setRightEnabled(false);
                    } else {
                        setRightEnabled(true);
                    }
                    // Re-linkifying with setText moves the caret, so its position is saved and
                    // restored around the call.
                    int index = contentEdit.getSelectionStart();
                    CharSequence part = SpanUtil.linkify(s.toString(), FeedPublishActivity.this);
                    contentEdit.setText(part);
                    contentEdit.setSelection(index);
                }
            }
        });
        emotionButton = (ImageView) findViewById(R.id.ivEmotion);
        clubLogoView = (ImageView) findViewById(R.id.ivClubLogo);
        cancelClubIcon = (ImageView) findViewById(R.id.ivCancelClub);
        cancelClubIcon.setClickable(false);
        clearAtIcon = (ImageView) findViewById(R.id.atClearIv);
        clearAtIcon.setClickable(false);
        clearAtIcon.setOnClickListener(this);
        atTextView = (TextView) findViewById(R.id.at_tv);
        mediaContainer = (FrameLayout) findViewById(R.id.flMediaContainer);
        emojiPanel = findViewById(R.id.emojicons);

        findViewById(R.id.rl_reward).setOnClickListener(this);
        findViewById(R.id.rl_open).setOnClickListener(this);
        rewardCheck = (CheckBox) findViewById(R.id.cb_reward);
        openCheck = (CheckBox) findViewById(R.id.cb_open);

        setRightTextOnly("");
        setTitleText("");
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        // Inserts the tapped emoji into the editor at the current selection.
        EmojiconsFragment.input(contentEdit, emojicon);
    }

    /**
     * Attaches click and touch handling; these views were found in initViews, which must run
     * first.
     */
    protected void initListeners() {
        findViewById(R.id.rlPosition).setOnClickListener(this);
        findViewById(R.id.at_v).setOnClickListener(this);
        emotionButton.setOnClickListener(this);
        findViewById(R.id.ivSubject).setOnClickListener(this);
        findViewById(R.id.rlClub).setOnClickListener(this);
        cancelClubIcon.setOnClickListener(this);
        cancelPositionIcon.setOnClickListener(this);
        contentEdit.setOnClickListener(this);
        contentEdit.setOnTouchListener(this);
        findViewById(R.id.svContent).setOnTouchListener(this);
        findViewById(R.id.rootView).setOnTouchListener(this);
    }

    /**
     * Hides the keyboard and emoji panel, then checks content: text mode needs non-blank text, and
     * image mode needs more than one entry because a lone entry is the placeholder. Passing the
     * checks stops location updates, disables the button against double sends and publishes.
     */
    @Override
    public void onRightIconClick() {
        super.onRightIconClick();
        CommonUtils.hideKeyboard(this);
        if (emojiPanel.getVisibility() == View.VISIBLE) {
            emojiPanel.setVisibility(View.GONE);
        }
        if (feedMode == 1
                && TextUtils.isEmpty(contentEdit.getText().toString().trim())) {
            CommonUtils.showToast(this, "动态不能为空");
        } else if (feedMode == 2
                && imagePaths.size() <= 1) {
            CommonUtils.showToast(this, "至少选择一张图片");
        } else {
            locationHelper.stopLocation();
            setRightEnabled(false);
            publishFeed(feedMode);
        }
    }

    @Override
    public void onLeftBackClick() {
        confirmExit();
    }

    /**
     * Handles every sub-screen result: image picker 100, club picker 102, subject list 103 or 104;
     * the contact chooser is matched when the result code is 101.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case RESULT_OK:
                if (requestCode == 100) {
                    String[] s = data.getStringArrayExtra("extra_multiple_images_path");
                    addImages(Arrays.asList(s));
                    // After adding images the list is never empty, so the publish button is
                    // enabled.
                    if (imagePaths.size() > 0) {
                        setRightEnabled(true);
                    }
                } else if (requestCode == 102) {
                    // A chosen club makes this post belong to it and turns the cancel icon into an
                    // active clear control.
                    isClub = true;
                    clubId = data.getLongExtra("apiCid", 0);
                    clubLogo = data.getStringExtra("club_logo");
                    cancelClubIcon.setImageResource(R.drawable.ic_publish_cancel);
                    cancelClubIcon.setClickable(true);
                    clubNameView.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.skin_icon_publish_club, 0, 0, 0);
                    updateClubLogo();
                } else if (requestCode == 103 || requestCode == 104) {
                    // Request 104 comes from a typed "#" that is already in the text, so only the
                    // subject and a closing "#" are inserted.
                    String subject = data.getStringExtra("selected_subject");
                    String insert;
                    if (requestCode == 103) {
                        insert = ""+subject+"#";
                    }else{
                        insert = subject+"#";
                    }
                    int index = contentEdit.getSelectionStart();
                    Editable editable = contentEdit.getText();
                    // An invalid caret, or one at the end of the text, appends the insert;
                    // otherwise it is placed at the caret.
                    if(index < 0 || index >= editable.length()) {
                        editable.append(insert);
                    } else {
                        editable.insert(index, insert);
                    }
                    // The caret is read again after the edit and restored after re-linkifying,
                    // since setText moves it.
                    index = contentEdit.getSelectionStart();
                    contentEdit.setText(SpanUtil.linkify(contentEdit.getText().toString(), this));
                    contentEdit.setSelection(index);
                }
                break;
            case 101://@的选择返回
                ArrayList<Contact> temp = (ArrayList<Contact>) data.getSerializableExtra("list");
                if(null != temp){
                    // The returned list replaces the mentions, and one round avatar is drawn per
                    // contact; each avatar reopens the chooser with the current list.
                    contacts = temp;
                    atLayout.removeAllViews();
                    for(int i=0;i<contacts.size();i++) {
                        Contact contact = contacts.get(i);
                        ImageView img = new ImageView(getApplicationContext());
                        img.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(FeedPublishActivity.this, ContactsChooseActivity.class);
                                intent.putExtra("from", 102);
                                intent.putExtra("maxCount", contacts.size());
                                intent.putExtra("list", (ArrayList<Contact>) contacts);
                                FeedPublishActivity.this.startActivityForResult(intent, 101);
                            }
                        });
                        LinearLayout.LayoutParams value = new LinearLayout.LayoutParams(
                                ScreenUtils.dpToPx(33.33f),
                                ScreenUtils.dpToPx(33.33f));
                        // Every avatar except the last gets a right margin, so there is no
                        // trailing gap.
                        if(i != contacts.size() -1){
                            value.rightMargin = ScreenUtils.dpToPx(12);
                        }
                        atLayout.addView(img, value);
                        Glide.with(this).load(CommonUtils.getThumbnailUrl(contact.getImgPath(), 33.33f, 33.33f))
                                .placeholder(R.drawable.placeholder_circle)
                                .bitmapTransform(new Transformation[]{new GlideCircleTransform(this)}).into(img);
                    }
                    clearAtIcon.setImageResource(R.drawable.ic_publish_cancel);
                    clearAtIcon.setClickable(true);
                    atTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.skin_feed_at_on, 0, 0, 0);
                }
                // A null or empty chooser result hides the clear icon and shows the plain mention
                // icon.
                if(null == temp || temp.size() == 0) {
                    clearAtIcon.setVisibility(View.GONE);
                    atTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.feed_ic_at, 0, 0, 0);
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        confirmExit();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Any click first leaves photo delete mode, so delete badges never stay up while another
        // control is used.
        clearAdapterEditMode();
        int id = v.getId();
        // The club picker opens only when the club was not fixed by the intent.
        if (id == R.id.rlClub) {
            if (!clubFixed) {
                Intent intent = new Intent(this, CircleListActivity.class);
                intent.putExtra("extra_title", "");
                intent.putExtra("type", 2);
                intent.putExtra("", BaseApplication.getCurrentUserRole(interestId).getId());
                this.startActivityForResult(intent, 102);
            }
        } else if (id == R.id.rlPosition) {
            // The tag marks that a location request is running, so repeated taps do nothing until
            // the position is cancelled.
            if (positionView.getTag() == null) {
                positionView.setTag("position");
                positionView.setText("");
                requestLocation();
            }
        } else if (id == R.id.at_v) {
            Intent intent = new Intent(this, ContactsChooseActivity.class);
            intent.putExtra("from", 102);
            // The chooser receives the current list and its size.
            intent.putExtra("maxCount", contacts.size());
            intent.putExtra("list", (ArrayList<Contact>) contacts);
            this.startActivityForResult(intent, 101);
        } else if (id == R.id.ivSubject) {
            Intent subject = new Intent(this, FeedSubjectListActivity.class);
            this.startActivityForResult(subject, 103);
        } else if (id == R.id.ivEmotion) {
            // Switching to the keyboard shows it and hides the panel. Switching to emoji sets
            // emojiShowing first, so the resize listener keeps the bottom bar, then hides the
            // keyboard and shows the panel 200 ms later.
            if (emojiPanel.getVisibility() == View.VISIBLE) {
                emotionButton.setImageResource(R.drawable.ic_emotion_selector);
                CommonUtils.showKeyboard(this);
                emojiShowing = false;
            } else {
                emojiShowing = true;
                emotionButton.setImageResource(R.drawable.ic_keyboard_selector);
            }
            if(emojiPanel.getVisibility() == View.VISIBLE){
                emojiPanel.setVisibility(View.GONE);
            } else {
                CommonUtils.hideKeyboard(this);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        emojiPanel.setVisibility(View.VISIBLE);
                    }
                }, 200);
            }
        } else if (id == R.id.etText) {
            if(emojiPanel.getVisibility() == View.VISIBLE){
                emotionButton.setImageResource(R.drawable.ic_emotion_selector);
                emojiPanel.setVisibility(View.GONE);
            }
        } else if (id == R.id.ivPicture) {
            CommonUtils.hideKeyboard(this);
            // The preview tag decides the player: http URLs open the remote player with the cover
            // image, and anything else opens as a local file.
            String tag = (String) videoThumbnail.getTag();
            if (tag.startsWith("http")) {
                CommonUtils.openVideoPlayer(this, tag, videoImage, true, true);
            } else {
                CommonUtils.openLocalVideo(this, new File(tag), true);
            }
        } else if (id == R.id.ivCancelClub) {
            clubNameView.setText("");
            clubNameView.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.ic_publish_club_n, 0, 0, 0);
            cancelClubIcon.setImageResource(R.drawable.feed_publish_arrow_right);
            cancelClubIcon.setClickable(false);
            // Clearing the club sends the post under the group or user role again, because
            // publishFeed checks isClub first.
            isClub = false;
            updateClubLogo();
        } else if (id == R.id.ivCancelPosition) {
            positionView.setText("");
            positionView.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.ic_publish_location_n, 0, 0, 0);
            cancelPositionIcon.setVisibility(View.GONE);
            // Dropping the fix and the tag removes the location from the post and lets the
            // position row request a new fix.
            bdLocation = null;
            positionView.setTag(null);
        } else if (id == R.id.atClearIv) {
            // Clears the mention list in place, so later requests send an empty notify id string.
            contacts.clear();
            atLayout.removeAllViews();
            clearAtIcon.setImageResource(R.drawable.feed_publish_arrow_right);
            clearAtIcon.setClickable(false);
            atTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.feed_ic_at, 0, 0, 0);
        } else if (id == R.id.rl_reward) {
            rewardCheck.setChecked(!rewardCheck.isChecked());
        } else if (id == R.id.rl_open) {
            openCheck.setChecked(!openCheck.isChecked());
        }
    }

    /**
     * Order matters here: the layout and views come first, then the preset subject, listeners and
     * the mode-specific content that uses those views, then the club settings from extras, and the
     * publish button state last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_publish);
        setRightEnabled(false);

        Intent intent = getIntent();
        sourceFrom = intent.getStringExtra("from");
        extraSubject = intent.getStringExtra("extra_subject");

        initViews();

        if (!TextUtils.isEmpty(extraSubject)) {
            insertSubject();
        }

        initListeners();

        // Source tags map to modes: main screen and web share give text, photo sources give
        // images, video sources give video, repost sources give repost and card share gives card.
        // An unknown source leaves feedMode at 0.
        if ("from_main_activity".equals(sourceFrom)) {
            feedMode = 1;
        } else if ("from_photo_choose".equals(sourceFrom)
                || "from_image_pager".equals(sourceFrom)) {
            feedMode = 2;

            String[] paths;
            if ("from_web_share".equals(sourceFrom)) {
                String content = intent.getStringExtra("text");
                paths = new String[]{intent.getStringExtra("imageUrl")};
                contentEdit.setText(content);
                contentEdit.setSelection(contentEdit.getText().length());
            } else {
                paths = intent.getStringArrayExtra("paths");
            }
            // The grid must exist before addImages, which refreshes its adapter.
            showPhotoGrid();
            addImages(Arrays.asList(paths));
        } else if ("from_web_share".equals(sourceFrom)) {
            feedMode = 1;
            String content = intent.getStringExtra("text");
            contentEdit.setText(content);
        } else if ("from_video_choose".equals(sourceFrom)
                || "from_video_pager".equals(sourceFrom)) {
            feedMode = 3;
            videoUrl = intent.getStringExtra("url");
            videoImage = intent.getStringExtra("imageUrl");
            videoDuration = intent.getIntExtra("时长", 0);

            showVideoPreview(videoUrl, videoImage);
        } else if ("from_repost".equals(sourceFrom)
                || "from_feed_detail_repost".equals(sourceFrom)) {
            feedMode = 5;
            // A repost of a repost pre-fills the editor with " // " then the sender's name, a
            // colon and the wrapped text, as long as that text is non-empty.
            repostFeed = GsonUtil.fromJson(intent.getStringExtra("feed_string"), Feed.class);
            if (repostFeed.getFeedType() == 5) {
                FeedContentRepost fr = GsonUtil.fromJson(repostFeed.getFeedContent(), FeedContentRepost.class);
                if (!TextUtils.isEmpty(fr.getText())) {
                    String preset = " // " + repostFeed.getSenderName() + ":" + fr.getText();
                    contentEdit.setText(SpanUtil.linkify(preset));
                }
            }

            // Parsed a second time so forwardFeed stays the feed that was passed in, even after
            // showRepostPreview unwraps repostFeed.
            forwardFeed = GsonUtil.fromJson(intent.getStringExtra("feed_string"), Feed.class);
            if ("from_feed_detail_repost".equals(sourceFrom))
                fromFeedDetail = true;
            showRepostPreview();

        } else if ("from_club_repost".equals(sourceFrom)) {
            feedMode = 5;
            isClub = true;
            // A club repost starts with the club selected from "apiCid"; because clubId is then
            // nonzero, the club check below also locks the club.
            clubId = intent.getLongExtra("apiCid", 0);
            clubLogo = intent.getStringExtra("club_logo");
            repostFeed = GsonUtil.fromJson(intent.getStringExtra("feed_string"), Feed.class);

            clubNameView.setCompoundDrawablesWithIntrinsicBounds(
                           R.drawable.skin_icon_publish_club, 0, 0, 0);
            updateClubLogo();
            showRepostPreview();

        } else if ("from_card_share".equals(sourceFrom)) {
            feedMode = 8;

            // 卡片消息
            cardInfo = GsonUtil.gson.fromJson(intent.getStringExtra("card_obj"), CommonCard.class);
            cardUrl = intent.getStringExtra("url");
            showCardRepost();
        }

        // The current clubId is the default, so a club set earlier from "apiCid" is kept when no
        // "club_id" extra is present.
        clubId = intent.getLongExtra("club_id", clubId);

        // Any nonzero club id fixes the club: the cancel icon is hidden and clubFixed blocks the
        // club picker.
        if (clubId != 0) {
            clubLogo = intent.getStringExtra("club_logo");
            isClub = true;
            clubFixed = true;
            cancelClubIcon.setVisibility(View.INVISIBLE);
            clubNameView.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.skin_icon_publish_club, 0, 0, 0);
            updateClubLogo();
        }
        // Same enabling rule as the text watcher: empty text with no image entries in a
        // content-requiring mode keeps publishing disabled.
        if (imagePaths.size() == 0 && feedMode != 3
                && TextUtils.isEmpty(contentEdit.getText().toString())
                && feedMode != 5
                && feedMode != 6
                && feedMode != 8) {
            setRightEnabled(false);
        } else {
            setRightEnabled(true);
        }
        // Created last, but onRightIconClick and onDestroy both rely on it.
        locationHelper = new LocationHelper();
    }

    @Override
    protected void onDestroy() {
        // Stops any running location request before the activity is torn down.
        locationHelper.stopLocation();
        super.onDestroy();
    }

    @Override
    public void onEmojiconBackspaceClicked(View v) {
        // Deletes one character or emoji before the editor's caret.
        EmojiconsFragment.backspace(contentEdit);
    }

    /**
     * Returns false in every case, so the touched view still does its normal handling (caret
     * placement, scrolling) after these checks.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        clearAdapterEditMode();
        int i = v.getId();
        if (i == R.id.etText) {
            // 伪软键盘实现
            v.getParent().requestDisallowInterceptTouchEvent(true);
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_UP:
                    // While a finger is on the editor the parent may not intercept, so moves stay
                    // with the text field; lifting the finger gives control back to the parent.
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                    break;
            }

            // A vertical move of more than a tenth of the screen height counts as a swipe: on a
            // 1920-pixel-high screen that is 192 pixels, after which the keyboard and emoji panel
            // are hidden.
            int d = getResources().getDisplayMetrics().heightPixels / 10;

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchStartY = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (Math.abs(touchStartY - event.getY()) > d) {
                        CommonUtils.hideKeyboard(this);
                        if (emojiPanel.getVisibility() == View.VISIBLE) {
                            emotionButton.setImageResource(R.drawable.ic_emotion_selector);
                            emojiPanel.setVisibility(View.GONE);
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // Lifting the finger on the editor closes the emoji panel, so typing goes back
                    // to the soft keyboard.
                    if(emojiPanel.getVisibility() == View.VISIBLE){
                        emotionButton.setImageResource(R.drawable.ic_emotion_selector);
                        emojiPanel.setVisibility(View.GONE);
                    }
                    touchStartY = 0;
                    break;
            }
        } else if (i == R.id.svContent) {
            // 内容滚动软键盘隐藏及伪软键盘实现
            int d = getResources().getDisplayMetrics().heightPixels / 10;

            // The scroll view uses the same swipe threshold, so scrolling the content hides the
            // keyboard and emoji panel.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchStartY = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (Math.abs(touchStartY - event.getY()) > d) {
                        CommonUtils.hideKeyboard(this);
                        if (emojiPanel.getVisibility() == View.VISIBLE) {
                            emotionButton.setImageResource(R.drawable.ic_emotion_selector);
                            emojiPanel.setVisibility(View.GONE);
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (emojiPanel.getVisibility() == View.VISIBLE) {
                        emotionButton.setImageResource(R.drawable.ic_emotion_selector);
                        emojiPanel.setVisibility(View.GONE);
                    }
                    touchStartY = 0;
                    break;
            }
        }
        return false;
    }

    /**
     * Grid adapter over imagePaths that draws each photo or the placeholder tile and handles long
     * press, delete and preview taps.
     */
    private class PhotoGridAdapter extends ArrayAdapter<String> {

        /**
         * Shows the delete badges; a long press turns it on, and clearAdapterEditMode turns it
         * off.
         */
        boolean editMode = false;

        public PhotoGridAdapter(Context context, int textViewResourceId, List<String> objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final String itemPath = getItem(position);
            // Inflates a new item view on every call, and the badge follows editMode.
            View v = layoutInflater.inflate(R.layout.list_item_publish_circle, null);
            ImageView ivImage = (ImageView) v.findViewById(R.id.ivImage);
            View ivDelete = v.findViewById(R.id.ivDelete);

            ivDelete.setVisibility(editMode ? View.VISIBLE : View.GONE);

            // Returns false, so the long press is not consumed.
            ivImage.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (!editMode) {
                        editMode = true;
                    }
                    imageAdapter.notifyDataSetChanged();
                    return false;
                }
            });
            // Checks the placeholder first, so it never gets deleted; then deletes in edit mode;
            // otherwise opens the preview.
            ivImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ("addPhoto".endsWith(itemPath)) {
                        clearAdapterEditMode();
                        openImagePicker();
                    } else if (editMode) {
                        // Removing a photo always frees a slot, so the placeholder is re-added at
                        // the end when it is missing.
                        imagePaths.remove(itemPath);
                        if (!imagePaths.contains("addPhoto")) {
                            imagePaths.add("addPhoto");
                        }

                        imageAdapter.notifyDataSetChanged();
                        // A list of size 1 holds only the placeholder, so with empty text in a
                        // content-requiring mode the publish button is turned off.
                        if (imagePaths.size() == 1 && feedMode != 3
                                && contentEdit.getEditableText().length() == 0
                                && feedMode != 5
                                && feedMode != 6
                                && feedMode != 8) {
                            setRightEnabled(false);
                        } else {
                            setRightEnabled(true);
                        }
                    } else {
                        List<String> imageUrls = new ArrayList<>();
                        String last = getString(R.string.file_path_head);
                        // Builds preview sources without the placeholder; local paths get the
                        // resource-defined prefix. Because the placeholder is always last, the
                        // tapped position matches the filtered list.
                        for (String path : imagePaths) {
                            if (!path.equals("addPhoto")) {
                                if (path.startsWith("http")) {
                                    imageUrls.add(path);
                                } else {
                                    imageUrls.add(last + path);
                                }
                            }
                        }
                        String[] strings = imageUrls.toArray(new String[imageUrls.size()]);
                        CommonUtils.previewImages(FeedPublishActivity.this,
                                null, strings, position);
                    }
                }
            });
            // The placeholder tile shows the add-image drawable and never shows a delete badge.
            if ("addPhoto".equals(itemPath)) {
                Glide.with(FeedPublishActivity.this).load("").placeholder(
                        R.drawable.ic_add_image).fitCenter().into(ivImage);
                ivDelete.setVisibility(View.GONE);
            } else {
                String s;
                if (itemPath.startsWith("http")) {
                    s = itemPath;
                } else if (!itemPath.startsWith("file")) {
                    s = "file://" + itemPath;
                } else {
                    s = itemPath;
                }

                Glide.with(FeedPublishActivity.this).load(s).placeholder(
                        R.color.default_img).centerCrop().into(ivImage);
            }
            return v;
        }
    }

}
