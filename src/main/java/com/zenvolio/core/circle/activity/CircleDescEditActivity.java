/*
 * Lets a user edit a club's description and save it to the server. onCreate fills the box from the
 * "club_desc" extra and keeps the "apiCid" extra as the club id. The right title-bar button calls
 * commit(), which sends the text. On success, commit() returns the text under "club_desc" with
 * RESULT_OK and closes the screen.
 */
package com.zenvolio.core.circle.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.R;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.ApiResponse;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.network.restful.api.request.circle.ClubsUpdateDescParam;

/**
 * 圈子简介编写
 */
public class CircleDescEditActivity extends TitleBarActivity {

	private EditText descEditText;
	/**
	 * Club id from the "apiCid" extra; it is -1 when the extra is absent.
	 */
	private long clubId;

	@Override
	public void onRightIconClick() {
		commit();
	}

	/**
	 * 提交编辑好的内容更新圈子简介
	 */
	private void commit() {
		String desc = descEditText.getText().toString();
		ClubsUpdateDescParam param = new ClubsUpdateDescParam(BaseApplication.getAccessToken());
		
		// An empty box is sent as "" with the clean flag set, so clearing the text removes the
		// description instead of being skipped.
		if (TextUtils.isEmpty(desc)) {
			desc = "";
			param.setApiIsCleanClubDesc(true);
		}
		param.setApiCid(clubId);
		param.setApiClubDesc(desc);
		executeRequest(new ApiRequest(param, new MyResponseListener<ApiResponse>(this) {
			@Override
			public void onResponse(ApiResponse response) {
				super.onResponse(response);
				if (!response.isSuccess()) {
					CommonUtils.showToast(getApplicationContext(), "修改简介失败");
				} else {
					CommonUtils.showToast(getApplicationContext(), "修改简介成功");
					Intent intent = new Intent(CircleDescEditActivity.this,
							CircleInfoEditActivity.class);
					// The caller reads this extra back as the new description when its request
					// code 102 returns.
					intent.putExtra("club_desc", descEditText.getText()
							.toString());
					setResult(RESULT_OK, intent);
					finish();
				}
			}

		}, new MyResponseErrorListener(this) {
			@Override
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);
				CommonUtils.showToast(getApplicationContext(), "修改简介失败");
			}
		}));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_club_desc);
		setTitle2(getString(R.string.edit_club_desc));
		setRightTextOnly("确定");
		clubId = getIntent().getLongExtra("apiCid", -1);
		descEditText = (EditText) findViewById(R.id.desc_et);
		descEditText.setText(getIntent().getStringExtra("club_desc"));
		// Selecting all the text lets the first keystroke replace the old description.
		descEditText.selectAll();
		descEditText.addTextChangedListener(new TextWatcher() {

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
				String content = descEditText.getText().toString();
				// The hint shows only when the length is exactly 500, for example on going from
				// 499 to 500; a length of 501 shows nothing.
				if (content.length() == 500)
					CommonUtils.showToast(getApplicationContext(),
							getString(R.string.limit_words));
			}
		});
	}
}
