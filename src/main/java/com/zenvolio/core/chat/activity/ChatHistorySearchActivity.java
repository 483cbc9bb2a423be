/*
 * Shows a channel's recent messages behind a touch-blocking cover, and turns each edit of the
 * search box into a keyword query over that channel's stored messages. onCreate reads the channel
 * and role ids from the launching intent, builds one adapter over messages and one over
 * searchResults, wires the views, then loads the first page. Every text change calls search, which
 * swaps the same ListView between the two adapters: blank input restores the message list and the
 * cover, and any other input refills searchResults and shows them. Tapping a row starts
 * ChatSearchResultSelectedActivity with that row's autoID.
 */
package com.zenvolio.core.chat.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.zenvolio.core.R;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.chat.adapter.MessageListAdapter;
import com.zenvolio.core.chat.bean.MessageObj;
import com.zenvolio.core.database.handler.MessageHelper;
import com.zenvolio.core.image.glide.transform.GlideCircleTransform;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.SpanUtil;

import java.util.ArrayList;
import java.util.List;

public class ChatHistorySearchActivity extends TitleBarActivity implements AdapterView.OnItemClickListener {

    private EditText searchEditText;
    private MessageListAdapter messageAdapter;
    private SearchResultAdapter searchAdapter;
    private ListView listView;
    private View coverView;
    private String channelId;
    /**
     * Backs messageAdapter; setMessages clears and refills it in place, so the adapter keeps the
     * same list instance.
     */
    private List<MessageObj> messages = new ArrayList<>();
    /**
     * Backs searchAdapter and is likewise cleared and refilled in place by search.
     */
    private List<MessageObj> searchResults = new ArrayList<>();
    private long roleId;

    /**
     * Anchor passed to the paged query; -1 before anything is loaded, then the id of the first
     * message of the last non-empty page.
     */
    private long lastMessageId = -1;

    static class ViewHolder {
        TextView nameView;
        ImageView avatarView;
        TextView contentView;
        public ViewHolder(View itemView) {
            nameView = (TextView) itemView.findViewById(R.id.tvName);
            avatarView = (ImageView) itemView.findViewById(R.id.ivAvatar);
            contentView = (TextView) itemView.findViewById(R.id.tvContent);
        }
    }

    /**
     * Reuses the holder stored in the row's tag, so findViewById runs once per inflated row rather
     * than on every bind.
     */
    private ViewHolder getViewHolder(View itemView) {
        ViewHolder viewHolder = (ViewHolder) itemView.getTag();
        if (viewHolder == null) {
            viewHolder = new ViewHolder(itemView);
            itemView.setTag(viewHolder);
        }
        return viewHolder;
    }

    private void initViews() {
        coverView = findViewById(R.id.coverView);
        listView = (ListView) findViewById(R.id.lv);
        searchEditText = (EditText) findViewById(R.id.etSearch);
        // The message list is shown first; search later swaps adapters on this same ListView.
        listView.setAdapter(messageAdapter);
        listView.setOnItemClickListener(this);
        findViewById(R.id.tvCancel).setOnClickListener(this);
        // 遮罩层拦截触摸事件，不传给下层列表
        coverView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Called on every edit, so each keystroke runs a query; trimming first makes
                // whitespace-only input count as empty.
                search(s.toString().trim());
            }
        });
    }

    private void search(String key) {
        // Blank key, e.g. after the user deletes all typed text: restore the message list with a
        // transparent divider and show the cover again.
        if (key == null || key.trim().equals("")) {
            listView.setAdapter(messageAdapter);
            listView.setDivider(new ColorDrawable(getResources().getColor(R.color.transparent)));
            coverView.setVisibility(View.VISIBLE);
        } else {
            List<MessageObj> messageObjList = MessageHelper.
                    getMessageListByChannelIdAndKeyWords(roleId, channelId, key);
            searchResults.clear();
            // A null result is treated as no matches, leaving searchResults empty.
            if (messageObjList != null) {
                searchResults.addAll(messageObjList);
            }
            searchAdapter.notifyDataSetChanged();
            coverView.setVisibility(View.GONE);
            listView.setDivider(getResources().getDrawable(R.drawable.divider));
            listView.setDividerHeight(1);
            listView.setAdapter(searchAdapter);
        }
    }

    /**
     * Null or empty input clears the list but leaves lastMessageId unchanged; the anchor taken is
     * the first item's id field, not its autoID.
     */
    private void setMessages(List<MessageObj> list) {
        messages.clear();
        if (list != null && list.size() > 0) {
            lastMessageId = list.get(0).id;
            messages.addAll(list);
        }
        messageAdapter.notifyDataSetChanged();
    }

    private void loadMessages() {
        // autoIDs already shown are handed to the query as exclusions; on the single call from
        // onCreate the list is still empty, so this stays empty too.
        List<Long> disIds = new ArrayList<>();
        if (messages != null && messages.size() > 0) {
            for (MessageObj mol : messages) {
                if (mol.autoID != null) {
                    disIds.add(mol.autoID);
                }
            }
        }
        // Passes a count of 10 with lastMessageId (-1 on first load), and the result replaces,
        // rather than appends to, the shown list.
        List<MessageObj> list = MessageHelper
                .getMessageListByChannelId(roleId, channelId, lastMessageId, 10, disIds);
        setMessages(list);
    }

    @Override
    public void onClick(View v) {
        // Delegates to the base class first; the cancel button then closes the screen.
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.tvCancel) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_history_search);
        setContentVisible(false);
        channelId = getIntent().getStringExtra("channel_id");
        roleId = getIntent().getLongExtra("role_id", 0L);
        messageAdapter = new MessageListAdapter(this, messages);
        // Resource 0 works because getView inflates its own row layout instead of relying on the
        // ArrayAdapter default.
        searchAdapter = new SearchResultAdapter(this, 0, searchResults);
        initViews();
        loadMessages();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, ChatSearchResultSelectedActivity.class);
        intent.putExtra("channel_id", channelId);
        // parent.getAdapter() is whichever adapter search installed last, so this one handler
        // serves both the message list and the results.
        intent.putExtra("id", ((MessageObj) parent.getAdapter().getItem(position)).autoID);
        intent.putExtra("role_id", roleId);
        startActivity(intent);
    }

    private class SearchResultAdapter extends ArrayAdapter<MessageObj> {

        public SearchResultAdapter(Context context, int resource, List<MessageObj> objects) {
            super(context, resource, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // A row is inflated only when no recycled view is offered; either way it is bound
                // through the cached ViewHolder.
                convertView = layoutInflater.inflate(R.layout.list_item_search_msg, null);
            }
            ViewHolder viewHolder = getViewHolder(convertView);
            MessageObj messageObj = getItem(position);
            viewHolder.nameView.setText(messageObj.content.sender.nick_name);
            Spanned spanned;
            // Body type 10 uses the linkify overload that also takes this activity; every other
            // type uses the one without a context.
            if (messageObj.content.body.type == 10) {
                spanned = SpanUtil.linkify(messageObj.content.body.text,
                        ChatHistorySearchActivity.this, R.color.blue_link_color);
            } else {
                spanned = SpanUtil.linkify(messageObj.content.body.text,
                        R.color.blue_link_color);
            }
            viewHolder.contentView.setText(spanned);
            // Requests a thumbnail sized to avatar_size_normal in both dimensions, shows the
            // avatar placeholder while loading and crops it to a circle.
            Glide.with(ChatHistorySearchActivity.this)
                    .load(CommonUtils.getThumbnailUrl(messageObj.content.sender.avatar,
                            getResources().getDimensionPixelSize(R.dimen.avatar_size_normal),
                            getResources().getDimensionPixelSize(R.dimen.avatar_size_normal)))
                    .placeholder(R.drawable.placeholder_avatar144)
                    .bitmapTransform(new GlideCircleTransform(ChatHistorySearchActivity.this))
                    .into(viewHolder.avatarView);
            return convertView;
        }
    }
}
