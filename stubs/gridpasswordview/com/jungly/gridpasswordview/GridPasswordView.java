// Stand-in for the GridPasswordView library (com.jungly:gridPasswordView): a small code-input view
// written from this app's callers, not the library's own code.
package com.jungly.gridpasswordview;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row holding one EditText for a fixed-length code (4 cells, digits, masked until
 * togglePasswordVisibility) and, at its end, an extra TextView the screens use as their
 * "send code" control (getOtherView).
 */
public class GridPasswordView extends LinearLayout {

    /**
     * The code length is fixed at 4, and no XML attribute is read. The library takes its cell
     * count from its gpvPasswordLength attribute.
     */
    private static final int PASSWORD_LENGTH = 4;

    private EditText inputView;
    private TextView otherView;
    private boolean passwordVisible;
    private OnPasswordChangedListener listener;

    public GridPasswordView(Context context) {
        super(context);
        init(context);
    }

    public GridPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GridPasswordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        inputView = new EditText(context);
        inputView.setInputType(InputType.TYPE_CLASS_NUMBER);
        inputView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(PASSWORD_LENGTH)});
        inputView.setSingleLine(true);
        inputView.setGravity(Gravity.CENTER);
        inputView.setTransformationMethod(PasswordTransformationMethod.getInstance());
        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (listener == null) {
                    return;
                }
                String psw = s.toString();
                listener.onTextChanged(psw);
                if (psw.length() == PASSWORD_LENGTH) {
                    listener.onInputFinish(psw);
                }
            }
        });
        addView(inputView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        otherView = new TextView(context);
        otherView.setGravity(Gravity.CENTER);
        addView(otherView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Switches between showing the typed code and masking it.
     */
    public void togglePasswordVisibility() {
        passwordVisible = !passwordVisible;
        inputView.setTransformationMethod(passwordVisible
                ? HideReturnsTransformationMethod.getInstance()
                : PasswordTransformationMethod.getInstance());
        inputView.setSelection(inputView.length());
    }

    public TextView getOtherView() {
        return otherView;
    }

    public String getPassWord() {
        return inputView.getText().toString();
    }

    public void setOnPasswordChangedListener(OnPasswordChangedListener listener) {
        this.listener = listener;
    }

    public void setEditOnFocusChangeListener(View.OnFocusChangeListener focusChangeListener) {
        inputView.setOnFocusChangeListener(focusChangeListener);
    }

    public interface OnPasswordChangedListener {
        /** Called on every change of the code. */
        void onTextChanged(String psw);

        /** Called once all cells are filled. */
        void onInputFinish(String psw);
    }
}
