/*
 * Callback that passes a single long id to its implementer through onId.
 */
package com.zenvolio.core.util.listener;

public interface IdListener {
	
	public void onId(long id);

}
