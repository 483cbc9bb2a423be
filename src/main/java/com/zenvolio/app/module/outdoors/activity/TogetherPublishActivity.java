/*
 * Collects the details of a new or edited meet-up and submits them to the server. The form takes a
 * title, start time, address, tags, poster image, optional article details and three single-choice
 * button groups. On publish, onRightIconClick validates the form. A newly picked poster goes
 * through compressImages, uploadImage and then createMate or updateMate; an edit with no new
 * poster goes straight to updateMate with the stored poster URL. Edit mode starts when the
 * launching intent has "again_edit" set; the JSON in "obj" becomes mateInfo, and that field alone
 * switches submission from create to update. The submitting flag blocks a second submit until an
 * upload fails or the server answers.
 */
package com.zenvolio.app.module.outdoors.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app.module.outdoors.adapter.ArticleWriteAdapter;
import com.zenvolio.app.network.restful.api.request.outdoors.MateCreateParam;
import com.zenvolio.app.network.restful.api.request.outdoors.MateCreateResponse;
import com.zenvolio.app.network.restful.api.request.outdoors.MateInfo;
import com.zenvolio.app.network.restful.api.request.outdoors.MateUpdateAppParam;
import com.zenvolio.app.util.common.BaseUtils;
import com.zenvolio.app.view.dialog.DateTimePicker;
import com.zenvolio.app3023.R;
import com.zenvolio.core.activity.MapShowActivity;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.database.handler.CommonHandler;
import com.zenvolio.core.image.compress.BitmapCompressUtils;
import com.zenvolio.core.image.glide.transform.GlideCircleTransform;
import com.zenvolio.core.network.oss.OSSManager;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.util.DateUtil2;
import com.zenvolio.core.util.GsonUtil;
import com.zenvolio.core.util.LogUtil2;
import com.zenvolio.core.util.PrefsUtil;
import com.zenvolio.core.util.ValidateUtil;
import com.zenvolio.core.view.CircleImageView;
import com.zenvolio.core.view.dialog.TextDialog;
import com.zenvolio.emojilibrary.view.EmojiconEditText;
import com.zenvolio.emojilibrary.view.EmojiconTextView;

import java.util.ArrayList;
import java.util.List;

public class TogetherPublishActivity extends TitleBarActivity {
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult; the image
     * picker instead uses the literal 100 passed in pickImage.
     */
    private static final int REQUEST_TAG = 2;
    private static final int REQUEST_ARTICLE_WRITE = 3;
    private static final int REQUEST_LOCATION = 103;

    private TextView twoBtn;
    private TextView peopleBtn;
    private TextView manBtn;
    private TextView womanBtn;
    private TextView allBtn;
    private TextView aaBtn;
    private TextView iBtn;
    private TextView hisBtn;
    //活动名称
    private EditText nameInput;
    private TextView timeText;
    private LinearLayout timeLayout;
    private EmojiconEditText locationInput;
    private ImageView locationIcon;
    //活动详情
    private EmojiconTextView detailsText;
    private CircleImageView leaderAvatar;
    private EmojiconTextView leaderName;
    private EditText leaderPhone;
    private ImageView posterView;

    /**
     * Written only by the location picker result; while lat stays 0 the create request sends no
     * coordinates, and the update request falls back to the stored ones.
     */
    private double lng;
    private double lat;

    /**
     * 相约主题
     */
    private String title;
    /**
     * 开始时间
     */
    private long startTime;
    /**
     * 相约地址
     */
    private String address;
    /**
     * Set before any compress, upload or request starts; onRightIconClick ignores further presses
     * while it is true.
     */
    private boolean submitting;

    /**
     * Holds at most the one poster path from the last picker result; a non-empty list means a new
     * poster must be uploaded before the request is sent.
     */
    private List<String> imagePaths;
    /**
     * Article items from the details editor, or parsed from the stored introduce in edit mode;
     * they are serialized into the introduce field only when non-empty.
     */
    private ArrayList<ArticleWriteAdapter.ArticleItem> articles;

    /**
     * The exit-confirmation dialog, kept so that a successful publish can dismiss it before
     * finishing.
     */
    private TextDialog dialog;
    /**
     * Each of these three holds the selected button of its group; the Integer tag set on that
     * button in initViews is the value sent to the server.
     */
    private View selectedNumView;
    private View selectedTypeView;
    private View selectedCostView;
    /**
     * Entries may have the form "name#count": the part before '#' is sent to the server, and the
     * part after is shown in the tag row's count view.
     */
    private String[] tags;
    private LinearLayout tagsPanel;
    private TextView selectTagsHint;

    private MateInfo mateInfo;

    /**
     * Single-choice helper: it deselects the old button and selects the new one. Clicking the
     * already selected button changes nothing, so a choice can't be cleared this way, only
     * replaced.
     */
    private void selectCostType(View view) {
        if (view != selectedCostView) {
            if (selectedCostView != null) {
                selectedCostView.setSelected(false);
            }
            selectedCostView = view;
            selectedCostView.setSelected(true);
        }
    }

    /**
     * Same single-choice pattern as selectCostType, for the group of the two and people buttons.
     */
    private void selectMateNum(View view) {
        if (view != selectedNumView) {
            if (selectedNumView != null) {
                selectedNumView.setSelected(false);
            }
            selectedNumView = view;
            selectedNumView.setSelected(true);
        }
    }

    /**
     * Same single-choice pattern, for the man, woman and all buttons.
     */
    private void selectMateType(View view) {
        if (view != selectedTypeView) {
            if (selectedTypeView != null) {
                selectedTypeView.setSelected(false);
            }
            selectedTypeView = view;
            selectedTypeView.setSelected(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews must run before bindListeners, because bindListeners dereferences the view
        // fields that initViews assigns.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_togerther_publish);
        initViews();
        bindListeners();
    }

    private void bindListeners() {
        twoBtn.setOnClickListener(this);
        peopleBtn.setOnClickListener(this);
        manBtn.setOnClickListener(this);
        womanBtn.setOnClickListener(this);
        allBtn.setOnClickListener(this);
        aaBtn.setOnClickListener(this);
        iBtn.setOnClickListener(this);
        hisBtn.setOnClickListener(this);
        timeLayout.setOnClickListener(this);
        locationIcon.setOnClickListener(this);
    }

    private void initViews() {
        // The integer tags set on these buttons are the codes read in createMate and updateMate.
        // The defaults chosen here are two, man and aa, so the type and number groups always have
        // a selection.
        twoBtn = (TextView) findViewById(R.id.publish_icon_two);
        twoBtn.setTag(1);
        peopleBtn = (TextView) findViewById(R.id.publish_icon_people);
        peopleBtn.setTag(2);
        selectMateNum(twoBtn);
        manBtn = (TextView) findViewById(R.id.publish_icon_man);
        manBtn.setTag(2);
        womanBtn = (TextView) findViewById(R.id.publish_icon_woman);
        womanBtn.setTag(3);
        allBtn = (TextView) findViewById(R.id.publish_icon_all);
        allBtn.setTag(1);
        selectMateType(manBtn);
        aaBtn = (TextView) findViewById(R.id.publish_icon_aa);
        aaBtn.setTag(2);
        iBtn = (TextView) findViewById(R.id.publish_icon_i);
        iBtn.setTag(3);
        hisBtn = (TextView) findViewById(R.id.publish_icon_his);
        hisBtn.setTag(4);
        selectCostType(aaBtn);

        nameInput = (EditText) findViewById(R.id.input_event_name);
        timeText = (TextView) findViewById(R.id.event_time);
        timeLayout = (LinearLayout) findViewById(R.id.click_event_time);
        locationInput = (EmojiconEditText) findViewById(R.id.event_location);
        locationIcon = (ImageView) findViewById(R.id.click_event_location);
        detailsText = (EmojiconTextView) findViewById(R.id.event_details);
        leaderAvatar = (CircleImageView) findViewById(R.id.event_loder_avatar);
        leaderName = (EmojiconTextView) findViewById(R.id.event_loder_name);
        leaderPhone = (EditText) findViewById(R.id.event_loder_phone);
        detailsText.setOnClickListener(this);
        posterView = (ImageView) findViewById(R.id.iamge_show);
        posterView.setOnClickListener(this);
        // The leader avatar and name come from the current user's role for interestId; the image
        // URL is requested resized to 60 by 60 and drawn as a circle.
        Glide.with(this)
                .load(BaseUtils.getResizedImageUrl(AppApplication.getUserRole(interestId).getImgPath(), 60.0F, 60.0F))
                .placeholder(R.drawable.placeholder_me_avatar)
                .centerCrop()
                .transform(new GlideCircleTransform(this))
                .into(leaderAvatar);
        leaderName.setText(AppApplication.getUserRole(interestId).getNickname());
        // Pre-fills the leader phone with the stored login username, but only if ValidateUtil
        // accepts it.
        String phoneNumber = PrefsUtil.getString3("login_username", null);
        if (ValidateUtil.isValid(phoneNumber)) {
            leaderPhone.setText(phoneNumber);
        }

        // Replaces the back icon with a left text button and enables the right text button, whose
        // press runs onRightIconClick.
        setLeftIconVisible(false);
        showLeftText("取消", 0, 0);
        setTitle2(String.format("发起%s", getString(R.string.company_meet_name)));
        setRightEnabled(true);
        setRightTextOnly("发布");

        tagsPanel = (LinearLayout) findViewById(R.id.tagsPanel);
        selectTagsHint = (TextView) findViewById(R.id.selectTagsHintTv);
        tagsPanel.setOnClickListener(this);

        //判断是否是更新活动
        if(getIntent().getBooleanExtra("again_edit",false)){
            setTitle2(String.format("编辑%s",getString(R.string.company_meet_name)));
            String obj = getIntent().getStringExtra("obj");
            mateInfo = GsonUtil.fromJson(obj,MateInfo.class);
            showMateInfo();
        }
    }


    /**
     * Copies a saved meet-up into the controls. If mateNum is not 1, the his button is disabled
     * and deselected, and clearing selectedCostView forces a new cost choice unless costType picks
     * one below. A mateType outside 1 and 2 selects woman. A costType outside 2 to 4 leaves the
     * default aa selection.
     */
    public void showMateInfo() {
        if(mateInfo != null){
            int dataType = mateInfo.getDataType();

            if(BaseUtils.safeInteger(mateInfo.getMateNum()) == 1){
                selectMateNum(findViewById(R.id.publish_icon_two));
                findViewById(R.id.publish_icon_his).setEnabled(true);
            }else {
                selectMateNum(findViewById(R.id.publish_icon_people));
                findViewById(R.id.publish_icon_his).setEnabled(false);
                if(findViewById(R.id.publish_icon_his).isSelected()){
                    findViewById(R.id.publish_icon_his).setSelected(false);
                    selectedCostView = null;
                }
            }

            if(BaseUtils.safeInteger(mateInfo.getMateType()) == 1){
                selectMateType(allBtn);
            }else if(BaseUtils.safeInteger(mateInfo.getMateType()) == 2){
                selectMateType(manBtn);
            }else {
                selectMateType(womanBtn);
            }

            if(BaseUtils.safeInteger(mateInfo.getCostType()) == 2){
                selectCostType(aaBtn);
            }else if(BaseUtils.safeInteger(mateInfo.getCostType()) ==3){
                selectCostType(iBtn);
            }else if(BaseUtils.safeInteger(mateInfo.getCostType()) == 4){
                selectCostType(hisBtn);
            }

            nameInput.setText(mateInfo.getTitle());
            timeText.setText(DateUtil2.formatTime(mateInfo.getStartTime()));
            locationInput.setText(mateInfo.getAddress());

            // With dataType 1 the introduce text is shown as-is and the details view is disabled,
            // so the article editor can't be opened. With dataType 2 the introduce content is
            // parsed into articles so that the editor starts with them.
            if(dataType == 1){
                detailsText.setText(mateInfo.getIntroduce());
                detailsText.setCompoundDrawables(null,null,null,null);
                detailsText.setEnabled(false);
            }else if(dataType == 2){
                if (TextUtils.isEmpty(mateInfo.getIntroduce())) {
                    detailsText.setText(String.format("添加%s详情", getString(R.string.company_meet_name)));
                } else {
                    detailsText.setText(String.format("编辑%s详情", getString(R.string.company_meet_name)));
                    Log.e("hello",mateInfo.getIntroduce());
                    articles = ArticleWriteActivity.parseItemsFromContent(mateInfo.getIntroduce(), false);
                }
            }
            leaderPhone.setText(mateInfo.getLeaderPhone());
            Glide.with(this).load(mateInfo.getPoster()).centerCrop().into(posterView);

            // The stored tags form one comma-separated string; splitting it fills the tags field
            // that showTags and the requests read.
            tags = mateInfo.getTags().split(",");
            showTags(tags);
        }


    }

    @Override
    public void onRightIconClick() {
        super.onRightIconClick();
        if (tags == null || tags.length < 1) {
            BaseUtils.showLongToast(this, "请选择兴趣点");
            return;
        }
        title = nameInput.getText().toString();
        if (TextUtils.isEmpty(title)) {
            // Checks run in a fixed order: tags, title, time, address, cost, then poster. The first one
            // that fails shows its toast and stops the submit.
            BaseUtils.showToast(this, "请输入约伴主题");
            return;
        }

        String time = timeText.getText().toString();
        if (TextUtils.isEmpty(time)) {
            BaseUtils.showToast(this, "请设置约伴时间");
            return;
        }
        startTime = DateUtil2.parseTime(time);

        address = locationInput.getText().toString();
        if (TextUtils.isEmpty(address)) {
            BaseUtils.showToast(this, "请输入约伴地点");
            return;
        }
        if (selectedCostView == null) {
            BaseUtils.showToast(this, "请选择费用方式");
            return;
        }
        // Three outcomes. A new poster path starts compression. An edit without a new poster shows
        // progress and updates with the already stored poster URL. A new meet-up without a poster
        // only shows a toast.
        if(imagePaths != null && imagePaths.size() > 0){
            if (!submitting) {
                submitting = true;
                compressImages(imagePaths);
            }
        }else {
            if(mateInfo != null){
                if (!submitting) {
                    submitting = true;
                    showProgress2();
                    updateMate(mateInfo.getPoster());
                }
            }else {
                BaseUtils.showToast(this, "请选择主题图片");
            }

        }

    }

    @Override
    public void onLeftBackClick() {
        confirmExit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent objects) {
        super.onActivityResult(requestCode, resultCode, objects);
        switch (requestCode) {
            case REQUEST_LOCATION:
                if (resultCode == RESULT_OK) {
                    // The coordinates are stored, defaulting to 0, before the name is checked. An
                    // empty location name therefore shows a failure toast but still keeps the
                    // returned lat and lng.
                    lat = objects.getDoubleExtra("lat", 0);
                    lng = objects.getDoubleExtra("lng", 0);
                    String location = objects.getStringExtra("location");
                    if (TextUtils.isEmpty(location)) {
                        BaseUtils.showToast(getApplicationContext(), getString(R.string.get_location_failed));
                    } else {
                        locationInput.setText(location);
                        locationInput.setSelection(location.length());
                    }
                }
                break;
            case REQUEST_TAG:
                if (resultCode == RESULT_OK) {
                    // A new tag selection replaces the whole array and redraws the tag rows.
                    tags = TagsSelectActivity.getResultTags(objects);
                    showTags(tags);
                }
                break;
            case REQUEST_ARTICLE_WRITE:
                if (resultCode == RESULT_OK) {
                    // The details label switches between its add and edit wording depending on
                    // whether the editor returned any items.
                    articles = ArticleWriteActivity.getItemsFromIntent(objects);
                    if (articles != null && articles.size() > 0) {
                        detailsText.setText(String.format("编辑%s详情", getString(R.string.company_meet_name)));
                    } else {
                        detailsText.setText(String.format("添加%s详情", getString(R.string.company_meet_name)));
                    }
                    Log.e("hello",ArticleWriteActivity.toContentJson(articles, false));
                }
                break;
            // Poster picker result; request code 100 matches pickImage. A fresh one-element list
            // replaces any earlier pick, so only the latest image is uploaded. The path is added
            // before the emptiness check.
            case 100:
                if (resultCode == RESULT_OK) {
                    String picPath = objects.getStringExtra("extra_single_image_path");
                    imagePaths = new ArrayList<>();
                    imagePaths.add(picPath);
                    if (!TextUtils.isEmpty(picPath)) {
                        String path = (picPath.startsWith("file") ? picPath : "file://" + picPath);
                        Glide.with(this).load(path).centerCrop().into(posterView);
                    }
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        confirmExit();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.tagsPanel:
                TagsSelectActivity.start(this, REQUEST_TAG, 2, tags, 10);
                break;
            case R.id.click_event_time:
                BaseUtils.hideSoftInput(this);
                String time = timeText.getText().toString();
                // Example: at 10:37 the division by 3,600,000 ms truncates to 10:00, and adding
                // 172,800,000 ms gives 10:00 two days later. The int product 172,800,000 fits in
                // an int, and the sum is long because currentTimeMillis is long.
                if (TextUtils.isEmpty(time)) {
                    // default: current hour plus two days
                    time = DateUtil2.formatTime(System.currentTimeMillis() / (1000 * 3600) * (1000 * 3600) + 2 * 24 * 3600 * 1000);
                }
                // The picker is given the current time and the timeText view; onRightIconClick
                // later reads the chosen time from that view.
                new DateTimePicker(this, time,System.currentTimeMillis()).showPicker(timeText);
                break;
            case R.id.click_event_location:
                startActivityForResult(new Intent(this, MapShowActivity.class), REQUEST_LOCATION);
                break;
            case R.id.event_details:
                // The current articles are passed in so that the editor reopens with what was
                // written before.
                ArticleWriteActivity.launchForResult(this, REQUEST_ARTICLE_WRITE,
                        "返回", String.format("编辑%s", getString(R.string.company_meet_name)), "确认", articles);
                break;
            case R.id.publish_icon_two:
                selectMateNum(view);
                findViewById(R.id.publish_icon_his).setEnabled(true);
                break;
            case R.id.publish_icon_people:
                // Choosing people disables the his cost option. If his was selected, the cost
                // selection becomes null, and onRightIconClick then refuses to submit until
                // another cost is chosen.
                selectMateNum(view);
                findViewById(R.id.publish_icon_his).setEnabled(false);
                if(findViewById(R.id.publish_icon_his).isSelected()){
                    findViewById(R.id.publish_icon_his).setSelected(false);
                    selectedCostView = null;
                }
                break;
            case R.id.publish_icon_man:
                selectMateType(view);
                break;
            case R.id.publish_icon_woman:
                selectMateType(view);
                break;
            case R.id.publish_icon_all:
                selectMateType(view);
                break;
            case R.id.publish_icon_aa:
                selectCostType(view);
                break;
            case R.id.publish_icon_i:
                selectCostType(view);
                break;
            case R.id.publish_icon_his:
                selectCostType(view);
                break;
            case R.id.iamge_show:
                pickImage();
                break;
            default:
                super.onClick(view);
                break;
        }
    }

    /**
     * Only the first path is uploaded after compression. If the activity is finishing when
     * compression ends, nothing is uploaded and submitting stays true.
     */
    private void compressImages(List<String> imagePaths) {
        showProgress2();
        String[] paths = new String[imagePaths.size()];
        imagePaths.toArray(paths);
        BitmapCompressUtils.compressAsync(paths, new BitmapCompressUtils.CompressCallback() {
            @Override
            public void onCompressed(String[] compressedPaths, String[] originalPaths) {
                LogUtil2.logError("TogetherPublishActivity", "compress image success");
                if (isFinishing()) {
                    LogUtil2.logError("TogetherPublishActivity", "activity is finishing");
                    return;
                }
                uploadImage(originalPaths[0], compressedPaths[0]);
            }
        });
    }

    /**
     * Uploads the compressed file to a directory derived from the current role id. On success it
     * deletes the local compressed file, saves the server-URL-to-original-path record, and then
     * sends an update when mateInfo is set or a create otherwise.
     */
    private void uploadImage(final String originalPath, final String compressedPath) {
        long userId = AppApplication.getUserId();
        sendRequest(
                OSSManager.uploadFile(userId, 2, compressedPath, BaseUtils.getUploadDir(
                        AppApplication.getUserRole(interestId).getId()), new OSSManager.UploadCallback<PutObjectRequest, PutObjectResult>() {
                    @Override
                    public void onSuccess(PutObjectRequest request, PutObjectResult result, String filePath, String serverUrl) {
                        BaseUtils.deleteFile(filePath);
                        saveRecord(serverUrl, originalPath);
                        // With a single URL the builder ends up holding exactly serverUrl: one '#'
                        // is appended and then removed.
                        StringBuilder builder = new StringBuilder();
                            builder.append(serverUrl).append("#");
                        if (builder.length() > 0) {
                            builder.setLength(builder.length() - 1);
                        }
                        if(mateInfo != null){
                            updateMate(builder.toString());
                        }else {
                            createMate(builder.toString());
                        }
                    }

                    @Override
                    public void onFailure(boolean isCanceled, PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                        BaseUtils.deleteFile(compressedPath);
                        submitting = false;
                        if (!isCanceled) {
                            dismissProgress();
                            BaseUtils.showToast(TogetherPublishActivity.this, "图片上传失败");
                        }
                    }
                }));
    }

    /**
     * Runs the database write that links the server URL to the local path on an AsyncTask, keeping
     * it off the main thread.
     */
    private void saveRecord(final String serverPath, final String localPath) {
        BaseUtils.executeTask(new AsyncTask<Object, Object, Object>() {
            @Override
            protected Object doInBackground(Object... objects) {
                CommonHandler.setupServerUrlLocalPathRelationship2(serverPath, localPath);
                return null;
            }
        }, new Object[0]);
    }


    /**
     * 发布约伴
     */
    private void createMate(String poster) {
        if (isFinishing()) {
            return;
        }

        MateCreateParam param = new MateCreateParam(AppApplication.getAccessToken());
        param.setApiDataType(2);
        param.setApiTitle(title);
        param.setApiAddress(address);
        param.setApiIid(AppApplication.getUserRole(interestId).getInterestId());
        param.setApiRid(AppApplication.getUserRole(interestId).getId());
        param.setApiLeaderName(AppApplication.getUserRole(interestId).getNickname());
        param.setApiLeaderPhone(leaderPhone.getText().toString());
        param.setApiStartTime(startTime);
        param.setApiPoster(poster);
        param.setApiCostType((Integer) selectedCostView.getTag());
        param.setApiMateType((Integer) selectedTypeView.getTag());
        param.setApiMateNum((Integer) selectedNumView.getTag());
        // Joins the tag names without their '#' suffix, then drops the trailing comma. Example:
        // ["a#3","b"] becomes "a,b". The setLength call depends on onRightIconClick having
        // rejected an empty tags array.
        StringBuffer tagSb = new StringBuffer();
        for (int i = 0; i < tags.length; i++) {
            if (tags[i].contains("#")) {
                tagSb.append(tags[i].split("#")[0]).append(",");
            } else {
                tagSb.append(tags[i]).append(",");
            }
        }
        tagSb.setLength(tagSb.length() - 1);
        param.setApiTags(tagSb.toString());
        if (articles != null && articles.size() > 0)
            param.setApiIntroduce(ArticleWriteActivity.toContentJson(articles, false));
        if (lat > 0) {
            param.setApiLat(String.valueOf(lat));
            param.setApiLng(String.valueOf(lng));
        }

        // Both listeners dismiss progress and clear submitting. Only a successful response closes
        // the exit dialog, sets RESULT_OK and finishes; an unsuccessful one leaves the form open
        // for another try.
        sendRequest(new ApiRequest(param, new MyResponseListener<MateCreateResponse>(this) {
            @Override
            public void onResponse(MateCreateResponse baseResponse) {
                super.onResponse(baseResponse);
                dismissProgress();
                submitting = false;
                if (baseResponse.isSuccess()) {
                    BaseUtils.showToast(TogetherPublishActivity.this, String.format("发布%s成功", getString(R.string.company_meet_name)));

                    if (TogetherPublishActivity.this.dialog != null && TogetherPublishActivity.this.dialog.isShowing()) {
                        TogetherPublishActivity.this.dialog.dismiss();
                        TogetherPublishActivity.this.dialog = null;
                    }
                    setResult(RESULT_OK);
                    finish();
                }
            }
        }, new MyResponseErrorListener(this) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                submitting = false;
                BaseUtils.showToast(TogetherPublishActivity.this, "发布相约失败");
                dismissProgress();
            }
        }));
    }

    /**
     * 发布约伴
     * 更新
     */
    private void updateMate(String poster) {
        MateUpdateAppParam param = new MateUpdateAppParam(AppApplication.getAccessToken());
        param.setApiMateId(mateInfo.getId());
        param.setApiTitle(title);
        param.setApiAddress(address);
        param.setApiIid(AppApplication.getUserRole(interestId).getInterestId());
        param.setApiRid(AppApplication.getUserRole(interestId).getId());
        param.setApiLeaderName(AppApplication.getUserRole(interestId).getNickname());
        param.setApiLeaderPhone(leaderPhone.getText().toString());
        param.setApiStartTime(startTime);
        param.setApiPoster(poster);
        param.setApiCostType((Integer) selectedCostView.getTag());
        param.setApiMateType((Integer) selectedTypeView.getTag());
        param.setApiMateNum((Integer) selectedNumView.getTag());
        StringBuffer tagSb = new StringBuffer();
        for (int i = 0; i < tags.length; i++) {
            if (tags[i].contains("#")) {
                tagSb.append(tags[i].split("#")[0]).append(",");
            } else {
                tagSb.append(tags[i]).append(",");
            }
        }
        tagSb.setLength(tagSb.length() - 1);
        param.setApiTags(tagSb.toString());
        // For a dataType 1 meet-up articles stay null, so no introduce is sent with the update.
        if (articles != null && articles.size() > 0)
            param.setApiIntroduce(ArticleWriteActivity.toContentJson(articles, false));
        if (lat > 0) {
            param.setApiLat(String.valueOf(lat));
            param.setApiLng(String.valueOf(lng));
        }else {
            param.setApiLat(mateInfo.getLat());
            param.setApiLng(mateInfo.getLng());
        }

        sendRequest(new ApiRequest(param, new MyResponseListener<MateCreateResponse>(this) {
            @Override
            public void onResponse(MateCreateResponse baseResponse) {
                super.onResponse(baseResponse);
                dismissProgress();
                submitting = false;
                if (baseResponse.isSuccess()) {
                    BaseUtils.showToast(TogetherPublishActivity.this, String.format("发布%s成功", getString(R.string.company_meet_name)));

                    if (TogetherPublishActivity.this.dialog != null && TogetherPublishActivity.this.dialog.isShowing()) {
                        TogetherPublishActivity.this.dialog.dismiss();
                        TogetherPublishActivity.this.dialog = null;
                    }
                    setResult(RESULT_OK);
                    finish();
                }
            }
        }, new MyResponseErrorListener(this) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                submitting = false;
                BaseUtils.showToast(TogetherPublishActivity.this, "发布相约失败");
                dismissProgress();
            }
        }));
    }


    /**
     * Hides every row, then fills rows in order for as many tags as there are rows; tags beyond
     * the row count are not shown. A "name#count" entry shows the name and a bold count. A plain
     * entry hides the count and shows the name with a '#' prefix. The hint is hidden even when
     * tags is empty.
     */
    private void showTags(String[] tags) {
        for (int i = 0; i < tagsPanel.getChildCount(); i++) {
            tagsPanel.getChildAt(i).setVisibility(View.GONE);
        }
        for (int i = 0; i < tags.length; i++) {
            if (tagsPanel.getChildCount() > i) {
                LinearLayout row = (LinearLayout) tagsPanel.getChildAt(i);
                TextView countView = (TextView) row.getChildAt(0);
                TextView tagView = (TextView) row.getChildAt(1);
                if (tags[i].contains("#")) {
                    String[] countAndTagName = tags[i].split("#");
                    tagView.setText(countAndTagName[0]);
                    if (countAndTagName.length > 1) {
                        countView.setVisibility(View.VISIBLE);
                        countView.getPaint().setFakeBoldText(true);
                        countView.setText(countAndTagName[1]);
                    }
                } else {
                    countView.setVisibility(View.GONE);
                    tagView.setText("#" + tags[i]);
                }
                row.setVisibility(View.VISIBLE);
            }
        }
        selectTagsHint.setVisibility(View.GONE);
    }

    /**
     * The picker's request code 100 is handled by the matching case in onActivityResult.
     */
    private void pickImage() {
        BaseUtils.openImagePicker(this, 2, 1, 100);
    }

    /**
     * Finishes at once only when the name, time and location are all blank after trimming; picked
     * tags, poster or details don't count. Otherwise a two-button dialog asks first. It is stored
     * in the dialog field so that a later successful publish can dismiss it.
     */
    private void confirmExit() {
        if (nameInput.getText().toString().trim().equals("") && timeText.getText().toString().trim().equals("") &&
                locationInput.getText().toString().trim().equals("") ) {
            finish();
        } else {
            dialog = new TextDialog().create(TogetherPublishActivity.this);
            dialog.setTitle("放弃此次编辑？");
            dialog.addButton("取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.addButton("确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    finish();
                }
            });
        }

    }
}
