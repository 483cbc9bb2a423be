/*
 * Horizontal scroll view that hides a left arrow at the scroll start and a right arrow at the
 * scroll end, and shows each arrow otherwise. Arrows are handed in through the setters.
 * updateArrows runs once after the first global layout and again after every scroll change, so
 * arrows set later are only updated on the next scroll.
 */
package com.zenvolio.app.view.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

/**
 * 根据滚动位置显示或隐藏左右箭头的 HorizontalScrollView。
 */
public class ScrollListenerHorizontalScrollView extends HorizontalScrollView {

	private ImageView leftArrow;
	private ImageView rightArrow;

	public ScrollListenerHorizontalScrollView(Context context) {
		this(context, null);
	}

	public ScrollListenerHorizontalScrollView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ScrollListenerHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		addLayoutListener();
	}

	private void addLayoutListener() {
		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				// Unregisters itself on the first callback, so only the first layout pass triggers
				// an update.
				getViewTreeObserver().removeGlobalOnLayoutListener(this);
				updateArrows();
			}
		});
	}

	private void updateArrows() {

		if (isAtStart()) {
			// A null arrow is skipped, and visibility is only set when it differs from the wanted
			// state.
			if (leftArrow != null && leftArrow.getVisibility() != View.GONE) {
				leftArrow.setVisibility(View.GONE);
			}
		} else {
			if (leftArrow != null && leftArrow.getVisibility() != View.VISIBLE) {
				leftArrow.setVisibility(View.VISIBLE);
			}
		}

		if (isAtEnd()) {
			if (rightArrow != null && rightArrow.getVisibility() != View.GONE) {
				rightArrow.setVisibility(View.GONE);
			}
		} else {
			if (rightArrow != null && rightArrow.getVisibility() != View.VISIBLE) {
				rightArrow.setVisibility(View.VISIBLE);
			}
		}
	}

	protected boolean isAtStart() {
		return getScrollX() == 0;
	}

	protected boolean isAtEnd() {
		// The view counts as at the end when there is nothing to scroll. For example, a child of
		// 800 in a 300-wide view gives a maximum of 500, and scrollX 500 or more is the end.
		return getMaxScrollX() == 0 || getScrollX() >= getMaxScrollX();
	}

	protected int getMaxScrollX() {
		View child = getChildAt(0);

		if (child != null) {
			// This goes negative when the child is narrower than the view, and isAtEnd then holds
			// at scrollX 0.
			return child.getWidth() - getWidth();
		} else {
			return 0;
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		updateArrows();
	}

	public void setLeftArrow(ImageView arrow) {
		this.leftArrow = arrow;
	}

	public void setRightArrow(ImageView arrow) {
		this.rightArrow = arrow;
	}
}
