/*
 * Holds one media-store folder entry for the picker's folder list: its display name, image count,
 * cover image path, bucket id, and whether it is the folder currently chosen.
 */
package com.zenvolio.core.image.imagepicker;

public class ImageBucket {
    private String name;
    /**
     * Kept as text: null for the combined all-images entry, otherwise the decimal row count of
     * that bucket.
     */
    private String count;
    private String coverPath;
    private boolean selected;
    private String bucketId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public String getBucketId() {
        return bucketId;
    }

    public void setBucketId(String bucketId) {
        this.bucketId = bucketId;
    }

    public boolean isSelected() {
        return selected;
    }
}
