/*
 * Binds the five text views of a bid history row onto AuctionHistoryAdapter.ViewHolder by id, and
 * nulls them on unbind. Each lookup passes its field name, which ButterKnife puts into the error
 * raised when a view is missing. unbind may run once; a second call throws.
 */
package com.zenvolio.core.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class AuctionHistoryAdapter$ViewHolder_ViewBinding<T extends AuctionHistoryAdapter.ViewHolder> implements Unbinder {
    /**
     * Null after unbind.
     */
    protected T target;

    public AuctionHistoryAdapter$ViewHolder_ViewBinding(T target, View source) {
        this.target = target;

        target.tvUserName = Utils.findRequiredViewAsType(source, com.zenvolio.core.R.id.tv_user_name, "field 'tvUserName'", TextView.class);
        target.tvApplyPrice = Utils.findRequiredViewAsType(source, com.zenvolio.core.R.id.tv_apply_price, "field 'tvApplyPrice'", TextView.class);
        target.tvApplyTime = Utils.findRequiredViewAsType(source, com.zenvolio.core.R.id.tv_apply_time, "field 'tvApplyTime'", TextView.class);
        target.tvStatus = Utils.findRequiredViewAsType(source, com.zenvolio.core.R.id.tv_status, "field 'tvStatus'", TextView.class);
        target.tvMsg = Utils.findRequiredViewAsType(source, com.zenvolio.core.R.id.tv_msg, "field 'tvMsg'", TextView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind throws because the target was already cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.tvUserName = null;
        target.tvApplyPrice = null;
        target.tvApplyTime = null;
        target.tvStatus = null;
        target.tvMsg = null;

        this.target = null;
    }
}
