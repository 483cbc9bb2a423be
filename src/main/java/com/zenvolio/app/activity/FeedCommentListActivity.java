/*
 * Shows the current user's comments in a pull-to-refresh list that pages by creation time:
 * onCreate and a pull-down call loadComments with 0, and reaching the last row calls it with the
 * ctime of the last loaded comment. Each successful response either replaces the shared comments
 * list, when firstPage is set, or appends to it. The anonymous adapter then redraws from that
 * list, and the LoadingFooter state decides whether another page may be requested. Rows and their
 * title text split the comment's keyPoint into a type and an id, which choose the label shown and
 * the screen opened on tap.
 */
package com.zenvolio.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.zenvolio.app.module.outdoors.activity.OutdoorsDetailActivity;
import com.zenvolio.app3023.R;
import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.activity.ComCommentActivity;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.image.glide.transform.GlideCircleTransform;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.network.restful.api.request.feed.Comment;
import com.zenvolio.core.network.restful.api.request.feed.ComponentCommentGetbyRidParam;
import com.zenvolio.core.network.restful.api.request.feed.ComponentCommentGetbyRidResponse;
import com.zenvolio.core.util.EmptyViewFactory;
import com.zenvolio.core.util.TimeUtils;
import com.zenvolio.core.video.activity.VideoPlayNewVersionActivity;
import com.zenvolio.core.view.LoadingFooter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

/**
 * 我的评论列表
 *
 */
public class FeedCommentListActivity extends TitleBarActivity
        implements AdapterView.OnItemClickListener,
                    PullToRefreshBase.OnLastItemVisibleListener,
                    PullToRefreshBase.OnRefreshListener<ListView>{
    /**
     * Backing list for the adapter, null until the first successful page. A first page adopts the
     * response's own list object, and later pages are appended into it.
     */
    private List<Comment> comments;
    /**
     * Footer row whose state (Loading, Idle or TheEnd) gates further page requests in
     * onLastItemVisible.
     */
    private LoadingFooter loadingFooter;

    /**
     * True when the next successful response should replace the list rather than append to it.
     * onRefresh sets it, and every successful response clears it.
     */
    private boolean firstPage = true;
    private PullToRefreshListView pullListView;
    /**
     * Reads comments directly, so every change to that list must be followed by
     * notifyDataSetChanged.
     */
    private BaseAdapter adapter = new BaseAdapter() {

        // One listener is shared by every row's title view. It finds its Comment in the view's
        // tag, which getView sets on each bind.
        private View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getTag() != null && view.getTag() instanceof Comment) {
                    Comment comment = (Comment) view.getTag();
                    String keyPoint = comment.getKeyPoint();
                    if (!TextUtils.isEmpty(keyPoint)) {
                        // Splits only at the last underscore: "feed_type_note_42" becomes
                        // ["feed_type_note", "42"]. A keyPoint with no underscore yields one
                        // element and is ignored.
                        String[] sp = keyPoint.split("_(?=[^_]*$)");
                        if (sp.length > 1) {
                            String type = sp[0];
                            String id = sp[1];
                            if (type.equals("feed_type_video")) {
                                Intent intent = new Intent(FeedCommentListActivity.this,
                                                    VideoPlayNewVersionActivity.class);
                                // Passes the whole keyPoint with every "video_" substring removed,
                                // not the split id.
                                intent.putExtra("room_number",
                                                keyPoint.replace("video_", ""));
                                startActivity(intent);
                            } else if(type.equals("feed_type_note")){
                                // Title taps on notes open the detail screen, while row taps on
                                // notes open ComCommentActivity (see onItemClick). Title taps on
                                // any other type do nothing.
                                OutdoorsDetailActivity.start(FeedCommentListActivity.this,1,id,comment.getExt(),0);
                            }

                        }
                    }
                }
            }
        };

        @Override
        public int getCount() {
            // Returns zero rows before the first load, so the list can fall back to its empty
            // view.
            return comments != null ? comments.size() : 0;
        }

        @Override
        public Object getItem(int i) {
            return comments.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Uses the position as the id, so an id follows the row's place in the list and not
            // the comment itself.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                // A view is inflated only when there is none to recycle; its holder is attached on
                // first use in getViewHolder.
                view = layoutInflater.inflate(R.layout.list_item_me_feed_comment, null);
            }
            FeedCommentViewHolder holder = getViewHolder(view);

            Comment comment = comments.get(i);

            // Loads the avatar cropped to a circle and shows a placeholder until the image
            // arrives. Glide ties the request to this activity's lifecycle.
            Glide.with(FeedCommentListActivity.this).load(comment.getImgPath())
                    .placeholder(R.drawable.placeholder_circle_head_image_small).centerCrop()
                    .bitmapTransform(new GlideCircleTransform(FeedCommentListActivity.this)).into(holder.avatarView);

            // With a reply target the text reads "回复 name : comment"; without one it is just the
            // comment.
            if (TextUtils.isEmpty(comment.getReplyname())) {
                holder.contentView.setText(comment.getComment());
            } else {
                holder.contentView.setText("回复 " + comment.getReplyname() + " : " +
                        comment.getComment());
            }

            holder.nameView.setText(comment.getNickName());
            holder.dateView.setText(TimeUtils.formatTime(comment.getCtime()));

            String keyPoint = comment.getKeyPoint();
            // The label prefix depends on the type before the last underscore. Unknown types, and
            // keyPoints without an underscore, fall back to the 原文 prefix. An empty keyPoint
            // clears the title, so a recycled row does not keep an old label.
            if (!TextUtils.isEmpty(keyPoint)) {
                String[] sp = keyPoint.split("_(?=[^_]*$)");
                if (sp.length > 1) {
                    String type = sp[0];
                    switch (type) {
                        case "feed_type_video":
                            holder.titleView.setText("视频：" + comment.getExt());
                            break;
                        case "feed_type_article":
                            holder.titleView.setText("原文：" + comment.getExt());
                            break;
                        case "feed_type_note":
                            holder.titleView.setText(getString(R.string.company_note_name) + "：" + comment.getExt());
                            break;
                        case "feed_type_subject":
                            holder.titleView.setText("话题：" + comment.getExt());
                            break;
                        default:
                            holder.titleView.setText("原文：" + comment.getExt());
                            break;
                    }
                } else {
                    holder.titleView.setText("原文：" + comment.getExt());
                }
            } else {
                holder.titleView.setText("");
            }

            // Tag and listener are set again on every bind because rows are recycled. The click
            // handler reads this tag to find the comment.
            holder.titleView.setTag(comment);
            holder.titleView.setOnClickListener(itemClickListener);

            return view;
        }
    };

    /**
     * Caches the holder in the row's tag so findViewById runs once per inflated row. The title
     * view carries its own Comment tag, so the two tags do not clash.
     */
    private FeedCommentViewHolder getViewHolder(View view) {
        FeedCommentViewHolder holder = (FeedCommentViewHolder)view.getTag();
        if (holder == null) {
            holder = new FeedCommentViewHolder(view);
            view.setTag(holder);
        }
        return holder;
    }

    /**
     * Requests one page of comments for the current user's role under interestId, using lastId as
     * the ctime cursor (0 for the first page). The callbacks update comments, the footer, the
     * empty view and the refresh indicator.
     */
    private void loadComments(long lastId) {

        ComponentCommentGetbyRidParam param = new ComponentCommentGetbyRidParam(BaseApplication.getAccessToken());
        param.setApiCtime(lastId);
        param.setApiRid(BaseApplication.getCurrentUserRole(interestId).getId());
        ApiRequest request = new ApiRequest(param, new MyResponseListener(this) {
            public void handleResponse(ComponentCommentGetbyRidResponse response) {
                // Runs the base listener's handling before this class reads the response.
                super.onResponse(response);

                // Installs the empty view and stops the pull-to-refresh spinner whether or not the
                // result succeeded.
                showEmptyView();
                pullListView.onRefreshComplete();
                if (response.isSuccess()) {
                    if (response.getComments() != null) {
                        // A page shorter than 20 marks the end. For example, 13 comments set
                        // TheEnd, while 20 or more leave the footer Idle so scrolling can ask for
                        // the next page.
                        if (response.getComments().size() < 20) {
                            loadingFooter.setState(LoadingFooter.State.TheEnd,500);
                        } else {
                            loadingFooter.setState(LoadingFooter.State.Idle);
                        }
                        // A refresh replaces the list and later pages append to it. The last
                        // branch covers a later page arriving before any list exists.
                        if (firstPage) {
                            comments = response.getComments();
                        } else if (comments != null) {
                            comments.addAll(response.getComments());
                        } else {
                            comments = response.getComments();
                        }
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        // A successful first page with no comment list empties the old rows, so a
                        // refresh does not leave stale comments on screen.
                        if (firstPage && comments != null) {
                            comments.clear();
                            adapter.notifyDataSetChanged();
                        }
                        loadingFooter.setState(LoadingFooter.State.TheEnd,500);
                    }
                    // Cleared only on success, so after a failed refresh the next successful
                    // response still replaces the list.
                    firstPage = false;
                } else {
                    // A failed result puts the footer back to Idle, so the next scroll to the end
                    // retries.
                    loadingFooter.setState(LoadingFooter.State.Idle);
                }
            }

            @Override
            public void onResponse(Object o) {
                handleResponse((ComponentCommentGetbyRidResponse) o);
            }
        }, new MyResponseErrorListener(this) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                showEmptyView();
                pullListView.onRefreshComplete();
                // A network error also returns the footer to Idle so a later scroll can retry, and
                // it stops the spinner like the success path does.
                loadingFooter.setState(LoadingFooter.State.Idle, 500);
            }
        });
        executeRequest(request,false);
    }

    private void initViews() {
        pullListView = findViewById(R.id.info_list);
        loadingFooter = new LoadingFooter(this);
        // The footer is added to the inner ListView before setAdapter, the order that older
        // ListView implementations require.
        pullListView.getRefreshableView().addFooterView(loadingFooter.getView());
        pullListView.setOnRefreshListener(this);
        pullListView.setOnLastItemVisibleListener(this);
        pullListView.setOnItemClickListener(this);
        pullListView.setAdapter(adapter);
    }

    private void showEmptyView() {
        // Creates the empty view only once; without this check every response would add another
        // view to the parent.
        if (pullListView.getRefreshableView().getEmptyView() == null) {
            View kongView = EmptyViewFactory.createEmptyView(layoutInflater,
                    R.drawable.empty_ic_comment, "暂无评论");

            ((ViewGroup) pullListView.getParent()).addView(kongView);
            // The list shows this view only while the adapter reports zero rows.
            pullListView.setEmptyView(kongView);
        }
    }

    @Override
    public void onLastItemVisible() {
        // Ignores the callback while a request is in flight or after the last page, which prevents
        // duplicate or pointless requests.
        if (loadingFooter.getState() == LoadingFooter.State.Loading
                || loadingFooter.getState() == LoadingFooter.State.TheEnd) {
            return;
        }
        loadingFooter.setState(LoadingFooter.State.Loading);
        // The cursor is the ctime of the last loaded comment, or 0 when nothing is loaded. For
        // example, if the last comment has ctime 1700, the call is loadComments(1700).
        loadComments(comments == null || comments.isEmpty() ? 0 : comments.get(comments.size() - 1).getCtime());
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // Setting firstPage makes the response replace the list. The response also resets the
        // footer state.
        firstPage = true;
        loadComments(0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_common_list_info);
        setTitle2("评论");

        // initViews must run before the first load, because the response callbacks use
        // pullListView and loadingFooter.
        initViews();
        loadComments(0);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // getItemAtPosition maps the list position, header rows included, to an item. A tap on the
        // loading footer yields null and is ignored.
        Comment comment = (Comment) adapterView.getItemAtPosition(position);
        if (comment == null) {
            return;
        }
        String keyPoint = comment.getKeyPoint();
        if (!TextUtils.isEmpty(keyPoint)) {
            // Uses the same last-underscore split as the adapter: "feed_type_mate_7" gives type
            // "feed_type_mate" and id "7".
            String[] sp = keyPoint.split("_(?=[^_]*$)");
            if (sp.length > 1) {
                String type = sp[0];
                String id = sp[1];
                switch (type) {
                    case "feed_type_video":
                        Intent intent = new Intent(this, VideoPlayNewVersionActivity.class);
                        intent.putExtra("room_number",
                                keyPoint.replace("video_", ""));
                        startActivity(intent);
                        break;
                    // Notes and mates both open ComCommentActivity with the id and the title.
                    // load_type 1 or 2 tells that screen which kind it is.
                    case "feed_type_note":
                        Intent noteIntent = new Intent(this, ComCommentActivity.class);
                        noteIntent.putExtra("id", id);
                        noteIntent.putExtra("extra_title", comment.getExt());
                        noteIntent.putExtra("load_type", 1);
                        startActivity(noteIntent);
                        break;
                    case "feed_type_mate":
                        Intent mateIntent = new Intent(this, ComCommentActivity.class);
                        mateIntent.putExtra("id", id);
                        mateIntent.putExtra("extra_title", comment.getExt());
                        mateIntent.putExtra("load_type", 2);
                        startActivity(mateIntent);
                        break;
                    // Articles, subjects and unknown types open nothing on a row tap.
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Holds the five row views, found once per inflated row by getViewHolder.
     */
    private static class FeedCommentViewHolder {
        TextView nameView;
        TextView dateView;
        ImageView avatarView;
        TextView contentView;
        TextView titleView;

        public FeedCommentViewHolder(View v) {
            nameView = (TextView) v.findViewById(R.id.tvName);
            dateView = (TextView) v.findViewById(R.id.tvDate);
            avatarView = (ImageView) v.findViewById(R.id.ivAvatar);
            contentView = (TextView) v.findViewById(R.id.tvContent);
            titleView = (TextView) v.findViewById(R.id.tvArticleTitle);
        }
    }
}
