/*
 * Lets the user pick a duration in steps of 15 from 15 to 180 on a wheel, or type a number, and
 * hands the result to an OnBtnClickListener when the confirm view is clicked. The constructor
 * builds the wheel labels, and onCreate sets the layout, binds the views and configures the
 * picker, so the view fields are usable only once the dialog has been created. The wheel's change
 * listener and the confirm handler both write the shared time field, and typed text replaces the
 * wheel value.
 */
package com.zenvolio.core.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenvolio.app3023.R;
import com.zenvolio.core.ResourceIds;

import java.lang.reflect.Field;

public class SelectTimeDialog extends AlertDialog implements View.OnClickListener {

    @BindView(R.id.tv_tip)
    NumberPicker nbpTime;
    @BindView(R.id.tv_sure)
    TextView tvTimeTip;
    @BindView(R.id.leftBtn)
    EditText editInputTime;
    @BindView(R.id.countTv)
    LinearLayout llInputTime;
    @BindView(R.id.tv_cancel)
    TextView tvCancel;
    @BindView(R.id.tv_sure)
    TextView tvSure;

    private Context mContext;
    /**
     * Holds the labels "15" to "180". There are twelve because 12 × 15 = 180, and entry i − 1
     * holds i × 15.
     */
    private String[] timeList;
    /**
     * Starts at 15 to match the wheel's first value, so confirming without touching anything
     * reports 15.
     */
    private int time =15;
    private OnBtnClickListener onBtnClickListener;

    public SelectTimeDialog(Context context) {
        super(context);
        mContext = context;
        timeList = new String[12];
        for (int i = 1; i * 15 <= 180; i++) {
            timeList[i - 1] = String.valueOf(i * 15);
        }
    }

    private void initPicker() {
        tvCancel.setOnClickListener(this);
        tvSure.setOnClickListener(this);

        // The wheel's values run from 1 to 12, and value v shows label v − 1; for example, value 3
        // shows "45".
        nbpTime.setDisplayedValues(timeList);
        nbpTime.setMinValue(1);
        nbpTime.setMaxValue(timeList.length);
        nbpTime.setValue(1);
        nbpTime.setWrapSelectorWheel(true);
        // Keeps focus off the picker's inner text field, so the wheel cannot be typed into; typed
        // input goes through editInputTime.
        nbpTime.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        setNumberPickerDividerColor(nbpTime);
        nbpTime.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                Log.i("Test", "onValueChange: " + oldVal + "    " + newVal);
                // For example, newVal 4 reads timeList[3], which is "60", so time becomes 60.
                time = Integer.valueOf(timeList[newVal - 1]);
            }
        });

    }

    // Tints the picker's private selection divider through reflection
    private void setNumberPickerDividerColor(NumberPicker numberPicker) {
        // The field is found by name; if the platform's NumberPicker has no such field, the loop
        // ends and nothing changes.
        Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        for (Field pf : pickerFields) {
            if (pf.getName().equals("mSelectionDivider")) {
                pf.setAccessible(true);
                try {
                    ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#ff6800"));
                    pf.set(numberPicker, colorDrawable);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceIds.Id.tv_cancel) {
            if (isShowing()) {
                dismiss();
            }
        } else if (v.getId() == ResourceIds.Id.tv_sure) {
            // Non-empty text replaces the wheel value. Text that is not an integer, such as "abc",
            // returns early, leaving the dialog open and the listener not called.
            CharSequence text = editInputTime.getText().toString();
            if (!TextUtils.isEmpty(text)){
                try {
                    // Any int is accepted as typed, so a value such as 7 is reported as is.
                    time = Integer.valueOf(text.toString());
                } catch (NumberFormatException e) {
                    return;
                }
            }
            if (isShowing()) {
                dismiss();
            }

            // Runs after the dismissal, so setOnBtnClickListener has to be called before the user
            // confirms, because the field is used without a null check.
            onBtnClickListener.onClick(time);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.LayoutRes.layout_select_time);
        // Clearing these flags lets the window take focus and bring up the soft keyboard for
        // editInputTime.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // Has to follow setContentView, so the views exist, and precede initPicker, which uses the
        // bound fields.
        ButterKnife.bind(this);
        initPicker();
    }

    public void setOnBtnClickListener(OnBtnClickListener onBtnClickListener) {
        this.onBtnClickListener = onBtnClickListener;
    }

    public interface OnBtnClickListener {
        void onClick(int time);
    }
}
