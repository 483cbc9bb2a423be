/*
 * Routes a tapped content card or an operation action to the matching screen of this app, for the
 * cases the shared default handler leaves alone. Both entry points first offer the item to the
 * parent handler and only fall through to their own switch when it declines. Each branch reads its
 * parameters from a JSON string (the card's click payload or the action's parameter string),
 * builds the target screen's intent and starts it from the given activity. The boolean result
 * tells the caller whether the type or action id was recognised here, not whether a screen was
 * actually opened.
 */
package com.zenvolio.app.cardaction;

import android.content.Intent;
import android.text.TextUtils;

import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app.module.base.bnb.activity.BNBDetailActivity;
import com.zenvolio.app.module.base.bnb.activity.BnbPackageDetailActivity;
import com.zenvolio.app.module.base.order.activity.OutdoorsOrderConfirmActivity;
import com.zenvolio.app.module.outdoors.activity.EventInfoActivity;
import com.zenvolio.app.module.outdoors.activity.ModulePageActivity;
import com.zenvolio.app.module.outdoors.activity.OrderDetailActivity;
import com.zenvolio.app.module.outdoors.activity.OutDoorsStoreActivity;
import com.zenvolio.app.module.outdoors.activity.OutdoorOrderDetailActivity;
import com.zenvolio.app.module.outdoors.activity.OutdoorsActivity;
import com.zenvolio.app.module.outdoors.activity.OutdoorsDetailActivity;
import com.zenvolio.app.module.shopping.activity.GoodsDetailActivity;
import com.zenvolio.app.module.shopping.activity.GoodsListActivity;
import com.zenvolio.app.module.shopping.activity.GroupBuyActivity;
import com.zenvolio.app.module.shopping.activity.PanicBuyActivity;
import com.zenvolio.app.module.shopping.activity.SearchGoodsActivity;
import com.zenvolio.app.util.ToastHelper;
import com.zenvolio.app3023.R;
import com.zenvolio.core.activity.BaseActivity2;
import com.zenvolio.core.bean.CommonCard;
import com.zenvolio.core.bean.OperateAction;
import com.zenvolio.core.information.activity.InformationDetailActivity;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.action.DefaultActionHandler;
import com.zenvolio.core.video.activity.LiveListActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理本应用特有的卡片点击和操作动作的跳转
 */

public class CardActionHandler extends DefaultActionHandler {

    /**
     * Handles card types 9, 10 and 11 after the parent handler has declined the card. The result
     * stays true for these three types even if the click JSON fails to parse and nothing opens;
     * only unknown types return false, so the caller can try another fallback.
     */
    @Override
    public boolean handleCard(BaseActivity2 context, CommonCard card) {
        if (super.handleCard(context, card)){
            return true;
        }
        boolean had = true;
        switch (card.getCardType()) {
            case 9:
                try {
                    // Card type 9 opens the event info screen. A missing "id" in the click JSON
                    // gives 0 through optLong, so the screen still opens with id 0 and the card
                    // title as its heading.
                    JSONObject cardClick = new JSONObject(card.getCardClick());
                    long activity_id = cardClick.optLong("id");

                    Intent intent = new Intent(context, EventInfoActivity.class);
                    intent.putExtra("id", activity_id);
                    intent.putExtra("extra_title", card.getCardTitle());
                    context.startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // Card type 10 opens the outdoors detail screen in mode 2 with the numeric id turned
            // into text, so a missing id arrives as "0" rather than an empty string.
            case 10:
                try {
                    JSONObject cardClick = new JSONObject(card.getCardClick());
                    long id=cardClick.optLong("id");
                    OutdoorsDetailActivity.start(context,2,String.valueOf(id),card.getCardTitle(),0);
                }catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 11:
                // Card type 11 is the only card branch that checks for an empty payload first; it
                // opens the same detail screen in mode 1 and passes the id string unchanged, which
                // is "" when the key is absent.
                if(!TextUtils.isEmpty(card.getCardClick())){
                    try {
                        JSONObject cardClick = new JSONObject(card.getCardClick());
                        String id = cardClick.optString("id");
                        OutdoorsDetailActivity.start(context,1,id,card.getCardTitle(),0);
                    }catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
                had = false;
                break;
        }
        return had;
    }

    /**
     * Dispatches an operation action by its aid after the parent handler has declined it. Most
     * branches read the action's parameter string as JSON; those that check it with
     * TextUtils.isEmpty do nothing for an empty payload but still report the action as handled.
     * Only unknown aids, and case 44 with an unsupported order type, return false.
     */
    @Override
    public boolean handleAction(BaseActivity2 context, OperateAction action) {
        if (super.handleAction(context, action)){
            return true;
        }
        boolean had = true;
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        switch (action.getAid()) {
            // Action 20 mirrors card type 9, but the event id comes from "actId" and the heading
            // from the action's content, replaced by "" when null so the extra is never a null
            // string.
            case 20: {
                String p = action.getP();
                if (!TextUtils.isEmpty(p)) {
                    try {
                        JSONObject jsonObject = new JSONObject(p);
                        long actId = jsonObject.optLong("actId");
                        String con = action.getCon();
                        if (con == null) con = "";
                        Intent eventIntent = new Intent(context, EventInfoActivity.class);
                        eventIntent.putExtra("id", actId);
                        eventIntent.putExtra("extra_title", con);
                        context.startActivity(eventIntent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
            // Action 21 mirrors card type 10: outdoors detail in mode 2, with "actId" converted to
            // text (missing gives "0") and the action content as title.
            case 21: {
                String p = action.getP();
                if (!TextUtils.isEmpty(p)) {
                    try {
                        JSONObject jsonObject = new JSONObject(p);
                        long actId = jsonObject.optLong("actId");
                        String con = action.getCon();
                        if (con == null) con = "";
                        OutdoorsDetailActivity.start(context,2,String.valueOf(actId),con,0);
                    }catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
            // Action 22 mirrors card type 11: outdoors detail in mode 1 with the raw "articleId"
            // string, which is "" when absent.
            case 22: {//文章
                String p = action.getP();
                if (!TextUtils.isEmpty(p)) {
                    try {
                        JSONObject jsonObject = new JSONObject(p);
                        String articleId = jsonObject.optString("articleId");
                        String con = action.getCon();
                        if (con == null) con = "";
                        OutdoorsDetailActivity.start(context,1,articleId,con,0);
                    }catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            }

            // Action 24 sends moduleType 3 to the live list, which needs none of the other fields;
            // every other type, including a missing one read as 0, opens the generic module page
            // with iid, module id, type and name.
            case 24: {
                String p = action.getP();
                if (!TextUtils.isEmpty(p)) {
                    try {
                        JSONObject jsonObject = new JSONObject(p);
                        long iid = jsonObject.optLong("iid");
                        int moduleId = jsonObject.optInt("moduleId");
                        int moduleType = jsonObject.optInt("moduleType");
                        String moduleName = jsonObject.optString("moduleName");
                        if (moduleType == 3) {
                            context.startActivity(new Intent(context, LiveListActivity.class));
                        }else {//其它的模板跳转
                            Intent moduleIntent = new Intent(context, ModulePageActivity.class);
                            moduleIntent.putExtra("iid", iid);
                            moduleIntent.putExtra("module_id", moduleId);
                            moduleIntent.putExtra("module_type", moduleType);
                            moduleIntent.putExtra("module_name", moduleName);
                            context.startActivity(moduleIntent);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
            // Action 25 opens the order detail screen only for a positive "gid". The value read
            // from "rid" is passed on under the extra name "uids", and "sayhi" defaults to 0 when
            // absent.
            case 25: {
                String p = action.getP();
                if (!TextUtils.isEmpty(p)) {
                    try {
                        JSONObject jsonObject = new JSONObject(p);
                        long uids = jsonObject.optLong("rid");
                        long gid = jsonObject.optLong("gid");
                        String cid = jsonObject.optString("cid");
                        int sayHi = jsonObject.optInt("sayhi");
                        if (gid > 0) {
                            Intent orderIntent = new Intent(context, OrderDetailActivity.class);
                            orderIntent.putExtra("uids", uids);
                            orderIntent.putExtra("gid", gid);
                            orderIntent.putExtra("cid", cid);
                            orderIntent.putExtra("sayhi", sayHi);
                            context.startActivity(orderIntent);
                        } else if (gid>0) {
                            AppApplication.getRoleById(uids);
                            ToastHelper helper = new ToastHelper(context);
                            helper.setMessage("你在\"" + AppApplication.getUserRole(context.getInterestId2()).getInterest().getIname()
                                    + "\"收看\"" + AppApplication.getRoleById(uids).getInterestName() +
                                    "\"的消息，如需进行其他操作，请穿越到\"" + AppApplication.getRoleById(uids).getInterestName());
                            helper.showFor(6000L);

                        }else{
                            // Reached when "gid" is missing, zero or negative; the message text is
                            // built from the app's event name string resource, so it follows the
                            // current locale.
                            CommonUtils.showMessage(context, String.format("当前%s不存在",context.getString(R.string.company_event_name)));
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                }
                break;
            }

            // Action 26 opens the shop goods detail for "goodsId"; an absent key passes "" to the
            // intent factory.
            case 26: {//商城商品
                String p = action.getP();
                if (!TextUtils.isEmpty(p)) {
                    try {
                        JSONObject jsonObject = new JSONObject(p);
                        String goodsId = jsonObject.optString("goodsId");
                        context.startActivity(GoodsDetailActivity.createIntent(context, goodsId));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
            // Action 27 opens the goods list filtered by category and brand. Either id defaults to
            // 0 when absent, and both are always put into the intent, so the list screen receives
            // 0 for any filter not given.
            case 27: {// 商品以类型或品牌查找
                String p = action.getP();
                if (!TextUtils.isEmpty(p)) {
                    try {
                        JSONObject jsonObject = new JSONObject(p);
                        long typeId = jsonObject.optLong("typeId");
                        long brandId = jsonObject.optLong("brandId");
                        Intent goodsIntent = new Intent();
                        goodsIntent.putExtra("extra_brand_id", brandId);
                        goodsIntent.putExtra("extra_type_id", typeId);
                        goodsIntent.setClass(context, GoodsListActivity.class);
                        context.startActivity(goodsIntent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
            // Action 28 opens the outdoors category list for a module. Only "moduleId" is used,
            // and the cast keeps its low 32 bits, so ids are expected to fit in an int.
            case 28: {//外业类目列表
                String p = action.getP();
                if (!TextUtils.isEmpty(p)) {
                    try {
                        JSONObject jsonObject = new JSONObject(p);
                        long iid = jsonObject.optLong("iid");
                        long moduleId = jsonObject.optLong("moduleId");
                        long moduleType = jsonObject.optLong("moduleType");
                        context.startActivity(OutdoorsActivity.newIntent(context, (int) moduleId));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
            // Action 29 needs no parameters and just opens goods search.
            case 29: { //搜索商品
                context.startActivity(new Intent(context, SearchGoodsActivity.class));
                break;
            }
            // Action 30 is the template page jump, which also forwards a "tag" as FILTER_TAG. A
            // moduleType of 0, including a missing one, returns true at once without opening
            // anything.
            case 30: {//模板页面跳转
                String p = action.getP();
                if (!TextUtils.isEmpty(p)) {
                    try {
                        JSONObject jsonObject = new JSONObject(p);
                        long iid = jsonObject.optLong("iid");
                        int moduleId = jsonObject.optInt("moduleId");
                        int moduleType = jsonObject.optInt("moduleType");
                        String tag = jsonObject.optString("tag");
                        String moduleName = jsonObject.optString("moduleName");
                        if (moduleType == 0){
                            return true;
                        }
                        // Only types up to 16 other than 1, 2, 6 and 7 navigate. For example 5
                        // opens the module page and 3 opens the live list, while 6 or 20 open
                        // nothing yet still count as handled through the break.
                        if (moduleType <= 16
                                && moduleType != 1
                                && moduleType != 2
                                && moduleType != 6
                                && moduleType != 7) {
                            // Type 3 returns early so the generic module page below is not opened
                            // as well.
                            if (moduleType == 3) {
                                context.startActivity(new Intent(context, LiveListActivity.class));
                                return true;
                            }

                            //其它的模板跳转
                            Intent moduleIntent = new Intent(context, ModulePageActivity.class);
                            moduleIntent.putExtra("iid", iid);
                            moduleIntent.putExtra("module_id", moduleId);
                            moduleIntent.putExtra("module_type", moduleType);
                            moduleIntent.putExtra("module_name", moduleName);
                            moduleIntent.putExtra("FILTER_TAG",tag);
                            context.startActivity(moduleIntent);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
            // Action 32 opens the flash sale detail. getLong throws when "iid" or "discountId" is
            // missing or not numeric, so in that case the exception is caught and no screen opens.
            case 32: {//秒杀详情页
                String p = action.getP();
                try {
                    JSONObject jsonObject = new JSONObject(p);
                    context.startActivity(PanicBuyActivity.createIntent(context, jsonObject.getLong("iid"), jsonObject.getLong("discountId")));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
            // Action 33 needs no parameters and opens the outdoors store.
            case 33:
                context.startActivity(new Intent(context, OutDoorsStoreActivity.class));
                break;
            // Action 34 opens the group buy detail with the same two required keys as action 32;
            // missing either one means nothing opens.
            case 34: {//团购详情
                String p = action.getP();
                try {
                    JSONObject jsonObject = new JSONObject(p);
                    context.startActivity(GroupBuyActivity.newIntent(context, jsonObject.getLong("iid"), jsonObject.getLong("discountId")));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
            // Action 35 opens a shop order, looking up the current user's role id for the interest
            // "iid". The broad catch also swallows any runtime failure from that role lookup, so
            // the tap simply does nothing.
            case 35: {//商城订单
                String p = action.getP();
                try {
                    JSONObject jsonObject = new JSONObject(p);
                    long orderId = jsonObject.getLong("orderId");
                    long iid = jsonObject.getLong("iid");
                    // The shop module's OrderDetailActivity is written with its full name because
                    // the outdoors OrderDetailActivity imported above has the same simple name.
                    Intent ordersIntent = com.zenvolio.app.module.shopping.activity.OrderDetailActivity.newIntent(context, iid, AppApplication.getUserRole(iid).getId(), orderId);
                    context.startActivity(ordersIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }

            // Action 36 opens event info like action 20, but the title comes from the JSON "con"
            // field instead of the action content, and it adds type 1 to the intent.
            case 36: {//活动详情
                String p = action.getP();
                try {
                    JSONObject jsonObject = new JSONObject(p);
                    long id = jsonObject.optLong("id");
                    String con = jsonObject.optString("con");
                    Intent eventIntent = new Intent(context, EventInfoActivity.class);
                    eventIntent.putExtra("id", id);
                    eventIntent.putExtra("extra_title", con);
                    eventIntent.putExtra("type",1);
                    context.startActivity(eventIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            // Action 37 opens an information article; the id is kept as a string and is "" when
            // absent.
            case 37: {//资讯详情
                String p = action.getP();
                try {
                    JSONObject jsonObject = new JSONObject(p);
                    String id = jsonObject.optString("id");
                    Intent informationIntent = new Intent(context, InformationDetailActivity.class);
                    informationIntent.putExtra("information_id", id);
                    context.startActivity(informationIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            // Action 38 opens a homestay detail; a missing "id" is passed on as 0.
            case 38: {// 民宿详情
                String p = action.getP();
                try {
                    JSONObject jsonObject = new JSONObject(p);
                    long id = jsonObject.optLong("id", 0L);
                    BNBDetailActivity.start(id,context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            // Action 39 opens a homestay package detail, passing the current time in epoch
            // milliseconds as the third argument.
            case 39: {// 民宿套餐详情
                String p = action.getP();
                try {
                    JSONObject jsonObject = new JSONObject(p);
                    long id = jsonObject.optLong("id", 0L);
                    BnbPackageDetailActivity.start(context,id, System.currentTimeMillis());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            // Action 40 opens an outdoors activity order. Both "iid" and "id" are required through
            // getLong, and the user role id for that iid is looked up before the intent is built.
            case 40: {//外业活动订单
                String p = action.getP();
                try {
                    JSONObject jsonObject = new JSONObject(p);
                    long iid = jsonObject.getLong("iid");
                    long orderId = jsonObject.getLong("id");
                    context.startActivity(OutdoorOrderDetailActivity.newIntent(context, AppApplication.getUserRole(iid).getId(), iid, orderId));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            // Action 44 only launches order confirmation for order types 3 and 4, passing the
            // "keys" string and an empty last argument.
            case 44: {// 订单确认，仅处理订单类型 3 和 4
                try {
                    String p = action.getP();
                    JSONObject json = new JSONObject(p);
                    String key = json.optString("property");
                    String name = json.optString("property2");
                    int type = json.optInt("num");
                    int orderType = json.optInt("orderType");
                    String keys = json.optString("keys");
                    if (orderType == 3||orderType == 4){
                        OutdoorsOrderConfirmActivity.start(context,orderType,keys,"");
                    }else{
                        // Other order types return false so the action counts as unhandled, while
                        // a parse failure in this branch leaves the result true.
                        had =false;
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
            }
            // Any aid not listed here is reported as unhandled, so the caller can fall back to its
            // own behaviour.
            default:
                had = false;
                break;
        }
        return had;
    }
}
