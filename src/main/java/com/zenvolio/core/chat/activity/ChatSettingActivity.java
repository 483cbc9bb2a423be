/*
 * Settings screen for a one-to-one chat with the Contact passed in the intent: pin the chat,
 * toggle new-message notifications, open the contact, search the history or clear it. onCreate
 * loads the conversation for the current role and channel, falling back to an empty one, before
 * initViews reads it. Each switch change and each confirmed clear writes through
 * ConversationHandler or MessageHelper, then notifies every SimpleListener in the static list
 * shared by all instances. Back and the title's left icon both leave through saveAndExit, which
 * returns RESULT_OK with whether history was cleared and the name shown.
 */
package com.zenvolio.core.chat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.R;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.contacts.activity.ContactsChooseActivity;
import com.zenvolio.core.database.bean.Contact;
import com.zenvolio.core.database.bean.MessageConversation;
import com.zenvolio.core.database.handler.ConversationHandler;
import com.zenvolio.core.database.handler.MessageHelper;
import com.zenvolio.core.database.handler.RemarksHandler;
import com.zenvolio.core.image.glide.transform.GlideCircleTransform;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.listener.SimpleListener;
import com.zenvolio.core.role.RoleIntentFactory;
import com.zenvolio.core.view.dialog.TextDialog;
import com.kyleduo.switchbutton.SwitchButton;

import java.util.ArrayList;
import java.util.List;

public class ChatSettingActivity extends TitleBarActivity {

    /**
     * Static, so registrations outlive any single screen; a listener stays here until
     * removeListener is called for it.
     */
    private static List<SimpleListener> listeners = new ArrayList<>();

    private String channelId;
    private SwitchButton topSwitch;
    private SwitchButton notifySwitch;
    private MessageConversation conversation;
    private TextView nameView;
    private Contact contact;
    private boolean messagesCleared;

    /**
     * Adding the same listener twice keeps a single entry, so it is notified once per event.
     */
    public static void addListener(SimpleListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeListener(SimpleListener listener) {
        if (listener != null && listeners != null && listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    private void refreshName() {
        // Looks up the remark for this contact under the current role, passing 1 and the contact
        // id as a string; a null or empty remark falls back to the nickname.
        String key = RemarksHandler.getRemark2(
                BaseApplication.getCurrentUserRole(interestId).getId(),
                1, contact.getId() + "");
        if (TextUtils.isEmpty(key)) {
            nameView.setText(contact.getNickename());
        } else {
            nameView.setText(key);
        }
    }

    private void saveAndExit() {
        Intent intent = new Intent();
        intent.putExtra("isClearMsg", messagesCleared);
        // The caller receives whatever name is displayed, remark or nickname, including any
        // refresh made in onActivityResult.
        intent.putExtra("showName", nameView.getText().toString());
        setResult(RESULT_OK, intent);
        finish();
    }

    protected void initViews() {

        topSwitch = (SwitchButton) findViewById(R.id.setTopSwitchButton);
        // Initial states are set before the listeners are attached, so opening the screen writes
        // nothing.
        topSwitch.setCheckedImmediately(conversation.getTopOrder() > 0);
        topSwitch
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (!isChecked) {
                            ConversationHandler.setConversationPinned(BaseApplication.
                                    getCurrentUserRole(interestId).getId(), channelId, false);
                        } else {
                            // A stored order of 0 pins the chat afresh; otherwise the stored order
                            // is written back. conversation is not reassigned after onCreate, so
                            // this reads the value from when the screen opened.
                            if (conversation.getTopOrder() == 0) {
                                ConversationHandler.setConversationPinned(BaseApplication.
                                        getCurrentUserRole(interestId).getId(), channelId, true);
                            } else {
                                ConversationHandler.setConversationTopOrder(BaseApplication.
                                        getCurrentUserRole(interestId).getId(), channelId,
                                        conversation.getTopOrder());
                            }
                        }
                        // Listeners run only after the database call has been made.
                        if (listeners != null && listeners.size() > 0) {
                            for (SimpleListener listener : listeners) {
                                if (listener != null) {
                                    listener.onEvent();
                                }
                            }
                        }
                    }
                });

        notifySwitch = (SwitchButton) findViewById(R.id.notifyNewMsgSwitchButton);
        if (conversation.getIsNotify()) {
            notifySwitch.setCheckedImmediately(true);
        } else {
            notifySwitch.setCheckedImmediately(false);
        }
        notifySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Persists the notify flag straight from the switch; unlike pinning, no stored
                // value is consulted.
                ConversationHandler.updateConversationNotify2(BaseApplication.
                        getCurrentUserRole(interestId).getId(), channelId, isChecked);
                if (listeners != null && listeners.size() > 0) {
                    for (SimpleListener listener : listeners) {
                        if (listener != null) {
                            listener.onEvent();
                        }
                    }
                }
            }
        });

        nameView = (TextView) findViewById(R.id.tvName);
        refreshName();

        ImageView leftAvatar = (ImageView) findViewById(R.id.ivAvatar);
        Glide.with(this)
                .load(CommonUtils.getThumbnailUrl(contact.getImgPath(), 62.0F, 62.0F))
                .placeholder(R.drawable.placeholder_circle)
                .bitmapTransform(new GlideCircleTransform(this))
                .into(leftAvatar);
        // All of these are routed to onClick below; the two panels make a tap anywhere on their
        // row act on the switch.
        findViewById(R.id.ivPlus).setOnClickListener(this);
        findViewById(R.id.ivAvatar).setOnClickListener(this);
        findViewById(R.id.tvClearMsg).setOnClickListener(this);
        findViewById(R.id.tvSearchMsg).setOnClickListener(this);
        findViewById(R.id.setTopPanel).setOnClickListener(this);
        findViewById(R.id.notifyMsgPanel).setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A name refresh follows only the profile screen started with code 100, whatever
        // resultCode it returns.
        if (100 == requestCode) {
            refreshName();
        }
    }

    @Override
    public void onBackPressed() {
        saveAndExit();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The title bar's left icon also goes through saveAndExit, so the caller gets the same
        // result as on back.
        if (id == R.id.leftIcon) {
            saveAndExit();
        } else if (id == R.id.ivAvatar) {
            Intent intent = RoleIntentFactory.createRoleIntent(this, contact.getId());
            startActivityForResult(intent, 100);
        } else if (id == R.id.ivPlus) {
            Intent intent = new Intent(this, ContactsChooseActivity.class);
            intent.putExtra("from", 100);
            intent.putExtra("obj", contact);
            startActivity(intent);
        } else if (id == R.id.setTopPanel) {
            // toggle flips the switch, so its change listener above performs the database write
            // and notifies listeners.
            topSwitch.toggle();
        } else if (id == R.id.notifyMsgPanel) {
            notifySwitch.toggle();

        } else if (id == R.id.tvSearchMsg) {
            Intent intent = new Intent(this, ChatHistorySearchActivity.class);
            intent.putExtra("channel_id", channelId);
            // Prefers the role stored on the conversation and uses the current user's role when
            // that is 0.
            intent.putExtra("role_id", conversation.getRoleId() != 0 ?
                    conversation.getRoleId() : BaseApplication.getCurrentUserRole(interestId).getId());
            startActivity(intent);
        } else if (id == R.id.tvClearMsg) {
            final TextDialog dialog = new TextDialog().create(this);
            dialog.setTitle("确定清空当前聊天记录？");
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
                    // Clears the channel's messages, then records an empty latest message for the
                    // conversation, passing 1.
                    MessageHelper.clearMessageChatByChannelId2(BaseApplication.getCurrentUserRole(interestId).getId(), channelId);
                    ConversationHandler.updateConversationLatestMsg(
                            BaseApplication.getCurrentUserRole(interestId).getId(), channelId, "", 1);
                    // Reported to the caller by saveAndExit as isClearMsg.
                    messagesCleared = true;
                    CommonUtils.showToast(ChatSettingActivity.this, "清空聊天记录成功");
                    if (listeners != null && listeners.size() > 0) {
                        for (SimpleListener listener : listeners) {
                            if (listener != null) {
                                listener.onEvent();
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_setting);
        setTitle2("详情");
        channelId = getIntent().getStringExtra("channel_id");
        // The contact must be present, since refreshName and initViews call its getters without a
        // null check.
        contact = (Contact) getIntent().getSerializableExtra("obj");
        conversation = ConversationHandler.getConversationByChannelId2(BaseApplication.
                getCurrentUserRole(interestId).getId(), channelId);
        if (conversation == null) {
            // A blank conversation is used when none is stored, so initViews can read its top
            // order and notify flag without null checks.
            conversation = new MessageConversation();
        }
        initViews();
    }
}
