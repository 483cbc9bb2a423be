/*
 * Binds the two text views of a SearchHistoryAdapter view holder from its row view and clears them
 * again. The constructor looks each view up by id and type and fails, naming the field, if one is
 * absent; unbind nulls the fields and throws on a second call.
 */
package com.zenvolio.core.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenvolio.core.R;

public class SearchHistoryAdapter$ViewHolder_ViewBinding<T extends SearchHistoryAdapter.ViewHolder> implements
        Unbinder {

    protected T target;

    public SearchHistoryAdapter$ViewHolder_ViewBinding(T target, View source) {
        this.target = target;
        target.tvSearchContent = Utils.findRequiredViewAsType(source, R.id.tv_search_content, "field 'tvSearchContent'", TextView.class);
        target.tvDel = Utils.findRequiredViewAsType(source, R.id.tv_del, "field 'tvDel'", TextView.class);
    }

    public void unbind() {
        T target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        target.tvSearchContent = null;
        target.tvDel = null;

        this.target = null;
    }
}
