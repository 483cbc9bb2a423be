/*
 * Shows the user's phone contacts that match app accounts and lets them send friend requests. On
 * first entry, or when the signed-in user differs from the one stored after the last successful
 * upload, a background task gets contacts from the local store (reading the device only when the
 * store is empty), uploads numbers and names, and then fetches the matched list; otherwise it
 * fetches the list directly. Fetched entries are kept in allContacts, and shownContacts is the
 * filtered copy the adapter draws. Row buttons and row taps record selectedPosition before opening
 * another screen, and onActivityResult uses it to update that entry.
 */
package com.zenvolio.core.contacts.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.ResourceIds;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.contacts.bean.LocalUserContacts;
import com.zenvolio.core.contacts.sync.PhoneContactReader;
import com.zenvolio.core.database.bean.PhoneContact;
import com.zenvolio.core.database.handler.PhoneContactHandler;
import com.zenvolio.core.image.glide.transform.GlideCircleTransform;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.network.restful.api.request.account.FriendsApplyParam;
import com.zenvolio.core.network.restful.api.request.account.FriendsApplyResponse;
import com.zenvolio.core.network.restful.api.request.account.UserContacts;
import com.zenvolio.core.network.restful.api.request.account.UsersContactsListParam;
import com.zenvolio.core.network.restful.api.request.account.UsersContactsListResponse;
import com.zenvolio.core.network.restful.api.request.account.UsersContactsUploadParam;
import com.zenvolio.core.network.restful.api.request.account.UsersContactsUploadResponse;
import com.zenvolio.core.util.BroadcastSender;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.EmptyViewFactory;
import com.zenvolio.core.util.GsonUtil;
import com.zenvolio.core.util.PrefsUtil;
import com.zenvolio.core.role.RoleIntentFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * 首次进入时读取并上传手机通讯录，再从服务器拉取通讯录联系人列表，可申请添加好友
 */

public class PhoneContactsAddActivity extends TitleBarActivity {
    private ListView listView;
    /**
     * Holds the same LocalUserContacts objects as allContacts, either all of them or those
     * matching the search text, so a state change made through one list is seen in the other.
     */
    private ArrayList<LocalUserContacts> shownContacts = new ArrayList<>();//需要显示的通讯录联系人
    /**
     * Renders shownContacts; each row's button has one of three states, in priority order: friend,
     * waiting for verification, or addable.
     */
    private BaseAdapter contactsAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return shownContacts.size();
        }

        @Override
        public Object getItem(int position) {
            return shownContacts.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are just positions, so they change whenever the search filter changes the list.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Recycled rows skip inflation; the holder cached in the row's tag is reused
                // below.
                convertView = layoutInflater.inflate(ResourceIds.LayoutRes.list_item_contact_add, null);
            }
            // The row's own tag holds the ViewHolder, while the add button's tag holds the role
            // id, so the two tags never collide.
            ViewHolder viewHolder = getViewHolder(convertView);
            final LocalUserContacts contacts = shownContacts.get(position);
            Glide.with(PhoneContactsAddActivity.this).load(CommonUtils.getAvatarUrl(contacts.getHeadImg(),
                    getResources().getDimensionPixelSize(ResourceIds.Dimens.avatar_size_normal),
                    getResources().getDimensionPixelSize(ResourceIds.Dimens.avatar_size_normal))).
                    placeholder(ResourceIds.DrawableRes2.placeholder_avatar144)
                    .bitmapTransform(new GlideCircleTransform(PhoneContactsAddActivity.this)).into(viewHolder.avatarIv);
            viewHolder.nicknameTv.setText(contacts.getContactsName());
            // isFriend is checked before isWait, so an entry that is both shows "已添加".
            if (contacts.isFriend()) {
                viewHolder.addContactTv.setTextColor(getResources().getColor(ResourceIds.ColorRes2.navigation_text_disabled));
                viewHolder.addContactTv.setBackgroundColor(getResources().getColor(ResourceIds.ColorRes2.transparent));
                viewHolder.addContactTv.setText("已添加");
                viewHolder.addContactTv.setEnabled(false);
            } else {
                if (contacts.isWait) {
                    viewHolder.addContactTv.setTextColor(getResources().getColor(ResourceIds.ColorRes2.navigation_text_disabled));
                    viewHolder.addContactTv.setBackgroundColor(getResources().getColor(ResourceIds.ColorRes2.transparent));
                    viewHolder.addContactTv.setText("等待验证");
                    viewHolder.addContactTv.setEnabled(false);
                } else {
                    viewHolder.addContactTv.setTextColor(getResources().getColor(ResourceIds.ColorRes2.blue));
                    viewHolder.addContactTv.setBackgroundResource(ResourceIds.DrawableRes2.skin_btn_blue_selector2);
                    viewHolder.addContactTv.setText("添加");
                    viewHolder.addContactTv.setEnabled(true);
                }
            }
            viewHolder.addContactTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Followers get a friend request straight away with an empty message; everyone
                    // else goes through the verification screen first, whose result arrives under
                    // request code 100.
                    if (contacts.isFollower()) {
                        addFriend(contacts);
                    } else {
                        // Saved so onActivityResult knows which entry to mark as waiting when the
                        // verification screen returns RESULT_OK.
                        selectedPosition = position;
                        //好友验证界面
                        Intent intent = new Intent(PhoneContactsAddActivity.this, FriendApplyVerifyActivity.class);
                        intent.putExtra("role_id", contacts.getRid());
                        startActivityForResult(intent, 100);
                    }
                }
            });
            // addFriend finds this button with findViewWithTag and the role id, so the tag must be
            // reset on every bind or a recycled row would keep the old contact's id.
            viewHolder.addContactTv.setTag(contacts.getRid());
            viewHolder.nameTv.setText(getString(ResourceIds.StringRes.app_name) + ":");
            viewHolder.nameTv.append(contacts.getNickname());
            return convertView;
        }
    };

    /**
     * Caches the four row views so findViewById runs only once per inflated row.
     */
    private static class ViewHolder {
        ImageView avatarIv;
        TextView nicknameTv;
        TextView nameTv;
        TextView addContactTv;
        public ViewHolder(View view) {
            nameTv = view.findViewById(ResourceIds.Id.name_tv);
            avatarIv = view.findViewById(ResourceIds.Id.avatar_iv);
            nicknameTv = view.findViewById(ResourceIds.Id.nickname_tv);
            addContactTv = view.findViewById(ResourceIds.Id.add_contact_tv);
        }
    }

    /**
     * Builds and stores the holder on first use of a row view; later binds of the same view read
     * it back from the tag.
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
     * Shared between button clicks (request 100) and row clicks (request 101); it indexes
     * shownContacts as it was when the other screen was opened.
     */
    private int selectedPosition;
    /**
     * Full server list in display order: non-friends first, friends after.
     */
    private ArrayList<LocalUserContacts> allContacts = new ArrayList<>();
    private ImageView clearIv;
    private TextView searchHintTv;
    private AutoCompleteTextView searchEdit;

    private void loadContacts() {
        // The device id is sent with the fetch, as it is with the upload.
        String strIMEI = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        UsersContactsListParam param = new UsersContactsListParam(BaseApplication.getAccessToken());
        param.setApiImei(strIMEI);
        ApiRequest request = new ApiRequest(param, new MyResponseListener(this) {
            @Override
            public void onResponse(Object response) {
                onContactsListResponse((UsersContactsListResponse) response);
            }

            public void onContactsListResponse(UsersContactsListResponse response) {
                super.onResponse(response);
                hideProgress();
                // A failed response or a null list leaves both lists empty, so the list view shows
                // the invite empty view.
                if (response.isSuccess() && response.getContacts() != null) {
                    for (UserContacts contacts : response.getContacts()) {
                        // Copies each server entry into the local subclass by a JSON round trip,
                        // so only fields that serialize under matching names carry over.
                        LocalUserContacts localUserContacts = GsonUtil.gson.fromJson(GsonUtil.gson.toJson(contacts), LocalUserContacts.class);
                        // Non-friends are inserted at index 0 and friends appended, which also
                        // reverses the order of non-friends. For example, server order A(friend),
                        // B, C(friend), D gives D, B, A, C.
                        if (localUserContacts.isFriend()) {
                            allContacts.add(localUserContacts);
                        } else {
                            allContacts.add(0, localUserContacts);
                        }
                    }
                    // Appends without clearing first, so it relies on this fetch running once per
                    // screen.
                    shownContacts.addAll(allContacts);
                    contactsAdapter.notifyDataSetChanged();
                }
            }
        }, new MyResponseErrorListener(this) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                hideProgress();
            }
        });
        sendRequestWithProgress(request, false);
    }

    /**
     * Sends a friend request with an empty message for a contact that is already a follower.
     */
    private void addFriend(final UserContacts contact) {
        FriendsApplyParam param = new FriendsApplyParam(BaseApplication.getAccessToken());
        param.setApiMessage("");
        param.setApiApplyId(contact.getRid());
        ApiRequest request = new ApiRequest(param, new MyResponseListener(this) {
            @Override
            public void onResponse(Object response) {
                onFriendsApplyResponse((FriendsApplyResponse) response);
            }

            public void onFriendsApplyResponse(FriendsApplyResponse response) {
                super.onResponse(response);
                if (response.isSuccess()) {
                    // Looks up the button before changing the model; the lookup returns null when
                    // the row has scrolled off screen.
                    TextView textView = (TextView) listView.findViewWithTag(contact.getRid());
                    // This is the same object held in both lists, so later rebinds and search
                    // filtering show it as added.
                    contact.setFriend(true);
                    // 该行已滑出屏幕时找不到按钮，重新显示时由 isFriend() 决定状态
                    if (textView != null) {
                        textView.setText("已添加");
                        textView.setEnabled(false);
                        // A transparent background, matching the "already added" state drawn in
                        // getView.
                        textView.setBackgroundColor(Color.TRANSPARENT);
                        // Changing the visible button directly avoids rebinding the whole list.
                        textView.setTextColor(getResources().getColor(ResourceIds.ColorRes2.navigation_text_disabled));
                    }
                    BroadcastSender.sendProfileUpdate();
                    // Only a successful response reaches this toast; a response that is not
                    // successful leaves the row unchanged and shows no message.
                    CommonUtils.showToast(PhoneContactsAddActivity.this, "添加好友成功");
                }
            }
        }, new MyResponseErrorListener(this) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                CommonUtils.showToast(PhoneContactsAddActivity.this, "好友申请发送失败");
            }
        });
        sendRequest(request);
    }

    /**
     * Kept only so onDestroy can cancel it; cancel(true) stops onPostExecute from running, so no
     * upload starts after the screen is gone.
     */
    private AsyncTask loadTask;

    /**
     * Joins numbers and names into two comma-separated strings, each with a trailing comma. For
     * example, numbers " 138 " and "139" become "138,139,"; only the numbers are trimmed. An empty
     * list sends two empty strings.
     */
    private void uploadContacts(List<PhoneContact> phoneContacts) {
        String strIMEI = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        String mobiles = "";
        String contactsNames = "";
        for (PhoneContact phoneContact : phoneContacts) {
            mobiles += phoneContact.getPhoneNum().trim() + ",";
            contactsNames += phoneContact.getName() + ",";
        }
        UsersContactsUploadParam param = new UsersContactsUploadParam(BaseApplication.getAccessToken());
        param.setApiImei(strIMEI);
        param.setApiMobiles(mobiles);
        param.setApiContactsNames(contactsNames);
        ApiRequest request = new ApiRequest(param, new MyResponseListener(this) {
            @Override
            public void onResponse(Object response) {
                onUploadResponse((UsersContactsUploadResponse) response);
            }

            public void onUploadResponse(UsersContactsUploadResponse response) {
                super.onResponse(response);
                if (response.isSuccess()) {
                    // Storing the user id marks this account as uploaded. A failed upload leaves
                    // it unset, so the next visit uploads again even though the first-read flag is
                    // already false.
                    PrefsUtil.putLong2("last_uid", BaseApplication.getUserId());
                }
                // The contact list is fetched after the upload returns, whether or not it succeeded.
                loadContacts();
            }
        }, new MyResponseErrorListener(this) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                // A network error also goes on to the list fetch, so the screen still loads
                // whatever the server already has.
                loadContacts();
            }
        });
        sendRequestWithProgress(request, false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 100 is the verification screen opened from a row button; 101 is the profile screen
        // opened by tapping a row.
        switch (requestCode) {
            case 100://好友验证页面
                if (resultCode == RESULT_OK) {
                    // The request was sent from the verification screen, so the button switches to
                    // "等待验证" on the next bind.
                    shownContacts.get(selectedPosition).isWait = true;
                    contactsAdapter.notifyDataSetChanged();
                }
                break;
            case 101:
                if (resultCode == RESULT_OK) {
                    // A missing extra reads as 0, and any type other than 1 or 2 leaves the entry
                    // unchanged.
                    int type = data.getIntExtra("type", 0);
                    if (type == 1) {//已添加好友
                        shownContacts.get(selectedPosition).setFriend(true);
                        contactsAdapter.notifyDataSetChanged();
                    } else if (type == 2) {//等待验证
                        shownContacts.get(selectedPosition).isWait = true;
                        contactsAdapter.notifyDataSetChanged();
                    }
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == ResourceIds.Id.clear_iv) {
            // Clearing the text runs afterTextChanged's empty branch, which restores the full list
            // and hides this icon.
            searchEdit.setText("");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.LayoutRes.activity_select_phone_contacts);
        setTitle2("添加手机联系人");
        clearIv = findViewById(ResourceIds.Id.clear_iv);
        listView = findViewById(ResourceIds.Id.listViewAddPhone);
        searchHintTv = findViewById(ResourceIds.Id.insert_search_tv);
        searchEdit = findViewById(ResourceIds.Id.insert_search_at);
        // Shown whenever the adapter has no rows, whether nothing matched on the server or the
        // search found nothing. Its button opens the invite screen.
        View emptyView = EmptyViewFactory.createEmptyView(layoutInflater, ResourceIds.DrawableRes2.empty_ic_find, "手机通讯录中的朋友没有加入当前App，去邀请他加入吧", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PhoneContactsAddActivity.this, PhoneContactInviteActivity.class);
                startActivity(intent);
            }
        }, "邀请");
        ((ViewGroup) listView.getParent()).addView(emptyView);
        // The empty view must already be in the view tree, which is why it is added to the list's
        // parent first.
        listView.setEmptyView(emptyView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stored for the request code 101 result, which can mark the entry as friend or
                // waiting.
                selectedPosition = position;
                Intent intent = RoleIntentFactory.createRoleIntent(PhoneContactsAddActivity.this,shownContacts.get(position).getRid(), false, 1);
                startActivityForResult(intent, 101);
            }
        });
        listView.setAdapter(contactsAdapter);
        clearIv.setOnClickListener(this);
        searchEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the box hides the hint and shows the cursor and clear icon before any
                // text is typed.
                searchHintTv.setVisibility(View.GONE);
                clearIv.setVisibility(View.VISIBLE);
                searchEdit.setCursorVisible(true);
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Each edit rebuilds shownContacts from allContacts, never from the previous
                // filter result, so deleting characters widens the match again.
                String searchKeyword = searchEdit.getText().toString();
                if (!TextUtils.isEmpty(searchKeyword)) {
                    searchEdit.setCursorVisible(true);
                    clearIv.setVisibility(View.VISIBLE);
                    searchHintTv.setVisibility(View.GONE);
                    List<LocalUserContacts> list = new ArrayList<>();
                    for (LocalUserContacts contacts : allContacts) {
                        // A case-sensitive substring match on the address-book name only. For
                        // example, "张" matches both "张三" and "小张" but not the app nickname.
                        if (contacts.getContactsName().contains(searchKeyword)) {
                            list.add(contacts);
                        }
                    }
                    shownContacts.clear();
                    shownContacts.addAll(list);
                    contactsAdapter.notifyDataSetChanged();
                } else {
                    clearIv.setVisibility(View.GONE);
                    searchHintTv.setVisibility(View.VISIBLE);
                    searchEdit.setCursorVisible(false);
                    shownContacts.clear();
                    shownContacts.addAll(allContacts);
                    contactsAdapter.notifyDataSetChanged();
                }
            }
        });
        // This progress indicator covers the background read as well as the requests; hideProgress
        // runs only in the list-fetch callbacks, which both paths reach.
        showProgress2();
        boolean readContactFirst = PrefsUtil.getBoolean2("read_contact_first", true);
        // The read-and-upload path runs on the very first visit, and again whenever the current
        // user id differs from last_uid (default 0 when nothing was stored).
        if (readContactFirst || BaseApplication.getUserId() != PrefsUtil.getLong2("last_uid", 0L)) {
            CommonUtils.executeTask(loadTask = new AsyncTask() {
                protected List<PhoneContact> loadContactsInBackground(Object[] params) {
                    List<PhoneContact> contacts = PhoneContactHandler.getPhoneContactList2();
                    // The device address book is read only when the local store has nothing, and
                    // what is read is saved to the store for next time.
                    if (contacts == null || contacts.size() == 0) {
                        contacts = PhoneContactReader.readPhoneContacts(PhoneContactsAddActivity.this);
                        PhoneContactHandler.saveAllPhoneContactList2(contacts);
                    }
                    // Set after the read whether or not the upload later succeeds; from then on
                    // only the last_uid check can trigger another upload.
                    PrefsUtil.putBoolean2("read_contact_first", false);//读完个人通讯录后，赋值为false，下次不再读取
                    return contacts;
                }

                // Runs on the main thread after the read and starts the upload, whose callbacks
                // then call loadContacts.
                protected void onPostContacts(List<PhoneContact> contacts) {
                    uploadContacts(contacts);
                    super.onPostExecute(contacts);
                }

                @Override
                protected Object doInBackground(Object[] params) {
                    return loadContactsInBackground(params);
                }

                @Override
                protected void onPostExecute(Object result) {
                    onPostContacts((List<PhoneContact>) result);
                }
            }, new Object[0]);
        } else {
            loadContacts();
        }
    }

    @Override
    protected void onDestroy() {
        // The task exists only on the read-and-upload path, so it is null when the screen went
        // straight to loadContacts.
        if(loadTask!=null) {
            loadTask.cancel(true);
        }
        super.onDestroy();
    }
}
