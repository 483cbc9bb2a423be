/*
 * Shows a grid dialog of share and manage actions for a CommonCard and carries out the one the
 * user taps. show fills the parallel labels and iconIds lists from the card type, the card's
 * parsed click action and feature switches, then builds the share URL. It binds the lists to a
 * GridView whose clicks dispatch on the icon resource id of the tapped cell. The external share
 * targets reuse the card's title, description and image, decoding the image off the main thread.
 * Collection add and remove derive the same unique key from the card and send it through the
 * activity's request queue, and subclasses hook in through the protected methods such as
 * onDeleteCard.
 */
package com.zenvolio.core.share;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.ResourceIds;
import com.zenvolio.core.activity.BaseActivity2;
import com.zenvolio.core.activity.InformActivity;
import com.zenvolio.core.bean.CommonCard;
import com.zenvolio.core.bean.OperateAction;
import com.zenvolio.core.chat.activity.ConversationChooseActivity;
import com.zenvolio.core.config.FunctionConfig;
import com.zenvolio.core.feed.activity.FeedPublishActivity;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.ApiResponse;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.network.restful.api.request.account.CollectAddParam;
import com.zenvolio.core.network.restful.api.request.account.CollectAddResponse;
import com.zenvolio.core.network.restful.api.request.account.UserRole;
import com.zenvolio.core.network.restful.api.request.collect.CollectDelParam;
import com.zenvolio.core.qq.QqShare;
import com.zenvolio.core.weibo.WeiboShare;
import com.zenvolio.core.pay.WeixinShare;
import com.zenvolio.core.util.BitmapUtils;
import com.zenvolio.core.util.BroadcastSender;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.GsonUtil;
import com.zenvolio.core.util.PendingStore;
import com.zenvolio.core.util.ScreenUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CardShareDialog {

    protected Dialog dialog;
    protected BaseActivity2 activity;
    protected WeiboShare shareHelper;
    protected CommonCard card;
    /**
     * Kept parallel with iconIds, so entry i of each list describes grid cell i; both are cleared
     * and refilled on every show.
     */
    protected List<String> labels = new ArrayList<>();
    protected List<Integer> iconIds = new ArrayList<>();
    /**
     * Computed once per show and read later by the feed, WeChat, Weibo, QQ and QQ zone actions.
     */
    protected String shareUrl;
    /**
     * When true, suppresses the delete and report options.
     */
    protected boolean hideManageActions;
    /**
     * Written only by the four-argument show; the other overloads leave whatever value an earlier
     * call on the same instance stored.
     */
    protected boolean hideFavorite;

    public void show(BaseActivity2 activity,final CommonCard card) {
        show(activity, card, false);
    }

    public void show(BaseActivity2 activity,final CommonCard card, boolean hideManageActions) {
        this.activity = activity;
        shareHelper = WeiboShare.getInstance();
        this.card = card;
        this.hideManageActions = hideManageActions;

        // The options must exist before the adapter is attached, because getCount and getView read
        // labels and iconIds directly.
        buildShareOptions(card.getCardType());

        dialog = new Dialog(activity, ResourceIds.Styles.MyDialog);
        // The layout's root view is cast straight to GridView, so that layout must have a GridView
        // as its root.
        GridView shareView = (GridView) activity.getLayoutInflater().inflate(ResourceIds.LayoutRes.dialog_aticle_share, null);

        dialog.setContentView(shareView);

        shareView.setAdapter(shareAdapter);

        // Built after the grid is bound but before the dialog is shown, so any click already sees
        // the final URL with the company parameters appended.
        shareUrl = buildShareUrl();
        shareUrl = appendCompanyParams(shareUrl);

        shareView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes iconIds, which lines up with the cells because the adapter
                // draws from the same lists in the same order.
                onShareOptionClick(iconIds.get(position));
            }
        });
        // Width is 75% of the screen width, e.g. 810 px on a 1080 px wide display; the height
        // wraps the grid.
        dialog.getWindow().setLayout((int) (CommonUtils.getDisplayMetrics(activity).widthPixels * 0.75),
                LinearLayout.LayoutParams.WRAP_CONTENT);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        dialog.show();

    }

    public void share(BaseActivity2 activity, CommonCard card) {
        show(activity, card);
    }

    public void showShareDialog(BaseActivity2 activity, CommonCard card) {
        show(activity, card);
    }

    public void showShareDialog(BaseActivity2 activity, CommonCard card, boolean hideManageActions) {
        show(activity, card, hideManageActions);
    }

    public void shareCard(BaseActivity2 activity, CommonCard card) {
        show(activity, card);
    }

    public void shareCard(BaseActivity2 activity, CommonCard card, boolean hideManageActions) {
        show(activity, card, hideManageActions);
    }

    /**
     * Stores hideFavorite before delegating because buildShareOptions, run inside show, reads that
     * field.
     */
    public void show(BaseActivity2 activity,final CommonCard card, boolean hideManageActions, boolean hideFavorite) {
        this.hideFavorite = hideFavorite;
        show(activity, card, hideManageActions);
    }

    protected void onDeleteCard() {
        // 由子类实现
    }

    /**
     * Only type-0 cards get a URL: action 2 uses its parameter string as the URL, and action 41
     * builds a fixed video page link carrying the roomNo from its JSON parameter, but only when a
     * current user role exists. Every other case, and any parse failure caught below, returns the
     * empty string.
     */
    protected String buildShareUrl() {
        String shareUrl = "";
        UserRole userRole = BaseApplication.getCurrentUserRole(activity.getInterestId2());
        try {
            // 重新构建分享链接
            if (card.getCardType() == 0) {
                OperateAction action = GsonUtil.gson.fromJson(card.getCardClick(),
                        OperateAction.class);
                if (action != null) {
                    switch (action.getAid()) {
                        case 2:
                            shareUrl = action.getP();
                            break;
                        case 41:
                            if (userRole != null) {
                                JSONObject object = new JSONObject(action.getP());
                                shareUrl = "http://m.shareapp.example/app/page?pid=video&roomNo="
                                        + object.optString("roomNo");
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return shareUrl;
    }

    /**
     * Joins with "&" if the URL already has a query and with "?" otherwise, so an empty input
     * becomes "?cid=…&cname=…" and "…?a=1" becomes "…?a=1&cid=…&cname=…". Only the app name is
     * URL-encoded; the company id string is appended as it is.
     */
    protected String appendCompanyParams(String shareUrl) {
        if (shareUrl.contains("?")) {
            shareUrl = shareUrl + "&";
        } else {
            shareUrl = shareUrl + "?";
        }
        shareUrl = shareUrl + "cid="
                + BaseApplication.getContext().getString(
                ResourceIds.StringRes.company_interest_id)
                + "&"
                + "cname="
                + CommonUtils.urlEncode(BaseApplication.getContext().getString(
                ResourceIds.StringRes.app_name));
        return shareUrl;
    }

    /**
     * Kept as a separate overridable step; the base version just forwards the scene to
     * shareWithScene.
     */
    protected void shareToWeChat(final int scene) {
        shareWithScene(scene);
    }

    /**
     * getView builds a new TextView on every call without reusing convertView, showing labels[i]
     * with the drawable for iconIds[i] above it; getItem and getItemId both return the position.
     */
    private BaseAdapter shareAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return iconIds.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView textView = new TextView(activity);
            textView.setGravity(Gravity.CENTER_HORIZONTAL);
            textView.setTextColor(activity.getResources().getColor(
                    ResourceIds.ColorRes2.black_pure));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            textView.setText(labels.get(position));
            Drawable drawable = activity.getResources().getDrawable(
                    iconIds.get(position));
            // Bounds must be set here because setCompoundDrawables, unlike
            // setCompoundDrawablesWithIntrinsicBounds, uses the drawable's bounds as they are.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight());
            textView.setCompoundDrawablePadding(ScreenUtils.dpToPx(6.0F));
            textView.setCompoundDrawables(null, drawable, null, null);
            return textView;
        }
    };

    /**
     * Walks ten slots in fixed order, so the grid always reads friend, feed, favorite, WeChat
     * friend, WeChat moments, Weibo, QQ, QQ zone, delete, report, with hidden slots simply
     * skipped. Slots 3 and 4 are unconditional, so at least two options always appear.
     */
    protected void buildShareOptions(int cardType) {
        OperateAction action;
        // The click action is parsed only for type-0 cards; other types, and a parse that yields
        // null, get an empty OperateAction so the aid checks below can run without null checks.
        if (card.getCardType()==0){
            action = GsonUtil.gson.fromJson(card.getCardClick(), OperateAction.class);
            if (action == null) {
                action = new OperateAction();
            }
        }else {
            action = new OperateAction();
        }

        labels.clear();
        iconIds.clear();
        for (int i = 0; i < 10; i++) {
            switch (i) {
                case 0:
                    if (cardType == 2000 || cardType == 2001 || cardType == 2002 || PendingStore.isDefaultUser()) {
                        break;
                    }
                    labels.add("发送给朋友");
                    iconIds.add(ResourceIds.DrawableRes2.share_ic_friend_selector);
                    break;
                case 1:
                    // Feed sharing is also switched off per interest through FunctionConfig,
                    // besides the card types and aid listed here.
                    if (FunctionConfig.isForbiddenFeedShare(activity.getInterestId2()) ||
                            cardType == 2000 || cardType == 2003 || cardType == 2001 || cardType == 2002
                            || action.getAid() == 41) {
                        break;
                    }
                    labels.add("分享到动态");
                    iconIds.add(ResourceIds.DrawableRes2.share_ic_feed_selector);
                    break;
                case 2:
                    if (cardType == 1000 || cardType == 1001 || action.getAid() == 26 || cardType == 2000 || cardType == 2001 || cardType == 2002
                            || cardType == 2003
                            || PendingStore.isDefaultUser()
                            || hideFavorite
                            || action.getAid() == 41) {
                        break;
                    }
                    labels.add("收藏");
                    iconIds.add(ResourceIds.DrawableRes2.share_ic_favorite_selector);
                    break;
                case 3:
                    labels.add("微信好友");
                    iconIds.add(ResourceIds.DrawableRes2.share_ic_wechat_circle_selector);
                    break;
                case 4:
                    labels.add("微信朋友圈");
                    iconIds.add(ResourceIds.DrawableRes2.share_ic_wx_selector);
                    break;
                case 5:
                    // Weibo, QQ and QQ zone depend only on the FunctionConfig switches, not on the
                    // card.
                    if (FunctionConfig.isSupportWeiboShare()) {
                        labels.add("新浪微博");
                        iconIds.add(ResourceIds.DrawableRes2.share_ic_weibo_selector);
                    }
                    break;
                case 6:
                    if (FunctionConfig.isSupportQQShare()) {
                        labels.add("QQ好友");
                        iconIds.add(ResourceIds.DrawableRes2.share_ic_qq_selector);
                    }
                    break;
                case 7:
                    if (FunctionConfig.isSupportQQShare()) {
                        labels.add("QQ空间");
                        iconIds.add(ResourceIds.DrawableRes2.share_ic_qzone_selector);
                    }
                    break;
                case 8:
                    // Delete appears only for type-10 cards whose leaderRid in the click JSON
                    // equals the current role id, never with aid 41, and not when
                    // hideManageActions is set. A JSON parse error or a failing role lookup
                    // throws, is caught below, and the slot stays empty.
                    try {
                        if (cardType == 10
                                && new JSONObject(card.getCardClick()).optLong("leaderRid")
                                == BaseApplication.getCurrentUserRole(activity.getInterestId2()).getId()
                                && action.getAid() != 41) {
                            if (!hideManageActions) {
                                labels.add("删除");
                                iconIds.add(ResourceIds.DrawableRes2.share_ic_del_circle_selector);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 9:
                    try {
                        // The condition lists when report is skipped. Read inverted, report is
                        // offered for types 4, 9, 11 and 1000, for a type-10 card whose leaderRid
                        // is not the current role, for aid 36 or 38, and for an aid-41 card whose
                        // rid is not the current role. Example: for a type-10 card with leaderRid
                        // equal to the current role id, the type test no longer forces report,
                        // while slot 8 can add delete; the role lookups run only when the
                        // short-circuit reaches them.
                        if (cardType != 4
                                && cardType != 9
                                && (cardType != 10 || new JSONObject(card.getCardClick()).optLong("leaderRid")
                                == BaseApplication.getCurrentUserRole(activity.getInterestId2()).getId())
                                && cardType != 11
                                && cardType != 1000
                                && action.getAid() != 38
                                && action.getAid() != 36
                                && (action.getAid() != 41 || new JSONObject(card.getCardClick()).optLong("rid")
                                == BaseApplication.getCurrentUserRole(activity.getInterestId2()).getId())) {
                            break;
                        }
                        if (!hideManageActions && !PendingStore.isDefaultUser()) {
                            labels.add("举报");
                            iconIds.add(ResourceIds.DrawableRes2.share_ic_report_selector);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }


    /**
     * Dispatches on the icon id stored for the clicked cell, so each icon resource doubles as the
     * action key. Every branch dismisses the dialog, including the image-loading ones, which
     * dismiss before their background decode finishes and use the activity and card fields later.
     */
    protected void onShareOptionClick(int iconId) {
        if (iconId == ResourceIds.DrawableRes2.share_ic_favorite_selector) {
            // 收藏
            addToCollection(card, activity, null);
            dismissDialog();
        } else if (iconId == ResourceIds.DrawableRes2.share_ic_friend_selector) {
            // 发送给朋友
            Intent intent = new Intent(activity, ConversationChooseActivity.class);
            intent.putExtra("type", 8);
            // The conversation picker receives the whole card serialized as JSON.
            intent.putExtra("card_obj", GsonUtil.toJson(card));
            activity.startActivity(intent);
            dismissDialog();
        } else if (iconId == ResourceIds.DrawableRes2.share_ic_feed_selector) {
            // 分享到动态
            Intent intent = new Intent(activity, FeedPublishActivity.class);
            // The feed publisher gets the card JSON together with the prepared share URL.
            intent.putExtra("from", "from_card_share");
            intent.putExtra("type", 4);
            intent.putExtra("card_obj", GsonUtil.toJson(card));
            intent.putExtra("url", shareUrl);
            activity.startActivity(intent);
            dismissDialog();
        } else if (iconId == ResourceIds.DrawableRes2.share_ic_wx_selector) {
            // 分享到微信朋友圈
            shareToWeChat(1);
            dismissDialog();
        } else if (iconId == ResourceIds.DrawableRes2.share_ic_wechat_circle_selector) {
            // 分享到微信好友
            shareToWeChat(0);
            dismissDialog();
        } else if (iconId == ResourceIds.DrawableRes2.share_ic_weibo_selector) {
            // 分享到微博
            final String url = shareUrl;
            // With an image URL the decode runs off the main thread and the share happens in
            // onPostExecute; a null decode result falls back to the same 50 dp square placeholder
            // used when the card has no image.
            if (!TextUtils.isEmpty(card.getCardImage())) {
                activity.showProgress2();
                AsyncTask task = new AsyncTask() {
                    @Override
                    protected Object doInBackground(Object[] params) {
                        return decodeCardImage(params);
                    }

                    @Override
                    protected void onPostExecute(Object o) {
                        onBitmapLoaded((Bitmap) o);
                    }

                    protected Bitmap decodeCardImage(Object... objects) {
                        return BitmapUtils.decodeBitmap(card.getCardImage());
                    }

                    protected void onBitmapLoaded(Bitmap b) {
                        if (b == null) {
                            Bitmap orig = BitmapFactory.decodeResource(activity.getResources(), ResourceIds.DrawableRes2.ic_square);
                            Bitmap bitmap = Bitmap.createScaledBitmap(orig,
                                    ScreenUtils.dpToPx(50.0F), ScreenUtils.dpToPx(50.0F), true);
                            shareHelper.share(activity,
                                    card.getCardTitle(),
                                    card.getCardDescr(),
                                    bitmap,
                                    url);
                            activity.hideProgress();
                        } else {
                            activity.hideProgress();
                            shareHelper.share(activity,
                                    card.getCardTitle(),
                                    card.getCardDescr(),
                                    b,
                                    url);
                        }
                    }
                };
                // Started with no arguments; decodeCardImage ignores its parameters and reads the
                // card field directly.
                CommonUtils.executeTask(task, new Object[0]);
            } else {
                Bitmap orig = BitmapFactory.decodeResource(activity.getResources(), ResourceIds.DrawableRes2.ic_square);
                Bitmap bitmap = Bitmap.createScaledBitmap(orig,
                        ScreenUtils.dpToPx(50.0F), ScreenUtils.dpToPx(50.0F), true);
                orig.recycle();
                shareHelper.share(activity,
                        card.getCardTitle(),
                        card.getCardDescr(),
                        bitmap,
                        url);
            }
            dismissDialog();
        } else if (iconId == ResourceIds.DrawableRes2.share_ic_qq_selector) {
            // QQ and QQ zone take the image as a URL string, not a bitmap, so no decode or
            // progress indicator is needed.
            QqShare.shareToQq(activity,
                    shareUrl,
                    card.getCardTitle(),
                    card.getCardImage(),
                    null,
                    card.getCardDescr(),
                    null);
            dismissDialog();
        } else if (iconId == ResourceIds.DrawableRes2.share_ic_qzone_selector) {
            QqShare.shareToQzone(activity,
                    shareUrl,
                    card.getCardTitle(),
                    card.getCardImage(),
                    null,
                    card.getCardDescr(),
                    null);
            dismissDialog();
        } else if (iconId == ResourceIds.DrawableRes2.share_ic_del_circle_selector) {
            // 删除
            onDeleteCard();
            dismissDialog();
        } else if (iconId == ResourceIds.DrawableRes2.share_ic_report_selector) {
            reportCard();
            dismissDialog();
        }

    }

    /**
     * Clears the field after dismissing so repeated calls do nothing; a later show creates a fresh
     * Dialog.
     */
    protected void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Callback for collection add and remove, invoked only when the server reports success.
     */
    public interface OnActionDoneListener {
        void onActionDone();
    }

    /**
     * Sends a collect-add request with API type 12, the card wrapped as {"cardString": cardJson},
     * the current role as creator, and a unique key for the card. The key defaults to the current
     * time in milliseconds and is replaced for recognized cards: e.g. type 0 with aid 36 and
     * parameter {"id":5} gives "card_0_36_5", type 10 with click {"id":7} gives "card_10_7", and
     * aid 2 uses the hash of its raw parameter string. A parse error is caught and keeps the key
     * set before it.
     */
    public void addToCollection(CommonCard card, BaseActivity2 activity, final OnActionDoneListener listener) {
        CollectAddParam param = new CollectAddParam(BaseApplication.getAccessToken());
        param.setApiType(12);
        Map<String, String> map = new HashMap<>();
        map.put("cardString", GsonUtil.toJson(card));
        param.setApiCollectContent(new JSONObject(map).toString());
        param.setApiCollectCreatorId(BaseApplication.getCurrentUserRole(activity.getInterestId2()).getId());
        String uniqKey = String.valueOf(System.currentTimeMillis());
        try {
            if (card.getCardType() == 0) {
                OperateAction action = GsonUtil.gson.fromJson(card.getCardClick(),
                        OperateAction.class);
                if (action != null) {
                    switch (action.getAid()) {
                        case 36:
                            uniqKey = "card_0_36_" + new JSONObject(action.getP()).optLong("id");
                            break;
                        case 38:
                            uniqKey = "card_0_38_" + new JSONObject(action.getP()).optLong("id");
                            break;
                        case 45:
                            uniqKey = "card_0_45_" + new JSONObject(action.getP()).optString("id");
                            break;
                        case 39:
                            uniqKey = "card_0_39_" + new JSONObject(action.getP()).optLong("id");
                            break;
                        case 41:
                            uniqKey = "card_0_41_" + new JSONObject(action.getP()).optString("roomNo");
                            break;
                        case 37:
                            uniqKey = "card_0_37_" + new JSONObject(action.getP()).optString("id");
                            break;
                        case 2:
                            uniqKey = "card_0_2_" + action.getP().hashCode();
                            break;
                    }
                }
            } else {
                switch (card.getCardType()) {
                    case 10:
                        uniqKey = "card_10_" + new JSONObject(card.getCardClick()).optLong("id");
                        break;
                    case 9:
                        uniqKey = "card_9_" + new JSONObject(card.getCardClick()).optLong("id");
                        break;
                    case 11:
                        uniqKey = "card_11_" + new JSONObject(card.getCardClick()).optString("id");
                        break;
                    case 4:
                        uniqKey = "card_4_" + new JSONObject(card.getCardClick()).optLong("id");
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        param.setApiUniqKey(uniqKey);
        // The untyped response is cast to CollectAddResponse; on success a profile update is
        // broadcast, a confirmation toast is shown and the listener runs if one was given, while
        // the dialog's own favorite option passes null.
        activity.sendRequest(new ApiRequest(param, new MyResponseListener(activity){
            @Override
            public void onResponse(Object data) {
                onCollectAdded((CollectAddResponse) data);
            }

            public void onCollectAdded(CollectAddResponse response) {
                super.onResponse(response);

                if (response.isSuccess()) {
                    BroadcastSender.sendProfileUpdate();
                    CommonUtils.showToast(activity, "已保存到我的收藏");
                    if (listener != null) {
                        listener.onActionDone();
                    }
                }
            }
        }, new MyResponseErrorListener(activity) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
            }
        }));
    }


    /**
     * Recomputes the key with the same rules as addToCollection so, for the recognized card types,
     * the delete request names the entry that was added; other cards get a fresh timestamp key
     * here as well. On success a toast is shown and the listener runs, but no profile broadcast is
     * sent, unlike the add path.
     */
    public void removeFromCollection(CommonCard card, BaseActivity2 activity, final OnActionDoneListener listener) {
        String uniqKey = String.valueOf(System.currentTimeMillis());
        try {
            if (card.getCardType() == 0) {
                OperateAction action = GsonUtil.gson.fromJson(card.getCardClick(),
                        OperateAction.class);
                if (action != null) {
                    switch (action.getAid()) {
                        case 36:
                            uniqKey = "card_0_36_" + new JSONObject(action.getP()).optLong("id");
                            break;
                        case 38:
                            uniqKey = "card_0_38_" + new JSONObject(action.getP()).optLong("id");
                            break;
                        case 45:
                            uniqKey = "card_0_45_" + new JSONObject(action.getP()).optString("id");
                            break;
                        case 39:
                            uniqKey = "card_0_39_" + new JSONObject(action.getP()).optLong("id");
                            break;
                        case 41:
                            uniqKey = "card_0_41_" + new JSONObject(action.getP()).optString("roomNo");
                            break;
                        case 37:
                            uniqKey = "card_0_37_" + new JSONObject(action.getP()).optString("id");
                            break;
                        case 2:
                            uniqKey = "card_0_2_" + action.getP().hashCode();
                            break;
                    }
                }
            } else {
                switch (card.getCardType()) {
                    case 10:
                        uniqKey = "card_10_" + new JSONObject(card.getCardClick()).optLong("id");
                        break;
                    case 9:
                        uniqKey = "card_9_" + new JSONObject(card.getCardClick()).optLong("id");
                        break;
                    case 11:
                        uniqKey = "card_11_" + new JSONObject(card.getCardClick()).optString("id");
                        break;
                    case 4:
                        uniqKey = "card_4_" + new JSONObject(card.getCardClick()).optLong("id");
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        CollectDelParam param = new CollectDelParam(BaseApplication.getAccessToken());
        param.setApiUniqKey(uniqKey);
        activity.sendRequest(new ApiRequest(param, new MyResponseListener(activity) {
            @Override
            public void onResponse(Object o) {
                onCollectDeleted((ApiResponse) o);
            }

            public void onCollectDeleted(ApiResponse response) {
                super.onResponse(response);

                if (response.isSuccess()) {
                    CommonUtils.showToast(activity, "收藏已取消");
                    if (listener != null) {
                        listener.onActionDone();
                    }
                }
            }
        }, new MyResponseErrorListener(activity) {

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
            }
        }));
    }

    /**
     * Chooses the report type extra first by card type (10, 11, 12), then by action id (41, 38,
     * 36), with 3 for everything else, so a type-10 card never reaches the aid checks. A second
     * pass then overwrites id from the click JSON for card types 10, 9, 4, 1000 and 11. Example: a
     * type-10 card with click {"id":12} gets type 6 and id "12"; a type-12 card gets type 2 and an
     * empty id.
     */
    protected void reportCard() {
        Intent intent = new Intent(activity, InformActivity.class);
        OperateAction action = GsonUtil.gson.fromJson(card.getCardClick(),
                OperateAction.class);
        String id = "";
        if (card.getCardType() == 10) {
            intent.putExtra("type", 6);
        } else if (card.getCardType() == 11) {
            intent.putExtra("type", 1);
        } else if (card.getCardType() == 12) {
            intent.putExtra("type", 2);
        } else if (action.getAid() == 41) {
            // 直播卡片
            intent.putExtra("type", 5);
            try {
                JSONObject object = new JSONObject(action.getP());
                id = object.optString("roomNo");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (action.getAid() == 38) {
            intent.putExtra("type", 7);
            try {
                JSONObject object = new JSONObject(action.getP());
                id = object.optString("id");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (action.getAid() == 36) {
            intent.putExtra("type", 8);
            try {
                JSONObject object = new JSONObject(action.getP());
                id = object.optString("id");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            intent.putExtra("type", 3);
        }
        try {
            switch (card.getCardType()) {
                case 10:
                case 9:
                case 4:
                case 1000:
                    JSONObject jsonObject = new JSONObject(card.getCardClick());
                    // optLong returns 0 when "id" is absent, so such cards report the id "0"
                    // rather than an empty string.
                    id = jsonObject.optLong("id") + "";
                    break;
                case 11:
                    jsonObject = new JSONObject(card.getCardClick());
                    id = jsonObject.optString("id");
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        intent.putExtra("id", id);
        activity.startActivity(intent);
    }

    /**
     * Uses the same image strategy as the Weibo branch but shares through WeixinShare.shareWebpage
     * with the given scene. It reads the shareUrl field when the share actually runs, not when
     * this method is called.
     */
    protected void shareWithScene(final int scene) {
        // Progress is shown before branching. Both paths below hide it.
        activity.showProgress2();
        if (!TextUtils.isEmpty(card.getCardImage())) {
            AsyncTask task = new AsyncTask() {
                @Override
                protected Object doInBackground(Object[] params) {
                    return decodeCardImage(params);
                }

                @Override
                protected void onPostExecute(Object o) {
                    onBitmapLoaded((Bitmap) o);
                }

                protected Bitmap decodeCardImage(Object... objects) {
                    return BitmapUtils.decodeBitmap(card.getCardImage());
                }

                protected void onBitmapLoaded(Bitmap b) {
                    if (b == null) {
                        Bitmap orig = BitmapFactory.decodeResource(activity.getResources(), ResourceIds.DrawableRes2.ic_square);
                        Bitmap bitmap = Bitmap.createScaledBitmap(orig,
                                ScreenUtils.dpToPx(50.0F), ScreenUtils.dpToPx(50.0F), true);
                        orig.recycle();
                        WeixinShare.getInstance().shareWebpage(shareUrl,
                                card.getCardTitle(),
                                card.getCardDescr(),
                                bitmap,
                                scene);
                        activity.hideProgress();
                    } else {
                        activity.hideProgress();
                        WeixinShare.getInstance().shareWebpage(shareUrl,
                                card.getCardTitle(),
                                card.getCardDescr(),
                                b,
                                scene);
                    }
                }
            };
            CommonUtils.executeTask(task, new Object[0]);
        } else {
            // Without an image the placeholder is scaled to 50 dp square and shared synchronously
            // on the calling thread.
            Bitmap orig = BitmapFactory.decodeResource(activity.getResources(), ResourceIds.DrawableRes2.ic_square);
            Bitmap bitmap = Bitmap.createScaledBitmap(orig,
                    ScreenUtils.dpToPx(50.0F), ScreenUtils.dpToPx(50.0F), true);
            orig.recycle();
            WeixinShare.getInstance().shareWebpage(shareUrl,
                    card.getCardTitle(),
                    card.getCardDescr(),
                    bitmap,
                    scene);
            activity.hideProgress();
        }
    }

}
