/*
 * ButterKnife binder for CheckImageDialog: the constructor finds the photo view and download
 * button in the source view by id and assigns them to the dialog's fields, and unbind clears those
 * fields.
 */
package com.zenvolio.core.view.dialog;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenvolio.core.ResourceIds;

import uk.co.senab.photoview.PhotoView;

public class CheckImageDialog_ViewBinding<T extends CheckImageDialog> implements Unbinder {
    protected T target;

    public CheckImageDialog_ViewBinding(T target, View source) {
        this.target = target;

        target.photoView = Utils.findRequiredViewAsType(source, ResourceIds.Id.photo_view, "field 'photoView'", PhotoView.class);
        target.ivDownload = Utils.findRequiredViewAsType(source, ResourceIds.Id.iv_download, "field 'ivDownload'", ImageView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind fails here because the first one set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.photoView = null;
        target.ivDownload = null;

        this.target = null;
    }
}
