/*
 * Shows a paged, pull-to-refresh list of the roles that liked the item identified by the keyPoint
 * extra, and opens a role's page or joins its interest group from a row. Pulling to refresh
 * requests page 1 and replaces the rows; reaching the last row while the footer is Idle requests
 * the page in pageNum and appends it. The footer state gates paging: it starts at TheEnd, so
 * scrolling loads nothing until a first page of at least 10 items arrives. PraiseAdapter binds
 * each PraiseRole to a row through a ViewHolder cached in the row's tag.
 */
package com.zenvolio.core.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.R;
import com.zenvolio.core.adapter.DataListAdapter;
import com.zenvolio.core.config.Url;
import com.zenvolio.core.image.glide.transform.GlideCircleTransform;
import com.zenvolio.core.network.restful.api.ApiParam;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.network.restful.api.request.account.PraiseGetListResponse;
import com.zenvolio.core.network.restful.api.request.account.PraiseRole;
import com.zenvolio.core.network.restful.api.request.account.UserRole;
import com.zenvolio.core.util.BroadcastSender;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.EmptyViewFactory;
import com.zenvolio.core.util.RoleCreator;
import com.zenvolio.core.util.ScreenUtils;
import com.zenvolio.core.util.TimeUtils;
import com.zenvolio.core.util.anim.FlyAnimator;
import com.zenvolio.core.role.RoleIntentFactory;
import com.zenvolio.core.view.CircleImageView;
import com.zenvolio.core.view.LoadingFooter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class CommonLikeActivity extends TitleBarActivity implements AdapterView.OnItemClickListener, PullToRefreshBase.OnLastItemVisibleListener,
        PullToRefreshBase.OnRefreshListener<ListView> {
    /**
     * Intent extra key shared by newIntent, which writes it, and onCreate, which reads it back
     * into keyPoint.
     */
    private static final String EXTRA_KEYPOINT = "@#hl*uecp[-7dnv+";

    private String keyPoint;
    private PullToRefreshListView listView;
    private LoadingFooter loadingFooter;

    private DataListAdapter<PraiseRole> adapter;

    /**
     * Next page to request when appending; showFirstPage resets it to 2 and each appended page
     * adds 1.
     */
    private int pageNum = 1;
    private FlyAnimator flyAnimator;


    public static Intent newIntent(Activity activity, String keyPoint){
        Intent intent = new Intent(activity, CommonLikeActivity.class);
        intent.putExtra(EXTRA_KEYPOINT, keyPoint);

        return intent;
    }

    /**
     * Caches the holder in the view's tag, so findViewById runs once per inflated row and recycled
     * rows reuse it.
     */
    private ViewHolder getHolder(View convertView){
        ViewHolder holder = (ViewHolder) convertView.getTag();
        if (holder == null){
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        return holder;
    }
    /**
     * The first page always requests page 1 regardless of pageNum, so a refresh starts over even
     * after several pages have been appended.
     */
    private void loadPraiseList(final boolean firstPage){
        ApiParam param = new ApiParam();
        param.setResponseClazz(PraiseGetListResponse.class);
        param.setUrl(Url.PRAISE_GET_LIST_URL);
        param.putParam("keyPoint", keyPoint);
        if (firstPage){
            param.putParam("pageNum", 1);
        } else {
            param.putParam("pageNum", pageNum);
        }
        // The rid and iid sent with every request come from the current user's role for this
        // screen's interestId.
        UserRole userRole = BaseApplication.getCurrentUserRole(interestId);
        param.putParam("rid", userRole.getId());
        param.putParam("iid", userRole.getInterestId());
        ApiRequest request = new ApiRequest(param, new MyResponseListener<PraiseGetListResponse>(this){
            @Override
            public void onResponse(PraiseGetListResponse response) {
                super.onResponse(response);

                if (firstPage){
                    if (response.isSuccess()){
                        List<PraiseRole> list = response.getPraiseInfos();
                        showFirstPage(list);
                    } else {
                        // A failed first page only ends the refresh animation; existing rows and
                        // pageNum stay unchanged.
                        stopRefresh();
                    }
                } else {
                    if (response.isSuccess()){
                        List<PraiseRole> list = response.getPraiseInfos();
                        appendPage(list);
                    } else {
                        // Returning the footer to Idle without advancing pageNum lets the next
                        // scroll to the bottom retry the same page.
                        setFooterIdle();
                    }

                }
            }
        }, new MyResponseErrorListener(this){
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);

                if (firstPage){
                    stopRefresh();
                } else {
                    setFooterIdle();
                }
            }
        });
        sendRequestWithProgress(request, false);
    }

    private void setEmptyViewIfNeeded(){
        if (listView.getRefreshableView().getEmptyView() == null){
            // Attached only once, when the first page response arrives, so the empty placeholder
            // does not show while the first load is still pending.
            View emptyView = EmptyViewFactory.createEmptyView(layoutInflater, "空空如也o(╯□╰)o");
            listView.setEmptyView(emptyView);
        }
    }

    // A page shorter than 10 items means there is nothing more to load
    private void updateFooterState(List<PraiseRole> list) {
        // For example, a full page of 10 leaves the footer Idle so scrolling fetches more, while a
        // page of 7 sets TheEnd and stops further requests.
        if (list.size() >= 10){
            loadingFooter.setState(LoadingFooter.State.Idle);
        } else {
            loadingFooter.setState(LoadingFooter.State.TheEnd);
        }
    }

    private void setFooterIdle() {
        loadingFooter.setState(LoadingFooter.State.Idle);
    }

    private void stopRefresh(){
        listView.onRefreshComplete();
    }

    @Override
    public void onLastItemVisible() {
        // Switching to Loading before the request blocks repeated calls while it is in flight;
        // only a response or error moves the footer back.
        if (loadingFooter.getState() == LoadingFooter.State.Idle) {
            loadingFooter.setState(LoadingFooter.State.Loading);
            loadPraiseList(false);
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        loadPraiseList(true);
    }

    /**
     * Replaces all rows with page 1 and sets pageNum to 2, so the next append asks for page 2 and,
     * on success, moves pageNum to 3.
     */
    protected void showFirstPage(List<PraiseRole> list) {
        setEmptyViewIfNeeded();
        listView.onRefreshComplete();
        adapter.setItems(list);
        adapter.notifyDataSetChanged();
        updateFooterState(list);
        pageNum = 2;
    }

    protected void appendPage(List<PraiseRole> list) {
        adapter.addItems(list);
        adapter.notifyDataSetChanged();
        updateFooterState(list);

        // Incremented only after a successful append; failed pages are retried with the same
        // number.
        pageNum++;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle2("喜欢");
        setContentView(R.layout.activity_liker);
        keyPoint = getIntent().getStringExtra(EXTRA_KEYPOINT);

        listView = (PullToRefreshListView) findViewById(R.id.listView);
        listView.setOnRefreshListener(this);
        listView.setOnLastItemVisibleListener(this);
        listView.getRefreshableView().setOnItemClickListener(this);

        loadingFooter = new LoadingFooter(this);
        // Starting at TheEnd keeps onLastItemVisible from loading pages before the first page has
        // arrived.
        loadingFooter.setState(LoadingFooter.State.TheEnd);
        listView.getRefreshableView().addFooterView(loadingFooter.getView());
        adapter = new PraiseAdapter(this, new ArrayList<PraiseRole>());
        listView.setAdapter(adapter);
        // Half a second after setup the list is put into its refreshing state; the pull-to-refresh
        // listener then runs onRefresh, which loads the first page. The null check guards the
        // delayed callback.
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listView != null)
                    listView.setRefreshing(adapter.getCount() == 0);
            }
        }, 500);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The footer row added in onCreate yields a null item from the wrapping adapter, which the
        // null checks below absorb.
        PraiseRole role = (PraiseRole) parent.getAdapter().getItem(position);
        // Opens the role when it belongs to this screen's interest, or whenever the interest id
        // from the context is not 1000; otherwise a toast names the role's interest group instead.
        if (role != null && (interestId == role.getIid() || CommonUtils.getInterestIdFromContext(this) != 1000)) {
            startActivity(RoleIntentFactory.createRoleIntent(this, role.getId()));
        } else if (role != null) {
            CommonUtils.showToast(this, String.format("请进入%s社团查看", role.getIname()));
        }
    }

    private class PraiseAdapter extends DataListAdapter<PraiseRole>{

        public PraiseAdapter(Context context, List<PraiseRole> data) {
            super(context, data);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.list_item_goods_liker, null);
            }
            ViewHolder holder = getHolder(convertView);
            final PraiseRole praiseRole = getItem(position);
            holder.nicknameView.setText(praiseRole.getName());
            holder.timeView.setText(TimeUtils.formatTime(praiseRole.getPraiseTime()));
            // Any sex value other than 1 gets the woman badge.
            holder.avatarView.setDrawableRightBottomResource(praiseRole.getSex() == 1 ? R.drawable.user_man : R.drawable.user_woman);
            Glide.with(context).load(CommonUtils.getImageUrl(praiseRole.getImgPath(), 36.67f, 36.67f)).placeholder(R.drawable.placeholder_circle).transform(new GlideCircleTransform(context))
                    .into(holder.avatarView);
            // The world tag appears only when getInterestId2() is 1000 and the role comes from a
            // different interest; otherwise it is hidden so recycled rows drop an earlier tag.
            if (getInterestId2() == 1000 && getInterestId2() != praiseRole.getIid()) {
                holder.worldTagView.setVisibility(View.VISIBLE);
                final Drawable drawable;
                // No local user role for that interest yet, so the tag offers to join it; clicking
                // creates the role.
                if (BaseApplication.getUserRoleByInterestId(praiseRole.getIid()) == null) {
                    holder.worldTagView.setBackgroundResource(R.drawable.world_tag_add_bg_shape);
                    holder.worldTagView.setTextColor(context.getResources().getColor(R.color.world_tag));
                    holder.worldTagView.setText("关注‘" + praiseRole.getIname() + "’");
                    drawable = context.getResources().getDrawable(R.drawable.btn_add);
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    holder.worldTagView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            RoleCreator.createRoleIfAbsent(CommonLikeActivity.this, praiseRole.getIid(), new RoleCreator.RoleCallback() {
                                @Override
                                public void onResult(int code, List<UserRole> roles) {
                                    // Only a code of 0 counts as success; the tag's window
                                    // position is read before hiding it so the fly animation
                                    // starts from where the tag was.
                                    if (code == 0) {
                                        int[] points = new int[2];
                                        v.getLocationInWindow(points);
                                        v.setVisibility(View.GONE);
                                        // The animator is built lazily on the first successful
                                        // join and then reused for later ones.
                                        if (flyAnimator == null){
                                            flyAnimator = new FlyAnimator(CommonLikeActivity.this);
                                        }
                                        flyAnimator.fly(getResources().getDrawable(R.drawable.ic_video_record_time), points, null, ScreenUtils.dp2px(20.0f));
                                        updateOtherWorldMsg();
                                        BroadcastSender.sendJoinWorld();
                                        // Rebinding the rows re-runs the role lookup, so other
                                        // rows for the same interest can switch to the joined
                                        // style.
                                        notifyDataSetChanged();
                                    }
                                }
                            });
                        }
                    });
                } else {
                    // Clearing the listener matters because row views are recycled; a join
                    // listener from an earlier binding would otherwise stay on this tag.
                    holder.worldTagView.setOnClickListener(null);
                    holder.worldTagView.setBackgroundResource(R.drawable.world_tag_added_bg_shape);
                    holder.worldTagView.setTextColor(context.getResources().getColor(R.color.white));
                    holder.worldTagView.setText("来自‘" + praiseRole.getIname() + "’");
                    drawable = context.getResources().getDrawable(R.drawable.btn_source);
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                }
                // Bounds were set on the drawable above because setCompoundDrawables draws nothing
                // for a drawable without bounds.
                holder.worldTagView.setCompoundDrawables(drawable, null, null, null);
            } else {
                holder.worldTagView.setVisibility(View.GONE);
            }
            return convertView;
        }
    }
    /**
     * Holds one row's views, looked up once in the constructor and reused each time the row is
     * rebound.
     */
    private class ViewHolder{
        CircleImageView avatarView;
        TextView nicknameView;
        TextView signatureView;
        TextView timeView;
        TextView worldTagView;
        public ViewHolder(View itemView){
            avatarView = (CircleImageView) itemView.findViewById(R.id.avatarIv);
            nicknameView = (TextView) itemView.findViewById(R.id.nicknameTv);
            signatureView = (TextView) itemView.findViewById(R.id.signatureTv);
            timeView = (TextView) itemView.findViewById(R.id.timeTv);
            worldTagView = (TextView) itemView.findViewById(R.id.tv_world_tag);
        }
    }
}
