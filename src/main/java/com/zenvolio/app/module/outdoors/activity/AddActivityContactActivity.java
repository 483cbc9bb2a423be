/*
 * Shows a form for adding a new participant or editing one passed in, and sends it to the add or
 * update member endpoint. The "type" extra picks the mode: 1 adds, 2 edits. A "from" value of 1 or
 * 2 hides the assembly address and relaxes the ID, address and group checks. The ActivityInfo
 * extra supplies JSON lists of assembly addresses and groups, which feed two SelectionPopup
 * pickers built on first use. Pressing the title's right button validates and submits the form; on
 * success the screen returns the contact in a "contact" extra with RESULT_OK.
 */
package com.zenvolio.app.module.outdoors.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zenvolio.app.api.MallApiUrls;
import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app.module.outdoors.bean.ActivityAddress;
import com.zenvolio.app.module.outdoors.bean.ActivityContact;
import com.zenvolio.app.module.outdoors.bean.ActivityGroupInfo;
import com.zenvolio.app.module.outdoors.bean.ActivityInfo;
import com.zenvolio.app.network.restful.api.request.outdoors.AddActivityMemberResponse;
import com.zenvolio.app.view.dialog.SelectionPopup;
import com.zenvolio.app3023.R;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.adapter.DataListAdapter;
import com.zenvolio.core.network.restful.api.ApiParam;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.ApiResponse;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.GsonUtil;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * @function 活动成员新增或修改
 */
public class AddActivityContactActivity extends TitleBarActivity {

    /**
     * 1 adds, 2 edits, and -1 when absent. Any other value means confirm does nothing after
     * validation.
     */
    private int sourceType;
    private EditText nameEdit, phoneEdit, identifyEdit;
    private TextView addressText, groupText;
    private RadioButton manRadio, womanRadio;
    /**
     * Only set in edit mode, where its id is the one updated.
     */
    private ActivityContact contact;
    /**
     * Each popup is built on its first tap and reused afterwards.
     */
    private SelectionPopup addressDialog, groupDialog;
    private DataListAdapter<ActivityAddress> addressAdapter;
    private DataListAdapter<ActivityGroupInfo> groupAdapter;
    /**
     * From the "from" extra, -1 when absent; neither factory method sets it.
     */
    private int fromSource;
    private ActivityInfo activityInfo;

    /**
     * Both the contact and the ActivityInfo are passed as Serializable extras, which onCreate
     * reads back.
     */
    public static Intent getEditIntent(Activity activity, ActivityContact contact, ActivityInfo info) {
        Intent intent = new Intent(activity, AddActivityContactActivity.class);
        intent.putExtra("type", 2);
        intent.putExtra("contact", contact);
        intent.putExtra("obj", info);
        return intent;
    }

    public static Intent getAddIntent(Activity activity, ActivityInfo info) {
        Intent intent = new Intent(activity, AddActivityContactActivity.class);
        intent.putExtra("type", 1);
        intent.putExtra("obj", info);
        return intent;
    }


    // 更新成员
    private void updateMember(final long id, final long uid, final String identifyId, final String mobile,
                              final String nickName, final int sex, final String address, final String groupName) {

        final AddActivityContactActivity activity = this;
        // Only id, uid, identifyId, mobile, nickName and sex are sent. address and groupName go
        // only into the contact returned to the caller.
        ApiParam apiParam = new ApiParam();
        apiParam.setResponseClazz(ApiResponse.class);
        apiParam.setUrl(MallApiUrls.UPDATE_ACTIVITY_MEMBER);
        apiParam.putParam("id", id);
        apiParam.putParam("uid", uid);
        apiParam.putParam("identifyId", identifyId);
        apiParam.putParam("mobile", mobile);
        apiParam.putParam("nickName", nickName);
        apiParam.putParam("sex", sex);
        ApiRequest request = new ApiRequest(apiParam, new MyResponseListener(activity) {
            @Override
            public void onResponse(Object responseInfo) {
                handleResponse((ApiResponse) responseInfo);
            }

            public void handleResponse(ApiResponse response) {

                super.onResponse(response);
                if (response.isSuccess()) {
                    // The returned contact is rebuilt from the submitted values rather than from
                    // the response, keeping the existing id.
                    ActivityContact contact = new ActivityContact();
                    contact.setMobile(mobile);
                    contact.setNickName(nickName);
                    contact.setSex(sex);
                    contact.setIdentifyId(identifyId);
                    contact.setId(id);
                    contact.setGroupName(groupName);
                    contact.setAddress(address);
                    Intent intent = new Intent();
                    intent.putExtra("contact", contact);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        }, new MyResponseErrorListener(activity));

        addRequest(request);
    }

    // 加入成员
    private void addMember(final long uid, final String identifyId, final String mobile, final String nickName,
                           final int sex, final String address, final String groupName) {

        final AddActivityContactActivity activity = this;
        // Sends the same fields as updateMember minus the id.
        ApiParam apiParam = new ApiParam();
        apiParam.setResponseClazz(AddActivityMemberResponse.class);
        apiParam.setUrl(MallApiUrls.ADD_ACTIVITY_MEMBER);
        apiParam.putParam("uid", uid);
        apiParam.putParam("identifyId", identifyId);
        apiParam.putParam("mobile", mobile);
        apiParam.putParam("nickName", nickName);
        apiParam.putParam("sex", sex);
        ApiRequest request = new ApiRequest(apiParam, new MyResponseListener(activity) {
            @Override
            public void onResponse(Object responseInfo) {
                handleResponse((AddActivityMemberResponse) responseInfo);
            }

            public void handleResponse(AddActivityMemberResponse response) {

                super.onResponse(response);
                if (response.isSuccess()) {
                    ActivityContact contact = new ActivityContact();
                    contact.setMobile(mobile);
                    contact.setNickName(nickName);
                    contact.setSex(sex);
                    contact.setAddress(address);
                    contact.setIdentifyId(identifyId);
                    contact.setGroupName(groupName);
                    // getRet() supplies the id of the newly created member.
                    contact.setId(response.getRet());
                    Intent intent = new Intent();
                    intent.putExtra("contact", contact);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        }, new MyResponseErrorListener(activity));

        addRequest(request);
    }


    private void fillForm(ActivityContact contact) {
        nameEdit.setText(contact.getNickName());
        phoneEdit.setText(contact.getMobile());
        // Sex 1 checks the man button; any other value, such as 0, checks the woman button. So
        // exactly one of the two is checked after this runs.
        if (contact.getSex() == 1) {
            manRadio.setChecked(true);
            womanRadio.setChecked(false);
        } else {
            womanRadio.setChecked(true);
            manRadio.setChecked(false);
        }
        identifyEdit.setText(contact.getIdentifyId());
        addressText.setText(contact.getAddress());
        groupText.setText(contact.getGroupName());
    }

    private boolean validateInput() {
        // Checks run in order and stop at the first failure, showing one toast. The ID, address
        // and group rules are skipped when fromSource is 1 or 2, where onCreate hides the address
        // row.
        if (TextUtils.isEmpty(nameEdit.getText())) {
            CommonUtils.showToast(this, "姓名不能为空");
            return false;
        }
        if (!manRadio.isChecked() && !womanRadio.isChecked()) {
            CommonUtils.showToast(this, "请选择性别");
            return false;
        }
        if (TextUtils.isEmpty(phoneEdit.getText())) {
            CommonUtils.showToast(this, "手机号码不能为空");
            return false;
        }
        // The ID is required only when the activity sets isNeedIdCode to 1, the case where
        // onCreate shows the ID row.
        if (TextUtils.isEmpty(identifyEdit.getText()) && activityInfo.getIsNeedIdCode() == 1 && fromSource != 1 && fromSource != 2) {
            CommonUtils.showToast(this, "身份证号不能为空");
            return false;
        }
        if (TextUtils.isEmpty(phoneEdit.getText())) {
            CommonUtils.showToast(this, "手机不能为空");
            return false;
        }
        if (TextUtils.isEmpty(addressText.getText()) && fromSource != 1 && fromSource != 2) {
            CommonUtils.showToast(this, "未选择选择集合地址");
            return false;
        }
        // A group is required only for subtype 3, the only subtype for which onCreate shows the
        // group row.
        if (CommonUtils.sanitize(activityInfo.getSubType()) == 3 && TextUtils.isEmpty(groupText.getText()) && fromSource != 1 && fromSource != 2) {//分组
            CommonUtils.showToast(this, "未选择选择分组");
            return false;
        }

        return true;
    }

    @Override
    public void onRightIconClick() {
        super.onRightIconClick();
        if (validateInput()) {
            // Sex is sent as 1 for man and otherwise 2; validation has already ensured one button
            // is checked.
            int text = 2;
            if (manRadio.isChecked())
                text = 1;
            // sourceType 1 creates a member; 2 updates the contact passed in.
            if (sourceType == 1) {
                addMember(AppApplication.getUserId(), identifyEdit.getText().toString(), phoneEdit.getText().toString(), nameEdit.getText().toString(),
                        text, addressText.getText().toString(), groupText.getText().toString());
            } else if (sourceType == 2) {
                updateMember(contact.getId(), AppApplication.getUserId(), identifyEdit.getText().toString(), phoneEdit.getText().toString(),
                        nameEdit.getText().toString(), text, addressText.getText().toString(), groupText.getText().toString());
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ll_address:
                // The listener keeps exactly one address marked selected by clearing every item
                // before marking the tapped one, then shows its address.
                if (addressDialog == null) {
                    addressDialog = new SelectionPopup(this);
                    addressDialog.setAdapter(addressAdapter);
                    addressDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                            for (ActivityAddress address : addressAdapter.getItems()) {
                                address.setSelect(false);
                            }

                            ActivityAddress address = (ActivityAddress) parent.getAdapter().
                                    getItem(position);
                            address.setSelect(true);
                            addressAdapter.notifyDataSetChanged();
                            addressText.setText(address.getAddress());
                            addressDialog.dismiss();
                        }
                    });
                }

                addressDialog.show();
                break;
            case R.id.ll_group:
                // Same single-selection handling as the address picker, showing the group's name.
                if (groupDialog == null) {
                    groupDialog = new SelectionPopup(this);
                    groupDialog.setAdapter(groupAdapter);
                    groupDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                            for (ActivityGroupInfo address : groupAdapter.getItems()) {
                                address.setSelect(false);
                            }

                            ActivityGroupInfo group = (ActivityGroupInfo) parent.getAdapter().
                                    getItem(position);
                            group.setSelect(true);
                            groupAdapter.notifyDataSetChanged();
                            groupText.setText(group.getName());
                            groupDialog.dismiss();
                        }
                    });
                }

                groupDialog.show();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_activity_join_member);
        // Both type and from default to -1 when the extras are absent.
        sourceType = getIntent().getIntExtra("type", -1);
        fromSource = getIntent().getIntExtra("from", -1);
        activityInfo = (ActivityInfo) getIntent().getSerializableExtra("obj");
        setTitle2(String.format("%s报名", getString(R.string.company_event_name)));
        nameEdit = findViewById(R.id.et_name);
        phoneEdit = findViewById(R.id.et_phone_num);
        addressText = findViewById(R.id.tv_address);
        identifyEdit = findViewById(R.id.et_identifyId);
        groupText = findViewById(R.id.tv_group);
        manRadio = findViewById(R.id.manRdt);
        womanRadio = findViewById(R.id.womanRdt);
        TextView title_hint = findViewById(R.id.tv_title_hint);


        setRightTextOnly("确定");
        // assembleInfo and eventGroupInfo are JSON arrays, parsed into the lists the two pickers
        // show.
        String ai = activityInfo.getAssembleInfo();
        ArrayList<ActivityAddress> list = GsonUtil.fromJson(ai, new TypeToken<ArrayList<ActivityAddress>>() {
        }.getType());
        ArrayList<ActivityGroupInfo> gList = GsonUtil.fromJson(activityInfo.getEventGroupInfo(), new TypeToken<ArrayList<ActivityGroupInfo>>() {
        }.getType());

        addressAdapter = new SelectionPopup.AddressAdapter(this, list);
        groupAdapter = new SelectionPopup.ActivityGroupAdapter(this, gList);

        // The form is filled before the address handling below. So with a single assembly address,
        // that address overwrites the saved one.
        if (sourceType == 2) {
            contact = (ActivityContact) getIntent().getSerializableExtra("contact");
            fillForm(contact);
        }

        // Sources 1 and 2 hide the address row and attach no picker listeners at all.
        if (fromSource == 1 || fromSource == 2) {
            findViewById(R.id.ll_address).setVisibility(View.GONE);
        } else {
            // With exactly one address it is preset and the picker arrow hidden. Only then is the
            // single group auto-filled; otherwise the group is given a picker.
            if (list != null && list.size() == 1) {
                addressText.setText(list.get(0).getAddress());
                findViewById(R.id.iv_address_right).setVisibility(View.GONE);

                if (gList != null && gList.size() == 1) {
                    groupText.setText(gList.get(0).getName());
                    findViewById(R.id.iv_group_right).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.ll_group).setOnClickListener(this);
                    findViewById(R.id.iv_group_right).setVisibility(View.VISIBLE);

                }
            } else {
                // With zero or several addresses, both rows get click listeners so either picker
                // can open.
                findViewById(R.id.ll_address).setOnClickListener(this);
                findViewById(R.id.iv_address_right).setVisibility(View.VISIBLE);
                findViewById(R.id.ll_group).setOnClickListener(this);
            }
        }


        // Without the ID requirement, the ID row is hidden and a generic hint is shown; otherwise
        // the hint says the details are for accident insurance.
        if (activityInfo.getIsNeedIdCode() != 1) {
            findViewById(R.id.ll_identifyId).setVisibility(View.GONE);
            title_hint.setText("完善报名信息");
        } else {
            title_hint.setText("以下信息用于购买意外保险，请填写真实信息");
        }

        // The group row shows only for subtype 3, matching the group check in validateInput.
        if (CommonUtils.sanitize(activityInfo.getSubType()) != 3) {
            findViewById(R.id.ll_group).setVisibility(View.GONE);
        }
    }
}
