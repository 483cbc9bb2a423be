/*
 * Lets the user edit a circle announcement's text and at most one image, then publishes it and
 * returns the new text and image path to the caller. The list `images` is shared with the grid
 * adapter and keeps a trailing "flag_item_add_image" entry as the add button while no image is
 * set. On confirm, a remote image already held is sent as is; a local image is compressed,
 * uploaded to OSS, recorded locally and then published. Select mode, toggled by long press, turns
 * taps on images into deletions until back or the add cell leaves it.
 */
package com.zenvolio.core.circle.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.R;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.database.handler.CommonHandler;
import com.zenvolio.core.image.compress.BitmapCompressUtils;
import com.zenvolio.core.network.oss.OSSManager;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.ApiResponse;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.network.restful.api.request.circle.ClubsUpdateAnnouncementParam;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.view.dialog.TextDialog;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 公告编辑页面，此Activity接图片和文字
 */

public class CircleAnnouncementWriteActivity extends TitleBarActivity
		implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	private EditText contentEdit;
	private AnnouncementImageAdapter adapter;
	private ArrayList<String> images;
	private long channelId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Missing extra falls back to 0, which is then sent as the channel id when publishing.
		channelId = getIntent().getLongExtra("channel_id", 0L);
		images = new ArrayList<String>();

		setContentView(R.layout.activity_circle_announcement_write);
		setTitle2("编辑公告");
		setRightTextOnly("确定");
		// Confirm stays disabled until the text watcher sees non-blank content.
		setRightEnabled(false);
		initViews();
	}

	private void initViews() {
		GridView gridView = (GridView) findViewById(R.id.gridView);
		gridView.setOnItemLongClickListener(this);
		gridView.setOnItemClickListener(this);

		contentEdit = (EditText) findViewById(R.id.contentEdt);
		contentEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Only trimmed text decides the button, so an image alone cannot be published.
				if (contentEdit.getText().toString().trim().equals("")) {
					setRightEnabled(false);
				} else {
					setRightEnabled(true);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// Pre-filling runs after the watcher is attached, so existing content enables confirm at
		// once.
		contentEdit.setText(getIntent().getStringExtra("content"));
		String imageUrl = getIntent().getStringExtra("url");
		// The list always starts with exactly one entry: the existing image or the add
		// placeholder.
		if (!TextUtils.isEmpty(imageUrl)) { // 之前已有图片, 则不显示加号
			images.add(imageUrl);
		} else {
			images.add("flag_item_add_image"); // 增加加号
		}
		adapter = new AnnouncementImageAdapter(images);
		gridView.setAdapter(adapter);
	}

	@Override
	public void onRightIconClick() {
		CommonUtils.hideSoftInput(this);
		final String content = contentEdit.getText().toString().trim();
		// An empty list means no image, and publishing then asks the server to clear it.
		List<String> selected = getSelectedImages();

		if (selected.size() == 0) {
			publishAnnouncement(content, null, null);
		} else {
			if (selected.get(0).startsWith("http://")) {
				publishAnnouncement(content, selected.get(0), selected.get(0));
			} else {
				compressAndUploadImages(selected, content);
			}
		}
	}

	/**
	 * 压缩上传所选图片
	 */
	private void compressAndUploadImages(List<String> selected,
			final String content) {
		// The progress shown here is hidden only on upload failure or when the page finishes.
		showProgress2();

		String[] paths = new String[selected.size()];
		selected.toArray(paths);

		BitmapCompressUtils.compressAsync(paths, new BitmapCompressUtils.CompressCallback() {

			@Override
			public void onCompressed(String[] output, String[] input) {
				if (!isFinishing()) {
					// Only the first image is uploaded: input[0] is the original path, output[0]
					// the compressed copy that is sent.
					uploadImageAndPublish(content, input[0], output[0]);
				}
			}
		});
	}

	/**
	 * 上传单张图片，图片上传成功后发送发布指令
	 */
	private void uploadImageAndPublish(final String content,
			final String fileName, final String filePath) {
		// The uploaded object is grouped by user id and the formatted id of the current role for
		// this interest.
		addRequest(OSSManager.uploadFile(
				BaseApplication.getUserId(),
				2,
				filePath,
				CommonUtils.formatRoleId(BaseApplication.getCurrentUserRole(interestId)
						.getId()),
				new OSSManager.UploadCallback<PutObjectRequest, PutObjectResult>() {

					@Override
					public void onSuccess(PutObjectRequest request,
							PutObjectResult response, String localFilePath,
							String ossImagePath) {
						// 删除已上传的图片
						CommonUtils.deleteFile(localFilePath);
						// Maps the OSS address back to the original (uncompressed) path, not the
						// deleted copy.
						saveDraft(ossImagePath, fileName);
						publishAnnouncement(content, ossImagePath, localFilePath);
					}

					@Override
					public void onFailure(boolean cancel,
							PutObjectRequest request, ClientException clientException,
							ServiceException ossException) {
						// 删除图片
						CommonUtils.deleteFile(filePath);
						// A cancelled upload fails silently and leaves the progress as it is.
						if (!cancel) {
							hideProgress();
							Toast.makeText(CircleAnnouncementWriteActivity.this,
									"发布公告失败，请重新发布", Toast.LENGTH_SHORT)
									.show();
						}
					}
				}));
	}

	/**
	 * 保存oss地址和本地文件路径的对应关系
	 */
	private void saveDraft(final String serverUrl, final String localPath) {
		// The mapping is written on a background task, and publishing does not wait for it.
		CommonUtils.executeAsyncTask(new AsyncTask<Object, Object, Object>() {
			@Override
			protected Object doInBackground(Object... params) {
				CommonHandler.setupServerUrlLocalPathRelationship2(serverUrl, localPath);
				return null;
			}
		}, new Object[] {});
	}

	/**
	 * 发布公告指令
	 * 
	 * @param content
	 *            公告文字内容
	 * @param imageUrl
	 *            公告图片url, 为空的时候清空公告图片
	 * @param localPath
	 *            本地路径
	 */
	private void publishAnnouncement(final String content, final String imageUrl,
			final String localPath) {
		ClubsUpdateAnnouncementParam param = new ClubsUpdateAnnouncementParam(
				BaseApplication.getAccessToken());
		param.setApiCid(channelId);
		param.setApiAnnouncement(content);
		// An empty URL sends a clear flag instead of an image, so the old image is removed rather
		// than kept.
		if (!TextUtils.isEmpty(imageUrl)) {
			param.setApiNoticeImg(imageUrl);
		} else {
			param.setApiIsCleanNoticeImg(true);
		}

		param.setApiInterestId(BaseApplication.getCurrentUserRole(interestId)
				.getInterestId());

		sendRequest(new ApiRequest(param, new MyResponseListener<ApiResponse>(this) {
			@Override
			public void onResponse(ApiResponse o) {
				super.onResponse(o);
				if (o.isSuccess()) {
					// 公告发布成功
					Toast.makeText(CircleAnnouncementWriteActivity.this, "公告已发布",
							Toast.LENGTH_SHORT).show();
					Intent intent = getIntent();
					intent.putExtra("content", content);
					// localPath is empty exactly when no image was published, so the caller gets
					// "" instead of a stale URL.
					if (TextUtils.isEmpty(localPath)) {
						// 1. 清空图片
						// 2. 没设置图片
						intent.putExtra("path", "");
					} else {
						// 3. 设置图片成功
						intent.putExtra("path", imageUrl);
					}
					// The launching intent is reused as the result, so any other extras it carried
					// go back too.
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		}, new MyResponseErrorListener(this) {
			@Override
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);
				Toast.makeText(CircleAnnouncementWriteActivity.this, "发布公告失败，请重新发布",
						Toast.LENGTH_SHORT).show();
			}
		}));
	}

	private List<String> getSelectedImages() {
		List<String> selected = new ArrayList<String>();
		selected.addAll(this.images);
		// Relies on images never being empty; only a trailing placeholder is dropped, e.g.
		// ["flag_item_add_image"] becomes [].
		if (selected.get(selected.size() - 1).equals(
				"flag_item_add_image")) {
			selected.remove(selected.size() - 1);
		}
		return selected;
	}

	private void exitOrConfirmDiscard() {
		// Back first leaves select mode rather than exiting.
		if (adapter.isSelectMode()) {
			adapter.setSelectMode(false);
			adapter.notifyDataSetChanged();
			return;
		}
		// Blank text with one entry exits without asking, even if that entry is a real image.
		if (contentEdit.getText().toString().trim().equals("")
				&& images.size() == 1) {
			finish();
			return;
		}
		final TextDialog dialog = new TextDialog().create(this);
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
				CircleAnnouncementWriteActivity.this.finish();
			}
		});
	}

	@Override
	public void onLeftBackClick() {
		exitOrConfirmDiscard();
	}

	@Override
	public void onBackPressed() {
		exitOrConfirmDiscard();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, final View view,
			final int position, long id) {
		// With a single cell outside select mode, tapping either the placeholder or the image
		// opens the picker, and the result replaces that entry.
		if ((images.size() == 1 && !adapter.isSelectMode())) {
			CommonUtils.selectImages(this, 1, 1);
			adapter.setSelectMode(false);
			adapter.notifyDataSetChanged();
		} else {
			if (parent.getItemAtPosition(position).equals(
					"flag_item_add_image")) {
				CommonUtils.selectImages(
						this,
						1 - (parent.getCount() - 1),
						1);
				adapter.setSelectMode(false);
				adapter.notifyDataSetChanged();
				return;
			}
			if (adapter.isSelectMode()) {
				// Deletes the tapped image in place; the adapter sees it because it shares this
				// list.
				images.remove(position);
				if (images.size() == 0
						&& images.size() != 0
						&& !images.get(images.size() - 1).equals(
								"flag_item_add_image")) {
					images.add("flag_item_add_image");
				}
				// Deleting the last image restores the placeholder and ends select mode.
				if (images.size() == 0) {
					images.add("flag_item_add_image");
					adapter.setSelectMode(false);
				}
				adapter.notifyDataSetChanged();
			} else {
				int count;
				// Preview count skips the trailing placeholder, e.g. [a, flag] previews 1; a lone
				// entry is counted as is.
				if (images.size() == 1) {
					count = images.size();
				} else {
					count = images.size() - 1;
				}
				String[] urls = new String[count];
				for (int i = 0; i < count; i++) {
					urls[i] = "file://" + images.get(i);
				}
				CommonUtils.showImageBrowser(this, null, urls, position);
			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		if (!parent.getItemAtPosition(position).equals(
				"flag_item_add_image")) {
			// Placeholder long presses are ignored; returning true consumes the press so no click
			// follows.
			adapter.setSelectMode(!adapter.isSelectMode());
			adapter.notifyDataSetChanged();
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK) {
				String[] paths = data
						.getStringArrayExtra("extra_multiple_images_path");
				// Drops the last entry, the placeholder or the single image being replaced, before
				// adding the picked paths.
				images.remove(images.size() - 1);
				Collections.addAll(images, paths);
				// An empty pick result would leave the list empty, so the placeholder is put back.
				if (images.size() < 1) {
					images.add("flag_item_add_image");
				}
				adapter.notifyDataSetChanged();
			}
			break;
		}
	}

	private class AnnouncementImageAdapter extends BaseAdapter {
		/**
		 * Same list object as the activity's images, so edits there show after
		 * notifyDataSetChanged.
		 */
		private ArrayList<String> items;
		private boolean selectMode;

		public AnnouncementImageAdapter(ArrayList<String> items) {
			this.items = items;
		}

		private ViewHolder getHolder(View view) {
			// Holders are cached on the recycled view's tag so each cell looks up its children
			// only once.
			ViewHolder holder = (ViewHolder) view.getTag();
			if (holder == null) {
				holder = new ViewHolder(view);
				view.setTag(holder);
			}
			return holder;
		}

		private class ViewHolder {
			private ImageView imageView;
			private ImageView deleteImg;

			public ViewHolder(View view) {
				imageView = (ImageView) view.findViewById(R.id.imageView);
				deleteImg = (ImageView) view.findViewById(R.id.deleteImg);
			}
		}

		public String getItemPath(int position) {
			return items.get(position);
		}

		public void setSelectMode(boolean isSelectMode) {
			selectMode = isSelectMode;
		}

		public boolean isSelectMode() {
			return selectMode;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return getItemPath(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; the click handlers work by position only.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = layoutInflater.inflate(
						R.layout.list_item_write_info, null);
			}
			ViewHolder holder = getHolder(convertView);
			String path = items.get(position);
			if (path.equals("flag_item_add_image")) {
				// An empty load leaves only the placeholder drawable, which draws the add button.
				Glide.with(CircleAnnouncementWriteActivity.this).load("")
						.placeholder(R.drawable.write_info_add_image_selector).centerCrop()
						.into(holder.imageView);
			} else {
				Glide.with(CircleAnnouncementWriteActivity.this)
						.load(path.startsWith("http://") ? CommonUtils.getThumbnailUrl(path, 70.0F, 70.0F)
								: ("file://" + path))
						.placeholder(R.color.default_img).centerCrop()
						.into(holder.imageView);
			}

			// The delete badge shows only in select mode and never on the add cell.
			if (selectMode && !path.equals("flag_item_add_image")) {
				holder.deleteImg.setVisibility(View.VISIBLE);
			} else {
				holder.deleteImg.setVisibility(View.GONE);
			}
			return convertView;
		}
	}
}
