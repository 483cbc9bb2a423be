/*
 * Holds a list of recommendation labels, each with a title, a short intro, an image and an int
 * type. The fields have getters only, so they are filled from outside.
 */
package com.zenvolio.core.bean;

import java.util.List;

public class RecommendDataV2 {
    private List<Label> labels;

    public List<Label> getLabels() {
        return labels;
    }

    public static class Label {
        private String title;
        private String intro;
        private String img;
        private int type;

        public String getTitle() {
            return title;
        }

        public String getIntro() {
            return intro;
        }

        public String getImg() {
            return img;
        }

        public int getType() {
            return type;
        }
    }
}
