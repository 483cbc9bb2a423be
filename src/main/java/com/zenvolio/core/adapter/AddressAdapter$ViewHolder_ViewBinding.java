/*
 * Looks up the four views of an address list row by id and stores them on the given
 * AddressAdapter.ViewHolder; unbind clears them again. The constructor fills the fields and unbind
 * releases them, and unbind may be called only once.
 */
package com.zenvolio.core.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class AddressAdapter$ViewHolder_ViewBinding<T extends AddressAdapter.ViewHolder> implements Unbinder {
    /**
     * Holder whose view fields are filled; set to null by unbind, which marks the binding as
     * released.
     */
    protected T target;

    public AddressAdapter$ViewHolder_ViewBinding(T target, View source) {
        this.target = target;

        target.tvName = Utils.findRequiredViewAsType(source, com.zenvolio.core.R.id.tv_name, "field 'tvName'", TextView.class);
        target.tvAddress = Utils.findRequiredViewAsType(source, com.zenvolio.core.R.id.tv_address, "field 'tvAddress'", TextView.class);
        target.ivEdit = Utils.findRequiredViewAsType(source, com.zenvolio.core.R.id.iv_edit, "field 'ivEdit'", ImageView.class);
        target.isDefault = Utils.findRequiredViewAsType(source, com.zenvolio.core.R.id.tv_default, "field 'isDefault'", TextView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind finds target already null and throws, so each binding is released
        // exactly once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.tvName = null;
        target.tvAddress = null;
        target.ivEdit = null;
        target.isDefault = null;

        this.target = null;
    }
}
