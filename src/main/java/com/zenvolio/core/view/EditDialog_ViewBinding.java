/*
 * ButterKnife binding class: the constructor copies the dialog's four view fields out of the given
 * source view, and unbind sets them back to null and drops the target. unbind may run only once; a
 * second call throws IllegalStateException.
 */
package com.zenvolio.core.view;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenvolio.core.ResourceIds;

public class EditDialog_ViewBinding<T extends EditDialog> implements Unbinder {
  protected T target;

  public EditDialog_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another type, and the quoted string
    // names the field in that error.
    target.tvTitle = Utils.findRequiredViewAsType(source, ResourceIds.Id.tv_title, "field 'tvTitle'", TextView.class);
    target.editMsg = Utils.findRequiredViewAsType(source, ResourceIds.Id.edit_msg, "field 'editMsg'", EditText.class);
    target.tvCancel = Utils.findRequiredViewAsType(source, ResourceIds.Id.tv_cancel, "field 'tvCancel'", TextView.class);
    target.tvSure = Utils.findRequiredViewAsType(source, ResourceIds.Id.tv_sure, "field 'tvSure'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvTitle = null;
    target.editMsg = null;
    target.tvCancel = null;
    target.tvSure = null;

    this.target = null;
  }
}
