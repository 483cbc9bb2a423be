/*
 * Binds the contact, phone, area and detail fields of NewAddressActivity from its layout and
 * routes clicks on the area text and the submit button to its onClick. The constructor fills the
 * target's fields and keeps the two clickable views so unbind can later detach their listeners;
 * unbind clears all of them and can run only once.
 */
package com.zenvolio.core.activity.shop;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenvolio.core.ResourceIds;

public class NewAddressActivity_ViewBinding<T extends NewAddressActivity> implements Unbinder {
    protected T target;

    private View areaView;
    private View submitView;

    /**
     * findRequiredView fails with an error naming the quoted field when an id is missing from the
     * layout; the area view is looked up as a plain View first because it also receives a click
     * listener, then cast to TextView for the field.
     */
    public NewAddressActivity_ViewBinding(final T target, View source) {
        this.target = target;

        target.tvContact = Utils.findRequiredViewAsType(source, ResourceIds.Id.tv_contact, "field 'tvContact'", EditText.class);
        target.tvPhone = Utils.findRequiredViewAsType(source, ResourceIds.Id.tv_phone, "field 'tvPhone'", EditText.class);
        areaView = Utils.findRequiredView(source, ResourceIds.Id.tv_area, "field 'tvArea' and method 'onClick'");
        target.tvArea = Utils.castView(areaView, ResourceIds.Id.tv_area, "field 'tvArea'",TextView.class);
        areaView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.tvDetails = Utils.findRequiredViewAsType(source, ResourceIds.Id.tv_details, "field 'tvDetails'", EditText.class);
        submitView = Utils.findRequiredView(source, ResourceIds.Id.tv_submit, "method 'onClick'");
        submitView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    public void unbind() {
        T target = this.target;
        // target is nulled as the last step, so a second unbind call throws here instead of
        // touching cleared views.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");


        target.tvContact = null;
        target.tvPhone = null;
        target.tvArea = null;
        target.tvDetails = null;

        areaView.setOnClickListener(null);
        areaView = null;
        submitView.setOnClickListener(null);
        submitView = null;

        this.target = null;
    }
}
