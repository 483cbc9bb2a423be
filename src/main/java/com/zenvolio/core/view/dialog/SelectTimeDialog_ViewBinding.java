/*
 * Fills six view fields of a SelectTimeDialog from a source view and clears them again on unbind.
 * Each lookup goes through findRequiredViewAsType, which throws with the given field description
 * if the view is missing or of another type. Binding happens once, in the constructor. unbind
 * nulls every field and the target, so a second unbind throws IllegalStateException.
 */
package com.zenvolio.core.view.dialog;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenvolio.core.ResourceIds;

public class SelectTimeDialog_ViewBinding<T extends SelectTimeDialog> implements Unbinder {
    /**
     * Set to null by unbind, which is how a repeated unbind is detected.
     */
    protected T target;

    public SelectTimeDialog_ViewBinding(T target, View source) {
        this.target = target;

        target.nbpTime = Utils.findRequiredViewAsType(source, ResourceIds.Id.nbp_time, "field 'nbpTime'", NumberPicker.class);
        target.tvTimeTip = Utils.findRequiredViewAsType(source, ResourceIds.Id.tv_time_tip, "field 'tvTimeTip'", TextView.class);
        target.editInputTime = Utils.findRequiredViewAsType(source, ResourceIds.Id.edit_input_time, "field 'editInputTime'", EditText.class);
        target.llInputTime = Utils.findRequiredViewAsType(source, ResourceIds.Id.ll_input_time, "field 'llInputTime'", LinearLayout.class);
        target.tvCancel = Utils.findRequiredViewAsType(source, ResourceIds.Id.tv_cancel, "field 'tvCancel'", TextView.class);
        target.tvSure = Utils.findRequiredViewAsType(source, ResourceIds.Id.tv_sure, "field 'tvSure'", TextView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.nbpTime = null;
        target.tvTimeTip = null;
        target.editInputTime = null;
        target.llInputTime = null;
        target.tvCancel = null;
        target.tvSure = null;

        this.target = null;
    }
}
