/*
 * Starts the chat service through ChatManager for every broadcast routed to this receiver, without
 * looking at the intent's action or extras.
 */
package com.zenvolio.core.chat.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenvolio.core.chat.service2.ChatManager;

public class RunServiceReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ChatManager.startChatService(context);
    }
}
