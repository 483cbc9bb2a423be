/*
 * Opens the shared address form in add mode and sends the entered address through addAddress. The
 * page title and the submit button text come from the launching intent.
 */
package com.zenvolio.app.module.shopping.activity.address;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zenvolio.app.network.restful.api.request.business.address.AddressListResponse;

/**
 * 添加地址
 */
public class AddressAddActivity extends AddressEditBaseActivity{

    /**
     * Reads the address that a finished form returned under the "address" extra.
     * ChooseAddressActivity uses it to pass a newly added address straight on as its own result.
     */
    public static AddressListResponse.Address getAddress(Intent intent){
        return intent.getParcelableExtra("address");
    }

    public static void start(Activity activity , int requestCode , String title , String text) {
        Intent intent = new Intent(activity , AddressAddActivity.class);
        intent.putExtra("extra_title" , title);
        intent.putExtra("text", text);
        activity.startActivityForResult(intent , requestCode);
    }

    @Override
    protected void submitAddress(String userName, String phone, String[] areaNames, String detail, boolean isDefault) {
        addAddress(userName, phone, areaNames, detail, isDefault);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle2(getIntent().getStringExtra("extra_title"));
        okButton.setText(getIntent().getStringExtra("text"));

    }
}
