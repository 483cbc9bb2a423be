/*
 * An alert dialog with a title, a text field and two buttons. onCreate inflates the layout, binds
 * the view fields through ButterKnife, sizes the window and routes both buttons to this dialog's
 * onClick. The cancel button only dismisses. The confirm button passes the field's current text to
 * the listener given to setOnClickListener and then dismisses. setTitle and getEdit use bound
 * fields, so they work only after onCreate has run, which happens when the dialog is first created
 * or shown.
 */
package com.zenvolio.core.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenvolio.app3023.R;
import com.zenvolio.core.ResourceIds;
import com.zenvolio.core.util.ScreenUtils;

public class EditDialog extends AlertDialog implements View.OnClickListener {
    private Context mContext;
    private ViewOnClickListener onClickListener;
    @BindView(R.id.smv_date)
    TextView tvTitle;
    @BindView(R.id.limit_list)
    EditText editMsg;
    @BindView(R.id.small_v)
    TextView tvCancel;
    @BindView(R.id.emailEdt)
    TextView tvSure;

    public EditDialog(Context context) {
        super(context);
        this.mContext = context;
    }

    public EditDialog(Context context, int theme) {
        super(context, theme);
        this.mContext = context;
    }

    public EditDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.mContext = context;
    }

    public EditText getEdit() {
        return this.editMsg;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceIds.Id.tv_cancel) {
            if (this.isShowing()) {
                this.dismiss();
            }
        } else if (v.getId() == ResourceIds.Id.tv_sure) {
            // A listener must be set before the confirm button is pressed; with none set this call
            // throws a NullPointerException.
            this.onClickListener.onClick(this.editMsg.getText().toString());
            if (this.isShowing()) {
                this.dismiss();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(ResourceIds.LayoutRes.layout_edit_dialog);
        ButterKnife.bind(this);
        // The width is 80% of the screen width from ScreenUtils, e.g. 1080 px gives (int)(1080 *
        // 0.8) = 864 px; the height follows the content.
        this.getWindow().setLayout((int) ((float) ScreenUtils.getScreenWidth() * 0.8F), ViewGroup.LayoutParams.WRAP_CONTENT);
        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.tvCancel.setOnClickListener(this);
        this.tvSure.setOnClickListener(this);
        // Clearing these two flags lets the window take focus, so the soft keyboard can reach the
        // text field.
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    public void setOnClickListener(ViewOnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public void setTitle(String html) {
        this.tvTitle.setText(html);
    }

    public interface ViewOnClickListener {
        void onClick(String text);
    }
}
