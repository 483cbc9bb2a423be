/*
 * Shows a radar screen that finds nearby users and places each in one of ten on-screen slots, with
 * a friend status per user. onCreate wires the views, takes one location fix and starts a 3-second
 * timer; once both coordinates are nonzero, each tick calls loadNearbyUsers on the UI thread,
 * which adds unseen users up to ten and gives each a random free slot. Tapping a slot fills the
 * info panel from friendStatus, and addFriend, onContactChanged and onFriendChanged keep that map
 * and the slot's status icon in step, finding the icon by its user-id tag. A looping radar sound
 * starts when its sample loads and is stopped and restarted across pause and resume.
 */
package com.zenvolio.core.contacts.activity;

import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.bumptech.glide.Glide;
import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.R;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.database.bean.ApplyFriend;
import com.zenvolio.core.database.bean.Contact;
import com.zenvolio.core.database.handler.ApplyFriendHandler;
import com.zenvolio.core.database.handler.ContactHandler;
import com.zenvolio.core.image.glide.transform.GlideCircleTransform;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.network.restful.api.request.account.FriendsApplyParam;
import com.zenvolio.core.network.restful.api.request.account.FriendsApplyResponse;
import com.zenvolio.core.network.restful.api.request.account.LbsRadarUsersListParam;
import com.zenvolio.core.network.restful.api.request.account.LbsRadarUsersListResponse;
import com.zenvolio.core.network.restful.api.request.account.LocationRoles;
import com.zenvolio.core.network.restful.api.request.account.UserRole;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.LocationHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class RadarActivity extends TitleBarActivity implements ApplyFriendHandler.ApplyFriendListener,ContactHandler.ContactListener {

    /**
     * Ids of users already placed in a slot; membership here stops a user from being placed twice
     * across repeated refreshes and gates the contact and apply callbacks.
     */
    private ArrayList<Long> shownUserIds = new ArrayList();

    /**
     * The ten slot views filled in onCreate; an index here is the slot number returned by
     * pickRandomSlot.
     */
    private ArrayList<View> roleViews = new ArrayList(10);

    private SoundPool soundPool;
    private int radar2SoundId;
    private int radarSoundId;
    /**
     * Stream id of the looping radar sound, needed to stop it in onPause; it is not the same value
     * as the sample id radarSoundId.
     */
    private int radarStreamId;

    private Button addFriendButton;

    /**
     * Status per user id, as the slot click handler reads it: 0 not a friend, 1 already a friend,
     * 2 the other user has asked to be friends, 3 a request has been sent.
     */
    private Map<Long,Integer> friendStatus=new HashMap<Long,Integer>();

    private LinearLayout friendLayout;

    /**
     * Slot indices 0 to 9 already handed out; entries are only ever added, so a slot stays taken
     * for the life of the activity.
     */
    private ArrayList<Integer> usedSlots=new ArrayList<>();

    private LocationHelper locationHelper;

    /**
     * Both start at 0.0, which the refresh timer treats as no fix yet.
     */
    private double longitude;
    private double latitude;

    private Handler handler=new Handler();

    /**
     * Users accepted from responses, held to at most ten to match the slot count; the list only
     * grows.
     */
    private ArrayList<LocationRoles> locationRoles=new ArrayList();

    private View infoPanel;
    private ImageView avatarImage;
    private TextView nameText;
    private TextView messageText;

    private ImageView searchIcon;

    private Timer refreshTimer;

    /**
     * User whose slot was last tapped; the add button sends its request for this user.
     */
    private UserRole selectedUser;

    /**
     * Set in onPause so the load listener does not start the loop while paused and onResume knows
     * to restart it.
     */
    private boolean paused;

    private void loadNearbyUsers() {//获得周围朋友
        final LbsRadarUsersListParam param=new LbsRadarUsersListParam(BaseApplication.getAccessToken());
        param.setApiLng(longitude);
        param.setApiLat(latitude);
        sendRequestWithProgress(new ApiRequest(param,new MyResponseListener<LbsRadarUsersListResponse>(this){
            @Override
            public void onResponse(final LbsRadarUsersListResponse response) {
                super.onResponse(response);
                if(response.isSuccess()){
                    List<LocationRoles> data=response.getLocations();
                    // With ten users held, the whole response is dropped; otherwise unseen users
                    // are appended until the list reaches ten. Example: with 8 held and 5 new
                    // users returned, two are added and the loop breaks at size 10.
                    if(locationRoles.size()>9){
                        return;
                    }else{
                        for (LocationRoles locationRole:data) {
                            if(!shownUserIds.contains(locationRole.getRoles().getId())){
                               locationRoles.add(locationRole);
                                if(locationRoles.size()>9){
                                    break;
                                }
                            }

                        }
                    }

                    // Only entries not yet in shownUserIds are placed, so users kept from earlier
                    // responses are not placed again.
                    for (final LocationRoles locationRole:locationRoles) {
                        if(!shownUserIds.contains(locationRole.getRoles().getId())){
                            // Left volume 1, right 0.3, loop count 1, so the ping plays twice for
                            // each newly placed user.
                            soundPool.play(radar2SoundId,1,0.3f,1,1,1f);
                            shownUserIds.add(locationRole.getRoles().getId());
                            // Each placement takes one of the ten slots for good.
                            int number=pickRandomSlot();
                            View roleView=roleViews.get(number);
                            roleView.setVisibility(View.VISIBLE);
                            ImageView iconIv=(ImageView)roleView.findViewById(R.id.radar_roles_icon);
                            ImageView statusIv=(ImageView)roleView.findViewById(R.id.radar_roles_status_iv);
                            // The user id set as tag is how addFriend and the listeners find this
                            // status icon later through friendLayout.findViewWithTag.
                            statusIv.setTag(locationRole.getRoles().getId());

                            Glide.with(RadarActivity.this)
                                    .load(CommonUtils.resizeImageUrl(locationRole.getRoles().getImgPath(), 40f,40f))
                                    .placeholder(R.drawable.placeholder_avatar120)
                                    .bitmapTransform(new GlideCircleTransform(RadarActivity.this))
                                    .into(iconIv);
                            TextView nameTv=(TextView)roleView.findViewById(R.id.radar_roles_name_tv);
                            nameTv.setText(locationRole.getRoles().getNickname());
                            // Friends keep the status icon visible with the image the layout gives
                            // it; non-friends have it hidden until a request or contact change
                            // reveals it.
                            if(locationRole.getRoles().isFriend()){
                                friendStatus.put(locationRole.getRoles().getId(),1);
                            } else {
                                friendStatus.put(locationRole.getRoles().getId(),0);
                                statusIv.setVisibility(View.INVISIBLE);
                            }
                            roleView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    selectedUser = locationRole.getRoles();
                                    infoPanel.setVisibility(View.VISIBLE);
                                    Glide.with(RadarActivity.this)
                                            .load(CommonUtils.resizeImageUrl(locationRole.getRoles().getImgPath(), 67.33F, 67.33F))
                                            .placeholder(R.drawable.placeholder_avatar210)
                                            .bitmapTransform(new GlideCircleTransform(RadarActivity.this))
                                            .into(avatarImage);
                                    nameText.setText(locationRole.getRoles().getNickname());
                                    messageText.setVisibility(View.GONE);
                                    // The status for this id was put above before the listener was
                                    // attached, so the lookup finds a value. States 1 and 3
                                    // disable the button since nothing more can be sent; state 2
                                    // also shows the incoming-request message.
                                    switch (friendStatus.get(selectedUser.getId())) {
                                        case 0:
                                            addFriendButton.setText("加好友");
                                            addFriendButton.setEnabled(true);
                                            break;
                                        case 1:
                                            addFriendButton.setText("已经是你的朋友");
                                            addFriendButton.setEnabled(false);
                                            break;
                                        case 2:
                                            messageText.setText("请求添加你为朋友");
                                            messageText.setVisibility(View.VISIBLE);
                                            addFriendButton.setText("加好友");
                                            addFriendButton.setEnabled(true);
                                            break;
                                        case 3:
                                            addFriendButton.setText("好友请求已发送");
                                            addFriendButton.setEnabled(false);
                                            break;
                                    }
                                }
                            });

                        }
                    }
                }

            }
        }, new MyResponseErrorListener(this){
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
            }
        }), false);
    }

    /**
     * Sends a friend application for rid with an empty message; on success the panel closes and
     * the slot's status moves forward.
     */
    private void addFriend(final long rid) {
        FriendsApplyParam param = new FriendsApplyParam(BaseApplication.getAccessToken());
        param.setApiMessage("");
        param.setApiApplyId(rid);
        sendRequest(new ApiRequest(param, new MyResponseListener<FriendsApplyResponse>(this){
            @Override
            public void onResponse(FriendsApplyResponse response) {
                super.onResponse(response);

                if (response.isSuccess()) {
                    infoPanel.setVisibility(View.GONE);

                    // Already friends means nothing to update. If the other user had asked first
                    // (2), the application completes the friendship and the icon becomes the
                    // friend mark; otherwise the state becomes pending (3) with the wait icon.
                    if(friendStatus.get(rid)==1){
                        return;
                    }
                    if(friendStatus.get(rid)==2){
                        ImageView iv=(ImageView) friendLayout.findViewWithTag(rid);
                        iv.setImageResource(R.drawable.skin_icon_radar_isfriend);
                        friendStatus.remove(rid);
                        friendStatus.put(rid,1);
                    }else {
                        ImageView iv=(ImageView) friendLayout.findViewWithTag(rid);
                        iv.setImageResource(R.drawable.skin_icon_radar_wait);
                        friendStatus.remove(rid);
                        friendStatus.put(rid,3);
                    }
                    // The icon may have been hidden for non-friends at placement, so it is shown
                    // once its state changes.
                    View view=friendLayout.findViewWithTag(rid);
                    view.setVisibility(View.VISIBLE);
                }
            }
        }, new MyResponseErrorListener(this)));

    }
    /**
     * Draws random indices 0 to 9 until one is not in usedSlots, records it and returns it; for
     * example with usedSlots [3, 7], draws of 7 then 2 return 2 and leave [3, 7, 2]. The loop only
     * ends on a free index, so at least one of the ten must be unused when this is called.
     */
    private int pickRandomSlot() {
        boolean hasShowed=true;
        Random random=new Random();
        int i = 0;
        while (hasShowed){
            i = random.nextInt(10);

            if(!usedSlots.contains(i)){
                usedSlots.add(i);
                hasShowed=false;
            }
        }
        return i;
    }

    /**
     * Takes the first non-null fix into longitude and latitude, then stops updates, so every later
     * refresh reuses that single position.
     */
    private void startLocating() {
        locationHelper.startLocation(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                if (bdLocation != null) {
                    longitude = bdLocation.getLongitude();
                    latitude = bdLocation.getLatitude();
                    locationHelper.stopLocation();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_radar);
        setContentVisible(false);

        locationHelper = new LocationHelper();

        // The order of these calls defines slot numbers 0 to 9.
        roleViews.add(findViewById(R.id.one));
        roleViews.add(findViewById(R.id.two));
        roleViews.add(findViewById(R.id.three));
        roleViews.add(findViewById(R.id.four));
        roleViews.add(findViewById(R.id.five));
        roleViews.add(findViewById(R.id.sex));
        roleViews.add(findViewById(R.id.seven));
        roleViews.add(findViewById(R.id.eight));
        roleViews.add(findViewById(R.id.nine));
        roleViews.add(findViewById(R.id.ten));

        addFriendButton=(Button) findViewById(R.id.btnAdd);
        nameText = (TextView) findViewById(R.id.tvName);
        messageText = (TextView) findViewById(R.id.tvMessage);
        infoPanel = findViewById(R.id.avatar_info_v);
        avatarImage = (ImageView) findViewById(R.id.ivAvatar);
        searchIcon=(ImageView)findViewById(R.id.leida_search_iv);
        friendLayout=(LinearLayout)findViewById(R.id.all_friend_layout);
        findViewById(R.id.leida_back_btn).setOnClickListener(this);
        addFriendButton.setOnClickListener(this);
        infoPanel.setOnClickListener(this);
        // Registered here and removed in onDestroy so these shared handlers stop calling back into
        // a finished activity.
        ApplyFriendHandler.getInstance().addListener(this);
        ContactHandler.getInstance().addListener(this);
        ImageView userAvatar=(ImageView)findViewById(R.id.leida_user_icon);
        Glide.with(this)
                .load(CommonUtils.resizeImageUrl(BaseApplication.getCurrentUserRole(interestId).getImgPath(), 67.33f, 67.33f))
                .placeholder(R.drawable.placeholder_avatar210)
                .bitmapTransform(new GlideCircleTransform(RadarActivity.this))
                .into(userAvatar);
        final Animation searchAnimation=AnimationUtils.loadAnimation(this, R.anim.radar_search);
        // Posted to the main looper, so the animation starts after onCreate has returned.
        handler.post(new Runnable() {
            @Override
            public void run() {
                searchIcon.startAnimation(searchAnimation);
            }
        });
        startLocating();
        refreshTimer=new Timer();
        // Runs every 3000 ms from the start on the Timer's own thread; it does nothing until a fix
        // has made both coordinates nonzero, then hands the request to the UI thread.
        refreshTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if(latitude==0.0||longitude==0.0){
                    return;
                }
                // The request shows the progress cover, a view of the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadNearbyUsers();
                    }
                });
            }
        }, 0, 3000);

        soundPool=new SoundPool(3,AudioManager.STREAM_MUSIC,0);
        radarSoundId=soundPool.load(this, R.raw.radar,1);
        radar2SoundId=soundPool.load(this,R.raw.radar2,1);

        // The looped radar sound can only play once its sample has loaded, so it starts here with
        // loop -1, meaning forever; completion of the radar2 sample is ignored, and nothing starts
        // if the activity was paused meanwhile.
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
            if (sampleId == radarSoundId && !paused) {
                radarStreamId = soundPool.play(radarSoundId, 1, 0.3f, 1, -1, 1f);
            }
            }
        });

    }

    @Override
    protected void onDestroy() {
        // Location, sound, animation, listeners and the timer are shut down before the superclass
        // teardown, so the timer and callbacks stop driving these views.
        locationHelper.stopLocation();
        soundPool.stop(radarSoundId);
        soundPool.release();
        searchIcon.clearAnimation();
        ApplyFriendHandler.getInstance().removeListener(this);
        ContactHandler.getInstance().removeListener(this);
        if(refreshTimer!=null)refreshTimer.cancel();
        super.onDestroy();
    }

    /**
     * 联系人改变
     */
    @Override
    public void onContactChanged(int type, final Contact contact) {
        // Only change type 0 for a user on the radar is handled: that user becomes a friend (1)
        // and the status icon shows the friend mark. The work is posted to the handler so the
        // views change on the main thread whichever thread delivers the callback.
        if(type==0){
            if(shownUserIds.contains(contact.getId())){
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ImageView iv=(ImageView) friendLayout.findViewWithTag(contact.getId());
                        iv.setImageResource(R.drawable.skin_icon_radar_isfriend);
                        friendStatus.remove(contact.getId());
                        friendStatus.put(contact.getId(),1);
                        View view=friendLayout.findViewWithTag(contact.getId());
                        view.setVisibility(View.VISIBLE);
                    }
                });
            }
        }
    }
    @Override
    public void onFriendChanged(final ApplyFriend applyFriend) {
        // Applies only to users on the radar and only for syscode 30001; on the main thread an
        // existing friend is left alone, otherwise the user becomes state 2 with the hi icon,
        // which a slot tap then shows as an incoming request.
        if (applyFriend != null) {
            if (shownUserIds.contains(applyFriend.getRid())) {
                if(applyFriend.getSyscode()==30001){
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(friendStatus.get(applyFriend.getRid())==1){
                                return;
                            }

                            ImageView iv=(ImageView) friendLayout.findViewWithTag(applyFriend.getRid());
                            iv.setImageResource(R.drawable.skin_icon_radar_hi);
                            friendStatus.remove(applyFriend.getRid());
                            friendStatus.put(applyFriend.getRid(),2);

                            View view=friendLayout.findViewWithTag(applyFriend.getRid());
                            view.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open info panel and only leaves the screen when the panel is
        // hidden.
        if (infoPanel.getVisibility() == View.VISIBLE) {
            infoPanel.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.avatar_info_v) {
            infoPanel.setVisibility(View.GONE);
        } else if (id == R.id.btnAdd) {
            // selectedUser is set when a slot is tapped; the request goes out for that user.
            addFriend(selectedUser.getId());
        } else if (id == R.id.leida_back_btn) {
            finish();
        } else {
            super.onClick(view);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the looping stream; the flag keeps the load listener from starting it and tells
        // onResume to restart it.
        paused = true;
        soundPool.stop(radarStreamId);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only a resume that follows a pause restarts the loop; on the first resume the load
        // listener starts it instead, which avoids two looping streams.
        if (paused) {
            paused = false;
            radarStreamId = soundPool.play(radarSoundId, 1, 0.3f, 1, -1, 1f);
        }
    }
}
