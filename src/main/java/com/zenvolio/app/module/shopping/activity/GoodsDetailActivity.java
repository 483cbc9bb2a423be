/*
 * Shows a goods page in a bridged WebView and maps the page's named JavaScript calls to native
 * actions: buying, opening the cart, reading and bumping the cart count, the liker list,
 * collecting, chatting with a seller and sharing. onCreate first resolves the goods from either a
 * numeric id or an encoded code. It then builds the page URL, sets up the drop-down menu, the
 * progress ticker and two local broadcast receivers, loads the page and registers the bridge
 * handlers. The card field is set by the "shareGoods" handler and read later by the share and
 * recommend paths. onDestroy undoes the ticker, receivers and chat listener that onCreate set up.
 */
package com.zenvolio.app.module.shopping.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import com.android.volley.VolleyError;
import com.zenvolio.app.api.GoodsPrefs;
import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app.database.handler.BusinessConversationCache;
import com.zenvolio.app.network.restful.api.request.business.RecommendParam;
import com.zenvolio.app.network.restful.api.request.business.RecommendResponse;
import com.zenvolio.app.util.BarcodeLauncher;
import com.zenvolio.app.view.dialog.InputDialog;
import com.zenvolio.app3023.R;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.bean.CommonCard;
import com.zenvolio.core.bean.OperateAction;
import com.zenvolio.core.util.listener.ListenerMarker;
import com.zenvolio.core.chat.activity.ChatActivity;
import com.zenvolio.core.chat.service.ChatService;
import com.zenvolio.core.database.bean.MessageConversation;
import com.zenvolio.core.database.handler.ConversationHandler;
import com.zenvolio.core.jsbridge.BridgeCallback;
import com.zenvolio.core.jsbridge.BridgeHandler;
import com.zenvolio.core.jsbridge.BridgeWebClient;
import com.zenvolio.core.jsbridge.DefaultBridgeHandler;
import com.zenvolio.core.jsbridge.MyBridgeWebView;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.network.restful.api.request.account.CollectAddParam;
import com.zenvolio.core.network.restful.api.request.account.CollectAddResponse;
import com.zenvolio.core.network.restful.api.request.account.UserRole;
import com.zenvolio.core.share.CardShareDialogFactory;
import com.zenvolio.core.util.BroadcastSender;
import com.zenvolio.core.util.GoodsIdCodec;
import com.zenvolio.core.util.GsonUtil;
import com.zenvolio.core.util.LogUtil2;
import com.zenvolio.core.util.PendingStore;
import com.zenvolio.core.util.PrefsUtil;
import com.zenvolio.core.util.ScreenUtils;
import com.zenvolio.app.module.shopping.util.ShoppingCartUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品详情
 */
public class GoodsDetailActivity extends TitleBarActivity implements
		ListenerMarker {
	/**
	 * Moved by two sources: ProgressHandler ticks and MyWebChromeClient once real progress is past
	 * 60.
	 */
	private ProgressBar progressBar;
	private LocalBroadcastManager localBroadcastManager;
	private UnreadReceiver unreadReceiver;
	/**
	 * Posts what=1 messages every 100 ms until stopped or the bar passes 95.
	 */
	private ProgressHandler progressHandler;
	private MyBridgeWebView webView;
	/**
	 * Last card parsed by the "shareGoods" handler; updateCardRecommend rewrites its click payload
	 * before each share.
	 */
	private CommonCard card;
	/**
	 * Its left and right buttons are routed to onClick under R.id.leftBtn and R.id.rightBtn.
	 */
	private InputDialog commentDialog;
	/**
	 * -1 after reading the intent means the activity was started with an encoded code instead of a
	 * numeric id.
	 */
	private long goodsId;
	/**
	 * Encoded goods id; it goes into the page URL and is decoded again for the recommend request.
	 */
	private String goodsCode;
	/**
	 * Kept so onActivityResult can reload the same page after an order is placed.
	 */
	private String pageUrl;
	private BroadcastReceiver cartNumReceiver;

	/**
	 * Drop-down for the "more" icon, shown only in interest category 15.
	 */
	private PopupWindow menuPopup;
	private View newMessageDot;
	private View anchorView;

	/**
	 * Reads the stored cart count for the current role and pushes it to the page through
	 * "setCartNum"; called by cartNumReceiver. The count is sent as a string, e.g. 3 gives
	 * {"num":"3"}.
	 */
	private void updateCartNum() {
		JSONObject map = new JSONObject();
		try {
			final UserRole role = AppApplication.getUserRole(interestId);
			int cartNum = ShoppingCartUtils.getCartNumber(role.getId());
			map.put("num", String.valueOf(cartNum));
			LogUtil2.logInfo("getCartNum", map.toString());
			// The page's reply is ignored; this is a one-way push.
			webView.callHandler("setCartNum", map.toString(),
					new BridgeCallback() {

						@Override
						public void onCallBack(String data) {
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called when the page finishes or fails. It resets the bar, stops the ticker and hides the
	 * bar.
	 */
	private void hideProgress5() {
		progressBar.setProgress(0);
		// 移除正在执行还没执行的
		if (progressHandler.hasMessages(1)) {
			progressHandler.removeMessages(1);
		}
		progressBar.setVisibility(View.GONE);
	}

	/**
	 * Shared by the title-bar back button and the system back key. It walks WebView history first
	 * and leaves only when no history is left.
	 */
	private void handleBack() {
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
		} else {
			// Clears the slot that onCreate fills for the default user.
			if (PendingStore.isDefaultUser()) {
				PendingStore.getInstance().clearSlot();
			}
			finish();
		}
	}


	/**
	 * Numeric-id entry with the default title; onCreate encodes the id into goodsCode.
	 */
	public static Intent createIntent(Context context, long goodsId) {
		Intent intent = new Intent(context, GoodsDetailActivity.class);
		intent.putExtra("good_id", goodsId);
		intent.putExtra("good_name", "商品详情");
		return intent;
	}

	/**
	 * The extra id is appended to the page URL as the did parameter.
	 */
	public static Intent createIntent(Context context, long goodsId, long id) {
		Intent intent = new Intent(context, GoodsDetailActivity.class);
		intent.putExtra("good_id", goodsId);
		intent.putExtra("good_name", "商品详情");
		intent.putExtra("id", id);
		return intent;
	}

	public static Intent createIntent(Context context, long goodsId, String name) {
		Intent intent = new Intent(context, GoodsDetailActivity.class);
		intent.putExtra("good_id", goodsId);
		intent.putExtra("good_name", name);
		return intent;
	}

	/**
	 * No good_id is set, so onCreate reads -1 and decodes this code to get goodsId.
	 */
	public static Intent createIntent(Context context, String goodsCode) {
		Intent intent = new Intent(context, GoodsDetailActivity.class);
		intent.putExtra("de_good_id", goodsCode);
		intent.putExtra("good_name", "商品详情");
		return intent;
	}

	/**
	 * Builds a type-0 share card from the page's goods JSON. The description is the real price
	 * after a currency prefix, e.g. 99.5 gives "¥ 99.5". The click payload has the shape
	 * {"aid":26,"p":"<goods json as string>"}. Any exception returns null, and callers then skip
	 * the card.
	 */
	private CommonCard parseCard(String data) {
		CommonCard card = null;
		try {
			JSONObject json = new JSONObject(data);
			String goodsName = json.optString("goodsName");
			double goodsPrice = json.optDouble("goodsPrice");
			double goodsRealPrice = json.optDouble("goodsRealPrice");
			String goodsId = json.optString("goodsId");
			String encodeGoodsId = goodsId;
			// For users with permission, the page's id is decoded and encoded again with the
			// current role id, so the card carries this role's code. Otherwise the page's value is
			// passed through unchanged.
			boolean hasPermissionForBigBoss = ShoppingCartUtils
					.hasPermissionForUser(interestId);
			if (hasPermissionForBigBoss) {
				encodeGoodsId = GoodsIdCodec.encode(GoodsIdCodec.decode(goodsId), AppApplication
						.getUserRole(getInterestId2()).getId());
			}
			String goodsImg = json.optString("goodsImg");
			int goodsLikeNumber = json.optInt("goodsLikeNumber");
			JSONArray goodsLikeUserList = json.optJSONArray("goodsLikeUserList");

			card = new CommonCard();
			card.setCardType(0);
			card.setCardTitle(goodsName);
			card.setCardImage(goodsImg);
			card.setCardDescr("¥ " + goodsRealPrice);

			JSONObject p = new JSONObject();
			p.put("goodsId", encodeGoodsId);
			p.put("goodsPrice", goodsPrice);
			p.put("goodsRealPrice", goodsRealPrice);
			p.put("goodsLikeNumber", goodsLikeNumber);
			if (goodsLikeUserList != null)
				p.put("goodsLikeUserList", goodsLikeUserList);
			JSONObject op = new JSONObject();
			op.put("aid", 26);
			// p is stored as a string, not as a nested object; updateCardRecommend depends on this
			// and parses it back.
			op.put("p", p.toString());
			card.setCardClick(op.toString());
		} catch (Exception e) {
			e.printStackTrace();
			card = null;
		}
		return card;
	}

	/**
	 * URL-encodes the code and the interest name; the interest id is inserted as is. Unlike
	 * pageUrl, it carries no uid, rid or did.
	 */
	public static String buildShareUrl(String goodsCode, UserRole role) {

		String encodeGoodCode = BarcodeLauncher.urlEncode(goodsCode);
		String encodeName = BarcodeLauncher.urlEncode(role.getInterestName());
		String url = "http://m.shop.example/app/page?pid=goods&goodsId="
				+ encodeGoodCode + "&iid=" + role.getInterestId() + "&iname="
				+ encodeName;
		return url;
	}

	/**
	 * Sends a collect request with api type 12. The content is {"cardString": <card as Gson JSON>}
	 * and the creator is the current role id. On success it broadcasts a profile update, shows a
	 * toast and answers the page's callback with an empty string. Failures are only logged, and
	 * the page gets no reply.
	 */
	private void saveCollect(final CommonCard card, final BridgeCallback callback) {
		CollectAddParam aparam = new CollectAddParam(AppApplication.getAccessToken());
		aparam.setApiType(12);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("cardString", GsonUtil.toJson(card));
		aparam.setApiCollectContent(new JSONObject(map).toString());
		aparam.setApiCollectCreatorId(AppApplication.getUserRole(interestId)
				.getId());
		// Default unique key is the current time, so each call differs.
		String collectUnKey = String.valueOf(System.currentTimeMillis());
		// Goods cards get a stable key from the decoded goods id instead. For example, decoded id
		// 1234 gives "card_0_26_1234", so collecting the same goods again reuses one key. If
		// decoding fails, the timestamp key stays.
		if (card.getCardType() == 0) {
			OperateAction op = GsonUtil.gson.fromJson(card.getCardClick(),
					OperateAction.class);
			if (op != null) {
				if (op.getAid() == 26) {
					JSONObject p;
					try {
						p = new JSONObject(op.getP());
						String encodeGoodsId = p.optString("goodsId");
						collectUnKey = "card_0_26_"
								+ GoodsIdCodec.decode(encodeGoodsId);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		aparam.setApiUniqKey(collectUnKey);
		ApiRequest<CollectAddResponse> request = new ApiRequest<CollectAddResponse>(
				aparam, new MyResponseListener<CollectAddResponse>(this) {
			@Override
			public void onResponse(CollectAddResponse response) {
				super.onResponse(response);
				if (response.isSuccess()) {
					BroadcastSender.sendProfileUpdate();
					BarcodeLauncher.showToast(GoodsDetailActivity.this,
							getString(R.string.save_collect));
					callback.onCallBack("");
				} else {
					LogUtil2.logError("mm", "msg = " + response.getMsg()
							+ " code = " + response.getErrorCode());
				}
			}
		}, new MyResponseErrorListener(this) {

			@Override
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);
				LogUtil2.logError("mm", "error = " + error.getMessage());
			}
		});
		sendRequest(request);
	}

	/**
	 * Takes over from the ticker only when the reported progress is above 60 and ahead of the bar.
	 * With the bar at 40, a report of 50 is ignored; a report of 70 sets 70 and stops the ticker.
	 */
	class MyWebChromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			int barProgress = progressBar.getProgress();
			if (barProgress < newProgress && newProgress > 60) {
				progressBar.setProgress(newProgress);
				if (progressHandler.hasMessages(1)) {
					progressHandler.removeMessages(1);
				}
			}
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
		}

	}

	/**
	 * Drops the menu below the right icon, shifted left by 138 dp and up by 1 dp.
	 */
	private void showMenuPopup() {
		menuPopup.showAsDropDown(anchorView, 0 - ScreenUtils.dp2px(138.0F), -ScreenUtils.dp2px(1.0F));
	}

	/**
	 * Each tick adds 1 and schedules the next one after 100 ms while progress is at most 95.
	 * Ticking alone therefore stops at 96 after about 96 ticks, or roughly 9.6 seconds from zero.
	 */
	private class ProgressHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (progressBar.getProgress() <= 95) {
				progressBar.setProgress(progressBar.getProgress() + 1);
				progressHandler.sendEmptyMessageDelayed(1, 100);
			}
		}
	}

	/**
	 * Returning false from shouldOverrideUrlLoading lets the WebView load every URL itself.
	 */
	private class WebPageListener implements BridgeWebClient.WebEventListener {

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			hideProgress5();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			hideProgress5();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url, boolean external) {
			return false;
		}

		/**
		 * Every page start resets and shows the bar, but the ticker is not restarted here. On
		 * later pages, only chrome progress above 60 moves the bar.
		 */
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			LogUtil2.logError("url", url);
			progressBar.setProgress(0);
			progressBar.setVisibility(View.VISIBLE);
			// The comment page hides the title bar and switches the status bar style. Any other
			// page brings the title bar back, so going back from the comment page restores it.
			if (url.startsWith("http://m.shop.example/site/app/ecommerce/goods/comment.html")) {
				setTitleBarEnabled(false);
				setLightStatusBar(false);
			} else {
				setTitleBarEnabled(true);
			}
		}
	}

	/**
	 * Registers, by name, each native handler the page can call; the names are the strings the
	 * page's JavaScript uses.
	 */
	private void initWebBridge() {
		webView.addPreviewImagesHandler(this);
		registerBuyHandler();
		registerToCartHandler();
		registerFavoriteHandler();
		registerBridgeHandlers();
		registerCollectHandler();
		registerGetCartHandler();
		registerAddCartHandler();
		registerShareHandler();
	}

	/**
	 * 更新卡片的评论部分
	 */
	private void updateCardRecommend(String comment) {
		// Parses the click payload, parses its p string, sets goodsRecommend and writes both back
		// as strings. An empty string stores an empty recommendation. If the JSON fails to parse,
		// the card is left unchanged. card must already be set.
		try {
			String cardClick = card.getCardClick();
			JSONObject json = new JSONObject(cardClick);
			String p = json.optString("p");
			JSONObject goosds = new JSONObject(p);
			goosds.put("goodsRecommend", comment);
			json.put("p", goosds.toString());
			card.setCardClick(json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stores the parsed card in the field and reveals a share icon. In category 15 the first right
	 * icon is already "more", so sharing goes on the second icon and the dialog gets the goods
	 * image. Elsewhere sharing uses the first icon. If parsing fails, card becomes null and no
	 * icon is set.
	 */
	private void registerShareHandler() {
		webView.registerHandler("shareGoods", new BridgeHandler() {

			@Override
			public void handle(String data, BridgeCallback callback) {
				card = parseCard(data);
				if (card != null) {
					int interestCategory = BarcodeLauncher
							.getInterestCategory((Context) GoodsDetailActivity.this);
					if (interestCategory == 15) { // 分类为15时，显示转发按钮
						setRightIcon2Resource(R.drawable.ic_h5_share);
						commentDialog.setImage(card.getCardImage());
					}else {
						setRightIconResource(R.drawable.ic_h5_share);
					}
				}
			}
		});
	}

	/**
	 * type 1 starts an order with quantity and options under request code 100, so onActivityResult
	 * reloads the page on success. An empty property object is sent as null. type 3 uses an
	 * existing order id under request code 0, which causes no reload. Other types are ignored, and
	 * missing keys are logged.
	 */
	private void registerBuyHandler() {
		webView.registerHandler("buyItNow", new BridgeHandler() {

			@Override
			public void handle(String data, BridgeCallback callback) {
				LogUtil2.logInfo("buyItNow", data);
				try {
					JSONObject json = new JSONObject(data);
					int type = json.getInt("type");
					String goodsId;
					if (type == 1) {
						int num = json.getInt("num");
						JSONObject property = json.getJSONObject("property");
						String goodsPro = null;
						if (property.keys().hasNext()) {
							goodsPro = property.toString();
						}
						goodsId = json.getString("goodsId");
						CreateOrderActivity.start(GoodsDetailActivity.this, 100, goodsId,
								goodsPro, num);
					}else if (type == 3){
						goodsId = json.getString("goodsId");
						long orderId = json.getLong("id");
						CreateOrderActivity.start(GoodsDetailActivity.this, 0, goodsId,
								orderId);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Collects a locally parsed card, leaving the shared card field untouched. The page's callback
	 * fires only after the server reports success.
	 */
	private void registerCollectHandler() {
		//  收藏
		webView.registerHandler("collect", new BridgeHandler() {

			@Override
			public void handle(String data, BridgeCallback callback) {
				LogUtil2.logInfo("collect", data);
				CommonCard card = parseCard(data);
				if (card != null) {
					saveCollect(card,callback);
				}
			}
		});
	}

	/**
	 * The data is only logged; any call opens the cart screen.
	 */
	private void registerToCartHandler() {
		// 去购物车
		webView.registerHandler("toCart", new BridgeHandler() {

			@Override
			public void handle(String data, BridgeCallback callback) {
				LogUtil2.logInfo("toCart", data);
				Intent intent = new Intent(GoodsDetailActivity.this,
						ShoppingCartActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * Decodes the page's encoded goodsId and passes the decimal string to the liker screen. A bad
	 * id is logged and nothing opens.
	 */
	private void registerFavoriteHandler() {
		// 跳转点赞列表
		webView.registerHandler("favoriteList", new BridgeHandler() {

			@Override
			public void handle(String data, BridgeCallback callback) {
				LogUtil2.logInfo("favoriteList", data);
				try {
					JSONObject json = new JSONObject(data);
					String encodeGoodsId = json.getString("goodsId");
					long decodeId = GoodsIdCodec
							.decode(encodeGoodsId);
					String id = String.valueOf(decodeId);
					GoodsLikerActivity.start(GoodsDetailActivity.this,id);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Increments the stored cart count for the current role without replying to the page.
	 */
	private void registerAddCartHandler() {
		// 添加到购物车
		webView.registerHandler("addCartNum", new BridgeHandler() {

			@Override
			public void handle(String data, BridgeCallback callback) {
				LogUtil2.logInfo("setCartNum", data);
				final UserRole role = AppApplication.getUserRole(interestId);
				ShoppingCartUtils.increaseCartNumber(role.getId());
			}
		});
	}

	/**
	 * Answers through the callback in the same {"num":"<count>"} shape that updateCartNum pushes.
	 */
	private void registerGetCartHandler() {
		// 向h5 传值
		webView.registerHandler("getCartNum", new BridgeHandler() {

			@Override
			public void handle(String data, BridgeCallback callback) {
				JSONObject map = new JSONObject();
				try {
					final UserRole role = AppApplication.getUserRole(interestId);
					int cartNum = ShoppingCartUtils.getCartNumber(role.getId());
					map.put("num", String.valueOf(cartNum));
					callback.onCallBack(map.toString());
					LogUtil2.logInfo("getCartNum", map.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Opens a one-to-one chat with the user in the page data. The channel id comes from both
	 * uid/rid pairs. An existing conversation for the current role is reused; otherwise a type-1
	 * conversation is created and saved first. ChatActivity receives from=2, the type and the
	 * conversation as Gson JSON.
	 */
	public void registerBridgeHandlers() {
		webView.registerHandler("createP2PTalk", new BridgeHandler() {

			@Override
			public void handle(String data, BridgeCallback callback) {
				LogUtil2.logError("GoodsDetailActivity", data);
				try {
					JSONObject object = new JSONObject(data);
					JSONObject user = object.optJSONObject("user");
					String name = user.optString("nick_name");
					String avatar = user.optString("headImg");
					String label = user.optString("label");
					long uid = user.optLong("uid");
					long rid = user.optLong("rid");
					if (uid == AppApplication.getUserId()) { // 不用和自己聊天
						BarcodeLauncher.showToast(GoodsDetailActivity.this,
								getString(R.string.unable_slef_talk));
						return;
					}
					long myUid = AppApplication.getUserId();
					long myRid = AppApplication.getUserRole(interestId)
							.getId();
					String collectUnKey = ChatActivity.getP2PChannelId(uid, rid, myUid, myRid);
					MessageConversation conversation = ConversationHandler.getConversationByChannelId2(
							AppApplication.getUserRole(interestId).getId(),
							collectUnKey);

					// Both role ids are set to the current role, and the latest message time is
					// stamped with now.
					if (conversation == null) {
						conversation = new MessageConversation();
						conversation.setChannelId(collectUnKey);
						conversation.setRoleId(AppApplication.getUserRole(
								interestId).getId());
						conversation.setReceiveRoleId(AppApplication.getUserRole(
								interestId).getId());
						conversation.setAvatar(avatar);
						conversation.setName(name);
						conversation.setType(1);
						conversation
								.setLatestMsgTime(System.currentTimeMillis());
						conversation.setLabel(label);
						ConversationHandler.saveConversation2(conversation);
					}
					Intent intent = new Intent(GoodsDetailActivity.this,
							ChatActivity.class);
					intent.putExtra("from", 2);
					intent.putExtra("type", conversation.getType());
					intent.putExtra("obj",
							GsonUtil.toJson(conversation));
					GoodsDetailActivity.this.startActivity(intent);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Posts the recommendation with the role's interest id and role id as strings. Either response
	 * hides the dialog spinner. On success it dismisses the dialog and, if a card exists, writes
	 * the text into the card and opens the share dialog. On failure the dialog stays open with its
	 * text.
	 */
	public void recommendGoods(final String content, long id) {
		RecommendParam param = new RecommendParam();
		final UserRole role = AppApplication.getUserRole(interestId);
		param.setIid(String.valueOf(role.getInterestId()));
		param.setRid(String.valueOf(role.getId()));
		param.setContent(content);
		param.setGoodsId(id);
		ApiRequest<RecommendResponse> request = new ApiRequest<RecommendResponse>(
				param, new MyResponseListener<RecommendResponse>(this) {
			@Override
			public void onResponse(RecommendResponse response) {
				super.onResponse(response);
				commentDialog.hideProgress();
				if (response.isSuccess()) {
					commentDialog.dismiss();
					if (card != null) {
						updateCardRecommend(content);
						CardShareDialogFactory.create().show(
								GoodsDetailActivity.this, card);
					}
				}
			}
		}, new MyResponseErrorListener(this) {

			@Override
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);
				commentDialog.hideProgress();
			}
		});
		sendRequest(request);
	}

	/**
	 * This icon is set only by the shareGoods handler in category 15. Users with permission get
	 * the recommend dialog; others share at once with an empty recommendation.
	 */
	@Override
	public void onRightIcon2Click() {
		super.onRightIcon2Click();
		boolean hasPermissionForBigBoss = ShoppingCartUtils
				.hasPermissionForUser(interestId);
		if (hasPermissionForBigBoss) {
			if (TextUtils.isEmpty(commentDialog.getText())) {
				// Same per-goods key that onClick saves before sending, so an unsent draft is
				// restored when the dialog reopens.
				final String key = GoodsPrefs.getRecommendKey(goodsId);
				String str = PrefsUtil.getString3(key, "");
				commentDialog.setText(str);
			}
			commentDialog.show();
		} else {
			updateCardRecommend("");
			CardShareDialogFactory.create().show(GoodsDetailActivity.this, card);
		}
	}

	/**
	 * In category 15 this icon is "more" and opens the menu. Elsewhere it is the share icon from
	 * shareGoods, and sharing uses an empty recommendation.
	 */
	@Override
	public void onRightIconClick() {
		super.onRightIconClick();
		int interestCategory = BarcodeLauncher.getInterestCategory((Context) GoodsDetailActivity.this);
		if (interestCategory == 15){
			showMenuPopup();
		}else {
			updateCardRecommend("");
			CardShareDialogFactory.create().show(GoodsDetailActivity.this, card);
		}
	}

	@Override
	public void onLeftBackClick() {
		handleBack();
	}

	/**
	 * Runs on the clear-unread broadcast and toggles only the dot; the popup height chosen in
	 * onCreate stays the same.
	 */
	public class UnreadReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (BusinessConversationCache.hasUnread(AppApplication.getUserRole(interestId).getId())) {
				newMessageDot.setVisibility(View.VISIBLE);
			} else {
				newMessageDot.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Teardown is posted to run 500 ms after super.finish() returns. It empties the decor view and
	 * destroys the WebView. Nulling the field makes the null checks in handleBack and
	 * onActivityResult skip it.
	 */
	@Override
	public void finish() {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				ViewGroup parent = (ViewGroup) getWindow().getDecorView();
				if (parent != null) {
					parent.removeAllViews();
				}

				if (webView != null) {
					webView.destroy();
					webView = null;
				}
			}
		}, 500);
		super.finish();
	}

	/**
	 * Request code 100 comes from the type-1 buy path; an OK result reloads the original page.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 100 && resultCode == RESULT_OK) {
			if (webView != null) {
				webView.loadUrl(pageUrl);
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		handleBack();
	}

	/**
	 * Handles the comment dialog buttons and the two menu items.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.leftBtn:
				String comment = commentDialog.getText();
				// Rejects text that is empty or only whitespace.
				if (TextUtils.isEmpty(comment) || TextUtils.isEmpty(comment.trim())) {
					BarcodeLauncher.showWarningToast(this, getString(R.string.input_none_empty));
				} else {
					commentDialog.showProgress();
					try {
						// The draft is saved before sending, so it survives a failed request.
						final String key = GoodsPrefs.getRecommendKey(goodsId);
						PrefsUtil.putString3(key, comment);
						recommendGoods(comment, GoodsIdCodec.decode(goodsCode));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			// Shares without a recommendation, and only once a card has been parsed.
			case R.id.rightBtn:
				if (card != null) {
					commentDialog.dismiss();
					updateCardRecommend("");
					CardShareDialogFactory.create().show(
							GoodsDetailActivity.this, card);
				}
				break;
			case R.id.message:
				menuPopup.dismiss();
				// The session list opens only when PendingStore.restartApp returns false.
				if(!PendingStore.restartApp(this)){
					startActivity(new Intent(this, ShoppingSessionActivity.class));
				}
				break;
			case R.id.download:
					// Passes the role id, interest id and numeric goodsId to the image download
					// screen.
					Intent intent = DownLoadGoodsImageActivity.newIntent(this,
							AppApplication.getUserRole(interestId).getId(),
							AppApplication.getUserRole(interestId).getInterestId(), goodsId);
					startActivity(intent);
					menuPopup.dismiss();
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Called before super.onCreate.
		setTransparentStatusBar(true);
		super.onCreate(savedInstanceState);
		resetTopViewColor();
		adjustForStatusBar();

		setContentView(R.layout.activity_activity_info);
		resetTopViewColor();
		int interestCategory = BarcodeLauncher.getInterestCategory((Context) GoodsDetailActivity.this);
		if (interestCategory == 15){ // 分类为15时，显示更多按钮
			setRightIconResource(R.drawable.ic_h5_more);
		}
		setLeftIconResource(R.drawable.ic_h5_back_big);
		commentDialog = new InputDialog(this);
		commentDialog.setLeftListener(this);
		commentDialog.setRightListener(this);

		// Example: good_id 1234 gives goodsCode = encode(1234, role id). With no good_id,
		// de_good_id is decoded into goodsId. If either step fails, a toast is shown and the
		// method returns before any UI wiring; onDestroy's null checks cover that path.
		goodsId = getIntent().getLongExtra("good_id", -1);
		// Stores the raw intent value, which is -1 when the activity was launched with an encoded
		// code.
		if (PendingStore.isDefaultUser()) {
			PendingStore.getInstance().setSlot(4, goodsId);
		}
		try {
			if (goodsId == -1) {
				goodsCode = getIntent().getStringExtra("de_good_id");
				goodsId = GoodsIdCodec.decode(goodsCode);
			} else {
				goodsCode = GoodsIdCodec.encode(goodsId, AppApplication.getUserRole(getInterestId2()).getId());
			}
		} catch (Exception e) {
			e.printStackTrace();
			BarcodeLauncher.showToast(this, "数据解析失败");
			finish();
			return;
		}
		LogUtil2.logInfo("GoodsDetailActivity", String.valueOf(goodsId));
		LogUtil2.logInfo("GoodsDetailActivity", goodsCode);

		// Defaults to 0, giving did=0. The page URL carries the URL-encoded code, interest id,
		// encoded interest name, user id, role id and did.
		long id = getIntent().getLongExtra("id", 0);
		String encodeGoodCode = BarcodeLauncher.urlEncode(goodsCode);
		String encodeName = BarcodeLauncher.urlEncode(AppApplication.getUserRole(interestId).getInterestName());
		pageUrl = "http://m.shop.example/app/page?pid=goods&goodsId=" + encodeGoodCode + "&iid="
				+ AppApplication.getUserRole(interestId).getInterestId() + "&iname="
				+ encodeName+"&uid="+AppApplication.getUserId()+"&rid="+AppApplication.getUserRole(interestId).getId()+"&did="+id;
		// The popup size is fixed here at 187 dp wide, and 110 dp high with unread messages or 55
		// dp without.
		View menu = layoutInflater.inflate(R.layout.layout_menu_goods_detail,
				null, false);
		newMessageDot = menu.findViewById(R.id.new_message);
		//判断是否有新消息，有则创建带新消息的消息Popu
		if (BusinessConversationCache.hasUnread(AppApplication.getUserRole(interestId).getId())) {
			newMessageDot.setVisibility(View.VISIBLE);
			menuPopup = new PopupWindow(menu,ScreenUtils.dp2px(187.0F),
					ScreenUtils.dp2px(110.0F),true);
		}else {
			//否则创建不带新消息的消息Popu
			menuPopup = new PopupWindow(menu,ScreenUtils.dp2px(187.0F), ScreenUtils.dp2px(55.0F),true);
			newMessageDot.setVisibility(View.GONE);
		}
		// On older Android versions, a PopupWindow is dismissed by an outside touch or the back
		// key only when it has a background drawable.
		menuPopup.setBackgroundDrawable(new BitmapDrawable());
		menuPopup.setAnimationStyle(R.style.PopupAnimation);
		anchorView = findViewById(R.id.rightIcon);
		menu.findViewById(R.id.message).setOnClickListener(this);
		menu.findViewById(R.id.download).setOnClickListener(this);
		//点击空白处，消息Menu消失
		menu.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				if (menuPopup != null && menuPopup.isShowing()) {
					menuPopup.dismiss();
				}
				return false;
			}
		});
		// The ticker starts 100 ms after creation, before the page begins loading.
		progressBar = (ProgressBar) findViewById(R.id.progress);
		progressHandler = new ProgressHandler();
		progressHandler.sendEmptyMessageDelayed(1, 100);
		progressBar.setVisibility(View.VISIBLE);
		webView = (MyBridgeWebView) findViewById(R.id.webView);

		// JavaScript must be enabled for the bridge handlers to be called.
		WebSettings webSettings = webView.getSettings();
		webSettings.setPluginState(WebSettings.PluginState.ON);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setSupportMultipleWindows(true);
		webView.getSettings().setAllowFileAccess(true);
		webView.setWebChromeClient(new MyWebChromeClient());
		webView.setListener(new WebPageListener());
		webView.setDefaultHandler(new DefaultBridgeHandler());
		ChatService.addFriendListener(this);
		localBroadcastManager = LocalBroadcastManager
				.getInstance(this);
		IntentFilter inFilter = new IntentFilter();
		inFilter.addAction("action_clear_business_conversation_unread_msg");
		unreadReceiver = new UnreadReceiver();
		localBroadcastManager.registerReceiver(unreadReceiver, inFilter);
		webView.loadUrl(pageUrl);
		initWebBridge();
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_shopping_cart_number_update");
		// Pushes the new count to the page whenever the cart-number broadcast arrives.
		cartNumReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				updateCartNum();
			}
		};
		localBroadcastManager.registerReceiver(cartNumReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (progressHandler != null && progressHandler.hasMessages(1)) {
			progressHandler.removeMessages(1);
		}
		if (localBroadcastManager != null) {
			if (unreadReceiver != null) {
				localBroadcastManager.unregisterReceiver(unreadReceiver);
			}
			if (cartNumReceiver != null) {
				localBroadcastManager.unregisterReceiver(cartNumReceiver);
			}
		}

		ChatService.removeFriendListener(this);
	}

}
