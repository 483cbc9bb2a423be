/*
 * Text view that replaces emoji characters in the text it is given with emoji spans before showing
 * it. Every setText copies the text into a SpannableStringBuilder, asks EmojiUtils to add spans
 * within the configured start and length, and passes the result on. Size setters and init re-set
 * the current text so the new settings are applied to text already shown.
 */
package com.zenvolio.emojilibrary.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.zenvolio.emojilibrary.R;
import com.zenvolio.emojilibrary.util.EmojiUtils;
import com.v7lin.android.env.widget.CompatTextView;

public class EmojiconTextView extends CompatTextView{

    private int mEmojiconSize;
    private int mEmojiconTextSize;
    private int mTextStart = 0;
    /**
     * Default of -1 is handed to EmojiUtils.addEmojisInRange as the length; only
     * emojiconTextLength in XML changes it.
     */
    private int mTextLength = -1;
    private boolean mUseSystemDefault = false;

    public EmojiconTextView(Context context) {
        super(context);
        init(null);
    }

    public EmojiconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public EmojiconTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        mEmojiconTextSize = (int) getTextSize();
        if (attrs == null) {
            mEmojiconSize = (int) getTextSize();
        } else {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.Emojicon);
            mEmojiconSize = (int) a.getDimension(R.styleable.Emojicon_emojiconSize, getTextSize());
            mTextStart = a.getInteger(R.styleable.Emojicon_emojiconTextStart, 0);
            mTextLength = a.getInteger(R.styleable.Emojicon_emojiconTextLength, -1);
            mUseSystemDefault = a.getBoolean(R.styleable.Emojicon_emojiconUseSystemDefault,mUseSystemDefault);
            a.recycle();
        }
        // Re-setting the current text applies the attribute values to text inflated from XML.
        setText(getText());
    }

    public void setEmojiconSize(int pixels) {
        mEmojiconSize = pixels;
        // Re-sets the current text so the new emoji size is applied to what is already displayed.
        super.setText(getText());
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Empty or null text is passed through unchanged, with no span work.
        if (TextUtils.isEmpty(text)) {
            super.setText(text, type);
        } else {
            SpannableStringBuilder builder = new SpannableStringBuilder(text);
            // Equal sizes are bumped by 8 px, e.g. 32 becomes 40; the bump is stored, so later
            // calls keep the larger size.
            if (mEmojiconSize==mEmojiconTextSize){
                mEmojiconSize+=8;
            }
            EmojiUtils.addEmojisInRange(getContext(), builder, mEmojiconSize, mEmojiconTextSize, mTextStart, mTextLength,mUseSystemDefault);
            super.setText(builder, type);
        }
    }
    @Override
    public void setTextSize(float size) {
        super.setTextSize(size);
        mEmojiconTextSize = (int) getTextSize();
        // Resetting emoji size to the text size makes the following setText apply the +8 bump
        // again, e.g. 40 becomes 48.
        mEmojiconSize=mEmojiconTextSize;
        setText(getText());
    }
    
    public void setUseSystemDefault(boolean flag){
    	mUseSystemDefault=flag;
    }

}
