/*
 * Search screen with a text field above a GoodsListFragment that shows results and search history.
 * Tapping the search action, or calling setKeyword, searches for the non-empty text, saves it to
 * history for the current user role and reloads the history. Clearing the text hides the results.
 * resultFragment must be set before initSearchBar, since the text watcher and the click handler
 * both call it.
 */
package com.zenvolio.app.module.shopping.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app.database.handler.HistoryHomePageCache;
import com.zenvolio.app.module.shopping.fragment.GoodsListFragment;
import com.zenvolio.app3023.R;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.util.CommonUtils;

public class SearchGoodsActivity extends TitleBarActivity {
    private EditText searchEdit;
    private ImageView clearButton;
    private TextView searchAction;
    private GoodsListFragment resultFragment;

    /**
     * Routes the clear button, the search action and the back button to onClick, and adds a
     * watcher that tracks whether the field is empty.
     */
    private void initSearchBar() {
        searchEdit = (EditText) findViewById(R.id.tv_search_edit);
        searchAction = (TextView) findViewById(R.id.tv_search_action);
        clearButton = (ImageView) findViewById(R.id.usernameClearImg);

        clearButton.setOnClickListener(this);
        searchAction.setOnClickListener(this);
        findViewById(R.id.back_btn).setOnClickListener(this);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit, including setText and clear. An empty field hides the clear
                // button and the result layout, and dims the action text to about half opacity
                // through alpha 0x7f.
                if (!TextUtils.isEmpty(searchEdit.getText().toString())) {
                    clearButton.setVisibility(View.VISIBLE);
                    searchAction.setTextColor(Color.parseColor("#ffffff"));
                } else {
                    clearButton.setVisibility(View.GONE);
                    resultFragment.hideGoodsLayout();
                    searchAction.setTextColor(Color.parseColor("#7fffffff"));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    /**
     * Fills the field, puts the cursor at the end and runs the search as if the action were
     * tapped. Does nothing before initSearchBar has run; an empty keyword is skipped by the search
     * step.
     */
    public void setKeyword(String keyword) {
        if (searchEdit != null) {
            searchEdit.setText(keyword);
            if (!TextUtils.isEmpty(keyword)) {
                searchEdit.setSelection(keyword.length());
            }
            onClick(findViewById(R.id.tv_search_action));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.usernameClearImg:
                searchEdit.getText().clear();
                // The fragment's search is reset with null; the text watcher has already hidden
                // the results.
                resultFragment.search((String) null);
                CommonUtils.hideKeyboard(this);
                break;
            case R.id.back_btn:
                CommonUtils.hideKeyboard(this);
                finish();
                break;
            case R.id.tv_search_action:
                String s = searchEdit.getText().toString();
                // Empty text is ignored: no search and no history entry.
                if (!TextUtils.isEmpty(s)) {
                    resultFragment.search(s);

                    HistoryHomePageCache.saveHistory(s,
                            AppApplication.getCurrentUserRole(interestId).getId(),
                            AppApplication.getCurrentUserRole(interestId).getInterestId()
                            , 0);
                    CommonUtils.hideKeyboard(this);
                    // Runs after saveHistory, so the reload comes after the new entry is written.
                    resultFragment.loadSearchHistory();
                }
                break;
            default:
                super.onClick(v);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentVisible(false);
        setContentView(R.layout.activity_search_goods);

        // Adds the fragment only on first creation, so a recreated activity does not stack a
        // second one in the container.
        if (savedInstanceState == null) {
            resultFragment = new GoodsListFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content, resultFragment)
                    .commit();
        } else {
            // Recreated: the fragment manager has already restored the list fragment
            resultFragment = (GoodsListFragment) getSupportFragmentManager().findFragmentById(R.id.content);
        }
        initSearchBar();
    }
}
