/*
 * Registration screen for an activity. onCreate parses a MateInfo from the "obj" JSON extra and
 * uses its title for the bar. It then binds the name and phone fields and the two sex radios, and
 * prefills name and sex from the role for getInterestId2(). On submit, validateInput checks name,
 * sex and phone in that order. The sex is then coded as 1 or 2, the role is looked up by the
 * activity's iid, and the entered details with the mate, interest, user and role ids go to
 * addContactInfo.
 */
package com.zenvolio.app.module.outdoors.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app.module.outdoors.bean.ActivityContactInfo;
import com.zenvolio.app.network.restful.api.request.outdoors.MateInfo;
import com.zenvolio.app3023.R;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.network.restful.api.request.account.UserRole;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.GsonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 报名活动界面
 */

public class JoinMeetActivity extends TitleBarActivity{

    /**
     * Filled from the current role's nickname in fillUserInfo(); the user can edit it
     * before submitting.
     */
    private EditText et_name;// 当前用户名字
    /**
     * Never prefilled by fillUserInfo; validateInput rejects submit while it is empty.
     */
    private EditText et_phone_num;// 当前用户手机号

    /**
     * fillUserInfo checks one of this pair and unchecks the other whenever a role is found.
     */
    private RadioButton manRadio;// 男
    private RadioButton womanRadio;// 女

    /**
     * Parsed in onCreate before the views are bound; its title sets the bar, and its id and iid
     * are read on submit.
     */
    private MateInfo mateInfo;

    /**
     * 获取用户信息
     */
    private void fillUserInfo() {
        // With no stored role, the fields keep whatever the layout gave them.
        UserRole role = AppApplication.getUserRole(getInterestId2());

        if (role != null) {
            et_name.setText(role.getNickname()); // 名字
            // Only sex 1 selects the man radio; any other value, including 0, selects woman.
            if (role.getSex() == 1) {
                // 男
                manRadio.setChecked(true);
                womanRadio.setChecked(false);
            } else {
                womanRadio.setChecked(true);
                manRadio.setChecked(false);
            }
        }
    }

    /**
     * 组装报名联系人信息
     */
    private void addContactInfo(final long mateId, final long iid,
                                final long uid, final long rid,
                                final String name, final String phoneNum, String path, final int sex) {

        // Wraps the entered name, phone and sex code in a single-entry contact list.
        List<ActivityContactInfo> list = new ArrayList<>();
        ActivityContactInfo activityContactInfo = new ActivityContactInfo();
        activityContactInfo.setName(name);
        activityContactInfo.setPhone(phoneNum);
        activityContactInfo.setSex(sex);
        list.add(activityContactInfo);
    }

    /**
     * 检查填写的信息
     */
    private boolean validateInput() {
        // Only the first failing check shows a toast; with both name and phone empty, only the
        // name message appears.
        boolean isOk = false;

        if (TextUtils.isEmpty(et_name.getText())) {
            CommonUtils.showToast(this,"姓名不能为空");
        } else if (!manRadio.isChecked() && !womanRadio.isChecked()) {
            CommonUtils.showToast(this, "请选择性别");
        } else if (TextUtils.isEmpty(et_phone_num.getText())) {
            CommonUtils.showToast(this,"手机号码不能为空");
        }else {
            isOk = true;
        }
        return isOk;
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        final int id = view.getId();
        switch (id) {
            case R.id.btn_submit:
                if (validateInput()) {
                    // The man radio unchecked means woman here, since validateInput required one
                    // of the two radios to be checked.
                    final int sex = manRadio.isChecked() ? 1 : 2;//1,男 2,女

                    // The role comes from the activity's interest id, not getInterestId2(). When
                    // no role is stored for it, nothing is submitted.
                    final UserRole role = AppApplication.getUserRole(mateInfo.getIid());
                    if (role == null) {
                        break;
                    }
                    addContactInfo(mateInfo.getId(),
                            mateInfo.getIid(),
                            role.getUid(),
                            role.getId(),
                            et_name.getText().toString(),
                            et_phone_num.getText().toString(),
                            role.getBackgroundImgPath(),
                            sex);
                }

                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_meet);


        // Must run before setTitle2, which reads the title from the parsed object.
        mateInfo = GsonUtil.fromJson(getIntent().getStringExtra("obj"),
                MateInfo.class);
        setTitle2(mateInfo.getTitle());


        et_name = (EditText) findViewById(R.id.et_name);
        et_phone_num = (EditText) findViewById(R.id.et_phone_num);

        Button btn_submit = (Button) findViewById(R.id.btn_submit);
        manRadio = (RadioButton) findViewById(R.id.manRdt);// 男
        womanRadio = (RadioButton) findViewById(R.id.womanRdt);// 女

        btn_submit.setOnClickListener(this);

        // Runs last, because it writes into et_name and the radios found just above.
        fillUserInfo();

    }

}
