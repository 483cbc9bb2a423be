/*
 * Connects six share views in a ShareDialog's content to its onViewClicked handler and disconnects
 * them on unbind. The constructor finds each required view, keeps a reference to it and installs a
 * DebouncingOnClickListener that forwards the clicked view, so the single handler tells the six
 * apart by id. unbind removes each listener and drops each reference, so the views stop calling
 * into the dialog. Calling unbind twice throws IllegalStateException because target is then null.
 */
package com.zenvolio.core.view.dialog;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenvolio.core.ResourceIds;

public class ShareDialog_ViewBinding<T extends ShareDialog> implements Unbinder {
    protected T target;

    /**
     * These references are kept so unbind can remove the listener from the same views it was set
     * on.
     */
    private View viewShareFirend;
    private View viewShareWechat;
    private View viewShareCircle;
    private View viewShareXl;
    private View viewShareQq;
    private View viewShareZone;

    public ShareDialog_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        this.viewShareFirend = view = Utils.findRequiredView(source, ResourceIds.Id.tv_share_firend, "method 'onViewClicked'");
        // DebouncingOnClickListener drops clicks that arrive before the main thread re-enables it
        // after the previous one, so a quick double tap makes one handler call.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // target is final so the anonymous listeners can capture it; passing the view lets
                // the handler branch on its id.
                target.onViewClicked(v);
            }
        });
        this.viewShareWechat = view = Utils.findRequiredView(source, ResourceIds.Id.tv_share_wechat, "method 'onViewClicked'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        this.viewShareCircle = view = Utils.findRequiredView(source, ResourceIds.Id.tv_share_circle, "method 'onViewClicked'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        this.viewShareXl = view = Utils.findRequiredView(source, ResourceIds.Id.tv_share_xl, "method 'onViewClicked'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        this.viewShareQq = view = Utils.findRequiredView(source, ResourceIds.Id.tv_share_qq, "method 'onViewClicked'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        this.viewShareZone = view = Utils.findRequiredView(source, ResourceIds.Id.tv_share_zone, "method 'onViewClicked'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");


        // Each listener is removed before its reference is nulled, since once the field is null
        // there is no handle left to remove it.
        this.viewShareFirend.setOnClickListener(null);
        this.viewShareFirend = null;
        this.viewShareWechat.setOnClickListener(null);
        this.viewShareWechat = null;
        this.viewShareCircle.setOnClickListener(null);
        this.viewShareCircle = null;
        this.viewShareXl.setOnClickListener(null);
        this.viewShareXl = null;
        this.viewShareQq.setOnClickListener(null);
        this.viewShareQq = null;
        this.viewShareZone.setOnClickListener(null);
        this.viewShareZone = null;
        this.target = null;
    }
}
