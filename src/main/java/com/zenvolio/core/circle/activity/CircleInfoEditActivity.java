/*
 * Shows a club's details and lets members with role 1 or 2 change its avatar, name, description,
 * announcement and address. The club arrives as JSON in the "club" extra and is kept as a working
 * copy; each accepted change is written to it and passed back to the caller through
 * setClubResult(). Name, typed address and avatar are saved here through API requests, and the
 * avatar is first uploaded through OSSManager. Description, announcement and a map-picked address
 * come back from child screens through onActivityResult under request codes 102, 101 and 103,
 * while code 100 brings back a picked image.
 */
package com.zenvolio.core.circle.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.R;
import com.zenvolio.core.activity.MapShowActivity;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.GsonUtil;
import com.zenvolio.core.image.glide.transform.GlideCircleTransform;
import com.zenvolio.core.network.oss.OSSManager;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.ApiResponse;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.network.restful.api.request.circle.Club;
import com.zenvolio.core.network.restful.api.request.circle.ClubsUpdateImgParam;
import com.zenvolio.core.network.restful.api.request.circle.ClubsUpdateLocationParam;
import com.zenvolio.core.network.restful.api.request.circle.ClubsUpdateNameParam;
import com.zenvolio.core.view.dialog.EditTextDialog;

import java.io.File;

/**
 * 圈子信息编辑界面
 */
@SuppressWarnings("all")
public class CircleInfoEditActivity extends TitleBarActivity {

	/**
	 * Views are bound in initViews(), which onCreate calls once.
	 */
	private TextView descTv;
	/**
	 * Working copy of the club; accepted changes are written here and returned to the caller
	 * through setClubResult().
	 */
	private Club club;
	private ImageView iconIv;
	private TextView nameTv;
	/**
	 * The address is edited in place, and its text watcher saves every non-empty change at once.
	 */
	private EditText addressEt;
	private TextView activityTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_club_info);
        setTitle2("详情");
		initViews();
    }

    private void initViews() {
    	descTv = (TextView)findViewById(R.id.club_des_tv);
    	nameTv = (TextView)findViewById(R.id.club_name_tv);
    	iconIv = (ImageView)findViewById(R.id.club_icon_iv);
    	addressEt = (EditText)findViewById(R.id.club_address_tv);
    	activityTv = (TextView)findViewById(R.id.club_activity_tv);
    	
    	String data = getIntent().getStringExtra("club");
    	this.club =GsonUtil.gson.fromJson(data, Club.class);
    	// Role 1 or 2 gets click handlers on the editable rows; any other role gets the arrows
    	// hidden and the rows left without listeners. Both sides of | are evaluated, which gives
    	// the same result as || here.
    	if (club.getUseRoleClubRole()==1 | club.getUseRoleClubRole() == 2) {
			findViewById(R.id.club_des_v).setOnClickListener(this);
    		findViewById(R.id.club_name_v).setOnClickListener(this);
    		findViewById(R.id.goto_2).setOnClickListener(this);
    		findViewById(R.id.club_activity_v).setOnClickListener(this);
		}else {
			findViewById(R.id.go_iv).setVisibility(View.GONE);
			findViewById(R.id.goto_1).setVisibility(View.GONE);
			findViewById(R.id.goto_2).setVisibility(View.GONE);
			findViewById(R.id.go_iv).setClickable(false);
			findViewById(R.id.goto_1).setClickable(false);
			findViewById(R.id.goto_2).setClickable(false);
		}

        // The avatar panel is clickable for every role; onClick decides between picking a new
        // image and previewing the current one.
        findViewById(R.id.avatarPanel).setOnClickListener(this);
		Glide.with(this) .load(CommonUtils.getSizedImageUrl(club.getImgPath(),getResources().getDimensionPixelSize(R.dimen.avatar_size_normal),getResources().getDimensionPixelSize(R.dimen.avatar_size_normal)))
				.placeholder(R.drawable.placeholder_club_icon)
				.bitmapTransform(new GlideCircleTransform(this)).into(iconIv);
		// The address text is set before the watcher below is attached, so loading the stored
		// address does not trigger a save.
		addressEt.setText(club.getLoc());
		addressEt.setSelection(addressEt.length());
		descTv.setText(club.getClubDesc());
		nameTv.setText(club.getClubName());
		activityTv.setText(club.getAnnouncement());
		addressEt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Every keystroke that leaves text sends a location update; an emptied box is
				// neither saved nor stored in club.
				if(s.length()!=0)
					updateLocation(s.toString());
			}
		});
    }

	/**
	 * 更新地址
	 * @param loc  地址
	 */
	private void updateLocation(final String loc) {
		// The local copy and the caller's result are updated before the request is sent, and the
		// response handlers below do not change them.
		club.setLoc(loc);
		setClubResult();
		ClubsUpdateLocationParam param = new ClubsUpdateLocationParam(BaseApplication.getAccessToken());
		param.setApiLoc(loc);
		param.setApiCid(club.getId());
		// Latitude and longitude are taken unchanged from the club, so only the text of the
		// address changes.
		param.setApiLat(club.getLatitude());
		param.setApiLng(club.getLongitude());
		executeRequest(new ApiRequest(param, new MyResponseListener<ApiResponse>(this) {
			@Override
			public void onResponse(ApiResponse response) {
				super.onResponse(response);
			}
		}, new MyResponseErrorListener(this) {
			@Override
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);
			}
		}),false);
	}

	/**
	 * 更新头像
	 */
	private void updateAvatar(final String localPath,final String remotePath) {
		ClubsUpdateImgParam param = new ClubsUpdateImgParam(BaseApplication.getAccessToken());
		param.setApiCid(club.getId());
		param.setApiImgPath(remotePath);
		executeRequest(new ApiRequest(param, new MyResponseListener<ApiResponse>(this) {
			@Override
			public void onResponse(ApiResponse response) {
				super.onResponse(response);
				if (response.isSuccess()) {
					// On success the picture is shown from the local file, so the icon updates
					// without downloading the uploaded copy, while club stores the remote path for
					// the caller.
					Glide.with(CircleInfoEditActivity.this) .load(new File(localPath)).placeholder(R.drawable.placeholder_club_icon)
							.bitmapTransform(new GlideCircleTransform(CircleInfoEditActivity.this)).into(iconIv);
					club.setImgPath(remotePath);
					setClubResult();
				} else {
					CommonUtils.showToast(getApplicationContext(), "修改头像失败");
				}
			}
		}, new MyResponseErrorListener(this) {
			@Override
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);
			}
		}));
	}

	/**
	 * 把最新的圈子信息作为结果返回给上一个界面
	 */
	private void setClubResult(){
		Intent i = new Intent();
		// Each call replaces the previous result, so the caller receives the club as it stood
		// after the last accepted change.
		i.putExtra("club",GsonUtil.gson.toJson(club));
		setResult(RESULT_OK,i);
	}

	private void updateName(final String name) {
		ClubsUpdateNameParam param = new ClubsUpdateNameParam(BaseApplication.getAccessToken());
		param.setApiCid(club.getId());
		param.setApiClubName(name);
		executeRequest(new ApiRequest(param, new MyResponseListener<ApiResponse>(this) {
			@Override
			public void onResponse(ApiResponse response) {
				super.onResponse(response);
				// The name shown and stored changes only after the server accepts it; a failed
				// response leaves both untouched.
				if (response.isSuccess()) {
					club.setClubName(name);
					nameTv.setText(name);
					CommonUtils.showToast(getApplicationContext(), "修改成功");
					setClubResult();
				}
			}
		}, new MyResponseErrorListener(this) {
			@Override
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);
			}
		}));
	}

	/**
	 * 上传头像
	 * 
	 * @param path 本地图片路径
	 */
	private void uploadAvatar(final String path) {
		showLoading();
		// The upload runs first; its onSuccess passes the local path and the returned url to
		// updateAvatar, which records the change on the server.
		addUploadTask(OSSManager.uploadFile(BaseApplication.getUserId(), 2, path, CommonUtils.formatId(BaseApplication.getCurrentUserRole(interestId).getId()), new OSSManager.UploadCallback<PutObjectRequest, PutObjectResult>() {

			@Override
			public void onSuccess(PutObjectRequest request,
					PutObjectResult result, String filename,String url) {
				updateAvatar(path,url);
			}

			@Override
			public void onFailure(boolean isRequestError,
					PutObjectRequest request, ClientException serviceException,
									  ServiceException clientException) {
				// Only failures where isRequestError is false show the toast and hide the loading
				// indicator here.
				if(!isRequestError){
					Toast.makeText(CircleInfoEditActivity.this, "头像上传失败",
							Toast.LENGTH_SHORT).show();
					dismissLoading();
				}
			}
		}));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK){
			switch (requestCode) {
				case 100:
					// Code 100 is the image picker started from onClick; the chosen file is
					// uploaded before the club is changed.
					String photoPath = data.getStringExtra("extra_single_image_path");
					uploadAvatar(photoPath);
					break;
				case 101:
					String ann = data.getStringExtra("club_ANN");
					// An empty announcement is ignored, so the old one stays.
					if(!TextUtils.isEmpty(ann)) {
						activityTv.setText(ann);
						club.setAnnouncement(ann);
						setClubResult();
					}
					break;
				case 102:
					// Unlike codes 101 and 103, this branch accepts an empty description, which
					// CircleDescEditActivity returns as "" after the text is cleared.
					String desc = data.getStringExtra("club_desc");
					descTv.setText(desc);
					club.setClubDesc(desc);
					setClubResult();
					break;
				case 103:
					String content = data.getStringExtra("location");
					if(!TextUtils.isEmpty(content)){
						// Setting the text also fires the address watcher, which calls
						// updateLocation with the same content before the lines below store it
						// again.
						addressEt.setText(content);
						addressEt.setSelection(addressEt.length());
						club.setLoc(content);
						setClubResult();
					}
					break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		if(id==R.id.avatarPanel){
			// Editors open the image picker with request code 100; other roles get a preview of
			// the current image.
			if (club.getUseRoleClubRole() == 1 | club.getUseRoleClubRole() == 2) {
				CommonUtils.pickImage(CircleInfoEditActivity.this, 1, 1, 100);
			}else {
				String clubUrl = CommonUtils.getScaledImageUrl(club.getImgPath(),60f,60f);
				CommonUtils.showImagePreview(CircleInfoEditActivity.this,clubUrl,club.getImgPath(), true);
			}
		}else if(id==R.id.club_des_v){
			Intent intent = new Intent(CircleInfoEditActivity.this,
					CircleDescEditActivity.class);
			// The child screen needs the club id for its request and the current text to prefill
			// its box.
			intent.putExtra("apiCid", club.getId());
			intent.putExtra("club_desc", club.getClubDesc());
			startActivityForResult(intent, 102);
		}else if(id==R.id.club_activity_v){
			Intent intent = new Intent(CircleInfoEditActivity.this, CircleAdPublishActivity.class);
			intent.putExtra("apiCid", club.getId());
			startActivityForResult(intent, 101);
		}else if(id==R.id.goto_2){
			Intent intent = new Intent(this, MapShowActivity.class);
			// Request code 103 brings the picked address back under the "location" extra.
			intent.putExtra("type", 2);
			intent.putExtra("apiCid",club.getId());
			startActivityForResult(intent, 103);
		}else if(id==R.id.club_name_v){
			final EditTextDialog dialog = new EditTextDialog(this);
			dialog.setTitle("名称");
			// Names are capped at 10 characters in the dialog and checked again on confirm.
			dialog.setMaxLength(10);
			dialog.setHint("输入" + "圈子的名称");
			dialog.setInput(club.getClubName());
			dialog.setLeftBtn(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.setRightBtn(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (dialog.getInputText().isEmpty()) {
						CommonUtils.showTip(CircleInfoEditActivity.this, "请输入圈子名称");
					} else if (dialog.getInputText().trim().equals("")) {
						CommonUtils.showTip(CircleInfoEditActivity.this, "请输入圈子名称");
					} else if (dialog.getInputText().length() > 10) {
						CommonUtils.showTip(CircleInfoEditActivity.this, "昵称输入过长");
					} else {
						dialog.dismiss();
						// The dialog closes before the request is sent, so the name label changes
						// only once updateName's response reports success.
						updateName(dialog.getInputText());
					}
				}
			});
			dialog.addInputTextWatch();
			dialog.show();
		}
	}

}
