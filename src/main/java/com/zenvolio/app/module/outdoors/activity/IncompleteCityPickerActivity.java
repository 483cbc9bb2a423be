/*
 * Shows a titled city screen whose only handled view, R.id.city, closes it; other clicks go to
 * TitleBarActivity.
 */
package com.zenvolio.app.module.outdoors.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zenvolio.app3023.R;
import com.zenvolio.core.activity.TitleBarActivity;

public class IncompleteCityPickerActivity extends TitleBarActivity {

    /**
     * The caller receives requestCode back in onActivityResult.
     */
    public static void launch(Activity activity, int requestCode) {
        activity.startActivityForResult(
                new Intent(activity, IncompleteCityPickerActivity.class), requestCode);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.city:
                // Finishes without calling setResult, so the caller gets RESULT_CANCELED and no
                // data.
                finish();
                break;
            default:
                super.onClick(view);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_incomplete_city_picker);
        setTitle2("选择城市");

        findViewById(R.id.city).setOnClickListener(this);
    }
}
