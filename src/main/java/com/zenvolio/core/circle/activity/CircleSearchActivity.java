/*
 * Runs a search for circles (clubs) by name and lists the results so the user can open one.
 * onCreate fires a first search with an empty keyword, and every edit to the search box reruns the
 * search with the box's text stripped of spaces. Two fields hold the shared state: requesting
 * marks a request in flight, and searchActive marks whether results may still be shown. Each
 * successful response replaces the contents of clubs, which backs the list adapter. Tapping a row
 * opens CircleInfoActivity for that club.
 */
package com.zenvolio.core.circle.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.R;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.chat.activity.ChatActivity;
import com.zenvolio.core.image.glide.transform.GlideCircleTransform;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.network.restful.api.request.circle.Club;
import com.zenvolio.core.network.restful.api.request.circle.ClubNameSearchParam;
import com.zenvolio.core.network.restful.api.request.circle.ClubNameSearchResponse;
import com.zenvolio.core.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class CircleSearchActivity extends TitleBarActivity {

    private TextView searchHintTv;
    private ImageView clearIv;
    private EditText searchEt;

    /**
     * Backing list for the adapter. It is refilled from each accepted search response and emptied
     * when the search text becomes empty.
     */
    private List<Club> clubs = new ArrayList<>();

    /**
     * Set before a direct search and cleared when any response arrives. While it is true, a new
     * keyword is searched after a delay instead of at once.
     */
    private boolean requesting;
    private String keyword;
    /**
     * False only while the search box is empty. It stops searchClubs from sending and makes late
     * responses be ignored, so cleared results don't come back.
     */
    private boolean searchActive = true;
    private Handler handler = new Handler();

    /**
     * Draws each Club from clubs into a reused row layout. Row views go through holderOf, so child
     * lookups run once per row view.
     */
    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return clubs == null ? 0 : clubs.size();
        }

        @Override
        public Object getItem(int position) {
            return clubs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.list_item_me_club, null);
            }

            ClubViewHolder holder = holderOf(convertView);
            Club c = (Club) getItem(position);
            holder.locText.setText(c.getLoc());
            holder.nameText.setText(c.getClubName());
            // Member count is joined with a string resource, so a count of 12 shows as "12"
            // followed by that text.
            holder.membersText.setText(c.getMemberNum() + getResources().getString(R.string.readly_join));
            // The image URL is resized by CommonUtils to 60x60 and cropped to a circle. The
            // placeholder shows until the image loads or if loading fails.
            Glide.with(CircleSearchActivity.this)
                    .load(CommonUtils.getResizedImageUrl(c.getImgPath(), 60.0F, 60.0F))
                    .placeholder(R.drawable.placeholder_club_icon)
                    .bitmapTransform(new GlideCircleTransform(CircleSearchActivity.this))
                    .into(holder.icon);
            return convertView;
        }

    };

    /**
     * Caches the holder in the view's tag. A recycled row then reuses its looked-up children
     * instead of calling findViewById again.
     */
    private ClubViewHolder holderOf(View convertView) {
        ClubViewHolder holder = (ClubViewHolder) convertView.getTag();
        if (holder == null) {
            holder = new ClubViewHolder(convertView);
            convertView.setTag(holder);
        }
        return holder;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_searh_circle);

        setTitle2("加入圈子");
        initViews();
        // Marks the first request as running, so typing before it returns takes the delayed path.
        requesting = true;
        searchClubs("");
    }

    private void initViews() {
        searchHintTv = (TextView) findViewById(R.id.insert_search_tv);
        clearIv = (ImageView) findViewById(R.id.clear_iv);
        clearIv.setOnClickListener(this);

        searchEt = (EditText) findViewById(R.id.insert_search_et);
        searchEt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchHintTv.setVisibility(View.GONE);
                clearIv.setVisibility(View.VISIBLE);
                searchEt.setCursorVisible(true);
            }
        });
        searchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only ASCII spaces are removed, so " a b " becomes "ab". Text made only of spaces
                // counts as empty.
                keyword = searchEt.getText().toString().replaceAll(" ", "");
                if (TextUtils.isEmpty(keyword)) {
                    // Turning this off first makes any response still in flight skip updating the
                    // list cleared below.
                    searchActive = false;
                    hideProgress();
                    searchHintTv.setVisibility(View.VISIBLE);
                    clearIv.setVisibility(View.GONE);
                    clubs.clear();
                    adapter.notifyDataSetChanged();
                    searchEt.setCursorVisible(false);
                } else {
                    searchActive = true;
                    // The runnable reads the keyword field when it runs after 1000 ms, so it
                    // searches the latest text rather than the text at scheduling time.
                    if (requesting) {
                        // a request is still running, search again a little later
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                searchClubs(keyword);
                            }
                        }, 1000);
                    } else {
                        // Direct path: no request is marked as running, so the search goes out now
                        // and is flagged as running.
                        requesting = true;
                        searchClubs(keyword);
                    }
                    searchHintTv.setVisibility(View.GONE);
                    clearIv.setVisibility(View.VISIBLE);
                    searchEt.setCursorVisible(true);
                }
            }
        });

        ListView listView = (ListView) findViewById(R.id.club_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(CircleSearchActivity.this, CircleInfoActivity.class);
                intent.putExtra("type", 1);
                // The club id and the chat channel id derived from it are both passed, so the info
                // screen can reach the club and its chat.
                intent.putExtra("apiCid", clubs.get(position).getId());
                intent.putExtra("channel_id", ChatActivity.getClubChannelId(clubs.get(position).getId()));
                startActivity(intent);
            }
        });
    }

    private void searchClubs(String keyword) {
        // When the box has been emptied, no request is sent, including delayed ones that fire
        // later.
        if (searchActive) {
            ClubNameSearchParam param = new ClubNameSearchParam(BaseApplication.getAccessToken());
            // A single page of up to 60 matching clubs is requested; there is no paging.
            param.setApiPageNo(0); // just get 60 clubs by name
            param.setApiPageSize(60);
            param.setApiClubName(keyword);
            // Results are limited to the interest of the current user role looked up with
            // interestId.
            param.setApiInterestId(BaseApplication.getCurrentUserRole(interestId).getInterestId());

            sendRequest(new ApiRequest(param, new MyResponseListener<ClubNameSearchResponse>(this) {
                @Override
                public void onResponse(ClubNameSearchResponse response) {
                    super.onResponse(response);
                    // Cleared on every response, successful or not, so the next edit searches
                    // directly.
                    requesting = false;
                    // Checked again on arrival because the box may have been emptied while the
                    // request ran.
                    if (searchActive) {
                        if (response.isSuccess()) {
                            clubs.clear();
                            clubs.addAll(response.getClubs());
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }, new MyResponseErrorListener(this) {
                @Override
                public void onErrorResponse(VolleyError error) {
                    super.onErrorResponse(error);
                }
            }));
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.clear_iv) {
            // Emptying the text goes through afterTextChanged, which hides the clear icon,
            // restores the hint and empties the list.
            searchEt.setText("");
        }
    }

    private static class ClubViewHolder {
        TextView locText;
        ImageView icon;
        TextView membersText;
        TextView nameText;

        public ClubViewHolder(View convertView) {
            locText = (TextView) convertView.findViewById(R.id.club_loc_tv);
            icon = (ImageView) convertView.findViewById(R.id.club_iv);
            membersText = (TextView) convertView.findViewById(R.id.club_members_tv);
            nameText = (TextView) convertView.findViewById(R.id.club_name_tv);
        }
    }

}
