/*
 * Read-only data for one goods item in the shop lists. It carries two prices, a commission, sale
 * and cheer counts, and a type code. isInShop is the only field with a setter.
 */
package com.zenvolio.app.module.shopping.bean;

/**
 * A goods item of the shop lists (goods list, search, category page).
 */
public class Goods {

    private long id;
    private String name;
    private String image;
    /**
     * The price and realPrice values are both read by the lists, and the shown code keeps them
     * separately.
     */
    private double price;
    private double realPrice;
    private double commission;
    private int sale_count;
    private int cheer_count;
    /** 2 = flash sale, 4 = group buy. */
    private int type;
    /**
     * This flag can be changed through setIsInShop, so a list item can show an add or remove
     * without being fetched again.
     */
    private boolean isInShop;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public double getPrice() {
        return price;
    }

    public double getRealPrice() {
        return realPrice;
    }

    public double getCommission() {
        return commission;
    }

    public int getSale_count() {
        return sale_count;
    }

    public int getCheer_count() {
        return cheer_count;
    }

    public int getType() {
        return type;
    }

    public boolean isInShop() {
        return isInShop;
    }

    public void setIsInShop(boolean isInShop) {
        this.isInShop = isInShop;
    }
}
