package com.zenvolio.stub.server.routes;

import com.google.gson.JsonElement;
import com.zenvolio.stub.server.Call;
import com.zenvolio.stub.server.Handler;
import com.zenvolio.stub.server.Router;
import com.zenvolio.stub.server.Routes;
import com.zenvolio.stub.server.store.Store;

/**
 * What the splash screen (ImageFlashActivity) asks: the published release and the guide image.
 */
public class StartRoutes implements Routes {

    @Override
    public void register(Router router, final Store store) {
        // ImageFlashActivity.checkAppVersion: GET Url.APP_VERSION_URL, parsed as AppVersionV2
        // (a plain object: updateTip, updateTitle, url, versionCode, versionName, isForce).
        router.plain(AccountRoutes.API, "/ver.json", new Handler() {
            public JsonElement handle(Call call) {
                return store.release();
            }
        });
        // ImageFlashActivity.loadGuide: ProductService.queryGuide, GET /v1/guide on the mall host,
        // parsed as GuideData {code, message, data: {id, url, action, createTime, updateTime}};
        // data is absent while no guide is published.
        router.retrofit("mall", "/v1/guide", new Handler() {
            public JsonElement handle(Call call) {
                return store.guide();
            }
        });
    }
}
