/*
 * Collects a logo image, a club name and a map-picked location to create a circle. Confirm is
 * enabled only while all three are non-empty; the same check runs after each text edit and after
 * each picker result. Confirm validates again, uploads the logo to OSS and only then sends the
 * create request with the returned image address. On success it broadcasts a profile update and
 * finishes with RESULT_OK.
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
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.R;
import com.zenvolio.core.activity.MapShowActivity;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.image.glide.transform.GlideCircleTransform;
import com.zenvolio.core.network.oss.OSSManager;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.network.restful.api.request.circle.ClubsCreateParam;
import com.zenvolio.core.network.restful.api.request.circle.ClubsCreateResponse;
import com.zenvolio.core.util.BroadcastSender;
import com.zenvolio.core.util.CommonUtils;
import com.android.volley.VolleyError;

import java.io.File;

/**
 * 圈子创建
 */

public class CircleCreateActivity extends TitleBarActivity {
	private ImageView logoView;
	private EditText clubNameEdit;
	private EditText positionEdit;
	private String clubName;
	/**
	 * Starts empty rather than null so the TextUtils checks and the location watcher agree.
	 */
	private String location = "";
	private String logoPath = "";
	private double latitude;
	private double longitude;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_circle);
		setTitle2("创建圈子");
		setRightTextOnly("确定");
		setRightEnabled(false);

		initViews();
	}

	private void initViews() {

		clubNameEdit = (EditText) findViewById(R.id.club_name_et);
		logoView = (ImageView) findViewById(R.id.add_club_logo);

		positionEdit = (EditText) findViewById(R.id.club_position_tv);
		logoView.setOnClickListener(this);
		positionEdit.setOnClickListener(this);
		findViewById(R.id.mark_position_iv).setOnClickListener(this);

		positionEdit.addTextChangedListener(new TextWatcher() {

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


				// Typed text overwrites the map result, while latitude and longitude keep their
				// last values.
				location = s.toString();

				if (!TextUtils.isEmpty(logoPath) && !TextUtils.isEmpty(location) && clubNameEdit.getText().length() > 0) {
					setRightEnabled(true);
				} else {
					setRightEnabled(false);
				}

			}
		});

		clubNameEdit.addTextChangedListener(new TextWatcher() {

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


				if (!TextUtils.isEmpty(logoPath) && !TextUtils.isEmpty(location) && s.length() > 0) {
					setRightEnabled(true);
				} else {
					setRightEnabled(false);
				}

			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Request code 100 matches the logo picker started in onClick.
		case 100:
			if (resultCode == RESULT_OK) {
				String path = data
						.getStringExtra("extra_single_image_path");
				// Shows the picked file cropped to a circle; the raw path, not the shown bitmap,
				// is uploaded later.
				Glide.with(this)
						.load(new File(path))
						.bitmapTransform(new GlideCircleTransform(this))
						.into(logoView);
				logoPath = path;

				if (!TextUtils.isEmpty(logoPath) && !TextUtils.isEmpty(location) && clubNameEdit.getText().length() > 0) {
					setRightEnabled(true);
				} else {
					setRightEnabled(false);
				}

			}
			break;
		case 101:
			if (resultCode == RESULT_OK) {
				location = data.getStringExtra("location");
				// A missing coordinate defaults to 0.0.
				latitude = data.getDoubleExtra("lat",0.0);
				longitude = data.getDoubleExtra("lng",0.0);
				// Setting the text also triggers the watcher above, which updates location again.
				positionEdit.setText(location);
				positionEdit.setSelection(positionEdit.length());

				if (!TextUtils.isEmpty(logoPath) && !TextUtils.isEmpty(location) && clubNameEdit.getText().length() > 0) {
					setRightEnabled(true);
				} else {
					setRightEnabled(false);
				}
			}
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Base title bar clicks are handled first, then the logo and map buttons.
		super.onClick(v);
		int id = v.getId();
		if (id == R.id.add_club_logo) {
			CommonUtils.selectImagesForResult(this, 1, 1, 100);
		} else if (id == R.id.mark_position_iv) {
			Intent intent = new Intent(this, MapShowActivity.class);
			startActivityForResult(intent, 101);
		}
	}

	private void uploadLogoAndCreate() {
		showProgress2();
		// The logo is stored under the user id and the formatted id of the current role for this
		// interest.
		addRequest(OSSManager.uploadFile(BaseApplication.getUserId(), 2, logoPath, CommonUtils.formatRoleId(BaseApplication.getCurrentUserRole(interestId).getId()),new OSSManager.UploadCallback<PutObjectRequest, PutObjectResult>() {
			@Override
			public void onSuccess(PutObjectRequest request, PutObjectResult response, String s , String siteSrc) {
				// Creating waits for the OSS address, so a club is never created without an
				// uploaded logo.
				createClub(siteSrc);
			}

			@Override
			public void onFailure(boolean b, PutObjectRequest request, ClientException clientException, ServiceException ossException) {
				// A cancelled upload shows no message and leaves the progress showing.
				if (!b) {
					Toast.makeText(CircleCreateActivity.this,"头像上传失败",Toast.LENGTH_SHORT).show();
					hideProgress();
				}
			}
		}));
	}

	private void createClub(String siteSrc) {
		ClubsCreateParam clubparam = new ClubsCreateParam(
				BaseApplication.getAccessToken());
		clubparam.setApiImgPath(siteSrc);
		// clubName is set only in onRightIconClick, so this must run after that check.
		clubparam.setApiClubName(clubName);
		// Coordinates are narrowed to float, so precision is lost beyond about seven digits.
		clubparam.setApiLat((float) latitude);
		clubparam.setApiLng((float) longitude);
		clubparam.setApiLoc(location);
		clubparam.setApiInterestId(BaseApplication
				.getCurrentUserRole(interestId).getInterestId());
		sendRequestWithProgress(new ApiRequest(clubparam,
				new MyResponseListener<ClubsCreateResponse>(this) {
					@Override
					public void onResponse(ClubsCreateResponse o) {
						super.onResponse(o);
						hideProgress();
						if (o.isSuccess()) { // 创建圈子成功
							CommonUtils.showToast(getApplicationContext(), "圈子创建成功");
							BroadcastSender.sendProfileUpdate();
							setResult(RESULT_OK);
							CircleCreateActivity.this.finish();
						} else if (!"4".equals(o.getErrorCode())
								&& !"5".equals(o.getErrorCode())) {
							CommonUtils.showToast(getApplicationContext(), "创建圈子失败");
						}
					}
				}, new MyResponseErrorListener(this) {
					@Override
					public void onErrorResponse(VolleyError error) {
						hideProgress();
						CommonUtils.showToast(getApplicationContext(), "创建圈子失败");
						super.onErrorResponse(error);
					}
				}), false);
	}

	@Override
	public void onRightIconClick() {
		// Checks run in order logo, name, location, length, and only the first failure is shown.
		if (TextUtils.isEmpty(logoPath)) {
			CommonUtils.showToast(getApplicationContext(), "请设置圈子头像");
		} else {
			clubName = clubNameEdit.getText().toString();
			if (TextUtils.isEmpty(clubName)) {
				CommonUtils.showToast(getApplicationContext(), "请输入圈子名称");
			} else if (TextUtils.isEmpty(location)) {
				CommonUtils.showToast(getApplicationContext(), "请设置圈子地址");
			} else {
				// Ten characters is the limit: an 11-character name stops before any upload.
				if (clubName.length() > 10) { // 圈子名称不能超过10个字符
					CommonUtils.showToast(getApplicationContext(),
							"圈子名称不能超过10个字。创建圈子失败");
				} else {
					uploadLogoAndCreate();
				}
			}
		}
	}
}
