/*
 * Horizontal scrolling strip of emoticon category tabs. setData inflates one TabView per tab into
 * a single LinearLayout, and each tab's click goes through setPosition. setPosition notifies the
 * listener, marks that tab selected and centres it with a posted scroll. onMeasure limits how wide
 * each tab may get, and each TabView reads that limit when it measures. A background HandlerThread
 * is started in the constructor, quit on detach and restarted on attach, and is used only by the
 * release handler.
 */
package com.zenvolio.emojilibrary.view;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.zenvolio.emojilibrary.R;
import com.zenvolio.emojilibrary.model.EmoticonTabs;

import java.util.List;

public class ToolBarEmoticonView extends HorizontalScrollView {
	/**
	 * Pending centring scroll; kept so it can be cancelled on detach or replaced by a newer one,
	 * and re-posted on attach.
	 */
	private Runnable scrollRunnable;
	private OnTabSelectListener listener;
	private int childWidth;
	private int currentIndex;
	private LinearLayout tabContainer;
	private List<EmoticonTabs.Tab> tabs;
	private LayoutInflater inflater;

	/**
	 * Width cap read by TabView.onMeasure; -1 means no cap.
	 */
	private int maxWidth;
	private HandlerThread scrollThread;
	private Handler scrollHandler;

	public ToolBarEmoticonView(Context context) {
		this(context, null);
	}

	public ToolBarEmoticonView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		inflater = LayoutInflater.from(context);
		tabContainer = new LinearLayout(getContext());
		addView(tabContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		startScrollThread();
	}

	private void startScrollThread() {
		scrollThread = new HandlerThread("listen scroll end");
		scrollThread.start();
		scrollHandler = new Handler(scrollThread.getLooper());
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (scrollThread == null) {
			startScrollThread();
		}
		if (scrollRunnable != null) {
			// A scroll that was pending at detach time is posted again once the view is back in a
			// window.
			post(scrollRunnable);
		}
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (scrollRunnable != null) {
			removeCallbacks(scrollRunnable);
		}
		if (scrollThread != null) {
			scrollThread.quit();
			scrollThread = null;
		}
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int specMode = MeasureSpec.getMode(widthMeasureSpec);
		// Stretches the tab row to fill the strip only when the width is fixed.
		setFillViewport(specMode == MeasureSpec.EXACTLY);

		final int childCount = tabContainer.getChildCount();
		// With a width of 1000, three or more tabs are capped at 400 each and two tabs at 500; one
		// tab or an unspecified width gets no cap.
		if (childCount > 1 && (specMode == MeasureSpec.EXACTLY || specMode == MeasureSpec.AT_MOST)) {
			if (childCount > 2) {
				maxWidth = (int) (MeasureSpec.getSize(widthMeasureSpec) * 0.4f);
			} else {
				maxWidth = MeasureSpec.getSize(widthMeasureSpec) / 2;
			}
		} else {
			maxWidth = -1;
		}

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			waitForScrollEnd();
		}
		return super.onTouchEvent(ev);
	}

	// polls on the background thread until the scroll position stops changing
	private void waitForScrollEnd() {
		// Runs on the background looper, reading the scroll offset every 50 ms until two reads in
		// a row match.
		scrollHandler.post(new Runnable() {

			int lastScrollX;

			@Override
			public void run() {
				do {
					lastScrollX = getScrollX();
					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} while (getScrollX() != lastScrollX);
			}
		});
	}

	private void scrollToTab(int tabIndex) {
		final View tabView = tabContainer.getChildAt(tabIndex);
		if (scrollRunnable != null) {
			removeCallbacks(scrollRunnable);
		}
		scrollRunnable = new Runnable() {
			@Override
			public void run() {
				// Centres the tab, e.g. tab left 600, strip width 400 and tab width 100 give 600 -
				// 150 = 450.
				int scrollPos = tabView.getLeft() - (getWidth() - tabView.getWidth()) / 2;
				smoothScrollTo(scrollPos, 0);
				scrollRunnable = null;
			}
		};
		// Posting defers the scroll until after pending layout, so the tab's position and the
		// strip width are measured.
		post(scrollRunnable);
	}

	private View.OnClickListener tabClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			final TabView tabView = (TabView) v;
			setPosition(tabView.getIndex());
		}
	};

	public void setEvent(OnTabSelectListener listener) {
		this.listener = listener;
	}


	private void addTab(EmoticonTabs.Tab tab, final int position) {
		TabView tabView = (TabView) inflater.inflate(R.layout.item_tab,null);
		tabView.bind(this, tab, position);
		tabView.setFocusable(true);
		tabView.setOnClickListener(tabClickListener);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		tabContainer.addView(tabView, lp);
	}

	/**
	 * currentIndex is clamped to the new count, e.g. 5 tabs with index 7 gives 4; an empty list
	 * gives -1.
	 */
	public void setData(List<EmoticonTabs.Tab> tabs){
		tabContainer.removeAllViews();
		this.tabs = tabs;
		if (tabs != null) {
			final int dataCount = tabs.size();
			for (int i = 0; i < dataCount; i++) {
				final EmoticonTabs.Tab tab = tabs.get(i);
				addTab(tab, i);
			}
			if (currentIndex >= dataCount) {
				currentIndex = dataCount - 1;
			}
			requestLayout();
			invalidate();
		}
	}


	/**
	 * Same selection and scroll as setPosition but without notifying the listener; a repeat of the
	 * current index does nothing.
	 */
	public void setCurrentItem(int pos) {
		if (currentIndex != pos) {
			currentIndex = pos;
			final int tabCount = tabContainer.getChildCount();
			for (int i = 0; i < tabCount; i++) {
				final View child = tabContainer.getChildAt(i);
				final boolean isSelected = i == pos;
				child.setSelected(isSelected);
				if (isSelected) {
					scrollToTab(pos);

				}
			}
		}
	}

	public void setPosition(int pos) {
		if (currentIndex != pos) {
			if (listener!=null){
				// The listener is called before the index and selected state change, so during the
				// callback currentIndex still holds the old tab.
				listener.onTabSelected(tabs.get(pos));
			}
			currentIndex = pos;
			final int tabCount = tabContainer.getChildCount();
			for (int i = 0; i < tabCount; i++) {
				final View child = tabContainer.getChildAt(i);
				final boolean isSelected = i == pos;
				child.setSelected(isSelected);
				if (isSelected) {
					scrollToTab(pos);

				}
			}
		}
	}

	public static interface OnTabSelectListener{
		void onTabSelected(EmoticonTabs.Tab tab);
	}

	public static class TabView extends LinearLayout {

		private EmoticonTabs.Tab tabData;
		private Context context;
		private ToolBarEmoticonView toolBar;
		private int index;

		public TabView(Context context,AttributeSet attrs) {
			super(context,attrs);
			this.context=context;
			setGravity(Gravity.CENTER_VERTICAL);
		}
		
		/**
		 * Icon ids above zero load from resources; otherwise the icon path is loaded from a file
		 * with Glide.
		 */
		public  void bind(ToolBarEmoticonView toolBar,EmoticonTabs.Tab tabData,int index){
			this.toolBar = toolBar;
			this.index = index;
			this.tabData=tabData;
			ImageView iv=(ImageView) findViewById(R.id.tabIv);
			if (tabData.getIconResId()>0){
				iv.setImageResource(tabData.getIconResId());
			}else{
				Glide.with(context).load("file://" + tabData.getIconPath()).into(iv);
			}
		}


		public int getIndex() {
			return index;
		}

		@Override
		public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			// Measures normally first, then measures again at exactly maxWidth if the natural
			// width is too wide.
			if (toolBar.maxWidth > 0 && getMeasuredWidth() > toolBar.maxWidth) {
				super.onMeasure(MeasureSpec.makeMeasureSpec(toolBar.maxWidth, MeasureSpec.EXACTLY), heightMeasureSpec);
			}
		}
	}

	public int getChildWidth() {
		return childWidth;
	}

	public void setChildWidth(int childWidth) {
		this.childWidth = childWidth;
	}

}
