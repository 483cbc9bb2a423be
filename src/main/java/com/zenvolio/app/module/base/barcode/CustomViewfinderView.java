package com.zenvolio.app.module.base.barcode;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.ViewfinderView;

/**
 * Viewfinder that draws nothing and ignores possible result points.
 */
public class CustomViewfinderView extends ViewfinderView{
    public CustomViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onDraw(Canvas canvas) {

    }

    @Override
    public void addPossibleResultPoint(ResultPoint possiblePoint) {

    }
}
