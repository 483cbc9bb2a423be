/*
 * Lists friend applications, or verification messages when the "from" extra is not 1, from a local
 * store reached through ApplyFriendHandler. Each resume marks new friends as read for the current
 * role. It then reads the list on an AsyncTask and swaps the results into the adapter's list on
 * the UI thread. A long press deletes an entry from the store and the list after confirmation, and
 * a click opens that entry's role screen. When request 101 returns OK, the row stored by
 * setSelectedPosition gets status 3 and is saved in the background.
 */
package com.zenvolio.core.contacts.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.ResourceIds;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.contacts.adapter.FreshFriendAdapter;
import com.zenvolio.core.database.bean.ApplyFriend;
import com.zenvolio.core.database.handler.ApplyFriendHandler;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.EmptyViewFactory;
import com.zenvolio.core.role.RoleIntentFactory;
import com.zenvolio.core.view.dialog.TextDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 新的朋友
 */
public class NewFriendsActivity extends TitleBarActivity implements AdapterView.OnItemClickListener {

    /**
     * Row set by setSelectedPosition, then used when request 101 returns.
     */
    private int selectedPosition;
    /**
     * The adapter shares this list, so it is refilled in place with clear and addAll and never
     * replaced.
     */
    private List<ApplyFriend> friends = new ArrayList<ApplyFriend>();

    private FreshFriendAdapter adapter;

    /**
     * Defaults to 0 when the intent carries no "from" extra.
     */
    private int from; //1新的朋友 0验证消息

    /**
     * It must hold its final text before setupListView runs, because the empty view is built
     * there.
     */
    private String emptyText = "暂时还没有新的朋友";

    /**
     * Holds only the most recent load task, which onDestroy cancels.
     */
    private AsyncTask task;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        from = getIntent().getIntExtra("from", 0);
        setContentView(ResourceIds.LayoutRes.activity_new_friends);
        if (from == 1) {
            setRightTextOnly("添加朋友");
            setTitle2("新的朋友");
        } else {
            setTitle2("验证消息");
            emptyText = "暂时还没有验证消息";
        }
        setupListView();
    }

    private void setupListView() {

        ListView listView = (ListView) findViewById(ResourceIds.Id.lv);
        // The empty view is added to the list's parent and shown by the list whenever the adapter
        // is empty.
        View emptyView = EmptyViewFactory.createEmptyView(layoutInflater,
                ResourceIds.DrawableRes2.empty_ic_find, emptyText);
        ((ViewGroup) listView.getParent()).addView(emptyView);
        listView.setEmptyView(emptyView);
        adapter = new FreshFriendAdapter(this, 0, friends);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                final TextDialog dialog = new TextDialog().create(NewFriendsActivity.this);
                dialog.setTitle("确定删除吗？");
                dialog.addButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.addButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // The store deletion runs first because it needs the entry that
                        // friends.remove takes out.
                        ApplyFriendHandler.getInstance().deleteFriend(friends.get(position));
                        friends.remove(position);
                        adapter.notifyDataSetChanged();
                    }
                });
                return true;
            }
        });

    }

    private void loadFriendList() {
        ApplyFriendHandler.getInstance().markNewFriendsRead(
                BaseApplication.getCurrentUserRole(getInterestId2()).getId());
        // A new task is made on every resume and replaces the field, so only the newest one can be
        // cancelled.
        task = new AsyncTask<Object, Object, List<ApplyFriend>>() {

            @Override
            protected List<ApplyFriend> doInBackground(Object... params) {
                return loadFriends(params);
            }

            protected List<ApplyFriend> loadFriends(Object... params) {
                return ApplyFriendHandler.getInstance().getApplyFriends2(
                        BaseApplication.getCurrentUserRole(interestId).getId());
            }

            @Override
            protected void onPostExecute(List<ApplyFriend> result) {
                onFriendsLoaded(result);
            }

            protected void onFriendsLoaded(List<ApplyFriend> result) {
                // A null result leaves the shown list as it was.
                if (result != null) {
                    for (ApplyFriend f : result) {
                        if (f != null) {
                            f.setIsUnRead(1);
                        }
                    }
                    friends.clear();
                    friends.addAll(result);
                    adapter.notifyDataSetChanged();
                    // Listeners are notified only after the list and adapter hold the new entries.
                    ApplyFriendHandler.getInstance().notifyListeners(null);
                }
            }
        };
        CommonUtils.executeAsyncTask(task, new Object[]{});
    }

    /**
     * Must be called before the screen for request 101 is started, because onActivityResult reads
     * the stored index.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    @Override
    public void onRightIconClick() {
        startActivity(new Intent(this, FriendAddActivity.class));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 101:
                if (resultCode == RESULT_OK) {
                    // The size check skips an index beyond the current list, for example index 4
                    // after the list shrank to 3 entries.
                    if (friends != null && selectedPosition < friends.size()) {
                        friends.get(selectedPosition).setStatus(3);
                        adapter.notifyDataSetChanged();
                        // The store update runs off the UI thread and reads the entry at
                        // selectedPosition when it runs.
                        CommonUtils.executeAsyncTask(new AsyncTask<Object, Object, Object>() {
                            @Override
                            protected Object doInBackground(Object... params) {
                                ApplyFriendHandler.getInstance().
                                        updateRead2(friends.get(selectedPosition));
                                return null;
                            }
                        }, new Object[]{});

                    }
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        if (task != null) {
            // Cancelling stops onPostExecute from touching the list after the activity is
            // destroyed.
            task.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The entry comes from the adapter at the clicked position, and its rid chooses the role
        // screen.
        ApplyFriend friend = (ApplyFriend) parent.getAdapter().getItem(position);
        startActivity(RoleIntentFactory.createRoleIntent(this, friend.getRid()));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list reloads on every resume, so changes made on other screens show when the user
        // returns.
        loadFriendList();
    }

}
