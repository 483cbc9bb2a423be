/*
 * Holds one cell of the video picker grid. The picker's query fills in a file path, a duration
 * truncated to whole seconds and a size in bytes, and leaves the type at 0 to mark a video; type 1
 * marks the recording cell.
 */
package com.zenvolio.core.video.videopicker;

public class VideoItem {
    private String path;
    private int duration;
    private int type;
    private int size;

    public String getPath() {
        return this.path;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getDuration() {
        return this.duration;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return this.type;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getSize() {
        return this.size;
    }
}
