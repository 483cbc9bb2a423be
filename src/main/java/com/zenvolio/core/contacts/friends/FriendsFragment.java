package com.zenvolio.core.contacts.friends;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvolio.core.R;
import com.zenvolio.core.contacts.factory.FallbackContactsServiceFactory;

/**
 * Host of the friends list. A child list reports here the channel of a conversation it removed.
 */
public class FriendsFragment extends Fragment {

    /**
     * The contacts list in browse mode 0, which pins the new friends, group chat and own account
     * rows.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_friends, container, false);
        if (savedInstanceState == null) {
            BaseContactSendFragment list = FallbackContactsServiceFactory.createContactsService();
            list.setMode(0);
            getChildFragmentManager().beginTransaction().add(R.id.container, list).commit();
        }
        return view;
    }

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
