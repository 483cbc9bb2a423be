/*
 * Binds the views of SelectPayTypeActivity from a source view into the activity's fields and gives
 * three payment rows and the pay text a click listener that forwards to onViewClicked. The
 * constructor does all lookups and wiring at once. unbind undoes both: it clears the fields, then
 * detaches the listeners kept in the private view references. A second unbind call throws, because
 * the first one sets target to null.
 */
package com.zenvolio.core.activity.shop;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenvolio.core.ResourceIds.Id;

/**
 * The type parameter lets the same binding fill the fields of SelectPayTypeActivity or of any
 * subclass of it.
 */
public class SelectPayTypeActivity_ViewBinding<T extends SelectPayTypeActivity> implements Unbinder {
  protected T target;

  /**
   * The clickable views are kept here, apart from the target's fields, so that unbind can remove
   * their listeners after the fields are nulled.
   */
  private View viewLlPayLh;

  private View viewLlPayWechat;

  private View viewLlPayAli;

  private View viewTvPay;

  public SelectPayTypeActivity_ViewBinding(T target, View source) {
    this.target = target;

    // One local is reused for each clickable view: it is found once, cast into the field, stored
    // and then given its listener.
    View view;
    // Butter Knife's findRequired lookups throw if the id is missing from the layout or the view
    // has another type, so a layout mismatch fails here at bind time.
    target.cbLhPay = Utils.findRequiredViewAsType(source, Id.cb_lh_pay, "field 'cbLhPay'", CheckBox.class);
    view = Utils.findRequiredView(source, Id.ll_pay_lh, "field 'llPayLh' and method 'onViewClicked'");
    target.llPayLh = Utils.castView(view, Id.ll_pay_lh, "field 'llPayLh'", LinearLayout.class);
    viewLlPayLh = view;
    // DebouncingOnClickListener drops rapid repeat clicks before calling doClick, so one tap
    // reaches onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.cbWechatPay = Utils.findRequiredViewAsType(source, Id.cb_wechat_pay, "field 'cbWechatPay'", CheckBox.class);
    view = Utils.findRequiredView(source, Id.ll_pay_wechat, "field 'llPayWechat' and method 'onViewClicked'");
    target.llPayWechat = Utils.castView(view, Id.ll_pay_wechat, "field 'llPayWechat'", LinearLayout.class);
    viewLlPayWechat = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.cbAliPay = Utils.findRequiredViewAsType(source, Id.cb_ali_pay, "field 'cbAliPay'", CheckBox.class);
    view = Utils.findRequiredView(source, Id.ll_pay_ali, "field 'llPayAli' and method 'onViewClicked'");
    target.llPayAli = Utils.castView(view, Id.ll_pay_ali, "field 'llPayAli'", LinearLayout.class);
    viewLlPayAli = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, Id.tv_pay, "field 'tvPay' and method 'onViewClicked'");
    target.tvPay = Utils.castView(view, Id.tv_pay, "field 'tvPay'", TextView.class);
    viewTvPay = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Guards against a second unbind; target is nulled at the end of the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.cbLhPay = null;
    target.llPayLh = null;
    target.cbWechatPay = null;
    target.llPayWechat = null;
    target.cbAliPay = null;
    target.llPayAli = null;
    target.tvPay = null;

    // Listeners are detached before the references are dropped, so the views no longer call back
    // into the activity.
    viewLlPayLh.setOnClickListener(null);
    viewLlPayLh = null;
    viewLlPayWechat.setOnClickListener(null);
    viewLlPayWechat = null;
    viewLlPayAli.setOnClickListener(null);
    viewLlPayAli = null;
    viewTvPay.setOnClickListener(null);
    viewTvPay = null;

    this.target = null;
  }
}
