/*
 * Callback that receives an int type together with a LocalMessageObj in onLocalMessage.
 */
package com.zenvolio.core.util.listener;

import com.zenvolio.core.database.bean.LocalMessageObj;

public interface LocalMessageListener {
	
	public void onLocalMessage(int type, LocalMessageObj msgObj);
}
