/*
 * Runs a delivery-address form that subclasses use to add or edit an address. onCreate binds the
 * views, and every text change in the name, phone, detail or area fields re-checks whether OK is
 * enabled. The contact picker (request 1) and the area picker (request 2) fill fields through
 * onActivityResult. Pressing OK runs stricter checks and passes trimmed values to the subclass's
 * submitAddress, which can call addAddress or editAddress. A successful response ends in
 * finishWithAddress, which returns the saved address without the discard prompt that finish shows
 * while hasChanges is true.
 */
package com.zenvolio.app.module.shopping.activity.address;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app.network.restful.api.request.business.address.AddressAddParam;
import com.zenvolio.app.network.restful.api.request.business.address.AddressAddResponse;
import com.zenvolio.app.network.restful.api.request.business.address.AddressEditParam;
import com.zenvolio.app.network.restful.api.request.business.address.AddressListResponse;
import com.zenvolio.app3023.R;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.network.restful.api.request.account.UserRole;
import com.zenvolio.core.util.LogUtil2;
import com.zenvolio.core.view.dialog.TextDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener and its own text watcher, so one afterTextChanged serves
 * all four watched views.
 */
public abstract class AddressEditBaseActivity extends TitleBarActivity implements TextWatcher {
    protected EditText nameEdit, phoneEdit, detailEdit;
    protected TextView areaText;
    protected CheckBox defaultCheck;
    protected Button okButton;

    /**
     * These are the values hasChanges compares the form against. Empty strings, a null area and
     * false describe a blank form, so typing anything or choosing an area counts as a change.
     */
    protected String originalName = "";
    protected String originalPhone = "";
    protected String[] originalArea;
    protected String originalDetail = "";
    protected boolean originalDefault;
    /**
     * Set only by the area picker result or by fillAddress. Null means no area has been chosen,
     * which keeps OK disabled and blocks submission. Indexes 0, 1 and 2 become province, city and
     * county in buildAddressJson, so at least three entries are required.
     */
    protected String[] selectedArea;

    /**
     * Registers the area panel, the OK button and the contact panel as click sources. It also
     * registers the three edit fields and the area label as watched text, so even programmatic
     * setText calls end in updateOkButtonState.
     */
    private void initViews() {
        LinearLayout areaPanel = (LinearLayout) findViewById(R.id.areaPanel);
        areaPanel.setOnClickListener(this);
        areaText = (TextView) areaPanel.findViewById(R.id.areaTv);
        nameEdit = (EditText) findViewById(R.id.edtName);
        phoneEdit = (EditText) findViewById(R.id.edtPhone);
        detailEdit = (EditText) findViewById(R.id.detailedAddressEdt);
        defaultCheck = (CheckBox) findViewById(R.id.checkBox);
        okButton = (Button) findViewById(R.id.okBtn);
        okButton.setOnClickListener(this);
        findViewById(R.id.selectContactPanel).setOnClickListener(this);

        nameEdit.addTextChangedListener(this);
        phoneEdit.addTextChangedListener(this);
        detailEdit.addTextChangedListener(this);
        areaText.addTextChangedListener(this);
    }

    /**
     * Called from onClick only after every OK check passes. The strings are trimmed, and area is
     * the selectedArea array itself.
     */
    protected abstract void submitAddress(String name, String phone, String[] area, String detail, boolean defaultChecked);

    /**
     * This check is lighter than the OK handler: it uses untrimmed text and no length rules. A
     * name of a single space enables the button, but the click still rejects it because the
     * trimmed name is empty.
     */
    protected boolean isInputValid() {
        String name = nameEdit.getText().toString();
        String phone = phoneEdit.getText().toString();
        String detail = detailEdit.getText().toString();
        if (!TextUtils.isEmpty(name)
                && !TextUtils.isEmpty(phone)
                && !TextUtils.isEmpty(detail)
                && selectedArea != null) {
            return true;
        }
        return false;
    }

    @Override
    public void finish() {
        // Every finish call, including back navigation that reaches finish, asks for confirmation
        // while hasChanges is true. The confirm button calls the superclass finish directly, so
        // this override is not re-entered and the dialog does not reappear.
        if (hasChanges()) {
            final TextDialog dialog = new TextDialog().create(this);
            dialog.setTitle("放弃此次编辑？");
            dialog.addButton("取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.addButton("确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    AddressEditBaseActivity.super.finish();
                }
            });
        } else {
            super.finish();
        }
    }

    protected void updateOkButtonState() {
        if (isInputValid()) {
            okButton.setEnabled(true);
        } else {
            okButton.setEnabled(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the contact picker started in onClick, and 2 is the area picker
        // started through CitiesActivityFirstLevel.start. Cancelled results and other codes leave
        // the form untouched.
        Cursor cursor = null;
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    try {
                        Uri contactUri = data.getData();
                        // Only the display name and number columns are read, and only from the
                        // first row of the picked contact.
                        String[] projection = {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                                ContactsContract.CommonDataKinds.Phone.NUMBER};
                        cursor = getContentResolver().query(contactUri, projection, null, null, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            int nameColumn = cursor.getColumnIndex(ContactsContract.
                                    CommonDataKinds.Phone.DISPLAY_NAME);
                            int numberColumn = cursor.getColumnIndex(ContactsContract.
                                    CommonDataKinds.Phone.NUMBER);
                            String name = cursor.getString(nameColumn);
                            String number = cursor.getString(numberColumn);
                            // Example: "+86 123-4567-8901" becomes "+8612345678901" and then
                            // "12345678901". A number without the +86 prefix keeps only its digits
                            // and plus signs.
                            if (!TextUtils.isEmpty(number)) {
                                // Keep only digits and '+', then drop the +86 country code
                                number = number.replaceAll("[^0-9+]", "");
                                if (number.startsWith("+86")) {
                                    number = number.substring(3);
                                }
                            }
                            nameEdit.setText(name);
                            // Replaces the phone field's filters with a 100-character limit before
                            // the number is inserted.
                            InputFilter[] filters = {new InputFilter.LengthFilter(100)};
                            phoneEdit.setFilters(filters);
                            phoneEdit.setText(number);
                        }
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
                break;
            case 2:
                if (resultCode == RESULT_OK) {
                    // selectedArea is assigned before setText because the label's text watcher
                    // calls isInputValid, which must already see the non-null area. The label
                    // joins the first three names with full-width spaces.
                    selectedArea = CitiesActivityFirstLevel.getNames(data);
                    areaText.setText(selectedArea[0] + "　" + selectedArea[1] + "　" + selectedArea[2]);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.selectContactPanel:
                // This query only probes whether phone contacts can be read; the cursor is closed
                // in finally. A null or empty result shows a permission toast, but the picker
                // below is still launched.
                Cursor cursor = null;
                try {
                    cursor = getContentResolver().query(
                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            null, null, null, null);
                    if (cursor == null || !cursor.moveToFirst()) {
                        Toast.makeText(this, "请开启读取手机通讯录权限", Toast.LENGTH_SHORT).show();
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                // The picker starts only if some app handles ACTION_PICK for phone entries;
                // otherwise the tap has no further effect.
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivityForResult(intent, 1);
                }
                break;
            case R.id.okBtn:
                // Checks run in order and stop at the first failure with a toast. Name must be
                // non-empty and at least 2 characters; phone non-empty and exactly 11 characters;
                // an area chosen; detail non-empty and at least 5 characters. Example: "Li",
                // "12345678901" and "Road 1" pass once an area is picked.
                String name = nameEdit.getText().toString().trim();
                String phone = phoneEdit.getText().toString().trim();
                String detail = detailEdit.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    Toast.makeText(this, "请填写收货人", Toast.LENGTH_SHORT).show();
                } else if (name.length() < 2) {
                    Toast.makeText(this, "收件人姓名必须大于2个字符", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(this, "请手机号码", Toast.LENGTH_SHORT).show();
                } else if (phone.length() != 11) {
                    Toast.makeText(this, "手机号码格式不规范", Toast.LENGTH_SHORT).show();
                } else if(selectedArea == null) {
                    Toast.makeText(this, "请选择所在区域", Toast.LENGTH_SHORT).show();
                } else if(TextUtils.isEmpty(detail)) {
                    Toast.makeText(this, "请填写详细地址", Toast.LENGTH_SHORT).show();
                } else if(detail.length() < 5) {
                    Toast.makeText(this, "详细地址必须大于5个字符", Toast.LENGTH_SHORT).show();
                } else {
                    submitAddress(name, phone, selectedArea, detail, defaultCheck.isChecked());
                }
                break;
            case R.id.areaPanel:
                CitiesActivityFirstLevel.start(this, 2);
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain every id initViews looks up, so setContentView has to run before
        // initViews.
        setContentView(R.layout.activity_add_delivery_address);
        initViews();
    }

    // True when any field differs from the values the form was opened with
    protected boolean hasChanges() {
        String name = nameEdit.getText().toString().trim();
        String phone = phoneEdit.getText().toString().trim();
        String detail = detailEdit.getText().toString().trim();
        boolean defaultChecked = defaultCheck.isChecked();
        // The area is compared by reference: it counts as unchanged only while selectedArea is the
        // same array object stored in originalArea.
        return !(name.equals(originalName)
                && phone.equals(originalPhone)
                && selectedArea == originalArea
                && detail.equals(originalDetail)
                && defaultChecked == originalDefault);
    }

    protected long addressId;

    /**
     * Sends an edit request carrying the role's interest id and role id, the address id, the
     * fields and the default flag; area needs at least three entries. On success it shows a toast
     * and returns the address. An unsuccessful response or a network error leaves the form open;
     * errors go only to the shared error listener.
     */
    protected void editAddress(final long addressId, final String name, final String mobile, final String[] area, final String detail, final boolean defaultChecked) {
        AddressEditParam addressEditParam = new AddressEditParam();
        UserRole userRole = AppApplication.getUserRole(interestId);
        addressEditParam.setIid(userRole.getInterestId());
        addressEditParam.setRid(userRole.getId());
        addressEditParam.setId(addressId);
        addressEditParam.setName(name);
        addressEditParam.setMobile(mobile);
        addressEditParam.setAddress(area[0], area[1], area[2], detail);
        addressEditParam.setDefault(defaultChecked);
        sendRequest(new ApiRequest(addressEditParam,
                new MyResponseListener<AddressAddResponse>(AddressEditBaseActivity.this) {
                    @Override
                    public void onResponse(AddressAddResponse response) {
                        super.onResponse(response);
                        if (response.isSuccess()) {
                            Toast.makeText(AddressEditBaseActivity.this, "地址已修改", Toast.LENGTH_SHORT).show();
                            // A missing ret falls back to the edited id.
                            long retId = response.getRet() != null ? Long.valueOf(response.getRet()) : addressId;
                            finishWithAddress(retId, name, mobile, area, detail);
                        }
                    }
                },
                new MyResponseErrorListener(AddressEditBaseActivity.this) {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                    }
                })
        );
    }

    /**
     * Returns an AddressListResponse.Address under the extra "address" with RESULT_OK. The default
     * flag is not included. Calling super.finish skips the unsaved-changes prompt, because the
     * saved form would otherwise still differ from its original values.
     */
    protected void finishWithAddress(long id, String name, String mobile, String[] area, String detail) {
        AddressListResponse.Address address = new AddressListResponse.Address();
        address.setId(id);
        address.setName(name);
        address.setMobile(mobile);
        address.setAddress(buildAddressJson(area[0], area[1], area[2], detail));
        Intent intent = new Intent();
        intent.putExtra("address", address);
        setResult(RESULT_OK, intent);
        super.finish();
    }

    /**
     * Produces an object such as {"province":"A","city":"B","county":"C","detail":"D"}. On
     * JSONException it logs and returns whatever keys were already put.
     */
    private String buildAddressJson(String province, String city, String county, String detail) {
        JSONObject object = new JSONObject();
        try {
            object.put("province", province);
            object.put("city", city);
            object.put("county", county);
            object.put("detail", detail);
        } catch (JSONException e) {
            LogUtil2.logInfo("AddressEditBaseActivity", "addressInfosToJsonString JSONException");
        }
        return object.toString();
    }

    /**
     * Follows the same flow as editAddress but sends no id. The new id comes from ret, or is 0
     * when ret is null.
     */
    protected void addAddress(final String name, final String mobile, final String[] area, final String detail, boolean defaultChecked) {
        AddressAddParam addressAddParam = new AddressAddParam();
        addressAddParam.setIid(AppApplication.getUserRole(interestId).getInterestId());
        addressAddParam.setRid(AppApplication.getUserRole(interestId).getId());
        addressAddParam.setName(name);
        addressAddParam.setMobile(mobile);
        addressAddParam.setAddress(area[0], area[1], area[2], detail);
        addressAddParam.setDefault(defaultChecked);
        sendRequest(new ApiRequest(addressAddParam,
                new MyResponseListener<AddressAddResponse>(AddressEditBaseActivity.this) {
                    @Override
                    public void onResponse(AddressAddResponse resp) {
                        super.onResponse(resp);
                        if (resp.isSuccess()) {
                            Toast.makeText(AddressEditBaseActivity.this, "地址已保存", Toast.LENGTH_SHORT).show();
                            long addressId = resp.getRet() != null ? Long.valueOf(resp.getRet()) : 0;
                            finishWithAddress(addressId, name, mobile, area, detail);
                        }
                    }
                },
                new MyResponseErrorListener(AddressEditBaseActivity.this) {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                    }
                }
        ));
    }

    /**
     * Loads an existing address into the form, setting selectedArea first so the watcher callbacks
     * fired by each setText see it. The cursor is placed at the end of the name. The original*
     * fields are not touched here.
     */
    protected void fillAddress(String name, String mobile, String[] area, String detail, boolean defaultAddress) {
        selectedArea = area;
        nameEdit.setText(name);
        nameEdit.setSelection(nameEdit.getText().length());
        phoneEdit.setText(mobile);
        areaText.setText(area[0] + "　" + area[1] + "　" + area[2]);
        detailEdit.setText(detail);
        defaultCheck.setChecked(defaultAddress);
        updateOkButtonState();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * This is the only watcher callback with a body. It fires for user typing and for programmatic
     * setText on any of the four watched views.
     */
    @Override
    public void afterTextChanged(Editable s) {
        updateOkButtonState();
    }
}
