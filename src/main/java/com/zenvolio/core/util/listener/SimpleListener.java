/*
 * Callback with no arguments; implementers react inside onEvent with no data passed in.
 */
package com.zenvolio.core.util.listener;

public interface SimpleListener {
	
	public void onEvent();

}
