/*
 * Shrinks an activity's content view to the visible window area so the soft keyboard does not
 * cover it. attach is called once per activity after its content is set, because the first child
 * of android.R.id.content is captured; the layout listener keeps the instance alive without any
 * stored reference.
 */
package com.zenvolio.core.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class SoftKeyboardResizer {

	private View contentView;
	private int visibleBottom;
	private FrameLayout.LayoutParams contentLayoutParams;

	private SoftKeyboardResizer(Activity context) {
		FrameLayout content = (FrameLayout) context
				.findViewById(android.R.id.content);
		contentView = content.getChildAt(0);
		contentView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						SoftKeyboardResizer.this.resizeContent();
					}
				});
		contentLayoutParams = (FrameLayout.LayoutParams) contentView
				.getLayoutParams();
	}

	/**
	 * 重置content的高度
	 */
	private void resizeContent() {
		int bottom = getVisibleFrameBottom();
		// Relayout only when the visible bottom has moved; caching it matters because
		// requestLayout triggers another global layout pass.
		if (bottom != visibleBottom) {
			int height = contentView.getRootView().getHeight();
			int diff = height - bottom;
			// The keyboard is assumed open when more than a quarter is hidden: with root height
			// 1920 and bottom 1000, diff 920 exceeds 480, so the height becomes 1000; with bottom
			// 1800, diff 120 restores 1920.
			if (diff > height / 4) {
				contentLayoutParams.height = height - diff;
			} else {
				contentLayoutParams.height = height;
			}
			contentView.requestLayout();
			visibleBottom = bottom;
		}
	}

	public static void attach(Activity context) {
		new SoftKeyboardResizer(context);
	}

	// 获取显示区域的底部
	private int getVisibleFrameBottom() {
		Rect rect = new Rect();
		contentView.getWindowVisibleDisplayFrame(rect);
		return rect.bottom;
	}
}
