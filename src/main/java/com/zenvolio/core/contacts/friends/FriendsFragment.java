package com.zenvolio.core.contacts.friends;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Host of the friends list. A child list reports here the channel of a conversation it removed.
 */
public class FriendsFragment extends Fragment {

    /**
     * Tells the conversation list that the conversation of this channel changed, with the action
     * ChatActivity uses for the same list.
     */
    public void sendMessage(String channelId) {
        if (getActivity() == null) {
            return;
        }
        Intent intent = new Intent("com.zenvolio.app.fragment.ConversationListFragment"
                + ".MSG_UNREAD_COUNT_ACTION");
        intent.putExtra("channel_id", channelId);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }
}
