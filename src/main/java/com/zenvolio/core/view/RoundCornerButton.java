/*
 * Button that builds its own rounded-corner background and text colors from custom XML attributes,
 * and can draw one extra drawable centered over the button. The constructor reads the attributes
 * once. Each non-zero background color becomes a rounded GradientDrawable inside a
 * StateListDrawable, and each non-zero text color becomes a ColorStateList entry. The center
 * drawable is kept in one field: setCenterDrawable sizes it and hooks it up, drawableStateChanged
 * keeps its state in step with the button, onDraw paints it after the text, and verifyDrawable
 * lets its invalidations redraw the view.
 */
package com.zenvolio.core.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.Button;

import com.zenvolio.core.ResourceIds;

/**
 * 圆角button控件
 *
 */
public class RoundCornerButton extends Button{

    /**
     * Drawn centered on top of the text. Its bounds are only set in setCenterDrawable and always
     * start at 0,0, so right and bottom equal its width and height.
     */
    private Drawable drawableCenter;//居中绘制的图片(可与text同时存在)

    public RoundCornerButton(Context context) {
        this(context, null);
    }

    public RoundCornerButton(Context context, AttributeSet attrs) {
        // The two-argument form, used when inflating from XML, falls back to the customButtonStyle
        // theme attribute as the default style.
        this(context, attrs, ResourceIds.Attr.customButtonStyle);
    }

    public RoundCornerButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context,attrs);
    }

    private void init(Context context,AttributeSet attrs){

        // Passing 0 for both defStyleAttr and defStyleRes means these attributes come only from
        // the XML attributes and the theme. The defStyle given to the constructor affects only the
        // Button's own attributes.
        TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.RoundCornerButton, 0, 0);
        int cornerRadius = a.getDimensionPixelOffset(ResourceIds.Styleable.RoundCornerButton_rcbCornerRadius, 0);

        // Throughout init a color of 0 means "not set". Fully transparent black therefore cannot
        // be chosen for any state.
        int backgroundColor = a.getColor(ResourceIds.Styleable.RoundCornerButton_rcbBackgroundColor, 0);
        int backgroundColorPressed = a.getColor(ResourceIds.Styleable.RoundCornerButton_rcbBackgroundColorPressed, 0);
        int backgroundColorDisabled = a.getColor(ResourceIds.Styleable.RoundCornerButton_rcbBackgroundColorDisabled, 0);
        int backgroundColorSelected = a.getColor(ResourceIds.Styleable.RoundCornerButton_rcbBackgroundColorSelected, 0);

        int textColor = a.getColor(ResourceIds.Styleable.RoundCornerButton_rcbTextColor, 0);
        int textColorPressed = a.getColor(ResourceIds.Styleable.RoundCornerButton_rcbTextColorPressed, 0);
        int textColorDisabled = a.getColor(ResourceIds.Styleable.RoundCornerButton_rcbTextColorDisabled, 0);
        int textColorSelected = a.getColor(ResourceIds.Styleable.RoundCornerButton_rcbTextColorSelected, 0);
        Drawable drawableCenter = a.getDrawable(ResourceIds.Styleable.RoundCornerButton_rcbDrawableCenter);
        a.recycle();

        // Entries are added in priority order, because StateListDrawable uses the first entry
        // whose states match. Disabled beats pressed, pressed beats selected, and the empty state
        // set, added last, matches whatever is left. For example, a disabled button that is also
        // selected shows the disabled color.
        StateListDrawable stateListDrawable = null;
        if (backgroundColorDisabled != 0){
            GradientDrawable gradientDrawableDisabled = new GradientDrawable();
            gradientDrawableDisabled.setColor(backgroundColorDisabled);
            gradientDrawableDisabled.setCornerRadius(cornerRadius);
            stateListDrawable = new StateListDrawable();
            // A negated state attribute matches when the view is not enabled.
            stateListDrawable.addState(new int[]{-android.R.attr.state_enabled}, gradientDrawableDisabled);
        }
        if (backgroundColorPressed != 0){
            GradientDrawable gradientDrawablePressed = new GradientDrawable();
            gradientDrawablePressed.setColor(backgroundColorPressed);
            gradientDrawablePressed.setCornerRadius(cornerRadius);
            if (stateListDrawable == null){
                stateListDrawable = new StateListDrawable();
            }
            stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, gradientDrawablePressed);
        }
        if (backgroundColorSelected != 0){
            GradientDrawable gradientDrawableSelected = new GradientDrawable();
            gradientDrawableSelected.setColor(backgroundColorSelected);
            gradientDrawableSelected.setCornerRadius(cornerRadius);
            if (stateListDrawable == null){
                stateListDrawable = new StateListDrawable();
            }
            stateListDrawable.addState(new int[]{android.R.attr.state_selected}, gradientDrawableSelected);
        }
        if (backgroundColor != 0){
            GradientDrawable gradientDrawableNormal = new GradientDrawable();
            gradientDrawableNormal.setColor(backgroundColor);
            gradientDrawableNormal.setCornerRadius(cornerRadius);
            if (stateListDrawable == null){
                stateListDrawable = new StateListDrawable();
            }
            stateListDrawable.addState(new int[]{}, gradientDrawableNormal);
        }

        // There is room for one entry per state, filled in the same priority order as the
        // background; i counts how many slots were filled.
        int[][] states = new int[4][];
        int[] colors = new int[4];
        int i = 0;
        if (textColorDisabled != 0){
            states[i] = new int[]{-android.R.attr.state_enabled};
            colors[i] = textColorDisabled;
            i++;
        }
        if (textColorPressed != 0){
            states[i] = new int[]{android.R.attr.state_pressed};
            colors[i] = textColorPressed;
            i++;
        }
        if (textColorSelected != 0){
            states[i] = new int[]{android.R.attr.state_selected};
            colors[i] = textColorSelected;
            i++;
        }
        if (textColor != 0){
            states[i] = new int[]{};
            colors[i] = textColor;
            i++;
        }

        // If no background color was set, the background from the style or layout is left as it
        // is.
        if (stateListDrawable != null){
            setBackgroundDrawable(stateListDrawable);
        }

        if (i != 0){
            ColorStateList colorStateList;
            // Example: if only textColorPressed and textColor are set, i is 2. The filled slots
            // {pressed} and {} are copied into length-2 arrays, so the empty trailing slots never
            // reach ColorStateList.
            if (i < states.length){
                int[][] statesFinal = new int[i][];
                int[] colorsFinal = new int[i];
                for (int j = 0; j < i; j++){
                    statesFinal[j] = states[j];
                    colorsFinal[j] = colors[j];
                }
                colorStateList = new ColorStateList(statesFinal, colorsFinal);
            }else{
                colorStateList = new ColorStateList(states, colors);
            }
            setTextColor(colorStateList);
        }

        // This runs even when the attribute is absent, which sets the field to null and
        // invalidates the view.
        setCenterDrawable(drawableCenter);
    }

    /**
     * 同步drawableCenter的状态
     */
    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        int[] state = getDrawableState();

        // Only stateful drawables, such as selectors, need the button's new state pushed to them.
        if (drawableCenter != null && drawableCenter.isStateful()) {
            drawableCenter.setState(state);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (drawableCenter != null) {
            Rect bounds = drawableCenter.getBounds();
            canvas.save();
            // Integer division centers the drawable. For example, a 100-pixel-wide button and a
            // 24-pixel drawable give a horizontal shift of 38. save and restore keep the
            // translation from affecting later drawing.
            canvas.translate((getWidth()-bounds.right)/2, (getHeight()-bounds.bottom)/2);
            drawableCenter.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Without this check, invalidate requests from the center drawable's callback would be
        // ignored, and a changing or animated drawable would not redraw.
        return who == drawableCenter || super.verifyDrawable(who);
    }

    public void setCenterDrawable(Drawable drawable) {
        // The old drawable's callback is cleared and its scheduled work removed, so it can no
        // longer invalidate or animate through this view.
        if (drawableCenter != null) {
            drawableCenter.setCallback(null);
            unscheduleDrawable(drawableCenter);
        }
        int[] state = getDrawableState();
        if (drawable != null) {
            if (drawable.isStateful()) {
                drawable.setState(state);
            }
            // Bounds are set to the intrinsic size anchored at 0,0, which onDraw relies on to
            // compute the centering offset.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            // The callback lets the drawable ask for redraws, which verifyDrawable accepts.
            drawable.setCallback(this);
        }
        drawableCenter = drawable;
        invalidate();
    }

    public void setCenterDrawableResource(@DrawableRes int id) {
        // A resource id of 0 clears the center drawable instead of loading a resource.
        if (id == 0){
            setCenterDrawable(null);
        }else{
            setCenterDrawable(ContextCompat.getDrawable(getContext(), id));
        }
    }

}
