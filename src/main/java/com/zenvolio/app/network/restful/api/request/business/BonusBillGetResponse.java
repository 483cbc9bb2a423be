/*
 * Holds the page in the field bBills. getBBills returns that list itself, not a copy, and null if
 * it was never filled.
 */
package com.zenvolio.app.network.restful.api.request.business;

import com.zenvolio.app.module.shopping.bean.BonusBill;
import com.zenvolio.core.network.restful.api.AbstractResponse;

import java.util.List;

/**
 * One page of team bonus bills.
 */
public class BonusBillGetResponse extends AbstractResponse {

    private List<BonusBill> bBills;

    public List<BonusBill> getBBills() {
        return bBills;
    }
}
