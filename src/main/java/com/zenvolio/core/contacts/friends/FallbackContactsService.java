/*
 * Shows the current role's contacts as an alphabetically sectioned list with a side letter index
 * and a live search over nicknames and remarks. Depending on the inherited mode, a tap opens a
 * profile, sends a contact card, or toggles the contact into a selection for sharing content.
 * onCreateView registers a local broadcast receiver and inflates the layout, then
 * onActivityCreated sends a message whose handler builds the views, binds listeners and starts the
 * first load. Each load runs on an AsyncTask, fills sectionMap and contactsByNickname, and
 * flattens them into contactList, which both the click handlers and ContactListAdapter read. Later
 * contact, friend-request and broadcast events either patch these shared collections in place or
 * reload, and the listReady and needsReload flags keep reloads from overlapping.
 */
package com.zenvolio.core.contacts.friends;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.ResourceIds;
import com.zenvolio.core.chat.activity.ChatGroupListActivity;
import com.zenvolio.core.circle.activity.CircleListActivity;
import com.zenvolio.core.contacts.adapter.ContactListAdapter;
import com.zenvolio.core.database.bean.ApplyFriend;
import com.zenvolio.core.database.bean.Contact;
import com.zenvolio.core.database.bean.Remarks;
import com.zenvolio.core.database.handler.ApplyFriendHandler;
import com.zenvolio.core.database.handler.ContactHandler;
import com.zenvolio.core.database.handler.RemarksHandler;
import com.zenvolio.core.image.glide.transform.GlideCircleTransform;
import com.zenvolio.core.network.restful.api.request.account.Avatar;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.GsonUtil;
import com.zenvolio.core.util.ListViewUtils;
import com.zenvolio.core.util.ScreenUtils;
import com.zenvolio.core.role.RoleIntentFactory;
import com.zenvolio.emojilibrary.view.EmojiconEditText;
import com.zenvolio.emojilibrary.view.EmojiconTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 这是联系人列表的界面
 */

public class FallbackContactsService extends BaseContactSendFragment {
    /**
     * Placeholder hint over the header search box; onClick hides it, and it reappears when the
     * header box is emptied.
     */
    private TextView searchHint;
    /**
     * Search box inside the list's header view; its text is copied into searchInput, which drives
     * the actual search.
     */
    private EmojiconEditText headerSearchInput;
    /**
     * Container of the separate search bar; headerSearchWatcher shows it once the header box has
     * text, and searchTextWatcher hides it again when searchInput is emptied.
     */
    private View searchLayout;
    private ListView searchListView;
    /**
     * Side letter index; scrollToLetter divides its height into 28 equal slots, one for each entry
     * of sectionLetters.
     */
    private View letterBar;
    private TextView letterToast;
    /**
     * Overlay shown while a finger is on the letter bar; its touch listener consumes every event
     * so nothing beneath reacts.
     */
    private View touchMask;
    private EmojiconEditText searchInput;
    private View clearButton;
    /**
     * Set by buildContactList to 2, 1 or 3 according to the mode, and handed to ContactListAdapter
     * when it is created.
     */
    private int headerCount;
    private LayoutInflater inflater;
    private LinearLayout selectedContainer;
    private HorizontalScrollView selectedScroll;
    private Button confirmButton;

    private ListView contactListView;

    private SearchResultAdapter searchAdapter;

    private ContactListAdapter contactAdapter;
    private LocalBroadcastManager broadcastManager;

    /**
     * One bucket per entry of sectionLetters, cleared or created again on every load;
     * buildContactList removes the "↑" bucket in the picking and sharing modes.
     */
    private HashMap<String, ArrayList<Contact>> sectionMap = new HashMap<String, ArrayList<Contact>>();
    /**
     * The order of these 28 entries sets both the order of sections in contactList and the slot
     * order on the letter bar.
     */
    private String[] sectionLetters = {"↑", "A", "B", "C", "D", "E", "F", "G", "H", "I",
            "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
    /**
     * Keeps the most recently started load so that onDestroy can cancel it.
     */
    private AsyncTask loadTask;
    private List<Contact> searchResults = new ArrayList<Contact>();
    /**
     * Set when a contacts-update broadcast arrives while a load or adapter binding is still in
     * progress; the reload is then started once that work finishes.
     */
    private boolean needsReload;
    /**
     * True once the adapter is bound or a refresh result has come back; while it is false, reload
     * requests are parked in needsReload instead of being started.
     */
    private boolean listReady;
    /**
     * First visible list position from the previous onScroll call, used to work out the scroll
     * direction.
     */
    private int lastFirstVisible;
    private boolean scrollingDown;

    /**
     * Flattened rows: pinned entries first, then every bucket in sectionLetters order. The list
     * view's position is this index plus one, because the header view sits at position 0.
     */
    private List<Contact> contactList = new ArrayList<Contact>();
    /**
     * Search index keyed by nickname; two contacts that share a nickname occupy one key, so the
     * one put last is the only one found by nickname.
     */
    private Map<String, Contact> contactsByNickname = new HashMap<String, Contact>();
    /**
     * Scratch list of contacts not yet in searchResults, used to match remarks without adding a
     * contact twice.
     */
    private List<Contact> unmatchedContacts = new ArrayList<Contact>();

    /**
     * Constructed without an explicit Looper, so it runs on the thread that created the fragment.
     * Only sent messages reach handleMessage; the Runnables posted elsewhere run without calling
     * it.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Views must exist before listeners are bound and before the load result reaches
            // setupList, which uses contactListView.
            initViews();
            bindListeners();
            loadContacts(false);
        }
    };
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Sent when a toast is dismissed: hides the letter-bar mask and, if the header box is
            // empty, restores the hint and hides the caret.
            if ("com.zenvolio.app.toast".equals(intent.getAction())) {
                if (touchMask != null)
                    touchMask.setVisibility(View.GONE);

                if (searchInput != null && headerSearchInput.getText().toString().length() == 0) {
                    if (searchHint != null)
                        searchHint.setVisibility(View.VISIBLE);

                    headerSearchInput.setCursorVisible(false);
                }

            } else if ("com.zenvolio.app.contactsupdate".equals(intent.getAction())) {
                // Both extras default to -1 when absent, so a broadcast without them is ignored
                // unless the current role happens to match that value.
                long intId = intent.getLongExtra("intrest_id", -1L);
                long roleId = intent.getLongExtra("role_id", -1L);
                // The update is dropped only when both the interest id and the role id differ from
                // the current role; a match on either one goes on.
                if (intId != BaseApplication.getCurrentUserRole(activity.getBindInterestId()).getInterestId()
                        && roleId != BaseApplication.getCurrentUserRole(activity.getBindInterestId()).getId()) {
                    return;
                }
                // If nothing is in flight, the reload starts now. Otherwise needsReload is set,
                // and handleResult or bindAdapter starts the reload when the current work ends.
                if (listReady) {
                    listReady = false;
                    needsReload = false;
                    loadContacts(true);
                } else {
                    needsReload = true;
                }
            } else if ("action_remark_change".equals(intent.getAction())) {
                long rid = intent.getLongExtra("arg_rid", 0);
                if (rid != BaseApplication.getCurrentUserRole(activity.getBindInterestId()).getId()) {
                    return;
                }
                // Only remarks of type 1 belong to contacts here; redrawing is enough because the
                // adapter reads remarks while it draws.
                if (1 == intent.getIntExtra("arg_type", 0)) {
                    if (contactAdapter != null) {
                        contactAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    };

    // 当键盘输入变化时候，重新列出联系人
    private TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String key = searchInput.getText().toString();
            // An empty searchInput returns to the full list, and clearing the header box then runs
            // headerSearchWatcher's empty branch, which restores the hint and hides the keyboard.
            if (TextUtils.isEmpty(key)) {
                searchListView.setVisibility(View.GONE);
                searchLayout.setVisibility(View.GONE);
                contactListView.setVisibility(View.VISIBLE);
                searchResults.clear();
                letterBar.setVisibility(View.VISIBLE);
                headerSearchInput.setText("");
            } else {
                searchListView.setVisibility(View.VISIBLE);
                clearButton.setVisibility(View.VISIBLE);
                // 联系人昵称
                Set<String> keys = contactsByNickname.keySet();
                searchResults.clear();
                // Case-insensitive substring match over nicknames, so for example "Li" finds
                // "Alice". Matches follow HashMap order, not the alphabetical order of the list.
                for (String nickname : keys) {
                    if (nickname.toLowerCase().contains(key.toLowerCase())) {
                        searchResults.add(contactsByNickname.get(nickname));
                    }
                }
                // 联系人备注
                List<Remarks> remarksList = RemarksHandler.searchRemarks2(BaseApplication.getCurrentUserRole(activity.getBindInterestId()).getId(),
                        1, key);
                // Remarks are searched for the current role with type 1, and a remark's key holds
                // a contact id as text.
                if (remarksList != null && remarksList.size() > 0) {
                    // Only contacts not already matched by nickname are candidates here, so a
                    // contact found both ways is listed once.
                    unmatchedContacts.clear();
                    for (Contact contact : contactList) {
                        boolean exist = false;
                        for (Contact searchResult : searchResults) {
                            if (contact.getId() == searchResult.getId()) {
                                exist = true;
                                break;
                            }
                        }
                        if (!exist) {
                            unmatchedContacts.add(contact);
                        }
                    }
                    // For example, a remark with key "1024" whose text contains the search key
                    // adds the contact with id 1024; each remark adds at most one contact because
                    // the inner loop breaks on the first match.
                    for (Remarks mRemarks : remarksList) {
                        for (Contact unmatchedContact : unmatchedContacts) {
                            if (mRemarks.getKey().equals(unmatchedContact.getId() + "")) {
                                searchResults.add(unmatchedContact);
                                break;
                            }
                        }
                    }
                }
                // The list height is recalculated from its children, because the search list is
                // sized to its rows rather than by scrolling.
                searchAdapter.notifyDataSetChanged();
                ListViewUtils.setListViewHeightByChildren(searchListView);
            }
        }
    };

    // 头部搜索框的变化
    private TextWatcher headerSearchWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Typing into the header box moves the search into the separate bar: the list and
            // letter bar are hidden and the text is handed to searchInput.
            String inputText = headerSearchInput.getText().toString();
            if (!TextUtils.isEmpty(inputText)) {
                contactListView.setVisibility(View.GONE);
                searchLayout.setVisibility(View.VISIBLE);
                searchListView.setVisibility(View.VISIBLE);

                letterBar.setVisibility(View.GONE);
                // 当头部搜索框不为空的时候
                searchInput.requestFocus();
                // Setting this text fires searchTextWatcher, which runs the search; moving the
                // selection to the end leaves the caret after the copied text.
                searchInput.setText(inputText);
                searchInput.setSelection(inputText.length());
                searchInput.setFocusable(true);
            } else {
                // The header box has been emptied: the hint comes back and the keyboard is hidden,
                // with focus kept on the header box.
                searchHint.setVisibility(View.VISIBLE);
                headerSearchInput.setCursorVisible(false);
                headerSearchInput.requestFocus();
                hideKeyboard(getActivity());
            }
        }
    };

    // 搜索结果的点击事件，根据模式的不同执行不同的操作
    private AdapterView.OnItemClickListener searchItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // The search list has no header view, so the click position indexes searchResults
            // directly.
            final Contact contact = searchResults.get(position);
            switch (mode) {
                case 0:
                    // 联系人列表浏览
                    Intent intent = RoleIntentFactory.createRoleIntent(activity,
                            contact.getId());
                    activity.startActivity(intent);
                    break;
                case 1:
                    // 发送名片
                    onContactPicked(contact, null, 0);
                    break;
                default:
                    // In picking modes the search is cleared first, so the user is back on the
                    // main list when the check state changes.
                    resetSearch();
                    toggleContactChecked(contact);
                    break;
            }
        }
    };

    private AdapterView.OnItemClickListener contactItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Position 0 is the header search view, which is not a contact.
            if (position < 1) {
                return;
            }
            // Subtracting one maps the list position back to contactList; for example, position 3
            // is contactList.get(2).
            Contact contact = contactList.get(position - 1);
            switch (mode) {
                case 0:
                    // 查看个人资料
                    if (contact.getId() == -2L) {// 新的朋友
                        // The tip is hidden before the new-friends screen opens, so it is already
                        // gone when the user returns.
                        contactAdapter.setTipVisible(false);
                        openNewFriends(1);
                    } else if (contact.getId() == -3L) {// 群聊
                        openGroupList();
                    } else if (contact.getId() == -4L) {// 圈子
                        openCircleList();
                    } else {
                        Intent intent = RoleIntentFactory.createRoleIntent(getActivity(), contact.getId(),
                                contact.getUserId() == 1000L);
                        startActivity(intent);
                    }
                    break;
                case 1:
                    // 发送名片
                    if (contact.getId() == -4L) {// 圈子
                        Intent intent = new Intent(getActivity(), CircleListActivity.class);
                        intent.putExtra("extra_title", "选择圈子");
                        intent.putExtra("id", BaseApplication.getCurrentUserRole(activity.getBindInterestId()).getId());
                        intent.putExtra("type", 4);
                        startActivityForResult(intent, 208);
                    } else {
                        onContactPicked(contact, null, 0);
                    }
                    break;
                // Each sharing mode repeats one pattern: the group-chat entry (-3) opens the group
                // list, the circle entry (-4) opens the circle list, and a real contact is toggled
                // in the selection. Each mode passes its own payload and its own request code.
                case 2:
                    if (contact.getId() == -3L) {// 群聊
                        Intent intent = new Intent(getActivity(), ChatGroupListActivity.class);
                        intent.putExtra("type", 2);
                        intent.putExtra("feed_string", GsonUtil.toJson(feed));
                        startActivityForResult(intent, 203);
                    } else if (contact.getId() == -4L) {// 圈子
                        Intent intent = new Intent(getActivity(), CircleListActivity.class);
                        intent.putExtra("extra_title", "选择圈子");
                        intent.putExtra("club_send_type", 2);
                        intent.putExtra("feed_string", GsonUtil.toJson(feed));
                        intent.putExtra("id", BaseApplication.getCurrentUserRole(activity.getBindInterestId()).getId());
                        intent.putExtra("type", 3);
                        startActivityForResult(intent, 203);
                    } else {
                        toggleContactChecked(contact);
                    }
                    break;
                // Same pattern with objJson as the payload and request code 201.
                case 4:
                    if (contact.getId() == -3L) {// 群聊
                        Intent intent = new Intent(getActivity(), ChatGroupListActivity.class);
                        intent.putExtra("type", 4);
                        intent.putExtra("obj", objJson);
                        startActivityForResult(intent, 201);
                    } else if (contact.getId() == -4L) {// 圈子
                        Intent intent = new Intent(getActivity(), CircleListActivity.class);
                        intent.putExtra("extra_title", "选择圈子");
                        intent.putExtra("id", BaseApplication.getCurrentUserRole(activity.getBindInterestId()).getId());
                        intent.putExtra("type", 3);
                        intent.putExtra("club_send_type", 4);
                        intent.putExtra("obj", objJson);
                        startActivityForResult(intent, 201);
                    } else {
                        toggleContactChecked(contact);
                    }
                    break;
                // Same pattern with shareMsg serialized to JSON and request code 204.
                case 5:
                    if (contact.getId() == -3L) {// 群聊
                        Intent intent = new Intent(getActivity(), ChatGroupListActivity.class);
                        intent.putExtra("type", 5);
                        intent.putExtra("obj", GsonUtil.toJson(shareMsg));
                        startActivityForResult(intent, 204);
                    } else if (contact.getId() == -4L) {// 圈子
                        Intent intent = new Intent(getActivity(), CircleListActivity.class);
                        intent.putExtra("extra_title", "选择圈子");
                        intent.putExtra("id", BaseApplication.getCurrentUserRole(activity.getBindInterestId()).getId());
                        intent.putExtra("type", 3);
                        intent.putExtra("club_send_type", 5);
                        intent.putExtra("obj", GsonUtil.toJson(shareMsg));
                        startActivityForResult(intent, 204);
                    } else {
                        toggleContactChecked(contact);
                    }
                    break;
                // Same pattern with imagePath as the payload and request code 205.
                case 6:
                    if (contact.getId() == -3L) {// 群聊
                        Intent intent = new Intent(getActivity(), ChatGroupListActivity.class);
                        intent.putExtra("type", 6);
                        intent.putExtra("imageUrl", imagePath);
                        startActivityForResult(intent, 205);
                    } else if (contact.getId() == -4L) {// 圈子
                        Intent intent = new Intent(getActivity(), CircleListActivity.class);
                        intent.putExtra("extra_title", "选择圈子");
                        intent.putExtra("id", BaseApplication.getCurrentUserRole(activity.getBindInterestId()).getId());
                        intent.putExtra("type", 3);
                        intent.putExtra("club_send_type", 6);
                        intent.putExtra("imageUrl", imagePath);
                        startActivityForResult(intent, 205);
                    } else {
                        toggleContactChecked(contact);
                    }
                    break;
                // Same pattern with text as the "url" extra and request code 206.
                case 7:
                    if (contact.getId() == -3L) {// 群聊
                        Intent intent = new Intent(getActivity(), ChatGroupListActivity.class);
                        intent.putExtra("type", 7);
                        intent.putExtra("url", text);
                        startActivityForResult(intent, 206);
                    } else if (contact.getId() == -4L) {// 圈子
                        Intent intent = new Intent(getActivity(), CircleListActivity.class);
                        intent.putExtra("extra_title", "选择圈子");
                        intent.putExtra("id", BaseApplication.getCurrentUserRole(activity.getBindInterestId()).getId());
                        intent.putExtra("type", 3);
                        intent.putExtra("club_send_type", 7);
                        intent.putExtra("url", text);
                        startActivityForResult(intent, 206);
                    } else {
                        toggleContactChecked(contact);
                    }
                    break;
                // Same pattern with commonCard serialized to JSON and request code 207.
                case 8:
                    if (contact.getId() == -3L) {// 群聊
                        Intent intent = new Intent(getActivity(), ChatGroupListActivity.class);
                        intent.putExtra("type", 8);
                        intent.putExtra("card_obj", GsonUtil.toJson(commonCard));
                        startActivityForResult(intent, 207);
                    } else if (contact.getId() == -4L) {// 圈子
                        Intent intent = new Intent(getActivity(), CircleListActivity.class);
                        intent.putExtra("extra_title", "选择圈子");
                        intent.putExtra("club_send_type", 8);
                        intent.putExtra("card_obj", GsonUtil.toJson(commonCard));
                        intent.putExtra("id", BaseApplication.getCurrentUserRole(activity.getBindInterestId()).getId());
                        intent.putExtra("type", 3);
                        startActivityForResult(intent, 207);
                    } else {
                        toggleContactChecked(contact);
                    }
                    break;
                // Passes the thumbnail path, video path and video length together under request
                // code 209.
                case 9:
                    //分享视频
                    if (contact.getId() == -3L) {// 群聊
                        Intent intent = new Intent(getActivity(), ChatGroupListActivity.class);
                        intent.putExtra("type", 9);
                        intent.putExtra("imageUrl", imagePath);
                        intent.putExtra("video_url", videoPath);
                        intent.putExtra("video_length", videoLength);
                        startActivityForResult(intent, 209);
                    } else if (contact.getId() == -4L) {// 圈子
                        Intent intent = new Intent(getActivity(), CircleListActivity.class);
                        intent.putExtra("extra_title", "选择圈子");
                        intent.putExtra("id", BaseApplication.getCurrentUserRole(activity.getBindInterestId()).getId());
                        intent.putExtra("type", 3);
                        intent.putExtra("club_send_type", 9);
                        intent.putExtra("imageUrl", imagePath);
                        intent.putExtra("video_url", videoPath);
                        intent.putExtra("video_length", videoLength);
                        startActivityForResult(intent, 209);
                    } else {
                        toggleContactChecked(contact);
                    }
                    break;
                // Mode 3 and any unlisted mode ignore taps on the main list.
                default:
                    break;
            }
        }
    };

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public FallbackContactsService() {
    }

    /**
     * Maps a touch on the letter bar to a section and jumps the list to that section's first row.
     */
    private void scrollToLetter(MotionEvent event) {
        // The slot is the touch y divided by one twenty-eighth of the bar height. For example,
        // with a bar 560 px high each slot is 20 px, so y = 45 gives slot 2, which is "B".
        int second = (int) (event.getY() / (letterBar.getHeight() / 28f));
        if (second >= 0) {
            letterToast.setText("" + sectionLetters[second]);
            int position = findSectionPosition("" + sectionLetters[second]);
            // The first row (index 0) jumps to list position 0, which also brings the header
            // search view into sight. Any other row jumps to index + 1 to skip the header, so "B"
            // first at index 5 selects position 6.
            if (position == 0) {
                contactListView.setSelection(0);
            } else if (position != -1) {
                contactListView.setSelection(position + 1);
            }
        }
    }

    /**
     * Reads the current role's contacts off the main thread, then rebuilds the buckets on the main
     * thread. refresh chooses between a first setup (creating the adapter) and an update of the
     * bound adapter.
     */
    private void loadContacts(final boolean refresh) {
        CommonUtils.executeAsync(loadTask = new AsyncTask() {
            protected List<Contact> loadContactsInBackground(Object... params) {

                // The query runs for the current role of the activity's bound interest, and the
                // role is looked up again on every load.
                List<Contact> list = ContactHandler.getInstance().getContacts(BaseApplication.getCurrentUserRole(activity.getBindInterestId()).getId());

                // Every loaded contact is marked unchecked (2), so check marks from an earlier
                // selection are not carried over onto the new objects.
                if (list != null && list.size() > 0) {
                    for (Contact contact : list) {
                        if (contact != null)
                            contact.setIsChecked(2);
                    }
                }
                return list;
            }

            protected void handleResult(List<Contact> list) {
                super.onPostExecute(list);
                // Once a refresh of the bound list finishes, broadcasts reload directly again. A
                // reload that was parked meanwhile is started in place of applying this result.
                if (refresh && contactAdapter != null) {
                    // A refresh result means the adapter is ready again; a reload parked during
                    // this load takes its place, and this result is discarded.
                    listReady = true;
                    if (needsReload) {
                        listReady = false;
                        needsReload = false;
                        loadContacts(true);
                        return;
                    }
                }
                // Existing buckets are emptied in place and missing ones are created, which also
                // recreates the "↑" bucket after buildContactList removed it.
                for (int i = 0; i < sectionLetters.length; i++) {
                    if (sectionMap.get(sectionLetters[i]) != null) {
                        sectionMap.get(sectionLetters[i]).clear();
                    } else {
                        sectionMap.put(sectionLetters[i], new ArrayList<Contact>());
                    }
                }
                contactsByNickname.clear();
                // On an empty result the first load still builds the list so that the pinned
                // entries appear, while a refresh returns without rebuilding contactList.
                if (list == null || list.size() == 0) {
                    if (!refresh) {
                        setupList();
                    }
                    return;
                }

                // Contacts without a nickname are left out of both the list and the search index.
                for (Contact c : list) {
                    if (!TextUtils.isEmpty(c.getNickename())) {
                        ArrayList<Contact> arrayContact = sectionMap.get(c.getTitle());

                        // A title that is not one of the 28 entries falls back to "#", and the
                        // title is rewritten so findSectionPosition finds the contact under "#".
                        if (arrayContact == null) {
                            arrayContact = sectionMap.get("#");
                            c.setTitle("#");
                        }
                        arrayContact.add(c);
                        contactsByNickname.put(c.getNickename(), c);
                    }
                }
                // The first load creates and binds the adapter; later loads only rebuild
                // contactList and notify the existing adapter.
                if (!refresh) {
                    setupList();
                } else {
                    refreshAdapter();
                }
            }

            @Override
            protected Object doInBackground(Object[] objs) {
                return loadContactsInBackground(objs);
            }

            @Override
            protected void onPostExecute(Object list) {
                handleResult((List<Contact>) list);
            }
        }, new Object[0]);
    }

    /**
     * Redraws the bottom selection bar from the given list: the button label shows the count, and
     * one name chip is added per selected contact.
     */
    private void refreshSelected(List<Contact> selectedContacts) {
        // The confirm button is enabled only when at least one contact is selected.
        if (selectedContacts.size() <= 0) {
            confirmButton.setEnabled(false);
        } else {
            confirmButton.setEnabled(true);
        }
        confirmButton.setText("确定 ( " + selectedContacts.size() + " )");

        // All chips are rebuilt from scratch, so their order always matches the list.
        selectedContainer.removeAllViews();
        for (int count = 0; count < selectedContacts.size(); count++) {
            final Contact item = selectedContacts.get(count);
            EmojiconTextView tv = new EmojiconTextView(activity);
            tv.setTextColor(getResources().getColor(ResourceIds.ColorRes2.white));
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getResources().getDimensionPixelSize(ResourceIds.Dimens.new_text_size_small));
            tv.setGravity(Gravity.CENTER);
            tv.setSingleLine(true);
            tv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Tapping a chip deselects that contact: its state goes back to unchecked, the
                    // inherited selection list drops it, and both the bar and the main list are
                    // redrawn.
                    item.setIsChecked(2);
                    FallbackContactsService.this.selectedContacts.remove(item);
                    refreshSelected(FallbackContactsService.this.selectedContacts);
                    contactAdapter.notifyDataSetChanged();
                }
            });

            int margin = ScreenUtils.dp2px(3);
            tv.setPadding(margin, margin, margin, margin);
            tv.setText(item.getNickename());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_VERTICAL;
            params.leftMargin = ScreenUtils.dp2px(5);
            selectedContainer.addView(tv, params);
        }
        // Jumps by one screen width first, then after 5 ms smooth-scrolls to the right edge of the
        // chip row, once layout has measured the new chips, so the newest chip is in view.
        selectedScroll.scrollTo(ScreenUtils.getScreenSize(activity)[0], 0);
        Handler h = new Handler();
        h.postDelayed(new Runnable() {

            @Override
            public void run() {
                selectedScroll.smoothScrollTo(selectedScroll.getChildAt(0)
                        .getRight(), 0);
            }
        }, 5);
    }

    // 切换联系人的选中状态：0 不可选，1 已选中，2 未选中
    private void toggleContactChecked(final Contact contact) {
        // The check box is found by a tag equal to the contact id. If its row is off screen the
        // lookup returns null, and only the model changes until the adapter next draws that row.
        ImageView view = (ImageView) contactListView.findViewWithTag(contact
                .getId());
        int newResId = ResourceIds.DrawableRes2.check_box_unchecked;
        // State 0 marks a contact that cannot be selected, so the tap does nothing.
        if (contact.getIsChecked() == 0) {
            return;
        } else if (contact.getIsChecked() == 1) {
            selectedContacts.remove(contact);
            newResId = ResourceIds.DrawableRes2.check_box_unchecked;
            contact.setIsChecked(2);
        } else if (contact.getIsChecked() == 2) {
            // With 149 contacts already selected, the next one is refused with a toast, so the
            // selection holds at most 149.
            if (selectedContacts.size() >= 149) {
                CommonUtils.showToast(activity, "已达群聊最大人数");
                return;
            }
            selectedContacts.add(contact);
            newResId = ResourceIds.DrawableRes2.check_box_checked;
            contact.setIsChecked(1);
        }
        if (view != null) {
            view.setImageResource(newResId);
        }
        refreshSelected(selectedContacts);
    }

    /**
     * Returns the contactList index of the first contact whose title equals the section, or -1
     * when that section is empty. For example, if the pinned entries take indexes 0 to 2 and "A"
     * starts at 3, "A" gives 3.
     */
    private int findSectionPosition(String section) {
        Iterator<Contact> contacts = contactList.iterator();
        while (contacts.hasNext()) {
            Contact contact = contacts.next();
            if (section.equals(contact.getTitle())) {
                return contactList.indexOf(contact);
            }
        }

        return -1;
    }

    /**
     * Looks up and wires all views; it must run before bindListeners and before any load result
     * reaches setupList.
     */
    private void initViews() {
        letterBar = rootView.findViewById(ResourceIds.Id.llLetter);
        contactListView = (ListView) rootView.findViewById(ResourceIds.Id.section_list_view);
        contactListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            // Set when the user drags the list, so that only scrolls started by a finger end in a
            // snap.
            private boolean pendingSnap = false;

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // 记录滚动方向
                if (firstVisibleItem > lastFirstVisible) {
                    scrollingDown = true;
                } else if (firstVisibleItem < lastFirstVisible) {
                    scrollingDown = false;
                } else {
                    // An unchanged first position keeps the previous direction rather than
                    // resetting it.
                    return;
                }
                lastFirstVisible = firstVisibleItem;
            }

            @Override
            public void onScrollStateChanged(final AbsListView listView,
                                             int scrollState) {
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL)
                    pendingSnap = true;

                // When a drag ends with the header row partly visible, the list snaps so the
                // header is either fully shown or fully hidden.
                if (SCROLL_STATE_IDLE == scrollState) {
                    if (listView.getFirstVisiblePosition() == 0 && pendingSnap) {
                        // Posted so that it runs after the list has laid out its final scroll
                        // position.
                        listView.post(new Runnable() {
                            @Override
                            public void run() {
                                View firstView = listView.getChildAt(0);
                                if (firstView != null) {
                                    int top = firstView.getTop();
                                    int height = firstView.getMeasuredHeight();
                                    if (top != 0) {
                                        // The header is hidden when the list was moving down or
                                        // more than two thirds of it is already off screen. For
                                        // example, with height 90 and top -70, -70 < -60 hides it;
                                        // with top -30 while moving up, it is shown again.
                                        if (scrollingDown || top < -height * 2 / 3) {
                                            listView.smoothScrollToPositionFromTop(0, -height, 200);
                                        } else {
                                            listView.smoothScrollToPositionFromTop(0, 0, 200);
                                        }
                                    }
                                }

                            }
                        });
                    }
                    pendingSnap = false;
                }
            }
        });

        // The header is added before any adapter is set, which older list views require; it is why
        // list positions are offset by one.
        View headerSearchLayout = inflater.inflate(ResourceIds.LayoutRes.layout_contact_search_view, null);
        contactListView.addHeaderView(headerSearchLayout);
        searchLayout = rootView.findViewById(ResourceIds.Id.search_v);
        searchInput = (EmojiconEditText) rootView.findViewById(ResourceIds.Id.search_tv);
        clearButton = rootView.findViewById(ResourceIds.Id.clear_iv);
        // The fragment itself handles these clicks, and onClick tells them apart by view id.
        searchInput.setOnClickListener(this);
        clearButton.setOnClickListener(this);

        letterToast = (TextView) rootView.findViewById(ResourceIds.Id.toast_tv);
        headerSearchInput = (EmojiconEditText) headerSearchLayout.findViewById(ResourceIds.Id.search_tv2);
        headerSearchInput.setOnClickListener(this);

        searchHint = (TextView) headerSearchLayout.findViewById(ResourceIds.Id.tv2);
        searchHint.setOnClickListener(this);
        searchInput.addTextChangedListener(searchTextWatcher);
        searchListView = (ListView) rootView.findViewById(ResourceIds.Id.search_list);
        searchAdapter = new SearchResultAdapter(this);
        searchListView.setAdapter(searchAdapter);
        searchListView.setOnItemClickListener(searchItemClickListener);
        // Long-pressing a search result offers deletion only while browsing (mode 0); returning
        // true stops a click from following.
        searchListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (mode == 0) {
                    Contact contact = searchResults.get(position);
                    deleteFriend(contact);
                }
                return true;
            }
        });

        headerSearchInput.addTextChangedListener(headerSearchWatcher);
        touchMask = rootView.findViewById(ResourceIds.Id.toast_v);
        // Returning true swallows every touch on the overlay while the letter bar is being
        // dragged.
        touchMask.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        headerSearchInput.requestFocus();

        selectedContainer = (LinearLayout) rootView.findViewById(
                ResourceIds.Id.llSelectedContacts);
        selectedScroll = (HorizontalScrollView) rootView.findViewById(
                ResourceIds.Id.horizontalScrollView);
        confirmButton = (Button) rootView.findViewById(
                ResourceIds.Id.btnConfirm);
        // Multi-select shows the bottom bar, and both lists get 48 dp of bottom space so their
        // last rows are not hidden behind it.
        if (multiSelect) {
            View bottom = rootView.findViewById(ResourceIds.Id.bottom);
            bottom.setVisibility(View.VISIBLE);
            contactListView.setPadding(0, 0, 0, ScreenUtils.dp2px(48));
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) searchListView.getLayoutParams();
            lp.setMargins(0, ScreenUtils.dp2px(-0.33f), 0, ScreenUtils.dp2px(48));
            searchListView.setLayoutParams(lp);
        }
    }

    //绑定联系人列表的控件事件
    private void bindListeners() {
        confirmButton.setOnClickListener(this);
        //联系人侧边字母索引条
        letterBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean consumed = false;
                // A second finger cancels the index gesture: the mask is hidden and the event is
                // not consumed.
                if (event.getPointerCount() != 1) {
                    touchMask.setVisibility(View.GONE);
                    return consumed;
                }
                try {
                    // Only the mask's visibility depends on the action; every action, moves
                    // included, jumps to the letter under the finger.
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            touchMask.setVisibility(View.VISIBLE);
                            break;
                        case MotionEvent.ACTION_UP:
                            touchMask.setVisibility(View.GONE);
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            touchMask.setVisibility(View.GONE);
                            break;
                    }
                    scrollToLetter(event);
                } catch (Exception ex) {
                }
                // Consuming the event keeps the following move and up events coming to this
                // listener.
                consumed = true;
                return consumed;
            }
        });
    }

    //构建并绑定联系人列表
    private void setupList() {
        // Used only for the first load; later loads go through refreshAdapter.
        buildContactList();
        bindAdapter();
    }

    /**
     * Rebuilds contactList in place, so the adapter, which holds the same list object, only needs
     * a notify.
     */
    private void refreshAdapter() {
        buildContactList();
        if (contactAdapter != null) {
            contactAdapter.notifyDataSetChanged();
        }
    }

    //构建联系人列表
    private void buildContactList() {
        // Starts from empty so that a rebuild never repeats rows.
        contactList.clear();
        // In the card and sharing modes the pinned "↑" section is dropped, so starred contacts
        // appear only in their letter sections.
        if (mode == 1 || mode == 2 || mode == 4 || mode == 5 || mode == 6 || mode == 9 || mode == 7 || mode == 8) {
            //发送名片及分享模式下去掉置顶分组
            sectionMap.remove("↑");
        }

        for (int i = 0; i < sectionLetters.length; i++) {
            // In modes outside 1, 2 and 4 to 9 (mode 0, for example), the pinned area holds new
            // friends (-2), group chat (-3) and the user's own avatar. The "↑" bucket itself is
            // not added in this branch.
            if ("↑".equals(sectionLetters[i]) && mode != 1 && mode != 2 && mode != 4 && mode != 5 && mode != 6 && mode != 9 && mode != 7 && mode != 8) {//用户联系人会将新的朋友和自己的帐号置顶
                //头部新的朋友
                Contact c = new Contact();
                c.setId(-2L);
                c.setNickename("新的朋友");
                c.setTitle("↑");
                contactList.add(c);

                //群聊入口
                Contact groupChat = new Contact();
                groupChat.setId(-3L);
                groupChat.setNickename("群聊");
                groupChat.setTitle("↑");
                contactList.add(groupChat);

                //自己
                Avatar avatar = BaseApplication.getAvatarByInterestId(
                        BaseApplication.getCurrentUserRole(activity.getBindInterestId()).getInterestId());
                // The self row is added only when an avatar exists for the current interest, so
                // the pinned area may have two or three rows.
                if (avatar != null) {
                    Contact contact = new Contact();
                    contact.setId(avatar.getId());
                    contact.setNickename(avatar.getNickname());
                    contact.setUserId(avatar.getUid());
                    contact.setImgPath(avatar.getImgPath());
                    contact.setTitle("↑");
                    contactList.add(contact);
                }
                headerCount = 2;
            } else {
                // Sharing modes pin group chat (-3) and circle (-4) as targets.
                if ("↑".equals(sectionLetters[i]) && (mode == 2 || mode == 4 || mode == 5 || mode == 6 || mode == 7 || mode == 8 || mode == 9)) {
                    Contact groupChat = new Contact();
                    groupChat.setId(-3L);
                    groupChat.setNickename("群聊");
                    groupChat.setTitle("↑");
                    contactList.add(groupChat);

                    //圈子入口
                    Contact circle = new Contact();
                    circle.setId(-4L);
                    circle.setTitle("↑");
                    circle.setNickename("圈子");
                    contactList.add(circle);
                    headerCount = 1;
                } else if ("↑".equals(sectionLetters[i]) && mode == 1) {
                    //发送名片
                    //圈子入口
                    Contact circle = new Contact();
                    circle.setId(-4L);
                    circle.setTitle("↑");
                    circle.setNickename("圈子");
                    contactList.add(circle);
                    // Card mode pins only the circle entry (-4).
                    headerCount = 3;
                }
                // A missing bucket is skipped, which covers "↑" after it was removed above.
                ArrayList<Contact> list = sectionMap.get(sectionLetters[i]);
                if (list != null) {
                    contactList.addAll(list);
                }
            }
        }
    }

    /**
     * 将构建的列表，绑定到列表的适配器当中
     */
    private void bindAdapter() {
        // The adapter shares contactList, so later rebuilds of that list show up through
        // notifyDataSetChanged alone.
        contactAdapter = new ContactListAdapter(this,
                activity.getLayoutInflater(), contactList,
                multiSelect, headerCount);
        contactListView.setAdapter(contactAdapter);

        // From here on this fragment receives contact and friend-request changes; onDestroy
        // removes both listeners.
        ContactHandler.getInstance().addListener(this);
        ApplyFriendHandler.getInstance().addListener(this);
        // Notifying with null makes ApplyFriendHandler's listeners, this fragment included, redraw
        // at once.
        ApplyFriendHandler.getInstance().notifyListeners(
                (ApplyFriend) null);
        contactListView.setOnItemClickListener(contactItemClickListener);
        contactListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Long press deletes only while browsing; position 0 is the header and is
                // excluded.
                if (mode == 0 && position >= 1) {
                    Contact contact = contactList.get(position - 1);
                    deleteFriend(contact);
                }
                return true;
            }
        });
        // The list is now ready for direct reloads, and a reload parked during the first load is
        // started here.
        listReady = true;
        if (needsReload) {
            needsReload = false;
            loadContacts(true);
        }
    }

    /**
     * Clearing searchInput runs searchTextWatcher's empty branch, which restores the full list and
     * clears the header box as well.
     */
    private void resetSearch() {
        searchInput.setText("");
        headerSearchInput.setText("");
        clearButton.setVisibility(View.GONE);
        hideKeyboard(getActivity());
    }

    /**
     * Re-enables the confirm button that onClick disabled while a send was in progress.
     */
    @Override
    protected void refreshView() {
        if (confirmButton != null) {
            confirmButton.setEnabled(true);
        }
    }

    /**
     * Applies one contact change from ContactHandler: 0 adds, 1 deletes, 2 reloads. The shared
     * collections are changed directly, and the adapter is notified through uiHandler.
     */
    @Override
    // 当联系人信息变化
    public void onContactChanged(int action, Contact contact) {
        if (contact != null) {
            // The changed contact always arrives unchecked, so it does not show as selected.
            contact.setIsChecked(2);
        }
        switch (action) {
            case 0:
                // 添加操作
                if (!TextUtils.isEmpty(contact.getNickename())
                        && contact.getInterestId() == BaseApplication.getCurrentUserRole(activity.getBindInterestId())
                        .getInterestId()) {
                    // The contact is added only for the current interest. Its section falls back
                    // to "#" when the title matches no bucket, but unlike a load, the title itself
                    // is left as it is.
                    ArrayList<Contact> section = sectionMap.get(contact
                            .getTitle());
                    if (section == null) {
                        section = sectionMap.get("#");
                    }

                    section.add(contact);
                    contactsByNickname.put(contact.getNickename(), contact);
                    // buildContactList clears contactList too, so the whole list is rebuilt with
                    // the new contact in its section.
                    contactList.clear();
                    buildContactList();
                    // The adapter is notified through uiHandler, on the thread that created the
                    // fragment.
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (contactAdapter != null) {
                                contactAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                }
                break;
            case 1:
                // 删除操作
                List<Contact> sectionList = sectionMap.get(contact.getTitle());
                // Deletion looks in the contact's title bucket, or in "#" for an unknown title,
                // and removes the first entry whose id matches.
                if (sectionList == null) {
                    sectionList = sectionMap.get("#");
                }
                for (int i = 0, count = sectionList.size(); i < count; i++) {
                    if (contact.getId() == sectionList.get(i).getId()) {
                        sectionList.remove(i);
                        break;
                    }
                }
                // Only the first row with a matching id is removed from the flattened list.
                for (int i = 0, count = contactList.size(); i < count; i++) {
                    if (contact.getId() == contactList.get(i).getId()) {
                        contactList.remove(i);
                        break;
                    }
                }
                // The nickname index is scanned by value, so every key that points at this id is
                // removed.
                Iterator<Contact> indexed = contactsByNickname.values().iterator();
                while (indexed.hasNext()) {
                    if (indexed.next().getId() == contact.getId()) {
                        indexed.remove();
                    }
                }

                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (contactAdapter != null) {
                            contactAdapter.notifyDataSetChanged();
                        }
                    }
                });
                break;
            // A full reload rebuilds everything through loadContacts with refresh set.
            case 2:
                // 重新加载
                loadContacts(true);
                break;
        }
    }

    /**
     * A friend-request change only needs a redraw, which the adapter performs; it is posted
     * through uiHandler.
     */
    @Override
    public void onFriendChanged(ApplyFriend newValue) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (contactAdapter != null) {
                    contactAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * 头部搜索框为空且提示被隐藏时，重新显示提示并隐藏光标
     *
     * @return 显示了提示时返回true，否则返回false
     */
    public boolean showSearchHintIfEmpty() {
        // Before initViews runs, searchInput is null, so this returns false.
        if (searchInput != null
                && headerSearchInput.getText().toString().length() == 0
                && searchHint.getVisibility() == View.GONE) {
            searchHint.setVisibility(View.VISIBLE);
            headerSearchInput.setCursorVisible(false);
            return true;
        }
        return false;
    }

    /**
     * Does nothing until initViews has created the header box.
     */
    public void requestSearchFocus() {
        if (headerSearchInput != null) {
            headerSearchInput.requestFocus();
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Setup is deferred to uiHandler, so it runs after onActivityCreated has returned.
        uiHandler.sendEmptyMessage(0);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceIds.Id.clear_iv) {
            resetSearch();
        } else if (id == ResourceIds.Id.search_tv2 || id == ResourceIds.Id.tv2) {
            // Tapping the header box or its hint hides the hint, shows the caret and opens the
            // keyboard on the header box.
            searchHint.setVisibility(View.GONE);
            headerSearchInput.setCursorVisible(true);
            headerSearchInput.requestFocus();
            InputMethodManager imm = (InputMethodManager) headerSearchInput
                    .getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(headerSearchInput, 0);
        } else if (id == ResourceIds.Id.btnConfirm) {
            // The button stays disabled until refreshView enables it again, which blocks a second
            // send while one is in progress.
            confirmButton.setEnabled(false);
            // Exactly one selected contact goes to sendSelected; any other count, including zero,
            // goes to sendWithoutContact.
            boolean send = selectedContacts.size() == 1;
            if (send) {
                sendSelected(selectedContacts.get(0));
            } else {
                sendWithoutContact();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The receiver listens for the toast, contacts-update and remark-change actions, and
        // onDestroy unregisters it.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zenvolio.app.toast");
        filter.addAction("com.zenvolio.app.contactsupdate");
        filter.addAction("action_remark_change");
        broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        broadcastManager.registerReceiver(updateReceiver, filter);
        // The inherited layoutInflater, not the parameter, is stored in inflater and used to
        // inflate the root and, later, the header view.
        this.inflater = layoutInflater;
        rootView = layoutInflater.inflate(ResourceIds.LayoutRes.fragment_friends_list, container, false);
        return rootView;
    }

    @Override
    public void onDestroy() {

        // Cancelling the pending load stops its result from reaching views that are being torn
        // down.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        if (updateReceiver != null) {
            broadcastManager.unregisterReceiver(updateReceiver);
        }
        // Removing the listeners ends the change callbacks that bindAdapter registered.
        ContactHandler.getInstance().removeListener(this);
        ApplyFriendHandler.getInstance().removeListener(this);
        super.onDestroy();
    }

    /**
     * 搜索结果列表的适配器
     */
    private class SearchResultAdapter extends BaseAdapter {
        /**
         * Holds the fragment so that Glide requests are tied to its lifecycle.
         */
        private FallbackContactsService fragment;

        public SearchResultAdapter(FallbackContactsService fragment) {
            this.fragment = fragment;
        }

        @Override
        public int getCount() {
            // The count comes from searchResults, which searchTextWatcher refills before it
            // notifies this adapter.
            return searchResults == null ? 0 : searchResults.size();
        }

        @Override
        public Object getItem(int position) {
            return searchResults.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable ids, so the position is used.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            Contact contact = searchResults.get(position);
            SearchViewHolder holder;
            // Recycled rows reuse their cached holder instead of looking their child views up
            // again.
            if (view == null) {
                holder = new SearchViewHolder();
                view = layoutInflater.inflate(ResourceIds.LayoutRes.layout_search_contact, null);
                holder.avatarView = (ImageView) view.findViewById(ResourceIds.Id.ivAvatar);
                holder.nameView = (TextView) view.findViewById(ResourceIds.Id.tvName);
                holder.checkView = (ImageView) view.findViewById(ResourceIds.Id.ivCheck);
                holder.labelView = (TextView) view.findViewById(ResourceIds.Id.tv_user_label);
                view.setTag(holder);
            } else {
                holder = (SearchViewHolder) view.getTag();
            }
            // Requests a thumbnail sized to the normal avatar dimension, shows the placeholder
            // while loading and crops the image to a circle.
            Glide.with(fragment)
                    .load(CommonUtils.buildThumbnailUrl(contact.getImgPath(),
                            getResources().getDimensionPixelSize(
                                    ResourceIds.Dimens.avatar_size_normal),
                            getResources().getDimensionPixelSize(ResourceIds.Dimens.avatar_size_normal)))
                    .placeholder(ResourceIds.DrawableRes2.placeholder_avatar144)
                    .transform(new Transformation[]{new GlideCircleTransform(getActivity())})
                    .into(holder.avatarView);
            holder.nameView.setText(contact.getNickename());
            if (TextUtils.isEmpty(contact.getLabel())) {
                holder.labelView.setVisibility(View.GONE);
            } else {
                holder.labelView.setVisibility(View.VISIBLE);
                holder.labelView.setText(contact.getLabel());
            }
            // The check box is tagged with the contact id, the same kind of tag
            // toggleContactChecked looks up.
            holder.checkView.setTag(contact.getId());
            if (multiSelect) {
                holder.checkView.setVisibility(View.VISIBLE);
            } else {
                holder.checkView.setVisibility(View.GONE);
            }
            // 是否选中：0 不可选，1 已选中，2 未选中
            switch (contact.getIsChecked()) {
                // The icon follows the state values used in toggleContactChecked: 0 is disabled, 1
                // is checked and 2 is unchecked.
                case 0:
                    holder.checkView.setImageResource(
                            ResourceIds.DrawableRes2.check_box_disabled);
                    holder.checkView.setEnabled(false);
                    break;
                case 1:
                    holder.checkView.setImageResource(
                            ResourceIds.DrawableRes2.check_box_checked);
                    break;
                case 2:
                    holder.checkView.setImageResource(
                            ResourceIds.DrawableRes2.check_box_unchecked);
                    break;
            }
            return view;
        }
    }

    /**
     * Caches one search row's child views so that recycled rows skip findViewById.
     */
    private static class SearchViewHolder {
        ImageView avatarView;
        TextView nameView;
        ImageView checkView;
        TextView labelView;
    }
}
