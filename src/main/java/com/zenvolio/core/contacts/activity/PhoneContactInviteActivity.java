/*
 * Shows the phone's contacts as a letter-grouped list and lets the user tick up to MAX_NUM of them
 * to invite. Contacts load once on a background task into allContacts, grouped by the pinyin
 * initial of each name. Typing in the search box copies matches into filteredContacts and swaps
 * the list to filteredAdapter. Because both lists hold the same Contact2 objects, a tick made in
 * either view shows in the other. The send button builds an SMS text and a comma-joined number
 * list, opens the SMS app once per selected contact, then posts the numbers with the chosen invite
 * power to the server.
 */
package com.zenvolio.core.contacts.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.R;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.contacts.adapter.PhoneContactAdapter;
import com.zenvolio.core.contacts.sync.PhoneContactReader;
import com.zenvolio.core.database.handler.PhoneContactHandler;
import com.zenvolio.core.database.bean.PhoneContact;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.ApiResponse;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.network.restful.api.request.account.InterestScope;
import com.zenvolio.core.network.restful.api.request.account.RolesMobileInviteParam;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.PinyinUtil;
import com.zenvolio.core.util.ScreenUtils;
import com.zenvolio.core.view.dialog.SelectListDialog;
import com.zenvolio.emojilibrary.view.EmojiconTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhoneContactInviteActivity extends TitleBarActivity implements AdapterView.OnItemClickListener{

    /**
     * Order matters twice here: buckets are joined into allContacts in this order, and the letter
     * bar maps its rows onto this array from index 1.
     */
    private static final String[] LETTERS = {"*", "A", "B", "C", "D", "E", "F", "G", "H", "I",
            "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z",
            "#"};
    /**
     * Cap on selected contacts; the button label shows the count out of this value and the toast
     * quotes it.
     */
    private static final int MAX_NUM = 10;

    /**
     * Level sent with the invite; stays 2 when no scope below the user's role type exists.
     */
    private int invitePower = 2;
    private String selectedScope = "";
    /**
     * True while contactAdapter over allContacts backs the list, false while filteredAdapter does;
     * list positions are mapped into the matching list.
     */
    private boolean showingAll = true;

    /**
     * Kept so onDestroy can cancel the load.
     */
    private AsyncTask contactLoadTask;
    private ListView contactListView;
    private PhoneContactAdapter contactAdapter;
    /**
     * Renders filteredContacts without group titles; getItem returns the position itself, not the
     * contact.
     */
    private BaseAdapter filteredAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return filteredContacts.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates only when no recycled row is given; reused rows keep their cached holder.
            if(convertView == null) {
                convertView = layoutInflater.inflate(R.layout.list_item_contact_phone, null);
            }
            ContactViewHolder holder = getViewHolder(convertView);
            Contact2 contact = filteredContacts.get(position);
            holder.titleView.setVisibility(View.GONE);
            holder.nameView.setText(contact.name);
            holder.phoneView.setText(contact.phone);
            // onItemClick finds this checkbox in the clicked row by the phone number tag.
            holder.checkView.setTag(contact.phone);
            if(contact.selected) {
                holder.checkView.setImageResource(R.drawable.check_box_checked);
            }else {
                holder.checkView.setImageResource(R.drawable.check_box_unchecked);
            }
            return convertView;
        }
    };
    private TextView toastTextView;
    private View toastView;
    private EditText searchEditText;
    private Button sendButton;
    private View clearButton;
    private TextView limitTextView;

    private LinearLayout selectedContainer;
    private LinearLayout letterBar;
    private SelectListDialog scopeDialog;

    private View insertSearchView;

    private List<String> scopeNames = new ArrayList<>();
    private List<InterestScope> scopes = new ArrayList<>();
    private ArrayList<Contact2> allContacts = new ArrayList<>();
    private ArrayList<Contact2> filteredContacts = new ArrayList<>();
    /**
     * Insertion order here is the order of the chips and of the names and numbers in the SMS.
     */
    private ArrayList<Contact2> selectedContacts = new ArrayList<>();

    /**
     * Filled on the load task: one list per entry of LETTERS.
     */
    private Map<String, ArrayList<Contact2>> contactsByLetter = new HashMap<>();

    /**
     * Shared row model; the selected flag drives the checkbox image in both list views.
     */
    public class Contact2 {
        public String name;
        public String phone;
        public String letter;
        public boolean selected;
    }

    private static class ContactViewHolder {

        TextView titleView;
        ImageView checkView;
        TextView nameView;
        TextView phoneView;

        public ContactViewHolder(View contactLayout) {
            titleView = (TextView) contactLayout.findViewById(R.id.title_tv);
            checkView = (ImageView) contactLayout.findViewById(R.id.choose_iv);
            nameView = (TextView) contactLayout.findViewById(R.id.contact_name_tv);
            phoneView = (TextView) contactLayout.findViewById(R.id.contact_phone_num_tv);
        }
    }

    /**
     * Caches the holder in the view tag so findViewById runs once per inflated row.
     */
    private ContactViewHolder getViewHolder(View convertView) {
        ContactViewHolder holder = (ContactViewHolder) convertView.getTag();
        if(holder == null) {
            holder = new ContactViewHolder(convertView);
            convertView.setTag(holder);
        }
        return holder;
    }

    private void scrollToLetter(MotionEvent ev) {
        // The bar is split into 27 rows starting at "A"; "*" is never picked
        float pHeight = letterBar.getHeight() / 27.0F;

        // With a bar 540 px high each row is 20 px, so y = 45 gives index 2 and letter LETTERS[3],
        // "C"; y between -20 and 0 truncates to 0 and picks "A".
        int index = (int) (ev.getY()/pHeight);
        if (index >= 0){
            toastTextView.setText(LETTERS[index+1]+"");
            int selectionIndex = indexOfLetter(LETTERS[index + 1] + "");
            // Letters with no contacts in the shown list leave the scroll position unchanged.
            if (selectionIndex != -1) {
                contactListView.setSelection(selectionIndex);
            }
        }
    }

    /**
     * Linear scan of whichever list is shown, returning the first contact with this letter or -1.
     */
    private int indexOfLetter(String letter) {
        ArrayList<Contact2> shownContacts = showingAll ? allContacts : filteredContacts;
        for(Contact2 contact : shownContacts) {
            if(letter.equals(contact.letter)) {
                // The returned position is in the list that backs the adapter currently shown,
                // so it is the first row of that letter's group in that list.
                return shownContacts.indexOf(contact);
            }
        }
        return -1;
    }

    /**
     * contactNames is only displayed; mobiles is what goes to the server once the user confirms.
     */
    private void showSmsDialog(final String contactNames,
                               final String content,final String mobiles) {

        final Dialog dialog = new Dialog(PhoneContactInviteActivity.this,
                R.style.MyDialog);

        View view = layoutInflater.inflate(
                R.layout.dialog_send_sms, null);

        TextView contactsView = (TextView) view.findViewById(R.id.contacts_tv);
        contactsView.setText(contactNames);

        final EditText contentView = (EditText) view
                .findViewById(R.id.content_et);
        contentView.setText(content);

        view.findViewById(R.id.cancel_tv).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
        view.findViewById(R.id.sure_tv).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Reads the edit box at tap time, so any change the user made to the text
                        // is what gets sent.
                        for (Contact2 contact : selectedContacts) {
                            sendSms(contact.phone, contentView.getText().toString());
                        }
                        // The server invite follows the SMS intents, and it also runs when the
                        // user leaves the SMS app without sending.
                        inviteByMobiles(mobiles);
                        dialog.dismiss();
                    }
                });
        dialog.setContentView(view);
        DisplayMetrics dm = CommonUtils.getDisplayMetrics(PhoneContactInviteActivity.this);
        // Dialog width is four fifths of the screen, for example 864 px on a 1080 px wide display.
        dialog.getWindow().setLayout(dm.widthPixels * 4 / 5,
                WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    private void sendSms(String phone,String content) {
        openSmsIntent(phone,content);
    }

    private void initViews() {
        contactListView = (ListView)  findViewById(R.id.invite_listView);
        selectedContainer = (LinearLayout)  findViewById(R.id.layout);
        letterBar = (LinearLayout)  findViewById(R.id.llLetter);

        contactListView.setOnItemClickListener(this);

        toastView = findViewById(R.id.toast_v);
        // Returning true makes the letter overlay swallow touches so they don't reach the list
        // beneath.
        toastView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        toastTextView = (TextView) findViewById(R.id.toast_tv);

        sendButton = (Button) findViewById(R.id.send_sure_btn);
        sendButton.setOnClickListener(this);
        // Starts at zero selected with the button disabled; refreshSelectedViews updates the
        // count.
        sendButton.setText("邀请(" + 0 + "/"+MAX_NUM+")");
        sendButton.setEnabled(false);

        // Keeps only scopes whose level is below the current role's type; the list's order decides
        // the default below.
        List<InterestScope> scopeList = BaseApplication.getCurrentUserRole(interestId).getInterest().getScopes();
        if(scopeList!=null) {
            for (InterestScope scope:scopeList){
                if(scope.getScopeLevel() < BaseApplication.getCurrentUserRole(interestId).getType()){
                    scopes.add(scope);
                }
            }
        }


        limitTextView = (TextView) findViewById(R.id.limit_tv);
        if(scopes != null && scopes.size() > 0) {
            // The last kept scope becomes the default label and invite power.
            selectedScope =  scopes.get(scopes.size()-1).getScope();
            limitTextView.setText(selectedScope);
            invitePower=scopes.get(scopes.size()-1).getScopeLevel();
        }

        // The scope picker appears only for role types above 2 with two or more usable scopes;
        // otherwise the level already set is used.
        if(BaseApplication.getCurrentUserRole(interestId).getType() > 2 ) {
            if(scopes != null && scopes.size() >= 2){
                findViewById(R.id.choose_limit).setVisibility(View.VISIBLE);
            }else {
                findViewById(R.id.choose_limit).setVisibility(View.GONE);
                if (scopes != null && scopes.size() == 1){
                    invitePower = scopes.get(0).getScopeLevel();
                }
            }
        }else {
            findViewById(R.id.choose_limit).setVisibility(View.GONE);
        }

        findViewById(R.id.choose_limit).setOnClickListener(this);

        clearButton = findViewById(R.id.clear_iv);
        clearButton.setOnClickListener(this);

        insertSearchView = findViewById(R.id.insert_search_tv);

        // The view is an AutoCompleteTextView but is used only through EditText methods.
        searchEditText = (AutoCompleteTextView) findViewById(R.id.insert_search_at);
        searchEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                insertSearchView.setVisibility(View.GONE);
                clearButton.setVisibility(View.VISIBLE);
                searchEditText.setCursorVisible(true);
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
                // Any non-empty text rebuilds filteredContacts from scratch; empty text returns to
                // the full grouped list.
                String input = searchEditText.getText().toString();
                if(!TextUtils.isEmpty(input)) {
                    showingAll = false;
                    searchEditText.setCursorVisible(true);
                    clearButton.setVisibility(View.VISIBLE);
                    insertSearchView.setVisibility(View.GONE);
                    filteredContacts.clear();
                    for(Contact2 contact : allContacts) {
                        // Plain case-sensitive substring match on the name, so "an" matches "Dan"
                        // but not "AN"; contacts with no name never match.
                        if(contact.name != null && contact.name.contains(input)) {
                            filteredContacts.add(contact);
                        }
                    }
                    // Setting the adapter again on each keystroke resets the list to its first
                    // row.
                    contactListView.setAdapter(filteredAdapter);
                }else {
                    showingAll = true;
                    clearButton.setVisibility(View.GONE);
                    insertSearchView.setVisibility(View.VISIBLE);
                    searchEditText.setCursorVisible(false);
                    contactListView.setAdapter(contactAdapter);
                }
            }
        });
        // DOWN shows the letter overlay and UP or CANCEL hides it, and each event, MOVE included,
        // also scrolls to the letter under the finger.
        letterBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try{
                    switch (event.getAction()){
                        case MotionEvent.ACTION_UP:
                            toastView.setVisibility(View.GONE);
                            break;
                        case MotionEvent.ACTION_MOVE:
                            break;
                        case MotionEvent.ACTION_DOWN:
                            toastView.setVisibility(View.VISIBLE);
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            toastView.setVisibility(View.GONE);
                            break;
                        default:
                            break;
                    }
                    scrollToLetter(event);
                }catch (Exception e){
                    e.printStackTrace();
                }
                return true;
            }
        });
    }

    /**
     * Only opens the messaging app with the number and body filled in; the user sends the message
     * there.
     */
    private void openSmsIntent(String phone,String content) {
        Uri uri = Uri.parse("smsto:"+phone);
        Intent it = new Intent(Intent.ACTION_SENDTO, uri);
        it.putExtra("sms_body", content);
        startActivity(it);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_manager);

        setTitle2("邀请手机联系人");
        // Views must exist before loading starts, because onPostExecute sets the adapter on
        // contactListView.
        initViews();
        showProgress2();
        loadContacts();
    }

    /**
     * Runs on the task executor from CommonUtils; allContacts and contactsByLetter are written off
     * the UI thread and read once onPostExecute runs.
     */
    private void loadContacts() {
        contactLoadTask = new AsyncTask<Object, Object, ArrayList<Contact2>>() {
            @Override
            protected ArrayList<Contact2> doInBackground(Object... objects) {
                // The stored contact list is used when it has entries; otherwise the device
                // contacts are read and saved for next time.
                List<PhoneContact> contacts = PhoneContactHandler.getPhoneContactList2();
                if(contacts == null || contacts.size() == 0) {
                    contacts = PhoneContactReader.readPhoneContacts(getApplicationContext());
                    PhoneContactHandler.saveAllPhoneContactList2(contacts);
                }
                for(int i = 0; i < LETTERS.length; i++) {
                    contactsByLetter.put(LETTERS[i], new ArrayList<Contact2>());
                }
                for(PhoneContact phoneContact : contacts) {
                    Contact2 contact = new Contact2();
                    contact.name = phoneContact.getName();
                    contact.phone = phoneContact.getPhoneNum();
                    // Bucket key is the first pinyin initial upper-cased; a name starting with a
                    // digit or other symbol yields a key not in LETTERS.
                    contact.letter = PinyinUtil.toPinyinInitials(contact.name).toUpperCase().charAt(0) + "";
                    contact.selected = false;
                    ArrayList<Contact2> letterItems = contactsByLetter.get(contact.letter);
                    // Keys outside LETTERS fall into "#", and the contact's letter is rewritten so
                    // letter-bar lookups find it there.
                    if(letterItems == null) {
                        contact.letter = "#";
                        letterItems = contactsByLetter.get("#");
                        letterItems.add(contact);
                    }else {
                        letterItems.add(contact);
                    }
                }
                // Concatenating buckets in LETTERS order keeps each letter's contacts contiguous,
                // in the order they were read within a bucket.
                for(int i = 0; i < LETTERS.length; i++) {
                    ArrayList<Contact2> tempList = contactsByLetter.get(LETTERS[i]);
                    if(tempList.size() == 0) {
                        continue;
                    }
                    allContacts.addAll(tempList);
                }
                return allContacts;
            }

            @Override
            protected void onPostExecute(ArrayList<Contact2> contactModels) {
                hideProgress();
                // Adapter is built only here, so search or chip taps before loading ends find
                // contactAdapter unset.
                contactAdapter = new PhoneContactAdapter(allContacts, PhoneContactInviteActivity.this);
                contactListView.setAdapter(contactAdapter);
                super.onPostExecute(contactModels);
            }
        };
        CommonUtils.executeAsyncTask(contactLoadTask, new Object[0]);
    }

    @Override
    protected void onDestroy() {
        if(contactLoadTask != null) {
            // Passing true also interrupts the background thread if it is still reading.
            contactLoadTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Contact2 contact;
        // The position refers to whichever list currently backs the ListView.
        if(showingAll) {
            contact = allContacts.get(position);
        }else {
            contact = filteredContacts.get(position);
        }
        ImageView checkBox = (ImageView) view.findViewWithTag(contact.phone);
        // When no view in the row carries this phone tag, the click does nothing.
        if(checkBox != null) {
            if(contact.selected) {
                contact.selected = false;
                selectedContacts.remove(contact);
                if(selectedContacts.size() == 0) {
                    sendButton.setEnabled(false);
                }
                checkBox.setImageResource(R.drawable.check_box_unchecked);
                refreshSelectedViews();
            }else {
                // The eleventh pick is refused with a toast and the contact stays unselected.
                if(selectedContacts.size() < MAX_NUM) {
                    contact.selected = true;
                    selectedContacts.add(contact);
                    if(selectedContacts.size() > 0) {
                        sendButton.setEnabled(true);
                    }
                    checkBox.setImageResource(R.drawable.check_box_checked);
                    refreshSelectedViews();
                }else {
                    CommonUtils.showToast(this,"一次只能邀请"+MAX_NUM+"个朋友");
                }
            }
        }
    }

    /**
     * Rebuilds every chip from selectedContacts each time, so chips always match the selection and
     * its order.
     */
    private void refreshSelectedViews() {
        selectedContainer.removeAllViews();
        for(final Contact2 contact : selectedContacts) {
            EmojiconTextView itemView = new EmojiconTextView(getApplicationContext());
            itemView.setTextColor(getResources().getColor(R.color.white));
            itemView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.new_text_size_small));
            itemView.setGravity(Gravity.CENTER);
            itemView.setSingleLine(true);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping a chip deselects the contact and refreshes the full and filtered
                    // lists so its checkbox clears.
                    contact.selected = false;
                    contactAdapter.notifyDataSetChanged();
                    filteredAdapter.notifyDataSetChanged();
                    selectedContacts.remove(contact);
                    if(selectedContacts.size() == 0) {
                        sendButton.setEnabled(false);
                    }
                    refreshSelectedViews();
                }
            });
            // Padding and left margin are converted from dp so chip spacing scales with screen
            // density.
            int padding = ScreenUtils.dpToPx(3.0F);
            itemView.setPadding(padding, padding, padding, padding);
            itemView.setText(contact.name);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_VERTICAL;
            params.leftMargin = ScreenUtils.dpToPx(5.0F);
            selectedContainer.addView(itemView, params);
        }
        // Label reads the selected count over MAX_NUM, for example 3/10.
        sendButton.setText("邀请(" + selectedContacts.size() + "/"+MAX_NUM+")");
    }

    @Override
    public void onClick(View v) {

        if(v.getId() == R.id.choose_limit){
            // Names are built once and stay index-aligned with scopes, so a dialog position maps
            // straight to its scope level.
            if(scopeNames.size() ==0) {
                for (InterestScope scope:scopes){
                    scopeNames.add(scope.getScope());
                }
            }

            scopeDialog = new SelectListDialog().create(this);
            scopeDialog.setTitle("选择权限");
            scopeDialog.setChooses(scopeNames);
            scopeDialog.setChoose(selectedScope);
            scopeDialog.setItemClick(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    selectedScope =  scopeNames.get(position);
                    scopeDialog.setChoose(selectedScope);
                    // The same position indexes scopes because scopeNames was built from it in
                    // order.
                    invitePower = scopes.get(position).getScopeLevel();
                    limitTextView.setText(selectedScope);
                    scopeDialog.dismiss();
                }
            });
        }else if(v.getId() == R.id.send_sure_btn) {
            // The button is already disabled at zero selections; this check still guards the
            // click.
            if (selectedContacts.size() == 0) {
                CommonUtils.showToast(getApplicationContext(), "请选择好友");
                return;
            }

            String contactNames = "";
            String mobiles = "";
            // Builds names and numbers in selection order, each followed by a comma.
            for (Contact2 contact : selectedContacts) {
                contactNames =contactNames+ contact.name + ",";
                mobiles = mobiles + contact.phone+",";
            }
            // For Ann and Bob with numbers 111 and 222 this gives "Ann,Bob;" and "111,222".
            contactNames = contactNames.substring(0, contactNames.length() - 1) + ";";
            mobiles = mobiles.substring(0,mobiles.length()-1);
            String downUrl = "http://m.appsite.example/down.html?";
            String content ="";
            // The message wording and the download link's query depend on which app build is
            // running.
            if (CommonUtils.isCompanyApp(this)) {
                content = "我定制了一款名字为"
                        + getString(R.string.app_name)
                        + "的APP，下载地址" + downUrl
                        + "channel=company"+"&iid=" + CommonUtils.getInterestId(this)+"," + "赶紧下载一起玩。" ;
            } else {
                content = "我在" + getString(R.string.app_name) + "的"
                        + BaseApplication.getCurrentUserRole(interestId).getInterestName()+"社团"
                        + "，下载" + getString(R.string.app_name) + "用手机号码注册，就可以找到我。APP下载地址" + downUrl +
                        "from=app";
            }
            showSmsDialog(contactNames,content,mobiles);
        }else if(v.getId() == R.id.clear_iv) {
            // Emptying the text fires afterTextChanged, which restores the full list and hides the
            // clear button.
            searchEditText.setText("");
        }else super.onClick(v);
    }

    /**
     * Sends the comma-separated numbers and the current invitePower with the user's access token.
     */
    private void inviteByMobiles(String mobiles) {
        RolesMobileInviteParam request = new RolesMobileInviteParam(BaseApplication.getAccessToken());
        request.setApiMobiles(mobiles);
        request.setApiInvitePower(invitePower);
        sendRequest(new ApiRequest(request, new MyResponseListener(this){
            @Override
            public void onResponse(Object response) {
                ApiResponse res = (ApiResponse) response;
                super.onResponse(res);
                // Only a successful response shows the toast; other results and errors are left to
                // the base listeners.
                if(res.isSuccess()) {
                    CommonUtils.showToast(PhoneContactInviteActivity.this, "邀请成功");
                }
            }
        }, new MyResponseErrorListener(this){
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
            }
        }));
    }
}
