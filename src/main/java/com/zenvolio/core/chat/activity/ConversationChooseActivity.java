/*
 * Shows the current role's conversations, newest first, and sends or returns the item the caller
 * passed in to the one the user taps. The launching intent's type extra picks what happens: most
 * types build a MessageBody from other intent extras, confirm in a dialog, send through
 * ChatActivity.sendToConversation and finish with RESULT_OK. Type 4 instead returns the chosen
 * conversation to the caller, and type 7 sends a link. A header row opens
 * ChooseContactSendActivity with the same extras, and its OK result is passed straight back to
 * this screen's caller.
 */
package com.zenvolio.core.chat.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.ResourceIds;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.bean.CommonCard;
import com.zenvolio.core.bean.OperateCard;
import com.zenvolio.core.bean.OperateShareMsg;
import com.zenvolio.core.util.GsonUtil;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.chat.bean.MessageBody;
import com.zenvolio.core.database.handler.ConversationHandler;
import com.zenvolio.core.database.bean.MessageConversation;
import com.zenvolio.core.image.glide.transform.GlideCircleTransform;
import com.zenvolio.core.network.restful.api.request.feed.Feed;
import com.zenvolio.core.view.dialog.TextDialog;

import java.util.ArrayList;
import java.util.List;

public class ConversationChooseActivity extends TitleBarActivity implements
        AdapterView.OnItemClickListener {

    /**
     * Filled once by the background load; the adapter reads this list directly.
     */
    private List<MessageConversation> conversations = new ArrayList<>();

    /**
     * Kept so onDestroy can cancel a load that is still running.
     */
    private AsyncTask loadTask;

    private ListView listView;
    /**
     * Send mode from the intent, -1 when absent; dispatchSend does nothing for values it has no
     * case for.
     */
    private int type;
    /**
     * Header row holding the new-conversation entry; it is added to the list only after the load
     * finishes.
     */
    private View header;

    /**
     * Caches the three child views of a row so a recycled row skips the findViewById lookups.
     */
    private static class ViewHolder {
        TextView nameView;
        ImageView avatarView;
        TextView countView;

        public ViewHolder(View convertView) {
            nameView = (TextView) convertView.findViewById(ResourceIds.IdRes.group_name_tv);
            avatarView = (ImageView) convertView
                    .findViewById(ResourceIds.IdRes.group_item_iv);
            countView = (TextView) convertView
                    .findViewById(ResourceIds.IdRes.group_count_tv);
        }
    }

    /**
     * Returns the holder stored in the row's tag, creating and storing one the first time a row
     * view is seen.
     */
    private ViewHolder getViewHolder(View convertView) {
        ViewHolder holder = (ViewHolder) convertView.getTag();
        if (holder == null) {
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        return holder;
    }

    /**
     * List adapter over conversations; the position doubles as the item id, and each row shows the
     * name and a round avatar.
     */
    private class ConversationAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return conversations == null ? 0 : conversations.size();
        }

        @Override
        public Object getItem(int position) {
            return conversations.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are inflated only when the list has none to recycle; recycled rows keep their
            // holder in the tag.
            if (convertView == null) {
                convertView = layoutInflater.inflate(
                        ResourceIds.LayoutRes.list_item_group_chat, null);
            }
            ViewHolder holder = getViewHolder(convertView);

            MessageConversation conversation = (MessageConversation) getItem(position);
            holder.nameView.setText(conversation.getName());

            // The avatar URL is resized to the small avatar dimension in both directions and shown
            // through a circle transform, with a placeholder while it loads.
            Glide.with(ConversationChooseActivity.this)
                    .load(CommonUtils.getResizedUrl(conversation.getAvatar(),
                            getResources().getDimensionPixelSize(ResourceIds.DimenRes.avatar_size_small),
                            getResources().getDimensionPixelSize(ResourceIds.DimenRes.avatar_size_small)))
                    .placeholder(ResourceIds.DrawableRes.placeholder_avatar120)
                    .bitmapTransform(new GlideCircleTransform(ConversationChooseActivity.this))
                    .into(holder.avatarView);
            return convertView;

        }
    }

    private void loadConversations() {
        CommonUtils.executeTask(loadTask = new AsyncTask<Object, Object, List<MessageConversation>>() {

            @Override
            protected List<MessageConversation> doInBackground(
                    Object... params) {
                // Runs off the main thread: reads the conversation list for the current user role,
                // ordered by latest message time.
                return ConversationHandler
                        .getConversationListOrderByLatestTime2(BaseApplication
                                .getCurrentUserRole(interestId).getId());
            }

            @Override
            protected void onPostExecute(List<MessageConversation> result) {
                super.onPostExecute(result);
                // Runs on the main thread after the read. The header is added before setAdapter,
                // because ListView wraps its adapter to show headers and older platform versions
                // reject headers added after an adapter is set.
                conversations.addAll(result);
                listView.addHeaderView(header);
                listView.setAdapter(new ConversationAdapter());
            }
        }, new Object[]{});
    }

    private void dispatchSend(final MessageConversation conversation, int type) {
        // The header row has no data item, so tapping it reaches here with null and is ignored.
        if (conversation == null) return;

        // Each case other than 4 and 7 shows a yes/no dialog titled with the conversation name;
        // yes sends a body of its own message type, then finishes with RESULT_OK and a toast.
        // Types without a case do nothing.
        switch (type) {
            case 2:
                // Type 2: the feed JSON in feed_string is read now and parsed only when the user
                // confirms, then sent as message type 7.
                String feedString = getIntent().getStringExtra("feed_string");
                final TextDialog dialog = new TextDialog().create(this);
                dialog.setTitle("确定发送给：" + conversation.getName());
                dialog.addButton("否", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.addButton("是", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();

                        MessageBody body = new MessageBody();
                        body.feedString = GsonUtil.gson.fromJson(feedString, Feed.class);
                        body.type = 7;
                        ChatActivity.sendToConversation(
                                body,
                                conversation,
                                BaseApplication
                                        .getCurrentUserRole(getInterestId2()));

                        setResult(RESULT_OK);
                        finish();
                        // The toast uses the application context, so it still shows after this
                        // activity finishes.
                        CommonUtils.showToast(getApplicationContext(), "已发送");

                    }
                });
                break;
            // Type 4 sends nothing: it hands the chosen conversation and the caller's obj extra
            // back as a result.
            case 4:
                final TextDialog chooseDialog = new TextDialog().create(this);
                chooseDialog.setTitle("确定发送给：" + conversation.getName());
                chooseDialog.addButton("否", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        chooseDialog.dismiss();
                    }
                });
                chooseDialog.addButton("是", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        chooseDialog.dismiss();
                        String obj = getIntent().getStringExtra("obj");
                        Intent data = new Intent();
                        // Conversation type 1 is reported as type 3, and types 2 and 3 as type 2;
                        // any other conversation type gets no type extra.
                        if (conversation.getType() == 1) {
                            data.putExtra("type", 3);
                        }else if(conversation.getType() == 2
                                || conversation.getType() == 3){
                            data.putExtra("type", 2);
                        }
                        data.putExtra("MessageConversation", GsonUtil.toJson(conversation));
                        data.putExtra("obj", obj);
                        setResult(RESULT_OK,data);
                        finish();
                    }
                });
                break;
            // Type 7 delegates to sendLinkTo, which sends the url extra.
            case 7:
                sendLinkTo(conversation);
                break;
            // Type 6: sends the imageUrl extra as message type 2.
            case 6:
                final TextDialog imageDialog = new TextDialog().create(this);
                imageDialog.setTitle("确定发送给：" + conversation.getName());
                imageDialog.addButton("否", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        imageDialog.dismiss();
                    }
                });
                imageDialog.addButton("是", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        imageDialog.dismiss();

                        MessageBody body = new MessageBody();
                        body.imageUrl = getIntent().getStringExtra("imageUrl");
                        body.type = 2;
                        ChatActivity.sendToConversation(
                                body,
                                conversation,
                                BaseApplication
                                        .getCurrentUserRole(getInterestId2()));

                        setResult(RESULT_OK);
                        finish();
                        CommonUtils.showToast(getApplicationContext(), "已发送");

                    }
                });
                break;
            // Type 9: sends a video with imageUrl as its cover, plus video_url and video_length,
            // as message type 4.
            case 9:
                final TextDialog videoDialog = new TextDialog().create(this);
                videoDialog.setTitle("确定发送给：" + conversation.getName());
                videoDialog.addButton("否", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        videoDialog.dismiss();
                    }
                });
                videoDialog.addButton("是", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        videoDialog.dismiss();

                        MessageBody body = new MessageBody();
                        body.videoImageUrl = getIntent().getStringExtra("imageUrl");
                        body.videoUrl = getIntent().getStringExtra("video_url");
                        body.type = 4;
                        // The length arrives as a long and is narrowed to int; a missing extra
                        // gives 0.
                        body.videoLength = (int) getIntent().getLongExtra("video_length", 0);
                        ChatActivity.sendToConversation(
                                body,
                                conversation,
                                BaseApplication
                                        .getCurrentUserRole(getInterestId2()));

                        setResult(RESULT_OK);
                        finish();
                        CommonUtils.showToast(getApplicationContext(), "已发送");

                    }
                });
                break;
            // Type 5: parses the obj extra as a share message and copies its title, description,
            // image and link into an operate card sent as message type 11, with aid 2.
            case 5:
                final TextDialog operateCardDialog = new TextDialog().create(this);
                operateCardDialog.setTitle("确定发送给：" + conversation.getName());
                operateCardDialog.addButton("否", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        operateCardDialog.dismiss();
                    }
                });
                operateCardDialog.addButton("是", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        operateCardDialog.dismiss();

                        String obj = getIntent().getStringExtra("obj");
                        MessageBody body = new MessageBody();
                        OperateShareMsg msg = GsonUtil.gson
                                .fromJson(obj, OperateShareMsg.class);
                        OperateCard card = new OperateCard();
                        card.setTitle(msg.getTitle());
                        card.setDesc(msg.getDesc());
                        card.setImgUrl(msg.getImgUrl());
                        card.setP(msg.getLink());
                        card.setAid(2);
                        body.operateCardString = card;
                        body.type = 11;
                        ChatActivity.sendToConversation(
                                body,
                                conversation,
                                BaseApplication
                                        .getCurrentUserRole(getInterestId2()));

                        setResult(RESULT_OK);
                        finish();
                        CommonUtils.showToast(getApplicationContext(), "已发送");

                    }
                });
                break;

            // Type 8: the card_obj JSON is read now and parsed into a CommonCard when confirmed,
            // then sent as message type 12.
            case 8:{
                String cardJson = getIntent().getStringExtra("card_obj");
                final TextDialog cardDialog = new TextDialog().create(this);
                cardDialog.setTitle("确定发送给：" + conversation.getName());
                cardDialog.addButton("否", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        cardDialog.dismiss();
                    }
                });
                cardDialog.addButton("是", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        cardDialog.dismiss();

                        MessageBody body = new MessageBody();
                        body.cardString =  GsonUtil.gson
                                .fromJson(cardJson, CommonCard.class);
                        body.type = 12;
                        ChatActivity.sendToConversation(
                                body,
                                conversation,
                                BaseApplication
                                        .getCurrentUserRole(getInterestId2()));

                        setResult(RESULT_OK);
                        finish();
                        CommonUtils.showToast(getApplicationContext(), "已发送");

                    }
                });
            }
            break;
        }


    }

    @Override
    protected void onCreate(Bundle basicArgs) {
        super.onCreate(basicArgs);

        setContentView(ResourceIds.LayoutRes.activity_conversation);

        type = getIntent().getIntExtra("type", -1);

        listView = (ListView) findViewById(ResourceIds.IdRes.list);
        // Inflated without a parent so it can be handed to addHeaderView later in
        // loadConversations.
        header = getLayoutInflater().inflate(ResourceIds.LayoutRes.header_choose_conversation, null);
        listView.setOnItemClickListener(this);
        // The activity itself handles the header click; onClick below checks the id.
        header.findViewById(ResourceIds.IdRes.tvNewConversation).setOnClickListener(this);
        loadConversations();
    }

    /**
     * Forwards every extra of this screen's intent, so the contact chooser sees the same type and
     * payload; request code 100.
     */
    private void openContactChooser(){
        Intent intent = new Intent(this, ChooseContactSendActivity.class);
        intent.putExtras(getIntent().getExtras());
        startActivityForResult(intent, 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result from the contact chooser is passed on unchanged and this screen closes
        // too; result code 101 closes it without setting a result. The request code is not
        // checked.
        if(resultCode == RESULT_OK){
            setResult(resultCode, data);
            finish();
        }
        if(resultCode == 101){
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The item comes from the adapter the ListView reports, which accounts for the header row,
        // so the position maps to the right conversation.
        MessageConversation conversation = (MessageConversation) parent
                .getAdapter().getItem(position);
        dispatchSend(conversation, type);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Only the new-conversation entry in the header is handled here.
        if(v.getId() == ResourceIds.IdRes.tvNewConversation){
            openContactChooser();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops onPostExecute from running against a destroyed activity while the read
        // is still in progress.
        if (loadTask != null)
            loadTask.cancel(true);
        super.onDestroy();
    }

    /**
     * Sends the url extra as a type 1 message after confirmation. Unlike the other send branches
     * it sets no result before finishing, so the caller receives the default canceled result.
     */
    public void sendLinkTo(final MessageConversation conversation) {
        final TextDialog dialog = new TextDialog().create(this);
        dialog.setTitle("确定发送给：" + conversation.getName());
        dialog.addButton("否", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.addButton("是", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();

                MessageBody body = new MessageBody();
                body.text = getIntent().getStringExtra("url");
                body.type = 1;
                ChatActivity.sendToConversation(
                        body,
                        conversation,
                        BaseApplication.getCurrentUserRole(getInterestId2()));
                CommonUtils.showToast(ConversationChooseActivity.this, "已发送");

                finish();
            }
        });

    }


}
