/*
 * Holds a distributor's profile, sales and income figures, and team counts. Only the bound payout
 * account and its type have setters, so they can be changed in place after loading. Every other
 * value stays as loaded.
 */
package com.zenvolio.app.module.shopping.bean;

/**
 * A distributor (shop seller) with the sales, commission and bonus figures of the account and
 * team screens, and the bound payout account (accountType 1 = Alipay, 2 = WeChat).
 */
public class BusinessUser {

    private long iid;
    private long rid;
    private String nickname;
    private String img_path;
    private int sex;
    private String label;
    private String account;
    /**
     * The account type is kept separately from the account string, and the two setters change them
     * on their own. A caller that rebinds the account should set both.
     */
    private int accountType;
    /**
     * Money figures are held as double and counts as int. For example, totalSales is an amount and
     * totalSalesNum is a number of sales.
     */
    private double totalSales;
    private int totalSalesNum;
    private double hasCommission;
    private double totalCommission;
    private double totalBonus;
    /**
     * These month figures sit next to the all-time totals above. The shown code does not tie them
     * together.
     */
    private double monthIncome;
    private double monthSales;
    private int monthSalesNum;
    private int teamNum;
    private int team1Num;

    public long getIid() {
        return iid;
    }

    public long getRid() {
        return rid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getImg_path() {
        return img_path;
    }

    public int getSex() {
        return sex;
    }

    public String getLabel() {
        return label;
    }

    public String getAccount() {
        return account;
    }

    /**
     * The account and the type are the only mutable fields.
     */
    public void setAccount(String account) {
        this.account = account;
    }

    public int getAccountType() {
        return accountType;
    }

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }

    public double getTotalSales() {
        return totalSales;
    }

    public int getTotalSalesNum() {
        return totalSalesNum;
    }

    public double getHasCommission() {
        return hasCommission;
    }

    public double getTotalCommission() {
        return totalCommission;
    }

    public double getTotalBonus() {
        return totalBonus;
    }

    public double getMonthIncome() {
        return monthIncome;
    }

    public double getMonthSales() {
        return monthSales;
    }

    public int getMonthSalesNum() {
        return monthSalesNum;
    }

    public int getTeamNum() {
        return teamNum;
    }

    public int getTeam1Num() {
        return team1Num;
    }
}
