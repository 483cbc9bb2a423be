/*
 * Builds and shows a Dialog with an inflated layout whose llItems container takes rows added by
 * addItem, each an inflated TextView with its own click listener. create must come first because
 * it sets every field the other methods use; the builder calls chain since each returns this.
 * dismiss closes the dialog and drops it.
 */
package com.zenvolio.core.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvolio.core.ResourceIds;
import com.zenvolio.core.util.CommonUtils;

/**
 * A dialog with an optional title and a column of tappable text items. create() shows it at once;
 * items added later appear live.
 */
public class ListDialog {

    /**
     * All four fields are set by create and used by the builder methods.
     */
    private LayoutInflater layoutInflater;
    private Dialog dialog;
    private ViewGroup contentView;
    private LinearLayout llItems;

    /**
     * Must be called before any other method.
     */
    public ListDialog create(Activity activity) {
        // Uses the MyDialog style from resources.
        dialog = new Dialog(activity, ResourceIds.Style.MyDialog);
        layoutInflater = activity.getLayoutInflater();
        contentView = (ViewGroup) layoutInflater.inflate(ResourceIds.LayoutRes.dialog_list, null);
        llItems = (LinearLayout) contentView.findViewById(ResourceIds.Id.llItems);
        dialog.setContentView(contentView);
        // 80% of the display width; the height wraps the rows.
        dialog.getWindow().setLayout((int) (CommonUtils.getDisplayMetrics(activity).widthPixels * 0.8),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        return this;
    }

    /**
     * Adds a row; rows after the first get a divider above them.
     */
    public ListDialog addItem(String text, View.OnClickListener onClickListener) {
        // E.g. three items give two dividers, each one pixel high.
        if (llItems.getChildCount() > 0) {
            View divider = new View(contentView.getContext());
            divider.setBackgroundColor(0x1F000000);
            llItems.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        // Inflating with the parent but attachToRoot false keeps the item layout's parameters
        // while adding it only in the next lines.
        TextView textView = (TextView) layoutInflater.inflate(ResourceIds.LayoutRes.dialog_list_item, llItems, false);
        textView.setText(text);
        textView.setOnClickListener(onClickListener);
        llItems.addView(textView);
        return this;
    }

    /**
     * Makes the title view visible and sets its text; calling it again replaces the text.
     */
    public ListDialog setTitle(String title) {
        TextView tvTitle = (TextView) contentView.findViewById(ResourceIds.Id.tvTitle);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(title);
        return this;
    }

    public Dialog getDialog() {
        return dialog;
    }

    /**
     * After the first call the field is null, so further calls do nothing and getDialog returns
     * null.
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
