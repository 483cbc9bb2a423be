/*
 * Holds one recommended item through fifteen fields, all filled by the fifteen-argument
 * constructor or the setters and read back by the getters without change. Apart from the Strings,
 * every field is primitive, so no value other than a String can be null.
 */
package com.zenvolio.core.database.bean;

/**
 * Entity mapped to table "HOT_RECOMMEND" (greenDAO 2 schema).
 */
public class HotRecommend {

    /**
     * A primitive long that defaults to 0 after the no-argument constructor.
     */
    private long id;
    /**
     * currentIid and iid are separate longs, and nothing here relates the one to the other.
     */
    private long currentIid;
    private long iid;
    private String iname;
    private int type;
    private String title;
    private String desc;
    private String img;
    private String imgPath;
    private String nickName;
    private long senderRid;
    /**
     * A primitive boolean that starts as false. Its accessors are named getIsPraise and
     * setIsPraise.
     */
    private boolean isPraise;
    /**
     * praiseNum and readNum are int counts stored as given. No increment or bound is applied here,
     * so keeping them non-negative is up to callers.
     */
    private int praiseNum;
    private int readNum;
    /**
     * A raw long with no unit or conversion applied.
     */
    private long createTime;

    public HotRecommend() {
    }

    public HotRecommend(long id) {
        this.id = id;
    }

    /**
     * Parameters follow field order. title, desc, img, imgPath and nickName are five adjacent
     * Strings, so misplacing one still compiles.
     */
    public HotRecommend(long id, long currentIid, long iid, String iname, int type, String title, String desc, String img, String imgPath, String nickName, long senderRid, boolean isPraise, int praiseNum, int readNum, long createTime) {
        this.id = id;
        this.currentIid = currentIid;
        this.iid = iid;
        this.iname = iname;
        this.type = type;
        this.title = title;
        this.desc = desc;
        this.img = img;
        this.imgPath = imgPath;
        this.nickName = nickName;
        this.senderRid = senderRid;
        this.isPraise = isPraise;
        this.praiseNum = praiseNum;
        this.readNum = readNum;
        this.createTime = createTime;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getCurrentIid() {
        return currentIid;
    }

    public void setCurrentIid(long currentIid) {
        this.currentIid = currentIid;
    }

    public long getIid() {
        return iid;
    }

    public void setIid(long iid) {
        this.iid = iid;
    }

    public String getIname() {
        return iname;
    }

    public void setIname(String iname) {
        this.iname = iname;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getImgPath() {
        return imgPath;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public long getSenderRid() {
        return senderRid;
    }

    public void setSenderRid(long senderRid) {
        this.senderRid = senderRid;
    }

    public boolean getIsPraise() {
        return isPraise;
    }

    public void setIsPraise(boolean isPraise) {
        this.isPraise = isPraise;
    }

    public int getPraiseNum() {
        return praiseNum;
    }

    public void setPraiseNum(int praiseNum) {
        this.praiseNum = praiseNum;
    }

    public int getReadNum() {
        return readNum;
    }

    public void setReadNum(int readNum) {
        this.readNum = readNum;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

}
