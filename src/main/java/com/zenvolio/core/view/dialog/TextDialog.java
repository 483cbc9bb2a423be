/*
 * Builds a dialog with optional head and title text and a row of equal-width text buttons split by
 * thin dividers, through a chain of calls on one instance. create must come first: it makes the
 * Dialog, the inflater and the button row, and shows the dialog at once. Every other builder call
 * uses those fields. Buttons added after create appear in the already visible dialog, in call
 * order. dismiss drops the Dialog, after which getDialog returns null and isShowing returns false.
 */
package com.zenvolio.core.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvolio.core.ResourceIds;
import com.zenvolio.core.util.CommonUtils;

/**
 * A dialog which contains different text buttons.
 */
public class TextDialog {

    private LayoutInflater layoutInflater;
    private Dialog dialog;
    private ViewGroup contentView;
    private LinearLayout llButtons;

    /**
     * A null text keeps whatever text the item layout sets.
     */
    private void initText(TextView textView, String text, View.OnClickListener onClickListener) {
        textView.setOnClickListener(onClickListener);
        if (text != null) {
            textView.setText(text);
        }

        // The first button goes in alone, and each later one is preceded by a divider, so three
        // buttons give the children button, divider, button, divider, button.
        if (llButtons.getChildCount() == 0) {
            llButtons.addView(textView);
        } else {
            View divider = layoutInflater.inflate(
                    ResourceIds.LayoutRes.dialog_text_with_btns_divider, null);
            llButtons.addView(divider);

            // The cast works because addView has just given the divider LinearLayout params; read
            // before addView, they would be null for a view inflated with no parent.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)
                    divider.getLayoutParams();
            // The divider spans the row height and is one pixel wide.
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            params.width = 1;
            divider.setLayoutParams(params);

            llButtons.addView(textView);
        }

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) textView.getLayoutParams();
        // Zero width with weight one makes the buttons share the row equally: three buttons each
        // take a third of the space the dividers leave.
        params.weight = 1;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.width = 0;

        textView.setLayoutParams(params);
    }

    public TextDialog addButton(String text, View.OnClickListener onClickListener) {
        TextView textView = (TextView) layoutInflater.inflate(
                ResourceIds.LayoutRes.dialog_text_with_btns_item, null);
        initText(textView, text, onClickListener);
        return this;
    }

    /**
     * textColor is a color value, not a resource id, since it goes straight to setTextColor.
     */
    public TextDialog addButton(String text, View.OnClickListener onClickListener, int textColor) {
        TextView textView = (TextView) layoutInflater.inflate(
                ResourceIds.LayoutRes.dialog_text_with_btns_item, null);
        textView.setTextColor(textColor);
        initText(textView, text, onClickListener);
        return this;
    }

    /**
     * add an extra button to TextDialog, if performClick is true, TextDialog
     * will call performClick() which will call onClickListener#onClick()
     */
    public TextDialog addButton(String text, View.OnClickListener onClickListener, boolean performClick) {
        TextView textView = (TextView) layoutInflater.inflate(
                ResourceIds.LayoutRes.dialog_text_with_btns_item, null);
        initText(textView, text, onClickListener);
        // The click fires while the dialog is still being built, so onClickListener runs once
        // right away.
        if (performClick) {
            textView.performClick();
        }
        return this;
    }

    public TextDialog create(Activity activity) {
        dialog = new Dialog(activity, ResourceIds.Style.MyDialog);
        layoutInflater = activity.getLayoutInflater();
        contentView = (ViewGroup) layoutInflater.inflate(ResourceIds.LayoutRes.dialog_text_with_btns, null);
        llButtons = (LinearLayout) contentView.findViewById(ResourceIds.Id.llButtons);
        dialog.setContentView(contentView);
        // The width is 80% of the activity's display width, for example 576 px on a 720 px
        // display, and the height wraps the content.
        dialog.getWindow().setLayout((int) (CommonUtils.getDisplayMetrics(activity).widthPixels * 0.8),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        dialog.show();
        return this;
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            // Nulling the field makes a second dismiss do nothing, and the setters that use dialog
            // then need a new create.
            dialog = null;
        }
    }

    public Dialog getDialog() {
        return dialog;
    }

    public boolean isShowing() {
        if (dialog != null) {
            return dialog.isShowing();
        } else {
            return false;
        }
    }

    public TextDialog setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public TextDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public TextDialog setHead(String head) {
        // Made visible so the text shows whatever visibility the layout gives this view.
        TextView tvHead = (TextView) contentView.findViewById(ResourceIds.Id.tvHead);
        tvHead.setVisibility(View.VISIBLE);
        tvHead.setText(head);
        return this;
    }

    public TextDialog setOnKeyListener(DialogInterface.OnKeyListener onKeyListener) {
        dialog.setOnKeyListener(onKeyListener);
        return this;
    }

    public TextDialog setTitle(String title) {
        TextView tvTitle = (TextView) contentView.findViewById(ResourceIds.Id.tvTitle);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(title);
        return this;
    }


}
