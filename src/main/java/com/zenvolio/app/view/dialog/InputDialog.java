/*
 * Shows a dialog with an emoji text field capped at 50 characters, an optional image, two buttons
 * whose actions the caller supplies, and a progress overlay that fades in and out. Each text
 * change updates the remaining-count label and enables the left button only for non-empty text of
 * at most 50 characters. The image loads in setImage once the dialog width is known; before that
 * it loads in onCreate, which computes the width from the screen. show and dismiss both reset the
 * overlay to hidden without animation.
 */
package com.zenvolio.app.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenvolio.app3023.R;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.ScreenUtils;
import com.zenvolio.emojilibrary.view.EmojiconEditText;

public class InputDialog extends Dialog implements TextWatcher {
    private Button leftBtn;
    private Button rightBtn;
    private EditText editText;
    private TextView countTv;
    private Activity activity;
    /**
     * Stays 0 until onCreate runs; setImage treats 0 as "not laid out yet" and leaves the loading
     * to onCreate.
     */
    private int dialogWidth;
    private ImageView imageView;
    private String imageUrl;
    private View progressContainer;
    private Animation fadeIn, fadeOut;
    private float widthRatio = 0.787f;
    private Animation.AnimationListener fadeOutListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // A fade-out cut short by showProgress must not hide the overlay that fades in again.
            if (progressContainer.getAnimation() != fadeIn)
                progressContainer.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    public InputDialog(Activity activity) {
        super(activity, R.style.MyDialog);
        this.activity = activity;
        initView(activity);
    }

    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View contentView = inflater.inflate(R.layout.dialog_write_recomm_words, null);
        progressContainer = contentView.findViewById(R.id.progressContainer);
        // An empty click listener makes the overlay clickable, so taps on it are consumed instead
        // of reaching the controls beneath it.
        progressContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        imageView = (ImageView) contentView.findViewById(R.id.imageView);
        leftBtn = (Button) contentView.findViewById(R.id.leftBtn);
        rightBtn = (Button) contentView.findViewById(R.id.rightBtn);
        countTv = (TextView) contentView.findViewById(R.id.countTv);
        editText = (EmojiconEditText) contentView.findViewById(R.id.editText);
        editText.addTextChangedListener(this);
        setContentView(contentView);
        initAnimations();
    }

    private void initAnimations() {
        fadeIn = AnimationUtils.loadAnimation(activity, R.anim.progress_fade_in);
        fadeOut = AnimationUtils.loadAnimation(activity, R.anim.progress_fade_out);
        fadeOut.setAnimationListener(fadeOutListener);
    }

    public String getText() {
        return editText.getText().toString();
    }

    public void setLeftListener(View.OnClickListener listener) {
        leftBtn.setOnClickListener(listener);
    }

    /**
     * The URL is kept in imageUrl, so onCreate can load it later if the width is still unknown.
     * The requested height is 220.67 dp converted to pixels.
     */
    public void setImage(String imageUrl) {
        this.imageUrl = imageUrl;
        if (dialogWidth != 0)
            Glide.with(activity).load(CommonUtils.getImageUrl(imageUrl, dialogWidth, ScreenUtils.dpToPx(220.67f)))
                    .placeholder(R.color.default_img).centerCrop().into(imageView);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * The counter shows the remaining characters. Empty text shows "50/50" with the button
     * disabled; 53 characters give -3, which shows "-3/50" in red and disables the left button.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (TextUtils.isEmpty(s.toString())) {
            leftBtn.setEnabled(false);
            countTv.setText("50/50");
            countTv.setTextColor(activity.getResources().getColor(R.color.new_guidance));
        } else {
            int count = 50 - editText.getText().length();
            countTv.setText(count + "/50");
            if (count >= 0) {
                leftBtn.setEnabled(true);
                countTv.setTextColor(activity.getResources().getColor(R.color.new_guidance));
            } else {
                leftBtn.setEnabled(false);
                countTv.setTextColor(activity.getResources().getColor(R.color.red));
            }
        }
    }

    public void showProgress() {
        // Starts the fade-in when the overlay is hidden, and also when it is mid fade-out, so a
        // show request reverses a hide that is still running.
        if (progressContainer.getVisibility() != View.VISIBLE || progressContainer.getAnimation() == fadeOut) {
            progressContainer.clearAnimation();
            progressContainer.startAnimation(fadeIn);
            progressContainer.setVisibility(View.VISIBLE);
        }
    }

    public void setRightListener(View.OnClickListener listener) {
        rightBtn.setOnClickListener(listener);
    }

    public void setText(String txt) {
        editText.setText(txt);
        editText.setSelection(editText.getText().length());
    }

    public void hideProgress() {
        // Only starts the fade-out; the GONE visibility is applied by fadeOutListener when the
        // animation ends.
        if (progressContainer.getVisibility() != View.GONE) {
            progressContainer.startAnimation(fadeOut);
        }
    }

    @Override
    public void dismiss() {
        // Hides the overlay immediately, so the next show never starts with a stale progress
        // overlay.
        progressContainer.setVisibility(View.GONE);
        super.dismiss();
    }

    @Override
    public void show() {
        progressContainer.setVisibility(View.GONE);
        super.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Width is 78.7% of the screen; for example, 1080 px gives (int) 849.96 = 849 px. It is
        // also stored for later setImage calls.
        dialogWidth = (int) (ScreenUtils.getScreenWidth() * widthRatio);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.width = dialogWidth;
        getWindow().setAttributes(lp);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        if (imageUrl != null)
            Glide.with(activity).load(CommonUtils.getImageUrl(imageUrl, lp.width, ScreenUtils.dpToPx(220.67f)))
                    .placeholder(R.color.default_img).centerCrop().into(imageView);
    }
}
