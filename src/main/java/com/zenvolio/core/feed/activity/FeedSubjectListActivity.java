/*
 * Lets the user pick a feed subject. Every edit of the search field sends a subject query for the
 * current interest and user role, and the reply refills the list below the field. The subjects
 * list is the adapter's backing store, so each load changes it in place and then notifies the
 * adapter. Tapping a row returns that string to the caller as the selected_subject extra with
 * RESULT_OK and closes the screen.
 */
package com.zenvolio.core.feed.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.ResourceIds;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.config.Url;
import com.zenvolio.core.network.restful.api.ApiParam;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.network.restful.api.request.feed.FeedSubjectListResponse;
import com.zenvolio.core.util.EmptyViewFactory;

import java.util.ArrayList;
import java.util.List;

public class FeedSubjectListActivity extends TitleBarActivity {

    private EditText searchInput;
    private ImageView clearButton;

    private SubjectAdapter adapter;
    private ListView listView;

    /**
     * Passed straight to SubjectAdapter and never reassigned, so clearing or adding here and then
     * calling notifyDataSetChanged is how the visible rows change.
     */
    private List<String> subjects = new ArrayList<>();

    /**
     * Builds the "no subjects" view once and inserts it into the list's parent. The null check
     * keeps a second call from adding another copy. The cast requires the list's parent to be a
     * ViewGroup.
     */
    private void initEmptyView() {
        if (listView.getEmptyView() == null) {
            View emptyView = EmptyViewFactory.createEmptyView(layoutInflater, "还没有话题~");
            View parent = (View) listView.getParent();
            ((ViewGroup) parent).addView(emptyView);
            listView.setEmptyView(emptyView);
        }
    }

    /**
     * Each successful response replaces the contents of subjects. Only the response for the
     * current input text is applied.
     */
    private void loadSubjects(final String subject) {
        // The query carries the interest id, the id of the user's role in that interest, and the
        // raw typed text; at startup that text is empty.
        ApiParam param = new ApiParam();
        param.setResponseClazz(FeedSubjectListResponse.class);
        param.setUrl(Url.HOT_FEED_SUBJECT);
        param.putParam("iid", interestId);
        param.putParam("baseRoleId", BaseApplication.getCurrentUserRole(interestId).getId());
        param.putParam("subject", subject);

        ApiRequest apiRequest = new ApiRequest(param, new MyResponseListener(this) {
            // super.onResponse runs before the staleness check, so the base listener's handling
            // happens even for replies that are then dropped. For example, the user types "a" and
            // then "ab"; if the reply for "a" arrives once the field reads "ab", it returns here
            // without touching the list.
            public void handleResponse(FeedSubjectListResponse response) {
                super.onResponse(response);
                if (!subject.equals(searchInput.getText().toString())) {
                    return;
                }
                if (response.isSuccess()) {
                    subjects.clear();
                    // With a null or empty data list, subjects stays cleared and the empty view
                    // shows, unless the query is added below.
                    if (response.getData() != null && response.getData().size() > 0) {
                        subjects.addAll(response.getData());
                    }
                    // Example: the query "yoga" is missing from the returned ["zen", "tea"], so
                    // the list becomes ["yoga", "zen", "tea"]. If "yoga" had been returned, it is
                    // not added a second time.
                    if (!TextUtils.isEmpty(subject) && !subjects.contains(subject)) {
                        subjects.add(0, subject);
                    }
                    adapter.notifyDataSetChanged();
                    // Jumps to the top so the first result, or the added query, is in view.
                    listView.setSelection(0);
                }
            }

            @Override
            public void onResponse(Object response) {
                // The cast relies on setResponseClazz above having made the reply a
                // FeedSubjectListResponse.
                handleResponse((FeedSubjectListResponse) response);
            }
        }, new MyResponseErrorListener(FeedSubjectListActivity.this) {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only the base error handling runs, so on failure the previous list stays on
                // screen.
                super.onErrorResponse(error);
            }
        });
        // Requests from fast typing may finish out of sequence, so a response whose query no
        // longer matches the input is ignored.
        sendRequestWithProgress(apiRequest, false);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int i = v.getId();
        if (i == ResourceIds.Id.ivClear) {
            // Setting empty text fires afterTextChanged, which hides this button and reloads with
            // the empty query.
            searchInput.setText("");

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.LayoutRes.activity_feed_subject_list);
        setTitle2("选择话题");

        searchInput = (EditText) findViewById(ResourceIds.Id.etSearch);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every change, whether typed or set in code, so each keystroke sends
                // its own request. The clear button shows only while there is text.
                if (TextUtils.isEmpty(s.toString())) {
                    clearButton.setVisibility(View.GONE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }
                loadSubjects(s.toString());
            }
        });

        clearButton = (ImageView) findViewById(ResourceIds.Id.ivClear);
        clearButton.setOnClickListener(this);

        listView = (ListView) findViewById(ResourceIds.Id.lv);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row holds the shown string, which may be the typed query added at the top
                // rather than a server result.
                String sub = (String) parent.getAdapter().getItem(position);
                Intent intent = new Intent();
                intent.putExtra("selected_subject", sub);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        // The layout argument 0 is never used for inflation, because getView below inflates
        // list_item_subject itself.
        adapter = new SubjectAdapter(FeedSubjectListActivity.this, 0, subjects);
        listView.setAdapter(adapter);
        // Has to run after listView is found, because it reads the list's parent.
        initEmptyView();
        // With an empty query nothing is prepended.
        loadSubjects("");
    }

    class SubjectAdapter extends ArrayAdapter<String> {

        public SubjectAdapter(Context context, int resource, List<String> objects) {
            super(context, resource, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SubjectViewHolder holder;
            if (convertView == null) {
                // A new row gets a holder stored in its tag, so recycled rows skip findViewById.
                convertView = layoutInflater.inflate(ResourceIds.LayoutRes.list_item_subject, null);
                holder = new SubjectViewHolder();
                holder.titleView = (TextView) convertView.findViewById(ResourceIds.Id.tvSubject);
                convertView.setTag(holder);
            } else {
                // Recycled rows always come from the branch above, so the tag is always a
                // SubjectViewHolder.
                holder = (SubjectViewHolder) convertView.getTag();
            }

            holder.titleView.setText(getItem(position));

            return convertView;
        }
    }

    class SubjectViewHolder {
        TextView titleView;
    }
}
