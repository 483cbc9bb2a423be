/*
 * Screen for finding people to add. Typing in the search box sends a nickname search for the
 * current interest and lists the matches, while a set of entry rows opens the radar,
 * phone-contacts, contact-invite and phone-invite screens. The text watcher drives the flow:
 * non-blank text calls searchRoles, and empty text hides the results and restores the entry rows.
 * The searching, searchActive and lastQuery fields are shared between the watcher and the response
 * callbacks to limit overlapping requests and to drop results that arrive after the box was
 * cleared. Tapping a listed role opens that role's page through RoleIntentFactory.
 */
package com.zenvolio.core.contacts.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.R;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.image.glide.transform.GlideCircleTransform;
import com.zenvolio.core.role.RoleIntentFactory;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.network.restful.api.request.account.RolesNicknameSearchParam;
import com.zenvolio.core.network.restful.api.request.account.RolesNicknameSearchResponse;
import com.zenvolio.core.network.restful.api.request.account.UserRole;

import java.util.ArrayList;
import java.util.List;

public class FriendAddActivity extends TitleBarActivity {

    private TextView searchResultText;
    private LinearLayout listLayout;
    /**
     * Holds the entry rows. It is hidden while results are shown, and onBackPressed checks its
     * visibility to decide whether back clears the search or leaves the screen.
     */
    private View nextView;

    private TextView insertSearchText;
    private AutoCompleteTextView searchInput;
    private ImageView clearButton;
    /**
     * Keyword of the last request sent. It starts empty, so the first non-blank keyword always
     * differs, and searchRoles compares against it to skip repeat requests.
     */
    private String lastQuery = "";
    private String searchKeyword;

    /**
     * True from the first search until its response or error arrives. While it is set, a new
     * keyword is searched after a one-second delay instead of at once.
     */
    private boolean searching;
    /**
     * Cleared when the input becomes empty, so a response that arrives late does not refill the
     * list.
     */
    private boolean searchActive = true;
    /**
     * Read from the launching intent and reported back by returnResult as the new_friend result
     * extra.
     */
    private boolean newFriend;
    /**
     * Backing list of the adapter, replaced in full on each successful non-empty response.
     */
    private List<UserRole> roles = new ArrayList<>();
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_friend);

        setTitle2("添加朋友");
        newFriend = getIntent().getBooleanExtra("new_friend", false);

        initViews();
    }

    private void initViews() {
        nextView = findViewById(R.id.next_view);
        clearButton = (ImageView) findViewById(R.id.clear_iv);
        listLayout = (LinearLayout) findViewById(R.id.list_v);

        insertSearchText = (TextView) findViewById(R.id.insert_search_tv);
        searchResultText = (TextView) findViewById(R.id.search_result_tv);
        searchInput = (AutoCompleteTextView) findViewById(R.id.insert_search_at);

        clearButton.setOnClickListener(this);
        searchResultText.setOnClickListener(this);


        findViewById(R.id.phone_invite_v).setOnClickListener(this);
        findViewById(R.id.leida_add_friend).setOnClickListener(this);
        findViewById(R.id.contacts_invite_v).setOnClickListener(this);
        findViewById(R.id.add_phone_contacts).setOnClickListener(this);

        ListView listView = (ListView) findViewById(R.id.friends_list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Roles with id 0 are not opened. Any other id is turned into an intent by
                // RoleIntentFactory.
                if (roles.get(position).getId() != 0) {
                    Intent intent = RoleIntentFactory.createRoleIntent(FriendAddActivity.this, roles.get(position).getId());
                    startActivity(intent);
                }
            }
        });

        // Tapping the box puts it into editing mode: the hint label is hidden, the clear button is
        // shown and the cursor is turned on.
        searchInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                insertSearchText.setVisibility(View.GONE);
                clearButton.setVisibility(View.VISIBLE);
                searchInput.setCursorVisible(true);
            }
        });

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(searchInput.getText().toString())) {
                    searchActive = true;
                    searchInput.setCursorVisible(true);
                    clearButton.setVisibility(View.VISIBLE);
                    insertSearchText.setVisibility(View.GONE);
                    searchResultText.setText("");
                    searchResultText.setVisibility(View.VISIBLE);
                    // Spaces are removed before searching, so "  ab c" becomes "abc". Text made
                    // only of spaces leaves an empty keyword and only shows a toast.
                    searchKeyword = searchInput.getText().toString().replaceAll(" ", "");
                    if (!TextUtils.isEmpty(searchKeyword)) {
                        // A search is still running: search again after a delay
                        if (searching) {
                            // The delayed call reads searchKeyword when it runs, so it searches
                            // whatever the box holds one second later, not the text at posting
                            // time.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    searchRoles(searchKeyword);
                                }
                            }, 1000);
                        } else {
                            // Marks a request as outstanding. Both the response and the error
                            // callbacks reset it.
                            searching = true;
                            searchRoles(searchKeyword);
                        }
                    } else {
                        CommonUtils.showToast(FriendAddActivity.this, "请输入查询内容");
                    }
                } else {
                    // Empty input stops results from being applied and returns the screen to the
                    // entry-row layout.
                    searchActive = false;
                    clearButton.setVisibility(View.GONE);
                    insertSearchText.setVisibility(View.VISIBLE);
                    searchInput.setCursorVisible(false);
                    searchResultText.setVisibility(View.GONE);
                    nextView.setVisibility(View.VISIBLE);
                    listLayout.setVisibility(View.GONE);
                }
            }
        });
        listView.setAdapter(adapter);
    }

    /**
     * Clears newFriend and sets the result before opening the phone-contacts screen, so this
     * activity later closes with new_friend false.
     */
    private void openPhoneContactsAdd() {
        newFriend = false;
        returnResult();
        startActivity(new Intent(FriendAddActivity.this, PhoneContactsAddActivity.class));
    }

    /**
     * Sets RESULT_OK with the new_friend flag. It does not finish the activity, so the result is
     * delivered when this screen closes.
     */
    private void returnResult() {
        Intent intent = new Intent();
        intent.putExtra("new_friend", newFriend);
        setResult(RESULT_OK, intent);
    }

    public void searchRoles(final String keyword) {

        // Skips the request when the keyword equals the last one and its results are already on
        // screen. A repeated keyword is sent again if the list is hidden, for example after a
        // search that found no match.
        if (!keyword.equals(lastQuery) || listLayout.getVisibility() != View.VISIBLE) {
            lastQuery = keyword;
            // Asks for the first page of up to 60 roles whose nickname matches, limited to the
            // current role's interest.
            RolesNicknameSearchParam request = new RolesNicknameSearchParam(BaseApplication.getAccessToken());
            request.setApiPageNo(0);
            request.setApiPageSize(60);
            request.setApiNickname(keyword);
            request.setApiInterestId(BaseApplication.getCurrentUserRole(interestId).getInterestId());
            sendRequest(new ApiRequest(request, new MyResponseListener<RolesNicknameSearchResponse>(this) {
                @Override
                public void onResponse(RolesNicknameSearchResponse response) {
                    super.onResponse(response);
                    // Reset before the success check, so a failed response still lets the next
                    // keyword be searched at once.
                    searching = false;
                    if (response.isSuccess()) {
                        // Results are applied only while the input is non-empty; otherwise the
                        // response is dropped.
                        if (searchActive) {
                            roles.clear();
                            roles.addAll(response.getRoles());
                            if (roles.size() > 0) {
                                adapter.notifyDataSetChanged();
                                nextView.setVisibility(View.GONE);
                                searchResultText.setVisibility(View.GONE);
                                listLayout.setVisibility(View.VISIBLE);
                            } else {
                                searchResultText.setVisibility(View.VISIBLE);
                                searchResultText.setText(getString(R.string.no_match_data));
                                listLayout.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }, new MyResponseErrorListener(this) {
                @Override
                public void onErrorResponse(VolleyError error) {
                    searching = false;
                    super.onErrorResponse(error);
                }
            }));
        }
    }

    @Override
    public void onBackPressed() {
        // While results are shown and the entry rows are hidden, back restores the entry rows and
        // clears the box. Clearing the box also resets the search state through the text watcher.
        // Only otherwise does back leave the screen.
        if (nextView.getVisibility() == View.GONE) {
            nextView.setVisibility(View.VISIBLE);
            listLayout.setVisibility(View.GONE);
            searchInput.setText("");
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id ==R.id.leida_add_friend ) {
            startActivity(new Intent(FriendAddActivity.this, RadarActivity.class));
        } else if (id == R.id.add_phone_contacts) {
            openPhoneContactsAdd();
        } else if (id == R.id.clear_iv) {
            // Clearing the text makes the text watcher hide the results and restore the entry
            // rows.
            searchInput.setText("");
        } else if (id == R.id.contacts_invite_v) {
            startActivity(new Intent(FriendAddActivity.this, PhoneContactInviteActivity.class));
        } else if (id == R.id.phone_invite_v) {
            startActivity(new Intent(FriendAddActivity.this, InvitingByPhoneActivity.class));
        } else {
            super.onClick(v);
        }
    }

    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return roles == null ? 0 : roles.size();
        }

        @Override
        public Object getItem(int position) {
            return roles.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Rows are inflated without a parent and reused when the ListView passes back a
                // recycled view.
                convertView = layoutInflater.inflate(R.layout.list_item_insert_friend_contact, null);
            }
            ViewHolder holder = getViewHolder(convertView);
            UserRole role = roles.get(position);
            holder.nameText.setText(role.getNickname());

            // Loads the avatar from a URL resized to 40x40, cropped to a circle, with a
            // placeholder shown while it loads.
            Glide
                    .with(FriendAddActivity.this)
                    .load(CommonUtils.getResizedImageUrl(role.getImgPath(), 40.0F, 40.0F))
                    .placeholder(R.drawable.placeholder_avatar120)
                    .transform(new GlideCircleTransform(FriendAddActivity.this))
                    .into(holder.avatarImage);
            return convertView;
        }
    };

    /**
     * Caches the row's ViewHolder in the view tag, so the findViewById lookups run once per
     * inflated row.
     */
    private ViewHolder getViewHolder(View v) {
        Object tag = v.getTag();
        ViewHolder vt = null;
        if (tag == null) {
            vt = new ViewHolder(v);
            v.setTag(vt);
        } else {
            vt = (ViewHolder) tag;
        }
        return vt;
    }

    private static class ViewHolder {
        TextView nameText;
        ImageView avatarImage;

        public ViewHolder(View v) {
            nameText = (TextView) v.findViewById(R.id.tvName);
            avatarImage = (ImageView) v.findViewById(R.id.ivAvatar);
        }
    }
}
