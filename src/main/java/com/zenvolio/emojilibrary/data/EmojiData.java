/*
 * Holds a fixed, shared table of 21 Emojicon entries, each built from one Unicode code point by
 * Emojicon.fromCodePoint.
 */
package com.zenvolio.emojilibrary.data;

public class EmojiData {
    /**
     * The array is public and static, so its order fixes indices 0 to 20 for any adapter given it.
     * As a Java array, its elements can still be replaced despite final.
     */
    public static final Emojicon[] emojis = {
            Emojicon.fromCodePoint(0x1F603, ""),
            Emojicon.fromCodePoint(0x1F60A, ""),
            Emojicon.fromCodePoint(0x1F60E, ""),
            Emojicon.fromCodePoint(0x1F60D, ""),
            Emojicon.fromCodePoint(0x1F61C, ""),
            Emojicon.fromCodePoint(0x1F633, ""),
            Emojicon.fromCodePoint(0x1F601, ""),
            Emojicon.fromCodePoint(0x1F619, ""),
            Emojicon.fromCodePoint(0x1F612, ""),
            Emojicon.fromCodePoint(0x1F621, ""),
            Emojicon.fromCodePoint(0x1F624, ""),
            Emojicon.fromCodePoint(0x1F635, ""),
            Emojicon.fromCodePoint(0x1F62B, ""),
            Emojicon.fromCodePoint(0x1F637, ""),
            Emojicon.fromCodePoint(0x1F613, ""),
            Emojicon.fromCodePoint(0x1F62D, ""),
            Emojicon.fromCodePoint(0x1F602, ""),
            Emojicon.fromCodePoint(0x1F62A, ""),
            Emojicon.fromCodePoint(0x1F634, ""),
            Emojicon.fromCodePoint(0x1F62E, ""),
            Emojicon.fromCodePoint(0x1F47F, "")};
}
