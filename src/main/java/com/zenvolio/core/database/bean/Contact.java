/*
 * Carries one contact's profile and department values as a Serializable object. Data goes in only
 * through the full constructor or the setters and comes out through the getters, with nothing
 * derived, checked or shared between fields. Every field is a primitive or a String and none is
 * transient, so default Java serialization writes all nineteen of them.
 */
package com.zenvolio.core.database.bean;

/**
 * Entity mapped to table "CONTACT" (greenDAO 2 schema).
 */
public class Contact implements java.io.Serializable {

    /**
     * A primitive long, so it can never be null. An object built with the no-argument constructor
     * reports 0 until setId or a long constructor assigns a value.
     */
    private long id;
    private long myRoleId;
    private long userId;
    /**
     * Spelled nickename; getNickename and setNickename read and write it under that name, so a
     * rename has to change all three together.
     */
    private String nickename;
    private String title;
    private String imgPath;
    private long interestId;
    /**
     * Stored as an int rather than a boolean, so any int value passes through unchanged. Its
     * accessors are getIsChecked and setIsChecked.
     */
    private int isChecked;
    private String label;
    private int level;
    private String loginName;
    private int sex;
    private int source;
    /**
     * addtime and birthdate are plain longs with no unit or conversion applied here; whatever a
     * caller stores is returned as is.
     */
    private long addtime;
    private long birthdate;
    /**
     * departmentId, departmentName, departmentRole and departmentRoleName are four independent
     * fields. Setting one does not update the others, so callers must keep them consistent.
     */
    private long departmentId;
    private String departmentName;
    private int departmentRole;
    private String departmentRoleName;

    public Contact() {
    }

    public Contact(long id) {
        this.id = id;
    }

    /**
     * Takes all nineteen values in field order. Many neighbouring parameters share a type (runs of
     * longs, ints and Strings), so swapping two arguments still compiles; check positions when
     * adding or reordering a column.
     */
    public Contact(long id, long myRoleId, long userId, String nickename, String title, String imgPath, long interestId, int isChecked, String label, int level, String loginName, int sex, int source, long addtime, long birthdate, long departmentId, String departmentName, int departmentRole, String departmentRoleName) {
        this.id = id;
        this.myRoleId = myRoleId;
        this.userId = userId;
        this.nickename = nickename;
        this.title = title;
        this.imgPath = imgPath;
        this.interestId = interestId;
        this.isChecked = isChecked;
        this.label = label;
        this.level = level;
        this.loginName = loginName;
        this.sex = sex;
        this.source = source;
        this.addtime = addtime;
        this.birthdate = birthdate;
        this.departmentId = departmentId;
        this.departmentName = departmentName;
        this.departmentRole = departmentRole;
        this.departmentRoleName = departmentRoleName;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getMyRoleId() {
        return myRoleId;
    }

    public void setMyRoleId(long myRoleId) {
        this.myRoleId = myRoleId;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getNickename() {
        return nickename;
    }

    public void setNickename(String nickename) {
        this.nickename = nickename;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImgPath() {
        return imgPath;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public long getInterestId() {
        return interestId;
    }

    public void setInterestId(long interestId) {
        this.interestId = interestId;
    }

    public int getIsChecked() {
        return isChecked;
    }

    public void setIsChecked(int isChecked) {
        this.isChecked = isChecked;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public long getAddtime() {
        return addtime;
    }

    public void setAddtime(long addtime) {
        this.addtime = addtime;
    }

    public long getBirthdate() {
        return birthdate;
    }

    public void setBirthdate(long birthdate) {
        this.birthdate = birthdate;
    }

    public long getDepartmentId() {
        return departmentId;
    }

    public void setDepartmentId(long departmentId) {
        this.departmentId = departmentId;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    public int getDepartmentRole() {
        return departmentRole;
    }

    public void setDepartmentRole(int departmentRole) {
        this.departmentRole = departmentRole;
    }

    public String getDepartmentRoleName() {
        return departmentRoleName;
    }

    public void setDepartmentRoleName(String departmentRoleName) {
        this.departmentRoleName = departmentRoleName;
    }

}
