/*
 * Shows the announcement text from the "info" extra on a plain page titled "公告", with no image and
 * no further interaction.
 */
package com.zenvolio.core.circle.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.zenvolio.core.R;
import com.zenvolio.core.activity.TitleBarActivity;

/**
 * 圈子公告Detail页面
 */
public class CircleBulletinInfoActivity extends TitleBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_circle_bulletin);
		setTitle2("公告");

		String string = getIntent().getStringExtra("info");

		TextView textView = (TextView) findViewById(R.id.info_tv);
		textView.setText(string);
	}

}
