/*
 * Shows recommended videos in a list and lets the user open them, like them and browse who liked
 * them. onCreate binds the views, builds the consumer and service, and calls loadRecommendVideos.
 * A non-null list builds the adapter in initVideoList; otherwise the blank view is shown. Row taps
 * open the player by room number. The adapter's action listener handles likes through praiseVideo,
 * role taps, and the likers screen, which is gated by showLoginIfNeeded.
 */
package com.zenvolio.core.activity.shop;

import rx.android.schedulers.AndroidSchedulers;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenvolio.app3023.R;
import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.ResourceIds;
import com.zenvolio.core.activity.CommonLikeActivity;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.adapter.VideoListAdapter;
import com.zenvolio.core.bean.RecommendData;
import com.zenvolio.core.network.http.rx.CustomConsumer;
import com.zenvolio.core.network.http.rx.CustomSubscriber;
import com.zenvolio.core.network.http.utils.RetrofitManager;
import com.zenvolio.core.network.restful.api.ApiResponse;
import com.zenvolio.core.network.restful.api.request.account.UserRole;
import com.zenvolio.core.service.ProductService;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.PendingStore;
import com.zenvolio.core.util.PrefsUtil;
import com.zenvolio.core.role.RoleIntentFactory;
import com.zenvolio.core.video.activity.VideoPlayNewVersionActivity;
import com.zenvolio.core.video.bean.Video;
import com.zenvolio.core.view.BlankView;
import com.zenvolio.core.view.LoadingMoreView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecommendVideoActivity extends TitleBarActivity{

    @BindView(R.id.endOfflinePanel)ListView lsVideo;
    @BindView(R.id.rlSearch)BlankView blank;

    private ProductService productService;
    protected CustomConsumer consumer;
    private List<Video> videos;
    private VideoListAdapter videoAdapter;
    private LoadingMoreView loadingMoreView;
    private Context context;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.LayoutRes.activity_recommend_video);
        ButterKnife.bind(this);
        context=this;
        consumer=new CustomConsumer(context);
        setTitle2("推荐视频");
        productService=new RetrofitManager().getDefaultClient(ProductService.class);
        loadRecommendVideos();
    }

    private void loadRecommendVideos() {
        // Subscribed and observed on the main thread, so onNext can switch visibility and build
        // the adapter directly.
        productService.queryCommendVideo().doOnSubscribe(consumer).subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new CustomSubscriber<RecommendData>(context,consumer){

            @Override
            public void onNext(RecommendData responseData) {
                // Only a null response or null list shows the blank view. An empty but non-null
                // list still shows the list, with its footer.
                if (responseData != null&&responseData.getVideos()!=null) {
                    lsVideo.setVisibility(View.VISIBLE);
                    blank.setVisibility(View.GONE);
                    videos=responseData.getVideos();
                    initVideoList();
                }else {
                    lsVideo.setVisibility(View.GONE);
                    blank.setVisibility(View.VISIBLE);
                }
            }
        });
    }
    private void initVideoList() {
        loadingMoreView = new LoadingMoreView(context);
        loadingMoreView.setLoadingText("加载完毕",false);
        videoAdapter = new VideoListAdapter(context, videos, 1);
        // The footer is added before setAdapter and shows a fixed finished text, since the videos
        // are requested only once.
        lsVideo.addFooterView(loadingMoreView);
        lsVideo.setAdapter(videoAdapter);
        lsVideo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // An empty list and the footer are guarded here. The item comes from the wrapping adapter,
                // not from videos.
                if (videos != null && videos.size() != 0 && parent.getAdapter().getItem(position) instanceof Video) {
                    Intent intent = new Intent(context, VideoPlayNewVersionActivity.class);
                    intent.putExtra("room_number", ((Video) parent.getAdapter().getItem(position)).getRoomNo());
                    startActivityForResult(intent, 10);
                }
            }
        });
        videoAdapter.setListener(new VideoListAdapter.VideoActionListener() {
            @Override
            public void onVideoPraise(Video video) {
                praiseVideo(video);
            }

            @Override
            public void onRoleClick(UserRole userRole) {
                // Reads the stored interest id, which defaults to 3023 when none is saved.
                long id = PrefsUtil.getLong2("Interest_id", 3023L);

                // A role opens only when it is non-null and either its interest id matches the
                // stored one or the user type is anything other than 1000. For example, a user of
                // type 1000 tapping a role with a different interest id gets no response.
                if (userRole != null &&
                        ( id == userRole.getInterestId()
                                || CommonUtils.getUserType(context)!= 1000L)) {
                    Intent intent =
                            RoleIntentFactory.createRoleIntent(context, userRole.getId());
                    startActivity(intent);
                }
            }

            @Override
            public void onPraiseListClick(String keyPoint) {
                // The likers screen opens only when showLoginIfNeeded returned false.
                if (!showLoginIfNeeded()) {
                    Intent intent = CommonLikeActivity.newIntent(RecommendVideoActivity.this, keyPoint);
                    startActivity(intent);
                }
            }
        });
    }
    /**
     * When PendingStore reports the default user, calls initContext(this, true) on the application
     * and returns true, so the caller skips its action. Otherwise returns false with no side
     * effect.
     */
    private boolean showLoginIfNeeded() {
        boolean ret;
        if (PendingStore.isDefaultUser()) {
            ((BaseApplication) getApplication()).initContext(this, true);
            ret = true;
        } else {
            ret = false;
        }
        return ret;
    }
    private void praiseVideo(final Video video) {
        Map<String,String> params=new HashMap<>();
        // The key is "onlineVideo_" plus the room number; for example, room 88 gives
        // "onlineVideo_88".
        params.put("keyPoint", "onlineVideo_" + video.getRoomNo());
        productService.digg(params).doOnSubscribe(consumer).subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new CustomSubscriber<ApiResponse>(context,consumer){

            @Override
            public void onNext(ApiResponse responseData) {
                // On success the video is updated locally instead of reloaded. It is marked as
                // praised, the current role is put first in its praise roles, the count goes up by
                // one, and the adapter redraws. An unsuccessful response changes nothing.
                if (responseData.isSuccess()) {
                    video.setPraise(true);
                    UserRole currentUserRole = BaseApplication.getCurrentUserRole(
                            PrefsUtil.getLong2("Interest_id", 3023L));
                    // Creating the list first lets the insert below work for a video that had no
                    // likers yet.
                    if (video.getPraiseRoles() == null) {
                        video.setPraiseRoles(new ArrayList<UserRole>());
                    }
                    video.getPraiseRoles().add(0, currentUserRole);
                    video.setPraise(true);
                    // For example, a count of 5 becomes 6.
                    video.setPraiseNum(video.getPraiseNum() + 1);
                    videoAdapter.notifyDataSetChanged();
                    CommonUtils.showToast(context,"点赞成功");
                }
            }
        });
    }
}
