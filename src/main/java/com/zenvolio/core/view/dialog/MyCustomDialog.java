/*
 * Builds a fixed-style dialog from one inflated layout, caching its title, two buttons, dividers
 * and bottom panel, and reveals each part as a caller sets text or listeners on it. The
 * constructor inflates and installs the layout and makes the dialog uncancelable by back press or
 * outside touch, so closing it is left to code such as a button listener. Caller content goes into
 * the layout's customView frame in one of two ways: inflating a layout resource, which also
 * schedules a resize of the window, or adding an existing view, which does not.
 */
package com.zenvolio.core.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zenvolio.core.ResourceIds;

public class MyCustomDialog extends Dialog {

    private View contentView;
    /**
     * Static default for the height fraction, used by the one-argument constructor and shared by
     * every instance.
     */
    private static float sDefaultHScale = 0.63F;
    private View customView;
    private TextView title;
    private Button leftBtn;
    private Button rightBtn;
    private View divider;
    private View buttonPanel;
    private View titleDivider;
    private Context context;
    /**
     * Fraction of the display height that setCustomView(int) uses as the window's maximum height.
     */
    private float hScale;
    private View btnDivider;

    public MyCustomDialog(Context context) {
        this(context, sDefaultHScale);
    }

    public MyCustomDialog(Context context, float hScale) {
        super(context, ResourceIds.Styles.MyDialog);
        this.context = context;
        this.hScale = hScale;
        initView(context);
    }

    private void initView(Context context) {
        // No parent is passed, so the root's layout_ attributes are not applied by the inflater;
        // setContentView then sizes the root.
        contentView = LayoutInflater.from(context).inflate(ResourceIds.LayoutRes.dialog_custom, null);
        title = (TextView) contentView.findViewById(ResourceIds.Id.title);
        titleDivider = contentView.findViewById(ResourceIds.Id.titleDivider);
        leftBtn = (Button) contentView.findViewById(ResourceIds.Id.button);
        rightBtn = (Button) contentView.findViewById(ResourceIds.Id.button2);
        btnDivider = contentView.findViewById(ResourceIds.Id.btnDivider);
        divider = contentView.findViewById(ResourceIds.Id.divider);
        buttonPanel = contentView.findViewById(ResourceIds.Id.buttonPanel);
        // Must run in the constructor before any setCustomView call, because both overloads find
        // the customView frame through the dialog's findViewById.
        setContentView(contentView);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    public View getCustomView() {
        return this.customView;
    }

    /**
     * Hides or shows the divider and button panel together but leaves each button's own visibility
     * unchanged. The argument is View.VISIBLE, INVISIBLE or GONE.
     */
    public void setBottomPanelVisibility(int visibility) {
        divider.setVisibility(visibility);
        buttonPanel.setVisibility(visibility);
    }

    /**
     * A parent is passed, so inflate attaches the new views to the frame and returns that parent;
     * customView therefore holds the frame, not the root of the inflated layout.
     */
    public View setCustomView(int id) {
        customView = LayoutInflater.from(context).inflate(id, (FrameLayout) findViewById(ResourceIds.Id.customView));
        // Once laid out, cap the dialog height at hScale of the screen height
        contentView.post(new Runnable() {
            @Override
            public void run() {
                // If this runs before show, View.post holds the runnable until the view is
                // attached, so the sizing still happens once the dialog is on screen.
                Window window = MyCustomDialog.this.getWindow();
                WindowManager.LayoutParams attributes = window.getAttributes();
                Context context = MyCustomDialog.this.getContext();
                DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
                // With the default 0.63 and a 1920 px display, the cap is (int)(1920 × 0.63) =
                // 1209 px.
                int heightPixels = (int) (displayMetrics.heightPixels * MyCustomDialog.this.hScale);
                // WRAP_CONTENT is used while the content fits under the cap. For example, 800
                // px of content against a 1209 px cap keeps wrap, and 1500 px of content is
                // clamped to 1209.
                attributes.height = contentView.getHeight() <= heightPixels ? WindowManager.LayoutParams.WRAP_CONTENT : heightPixels;
                // The width does not depend on hScale: a 1080 px display always gives (int)(1080 ×
                // 0.8) = 864 px.
                attributes.width = (int) (displayMetrics.widthPixels * 0.8);
                window.setAttributes(attributes);
            }
        });
        return customView;
    }

    /**
     * Unlike the int overload, this posts no sizing step, so the window attributes are not changed
     * here.
     */
    public void setCustomView(View customView) {
        FrameLayout frameLayout = (FrameLayout) findViewById(ResourceIds.Id.customView);
        frameLayout.addView(customView);
        this.customView = customView;
    }

    /**
     * The setLeftBtn overloads reveal only the divider and panel and never change the left
     * button's visibility. The setRightBtn overloads also make the right button and btnDivider
     * visible.
     */
    public void setLeftBtn(final View.OnClickListener listener) {
        leftBtn.setOnClickListener(listener);
        divider.setVisibility(View.VISIBLE);
        buttonPanel.setVisibility(View.VISIBLE);
    }

    public void setLeftBtn(String str) {
        leftBtn.setText(str);
        divider.setVisibility(View.VISIBLE);
        buttonPanel.setVisibility(View.VISIBLE);
    }

    public void setLeftBtn(String str, final View.OnClickListener listener) {
        leftBtn.setText(str);
        leftBtn.setOnClickListener(listener);
        divider.setVisibility(View.VISIBLE);
        buttonPanel.setVisibility(View.VISIBLE);
    }

    public void setRightBtn(final View.OnClickListener listener) {
        rightBtn.setOnClickListener(listener);
        rightBtn.setVisibility(View.VISIBLE);
        btnDivider.setVisibility(View.VISIBLE);
        divider.setVisibility(View.VISIBLE);
        buttonPanel.setVisibility(View.VISIBLE);
    }

    public void setRightBtn(String str) {
        rightBtn.setText(str);
        rightBtn.setVisibility(View.VISIBLE);
        btnDivider.setVisibility(View.VISIBLE);
        divider.setVisibility(View.VISIBLE);
        buttonPanel.setVisibility(View.VISIBLE);
    }

    public void setRightBtn(String str, final View.OnClickListener listener) {
        rightBtn.setText(str);
        rightBtn.setOnClickListener(listener);
        rightBtn.setVisibility(View.VISIBLE);
        btnDivider.setVisibility(View.VISIBLE);
        divider.setVisibility(View.VISIBLE);
        buttonPanel.setVisibility(View.VISIBLE);
    }

    /**
     * Also reveals titleDivider; setTitleVisibility changes only the title view, so hiding the
     * title with it leaves the divider as it was.
     */
    public void setTitle(String str) {
        title.setText(str);
        title.setVisibility(View.VISIBLE);
        titleDivider.setVisibility(View.VISIBLE);
    }

    public void setTitleVisibility(int visible) {
        title.setVisibility(visible);
    }

}
