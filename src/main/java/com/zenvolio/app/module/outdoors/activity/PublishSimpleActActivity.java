/*
 * Collects the fields of an outdoor event (title, cost, time, place, interest tags, article
 * details, notes, cover image) and sends them as a create request, or as an edit when started with
 * the "again_edit" extra and a JSON "obj" of the existing event. Picker screens return through
 * onActivityResult, keyed by request codes 2, 3, 100 and 103 that onClick and pickCoverImage pass
 * out. Publishing starts in onRightIconClick, which validates and copies the form into fields. A
 * new cover then goes through compressAndUploadImages, uploadImage and publishActivity, while an
 * edit without a new cover calls publishActivity directly. The submitting flag blocks a second
 * compress-and-upload while one is running, and every upload or request outcome clears it.
 */
package com.zenvolio.app.module.outdoors.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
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
import com.zenvolio.app.util.BarcodeLauncher;
import com.zenvolio.app.module.outdoors.adapter.ArticleWriteAdapter;
import com.zenvolio.app.module.outdoors.bean.ActivityInfo;
import com.zenvolio.app.network.restful.api.request.outdoors.MateCreateResponse;
import com.zenvolio.app.network.restful.api.request.outdoors.SimpleActvityCreateParam;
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
import com.zenvolio.core.util.DateUtil;
import com.zenvolio.core.util.DateUtil2;
import com.zenvolio.core.util.GsonUtil;
import com.zenvolio.core.util.LogUtil2;
import com.zenvolio.core.util.PrefsUtil;
import com.zenvolio.core.view.CircleImageView;
import com.zenvolio.core.view.dialog.TextDialog;
import com.zenvolio.emojilibrary.view.EmojiconEditText;
import com.zenvolio.emojilibrary.view.EmojiconTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 编辑简单活动.
 */
public class PublishSimpleActActivity extends TitleBarActivity {
    /**
     * Holds at most one local path, set by the cover picker result; null or empty means no new
     * cover was chosen.
     */
    private List<String> coverImagePaths;
    private ImageView posterView;
    private EmojiconEditText titleInput;//标题
    private EmojiconEditText costInput;//费用
    private TextView timeText;//活动时间
    private EmojiconEditText locationInput;//活动地点
    private EmojiconTextView eventDetailsView;//编辑活动美文详情
    /**
     * Copied from the inputs by onRightIconClick and read later by publishActivity, which may run
     * only after the asynchronous upload finishes.
     */
    private String title, address;
    private long startTime;
    private double latitude, longitude;
    private EmojiconEditText notesInput;//报名须知
    private CircleImageView loaderAvatarView;//活动发起者头像
    private EmojiconTextView loaderNameView;//活动发起者昵称
    private EditText loaderPhoneInput;//活动发起者电话
    private float cost;//费用
    private LinearLayout tagsPanel;//标签容器
    private TextView selectTagsHint;
    private String[] tags;
    private ArrayList<ArticleWriteAdapter.ArticleItem> articleItems;
    private TextDialog confirmDialog;
    /**
     * Limits the cost to one digit after the decimal point: once the existing text has a digit
     * after a point, the incoming characters are cut by that many.
     */
    InputFilter costFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            CharSequence filtered = null;
            // An empty source is a deletion, which is always let through.
            if (!"".equals(source.toString())) {
                String destText = dest.toString();
                // A trailing point gives one piece ("12." splits to ["12"]), so the first digit
                // after the point is still accepted.
                String[] split = destText.split("\\.");
                //判断是否有小数点
                if (split.length > 1) {
                    //判断小数点后的位数是否超过1位
                    int digit = split[1].length() + 1 - 1;
                    //如果超过，截掉多出的输入，否则允许
                    if (digit > 0) {
                        // With dest "12.5" and a typed "3" (start 0, end 1), digit is 1, so the
                        // kept range is 0 to max(0, 0) and nothing is inserted; a pasted "34"
                        // keeps only "3".
                        filtered = source.subSequence(start, Math.max(start, end - digit));
                    }
                }
            }
            // Null tells the framework to accept the source unchanged.
            return filtered;
        }
    };
    /**
     * Set before the compress-and-upload path starts and cleared by upload failure and by both
     * request outcomes, so publish can be pressed again afterwards.
     */
    private boolean submitting;

    private void publishActivity(String poster) {
        //activity finished when ready to publish activity, do nothing.
        if (isFinishing()) {
            return;
        }
        // The boolean is true only in edit mode, and only then is the existing event id attached.
        SimpleActvityCreateParam createParam = new SimpleActvityCreateParam(
                AppApplication.getAccessToken(), activityInfo != null);
        if (activityInfo != null) {
            createParam.setApiId(activityInfo.getId());
        }
        createParam.setApiDataType(2);
        createParam.setApiTitle(title);
        createParam.setApiAddress(address);
        createParam.setApiIid(AppApplication.getUserRole(interestId).getInterestId());
        createParam.setApiRid(AppApplication.getUserRole(interestId).getId());
        createParam.setApiLeaderName(AppApplication.getUserRole(interestId).getNickname());
        createParam.setApiCost(cost);
        createParam.setApiLeaderPhone(loaderPhoneInput.getText().toString());
        createParam.setApiStartTime(startTime);
        createParam.setApiPoster(poster);
        createParam.setApiRegistNotice(notesInput.getText().toString());
        // onRightIconClick has already refused an empty tag list, so this branch always runs when
        // publishing.
        if (tags != null && tags.length > 0) {
            StringBuffer stringBuffer = new StringBuffer();
            for (int i = 0; i < tags.length; i++) {
                if (tags[i].contains("#")) {
                    // A tag may carry a "#" suffix from the selection screen; only the name before
                    // it is sent, e.g. ["Hiking#Hot","Run"] becomes "Hiking,Run".
                    stringBuffer.append(tags[i].split("#")[0]).append(",");
                } else {
                    stringBuffer.append(tags[i]).append(",");
                }
            }
            // Drops the trailing comma left by the loop.
            stringBuffer.setLength(stringBuffer.length() - 1);
            createParam.setApiTags(stringBuffer.toString());
        }
        if (articleItems != null && articleItems.size() > 0) {
            createParam.setApiIntroduce(ArticleWriteActivity.toContentJson(articleItems, false));
        }
        // Coordinates are only filled in by the map pick; 0, the value before any pick, leaves
        // both unset, as does any negative latitude.
        if (latitude > 0) {
            createParam.setApiLat(String.valueOf(latitude));
            createParam.setApiLng(String.valueOf(longitude));
        }
      sendRequest(new ApiRequest(createParam, new MyResponseListener(this) {
            @Override
            public void onResponse(Object response) {
                handleCreateResponse((MateCreateResponse)response);
            }

            public void handleCreateResponse(MateCreateResponse response) {
                // Lets the base listener see the response before this screen hides progress and
                // clears submitting, which happen whether or not the response reports success.
                super.onResponse(response);
                PublishSimpleActActivity.this.hideProgress();
                submitting = false;
                // A response that is not a success only hides progress and clears the flag,
                // leaving the form open for another try.
                if (response.isSuccess()) {
                    BarcodeLauncher.showToast(PublishSimpleActActivity.this, String.format("发布%s成功", getString(R.string.company_event_name)));
                    // A discard dialog opened by back press may still be showing; it is dismissed
                    // before the screen finishes.
                    if (confirmDialog != null && confirmDialog.isShowing()) {
                        confirmDialog.dismiss();
                        confirmDialog = null;
                    }
                    setResult(RESULT_OK);
                    finish();
                }
            }
        }, new MyResponseErrorListener(PublishSimpleActActivity.this) {

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                // Cleared so that another press of publish can start again after a network error.
                submitting = false;
                BarcodeLauncher.showToast(PublishSimpleActActivity.this, "发布失败");
                PublishSimpleActActivity.this.hideProgress();
            }
        }));
    }
    private void saveUploadRecord(final String url, final String localPath) {
        // Runs the database write off the main thread; nothing waits for it, so publishing
        // continues at once.
        BarcodeLauncher.executeTask(new AsyncTask<Object, Object, Object>() {
            @Override
            protected Object doInBackground(Object... params) {
                CommonHandler.setupServerUrlLocalPathRelationship2(url, localPath);
                return null;
            }
        });
    }
    /**
     * Progress shown here stays until the upload fails without being canceled or the publish request
     * answers.
     */
    private void compressAndUploadImages(List<String> coverImgPaths) {
        showProgress2();
        String[] pathArray = new String[coverImgPaths.size()];
        coverImgPaths.toArray(pathArray);
        // Only the first compressed and original paths are used, matching the single cover kept in
        // coverImagePaths.
        BitmapCompressUtils.compressAsync(pathArray, new BitmapCompressUtils.CompressCallback() {
            @Override
            public void onCompressed(String[] originalPaths, String[] compressedPaths) {
                LogUtil2.logError("PublishSimpleActActivity", "compress image success");
                //activity finished when ready to upload images, do nothing.
                if (isFinishing()) {
                    LogUtil2.logError("PublishSimpleActActivity", "activity is finishing");
                    return;
                }
                uploadImage(compressedPaths[0],originalPaths[0]);
            }
        });
    }
    private void showTags(String[] tags) {
        // Every slot is hidden first, so slots left over from an earlier, longer selection do not
        // stay visible.
        for (int i = 0; i < tagsPanel.getChildCount(); i++) {
            tagsPanel.getChildAt(i).setVisibility(View.GONE);
        }
        for (int i = 0; i < tags.length; i++) {
            // Tags beyond the number of child slots in tagsPanel are not shown.
            if (tagsPanel.getChildCount() > i) {
                LinearLayout tagContainer = (LinearLayout) tagsPanel.getChildAt(i);
                // Each slot is expected to hold the flag text at index 0 and the name at index 1.
                TextView flagTv = (TextView) tagContainer.getChildAt(0);
                TextView nameTv = (TextView) tagContainer.getChildAt(1);
                // "name#flag" shows the name plain and the flag in bold; a tag without "#" hides
                // the flag and is shown as "#name".
                if (tags[i].contains("#")) {
                    String[] tagInfo = tags[i].split("#");
                    nameTv.setText(tagInfo[0]);
                    if (tagInfo.length > 1) {
                        flagTv.setVisibility(View.VISIBLE);
                        flagTv.getPaint().setFakeBoldText(true);
                        flagTv.setText(tagInfo[1]);
                    }
                } else {
                    flagTv.setVisibility(View.GONE);
                    nameTv.setText("#" + tags[i]);
                }
                tagContainer.setVisibility(View.VISIBLE);
            }
        }
        // The hint is hidden as soon as this runs, even for an empty array.
        selectTagsHint.setVisibility(View.GONE);
    }
    /**
     * Non-null only in edit mode; publishActivity and onRightIconClick use it to tell an edit from
     * a new event.
     */
    private ActivityInfo activityInfo;
    /**
     * Must run after setContentView, since it looks up every view by id.
     */
    private void initView() {
        setTitle2(String.format("发布%s", getString(R.string.company_event_name)));
        setRightTextOnly("发布");
        showLeftText("取消", 0, 0);
        posterView = (ImageView) findViewById(R.id.image_show);
        titleInput = (EmojiconEditText) findViewById(R.id.input_event_name);
        costInput = (EmojiconEditText) findViewById(R.id.input_event_cost);
        timeText = (TextView) findViewById(R.id.event_time);
        locationInput = (EmojiconEditText) findViewById(R.id.event_location);
        eventDetailsView = (EmojiconTextView) findViewById(R.id.event_details);
        loaderNameView = (EmojiconTextView) findViewById(R.id.event_loder_name);
        loaderPhoneInput = (EditText) findViewById(R.id.event_loder_phone);
        loaderAvatarView = (CircleImageView) findViewById(R.id.event_loder_avatar);
        notesInput = (EmojiconEditText) findViewById(R.id.notes);
        tagsPanel = (LinearLayout) findViewById(R.id.tagsPanel);
        selectTagsHint = (TextView) findViewById(R.id.selectTagsHintTv);
        tagsPanel.setOnClickListener(this);
        costInput.setFilters(new InputFilter[]{costFilter});
        posterView.setOnClickListener(this);
        eventDetailsView.setOnClickListener(this);
        loaderAvatarView.setOnClickListener(this);
        findViewById(R.id.click_event_time).setOnClickListener(this);
        findViewById(R.id.click_event_location).setOnClickListener(this);
        // Shows the organizer's avatar as a 60 by 60 circular thumbnail, with a placeholder until
        // it loads.
        Glide.with(this)
                .load(BarcodeLauncher.getThumbnailUrl(AppApplication.getUserRole(interestId).getImgPath(), 60, 60))
                .placeholder(R.drawable.placeholder_me_avatar)
                .centerCrop()
                .transform(new GlideCircleTransform(this))
                .into(loaderAvatarView);
        loaderNameView.setText(AppApplication.getUserRole(interestId).getNickname());
        // The stored login name is put into the phone field only when DateUtil.isValid accepts it;
        // otherwise the field stays empty.
        String userPhoneNumber = PrefsUtil.getString3("login_username", null);
        if (DateUtil.isValid(userPhoneNumber)) {
            loaderPhoneInput.setText(userPhoneNumber);
        }
        boolean isAgainEdit = getIntent().getBooleanExtra("again_edit", false);
        if (isAgainEdit) {
            setTitle2(String.format("编辑%s", getString(R.string.company_event_name)));
            // Edit mode swaps the title, parses the existing event from the "obj" JSON extra and
            // copies it into the inputs.
            activityInfo = GsonUtil.fromJson(getIntent().getStringExtra("obj"), ActivityInfo.class);
            fillFormFromActivityInfo();
        }
    }

    private void uploadImage(final String compressedPath,final String originalPath){
        // The file sent is the original path; the compressed path is only passed on to
        // saveUploadRecord.
        sendRequest(OSSManager.uploadFile(AppApplication.getUserId(), 2, originalPath, BarcodeLauncher.getUploadFolder(AppApplication.getUserRole(interestId).getId()), new OSSManager.UploadCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result, String link, String serverPath) {
              BarcodeLauncher.deleteTempFile(link);
                saveUploadRecord(serverPath, compressedPath);
                // Appending "#" and then removing it leaves exactly serverPath, e.g. "x/a.jpg"
                // becomes "x/a.jpg#" and then "x/a.jpg", which becomes the poster value.
                StringBuilder pictureStr = new StringBuilder();
                pictureStr.append(serverPath).append("#");
                if (pictureStr.length() > 0) {
                    pictureStr.setLength(pictureStr.length() - 1);
                }
                publishActivity(pictureStr.toString());
            }

            @Override
            public void onFailure(boolean isCanceled, PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                // Deletes the temp file for the original path and clears submitting before the
                // cancel check, so both apply whether or not the upload was canceled.
                BarcodeLauncher.deleteTempFile(originalPath);
                submitting = false;
                // On cancel the progress stays and no toast appears. submitting is cleared in
                // both cases so publish can be tried again.
                if (!isCanceled) {
                    hideProgress();
                    BarcodeLauncher.showToast(PublishSimpleActActivity.this,"图片上传失败");
                }
            }
        }));
    }
    private void pickCoverImage() {
        // 100 is the request code that onActivityResult handles as the cover result.
        BarcodeLauncher.selectImage(this, 5, 3, 100);
    }

    private void confirmExit(){
        // Leaves at once when title, time, location, tags, details and cost are all empty; notes
        // and the cover image are not checked.
        if(titleInput.getText().toString().trim().equals("") &&
                timeText.getText().toString().trim().equals("") &&
                locationInput.getText().toString().trim().equals("") &&
                (tags==null || tags.length<=0) &&
                (articleItems ==null || articleItems.size() <=0) &&
                costInput.getText().toString().trim().equals("")){
            finish();
        }else{
            // Kept in a field so a successful publish can dismiss it before finishing.
            confirmDialog = new TextDialog().create(this);
            confirmDialog.setTitle("放弃此次编辑？");
            confirmDialog.addButton("取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDialog.dismiss();
                }
            });
            confirmDialog.addButton("确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDialog.dismiss();
                    finish();
                }
            });
        }
    }

    public void fillFormFromActivityInfo(){
        if(activityInfo != null){
            titleInput.setText(activityInfo.getTitle());
            // Puts the cursor after the restored title.
            titleInput.setSelection(titleInput.getText().length());
            timeText.setText(DateUtil2.format(activityInfo.getStartTime()));
            locationInput.setText(activityInfo.getAddress());
            // The float cost is shown through String.valueOf, e.g. 12.5 becomes "12.5"; the cost
            // filter sees an empty dest here, so the text is not cut.
            costInput.setText(String.valueOf(activityInfo.getCost()));
            if (TextUtils.isEmpty(activityInfo.getIntroduce())) {
                eventDetailsView.setText(String.format("添加%s详情", getString(R.string.company_event_name)));
            } else {
                eventDetailsView.setText(String.format("编辑%s详情", getString(R.string.company_event_name)));
                // Restoring the items also lets onRightIconClick's details check pass without
                // reopening the editor.
                articleItems = ArticleWriteActivity.parseItemsFromContent(activityInfo.getIntroduce(),false);
            }
            Glide.with(this)
                    .load(activityInfo.getPoster())
                    .centerCrop()
                    .into(posterView);
            // The saved tags are split on commas back into the array that publish and confirmExit
            // read.
            tags = activityInfo.getTags().split(",");
            if (tags.length > 0) {
                showTags(tags);
            }

        }

    }

    @Override
    public void onRightIconClick() {
        super.onRightIconClick();
        // The checks stop at the first failure, in this order: title, cost, time, place, tags,
        // details, then cover; each failure shows one toast.
        title = titleInput.getText().toString();
        if (TextUtils.isEmpty(title)) {
            BarcodeLauncher.showToast(this, "请输入活动主题");
            return;
        } else {
            String costStr = costInput.getText().toString();
            if (TextUtils.isEmpty(costStr)) {
                BarcodeLauncher.showToast(this, "请输入活动费用");
                return;
            }
            try {
                // A text the filter let through but that is not a number, such as ".", gets the
                // same prompt as an empty cost; "12." parses to 12.0.
                cost = Float.valueOf(costStr);
            } catch (NumberFormatException e) {
                BarcodeLauncher.showToast(this, "请输入活动费用");
                return;
            }
        }
        String timeStr = timeText.getText().toString();
        if (TextUtils.isEmpty(timeStr)) {
            BarcodeLauncher.showToast(this, "请设置活动时间");
            return;
        }
        // The time text comes from DateTimePicker or from DateUtil2.format, so it is parsed back
        // with DateUtil2.
        startTime = DateUtil2.parse(timeStr);
        address = locationInput.getText().toString();
        if (TextUtils.isEmpty(address)) {
            BarcodeLauncher.showToast(this, "请输入活动地点");
            return;
        }
        if (tags == null || tags.length < 1) {
            BarcodeLauncher.showLongToast(this, "请选择兴趣点");
            return;
        }
        if (articleItems == null || articleItems.size() == 0) {
            BarcodeLauncher.showToast(this, "请添加活动详情");
            return;
        }
        if (TextUtils.isEmpty(notesInput.getText().toString())) {
            // The default notice is written into the input because publishActivity reads the notes
            // from the view, not from a field.
            notesInput.setText("报名后，若无法参加活动，请提前与发起人联系");
        }
        if (coverImagePaths == null || coverImagePaths.size() <= 0) {
            // An edit without a new cover sends the existing poster URL again, with no upload.
            if (activityInfo != null) {//再次编辑
                publishActivity(activityInfo.getPoster());
            } else {
                BarcodeLauncher.showToast(this, "请选择主题图片");
                return;
            }
        }else {
            // Only this upload path checks and sets submitting, so a second press during
            // compression or upload does nothing.
            if (!submitting) {
                submitting = true;
                compressAndUploadImages(coverImagePaths);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 3: {
                if (resultCode == RESULT_OK) {
                    // An empty result switches the label back to "add details", and the empty list
                    // later fails the details check.
                    articleItems = ArticleWriteActivity.getItemsFromIntent(data);
                    if (articleItems != null && articleItems.size() > 0) {
                        eventDetailsView.setText(String.format("编辑%s详情", getString(R.string.company_event_name)));
                    } else {
                        eventDetailsView.setText(String.format("添加%s详情", getString(R.string.company_event_name)));
                    }
                }
                break;
            }
            case 100: {//封面图
                if (resultCode == RESULT_OK) {
                    String path = data.getStringExtra("extra_single_image_path");
                    coverImagePaths = new ArrayList<>();
                    coverImagePaths.add(path);
                    if (!TextUtils.isEmpty(path)) {
                       if(!path.startsWith("file")){
                           path = "file://" + path;
                       }
                        Glide.with(this)
                                .load(path)
                                .centerCrop()
                                .into(posterView);
                    }
                }
                break;
            }
            case 103: {
                if (resultCode == RESULT_OK) {
                    // Coordinates default to 0 when missing, which publishActivity then treats as
                    // no location.
                    latitude = data.getDoubleExtra("lat", 0);
                    longitude = data.getDoubleExtra("lng", 0);
                    // This local name hides the address field; that field is set from the input
                    // only when publishing.
                    String address = data.getStringExtra("location");
                    if (TextUtils.isEmpty(address)) {
                        BarcodeLauncher.showToast(getApplicationContext(), getString(R.string.get_location_failed));
                    } else {
                        locationInput.setText(address);
                        locationInput.setSelection(address.length());
                    }
                }
                break;
            }
            case 2: {//选择了兴趣点
                if (resultCode == RESULT_OK) {
                    // Replaces the whole tag array, which keeps any "#flag" suffixes from the
                    // selection screen.
                    tags = TagsSelectActivity.getResultTags(data);
                    showTags(tags);
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through the same discard check as the cancel text.
        confirmExit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_show: {
                pickCoverImage();
                break;
            }
            case R.id.tagsPanel: {
                // Request code 2 matches the tag case in onActivityResult, 3 is the most tags that
                // can be picked, the current tags are preselected, and 13 is passed through as the
                // type.
                TagsSelectActivity.start(this, 2, 3, tags, 13);
                break;
            }
            case R.id.click_event_time: {//活动时间
                BarcodeLauncher.hideSoftInput(this);
                String defaultTimeStr = timeText.getText().toString();
                if (TextUtils.isEmpty(defaultTimeStr)) {
                    // The default is the current time cut down to a whole hour since the epoch,
                    // plus two days; e.g. 10:37 becomes 10:00 two days later.
                    defaultTimeStr = DateUtil2.format(System.currentTimeMillis() / (60 * 60 * 1000)  * (60 * 60 * 1000) + 2 * 24 * 60 * 60 * 1000);
                }
                // The picker writes the chosen time straight into timeText; the current time is
                // passed along as well.
                new DateTimePicker(this, defaultTimeStr, System.currentTimeMillis()).showPicker(timeText);
                break;
            }
            case R.id.click_event_location: {//地址选择
                // 103 is the request code whose result fills the coordinates and the place text.
                startActivityForResult(new Intent(this, MapShowActivity.class), 103);
                break;
            }
            case R.id.event_details: {//活动详情
                // Opens the article editor with the current items, whose result comes back under
                // request code 3.
                ArticleWriteActivity.launchForResult(this, 3, "返回", String.format("编辑%s", getString(R.string.company_event_name)), "确认", articleItems);
                break;
            }
            default: {
                super.onClick(v);
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_pubilsh);
        initView();
    }
}
