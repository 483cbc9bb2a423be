package com.zenvolio.emojilibrary.util;

import android.content.Context;
import android.text.Spannable;

import com.zenvolio.emojilibrary.R2;
import com.zenvolio.emojilibrary.view.EmoticonSpan;

/**
 * Turns emoji characters in a text into image spans, using the drawable emoji_&lt;hex code
 * point&gt; (at least four hex digits, e.g. emoji_0023, emoji_1f603).
 */
public class EmojiUtils {

    /**
     * The drawable id for a code point, or 0 when the library has no picture for it.
     */
    public static int getDrawableRes(int codePoint) {
        try {
            return R2.drawable.class.getField(String.format("emoji_%04x", codePoint)).getInt(null);
        } catch (Exception e) {
            return 0;
        }
    }

    public static void addEmojis(Context context, Spannable text, int emojiSize, int textSize, boolean useSystemDefault) {
        addEmojisInRange(context, text, emojiSize, textSize, 0, -1, useSystemDefault);
    }

    /**
     * Replaces the old emoji spans in [start, start + length) (length -1 = to the end) with new
     * ones. With useSystemDefault the characters are left for the system font to draw.
     */
    public static void addEmojisInRange(Context context, Spannable text, int emojiSize, int textSize, int start, int length, boolean useSystemDefault) {
        if (text == null) {
            return;
        }
        int textLength = text.length();
        int end = (length < 0 || start + length > textLength) ? textLength : start + length;
        if (start < 0 || start >= end) {
            return;
        }
        EmoticonSpan[] oldSpans = text.getSpans(start, end, EmoticonSpan.class);
        for (EmoticonSpan span : oldSpans) {
            text.removeSpan(span);
        }
        if (useSystemDefault) {
            return;
        }
        int i = start;
        while (i < end) {
            int codePoint = Character.codePointAt(text, i);
            int skip = Character.charCount(codePoint);
            int resId = codePoint > 0x7f ? getDrawableRes(codePoint) : 0;
            if (resId != 0 && i + skip <= end) {
                text.setSpan(new EmoticonSpan(context, resId, emojiSize, textSize), i, i + skip,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            i += skip;
        }
    }
}
