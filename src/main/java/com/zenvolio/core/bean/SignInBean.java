/*
 * Holds six long values from a sign-in result (give_coin, recharge_coin, rid, uid, todaySignCount
 * and totalSignCount), each read and written as given.
 */
package com.zenvolio.core.bean;

public class SignInBean {

    /**
     * All six fields are long and default to 0. Nothing here links them; for example,
     * totalSignCount is never derived from todaySignCount.
     */
    private long give_coin;
    private long recharge_coin;
    private long todaySignCount;
    private long rid;
    private long uid;
    private long totalSignCount;

    public long getGive_coin() {
        return give_coin;
    }

    public long getRecharge_coin() {
        return recharge_coin;
    }

    public long getRid() {
        return rid;
    }

    public long getTodaySignCount() {
        return todaySignCount;
    }

    public long getTotalSignCount() {
        return totalSignCount;
    }

    public long getUid() {
        return uid;
    }

    public void setGive_coin(long give_coin) {
        this.give_coin = give_coin;
    }

    public void setRecharge_coin(long recharge_coin) {
        this.recharge_coin = recharge_coin;
    }

    public void setRid(long rid) {
        this.rid = rid;
    }

    public void setTodaySignCount(long todaySignCount) {
        this.todaySignCount = todaySignCount;
    }

    public void setTotalSignCount(long totalSignCount) {
        this.totalSignCount = totalSignCount;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }
}
