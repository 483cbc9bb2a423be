/*
 * Mutable row state for one room in the upload list: progress and remaining size start at 0 and
 * change through the setters, while the room is fixed at construction.
 */
package com.zenvolio.core.video.live;

import com.zenvolio.core.database.bean.LiveRoom;

/**
 * 上传列表中的一个直播房间：房间、上传进度（千分比）和尚未上传的大小（MB）
 */
public class LiveUploadItem {

    private LiveRoom room;
    private int progress;
    private float sizeMb;

    public LiveUploadItem(LiveRoom room) {
        this.room = room;
    }

    public LiveRoom getRoom() {
        return room;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public float getSizeMb() {
        return sizeMb;
    }

    public void setSizeMb(float sizeMb) {
        this.sizeMb = sizeMb;
    }
}
