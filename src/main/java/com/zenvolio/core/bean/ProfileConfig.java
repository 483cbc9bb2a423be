package com.zenvolio.core.bean;

import java.util.List;

/**
 * One row of the profile screen layout (a line of items), read from the interest configuration.
 */
public class ProfileConfig {
    private int lineType;
    private int isGap;
    private List<Item> items;

    public int getLineType() {
        return lineType;
    }

    public List<Item> getItems() {
        return items;
    }

    /**
     * 1 when a gap is drawn above this row.
     */
    public int isGap() {
        return isGap;
    }

    public static class Item {
        private String title;
        private int type;

        public String getTitle() {
            return title;
        }

        public int getType() {
            return type;
        }
    }
}
