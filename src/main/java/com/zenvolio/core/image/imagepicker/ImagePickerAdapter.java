/*
 * Binds ImageItem rows for the image picker and tracks multi-select state. Type 0 rows show a
 * thumbnail and, when multi-select is on, a check box whose clicks add or remove the item in
 * selectedMap, keyed by id with its path as value. Type 1 rows only inflate a second layout. Each
 * toggle flips both the item's flag and the box's state, then reports the new total to the owning
 * activity. multiSelect is read when rows are bound, and maxCount is read when a box is clicked.
 */
package com.zenvolio.core.image.imagepicker;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.zenvolio.core.ResourceIds;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class ImagePickerAdapter extends BaseAdapter {
	private static final int TYPE_IMAGE = 0;

	private ImagePickerActivity activity;
	private LayoutInflater inflater;
	private ArrayList<ImageItem> items;
	/**
	 * Insertion order is kept, so ids and paths come back in the order the user ticked them.
	 */
	private LinkedHashMap<Long, String> selectedMap;
	private boolean multiSelect;
	private int maxCount;

	public ImagePickerAdapter(ImagePickerActivity activity, ArrayList<ImageItem> items) {
		Glide.with(activity);
		this.activity = activity;
		this.inflater = activity.getLayoutInflater();
		this.items = items;
		this.selectedMap = new LinkedHashMap<>();
	}

	private class ViewHolder {
		private ImageView thumbnail;
		private ImageView checkBox;

		public ViewHolder(int type, View itemRoot) {
			switch (type) {
			case TYPE_IMAGE:
				thumbnail = (ImageView) itemRoot.findViewById(ResourceIds.Id.imageView);
				checkBox = (ImageView) itemRoot.findViewById(ResourceIds.Id.selectCheckBox);
				break;
			}
		}
	}

	private ViewHolder getHolder(int type, View itemRoot) {
		ViewHolder holder = (ViewHolder) itemRoot.getTag();
		if (holder == null) {
			holder = new ViewHolder(type, itemRoot);
			itemRoot.setTag(holder);
		}
		return holder;
	}

	public ImageItem getImageItem(int position) {
		return items.get(position);
	}

	public LinkedHashMap<Long, String> getSelectedMap() {
		return selectedMap;
	}

	/**
	 * Replaces the map outright, so later toggles write into the given map.
	 */
	public void setSelectedMap(LinkedHashMap<Long, String> selectedMap) {
		this.selectedMap = selectedMap;
	}

	public void setMultiSelect(boolean multiSelect) {
		this.multiSelect = multiSelect;
	}

	public int getSelectedCount() {
		return selectedMap.size();
	}

	public void setMaxCount(int maxCount) {
		this.maxCount = maxCount;
	}

	/**
	 * Walks the map in insertion order, so index i here matches index i of getSelectedPaths.
	 */
	public long[] getSelectedIds() {
		long[] selectedIds = new long[selectedMap.size()];
		int i = 0;
		for (Map.Entry<Long, String> entry : selectedMap.entrySet()) {
			selectedIds[i] = entry.getKey();
			i++;
		}
		return selectedIds;
	}

	public String[] getSelectedPaths() {
		String[] selectedPaths = new String[selectedMap.size()];
		int i = 0;
		for (Map.Entry<Long, String> entry : selectedMap.entrySet()) {
			selectedPaths[i] = entry.getValue();
			i++;
		}
		return selectedPaths;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return getImageItem(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * The item's own type field is the view type, so it has to be 0 or 1 to stay below
	 * getViewTypeCount.
	 */
	@Override
	public int getItemViewType(int position) {
		return items.get(position).getType();
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		if (convertView == null) {
			switch (type) {
			case TYPE_IMAGE:
				convertView = inflater.inflate(ResourceIds.LayoutRes.list_item_picker_image, null);
				// Check box visibility is set only when a view is inflated, so recycled views keep
				// whatever was set at that time.
				if (multiSelect) {
					convertView.findViewById(ResourceIds.Id.selectCheckBox).setVisibility(View.VISIBLE);
				}
				break;
			case 1:
				convertView = inflater.inflate(ResourceIds.LayoutRes.list_item_picker_image2, null);
				break;
			}
		}

		// For type 1 the holder gets no child views, since its constructor only looks them up for
		// type 0.
		final ViewHolder holder = getHolder(type, convertView);
		final ImageItem item = items.get(position);

		switch (type) {
		case TYPE_IMAGE:
			Glide.with(activity).load(new File(item.getPath())).placeholder(ResourceIds.DrawableRes2.placeholder_picture).centerCrop().into(holder.thumbnail);

			if (multiSelect) {
				// The box is re-synced from the item on every bind because the view may have been
				// recycled from another item.
				holder.checkBox.setSelected(item.isSelected());
				holder.checkBox.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Refuses a new tick once the limit is reached but still lets a ticked box
						// be cleared. With maxCount 9 and 9 selected, tapping an unticked box only
						// shows the toast, while tapping a ticked one removes it. Because maxCount
						// starts at 0, every new tick is refused until setMaxCount is called.
						if (selectedMap.size() >= maxCount && !view.isSelected()) {
							Toast.makeText(activity, "最多只能选择" + maxCount + "张", Toast.LENGTH_SHORT).show();
							return;
						}
						// The box's current state decides between add and remove. Both the box and
						// the item flag are then flipped so they stay equal.
						if (holder.checkBox.isSelected()) {
							selectedMap.remove(item.getId());
						} else {
							selectedMap.put(item.getId(), item.getPath());
						}
						item.setSelected(!item.isSelected());
						holder.checkBox.setSelected(!holder.checkBox.isSelected());
						activity.updateSelectedCount(getSelectedCount());
					}
				});
			}
			break;
		}
		return convertView;
	}
}
