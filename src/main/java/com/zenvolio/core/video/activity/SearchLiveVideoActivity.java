/*
 * Searches videos by keyword: tapping the search button hands the text in searchEdit to a
 * LiveVideoListFragment of type 1 through setKey. A TextWatcher keeps the clear icon and the
 * button's text color in step with whether the box is empty, and resets the fragment's key to null
 * once the box empties. The activity registers itself as click listener for search, back and
 * clear, and passes any other id to the parent class.
 */
package com.zenvolio.core.video.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvolio.core.ResourceIds;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.video.player.LiveVideoListFragment;

public class SearchLiveVideoActivity extends TitleBarActivity {

    private EditText searchEdit;
    private TextView searchButton;
    private ImageView clearImage;

    private LiveVideoListFragment resultFragment;

    private void initView() {
        searchEdit = (EditText) findViewById(ResourceIds.Id.tv_search_edit);
        searchEdit.setHint("搜索视频");
        searchButton = (TextView) findViewById(ResourceIds.Id.tv_search_action);
        searchButton.setOnClickListener(this);
        clearImage = (ImageView) findViewById(ResourceIds.Id.usernameClearImg);
        clearImage.setOnClickListener(this);
        findViewById(ResourceIds.Id.back_btn).setOnClickListener(this);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String key = searchEdit.getText().toString();
                if (!TextUtils.isEmpty(key)) {
                    clearImage.setVisibility(View.VISIBLE);
                    // Opaque white when there is text. The empty case uses the same white with
                    // alpha 0x7f, about half transparent.
                    searchButton.setTextColor(Color.parseColor("#ffffff"));
                } else {
                    clearImage.setVisibility(View.GONE);
                    if (resultFragment != null) {
                        resultFragment.setKey((String) null);
                    }
                    searchButton.setTextColor(Color.parseColor("#7fffffff"));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        resultFragment = new LiveVideoListFragment();
        // The fragment is created and typed before it is attached, and resultFragment stays
        // non-null from here on.
        resultFragment.setType(1);
        getSupportFragmentManager().beginTransaction().replace(
                ResourceIds.Id.content_fragment, resultFragment, "new ModulesFragment()").commit();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceIds.Id.tv_search_action) {
            // An empty key is not blocked here, so tapping search on an empty box passes "" to
            // setKey.
            String key = searchEdit.getText().toString();
            if (resultFragment != null) {
                CommonUtils.hideKeyboard(SearchLiveVideoActivity.this);
                resultFragment.setKey(key);
            }
        } else if (id == ResourceIds.Id.back_btn) {
            CommonUtils.hideKeyboard(SearchLiveVideoActivity.this);
            finish();
        } else if (id == ResourceIds.Id.usernameClearImg) {
            // Clearing the text fires onTextChanged, which hides this icon and sets the fragment's
            // key to null.
            searchEdit.getText().clear();
            CommonUtils.hideKeyboard(SearchLiveVideoActivity.this);
        } else {
            super.onClick(v);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentVisible(false);
        setContentView(ResourceIds.LayoutRes.activity_live_video_search);
        // initView runs after setContentView because its findViewById calls need the inflated
        // layout; before it they would return null.
        initView();
    }

}
