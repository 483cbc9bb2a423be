/*
 * Lists the current user role's feed notifications from the local database, and lets the user open
 * one, delete one, or clear them all. With "from" 1 (the default), up to 20 unread notifications
 * are shown first. If there are fewer than 20 and read ones are stored, a footer offers the older
 * history. Other "from" values, or having no unread rows, load the latest 20 instead. Further
 * pages of 20 are read when scrolling stops at the last row, keyed by a loaded notification's id.
 * Once the first query returns a list, all of the role's notifications are marked read in the
 * background, and the clear button is enabled only while the list holds rows.
 */
package com.zenvolio.core.feed.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.R;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.database.bean.FeedNotifyBean;
import com.zenvolio.core.database.handler.FeedNotifyHandler;
import com.zenvolio.core.feed.adapter.FeedNotifyAdapter;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.EmptyViewFactory;
import com.zenvolio.core.util.ScreenUtils;
import com.zenvolio.core.view.dialog.TextDialog;

import java.util.ArrayList;
import java.util.List;

public class FeedNotifyCenterActivity extends TitleBarActivity
        implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private FeedNotifyAdapter adapter;

    /**
     * Backing list read by the adapter, so every change to it is followed by notifyDataSetChanged.
     */
    private List<FeedNotifyBean> notifications = new ArrayList<>();

    private ListView notifyListView;

    /**
     * Refreshed on every scroll callback; both paging paths use it to find where to continue.
     */
    private int lastVisiblePos;
    /**
     * True while the last read returned a full page of 20, which means more rows may still be in
     * the database.
     */
    private boolean hasMore = true;

    /**
     * Created only when the history footer is shown; clearing all messages removes it if the list
     * still has a footer.
     */
    private TextView historyFooter;

    private void initViews() {

        // Defaults to 1 when the extra is missing; the feed list screen passes 2.
        int from = getIntent().getIntExtra("from", 1);


        notifyListView = (ListView) findViewById(R.id.feed_notify_list);

        // The empty view is added to the list's parent so that setEmptyView can show it in the
        // list's place.
        View emptyView = EmptyViewFactory.createEmptyView(getLayoutInflater(), R.drawable.empty_ic_comment, "暂无消息");
        ((ViewGroup) notifyListView.getParent()).addView(emptyView);
        notifyListView.setEmptyView(emptyView);

        // The adapter is bound only after the branches below, so the history footer, when needed,
        // is added before setAdapter, as older ListView versions require.
        adapter = new FeedNotifyAdapter(notifications, this);
        notifyListView.setOnItemClickListener(this);
        notifyListView.setOnItemLongClickListener(this);
        notifyListView.setOnScrollListener(this);

        List<FeedNotifyBean> latestRecords;

        if (from == 1) {
            // unread notifications first, older ones are offered through a footer
            latestRecords = FeedNotifyHandler.getInstance().getUnReadFeedNotifys2(BaseApplication.getCurrentUserRole(interestId).getId(), 20);

            long readCount = FeedNotifyHandler.getInstance().getReadCount(BaseApplication.getCurrentUserRole(interestId).getId());

            // With no unread rows, the screen falls back to the latest 20 of all notifications,
            // and a full page of 20 means more may follow.
            if (latestRecords == null || latestRecords.size() == 0) {
                latestRecords = FeedNotifyHandler.getInstance().getFeedNotifys2(BaseApplication.getCurrentUserRole(interestId).getId(), 20);
                if (latestRecords != null && latestRecords.size() == 20) {
                    hasMore = true;
                } else {
                    hasMore = false;
                }
            } else {
                // Fewer than 20 unread rows means the unread set is used up. If read rows exist,
                // the footer offers them, and hasMore keeps its initial true. For example, 5
                // unread and 30 read rows show 5 rows plus the footer.
                if (latestRecords.size() < 20 && readCount > 0) {
                    historyFooter = new TextView(getApplicationContext());
                    historyFooter.setText("查看历史消息");
                    historyFooter.setTextColor(getResources().getColor(R.color.chat_text_color));
                    historyFooter.setGravity(Gravity.CENTER);
                    historyFooter.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, ScreenUtils.dpToPx(40)));
                    notifyListView.addFooterView(historyFooter);

                    historyFooter.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The footer works only once: it is removed before the older rows are
                            // read.
                            notifyListView.removeFooterView(historyFooter);
                            List<FeedNotifyBean> list;

                            // When rows are loaded, the next page is read after the id stored at
                            // lastVisiblePos - 1; when none are loaded, the latest 20 are read
                            // from the start.
                            if (notifications.size() != 0) {
                                list = FeedNotifyHandler.getInstance().
                                        getFeedNotifysFiltered(BaseApplication.getCurrentUserRole(interestId).getId(),
                                                notifications.get(lastVisiblePos - 1).getId(), 20);
                            } else {
                                list = FeedNotifyHandler.getInstance().getFeedNotifys2(BaseApplication.getCurrentUserRole(interestId).getId(), 20);
                            }

                            if (list == null) {
                                hasMore = false;
                            } else {
                                if (list.size() < 20) {
                                    hasMore = false;
                                } else {
                                    hasMore = true;
                                }
                                notifications.addAll(list);
                                if (notifications.size() > 0) {
                                    setRightEnabled(true);
                                }
                                adapter.notifyDataSetChanged();
                            }
                        }
                    });
                } else {
                    // Exactly 20 unread rows fill a whole page, so more may be in the database and
                    // scrolling may load them.
                    if (latestRecords.size() >= 20) {
                        hasMore = true;
                    } else {
                        hasMore = false;
                    }
                }
            }
        } else {
            latestRecords = FeedNotifyHandler.getInstance().getFeedNotifys2(BaseApplication.getCurrentUserRole(interestId).getId(), 20);
            if (latestRecords != null && latestRecords.size() == 20) {
                hasMore = true;
            } else {
                hasMore = false;
            }
        }

        notifyListView.setAdapter(adapter);
        // The role's notifications are all marked read only when the first query returned a list.
        if (latestRecords != null) {
            notifications.addAll(latestRecords);
            adapter.notifyDataSetChanged();

            markAllRead();
        }
        if (notifications.size() > 0) {
            setRightEnabled(true);
        }
    }

    /**
     * Runs the database update through CommonUtils.executeAsyncTask with no arguments, so it
     * happens off the main thread. It does not touch the in-memory list.
     */
    public void markAllRead() {
        CommonUtils.executeAsyncTask(new AsyncTask() {
            @Override
            protected Object doInBackground(Object... params) {
                FeedNotifyHandler.getInstance().markFeedNotifysRead(BaseApplication.getCurrentUserRole(interestId).getId());
                return null;
            }
        }, new Object[0]);
    }

    @Override
    public void onRightIconClick() {
        // Confirmation dialog for clearing all messages: the first button only dismisses it, and
        // the second clears everything.
        final TextDialog dialog = new TextDialog().create(this);
        dialog.setTitle("清空所有消息？");
        dialog.addButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.addButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The screen is emptied before the database delete, which runs here on the main
                // thread, unlike markAllRead.
                notifications.clear();
                setRightEnabled(false);
                adapter.notifyDataSetChanged();
                // This guard is needed because the history footer may never have been added, or
                // may already have been removed by its own click.
                if (notifyListView.getFooterViewsCount() > 0) {
                    notifyListView.removeFooterView(historyFooter);
                }
                FeedNotifyHandler.getInstance().deleteFeedNotifyAll2(BaseApplication.getCurrentUserRole(interestId).getId());
                dialog.dismiss();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_notify_center);
        setRightTextOnly("清空");
        setRightTextColor(getResources().getColorStateList(R.color.appbar_text_selector));
        setRightEnabled(false);
        setTitle2("消息");
        initViews();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position maps straight into notifications because the list has no header.
        FeedNotifyBean notifyBean = notifications.get(position);

        Intent intent = new Intent(this, FeedDetailActivity.class);
        intent.putExtra("id", notifyBean.getFeedId());
        intent.putExtra("feed_show_type", notifyBean.getType());

        // Types 4 and 5 open the detail without the sender name and role id; every other type
        // passes the sender along.
        if(notifyBean.getType() == 4 || notifyBean.getType() == 5) {
            //do nothing
        }
        else {
            intent.putExtra("name", notifyBean.getSenderName());
            intent.putExtra("role_id", notifyBean.getSenderId());
        }
        startActivity(intent);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        final TextDialog dialog = new TextDialog().create(this);
        dialog.setTitle("删除此消息？");
        dialog.addButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.addButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is captured when the long press starts. The row is removed from the
                // list before its database row is deleted by id.
                FeedNotifyBean bean = notifications.get(position);
                notifications.remove(position);
                adapter.notifyDataSetChanged();
                if (notifications.size() == 0) {
                    setRightEnabled(false);
                }
                FeedNotifyHandler.getInstance().deleteFeedNotify2(bean.getId());
                dialog.dismiss();
            }
        });
        // Returning true consumes the long press, so a normal item click does not fire as well.
        return true;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Paging is checked only when scrolling settles, and only if the last visible position is
        // the last loaded row.
        if (scrollState == SCROLL_STATE_IDLE) {
            if (lastVisiblePos + 1 == notifications.size()) {
                // lastVisiblePos > 0 skips a lone row at position 0. The page after that row's id
                // is read synchronously on the main thread.
                if (hasMore && lastVisiblePos > 0) {
                    List<FeedNotifyBean> beans = FeedNotifyHandler.getInstance().getFeedNotifysFiltered(BaseApplication.getCurrentUserRole(interestId).getId(),
                            notifications.get(lastVisiblePos).getId(), 20);
                    // A short or null page ends paging for the rest of this screen's life.
                    if (beans == null || beans.size() < 20) {
                        hasMore = false;
                    }
                    if (beans != null) {
                        notifications.addAll(beans);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Reads the list's last visible position directly instead of using the callback arguments;
        // both paging paths rely on this value.
        lastVisiblePos = notifyListView.getLastVisiblePosition();
    }
}
