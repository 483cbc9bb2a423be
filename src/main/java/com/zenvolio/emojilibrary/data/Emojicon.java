package com.zenvolio.emojilibrary.data;

import java.io.Serializable;

/**
 * One emoji: its text (the characters of the code point), a display name and the code point,
 * which picks the drawable emoji_&lt;hex&gt;.
 */
public class Emojicon implements Serializable {
    private String emoji;
    private String name;
    private int emojiCode;

    private Emojicon() {
    }

    public static Emojicon fromCodePoint(int codePoint, String name) {
        Emojicon emojicon = new Emojicon();
        emojicon.emoji = new String(Character.toChars(codePoint));
        emojicon.name = name;
        emojicon.emojiCode = codePoint;
        return emojicon;
    }

    public String getEmoji() {
        return emoji;
    }

    public String getName() {
        return name;
    }

    public int getEmojiCode() {
        return emojiCode;
    }
}
