/*
 * Holds one entry of CollectGetResponse's collects list. Every field has a getter and none has a
 * setter, so outside code can only read it.
 */
package com.zenvolio.core.network.restful.api.request.collect;

/**
 * A collected item; content is the JSON of what was collected.
 */
public class Collect {

    private long collectId;

    private long collectTime;

    private String content;

    private String creatorHeadImg;

    private String creatorName;

    /**
     * type is an int code, and this class gives its values no meaning.
     */
    private int type;

    public long getCollectId() {
        return collectId;
    }

    public long getCollectTime() {
        return collectTime;
    }

    public String getContent() {
        return content;
    }

    public String getCreatorHeadImg() {
        return creatorHeadImg;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public int getType() {
        return type;
    }

}
