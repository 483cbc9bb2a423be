package com.zenvolio.core.view;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A progress dialog with a bar and the percent done (0..100, setProgress).
 */
public class NumProgressDialog extends ProgressDialog {

    public NumProgressDialog(Context context) {
        super(context);
        setProgressStyle(STYLE_HORIZONTAL);
        setMax(100);
        setCanceledOnTouchOutside(false);
    }
}
