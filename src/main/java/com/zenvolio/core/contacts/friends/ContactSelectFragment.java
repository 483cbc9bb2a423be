/*
 * Lets the user pick contacts from a list sectioned by letter, with a name search and a row of
 * chips showing the current picks, then acts on the picks according to the inherited mode.
 * onActivityCreated binds the views, wires the letter bar and creates one bucket per letter before
 * a background task loads the contacts. That task marks each contact as unselectable, picked or
 * free for the mode and merges the buckets into allContacts in letters order. List taps and chip
 * taps both change a contact's isChecked state and the shared selectedContacts list, after which
 * refreshSelected redraws the chips and the confirm button. Search filters allContacts off the
 * main thread and swaps the adapter's list, and clearing the text restores the full list.
 */
package com.zenvolio.core.contacts.friends;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.ResourceIds;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.EmptyViewFactory;
import com.zenvolio.core.util.ScreenUtils;
import com.zenvolio.core.chat.activity.ChatActivity;
import com.zenvolio.core.chat.bean.GroupChatMember;
import com.zenvolio.core.contacts.adapter.ContactListAdapter;
import com.zenvolio.core.database.handler.ContactHandler;
import com.zenvolio.core.database.bean.ApplyFriend;
import com.zenvolio.core.database.bean.Contact;
import com.zenvolio.emojilibrary.view.EmojiconTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ContactSelectFragment extends BaseContactSendFragment {
    private TextView searchHint;
    /**
     * Latest filtered list; it is replaced with a fresh list on every text change and filled only
     * when a search result is applied.
     */
    private List<Contact> searchResults = new ArrayList<>();
    private TextView letterToast;
    private HorizontalScrollView selectedScroll;
    private AutoCompleteTextView searchInput;
    private Button confirmButton;
    private ImageView clearIcon;
    private ListView contactList;
    private LinearLayout selectedContainer;
    private View letterBar;
    /**
     * True while the search box holds text; a pick made during a search clears the search.
     */
    private boolean searching;
    private AsyncTask loadTask;
    /**
     * Every loaded contact, grouped by letter in the order of letters; findTitlePosition and
     * search both read it, so its order fixes the section jump targets.
     */
    private List<Contact> allContacts = new ArrayList<>();
    private ContactListAdapter adapter;
    /**
     * One bucket per entry of letters, filled on the load thread; a title that matches no key
     * falls into "#".
     */
    private HashMap<String, ArrayList<Contact>> letterGroups = new HashMap<>();
    /**
     * 28 section keys whose order sets the list order, "*" first and "#" last; the letter bar only
     * ever maps touches to entries 1 to 27, so "*" is never a jump target.
     */
    private String[] letters = new String[]{"*", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The item comes from the adapter, so during a search the position indexes the
            // filtered list rather than allContacts.
            Contact contact = (Contact) parent.getAdapter().getItem(position);
            // check state: 0 = cannot be selected, 1 = selected, 2 = not selected
            if (contact.getIsChecked() != 0) {
                // Takes the row's check image by the contact id used as a view tag, so the icon
                // can change without rebinding the whole list.
                ImageView check_iv = (ImageView) parent.findViewWithTag(contact.getId());
                int resId = ResourceIds.DrawableRes2.check_box_unchecked;
                switch (contact.getIsChecked()) {
                    case 1:
                        selectedContacts.remove(contact);
                        resId = ResourceIds.DrawableRes2.check_box_unchecked;
                        contact.setIsChecked(2);
                        break;

                    case 2:
                        // from serves as the cap on picks: with from at 10 and 10 already picked,
                        // the toast appears and the method returns with nothing changed.
                        if (selectedContacts.size() >= from) {
                            if (mode == 102) {
                                CommonUtils.showToast(activity.getApplicationContext(), "最多选择10个人");
                            } else if (mode == 104) {
                                if (from == 10) {
                                    CommonUtils.showToast(activity.getApplicationContext(), "邀请人数不能超过10个人");
                                } else {
                                    CommonUtils.showToast(activity.getApplicationContext(), "您的圈子人数已到达上限");
                                }
                            } else {
                                CommonUtils.showToast(activity.getApplicationContext(), "您的群聊人数已到达上限");
                            }
                            return;
                        }
                        selectedContacts.add(contact);
                        resId = ResourceIds.DrawableRes2.check_box_checked;
                        contact.setIsChecked(1);
                        break;
                }

                check_iv.setImageResource(resId);
                // Runs for both cases so the chips and the count on the button always match
                // selectedContacts.
                refreshSelected(selectedContacts);
                if (searching) {
                    // Clearing the text fires onTextChanged with empty text, which puts the full
                    // list back and hides the keyboard.
                    clearSearchText();
                }
            }
        }
    };

    /**
     * Maps the touch height on the letter bar to a section and jumps the list to its first row.
     */
    private void selectByLetter(MotionEvent event) {
        // the letter bar is split into 27 equal slots
        int index = (int) (event.getY() / (letterBar.getHeight() / 27f));
        // A touch up to one slot above the bar still truncates to 0 ("A"); anything higher gives a
        // negative index and is ignored, while a touch below the bar gives an index past the
        // array, whose exception the touch listener's catch absorbs.
        if (index >= 0) {
            letterToast.setText(letters[index + 1] + "");
            int position = findTitlePosition(letters[index + 1] + "");
            // A letter with no contacts has no title row, so the list stays where it is.
            if (position != -1) {
                contactList.setSelection(position);
            }
        }
    }

    @Override
    protected void refreshView() {
        confirmButton.setEnabled(true);
    }

    /**
     * Rebuilds the chip row and the confirm button from the given list; each chip removes its
     * contact when tapped.
     */
    private void refreshSelected(List<Contact> selectedContacts) {
        if (selectedContacts.size() <= 0) {
            confirmButton.setEnabled(false);
        } else {
            confirmButton.setEnabled(true);
        }
        confirmButton.setText("确定" + " ( " + selectedContacts.size() + " )");
        // In mode 102 the button stays enabled even with nothing picked, so an empty selection can
        // still be confirmed.
        if (mode == 102) {
            confirmButton.setEnabled(true);
        }

        // Chips are rebuilt from scratch each time, so their order always follows
        // selectedContacts.
        selectedContainer.removeAllViews();
        for (int i = 0; i < selectedContacts.size(); i++) {
            final Contact contact = selectedContacts.get(i);
            EmojiconTextView tv = new EmojiconTextView(activity.getApplicationContext());
            tv.setTextColor(getResources().getColor(ResourceIds.ColorRes2.white));
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(ResourceIds.Dimens.new_text_size_small));
            tv.setGravity(Gravity.CENTER);
            tv.setSingleLine(true);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    contact.setIsChecked(2);
                    ContactSelectFragment.this.selectedContacts.remove(contact);
                    refreshSelected(ContactSelectFragment.this.selectedContacts);
                    // The chip changes only the model, so the list must be redrawn for the row's
                    // checkbox to show unchecked.
                    adapter.notifyDataSetChanged();
                }
            });
            int pandding = ScreenUtils.dpToPx(3.0F);
            tv.setPadding(pandding, pandding, pandding, pandding);
            tv.setText(contact.getNickename());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_VERTICAL;
            params.leftMargin = ScreenUtils.dpToPx(5.0F);

            selectedContainer.addView(tv, params);
        }

        // Jumps to the far right, then a smooth scroll after 5 ms runs once the new chips are laid
        // out, so the newest chip ends up visible.
        selectedScroll.scrollTo(ScreenUtils.getScreenSize(activity)[0], 0);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                selectedScroll.smoothScrollTo(selectedScroll.getChildAt(0).getRight(), 0);
            }
        }, 5);
    }

    /**
     * Returns the index in allContacts of the first contact with the given title, which is the
     * start of that letter's section, or -1 if there is none.
     */
    private int findTitlePosition(String title) {
        for (Contact contact : allContacts) {
            if (title.equals(contact.getTitle())) {
                return allContacts.indexOf(contact);
            }
        }
        return -1;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        // The order matters: loadContacts needs every letter bucket in place, and its result is
        // applied to the list view found here.
        initViews();
        initListeners();
        initLetterGroups();
    }

    private void initViews() {
        letterBar = rootView.findViewById(ResourceIds.Id.llLetter);
        letterToast = (TextView) rootView.findViewById(ResourceIds.Id.toast_tv);
        contactList = (ListView) rootView.findViewById(ResourceIds.Id.section_list_view);

        searchHint = (TextView) rootView.findViewById(ResourceIds.Id.club_search_tv);

        clearIcon = (ImageView) rootView.findViewById(ResourceIds.Id.clear_iv);
        // The no-friends view is added next to the list in its RelativeLayout parent; the cast
        // assumes the layout nests the list that way.
        final View emptyView = EmptyViewFactory.createEmptyView(layoutInflater, ResourceIds.DrawableRes2.empty_ic_find, "你还没有添加任何好友");
        ((RelativeLayout) contactList.getParent()).addView(emptyView);
        contactList.setEmptyView(emptyView);
        // The params are read after addView so they are the RelativeLayout type that the parent
        // assigned.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) emptyView.getLayoutParams();
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        emptyView.setLayoutParams(layoutParams);

        selectedContainer = (LinearLayout) rootView.findViewById(ResourceIds.Id.llSelectedContacts);
        selectedScroll = (HorizontalScrollView) rootView.findViewById(ResourceIds.Id.horizontalScrollView);
        confirmButton = (Button) rootView.findViewById(ResourceIds.Id.btnConfirm);
        confirmButton.setEnabled(false);
        clearIcon.setOnClickListener(this);

        searchInput = (AutoCompleteTextView) rootView.findViewById(ResourceIds.Id.club_search_at);
        // Hides the hint and clear icon on touch; returning false lets the field still take focus
        // and open the keyboard.
        searchInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                clearIcon.setVisibility(View.GONE);
                searchHint.setVisibility(View.GONE);
                searchInput.setCursorVisible(true);
                return false;
            }
        });
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(final CharSequence s, int start, int before, int count) {
                // A new list per keystroke, so a task that is still running never writes into the
                // list the adapter currently shows.
                searchResults = new ArrayList<>();
                if (TextUtils.isEmpty(s)) {
                    contactList.setEmptyView(emptyView);
                    if (adapter != null) {
                        adapter.setContacts(allContacts);
                    }

                    searchInput.setCursorVisible(false);
                    clearIcon.setVisibility(View.GONE);
                    searchHint.setVisibility(View.VISIBLE);
                    searching = false;
                    CommonUtils.hideSoftKeyboard(activity);
                } else {
                    searching = true;
                    // A blank empty view stands in during a search, so finding no matches doesn't
                    // show the no-friends message.
                    contactList.setEmptyView(new View(activity));
                    searchHint.setVisibility(View.GONE);

                    searchInput.setCursorVisible(true);
                    clearIcon.setVisibility(View.VISIBLE);
                    // Before the load finishes the adapter is null, so typing early filters
                    // nothing.
                    if (allContacts != null && adapter != null) {
                        final String query = s.toString();
                        final List<Contact> results = new ArrayList<>();
                        CommonUtils.executeTask(new AsyncTask<Void, Void, Void>() {
                            @Override
                            protected void onPreExecute() {
                                super.onPreExecute();
                                activity.showProgress2();
                            }

                            @Override
                            protected Void doInBackground(Void... params) {
                                // Plain substring match on the nickname, case-sensitive, over the
                                // full list rather than the previous results.
                                for (Contact contact : allContacts) {
                                    if (contact.getNickename().contains(query)) {
                                        results.add(contact);
                                    }
                                }
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void aVoid) {
                                super.onPostExecute(aVoid);
                                activity.dismissProgress();
                                // Keystrokes can start overlapping tasks; only the one whose query
                                // still equals the text in the box updates the list, so stale
                                // results are dropped.
                                if (query.equals(searchInput.getText().toString())) {
                                    searchResults = results;
                                    adapter.setContacts(searchResults);
                                }
                            }
                        }, new Void[0]);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void initListeners() {
        confirmButton.setOnClickListener(this);
        letterBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                try {
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            letterToast.setVisibility(View.VISIBLE);
                            break;

                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP:
                            letterToast.setVisibility(View.GONE);
                            break;
                    }
                    // Runs for every action, including moves, so dragging along the bar keeps
                    // jumping between sections.
                    selectByLetter(motionEvent);
                } catch (Exception e) {
                }
                // Always consumes the event so the bar keeps getting the rest of the gesture.
                return true;
            }
        });
    }

    /**
     * Puts an empty bucket under every letter before loading, so the "#" fallback in loadContacts
     * always has a bucket to use.
     */
    private void initLetterGroups() {
        for (int i = 0; i < letters.length; i++) {
            letterGroups.put(letters[i], new ArrayList<Contact>());
        }
        loadContacts();
    }

    private void loadContacts() {
        loadTask = new AsyncTask<Object, Void, List<Contact>>() {
            @Override
            protected List<Contact> doInBackground(Object... params) {
                List<Contact> contacts = ContactHandler.getInstance().getContacts(BaseApplication.getCurrentUserRole(activity.getRoleKey()).getId());
                if (contacts != null) {
                    for (int i = 0; i < contacts.size(); i++) {
                        Contact contact = contacts.get(i);
                        // Every contact starts as free (2); only the mode can turn it into
                        // unselectable (0) or already picked (1).
                        contact.setIsChecked(2);
                        switch (mode) {
                            case 100:
                                // Mode 100 locks the single contact held by the base fragment.
                                if (contact.getId() == ContactSelectFragment.this.contact.getId()) {
                                    contact.setIsChecked(0);
                                }
                                break;

                            case 101:
                                // Mode 101 locks anyone whose id matches a member's rid.
                                for (GroupChatMember member : groupMembers) {
                                    if (contact.getId() == member.rid) {
                                        contact.setIsChecked(0);
                                        break;
                                    }
                                }
                                break;

                            case 102:
                                // Mode 102 starts with the given contacts already picked and adds
                                // them to selectedContacts, so the chips show them once loading
                                // ends.
                                for (Contact m : ContactSelectFragment.this.contacts) {
                                    if (contact.getId() == m.getId()) {
                                        contact.setIsChecked(1);
                                        selectedContacts.add(contact);
                                        break;
                                    }
                                }
                                break;
                            case 104:
                                // Mode 104 locks every contact whose id is in ids.
                                for (Long id : ids) {
                                    if (contact.getId() == id) {
                                        contact.setIsChecked(0);
                                        break;
                                    }
                                }
                                break;
                        }

                        ArrayList<Contact> contactGroup = letterGroups.get(contact.getTitle());
                        if (contactGroup == null) {
                            contactGroup = letterGroups.get("#");
                        }
                        contactGroup.add(contact);

                    }
                }
                return contacts;
            }

            @Override
            protected void onPostExecute(List<Contact> contacts) {
                if (contacts != null) {
                    // Merging the buckets in letters order is what makes allContacts sorted by
                    // section, with "#" last.
                    for (int i = 0; i < letters.length; i++) {
                        ArrayList<Contact> groupContacts = letterGroups.get(letters[i]);
                        if (groupContacts.size() > 0) {
                            allContacts.addAll(groupContacts);
                        }
                    }
                    adapter = new ContactListAdapter(activity, activity.getLayoutInflater(), allContacts, true);
                    contactList.setAdapter(adapter);
                    // The click listener is attached only after the adapter is set, so no tap can
                    // reach an item before the load ends.
                    contactList.setOnItemClickListener(itemClickListener);
                    if (mode == 102) {
                        // Only mode 102 can have picks at this point, so only it needs the chips
                        // drawn now.
                        refreshSelected(selectedContacts);
                    }
                }
            }
        };
        CommonUtils.executeTask(loadTask, new Object[0]);
    }

    private void clearSearchText() {
        searchInput.setText("");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == ResourceIds.Id.btnConfirm) {
            switch (mode) {
                case 100:
                    // Each confirm path except 104 disables the button first, so repeated taps
                    // don't run the action twice.
                    confirmButton.setEnabled(false);
                    createGroupAndOpenChat();
                    break;

                case 101:
                    confirmButton.setEnabled(false);
                    addGroupMembers();
                    break;

                case 102:
                    confirmButton.setEnabled(false);
                    finishWithSelection();
                    break;

                case 103:
                    confirmButton.setEnabled(false);
                    // Exactly one pick opens a chat with that contact and closes this screen; two
                    // or more, or none, go through createGroupAndOpenChat.
                    if (selectedContacts.size() == 1) {
                        Intent intent = new Intent(activity, ChatActivity.class);
                        intent.putExtra("from", 1);
                        intent.putExtra("contact", selectedContacts.get(0));
                        intent.putExtra("type", 1);
                        startActivity(intent);
                        activity.finish();
                    } else {
                        createGroupAndOpenChat();
                    }
                    break;

                case 104:
                    inviteMembers();
                    break;
            }

        } else if (id == ResourceIds.Id.clear_iv) {
            // Clearing the text runs the empty branch of onTextChanged, which brings back the full
            // list.
            searchInput.setText("");
        }
    }

    @Override
    public void onContactChanged(int operate, Contact contact) {

    }

    @Override
    public void onFriendChanged(ApplyFriend friend) {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only inflates the layout here; the views are looked up later in onActivityCreated
        // through rootView.
        rootView = inflater.inflate(ResourceIds.LayoutRes.activity_select_contacts, container, false);
        return rootView;
    }

    @Override
    public void onDestroy() {
        if (loadTask != null) {
            // Cancels the load so that it stops; its result is then not delivered to the views of
            // a fragment that is gone.
            loadTask.cancel(true);
        }
        super.onDestroy();
    }
}
