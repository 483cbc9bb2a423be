package com.zenvolio.app.module.base.barcode;

import android.content.Intent;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.zenvolio.app.api.MallApiUrls;
import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app.network.restful.api.request.account.InterestGetIdResponse;
import com.zenvolio.app.network.restful.api.request.account.UsersRoleScanIdResponse;
import com.zenvolio.app.util.UrlParser;
import com.zenvolio.app3023.R;
import com.zenvolio.core.activity.BaseActivity2;
import com.zenvolio.core.activity.shop.ProductDetailActivity;
import com.zenvolio.core.util.BroadcastSender;
import com.zenvolio.core.util.RoleCreator;
import com.zenvolio.core.network.restful.api.ApiParam;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.ApiResponse;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.network.restful.api.request.account.UserRole;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ScanResultHandler {

    private ScanView view;
    private BaseActivity2 activity;

    public ScanResultHandler(BaseActivity2 activity, ScanView view) {
        this.view = view;
        this.activity = activity;
    }

    private void handleInterestScan(String result, String content) {
        try {
            JSONObject object = new JSONObject(content);
            long interestId = object.getLong("iid");
            fetchInterest(interestId);
        } catch (JSONException e) {
            e.printStackTrace();
            view.showLoadError();
        }
    }

    private void fetchInterest(long interestId) {
        view.showProgressDialog();
        ApiParam param = new ApiParam();
        param.setUrl(MallApiUrls.INTEREST_GET_ID_URL);
        param.setResponseClazz(InterestGetIdResponse.class);
        param.putParam("interestId", interestId);
        ApiRequest request = new ApiRequest(param, new MyResponseListener(activity) {
            @Override
            public void onResponse(Object o) {
                onInterestResponse((InterestGetIdResponse) o);
            }

            public void onInterestResponse(InterestGetIdResponse response) {
                super.onResponse(response);
                view.hideProgressDialog();
                if (response == null || !response.isSuccess() || response.getInterest() == null) {
                    view.showLoadError();
                    return;
                }
                view.onInterestScanned(response);
            }
        }, new MyResponseErrorListener(activity) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                view.hideProgressDialog();
                view.showLoadError();
            }
        });
        activity.sendRequestWithProgress(request, false);
    }

    private void handleRoleScan(String result, String content) {
        try {
            JSONObject object = new JSONObject(content);
            long roleId = object.getLong("rid");
            long interestId = object.getLong("iid");
            fetchRoleScan(roleId);
        } catch (JSONException e) {
            e.printStackTrace();
            view.showLoadError();
        }
    }

    private void fetchRoleScan(long roleId) {
        view.showProgressDialog();
        ApiParam param = new ApiParam();
        param.setResponseClazz(UsersRoleScanIdResponse.class);
        param.setUrl(MallApiUrls.ROLE_SCAN_URL);
        param.putParam("rid", roleId);
        ApiRequest request = new ApiRequest(param, new MyResponseListener(activity) {

            public void onRoleResponse(UsersRoleScanIdResponse response) {
                super.onResponse(response);
                view.hideProgressDialog();
                if (response == null || !response.isSuccess() || response.getRoleScanInfo() == null) {
                    view.showLoadError();
                    return;
                }
                view.onRoleScanned(response);
            }

            @Override
            public void onResponse(Object o) {
                onRoleResponse((UsersRoleScanIdResponse) o);
            }
        }, new MyResponseErrorListener(activity) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                view.hideProgressDialog();
                view.showLoadError();
            }
        });
        activity.sendRequestWithProgress(request, false);
    }

    private void handleCheckIn(String result, String content) {
        try {
            JSONObject object = new JSONObject(content);
            long interestId = object.getLong("iid");
            long checkInId = object.getLong("checkInId");
            UserRole role = AppApplication.getUserRoleByInterestId(interestId);
            if (role == null) {
                resolveRoleAndCheckIn(interestId, checkInId);
            } else {
                submitCheckIn(interestId, role.getId(), checkInId);
            }
        } catch (Exception e) {
            view.showLoadError();
        }
    }

    private void handleVipCheckIn(String result, String content) {
        try {

            JSONObject object = new JSONObject(content);
            long interestId = object.getLong("iid");
            long rid = object.getLong("rid");
            long duedate= object.getLong("timestamp");
            view.onVipScanned(interestId,rid,duedate);
        } catch (Exception e) {
            view.showLoadError();
        }
    }

    private void resolveRoleAndCheckIn(final long interestId, final long checkInId) {
        view.showProgressDialog();
        RoleCreator.createRole(activity, interestId, false, new RoleCreator.RoleCallback() {
            @Override
            public void onResult(int result, List<UserRole> roles) {
                if (result == 0) {
                    for (UserRole role : roles) {
                        if (role.getInterestId() == interestId) {
                            BroadcastSender.sendJoinWorld();
                            submitCheckIn(interestId, role.getId(), checkInId);
                            break;
                        }
                    }
                } else {
                    view.showLoadError();
                }
                view.hideProgressDialog();
            }
        });
    }

    private void submitCheckIn(long interestId, long roleId, long checkInId) {
        view.showProgressDialog();
        ApiParam param = new ApiParam();
        param.setUrl(MallApiUrls.CHECK_IN_URL);
        param.setResponseClazz(ApiResponse.class);
        param.putParam("iid", interestId);
        param.putParam("rid", roleId);
        param.putParam("checkInId", checkInId);
        ApiRequest request = new ApiRequest(param, new MyResponseListener(activity) {
            @Override
            public void onResponse(Object o) {
                onCheckInResponse((ApiResponse) o);
            }

            public void onCheckInResponse(ApiResponse response) {
                super.onResponse(response);
                if (response.isSuccess()) {
                    view.onSignInSuccess();
                } else {
                    view.showLoadError();
                }
                view.hideProgressDialog();
            }
        }, new MyResponseErrorListener(activity) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                view.hideProgressDialog();
                view.showLoadError();
            }
        });
        activity.sendRequestWithProgress(request, false);
    }

    public void handleScanResult(String result) {
        try {
            UrlParser parser = new UrlParser(result);
            String content = parser.getParam("info");
            String productId = parser.getParam("productId");
            if (productId != null) {
                Intent intent = new Intent(activity, ProductDetailActivity.class);
                intent.putExtra("productId", parser.getParam("productId"));
                activity.startActivity(intent);
                activity.finish();
            } else if (TextUtils.isEmpty(content)) {
                view.onUrlScanned(result);
            } else {
                JSONObject object = new JSONObject(content);
                String schemeName = object.getString("schemeName");
                String company_id = "com.zenvolio.app-" + activity.getResources().getString(R.string.company_interest_id);
                int type = object.getInt("type");
                if (TextUtils.isEmpty(schemeName)) {
                    view.onUrlScanned(result);
                } else if (company_id.equals(schemeName) || ((long) Integer.getInteger(company_id, 0)) == 1000L) {
                    if (type == 1) {
                        String data = object.getString("data");
                        handleInterestScan(result, data);
                    } else if (type == 2) {
                        String data = object.getString("data");
                        handleRoleScan(result, data);
                    } else if (type == 3) {
                        String data = object.getString("data");
                        handleCheckIn(result, data);
                    } else if (type == 4) {
                        String data = object.getString("data");
                        handleVipCheckIn(result, data);
                    } else {
                        throw new Exception("协议不对");
                    }
                } else if (!company_id.equals(schemeName)) {
                    view.onUrlScanned(result);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            view.onUrlScanned(result);
        }
    }

    public interface ScanView {

        void onVipScanned(long interestId, long roleId, long dueDate);

        void onInterestScanned(InterestGetIdResponse response);

        void onRoleScanned(UsersRoleScanIdResponse response);

        void onUrlScanned(String url);

        void showProgressDialog();

        void hideProgressDialog();

        void onSignInSuccess();

        void showLoadError();
    }
}
