/*
 * Wraps a response whose data field is a list of Filter entries.
 */
package com.zenvolio.core.bean;

import java.util.List;

public class FilterData {
    private List<Filter> data;

    public List<Filter> getData() {
        return data;
    }
}
