/*
 * Holds the page in the field cBills. getCBills returns that list itself rather than a copy, or
 * null when it was never set.
 */
package com.zenvolio.app.network.restful.api.request.business;

import com.zenvolio.app.module.shopping.bean.CommissionBill;
import com.zenvolio.core.network.restful.api.AbstractResponse;

import java.util.List;

/**
 * One page of commission bills.
 */
public class CommissionBillGetResponse extends AbstractResponse {

    private List<CommissionBill> cBills;

    public List<CommissionBill> getCBills() {
        return cBills;
    }
}
