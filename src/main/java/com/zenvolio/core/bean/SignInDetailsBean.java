/*
 * Holds an icon string, a long coin_num and a rule string, read and written as given; the strings
 * stay null and coin_num 0 until set.
 */
package com.zenvolio.core.bean;

public class SignInDetailsBean {

    private String icon;
    private long coin_num;
    private String rule;

    public String getIcon() {
        return icon;
    }

    public long getCoin_num() {
        return coin_num;
    }

    public String getRule() {
        return rule;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setCoin_num(long coin_num) {
        this.coin_num = coin_num;
    }

    public void setRule(String rule) {
        this.rule = rule;
    }
}
