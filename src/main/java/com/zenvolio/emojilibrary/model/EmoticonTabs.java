package com.zenvolio.emojilibrary.model;

/**
 * The tabs of the emoticon panel.
 */
public class EmoticonTabs {

    /**
     * One tab: a drawable (iconResId &gt; 0) or an icon file on disk (iconPath).
     */
    public static class Tab {
        private int iconResId;
        private String iconPath;

        public Tab(int iconResId, String iconPath) {
            this.iconResId = iconResId;
            this.iconPath = iconPath;
        }

        public int getIconResId() {
            return iconResId;
        }

        public String getIconPath() {
            return iconPath;
        }
    }
}
