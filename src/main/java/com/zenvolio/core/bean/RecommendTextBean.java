/*
 * Holds one recommended text entry: its content, the author's nickname, a creation time as a long,
 * and an image path kept under img_path.
 */
package com.zenvolio.core.bean;

public class RecommendTextBean {
    private String content;
    private String nickname;
    private long createTime;
    private String img_path;

    public String getContent() {
        return content;
    }

    public String getNickname() {
        return nickname;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getImg_path() {
        return img_path;
    }
}
