/*
 * Extends BridgeWebClient with named handlers that let page script ask the app for app and user
 * details and trigger native actions: a map, an image preview, login or closing the page. Every
 * constructor calls initHandlers, which registers getAppInfo and getUserInfoByIid for any context,
 * but getUserInfo and login only for a BaseActivity2 context. The map, preview and pageNotExist
 * handlers exist only after their public add methods are called. The three info handlers reply
 * with JSON strings through the callback; the action handlers never reply.
 */
package com.zenvolio.core.jsbridge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.ResourceIds;
import com.zenvolio.core.activity.BaseActivity2;
import com.zenvolio.core.activity.MapShowActivity;
import com.zenvolio.core.bean.Location;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.DateUtil;
import com.zenvolio.core.util.PackageUtil;
import com.zenvolio.core.util.PrefsUtil;
import com.zenvolio.core.network.restful.api.request.account.UserRole;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 桥接h5的js代码和原生操作
 */
public class MyBridgeWebView extends BridgeWebClient {

    public MyBridgeWebView(Context context) {
        super(context);
        initHandlers(context);
    }

    public MyBridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHandlers(context);
    }

    public MyBridgeWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initHandlers(context);
    }

    private void initHandlers(Context context) {
        addAppInfoHandler();
        addUserInfoByIidHandler();
        // The role is looked up once here from getInterestId2, so getUserInfo keeps answering with
        // that same role object later. Any other kind of context only gets a toast, and neither
        // user handler is registered.
        if (context instanceof BaseActivity2) {
            addUserInfoHandler(BaseApplication.getCurrentUserRole(((BaseActivity2) context).getInterestId2()));
            addLoginHandler(BaseApplication.getCurrentUserRole(((BaseActivity2) context).getInterestId2()));
        } else {
            CommonUtils.showToast(context, "参数错误");
        }
    }

    /**
     * 添加获取app信息的handler,其中的信息来源于app
     */
    private void addAppInfoHandler() {
        this.registerHandler("getAppInfo", new BridgeHandler() {

            @Override
            public void handle(String data, BridgeCallback callback) {
                JSONObject jsonObject = new JSONObject();
                try {
                    // success is set to 1 before the details are gathered. If anything below
                    // throws, the catch still lets the callback send {"success":1} with appInfo
                    // missing.
                    jsonObject.put("success", 1);
                    JSONObject info = new JSONObject();
                    info.put("os", "android");
                    PackageInfo pinfo = PackageUtil.getPackageInfo(BaseApplication.getContext());
                    info.put("version", pinfo.versionName);
                    // getColor yields a packed ARGB int. For an opaque 0xFF2196F3, toHexString
                    // gives ff2196f3 and substring(2) drops the alpha pair, leaving 2196f3.
                    String color = Integer.toHexString(MyBridgeWebView.this.getResources().getColor(ResourceIds.ColorRes2.blue)).substring(2);
                    info.put("color", color);

                    jsonObject.put("appInfo", info);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                callback.onCallBack(jsonObject.toString());
            }
        });

    }


    /**
     * 添加获取当前用户信息的handler,其中的信息来源于app
     */
    private void addUserInfoHandler(final UserRole role) {
        this.registerHandler("getUserInfo", new BridgeHandler() {

            @Override
            public void handle(String data, BridgeCallback callback) {
                JSONObject jsonObject = new JSONObject();
                try {
                    // With no role the reply is just {"success":0}, returned early without any
                    // user fields.
                    if (role == null) {
                        jsonObject.put("success", 0);
                        callback.onCallBack(jsonObject.toString());
                        return;
                    }
                    jsonObject.put("success", 1);
                    JSONObject info = new JSONObject();
                    info.put("nick_name", role.getNickname());
                    info.put("iid", role.getInterestId());
                    info.put("rid", role.getId());
                    info.put("headImg", role.getImgPath());
                    info.put("sex", role.getSex());
                    info.put("uid", BaseApplication.getUserId());
                    // The stored login name is sent as mobile only when it is non-empty and passes
                    // DateUtil.isValid; otherwise the key is absent.
                    String username = PrefsUtil.getString3("login_username", null);
                    if (!TextUtils.isEmpty(username) && DateUtil.isValid(username)) {
                        info.put("mobile", username);
                    }
                    jsonObject.put("userInfo", info);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Also reached after a JSONException, so the reply may carry success 1 with no
                // userInfo.
                callback.onCallBack(jsonObject.toString());
            }
        });
    }

    /**
     * 通过iid获取user信息
     */
    private void addUserInfoByIidHandler() {
        this.registerHandler("getUserInfoByIid", new BridgeHandler() {
            @Override
            public void handle(String data, BridgeCallback callback) {
                // Data {"iid":123} yields {"result":1,"rid":…,"uid":…} when a role exists for 123,
                // and {"result":0} otherwise. Empty data sends no callback at all.
                if (!TextUtils.isEmpty(data)) {
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        long iid = jsonObject.getLong("iid");
                        UserRole role = BaseApplication.getCurrentUserRole(iid);
                        JSONObject json = new JSONObject();
                        if (role != null) {
                            json.put("result", 1);
                            json.put("rid", role.getId());
                            json.put("uid", role.getUid());
                        } else {
                            json.put("result", 0);
                        }

                        callback.onCallBack(json.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.onCallBack("{\"result\":0}");
                    }
                }
            }
        });
    }

    /**
     * Reads pos (0 when absent) and the imgs array, copies each entry as a string, and opens the
     * preview at pos with the same array passed for both path arguments. For example,
     * {"pos":1,"imgs":["a.jpg","b.jpg"]} opens at b.jpg. A missing or empty imgs array does
     * nothing.
     */
    public void addPreviewImagesHandler(final Activity activity) {
        this.registerHandler("previewImages", new BridgeHandler() {
            @Override
            public void handle(String data, BridgeCallback callback) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    int pos = jsonObject.optInt("pos");
                    JSONArray imgs = jsonObject.optJSONArray("imgs");
                    if (imgs != null && imgs.length() > 0) {
                        String[] imgPathArry = new String[imgs.length()];
                        for (int i = 0; i < imgs.length(); i++) {
                            imgPathArry[i] = imgs.optString(i);
                        }
                        CommonUtils.previewImages(activity, imgPathArry, imgPathArry, pos, true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 添加html里的地图处理
     * 例：传参为：{lat:纬度,lng:经度,address:"地址"}
     */
    public void addOpenMapHandler(final Context context) {
        this.registerHandler("openMap", new BridgeHandler() {

            @Override
            public void handle(String data, BridgeCallback callback) {
                try {
                    if (!TextUtils.isEmpty(data)) {
                        JSONObject jsonObject = new JSONObject(data);
                        Location location = new Location();
                        // optDouble gives NaN for a missing or non-numeric lat or lng, and
                        // optString gives an empty address, so those values pass on unchanged.
                        // Empty data opens nothing.
                        location.latitude = jsonObject.optDouble("lat");
                        location.longitude = jsonObject.optDouble("lng");
                        location.address = jsonObject.optString("address");
                        // The Location only collects the parsed values; they are copied into the
                        // lat, lng and address extras, alongside type 1.
                        Intent intent = new Intent(context, MapShowActivity.class);
                        intent.putExtra("type", 1);
                        intent.putExtra("lat", location.latitude);
                        intent.putExtra("lng", location.longitude);
                        intent.putExtra("address", location.address);
                        context.startActivity(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * The handler casts getContext() to BaseActivity2 to reach its Application, then calls
     * initContext with that context and true. That cast matches initHandlers, which registers this
     * only for a BaseActivity2 context.
     */
    public void addLoginHandler(UserRole role) {
        this.registerHandler("login", new BridgeHandler() {

            @Override
            public void handle(String data, BridgeCallback callback) {
                ((BaseApplication) ((BaseActivity2) getContext()).getApplication()).initContext(getContext(), true);
            }
        });
    }

    /**
     * When page script calls pageNotExist, the given activity is finished; a null activity makes
     * the call do nothing.
     */
    public void addPageNotExistHandler(final Activity activity) {
        this.registerHandler("pageNotExist", new BridgeHandler() {
            @Override
            public void handle(String data, BridgeCallback callback) {
                if (activity != null) {
                    activity.finish();
                }
            }
        });
    }

}
