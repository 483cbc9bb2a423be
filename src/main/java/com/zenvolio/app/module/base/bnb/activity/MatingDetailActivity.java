/*
 * Shows a package page in a bridge WebView and links it to native code through named handlers. The
 * page sends package JSON through "getH5Info", which is parsed into pack. After that, "h5Order"
 * opens order confirmation for that pack, and the share icon builds a card from it. Until the page
 * has sent valid info, ordering and sharing do nothing. The page URL is built from the intent's
 * packageId, startTime and endTime extras.
 */
package com.zenvolio.app.module.base.bnb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.zenvolio.app.module.base.bnb.bean.BnbPackBean;
import com.zenvolio.app.module.base.order.activity.BnbOrderConfirmActivity;
import com.zenvolio.app3023.R;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.bean.CommonCard;
import com.zenvolio.core.util.GsonUtil;
import com.zenvolio.core.jsbridge.BridgeCallback;
import com.zenvolio.core.jsbridge.BridgeHandler;
import com.zenvolio.core.jsbridge.MyBridgeWebView;
import com.zenvolio.core.share.CardShareDialogFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class MatingDetailActivity extends TitleBarActivity {


    private MyBridgeWebView webView;
    /**
     * Written only by the getH5Info handler and null until the page sends it; the order handler
     * and the share click both read it.
     */
    private BnbPackBean pack;

    /**
     * Registers the image-preview, info and order handlers; registerOrderHandler is the one that
     * registers "h5Order".
     */
    private void registerHandlers() {
        webView.addPreviewImagesHandler(this);
        registerInfoHandler();
        registerOrderHandler();
    }

    private void registerOrderHandler() {
        webView.registerHandler("h5Order", new BridgeHandler() {
            @Override
            public void handle(String data, BridgeCallback callback) {
                try {
                    if (pack != null) {
                        JSONObject jo = new JSONObject(data);
                        // optLong returns 0 when a key is absent, so a payload without times still
                        // opens confirmation, with startTime 0.
                        long startTime = jo.optLong("startTime");
                        long endTime = jo.optLong("endTime");
                        // Uses pack's id and num together with the page's startTime and a fixed
                        // count of 1.
                        BnbOrderConfirmActivity.startForPackage(MatingDetailActivity.this, pack.getId(),
                                startTime, 1, pack.getNum());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void registerInfoHandler() {
        webView.registerHandler("getH5Info", new BridgeHandler() {
            @Override
            public void handle(String data, BridgeCallback callback) {
                try {
                    // Empty data is ignored. A parse failure is caught before the assignment, so
                    // either way the previous pack is kept.
                    if (!TextUtils.isEmpty(data)) {
                        pack = GsonUtil.gson.fromJson(data, BnbPackBean.class);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onRightIconClick() {
        super.onRightIconClick();
        if (pack != null) {
            CommonCard commonCard = new CommonCard();
            commonCard.setCardType(0);
            commonCard.setCardTitle(pack.getName());
            // The description is the base price followed by "元", e.g. 268 gives "268元".
            commonCard.setCardDescr(pack.getBasePrice() + "元");
            commonCard.setCardImage(pack.getImage());
            // The payload nests the pack id as a JSON string inside "p", with "aid" 39.
            JSONObject jo = new JSONObject();
            JSONObject cardClick = new JSONObject();
            try {
                cardClick.put("id", pack.getId());
                jo.put("aid", 39);
                jo.put("p", cardClick.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            commonCard.setCardClick(jo.toString());
            CardShareDialogFactory.create().show(this, commonCard, true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle2("配套详情");
        setContentView(R.layout.activity_mating_detail);
        // webView must be found before registerHandlers, which calls methods on it.
        webView = (MyBridgeWebView) this.findViewById(R.id.webView);
        Intent intent = getIntent();
        // Missing extras become 0 in the query, e.g. packageId=0&s=0&e=0.
        String url = "https://m.shop.example/app/page?pid=package&packageId=" + intent.getLongExtra("packageId", 0)
                + "&s=" + intent.getLongExtra("startTime", 0) + "&e=" + intent.getLongExtra("endTime", 0);
        webView.loadUrl(url);
        registerHandlers();
    }
}
