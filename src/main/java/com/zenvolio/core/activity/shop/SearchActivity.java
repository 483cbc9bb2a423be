/*
 * Offers a search box and a list of past searches, stored in preferences under "search_history" as
 * a JSON string array. initData reads the optional "input" extra as prefilled text, loads the
 * history, then wires the views. The Enter key, the search button and a tap on a history item each
 * save the term, open ProductListActivity with it in "input" and finish this screen. historyList
 * is the single list that the adapter listeners and the save and load methods work on, and the
 * adapter is refreshed after each change with notifyDataSetChanged.
 */
package com.zenvolio.core.activity.shop;

import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenvolio.app3023.R;
import com.zenvolio.core.ResourceIds;
import com.zenvolio.core.activity.BaseActivity;
import com.zenvolio.core.adapter.SearchHistoryAdapter;
import com.zenvolio.core.util.PrefsUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 搜索界面
 */
public class SearchActivity extends BaseActivity {

    @BindView(R.id.animationIv)
    EditText editSearch;
    @BindView(R.id.back_btn)
    TextView tvSearch;
    @BindView(R.id.tv_search_action)
    ListView lvSearchList;
    @BindView(R.id.rl_input)
    TextView tvCleanHistory;

    private List<String> historyList;
    private SearchHistoryAdapter historyAdapter;
    /**
     * Null unless the caller passed the "input" extra; when given, it prefills the search box.
     */
    private String keyword = null;
    private Gson gson;

    public SearchActivity() {
        super(ResourceIds.LayoutRes.activity_search, 3);
    }

    @Override
    public void initData() throws Exception {
        setTitle("商品搜索", true);
        gson = new Gson();
        keyword = getIntent().getStringExtra("input");
        // loadSearchHistory must run first. The adapter and every listener set up in
        // initSearchViews use historyList, which loadSearchHistory loads.
        loadSearchHistory();
        initSearchViews();
    }

    private void initSearchViews() {
        if (!TextUtils.isEmpty(keyword)) {
            editSearch.setText(keyword);
        }
        editSearch.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN is handled, so one Enter press, which also sends ACTION_UP,
                // starts one search; other keys return false and reach the EditText as usual.
                if (KeyEvent.KEYCODE_ENTER == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
                    String input = editSearch.getText().toString();
                    // Empty input is not added to the history, but ProductListActivity still opens
                    // with an empty "input".
                    saveSearchHistory(input);
                    Intent intent = new Intent(context, ProductListActivity.class);
                    intent.putExtra("input", input);
                    startActivity(intent);
                    finish();
                    return true;
                } else {
                    return false;
                }
            }
        });
        historyAdapter = new SearchHistoryAdapter(context, historyList);
        lvSearchList.setAdapter(historyAdapter);
        historyAdapter.setOnItemDeleteListener(new SearchHistoryAdapter.OnItemDeleteListener() {
            @Override
            public void onItemDelete(int position) {
                // Example: with history ["a", "b", "a"], deleting position 2 removes both "a"
                // entries and leaves ["b"]. The change reaches preferences only the next time
                // saveSearchHistory runs.
                String history = historyList.get(position);
                // drop every entry equal to the deleted one
                Iterator<String> iterator = historyList.iterator();
                while (iterator.hasNext()) {
                    if (iterator.next().equals(history)) {
                        iterator.remove();
                    }
                }
                historyAdapter.notifyDataSetChanged();
            }
        });
        lvSearchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                String item = historyList.get(position);
                // Tapping a past term adds it again at the end, so ["a", "b"] becomes ["a", "b",
                // "a"] when "a" is chosen.
                saveSearchHistory(item);
                Intent intent = new Intent(context, ProductListActivity.class);
                intent.putExtra("input", item);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Empty or null terms are not added, yet the whole list is still written, so a null call just
     * saves the list as it stands.
     */
    private void saveSearchHistory(String ss) {
        if (!TextUtils.isEmpty(ss)) {
            historyList.add(ss);
        }
        PrefsUtil.putString3("search_history", gson.toJson(historyList));
    }

    private void loadSearchHistory() {
        String history = PrefsUtil.getString3("search_history", null);
        if (TextUtils.isEmpty(history)) {
            historyList = new ArrayList<>();
        } else {
            // The anonymous TypeToken subclass keeps the generic type List<String> for Gson, which
            // a plain List.class would lose.
            historyList = gson.fromJson(history, new TypeToken<List<String>>() {
            }.getType());
        }
    }

    @OnClick({R.id.tv_search, R.id.tv_clean_history})
    public void onViewClicked(View view) {
        if (view.getId() == ResourceIds.Id.tv_search) {
            String input = editSearch.getText().toString();
            saveSearchHistory(input);
            Intent intent = new Intent(context, ProductListActivity.class);
            intent.putExtra("input", input);
            startActivity(intent);
            finish();
        } else if (view.getId() == ResourceIds.Id.tv_clean_history) {
            // Clearing and then saving with null writes "[]", which loadSearchHistory later reads
            // back as an empty list.
            historyList.clear();
            saveSearchHistory(null);
            historyAdapter.notifyDataSetChanged();
        }
    }
}
