/*
 * Renders the user's own trip-note drafts as list rows showing a cover, title, trip length, a time
 * line and a review-status badge. The NoteInfo list passed to the constructor is read by
 * reference, so changes to it appear only after the caller refreshes the adapter. getView reuses a
 * recycled row when given one, reaches its child views through a DraftViewHolder cached on the
 * row's tag, and then resets every child's visibility and text for the current note.
 */
package com.zenvolio.app.module.outdoors.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenvolio.app.network.restful.api.request.outdoors.NoteInfo;
import com.zenvolio.app3023.R;
import com.zenvolio.core.activity.BaseActivity2;
import com.zenvolio.core.util.ScreenUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 *
 * 游记草稿适配器
 *
 */
public class NoteDraftAdapter2 extends BaseAdapter {
	private BaseActivity2 context;
	private LayoutInflater inflater;
	private ArrayList<NoteInfo> notes;
	private SimpleDateFormat dateFormat;

	public NoteDraftAdapter2(BaseActivity2 context,
			ArrayList<NoteInfo> notes) {
		this.context = context;
		this.notes = notes;
		this.inflater = LayoutInflater.from(context);
		// The pattern gives minute precision, so a createTime in epoch milliseconds prints as, for
		// example, "2021-05-03 14:07".
		dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	}

	/**
	 * The first bind of a freshly inflated row finds no tag, so the holder is created here and
	 * stored on the view. Later binds of the same recycled view reuse it and skip the findViewById
	 * lookups.
	 */
	private DraftViewHolder getHolder(View convertView) {
		DraftViewHolder holder = (DraftViewHolder) convertView.getTag();
		if (holder == null) {
			holder = new DraftViewHolder(convertView);
			convertView.setTag(holder);
		}
		return holder;
	}

	public NoteInfo getNote(int position) {
		return notes.get(position);
	}

	@Override
	public int getCount() {
		return notes.size();
	}

	@Override
	public Object getItem(int position) {
		return getNote(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_note_drafts, null);
		}
		DraftViewHolder holder = getHolder(convertView);
		NoteInfo note = notes.get(position);
		// With no title, the title is hidden and the days line gets 4dp of bottom padding. Because
		// views are recycled, the titled branch must set that padding back to 0.
		if(TextUtils.isEmpty(note.getTitle())) {
			holder.titleView.setVisibility(View.GONE);
			holder.daysView.setPadding(0, 0, 0, ScreenUtils.dp2px(4f));
		} else {
			holder.titleView.setVisibility(View.VISIBLE);
			holder.titleView.setText(note.getTitle());
			holder.daysView.setPadding(0, 0, 0, 0);
		}
		// A trip length of 3 shows "3天". A length of 0 or less hides the line.
		if(note.getTripDur()>0) {
			holder.daysView.setVisibility(View.VISIBLE);
			holder.daysView.setText(note.getTripDur() + "天");
		} else {
			holder.daysView.setVisibility(View.GONE);
		}
		String text = dateFormat.format(new Date(note.getCreateTime()));
		// The badge is hidden first so a recycled row cannot keep a badge from its previous note.
		// Status 1 only adds a prefix, 3 and 4 also show a badge, and any other status shows the
		// bare date.
		holder.statusView.setVisibility(View.GONE);
		if(note.getStatus() == 1) {
			text = "上线时间：" + text;
		} else if(note.getStatus() == 3) {
			text = "提交时间：" +text;
			holder.statusView.setVisibility(View.VISIBLE);
			holder.statusView.setText("等待审核");
		} else if(note.getStatus() == 4) {
			text = "审核时间：" + text;
			holder.statusView.setVisibility(View.VISIBLE);
			holder.statusView.setText("审核不通过");
		}
		holder.timeView.setText(text);
		// With no image, the ImageView becomes INVISIBLE rather than GONE, so it keeps its space
		// while the no-image panel is shown.
		if(note.getImage()!=null) {
			holder.noImagePanel.setVisibility(View.GONE);
			holder.imageView.setVisibility(View.VISIBLE);
			Glide.with(context).load(note.getImage()).placeholder(R.color.default_img).centerCrop().into(holder.imageView);
		} else {
			holder.imageView.setVisibility(View.INVISIBLE);
			holder.noImagePanel.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	private class DraftViewHolder {
		private ImageView imageView;  //封面照片
		private TextView titleView; //游记标题
		private TextView daysView; //天数
		private TextView timeView;
		private TextView statusView; //游记状态：等待审核/审核不通过
		private View noImagePanel;

		public DraftViewHolder(View view) {
			imageView = (ImageView) view.findViewById(R.id.imageView);
			titleView = (TextView) view.findViewById(R.id.titleTv);
			daysView = (TextView) view.findViewById(R.id.daysTv);
			timeView  = (TextView) view.findViewById(R.id.timeTv);
			statusView = (TextView) view.findViewById(R.id.statusTv);
			noImagePanel = view.findViewById(R.id.noImagePanel);
		}
	}
}
