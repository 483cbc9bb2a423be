package com.zenvolio.emojilibrary.bean;

import java.util.List;

/**
 * A sticker package as described by the config.json in its directory: id, name, tab icon and
 * its stickers.
 */
public class EmoticonBean {
    private int pkgid;
    private String name;
    private String icon;
    private List<Emoticon> emoticons;

    public int getPkgid() {
        return pkgid;
    }

    public String getIcon() {
        return icon;
    }

    public List<Emoticon> getEmoticons() {
        return emoticons;
    }

    /**
     * One sticker: type 1 is animated (gif), any other type a still picture (png).
     */
    public static class Emoticon {
        private int id;
        private int pkgid;
        private int type;
        private String desc;
        private int width;
        private int height;

        public int getId() {
            return id;
        }

        public int getPkgid() {
            return pkgid;
        }

        public int getType() {
            return type;
        }

        public String getDesc() {
            return desc;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }
}
