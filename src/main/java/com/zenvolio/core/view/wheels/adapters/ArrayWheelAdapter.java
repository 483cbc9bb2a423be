/*
 * Serves an array's elements as text for a wheel, one item per index.
 */
package com.zenvolio.core.view.wheels.adapters;

import android.content.Context;

public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {

	private T items[];
	
	public ArrayWheelAdapter(Context context, T items[]) {
		super(context);

		this.items = items;
	}

	@Override
	public CharSequence getItemText(int index) {
	 // Indices outside the array give null. CharSequence items are returned as they are and other
	 // items through toString. A null item makes that toString call fail, which is caught so that
	 // null is returned.
	 try {
	     CharSequence text = null;
		 if (index >= 0 && index < items.length) {
		     T item = items[index];
		     if (item instanceof CharSequence) {
		    	 text = (CharSequence) item;
		     } else {
		    	 text = item.toString();
		     }
		 }
	      return text;
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	    return null;
	}
	
	@Override
	public int getItemsCount() {
		return items.length;
	}
}
