/*
 * ButterKnife binder for GainGiftDetailDialog: the constructor finds the close icon, avatar and
 * message views in the source view, assigns them to the dialog and routes clicks on the close icon
 * to onViewClicked. unbind clears the fields and removes that click listener.
 */
package com.zenvolio.core.view.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenvolio.core.ResourceIds;

public class GainGiftDetailDialog_ViewBinding<T extends GainGiftDetailDialog> implements Unbinder {

    protected T target;

    /**
     * Kept so unbind can remove the click listener set on the close icon.
     */
    private View ivCloseView;

    public GainGiftDetailDialog_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, ResourceIds.Id.iv_close, "field 'ivClose' and method 'onViewClicked'");
        target.ivClose = Utils.castView(view, ResourceIds.Id.iv_close, "field 'ivClose'", ImageView.class);
        ivCloseView = view;
        // DebouncingOnClickListener drops rapid repeated clicks before calling doClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked();
            }
        });
        target.ivUserLogo = Utils.findRequiredViewAsType(source, ResourceIds.Id.iv_user_logo, "field 'ivUserLogo'", ImageView.class);
        target.tvTip = Utils.findRequiredViewAsType(source, ResourceIds.Id.tv_tip, "field 'tvTip'", TextView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.ivClose = null;
        target.ivUserLogo = null;
        target.tvTip = null;

        // Removing the listener drops the view's reference to the dialog, which the listener holds
        // through target.
        ivCloseView.setOnClickListener(null);
        ivCloseView = null;

        this.target = null;
    }
}
