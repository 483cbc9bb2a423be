/*
 * Shows one emoticon at full size: it parses the extra_emoticon JSON from the intent and, when
 * present, loads the image from its local path or, if that is empty, from its remote path.
 */
package com.zenvolio.core.chat.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import com.zenvolio.core.ResourceIds;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.bean.Emoticon;
import com.zenvolio.core.util.GsonUtil;
import com.zenvolio.core.util.ScreenUtils;
import com.zenvolio.emojilibrary.util.EmojiManager;

public class EmoticonDetailActivity extends TitleBarActivity{

    private Emoticon emoticon;
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(ResourceIds.LayoutRes.activity_emoticon_detail);
        String data = getIntent().getStringExtra("extra_emoticon");
        if(data != null){
            emoticon = GsonUtil.gson.fromJson(data, Emoticon.class);
        }
        ImageView iv = (ImageView) findViewById(ResourceIds.IdRes.ivEmoticon);
        // Without the extra, the image view is left empty.
        if(emoticon != null){
            String path= EmojiManager.getLocalPath(this,emoticon.getPkgid(),emoticon.getId(),emoticon.getType());
            if(TextUtils.isEmpty(path))
                path= EmojiManager.getRemotePath(emoticon.getPkgid(),emoticon.getId(),emoticon.getType());
            // Sizes are scaled by density/3 and rounded: at density 3.0 a 120 px wide emoticon
            // stays 120, and at 2.0 it becomes (int)(80 + 0.5) = 80.
            float density=ScreenUtils.getDisplayMetrics().density/3.0f;
            EmojiManager.loadInto(path,iv,
                    (int) (emoticon.getWidth() * density + 0.5f),
                    (int) (density * emoticon.getHeight() + 0.5f),
                    emoticon.getType(),
                    this);
        }

    }
}
