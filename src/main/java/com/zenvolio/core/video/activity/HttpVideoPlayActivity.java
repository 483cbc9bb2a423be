/*
 * Plays one video by passing the launching intent's "path", "thumbUrl", "video_length" and
 * "is_hidden_share" extras to a new M3u8VideoFragment shown in the video_play_fl container.
 */
package com.zenvolio.core.video.activity;

import android.os.Bundle;

import com.zenvolio.core.ResourceIds;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.video.player.M3u8VideoFragment;

public class HttpVideoPlayActivity extends TitleBarActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.LayoutRes.activity_video_play_other);
        setContentVisible(false);

        // Absent extras arrive as null strings, a length of 0 and false for hiding the share
        // option.
        M3u8VideoFragment fragment = M3u8VideoFragment.newInstance(
                getIntent().getStringExtra("path"),
                getIntent().getStringExtra("thumbUrl"),
                true, false, null, true, true,
                getIntent().getLongExtra("video_length", 0L), getIntent().getBooleanExtra("is_hidden_share", false));
        getSupportFragmentManager().beginTransaction().replace(ResourceIds.Id.video_play_fl, fragment, "video_play").commit();

    }
}
