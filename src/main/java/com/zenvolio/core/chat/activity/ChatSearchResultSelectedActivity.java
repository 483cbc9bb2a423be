/*
 * Opens a channel's history positioned at one message chosen from search, and pages outward from
 * it in both directions. onCreate takes the selected autoID as bottomMessageId and titles the
 * screen from the stored conversation, then loadFirstPage fetches the batch that starts there.
 * topMessageId and bottomMessageId track the autoIDs of the first and last loaded messages:
 * pull-to-refresh prepends messages above topMessageId, and reaching the last row appends messages
 * below bottomMessageId. The footer state and hasMore stop further requests. Every query uses
 * roleId, or the current user's role when the intent passed 0.
 */
package com.zenvolio.core.chat.activity;

import android.os.Bundle;
import android.os.Handler;
import android.widget.ListView;

import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.R;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.chat.adapter.MessageListAdapter;
import com.zenvolio.core.chat.bean.MessageObj;
import com.zenvolio.core.database.handler.ConversationHandler;
import com.zenvolio.core.database.handler.MessageHelper;
import com.zenvolio.core.database.bean.MessageConversation;
import com.zenvolio.core.view.LoadingFooter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class ChatSearchResultSelectedActivity extends TitleBarActivity {

    private PullToRefreshListView listView;
    private LoadingFooter loadingFooter;
    public MessageListAdapter messageAdapter;
    private String channelId;
    private long roleId;

    private long topMessageId; // 顶部消息Id
    /**
     * -1 until onCreate overwrites it with the autoID from the intent.
     */
    private long bottomMessageId = -1;

    private List<MessageObj> messages = new ArrayList<>();
    private Handler handler = new Handler();

    /**
     * Cleared once an upward fetch returns fewer than 10 messages; after that a refresh only ends
     * the spinner.
     */
    private boolean hasMore = true;

    private void initViews() {
        listView = (PullToRefreshListView) findViewById(R.id.result_list);
        loadingFooter = new LoadingFooter(getApplicationContext());
        ListView refreshableView = listView.getRefreshableView();
        refreshableView.addFooterView(loadingFooter.getView());
        listView.setAdapter(messageAdapter);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                if (hasMore) {
                    loadMessagesAbove();
                }
                // onRefreshComplete is posted rather than called inline, so it runs after this
                // callback returns, including when nothing was loaded.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listView.onRefreshComplete();
                    }
                });
            }
        });

        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Loading means a request is running and TheEnd means history is exhausted;
                // setting Loading before the call blocks repeat triggers.
                if (loadingFooter.getState() == LoadingFooter.State.Loading ||
                        loadingFooter.getState() == LoadingFooter.State.TheEnd) {
                    return;
                }
                loadingFooter.setState(LoadingFooter.State.Loading);
                loadOlderMessages();
            }
        });
    }

    protected void loadFirstPage() {
        List<MessageObj> r = MessageHelper
                .searchMessageListByChannelId(roleId == 0 ? BaseApplication.
                        getCurrentUserRole(interestId).getId() : roleId, channelId, bottomMessageId);
        messages.clear();
        if (r != null && r.size() > 0) {
            messages.addAll(r);
            // The batch is read as ordered top to bottom, so its first and last autoIDs become the
            // two paging anchors.
            topMessageId = r.get(0).autoID;
            bottomMessageId = r.get(r.size() - 1).autoID;
            // A batch shorter than 10 is taken as the last page, e.g. 4 results set TheEnd and no
            // downward paging follows.
            if(r.size() < 10){
                loadingFooter.setState(LoadingFooter.State.TheEnd, 500);
            }else {
                loadingFooter.setState(LoadingFooter.State.Idle);
            }
        }else{
            loadingFooter.setState(LoadingFooter.State.TheEnd, 500);
        }
        messageAdapter.notifyDataSetChanged();
    }

    public void loadMessagesAbove() {
        List<MessageObj> r = MessageHelper.searchUpMessageListByChannelId(roleId == 0 ? BaseApplication
                .getCurrentUserRole(interestId).getId() : roleId, channelId, topMessageId);
        if (r != null && r.size() > 0) {
            hasMore = true;
            // The new batch goes in at index 0 so the list stays ordered top to bottom;
            // topMessageId then moves to its first row.
            messages.addAll(0, r);
            topMessageId = r.get(0).autoID;

            messageAdapter.notifyDataSetChanged();
            if(r.size() < 10) {
                hasMore = false;
            }
        }else{
            hasMore = false;
        }
    }

    public void loadOlderMessages() {
        List<MessageObj> list = MessageHelper.searchMessageListByChannelId(roleId == 0 ? BaseApplication
                .getCurrentUserRole(interestId).getId() : roleId, channelId, bottomMessageId);
        if (list != null && !list.isEmpty()) {
            // 首条即当前底部消息，已在列表中
            list.remove(0);
            if (list.size() > 0) {
                messages.addAll(list);
                bottomMessageId = list.get(list.size() - 1).autoID;
                messageAdapter.notifyDataSetChanged();
            }

            // The limit is 9 because one row was removed: a full batch of 10 leaves 9 and stays
            // Idle, while a batch of 6 leaves 5 and sets TheEnd.
            if (list.size() < 9) {
                loadingFooter.setState(LoadingFooter.State.TheEnd, 500);
            } else {
                loadingFooter.setState(LoadingFooter.State.Idle);
            }
        } else {
            loadingFooter.setState(LoadingFooter.State.TheEnd, 500);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seach_result);

        channelId = getIntent().getStringExtra("channel_id");
        roleId = getIntent().getLongExtra("role_id", 0L);
        long autoId = getIntent().getLongExtra("id", 0L);
        // The chosen message anchors the first query, so the list starts at it; a missing extra
        // gives 0.
        bottomMessageId = autoId;
        MessageConversation conversation = ConversationHandler.getConversationByChannelId2(roleId == 0 ? BaseApplication.
                getCurrentUserRole(interestId).getId() : roleId, channelId);
        if (conversation != null) {
            setTitle2(conversation.getName());
        }

        messageAdapter = new MessageListAdapter(this, messages);
        initViews();
        loadFirstPage();
    }
}
