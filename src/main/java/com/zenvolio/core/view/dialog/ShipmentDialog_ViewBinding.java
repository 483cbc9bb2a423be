/*
 * Wires a ShipmentDialog's fields and clicks to the views of its layout, the way ButterKnife.bind
 * does for it. The constructor looks up each view by id in source and fails if any is missing or
 * of the wrong type. It routes the cancel, submit and select views to onViewClicked. The three
 * clickable views are kept so unbind can remove their listeners; unbind then clears every bound
 * field and may be called only once.
 */
package com.zenvolio.core.view.dialog;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenvolio.core.ResourceIds;

public class ShipmentDialog_ViewBinding<T extends ShipmentDialog> implements Unbinder {
  protected T target;

  /**
   * Kept only so unbind can detach the click listener set on each view.
   */
  private View tvCancelClick;
  private View tvSubmitClick;
  private View ivSelectLogisticsClick;

  public ShipmentDialog_ViewBinding(final T target, View source) {
    this.target = target;

    target.editLogisticName = Utils.findRequiredViewAsType(source, ResourceIds.Id.edit_logistic_name, "field 'editLogisticName'", EditText.class);
    target.editLogisticCode = Utils.findRequiredViewAsType(source, ResourceIds.Id.edit_logistic_code, "field 'editLogisticCode'", EditText.class);
    View view;
    // findRequiredView throws if the id is absent, and the text names the field and method in that
    // error; castView then checks the type.
    view = Utils.findRequiredView(source, ResourceIds.Id.tv_cancel, "field 'tvCancel' and method 'onViewClicked'");
    target.tvCancel = Utils.castView(view, ResourceIds.Id.tv_cancel, "field 'tvCancel'", TextView.class);
    tvCancelClick=view;
    // DebouncingOnClickListener ignores clicks that come in quick succession, so a fast double tap
    // on submit reaches onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, ResourceIds.Id.tv_submit, "field 'tvSubmit' and method 'onViewClicked'");
    target.tvSubmit = Utils.castView(view, ResourceIds.Id.tv_submit, "field 'tvSubmit'", TextView.class);
    tvSubmitClick=view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, ResourceIds.Id.iv_select_logistics, "field 'ivSelectLogistics' and method 'onViewClicked'");
    target.ivSelectLogistics = Utils.castView(view, ResourceIds.Id.iv_select_logistics, "field 'ivSelectLogistics'", ImageView.class);
    ivSelectLogisticsClick=view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.title = Utils.findRequiredViewAsType(source, ResourceIds.Id.tv_title, "field 'title'", TextView.class);
    target.tvRName = Utils.findRequiredViewAsType(source, ResourceIds.Id.tv_r_name, "field 'tvRName'", TextView.class);
    target.tvRMobile = Utils.findRequiredViewAsType(source, ResourceIds.Id.tv_r_mobile, "field 'tvRMobile'", TextView.class);
    target.tvRAddress = Utils.findRequiredViewAsType(source, ResourceIds.Id.tv_r_address, "field 'tvRAddress'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.editLogisticName = null;
    target.editLogisticCode = null;
    target.tvCancel = null;
    target.tvSubmit = null;
    target.ivSelectLogistics = null;
    target.title = null;
    target.tvRName = null;
    target.tvRMobile = null;
    target.tvRAddress = null;
    // Listeners are removed before the view references are dropped, so the views no longer hold
    // the dialog through the anonymous listeners.
    tvCancelClick.setOnClickListener(null);
    tvCancelClick = null;
    tvSubmitClick.setOnClickListener(null);
    tvSubmitClick = null;
    ivSelectLogisticsClick.setOnClickListener(null);
    ivSelectLogisticsClick = null;

    this.target = null;
  }
}
