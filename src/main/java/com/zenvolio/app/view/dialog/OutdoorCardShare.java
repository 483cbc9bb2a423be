/*
 * Adds outdoor behaviour to a card share dialog. It deletes mate and travel-note cards through API
 * requests, and builds share URLs from the card type and its JSON click payload when the
 * superclass gives none. For WeChat scene 1 it renders image posters instead of link shares.
 * Poster bitmaps are loaded and composed in a background AsyncTask using blocking Glide calls,
 * then passed to WeixinShare on the main thread with a 0.4-scale thumbnail. The inherited shareUrl
 * field may be rewritten by replaceCname before a poster encodes it as a QR code.
 */
package com.zenvolio.app.view.dialog;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.zenvolio.app.util.QrCodeUtils;
import com.zenvolio.app.module.shopping.activity.GoodsDetailActivity;
import com.zenvolio.app.network.restful.api.request.outdoors.ActivityNoteDelAppParam;
import com.zenvolio.app.network.restful.api.request.outdoors.ActivityNoteDelAppResponse;
import com.zenvolio.app.network.restful.api.request.outdoors.MateDeleteParam;
import com.zenvolio.app3023.R;
import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.activity.BaseActivity2;
import com.zenvolio.core.bean.OperateAction;
import com.zenvolio.core.pay.WeixinShare;
import com.zenvolio.core.share.CardShareDialog;
import com.zenvolio.core.image.glide.transform.GlideCircleTransform;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.BitmapUtils;
import com.zenvolio.core.util.GsonUtil;
import com.zenvolio.core.util.PendingStore;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.ApiResponse;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.network.restful.api.request.account.ArticleModule;
import com.zenvolio.core.network.restful.api.request.account.UserRole;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import java.util.Hashtable;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享
 */

public class OutdoorCardShare extends CardShareDialog {

    /**
     * Deletes the item behind the card according to its type. Type 10 reads a numeric id from the
     * click JSON and type 11 reads a string id; any other type does nothing. A missing id falls
     * back to the optLong or optString default and the request is still sent. Malformed click JSON
     * is caught and logged, and nothing is sent.
     */
    @Override
    protected void onDeleteCard() {
        try {
            if(card.getCardType()==10){ //删除搭伴
                deleteMate(new JSONObject(card.getCardClick()).optLong("id"), activity);
            }else if(card.getCardType()==11){ //删除游记
                deleteNote(new JSONObject(card.getCardClick()).optString("id"), activity);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * A non-empty URL from the superclass wins. Otherwise the URL comes from the card type, and
     * for operating cards (type 0) from the OperateAction aid and its nested JSON string p.
     * Unlisted types or aids leave str as the superclass returned it, and so does any parse
     * failure, which is only logged. Example: type 10 with click {"id":5} yields the mate page URL
     * ending aid=5&ver=4.
     */
    @Override
    protected String buildShareUrl() {
        String str = super.buildShareUrl();
        if(!TextUtils.isEmpty(str)){
            return str;
        }
        // Looked up once and read only by the travel-note case.
        UserRole role = BaseApplication.getCurrentUserRole(activity.getInterestId2());
        try {
            if(card.getCardType()==0 ){ //运营卡片
                // The click JSON is mapped onto OperateAction, whose p field is itself a JSON
                // string that each case below parses again.
                OperateAction action = GsonUtil.gson.fromJson(card.getCardClick(), OperateAction.class);
                if(action!=null){
                    switch (action.getAid()){
                        case 26: //商品详情
                            // Goods URLs are delegated to GoodsDetailActivity together with the
                            // current user role.
                            str= GoodsDetailActivity.buildShareUrl(new JSONObject(action.getP()).optString("goodsId"), BaseApplication.getCurrentUserRole(activity.getInterestId2()));
                            break;
                        case 36: //活动
                            str = "http://m.share-host.example/app/page?pid=sact&aid="+new JSONObject(action.getP()).optLong("id") + "&ver=4";
                            break;
                        case 37: //资讯
                            str = "http://m.share-host.example/app/page?pid=news&aid="+new JSONObject(action.getP()).optString("id") + "&ver=4";
                            break;
                        case 38: //民宿
                            str = "http://m.share-host.example/app/page?pid=bnb&bnbId="+new JSONObject(action.getP()).optLong("id");
                            break;
                        case 39: //套餐
                            str = "http://m.share-host.example/app/page?pid=package&packageId="+new JSONObject(action.getP()).optLong("id");
                            break;
                    }
                }

            }else{
                switch (card.getCardType()){
                    case 9: // 活动
                        // The click JSON is parsed twice, once for id and once for uiid; a missing
                        // key gives 0 from optLong.
                        str =  "http://m.share-host.example/app/page?pid=act&aid="+new JSONObject(card.getCardClick()).optLong("id")+"&uiid="+new JSONObject(card.getCardClick()).optLong("uiid") + "&ver=4";
                        break;
                    case 10: // 搭伴
                        str =  "http://m.share-host.example/app/page?pid=mate&aid="+new JSONObject(card.getCardClick()).optLong("id") + "&ver=4";
                        break;
                    case 11: // 游记
                        // Needs a current user role; without one str keeps the value the
                        // superclass returned.
                        str =  role!=null?String.format("http://m.share-host.example/app/page?pid=note&aid=%s", new JSONObject(card.getCardClick()).optString("id"), String.valueOf(role.getId())) + "&ver=4":str;
                        break;
                    case 2000:// 店铺
                        JSONObject json = new JSONObject(card.getCardClick());
                        // rid and iid are read with opt, so a missing key becomes the text "null"
                        // through String.valueOf before URL encoding.
                        str = "http://m.share-host.example/app/page?pid=myshop&rid=" + CommonUtils.encodeParam(String.valueOf(json.opt("rid"))) + "&iid=" + CommonUtils.encodeParam(String.valueOf(json.opt("iid")));
                        break;
                    case 2001:// 邀请卡片
                        json = new JSONObject(card.getCardClick());
                        str = "http://m.share-host.example/app/page?pid=invite&rid=" + CommonUtils.encodeParam(String.valueOf(json.opt("rid"))) + "&iid=" + CommonUtils.encodeParam(String.valueOf(json.opt("iid")));
                        break;
                    case 2002:
                        // Types 2002 and 2003 carry a ready-made URL in the payload.
                        str = new JSONObject(card.getCardClick()).optString("url");
                        break;
                    case 2003:
                        str = new JSONObject(card.getCardClick()).optString("url");
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Scene 1 selects image sharing. Goods operating cards (aid 26) always get the goods poster.
     * Activity, mate and note cards get the random-background poster when
     * CommonUtils.randomHit(1L, 7) reports a hit, and a plain link otherwise. Every other scene or
     * type goes to shareWithScene. Before either poster, replaceCname rewrites shareUrl, so the QR
     * code carries the rewritten URL.
     */
    @Override
    protected void shareToWeChat(int scene) {
        try {
            if(card.getCardType() == 0 ){ //运营卡片
                OperateAction action = GsonUtil.gson.fromJson(card.getCardClick(), OperateAction.class);
                if(action!=null && action.getAid()==26 && scene==1){ //商品
                    replaceCname();
                    shareBitmap(scene);
                }else{
                    shareWithScene(scene);
                }
            }else if((card.getCardType()==9 ||card.getCardType()==10 || card.getCardType()==11) && scene==1){ //活动、搭伴、游记
                replaceCname();
                if(CommonUtils.randomHit(1L, 7)){ //分享海报
                    sharePoster(scene);
                }else{ //分享普通链接样式
                    shareWithScene(scene);
                }
            }else{ //其余的分享普通链接样式
                shareWithScene(scene);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 替换链接中的cname
     */
    private void replaceCname(){
        // Only the last query parameter is examined. If its key is cname, every occurrence of its
        // value in the URL is replaced by the app_name string, so ...&cname=abc becomes ...&cname=
        // followed by the app name. A trailing "cname=" with no value splits into one element, and
        // the resulting index exception is caught, leaving shareUrl unchanged.
        try {
            String[] urlArray = shareUrl.split("&");
            String[] cname = urlArray[urlArray.length-1].split("=");
            if("cname".equals(cname[0])){
                shareUrl = shareUrl.replace(cname[1], BaseApplication.getContext().getString(R.string.app_name));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 分享单独的一张图片
     * @param scene
     */
    private void shareBitmap(int scene) {
        // The progress shown here is hidden in showResult, which runs on the main thread after the
        // background work.
        activity.showProgress2();
        CommonUtils.executeTask(new AsyncTask<Object, Object, Bitmap[]>() {
            @Override
            protected void onPostExecute(Bitmap[] result) {
                showResult(result);
            }

            @Override
            protected Bitmap[] doInBackground(Object... params) {
                // Runs off the main thread because buildShareBitmap blocks on Glide futures.
                return generateBitmaps(params);
            }

            // Both slots must be filled; generateBitmaps leaves them null when composing failed,
            // so a failure shows a toast instead of sharing.
            protected void showResult(Bitmap[] result) {
                super.onPostExecute(result);
                activity.hideProgress();
                if (result == null||result[1]==null||result[0]==null) {
                    CommonUtils.showToast(activity, "分享失败");
                    return;
                }
                WeixinShare.getInstance().shareImage(result[0], result[1], scene);
            }

            // Slot 0 is a 0.4-scale copy used as the thumbnail and slot 1 is the full poster. For
            // example, a 1080x1700 poster gives a 432x680 thumbnail.
            protected Bitmap[] generateBitmaps(Object... params) {
                Bitmap[] b = new Bitmap[2];
                Bitmap bitmap = buildShareBitmap();
                if(bitmap!=null) {
                    Matrix matrix=new Matrix();
                    matrix.setScale(0.4f,0.4f);
                    b[0] = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
                    b[1]=bitmap;
                }
                return b;
            }
        });
    }

    /**
     * 合成需分享的图片
     * @return
     */
    private Bitmap buildShareBitmap() {
        Bitmap picBitmap;
        Bitmap headBitmap;
        Bitmap shareBitmap = null;
        try {
            // get() blocks until Glide delivers the 880x880 target, so this method must not run on
            // the main thread.
            picBitmap = Glide.with(activity).load(CommonUtils.buildImageUrl(card.getCardImage(), 880, 880))
                    .asBitmap().into(880, 880).get();
            // The default user gets a plain white 136x136 square instead of a downloaded avatar.
            if(PendingStore.isDefaultUser()){
                headBitmap = Bitmap.createBitmap(136, 136, Bitmap.Config.RGB_565);
                Canvas canvas = new Canvas(headBitmap);
                canvas.drawColor(Color.parseColor("#ffffff"));
            }else {
                headBitmap = Glide.with(activity).load(CommonUtils.buildImageUrl(BaseApplication.getCurrentUserRole(activity.getInterestId2()).getImgPath(), 136, 136))
                        .asBitmap().into(136, 136).get();
            }
            // Both branches are cropped round, so drawPoster always receives a round avatar.
            headBitmap = BitmapUtils.toRoundBitmap(headBitmap);
            Hashtable<EncodeHintType, Object> h = new Hashtable<EncodeHintType, Object>();
            // 二维码容错率
            h.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L);
            // Keeps the quiet zone around the QR code to one module.
            h.put(EncodeHintType.MARGIN, 1);
            Bitmap qrBitmap = new BarcodeEncoder().encodeBitmap(shareUrl,
                    BarcodeFormat.QR_CODE, 320, 320, h);
            // Goods data sits in the click JSON's p string. goodsRealPrice is read with getString,
            // so a missing price throws, is caught, and the method returns null.
            JSONObject cardclick = new JSONObject(card.getCardClick());
            String p= cardclick.optString("p");
            JSONObject jsonObject=new JSONObject(p);
            String goodsRecommend = jsonObject.optString("goodsRecommend");
            String goodsRealPrice = jsonObject.getString("goodsRealPrice");
            if(goodsRecommend==null) goodsRecommend="";
            // The nickname comes from the current user role; drawPoster uses it only for
            // non-default users.
            shareBitmap=drawPoster(headBitmap,picBitmap,qrBitmap, BaseApplication.getCurrentUserRole(activity.getInterestId2()).getNickname(),goodsRecommend,card.getCardTitle(),goodsRealPrice);
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (WriterException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null after any caught failure, which the caller turns into a failure toast.
        return shareBitmap;
    }

    /**
     * 生成要分享的商品海报
     * @param avatar 头像
     * @param cardImage 卡片图片
     * @param qrCode 二维码
     * @param nickname 推荐商品的人的昵称
     * @param title 推荐语
     * @param content 商品标题
     * @param price 商品价格
     * @return
     */
    private Bitmap drawPoster(Bitmap avatar,Bitmap cardImage,Bitmap qrCode, String nickname,String title,String content,String price) {
        // Draws on a fixed 1080x1700 white canvas. Every canvas.translate below adds to the
        // previous ones, so positions are cumulative. With the 136-pixel avatar, the
        // recommendation text starts at (266,130). The next translate moves the origin to
        // (100,242), where the 880-pixel image fills up to y=1122. Price and QR code then start at
        // y=1172, the title at 1260, and the three hint lines at 1340, 1398 and 1456.
        Bitmap bitmap=Bitmap.createBitmap(1080,1700, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.parseColor("#ffffff"));
        canvas.drawBitmap(avatar,100,40, new Paint());
        Paint paint=new Paint();
        paint.setColor(activity.getResources().getColor(R.color.new_black));
        paint.setTextSize(44);
        if(PendingStore.isDefaultUser()){
            // Baseline at y=94, placed 30 pixels right of the avatar, which is drawn at (100,40).
            canvas.drawText("推荐",100+avatar.getWidth()+30,94,paint);
        }else {
            canvas.drawText(nickname + " 的推荐", 100 + avatar.getWidth() + 30, 94, paint);
        }
        TextPaint textPaint=new TextPaint();
        textPaint.setTextSize(36);
        textPaint.setColor(activity.getResources().getColor(R.color.new_black));
        // Titles longer than 34 characters are cut to 34 plus an ellipsis before wrapping in the
        // 710-pixel-wide layout.
        if(title.length()>34){
            title=title.substring(0,34)+"...";
        }
        StaticLayout staticLayout=new StaticLayout("推荐语: "+title,textPaint,710, Layout.Alignment.ALIGN_NORMAL,1.0f,0.0f,true);
        canvas.translate(100+avatar.getWidth()+30,130);
        staticLayout.draw(canvas);
        // The offset -(100+avatarWidth)+70 cancels the earlier x shift except for 100 pixels, so
        // the image starts at the avatar's left edge.
        canvas.translate(-(100+avatar.getWidth())+70,112);
        Matrix matrix=new Matrix();
        // The two scale factors differ when the source is not square, so the image always ends up
        // exactly 880x880 and may be stretched.
        matrix.setScale(880f/cardImage.getWidth(),880f/cardImage.getHeight());
        cardImage=Bitmap.createBitmap(cardImage, 0, 0, cardImage.getWidth(),
                cardImage.getHeight(), matrix, false);
        canvas.drawBitmap(cardImage,0,0,new Paint());

        // Leaves a 50-pixel gap below the image, which ends at y=1122, before the price row.
        canvas.translate(0,930);
        textPaint.setTextSize(48);
        textPaint.setColor(Color.parseColor("#d6a21a"));
        StaticLayout priceLayout=new StaticLayout("\uffe5 "+price,textPaint,710, Layout.Alignment.ALIGN_NORMAL,1.0f,0.0f,true);
        priceLayout.draw(canvas);

        // Drawn relative to the translated origin, so the 320-pixel QR code sits at absolute x 660
        // to 980, aligned with the image's right edge.
        canvas.drawBitmap(qrCode,560,0,new Paint());

        canvas.translate(0,88);
        textPaint.setTextSize(40);
        textPaint.setColor(activity.getResources().getColor(R.color.new_black));
        // Product titles are cut to 12 characters plus an ellipsis so they fit left of the QR
        // code.
        if(content.length()>12){
            content=content.substring(0,12)+"...";
        }
        StaticLayout contentLayout=new StaticLayout(content,textPaint,710, Layout.Alignment.ALIGN_NORMAL,1.0f,0.0f,true);
        contentLayout.draw(canvas);

        canvas.translate(0,80);
        textPaint.setTextSize(36);
        textPaint.setColor(activity.getResources().getColor(R.color.shopping_gray_text));
        StaticLayout hintLayout1=new StaticLayout("购买请长按图片",textPaint,710, Layout.Alignment.ALIGN_NORMAL,1.0f,0.0f,true);
        hintLayout1.draw(canvas);
        // Each hint line is moved down 58 pixels with the same 36-pixel text, so the three lines
        // stack evenly.
        canvas.translate(0,58);
        StaticLayout hintLayout2=new StaticLayout("选择识别二维码",textPaint,710, Layout.Alignment.ALIGN_NORMAL,1.0f,0.0f,true);
        hintLayout2.draw(canvas);
        canvas.translate(0,58);
        StaticLayout hintLayout3=new StaticLayout("即可打开产品购买界面",textPaint,710, Layout.Alignment.ALIGN_NORMAL,1.0f,0.0f,true);
        hintLayout3.draw(canvas);
        return bitmap;
    }

    /**
     * 分享海报
     * @param scene
     */
    private void sharePoster(int scene){
        // Progress is hidden at the end of showResult on both the success and failure paths.
        activity.showProgress2();
        CommonUtils.executeTask(new AsyncTask<Object, Object, Bitmap[]>() {
            @Override
            protected void onPostExecute(Bitmap[] result) {
                showResult(result);
            }

            @Override
            protected Bitmap[] doInBackground(Object... params) {
                return generateBitmaps(params);
            }

            protected void showResult(Bitmap[] result) {
                // Fills the blank bitmap in result[0] in place, then shares it with a 0.4-scale
                // thumbnail. The click JSON must contain name and time, since getString throws
                // without them. That exception is caught and logged, nothing is shared, and the
                // progress is still hidden.
                super.onPostExecute(result);
                if(result!=null && result.length>0){
                    try {
                        JSONObject jsonObject = new JSONObject(card.getCardClick());
                        // Passed on as the last text line; for notes, drawCardContent treats it as
                        // a view count.
                        String remaining = jsonObject.optString("address");
                        String userNickname = jsonObject.getString("name");
                        drawCardContent(result[0],card.getCardType(),activity.getString(R.string.app_name),card.getCardTitle(),userNickname,result[1],result[2],result[3],result[4],jsonObject.getString("time"),remaining);
                        Bitmap bitmap = result[0];
                        Matrix matrix=new Matrix();
                        matrix.setScale(0.4f,0.4f);
                        Bitmap thumbBmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
                        WeixinShare.getInstance().shareImage(thumbBmp, bitmap, scene);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else{
                    CommonUtils.showToast(activity, "分享失败");
                }
                activity.hideProgress();
            }

            // Returns five bitmaps in a fixed order: blank poster, card image, round avatar, QR
            // code, background. This matches the indices showResult passes to drawCardContent.
            // Interrupted or failed Glide loads and a missing leaderImgUrl return null, which
            // triggers the failure toast.
            protected Bitmap[] generateBitmaps(Object... params) {
                try {
                    Bitmap cardImage = Glide.with(activity).load(card.getCardImage())
                            .asBitmap().centerCrop().into(640, 1008).get(); //卡片图片
                    String leaderImgUrl = new JSONObject(card.getCardClick()).getString("leaderImgUrl");
                    Bitmap headBitmap = Glide.with(activity).load(CommonUtils.buildImageUrl(leaderImgUrl, 100, 100))
                            .asBitmap().transform(new GlideCircleTransform(activity)).into(100, 100).get(); //头像
                    // The 640x1008 size matches the card image target and the size drawCardContent
                    // measures the layout with.
                    Bitmap bitmap=Bitmap.createBitmap(640, 1008, Bitmap.Config.RGB_565);  //最终海报图片
                    Bitmap qrBitmap = QrCodeUtils.createQrCode(shareUrl,190); //二维码
                    int[] imgs=new int[]{R.drawable.outdoor_share_bg_1,R.drawable.outdoor_share_bg_2,R.drawable.outdoor_share_bg_3,R.drawable.outdoor_share_bg_4,R.drawable.outdoor_share_bg_5};
                    // nextInt(5) yields an index from 0 to 4, choosing one of the five drawables
                    // with equal chance.
                    int random=new Random().nextInt(5);
                    Bitmap bgBitmap = Glide.with(activity).load(imgs[random])
                            .asBitmap().centerCrop().into(640, 1008).get(); //随机背景图片
                    return new Bitmap[]{bitmap,cardImage,headBitmap,qrBitmap,bgBitmap};
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return null;
            }
        });
    }

    /**
     * 生成海报
     * @param bitmap
     * @param cardType
     * @param appName
     * @param title
     * @param name
     * @param cardBitmap
     * @param headBitmap
     * @param qrBitmap
     * @param time
     * @param remaining
     */
    private void drawCardContent(Bitmap bitmap,int cardType, String appName,String title,String name,Bitmap cardBitmap,Bitmap headBitmap,Bitmap qrBitmap,Bitmap bgBitmap,String time,String remaining) {
        // Renders an inflated layout offscreen. Its views are filled, measured, laid out and drawn
        // onto a Canvas wrapping the given bitmap, so the bitmap is changed in place. The view is
        // inflated with attachToRoot false and never added to the window.
        Canvas canvas = new Canvas(bitmap);
        View view = activity.getLayoutInflater().inflate(R.layout.item_outdoor_share_layout, activity.getContentLayout(), false);
        TextView tv_app_type = (TextView) view.findViewById(R.id.tv_app_type);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
        TextView tv_qr_code = (TextView) view.findViewById(R.id.tv_qr_code);
        TextView tv_time = (TextView) view.findViewById(R.id.tv_time);
        TextView tv_remaining = (TextView) view.findViewById(R.id.tv_address);
        ImageView iv_bg = (ImageView) view.findViewById(R.id.iv_outdoor_bg);
        ImageView iv_head_bg = (ImageView) view.findViewById(R.id.iv_title_bg);
        ImageView iv_head = (ImageView) view.findViewById(R.id.iv_user_img);
        ImageView iv_qr_code = (ImageView) view.findViewById(R.id.iv_qr_code);
        String module="", nameTips="";
        // Takes the name of the first module whose type equals the card type. If none matches,
        // module stays empty and the labels read like "appName·" and "看我的". A missing current user
        // role throws here; sharePoster catches it, so nothing is shared.
        List<ArticleModule> modules = BaseApplication.getCurrentUserRole(activity.getInterestId2()).getInterest().getModules();
        for (ArticleModule articleModule : modules) {
            if(articleModule.getModuleType()==cardType){
                module=articleModule.getModuleName();
                break;
            }
        }
        if(cardType==11){ //游记
            nameTips="by";
            Drawable see_count = activity.getResources().getDrawable(R.drawable.icon_see_count);
            // 这一步必须要做,否则不会显示.
            see_count.setBounds(0, 0, see_count.getIntrinsicWidth(),see_count.getIntrinsicHeight());
            tv_remaining.setCompoundDrawables(see_count, null, null, null);
            // A count of "0" hides the row; any other value gets the 次浏览 suffix.
            if("0".equals(remaining)){ //浏览次数为0的不显示
                tv_remaining.setVisibility(View.GONE);
            }else{
                remaining+="次浏览";
            }
        }else if(cardType==10){ //搭伴
            // Only card types 9, 10 and 11 set nameTips; any other type leaves it empty, so the
            // name line starts with ": ".
            nameTips="发起者";
        }else if(cardType==9){ //活动
            nameTips="领队";
        }
        tv_app_type.setText(appName + "·" + module);
        tv_title.setText(title);
        tv_name.setText(nameTips + ": " + name);
        tv_qr_code.setText("看我的"+module);
        tv_time.setText(time);
        tv_remaining.setText(remaining);
        iv_bg.setImageBitmap(cardBitmap);
        iv_head_bg.setImageBitmap(bgBitmap);
        iv_head.setImageBitmap(headBitmap);
        iv_qr_code.setImageBitmap(qrBitmap);
        // The raw numbers are used as measure specs whose mode bits are zero, which means
        // UNSPECIFIED with sizes 640 and 1008. layout then uses whatever size the view measured.
        view.measure(640, 1008);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.draw(canvas);
    }

    /**
     * 删除搭伴
     * @param mateId
     */
    public static void deleteMate(long mateId, final BaseActivity2 activity) {
        // Builds a mate delete request from the access token, the current role's interest and role
        // ids, and the user id. On success it shows a toast, sets RESULT_OK and finishes the
        // hosting activity. A current user role must exist or building the parameters throws.
        // Errors are handled by MyResponseErrorListener, whose override here only calls the
        // superclass.
        MateDeleteParam param = new MateDeleteParam(
                BaseApplication.getAccessToken());
        param.setApiMateId(mateId);
        param.setApiIid(BaseApplication.getCurrentUserRole(
                activity.getInterestId2()).getInterestId());
        param.setApiRid(BaseApplication.getCurrentUserRole(
                activity.getInterestId2()).getId());
        param.setApiUid(BaseApplication.getUserId());
        ApiRequest request = new ApiRequest(param,
                new MyResponseListener<ApiResponse>(activity) {
                    @Override
                    public void onResponse(ApiResponse response) {
                        super.onResponse(response);
                        if (response.isSuccess()) {
                            CommonUtils.showToast(activity, "删除成功");
                            activity.setResult(Activity.RESULT_OK);
                            activity.finish();
                        }
                    }
                }, new MyResponseErrorListener(activity) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
            }
        });
        activity.sendRequest(request);
    }

    /**
     * 删除游记
     * @param noteId 游记id
     */
    public static void deleteNote(String noteId, final BaseActivity2 activity) {
        // Same flow as deleteMate, using the note delete parameter with a string note id and no
        // user id. Success likewise shows a toast, sets RESULT_OK and finishes the activity passed
        // in.
        ActivityNoteDelAppParam param = new ActivityNoteDelAppParam(
                BaseApplication.getAccessToken());
        param.setApiIid(BaseApplication.getCurrentUserRole(
                activity.getInterestId2()).getInterestId());
        param.setApiRid(BaseApplication.getCurrentUserRole(
                activity.getInterestId2()).getId());
        param.setApiNoteId(noteId);
        ApiRequest request = new ApiRequest(param,
                new MyResponseListener<ActivityNoteDelAppResponse>(activity) {
                    @Override
                    public void onResponse(
                            ActivityNoteDelAppResponse response) {
                        super.onResponse(response);
                        if (response.isSuccess()) {
                            CommonUtils.showToast(activity, "删除成功");
                            activity.setResult(Activity.RESULT_OK);
                            activity.finish();
                        }
                    }
                }, new MyResponseErrorListener(activity) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
            }
        });
        activity.sendRequest(request);
    }


}
