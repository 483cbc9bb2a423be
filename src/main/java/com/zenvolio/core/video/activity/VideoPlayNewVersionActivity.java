/*
 * Runs the viewer screen for one live or recorded video room, identified by the room number passed
 * in the launching intent. onCreate wires the views, then fires two independent requests: one
 * decides whether the report button and its dialog appear, and the other loads the room detail.
 * That detail response installs the player, comment list and comment-input fragments, fills the
 * host header and follow dialog, and starts a 5-second polling loop through mHandler. When the
 * launch source is 1 it also starts a 60-second report timer. Gift buttons send paid requests
 * whose success animates hearts. onDestroy stops both loops and restores the music volume.
 */
package com.zenvolio.core.video.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.R;
import com.zenvolio.core.activity.BaseActivity2;
import com.zenvolio.core.bean.CommonCard;
import com.zenvolio.core.bean.JXBeanData;
import com.zenvolio.core.config.Url;
import com.zenvolio.core.image.glide.transform.GlideCircleTransform;
import com.zenvolio.core.network.http.rx.CustomSubscriber;
import com.zenvolio.core.network.http.utils.RetrofitManager;
import com.zenvolio.core.network.restful.api.ApiParam;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.ApiResponse;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.network.restful.api.request.account.FriendshipsCreateResponse;
import com.zenvolio.core.network.restful.api.request.feed.Comment;
import com.zenvolio.core.network.restful.api.request.livevideo.VideoDetailParam;
import com.zenvolio.core.network.restful.api.request.livevideo.VideoDetailResponse;
import com.zenvolio.core.service.ProductService;
import com.zenvolio.core.share.CardShareDialogFactory;
import com.zenvolio.core.util.BroadcastSender;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.DateUtil;
import com.zenvolio.core.util.GoodsIdCodec;
import com.zenvolio.core.util.TimeUtils;
import com.zenvolio.core.video.player.EmojiCommentFragment;
import com.zenvolio.core.video.player.LiveVideoPlayFragment;
import com.zenvolio.core.video.player.VideoCommentListFragment;
import com.zenvolio.core.video.bean.Video;
import com.zenvolio.core.view.CircleImageView;
import com.zenvolio.core.view.HeartFlyView;
import com.zenvolio.core.view.KeyBoardListenerView;
import com.zenvolio.core.view.WatchVideoUserListView;
import com.zenvolio.core.view.dialog.JXDialog;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the comment-sent callback so a posted comment triggers an immediate refresh of online
 * info. Clicks from most buttons are routed through the shared onClick method below.
 */
public class VideoPlayNewVersionActivity extends BaseActivity2 implements EmojiCommentFragment.OnCommentSentListener {

    /**
     * Room number taken from the launching intent; it keys every request made here.
     */
    private String roomNumber;
    /**
     * Launch source from the intent, defaulting to 0. It is forwarded to the detail request, and
     * the value 1 enables periodic online reporting.
     */
    private int from;

    private LiveVideoPlayFragment playFragment;
    private VideoCommentListFragment commentFragment;
    private EmojiCommentFragment commentEditFragment;
    private View bottomLayout;
    private View commentLayout;
    private ImageView clearButton;
    private ImageView voiceButton;
    private View giftLayout;
    private AudioManager audioManager;
    private WatchVideoUserListView watchUserListView;
    private ImageView avatarView;
    private TextView nameText;
    private View followButton;
    /**
     * Tracks the mute toggle state; setMuted does the actual volume change, and onClick flips this
     * flag after it.
     */
    private boolean muted;
    /**
     * Music-stream volume to restore on unmute and in onDestroy. It is first captured in onCreate
     * and recaptured each time the user mutes.
     */
    private int savedVolume;

    private HeartFlyView heartFlyView;
    private View commentEditLayout;
    private Video video;

    /**
     * Host profile dialog built once in initViews and reused. Both the header follow button and
     * the avatar open it, and follow or unfollow success dismisses it.
     */
    private AlertDialog followDialog;

    private TextView dialogNameText;
    private TextView userLabel;
    private TextView descText;
    private TextView fansText;
    private TextView followsText;

    private TextView followText;
    private CircleImageView avatarImage;
    private ImageView monitorButton;
    private ImageView closeButton;
    private ImageView stickButton;
    private KeyBoardListenerView keyBoardView;
    private Animation scaleInAnim;
    private Animation scaleOutAnim;
    private TextView watchNumText;
    /**
     * Created only when from == 1; it drives sendOnlineReport on its own background thread until
     * onDestroy shuts it down.
     */
    private ScheduledExecutorService scheduler;
    private View watcherLayout;
    private View cwUserInfoLayout;
    /**
     * Stays null unless queryJxCount returns at least one view report, so the stick button does
     * nothing until then.
     */
    private JXDialog jxDialog;

    /**
     * Looks up the views and attaches listeners, and prebuilds the follow dialog and the popup
     * animations. It must run after setContentView, because every findViewById here reads the
     * activity layout, except the lookups done on the inflated dialog view.
     */
    private void initViews() {
        watcherLayout = findViewById(R.id.ll_watcher);
        watchUserListView = (WatchVideoUserListView) findViewById(R.id.watch_user_list_view);
        avatarView = (ImageView) findViewById(R.id.iv_avatar);
        nameText = (TextView) findViewById(R.id.tv_name);
        keyBoardView = (KeyBoardListenerView) findViewById(R.id.view_root);

        giftLayout = findViewById(R.id.giftLl);

        heartFlyView = (HeartFlyView) findViewById(R.id.heart_fly_view);

        monitorButton = (ImageView) findViewById(R.id.ivMonitor);
        closeButton = (ImageView) findViewById(R.id.ivClose);
        stickButton = (ImageView) findViewById(R.id.iv_stick);
        commentEditLayout = findViewById(R.id.comment_edit);
        monitorButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        stickButton.setOnClickListener(this);

        findViewById(R.id.giftOne).setOnClickListener(this);
        findViewById(R.id.giftTwo).setOnClickListener(this);
        findViewById(R.id.giftThree).setOnClickListener(this);
        findViewById(R.id.giftFour).setOnClickListener(this);
        findViewById(R.id.giftfive).setOnClickListener(this);
        findViewById(R.id.giftSix).setOnClickListener(this);


        findViewById(R.id.iv_heart).setOnClickListener(this);
        // This text view is only a placeholder; tapping it moves focus to the real input inside
        // the comment-edit fragment once that fragment exists.
        final TextView et = (TextView) findViewById(R.id.tv_edit);
        et.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (commentEditFragment != null) {
                    commentEditFragment.focusInput();
                }
            }
        });

        // Shows the real input area while the keyboard is up. When the keyboard goes away, the
        // area is hidden and the unsent draft is copied back into the placeholder, so the user
        // still sees what they typed.
        keyBoardView.setOnKeyBoardListener(new KeyBoardListenerView.OnKeyBoardListener() {
            @Override
            public void onKeyBoardShow() {
                commentEditLayout.setVisibility(View.VISIBLE);

            }

            @Override
            public void onKeyBoardHide() {
                commentEditLayout.setVisibility(View.INVISIBLE);
                if (commentEditFragment != null) {
                    // An empty or null draft clears the placeholder instead of copying a null into
                    // it.
                    if (TextUtils.isEmpty(commentEditFragment.getCommentText())) {
                        et.setText("");
                    } else {
                        et.setText(commentEditFragment.getCommentText());
                    }
                }
            }
        });

        // These lookups run on the inflated dialog view, so ids such as tv_name and iv_avatar
        // resolve to the dialog's own widgets and not to the header ones with the same ids.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_live_follow, null);
        dialogNameText = (TextView) dialogView.findViewById(R.id.tv_name);
        userLabel = (TextView) dialogView.findViewById(R.id.tv_user_label);
        descText = (TextView) dialogView.findViewById(R.id.tv_desc);
        fansText = (TextView) dialogView.findViewById(R.id.tv_fans);
        followsText = (TextView) dialogView.findViewById(R.id.tv_follows);
        followText = (TextView) dialogView.findViewById(R.id.tv_follow);
        avatarImage = (CircleImageView) dialogView.findViewById(R.id.iv_avatar);
        watchNumText = (TextView) findViewById(R.id.tv_watch_num);
        clearButton = (ImageView) findViewById(R.id.iv_clear);
        voiceButton = (ImageView) findViewById(R.id.iv_voice);
        bottomLayout = findViewById(R.id.rl_bottom);
        commentLayout = findViewById(R.id.video_comment_layout);
        cwUserInfoLayout = findViewById(R.id.ll_user_info);

        // The dialog's follow text goes to onClick, and its tv_follow branch toggles follow or
        // unfollow. The header view with the same id gets its own listener below, so it opens the
        // dialog and never reaches that branch.
        followText.setOnClickListener(this);

        builder.setView(dialogView);
        followDialog = builder.create();
        // Both the header follow button and the avatar ignore taps until loadVideoDetail has set
        // video, because the dialog is only filled from that response.
        followButton = findViewById(R.id.tv_follow);
        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (video != null) {
                    followDialog.show();
                }
            }
        });

        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (video != null) {
                    followDialog.show();
                }
            }
        });

        clearButton.setOnClickListener(this);
        findViewById(R.id.iv_close).setOnClickListener(this);
        findViewById(R.id.iv_share).setOnClickListener(this);
        voiceButton.setOnClickListener(this);

        // Scale-in and scale-out animations for the gift panel, both forced to 500 ms whatever the
        // animation resources specify.
        scaleInAnim = AnimationUtils.loadAnimation(this, R.anim.popup_in_scale);
        scaleInAnim.setDuration(500);
        scaleOutAnim = AnimationUtils.loadAnimation(this, R.anim.popup_out_scale);
        scaleOutAnim.setDuration(500);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before initViews, since that method resolves every widget from
        // it.
        setContentView(R.layout.activity_video_play);

        // The same room_number extra is read again directly from the intent by queryJxCount and
        // loadVideoDetail.
        roomNumber = getIntent().getStringExtra("room_number");
        from = getIntent().getIntExtra("from", 0);

        initViews();

        // A Retrofit-created service that queryJxCount needs; it is assigned here after initViews
        // and before that call.
        productService = new RetrofitManager().getDefaultClient(ProductService.class);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Captures the entry volume, so that onDestroy puts it back even if the user never muted.
        savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        // The two requests run independently. Both set stickButton visibility, so whichever
        // response arrives last decides whether it shows.
        queryJxCount();
        loadVideoDetail();
    }

    private ProductService productService;

    /**
     * Sends a follow request for the host. On success it updates the local video flag, the dialog
     * icon and the header button, and sends a profile-update broadcast so other screens can
     * refresh counts.
     */
    private void followUser(long followId) {
        ApiParam param = new ApiParam();
        param.setUrl(Url.FRIENDSHIPS_CREATE_URL);
        param.setResponseClazz(FriendshipsCreateResponse.class);
        param.putParam("", followId);
        // The listener overrides onResponse(Object) and casts to the response class set on the
        // param, then delegates to the typed handler, which calls back into the base onResponse
        // first.
        sendRequest(new ApiRequest(param, new MyResponseListener(this) {
            public void handleResponse(FriendshipsCreateResponse response) {
                super.onResponse(response);
                if (response.isSuccess()) {
                    Toast.makeText(VideoPlayNewVersionActivity.this, "", Toast.LENGTH_SHORT).show();
                    video.setFollow(true);
                    updateFollowIcon(true);
                    // The header follow button is hidden after following and shown again by
                    // unfollowUser.
                    BroadcastSender.sendProfileUpdate();
                    followDialog.dismiss();
                    followButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onResponse(Object o) {
                handleResponse((FriendshipsCreateResponse) o);
            }
        }, new MyResponseErrorListener(this)));
    }

    /**
     * Swaps the drawable on the dialog's follow text between the followed and not-followed icons;
     * both branches set the same text.
     */
    private void updateFollowIcon(boolean isFollow) {
        if (isFollow) {
            followText.setText("");
            followText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.personne_transaction_care_less, 0, 0, 0);
        } else {
            followText.setText("");
            followText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.user_other_attention, 0, 0, 0);
        }
    }

    /**
     * Asks the product service, via RxJava with results observed on the main thread, for view
     * reports of this room and the current role. A non-empty list shows the stick button and
     * prebuilds the dialog that button opens; a null or empty result hides the button.
     */
    private void queryJxCount() {
        productService
                .queryJxCount(getIntent().getStringExtra("room_number"), String.valueOf(BaseApplication.getCurrentUserRole(interestId).getId()))
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new CustomSubscriber<JXBeanData>(this) {
            @Override
            public void onSuccess(JXBeanData data) {
                if (data != null && data.getViewReports() != null
                        && data.getViewReports().size() > 0) {
                    stickButton.setVisibility(View.VISIBLE);
                    jxDialog = new JXDialog(VideoPlayNewVersionActivity.this, data.getViewReports());
                } else {
                    stickButton.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Mirror of followUser. On success it clears the follow flag, restores the not-followed icon,
     * broadcasts the profile change and shows the header follow button again.
     */
    private void unfollowUser(long followId) {
        ApiParam param = new ApiParam();
        param.setResponseClazz(ApiResponse.class);
        param.setUrl(Url.FRIENDSHIPS_DESTROY_URL);
        param.putParam("", followId);
        sendRequest(new ApiRequest(param, new MyResponseListener(this) {
            public void handleResponse(ApiResponse response) {
                super.onResponse(response);
                if (response.isSuccess()) {
                    Toast.makeText(VideoPlayNewVersionActivity.this, "取消关注成功", Toast.LENGTH_SHORT).show();
                    video.setFollow(false);
                    updateFollowIcon(false);
                    BroadcastSender.sendProfileUpdate();
                    followDialog.dismiss();
                    followButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onResponse(Object o) {
                handleResponse((ApiResponse) o);
            }
        }, new MyResponseErrorListener(this)));
    }

    /**
     * Mute stores the current music volume before zeroing it. Example: at volume 8, muting saves 8
     * and sets 0, and unmuting sets 8 again. The flag argument 0 requests no system volume UI.
     */
    private void setMuted(boolean mute) {
        if (mute) {
            // Recapturing here keeps any volume change the user made between entering the screen
            // and muting.
            savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        } else {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
        }
    }

    // 轮询直播间最新在线信息
    private Handler mHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            // Message 100 is the only one handled; each one triggers one online-info fetch from
            // the newest comment time. The handler is created with the no-argument constructor, so
            // it runs on the thread that builds the activity.
            if(msg.what == 100){
                loadOnlineInfo(commentFragment.getLastCtime());
            }
        }
    };

    /**
     * Fetches room detail for the current role and interest. On success it either closes the
     * screen for status 0 or 4, or installs the three fragments, fills the header and follow
     * dialog, and starts polling. A failed response also finishes the activity.
     */
    private void loadVideoDetail() {
        VideoDetailParam param = new VideoDetailParam();
        param.setRoomNo(getIntent().getStringExtra("room_number"));
        param.setSource(String.valueOf(from));
        param.setRid(String.valueOf(BaseApplication.getCurrentUserRole(interestId).getId()));
        param.setIid(String.valueOf(BaseApplication.getCurrentUserRole(interestId).getInterestId()));
        sendRequest(new ApiRequest(param, new MyResponseListener(this) {
            public void handleResponse(VideoDetailResponse response) {
                super.onResponse(response);
                if (response.isSuccess()) {
                    video = response.getVideo();

                    // Shows the stick button when the host is the current role, which can override
                    // the result of queryJxCount.
                    if (video.getRid() == BaseApplication.getCurrentUserRole(interestId).getId()) {
                        stickButton.setVisibility(View.VISIBLE);
                    } else {
                        stickButton.setVisibility(View.GONE);
                    }
                    // Status 0 and status 4 both toast and finish without creating any fragments,
                    // so no polling or reporting is started in either case.
                    if (video.getStatus() == 0) {
                        CommonUtils.showToast(VideoPlayNewVersionActivity.this,"");
                        finish();
                    } else if (video.getStatus() == 4) {
                        CommonUtils.showToast(VideoPlayNewVersionActivity.this,"直播已经删除");
                        finish();
                    } else {
                        if (video.isCanJianXiang()) {
                            monitorButton.setVisibility(View.VISIBLE);
                            closeButton.setVisibility(View.VISIBLE);
                        }

                        // The fragments are created before any poll message is queued, so the
                        // handler's call to commentFragment.getLastCtime never sees a null
                        // fragment.
                        playFragment = LiveVideoPlayFragment.newInstance(video);
                        commentFragment = VideoCommentListFragment.newInstance(roomNumber, true);
                        commentEditFragment = EmojiCommentFragment.newInstance(roomNumber, video.getNickname() + "");

                        // A single transaction puts the player, comment list and comment input
                        // into their containers, using tags that let the fragment manager find
                        // them again.
                        android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                        transaction.replace(R.id.video_play_fl, playFragment, "video_play");
                        transaction.replace(R.id.video_comment_layout, commentFragment, "video_comment");

                        transaction.replace(R.id.comment_edit, commentEditFragment, "comment_edit").commit();

                        Glide.with(VideoPlayNewVersionActivity.this)
                                .load(CommonUtils.getImageUrl(video.getImgPath(), 45.0F, 45.0F))
                                .placeholder(R.drawable.placeholder_circle_head_image)
                                .centerCrop()
                                .transform(new GlideCircleTransform(VideoPlayNewVersionActivity.this))
                                .into(avatarView);
                        nameText.setText(video.getNickname());
                        dialogNameText.setText(video.getNickname());
                        // With no label the label view is hidden. Otherwise it is filled in but
                        // never explicitly made visible, so it relies on the layout's default
                        // visibility.
                        if (TextUtils.isEmpty(video.getLabel())) {
                            userLabel.setVisibility(View.GONE);
                        } else {
                            userLabel.setText(video.getLabel());
                        }
                        descText.setText(video.getSignature());
                        fansText.setText("" + video.getFollowerNum());
                        followsText.setText("" + video.getFollowNum());
                        avatarImage.setDrawableRightBottomResource(video.getSex() == 1 ? R.drawable.user_man : R.drawable.user_woman);

                        Glide.with(VideoPlayNewVersionActivity.this)
                                .load(CommonUtils.getImageUrl(video.getImgPath(), 45.0F, 45.0F))
                                .placeholder(R.drawable.placeholder_circle_head_image)
                                .centerCrop()
                                .transform(new GlideCircleTransform(VideoPlayNewVersionActivity.this))
                                .into(avatarImage);


                        updateFollowIcon(video.isFollow());
                        // The header follow button appears only when the viewer does not follow
                        // the host and is not the host.
                        if (!video.isFollow() && video.getRid() != BaseApplication.getCurrentUserRole(getInterestId2()).getId()) {
                            followButton.setVisibility(View.VISIBLE);
                        } else {
                            followButton.setVisibility(View.GONE);
                        }

                        // Reports success to the launching screen once a playable room has loaded.
                        setResult(RESULT_OK);


                        // Status 2 hides the watcher strip and skips the initial watchers, actions
                        // and count. Every other playable status shows them from this response.
                        // Both paths queue the first poll 5 seconds out.
                        if (video.getStatus() == 2) {
                            watcherLayout.setVisibility(View.GONE);
                            mHandler.sendEmptyMessageDelayed(100,5000);
                        } else {
                            watchUserListView.setUser(response.getVideo().getVisitRoles());
                            commentFragment.addOnlineActions(response.getVideo().getActions());
                            if (video.getLiveNum() > 0) {
                                watchNumText.setVisibility(View.VISIBLE);
                                watchNumText.setText(video.getLiveNum() + "");
                            } else {
                                watchNumText.setVisibility(View.GONE);
                            }
                            mHandler.sendEmptyMessageDelayed(100,5000);
                        }

                        // Online reporting starts only for launch source 1, and only after a
                        // playable detail response.
                        if (from == 1) {
                            startOnlineReporting();
                        }
                    }
                } else {
                    finish();
                }
            }

            @Override
            public void onResponse(Object o) {
                handleResponse((VideoDetailResponse) o);
            }
        }, new MyResponseErrorListener(this)), true);
    }

    /**
     * Sends a close-room request with the interest, the current base role and the room number, and
     * toasts on success. It is reachable only through closeButton, which is shown when the video
     * allows it.
     */
    private void closeVideo(){
        ApiParam param = new ApiParam();
        param.setResponseClazz(ApiResponse.class);
        param.setUrl(Url.CLOSE_VIDEO_URL);
        param.putParam("", getInterestId2());
        param.putParam("baseRoleId", BaseApplication.getCurrentUserRole(getInterestId2()).getId());
        param.putParam("roomNo", roomNumber);
        sendRequest(new ApiRequest(param, new MyResponseListener(this) {
            public void handleResponse(ApiResponse response) {
                super.onResponse(response);
                if (response.isSuccess()) {
                    CommonUtils.showToast(VideoPlayNewVersionActivity.this,"直播关闭操作成功");
                }
            }

            @Override
            public void onResponse(Object o) {
                handleResponse((ApiResponse) o);
            }
        }, new MyResponseErrorListener(this) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
            }
        }));

    }


    /**
     * One poll of the room's latest online state since lastCtime. A usable response re-arms the
     * 5-second timer and refreshes watchers, actions, count and gift hearts. A network error also
     * re-arms it, so transient failures do not stop polling.
     */
    private void loadOnlineInfo(long lastCtime) {
        ApiParam param = new ApiParam();
        param.setResponseClazz(VideoDetailResponse.class);
        param.setUrl(Url.YUN_SERVER_URL + "/online/getLastInfo");
        param.putParam("", getInterestId2());
        param.putParam("", BaseApplication.getCurrentUserRole(getInterestId2()).getId());
        param.putParam("roomNo", roomNumber);
        param.putParam("timeStamp",lastCtime);
        sendRequest(new ApiRequest(param, new MyResponseListener(this) {
            public void handleResponse(VideoDetailResponse response) {
                super.onResponse(response);
                // Polling stops once the server reports status 3, or returns no video, because no
                // new message is queued in that case.
                if (response != null && response.getVideo()!= null && response.getVideo().getStatus() != 3) {
                    mHandler.sendEmptyMessageDelayed(100, 5000);

                    Video obj = response.getVideo();

                    watchUserListView.setUser(obj.getVisitRoles());

                    List<Video.OnlineAction> actions = obj.getActions();


                    commentFragment.addOnlineActions(actions);

                    if (obj.getLiveNum() > 0) {
                        watchNumText.setVisibility(View.VISIBLE);
                        watchNumText.setText(obj.getLiveNum() + "");
                    } else {
                        watchNumText.setVisibility(View.GONE);
                    }
                    // Walks the new actions to animate gifts that other users sent.
                    if (actions != null) {
                        for (Video.OnlineAction action : actions) {
                            // Type 3 actions are treated as gifts. The current role's own gifts
                            // are skipped because inflateContent already animates them when its
                            // request succeeds. The coin count is whatever integer
                            // DateUtil.extractInt pulls from the action text, and values of 0 or
                            // less are ignored.
                            if (action.getType() == 3 && action.getRid() != BaseApplication.getCurrentUserRole(getInterestId2()).getId()) {
                                int giftCoins = DateUtil.extractInt(action.getAction());
                                if (giftCoins > 0) {
                                    heartFlyView.addGift(giftCoins);
                                }
                            }
                        }
                    }

                }
            }

            @Override
            public void onResponse(Object o) {
                handleResponse((VideoDetailResponse) o);
            }
        }, new MyResponseErrorListener(this) {
            @Override
            public void onErrorResponse(VolleyError error) {
                mHandler.sendEmptyMessageDelayed(100, 5000);
            }
        }), false);
    }

    /**
     * Sends the ZenWard request for this room, naming the host role from the loaded video, and
     * toasts on success. It needs video to be set, which holds because monitorButton is only shown
     * after the detail loads.
     */
    private void sendZenWard() {
        ApiParam param = new ApiParam();
        param.setResponseClazz(ApiResponse.class);
        param.setUrl(Url.ZEN_WARD_URL);
        param.putParam("", getInterestId2());
        param.putParam("baseRoleId", BaseApplication.getCurrentUserRole(getInterestId2()).getId());
        param.putParam("roomNo", roomNumber);
        param.putParam("", video.getRid());
        sendRequest(new ApiRequest(param, new MyResponseListener(this) {
            public void handleResponse(ApiResponse response) {
                super.onResponse(response);
                if (response.isSuccess()) {
                    CommonUtils.showToast(VideoPlayNewVersionActivity.this,"");
                }
            }

            @Override
            public void onResponse(Object o) {
                handleResponse((ApiResponse) o);
            }
        }, new MyResponseErrorListener(this) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
            }
        }));
    }



    /**
     * Schedules sendOnlineReport at a fixed rate: first run immediately, then every 60,000 ms on
     * one background thread, until onDestroy shuts the scheduler down.
     */
    private void startOnlineReporting() {
        scheduler = Executors.newSingleThreadScheduledExecutor();
        // Each run builds and sends the request from the scheduler thread, not the main thread.
        scheduler.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                sendOnlineReport();
            }
        }, 0, 60000, TimeUnit.MILLISECONDS);
    }

    /**
     * Reports the current role's presence in this room. The success branch does nothing, and
     * errors go to the default error listener without a retry, since the next timer tick sends
     * again anyway.
     */
    private void sendOnlineReport() {
        ApiParam param = new ApiParam();
        param.setResponseClazz(ApiResponse.class);
        param.setUrl(Url.ONLINE_JIANXIANG_REPORT);
        param.putParam("", getInterestId2());
        param.putParam("baseRoleId", BaseApplication.getCurrentUserRole(getInterestId2()).getId());
        param.putParam("roomNo", roomNumber);
        sendRequest(new ApiRequest(param, new MyResponseListener(this) {
            public void handleResponse(ApiResponse response) {
                super.onResponse(response);
                if (response.isSuccess()) {

                }
            }

            @Override
            public void onResponse(Object o) {
                handleResponse((ApiResponse) o);
            }
        }, new MyResponseErrorListener(this) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
            }
        }), false);
    }

    @Override
    public void onCommentSent(Comment comment) {
        loadOnlineInfo(commentFragment.getLastCtime());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_clear && playFragment != null) {
            // Toggles a clean-screen mode. Hiding removes the bottom bar, comments, header info,
            // watcher strip and voice button and hides the player controls. Showing restores them,
            // but the watcher strip returns only for live videos.
            if (bottomLayout.getVisibility() == View.GONE) {
                bottomLayout.setVisibility(View.VISIBLE);
                commentLayout.setVisibility(View.VISIBLE);
                clearButton.setImageResource(R.drawable.live_look_btn_full);
                playFragment.showVodControls();
                // The watcher strip is restored only for live videos, so replays stay without it
                // even after toggling back.
                if (video.isLive()) {
                    watcherLayout.setVisibility(View.VISIBLE);
                }
                cwUserInfoLayout.setVisibility(View.VISIBLE);
                voiceButton.setVisibility(View.VISIBLE);
            } else {
                bottomLayout.setVisibility(View.GONE);
                commentLayout.setVisibility(View.GONE);
                clearButton.setImageResource(R.drawable.live_look_btn_narrow);
                playFragment.hideVodControls();

                watcherLayout.setVisibility(View.GONE);
                cwUserInfoLayout.setVisibility(View.GONE);
                voiceButton.setVisibility(View.GONE);
            }
        } else if (v.getId() == R.id.iv_close) {
            finish();
        } else if (v.getId() == R.id.tv_follow) {
            if (video.isFollow()) {
                unfollowUser(video.getRid());
            } else {
                followUser(video.getRid());
            }
        } else if (v.getId() == R.id.iv_share) {
            shareVideo();
        } else if (v.getId() == R.id.iv_voice) {
            // The mute flag is updated after setMuted, and the icon is swapped to show the action
            // the next tap will perform.
            if (muted) {
                setMuted(false);
                muted = false;
                voiceButton.setImageResource(R.drawable.live_look_btn_mute);
            } else {
                setMuted(true);
                muted = true;
                voiceButton.setImageResource(R.drawable.live_look_btn_sound);
            }
        } else if (v.getId() == R.id.iv_heart) {
            // Toggles the gift panel with the scale animations. clearAnimation stops any animation
            // still running before the new one starts.
            if (giftLayout.getVisibility() == View.GONE) {
                giftLayout.setVisibility(View.VISIBLE);
                giftLayout.clearAnimation();
                giftLayout.startAnimation(scaleInAnim);
            } else {
                hideGiftPanel();
            }
        } else if (v.getId() == R.id.giftOne) {
            inflateContent(1);
        } else if (v.getId() == R.id.giftTwo) {
            inflateContent(7);
        } else if (v.getId() == R.id.giftThree) {
            inflateContent(77);
        } else if (v.getId() == R.id.giftFour) {
            inflateContent(777);
        } else if (v.getId() == R.id.giftfive) {
            inflateContent(7777);
        } else if (v.getId() == R.id.giftSix) {
            inflateContent(77777);
        }
        else if (v.getId() == R.id.ivMonitor) {
            sendZenWard();
        } else if (v.getId() == R.id.ivClose) {
            closeVideo();
        } else if (R.id.iv_stick == v.getId()) {
            if (null != jxDialog) {
                jxDialog.show();
                jxDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView,
                                            View itemView, int position, long id) {

                        if (jxDialog.isShowing()) {
                            jxDialog.dismiss();
                        }
                    }
                });
            }
        }
        // Local handling comes first, then the base activity gets the same click.
        super.onClick(v);
    }



    /**
     * The view is set to GONE right after the scale-out starts. The animation is drawn on the
     * view, so the panel still animates out visually.
     */
    private void hideGiftPanel() {
        giftLayout.clearAnimation();
        giftLayout.startAnimation(scaleOutAnim);
        giftLayout.setVisibility(View.GONE);
    }

    /**
     * Shares the loaded video as a card with title, cover and formatted creation time. The click
     * payload is a JSON object holding a numeric type and a nested JSON string carrying the room
     * number. It does nothing before the detail has loaded.
     */
    private void shareVideo() {
        if (video != null) {
            CommonCard card = new CommonCard();
            card.setCardTitle(video.getTitle());
            card.setCardType(0);
            card.setCardImage(video.getCover());
            card.setCardDescr("" + TimeUtils.formatDate(video.getCreateTime()));

            // The inner object is stored as a string, so roomNo travels escaped inside the outer
            // JSON. If a put throws, the trace is printed and the card is still shared with
            // whatever was added.
            JSONObject obj = new JSONObject();
            try {
                obj.put("", 41);
                JSONObject desc = new JSONObject();
                desc.put("roomNo", video.getRoomNo());
                obj.put("", desc.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            card.setCardClick(obj.toString());
            CardShareDialogFactory.create().share(this, card);
        }
    }

    /**
     * Sends a coin gift of the given size to the host. It returns early before the detail loads,
     * since the host id and room number come from video.
     */
    public void inflateContent(final int coins) {
        if (video == null) {
            return;
        }
        ApiParam param = new ApiParam(BaseApplication.getAccessToken());
        param.setUrl(Url.EX_CHANGE_URL);
        param.setResponseClazz(ApiResponse.class);
        // Builds a comma-joined payload of uid, role id, current millis and coins, for example
        // "uid,id,1700000000000,77" for the 77 button. The timestamp makes each payload differ
        // even for repeated gifts of the same size.
        String data = BaseApplication.getCurrentUserRole(getInterestId2()).getUid() + ","
                + BaseApplication.getCurrentUserRole(getInterestId2()).getId() + ","
                + System.currentTimeMillis() + "," + coins;
        // If encryption throws, the trace is printed and the request is still sent without the
        // secret parameter.
        try {
            param.putParam("secret", GoodsIdCodec.encrypt(data, ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
        param.putParam("channel", "consume");
        param.putParam("", BaseApplication.getCurrentUserRole(getInterestId2()).getId());
        param.putParam("", video.getRid());
        param.putParam("coinNum", coins);
        param.putParam("roomNo", video.getRoomNo());
        sendRequest(new ApiRequest(param, new MyResponseListener(this) {
            public void handleResponse(ApiResponse response) {
                super.onResponse(response);
                if (response.isSuccess()) {
                    heartFlyView.addGift(coins);
                    // The first successful gift on a rewarded video whose action flag is still 0
                    // sets the flag and asks the player to start playback. Later gifts skip this
                    // because the flag is now 1.
                    if (video.getIsAction() == 0 && video.getReward() == 1) {
                        video.setIsAction(1);
                        playFragment.requestPlayback();
                    }
                }
            }

            @Override
            public void onResponse(Object o) {
                handleResponse((ApiResponse) o);
            }
        }, new MyResponseErrorListener(this) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
            }
        }), false);
    }

    @Override
    protected void onDestroy() {
        if (null != scheduler) {
            scheduler.shutdown();
            scheduler = null;
        }

        // Puts back the last saved volume, so a muted stream is not left at 0 after leaving.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
        // Removes every queued message, including the pending poll, so no fetch runs against a
        // destroyed activity; error responses that arrive later can still queue new ones.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();

    }
}
