/*
 * Read-only pair of a scope string and an integer scope level; both fields have getters and no
 * setters.
 */
package com.zenvolio.core.network.restful.api.request.account;

public class InterestScope {

    private String scope;

    private int scopeLevel;

    public String getScope() {
        return scope;
    }

    public int getScopeLevel() {
        return scopeLevel;
    }

}
