/*
 * Runs one chat screen for a one-to-one, group or club channel. It works out the channel from the
 * launch intent, pages stored messages into the messages list that backs MessageListAdapter, and
 * merges live messages that ChatService delivers through listeners posted onto messageHandler.
 * Outgoing content enters through sendBody or sendLongText, is built by initMessage, and is shown
 * and saved by appendMessage before any network work. It is then either queued with
 * MsgQueueManager or first uploaded to OSS, with a copy sent once the remote URL is known. Send
 * results from the queue callback and from ChatService both end in handleSendResult, which finds
 * the list entry by tempID. Club chats also keep a cached announcement and a silence state that
 * can lock the input bar, and onDestroy removes the callbacks registered in onCreate, saves the
 * draft and marks unfinished sends failed.
 */
package com.zenvolio.core.chat.activity;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import rx.android.schedulers.AndroidSchedulers;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.R;
import com.zenvolio.core.activity.MapShowActivity;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.bean.CommonCard;
import com.zenvolio.core.bean.Emoticon;
import com.zenvolio.core.bean.Location;
import com.zenvolio.core.bean.News;
import com.zenvolio.core.bean.OperateAction;
import com.zenvolio.core.bean.ResponseData;
import com.zenvolio.core.chat.adapter.GXOnlineFriendAdapter;
import com.zenvolio.core.chat.adapter.MessageListAdapter;
import com.zenvolio.core.chat.bean.GroupChatMember;
import com.zenvolio.core.chat.bean.MessageBody;
import com.zenvolio.core.chat.bean.MessageContent;
import com.zenvolio.core.chat.bean.MessageGroupCreateResult;
import com.zenvolio.core.chat.bean.MessageObj;
import com.zenvolio.core.chat.bean.MessageSender;
import com.zenvolio.core.chat.bean.MsgQueueObj;
import com.zenvolio.core.chat.queue.MsgQueueManager;
import com.zenvolio.core.chat.service.ChatService;
import com.zenvolio.core.chat.service2.ChatIdUtils;
import com.zenvolio.core.chat.service2.ChatManager;
import com.zenvolio.core.circle.activity.CircleBulletinDetailActivity;
import com.zenvolio.core.circle.activity.CircleInfoActivity;
import com.zenvolio.core.circle.bean.CircleNotice;
import com.zenvolio.core.collect.activity.FavoriteActivity;
import com.zenvolio.core.collect.bean.CollectBean;
import com.zenvolio.core.config.FileSaveDir;
import com.zenvolio.core.config.Url;
import com.zenvolio.core.database.bean.ClubForbidden;
import com.zenvolio.core.database.bean.Contact;
import com.zenvolio.core.database.bean.LocalClub;
import com.zenvolio.core.database.bean.LocalMessageObj;
import com.zenvolio.core.database.bean.MessageConversation;
import com.zenvolio.core.database.handler.ClubForbiddenHandler;
import com.zenvolio.core.database.handler.CommonHandler;
import com.zenvolio.core.database.handler.ConversationHandler;
import com.zenvolio.core.database.handler.MessageHelper;
import com.zenvolio.core.database.handler.RemarksHandler;
import com.zenvolio.core.feed.activity.FeedDetailActivity;
import com.zenvolio.core.image.compress.BitmapCompressUtils;
import com.zenvolio.core.image.glide.transform.GlideCircleTransform;
import com.zenvolio.core.network.http.rx.CustomConsumer;
import com.zenvolio.core.network.http.rx.CustomSubscriber;
import com.zenvolio.core.network.http.utils.RetrofitManager;
import com.zenvolio.core.network.oss.OSSManager;
import com.zenvolio.core.network.restful.api.ApiParam;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.network.restful.api.request.SignInResponse;
import com.zenvolio.core.network.restful.api.request.account.CollectAddParam;
import com.zenvolio.core.network.restful.api.request.account.CollectAddResponse;
import com.zenvolio.core.network.restful.api.request.account.UserRole;
import com.zenvolio.core.network.restful.api.request.chat.GXParams;
import com.zenvolio.core.network.restful.api.request.circle.Club;
import com.zenvolio.core.network.restful.api.request.circle.ClubsNoticeGetParam;
import com.zenvolio.core.network.restful.api.request.circle.ClubsNoticeGetResponse;
import com.zenvolio.core.network.restful.api.request.circle.SilenceGetParam;
import com.zenvolio.core.network.restful.api.request.circle.SilenceGetResponse;
import com.zenvolio.core.network.restful.api.request.circle.SilenceMember;
import com.zenvolio.core.network.restful.api.request.feed.Feed;
import com.zenvolio.core.network.transfer.DownloadHelper;
import com.zenvolio.core.network.transfer.RequestTaskManager;
import com.zenvolio.core.network.websocket.protocol.MetallicaMessage;
import com.zenvolio.core.network.websocket.socket.OnDataHandler;
import com.zenvolio.core.service.ProductService;
import com.zenvolio.core.util.AudioRecorder;
import com.zenvolio.core.util.BitmapUtils;
import com.zenvolio.core.util.BroadcastSender;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.GoodsIdCodec;
import com.zenvolio.core.util.GsonUtil;
import com.zenvolio.core.util.ListenerRegistry;
import com.zenvolio.core.util.PrefsUtil;
import com.zenvolio.core.util.ScreenUtils;
import com.zenvolio.core.util.TimeUtils;
import com.zenvolio.core.action.ActionDispatcher;
import com.zenvolio.core.util.listener.TextChecker;
import com.zenvolio.core.util.listener.LocalMessageListener;
import com.zenvolio.core.util.listener.MessageListener;
import com.zenvolio.core.util.listener.MessageListenerRegistry;
import com.zenvolio.core.util.listener.ProtocolListener;
import com.zenvolio.core.role.RoleIntentFactory;
import com.zenvolio.core.video.thumbnail.VideoThumbnails;
import com.zenvolio.core.view.VoiceImageView;
import com.zenvolio.core.view.dialog.GainGiftDetailDialog;
import com.zenvolio.core.view.dialog.GainGiftDialog;
import com.zenvolio.core.view.dialog.GiftEditTextDialog;
import com.zenvolio.core.view.dialog.GiftGroupDialog;
import com.zenvolio.core.view.dialog.ListDialog;
import com.zenvolio.core.view.dialog.TextDialog;
import com.zenvolio.emojilibrary.bean.EmoticonBean;
import com.zenvolio.emojilibrary.data.Emojicon;
import com.zenvolio.emojilibrary.fragment.EmojiconGridFragment;
import com.zenvolio.emojilibrary.fragment.EmojiconsFragment;
import com.zenvolio.emojilibrary.fragment.EmoticonTabs;
import com.zenvolio.emojilibrary.view.EmojiconEditText;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own long-click, touch and emoji listener, and clicks from the input bar, the
 * menu grid and the message rows all reach the single onClick override below, which branches on
 * the view id.
 */
public class ChatActivity extends TitleBarActivity implements
		View.OnLongClickListener,
		View.OnTouchListener,
		EmojiconGridFragment.OnEmojiconClickedListener,
		EmojiconsFragment.OnEmojiconBackspaceClickedListener,
		EmoticonTabs.OnEmoticonClickListener {

	/**
	 * Request codes passed to startActivityForResult; onActivityResult switches on them to turn
	 * each picker's result into an outgoing message or a settings change.
	 */
	private static final int REQUEST_CODE_PHOTOS = 102;

	private static final int REQUEST_CODE_LOCATION = 103;

	private static final int REQUEST_CODE_SEND_CONTACT = 104;

	private static final int REQUEST_CODE_VIDEO = 105;

	private static final int REQUEST_CODE_FAVORITE = 106;

	private static final int REQUEST_CODE_CHOOSE_CHANNEL = 107;

	private static final int REQUEST_CODE_SELECT_PARTNER = 108;

	/**
	 * One code is shared by the private, group and club settings screens, so their results are all
	 * handled by the same branch in onActivityResult.
	 */
	private static final int REQUEST_CODE_CHAT_SETTING = 500;

	private static final int RECORD_START_TALK = 16;
	/**
	 * RECORD_TALKING is posted to voiceHandler by the recording timer on every 200 ms tick so the
	 * button text and volume icon update on the main thread.
	 */
	private static final int RECORD_TALKING = 17;

	/**
	 * Recording state shared between the touch handler, the background timer loop and
	 * voiceHandler: 0 idle, 1 recording, 2 stopped. These fields are static, so they outlive any
	 * one activity instance, and the timer thread reads them without locking.
	 */
	private static int recordState = 0;
	/**
	 * Elapsed recording time in seconds, advanced by 0.2 on each tick; voice length is derived
	 * from it by rounding, so 3.7 s becomes 4.
	 */
	private static float recordSeconds = 0.0F;
	/**
	 * Latest amplitude sampled from the recorder; updateRecordIcon maps it to one of six icon
	 * frames.
	 */
	private static double recordVolume = 0.0;

	/**
	 * Unread count taken from the conversation. Above 10 it shows the new-messages banner, and
	 * tapping that banner loads up to this many messages, capped at 5000.
	 */
	private int unreadCount;

	private String channelId;
	private String channelAvatar;
	private String channelName;
	/**
	 * Remark name for the peer; when it is non-empty it becomes the title instead of channelName.
	 */
	private String channelKey;
	private String voiceFileName;

	/**
	 * Backing list shared with MessageListAdapter, oldest first. History pages are inserted at
	 * index 0 and new messages are appended, so index 0 always holds the paging cursor for the
	 * next older page.
	 */
	private List<MessageObj> messages = new ArrayList<>();

	/**
	 * Gates scroll-triggered history loading. The scroll listener clears it before a load so
	 * repeated onScroll calls cannot start a second load, and onPostExecute sets it again only
	 * when a full page of 10 came back.
	 */
	private boolean hasMoreHistory = true;
	private boolean isSelfChat;

	/**
	 * Channel kind from the intent. The code treats 1 as one-to-one, 2 as group and 3 as club, and
	 * 5 hides the right-hand text button.
	 */
	private int chatType;

	private long userId;
	private long contactId;
	/**
	 * Launch source chosen in onCreate: 1 from a contact, 2 from a stored conversation, 3 from a
	 * group just created, 4 from a club.
	 */
	private int fromType;

	private Intent launchIntent;
	/**
	 * True when the conversation is type 5 or belongs to a role other than the current one. In
	 * that mode the sender role comes from the conversation, and most menu, forward and card
	 * actions are replaced by a prompt to switch roles.
	 */
	private boolean isRoleChannel;
	private boolean needRefresh;
	/**
	 * Starts as the conversation parsed from the intent and is then replaced in onCreate by the
	 * stored row, so it can be null when the channel has never been saved.
	 */
	private MessageConversation conversation;

	private Dialog recordPannel;

	private AudioRecorder audioRecorder;
	private TextView recordTextView;
	private ImageButton talkLogView;
	private EmojiconEditText inputEditText;

	/**
	 * Only one voice clip plays at a time; playVoice releases the old player before creating a new
	 * one, and onDestroy stops and releases it.
	 */
	private MediaPlayer mediaPlayer;
	private VoiceImageView playingVoiceView;

	/**
	 * Set while the finger has slid far enough from the voice button; on release the recording is
	 * thrown away instead of being sent.
	 */
	private boolean cancelRecording = false;
	private View emojiconContainer;
	private ListView messageListView;
	private LinearLayout moreMenuLayout;

	private ProgressBar messageProgress;
	private MessageListAdapter messageAdapter;
	private View atMeView;
	private View newMsgView;
	private ImageView atAvatarView;

	private View clubNoticeView;
	private ImageView noticeImageView;
	private TextView noticeTextView;
	private View noticeDotView;
	private View otherWorldMentionView;

	public View bottomBarView;
	private View deleteBarView;
	private TextView sendButton;
	private ImageView moreButton;
	private ImageView voiceOrKeyboardIcon;
	private ImageView expressionButton;
	private Button voiceButton;

	/**
	 * tempID of the newest message from someone else, or -1 until history or a live message sets
	 * it; exposed to the adapter through getLastVoiceId.
	 */
	private long lastVoiceId = -1L;

	/**
	 * Countdown for a personal silence period; it is cancelled whenever a new silence state is
	 * applied and in onDestroy.
	 */
	private CountDownTimer forbiddenTimer;

	/**
	 * Running history load, cancelled in onDestroy so onPostExecute does not touch views of a
	 * finished activity.
	 */
	private AsyncTask loadTask;
	/**
	 * Set by the new-messages banner so the next history load jumps to the top and inserts a
	 * divider entry, instead of keeping the reading position.
	 */
	private boolean loadingLatest;
	private boolean isResumed;
	/**
	 * Number of list rows from the first visible one to the end; below 10 the user is treated as
	 * near the bottom, so incoming messages auto-scroll.
	 */
	private int lastScrollDelta;
	/**
	 * A freshly created group has no stored history, so scroll-triggered loading is turned off for
	 * it.
	 */
	private boolean isFromGroupCreate;
	private MessageGroupCreateResult groupCreateResult;

	/**
	 * Replaced in onCreate with the registry's shared observer list, so notifications from this
	 * screen reach the same observers that the static senders use.
	 */
	private List<MessageListenerRegistry.MessageObserver> messageListeners = new ArrayList<>();

	private boolean isClubChat;

	private Club club;

	/**
	 * Mention bookkeeping. mentionUidMap and mentionNames hold the inserted name plus a trailing
	 * space; atUids is filled from them only at send time; atMsgIds come from the conversation;
	 * atPositions are the list indexes of those messages after loading.
	 */
	private Map<String, Long> mentionUidMap = new HashMap<>();
	private List<String> mentionNames = new ArrayList<>();
	private List<Long> atUids = new ArrayList<>();
	private List<Long> atMsgIds = new ArrayList<>();

	private List<Integer> atPositions = new ArrayList<>();
	private boolean talkTimeout;
	/**
	 * id of the latest local club event; appendMessage gives it to the type 9 notice built from
	 * that event.
	 */
	private long lastMessageId;

	private ProductService productService;
	private CustomConsumer requestConsumer;

	private LocalBroadcastManager localBroadcastManager;

	private LinearLayoutManager gxLayoutManager;
	private GXOnlineFriendAdapter gxFriendAdapter;
	private RecyclerView gxUserRecyclerView;
	private List<GroupChatMember> groupMembers;

	/**
	 * Display size per tempID as a "WxH" string, for example "640x480". onClick parses it to build
	 * thumbnail URLs for the image viewer.
	 */
	private Map<Long, String> imageSizes = new HashMap<>();

	/**
	 * Send results that arrive through ChatService rather than the queue callback. The JSON is
	 * parsed back into a MessageObj and handled exactly like a queue result.
	 */
	private ProtocolListener metallicaHandler = new ProtocolListener() {
		@Override
		public void onProtocolMessage(JSONObject object, MetallicaMessage.Message message) {
			MessageObj messageObj = GsonUtil.gson.fromJson(object.toString(), MessageObj.class);
			handleSendResult(messageObj, message);
		}
	};

	/**
	 * Lets ChatService ask whether a channel is on screen: true only for this channel and only
	 * between onResume and onPause.
	 */
	private TextChecker channelFilter = new TextChecker() {
		@Override
		public boolean check(String cid) {
			return channelId.equals(cid) && isResumed;
		}
	};

	/**
	 * Accepts incoming messages only for the current role and hands them to messageHandler as what
	 * 1, so list changes run on the thread that owns messageHandler.
	 */
	private MessageListener messageCallback = new MessageListener() {
		@Override
		public void onMessage(MessageObj messageObj, long roleId) {
			if (BaseApplication.getCurrentUserRole(getInterestId2()).getId() == roleId && messageObj != null) {
				Message message = new Message();
				message.what = 1;
				message.obj = messageObj;
				messageHandler.sendMessage(message);
			}
		}
	};

	/**
	 * Local club events for this channel go to messageHandler as what 2, with the event code
	 * carried in arg1.
	 */
	private LocalMessageListener localMessageCallback = new LocalMessageListener() {
		@Override
		public void onLocalMessage(int action, LocalMessageObj messageObj) {
			if (channelId.equals(messageObj.getCid())) {
				Message message = new Message();
				message.what = 2;
				message.arg1 = action;
				message.obj = messageObj;
				messageHandler.sendMessage(message);
			}
		}
	};

	/**
	 * Preferences key for the cached announcement, one per role and club; role 7 in club 12 gives
	 * "club_noitce_7_12". It reads club, so it is only valid in club chats.
	 */
	private String getNoticeKey() {
		long roleId = isRoleChannel && conversation != null ? conversation.getRoleId()
				: BaseApplication.getCurrentUserRole(interestId).getId();
		return "club_noitce_" + roleId + "_" + club.getId();
	}

	/**
	 * Returns null when nothing is cached or the stored string is empty.
	 */
	private CircleNotice getCachedNotice() {
		String json = PrefsUtil.getString3(getNoticeKey(), null);
		if (!TextUtils.isEmpty(json)) {
			return GsonUtil.gson.fromJson(json, CircleNotice.class);
		} else {
			return null;
		}
	}

	/**
	 * Returns the cached notice straight away and refreshes it in the background. The request
	 * sends the cached notice time, or 0 when nothing is cached, and the returned value is always
	 * the copy from before the request.
	 */
	private CircleNotice fetchNotice() {

		CircleNotice cacheNotice = getCachedNotice();
		long localNoticeTime = 0;
		if (cacheNotice != null)
			localNoticeTime = cacheNotice.getNoticeTime();

		ClubsNoticeGetParam param = new ClubsNoticeGetParam(
				BaseApplication.getAccessToken());
		param.setApiCid(club.getId());
		param.setApiNoticeTime(localNoticeTime);
		ApiRequest request = new ApiRequest(param, new MyResponseListener(
				ChatActivity.this) {

			@Override
			public void onResponse(Object response) {
				handleNoticeResponse((ClubsNoticeGetResponse) response);
			}

			public void handleNoticeResponse(ClubsNoticeGetResponse response) {
				super.onResponse(response);
				if (response.isSuccess()) {
					String noticeText = response.getAnnouncement();
					String noticeImage = response.getNoticeImg();
					long noticeTime = response.getNoticeTime();
					// A notice time of 0 is taken as "nothing newer", so the cache and the view
					// are left as they are.
					if (noticeTime != 0) {
						CircleNotice notice = new CircleNotice();
						notice.setAnnouncement(noticeText);
						notice.setNoticeImg(noticeImage);
						notice.setNoticeTime(noticeTime);
						PrefsUtil.putString3(getNoticeKey(),
								GsonUtil.toJson(notice));
						showNotice(notice);
					}

				}

			}
		}, new MyResponseErrorListener(ChatActivity.this) {
			@Override
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);
			}
		});
		sendRequestWithProgress(request, false);
		return cacheNotice;
	}

	/**
	 * Lays the menu out in rows of four equal-weight cells. Role channels get five items and
	 * others seven, which gives two rows either way; tvGongXiu is skipped for one-to-one chats and
	 * leaves an empty cell.
	 */
	private void initMenuItems() {

		int[] menus;
		if (isRoleChannel) {
			menus = new int[] { R.id.tvChoosePhoto, R.id.tvVideo, R.id.tvLocation,
					R.id.tvSearchMsg, R.id.tvGift };
		} else {
			menus = new int[] { R.id.tvChoosePhoto, R.id.tvVideo, R.id.tvLocation,
					R.id.tvCard, R.id.tvFavorite, R.id.tvGift, R.id.tvGongXiu };
		}
		LinearLayout menuLayout = null;
		for (int i = 0; i < menus.length; i++) {
			if (i % 4 == 0) {
				menuLayout = new LinearLayout(this);
				moreMenuLayout.addView(menuLayout, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
				menuLayout.setOrientation(LinearLayout.HORIZONTAL);
				menuLayout.setWeightSum(4f);
				int paddingLeft = getResources().getDimensionPixelSize(
						R.dimen.chat_menu_padding);
				int paddingTop = getResources().getDimensionPixelOffset(
						R.dimen.chat_menu_margin);
				int paddingRight = getResources().getDimensionPixelSize(
						R.dimen.chat_menu_padding);
				// Read after the new row was added, so this is the 1-based number of the current
				// row.
				int menuCount = moreMenuLayout.getChildCount();
				// Rows needed for all items: 7 items give 7 / 4 + 1 = 2, and 8 items give exactly
				// 2. Only the last row gets bottom padding.
				int mod = menus.length % 4 == 0 ? 0 : 1;
				int lineCount = (menus.length / 4) + mod;
				int paddingBottom = 0;
				if (menuCount == lineCount) {
					paddingBottom = getResources()
							.getDimensionPixelOffset(
									R.dimen.chat_menu_margin);
				}
				menuLayout.setPadding(paddingLeft, paddingTop, paddingRight,
						paddingBottom);
			}
			if (menus[i] == R.id.tvChoosePhoto) {
				addMenuItem(menus[i], R.string.photos,
						R.drawable.chat_menu_photo_selector, menuLayout);
			} else if (menus[i] == R.id.tvVideo) {
				addMenuItem(menus[i], R.string.video,
						R.drawable.chat_menu_video_selector, menuLayout);
			} else if (menus[i] == R.id.tvLocation) {
				addMenuItem(menus[i], R.string.position,
						R.drawable.chat_menu_location_selector,
						menuLayout);
			} else if (menus[i] == R.id.tvCard) {
				addMenuItem(menus[i], R.string.card,
						R.drawable.chat_menu_card_selector,
						menuLayout);
			} else if (menus[i] == R.id.tvFavorite) {
				addMenuItem(menus[i], R.string.my_collect,
						R.drawable.chat_menu_favorite_selector,
						menuLayout);
			} else if (menus[i] == R.id.tvGongXiu) {
				if (chatType != 1) {
					addMenuItem(menus[i], R.string.gongxiu,
							R.drawable.ic_chat_gx,
							menuLayout);
				}
			} else if (menus[i] == R.id.tvGift) {
				addMenuItem(menus[i], R.string.my_gift,
						R.drawable.chat_menu_lotus_selector,
						menuLayout);
			}
		}
	}

	/**
	 * Order matters here: moreMenuLayout must be found before initMenuItems fills it, and the
	 * loading header is added before setAdapter, as older ListView versions require.
	 */
	private void initViews() {
		showEmojiPanel(false);
		emojiconContainer = findViewById(R.id.emojicons);
		moreMenuLayout = (LinearLayout) findViewById(R.id.more_view);
		initMenuItems();

		sendButton = (TextView) findViewById(R.id.send_iv);
		moreButton = (ImageView) findViewById(R.id.btnMore);

		voiceOrKeyboardIcon = (ImageView) findViewById(R.id.ivVoiceOrKeyboard);
		View progressView = layoutInflater.inflate(
				R.layout.layout_chat_progress, null);
		messageProgress = (ProgressBar) progressView
				.findViewById(R.id.message_progress);
		// The progress bar lives in the list header row and stays hidden until loadHistoryMessages
		// shows it.
		showLoadingProgress(false);

		deleteBarView = findViewById(R.id.delete_v);
		atAvatarView = (ImageView) findViewById(R.id.ivAtAvatar);
		atMeView = findViewById(R.id.llAtMe);
		newMsgView = findViewById(R.id.llShowNewMsgs);
		clubNoticeView = findViewById(R.id.llClubNotice);
		noticeImageView = (ImageView) clubNoticeView
				.findViewById(R.id.ivNoticeImage);
		noticeTextView = (TextView) clubNoticeView
				.findViewById(R.id.tvNoticeText);

		ImageView atMeIcon = (ImageView) atMeView.findViewById(R.id.ivAtMeUp);
		atMeIcon.setColorFilter(getResources().getColor(R.color.blue));
		ImageView newMsgIcon = (ImageView) newMsgView
				.findViewById(R.id.ivNewMsgUp);
		newMsgIcon.setColorFilter(getResources().getColor(R.color.blue));
		TextView newMsgText = (TextView) findViewById(R.id.tvShowNewMsgs);
		// The @-me banner takes priority; the new-messages banner appears only when there are no @
		// messages and more than 10 unread.
		if (atMsgIds.size() > 0) {
			atMeView.setVisibility(View.VISIBLE);
		} else {
			atMeView.setVisibility(View.GONE);
			if (unreadCount > 10) {
				newMsgText.setText(unreadCount + "条新消息");
				newMsgView.setVisibility(View.VISIBLE);
			} else {
				newMsgView.setVisibility(View.GONE);
			}
		}

		bottomBarView = findViewById(R.id.rl_bottom);
		inputEditText = (EmojiconEditText) findViewById(R.id.et_sendmessage);

		// A saved draft is restored with the cursor at its end, and the send button replaces the
		// more button as if the text had been typed.
		if (conversation != null
				&& !TextUtils.isEmpty(conversation.getDraft())) {
			inputEditText.setText(conversation.getDraft());
			inputEditText.setSelection(inputEditText.getText().length());
			moreButton.setVisibility(View.GONE);
			sendButton.setVisibility(View.VISIBLE);
		}

		expressionButton = (ImageView) findViewById(R.id.ivExpress);
		voiceButton = (Button) findViewById(R.id.btn_yuyin);
		messageListView = (ListView) findViewById(R.id.listView);
		messageListView.addHeaderView(progressView);
		messageAdapter = new MessageListAdapter(this, messages);
		messageListView.setAdapter(messageAdapter);
		messageListView.setOnScrollListener(scrollListener);
		// Releasing a touch on the list collapses the announcement, the menu, the emoji panel and
		// the keyboard. Returning false leaves scrolling and row clicks working.
		messageListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (MotionEvent.ACTION_UP == event.getAction()) {
					if (clubNoticeView.getVisibility() == View.VISIBLE) {
						clubNoticeView.setVisibility(View.GONE);
					}
					moreMenuLayout.setVisibility(View.GONE);
					expressionButton.setImageResource(R.drawable.ic_emotion_selector);
					emojiconContainer.setVisibility(View.GONE);
					CommonUtils.hideSoftInput(ChatActivity.this);
				}
				return false;
			}
		});
		// Both calls return at once unless this is a club chat.
		refreshForbiddenState(true);
		initCircleNotice();
	}

	/**
	 * Skipped when the conversation's channel status is 1. Otherwise the notice dot view was
	 * already set up by initCircleNoticeViews, because onCreate calls it under the same condition.
	 */
	private void initCircleNotice() {
		if (isClubChat) {
			if (conversation != null && conversation.getExistInChannelStatus() == 1) {
				// 不显示公告
			} else {
				CircleNotice cacheNotice = fetchNotice();
				if (cacheNotice != null) {
					if (cacheNotice.isUnRead()) {
						noticeDotView.setVisibility(View.VISIBLE);
					}
					// The auto-show flag is cleared and saved before the notice is shown, so it
					// pops up by itself only once.
					if (cacheNotice.isAutoShow()) {
						cacheNotice.setIsAutoShow(false);
						PrefsUtil.putString3(getNoticeKey(),
								GsonUtil.toJson(cacheNotice));
						showNotice(cacheNotice);
					}
				}
			}
		}
	}

	/**
	 * Must run after initViews, because every view bound here was looked up there.
	 */
	private void bindListeners() {
		clubNoticeView.setOnClickListener(this);

		inputEditText.setOnClickListener(this);
		inputEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Fires only when a single "@" was typed, not pasted with other text, and only in
				// groups or clubs; the chosen member returns through REQUEST_CODE_SELECT_PARTNER.
				if (count == 1
						&& "@".equals(String.valueOf(s.charAt(start)))) {
					if (chatType == 2 || chatType == 3) {
						Intent intent = new Intent(ChatActivity.this,
								ChatAtSomeoneListActivity.class);
						switch (chatType) {
						case 2:
							intent.putExtra("channel_id", channelId);
							break;
						case 3:
							intent.putExtra("id", club.getId());
							break;
						}
						intent.putExtra("type", chatType);
						intent.putExtra(
								"role_id",
								isRoleChannel && conversation != null ? conversation
										.getRoleId() : BaseApplication
										.getCurrentUserRole(interestId).getId());
						startActivityForResult(intent,
								REQUEST_CODE_SELECT_PARTNER);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The send button is shown only while there is text; otherwise the more button is
				// shown.
				if (!TextUtils.isEmpty(inputEditText.getText().toString())) {
					moreButton.setVisibility(View.GONE);
					sendButton.setVisibility(View.VISIBLE);
				} else {
					moreButton.setVisibility(View.VISIBLE);
					sendButton.setVisibility(View.GONE);
				}
			}
		});
		sendButton.setOnClickListener(this);
		moreButton.setOnClickListener(this);
		expressionButton.setOnClickListener(this);
		voiceOrKeyboardIcon.setOnClickListener(this);
		voiceButton.setOnTouchListener(this);
		atMeView.setOnClickListener(this);
		newMsgView.setOnClickListener(this);
		findViewById(R.id.delete_btn).setOnClickListener(this);

		findViewById(R.id.tvChoosePhoto).setOnClickListener(this);
		findViewById(R.id.tvVideo).setOnClickListener(this);
		findViewById(R.id.tvLocation).setOnClickListener(this);
		TextView gongxiu = (TextView) findViewById(R.id.tvGongXiu);
		// The GongXiu cell is not created for one-to-one chats, so its lookup can return null.
		if (gongxiu != null) {
			gongxiu.setOnClickListener(this);
		}
		if (findViewById(R.id.tvGift) != null) {
			findViewById(R.id.tvGift).setOnClickListener(this);
		}

		// Card and favorite cells exist only outside role channels, matching the menu list built
		// in initMenuItems.
		if (!isRoleChannel) {
			findViewById(R.id.tvCard).setOnClickListener(this);
			findViewById(R.id.tvFavorite).setOnClickListener(this);
		}

	}

	/**
	 * Local broadcast carrying the channel id so the conversation list can refresh its unread
	 * badge; RESULT_OK also tells a caller that started this screen for a result.
	 */
	private void broadcastUnreadCount() {
		Intent intent = new Intent(
				"com.zenvolio.app.fragment.ConversationListFragment"
						+ ".MSG_UNREAD_COUNT_ACTION");
		intent.putExtra("channel_id", channelId);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		setResult(RESULT_OK);
	}

	/**
	 * Opening the notice clears its red dot and stores it as read and no longer auto-shown;
	 * fetchNotice also starts a refresh. A null notice is passed on, and showNotice renders
	 * placeholder text for it.
	 */
	private void toggleNotice() {
		if (clubNoticeView.getVisibility() == View.GONE) {
			noticeDotView.setVisibility(View.GONE);
			clubNoticeView.setVisibility(View.VISIBLE);
			CircleNotice notice = fetchNotice();
			if (notice != null) {
				notice.setIsUnRead(false);
				notice.setIsAutoShow(false);
				PrefsUtil.putString3(getNoticeKey(),
						GsonUtil.toJson(notice));
			}
			showNotice(notice);
		} else {
			clubNoticeView.setVisibility(View.GONE);
		}
	}

	/**
	 * Fetches the user's coin balance first, because the group gift dialog needs it.
	 */
	private void fetchGiftInfo() {
		ApiParam param = new ApiParam();
		param.setUrl(Url.INTEGRAL_INFO);
		param.setResponseClazz(SignInResponse.class);
		param.putParam("iid", getInterestId2());
		param.putParam("rid", BaseApplication.getCurrentUserRole(getInterestId2()).getId());
		param.putParam("uid", BaseApplication.getUserId().longValue());

		ApiRequest request = new ApiRequest(param, new MyResponseListener(
				ChatActivity.this) {

			@Override
			public void onResponse(Object response) {
				handleGiftInfoResponse((SignInResponse) response);
			}

			public void handleGiftInfoResponse(SignInResponse result) {
				super.onResponse(result);
				if (result.isSuccess()) {
					if (result.getT1() != null) {
						final long lotus = result.getT1().getRecharge_coin();

						final GiftGroupDialog dialog = new GiftGroupDialog(ChatActivity.this,
								lotus);

						dialog.show();

						dialog.setOnBtnClickListener(new GiftGroupDialog.OnBtnClickListener() {
							@Override
							public void onSubmit(int gift, int num) {
								// Each recipient must get at least one: integer division makes 5
								// for 6 people 0, which is rejected, while 6 for 6 gives 1 and
								// passes.
								if (gift < 1) {
									CommonUtils.showToast(ChatActivity.this, "赠送莲花不可小于1朵");
									return;
								}
								if (num < 1) {
									CommonUtils.showToast(ChatActivity.this, "赠送人数不能少于1人");
									return;
								}

								if (gift / num < 1) {
									CommonUtils.showToast(ChatActivity.this, "平均一人不少于1朵莲花");
									return;
								}
								sendGiftToGroup(gift, num);
							}
						});
					}
				}
			}

		}, new MyResponseErrorListener(this) {
			@Override
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);
			}
		});

		sendRequest(request);
	}

	/**
	 * Full-screen panel that an outside touch cannot dismiss; the timer and the touch handler
	 * update the icon and text views kept from it.
	 */
	private void showRecordDialog() {
		recordPannel = new Dialog(this, R.style.ChatVoiceDialogStyle);
		recordPannel.requestWindowFeature(Window.FEATURE_NO_TITLE);
		recordPannel.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		recordPannel.setContentView(R.layout.layout_record_talk);
		recordPannel.setCanceledOnTouchOutside(false);
		talkLogView = (ImageButton) recordPannel.findViewById(R.id.talk_log);
		recordTextView = (TextView) recordPannel.findViewById(R.id.record_tv);
		recordPannel.show();

	}

	/**
	 * Reuses the recording panel layout inside a centred toast to report a clip under one second.
	 */
	private void showShortRecordToast() {
		Toast toast = new Toast(this);
		View view = layoutInflater.inflate(R.layout.layout_record_talk, null);
		ImageButton img = (ImageButton) view.findViewById(R.id.talk_log);
		img.setImageResource(R.drawable.chat_audio_recordpanel_time_short);
		TextView text = (TextView) view.findViewById(R.id.record_tv);
		text.setText(getString(R.string.time_short));
		toast.setView(view);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * Runs off the main thread while recordState is 1 and posts every UI change to voiceHandler.
	 * Past 50 s it shows a countdown, and at 60 s it stops and sends the clip itself.
	 */
	private void startRecordTimer() {
		AsyncTask task = new AsyncTask() {

			@Override
			protected Object doInBackground(Object... params) {
				recordSeconds = 0f;
				while (recordState == 1) {
					try {
						Thread.sleep(200);
						recordSeconds += 0.2;
						if (recordState == 1) {

							recordVolume = audioRecorder.getAmplitude();
							voiceHandler.sendEmptyMessage(RECORD_TALKING);
						}
						// The countdown digit is (int)(60 - seconds) % 10, so 52.4 s gives 7.6,
						// then 7.
						if (recordSeconds > 60 - 10) {
							voiceHandler.post(new Runnable() {
								@Override
								public void run() {
									talkTimeout = true;
									if (!cancelRecording) {
										recordTextView
												.setText(getString(R.string.you_can)
														+ (int) (60 - recordSeconds)
														% 10
														+ getString(R.string.second));
									}
								}
							});

						}
						// Auto-stop repeats the release path of onTouch. Setting recordState to 2
						// first makes a later finger release skip its own send, because that path
						// also requires state 1.
						if (recordSeconds >= 60) {
							voiceHandler.post(new Runnable() {
								@Override
								public void run() {
									talkTimeout = false;
									voiceButton
											.setBackgroundResource(R.drawable.btn_voice_normal);
									if (recordState == 1) {
										recordState = 2;
										if (recordPannel.isShowing()) {
											recordPannel.dismiss();
										}
										audioRecorder.stop();
										recordVolume = 0;
										voiceButton
												.setText(getString(R.string.press_to_speak));
										inputEditText.setText("");
										emojiconContainer.setVisibility(View.GONE);
										moreMenuLayout.setVisibility(View.GONE);
										MessageBody body = new MessageBody();
										body.voiceUrl = FileSaveDir.VOICE
												+ voiceFileName;
										body.voiceLength = (int) (recordSeconds + 0.5F);
										body.type = 3;
										sendBody(body);
									}
								}
							});

						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				return null;
			}
		};
		CommonUtils.executeAsyncTask(task, new Object[0]);
	}

	/**
	 * Leaves the icon alone while the cancel prompt is showing. Otherwise each frame covers a
	 * doubled volume range: 2000 falls in 1600–3200 and shows the third frame.
	 */
	private void updateRecordIcon() {
		if (recordTextView.getText().toString()
				.equals(getString(R.string.give_up_cancel_send))) {
		} else {
			if (recordVolume < 800) {
				talkLogView.setImageResource(R.drawable.record_animate);
			} else if (recordVolume >= 800 && recordVolume < 1600) {
				talkLogView.setImageResource(R.drawable.record_animate2);
			} else if (recordVolume >= 1600 && recordVolume < 3200) {
				talkLogView.setImageResource(R.drawable.record_animate3);
			} else if (recordVolume >= 3200 && recordVolume < 6400) {
				talkLogView.setImageResource(R.drawable.record_animate4);
			} else if (recordVolume >= 6400 && recordVolume < 12800) {
				talkLogView.setImageResource(R.drawable.record_animate5);
			} else if (recordVolume >= 12800) {
				talkLogView.setImageResource(R.drawable.record_animate6);
			}
		}
	}

	/**
	 * Leaves delete mode. The right-hand icons stay hidden for role groups, groups with channel
	 * status 1 and self chats; everything else gets tag 1 back so onRightIconClick works again.
	 */
	private void restoreInputState() {
		MessageListAdapter.isEditMode = false;
		messageAdapter.notifyDataSetChanged();
		bottomBarView.setVisibility(View.VISIBLE);
		deleteBarView.setVisibility(View.GONE);
		if ((chatType == 2 && (isRoleChannel || conversation
				.getExistInChannelStatus() == 1)) || isSelfChat) {
			updateNoticeVisibility(false);
		} else {
			setRightTag(1);
			updateNoticeVisibility(true);
		}
	}

	/**
	 * Remark for the sender in group and club channels, with the club id taken from the third "_"
	 * field: "CHANNEL_CLUB_12" gives "12". Any error yields null, and the role nickname is then
	 * kept.
	 */
	private static String getSenderRemark(int type, long rid,
                                          String str) {
		String remarks = null;
		try {
			if (type == 2 || type == 3) {
				remarks = type == 2 ? RemarksHandler.getRemark2(rid, 2, str)
						: RemarksHandler.getRemark2(rid, 3, str.split("_")[2]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return remarks;
	}

	/**
	 * Club channel id format: club 12 becomes "CHANNEL_CLUB_12".
	 */
	public static String getClubChannelId(long cid) {
		return "CHANNEL_CLUB_" + cid;
	}

	/**
	 * Fills in the signed-in user's id, so callers pass only the peer's ids and their own role.
	 */
	private static String getPeerChannelId(long uid, long rid, long myRid) {
		return getP2PChannelId(uid, rid, BaseApplication.getUserId().longValue(), myRid);
	}

	/**
	 * Orders both pairs smallest first so each side builds the same id. Peer uid 5, role 30 with
	 * own uid 9, role 20 gives "CHANNEL_P2P_20-30_5_9"; onCreate splits that string back into role
	 * and user ids.
	 */
	public static String getP2PChannelId(long uid, long rid, long myUid,
                                         long myRid) {
		String prefix;
		if (myRid > rid) {
			prefix = "CHANNEL_P2P_" + rid + "-" + myRid + "_";
		} else {
			prefix = "CHANNEL_P2P_" + myRid + "-" + rid + "_";
		}
		if (myUid > uid) {
			return prefix + uid + "_" + myUid;
		} else {
			return prefix + myUid + "_" + uid;
		}
	}

	/**
	 * Mention names are stored and inserted with this trailing space, and send-time matching
	 * relies on the same form.
	 */
	private String appendSpace(String string) {
		return string + " ";
	}

	/**
	 * Each cell takes weight 1 of a row's sum of 4 and gets the menu id, so the lookups in
	 * bindListeners find it.
	 */
	private void addMenuItem(int id, int text, int icon,
			LinearLayout container) {
		TextView menuItem = (TextView) getLayoutInflater().inflate(
				R.layout.chat_list_item_menu, null);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F);
		container.addView(menuItem, params);
		menuItem.setId(id);
		menuItem.setText(getString(text));
		menuItem.setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0);
	}

	/**
	 * Created on the main thread. Besides recording updates, it carries database work and local
	 * hint messages posted from send callbacks.
	 */
	private Handler voiceHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RECORD_START_TALK:
				if (recordState == 1) {
					recordState = 2;
					if (recordPannel.isShowing()) {
						recordPannel.dismiss();
					}
					audioRecorder.stop();

					recordVolume = 0;
					// Clips under one second are discarded with the short-recording toast, and
					// state returns to idle.
					if (recordSeconds < 1.0) {
						showShortRecordToast();
						voiceButton.setText(getString(R.string.press_to_speak));
						recordState = 0;
						break;
					}
					voiceButton.setText(getString(R.string.press_to_speak));
				}
				break;
			case RECORD_TALKING:
				voiceButton.setText(getString(R.string.now_is_record));
				updateRecordIcon();
				break;
			}
		}
	};

	/**
	 * what 1 is a live message and what 2 is a local club event; both arrive from the ChatService
	 * callbacks above.
	 */
	private Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				MessageObj remoteMessage = (MessageObj) msg.obj;
				// Image sizes are recorded under the original tempID before that field is
				// overwritten further down.
				if (remoteMessage.content.body.type == 2
						&& !TextUtils.isEmpty(remoteMessage.content.body.imageUrl)) {
					int[] size = new int[2];
					int[] imageSize = MessageListAdapter.getImageSize(ChatActivity.this, remoteMessage.content.body.imageUrl);
					if (imageSize == null) {
						size[0] = ScreenUtils.dp2px(100.0F);
						size[1] = ScreenUtils.dp2px(100.0F);
					} else {
						size[0] = imageSize[0];
						size[1] = imageSize[1];
					}
					imageSizes.put(remoteMessage.content.tempID, size[0] + "x" + size[1]);
				}
				if (channelId.equals(remoteMessage.content.cid)) {
					// Messages from others take the server date as tempID and display time, and
					// voice and video are downloaded before they are shown. The own user's echoes
					// are used only to merge new type 15 members.
					if (BaseApplication.getUserId().longValue() != remoteMessage.content.sender.uid) {
						lastVoiceId = remoteMessage.content.tempID;
						remoteMessage.content.tempID = remoteMessage.date;
						remoteMessage.content.body.time = remoteMessage.date;
						if (needTimeSeparator(remoteMessage.date)) {
							remoteMessage.content.body.isShowSendTime = true;
						} else {
							remoteMessage.content.body.isShowSendTime = false;
						}
						switch (remoteMessage.content.body.type) {
						case 3:
							downloadVoice(1, remoteMessage);
							break;
						case 4:
							downloadVideo(1, remoteMessage);
							break;
						default:
							appendMessage(remoteMessage);
						}
					} else {
						if (remoteMessage.content.body.type == 15) {
							GXParams params = GsonUtil.fromJson(
									remoteMessage.content.body.unknownTypeBody,
									GXParams.class);
							List<GroupChatMember> list = params.getJoinUserIds();
							boolean isNewMember = false;
							// A joining member is added when no existing uid matches; with an
							// empty member list the inner loop never runs, so the member is added.
							for (GroupChatMember m : list) {
								isNewMember = true;
								for (GroupChatMember me : groupMembers) {
									if (m.uid == me.uid) {
										isNewMember = false;
										break;
									} else {
										isNewMember = true;
									}
								}
								if (isNewMember) {
									groupMembers.add(m);
								}
							}
							refreshGxUsers();
						}
					}
				} else {
					// Messages for other channels go to the shared observers only, for example to
					// update conversation previews.
					for (MessageListenerRegistry.MessageObserver observer : messageListeners) {
						observer.onMessage(remoteMessage);
					}
				}
				break;
			case 2:
				LocalMessageObj localMessage = (LocalMessageObj) msg.obj;
				if (localMessage.getCid().equals(channelId)) {
					// Event codes: 10003 and 30010 reload the title, 10004 and 10001 re-decide the
					// notice icons, 30023 and 30024 reapply the cached silence state, and 30022
					// fetches it again from the server.
					if (msg.arg1 == 10003
							|| msg.arg1 == 30010) {
						MessageConversation c = ConversationHandler.getConversation(
								localMessage.getMyRoleId(), channelId);
						if (c != null) {
							channelName = c.getName();
							setAppBarTitle(channelName);
						}
					}
					if (msg.arg1 == 10004
							|| msg.arg1 == 10001) {
						MessageConversation c = ConversationHandler.getConversation(
								localMessage.getMyRoleId(), channelId);
						if (c != null) {
							if (isRoleChannel
									|| c.getExistInChannelStatus() == 1) {
								updateNoticeVisibility(false);
							} else {
								updateNoticeVisibility(true);
							}
						}
					}

					if (msg.arg1 == 30023
							|| msg.arg1 == 30024) {
						refreshForbiddenState(false);
					}
					if (msg.arg1 == 30022) {
						refreshForbiddenState(true);
					}
					lastMessageId = localMessage.getId();
					// Every event for this channel is also shown as a type 9 notice.
					// sendBodyMessage has no branch for type 9 and appendMessage does not save it,
					// so it stays on screen only.
					sendTextBody(9, localMessage.getText());
				}
				break;
			}
		}
	};

	/**
	 * Shows the red dot when another component broadcasts that the club announcement changed.
	 */
	private BroadcastReceiver noticeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.zenvolio.app.chat.ChatActivity.CIRCLE_NOTICE_UPDATE".equals(action)) {
				if (noticeDotView != null) {
					noticeDotView.setVisibility(View.VISIBLE);
				}
			}
		}
	};

	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Clearing focus when a drag starts takes the cursor out of the input box.
			if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
				View focus = getCurrentFocus();
				if (null != focus) {
					focus.clearFocus();
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			lastScrollDelta = totalItemCount - firstVisibleItem;
			// onScroll fires repeatedly, so hasMoreHistory is cleared before loading to let only
			// one load start. An empty list loads the newest 10, or 100 when there are @ messages
			// to find, and resets the unread count; otherwise 10 older than the first entry are
			// loaded.
			if (hasMoreHistory && (firstVisibleItem == 0)
					&& !isFromGroupCreate) {
				hasMoreHistory = false;
				long roleId;
				if (isRoleChannel && conversation != null) {
					roleId = conversation.getRoleId();
				} else {
					roleId = BaseApplication.getCurrentUserRole(interestId).getId();
				}
				if (messages.size() == 0) {
					int howMuch = 10;
					if (atMsgIds.size() > 0) {
						howMuch = 100;
					}
					loadHistoryMessages(roleId, -1, howMuch);
					ConversationHandler.updateConversationUnreadNumber(
							roleId, channelId, 0);
				} else {
					loadHistoryMessages(roleId, messages.get(0).id, 10);
				}
			}
		}
	};

	/**
	 * Saves the clip under a timestamp name in the voice folder and maps the server URL to it, so
	 * later playback finds the local file. With actionType 1 the message is shown only after the
	 * download; a failure shows a toast and the message is not shown.
	 */
	private void downloadVoice(final int actionType, final MessageObj receivedMessage) {
		addDownloadTask(DownloadHelper.download(receivedMessage.content.body.voiceUrl,
				FileSaveDir.VOICE + TimeUtils.getCurrentTime(),
				new RequestCallBack<File>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						CommonUtils.showToast(getApplicationContext(),
								"网络异常，请检查网络");
					}

					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						// 206 partial content is accepted as well as 200.
						if (responseInfo.statusCode == 200 || responseInfo.statusCode == 206) {
							String path = responseInfo.result.getPath();
							cacheVoiceFile(receivedMessage.content.body.voiceUrl, path);
							if (actionType == 1) {
								appendMessage(receivedMessage);
							}
						}
					}
				}));
	}

	private void onEmoticonSelected(Emoticon emoticon) {
		MessageBody body = new MessageBody();
		body.type = 14;
		body.emoticon = emoticon;
		sendBody(body);
	}

	/**
	 * Static path for forwarding to another conversation without opening it. It saves the message,
	 * inserts or updates that conversation row, notifies the shared observers and queues the send;
	 * the result is handled by sendToServer, not by this screen.
	 */
	public static void sendToConversation(MessageBody body,
			MessageConversation conversation, UserRole role) {
		body.isShowFailureIcon = false;
		String channelId = conversation.getChannelId();
		MessageObj messageObj = new MessageObj();
		initMessage(messageObj, body, channelId, conversation.getType(), role);
		if (MessageHelper.isMessageExpired(messageObj.content.body.time,
				channelId, role.getId())) {
			messageObj.content.body.isShowSendTime = true;
		} else {
			messageObj.content.body.isShowSendTime = false;
		}
		// New messages carry the id of the latest stored message until the server returns their
		// own id.
		LocalMessageObj lastMessage = MessageHelper.getLatestLocalMessage(messageObj.myRoleId.longValue(), channelId);
		if (lastMessage != null) {
			messageObj.id = lastMessage.getId();
		}
		messageObj.isUnRead = false;
		MessageHelper.saveMessage(messageObj);
		MessageConversation c = new MessageConversation();
		c.setName(conversation.getName());
		c.setAvatar(conversation.getAvatar());
		c.setType(conversation.getType());
		c.setChannelId(channelId);
		c.setRoleId(role.getId());
		c.setLatestMsgTime(messageObj.date);
		c.setLatestMsgDesc(ChatManager.getMessageSummary(messageObj));
		c.setIsNotify(true);
		c.setLatestMsgType(messageObj.content.body.type);
		c.setLabel(messageObj.content.sender.label);
		MessageConversation local = ConversationHandler.getConversation(
				c.getRoleId(), c.getChannelId());
		if (local == null) {
			ConversationHandler.insert(c);
		} else {
			ConversationHandler.updateLatest(c.getRoleId(),
                    c.getChannelId(), c.getLatestMsgTime(), c.getLatestMsgDesc(),
                    messageObj.content.body.type, 0, false, null, role.getId());
		}

		for (MessageListenerRegistry.MessageObserver observer : MessageListenerRegistry.getInstance()
				.getListeners()) {
			observer.onMessage(messageObj);
		}
		sendToServer(messageObj);
	}

	/**
	 * Same steps as sendToConversation for a one-to-one target, with the channel id derived from
	 * the peer's ids and the row built from the contact's name and avatar.
	 */
	public static void sendToContact(MessageBody body, String contactName,
			String contactAvatar, long uid, long rid, UserRole role) {
		body.isShowFailureIcon = false;
		String channelId = getPeerChannelId(uid, rid, role.getId());
		MessageObj messageObj = new MessageObj();
		initMessage(messageObj, body, channelId, 1,
				role);
		if (MessageHelper.isMessageExpired(messageObj.content.body.time,
				channelId, role.getId())) {
			messageObj.content.body.isShowSendTime = true;
		} else {
			messageObj.content.body.isShowSendTime = false;
		}
		LocalMessageObj lastMessage = MessageHelper.getLatestLocalMessage(messageObj.myRoleId.longValue(), channelId);
		if (lastMessage != null) {
			messageObj.id = lastMessage.getId();
		}
		messageObj.isUnRead = false;
		MessageHelper.saveMessage(messageObj);
		MessageConversation c = new MessageConversation();
		c.setName(contactName);
		c.setAvatar(contactAvatar);
		c.setType(1);
		c.setChannelId(channelId);
		c.setRoleId(role.getId());
		c.setLatestMsgTime(messageObj.date);
		c.setLatestMsgDesc(ChatManager.getMessageSummary(messageObj));
		c.setIsNotify(true);
		c.setLatestMsgType(messageObj.content.body.type);
		c.setLabel(messageObj.content.sender.label);
		MessageConversation local = ConversationHandler.getConversation(
				c.getRoleId(), c.getChannelId());
		if (local == null) {
			ConversationHandler.insert(c);
		} else {
			ConversationHandler.updateLatest(c.getRoleId(),
                    c.getChannelId(), c.getLatestMsgTime(), c.getLatestMsgDesc(),
                    messageObj.content.body.type, 0, false, null, role.getId());
		}

		for (MessageListenerRegistry.MessageObserver observer : MessageListenerRegistry.getInstance()
				.getListeners()) {
			observer.onMessage(messageObj);
		}
		sendToServer(messageObj);
	}

	/**
	 * Shows and saves the message before any network work, then sends by type. Text types 1 and 10
	 * may carry mentions; image, voice and video are uploaded first while their path is local,
	 * meaning it does not start with "http"; other listed types are queued directly, and unlisted
	 * types such as -1 and 9 stay local.
	 */
	private void sendBodyMessage(MessageBody body, boolean atSomeOne) {
		body.isShowFailureIcon = false;
		int type = body.type;
		MessageObj messageObj = new MessageObj();
		initMessage(messageObj, body, channelId, chatType,
				BaseApplication.getCurrentUserRole(getInterestId2()));
		// In a role channel the sender fields are replaced with the conversation's role, because
		// initMessage used the current role.
		if (isRoleChannel) {
			long roleId;
			if (conversation != null) {
				roleId = conversation.getRoleId();
			} else {
				roleId = BaseApplication.getCurrentUserRole(interestId).getId();
			}
			messageObj.myRoleId = roleId;
			UserRole role = BaseApplication.getUserRoleById(roleId);
			if (role != null) {
				messageObj.content.sender.roleID = roleId;
				messageObj.content.sender.interestID = role.getInterestId();
				messageObj.content.sender.interestName = role.getInterestName();
				messageObj.content.sender.nick_name = role.getNickname();
				messageObj.content.sender.avatar = role.getImgPath();
				messageObj.content.sender.label = role.getLabel();
			}
		}
		if (!TextUtils.isEmpty(messageObj.content.body.imageUrl)) {
			int[] size = new int[2];
			int[] imageSize = MessageListAdapter.getImageSize(this, messageObj.content.body.imageUrl);
			if (imageSize == null) {
				size[0] = ScreenUtils.dp2px(100.0F);
				size[1] = ScreenUtils.dp2px(100.0F);
			} else {
				size[0] = imageSize[0];
				size[1] = imageSize[1];
			}
			imageSizes.put(messageObj.content.tempID, size[0] + "x" + size[1]);
		}
		appendMessage(messageObj);
		switch (type) {
		case 1:
		case 10:
			sendMessageToServer(messageObj, atSomeOne);
			break;
		case 2:
			if (!messageObj.content.body.imageUrl.startsWith("http")) {
				uploadImageMessage(messageObj);
			} else {
				sendMessage(messageObj);
			}
			break;
		case 3:
			if (!messageObj.content.body.voiceUrl.startsWith("http")) {
				uploadVoice(messageObj);
			} else {
				sendMessage(messageObj);
			}
			break;
		case 4:
			if (!messageObj.content.body.videoUrl.startsWith("http")) {
				uploadVideoThumb(messageObj);
			} else {
				sendMessage(messageObj);
			}
			break;
		case 5:
			sendMessage(messageObj);
			break;
		case 6:
			sendMessage(messageObj);
			break;
		case 7:
			sendMessage(messageObj);
			break;
		case 8:
			sendMessage(messageObj);
			break;
		case 12:
			sendMessage(messageObj);
			break;
		case 14:
			sendMessage(messageObj);
			break;
		case 15:
			sendMessage(messageObj);
			break;
		case 16:
			sendMessage(messageObj);
			break;
		}
	}

	/**
	 * Type 15 messages update the GongXiu member bar instead of the list: more than one joiner is
	 * merged in, while one or none clears the members.
	 */
	private void appendMessage(MessageObj messageObj) {
		if (messageObj.content.body.type == 15) {
			GXParams params = GsonUtil.fromJson(
					messageObj.content.body.unknownTypeBody, GXParams.class);
			if (params.getJoinUserIds().size() > 1) {
				for (GroupChatMember o : params.getJoinUserIds()) {
					if (groupMembers.size() > 0) {
						boolean isNewMember = false;
						for (GroupChatMember uid : groupMembers) {
							if (o.uid == uid.uid) {
								isNewMember = false;
								break;
							} else {
								isNewMember = true;
							}
						}
						if (isNewMember) {
							groupMembers.add(o);
						}
					} else {
						groupMembers.add(o);
					}
				}
			} else {
				groupMembers.clear();
			}
			refreshGxUsers();
		} else {
			if (needTimeSeparator(messageObj.content.body.time)) {
				messageObj.content.body.isShowSendTime = true;
			} else {
				messageObj.content.body.isShowSendTime = false;
			}
			// Only voice clips from others start unread, which drives the unread dot and the
			// auto-play chain.
			if (messageObj.content.body.type == 3
					&& messageObj.content.sender.uid != BaseApplication.getUserId().longValue()) {
				messageObj.isUnRead = true;
			} else {
				messageObj.isUnRead = false;
			}
			if (messages.size() > 0) {
				if (messageObj.content.body.type == 9) {
					messageObj.id = lastMessageId;
				} else {
					messageObj.id = messages.get(messages.size() - 1).id;
				}
			}
			messages.add(messageObj);
			if (messageAdapter != null) {
				messageAdapter.notifyDataSetChanged();
			}
			// Own messages always scroll to the end; others only when the user is within 10 rows
			// of the bottom.
			if ((messageObj.content.sender.uid != BaseApplication.getUserId().longValue() && lastScrollDelta < 10)
					|| messageObj.content.sender.uid == BaseApplication.getUserId().longValue()) {
				messageHandler.post(new Runnable() {
					@Override
					public void run() {
						messageListView.smoothScrollToPosition(messageListView
								.getCount() - 1);
					}
				});
			}
			if (messageObj.content.body.type != 9) {
				// Local hint messages of type -1 are stored as type 9.
				if (messageObj.content.body.type == -1) {
					messageObj.content.body.type = 9;
				}

				// Only the user's own messages are saved here, together with an update to the
				// conversation row, because incoming ones are stored elsewhere.
				if (messageObj.content.sender.uid == BaseApplication.getUserId().longValue()) {
					MessageHelper.saveMessage(messageObj);
					MessageConversation c = new MessageConversation();
					c.setName(channelName);
					c.setAvatar(channelAvatar);
					c.setType(messageObj.scope);
					c.setChannelId(messageObj.content.cid);
					c.setRoleId(messageObj.content.sender.roleID);
					c.setLatestMsgTime(messageObj.content.body.time);
					c.setLatestMsgDesc(ChatManager.getMessageSummary(messageObj));
					c.setIsNotify(true);
					c.setLatestMsgType(messageObj.content.body.type);
					c.setLabel(messageObj.content.sender.label);
					c.setReceiveRoleId(BaseApplication.getCurrentUserRole(interestId)
							.getId());
					MessageConversation savedConversation = ConversationHandler
							.getConversation(messageObj.myRoleId.longValue(), messageObj.content.cid);
					if (savedConversation == null) {
						ConversationHandler.insert(c);
					} else {
						ConversationHandler.updateLatest(messageObj.myRoleId.longValue(), messageObj.content.cid,
                                messageObj.date,
								ChatManager.getMessageSummary(messageObj),
                                messageObj.content.body.type, 0, false, null,
                                BaseApplication.getCurrentUserRole(interestId).getId());
					}
					for (MessageListenerRegistry.MessageObserver observer : messageListeners) {
						observer.onMessage(messageObj);
					}
				}
			}
		}
	}

	/**
	 * Loads size messages before lastId on a background thread (-1 on the first call) and passes
	 * the autoIDs already on screen to the query. Results that touch shared fields, such as
	 * members and image sizes, are gathered in local collections and merged in onPostExecute on
	 * the main thread.
	 */
	private void loadHistoryMessages(final long roleId, final long lastId,
			final int size) {

		showLoadingProgress(true);
		final List<Long> tempIdList = new ArrayList<>();
		if (messages != null && messages.size() > 0) {
			for (MessageObj messageObj : messages) {
				if (messageObj.autoID != null) {
					tempIdList.add(messageObj.autoID);
				}
			}
		}
		final List<GroupChatMember> loadedMembers = new ArrayList<>();
		final Map<Long, String> loadedSizes = new HashMap<>();
		AsyncTask task = new AsyncTask<Object, Object, List<MessageObj>>() {
			@Override
			protected List<MessageObj> doInBackground(Object... params) {
				List<MessageObj> mList = MessageHelper.getMessageListByChannelId(roleId, channelId,
						lastId, size, tempIdList);
				Iterator<MessageObj> iterator = mList.iterator();
				// Keyed by GXParams key, so only the last member list seen for each key is kept.
				Map<String, GXParams> map = new HashMap<>();
				while (iterator.hasNext()) {
					MessageObj obj = iterator.next();
					if (obj.content.body.type == 15) {
                        GXParams gxParams = GsonUtil.fromJson(
								obj.content.body.unknownTypeBody, GXParams.class);
                        map.put(gxParams.getKey(), gxParams);
					}
				}
				Set<Map.Entry<String, GXParams>> entrySet = map.entrySet();
				for (Map.Entry<String, GXParams> entry : entrySet) {
					loadedMembers.addAll(entry.getValue().getJoinUserIds());
				}
				List<MessageObj> unreadList = new ArrayList<>();
				for (MessageObj messageObj : mList) {
					if (messageObj.isUnRead
							&& messageObj.content.body.type != 3) {
						unreadList.add(messageObj);
					}
					// Messages still in the send queue or with an upload listener are in flight,
					// so their failure icon is hidden; video uploads are re-attached to this
					// screen's rows.
					if (MsgQueueManager.getInstance().containsTempId(
							messageObj.content.tempID)) {
						messageObj.content.body.isShowFailureIcon = false;
					}
					if (ListenerRegistry.getInstance().get(
							messageObj.content.tempID) != null) {
						messageObj.content.body.isShowFailureIcon = false;
						trackVideoUpload(messageObj);
					}
					if (!TextUtils.isEmpty(messageObj.content.body.imageUrl)) {
						int[] wh = new int[2];
						int[] imageSize = MessageListAdapter.getImageSize(ChatActivity.this, messageObj.content.body.imageUrl);
						if (imageSize == null) {
							wh[0] = ScreenUtils.dp2px(100.0F);
							wh[1] = ScreenUtils.dp2px(100.0F);
						} else {
							wh[0] = imageSize[0];
							wh[1] = imageSize[1];
						}
						loadedSizes.put(messageObj.content.tempID, wh[0] + "x" + wh[1]);
					}
				}
				if (lastVoiceId == -1) {
					for (MessageObj mess : mList) {
						if (mess.content.sender.uid != BaseApplication
								.getUserId().longValue()
								&& mess.content.body.type != 9) {
							lastVoiceId = mess.content.tempID;
						}
					}
				}
				// Non-voice messages are marked read in the database; voice stays unread until
				// played.
				for (MessageObj obj : unreadList) {
					MessageHelper.readMessageObj(obj);
				}
				return mList;
			}

			@Override
			protected void onPostExecute(List<MessageObj> list) {
				super.onPostExecute(list);
				showLoadingProgress(false);
				groupMembers.addAll(loadedMembers);
				imageSizes.putAll(loadedSizes);
				if (list != null && list.size() > 0) {
					Iterator<MessageObj> iterator = list.iterator();
					while (iterator.hasNext()) {
						MessageObj obj = iterator.next();
						GXParams params = GsonUtil.fromJson(
								obj.content.body.unknownTypeBody, GXParams.class);
						// Parsing every body as GXParams and dropping those that say not to add
						// them keeps such entries out of the list.
						if (params != null && !params.isNeedAdd()) {
							iterator.remove();
						}
					}
					if (groupMembers.size() > 0) {
						refreshGxUsers();
					}
					// A page shorter than 10 means the oldest stored message has been reached.
					if (list.size() < 10) {
						hasMoreHistory = false;
					} else {
						hasMoreHistory = true;
					}
					messages.addAll(0, list);
					if (unreadCount > 10 && messages.size() >= unreadCount) {
						newMsgView.setVisibility(View.GONE);
					}
					// When jumping to the latest unread, a type 9 entry with empty text and a
					// fixed negative time is put first, and the first real message is forced to
					// show its time.
					if (loadingLatest) {
						messages.get(0).content.body.isShowSendTime = true;
						MessageObj obj = new MessageObj();
						obj.content = new MessageContent();
						obj.content.body = new MessageBody();
						obj.content.body.type = 9;
						obj.content.body.text = "";
						obj.id = messages.get(0).id;
						obj.content.body.time = -1604L;
						obj.content.body.isShowSendTime = false;
						messages.add(0, obj);
					}
					messageAdapter.notifyDataSetChanged();
					if (loadingLatest) {
						loadingLatest = false;
						messageListView.setSelection(0);
						hasMoreHistory = true;
					} else {
						// Keeps the row the user was reading in place below the header instead of
						// jumping to the top.
						messageListView.setSelectionFromTop(list.size(),
								messageProgress.getHeight() + ScreenUtils.dp2px(5.0F));
					}
					// Matches each @ message id to its index in the list, sorts the indexes for
					// the @-me banner and shows the avatar of the first one.
					if (atMsgIds.size() > 0) {
						for (Long msgId : atMsgIds) {
							long msgIdValue = msgId;
							for (int i = 0; i < messages.size(); i++) {
								if (msgIdValue == messages.get(i).id) {
									atPositions.add(i);
									break;
								}
							}
						}
						Collections.sort(atPositions);
						atMsgIds.clear();
						updateAtAvatar(0);
					}
				}

				// Text passed in the launch intent is sent once after the first load and then
				// removed from the intent so it is not sent again.
				if (fromType == 2 && launchIntent.getExtras().containsKey("send_text_auto") && !TextUtils.isEmpty(launchIntent.getStringExtra("send_text_auto"))) {
					sendLongText(launchIntent.getStringExtra("send_text_auto"), 1);
					launchIntent.removeExtra("send_text_auto");
				}
			}
		};
		loadTask = task;
		CommonUtils.executeAsyncTask(task, new Object[0]);
	}

	/**
	 * Matches on tempID and updates only the first match; on success the server id replaces the
	 * temporary one.
	 */
	private void updateMessageStatus(long tempId, long msgId, boolean isSuccess) {
		for (MessageObj message : messages) {
			if (tempId == message.content.tempID) {
				if (isSuccess) {
					message.id = msgId;
					message.content.body.isSendingSuccess = true;
					message.content.body.isShowFailureIcon = false;
				} else {
					message.content.body.isSendingSuccess = false;
					message.content.body.isShowFailureIcon = true;
				}
				break;
			}
		}
	}

	/**
	 * Claims a group gift using the card's secret and this channel, then shows the details dialog
	 * with the server's result text.
	 */
	private void gainGiftOfGroup(CommonCard card, final MessageObj messageObj) {
		Map<String, Object> map = new HashMap<>();
		map.put("secret", card.getSecret());
		map.put("channel", "phone");
		map.put("cid", channelId);
		productService.gainGiftOfGroup(map).doOnSubscribe(requestConsumer)
				.subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new CustomSubscriber<ResponseData>(this, requestConsumer) {
					@Override
					public void onSuccess(ResponseData data) {
						Toast.makeText(ChatActivity.this, data.getMsg(),
								Toast.LENGTH_SHORT).show();
						GainGiftDetailDialog dialog = new GainGiftDetailDialog(ChatActivity.this);
						dialog.show();
						dialog.setData(messageObj.content.sender.avatar, messageObj.content.sender.nick_name, (String) data.getT());
					}
				});
	}

	/**
	 * position indexes atPositions, and both lookups are bounds-checked, so a missing entry leaves
	 * the avatar unchanged.
	 */
	private void updateAtAvatar(int position) {
		if (atPositions.size() > position) {
			int positionIndex = atPositions.get(position);
			if (messages.size() > positionIndex) {
				String url = messages.get(positionIndex).content.sender.avatar;
				Glide.with(ChatActivity.this)
						.load(CommonUtils.getThumbnailUrl(url, ScreenUtils.dp2px(27.33F), ScreenUtils.dp2px(27.33F)))
						.placeholder(R.drawable.placeholder_circle_head_image)
						.centerCrop().bitmapTransform(new GlideCircleTransform(ChatActivity.this)).into(atAvatarView);
			}
		}
	}

	/**
	 * Same steps as downloadVoice for video, saved under the video folder, with the server URL
	 * mapped to the local file.
	 */
	private void downloadVideo(final int actionType, final MessageObj receivedMessage) {

		DownloadHelper.download(receivedMessage.content.body.videoUrl,
                FileSaveDir.VIDEO + TimeUtils.getCurrentTime(),
				new RequestCallBack<File>() {

					@Override
					public void onLoading(long total, long current, boolean isUploading) {
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						CommonUtils.showToast(getApplicationContext(),
								"网络异常，请检查网络");
					}

					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						if (responseInfo.statusCode == 200 || responseInfo.statusCode == 206) {
							String path = responseInfo.result.getPath();
							cacheVoiceFile(receivedMessage.content.body.videoUrl,
									path);
							if (actionType == 1) {
								appendMessage(receivedMessage);
							}
						}
					}
				});

	}

    /**
     * Progress views are found by tags built from tempID and are absent when the row is off
     * screen. Once compression reports back, the message goes to uploadImage.
     */
    private void uploadImageMessage(final MessageObj messageObj) {
        try {
            ProgressBar uploadProgress = (ProgressBar) messageListView
                    .findViewWithTag("upload"
                            + messageObj.content.tempID);
            TextView progressText = (TextView) messageListView
                    .findViewWithTag("progress_tv"
                            + messageObj.content.tempID);
            if (uploadProgress != null) {
                uploadProgress.setVisibility(View.VISIBLE);
            }
            if (progressText != null) {
                progressText.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        BitmapCompressUtils.compressAsync(new String[]{messageObj.content.body.imageUrl}, new BitmapCompressUtils.CompressCallback() {
            @Override
            public void onCompressed(String[] originPaths, String[] compressedPaths) {
                uploadImage(messageObj, originPaths[0]);
            }
        });
    }

	private void uploadImage(final MessageObj messageObj, final String imagePath) {
		OSSManager.uploadFile(BaseApplication.getUserId().longValue(), 2, imagePath,
				CommonUtils.getUploadFolder(BaseApplication.getCurrentUserRole(interestId).getId()),
				new OSSManager.UploadCallback<PutObjectRequest, PutObjectResult>() {
					@Override
					public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
						if (!isFinishing()) {
							try {
								ProgressBar uploadProgress = (ProgressBar) messageListView
										.findViewWithTag("upload" + messageObj.content.tempID);
								TextView progressText = (TextView) messageListView
										.findViewWithTag("progress_tv" + messageObj.content.tempID);
								// Progress is a whole percentage: 250 of 1000 bytes shows 25%. A
								// total of 0 skips the update to avoid dividing by zero.
								if (totalSize > 0L) {
									if (uploadProgress != null) {
										uploadProgress.setProgress((int) (currentSize * 100L / totalSize));
									}
									if (progressText != null) {
										progressText.setText(String.valueOf(currentSize * 100L / totalSize) + "%");
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onSuccess(PutObjectRequest request, PutObjectResult result,
										  String uploadFilePath, String downloadUrl) {
						// The sent copy gets the remote URL, the remote URL is mapped to the local
						// file while imageUrl still holds the local path, and only then is the
						// stored message switched to the remote URL.
						CommonUtils.deleteFile(uploadFilePath);
						messageObj.content.body.isFileUploadSuccess = true;
						sendImageMessage(messageObj, downloadUrl);
						cacheVoiceFile(downloadUrl, messageObj.content.body.imageUrl);
						messageObj.content.body.imageUrl = downloadUrl;
						MessageHelper.updateMessage(messageObj);
					}

					@Override
					public void onFailure(boolean isCancelled, PutObjectRequest request,
										  ClientException clientException, ServiceException serviceException) {
						CommonUtils.deleteFile(imagePath);
						// A message already marked sent is not flagged as failed.
						if (messageObj.content.body.isSendingSuccess == null
								|| !messageObj.content.body.isSendingSuccess) {
							messageObj.content.body.isShowFailureIcon = true;
							messageAdapter.notifyDataSetChanged();
							MessageHelper.markFailed(messageObj.content.tempID);
						}
					}
				});
	}

	/**
	 * Sends a copy so the list entry's display flags are not serialized, and stores the copy with
	 * the remote URL.
	 */
	private void sendVoiceMessage(MessageObj messageObj, String voiceUrl) {
		MessageObj copyObj = copyMessage(messageObj);
		copyObj.content.body.voiceUrl = voiceUrl;
		sendMessage(copyObj);
		MessageHelper.updateMessage(copyObj);
	}

	/**
	 * 上传语音文件
	 *
	 * @param messageObj
	 */
	private void uploadVoice(final MessageObj messageObj) {
		OSSManager.uploadFile(BaseApplication.getUserId().longValue(),
				1,
				messageObj.content.body.voiceUrl,
				CommonUtils.getUploadFolder(BaseApplication.getCurrentUserRole(
						interestId).getId()),
                new OSSManager.UploadCallback<PutObjectRequest, PutObjectResult>() {
                    @Override
                    public void onSuccess(PutObjectRequest request, PutObjectResult result,
                                          String uploadFilePath, String downloadUrl) {
                        messageObj.content.body.isFileUploadSuccess = true;
                        messageObj.content.body.voiceUrl = downloadUrl;
                        sendVoiceMessage(messageObj, downloadUrl);
                        cacheVoiceFile(downloadUrl, uploadFilePath);
                    }

                    @Override
                    public void onFailure(boolean isCancelled, PutObjectRequest request,
                                          ClientException clientException, ServiceException serviceException) {
                        if (messageObj.content.body.isSendingSuccess == null
                                || !messageObj.content.body.isSendingSuccess) {
                            messageObj.content.body.isShowFailureIcon = true;
                            messageAdapter.notifyDataSetChanged();
                            MessageHelper.markFailed(messageObj.content.tempID);
                        }
                    }
                });
	}

	/**
	 * Used for local notices and hints as well as plain text, depending on type.
	 */
	private void sendTextBody(int type, String text) {
		MessageBody body = new MessageBody();
		body.type = type;
		body.text = text;
		sendBody(body);
	}

	private void sendImageMessage(MessageObj messageObj, String imageUrl) {
		MessageObj copyObj = copyMessage(messageObj);
		copyObj.content.body.imageUrl = imageUrl;
		sendMessage(copyObj);
	}

	private void sendVideoMessage(final MessageObj messageObj,
			String videoUrl, String videoThumbUrl) {
		MessageObj copyObj = copyMessage(messageObj);
		copyObj.content.body.videoUrl = videoUrl;
		copyObj.content.body.videoImageUrl = videoThumbUrl;
		sendMessage(copyObj);
	}

	/**
	 * The copy must be taken before the mention state is cleared: atList points at atUids itself,
	 * and copying serializes the body into an independent list. A JSON failure leaves the queue
	 * item without a body.
	 */
	private void sendMessageToServer(MessageObj messageObj, boolean atSomeOne) {
		if (atSomeOne) {
			messageObj.content.body.atList = atUids;
		}
		final MessageObj copyObj = copyMessage(messageObj);
		if (atSomeOne) {
			mentionNames.clear();
			atUids.clear();
			mentionUidMap.clear();
		}
		String json = GsonUtil.gson.toJson(copyObj);
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(json);
		} catch (JSONException e) {
			e.printStackTrace();
			jsonObject = null;
		}
		MsgQueueObj msgQueueObj = new MsgQueueObj();
		msgQueueObj.setMsgObj(jsonObject);
		msgQueueObj.setTempId(copyObj.content.tempID);
		MsgQueueManager.getInstance().send(msgQueueObj, new OnDataHandler() {
			@Override
			public void onData(MetallicaMessage.Message message) {
				handleSendResult(copyObj, message);
			}
		});
	}

	/**
	 * tempID, body time and date all come from one clock reading, which makes tempID unique per
	 * send only as long as sends do not share a millisecond. Sender fields come from the role,
	 * with the channel remark replacing the nickname when there is one.
	 */
	private static void initMessage(MessageObj messageObj, MessageBody body,
			String channelId, int channelType, UserRole role) {

		MessageContent content = new MessageContent();
		content.tempID = TimeUtils.getCurrentTime();
		content.cid = channelId;
		messageObj.content = content;
		messageObj.scope = channelType;

		MessageSender sender = new MessageSender();
		sender.uid = BaseApplication.getUserId();
		sender.roleID = role.getId();
		sender.interestID = role.getInterestId();
		sender.interestName = role.getInterestName();
		sender.nick_name = role.getNickname();
		String remarks = getSenderRemark(messageObj.scope, role.getId(),
                channelId);
		if (!TextUtils.isEmpty(remarks)) {
			sender.nick_name = remarks;
		}
		sender.avatar = role.getImgPath();
		sender.label = role.getLabel();
		content.sender = sender;

		body.time = content.tempID;
		content.body = body;
		messageObj.date = body.time;
		messageObj.myRoleId = role.getId();
	}

	/**
	 * The queue entry is removed whatever the outcome. On code 200 the server's id and date are
	 * taken and the list entry is updated by tempID, since messageObj may be a copy. The database
	 * update is posted to the main thread.
	 */
	private void handleSendResult(final MessageObj messageObj,
			MetallicaMessage.Message message) {
		int code = message.getBodyJson().optInt("code");
		MsgQueueManager.getInstance().removeByTempId(messageObj.content.tempID);
		if (code == 200) {
			messageObj.id = message.getBodyJson().optLong("id");
			messageObj.date = message.getBodyJson().optLong("date");
			messageObj.content.body.isSendingSuccess = true;
			messageObj.content.body.isFileUploadSuccess = true;
			messageObj.content.body.isShowFailureIcon = false;
			// Video rows whose upload this screen tracks are told the send finished or failed, so
			// their row state changes.
			if (messageObj.content.body.type == 4) {
				if (ListenerRegistry.getInstance().get(
						messageObj.content.tempID) != null) {
					ListenerRegistry.getInstance().get(
							messageObj.content.tempID).onStart();
				}
			}
			updateMessageStatus(messageObj.content.tempID, messageObj.id, true);
			notifyMessageAdapter();
			voiceHandler.post(new Runnable() {

				@Override
				public void run() {
					MessageHelper.updateMessageStateToSendSuccess(messageObj);
				}
			});

		} else {
			updateMessageStatus(messageObj.content.tempID, messageObj.id, false);
			notifyMessageAdapter();

			if (messageObj.content.body.type == 4) {
				if (ListenerRegistry.getInstance().get(
						messageObj.content.tempID) != null) {
					ListenerRegistry.getInstance().get(
							messageObj.content.tempID).onFinish();
				}
			}

			voiceHandler.post(new Runnable() {
				@Override
				public void run() {
					MessageHelper.markRejected(messageObj.content.tempID);
				}
			});
			// code 错误提示
			switch (code) {
			case 403:
				CommonUtils.showToast(this, "token 失效, 发消息");
				CommonUtils.onTokenInvalid();
				break;
			case 3005:
				CommonUtils.showToast(this, "频道不存在");
				break;
			case 3007:
				removeFailedMessage(messageObj);
				break;
			case 3009:
				voiceHandler.post(new Runnable() {
					@Override
					public void run() {
						sendTextBody(
								-1,
								"你还不是对方的好友，请先发送好友验证请求，对方验证通过后，才能聊天。");
					}
				});
				break;
			}
		}

		// The upload listener is removed after every result, whether the send succeeded or failed.
		ListenerRegistry.getInstance().remove(messageObj.content.tempID);
	}

	/**
	 * A remote URL is looked up in the local file cache first. A missing mapping or file is
	 * downloaded and played afterwards; otherwise the old player is released and a new one plays.
	 * When a clip ends, the next unread voice after it plays and is marked read.
	 */
	private void playVoice(final MessageObj messageObj,
			final VoiceImageView voiceImageView) {
		try {
			String path;
			if (messageObj.content.body.voiceUrl.startsWith("http")) {
				path = CommonHandler
                        .getLocalPathByServerUrl2(messageObj.content.body.voiceUrl);
				if (TextUtils.isEmpty(path)) {
					downloadAndPlayVoice(2, messageObj, voiceImageView);
					return;
				}
			} else {
				path = messageObj.content.body.voiceUrl;
			}
			if (path != null) {
				playingVoiceView = voiceImageView;
				File file = new File(path);
				if (!file.exists()) {
					downloadAndPlayVoice(2, messageObj, voiceImageView);
				} else {
					if (mediaPlayer != null) {
						mediaPlayer.release();
					}
					mediaPlayer = new MediaPlayer();
					mediaPlayer.setDataSource(file.getAbsolutePath());
					mediaPlayer.prepare();
					mediaPlayer.start();
					if (voiceImageView != null) {
						voiceImageView.play();
					}
					mediaPlayer
							.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								@Override
								public void onCompletion(MediaPlayer mp) {
									if (voiceImageView != null) {
										voiceImageView.stop();
									}
									MessageObj nextVoice = findNextUnreadVoice(messageObj);
									if (nextVoice != null) {
										playVoice(
                                                nextVoice,
												(VoiceImageView) messageListView
														.findViewWithTag(Long.valueOf(nextVoice.content.tempID)));
										ImageView imageView = (ImageView) messageListView
												.findViewWithTag("unread"
														+ nextVoice.content.tempID);
										if (imageView != null) {
											imageView.setVisibility(View.GONE);
										}
										nextVoice.isUnRead = false;
										MessageHelper.updateMessageRead(nextVoice);
									}
								}
							});
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Searches forward from the given message; when it is not in the list, indexOf gives -1 and
	 * the search starts at index 0.
	 */
	private MessageObj findNextUnreadVoice(MessageObj messageObj) {
		int index = messages.indexOf(messageObj);
		for (int i = index + 1; i < messages.size(); i++) {
			if (messages.get(i).content.body.type == 3
					&& messages.get(i).isUnRead) {
				return messages.get(i);
			}
		}
		return null;
	}

	/**
	 * Like downloadVoice, but playback starts right after the file is cached.
	 */
	private void downloadAndPlayVoice(final int actionType,
			final MessageObj messageObj, final VoiceImageView voiceImageView) {
		String url = messageObj.content.body.voiceUrl;
		if (TextUtils.isEmpty(url)) {
			CommonUtils.showToast(getApplicationContext(), "文件已经不存在");
		} else {
			addDownloadTask(DownloadHelper.download(url, FileSaveDir.VOICE + TimeUtils.getCurrentTime(),
                    new RequestCallBack<File>() {
                        @Override
                        public void onFailure(HttpException error, String msg) {
                            CommonUtils.showToast(getApplicationContext(),
                                    "网络异常，请检查网络");
                        }

                        @Override
                        public void onSuccess(ResponseInfo<File> responseInfo) {
                            if (responseInfo.statusCode == 200
                                    || responseInfo.statusCode == 206) {
                                String path = responseInfo.result.getPath();
                                cacheVoiceFile(
                                        messageObj.content.body.voiceUrl, path);
                                if (actionType == 1) {
                                    appendMessage(messageObj);
                                }
                                playVoice(messageObj, voiceImageView);
                            }
                        }
                    }));
		}
	}

	/**
	 * Progress is reported in thousandths: 3 MB of 12 MB gives 250, and 0 is skipped. The task is
	 * registered under tempID plus "video" so the cancel button can stop it.
	 */
	private void uploadVideo(final MessageObj copyObj, long roleId, String url,
			final String thumbPath) {
		OSSAsyncTask task = OSSManager.uploadFile(BaseApplication.getUserId().longValue(),
				3, url,
				CommonUtils.getUploadFolder(roleId),
                new OSSManager.UploadCallback<PutObjectRequest, PutObjectResult>() {
                    @Override
                    public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                        try {
                            int progress = (int) (1000L * currentSize / totalSize);
                            if (progress > 0 && ListenerRegistry.getInstance().get(copyObj.content.tempID) != null) {
                                ListenerRegistry.getInstance().get(copyObj.content.tempID).onProgress(progress);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onSuccess(PutObjectRequest request, PutObjectResult result,
                                          String uploadFilePath, String downloadUrl) {
                        RequestTaskManager.remove(copyObj.content.tempID + "video");
                        copyObj.content.body.isFileUploadSuccess = true;
                        // Both remote URLs are mapped to the local files before the local fields
                        // are overwritten, so the video and thumbnail stay playable from disk.
                        cacheVoiceFile(downloadUrl, copyObj.content.body.videoUrl);
                        cacheVoiceFile(thumbPath,
                                copyObj.content.body.videoImageUrl);
                        sendVideoMessage(copyObj, downloadUrl, thumbPath);
                        copyObj.content.body.videoImageUrl = thumbPath;
                        copyObj.content.body.videoUrl = downloadUrl;
                        MessageHelper.updateMessage(copyObj);
                    }

                    @Override
                    public void onFailure(boolean isCancelled, PutObjectRequest request,
                                          ClientException clientException, ServiceException serviceException) {
                        RequestTaskManager.remove(copyObj.content.tempID + "video");
                        if (!isCancelled) {
                            if (copyObj.content.body.isSendingSuccess == null
                                    || !copyObj.content.body.isSendingSuccess) {
                                copyObj.content.body.isShowFailureIcon = true;
                                messageAdapter.notifyDataSetChanged();
                                MessageHelper.markFailed(copyObj.content.tempID);
                            }
                        }
                        ListenerRegistry.getInstance()
                                .remove(copyObj.content.tempID);
                    }
                });
		RequestTaskManager.putAsyncTask(copyObj.content.tempID + "video", task);
	}

	/**
	 * 上传视频缩略图
	 *
	 * @param copyObj
	 */
	private void uploadVideoThumb(final MessageObj copyObj) {
		ListenerRegistry.Listener listener = new ListenerRegistry.Listener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onProgress(int progress) {
				ProgressBar progressBar = (ProgressBar) messageListView
						.findViewWithTag("video_progress"
								+ copyObj.content.tempID);
				if (progressBar != null) {
					progressBar.setProgress(progress);
				}
			}

			@Override
			public void onFinish() {
			}
		};
		ListenerRegistry.getInstance().put(copyObj.content.tempID, listener);
		try {
			View progressView = messageListView
					.findViewWithTag("video_progress" + copyObj.content.tempID);
			if (progressView != null) {
				progressView.setVisibility(View.VISIBLE);
				View reflashView = ((View) progressView.getParent())
						.findViewById(R.id.cancel_upload);
				if (reflashView != null) {
					reflashView.setVisibility(View.VISIBLE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		final long roleId = BaseApplication.getCurrentUserRole(interestId)
				.getId();
		OSSAsyncTask task = OSSManager.uploadFile(BaseApplication.getUserId().longValue(),
				2,
				copyObj.content.body.videoImageUrl, CommonUtils.getUploadFolder(roleId),
                new OSSManager.UploadCallback<PutObjectRequest, PutObjectResult>() {
                    @Override
                    public void onSuccess(PutObjectRequest request, PutObjectResult result,
                                          String uploadFilePath, String downloadUrl) {
                        RequestTaskManager.remove(copyObj.content.tempID + "thumb");
                        uploadVideo(copyObj, roleId,
                                copyObj.content.body.videoUrl, downloadUrl);
                    }

                    @Override
                    public void onFailure(boolean isCancelled, PutObjectRequest request,
                                          ClientException clientException, ServiceException serviceException) {
                        RequestTaskManager.remove(copyObj.content.tempID + "thumb");
                        if (!isCancelled) {
                            if (copyObj.content.body.isSendingSuccess == null
                                    || !copyObj.content.body.isSendingSuccess) {
                                copyObj.content.body.isShowFailureIcon = true;
                                messageAdapter.notifyDataSetChanged();
                                MessageHelper.markFailed(copyObj.content.tempID);
                            }
                        }
                        ListenerRegistry.getInstance()
                                .remove(copyObj.content.tempID);
                    }
                });
		// Registered under tempID plus "thumb", paired with the "video" key, so cancel_upload can
		// stop whichever stage is running.
		RequestTaskManager.putAsyncTask(copyObj.content.tempID + "thumb", task);
	}

	/**
	 * Re-attaches an upload that is still in progress when its message is loaded from history,
	 * replacing any older listener so updates reach this screen's rows.
	 */
	private void trackVideoUpload(final MessageObj messageObj) {
		ListenerRegistry.Listener listener = new ListenerRegistry.Listener() {
			@Override
			public void onStart() {
				updateMessageStatus(messageObj.content.tempID,
						messageObj.id, true);
				notifyMessageAdapter();
			}

			@Override
			public void onProgress(int progress) {
				try {
					View progressView = messageListView
							.findViewWithTag("video_progress"
									+ messageObj.content.tempID);
					if (progressView != null) {
						progressView.setVisibility(View.VISIBLE);
						View cancelView = ((View) progressView.getParent())
								.findViewById(R.id.cancel_upload);
						if (cancelView != null) {
							cancelView.setVisibility(View.VISIBLE);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				ProgressBar progressBar = (ProgressBar) messageListView
						.findViewWithTag("video_progress"
								+ messageObj.content.tempID);
				progressBar.setProgress(progress);
			}

			@Override
			public void onFinish() {
				updateMessageStatus(messageObj.content.tempID,
						messageObj.id, false);
				notifyMessageAdapter();
			}
		};
		ListenerRegistry.getInstance().remove(messageObj.content.tempID);
		ListenerRegistry.getInstance().put(messageObj.content.tempID, listener);
	}

	/**
	 * Shows a time label when the list is empty or more than 3 minutes have passed since the last
	 * message: 2 min 59 s later gives none, 3 min 1 s later gives one.
	 */
	private boolean needTimeSeparator(long currentMessageTime) {
		return messages.size() <= 0
				|| currentMessageTime - messages.get(messages.size() - 1).date > 180000L;
	}

    /**
     * Writes the server URL to local path mapping in the background; images and videos use the
     * same table.
     */
    private void cacheVoiceFile(final String serverUrl, final String voiceFile) {
        AsyncTask asyncTask = new AsyncTask() {

            @Override
            protected Object doInBackground(Object[] params) {
                CommonHandler
                        .setupServerUrlLocalPathRelationship2(serverUrl,
                                voiceFile);
                return null;
            }
        };
        CommonUtils.executeAsyncTask(asyncTask, new Object[0]);
    }

	/**
	 * Integer division counts whole 10-minute blocks, so at 100 minutes the result is 10 and
	 * false, and at 110 minutes it is 11 and true. The absolute value also covers timestamps in
	 * the future.
	 */
	private boolean isTimeout(long time) {
		return Math.abs((System.currentTimeMillis() - time) / 600000L) > 10L;
	}

    /**
     * The body is copied through a JSON round trip, so it is independent of the original, while
     * the sender object is shared. id and date are not copied, and the display flags are nulled so
     * the outgoing copy carries no local state.
     */
    private static MessageObj copyMessage(MessageObj message) {
        MessageObj copyObj = new MessageObj();
        copyObj.scope = message.scope;
        copyObj.flag = message.flag;
        copyObj.content = new MessageContent();
        copyObj.content.tempID = message.content.tempID;
        copyObj.content.cid = message.content.cid;
        copyObj.content.sender = message.content.sender;
        copyObj.content.body = new MessageBody();
        String bodyJson = GsonUtil.toJson(message.content.body);
        copyObj.content.body = GsonUtil.gson.fromJson(bodyJson,
                MessageBody.class);
        copyObj.content.body.isChecked = null;
        copyObj.content.body.isFileUploadSuccess = null;
        copyObj.content.body.isShowSendTime = null;
        copyObj.content.body.isShowFailureIcon = null;
        copyObj.content.body.isSendingSuccess = null;
        return copyObj;
    }

    private void markSendFailed(long tempId) {
        for (MessageObj message : messages) {
            if (tempId == message.content.tempID) {
                message.content.body.isShowFailureIcon = true;
                break;
            }
        }
    }

    private void sendMessage(MessageObj messageObj) {
        sendMessageToServer(messageObj, false);
    }

    /**
     * Runs on voiceHandler so the list change and adapter refresh happen on the main thread.
     */
    private void removeFailedMessage(final MessageObj messageObj) {
		voiceHandler.post(new Runnable() {
			@Override
			public void run() {
                markSendFailed(messageObj.content.tempID);
				messageAdapter.notifyDataSetChanged();
				MessageHelper.markRejected(messageObj.content.tempID);
			}
		});
	}

	/**
	 * Static send path with no screen to update: on the result it updates the caller's original
	 * object and the database directly.
	 */
	private static void sendToServer(final MessageObj messageObj) {
		final MessageObj copyObj = copyMessage(messageObj);
		String json = GsonUtil.gson.toJson(copyObj);
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(json);
		} catch (JSONException e) {
			e.printStackTrace();
			jsonObject = null;
		}
		MsgQueueObj msgQueueObj = new MsgQueueObj();
		msgQueueObj.setMsgObj(jsonObject);
		msgQueueObj.setTempId(copyObj.content.tempID);

		MsgQueueManager.getInstance().send(msgQueueObj, new OnDataHandler() {

			@Override
			public void onData(MetallicaMessage.Message message) {
				MsgQueueManager.getInstance().removeByTempId(messageObj.content.tempID);
				if (message.getBodyJson().optInt("code") == 200) {
					messageObj.id = message.getBodyJson().optLong("id");
					messageObj.date = message.getBodyJson().optLong("date");
					messageObj.content.body.isSendingSuccess = true;
					messageObj.content.body.isFileUploadSuccess = true;
					messageObj.content.body.isShowFailureIcon = false;
					MessageHelper.updateMessageStateToSendSuccess(messageObj);
                } else {
					MessageHelper.markRejected(messageObj.content.tempID);
					switch (message.getBodyJson().optInt("code")) {
					case 403:
						CommonUtils.showToast(BaseApplication.getContext(),
                                "token 失效， 发消息");
						CommonUtils.onTokenInvalid();
						break;
                    case 3005:
						CommonUtils.showToast(BaseApplication.getContext(), "频道不存在");
						break;
					case 3007:
						MessageHelper.markRejected(copyObj.content.tempID);
						break;
					}
				}
			}
		});
	}

	/**
	 * Asks the server about a gift card. Code 0 offers a dialog whose confirm claims the gift
	 * through gainGiftOfGroup; any other code shows the details dialog and the server message.
	 */
	private void checkGiftCard(final MessageObj messageObj) {
		Map<String, Object> map = new HashMap<>();
		map.put("secret", messageObj.content.body.cardString.getSecret());
		map.put("channel", "phone");
		map.put("cid", channelId);
		productService.checkGift(map).doOnSubscribe(requestConsumer).subscribeOn(AndroidSchedulers.mainThread())
				.observeOn(AndroidSchedulers.mainThread()).subscribe(new CustomSubscriber<ResponseData>(this, requestConsumer) {
                    @Override
                    public void onSuccess(ResponseData data) {
                        int gained = data.getCode();
                        if (gained == 0) {
                            GainGiftDialog dialog = new GainGiftDialog(ChatActivity.this);
                            dialog.show();
                            dialog.setData(messageObj.content.sender.avatar, messageObj.content.sender.nick_name);
                            dialog.setOnGainGiftListener(new GainGiftDialog.OnGainGiftListener() {
                                @Override
                                public void gainGift() {
                                    gainGiftOfGroup(messageObj.content.body.cardString, messageObj);
                                }
                            });
                        } else {
                            GainGiftDetailDialog dialog = new GainGiftDetailDialog(ChatActivity.this);
                            dialog.show();
                            dialog.setData(messageObj.content.sender.avatar,
                                    messageObj.content.sender.nick_name, (String) data.getT());
                            Toast.makeText(ChatActivity.this, data.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Posted to the UI thread because it is called from handler and background-task callbacks. The
     * adapter is built the first time and holds the same groupMembers list, so later calls only
     * notify it.
     */
    private void refreshGxUsers() {
    	runOnUiThread(new Runnable() {
    		@Override
    		public void run() {
    			if (groupMembers.size() > 0) {
					if (gxLayoutManager == null) {
						gxUserRecyclerView.setVisibility(View.VISIBLE);
						gxLayoutManager = new LinearLayoutManager(
								ChatActivity.this);
						gxLayoutManager
								.setOrientation(LinearLayoutManager.HORIZONTAL);
						gxFriendAdapter = new GXOnlineFriendAdapter(
								ChatActivity.this, groupMembers, 0.1f);
						gxUserRecyclerView.setLayoutManager(gxLayoutManager);
						gxUserRecyclerView.setAdapter(gxFriendAdapter);
						gxFriendAdapter.setOnItemClickListener(new View.OnClickListener() {
							@Override
                            public void onClick(View v) {
								Intent intent = new Intent(
										ChatActivity.this,
										GXUserListActivity.class);
								intent.putExtra("users", GsonUtil.toJson(groupMembers));
								startActivity(intent);
							}
						});
					} else {
						gxFriendAdapter.notifyDataSetChanged();
					}
				} else {
					gxUserRecyclerView.setVisibility(View.GONE);
				}
    		}
    	});
    }

    /**
     * Applies the cached state first so the input bar is right at once, then with refresh asks the
     * server. The code reads an entry with rid 0 as an all-member silence and any other entry as
     * this role's own silence.
     */
    private void refreshForbiddenState(boolean refresh) {

		if (isClubChat) {
			long myRid;
			if (isRoleChannel && conversation != null) {
				myRid = conversation.getRoleId();
			} else {
				myRid = BaseApplication.getCurrentUserRole(interestId).getId();
			}
			ClubForbidden forbiddenAll = ClubForbiddenHandler.getClubForbidden(club.getId(),
					myRid);
			if (forbiddenAll != null) {
				applyForbidden(forbiddenAll);
			}

			if (refresh) {
				SilenceGetParam param = new SilenceGetParam(BaseApplication.getAccessToken());
				param.setApiCid(club.getId());
				param.setApiModifyRid(myRid);
				final long finalMyRid = myRid;
				ApiRequest request = new ApiRequest(param, new MyResponseListener(this) {

					@Override
					public void onResponse(Object response) {
						handleSilenceResponse((SilenceGetResponse) response);
					}

					public void handleSilenceResponse(SilenceGetResponse result) {
						super.onResponse(result);
						if (result.isSuccess()) {
							// One or two entries are interpreted; any other count clears both
							// records.
							if (result.getList() != null && result.getList().size() >= 1 && result.getList().size() <= 2) {
								SilenceMember firstMember = result.getList().get(0);
								SilenceMember secondMember = null;
								if (result.getList().size() == 2) {
									secondMember = result.getList().get(1);
								}
								if (secondMember == null) {
									if (firstMember.getRid() == 0) {
										ClubForbidden forbiddenAll = new ClubForbidden();
										forbiddenAll.setClubId(club.getId());
										forbiddenAll.setMyRoleId(finalMyRid);
										// Club roles 1 and 2 are exempt from an all-member
										// silence.
										if (result.getClubRole().intValue() == 1 || result.getClubRole().intValue() == 2) {
											forbiddenAll.setIsAllForbidden(false);
										} else {
											forbiddenAll.setIsAllForbidden(true);
										}
										// save's second argument selects the record: 2 for the
										// all-member one, 1 for the personal one.
										ClubForbiddenHandler.save(forbiddenAll, 2);
										ClubForbidden forbiddenSon = new ClubForbidden();
										forbiddenSon.setIsSingleForbidden(false);
										forbiddenSon.setClubId(club.getId());
										forbiddenSon.setMyRoleId(finalMyRid);
										ClubForbiddenHandler.save(forbiddenSon, 1);
									} else {
										ClubForbidden forbiddenSon = new ClubForbidden();
										forbiddenSon.setIsSingleForbidden(true);
										forbiddenSon.setClubId(club.getId());
										forbiddenSon.setMyRoleId(finalMyRid);
										forbiddenSon.setForbiddenStartTime(firstMember.getOpenTime());
										forbiddenSon.setForbiddenPeriod(firstMember.getRemainTime());
										ClubForbiddenHandler.save(forbiddenSon, 1);
										ClubForbidden forbiddenAll = new ClubForbidden();
										forbiddenAll.setClubId(club.getId());
										forbiddenAll.setMyRoleId(finalMyRid);
										forbiddenAll.setIsAllForbidden(false);
										ClubForbiddenHandler.save(forbiddenAll, 2);
									}
								} else {
									ClubForbidden forbiddenAll = new ClubForbidden();
									forbiddenAll.setClubId(club.getId());
									forbiddenAll.setMyRoleId(finalMyRid);
									if (result.getClubRole().intValue() == 1 || result.getClubRole().intValue() == 2) {
										forbiddenAll.setIsAllForbidden(false);
									} else {
										forbiddenAll.setIsAllForbidden(true);
									}
									ClubForbiddenHandler.save(forbiddenAll, 2);

									ClubForbidden forbiddenSon = new ClubForbidden();
									forbiddenSon.setIsSingleForbidden(true);
									forbiddenSon.setClubId(club.getId());
									forbiddenSon.setMyRoleId(finalMyRid);
									if (firstMember.getRid() == 0) {
										forbiddenSon.setForbiddenStartTime(secondMember.getOpenTime());
										forbiddenSon.setForbiddenPeriod(secondMember.getRemainTime());
									} else {
										forbiddenSon.setForbiddenStartTime(firstMember.getOpenTime());
										forbiddenSon.setForbiddenPeriod(firstMember.getRemainTime());
									}
									ClubForbiddenHandler.save(forbiddenSon, 1);
								}
							} else {
								ClubForbidden forbiddenSon = new ClubForbidden();
								forbiddenSon.setClubId(club.getId());
								forbiddenSon.setMyRoleId(finalMyRid);
								forbiddenSon.setIsSingleForbidden(false);
								forbiddenSon.setIsAllForbidden(false);
								ClubForbiddenHandler.save(forbiddenSon, 1);
								ClubForbiddenHandler.save(forbiddenSon, 2);
							}
							// Re-applies from the cache without refresh, which avoids another
							// request and a loop.
							refreshForbiddenState(false);
						}
					}
				}, new MyResponseErrorListener(this) {
					@Override
					public void onErrorResponse(VolleyError error) {
						super.onErrorResponse(error);
					}
				});
				sendRequestWithProgress(request, false);
			}
		}
	}

	/**
	 * Called from onDestroy. It skips sent messages and images or voice still uploading within the
	 * timeout, and marks everything else failed in the database.
	 */
	private void cleanupUnsentMessages() {
		for (MessageObj messageObj : messages) {
			boolean notUploaded = messageObj.content.body.isFileUploadSuccess == null
					|| !messageObj.content.body.isFileUploadSuccess;
			if ((messageObj.content.body.isSendingSuccess != null && messageObj.content.body.isSendingSuccess)
					|| (messageObj.content.body.type == 2 && notUploaded && !isTimeout(messageObj.date))
					|| (messageObj.content.body.type == 3 && notUploaded && !isTimeout(messageObj.date))) {
				continue;
			}
			MessageHelper.markFailed(messageObj.content.tempID);
		}
	}

	/**
	 * Builds the favorite's content per type, with the message id as the unique key and the sender
	 * role as creator. Types without a branch send an empty content object.
	 */
	private void addToCollect(MessageObj messageObj) {
		CollectAddParam request = new CollectAddParam(BaseApplication.getAccessToken());
		request.setApiType(messageObj.content.body.type);
		Map<String, Object> map = new HashMap<>();
		switch (messageObj.content.body.type) {
			case 1:
				map.put("text", messageObj.content.body.text);
				break;
			case 2:
				map.put("imageUrl", messageObj.content.body.imageUrl);
				break;
			case 3:
				map.put("voiceUrl", messageObj.content.body.voiceUrl);
				map.put("voiceLength", "" + messageObj.content.body.voiceLength);
				break;
			case 4:
				map.put("videoUrl", messageObj.content.body.videoUrl);
				map.put("videoImageUrl", messageObj.content.body.videoImageUrl);
				map.put("videoLength", "" + messageObj.content.body.videoLength);
				break;
			case 5:
				map.put("location", GsonUtil.toJson(messageObj.content.body.location));
				break;
			case 8:
				map.put("article_id", messageObj.content.body.articleString.getArticle_id());
				map.put("article_thumbnail", messageObj.content.body.articleString.getArticle_thumbnail());
				map.put("article_title", messageObj.content.body.articleString.getArticle_title());
				map.put("article_desc", messageObj.content.body.articleString.getArticle_desc());
				map.put("interest_name", TextUtils.isEmpty(messageObj.content.body.articleString.getInterest_name()) ? BaseApplication.getCurrentUserRole(interestId).getInterestName() : messageObj.content.body.articleString.getInterest_name());
				break;
			case 12:
				map.put("cardString", GsonUtil.toJson(messageObj.content.body.cardString));
				break;
		}

		JSONObject params = new JSONObject(map);
		request.setApiCollectContent(params.toString());
		request.setApiCollectCreatorId(messageObj.content.sender.roleID);
		request.setApiUniqKey(String.valueOf(messageObj.id));

		ApiRequest apiRequest = new ApiRequest(request, new MyResponseListener(this) {
			@Override
			public void onResponse(Object response) {
				handleCollectResponse((CollectAddResponse) response);
			}

			public void handleCollectResponse(CollectAddResponse result) {
				super.onResponse(result);
				if (result.isSuccess()) {
					BroadcastSender.notifyCollectChanged();
					CommonUtils.showToast(ChatActivity.this, "已保存到我的收藏");
				}
			}
		}, new MyResponseErrorListener(this) {
			@Override
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);
			}
		});

		sendRequest(apiRequest);
	}

	/**
	 * Posted so the refresh runs on the main thread even when the caller is not on it.
	 */
	private void notifyMessageAdapter() {
		messageHandler.post(new Runnable() {
			@Override
			public void run() {
				if (messageAdapter != null) {
					messageAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * Role channels show the notice on the primary right icon; others keep settings there and the
	 * notice on the second icon. The matching red-dot view is picked for each case.
	 */
	private void initCircleNoticeViews() {
		if (isRoleChannel) {
			setRightIcon(R.drawable.circle_chat_notice_show);
			noticeDotView = findViewById(R.id.rightIconRightTopDot);
		} else {
			noticeDotView = findViewById(R.id.rightIcon2RightTopDot);
			setRightIcon(R.drawable.circle_chat_setting);
			setRightIcon2(R.drawable.circle_chat_notice_show);
		}
	}

	private void showLoadingProgress(boolean isShow) {
		messageProgress.setVisibility(isShow ? View.VISIBLE : View.GONE);
	}

	/**
	 * 显示表情
	 */
	private void showEmojiPanel(boolean isSystem) {
		getSupportFragmentManager().beginTransaction().replace(R.id.emojicons,
				EmoticonTabs.newInstance(isSystem)).commit();
	}

	/**
	 * Showing the announcement hides the switch-role prompt. The image is loaded as a 56.67 dp
	 * thumbnail, and a null notice shows centred "no announcement" text.
	 */
	private void showNotice(CircleNotice notice) {
		clubNoticeView.setVisibility(View.VISIBLE);
		if (otherWorldMentionView != null) {
			otherWorldMentionView.setVisibility(View.GONE);
		}
		if (notice != null) {
			if (!TextUtils.isEmpty(notice.getNoticeImg())) {
				noticeImageView.setVisibility(View.VISIBLE);
				Glide.with(this)
						.load(CommonUtils.getThumbnailUrl(notice.getNoticeImg(), ScreenUtils.dp2px(56.67F), ScreenUtils.dp2px(56.67F)))
						.placeholder(R.drawable.placeholder_picture).into(noticeImageView);
			} else {
				noticeImageView.setVisibility(View.GONE);
			}
			if (!TextUtils.isEmpty(notice.getAnnouncement())) {
				noticeTextView.setText(notice.getAnnouncement());
			} else {
				noticeTextView.setText("");
			}
			noticeTextView.setGravity(Gravity.CENTER_VERTICAL);
		} else {
			noticeImageView.setVisibility(View.GONE);
			noticeTextView.setGravity(Gravity.CENTER);
			noticeTextView.setText("暂无公告");
		}
	}

	/**
	 * When either flag is set the input, menu and emoji controls are disabled and the disabled
	 * voice button is used as a label for the silence status. A personal silence counts down every
	 * 2 s; when it ends the personal record is cleared and the state is fetched again.
	 */
	private void applyForbidden(final ClubForbidden forbidden) {
		if (!forbidden.getIsSingleForbidden() && !forbidden.getIsAllForbidden()) {
			voiceButton.setEnabled(true);
			voiceOrKeyboardIcon.setEnabled(true);
			moreButton.setEnabled(true);
			expressionButton.setEnabled(true);
			inputEditText.setVisibility(View.VISIBLE);
			inputEditText.requestFocus();
			voiceButton.setVisibility(View.GONE);
			voiceOrKeyboardIcon.setImageResource(R.drawable.ic_voice_selector);
		} else {
			inputEditText.setText("");
			voiceButton.setEnabled(false);
			voiceOrKeyboardIcon.setEnabled(false);
			moreButton.setEnabled(false);
			moreMenuLayout.setVisibility(View.GONE);
			expressionButton.setEnabled(false);
			emojiconContainer.setVisibility(View.GONE);
			CommonUtils.hideSoftInput(this);
			inputEditText.setVisibility(View.GONE);
			voiceButton.setVisibility(View.VISIBLE);
			voiceOrKeyboardIcon.setImageResource(R.drawable.ic_keyboard_selector);
			expressionButton.setImageResource(R.drawable.ic_emotion_selector);
		}
		if (forbidden.getIsAllForbidden()) {
			if (forbiddenTimer != null) {
				forbiddenTimer.cancel();
				forbiddenTimer = null;
			}
			voiceButton.setText("全员禁言中");
		} else if (forbidden.getIsSingleForbidden()) {
			long forbiddenPeriod = forbidden.getForbiddenPeriod();
			voiceButton.setText(TimeUtils.formatRemainTime(forbiddenPeriod));
			if (forbiddenTimer != null) {
				forbiddenTimer.cancel();
				forbiddenTimer = null;
			}
			forbiddenTimer = new CountDownTimer(forbiddenPeriod, 2000L) {
				@Override
				public void onFinish() {
					ClubForbidden single = new ClubForbidden();
					single.setClubId(forbidden.getClubId());
					single.setMyRoleId(forbidden.getMyRoleId());
					single.setIsSingleForbidden(false);
					ClubForbiddenHandler.save(single, 1);
					refreshForbiddenState(true);
					forbiddenTimer = null;
				}

				@Override
				public void onTick(long millisUntilFinished) {
					voiceButton.setText(TimeUtils.formatRemainTime(millisUntilFinished));
				}
			};
			forbiddenTimer.start();
		}
	}

	private void openFeed(Feed feed) {
		Intent intent = new Intent(this, FeedDetailActivity.class);
		intent.putExtra("id", feed.getFeedId());
		startActivity(intent);
	}

	// 按1001字分段发送，分段处若截断了表情代码则前移到"["之前
	private void sendLongText(String text, int type) {
		int count;
		if (text.length() % 1001 == 0) {
			count = text.length() / 1001;
		} else {
			count = text.length() / 1001 + 1;
		}
		int index = 0;
		int start = 0;
		while (index < count) {
			int end = start + 1001;
			if (count - 1 == index) {
				end = text.length();
			} else {
				String part = text.substring(start, end);
				int tail = part.length() - part.lastIndexOf("[");
				if (tail <= 4) {
					end -= tail;
				}
			}
			MessageBody body = new MessageBody();
			body.text = text.substring(start, end);
			body.type = type;
			if (atUids.size() > 0) {
				sendBodyMessage(body, true);
			} else {
				sendBody(body);
			}
			index++;
			start = end;
		}
	}

	/**
	 * Club chats toggle the notice icons and refresh the dot from the cached notice; other chats
	 * toggle the right-hand text, and type 5 always hides it.
	 */
	private void updateNoticeVisibility(boolean show) {
		if (isClubChat) {
			if (isRoleChannel) {
				setRightIconVisible(show);
			} else {
				setRightIconVisible(show);
				setRightIcon2Visible(show);
			}
			CircleNotice notice = getCachedNotice();
			if (noticeDotView != null && notice != null) {
				noticeDotView.setVisibility(notice.isUnRead() ? View.VISIBLE : View.GONE);
			}
		} else {
			setRightTextVisible(show);
		}
		if (chatType == 5) {
			setRightTextVisible(false);
		}
	}

	/**
	 * 向群赠送莲花
	 */
	public void sendGiftToGroup(final int gift, int num) {
		Map<String, Object> map = new HashMap<>();
		String giftStr = BaseApplication.getCurrentUserRole(getInterestId2()).getUid() + ","
				+ gift + "," + num + "," + BaseApplication.getCurrentUserRole(getInterestId2()).getId() + ","
				+ System.currentTimeMillis();
		try {
			String secret = GoodsIdCodec.encrypt(giftStr, "YOUR_GIFT_SECRET_KEY");
			map.put("secret", secret);
		} catch (Exception e) {
			e.printStackTrace();
		}
		map.put("fromRid", BaseApplication.getCurrentUserRole(getInterestId2()).getId());
		map.put("channel", "phone");
		map.put("coinNum", gift);
		map.put("cid", channelId);
		map.put("amount", num);
		productService.sendGiftToGroup(map).doOnSubscribe(requestConsumer)
				.subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread())
				.subscribe(new CustomSubscriber<ResponseData<String>>(this, requestConsumer) {
					@Override
					public void onSuccess(ResponseData<String> data) {
						int code = data.getCode();
						if (code == 0) {
							MessageBody body = new MessageBody();
							CommonCard card = new CommonCard();
							card.setCardTitle(String.format("向群赠送莲花%s朵", Integer.valueOf(gift)));
							card.setCardType(0);
							card.setSecret(data.getT());
							JSONObject jsonObject = new JSONObject();
							try {
								jsonObject.put("aid", 1000);

								JSONObject p = new JSONObject();
								p.put("number", gift);
								jsonObject.put("p", p.toString());
							} catch (JSONException e) {
								e.printStackTrace();
							}

							card.setCardClick(jsonObject.toString());
							body.cardString = card;
							body.type = 16;
							sendBody(body);
						} else {
							Toast.makeText(ChatActivity.this, data.getMsg(), Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

    public void sendBody(MessageBody body) {
		sendBodyMessage(body, false);
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        EmoticonTabs.input(inputEditText, emojicon);
    }

    /**
     * Converts the library emoticon into the app's bean, with ids as strings, and sends it as a
     * type 14 message.
     */
    @Override
    public void onEmoticonClicked(EmoticonBean.Emoticon emoticon) {
        if (emoticon != null) {
            Emoticon e = new Emoticon();
            e.setPkgid(String.valueOf(emoticon.getPkgid()));
            e.setId(String.valueOf(emoticon.getId()));
            e.setDesc(emoticon.getDesc());
            e.setType(emoticon.getType());
            e.setWidth(emoticon.getWidth());
            e.setHeight(emoticon.getHeight());
            onEmoticonSelected(e);
        }
    }

    public boolean isRoleChannel() {
		return isRoleChannel;
	}

    public long getLastVoiceId() {
        return lastVoiceId;
    }

    /**
     * Returns null when no size was recorded for that tempID.
     */
    public String getImageSize(long tempId) {
		return imageSizes.get(tempId);
	}

	@Override
	public void onRightIcon2Click() {
		super.onRightIcon2Click();
		toggleNotice();
	}

	/**
	 * Only tag 1 opens anything, so tag 2, set in delete mode, turns the button off. One-to-one
	 * chats open private settings with a Contact built from the channel fields, groups open group
	 * settings, and clubs open club info, or in a role club toggle the notice.
	 */
	@Override
	public void onRightIconClick() {

		Integer buttonTag = (Integer) findViewById(R.id.rightIcon).getTag();
		switch (buttonTag) {
		case 1:
			switch (chatType) {
			case 1:
				Contact contact = new Contact();
				contact.setUserId(userId);
				contact.setId(contactId);
				contact.setNickename(channelName);
				contact.setImgPath(channelAvatar);
				Intent p2pIntent = new Intent(ChatActivity.this,
						ChatSettingActivity.class);
				p2pIntent.putExtra("channel_id", channelId);
				p2pIntent.putExtra("obj", contact);
				startActivityForResult(p2pIntent, REQUEST_CODE_CHAT_SETTING);
				break;
			case 2:
				Intent intent = new Intent(ChatActivity.this,
						ChatGroupSettingActivity.class);
				intent.putExtra("channel_id", channelId);
				startActivityForResult(intent, REQUEST_CODE_CHAT_SETTING);
                break;
            case 3:
                if (isRoleChannel && isClubChat) {
                    toggleNotice();
                } else {
                    Intent circleIntent = new Intent(ChatActivity.this,
                            CircleInfoActivity.class);
                    circleIntent.putExtra("apiCid", club.getId());
                    circleIntent.putExtra("channel_id", channelId);
                    circleIntent.putExtra("from_chat", true);
                    startActivityForResult(circleIntent,
                            REQUEST_CODE_CHAT_SETTING);
                }
				break;
			}
			break;
		}
	}

	/**
	 * Tells the user to switch to the conversation's interest and hides the announcement to make
	 * room; the prompt hides itself after 6 s. Tapping it switches the role in onClick.
	 */
	public void showOtherWorldMention() {
        UserRole role;
        role = BaseApplication.getUserRoleById(conversation.getRoleId());
        if (role == null || TextUtils.isEmpty(role.getInterestName())) {
			return;
		}
		if (clubNoticeView != null
				&& clubNoticeView.getVisibility() == View.VISIBLE) {
			clubNoticeView.setVisibility(View.GONE);
		}
		otherWorldMentionView = findViewById(R.id.llOtherWorldMention);
		otherWorldMentionView.setVisibility(View.VISIBLE);
		otherWorldMentionView.setOnClickListener(this);
		TextView tvOtherWorldMention = (TextView) findViewById(R.id.tvOtherWorldMention);
		tvOtherWorldMention.setText("请切换到\"" + role.getInterestName() + "\"");

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				otherWorldMentionView.setVisibility(View.GONE);
			}
		}, 6000);
	}

	/**
	 * In delete mode back only leaves the mode; otherwise the unread count is broadcast before
	 * leaving.
	 */
	@Override
	public void onLeftBackClick() {
		if (MessageListAdapter.isEditMode) {
			restoreInputState();
		} else {
			broadcastUnreadCount();
			super.onLeftBackClick();
		}
	}

	/**
	 * Scans from the end for the newest message from someone else that is not a type 9 notice;
	 * used after deletion so lastVoiceId stays valid.
	 */
	public void updateLastVoiceId() {
		int position = messages.size();
		while (position > 0) {
			MessageObj message = messages.get(position - 1);
			if (message.content.sender.uid != BaseApplication.getUserId().longValue()
					&& message.content.body.type != 9) {
				this.lastVoiceId = message.content.tempID;
				break;
			}
			position--;
		}
	}

	/**
	 * The whole body sits in one try block, so a cancelled picker that returns null data ends in
	 * the catch instead of crashing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			switch (requestCode) {
            case REQUEST_CODE_PHOTOS:
                if (resultCode == RESULT_OK) {
                    // Up to 9 images, as requested by pickImages, are each sent as a separate
                    // message.
                    String[] images = data.getStringArrayExtra("extra_multiple_images_path");
                    for (String imagePath : images) {
                        if (!TextUtils.isEmpty(imagePath)) {
                            MessageBody body = new MessageBody();
                            body.imageUrl = imagePath;
                            body.type = 2;
                            needRefresh = true;
                            sendBody(body);
                        }
                    }
                }
                break;
			case REQUEST_CODE_LOCATION:
				MessageBody body = new MessageBody();
				Location location = new Location();
				location.latitude = data.getDoubleExtra("lat", 0.0);
				location.longitude = data.getDoubleExtra("lng", 0.0);
				location.address = data.getStringExtra("location");
				body.location = location;
                body.type = 5;
				if (TextUtils.isEmpty(location.address)) {
                    CommonUtils.showToast(getApplicationContext(),
                            getString(R.string.get_location_failed));
				} else {
					needRefresh = true;
					sendBody(body);
				}
				break;
			case REQUEST_CODE_SEND_CONTACT:
				// 0 sends a person card of type 6; 1 sends a club as a type 12 card whose click
				// JSON holds the club id.
				int type = data.getIntExtra("type", -1);
				switch (type) {
				case 0:
					Contact contact = (Contact) data
                            .getSerializableExtra("contact");
					MessageBody pcobj = new MessageBody();
					pcobj.type = 6;
					pcobj.rid = contact.getId();
					pcobj.userAvatar = contact.getImgPath();
					pcobj.userGender = contact.getSex();
					pcobj.userLevel = contact.getLevel();
					pcobj.userNickname = contact.getNickename();
					pcobj.userLabel = contact.getLabel();
					needRefresh = true;
					sendBody(pcobj);
					break;
				case 1:
					LocalClub localClub = GsonUtil.gson.fromJson(
							data.getStringExtra("club"), LocalClub.class);
					if (localClub != null) {
						CommonCard card = new CommonCard();
						card.setCardType(31);
						card.setCardImage(localClub.getImgPath());
						card.setCardTitle(localClub.getClubName());
						card.setCardDescr(localClub.getClubDesc());
						JSONObject jsonObject = new JSONObject();
						try {
							jsonObject.put("id", localClub.getId());
						} catch (JSONException e) {
							// IGNORE
						}

						card.setCardClick(jsonObject.toString());
						MessageBody ccobj = new MessageBody();
						ccobj.type = 12;
						ccobj.cardString = card;
						needRefresh = true;
						sendBody(ccobj);
					}
					break;
				}
				break;
			case REQUEST_CODE_VIDEO:
				String path = data.getStringExtra("extra_video_path");
				int length = data.getIntExtra("extra_video_time", 0);
				// Thumbnail scaled to 640×480 and saved under a timestamp name; without a bitmap
				// the video is not sent.
				Bitmap bitmap = VideoThumbnails.createScaledThumbnail(path, 640,
						480, 1);
				String thumbPath = BitmapUtils.saveImage("" + TimeUtils.getCurrentTime(), bitmap);
				if (bitmap != null) {
					bitmap.recycle();
					MessageBody vobj = new MessageBody();
					vobj.text = "";
					vobj.videoUrl = path;
					vobj.videoImageUrl = thumbPath;
					vobj.videoLength = length;
					vobj.type = 4;
					needRefresh = true;
					sendBody(vobj);
				} else {
                    CommonUtils.showToast(getApplicationContext(), "加载视频失败");
				}
				break;
			case REQUEST_CODE_FAVORITE:
				CollectBean bean = GsonUtil.gson.fromJson(data.getStringExtra("collect_bean"), CollectBean.class);
				MessageBody collectBody = new MessageBody();
				switch (bean.getType()) {
				// Text favorites go through sendLongText and return early. Media favorites are
				// marked uploaded, so sendBodyMessage queues them directly whenever their stored
				// URLs start with "http".
				case 1:
					sendLongText(bean.getText(), 1);
					collectBody.type = 1;
					return;
				case 2:
					collectBody.imageUrl = bean.getImageUrl();
					collectBody.isFileUploadSuccess = true;
					collectBody.type = 2;
					break;
				case 3:
					collectBody.voiceUrl = bean.getVoiceUrl();
					collectBody.voiceLength = bean.getVoiceLength();
					collectBody.isFileUploadSuccess = true;
					collectBody.type = 3;
					break;
				case 4:
					collectBody.videoImageUrl = bean.getVideoImageUrl();
					collectBody.videoLength = bean.getVideoLength();
					collectBody.videoUrl = bean.getVideoUrl();
					collectBody.isFileUploadSuccess = true;
					collectBody.type = 4;
					break;
				case 5:
					collectBody.location = bean.getLocation();
					collectBody.type = 5;
					break;
				case 8:
					News article = new News();
					article.setArticle_id(bean.getArticle_id());
					article.setArticle_thumbnail(bean.getArticle_thumbnail());
					article.setArticle_title(bean.getArticle_title());
					article.setInterest_name(bean.getIname());
					article.setArticle_desc(bean.getArticle_desc());
					collectBody.articleString = article;
					collectBody.type = 8;
					break;
				case 12:
					CommonCard commonCard = bean.getCommonCard();
					collectBody.cardString = commonCard;
					collectBody.type = 12;
					break;
				}
				needRefresh = true;
				sendBody(collectBody);
				break;
			case REQUEST_CODE_CHOOSE_CHANNEL:
				int channelType = data.getIntExtra("type", 0);
				MessageBody forwardBody = GsonUtil.fromJson(
						data.getStringExtra("obj"), MessageBody.class);
				switch (channelType) {
				case 1:
					Contact contact = (Contact) data
                            .getSerializableExtra("contact");
					String peerChannelId = getPeerChannelId(contact.getUserId(),
							contact.getId(), BaseApplication.getCurrentUserRole(
									getInterestId2()).getId());
					// Forwarding to the open channel goes through the normal send path; any other
					// target uses the static senders, so this list is left unchanged.
					if (peerChannelId.equals(channelId)) {
						sendBodyMessage(forwardBody, true);
					} else {
						sendToContact(forwardBody, contact.getNickename(),
								contact.getImgPath(), contact.getUserId(),
								contact.getId(), BaseApplication
										.getCurrentUserRole(getInterestId2()));
					}
					break;
				case 2:
					MessageConversation c = GsonUtil.gson.fromJson(
							data.getStringExtra("MessageConversation"),
							MessageConversation.class);
					if (c.getChannelId().equals(channelId)) {
						sendBodyMessage(forwardBody, true);
					} else {
						sendToConversation(forwardBody, c,
								BaseApplication.getCurrentUserRole(getInterestId2()));
					}
					break;
				case 3:
					MessageConversation mc = GsonUtil.gson.fromJson(
							data.getStringExtra("MessageConversation"),
							MessageConversation.class);
					if (mc.getChannelId().equals(channelId)) {
						sendBodyMessage(forwardBody, true);
					} else {
						sendToConversation(forwardBody, mc,
								BaseApplication.getCurrentUserRole(getInterestId2()));
					}
					break;
				}
				break;
			case REQUEST_CODE_SELECT_PARTNER:
				String name = data.getStringExtra("name");
				long partnerUserId = data.getLongExtra("user_id", 0);
				// The name is stored and inserted with a trailing space right after the typed "@",
				// the same form the send button matches against.
				mentionUidMap.put(appendSpace(name), partnerUserId);
				mentionNames.add(appendSpace(name));
				inputEditText.getEditableText().insert(
						inputEditText.getSelectionStart(), appendSpace(name));
				needRefresh = true;
				break;
			case REQUEST_CODE_CHAT_SETTING:
				if (data.getExtras().containsKey("showName")) {
					setAppBarTitle(data.getStringExtra("showName"));
				}
				// Leaving the group deletes its conversation row, tells observers through onText
				// with the channel id, and closes the screen.
				if (data.getBooleanExtra("extra_is_quit_group", false)) {
					ConversationHandler.deleteConversationByChannelId2(
							BaseApplication.getCurrentUserRole(interestId).getId(), channelId);
					for (MessageListenerRegistry.MessageObserver observer : messageListeners) {
						observer.onText(channelId);
					}
					finish();
				} else if (data.getBooleanExtra("extra_is_clear_msg", false)) {
					messages.clear();
					messageAdapter.notifyDataSetChanged();
				}
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		if (MessageListAdapter.isEditMode) {
			restoreInputState();
		} else {
			broadcastUnreadCount();
			super.onBackPressed();
		}
	}

	/**
	 * Message-row views carry their MessageObj as the view tag, and every branch that reads a tag
	 * relies on it.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		if (id == R.id.llClubNotice) {
			CircleNotice cacheNotice = getCachedNotice();
			if (cacheNotice != null) {
				if (noticeDotView != null) {
					noticeDotView.setVisibility(View.GONE);
				}
				cacheNotice.setIsUnRead(false);
				PrefsUtil.putString3(getNoticeKey(),
						GsonUtil.toJson(cacheNotice));
				Intent intent = new Intent(ChatActivity.this,
						CircleBulletinDetailActivity.class);
				intent.putExtra("content", cacheNotice.getAnnouncement());
				intent.putExtra("url", cacheNotice.getNoticeImg());
				startActivity(intent);
			}
		} else if (id == R.id.llOtherWorldMention) {
			otherWorldMentionView.setVisibility(View.GONE);
            UserRole role = null;
			// Broadcasts the role switch and finishes 400 ms later.
			role = BaseApplication.getUserRoleById(conversation.getRoleId());
			if (role == null) {
				return;
			}
			BroadcastSender.sendRoleChange(role);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					finish();
				}
			}, 400);
		} else if (id == R.id.ivAvatar) {
			MessageObj messageObj = (MessageObj) v.getTag();
			Intent intent = RoleIntentFactory.createRoleIntent(this,
					messageObj.content.sender.roleID);
			startActivity(intent);
		} else if (id == R.id.cancel_upload) {
			final MessageObj messageObj = (MessageObj) v.getTag();
			final List<OSSAsyncTask> thumbTasks = RequestTaskManager.getAsyncTasks(messageObj.content.tempID + "thumb");
			final List<OSSAsyncTask> videoTasks = RequestTaskManager.getAsyncTasks(messageObj.content.tempID + "video");
			// Cancels both upload stages, drops the progress listener so callbacks no longer touch
			// the row, and shows the failure icon so the message can be resent.
			if (thumbTasks != null || videoTasks != null) {
				View progressView = messageListView
                        .findViewWithTag("video_progress"
                                + messageObj.content.tempID);
				if (progressView != null) {
					progressView.setVisibility(View.GONE);
					View reflashView = ((View) progressView.getParent())
                            .findViewById(R.id.cancel_upload);
					if (reflashView != null) {
						reflashView.setVisibility(View.GONE);
					}
				}
				RequestTaskManager.cancel(messageObj.content.tempID + "thumb");
				RequestTaskManager.cancel(messageObj.content.tempID + "video");
				ListenerRegistry.getInstance().remove(
						messageObj.content.tempID);
				messageObj.content.body.isShowFailureIcon = true;
				messageAdapter.notifyDataSetChanged();
			}
		} else if (id == R.id.ivEmoticon) {
			MessageObj ct = (MessageObj) v.getTag();
			Intent intent = new Intent(this, EmoticonDetailActivity.class);
			intent.putExtra("extra_emoticon", GsonUtil
                    .toJson(ct.content.body.emoticon));
			startActivity(intent);
		} else if (id == R.id.ivImg) {
			MessageObj ct = (MessageObj) v.getTag();
			switch (ct.content.body.type) {
			case 2:
				List<String> urlList = new ArrayList<>();
				List<Long> tempId = new ArrayList<>();
				int position = 0;
				for (int i = 0; i < messages.size(); i++) {
					MessageObj messageObj = messages.get(i);
					if (messageObj.content.body.type == 2) {
						if (ct.date == messageObj.date) {
							position = urlList.size();
						}
						if (messageObj.content.body.imageUrl.startsWith("http")) {
							urlList.add(messageObj.content.body.imageUrl);
						} else {
							urlList.add("file://"
                                    + messageObj.content.body.imageUrl);
						}
						tempId.add(messages.get(i).content.tempID);
					}
				}
				String[] imageThumbUrl = new String[urlList.size()];
				String[] imageUrl = urlList.toArray(new String[urlList.size()]);
				for (int i = 0; i < imageUrl.length; i++) {
					// Remote images get thumbnails sized from imageSizes: "640x480" gives 640 and
					// 480. Local images use themselves, and an image with no recorded size leaves
					// a null thumbnail.
					String sizeStr = imageSizes.get(tempId.get(i));
					if (!TextUtils.isEmpty(sizeStr)) {
						if (!imageUrl[i].startsWith("file://")) {
							int width = Integer.parseInt(sizeStr.substring(0, sizeStr.lastIndexOf("x")));
							int height = Integer.parseInt(sizeStr.substring(sizeStr.lastIndexOf("x") + 1));
							imageThumbUrl[i] = CommonUtils.getThumbnailUrl(imageUrl[i], width, height);
						} else {
							imageThumbUrl[i] = imageUrl[i];
						}
					}
				}
                CommonUtils.openImageViewer(this, imageThumbUrl, imageUrl, position, true);
				break;
			case 4:
				String url = ct.content.body.videoUrl;
				if (ct.content.body.videoImageUrl != null) {
					// A remote thumbnail means the video was uploaded and plays online; otherwise
					// the local file plays.
					if (ct.content.body.videoImageUrl.startsWith("http")) {
                        CommonUtils.playOnlineVideo(this, url,
                                ct.content.body.videoImageUrl,
                                ct.content.body.videoLength.intValue(), true);
					} else {
                        CommonUtils.playLocalVideo(this, new File(url));
					}
				}
				break;
			case 5:
				if (ct.content.body.location != null) {
					Intent intent = new Intent(this, MapShowActivity.class);
					intent.putExtra("type", 1);
					intent.putExtra("lat", ct.content.body.location.latitude);
					intent.putExtra("lng", ct.content.body.location.longitude);
					intent.putExtra("address", ct.content.body.location.address);
					startActivity(intent);
				}
				break;
			}
		} else if (id == R.id.tv_chatcontent) {
			if (isRoleChannel) {
				if (clubNoticeView != null) {
					clubNoticeView.setVisibility(View.GONE);
				}
				showOtherWorldMention();
			}
		} else if (id == R.id.layoutContentBody) {
			MessageObj messageObj = (MessageObj) v.getTag();
			switch (messageObj.content.body.type) {
			case 6:
				if (isRoleChannel) {
					showOtherWorldMention();
				} else {
					Intent intent = RoleIntentFactory.createRoleIntent(this,
							messageObj.content.body.rid.longValue());
					startActivity(intent);
				}
				break;
			case 7:
				if (isRoleChannel) {
					showOtherWorldMention();
				} else {
					openFeed(messageObj.content.body.feedString);
				}
				break;
			case 11:
				if (isRoleChannel) {
					showOtherWorldMention();
				} else {
					OperateAction action = new OperateAction();
					action.setAid(messageObj.content.body.operateCardString
							.getAid());
					action.setP(messageObj.content.body.operateCardString
							.getP());
					action.setCon(messageObj.content.body.operateCardString
							.getTitle());
					action.setDesc(messageObj.content.body.operateCardString
							.getDesc());
					action.setImgUrl(messageObj.content.body.operateCardString
							.getImgUrl());
					ActionDispatcher.dispatchAction(this, action);
				}
				break;
			case 12:
				if (isRoleChannel) {
					showOtherWorldMention();
				} else {
					try {
						JSONObject jsonObject = new JSONObject(
								messageObj.content.body.cardString
										.getCardClick());
						// A lotus gift card, aid 1000, only shows a toast with the count, wording
						// it as sent or received by comparing the sender uid, and the break skips
						// dispatchCard.
						if (jsonObject.optInt("aid") == 1000) {
							String str = jsonObject.optString("p");
							JSONObject json = new JSONObject(str);
							int number = json.optInt("number");
							if (messageObj.content.sender.uid == BaseApplication
									.getUserId().longValue()) {
                                CommonUtils.showToast(this,
                                        "我赠送" + number + "朵莲花");
							} else {
                                CommonUtils.showToast(this, "我收到" + number + "朵莲花");
							}
							break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					ActionDispatcher.dispatchCard(this, messageObj.content.body.cardString);
				}
				break;
			case 16:
				checkGiftCard(messageObj);
				break;
			}
		} else if (id == R.id.ivShowFailureIcon) {
			final MessageObj messageObj = (MessageObj) v.getTag();
			final TextDialog dialog = new TextDialog();
            dialog.create(this).setTitle("重发该消息？").addButton(
                    "取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    }).addButton("重发", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // The failure icon stays visible when the chat connection is down.
                    if (!ChatManager.isChatConnected()) {
                        messageObj.content.body.isShowFailureIcon = true;
                    } else {
                        messageObj.content.body.isShowFailureIcon = false;
                    }
                    messageAdapter.notifyDataSetChanged();
                    // Finished uploads and non-media types are only queued again; media still on a
                    // local path is uploaded again first.
                    if ((messageObj.content.body.isFileUploadSuccess != null
                            && messageObj.content.body.isFileUploadSuccess)
                            || (messageObj.content.body.type != 2
                            && messageObj.content.body.type != 3
                            && messageObj.content.body.type != 4)) {
                        sendMessage(messageObj);
                    } else {
                        switch (messageObj.content.body.type) {
                            case 2:
                                if (messageObj.content.body.imageUrl.startsWith("http")) {
                                    sendMessage(messageObj);
                                } else {
                                    uploadImageMessage(messageObj);
                                }
                                break;
                            case 3:
                                if (messageObj.content.body.voiceUrl.startsWith("http")) {
                                    sendMessage(messageObj);
                                } else {
                                    uploadVoice(messageObj);
                                }
                                break;
                            case 4:
                                if (messageObj.content.body.videoUrl.startsWith("http")) {
                                    sendMessage(messageObj);
                                } else {
                                    uploadVideoThumb(messageObj);
                                }
                                break;
                        }
                    }
                }
            });
		} else if (id == R.id.msg_view) {
			MessageObj messageObj = (MessageObj) v.getTag();
			ImageView unreadImg = (ImageView) messageListView
                    .findViewWithTag("unread"
                            + messageObj.content.tempID);
			if (unreadImg != null) {
				unreadImg.setVisibility(View.GONE);
			}
			if (messageObj.isUnRead) {
				messageObj.isUnRead = false;
				MessageHelper.updateMessageRead(messageObj);
			}
			VoiceImageView voiceImageView = (VoiceImageView) v
					.findViewById(R.id.voice_ivImg);
			// Tapping the clip that is playing stops it. Tapping another clip stops the current
			// one and plays the new one.
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
				if (playingVoiceView != null) {
					playingVoiceView.stop();
				}
				if (playingVoiceView != voiceImageView) {
					mediaPlayer.release();
					playVoice(messageObj, voiceImageView);
				}
			} else {
				playVoice(messageObj, voiceImageView);
			}
		} else if (id == R.id.delete_btn) {
			// Deletes the checked messages, updates lastVoiceId, restores the input bar and icons,
			// and tells observers with a null conversation.
			if (messageAdapter.checkedCount > 0) {
				messageAdapter.checkedCount = 0;
                CommonUtils.showToast(this, "已删除");
				MessageListAdapter.isEditMode = false;
				messageAdapter.deleteCheckedMessages();
				updateLastVoiceId();
				messageAdapter.notifyDataSetChanged();
				bottomBarView.setVisibility(View.VISIBLE);
				deleteBarView.setVisibility(View.GONE);
				if ((chatType == 2 && (isRoleChannel || conversation
						.getExistInChannelStatus() == 1)) || isSelfChat) {
					updateNoticeVisibility(false);
				} else {
					setRightTag(1);
					updateNoticeVisibility(true);
				}
				for (MessageListenerRegistry.MessageObserver observer : messageListeners) {
					observer.onConversation((MessageConversation) null);
				}
			} else {
                CommonUtils.showToast(this, "请选择一条消息");
			}
		} else if (id == R.id.et_sendmessage) {
            moreMenuLayout.setVisibility(View.GONE);
            expressionButton.setImageResource(R.drawable.ic_emotion_selector);
            emojiconContainer.setVisibility(View.GONE);
			messageListView.clearFocus();
			// The 100 ms delay lets the keyboard or panel change the layout before scrolling to
			// the last row.
			messageHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					messageListView.setSelection(messageListView.getCount() - 1);
				}
			}, 100);
		} else if (id == R.id.btnMore) {
			CommonUtils.hideSoftInput(this);
            emojiconContainer.setVisibility(View.GONE);
			if (moreMenuLayout.getVisibility() == View.GONE) {
                moreMenuLayout.setVisibility(View.VISIBLE);
			} else {
                moreMenuLayout.setVisibility(View.GONE);
			}
			messageHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					messageListView.setSelection(messageListView.getCount() - 1);
				}
			}, 100);
		} else if (id == R.id.ivVoiceOrKeyboard) {
            moreMenuLayout.setVisibility(View.GONE);
            emojiconContainer.setVisibility(View.GONE);
			if (inputEditText.getVisibility() == View.VISIBLE) {
				CommonUtils.hideSoftInput(this);
				inputEditText.setVisibility(View.GONE);
				voiceButton.setVisibility(View.VISIBLE);
				voiceOrKeyboardIcon.setImageResource(R.drawable.ic_keyboard_selector);
				expressionButton.setImageResource(R.drawable.ic_emotion_selector);
            } else {
				CommonUtils.showSoftInput(this);
				inputEditText.setVisibility(View.VISIBLE);
				inputEditText.requestFocus();
				voiceButton.setVisibility(View.GONE);
				voiceOrKeyboardIcon.setImageResource(R.drawable.ic_voice_selector);
                messageHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        messageListView.setSelection(messageListView.getCount() - 1);
                    }
                }, 100);
			}
		} else if (id == R.id.tvChoosePhoto) {
            CommonUtils.pickImages(this, 9, REQUEST_CODE_PHOTOS);
            moreMenuLayout.setVisibility(View.GONE);
            emojiconContainer.setVisibility(View.GONE);
		} else if (id == R.id.tvVideo) {
			CommonUtils.recordVideo(this, true, REQUEST_CODE_VIDEO);
            moreMenuLayout.setVisibility(View.GONE);
            emojiconContainer.setVisibility(View.GONE);
		} else if (id == R.id.ivExpress) {
            moreMenuLayout.setVisibility(View.GONE);
            if (emojiconContainer.getVisibility() == View.VISIBLE) {
                expressionButton.setImageResource(R.drawable.ic_emotion_selector);
                CommonUtils.showSoftInput(this);
			} else {
                expressionButton
                        .setImageResource(R.drawable.ic_keyboard_selector);
			}

			inputEditText.setVisibility(View.VISIBLE);
			voiceButton.setVisibility(View.GONE);
			voiceOrKeyboardIcon.setImageResource(R.drawable.ic_voice_selector);
			long delayMillis = 100;
			if (emojiconContainer.getVisibility() == View.VISIBLE) {
				emojiconContainer.setVisibility(View.GONE);
			} else {
				delayMillis = 250;
				CommonUtils.hideSoftInput(this);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
                        emojiconContainer.setVisibility(View.VISIBLE);
					}
				}, 200);
			}
			messageHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					messageListView.setSelection(messageListView.getCount() - 1);
				}
			}, delayMillis);
		} else if (id == R.id.tvCard) {
			Intent intent = new Intent(this, ChooseContactSendActivity.class);
			intent.putExtra("type", 1);
			startActivityForResult(intent, REQUEST_CODE_SEND_CONTACT);
		} else if (id == R.id.tvLocation) {
			Intent intent = new Intent(this, MapShowActivity.class);
			startActivityForResult(intent, REQUEST_CODE_LOCATION);
		} else if (id == R.id.tvFavorite) {
			Intent intent = new Intent(this, FavoriteActivity.class);
			intent.putExtra("from", 2);
            startActivityForResult(intent, REQUEST_CODE_FAVORITE);
		} else if (id == R.id.tvGift) {
			// One-to-one chats send a gift to the contact's role, groups start the group gift
			// flow, and other chat types do nothing.
			if (chatType == 1) {
				final GiftEditTextDialog dialog = new GiftEditTextDialog(this, contactId);
				dialog.show();

				dialog.setOnConfirmClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.checkIsOk();
					}
				});
			} else if (chatType == 2) {
				fetchGiftInfo();
			}
		} else if (id == R.id.tvGongXiu) {
			Intent intent = new Intent(this, ChooseGXFriendActivity.class);
			intent.putExtra("channelId", channelId);
			// GongXiu needs a conversation, so one is built from the channel fields when none is
			// stored.
			if (conversation != null) {
				intent.putExtra("conversation", new Gson().toJson(conversation));
			} else {
				MessageConversation conv = new MessageConversation();
				conv.setChannelId(channelId);
				conv.setName(channelName);
				conv.setAvatar(channelAvatar);
				conv.setType(chatType);
				conv.setRoleId(BaseApplication.getCurrentUserRole(interestId).getId());
				conv.setLatestMsgTime(TimeUtils.getCurrentTime());
				conv.setIsNotify(true);
				intent.putExtra("conversation", new Gson().toJson(conv));
			}
			intent.putExtra("type", chatType);
			startActivity(intent);
		} else if (id == R.id.send_iv) {
			String content = inputEditText.getText().toString();
			if (content.trim().length() > 0) {
				// Mentions whose name no longer appears in the text are dropped; the rest become
				// user ids in atUids, skipping 0.
				if (mentionNames.size() > 0) {
					Iterator<String> iterator = mentionNames.iterator();
					while (iterator.hasNext()) {
						String name = iterator.next();
						if (!content.contains(name)) {
							iterator.remove();
						}
					}
					if (mentionNames.size() > 0) {
						for (String name : mentionNames) {
							long uid = mentionUidMap.get(name).longValue();
							if (uid != 0) {
								atUids.add(uid);
							}
						}
					}
				}
				sendLongText(content, 1);
			} else {
				Toast.makeText(this, "不能发送空消息", Toast.LENGTH_LONG).show();
			}
			inputEditText.setText("");
		} else if (id == R.id.llAtMe) {
			// The banner hides once the last @ message is being jumped to; positions are offset by
			// the header row.
			if (atPositions.size() <= 1) {
				atMeView.setVisibility(View.GONE);
			}
			if (atPositions.size() > 0) {
				messageListView.setSelection(atPositions.get(0) + messageListView.getHeaderViewsCount());
				atPositions.remove(0);
			} else {
				messageListView.setSelection(0);
			}
			if (atMeView.getVisibility() == View.VISIBLE) {
				updateAtAvatar(0);
			}

		} else if (id == R.id.llShowNewMsgs) {
			newMsgView.setVisibility(View.GONE);
			long roleId;
			if (isRoleChannel && conversation != null) {
				roleId = conversation.getRoleId();
			} else {
				roleId = BaseApplication.getCurrentUserRole(interestId).getId();
			}
			// Loads the unread messages not yet in the list, capped at 5000: 40 unread with 10
			// shown loads 30 older than the first entry, and loadingLatest makes it land on the
			// top.
			if (unreadCount > 5000) {
				unreadCount = 5000;
			}
			int loadingSize = unreadCount - messages.size();
			if (loadingSize > 0) {
				loadingLatest = true;
				loadHistoryMessages(roleId, messages.get(0).id, loadingSize);
			}
		} else if (id == R.id.tvSearchMsg) {
			Intent intent = new Intent(ChatActivity.this, ChatHistorySearchActivity.class);
			intent.putExtra("channel_id", channelId);
			long roleId;
			if (isRoleChannel && conversation != null) {
				roleId = conversation.getRoleId();
			} else {
				roleId = BaseApplication.getCurrentUserRole(interestId).getId();
			}
			intent.putExtra("role_id", roleId);
			startActivity(intent);
		}
	}

	/**
	 * Order matters: the channel fields are set from the launch intent before the ChatService
	 * callbacks are registered, the conversation is re-read from the database, and only then are
	 * views built and listeners bound.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.zenvolio.app.chat.ChatActivity.CIRCLE_NOTICE_UPDATE");
		localBroadcastManager.registerReceiver(noticeReceiver, intentFilter);
		setContentView(R.layout.activity_chat);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		productService = new RetrofitManager().getDefaultClient(ProductService.class);
		requestConsumer = new CustomConsumer(this);
		gxUserRecyclerView = (RecyclerView) findViewById(R.id.rv_gx_user);
		groupMembers = new ArrayList<>();
		ChatManager.startChatService(this);
		messageListeners = MessageListenerRegistry.getInstance()
				.getListeners();

		setRightTextOnly("详情");
		setRightTextColor(getResources().getColorStateList(
				R.color.appbar_text_selector));
		setRightTag(1);

		launchIntent = getIntent();
		fromType = launchIntent.getIntExtra("from", 0);
		chatType = launchIntent.getIntExtra("type", 0);
		switch (fromType) {
        case 1:
            Contact t_contact = (Contact) launchIntent
                    .getSerializableExtra("contact");
            // Chatting with one's own current avatar is a self chat, so the detail icons are
            // hidden.
            if (BaseApplication.getCurrentAvatar() != null
                    && BaseApplication.getCurrentAvatar().getId() == t_contact
                    .getId()) {
                isSelfChat = true;
                updateNoticeVisibility(false);
            }
            channelId = getPeerChannelId(t_contact.getUserId(),
                    t_contact.getId(), BaseApplication.getCurrentUserRole(
                            getInterestId2()).getId());
            channelAvatar = t_contact.getImgPath();
            channelKey = RemarksHandler.getRemark2(BaseApplication
                    .getCurrentUserRole(getInterestId2()).getId(), 1, "" + t_contact
                    .getId());
            channelName = t_contact.getNickename();
            userId = t_contact.getUserId();
            contactId = t_contact.getId();
            break;
        case 2:
            conversation = GsonUtil.gson.fromJson(
                    launchIntent.getStringExtra("obj"),
                    MessageConversation.class);
            unreadCount = conversation.getUnreadNumber();
            if (conversation.getType() == 1) {
                long uid = ChatIdUtils.getPeerRoleId(
                        conversation.getRoleId(),
                        conversation.getChannelId());
                channelKey = RemarksHandler.getRemark2(
                        conversation.getRoleId(), 1, "" + uid);
            }
            if (conversation.getType() == 5) {
                isRoleChannel = true;
            }
            // A conversation that belongs to a role other than the current one is opened as a role
            // channel.
            if (BaseApplication.getCurrentUserRole(interestId).getId() != conversation
                    .getRoleId()) {
                isRoleChannel = true;
            }
            if (isRoleChannel
                    || conversation.getExistInChannelStatus() == 1) {
                updateNoticeVisibility(false);
            }
            channelId = conversation.getChannelId();
            channelAvatar = conversation.getAvatar();
            channelName = conversation.getName();

            // The @ message ids are stored as a comma-separated list, which the scroll listener
            // and history loader use later.
            if (conversation.getType() != 1
                    && conversation.getIsMentioned()
                    && conversation.getAtMsgIdList() != null
                    && conversation.getAtMsgIdList().trim().length() > 0) {
                String[] atMsgs = conversation.getAtMsgIdList().split(",");
                for (String atMsgId : atMsgs) {
                    atMsgIds.add(Long.parseLong(atMsgId));
                }
            }
            switch (conversation.getType()) {
                case 1:
                case 5:
                    try {
                        // Recovers both ids from "CHANNEL_P2P_<rid>-<rid>_<uid>_<uid>" by taking
                        // whichever side is not the user's; a malformed id is ignored and leaves
                        // them 0.
                        String[] dialogueIds = channelId.split("_");
                        String[] roleIds = dialogueIds[2].split("-");
                        if (Long.parseLong(roleIds[0]) == BaseApplication
                                .getCurrentUserRole(interestId).getId()) {
                            contactId = Long.parseLong(roleIds[1]);
                        } else {
                            contactId = Long.parseLong(roleIds[0]);
                        }
                        if (Long.parseLong(dialogueIds[3]) == BaseApplication
                                .getUserId().longValue()) {
                            userId = Long.parseLong(dialogueIds[4]);
                        } else {
                            userId = Long.parseLong(dialogueIds[3]);
                        }
                        if (BaseApplication.getCurrentAvatar() != null
                                && BaseApplication.getCurrentAvatar().getId() == contactId) {
                            isSelfChat = true;
                            updateNoticeVisibility(false);
                        }
                    } catch (Exception e) {
                        // IGNORE
                    }
                    break;
                case 3:
                    club = new Club();
                    // The club id is the part after the last "_".
                    String cid = channelId.substring(channelId
                            .lastIndexOf("_") + 1);
                    club.setId(Long.parseLong(cid));
                    isClubChat = true;
                    if (conversation.getExistInChannelStatus() != 1) {
                        initCircleNoticeViews();
                    }
                    break;
                default:
                    break;
            }
            break;
        case 3:
            isFromGroupCreate = true;
            groupCreateResult = (MessageGroupCreateResult) launchIntent
                    .getSerializableExtra("obj");
            channelId = groupCreateResult.id;
            channelName = groupCreateResult.channel_name;
            break;
        case 4:
            club = GsonUtil.fromJson(
                    launchIntent.getStringExtra("club_json"),
                    Club.class);
            channelId = ChatActivity
                    .getClubChannelId(club.getId());
            channelName = club.getClubName();
            channelAvatar = club.getImgPath();
            isClubChat = true;
            initCircleNoticeViews();
            break;
		}
		if (TextUtils.isEmpty(channelKey)) {
            setAppBarTitle(channelName);
		} else {
            setAppBarTitle(channelKey);
		}
		ChatService.addMessageReceiver(messageCallback);
		ChatService.addClubListener(localMessageCallback);
		ChatService.setActiveChannelChecker(channelFilter);
		ChatService.setSendResultListener(metallicaHandler);
		// The stored row replaces the copy passed in the intent and is null for a channel never
		// saved.
		conversation = ConversationHandler.getConversation(
				isRoleChannel && conversation != null ? conversation.getRoleId() : BaseApplication
                        .getCurrentUserRole(interestId).getId(), channelId);
		if (unreadCount == 0 && conversation != null) {
			unreadCount = conversation.getUnreadNumber();
		}
		initViews();
		bindListeners();
		// A new group shows a local type -1 hint naming who was invited.
		if (fromType == 3) {
            sendTextBody(-1, "你邀请了"
                    + groupCreateResult.channel_name + "进行群聊");
		}
	}

	/**
	 * Stops the timer and the history load, saves the draft when it changed, removes every
	 * callback registered in onCreate, releases the player and marks unfinished sends failed.
	 */
	@Override
	protected void onDestroy() {
		if (forbiddenTimer != null) {
			forbiddenTimer.cancel();
		}
		if (loadTask != null) {
			loadTask.cancel(true);
		}
		// Saves only when the draft changed: an empty draft with empty text, or a draft equal to
		// the text, skips it, while clearing an old draft saves the empty string. With no stored
		// row a conversation is created only for one-to-one and club chats with text.
		if ((conversation == null || !TextUtils.isEmpty(conversation.getDraft())
				|| inputEditText == null || !TextUtils.isEmpty(inputEditText.getText()))
				&& (conversation == null || TextUtils.isEmpty(conversation.getDraft())
				|| inputEditText == null
				|| !conversation.getDraft().equals(inputEditText.getText().toString()))) {
			if (conversation == null
					&& (chatType == 1 || chatType == 3)
					&& !TextUtils.isEmpty(inputEditText.getText())) {
				conversation = new MessageConversation();
				conversation.setChannelId(channelId);
				conversation.setName(channelName);
				conversation.setAvatar(channelAvatar);
				conversation.setType(chatType);
				conversation.setRoleId(BaseApplication.getCurrentUserRole(
						interestId).getId());
				conversation.setLatestMsgTime(TimeUtils.getCurrentTime());
				conversation.setIsNotify(true);
				if (ConversationHandler.getConversation(conversation.getRoleId(),
						conversation.getChannelId()) == null) {
					ConversationHandler.insert(conversation);
				}
			}
			if (conversation != null) {
				String text = inputEditText.getText().toString();
				ConversationHandler.updateConversationDraft2(
						conversation.getRoleId(), channelId, text);
				for (MessageListenerRegistry.MessageObserver observer : messageListeners) {
					observer.onConversationUpdate(conversation, text);
				}
			}
		}
		ChatService.removeMessageReceiver(messageCallback);
		ChatService.removeClubListener(localMessageCallback);
		ChatService.clearActiveChannelChecker(channelFilter);
		ChatService.clearSendResultListener(metallicaHandler);

		if (localBroadcastManager != null && noticeReceiver != null) {
			localBroadcastManager.unregisterReceiver(noticeReceiver);
		}

        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
		cleanupUnsentMessages();
		super.onDestroy();
	}

	@Override
    public void onEmojiconBackspaceClicked(View v) {
        EmoticonTabs.backspace(inputEditText);
    }

	@Override
	public boolean onLongClick(View v) {
		int id = v.getId();
		if (id == R.id.ivAvatar) {
			MessageObj messageObj = (MessageObj) v.getTag();
			if (messageObj != null) {
				inputEditText.append("@"
                        + appendSpace(messageObj.content.sender.nick_name));
				mentionUidMap.put(appendSpace(messageObj.content.sender.nick_name),
						messageObj.content.sender.uid);
				mentionNames.add(appendSpace(messageObj.content.sender.nick_name));
			}
			return true;
		} else {
			// Records on the view that a long press happened.
			v.setTag(R.id.long_click, Boolean.valueOf(true));
			if (!MessageListAdapter.isEditMode) {
				final MessageObj message = (MessageObj) v.getTag();
				if (message != null) {
					switch (message.content.body.type) {
					case 1:
					case 2:
					case 3:
					case 4:
					case 5:
					case 6:
					case 7:
					case 8:
					case 10:
					case 11:
					case 12:
					case 14:
						final ListDialog dialog = new ListDialog();
						if (!isRoleChannel
								|| message.content.body.type == 1) {
							dialog.create(this);
						}
						if (message.content.body.type == 1) {
							dialog.addItem("复制", new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									dialog.dismiss();
									CommonUtils.copyText(
											message.content.body.text,
											BaseApplication
													.getContext()
													.getString(
                                                            R.string.has_copy));
								}
							});
						}
						if (!isRoleChannel
								&& message.content.body.type != 3
								&& message.content.body.type != 10
								&& message.content.body.type != 11) {
							dialog.addItem("转发", new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									dialog.dismiss();
									Intent intent = new Intent(ChatActivity.this,
											ConversationChooseActivity.class);
									intent.putExtra("type", 4);
									intent.putExtra("obj", GsonUtil
											.toJson(message.content.body));
									startActivityForResult(
											intent,
											REQUEST_CODE_CHOOSE_CHANNEL);
								}
							});
						}
						int type = message.content.body.type;
						// Only messages the server has confirmed can be saved as favorites,
						// because the favorite is keyed by the server id.
						if (!isRoleChannel
								&& (type == 1
										|| type == 2
										|| type == 3
										|| type == 4
										|| type == 5
										|| type == 8
										|| type == 12)
								&& message.content.body.isSendingSuccess != null
								&& message.content.body.isSendingSuccess) {
							dialog.addItem("收藏", new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									dialog.dismiss();
									addToCollect(message);
								}
							});
						}
						if (!isRoleChannel) {
							dialog.addItem("删除", new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									dialog.dismiss();
									if (!MessageListAdapter.isEditMode) {
										MessageListAdapter.isEditMode = true;
										messageAdapter.toggleChecked(message);
										messageAdapter.notifyDataSetChanged();
										bottomBarView.setVisibility(View.GONE);
										deleteBarView
												.setVisibility(View.VISIBLE);
										setRightTag(2);
										updateNoticeVisibility(false);
									}
								}
							});
						}
						break;
					default:
						if (!isRoleChannel) {
							final ListDialog deleteDialog = new ListDialog();
							deleteDialog.create(this);
							deleteDialog.addItem("删除", new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									deleteDialog.dismiss();
									if (!MessageListAdapter.isEditMode) {
										MessageListAdapter.isEditMode = true;
										messageAdapter.toggleChecked(message);
										messageAdapter.notifyDataSetChanged();
										bottomBarView
												.setVisibility(View.INVISIBLE);
										deleteBarView
												.setVisibility(View.VISIBLE);
										setRightTag(2);
										updateNoticeVisibility(false);
									}
								}
							});
						}
						break;
					}
				}
				return true;
			}
			return false;
		}
	}

	/**
	 * The window is reused for a new intent, so the screen restarts with it and every field is
	 * rebuilt by onCreate.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		finish();
		startActivity(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Makes channelFilter report this channel as not on screen while paused.
		isResumed = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		isResumed = true;
        // Opening the screen clears the unread count, then scrolls to the end once the list has
        // laid out.
        long roleId = isRoleChannel && conversation != null ? conversation.getRoleId()
                : BaseApplication.getCurrentUserRole(interestId).getId();
        ConversationHandler.updateConversationUnreadNumber(
                roleId, channelId, 0);
		needRefresh = false;
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				messageListView.smoothScrollToPosition(messageListView
						.getCount() - 1);
			}
		});
	}

	/**
	 * Press starts a recording to a timestamp file when none is running; release, cancel or
	 * outside ends it and sends clips of at least 1 s unless cancelled. Moving more than a tenth
	 * of the screen height from the button, 192 px on a 1920 px screen, switches to cancel mode.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int id = v.getId();
		if (id == R.id.btn_yuyin) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				talkTimeout = false;
				if (recordState != 1) {
					voiceFileName = "" + System.currentTimeMillis();
					audioRecorder = new AudioRecorder(FileSaveDir.VOICE
							+ voiceFileName);
                    recordState = 1;
					showRecordDialog();
					audioRecorder.start();
					startRecordTimer();
					v.setBackgroundResource(R.drawable.btn_voice_pressed);
				}
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_OUTSIDE:
				talkTimeout = false;
				v.setBackgroundResource(R.drawable.btn_voice_normal);
                if (recordState == 1) {
					recordState = 2;
					if (recordPannel != null && recordPannel.isShowing()) {
						recordPannel.dismiss();
					}
					if (audioRecorder != null) {
						audioRecorder.stop();
					}

                    recordVolume = 0;
					if (cancelRecording) {
						voiceButton.setText(getString(R.string.press_to_speak));
						recordState = 0;
					} else {
                        if (recordSeconds < 1.0F) {
							showShortRecordToast();
							voiceButton.setText(getString(R.string.press_to_speak));
							recordState = 0;
						} else {
							voiceButton.setText(getString(R.string.press_to_speak));
							inputEditText.setText("");
                            emojiconContainer.setVisibility(View.GONE);
                            moreMenuLayout.setVisibility(View.GONE);
							MessageBody body = new MessageBody();
							body.voiceUrl = FileSaveDir.VOICE + voiceFileName;
							body.voiceLength = (int) (recordSeconds + 0.5F);
							body.type = 3;
							sendBody(body);
						}
					}
				}
				break;
			case MotionEvent.ACTION_MOVE:
				DisplayMetrics dm = getResources().getDisplayMetrics();
				int cancelHeight = dm.heightPixels / 10;
				float y = event.getY();
				y = Math.abs(y);
                if (y > cancelHeight) {
					cancelRecording = true;
                    talkLogView
							.setImageResource(R.drawable.chat_audio_recordpanel_up_cancel_send);
                    recordTextView
							.setText(getString(R.string.give_up_cancel_send));
				} else {
					cancelRecording = false;
                    if (!talkTimeout) {
                        recordTextView.setText(getString(R.string.cancel_send));
					}
				}
				break;
			}
		}
		return false;
	}
}
