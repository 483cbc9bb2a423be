/*
 * Binds each notification checkbox to a boolean preference key. The stored value is loaded with a
 * default of true and written back on every toggle, so changes take effect at once, with no save
 * step.
 */
package com.zenvolio.core.activity.setting;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.zenvolio.core.ResourceIds;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.util.PrefsUtil;

/**
 * Message notification settings: receive messages, sound, vibration and the night quiet period.
 * NotifySettings reads the same keys.
 */
public class CommonSettingActivity extends TitleBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.LayoutRes.activity_common_setting);
        setTitle2("通用设置");
        // Keys must match exactly what readers of these settings use, including the "msg_nofity"
        // spelling.
        bind(ResourceIds.Id.cbMsgNotify, "msg_nofity");
        bind(ResourceIds.Id.cbVoiceNotify, "msg_notify_voice");
        bind(ResourceIds.Id.cbShockNotify, "msg_nofity_shock");
        bind(ResourceIds.Id.cbNightMode, "night_mode");
    }

    private void bind(int id, final String key) {
        CheckBox checkBox = (CheckBox) findViewById(id);
        // An unset key shows as checked. The listener is added after setChecked, so loading the
        // value does not write it back.
        checkBox.setChecked(PrefsUtil.getBoolean2(key, true));
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PrefsUtil.putBoolean3(key, isChecked);
            }
        });
    }
}
