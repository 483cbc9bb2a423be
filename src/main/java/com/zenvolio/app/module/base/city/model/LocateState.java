/*
 * Three distinct int constants naming the states a location lookup can be in.
 */
package com.zenvolio.app.module.base.city.model;

public class LocateState {
    public static final int LOCATING = 111;
    public static final int FAILED = 666;
    public static final int SUCCESS = 888;
}
