/*
 * Opens the shared address form in edit mode for one existing address. start() packs the id and
 * the current values into the intent. onCreate copies them into the original* fields and fills the
 * form. Submitting sends the values through editAddress together with that id. The OK button state
 * is computed again whenever the default checkbox changes.
 */
package com.zenvolio.app.module.shopping.activity.address;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CompoundButton;

/**
 * 编辑地址
 */
public class AddressEditActivity extends AddressEditBaseActivity
        implements CompoundButton.OnCheckedChangeListener{

    public static void start(Activity activity, int requestCode, long addressId, String userName, String phone , String[] areaNames, String detail , boolean isDefault) {
        Intent intent = new Intent(activity, AddressEditActivity.class);
        intent.putExtra("id", addressId);
        intent.putExtra("name",userName);
        intent.putExtra("phone" , phone);
        intent.putExtra("areaNames" , areaNames);
        intent.putExtra("detailed" , detail);
        intent.putExtra("isDefault" , isDefault);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void updateOkButtonState() {
        // The OK button is enabled only when isInputValid() and hasChanges() both return true.
        if(isInputValid()&&hasChanges()){
            okButton.setEnabled(true);
        }else{
            okButton.setEnabled(false);
        }
    }

    @Override
    protected void submitAddress(String userName, String phone, String[] areaNames, String detail, boolean isDefault) {
        editAddress(addressId,userName,phone,areaNames,detail,isDefault);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        updateOkButtonState();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)  {
        super.onCreate(savedInstanceState);
        setTitle2("编辑地址");
        // A missing id falls back to -1, and editAddress then receives -1 as the address id.
        addressId = getIntent().getLongExtra("id",-1);
        originalName = getIntent().getStringExtra("name");
        originalPhone = getIntent().getStringExtra("phone");
        originalArea = getIntent().getStringArrayExtra("areaNames");
        originalDetail = getIntent().getStringExtra("detailed");
        originalDefault = getIntent().getBooleanExtra("isDefault",false);
        // Toggling the default checkbox runs updateOkButtonState again through onCheckedChanged.
        defaultCheck.setOnCheckedChangeListener(this);
        fillAddress(originalName,originalPhone,originalArea,originalDetail,originalDefault);
    }
}
