/*
 * Holds a named group of interest tags, with the tags kept as a list of plain strings.
 */
package com.zenvolio.core.bean;

import java.util.List;

public class InterestTagBean {
    private String name;
    private List<String> tags;

    public String getName() {
        return name;
    }

    public List<String> getTags() {
        return tags;
    }
}
