/*
 * Lets the user edit a description, prefilled from the "club_desc" extra with all text selected,
 * and returns it as the "content" extra with RESULT_OK when the title bar's right action is
 * tapped.
 */
package com.zenvolio.app.module.base.account.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.zenvolio.app3023.R;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.util.CommonUtils;

public class CertificationDescActivity extends TitleBarActivity{
    private EditText descEt;

    @Override
    public void onRightIconClick() {
        // This is the only path in this class that sets a result carrying the text.
        Intent intent = new Intent();
        intent.putExtra("content", descEt.getText().toString());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_club_desc);
        setTitle2("认证描述");
        setRightTextOnly("确定");
        descEt = (EditText) findViewById(R.id.desc_et);
        descEt.setText(getIntent().getStringExtra("club_desc"));
        descEt.selectAll();
        descEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The check is an exact match, so the toast appears only when an edit leaves the
                // text at exactly 500 characters.
                if(descEt.getText().toString().length() == 500) {
                    CommonUtils.showToast(CertificationDescActivity.this.getApplicationContext(), "最多可输入500个字");
                }
            }
        });
    }
}
