/*
 * Holds four values, an int price, an int rem, a long date and a special flag, each read and
 * written exactly as given with no checks or conversion.
 */
package com.zenvolio.core.bean;

public class RoomNumBean {

    private int price;
    private int rem;
    /**
     * The field is named isSpecial but the accessors are isSpecial() and setSpecial(), so
     * JavaBeans naming yields the property special, while anything reading fields directly sees
     * isSpecial.
     */
    private boolean isSpecial;
    private long date;

    public long getDate() {
        return date;
    }

    public int getPrice() {
        return price;
    }

    public int getRem() {
        return rem;
    }

    public boolean isSpecial() {
        return isSpecial;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setRem(int rem) {
        this.rem = rem;
    }

    public void setSpecial(boolean special) {
        isSpecial = special;
    }
}
