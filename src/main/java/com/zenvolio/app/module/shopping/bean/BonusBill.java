package com.zenvolio.app.module.shopping.bean;

/**
 * A team bonus bill. sendTime stays null until the bonus is paid out.
 */
public class BonusBill {

    private double bonus;
    private Long sendTime;
    private int status;

    public double getBonus() {
        return bonus;
    }

    public Long getSendTime() {
        return sendTime;
    }

    public int getStatus() {
        return status;
    }
}
