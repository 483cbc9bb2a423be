/*
 * Plain mutable record for one pickable image: its file path, id, selected flag, and an int type
 * that ImagePickerAdapter returns as the row's view type.
 */
package com.zenvolio.core.image.imagepicker;

public class ImageItem {
	private String path;
	private boolean selected;
	private long id;
	private int type;

	public String getPath() {
		return path;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setPath(final String path) {
		this.path = path;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isSelected() {
		return selected;
	}

	public int getType() {
		return type;
	}

	public long getId() {
		return id;
	}
}
