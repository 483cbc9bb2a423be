/*
 * Wires the views of a ProductQrCodeActivity layout into the activity's fields and routes clicks
 * on the download image to the activity's onViewClicked. unbind undoes all of it. The constructor
 * looks up each required view in the given root. unbind nulls those fields, detaches the click
 * listener and drops the target, so a second unbind throws.
 */
package com.zenvolio.core.activity.shop;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenvolio.core.ResourceIds;

public class ProductQrCodeActivity_ViewBinding<T extends ProductQrCodeActivity> implements Unbinder {
    protected T target;
    /**
     * Kept so that unbind can remove the click listener from the same view instance it was
     * attached to.
     */
    private View downloadView;
    public ProductQrCodeActivity_ViewBinding(final T target, View view) {
        this.target = target;
        target.ivQrCode = Utils.findRequiredViewAsType(view, ResourceIds.Id.iv_qr_code, "field 'ivQrCode'", ImageView.class);
        target.ivProductImage = Utils.findRequiredViewAsType(view, ResourceIds.Id.iv_product_image, "field 'ivProductImage'", ImageView.class);
        target.tvProductName = Utils.findRequiredViewAsType(view, ResourceIds.Id.tv_product_name, "field 'tvProductName'", TextView.class);
        target.tvProductPrice = Utils.findRequiredViewAsType(view, ResourceIds.Id.tv_product_price, "field 'tvProductPrice'", TextView.class);
        // The download view is fetched once, untyped, so that one instance can be cast into the
        // field and also receive the click listener.
        View downloadView = Utils.findRequiredView(view, ResourceIds.Id.iv_download, "field 'ivDownload' and method 'onViewClicked'");
        target.ivDownload = Utils.castView(downloadView, ResourceIds.Id.iv_download, "field 'ivDownload'", ImageView.class);
        this.downloadView = downloadView;
        // DebouncingOnClickListener delivers clicks through doClick, which forwards each one to
        // the activity's handler.
        downloadView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked();
            }
        });
        target.mainLayout = Utils.findRequiredViewAsType(view, ResourceIds.Id.rl_main, "field 'mainLayout'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A null target means unbind has already run, so a repeated call throws here instead of
        // doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target.ivQrCode = null;
        target.ivProductImage = null;
        target.tvProductName = null;
        target.tvProductPrice = null;
        target.ivDownload = null;
        target.mainLayout = null;

        downloadView.setOnClickListener(null);
        downloadView = null;

        this.target = null;
    }
}
