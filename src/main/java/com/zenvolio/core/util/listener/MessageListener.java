/*
 * Callback that delivers a MessageObj along with a long uid through onMessage.
 */
package com.zenvolio.core.util.listener;

import com.zenvolio.core.chat.bean.MessageObj;

public interface MessageListener {
	
	public void onMessage(MessageObj msg, long uid);
}
