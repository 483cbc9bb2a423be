package com.zenvolio.app.module.shopping.bean;

/**
 * The receiver address stored in an order as a JSON object with province, city, county and
 * detail keys.
 */
public class Address {

    private String province;
    private String city;
    private String county;
    private String detail;

    /**
     * The four parts joined with no separator, the same way the address list shows them.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        if (province != null) builder.append(province);
        if (city != null) builder.append(city);
        if (county != null) builder.append(county);
        if (detail != null) builder.append(detail);
        return builder.toString();
    }
}
