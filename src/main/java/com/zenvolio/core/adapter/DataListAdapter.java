/*
 * Keeps a list of items as the data behind a ListView; subclasses supply the row views and use the
 * shared context and inflater. The add, remove and clear methods change the list in place and do
 * not notify the view themselves.
 */
package com.zenvolio.core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 以List作为数据源的基本ListView适配器
 */
public abstract class DataListAdapter<E> extends BaseAdapter {

	/**
	 * Can be null until items are set or added; getCount then reports zero.
	 */
	private List<E> items;
	protected Context context;
	protected LayoutInflater inflater;

	public DataListAdapter(Context context) {
		this(context, null);
	}

	public DataListAdapter(Context c, List<E> items) {
		this.context = c;
		this.items = items;
		this.inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * 返回Items
	 */
	public List<E> getItems() {
		return items;
	}

	public void addItem(E item) {
		if(items==null) items=new ArrayList<E>();
		items.add(item);
	}

	public void setItems(List<E> dataItems) {
		items = dataItems;
	}

	public void clear() {
		if (items != null) {
			items.clear();
		}
	}

	public void removeItem(E item) {
		if (items != null) {
			items.remove(item);
		}
	}

	/**
	 * 增加dataItems到items的结尾
	 */
	public void addItems(List<E> dataItems) {
		if (items == null) {
			// Adopts the passed list itself, so later adds and removes also change the caller's
			// list.
			items=dataItems;
		} else {
			items.addAll(dataItems);
		}
	}

	/**
	 * 从items中删除dataItems
	 */
	public void removeItems(List<E> dataItems) {
		if (items != null) {
			items.removeAll(dataItems);
		}
	}

	/**
	 * items中是否有item
	 */
	public boolean containsItem(E item) {
		return items != null && items.contains(item);
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public E getItem(int position) {
		// Positions outside 0 to size-1 return null instead of throwing.
		if(position>=0&&position<items.size()){
			return items.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
