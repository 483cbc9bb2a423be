/*
 * Shows one category of shopping messages for the current user role, read from the local message
 * cache ten at a time. Subclasses supply the category through getMessageSyscode(), which selects
 * the rows, the empty-list text and the unread count that is cleared. onCreate sets up the footer
 * and adapter, resolves userId and loads the first page. Scrolling to the last row while the
 * footer is Idle loads the next page, using lastTime as the cursor. Tapping a row marks it read
 * and saves it in the background, and finish() clears the unread count again and returns the
 * category to the caller.
 */
package com.zenvolio.app.module.shopping.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenvolio.app.activity.BaseListActivity;
import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app.database.handler.BusinessConversationCache;
import com.zenvolio.app.database.handler.BusinessMessageCache;
import com.zenvolio.app.module.shopping.adapter.LogisticsMsgAdapter;
import com.zenvolio.app3023.R;
import com.zenvolio.core.util.listener.ListenerMarker;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.EmptyViewFactory;
import com.zenvolio.core.chat.service.ChatService;
import com.zenvolio.core.database.bean.BusinessMessage;
import com.zenvolio.core.view.LoadingFooter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 购物消息列表-基类
 */
public abstract class ShoppingMessageActivity extends BaseListActivity implements
        AdapterView.OnItemClickListener, ListenerMarker{
    /**
     * Keys are the values subclasses return from getMessageSyscode(); the name only feeds
     * the empty-list text.
     */
    static final Map<Integer, String> typeNames = new HashMap<>();
    protected Handler handler;
    protected LogisticsMsgAdapter adapter;

    static {
        typeNames.put(40010, "物流");
        typeNames.put(40012, "账户");
        typeNames.put(40013, "降价");
        typeNames.put(40011, "交易");
    }

    /**
     * Paging indicator: Idle means another page may exist, Loading means a page request is in
     * flight, and TheEnd stops further loads.
     */
    private LoadingFooter footer;
    /**
     * Role id of the current user. It must be set before loadMessages runs, because the background
     * query reads it.
     */
    private Long userId;
    /**
     * Paging cursor holding the message id of the last loaded item. It is passed to the next
     * loadMessages call.
     */
    private long lastTime;
    private View emptyView;

    public abstract int getMessageSyscode();

    /**
     * refresh=true replaces the list and shows progress; false appends the next page. time is the
     * paging cursor: 0 for the first page, otherwise the message id of the last item already
     * shown.
     */
    protected void loadMessages(final boolean refresh, final long time) {

        CommonUtils.executeAsyncTask(new AsyncTask<Void, Void, List<BusinessMessage>>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (refresh) {
                    showProgress2();
                }
            }

            @Override
            protected List<BusinessMessage> doInBackground(Void... params) {
                // Runs off the main thread and asks the cache for at most 10 messages of this
                // category at cursor time.
                return BusinessMessageCache.loadMessages(userId, getMessageSyscode(), 10, time);
            }

            @Override
            protected void onPostExecute(List<BusinessMessage> list) {
                super.onPostExecute(list);
                if (refresh) {
                    hideProgress();
                    if (list == null || list.size() <= 0) {
                        listView.setEmptyView(emptyView);
                    } else {
                        // The last item's message id becomes the cursor for the next page. If a
                        // page ends at message 1700, the next call passes 1700.
                        lastTime = list.get(list.size() - 1).getMessageId();
                        adapter.setItems(list);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    if (list != null && list.size() > 0) {
                        adapter.addItems(list);
                        adapter.notifyDataSetChanged();
                        lastTime = list.get(list.size() - 1).getMessageId();
                    }
                }
                // Runs on both paths, including when the query returned null.
                updateFooter(list);
            }
        }, new Void[]{});
    }

    /**
     * Judges from the page size whether more pages may exist: fewer than the 10 requested rows
     * means the end was reached. With 7 rows the footer goes to TheEnd. With exactly 10 it goes
     * Idle, so the next scroll to the bottom asks again, and a following empty page (size 0) then
     * ends paging.
     */
    private void updateFooter(List<BusinessMessage> list) {
        if (list != null) {
            if (list.size() < 10) {
                footer.setState(LoadingFooter.State.TheEnd, 300L);
            } else {
                footer.setState(LoadingFooter.State.Idle);
            }
        } else {
            footer.setState(LoadingFooter.State.TheEnd);
        }
    }


    /**
     * Clears the unread count and broadcasts the change, then returns the category under the
     * "type" extra with RESULT_OK before closing.
     */
    @Override
    public void finish() {
        BusinessConversationCache.clearUnreadNumber(getMessageSyscode(), userId);
        BusinessConversationCache.sendClearUnreadBroadcast(getMessageSyscode(), userId, this);
        Intent data = new Intent();
        data.putExtra("type", getMessageSyscode());
        setResult(RESULT_OK, data);
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listView.getRefreshableView().setBackgroundColor(getResources().getColor(R.color.gray1));
        listView.setBackgroundColor(getResources().getColor(R.color.gray1));
        // Pull-to-refresh is off, so loading more is driven only by the footer.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        footer = new LoadingFooter(this);
        // The footer starts at TheEnd, so scrolling cannot start a page load before the first page
        // has set its state.
        footer.setState(LoadingFooter.State.TheEnd);
        listView.getRefreshableView().addFooterView(footer.getView());
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Only an Idle footer starts a load. Switching to Loading first keeps repeated
                // last-item callbacks from requesting the same page twice.
                if (footer.getState() == LoadingFooter.State.Idle) {
                    footer.setState(LoadingFooter.State.Loading);
                    loadMessages(false, lastTime);
                }
            }
        });
        handler = new Handler();
        adapter = new LogisticsMsgAdapter(this, null);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // userId is resolved before the first load because doInBackground reads it.
        userId = AppApplication.getUserRole(interestId).getId();
        loadMessages(true, 0);
        emptyView = EmptyViewFactory.createEmptyView(
                getLayoutInflater(), R.drawable.empty_ic_shopping_msg, "暂无" + typeNames.get(getMessageSyscode()) + "滴消息(〃v〃)");
        BusinessConversationCache.clearUnreadNumber(getMessageSyscode(), userId);
        BusinessConversationCache.sendClearUnreadBroadcast(getMessageSyscode(), userId, this);
        // Registered here and removed in onDestroy. The activity registers itself through its
        // ListenerMarker type.
        ChatService.addFriendListener(this);
    }

    @Override
    protected void onDestroy() {
        ChatService.removeFriendListener(this);
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        final BusinessMessage m = (BusinessMessage) parent.getAdapter()
                .getItem(position);
        // The null check skips rows that carry no message, such as the footer row.
        if (m != null) {
            // The read flag is set and shown at once. Saving it to the cache happens afterwards on
            // a background task.
            m.setIsRead(1);
            adapter.notifyDataSetChanged();
            CommonUtils.executeAsyncTask(new AsyncTask<Object, Object, Object>() {
                @Override
                protected Object doInBackground(Object... params) {
                    BusinessMessageCache.saveMessage(m);
                    return null;
                }
            }, new Object[0]);
        }
    }
}
