/*
 * Holds one content block as a type code plus a Content. The Content carries the main string con
 * and an optional Ext with extra fields: a name, an address, coordinates, a play time and an image
 * string. Readers pick which of these to use by the type code; the class itself never checks type
 * against the fields that are set.
 */
package com.zenvolio.core.bean;

/**
 * One block of an article body: type 1/2 text, 3 image, 4 video; con holds the text or url.
 */
public class CommonContent {
    /**
     * Nothing here checks that the type matches which Content or Ext fields are set.
     */
    private int type;
    private Content content;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Content getContent() {
        return content;
    }

    public void setContent(Content content) {
        this.content = content;
    }

    public static class Content {
        private String con;
        /**
         * Only some blocks carry it, so it can be null.
         */
        private Ext ext;

        public String getCon() {
            return con;
        }

        public void setCon(String con) {
            this.con = con;
        }

        public Ext getExt() {
            return ext;
        }

        public void setExt(Ext ext) {
            this.ext = ext;
        }

        public static class Ext {
            private String name;
            private String address;
            /**
             * lat and lng are primitives and read as 0 when not set.
             */
            private double lat;
            private double lng;
            /**
             * A plain int; no unit is set or checked here.
             */
            private int playTime;
            private String img;

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getAddress() {
                return address;
            }

            public void setAddress(String address) {
                this.address = address;
            }

            public double getLat() {
                return lat;
            }

            public void setLat(double lat) {
                this.lat = lat;
            }

            public double getLng() {
                return lng;
            }

            public void setLng(double lng) {
                this.lng = lng;
            }

            public int getPlayTime() {
                return playTime;
            }

            public void setPlayTime(int playTime) {
                this.playTime = playTime;
            }

            public String getImg() {
                return img;
            }

            public void setImg(String img) {
                this.img = img;
            }
        }
    }
}
