/*
 * Shows an enlarged preview of an emoji or emoticon while the user long-presses a grid cell and
 * drags across the grid. A long press on a touch-down puts the grid into a dragging state and adds
 * a popup window through the WindowManager. Move events then re-aim the popup at the cell under
 * the finger, and release or cancel removes it. popupView, popupParams, windowManager and
 * selectedPosition carry the popup state between these steps. The adapter type decides the item
 * layout: an EmoticonAdapter gets an image preview, and any other adapter is read as Emojicon
 * items with text and name.
 */
package com.zenvolio.emojilibrary.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvolio.emojilibrary.R;
import com.zenvolio.emojilibrary.adapter.EmoticonAdapter;
import com.zenvolio.emojilibrary.bean.EmoticonBean;
import com.zenvolio.emojilibrary.data.Emojicon;
import com.zenvolio.emojilibrary.util.EmojiManager;

public class EmojiGridView extends GridView{

	/**
	 * Non-null only while a popup is attached to the window manager; dismissPopup and the touch
	 * handlers use it as the "popup is showing" test.
	 */
	private View popupView;
	private WindowManager windowManager;
	private WindowManager.LayoutParams popupParams;
	/**
	 * Set by a long press and cleared on each ACTION_DOWN, up, cancel and outside touch; while
	 * true the parent is asked not to intercept touches.
	 */
	private boolean dragging;
	/**
	 * Adapter position of the cell the popup currently shows, so that moves within the same cell
	 * do not redraw it.
	 */
	private int selectedPosition;
	private LayoutInflater inflater;
	private boolean showDel;
	private String path;
	
	public EmojiGridView(Context context,AttributeSet attrs) {
		super(context,attrs);
		inflater=LayoutInflater.from(context);
	}
	
	/**
	 * Rounds to the nearest pixel, e.g. 110 dp at density 2.0 gives 220.5, which truncates to 220.
	 */
	public int dp2px(float dp) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        return (int) ( dp * scale + 0.5f);
    }
	
	
	/**
	 * Removing the view and nulling the reference together keeps repeated calls harmless, since
	 * later calls see null and do nothing.
	 */
	private void dismissPopup(){
        if (popupView !=null) {
            windowManager.removeView(popupView);
            popupView=null;
        }
    }


	private boolean handleTouchDown(MotionEvent ev){
		// The listener is installed again on every touch-down, so the long-press logic always sees
		// the current showDel flag and adapter.
		this.setOnItemLongClickListener(new OnItemLongClickListener() {
			
			
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, android.view.View view, int position, long id) {
					selectedPosition=position;
					
					// position 20 gets no preview while showDel is set
					if(selectedPosition==-1||(selectedPosition==20&&showDel)){
						return false;
					}else{	
						dragging=true;
						// Converts the adapter position to a visible child index, e.g. position 25
						// with first visible position 21 gives child 4.
						ViewGroup layout=(ViewGroup) getChildAt(selectedPosition-getFirstVisiblePosition());
						Object tem=parent.getItemAtPosition(position);
						showPopup(layout,tem);
					}
					// Returning false leaves the long click unconsumed, so later handling of the
					// same gesture continues.
					return false;
				}
			});
		
		return super.onInterceptTouchEvent(ev);
	}

	private void showPopup(View parent, Object tem){

		// Removes any earlier popup so that only one preview window exists at a time.
		dismissPopup();
		popupParams=new WindowManager.LayoutParams();
		popupParams.gravity= Gravity.TOP|Gravity.LEFT;

		View layout;
		int[] location=new int[2];
		parent.getLocationOnScreen(location);
		if(getAdapter() instanceof EmoticonAdapter){
			layout=inflater.inflate(R.layout.dialog_emoticon_item, null,false);
			ImageView showView=(ImageView) layout.findViewById(R.id.emoticon_show);
			EmoticonBean.Emoticon emoticon=(EmoticonBean.Emoticon) tem;
			EmojiManager.displayEmoticon(getContext(), path, showView, emoticon);
			popupParams.y=location[1]-dp2px(110);
			// Centres the 100 dp popup over the cell, e.g. cell x 300 and width 80 at density 2
			// gives 300 - (200 - 80) / 2 = 240.
			popupParams.x=location[0]-(dp2px(100)-parent.getWidth())/2;
		}else{
			Emojicon emojicon=(Emojicon) tem;
			layout=inflater.inflate(R.layout.dialog_emoji_item, null,false);
			EmojiconTextView showView=(EmojiconTextView) layout.findViewById(R.id.emojicon_icon_show);
			showView.setText(emojicon.getEmoji());
			TextView nameView=(TextView) layout.findViewById(R.id.emojicon_icon_name);
			nameView.setText(emojicon.getName());
			// Puts the popup's top 100 dp above the cell's bottom edge, e.g. cell y 500 and height
			// 80 at density 2 gives 500 - 200 + 80 = 380.
			popupParams.y=location[1]-dp2px(100)+parent.getHeight();
			popupParams.x=location[0]-(dp2px(45)-parent.getWidth())/2;
		}

		popupParams.height=LayoutParams.WRAP_CONTENT;
		popupParams.width=LayoutParams.WRAP_CONTENT;
		// NOT_FOCUSABLE and NOT_TOUCHABLE let touches pass through the popup, so the grid keeps
		// receiving the drag's move events.
		popupParams.flags=WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE|WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE|WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON|WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		popupParams.format= PixelFormat.TRANSLUCENT;
		popupParams.windowAnimations=0;

		windowManager=(WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(layout, popupParams);
		popupView=layout;
	}

	private void updatePopup(int x, int y){

        // pointToPosition yields -1 when the finger is between or outside cells, which the
        // position > -1 test below skips.
        int position=pointToPosition(x, y);
        
        if((position==20&&showDel)||popupView==null||position==selectedPosition){
            return;
        }
        if(position>-1){

        	ViewGroup layout=(ViewGroup) getChildAt(position-getFirstVisiblePosition());
        	int[] locatioin=new int[2];
        	layout.getLocationOnScreen(locatioin);

            if(getAdapter() instanceof EmoticonAdapter){
            	EmoticonBean.Emoticon emo=(EmoticonBean.Emoticon) getItemAtPosition(position);
            	ImageView iv=(ImageView) popupView.findViewById(R.id.emoticon_show);
            	EmojiManager.displayEmoticon(getContext(), path, iv, emo);
                // Uses the popup's measured size from its first layout instead of the fixed dp
                // values used when it was created.
                popupParams.y=locatioin[1]-popupView.getHeight();
            }else{
            	Emojicon obj=(Emojicon) getItemAtPosition(position);
            	 ((EmojiconTextView) popupView.findViewById(R.id.emojicon_icon_show)).setText(obj.getEmoji());
            	((TextView) popupView.findViewById(R.id.emojicon_icon_name)).setText(obj.getName());
            	popupParams.y=locatioin[1]-popupView.getHeight()+layout.getHeight();
            }

            popupParams.x=locatioin[0]-(popupView.getWidth()-layout.getWidth())/2;
            windowManager.updateViewLayout(popupView, popupParams);
            selectedPosition=position;
        }
    }
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action=ev.getAction();
		// A new gesture starts undragged, so only a long press inside this gesture can lock out
		// the parent.
		if(action==MotionEvent.ACTION_DOWN){
			dragging=false;
		}
		if(dragging){
			// While dragging, the parent is kept from intercepting so horizontal or vertical moves
			// reach this grid and the popup can follow the finger.
			getParent().requestDisallowInterceptTouchEvent(true);
		}else{
			getParent().requestDisallowInterceptTouchEvent(false);
		}
		return super.dispatchTouchEvent(ev);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Only touch-down goes through handleTouchDown; other actions use the default
		// interception.
		return ev.getAction()==MotionEvent.ACTION_DOWN?handleTouchDown(ev):super.onInterceptTouchEvent(ev);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {

        if(popupView !=null&&selectedPosition!=-1){
            int x=(int) ev.getX();
            int y=(int) ev.getY();

            switch (ev.getAction()){
                case MotionEvent.ACTION_MOVE:
                    updatePopup(x, y);
                    break;
                case MotionEvent.ACTION_UP:
                    dismissPopup();
                    if(dragging){
                        dragging=false;
                        // Returning without calling super means the grid never handles the release
                        // of a long-press drag.
                        return false;
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    dragging=false;
                    dismissPopup();
                    break;
                case MotionEvent.ACTION_OUTSIDE:
                    dragging=false;
                    dismissPopup();
                    break;
            }

        }
        return super.onTouchEvent(ev);
    }
	
	
	public void setShowDel(boolean isShow){
		showDel=isShow;
	}
	
	public void setPath(String path){
		this.path=path;
	}
	

}
