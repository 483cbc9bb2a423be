/*
 * Plain data holder for a numeric type, a scheme name and a nested Info record of three long
 * values; every field has a matching getter and setter, and nothing is validated or derived.
 */
package com.zenvolio.app.bean;

public class QcCode {

    private int type;
    private Info data;
    private String schemeName;

    public Info getData() {
        return data;
    }

    public String getSchemeName() {
        return schemeName;
    }

    public int getType() {
        return type;
    }

    public void setData(Info data) {
        this.data = data;
    }

    public void setSchemeName(String schemeName) {
        this.schemeName = schemeName;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Static nested class, so an Info can be built and filled without an enclosing QcCode; its
     * long fields read as 0 until set.
     */
    public static class Info {

        private long rid;
        private long timestamp;
        private long iid;

        public long getIid() {
            return iid;
        }

        public long getRid() {
            return rid;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public void setIid(long iid) {
            this.iid = iid;
        }

        public void setRid(long rid) {
            this.rid = rid;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }
    }
}
