/*
 * Lets the user pick contacts to send a piece of content to, by hosting a contact-send fragment
 * and feeding it the payload the launching intent carries. The integer extra type selects both the
 * fragment's mode and which extras are read, and the fragment is then added to the container.
 */
package com.zenvolio.core.chat.activity;

import android.os.Bundle;

import com.zenvolio.core.R;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.bean.CommonCard;
import com.zenvolio.core.bean.OperateShareMsg;
import com.zenvolio.core.contacts.factory.FallbackContactsServiceFactory;
import com.zenvolio.core.contacts.friends.BaseContactSendFragment;
import com.zenvolio.core.network.restful.api.request.feed.Feed;
import com.zenvolio.core.util.GsonUtil;

public class ChooseContactSendActivity extends TitleBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_message_for_contacts);
        setTitle2(getString(R.string.choose_contacts));
        // -1 when absent; that value and any mode not listed below give the fragment a mode but no
        // payload.
        int mode = getIntent().getIntExtra("type", -1);
        BaseContactSendFragment sendFragment = FallbackContactsServiceFactory.createContactsService();
        sendFragment.setMode(mode);
        switch (mode) {
            // Modes 2, 5 and 8 carry JSON that is parsed here with Gson, while mode 4 passes its
            // JSON string on unparsed.
            case 2:
                Feed feed = GsonUtil.gson.fromJson(getIntent().getStringExtra("feed_string"), Feed.class);
                sendFragment.setFeed(feed);
                break;
            case 5:
                OperateShareMsg operateShareMsg = GsonUtil.gson.fromJson(getIntent().getStringExtra("obj"), OperateShareMsg.class);
                sendFragment.setShareMsg(operateShareMsg);
                break;
            case 4:
                String objJson = getIntent().getStringExtra("obj");
                sendFragment.setObjJson(objJson);
                break;
            case 7:
                String url = getIntent().getStringExtra("url");
                sendFragment.setText(url);
                break;
            // Modes 6 and 9 both read the image path from the imageUrl extra; mode 9 adds the
            // video path and a length that defaults to 0.
            case 6:
                String imagePath = getIntent().getStringExtra("imageUrl");
                sendFragment.setImagePath(imagePath);
                break;
            case 8:
                CommonCard commonCard = GsonUtil.gson.fromJson(getIntent().getStringExtra("card_obj"), CommonCard.class);
                sendFragment.setCommonCard(commonCard);
                break;
            case 9:
                String thumbPath = getIntent().getStringExtra("imageUrl");
                String videoPath = getIntent().getStringExtra("video_url");
                long videoLen = getIntent().getLongExtra("video_length", 0L);
                sendFragment.setImagePath(thumbPath);
                sendFragment.setVideoLength(videoLen);
                sendFragment.setVideoPath(videoPath);
                break;
            default:
                break;
        }

        // The payload setters all run before the fragment is added, so the data is in place when
        // its lifecycle starts.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.container, sendFragment)
                .commit();
    }
}
