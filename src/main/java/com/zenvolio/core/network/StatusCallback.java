/*
 * Callback that receives a success flag and an integer result code.
 */
package com.zenvolio.core.network;

public interface StatusCallback {

    public void onResult(boolean success, int ret);

}
