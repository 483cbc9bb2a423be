/*
 * Callback that reports a single long uid to its implementer through onSelect.
 */
package com.zenvolio.core.util.listener;

public interface SelectListener {
	
	public void onSelect(long uid);

}
