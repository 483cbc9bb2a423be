/*
 * Shows a tip message with a confirm view whose click handling the caller supplies. onCreate sets
 * the layout and binds tvTip and tvSure, so setTip and setOnClickListener work only once the
 * dialog has been shown.
 */
package com.zenvolio.core.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenvolio.app3023.R;
import com.zenvolio.core.ResourceIds;

public class TipDialog extends AlertDialog {

    @BindView(R.id.emailEdtPanel)
    TextView tvTip;
    @BindView(R.id.emailEdt)
    TextView tvSure;

    private Context mContext;
    private View.OnClickListener clickListener;

    public TipDialog(Context context) {
        super(context);
        mContext=context;
    }

    public TipDialog(Context context, int themeResId) {
        super(context, themeResId);
        mContext=context;
    }

    public TipDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mContext=context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.LayoutRes.dialog_tip);
        ButterKnife.bind(this);
    }

    public void setOnClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        // The listener goes on the confirm view only; the dialog does not dismiss itself on that
        // click unless the listener does so.
        tvSure.setOnClickListener(this.clickListener);
    }

    public void setTip(String tip)
    {
        tvTip.setText(tip);
    }
}
