/*
 * Holds a list of ViewReport; ViewReport has no fields, so each entry carries no data.
 */
package com.zenvolio.core.bean;

import java.util.List;

public class JXBeanData {
    private List<ViewReport> viewReports;

    public List<ViewReport> getViewReports() {
        return viewReports;
    }

    public static class ViewReport {
    }
}
