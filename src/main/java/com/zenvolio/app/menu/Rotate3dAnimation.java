/*
 * Turns a view about the Y axis, moving linearly from a start angle to an end angle around a fixed
 * pivot. initialize creates the Camera and applyTransformation uses it on each frame, so
 * initialize must run before the first frame.
 */
package com.zenvolio.app.menu;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * An animation that rotates the view on the Y axis between two specified angles.
 */
public class Rotate3dAnimation extends Animation {
    private final float mFromDegrees;
    private final float mToDegrees;
    private final float mPivotX;
    private final float mPivotY;
    private Camera mCamera;

    public Rotate3dAnimation(float fromDegrees, float toDegrees,
                             float centerX, float centerY) {
        mFromDegrees = fromDegrees;
        mToDegrees = toDegrees;
        mPivotX = centerX;
        mPivotY = centerY;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        final float fromDegrees = mFromDegrees;
        // Linear interpolation between the two angles: from 0 to 90 at interpolatedTime 0.5 gives
        // 45 degrees.
        float degrees = fromDegrees + ((mToDegrees - fromDegrees) * interpolatedTime);

        final float centerX = mPivotX;
        final float centerY = mPivotY;
        final Camera camera = mCamera;

        final Matrix matrix = t.getMatrix();

        // save and restore keep each frame's rotation from adding onto the camera's state, while
        // getMatrix copies the current rotation into the transformation.
        camera.save();
        camera.rotateY(degrees);
        camera.getMatrix(matrix);
        camera.restore();

        // Moving the pivot to the origin before the rotation and back afterwards makes the turn
        // happen around (centerX, centerY) rather than the view's top-left corner.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        mCamera = new Camera();
    }


}
