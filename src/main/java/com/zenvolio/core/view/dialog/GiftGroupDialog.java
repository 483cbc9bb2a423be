/*
 * Shows the balance passed to the constructor and two number fields, one for flowers and one for
 * people. Both buttons go to the single onClick: submit reads both fields and hands them to the
 * optional listener, and either button then dismisses the dialog. No range check happens here, so
 * the listener gets whatever readInt yields.
 */
package com.zenvolio.core.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvolio.core.ResourceIds;
import com.zenvolio.core.util.ScreenUtils;

/**
 * Gift of lotus flowers to a group chat: the sender's balance, how many flowers and for how many
 * people. Submit hands both numbers to the OnBtnClickListener and closes the dialog.
 */
public class GiftGroupDialog extends AlertDialog implements View.OnClickListener {

    public interface OnBtnClickListener {
        void onSubmit(int gift, int num);
    }

    /**
     * Only displayed; nothing here compares the entered amount with it.
     */
    private final long lotus;
    private EditText giftEdit;
    private EditText numEdit;
    private OnBtnClickListener onBtnClickListener;

    public GiftGroupDialog(Context context, long lotus) {
        super(context);
        this.lotus = lotus;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.LayoutRes.dialog_gift_group);
        // AlertDialog keeps the soft keyboard away from its EditTexts unless this flag is cleared.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // 80% of the screen width; the height wraps the content.
        getWindow().setLayout((int) (ScreenUtils.getScreenWidth() * 0.8f), WindowManager.LayoutParams.WRAP_CONTENT);
        ((TextView) findViewById(ResourceIds.Id.tvGiftBalance)).setText("我的莲花：" + lotus + "朵");
        // Flower count field.
        giftEdit = (EditText) findViewById(ResourceIds.Id.etGiftNum);
        // People count field.
        numEdit = (EditText) findViewById(ResourceIds.Id.etGiftPeople);
        findViewById(ResourceIds.Id.tvGiftSubmit).setOnClickListener(this);
        findViewById(ResourceIds.Id.tvGiftCancel).setOnClickListener(this);
    }

    public void setOnBtnClickListener(OnBtnClickListener listener) {
        this.onBtnClickListener = listener;
    }

    /**
     * Empty or unparsable text gives 0, e.g. "" or "1.5"; "12 " gives 12 after trim.
     */
    private static int readInt(EditText edit) {
        String text = edit.getText().toString().trim();
        try {
            return TextUtils.isEmpty(text) ? 0 : Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceIds.Id.tvGiftSubmit && onBtnClickListener != null) {
            // E.g. 100 flowers and an empty people field call onSubmit(100, 0).
            onBtnClickListener.onSubmit(readInt(giftEdit), readInt(numEdit));
        }
        // Runs for both buttons, and for submit even with no listener set.
        dismiss();
    }
}
