/*
 * Emulates alpha and translation on platforms before Honeycomb by attaching a zero-duration,
 * fill-after Animation to a view; on each draw, applyTransformation writes the stored alpha and a
 * matrix built from pivot, rotation, scale and translation. getInstance keeps one instance per
 * view in a weak map and replaces it whenever the view's current animation is a different object.
 * The translation setters capture the transformed bounds, change the value, and then invalidate
 * the parent over the union of the old and new bounds. setAlpha only invalidates the view itself.
 */
package com.zenvolio.app.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

public final class TransformAnimation extends Animation {

    /**
     * Evaluated once at class load and read by ViewAnimationCompat to choose between this
     * emulation and the View's own setters.
     */
    public static final boolean isPreHoneycomb =
            Integer.valueOf(Build.VERSION.SDK).intValue() < Build.VERSION_CODES.HONEYCOMB;

    /**
     * Weak keys let a view be collected, and each value holds its view only through a
     * WeakReference, so the entry does not keep its own key alive.
     */
    private static final WeakHashMap<View, TransformAnimation> animators =
            new WeakHashMap<View, TransformAnimation>();

    private final Camera camera = new Camera();

    private final WeakReference<View> target;

    /**
     * While false, buildMatrix pivots around the centre of the view.
     */
    private boolean pivotSet;
    private float pivotX;
    private float pivotY;

    private float rotationX;
    private float rotationY;
    private float rotationZ;

    /**
     * Alpha and scale start at 1 and the other values at 0, so a new instance draws the view
     * unchanged.
     */
    private float alpha = 1;
    private float scaleX = 1;
    private float scaleY = 1;
    private float translationX;
    private float translationY;

    /**
     * bounds holds the transformed rect from before a change, and dirtyRect holds the rect from
     * after it. matrix is a scratch object that computeRect resets on each use.
     */
    private final RectF bounds = new RectF();
    private final RectF dirtyRect = new RectF();
    private final Matrix matrix = new Matrix();

    /**
     * A zero duration with fill-after makes the transformation apply at once and stay in effect,
     * so the stored values keep being drawn.
     */
    private TransformAnimation(View target) {
        setDuration(0);
        setFillAfter(true);
        target.setAnimation(this);
        this.target = new WeakReference<View>(target);
    }

    /**
     * A new instance starts from identity values, so a view whose animation was replaced loses the
     * values set earlier.
     */
    public static TransformAnimation getInstance(View target) {
        TransformAnimation instance = animators.get(target);
        if (instance == null || instance != target.getAnimation()) {
            instance = new TransformAnimation(target);
            animators.put(target, instance);
        }
        return instance;
    }

    /**
     * Does nothing once the view has been collected, which leaves the previous bounds in place.
     */
    private void computeBounds() {
        View target = this.target.get();
        if (target != null) computeRect(bounds, target);
    }

    /**
     * When a rotation is set, camera.getMatrix overwrites transformMatrix; otherwise the scale and
     * translation steps append to whatever the matrix already holds.
     */
    private void buildMatrix(Matrix transformMatrix, View target) {
        float w = target.getWidth();
        float h = target.getHeight();
        float px = pivotSet ? pivotX : w / 2f;
        float py = pivotSet ? pivotY : h / 2f;

        float rotX = rotationX;
        float rotY = rotationY;
        float rot = rotationZ;
        if ((rotX != 0) || (rotY != 0) || (rot != 0)) {
            Camera camera = this.camera;
            camera.save();
            camera.rotateX(rotX);
            camera.rotateY(rotY);
            camera.rotateZ(-rot);
            camera.getMatrix(transformMatrix);
            camera.restore();
            // Moving the pivot to the origin before the rotation and back after it makes the
            // rotation turn around the pivot.
            transformMatrix.preTranslate(-px, -py);
            transformMatrix.postTranslate(px, py);
        }
        float scx = scaleX;
        float scy = scaleY;
        if ((scx != 1)|| (scy != 1)) {
            transformMatrix.postScale(scx, scy);
            // Scaling about the origin moves the pivot, and this translation moves it back.
            // Example: with w=100, px=50 and scx=2, the shift is -(0.5)*(200-100) = -50, so x=50
            // maps to 100 and then back to 50.
            transformMatrix.postTranslate(-(px / w) * (w * scx - w), -(py / h) * (h * scy - h));
        }
        // Translation is applied last, so it is in unscaled parent pixels.
        transformMatrix.postTranslate(translationX, translationY);
    }

    private void computeRect(final RectF r, final View target) {
        // compute a bounding rect, accounting for the transformation
        r.set(0, 0, target.getWidth(), target.getHeight());

        final Matrix matrix = this.matrix;
        matrix.reset();
        buildMatrix(matrix, target);
        matrix.mapRect(r);

        // Moves the rect from view-local coordinates into the parent's coordinates, which
        // parent.invalidate expects.
        r.offset(target.getLeft(), target.getTop());

        // Straighten coords if rotations flipped them
        if (r.right < r.left) {
            final float f = r.right;
            r.right = r.left;
            r.left = f;
        }
        if (r.bottom < r.top) {
            final float f = r.top;
            r.top = r.bottom;
            r.bottom = f;
        }
    }

    /**
     * Floor and ceil round outward, so pixels only partly covered are also redrawn.
     */
    private void invalidateBounds() {
        final View target = this.target.get();
        if (target == null) {
            return;
        }
        final ViewParent parent = target.getParent();
        if(parent != null) {
            final RectF r = this.dirtyRect;
            computeRect(r, target);
            // The union repaints both the area the view leaves and the area it moves into.
            r.union(bounds);

            ((View) parent).invalidate(
                    (int) Math.floor(r.left),
                    (int) Math.floor(r.top),
                    (int) Math.ceil(r.right),
                    (int) Math.ceil(r.bottom));
        }
    }

    /**
     * Alpha does not change the bounds, so redrawing the view alone is enough.
     */
    public void setAlpha(float alpha) {
        if (this.alpha != alpha) {
            this.alpha = alpha;
            View target = this.target.get();
            if (target != null) target.invalidate();
        }
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation transformation) {
        // interpolatedTime is ignored because the values are set directly instead of being
        // interpolated.
        View target = this.target.get();
        if (target != null) {
            transformation.setAlpha(alpha);
            buildMatrix(transformation.getMatrix(), target);
        }
    }

    public void setTranslationX(float translationX) {
        if (this.translationX != translationX) {
            // Must run before the field changes so bounds holds the old position. Example: moving
            // a 100-wide view at left 0 from 0 to 20 invalidates 0..120.
            computeBounds();
            this.translationX = translationX;
            invalidateBounds();
        }
    }

    public void setTranslationY(float translationY) {
        if (this.translationY != translationY) {
            computeBounds();
            this.translationY = translationY;
            invalidateBounds();
        }
    }
}
