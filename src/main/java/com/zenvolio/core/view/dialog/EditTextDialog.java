/*
 * Text-input dialog with a title, an emoji-capable edit field, an optional remaining-character
 * counter and one or two buttons. The constructor inflates and sets the layout, so every setter
 * can be called before the dialog is shown. onCreate sizes the window to widthScale of the display
 * width, asks for the soft keyboard and selects any preset text. The dialog itself is the
 * TextWatcher that keeps the counter current, but it registers itself only if the counter is
 * visible when onCreate runs.
 */
package com.zenvolio.core.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvolio.core.ResourceIds;
import com.zenvolio.core.util.ScreenUtils;
import com.zenvolio.emojilibrary.view.EmojiconEditText;

public class EditTextDialog extends Dialog implements TextWatcher {

    private EditText inputView;
    private TextView titleView, countView;
    private Button leftBtn, rightBtn;
    private View btnDivider, contentView;

    private int maxLength;
    /**
     * Fraction of the display width used for the dialog in onCreate; 0.8 on a 1080-pixel display
     * gives 864 pixels.
     */
    private float widthScale = 0.8f;

    public EditTextDialog(Context context) {
        super(context, ResourceIds.Styles.MyDialog);
        initView(context);
    }

    private void initView(Context context) {
        contentView =
                LayoutInflater.from(context).inflate(ResourceIds.LayoutRes.dialog_input,
                        null);
        titleView = (TextView) contentView.findViewById(ResourceIds.Id.title);
        // The input view in the layout must be an EmojiconEditText or this cast throws
        // ClassCastException.
        inputView = (EmojiconEditText) contentView.findViewById(ResourceIds.Id.input);
        countView
                = (TextView) contentView.findViewById(ResourceIds.Id.count);
        leftBtn = (Button) contentView.findViewById(ResourceIds.Id.button);
        rightBtn = (Button) contentView.findViewById(ResourceIds.Id.button2);
        btnDivider = contentView.findViewById(ResourceIds.Id.btnDivider);

        setContentView(contentView);
        // Touches outside the dialog do not dismiss it.
        setCanceledOnTouchOutside(false);
    }

    /**
     * Adds a separate watcher that enables the right button only when the input holds
     * non-whitespace text; it reacts to edits only, so the button's state stays as it was until
     * the text first changes.
     */
    public void addInputTextWatch() {
        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().trim().length() == 0) {
                    rightBtn.setEnabled(false);
                } else {
                    rightBtn.setEnabled(true);
                }
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    public EditText getInputEditText() {
        return inputView;
    }

    public String getInputText() {
        return inputView.getText().toString();
    }

    public void noTitle() {
        titleView.setVisibility(View.GONE);
        // With the title gone, an 8 dp top padding takes its place above the content.
        contentView.setPadding(0, ScreenUtils.dp2px(8.0F), 0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        lp.width = (int) (dm.widthPixels * widthScale);
        getWindow().setAttributes(lp);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        // Selecting the preset text lets the first keystroke replace it.
        inputView.selectAll();

        // Counter setup depends on visibility at this point, so setMaxLength or
        // showMaxLengthView(true) must be called before the dialog is first shown.
        if (countView.getVisibility() == View.VISIBLE) {
            inputView.addTextChangedListener(this);
            // Initial remaining count, e.g. maxLength 20 with 5 characters shows 15.
            countView.setText("" + (maxLength - inputView.length()));
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // A remaining count below zero turns the counter orange; with showMaxLengthView(true) but
        // no setMaxLength, maxLength stays 0 and three characters show -3 in orange.
        if ((maxLength - inputView.getText().length()) < 0) {
            countView.setTextColor(getContext().getResources()
                    .getColor(ResourceIds.ColorRes2.orange));
        } else {
            countView.setTextColor(getContext().getResources().getColor(ResourceIds.ColorRes2.gray_light));
        }
        countView.setText((String.valueOf(maxLength - inputView.getText().length())));
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    public void setHint(String hint) {
        inputView.setHint(hint);
    }

    public void setInput(String input) {
        inputView.setText(input);
    }

    public void setInputType(int type) {
        inputView.setInputType(type);
    }

    public void setLeftBtn(View.OnClickListener listener) {
        leftBtn.setOnClickListener(listener);
    }

    public void setLeftBtn(String text, View.OnClickListener listener) {
        leftBtn.setText(text);
        leftBtn.setOnClickListener(listener);
    }

    /**
     * The length filter stops typing past maxLength, and making the counter visible here is what
     * makes onCreate register the counting watcher.
     */
    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        inputView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        countView.setVisibility(View.VISIBLE);
    }


    public void setRightBtn(View.OnClickListener listener) {
        rightBtn.setOnClickListener(listener);
        rightBtn.setVisibility(View.VISIBLE);
        btnDivider.setVisibility(View.VISIBLE);
    }

    public void setRightBtn(String text, View.OnClickListener listener) {
        rightBtn.setText(text);
        rightBtn.setOnClickListener(listener);
        rightBtn.setVisibility(View.VISIBLE);
        btnDivider.setVisibility(View.VISIBLE);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * Turning the counter on after onCreate shows it without registering the watcher, so its value
     * will not follow later edits.
     */
    public void showMaxLengthView(boolean show) {
        if (show) {
            countView.setVisibility(View.VISIBLE);
        } else {
            countView.setVisibility(View.GONE);
        }
    }
}
