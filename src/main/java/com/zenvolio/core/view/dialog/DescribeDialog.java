/*
 * Confirmation dialog with a title, a detail text and two text buttons, sized to 80% of the screen
 * width on a transparent background. onCreate looks up the views, so the text setters work only
 * after the dialog has been created. Either button reports POSITIVE_BUTTON or NEGATIVE_BUTTON to
 * the OnButtonClickListener and then closes the dialog.
 */
package com.zenvolio.core.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.zenvolio.core.ResourceIds;
import com.zenvolio.core.util.ScreenUtils;

public class DescribeDialog extends AlertDialog {
    public static final int POSITIVE_BUTTON = 1;
    public static final int NEGATIVE_BUTTON = 0;
    private TextView titleView, positiveButton, negativeButton;
    private TextView detailView;
    private OnButtonClickListener onButtonClickListener;
    

    public DescribeDialog(Context context) {
        super(context);
    }

    public TextView getTitleView() {
        return titleView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.LayoutRes.dialog_delete);

        titleView = (TextView) findViewById(ResourceIds.Id.tv_delectdialog_title);
        positiveButton = (TextView) findViewById(ResourceIds.Id.tv_delectdialog_positive);
        negativeButton = (TextView) findViewById(ResourceIds.Id.tv_delectdialog_negative);
        detailView = (TextView) findViewById(ResourceIds.Id.tv_delectdialog_detail);
        
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is used without a null check, so it must be set before a button can
                // be pressed.
                onButtonClickListener.onClick(POSITIVE_BUTTON);
                if (isShowing())
                    dismiss();
            }
        });

        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonClickListener.onClick(NEGATIVE_BUTTON);
                if (isShowing())
                    dismiss();
            }
        });
        

        // Window size is applied after setContentView; e.g. a 1080-pixel-wide screen gives an
        // 864-pixel-wide dialog.
        getWindow().setLayout((int) (ScreenUtils.getScreenWidth() * 0.8f), WindowManager.LayoutParams.WRAP_CONTENT);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    /**
     * titleView is null until onCreate, so this needs the dialog to be created first.
     */
    public void setDTitle(String title) {
        titleView.setText(title);

    }
    
    
    public void setDetailView(String detailStr) {
        detailView.setText(detailStr);

    }
    
    public void setNegativeText(String text) {
        negativeButton.setText(text);
    }
    public void setOnButtonClickListener(
            OnButtonClickListener onButtonClickListener) {
        this.onButtonClickListener = onButtonClickListener;
    }
    
    public void setPositiveText(String text) {
        positiveButton.setText(text);
    }



    /**
     * Only replaces the reference kept by the dialog; it does not change the layout, and onCreate
     * overwrites it with the layout's own view.
     */
    public void setTitleView(TextView titleView) {
        this.titleView = titleView;
    }
    
    public interface OnButtonClickListener {
        void onClick(int which);
    }

}
