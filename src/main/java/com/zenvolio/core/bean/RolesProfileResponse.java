/*
 * Holds a profile response as a tree of plain mutable beans. The top level carries a DynamicBean
 * of integer counters, a RolesBean record and its own haveShop flag; RolesBean in turn holds an
 * InterestBean, which holds a list of MenuInfoBean entries. Every class here has only the implicit
 * no-argument constructor and getter and setter pairs that read or assign one field, with no
 * checks, copying or derived values. Until a setter runs, numbers read 0, booleans false and
 * references null, so a caller walking getRoles().getInterest().getMenuInfo() must handle null at
 * each step.
 */
package com.zenvolio.core.bean;

import java.util.List;

public class RolesProfileResponse {

    /**
     * Both reference fields start null and are only ever assigned by their setters, which store
     * the object they are given; a caller that keeps that object and changes it later changes what
     * this response returns.
     */
    private DynamicBean dynamic;
    private RolesBean roles;
    /**
     * This flag is separate from InterestBean.haveShop further down: setting one never touches the
     * other, and both read false until set.
     */
    private boolean haveShop;

    public DynamicBean getDynamic() {
        return dynamic;
    }

    public RolesBean getRoles() {
        return roles;
    }

    /**
     * The boolean getter uses the is prefix, so under JavaBeans naming it and setHaveShop form one
     * property named haveShop.
     */
    public boolean isHaveShop() {
        return haveShop;
    }

    public void setDynamic(DynamicBean dynamic) {
        this.dynamic = dynamic;
    }

    public void setHaveShop(boolean haveShop) {
        this.haveShop = haveShop;
    }

    public void setRoles(RolesBean roles) {
        this.roles = roles;
    }

    /**
     * Static nested class, so it can be built without a RolesProfileResponse instance. It holds
     * fifteen int counters, each 0 by default, so a 0 read back can mean either a real zero or a
     * value never set, and nothing here tells the two apart.
     */
    public static class DynamicBean {
        /**
         * Field spellings mix camel case (coinNum, runTime), underscores (comment_num, give_coin)
         * and both at once (role_club_Num). The accessor names copy each spelling, so JavaBeans
         * introspection yields property names such as comment_num and role_club_Num rather than a
         * uniform style; renaming a field and its accessors changes that name.
         */
        private int coinNum;
        private int comment_num;
        private int fans_num;
        private int favorite_num;
        private int feed_num;
        private int follow_num;
        private int friend_num;
        private int give_coin;
        private int interest_num;
        private int order_num;
        private int pictures_num;
        /**
         * Stored as a plain int with no range check, so negatives and any other int value are kept
         * exactly as given.
         */
        private int rank;
        private int role_club_Num;
        private int runTime;
        private int videos_num;

        public int getCoinNum() {
            return coinNum;
        }

        public int getComment_num() {
            return comment_num;
        }

        public int getFans_num() {
            return fans_num;
        }

        public int getFavorite_num() {
            return favorite_num;
        }

        public int getFeed_num() {
            return feed_num;
        }

        public int getFollow_num() {
            return follow_num;
        }

        public int getFriend_num() {
            return friend_num;
        }

        public int getGive_coin() {
            return give_coin;
        }

        public int getInterest_num() {
            return interest_num;
        }

        public int getOrder_num() {
            return order_num;
        }

        public int getPictures_num() {
            return pictures_num;
        }

        public int getRank() {
            return rank;
        }

        public int getRole_club_Num() {
            return role_club_Num;
        }

        public int getRunTime() {
            return runTime;
        }

        public int getVideos_num() {
            return videos_num;
        }

        public void setCoinNum(int coinNum) {
            this.coinNum = coinNum;
        }

        public void setComment_num(int comment_num) {
            this.comment_num = comment_num;
        }

        public void setFans_num(int fans_num) {
            this.fans_num = fans_num;
        }

        public void setFavorite_num(int favorite_num) {
            this.favorite_num = favorite_num;
        }

        public void setFeed_num(int feed_num) {
            this.feed_num = feed_num;
        }

        public void setFollow_num(int follow_num) {
            this.follow_num = follow_num;
        }

        public void setFriend_num(int friend_num) {
            this.friend_num = friend_num;
        }

        public void setGive_coin(int give_coin) {
            this.give_coin = give_coin;
        }

        public void setInterest_num(int interest_num) {
            this.interest_num = interest_num;
        }

        public void setOrder_num(int order_num) {
            this.order_num = order_num;
        }

        public void setPictures_num(int pictures_num) {
            this.pictures_num = pictures_num;
        }

        public void setRank(int rank) {
            this.rank = rank;
        }

        public void setRole_club_Num(int role_club_Num) {
            this.role_club_Num = role_club_Num;
        }

        public void setRunTime(int runTime) {
            this.runTime = runTime;
        }

        public void setVideos_num(int videos_num) {
            this.videos_num = videos_num;
        }
    }

    /**
     * Static nested record of mixed strings, ints, longs, one boolean and a nested InterestBean,
     * all assigned as given. The strings and interest stay null until their setters run.
     */
    public static class RolesBean {
        private String background_img_path;
        /**
         * createTime and invalidTime are long while the other numbers are int. Both default to 0
         * and are stored unchanged, and nothing here compares them or orders one before the other.
         */
        private long createTime;
        private int flag;
        private int id;
        private String img_path;
        /**
         * interest holds a nested InterestBean, while interest_id and interest_name sit beside it
         * as separate fields. Nothing keeps them in step: setInterest leaves interest_id and
         * interest_name as they were, and their setters leave interest untouched.
         */
        private InterestBean interest;
        private int interest_id;
        private String interest_name;
        private long invalidTime;
        private String label;
        private int level;
        private String nickname;
        private int op;
        private int point;
        /**
         * Read through isRolePublic rather than a get method, which under JavaBeans naming gives
         * the property rolePublic, matching setRolePublic.
         */
        private boolean rolePublic;
        private int sex;
        private String signature;
        private int status;
        private int type;
        /**
         * id and uid are independent ints; neither setter checks, derives or updates the other.
         */
        private int uid;
        private int vipLevel;


        public String getBackground_img_path() {
            return background_img_path;
        }

        public long getCreateTime() {
            return createTime;
        }

        public int getFlag() {
            return flag;
        }

        public int getId() {
            return id;
        }

        public String getImg_path() {
            return img_path;
        }

        /**
         * Returns null until setInterest has run, so reads of nested fields through this getter
         * need a null check first.
         */
        public InterestBean getInterest() {
            return interest;
        }

        public int getInterest_id() {
            return interest_id;
        }

        public String getInterest_name() {
            return interest_name;
        }

        public long getInvalidTime() {
            return invalidTime;
        }

        public String getLabel() {
            return label;
        }

        public int getLevel() {
            return level;
        }

        public String getNickname() {
            return nickname;
        }

        public int getOp() {
            return op;
        }

        public int getPoint() {
            return point;
        }

        public int getSex() {
            return sex;
        }

        public String getSignature() {
            return signature;
        }

        public int getStatus() {
            return status;
        }

        public int getType() {
            return type;
        }

        public int getUid() {
            return uid;
        }

        public int getVipLevel() {
            return vipLevel;
        }

        public boolean isRolePublic() {
            return rolePublic;
        }

        public void setBackground_img_path(String background_img_path) {
            this.background_img_path = background_img_path;
        }

        public void setCreateTime(long createTime) {
            this.createTime = createTime;
        }

        public void setFlag(int flag) {
            this.flag = flag;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setImg_path(String img_path) {
            this.img_path = img_path;
        }

        public void setInterest(InterestBean interest) {
            this.interest = interest;
        }

        public void setInterest_id(int interest_id) {
            this.interest_id = interest_id;
        }

        public void setInterest_name(String interest_name) {
            this.interest_name = interest_name;
        }

        public void setInvalidTime(long invalidTime) {
            this.invalidTime = invalidTime;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public void setOp(int op) {
            this.op = op;
        }

        public void setPoint(int point) {
            this.point = point;
        }

        public void setRolePublic(boolean rolePublic) {
            this.rolePublic = rolePublic;
        }

        public void setSex(int sex) {
            this.sex = sex;
        }

        public void setSignature(String signature) {
            this.signature = signature;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setUid(int uid) {
            this.uid = uid;
        }

        public void setVipLevel(int vipLevel) {
            this.vipLevel = vipLevel;
        }

        /**
         * Static nested bean inside RolesBean, reachable without an enclosing instance. It holds a
         * mix of ints, strings, two booleans and two lists, each assigned as given with no
         * defaults beyond Java's own.
         */
        public static class InterestBean {

            private int flag;
            /**
             * Independent of the top-level RolesProfileResponse.haveShop; the two can hold
             * different values.
             */
            private boolean haveShop;
            private int headOffset;
            private int id;
            private int iid;
            private String image;
            private String iname;
            private String interestDesc;
            /**
             * Reference fields here such as image, iname, menuSort and profileConf start null;
             * setters store the given string without trimming or checking for empty.
             */
            private boolean isPro;
            private int isRecommend;
            private int jxnum;
            private String loginName;
            private String menuSort;
            private int operateType;
            private String profileConf;
            private int roleDefaultFlag;
            private int showType;
            private int status;
            /**
             * Typed List<?>, so elements can only be read as Object and nothing but null can be
             * added through this reference; the setter accepts a list of any element type.
             */
            private List<?> scopes;
            /**
             * The list is stored and handed back as the same object, never copied, so changes a
             * caller makes through getMenuInfo show up in this bean, and a list passed to
             * setMenuInfo stays shared with whoever passed it.
             */
            private List<MenuInfoBean> menuInfo;

            public int getFlag() {
                return flag;
            }

            public int getHeadOffset() {
                return headOffset;
            }

            public int getId() {
                return id;
            }

            public int getIid() {
                return iid;
            }

            public String getImage() {
                return image;
            }

            public String getIname() {
                return iname;
            }

            public String getInterestDesc() {
                return interestDesc;
            }

            public int getIsRecommend() {
                return isRecommend;
            }

            public int getJxnum() {
                return jxnum;
            }

            public String getLoginName() {
                return loginName;
            }

            public List<MenuInfoBean> getMenuInfo() {
                return menuInfo;
            }

            public String getMenuSort() {
                return menuSort;
            }

            public int getOperateType() {
                return operateType;
            }

            public String getProfileConf() {
                return profileConf;
            }

            public int getRoleDefaultFlag() {
                return roleDefaultFlag;
            }

            public List<?> getScopes() {
                return scopes;
            }

            public int getShowType() {
                return showType;
            }

            public int getStatus() {
                return status;
            }

            public boolean isHaveShop() {
                return haveShop;
            }

            /**
             * The field is isPro and the getter adds the is prefix to its capitalised name, giving
             * isIsPro. Under JavaBeans naming both isIsPro and setIsPro map to the property isPro,
             * so they still pair up; renaming only one of them would split the pair.
             */
            public boolean isIsPro() {
                return isPro;
            }

            public void setFlag(int flag) {
                this.flag = flag;
            }

            public void setHaveShop(boolean haveShop) {
                this.haveShop = haveShop;
            }

            public void setHeadOffset(int headOffset) {
                this.headOffset = headOffset;
            }

            public void setId(int id) {
                this.id = id;
            }

            public void setIid(int iid) {
                this.iid = iid;
            }

            public void setImage(String image) {
                this.image = image;
            }

            public void setIname(String iname) {
                this.iname = iname;
            }

            public void setInterestDesc(String interestDesc) {
                this.interestDesc = interestDesc;
            }

            public void setIsPro(boolean isPro) {
                this.isPro = isPro;
            }

            public void setIsRecommend(int isRecommend) {
                this.isRecommend = isRecommend;
            }

            public void setJxnum(int jxnum) {
                this.jxnum = jxnum;
            }

            public void setLoginName(String loginName) {
                this.loginName = loginName;
            }

            public void setMenuInfo(List<MenuInfoBean> menuInfo) {
                this.menuInfo = menuInfo;
            }

            public void setMenuSort(String menuSort) {
                this.menuSort = menuSort;
            }

            public void setOperateType(int operateType) {
                this.operateType = operateType;
            }

            public void setProfileConf(String profileConf) {
                this.profileConf = profileConf;
            }

            public void setRoleDefaultFlag(int roleDefaultFlag) {
                this.roleDefaultFlag = roleDefaultFlag;
            }

            public void setScopes(List<?> scopes) {
                this.scopes = scopes;
            }

            public void setShowType(int showType) {
                this.showType = showType;
            }

            public void setStatus(int status) {
                this.status = status;
            }

            /**
             * One entry of menuInfo: an int index, showType and type plus a String title. Nothing
             * here sorts the list by index or rejects duplicate indexes, so entries keep whatever
             * order the list passed to setMenuInfo had.
             */
            public static class MenuInfoBean {

                private int index;
                /**
                 * Separate from InterestBean.showType; each entry keeps its own value.
                 */
                private int showType;
                private String title;
                private int type;

                public int getIndex() {
                    return index;
                }

                public int getShowType() {
                    return showType;
                }

                public String getTitle() {
                    return title;
                }

                public int getType() {
                    return type;
                }

                public void setIndex(int index) {
                    this.index = index;
                }

                public void setShowType(int showType) {
                    this.showType = showType;
                }

                public void setTitle(String title) {
                    this.title = title;
                }

                public void setType(int type) {
                    this.type = type;
                }
            }
        }
    }
}
