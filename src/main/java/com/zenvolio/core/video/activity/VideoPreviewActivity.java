/*
 * Previews a recorded video from the "video_path" extra in a VideoPlayerFragment under a dark
 * title bar. Tapping chooseBtn returns RESULT_OK with the launching intent itself as result data
 * and finishes; other clicks go to the parent class.
 */
package com.zenvolio.core.video.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.zenvolio.core.ResourceIds;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.video.player.VideoPlayerFragment;

public class VideoPreviewActivity extends TitleBarActivity {

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceIds.Id.chooseBtn) {
            setResult(RESULT_OK, getIntent());
            finish();
        } else {
            super.onClick(v);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window.setStatusBarColor exists only from API 21, so it is guarded; setStatusBarTint on
        // the next line runs on every version.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(getResources().getColor(ResourceIds.ColorRes2.navigation_bg_dark));
        }
        setStatusBarTint(getResources().getColor(ResourceIds.ColorRes2.navigation_bg_dark));
        setContentView(ResourceIds.LayoutRes.activity_video_preview);
        setTitle2("拍摄");
        setLeftTextBold("重新拍摄");
        setTopViewBackgroundColor(getResources().getColor(ResourceIds.ColorRes2.navigation_bg_dark));
        View chooseBtn = findViewById(ResourceIds.Id.chooseBtn);
        chooseBtn.setOnClickListener(this);
        // After recreation the fragment manager restores the existing player, so adding another
        // here would stack a second one.
        if (savedInstanceState == null) {
            VideoPlayerFragment videoPlayerFragment = VideoPlayerFragment
                    .newInstance(getIntent().getStringExtra("video_path"), null, false, false);
            getSupportFragmentManager().beginTransaction().add(ResourceIds.Id.videoContainer, videoPlayerFragment).commit();
        }
    }
}
