/*
 * Edit text that turns emoji characters in its text and hint into sized emoji spans through
 * EmojiUtils. Sizes come from XML attributes or setters, and each text change runs the conversion
 * again over the whole content.
 */
package com.zenvolio.emojilibrary.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;

import com.zenvolio.emojilibrary.R;
import com.zenvolio.emojilibrary.util.EmojiUtils;
import com.v7lin.android.env.widget.CompatEditText;

public class EmojiconEditText extends CompatEditText {

	private int mEmojiconSize;
	private int mEmojiconTextSize;
	private boolean useSystemDefault=false;
		
	/**
	 * This constructor reads no XML attributes, so emoji and text size both start at the current
	 * text size.
	 */
	public EmojiconEditText(Context context) {
		super(context);
		mEmojiconSize = (int) getTextSize();
		mEmojiconTextSize = (int) getTextSize();
	}

	public EmojiconEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttrs(attrs);
	}

	public EmojiconEditText(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
		initAttrs(attrs);
	}

	private void updateEmojis() {
		// Equal sizes are bumped by 8 px, e.g. 40 becomes 48, so emojis render slightly larger
		// than text.
		if (mEmojiconSize==mEmojiconTextSize){
			mEmojiconSize+=8;
		}
		
		EmojiUtils.addEmojis(getContext(), getText(), mEmojiconSize, mEmojiconTextSize,useSystemDefault);
	}
	
	
	private void updateHintEmojis(){
		// Works on an editable copy of the hint and sets it back.
		if (getHint() == null) {
			return;
		}
		Editable hint = new SpannableStringBuilder(getHint());
		EmojiUtils.addEmojis(getContext(),hint,mEmojiconSize,mEmojiconTextSize,useSystemDefault);
		super.setHint(hint);
	}
	

	private void initAttrs(AttributeSet attrs) {
		TypedArray a = getContext().obtainStyledAttributes(attrs,R.styleable.Emojicon);
		mEmojiconSize = (int) a.getDimension(R.styleable.Emojicon_emojiconSize, getTextSize());
		useSystemDefault = a.getBoolean(R.styleable.Emojicon_emojiconUseSystemDefault,useSystemDefault);
		a.recycle();
		mEmojiconTextSize = (int) getTextSize();
		// Re-setting the text triggers onTextChanged, so text inflated from XML gets emoji spans
		// using the attribute values just read.
		setText(getText());
	}
	
	@Override
	public void setTextSize(float size) {
		super.setTextSize(size);
		mEmojiconTextSize = (int) getTextSize();
		// Emoji size becomes text size plus 10, e.g. 40 gives 50, which differs from the text size
		// and so skips the +8 bump.
		mEmojiconSize = (int) getTextSize()+10;
		updateEmojis();
	}

	public void setEmojiconSize(int pixels) {
		mEmojiconSize = pixels;
		updateEmojis();
	}
	
	/**
	 * Sets the hint and then replaces it with an emoji-spanned copy.
	 */
	public void setChildHint(CharSequence text){
		super.setHint(text);
		updateHintEmojis();
	}
	
	public void setUseSystemDefault(boolean flag){
		// The flag only takes effect at the next text change or size update.
		useSystemDefault=flag;
	}

	@Override
	protected void onTextChanged(CharSequence text, int start,int lengthBefore, int lengthAfter) {
		// Runs on every edit, so spans are applied again to the whole editable text each time.
		updateEmojis();
	}

}
