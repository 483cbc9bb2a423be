/*
 * ButterKnife binding for ItemBrand: the constructor fills its image, name and detail fields from
 * the source view, and each lookup throws if the view is missing or has another type. unbind
 * clears those fields and drops the target, and a second unbind call throws IllegalStateException.
 */
package com.zenvolio.core.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenvolio.core.ResourceIds;

public class ItemBrand_ViewBinding<T extends ItemBrand> implements Unbinder {
  protected T target;

  public ItemBrand_ViewBinding(T target, View source) {
    this.target = target;

    target.ivBrandPic = Utils.findRequiredViewAsType(source, ResourceIds.Id.iv_brand_pic, "field 'ivBrandPic'", ImageView.class);
    target.tvBrandName = Utils.findRequiredViewAsType(source, ResourceIds.Id.tv_brand_name, "field 'tvBrandName'", TextView.class);
    target.tvBrandDetail = Utils.findRequiredViewAsType(source, ResourceIds.Id.tv_brand_detail, "field 'tvBrandDetail'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ivBrandPic = null;
    target.tvBrandName = null;
    target.tvBrandDetail = null;

    this.target = null;
  }
}
