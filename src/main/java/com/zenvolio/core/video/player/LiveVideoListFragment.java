/*
 * Shows a paginated, pull-to-refresh list of live and replayed videos, with a banner header, a
 * header for pending uploads, an optional lecture-type filter, and per-row like, share, comment
 * and delete actions. onViewCreated builds the headers, footer and adapter, registers a local
 * broadcast receiver and fetches the lecture types. Pull-to-refresh calls loadVideos for page 1,
 * and reaching the last item calls it in append mode. Both fill the shared videos list that the
 * adapter is bound to. The fields pageNo, pageSize, isLoading and pendingRefresh carry paging and
 * refresh state between callbacks, and setType must be called before onViewCreated because type
 * decides the header, footer and request layout.
 */
package com.zenvolio.core.video.player;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.ResourceIds;
import com.zenvolio.core.activity.ComCommentActivity;
import com.zenvolio.core.activity.CommonLikeActivity;
import com.zenvolio.core.bean.CommonCard;
import com.zenvolio.core.feed.fragment.FeedPagerFragment;
import com.zenvolio.core.fragment.BaseFragment;
import com.zenvolio.core.config.Url;
import com.zenvolio.core.image.glide.transform.GlideCircleTransform;
import com.zenvolio.core.network.http.rx.CustomSubscriber;
import com.zenvolio.core.network.http.utils.RetrofitManager;
import com.zenvolio.core.network.restful.api.ApiParam;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.ApiResponse;
import com.zenvolio.core.network.restful.api.BaseApiParam;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.network.restful.api.request.account.UserRole;
import com.zenvolio.core.network.restful.api.request.config.ArticleBanner;
import com.zenvolio.core.network.restful.api.request.feed.ComnPraiseParam;
import com.zenvolio.core.network.restful.api.request.livevideo.LiveVideoParam;
import com.zenvolio.core.network.restful.api.request.livevideo.VideoListResponse;
import com.zenvolio.core.service.ProductService;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.EmptyViewFactory;
import com.zenvolio.core.util.PendingStore;
import com.zenvolio.core.util.ScreenUtils;
import com.zenvolio.core.util.TimeUtils;
import com.zenvolio.core.role.RoleIntentFactory;
import com.zenvolio.core.share.CardShareDialogFactory;
import com.zenvolio.core.video.activity.VideoPlayNewVersionActivity;
import com.zenvolio.core.video.bean.JZType;
import com.zenvolio.core.video.bean.Video;
import com.zenvolio.core.video.live.LiveUploadActivity;
import com.zenvolio.core.video.live.db.DbLiveRoomUtils;
import com.zenvolio.core.video.live.db.DbLiveUploadTaskUtils;
import com.zenvolio.core.video.live.request.UpdateLiveParam;
import com.zenvolio.core.video.live.upload.UploadService;
import com.zenvolio.core.view.AdvPager;
import com.zenvolio.core.view.BlankView;
import com.zenvolio.core.view.CircleImageView;
import com.zenvolio.core.view.LayoutLecture;
import com.zenvolio.core.view.LoadingFooter;
import com.zenvolio.core.view.dialog.ListDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives both row clicks and long clicks. onViewCreated wires the click listener through the
 * pull-to-refresh wrapper and the long-click listener directly on its inner ListView.
 */
public class LiveVideoListFragment extends BaseFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    /**
     * Holds the number of items in the last page received, not a requested size. loadVideos
     * compares it with 10 to decide whether more pages exist, so a page of 7 marks the list as
     * ended.
     */
    private int pageSize = 10;
    /**
     * The next page to request when appending. A fresh load resets it to 2, and each successful
     * append adds one.
     */
    private int pageNo = 1;

    /**
     * Replaced by the response's banner list on every fresh load, so it may become null when the
     * response carries none.
     */
    private List<ArticleBanner> banners = new ArrayList<>();
    private PullToRefreshListView pullRefreshList;
    private AdvPager banner;

    private VideoAdapter adapter;
    /**
     * Bound to the adapter by reference after the first successful fresh load. Later appends,
     * removals and clears mutate this same list, so notifyDataSetChanged is enough to refresh the
     * view.
     */
    private List<Video> videos = new ArrayList<>();

    private LocalBroadcastManager broadcastManager;
    /**
     * Registered in onViewCreated and unregistered in onDestroy.
     */
    private VideoUpdateReceiver updateReceiver;
    /**
     * Added as the first list header, so it sits at list position 0. The visibility of its
     * liveUploadContent view also decides VideoAdapter.isEmpty.
     */
    private View uploadHeader;

    /**
     * Set by the UPDATE_LIVE_LIST broadcast and consumed by scrollTopAndRefresh, so a refresh
     * requested while the fragment is paused runs on the next onResume.
     */
    private boolean pendingRefresh;
    /**
     * Set to true before a delayed refresh starts and cleared by either loadVideos callback.
     * onRestoreState skips its own refresh while this is true.
     */
    private boolean isLoading;

    /**
     * Selects behaviour: 3 uses the ONLINE_GET_BY_RID request, 2 shows the lecture filter and a
     * blank footer, and 1 changes the live label and enables the reward badge.
     */
    private int type;
    private LoadingFooter footer;
    private LayoutLecture lectureLayout;
    private List<JZType> jzTypes = new ArrayList<>();
    private ProductService productService;

    private BlankView blankView;

    /**
     * The video opened with request code 10, kept so onActivityResult can update or remove it when
     * the player returns.
     */
    private Video selectedVideo;
    /**
     * Search key sent only in the LiveVideoParam request, so it has no effect when type is 3.
     */
    private String key;

    /**
     * Caches the holder in the row's tag, so the findViewById lookups in ViewHolder run once per
     * inflated row instead of on every bind.
     */
    private ViewHolder getViewHolder(View convertView) {
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        if (viewHolder == null) {
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }
        return viewHolder;
    }

    /**
     * Creates the empty view lazily and only once. Later calls find the existing view and do
     * nothing.
     */
    private void showEmptyView() {
        View emptyView = pullRefreshList.getRefreshableView().getEmptyView();
        if (emptyView == null) {
            emptyView = EmptyViewFactory.createEmptyView(inflater, ResourceIds.DrawableRes2.empty_ic_video, "暂无视频");
            pullRefreshList.setEmptyView(emptyView);
        }
    }

    /**
     * Builds a share card from the video. The click payload is a JSON object whose "p" entry holds
     * the room number. A JSONException is only printed, and the card is still shared with whatever
     * fields were already put.
     */
    private void shareVideo(Video video) {
        CommonCard commonCard = new CommonCard();
        commonCard.setCardTitle(video.getTitle());
        commonCard.setCardType(0);
        commonCard.setCardImage(video.getCover());
        commonCard.setCardDescr("时间: " + TimeUtils.formatDate(video.getCreateTime()));
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("aid", 41);
            JSONObject jsonP = new JSONObject();
            jsonP.put("roomNo", video.getRoomNo());
            // The inner object is serialized before it is stored, so "p" holds a JSON string value
            // rather than a nested object.
            jsonObject.put("p", jsonP.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        commonCard.setCardClick(jsonObject.toString());
        CardShareDialogFactory.create().showShareDialog(activity, commonCard);
    }

    /**
     * Fills avatar slots for the users who liked a post. Child 0 of the layout is skipped, and
     * children 1 to n-1 are slots. For example, with 6 children there are 5 slots (i = 0..4). Slot
     * 4 opens the like list for "where_postId" whenever at least 5 likers exist. With 3 likers,
     * slots 0-2 show avatars and slots 3-4 become INVISIBLE.
     */
    private void showPraiseRoles(List<UserRole> praiseRoles, LinearLayout praiseRolesLayout,
                                 String postId, String where) {
        if (praiseRoles != null && praiseRoles.size() > 0) {
            praiseRolesLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < praiseRolesLayout.getChildCount() - 1; i++) {
                ImageView iv = (ImageView) praiseRolesLayout.getChildAt(i + 1);
                if (i < praiseRoles.size()) {
                    iv.setVisibility(View.VISIBLE);
                    // The last slot does not show an avatar. It opens the full like list instead,
                    // and its image is left as the layout provides it.
                    if (i == praiseRolesLayout.getChildCount() - 2) {
                        iv.setOnClickListener(new LikeClickListener(where + "_" + postId));
                    } else {
                        final UserRole userRole = praiseRoles.get(i);
                        iv.setTag(userRole.getId());
                        iv.setOnClickListener(new UserClickListener(userRole));
                        Glide.with((Activity)getActivity()).load(CommonUtils.getResizedImageUrl(userRole.getImgPath(),30.34F,30.34F))
                                .placeholder(ResourceIds.DrawableRes2.placeholder_avatar108).transform(new GlideCircleTransform(getActivity()))
                                .into(iv);
                    }
                } else {
                    // INVISIBLE rather than GONE, so the remaining avatars keep their positions.
                    iv.setVisibility(View.INVISIBLE);
                }
            }
        } else {
            praiseRolesLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 加载视频
     *
     * @param showDialog 显示进度
     * @param append     是否是加载更多
     */
    private void loadVideos(boolean showDialog, final boolean append, String lectureType) {
        if (BaseApplication.getCurrentUserRole(activity.getInterestId2()) == null) {
            return;
        }
        BaseApiParam param = null;
        // Type 3 uses a generic ApiParam with an explicit URL. rid and baseRoleId both carry the
        // current role id, and neither lectureType nor key is sent.
        if (type == 3) {
            param = new ApiParam();
            ((ApiParam) param).setUrl(Url.ONLINE_GET_BY_RID);
            ((ApiParam) param).setResponseClazz(VideoListResponse.class);
            ((ApiParam) param).putParam("iid", activity.getInterestId2());
            ((ApiParam) param).putParam("rid", BaseApplication.getCurrentUserRole(activity.getInterestId2()).getId());
            ((ApiParam) param).putParam("baseRoleId", BaseApplication.getCurrentUserRole(activity.getInterestId2()).getId());
            ((ApiParam) param).putParam("pageNo", append ? pageNo : 1);
        } else {
            // Every other type uses LiveVideoParam, which also carries type, lecture type and
            // search key.
            param = new LiveVideoParam();
            ((LiveVideoParam) param).setIid(String.valueOf(BaseApplication.getCurrentUserRole(activity.getInterestId2()).getInterestId()));
            ((LiveVideoParam) param).setRid(BaseApplication.getCurrentUserRole(activity.getInterestId2()).getId());
            ((LiveVideoParam) param).setPageNo(append ? pageNo : 1);
            ((LiveVideoParam) param).setType(type);
            ((LiveVideoParam) param).setLectureType(lectureType);
            ((LiveVideoParam) param).setKey(key);
        }

        sendRequest(new ApiRequest(param, new MyResponseListener<VideoListResponse>(getActivity()) {
            @Override
            public void onResponse(final VideoListResponse response) {
                super.onResponse(response);
                isLoading = false;
                pullRefreshList.onRefreshComplete();
                if (response != null && response.getVideos() != null) {
                    blankView.setVisibility(View.GONE);
                    // Appended items are skipped when videos already contains them (by
                    // Video.equals), so overlapping pages do not duplicate rows.
                    if (append) {
                        List<Video> newVideos = response.getVideos();
                        for (Video item : newVideos) {
                            if (!videos.contains(item)) {
                                videos.add(item);
                            }
                        }
                        // Example: after a fresh load pageNo is 2. An append returning 10 items
                        // makes pageNo 3 and keeps the footer Idle. A following append returning 4
                        // items makes pageNo 4 and pageSize 4, which sets TheEnd.
                        pageNo += 1;
                        // Counts every item in the response, including duplicates that were
                        // skipped above.
                        pageSize = newVideos.size();
                    } else {
                        // Clears in place rather than replacing the list, so the adapter's
                        // reference to videos stays valid.
                        videos.clear();
                        if (banners != null) {
                            banners.clear();
                        }

                        videos.addAll(response.getVideos());
                        // Takes the response's list object, which may be null. The checks below
                        // handle that case.
                        banners = response.getBanners();
                        if (banners != null && banners.size() > 0) {
                            banner.setBanners(banners);
                            banner.setBannerVisible(true);
                            if (videos != null && videos.size() > 0) {
                                banner.findViewById(ResourceIds.Id.dividerInterval).setVisibility(View.GONE);
                            } else {
                                banner.findViewById(ResourceIds.Id.dividerInterval).setVisibility(View.GONE);
                            }
                            // Rolling starts only when banners exist.
                            banner.startRoll();
                        } else {
                            banner.setBanners(banners);
                            banner.setBannerVisible(false);
                            banner.findViewById(ResourceIds.Id.dividerInterval).setVisibility(View.GONE);
                        }
                        // Right after the clear-and-add, this equals the response's item count.
                        pageSize = videos.size();
                        pageNo = 2;

                        // Binds the adapter to the shared list. Until the first successful fresh
                        // load, the adapter has no list and reports zero rows.
                        adapter.setVideos(videos);
                        // Position 0 is the upload header, so selecting 1 starts the visible list
                        // at the banner.
                        pullRefreshList.getRefreshableView().setSelection(1); //顶部预留出广告位置
                    }

                    // A page shorter than 10 items is taken as the last page, which stops further
                    // last-item loads.
                    if (pageSize < 10) {
                        footer.setState(LoadingFooter.State.TheEnd);
                    } else {
                        footer.setState(LoadingFooter.State.Idle);
                    }

                    adapter.notifyDataSetChanged();

                    // The empty view is attached only when there are neither banners nor videos.
                    if ((banners == null || banners.size() == 0) && videos.size() == 0) {
                        showEmptyView();
                    }

                } else {
                    // A null response or null video list clears the rows and shows blankView.
                    // blankView is attached to the list only when type is 2.
                    footer.setState(LoadingFooter.State.Idle);
                    videos.clear();
                    blankView.setVisibility(View.VISIBLE);
                    adapter.notifyDataSetChanged();
                }
            }
        }, new MyResponseErrorListener(getActivity()) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                isLoading = false;
                // Returns the footer to Idle after 500 ms, so scrolling to the end again can retry
                // the page.
                footer.setState(LoadingFooter.State.Idle, 500L);
                pullRefreshList.onRefreshComplete();
                Toast.makeText(getActivity(), "数据加载失败", Toast.LENGTH_SHORT).show();
            }
        }), showDialog);
    }

    /**
     * Runs only when a broadcast set pendingRefresh, and clears the flag first so one broadcast
     * yields one refresh. After 500 ms it selects page 2 of a FeedPagerFragment parent, scrolls to
     * the top and puts the list into refreshing state.
     */
    private void scrollTopAndRefresh() {
        if (pendingRefresh) {
            pendingRefresh = false;
            isLoading = true;
            pullRefreshList.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The runnable fires 500 ms later, so it rechecks that both the host activity
                    // and the stored activity are still alive before touching views.
                    if (getActivity() != null && !getActivity().isFinishing() && !LiveVideoListFragment.this.activity.isFinishing()) {
                        if (getParentFragment() instanceof FeedPagerFragment) {
                            // 选择视频标签
                            ((FeedPagerFragment) getParentFragment()).selectPage(2, false);
                        }
                        pullRefreshList.getRefreshableView().setSelection(0);
                        pullRefreshList.setRefreshing(adapter.isEmpty());
                    }
                }
            }, 500);

        }
    }

    /**
     * Sends a like for key "onlineVideo_" plus the room number. This is the same prefix the row's
     * like-list target uses. On success, the row is updated locally without reloading: the current
     * role is prepended to the likers and the count goes up by one.
     */
    private void praiseVideo(final Video video) {
        ComnPraiseParam comnPraiseParam = new ComnPraiseParam(BaseApplication.getAccessToken());
        comnPraiseParam.setApiIid(BaseApplication.getCurrentUserRole(activity.getInterestId2()).getInterestId()); // 圈子id
        comnPraiseParam.setApiRid(BaseApplication.getCurrentUserRole(activity.getInterestId2()).getId()); // 用户id
        comnPraiseParam.setApiKeyPoint("onlineVideo_" + video.getRoomNo());
        sendRequest(new ApiRequest(comnPraiseParam, new MyResponseListener<ApiResponse>(getActivity()) {
            @Override
            public void onResponse(ApiResponse response) {
                super.onResponse(response);
                // An unsuccessful response changes nothing and shows no message. Network errors go
                // only to the default error listener.
                if (response.isSuccess()) {
                    video.setPraise(true);
                    UserRole userRole = BaseApplication.getCurrentUserRole(activity.getInterestId2());
                    if (video.getPraiseRoles() == null) {
                        video.setPraiseRoles(new ArrayList<UserRole>());
                    }
                    video.getPraiseRoles().add(0, userRole);
                    video.setPraise(true);
                    video.setPraiseNum(video.getPraiseNum() + 1);
                    adapter.notifyDataSetChanged();
                    CommonUtils.showToast(getActivity(), "点赞成功");
                }
            }

        }, new MyResponseErrorListener(getActivity())));
    }

    /**
     * Fetches lecture types once from onViewCreated and handles the result on the main thread.
     * Choosing a lecture reloads page 1 with that lecture type. Later loads from scrolling or
     * pulling pass an empty lecture type.
     */
    private void loadJZTypes() {
        productService.queryJZType().observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new CustomSubscriber<List<JZType>>(getActivity()) {
                    @Override
                    public void onSuccess(List<JZType> jzTypeList) {
                        jzTypes = jzTypeList;
                        lectureLayout.setData(jzTypes, new LayoutLecture.OnLectureClickListener() {
                            @Override
                            public void onLectureClick(String lectureType) {
                                pageNo = 1;
                                loadVideos(false, false, lectureType);
                            }
                        });
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    /**
     * Shows the upload header content, with a spinner while UploadService reports an upload in
     * progress and an info icon otherwise. Making it visible also makes VideoAdapter.isEmpty
     * return false.
     */
    private void showUploadingState() {
        if (uploadHeader != null) {
            uploadHeader.findViewById(ResourceIds.Id.liveUploadContent).setVisibility(View.VISIBLE);
            if (UploadService.isUploading()) {
                uploadHeader.findViewById(ResourceIds.Id.infoImg).setVisibility(View.GONE);
                uploadHeader.findViewById(ResourceIds.Id.progressBar).setVisibility(View.VISIBLE);
                ((TextView) uploadHeader.findViewById(ResourceIds.Id.textView)).setText("视频正在上传");
            } else {
                uploadHeader.findViewById(ResourceIds.Id.infoImg).setVisibility(View.VISIBLE);
                uploadHeader.findViewById(ResourceIds.Id.progressBar).setVisibility(View.GONE);
                ((TextView) uploadHeader.findViewById(ResourceIds.Id.textView)).setText("有待发布的视频");
            }
        }
    }

    private void hideUploadState() {
        if (uploadHeader != null) {
            uploadHeader.findViewById(ResourceIds.Id.liveUploadContent).setVisibility(View.GONE);
        }
    }

    /**
     * Queries the room and task counts on a background task. The header is shown only when the
     * user has at least one room and at least one upload task. The adapter is notified so the list
     * re-evaluates isEmpty.
     */
    private void refreshUploadState() {
        CommonUtils.executeTask(new AsyncTask<Object, Object, Boolean>() {
            @Override
            protected Boolean doInBackground(Object... params) {
                return DbLiveRoomUtils.getRoomCount(BaseApplication.getUserId()) > 0
                        && DbLiveUploadTaskUtils.getTaskCount() > 0;
            }

            @Override
            protected void onPostExecute(Boolean hasUpload) {
                // Skips view updates if the activity finished while the query ran.
                if (!activity.isFinishing()) {
                    if (hasUpload) {
                        showUploadingState();
                    } else {
                        hideUploadState();
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        }, new Object[0]);
    }

    /**
     * Must be called before onViewCreated, which reads type to choose the header and footer setup.
     * The request and row binding read it again later.
     */
    public void setType(int type) {
        this.type = type;
    }

    /**
     * Starts a refresh 500 ms later unless one is already marked as loading. setKey also calls
     * this with an empty Bundle to rerun the search.
     */
    @Override
    public void onRestoreState(Bundle savedInstanceState) {
        super.onRestoreState(savedInstanceState);
        if (!isLoading) {
            isLoading = true;
            pullRefreshList.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pullRefreshList.setRefreshing(adapter.isEmpty());
                }
            }, 500);
        }
    }

    /**
     * Needs the adapter, so it can only be called after onViewCreated. An empty key detaches the
     * adapter's list so no rows show, leaving videos untouched until the next fresh load rebinds
     * it. A non-empty key scrolls to the top and starts a refresh.
     */
    public void setKey(String key) {
        this.key = key;

        if (TextUtils.isEmpty(key)) {
            adapter.setVideos(null);
            adapter.notifyDataSetChanged();
        } else {
            pullRefreshList.getRefreshableView().setSelection(0);
            onRestoreState(new Bundle());
        }
    }

    /**
     * Handles the player opened with request code 10 from onItemClick, and only for RESULT_OK. An
     * is_success extra of true removes the selected video. Otherwise, its play count is increased
     * locally.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 10:
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        boolean isDown = data.getBooleanExtra("is_success", false);
                        if (adapter != null && isDown) {
                            videos.remove(selectedVideo);
                            adapter.notifyDataSetChanged();
                            // Leaving the switch here skips the play-count increment for a removed
                            // video.
                            break;
                        }
                    }

                    if (adapter != null && selectedVideo != null) {
                        selectedVideo.setPlayTimes(selectedVideo.getPlayTimes() + 1);
                        adapter.notifyDataSetChanged();
                    }

                }
                break;
            default:
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(ResourceIds.LayoutRes.fragment_list_live_video, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onViewCreated. The latest receiver stays registered until
        // the fragment is destroyed.
        broadcastManager.unregisterReceiver(updateReceiver);
    }

    /**
     * Positions include the headers and footers. The parent's adapter wraps header and footer
     * views, and for these getItem returns null, which the check below filters out.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (uploadHeader != null && view == uploadHeader) {
            startActivity(new Intent(activity, LiveUploadActivity.class));
        } else {
            if (videos == null || videos.size() == 0)
                return;

            Intent intent = new Intent(getActivity(), VideoPlayNewVersionActivity.class);
            selectedVideo = (Video) parent.getAdapter().getItem(position);
            if (selectedVideo == null)
                return;
            intent.putExtra("room_number", selectedVideo.getRoomNo());
            // Uses request code 10, the code onActivityResult checks.
            startActivityForResult(intent, 10);
        }
    }

    /**
     * Only videos owned by the current role get a dialog. Its single delete entry sends status 4
     * and removes the row locally on success. Returning true consumes the long click, and
     * returning false lets the normal handling run.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (uploadHeader != null && view == uploadHeader) {
            return false;
        }
        final Video video = (Video) parent.getAdapter().getItem(position);
        if (video != null && video.getRid() == BaseApplication.getCurrentUserRole(activity.getInterestId2()).getId()) {
            final ListDialog dialog = new ListDialog().create(getActivity());

            dialog.addItem("删除", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UpdateLiveParam param = new UpdateLiveParam();
                    param.setIid(BaseApplication.getCurrentUserRole(activity.getInterestId2()).getInterest().getIid());
                    param.setRid(video.getRid());
                    param.setRoomNo(video.getRoomNo());
                    param.setStatus(4); // 标记为删除

                    ApiRequest request = new ApiRequest<>(param, new MyResponseListener<ApiResponse>(getActivity()) {
                        @Override
                        public void onResponse(ApiResponse response) {
                            super.onResponse(response);
                            if (response.isSuccess()) {
                                videos.remove(video);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }, new MyResponseErrorListener(getActivity()));

                    sendRequest(request);

                    dialog.dismiss();
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Rechecks the upload header each time the fragment resumes, and runs any refresh that a
     * broadcast requested while it was paused.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshUploadState();
        scrollTopAndRefresh();
    }

    /**
     * Adds headers and footers before setAdapter. The upload header is added first, so it holds
     * position 0, and the banner holds position 1. productService must exist before loadJZTypes
     * uses it.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        productService = new RetrofitManager().getDefaultClient(ProductService.class);
        loadJZTypes();

        pullRefreshList = (PullToRefreshListView) view.findViewById(ResourceIds.Id.video_lv);
        pullRefreshList.setOnItemClickListener(this);
        pullRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                loadVideos(false, false, "");
                if (lectureLayout != null) {
                    lectureLayout.cleanSelect();
                }
            }
        });

        // Passing the list as parent supplies layout params without attaching the view.
        // addHeaderView attaches it on the next line.
        uploadHeader = inflater.inflate(ResourceIds.LayoutRes.header_live_upload_msg, (ViewGroup) pullRefreshList.getRefreshableView(), false);
        pullRefreshList.getRefreshableView().addHeaderView(uploadHeader);

        footer = new LoadingFooter(getActivity());
        pullRefreshList.getRefreshableView().addFooterView(footer.getView());
        lectureLayout = (LayoutLecture) view.findViewById(ResourceIds.Id.id_ll_lecture);
        blankView = new BlankView(getActivity());
        pullRefreshList.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Ignores the callback while a page is loading or after the end was reached, so
                // each page is requested once.
                if (footer.getState() == LoadingFooter.State.Loading || footer.getState() == LoadingFooter.State.TheEnd) {
                    return;
                }
                footer.setState(LoadingFooter.State.Loading);
                loadVideos(false, true, "");
            }
        });

        pullRefreshList.getRefreshableView().setOnItemLongClickListener(this);
        banner = new AdvPager(getActivity());
        pullRefreshList.getRefreshableView().addHeaderView(banner);

        // Only type 2 gets the lecture filter and the blank footer that loadVideos shows for empty
        // responses.
        if (type == 2) {
            blankView.setBackgroundColor(Color.WHITE);
            blankView.setVisibility(View.GONE);
            pullRefreshList.getRefreshableView().addFooterView(blankView);
            lectureLayout.setVisibility(View.VISIBLE);
        } else {
            lectureLayout.setVisibility(View.GONE);
        }


        adapter = new VideoAdapter();
        pullRefreshList.setAdapter(adapter);

        broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        // If the view is recreated while this fragment instance lives on, the previous receiver is
        // unregistered first so only one stays registered.
        if (updateReceiver != null) {
            broadcastManager.unregisterReceiver(updateReceiver);
        }
        updateReceiver = new VideoUpdateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zenvolio.core.video.fragment.UPDATE_LIVE_UPLOAD_VIEW");
        filter.addAction("com.zenvolio.core.video.fragment.UPDATE_LIVE_LIST");
        broadcastManager.registerReceiver(updateReceiver, filter);

        if (callback != null) {
            callback.onChildAttached(this);
        }
    }

    /**
     * Opens a role page only when the role belongs to the current activity's interest, or when the
     * main interest id differs from 1000L. Otherwise, the click does nothing.
     */
    class UserClickListener implements View.OnClickListener {
        private UserRole userRole;

        public UserClickListener(UserRole userRole) {
            this.userRole = userRole;
        }

        @Override
        public void onClick(View v) {
            if (userRole == null)
                return;

            if (activity.getInterestId2() == userRole.getInterestId() || CommonUtils.getMainInterestId(getActivity()) != 1000L) {
                Intent intent = RoleIntentFactory.createRoleIntent(getActivity(),
                        userRole.getId());
                LiveVideoListFragment.this.startActivity(intent);
            }
        }
    }

    /**
     * Opens the like list for a target built as "onlineVideo_" plus the room number. Nothing opens
     * when PendingStore.restartApp returns true.
     */
    class LikeClickListener implements View.OnClickListener {
        String targetUrl;

        public LikeClickListener(String targetUrl) {
            this.targetUrl = targetUrl;
        }

        @Override
        public void onClick(View v) {
            if (!PendingStore.restartApp(LiveVideoListFragment.this.getActivity())) {
                Intent intent = CommonLikeActivity.newIntent(LiveVideoListFragment.this.getActivity(), targetUrl);
                startActivity(intent);
            }
        }
    }

    /**
     * The upload-view action refreshes the header. The list action marks a pending refresh and
     * runs it now if the fragment is attached. Otherwise, onResume runs it later.
     */
    class VideoUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.zenvolio.core.video.fragment.UPDATE_LIVE_UPLOAD_VIEW")) {
                refreshUploadState();
            } else if (action.equals("com.zenvolio.core.video.fragment.UPDATE_LIVE_LIST")) {
                pendingRefresh = true;
                if (isAdded()) {
                    scrollTopAndRefresh();
                }
            }
        }
    }

    /**
     * Keeps its own list reference, which is null until setVideos is called. While it is null, the
     * count is 0.
     */
    class VideoAdapter extends BaseAdapter {

        private List<Video> videos;

        public void setVideos(List<Video> videos) {
            this.videos = videos;
        }

        @Override
        public int getCount() {
            return videos == null ? 0 : videos.size();
        }

        @Override
        public Object getItem(int position) {
            // The list calls this only for positions below getCount, so a null list is never
            // indexed here.
            return videos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Inflates a row only when the list has none to recycle. A recycled row gets its
            // holder back from the tag.
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), ResourceIds.LayoutRes.list_item_video_live, null);
            }

            // 给each widget 设置tag
            ViewHolder viewHolder = getViewHolder(convertView);
            final Video video = (Video) getItem(position);
            Glide.with(LiveVideoListFragment.this)
                    .load(CommonUtils.getResizedImageUrl(video.getImgPath(), 45.0F, 45.0F))
                    .placeholder(ResourceIds.DrawableRes2.placeholder_avatar96)
                    .centerCrop()
                    .transform(new GlideCircleTransform(getActivity()))
                    .into(viewHolder.avatarView);

            viewHolder.avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = RoleIntentFactory.createRoleIntent(getActivity(),
                            video.getRid());
                    LiveVideoListFragment.this.startActivity(intent);
                }
            });
            viewHolder.avatarView.setDrawableRightBottomResource(
                    video.getSex() == 1 ? ResourceIds.DrawableRes2.user_man : ResourceIds.DrawableRes2.user_woman);

            // Status 1 rows show the live viewer count, the animated icon and the creation time.
            // Every other status is shown as a replay, with play count, duration and finish time.
            if (video.getStatus() == 1) { // 直播中
                viewHolder.lengthView.setVisibility(View.GONE);
                viewHolder.timeView.setText(TimeUtils.formatTime(video.getCreateTime()));
                viewHolder.rightTopView.setText(video.getLiveNum() + "人在看"); // 在线人数
                viewHolder.liveIcon.setVisibility(View.VISIBLE);
                Glide.with(LiveVideoListFragment.this)
                        .load(Integer.valueOf(ResourceIds.DrawableRes2.live_list_gif))
                        .asGif()
                        .dontAnimate()
                        .into(viewHolder.liveIcon);
                if (type == 1) {
                    viewHolder.statusView.setText("禅修");
                } else {
                    viewHolder.statusView.setText("讲座");
                }
            } else {
                viewHolder.liveIcon.setVisibility(View.GONE);
                viewHolder.lengthView.setVisibility(View.VISIBLE);
                viewHolder.rightTopView.setText(video.getPlayTimes() + "人看过");
                viewHolder.lengthView.setText(TimeUtils.formatDuration((int) video.getDur())); // 时长
                viewHolder.timeView.setText(TimeUtils.formatTime(video.getFinishTime()));
                viewHolder.statusView.setText("回放");
            }

            // The cover is requested at screen width by 0.67 of it, truncated. For example, a 1080
            // px screen requests 1080 by 723.
            Glide.with(LiveVideoListFragment.this)
                    .load(CommonUtils.getResizedImageUrl(video.getCover(), ScreenUtils.getScreenWidth(), (int) (ScreenUtils.getScreenWidth() * 0.67)))
                    .placeholder(ResourceIds.ColorRes2.default_img)
                    .centerCrop()
                    .into(viewHolder.coverView);
            viewHolder.titleView.setText(video.getTitle());
            viewHolder.nameView.setText(video.getNickname());
            if (TextUtils.isEmpty(video.getLabel())) {
                viewHolder.levelView.setVisibility(View.GONE);
            } else {
                viewHolder.levelView.setVisibility(View.VISIBLE);
                viewHolder.levelView.setText(video.getLabel());
            }
            // The reward badge appears only for type 1 videos whose reward flag is 1.
            if (type == 1 && video.getReward() == 1) {
                viewHolder.rewardLayout.setVisibility(View.VISIBLE);
            } else {
                viewHolder.rewardLayout.setVisibility(View.GONE);
            }

            viewHolder.repostView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareVideo(video);
                }
            });

            // Shows the number when it is above zero, and a placeholder word otherwise.
            viewHolder.commentView.setText(video.getCommentNum() > 0 ? String.valueOf(video.getCommentNum()) : "评论");
            viewHolder.diggView.setText(video.getPraiseNum() > 0 ? String.valueOf(video.getPraiseNum()) : "喜欢");

            viewHolder.commentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), ComCommentActivity.class);
                    intent.putExtra("extra_title", video.getTitle());
                    intent.putExtra("id", String.valueOf(video.getRoomNo()));
                    intent.putExtra("load_type", 3);
                    LiveVideoListFragment.this.startActivity(intent);
                }
            });

            // Listeners are reset on every bind because rows are recycled. An already-liked row
            // loses its click handler so it cannot be liked twice.
            if (video.isPraise()) {
                viewHolder.diggView.setOnClickListener(null);
                viewHolder.diggView.setSelected(true);
            } else {
                viewHolder.diggView.setSelected(false);
                viewHolder.diggView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        praiseVideo(video);
                    }
                });
            }
            // The like-list target "onlineVideo_" plus the room number matches the key sent by
            // praiseVideo.
            showPraiseRoles(video.getPraiseRoles(), viewHolder.diggListLayout, String.valueOf(video.getRoomNo()), "onlineVideo");
            if (!TextUtils.isEmpty(video.getArea())) {
                viewHolder.locationView.setText(video.getArea());
            } else {
                viewHolder.locationView.setText("火星");
            }
            return convertView;
        }

        /**
         * A visible upload header counts as content, so the list is not treated as empty while
         * uploads are pending.
         */
        @Override
        public boolean isEmpty() {
            // 显示上传View时不算空
            return getCount() == 0 && uploadHeader.findViewById(ResourceIds.Id.liveUploadContent).getVisibility() == View.GONE;
        }
    }

    /**
     * Looks up a row's views once. It also forces the location and right-top texts visible,
     * right-aligns the comment area and hides the LlDigg and ivShare views on each newly inflated
     * row.
     */
    static class ViewHolder {

        public LinearLayout commentLayout;
        public LinearLayout diggListLayout;

        LinearLayout rewardLayout;
        TextView titleView;
        TextView locationView;
        TextView nameView;
        ImageView coverView;
        TextView rightTopView;
        CircleImageView avatarView;
        TextView timeView;
        View repostView;
        TextView commentView;
        TextView diggView;
        TextView lengthView;
        ImageView liveIcon;
        TextView statusView;
        TextView levelView;

        public ViewHolder(View convertView) {
            rewardLayout = (LinearLayout) convertView.findViewById(ResourceIds.Id.ll_reward);
            titleView = (TextView) convertView.findViewById(ResourceIds.Id.title);
            locationView = (TextView) convertView.findViewById(ResourceIds.Id.tvLocation);
            locationView.setVisibility(View.VISIBLE);
            nameView = (TextView) convertView.findViewById(ResourceIds.Id.tvName);
            coverView = (ImageView) convertView.findViewById(ResourceIds.Id.video_image);
            rightTopView = (TextView) convertView.findViewById(ResourceIds.Id.tvRightTop);
            rightTopView.setVisibility(View.VISIBLE);
            avatarView = (CircleImageView) convertView.findViewById(ResourceIds.Id.ivAvatar);
            timeView = (TextView) convertView.findViewById(ResourceIds.Id.tvTime);
            repostView = convertView.findViewById(ResourceIds.Id.tvRepost);
            commentView = (TextView) convertView.findViewById(ResourceIds.Id.tvComment);
            commentLayout = (LinearLayout) convertView.findViewById(ResourceIds.Id.llComment);
            commentLayout.setGravity(Gravity.RIGHT);
            commentView.setPadding(0, 0, ScreenUtils.dpToPx(16.0F), 0);
            diggView = (TextView) convertView.findViewById(ResourceIds.Id.tvDigg);
            convertView.findViewById(ResourceIds.Id.LlDigg).setVisibility(View.GONE);
            diggListLayout = (LinearLayout) convertView.findViewById(ResourceIds.Id.llDiggList);
            lengthView = (TextView) convertView.findViewById(ResourceIds.Id.tv_video_length);
            liveIcon = (ImageView) convertView.findViewById(ResourceIds.Id.iv_live);
            statusView = (TextView) convertView.findViewById(ResourceIds.Id.tv_status);
            levelView = (TextView) convertView.findViewById(ResourceIds.Id.tvLevel);
            convertView.findViewById(ResourceIds.Id.ivShare).setVisibility(View.GONE);
        }
    }
}
