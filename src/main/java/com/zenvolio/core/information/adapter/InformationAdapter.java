/*
 * Binds a list of Information entries for a fragment, choosing one of two row layouts per entry.
 * One is a compact image row with title, optional tag and source, and formatted praise and browse
 * counts. The other is a video row with a wide cover. Data arrives through setInformations, which
 * replaces the list and refreshes the view, and until then the adapter reports zero rows. Images
 * load through Glide tied to the fragment, using URLs sized by CommonUtils.
 */
package com.zenvolio.core.information.adapter;

import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenvolio.core.ResourceIds;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.information.bean.Information;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.ScreenUtils;

import java.util.List;

public class InformationAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<Information> informations;
	private int imageWidth, imageHeight;
	private Fragment fragment;

	public InformationAdapter(TitleBarActivity activity, Fragment fragment) {
		this.fragment = fragment;
		inflater = LayoutInflater.from(activity);

		// The video cover width is the screen width less 26.66dp, and its height is two thirds of
		// that. On a 1080px screen where 26.66dp comes to about 80px, that gives about 1000 by
		// 667.
		imageWidth = ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(26.66F);
		imageHeight = (int) (imageWidth * 0.667F);
	}

	/**
	 * Shortens a count for display, where qian is the thousands digit of the part below ten
	 * thousand. On screens wider than 480px, counts above 9999 become whole ten-thousands plus
	 * that digit after a point (dropped when zero), then a unit suffix: 12345 gives qian 2 and
	 * "1.2", and 10000 gives "1". On narrower screens, counts above 999 use a single unit: 1500
	 * gives "1" with the thousand suffix, and 25000 gives "2" with the ten-thousand suffix. Other
	 * counts are returned as plain digits.
	 */
	private String formatCount(int iCount) {
		int qian = (iCount - (iCount / 10000) * 10000) / 1000;
		if (ScreenUtils.getScreenWidth() > 480) {
			if (iCount > 9999)
				return iCount / 10000 + (qian > 0 ? ("." + qian) : "") + "万";
		} else if (iCount > 999)
			return (iCount / 10000 > 0 ? (iCount / 10000 + "万") : (qian + "千"));
		return iCount + "";
	}

	public void setInformations(List<Information> informations) {
		this.informations = informations;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so no rows are requested before data is set.
		return informations != null ? informations.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return informations.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Entry type 2 maps to the video layout (1), while type 1 and any other value fall back to
		// the image layout (0).
		Information info = (Information) getItem(position);
		int ret = 0;
		switch (info.getType()) {
		case 1:
			ret = 0;
			break;
		case 2:
			ret = 1;
			break;
		default:
			break;
		}
		return ret;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);

		ViewHolder holder;
		// A new view gets a holder whose constructor stores itself in the tag, and a reused view
		// fetches it back. A reused view matches this row's type because getViewTypeCount lets the
		// list keep separate pools per type.
		if (convertView == null) {
			if (type == 0) {
				convertView = inflater.inflate(
						ResourceIds.LayoutRes.list_item_information_image, parent, false);
			} else if (type == 1) {
				convertView = inflater.inflate(
						ResourceIds.LayoutRes.list_item_information_video, parent, false);
			}
			holder = new ViewHolder(convertView, type);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Information information = informations.get(position);
		// The last row hides its divider, and other rows show it again since rows are recycled.
		if (position == getCount() - 1) {
			holder.dividerView.setVisibility(View.GONE);
		} else {
			holder.dividerView.setVisibility(View.VISIBLE);
		}
		holder.titleView.setText(information.getTitle());

		switch (type) {
		case 0: {
			// The thumbnail asks for a fixed-size image URL that does not depend on the screen,
			// unlike the video cover below.
			Glide.with(fragment).load(CommonUtils.getSizedImageUrl(information.getImage(), 90.0F, 66.67F)).centerCrop().placeholder(ResourceIds.ColorRes2.default_img)
					.into(holder.imageView);
			// Tag and source are hidden when null or empty and shown again otherwise, which resets
			// recycled rows.
			if (TextUtils.isEmpty(information.getLabel())) {
				holder.tagView.setVisibility(View.GONE);
			} else {
				holder.tagView.setVisibility(View.VISIBLE);
				holder.tagView.setText(information.getLabel());
			}
			if (TextUtils.isEmpty(information.getSource())) {
				holder.sourceView.setVisibility(View.GONE);
			} else {
				holder.sourceView.setVisibility(View.VISIBLE);
				holder.sourceView.setText(information.getSource());
			}
			holder.likeView.setText(formatCount(information.getPraiseNum()));
			holder.scanView.setText(formatCount(information.getBrowseNum()));
			break;
		}
		case 1: {
			// The cover requests an image sized to the width and height computed in the
			// constructor.
			Glide.with(fragment).load(CommonUtils.getSizedImageUrl(information.getImage(), imageWidth, imageHeight))
					.centerCrop().placeholder(ResourceIds.ColorRes2.default_img).into(holder.videoCoverView);
			break;
		}
		default:
			break;
		}

		return convertView;
	}

	/**
	 * Only the fields of the row's own layout are filled. Type 0 leaves videoCoverView null, and
	 * type 1 leaves the image, tag, source and count views null; title and divider are shared by
	 * both.
	 */
	public class ViewHolder {
		public TextView titleView;
		public TextView sourceView;
		public TextView likeView;
		public TextView scanView;
		public ImageView imageView;
		public TextView tagView;
		public ImageView videoCoverView;
		public View dividerView;

		public ViewHolder(View convertView, int type) {
			if (type == 0) {
				imageView = (ImageView) convertView
						.findViewById(ResourceIds.Id.ivImage);
				tagView = (TextView) convertView.findViewById(ResourceIds.Id.tvTag);
				sourceView = (TextView) convertView
						.findViewById(ResourceIds.Id.tvSource);
				likeView = (TextView) convertView.findViewById(ResourceIds.Id.tvLike);
				scanView = (TextView) convertView.findViewById(ResourceIds.Id.tvScan);
			} else if (type == 1) {
				videoCoverView = (ImageView) convertView
						.findViewById(ResourceIds.Id.ivVideoCover);
				// As an inner class the holder reads the adapter's imageHeight, fixing the cover's
				// height to two thirds of the target width before the first layout.
				videoCoverView.getLayoutParams().height = imageHeight;
			}

			titleView = (TextView) convertView.findViewById(ResourceIds.Id.tvTitle);
			dividerView = convertView.findViewById(ResourceIds.Id.divider);
			convertView.setTag(this);
		}
	}
}
