/*
 * Shows a share dialog for one feed post and routes a tap on each option to a target: in-app chat,
 * Weixin session or timeline, Weibo, QQ, Qzone, report or delete. show must run before any click,
 * because it sets the activity, feed, service client and dialog that onClick and buildFeedUrl
 * read. Each click first fires a share-integral request, then dispatches on the tapped view's id,
 * and finally dismisses the dialog. For the Weixin and Weibo targets, the summary's first text is
 * decoded into a bitmap off the main thread. When that text is empty or decoding returns null, a
 * 50 dp scaled app icon is used as the thumbnail instead.
 */
package com.zenvolio.core.feed.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.ResourceIds;
import com.zenvolio.core.activity.InformActivity;
import com.zenvolio.core.activity.BaseActivity2;
import com.zenvolio.core.weibo.WeiboShare;
import com.zenvolio.core.bean.ResponseData;
import com.zenvolio.core.util.GsonUtil;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.CipherUtils;
import com.zenvolio.core.util.EncryptUtils;
import com.zenvolio.core.util.ScreenUtils;
import com.zenvolio.core.util.BitmapUtils;
import com.zenvolio.core.chat.activity.ConversationChooseActivity;
import com.zenvolio.core.config.FunctionConfig;
import com.zenvolio.core.feed.activity.FeedDetailActivity;
import com.zenvolio.core.feed.fragment.FeedListFragment;
import com.zenvolio.core.feed.util.FeedSummaryUtils;
import com.zenvolio.core.network.http.utils.RetrofitManager;
import com.zenvolio.core.network.restful.api.request.feed.Feed;
import com.zenvolio.core.pay.WeixinShare;
import com.zenvolio.core.qq.QqShare;
import com.zenvolio.core.service.ProductService;

import rx.functions.Action1;

@SuppressLint("NewApi")
public class FeedShareDialog implements View.OnClickListener {
	private Feed feed;
	/**
	 * Singleton taken in show and read later by the Weibo branch, including from its background
	 * task's onPostExecute.
	 */
	private WeiboShare shareHelper;
	private Dialog dialog;
	private BaseActivity2 activity;
	private int shareMode;

	private ProductService productService;
	/**
	 * Only used by the delete branch, and only when the host activity is not a FeedDetailActivity,
	 * so it may be null otherwise.
	 */
	private FeedListFragment deleteCallback;

	/**
	 * 动弹的分享链接
	 *
	 * @param feedId 动弹Id
	 */
	private String buildFeedUrl(long feedId) {
		// The feed id appears in the link only after being encrypted with a fixed key and then
		// encoded by CipherUtils. The interest id and name come from the current user role for
		// activity.getInterestId2(), so activity must already be set by show. Names are
		// URL-encoded; the ids are appended as they are.
		return "http://m.app.example/app/page?pid=feed&feedId="
				+ CipherUtils.encode(EncryptUtils.encrypt(String
				.valueOf(feedId).getBytes(),
				"FEED_ID_KEY_PLACEHOLDER")) + "&iid="
				+ BaseApplication.getCurrentUserRole(activity.getInterestId2()).getInterestId() + "&iname="
				+ CommonUtils.urlEncode(BaseApplication.getCurrentUserRole(activity.getInterestId2()).getInterestName()) + "&cid="
				+ BaseApplication.getContext().getString(ResourceIds.string.company_interest_id)
				+ "&cname="
				+ CommonUtils.urlEncode(BaseApplication.getContext().getString(ResourceIds.string.app_name));
	}

	public FeedShareDialog() {

	}

	/**
	 * Clears the field after dismissing, so a second call does nothing; the next show builds a
	 * fresh dialog.
	 */
	private void dismissDialog() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	/**
	 * 根据function config 配置显示分享方式
	 */
	private void updateShareOptions() {
		// Reads views from the dialog, so this must run after setContentView in show.
		if (FunctionConfig.isSupportQQShare()) {
			dialog.findViewById(ResourceIds.id.tvShareQQ).setVisibility(View.VISIBLE);
			dialog.findViewById(ResourceIds.id.tvShareQzone).setVisibility(View.VISIBLE);
		} else {
			dialog.findViewById(ResourceIds.id.tvShareQQ).setVisibility(View.GONE);
			dialog.findViewById(ResourceIds.id.tvShareQzone).setVisibility(View.GONE);
		}

		if (FunctionConfig.isSupportWeiboShare()) {
			dialog.findViewById(ResourceIds.id.tvShareWeibo).setVisibility(View.VISIBLE);
		} else {
			dialog.findViewById(ResourceIds.id.tvShareWeibo).setVisibility(View.GONE);
		}

		// The line2 view is hidden only when neither QQ nor Weibo sharing is supported.
		if (!FunctionConfig.isSupportQQShare() && !FunctionConfig.isSupportWeiboShare()) {
			dialog.findViewById(ResourceIds.id.line2).setVisibility(View.GONE);
		}
	}


	@SuppressWarnings("unchecked")
	private void requestShareIntegral() {
		// Both the result and the error are ignored, so a failed request leaves no trace. onClick
		// calls this for every option, including report and delete.
		productService.shareGainIntegral().subscribe(new Action1<ResponseData>() {

			@Override
			public void call(ResponseData t) {

			}
		}, new Action1<Throwable>() {

			@Override
			public void call(Throwable throwable) {

			}
		});
	}


	/**
	 * Each call replaces every field and creates a new service client and a new dialog.
	 */
	public void show(FeedListFragment deleteCallback, BaseActivity2 activity, Feed feed, int shareMode, boolean autoGoChat) {
		productService = new RetrofitManager().getDefaultClient(ProductService.class);
		this.shareMode = shareMode;
		this.deleteCallback = deleteCallback;
		this.activity = activity;
		shareHelper = WeiboShare.getInstance();
		this.feed = feed;
		dialog = new Dialog(activity, ResourceIds.style.MyDialog);
		View view = activity.getLayoutInflater().inflate(ResourceIds.layout.dialog_feed_share, null);
		dialog.setContentView(view);
		updateShareOptions();

		dialog.findViewById(ResourceIds.id.tvShareFriend).setOnClickListener(this);
		dialog.findViewById(ResourceIds.id.tvShareWx).setOnClickListener(this);
		dialog.findViewById(ResourceIds.id.tvShareWechatCircle).setOnClickListener(this);
		dialog.findViewById(ResourceIds.id.tvShareWeibo).setOnClickListener(this);
		dialog.findViewById(ResourceIds.id.tvShareQQ).setOnClickListener(this);
		dialog.findViewById(ResourceIds.id.tvShareQzone).setOnClickListener(this);
		if (this.activity instanceof FeedDetailActivity) {
			// These share modes currently trigger no extra action
			switch (shareMode) {
				case 0:
				case 1:
				case 2:
				case 3:
					if (feed.getSenderId() != BaseApplication.getCurrentUserRole(activity.getInterestId2()).getId() && autoGoChat && shareMode == 2) {
					}
					break;
				default:
					break;
			}
		}
		// Width is three quarters of the screen, e.g. 1080 px wide gives 810 px.
		dialog.getWindow().setLayout(CommonUtils.getDisplayMetrics(activity).widthPixels * 3 / 4, ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialogInterface) {

			}
		});
		dialog.show();

	}

	@Override
	public void onClick(View v) {
		// The integral request goes out before the tapped id is checked.
		requestShareIntegral();
		int id = v.getId();
		if (id == ResourceIds.id.tvShareFriend) {
			// The whole feed is serialized to JSON and passed with type 2 to the conversation
			// chooser.
			Intent intent = new Intent(activity, ConversationChooseActivity.class);
			intent.putExtra("type", 2);
			intent.putExtra("feed_string", GsonUtil.toJson(feed));
			activity.startActivity(intent);
		} else if (id == ResourceIds.id.tvShareWechatCircle) {
			// texts[0] is the source handed to BitmapUtils.decodeBitmap, and texts[1] becomes the
			// share title.
			final String[] texts = FeedSummaryUtils.getFeedSummary(feed);
			final String url = buildFeedUrl(feed.getFeedId());
			// The image is decoded only when texts[0] is non-empty. The progress indicator stays
			// up until onPostExecute, which runs on the main thread.
			if (!TextUtils.isEmpty(texts[0])) {
				activity.showProgress2();
				CommonUtils.executeTask(new AsyncTask<Object, Object, Bitmap>() {

					@Override
					protected Bitmap doInBackground(Object... params) {
						return BitmapUtils.decodeBitmap(texts[0]);
					}

					@Override
					protected void onPostExecute(Bitmap result) {
						if (result == null) {
							// Fallback when decoding yields null: the app icon is scaled to a 50
							// dp square, and only that copy is shared.
							Bitmap bmp = BitmapFactory.decodeResource(
									activity.getResources(),
									ResourceIds.drawable.ic_square);
							Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp,
									ScreenUtils.dpToPx(50.0F),
									ScreenUtils.dpToPx(50.0F), true);
							bmp.recycle();

							// The last argument is 1 here and 0 in the tvShareWx branch; otherwise
							// the two calls are the same.
							WeixinShare.getInstance().shareWebpage(url,
									texts[1], "", thumbBmp, 1);
							activity.hideProgress();
						} else {
							activity.hideProgress();
							WeixinShare.getInstance().shareWebpage(url,
									texts[1], "", result, 1);
							super.onPostExecute(result);
						}
					}

				}, new Object[0]);
			} else {
				// With no image text, the icon thumbnail is built synchronously on the main thread
				// and no progress is shown.
				Bitmap bmp = BitmapFactory.decodeResource(
						activity.getResources(), ResourceIds.drawable.ic_square);
				Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp,
						ScreenUtils.dpToPx(50.0F), ScreenUtils.dpToPx(50.0F), true);
				bmp.recycle();
				WeixinShare.getInstance()
						.shareWebpage(url, texts[1], "", thumbBmp, 1);
			}
		} else if (id == ResourceIds.id.tvShareWeibo) {
			final String[] texts = FeedSummaryUtils.getFeedSummary(feed);
			// Only this branch substitutes fixed text for an empty description, so the Weibo share
			// never gets an empty title.
			if (TextUtils.isEmpty(texts[1])) {
				texts[1] = "暂无描述";
			}
			final String url = buildFeedUrl(feed.getFeedId());
			if (!TextUtils.isEmpty(texts[0])) {
				activity.showProgress2();
				CommonUtils.executeTask(new AsyncTask<Object, Object, Bitmap>() {

					@Override
					protected Bitmap doInBackground(Object... params) {
						return BitmapUtils.decodeBitmap(texts[0]);
					}

					@Override
					protected void onPostExecute(Bitmap result) {
						if (result == null) {
							// The result variable is reused to hold the full-size icon, which is
							// recycled once the 50 dp thumbnail is made.
							result = BitmapFactory.decodeResource(activity.getResources(), ResourceIds.drawable.ic_square);
							Bitmap thumbBmp = Bitmap.createScaledBitmap(result, ScreenUtils.dpToPx(50.0F), ScreenUtils.dpToPx(50.0F), true);
							result.recycle();
							shareHelper.share(activity, texts[1], "", thumbBmp, url);
							activity.hideProgress();
						} else {
							activity.hideProgress();
							shareHelper.share(activity, texts[1], "", result, url);
						}
						super.onPostExecute(result);
					}
				}, new Object[0]);
			} else {
				Bitmap bmp = BitmapFactory.decodeResource(activity.getResources(), ResourceIds.drawable.ic_square);
				Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, ScreenUtils.dpToPx(50.0F), ScreenUtils.dpToPx(50.0F), true);
				bmp.recycle();
				shareHelper.share(activity, texts[1], "", thumbBmp, url);
			}
		} else if (id == ResourceIds.id.tvShareReport) {
			// The report screen gets type 2 and the feed id as a string under "id".
			Intent intent = new Intent(activity, InformActivity.class);
			intent.putExtra("type", 2);
			intent.putExtra("id", String.valueOf(feed.getFeedId()));
			activity.startActivity(intent);
		} else if (id == ResourceIds.id.tvShareDelCircle) {
			// A detail screen deletes the feed itself; in any other host the request goes to
			// deleteCallback, which must then be non-null.
			if (activity instanceof FeedDetailActivity) {
				((FeedDetailActivity) activity).deleteFeed(feed);
			} else {
				deleteCallback.confirmDeleteFeed(feed);
			}
		} else if (id == ResourceIds.id.tvShareWx) {// 微信
			// Same flow as the timeline branch, but with last argument 0.
			final String[] texts = FeedSummaryUtils.getFeedSummary(feed);
			final String url = buildFeedUrl(feed.getFeedId());
			if (!TextUtils.isEmpty(texts[0])) {
				activity.showProgress2();
				CommonUtils.executeTask(new AsyncTask<Object, Object, Bitmap>() {
					@Override
					protected Bitmap doInBackground(Object... params) {
						return BitmapUtils.decodeBitmap(texts[0]);
					}

					@Override
					protected void onPostExecute(Bitmap result) {
						if (result == null) {
							result = BitmapFactory.decodeResource(
									activity.getResources(), ResourceIds.drawable.ic_square);
							Bitmap thumbBmp = Bitmap.createScaledBitmap(result, ScreenUtils.dpToPx(50.0F),
									ScreenUtils.dpToPx(50.0F), true);
							result.recycle();
							WeixinShare.getInstance().shareWebpage(url,
									texts[1], "", thumbBmp, 0);
							activity.hideProgress();
						} else {
							activity.hideProgress();
							WeixinShare.getInstance().shareWebpage(url,
									texts[1], "", result, 0);
						}
						super.onPostExecute(result);
					}
				}, new Object[0]);
			} else {
				Bitmap bmp = BitmapFactory.decodeResource(
						activity.getResources(), ResourceIds.drawable.ic_square);
				Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp,
						ScreenUtils.dpToPx(50.0F), ScreenUtils.dpToPx(50.0F), true);
				bmp.recycle();
				WeixinShare.getInstance()
						.shareWebpage(url, texts[1], "", thumbBmp, 0);
			}
		} else if (id == ResourceIds.id.tvShareQQ) {
			String[] texts = FeedSummaryUtils.getFeedSummary(feed);
			// No bitmap is decoded for QQ; texts[0] is passed straight through as the fourth
			// argument, with texts[1] as the title.
			QqShare.shareToQq(activity, buildFeedUrl(feed.getFeedId()), texts[1], texts[0], null, "", null);
		} else if (id == ResourceIds.id.tvShareQzone) {
			String[] texts = FeedSummaryUtils.getFeedSummary(feed);
			QqShare.shareToQzone(activity, buildFeedUrl(feed.getFeedId()), texts[1], texts[0], null, "", null);
		}
		// This runs right after dispatch, before any background decode finishes. dismissDialog
		// clears only the dialog field, so the activity and shareHelper used by pending tasks stay
		// set.
		dismissDialog();
	}
}
