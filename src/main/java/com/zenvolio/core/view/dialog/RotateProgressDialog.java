/*
 * Shows the dialog_rotate_progress layout in the shared MyDialog style, in a dialog that neither
 * back press nor an outside touch can cancel, so code has to dismiss it.
 */
package com.zenvolio.core.view.dialog;

import android.app.Dialog;
import android.content.Context;

import com.zenvolio.core.ResourceIds;

public class RotateProgressDialog extends Dialog {

    public RotateProgressDialog(Context context) {
        super(context, ResourceIds.Styles.MyDialog);
        initView();
    }

    private void initView(){
        setContentView(ResourceIds.LayoutRes.dialog_rotate_progress);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }
}
