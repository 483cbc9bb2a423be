/*
 * Callback that hands a single int to its implementer through onCode.
 */
package com.zenvolio.core.util.listener;

public interface CodeListener {

	public void onCode(int code);
}
