/*
 * Loads the user's existing certification application on creation and fills the form from it. It
 * locks the form while the status is 1 or 2. The user enters a name, phone, SMS verify code and ID
 * number, picks two ID photos through request codes 102 and 103, and edits a description on a
 * second screen that returns it as a result. On submit, checkInput gates the flow. uploadImages
 * then compresses and uploads only the local photos, one at a time, and merges their URLs with any
 * remote ones into a JSON array that submitCertification posts. imagePaths is the state shared by
 * prefilling, picking and uploading, and the verify button's tag holds the countdown seconds.
 */
package com.zenvolio.app.module.base.account.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.zenvolio.app.api.MallApiUrls;
import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app.module.base.bean.CertificationApplyBean;
import com.zenvolio.app.network.restful.api.request.account.CertificationAccountResponse;
import com.zenvolio.app.util.common.AppUtils;
import com.zenvolio.app3023.R;
import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.database.handler.CommonHandler;
import com.zenvolio.core.image.compress.BitmapCompressUtils;
import com.zenvolio.core.network.oss.OSSManager;
import com.zenvolio.core.network.restful.api.ApiParam;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.ApiResponse;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.LogUtil2;
import com.kyleduo.switchbutton.SwitchButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//禅客认证申请页
public class CertificationAccountActivity extends TitleBarActivity {
    /**
     * Log tag used by the compression callback.
     */
    private final String className = getClass().getSimpleName();
    private EditText nameEt,phoneEt,verifyEt,codeEt;
    private ImageView nameDelIv,phoneDelIv,codeDelIv,oneIv,twoIv;
    private SwitchButton switchBtn;
    private TextView descTv;
    private TextView submitBtn;
    private TextView verifyBtn;
    /**
     * Drives the resend countdown; kept in a field so a new countdown or onDestroy can cancel it.
     */
    private Timer timer;
    private TimerTask timerTask;
    private CertificationApplyBean applyBean;
    /**
     * Slot 0 is the first ID photo and slot 1 the second. Each holds either a remote URL from the
     * loaded application or a raw local path from the picker, and uploadImages tells them apart by
     * the "http:" prefix.
     */
    private String[] imagePaths = new String[2];

    /**
     * Binds the views and routes every clickable one to this activity's onClick.
     */
    private void initView() {
        setTitle2("禅客认证");
        nameEt = (EditText) findViewById(R.id.nameEt);
        phoneEt = (EditText) findViewById(R.id.phoneEt);
        verifyEt = (EditText) findViewById(R.id.verifyEdt);
        codeEt = (EditText) findViewById(R.id.codeEt);
        descTv = (TextView) findViewById(R.id.descTv);
        descTv.setOnClickListener(this);
        verifyBtn = (TextView) findViewById(R.id.verify_btn);
        verifyBtn.setOnClickListener(this);
        submitBtn = (TextView) findViewById(R.id.submitBtn);
        submitBtn.setOnClickListener(this);
        nameDelIv = (ImageView) findViewById(R.id.nameDel);
        oneIv = (ImageView) findViewById(R.id.oneIv);
        oneIv.setOnClickListener(this);
        twoIv = (ImageView) findViewById(R.id.twoIv);
        twoIv.setOnClickListener(this);
        nameDelIv.setOnClickListener(this);
        phoneDelIv = (ImageView) findViewById(R.id.phoneDel);
        phoneDelIv.setOnClickListener(this);
        codeDelIv = (ImageView) findViewById(R.id.codeDel);
        codeDelIv.setOnClickListener(this);
        switchBtn = (SwitchButton) findViewById(R.id.switchBtn);
        // Each watcher shows its clear icon only while the field has text; clearing through the
        // icon fires afterTextChanged and hides it again.
        nameEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(TextUtils.isEmpty(s.toString()))
                    nameDelIv.setVisibility(View.GONE);
                else nameDelIv.setVisibility(View.VISIBLE);
            }
        });
        codeEt.addTextChangedListener(new TextWatcher() {
              @Override
              public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
              public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
              public void afterTextChanged(Editable s) {
                    if(TextUtils.isEmpty(s.toString()))
                        codeDelIv.setVisibility(View.GONE);
                    else codeDelIv.setVisibility(View.VISIBLE);
                }
            });
        phoneEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(TextUtils.isEmpty(s.toString()))
                    phoneDelIv.setVisibility(View.GONE);
                else phoneDelIv.setVisibility(View.VISIBLE);
            }
        });
        // Runs last so that every view is bound before the response fills them.
        loadCertificationInfo();
    }

    private void pickImage(int reqCode) {
        // The picker is limited to one image, and its result comes back to onActivityResult under
        // reqCode.
        CommonUtils.selectImages(this, 1,reqCode);
    }

    private void showApplyInfo(CertificationApplyBean data) {
        applyBean=data;
        // The server sends images as a JSON array string. Both slots are filled only when the
        // array has at least two entries; otherwise the image views and imagePaths stay as they
        // were.
        if(!TextUtils.isEmpty(data.getImages())) {
            try{
                JSONArray jsonArray = new JSONArray(data.getImages());
                if(jsonArray.length() > 1) {
                    Glide.with(this).load(jsonArray.optString(0)).placeholder(R.color.default_img).centerCrop().into(oneIv);
                    imagePaths[0] = jsonArray.optString(0);
                    Glide.with(this).load(jsonArray.optString(1)).placeholder(R.color.default_img).centerCrop().into(twoIv);
                    imagePaths[1] = jsonArray.optString(1);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // setText fires the text watchers, which show the clear icons. The locked branch below
        // hides those icons afterwards, so this order must stay.
        nameEt.setText(data.getRealName());
        switchBtn.setChecked(data.getUseRealName()!=0);
        if(!TextUtils.isEmpty(data.getDesc())) 
            descTv.setText(data.getDesc());
        // Status 1 and 2 mask the phone and ID number and disable every input and the submit
        // button, whose label is chosen by status. Any other status leaves the form editable and
        // shows the raw values.
        if(data.getStatus()==1 || data.getStatus()==2) {
            // The lookarounds replace each digit that has three digits before it and four after
            // it, so 13812345678 becomes 138****5678.
            phoneEt.setText(data.getMobile().replaceAll("(?<=[\\d]{3})\\d(?=[\\d]{4})","*"));
            String code=data.getIdCode();
            // Keeps the first five and last four characters with nine asterisks between them,
            // giving 18 characters. The ID code must be at least 18 characters long or substring
            // throws.
            code= code.substring(0,5)+"*********"+code.substring(14,18);
            codeEt.setText(code);
            findViewById(R.id.verifyLl).setVisibility(View.GONE);
            nameEt.setEnabled(false);
            nameDelIv.setVisibility(View.GONE);
            switchBtn.setEnabled(false);
            phoneEt.setEnabled(false);
            phoneDelIv.setVisibility(View.GONE);
            codeEt.setEnabled(false);
            codeDelIv.setVisibility(View.GONE);
            oneIv.setEnabled(false);
            twoIv.setEnabled(false);
            submitBtn.setEnabled(false);
            submitBtn.setText(data.getStatus()==1?"审核中":"已通过");
            descTv.setEnabled(false);
        } else {
            phoneEt.setText(data.getMobile());
            codeEt.setText(data.getIdCode());
        }
        // Status 3 shows the server's remark as a toast while the form stays editable.
        if(data.getStatus()==3)
            CommonUtils.showToast(this,data.getRemark());
    }

    /**
     * imagesJsonArray is the merged URL array built by uploadImages or uploadImageAt; the other
     * values are read straight from the form at the moment of submission.
     */
    private void submitCertification(String imagesJsonArray) {
        ApiParam param = new ApiParam(AppApplication.getAccessToken());
        param.putParam("baseRoleId", AppApplication.getUserRole(interestId).getId());
        param.putParam("iid",interestId);
        param.putParam("realName", nameEt.getText().toString());
        param.putParam("useRealName", switchBtn.isChecked()?1:0);
        param.putParam("mobile", phoneEt.getText().toString());
        param.putParam("idCode", codeEt.getText().toString());
        param.putParam("verifyCode", verifyEt.getText().toString());
        param.putParam("images", imagesJsonArray);
        param.putParam("desc", descTv.getText().toString());
        param.putParam("verifyCode", verifyEt.getText().toString());
        param.setUrl(MallApiUrls.CERTIFICATION_APPLY_URL);
        param.setResponseClazz(ApiResponse.class);
        ApiRequest request = new ApiRequest(param, new MyResponseListener(this) {
            public void handleResponse(ApiResponse response) {
                super.onResponse(response);
                // On success it confirms and closes the screen; any other outcome gets only what
                // super.onResponse does.
                if(response.isSuccess()) {
                    CommonUtils.showToast(CertificationAccountActivity.this,"认证成功，请等待审核");
                    CertificationAccountActivity.this.finish();
                }
            }

            @Override
            public void onResponse(Object o) {
                handleResponse((ApiResponse) o);
            }
        }, new MyResponseErrorListener(this) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
            }
        });
        executeRequest(request,false);
    }

    /**
     * Records the server URL to local path mapping through CommonHandler on a background
     * AsyncTask, so the UI thread does not wait for it.
     */
    private void cacheImageAsync(final String url, final String path) {
        AppUtils.executeAsyncTask(new AsyncTask<Object, Object, Object>() {
            @Override
            protected Object doInBackground(Object... params) {
                CommonHandler.setupServerUrlLocalPathRelationship(url, path);
                return null;
            }
        }, new Object[0]);
    }

    private void uploadImages(String[] imgUrls) {
        showProgress2();
        String imagesJsonArray;
        final JSONArray jsonArray = new JSONArray();
        List<String> uploadList = new ArrayList<String>();
        for(String s : imgUrls) {
            if(s.startsWith("http:")) {
                jsonArray.put(s);
            } else {
                uploadList.add(s);
                jsonArray.put(JSONObject.NULL);
            }
        }
        // With nothing local, both images are already remote, so the array is submitted without
        // uploading.
        if(uploadList.size() > 0) {
            final String[] uploadImgs = new String[uploadList.size()];
            uploadList.toArray(uploadImgs);
            // Compression runs asynchronously. oriFiles are the queued originals and files are
            // their compressed copies; they are passed on as localPaths and uploadPaths.
            BitmapCompressUtils.compressAsync(uploadImgs, new BitmapCompressUtils.CompressCallback() {
                @Override
                public void onCompressed(String[] files, String[] oriFiles) {
                    LogUtil2.logError(className,"compress image success");
                    // Drops the upload if the activity is closing by the time compression
                    // finishes.
                    if(isFinishing()) {
                        LogUtil2.logError(className,"activity is finishing");
                        return;
                    }
                    uploadImageAt(oriFiles, files, 0, jsonArray);
                }
            });
        } else {
            imagesJsonArray=jsonArray.toString();
            submitCertification(imagesJsonArray);
        }
    }

    /**
     * Uploads uploadPaths[index] and, on success, recurses with index + 1. Uploads therefore run
     * one after another, and submission happens only after the last one succeeds.
     */
    private void uploadImageAt(final String[] localPaths, final String[] uploadPaths, final int index, final JSONArray jsonArray) {
        long uid = BaseApplication.getUserId().longValue();
        String name = AppUtils.buildOssFileName(BaseApplication.getUserRole(interestId).getId());
        OSSManager.uploadFile(uid, 2, uploadPaths[index], name, new OSSManager.UploadCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result, String fileName, String url) {
                AppUtils.deleteFile(fileName);
                cacheImageAsync(url, localPaths[index]);
                // Writes the URL into the first null slot. Uploads follow queue order, which
                // follows slot order, so each URL lands in its own photo's slot. Continuing the
                // example, b.jpg's URL replaces the null at index 1.
                for (int i = 0; i < jsonArray.length(); i++) {
                    if (jsonArray.isNull(i)) {
                        try {
                            jsonArray.put(i, url);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                }
                // Moves on to the next queued file, or submits once the last index is done.
                if(index + 1 < uploadPaths.length) {
                    uploadImageAt(localPaths, uploadPaths, index + 1, jsonArray);
                } else {
                    String imagesJsonArray=jsonArray.toString();
                    submitCertification(imagesJsonArray);
                }
            }
            @Override
            public void onFailure(boolean fileNotFound, PutObjectRequest request, ClientException ossException, ServiceException clientException) {
                AppUtils.showToast(CertificationAccountActivity.this, "图片上传失败");
                AppUtils.deleteFile(uploadPaths[index]);
                dismissProgress();
            }
        });
    }

    /**
     * Checks run in order and stop at the first failure, which shows a single toast. Lengths must
     * match exactly: 11 characters for the phone, 4 for the verify code and 18 for the ID. Returns
     * true only when all checks pass, including both photo slots being non-empty.
     */
    private boolean checkInput() {
        if(TextUtils.isEmpty(nameEt.getText().toString())) {
            AppUtils.showToast(CertificationAccountActivity.this, "请填写真实姓名");
        } else if(TextUtils.isEmpty(phoneEt.getText().toString()) || phoneEt.getText().toString().length()!=11) {
            AppUtils.showToast(CertificationAccountActivity.this, "请输入正确的手机号码");
        } else if(TextUtils.isEmpty(verifyEt.getText().toString()) || verifyEt.getText().toString().length()!=4) {
            AppUtils.showToast(CertificationAccountActivity.this, "请输入正确的验证码");
        } else if(TextUtils.isEmpty(codeEt.getText().toString()) || codeEt.getText().toString().length()!=18) {
            AppUtils.showToast(CertificationAccountActivity.this, "请输入正确的身份证号码");
        } else
            if(TextUtils.isEmpty(imagePaths[0]) || TextUtils.isEmpty(imagePaths[1])) {
                AppUtils.showToast(CertificationAccountActivity.this, "请上传身份证图片");
            } else
                return true;
        return false;
    }

    /**
     * Fetches the application for this interestId. Only a successful response that carries data
     * reaches showApplyInfo, so with no prior application the form stays empty.
     */
    private void loadCertificationInfo() {
        ApiParam param = new ApiParam(AppApplication.getAccessToken());
        param.putParam("baseRoleId", AppApplication.getUserRole(interestId).getId());
        param.putParam("iid", interestId);
        param.setUrl(MallApiUrls.GET_CERTIFICATION_URL);
        param.setResponseClazz(CertificationAccountResponse.class);

        ApiRequest request = new ApiRequest(param, new MyResponseListener(this) {
            public void handleResponse(CertificationAccountResponse response) {
                super.onResponse(response);
                if(response.isSuccess() && response.getData() !=null) {
                    showApplyInfo(response.getData());
                }
            }

            @Override
            public void onResponse(Object o) {
                handleResponse((CertificationAccountResponse) o);
            }
        }, new MyResponseErrorListener(this) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
            }
        });

        executeRequest(request,false);
    }

    /**
     * Shows a long toast centred on screen, with white, centred, 1.5-spaced text on a rounded
     * background. It is used only for the verify-code outcomes.
     */
    private void showToast(String msg) {
        Toast toast = Toast.makeText(this.getApplicationContext(), msg, Toast.LENGTH_LONG);
        TextView tv = (TextView) toast.getView().findViewById(android.R.id.message);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(8,32,8,32);
        tv.setLineSpacing(0f, 1.5f);
        tv.setTextColor(getResources().getColor(R.color.white));
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.getView().setBackgroundResource(R.drawable.toast_bg_shape_corners_18px);
        toast.show();
    }

    private void requestVerifyCode() {
        // Built without an access token; the phone field's text is sent as loginName.
        ApiParam param = new ApiParam();
        param.setUrl(MallApiUrls.GET_VIP_PHONE_VERIFYCODE_URL);
        param.setResponseClazz(ApiResponse.class);
        param.putParam("loginName",phoneEt.getText().toString());
        param.putParam("baseRoleId", AppApplication.getUserRole(interestId).getId());
        ApiRequest request = new ApiRequest(param, new MyResponseListener(this) {
            public void handleResponse(ApiResponse response) {
                // Success keeps the button locked and starts the countdown. A failed response or a
                // network error makes the button clickable again so the user can retry.
                if(response.isSuccess()) {
                    verifyBtn.setClickable(false);
                    startCountdown();
                    showToast("验证码已经发送到您的手机\n请查收");
                } else {
                    showToast(response.getMsg());
                    verifyBtn.setClickable(true);
                }
            }

            @Override
            public void onResponse(Object o) {
                handleResponse((ApiResponse) o);
            }
        }, new MyResponseErrorListener(this) {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                super.onErrorResponse(volleyError);
                CommonUtils.showToast(CertificationAccountActivity.this, "发送验证码失败");
                verifyBtn.setClickable(true);
            }
        });
        executeRequest(request,false);
    }

    /**
     * The tag holds the remaining seconds as an Integer. The first tick comes after one second and
     * then repeats every second, so the button unlocks after 60 ticks, about a minute.
     */
    private void startCountdown() {
        // 重新获取验证码时停掉上一轮倒计时，避免两个任务同时递减
        if (timer != null) timer.cancel();
        timer = new Timer();
        timerTask = new TimerTask() {
            // Runs on the Timer's background thread, so the view changes are posted with
            // runOnUiThread.
            public void run() {
                int second = (Integer) verifyBtn.getTag();
                second--;
                verifyBtn.setTag(second);
                // At zero the task cancels itself and the button gets back its normal label,
                // colour and clickability.
                if (second <= 0) {
                    cancel();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            verifyBtn.setText("获取验证码");
                            verifyBtn.setClickable(true);
                            verifyBtn.setTextColor(getResources().getColor(R.color.black));
                        }
                    });
                } else
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            verifyBtn.setText("重发（" + verifyBtn.getTag().toString() + "\u2033）");
                            verifyBtn.setClickable(false);
                            verifyBtn.setTextColor(getResources().getColor(R.color.login_gray));
                        }
                    });
            }
        };
        // The label is set right away so that 60 shows before the first tick.
        verifyBtn.setTag(60);
        verifyBtn.setText("重发（" + verifyBtn.getTag().toString() + "\u2033）");
        verifyBtn.setTextColor(getResources().getColor(R.color.login_gray));
        timer.schedule(timerTask, 1000, 1000);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // The request codes match the pickImage calls in onClick: 102 fills slot 0 and 103
            // fills slot 1.
            case 102:
                if (resultCode == RESULT_OK) {
                    String[] paths=data.getStringArrayExtra("extra_multiple_images_path");
                    imagePaths[0]=paths[0];
                    if(!TextUtils.isEmpty(paths[0])) {
                        if (!paths[0].startsWith("file")) {
                            paths[0] = "file://" + paths[0];
                        }
                        Glide.with(this)
                                .load(paths[0])
                                .centerCrop().into(oneIv);
                    }
                }
                break;
            case 103:
                if (resultCode == RESULT_OK) {
                    String[] paths=data.getStringArrayExtra("extra_multiple_images_path");
                    imagePaths[1]=paths[0];
                    if(!TextUtils.isEmpty(paths[0])) {
                        if (!paths[0].startsWith("file")) {
                            paths[0] = "file://" + paths[0];
                        }
                        Glide.with(this)
                                .load(paths[0])
                                .centerCrop().into(twoIv);
                    }
                }

                break;
            case 104:
                // The description from CertificationDescActivity arrives in the "content" extra.
                if (resultCode == RESULT_OK) {
                    String content = data.getStringExtra("content");
                    descTv.setText(content);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.verify_btn:
                if(TextUtils.isEmpty(phoneEt.getText()) || phoneEt.getText().length()!=11) {
                    CommonUtils.showToast(this, "手机号码格式有问题");
                } else {
                    requestVerifyCode();
                    // Locks the button at once so that repeated taps cannot send duplicate
                    // requests while the first is pending.
                    verifyBtn.setClickable(false);
                }
                break;
            case R.id.phoneDel:
                phoneEt.getText().clear();
                break;
            case R.id.nameDel:
                nameEt.getText().clear();
                break;
            case R.id.codeDel:
                codeEt.getText().clear();
                break;
            case R.id.oneIv:
                pickImage(102);
                break;
            case R.id.twoIv:
                pickImage(103);
                break;
            case R.id.descTv:
                startActivityForResult(new Intent(this,CertificationDescActivity.class),104);
                break;
            case R.id.submitBtn:
                // The upload, and the submission after it, starts only when checkInput passes.
                if(checkInput())
                    uploadImages(imagePaths);
                break;
            default:
                // Other view ids are passed to the base activity's handler.
                super.onClick(v);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_certification_account);
        initView();
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so that no tick runs after the activity is gone.
        if(timer!=null) timer.cancel();
        if(timerTask!=null) timerTask.cancel();
        super.onDestroy();
    }
}
