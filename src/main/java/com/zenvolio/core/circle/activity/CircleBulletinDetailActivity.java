/*
 * Shows a circle announcement's text and optional image passed in the intent, with a fixed message
 * when both are empty. Tapping the image opens a preview from a 328x164 thumbnail to the full URL.
 */
package com.zenvolio.core.circle.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zenvolio.core.R;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.util.CommonUtils;

/**
 * 圈子公告Detail页面
 */
public class CircleBulletinDetailActivity extends TitleBarActivity {

	private String imageUrl;

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.imageView) {
			// The thumbnail is the same size as the one loaded below, so the preview can start
			// from it.
			CommonUtils.showImagePreview(this,
					CommonUtils.getThumbnailUrl(imageUrl, 328.0F, 164.0F), imageUrl, true);
		} else {
			super.onClick(v);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_circle_announcement);
		setTitle2("公告详情");

		imageUrl = getIntent().getStringExtra("url");
		String string = getIntent().getStringExtra("content");
		TextView textView = (TextView) findViewById(R.id.textView);
		ImageView imageView = (ImageView) findViewById(R.id.imageView);
		imageView.setOnClickListener(this);

		// Text alone or an image alone counts as an announcement; only both empty shows the
		// message.
		if (TextUtils.isEmpty(string) && TextUtils.isEmpty(imageUrl)) {
			textView.setText("圈子还没有发布公告");
		} else {
			textView.setText(string);
		}

		if (TextUtils.isEmpty(imageUrl)) {
			// Without a URL the image is hidden, so the click listener above cannot fire.
			imageView.setVisibility(View.GONE);
		} else {
			imageView.setVisibility(View.VISIBLE);
			Glide.with(this)
					.load(CommonUtils.getThumbnailUrl(imageUrl, 328.0F,
							164.0F)).placeholder(R.color.default_img)
					.centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL)
					.into(imageView);
		}
	}
}
