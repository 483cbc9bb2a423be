/*
 * Sizes a ThumbnailImageView so that its height is the measured width times a ratio taken from the
 * rv_ratio attribute. The superclass still decides the width, and only the height is replaced.
 */
package com.zenvolio.app.view.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.zenvolio.app3023.R;

/**
 * 高度按宽度乘以比例（默认 1:1）计算的图片。
 */
public class AnimationRatioImageView extends ThumbnailImageView {

	private float ratio;

	public AnimationRatioImageView(Context context) {
		this(context, null);
	}

	public AnimationRatioImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AnimationRatioImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RatioView, defStyleAttr, 0);
		// Without the attribute the ratio is 1, so the view measures square.
		this.ratio = a.getFloat(R.styleable.RatioView_rv_ratio,1f);
		a.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int measuredWidth = getMeasuredWidth();
		// For example, width 300 with ratio 0.5 gives height 150; the int cast truncates any
		// fraction.
		setMeasuredDimension(measuredWidth, (int) (measuredWidth * this.ratio));
	}
}
