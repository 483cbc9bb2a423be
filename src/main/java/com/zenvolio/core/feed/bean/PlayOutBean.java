/*
 * Holds two coin counts, coin and needCoin, as plain longs; nothing here compares them or checks
 * their sign.
 */
package com.zenvolio.core.feed.bean;

public class PlayOutBean {
    private long coin;
    private long needCoin;

    public long getCoin() {
        return coin;
    }

    public long getNeedCoin() {
        return needCoin;
    }

    public void setCoin(long coin) {
        this.coin = coin;
    }

    public void setNeedCoin(long needCoin) {
        this.needCoin = needCoin;
    }
}
