/*
 * Lists a fixed set of shop message conversations with unread dots and latest-message previews,
 * and opens the matching message screen on tap. loadConversations builds one conversation per
 * syscode in a fixed order on a background task. Each is named from the shop_msg_tab array and
 * overlaid with the unread count, latest text and time from BusinessConversationCache for the role
 * found in onCreate. Tapping a row clears its unread count, saves it to the cache and starts the
 * target screen. Three targets use request code 100, and their result clears the matching count in
 * memory. The activity registers with ChatService in onCreate and unregisters in onDestroy.
 */
package com.zenvolio.app.module.shopping.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app.database.handler.BusinessConversationCache;
import com.zenvolio.app3023.R;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.adapter.DataListAdapter;
import com.zenvolio.core.chat.service.ChatService;
import com.zenvolio.core.database.bean.BusinessMessageConversation;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.TimeUtils;
import com.zenvolio.core.util.listener.ListenerMarker;

import java.util.ArrayList;
import java.util.List;

public class ShoppingSessionActivity extends TitleBarActivity implements AdapterView.OnItemClickListener
        , ListenerMarker {
    private SessionAdapter adapter;
    private TextView emptyView;
    /**
     * The id of the role for the inherited interestId. It is used as the rid of every conversation
     * and as the prefix of each conversation id.
     */
    private long companyId;
    private Handler handler;

    /**
     * Scans the adapter's items in order and returns the first with the given syscode. It returns
     * null if none matches, which includes any call before the load has filled the adapter.
     */
    private BusinessMessageConversation findConversation(int syscode) {
        for (BusinessMessageConversation conversation : adapter.getItems()) {
            if (conversation.getSyscode() == syscode) {
                return conversation;
            }
        }
        return null;
    }

    private void loadConversations() {
        CommonUtils.executeTask(new AsyncTask<Void, Void, List<BusinessMessageConversation>>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The progress is shown here and hidden in onPostExecute. Both run on the UI
                // thread.
                ShoppingSessionActivity.this.showProgress2();
            }

            @Override
            protected List<BusinessMessageConversation> doInBackground(Void... params) {
                // Message system codes, in the order of the shop_msg_tab names
                int[] types = {40012, 40010, 40011, 40013};
                // names[i] pairs with types[i], so the array must have at least as many entries as
                // types, or the loop throws.
                String[] names = getResources().getStringArray(R.array.shop_msg_tab);
                List<BusinessMessageConversation> items = new ArrayList<>();
                for (int i = 0; i < types.length; i++) {
                    int type = types[i];
                    BusinessMessageConversation conversation = new BusinessMessageConversation();
                    // The id joins the role id and the syscode. For example, companyId 57 and type
                    // 40012 give "57_40012".
                    conversation.setId(companyId + "_" + type);
                    conversation.setSyscode(type);
                    conversation.setUnreadNumber(0);
                    conversation.setName(names[i]);
                    conversation.setRid(companyId);
                    // These defaults stand when the cache has no entry. A time of 0 hides the time
                    // view in the row, and the not_message text is shown as the preview.
                    conversation.setLatestMsgTime(0);
                    conversation.setLatestMsgDesc(getString(R.string.not_message));
                    // Reads the cache on the background thread. A cached entry overrides only the
                    // three fields copied by copyConversationState, while id, name, syscode and
                    // rid stay as built here.
                    BusinessMessageConversation convers = BusinessConversationCache.getConversation(type,
                            companyId);
                    if (convers != null) {
                        copyConversationState(convers, conversation);
                    }
                    items.add(conversation);
                }
                return items;
            }

            @Override
            protected void onPostExecute(List<BusinessMessageConversation> items) {
                super.onPostExecute(items);

                hideProgress();
                // A null or empty result shows emptyView over the list.
                if (items != null) {
                    if (items.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }
                    // These objects are the ones later found by findConversation and changed by
                    // onItemClick, so edits to them show up on the next redraw.
                    adapter.setItems(items);
                    adapter.notifyDataSetChanged();
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        }, new Void[0]);
    }

    /**
     * Copies only the unread count, latest description and latest time from src onto target.
     */
    private void copyConversationState(BusinessMessageConversation src, BusinessMessageConversation target) {
        target.setUnreadNumber(src.getUnreadNumber());
        target.setLatestMsgDesc(src.getLatestMsgDesc());
        target.setLatestMsgTime(src.getLatestMsgTime());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from screens started with request code 100 and finishing with RESULT_OK
        // reach this block. Syscode 40012 is opened with startActivity, so no result from its
        // screen arrives here.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                int syscode = data.getIntExtra("type", -1);
                if (syscode != -1) {
                    BusinessMessageConversation business = findConversation(syscode);
                    if (business != null) {
                        // Clears the count in memory and redraws. Unlike onItemClick, this does
                        // not write the change to the cache.
                        business.setUnreadNumber(0);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle2(getString(R.string.my_message));
        setContentView(R.layout.fragment_msg);

        ListView lv = (ListView) findViewById(R.id.lv);
        // Starts with an empty list so that findConversation and getView work before the
        // background load finishes.
        adapter = new SessionAdapter(this, new ArrayList<BusinessMessageConversation>());
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(this);

        emptyView = new TextView(this);
        emptyView.setText(getString(R.string.empty_message));
        emptyView.setTextSize(16);
        emptyView.setGravity(Gravity.CENTER);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER;
        emptyView.setLayoutParams(lp);
        ((FrameLayout) findViewById(R.id.content)).addView(emptyView);
        emptyView.setVisibility(View.GONE);
        // Requires a role to exist for interestId. companyId must be set before loadConversations,
        // because the background task reads it.
        companyId = AppApplication.getRoleByInterestId(interestId).getId();
        handler = new Handler();

        loadConversations();
        // The registration is paired with removeFriendListener in onDestroy, so ChatService stops
        // holding this activity once it is destroyed.
        ChatService.addFriendListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ChatService.removeFriendListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list has no header, so the position maps directly to the adapter item.
        BusinessMessageConversation conversation = (BusinessMessageConversation) parent.getAdapter().getItem(position);
        if (conversation != null) {
            // The count is cleared and saved before navigating, so a reload from the cache keeps
            // the dot hidden.
            conversation.setUnreadNumber(0);
            BusinessConversationCache.saveConversation(conversation);
            adapter.notifyDataSetChanged();
            // Syscodes 40010, 40011 and 40013 start with request code 100 so their results reach
            // onActivityResult. 40012 starts without a result, and other codes open nothing.
            switch (conversation.getSyscode()) {
                case 40010:
                    startActivityForResult(new Intent(this, LogisticsMessageListActivity.class), 100);
                    break;
                case 40011:
                    startActivityForResult(new Intent(this, OrderBusinessMessageListActivity.class), 100);
                    break;
                case 40012:
                    startActivity(new Intent(this, ShoppingAccountInfoListActivity.class));
                    break;
                case 40013:
                    startActivityForResult(new Intent(this, ReducePriceMessageListActivity.class), 100);
                    break;
            }
        }
    }

    /**
     * Caches a row's child views in the row's tag, so recycled rows skip the findViewById lookups.
     */
    static class SessionViewHolder {
        ImageView avatarView;
        TextView nameView;
        TextView contentView;
        TextView timeView;
        ImageView redDotView;

        public SessionViewHolder(View view) {
            avatarView = (ImageView) view
                    .findViewById(R.id.ivAvatar);
            nameView = (TextView) view.findViewById(
                    R.id.tvName);
            contentView = (TextView) view
                    .findViewById(R.id.tvContent);
            timeView = (TextView) view
                    .findViewById(R.id.tvTime);
            redDotView = (ImageView) view
                    .findViewById(R.id.ivRedDot);
        }
    }

    static class SessionAdapter extends DataListAdapter<BusinessMessageConversation> {
        public SessionAdapter(Context context, List<BusinessMessageConversation> items) {
            super(context, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BusinessMessageConversation conversation = getItem(position);
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_business_session, parent, false);
                convertView.setTag(new SessionViewHolder(convertView));
            }

            SessionViewHolder holder = (SessionViewHolder) convertView.getTag();

            // A time of 0 means no message is recorded, either the default from loadConversations
            // or a cached 0. The time view is hidden in that case.
            if (conversation.getLatestMsgTime() == 0) {
                holder.timeView.setVisibility(View.GONE);
            } else {
                holder.timeView.setVisibility(View.VISIBLE);
                holder.timeView.setText(TimeUtils.formatTime(conversation.getLatestMsgTime()));
            }

            holder.nameView.setText(conversation.getName());
            holder.contentView.setText(conversation.getLatestMsgDesc());

            // The red dot shows only whether there are unread messages, not how many.
            if (conversation.getUnreadNumber() > 0) {
                holder.redDotView.setVisibility(View.VISIBLE);
            } else {
                holder.redDotView.setVisibility(View.GONE);
            }
            switch (conversation.getSyscode()) {
                case 40010:
                    holder.avatarView.setImageResource(R.drawable.shopping_mynew_logistics);
                    break;
                case 40011:
                    holder.avatarView.setImageResource(R.drawable.shopping_mynew_business);
                    break;
                case 40012:
                    holder.avatarView.setImageResource(R.drawable.shopping_mynew_cashcoupon);
                    break;
                case 40013:
                    holder.avatarView.setImageResource(R.drawable.shopping_mynew_depreciate);
                    break;
            }
            return convertView;
        }
    }
}
