/*
 * Search box made of an inflated layout with three children: an AutoCompleteTextView for input, a
 * TextView that shows the hint over it, and a clear icon. Touching or clicking the input switches
 * to edit mode: the hint is hidden, the clear icon and cursor are shown, the input takes focus and
 * the soft keyboard opens. A TextWatcher passes each non-empty text to the SearchListener through
 * onSearch. When the text becomes empty, it switches back to the hint and calls onSearchEnd.
 */
package com.zenvolio.core.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvolio.core.ResourceIds;

/**
 * 新版搜索控件
 *
 */
public class SearchView extends RelativeLayout implements View.OnClickListener{

    private AutoCompleteTextView clubSearchAt;
    private TextView clubSearchTv;
    private ImageView clearIv;

    private SearchListener searchListener;

    public SearchView(Context context) {
        this(context, null);
    }

    public SearchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot set to true, the layout's views are added under this RelativeLayout,
        // which is why findViewById on this view finds them right afterwards.
        inflater.inflate(ResourceIds.LayoutRes.layout_search, this, true);

        clubSearchAt = (AutoCompleteTextView) findViewById(ResourceIds.Id.club_search_at);
        clubSearchTv = (TextView) findViewById(ResourceIds.Id.club_search_tv);
        clearIv = (ImageView) findViewById(ResourceIds.Id.clear_iv);

        clubSearchAt.setOnClickListener(this);

        // The listener returns false and leaves the touch unconsumed, so the input still places
        // its cursor, takes focus and fires its click.
        clubSearchAt.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // 显示搜索
                clearIv.setVisibility(VISIBLE);
                clubSearchTv.setVisibility(GONE);
                clubSearchAt.setCursorVisible(true);
                clubSearchAt.setFocusable(true);
                clubSearchAt.requestFocus();
                InputMethodManager imm = (InputMethodManager) clubSearchAt
                        .getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(clubSearchAt, 0);
                return false;
            }
        });

        clearIv.setOnClickListener(this);
        // The listener hears about every edit, not only the last one, so onSearch is called once
        // per keystroke with the full current text.
        clubSearchAt.addTextChangedListener(new TextWatcher() {
            // 编辑框的内容发生改变之前的回调方法
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }
            // 编辑框的内容正在发生改变时的回调方法
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }
            // 编辑框的内容改变以后的回调方法
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(clubSearchAt.getText().toString())) {
                    // When the text is empty, the cursor and clear icon are hidden, the hint comes
                    // back, and the listener is told the search has ended.
                    clubSearchAt.setCursorVisible(false);
                    clearIv.setVisibility(GONE);
                    clubSearchTv.setVisibility(VISIBLE);
                    if (searchListener != null){
                        searchListener.onSearchEnd();
                    }
                }else{
                    if (searchListener != null){
                        searchListener.onSearch(s.toString());
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Both ids enter the same edit mode as the touch listener.
        if (id == ResourceIds.Id.club_search_at || id == ResourceIds.Id.club_search_tv){
            clearIv.setVisibility(VISIBLE);
            clubSearchTv.setVisibility(GONE);
            clubSearchAt.setCursorVisible(true);
            clubSearchAt.setFocusable(true);
            clubSearchAt.requestFocus();
            InputMethodManager imm = (InputMethodManager) clubSearchAt
                    .getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(clubSearchAt, 0);
        }else if (id == ResourceIds.Id.clear_iv){
            // Clearing the text runs through the TextWatcher, whose empty branch restores the hint
            // and calls onSearchEnd.
            clubSearchAt.setText("");
        }
    }

    /**
     * This sets the text of the overlay TextView, not the AutoCompleteTextView's own hint.
     */
    public void setSearchHint(String searchHint){
        clubSearchTv.setText(searchHint);
    }

    /**
     * If the listener is null, both callbacks are skipped and only the visibility changes happen.
     */
    public void setSearchListener(SearchListener searchListener) {
        this.searchListener = searchListener;
    }

    /**
     * onSearch receives the full current input text; onSearchEnd fires each time the text becomes
     * empty.
     */
    public interface SearchListener{

        void onSearch(String key);

        void onSearchEnd();

    }

}
