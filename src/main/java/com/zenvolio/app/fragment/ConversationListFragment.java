/*
 * Shows the current role's conversations in a list that stays in step with the local store.
 * onCreateView builds the adapter over the shared conversations list and subscribes three sources:
 * a local broadcast receiver, ChatService's message receivers and its unread listeners. It then
 * loads once. Each trigger ends in loadConversations, which refills that same list in place and
 * notifies the adapter. onDestroy undoes all three subscriptions, and tapping a row sends that
 * conversation as JSON to the chat screen.
 */
package com.zenvolio.app.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app3023.R;
import com.zenvolio.core.chat.activity.ChatActivity;
import com.zenvolio.core.chat.adapter.ConversationListAdapter;
import com.zenvolio.core.chat.bean.MessageObj;
import com.zenvolio.core.chat.service.ChatService;
import com.zenvolio.core.database.bean.MessageConversation;
import com.zenvolio.core.database.handler.ConversationHandler;
import com.zenvolio.core.fragment.BaseFragment;
import com.zenvolio.core.util.GsonUtil;
import com.zenvolio.core.util.listener.MessageListener;
import com.zenvolio.core.util.listener.SelectListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The current role's conversations from the local store, pinned ones first. ChatActivity and
 * FriendsFragment broadcast MSG_UNREAD_COUNT_ACTION when a conversation changed; the list is then
 * read again, as it is on ChatService's message receivers and unread listeners, on the main thread.
 * A tapped row opens its chat.
 */
public class ConversationListFragment extends BaseFragment implements AdapterView.OnItemClickListener,
        MessageListener, SelectListener {

    /**
     * The action is prefixed with the fully qualified class name, giving
     * com.zenvolio.app.fragment.ConversationListFragment.MSG_UNREAD_COUNT_ACTION. Senders must use
     * this exact constant for the filter registered in onCreateView to match.
     */
    public static final String MSG_UNREAD_COUNT_ACTION = ConversationListFragment.class.getName()
            + ".MSG_UNREAD_COUNT_ACTION";

    /**
     * The adapter holds this same list instance, so loadConversations must change it in place with
     * clear and addAll rather than assign a new list, or the adapter would keep showing the old
     * rows.
     */
    private final List<MessageConversation> conversations = new ArrayList<>();
    private ConversationListAdapter adapter;

    /**
     * Any broadcast with the action triggers a full reload, and the intent's extras are not read.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadConversations();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = layoutInflater.inflate(R.layout.fragment_conversation_list, container, false);
        ListView listView = (ListView) rootView.findViewById(R.id.listView);
        adapter = new ConversationListAdapter(activity, 0, conversations);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // A recreated view must not register the receiver a second time.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver,
                new IntentFilter(MSG_UNREAD_COUNT_ACTION));
        // These registrations are paired with the removals in onDestroy.
        ChatService.addMessageReceiver(this);
        ChatService.addUnreadListener(this);
        loadConversations();
        return rootView;
    }

    /**
     * Reads the conversations of the role chosen for the activity's interest id and replaces the
     * whole list each time. A null result leaves the list empty rather than keeping stale rows.
     */
    private void loadConversations() {
        List<MessageConversation> list = ConversationHandler.getConversationListOrderByTopOrder2(
                AppApplication.getCurrentUserRole(activity.getInterestId2()).getId());
        conversations.clear();
        if (list != null) {
            conversations.addAll(list);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onMessage(MessageObj msg, long roleId) {
        // The role id from the message is passed on but not used for filtering, because the reload
        // always reads the current role's list.
        onSelect(roleId);
    }

    /** ChatService calls its listeners on the socket's thread too. */
    @Override
    public void onSelect(long roleId) {
        // The list and adapter are only touched on the main thread, so reloads from the socket's
        // thread are posted there. When the caller is already on the main thread, runOnUiThread
        // runs the reload at once.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadConversations();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes the same list the adapter shows, because the list view has no header
        // rows.
        MessageConversation conversation = conversations.get(position);
        Intent intent = new Intent(getActivity(), ChatActivity.class);
        intent.putExtra("from", 2);
        intent.putExtra("type", conversation.getType());
        // The whole conversation goes over as JSON together with its type, so the chat screen gets
        // it by value rather than by id.
        intent.putExtra("obj", GsonUtil.toJson(conversation));
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        // Removes everything onCreateView registered, so a destroyed fragment gets no further
        // reloads.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        ChatService.removeMessageReceiver(this);
        ChatService.removeUnreadListener(this);
        super.onDestroy();
    }
}
