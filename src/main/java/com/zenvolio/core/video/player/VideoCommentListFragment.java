/*
 * Shows the running comment list for an online video and keeps it current by polling. Five seconds
 * after the view is created, a Handler message asks for comments newer than the last entry's
 * ctime. Every answer, whether success, refusal or error, queues the next poll five seconds later,
 * and successful results are appended. When isLive is true no request is made, so the loop ends
 * after its first tick. Other code pushes entries in through addComment, appendComments and
 * addOnlineActions. Tapping an entry opens a dialog that reports that comment.
 */
package com.zenvolio.core.video.player;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.ResourceIds;
import com.zenvolio.core.fragment.BaseFragment;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.config.Url;
import com.zenvolio.core.network.restful.api.ApiParam;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.ApiResponse;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.network.restful.api.request.feed.Comment;
import com.zenvolio.core.network.restful.api.request.livevideo.ComponentCommentNewestParam;
import com.zenvolio.core.network.restful.api.request.livevideo.ComponentCommentNewestResponse;
import com.zenvolio.core.video.bean.Video;
import com.zenvolio.core.view.dialog.TextDialog;

import java.util.ArrayList;
import java.util.List;

public class VideoCommentListFragment extends BaseFragment {
    /**
     * Read from the "id" argument; it forms the "onlineVideo_" key point of each poll.
     */
    private String v;
    private boolean isLive;
    private ListView listView;

    /**
     * Treated as oldest first: the poll cursor and the scroll target come from the last element,
     * and trimming removes from the front.
     */
    private List<Comment> comments = new ArrayList<>();

    public static VideoCommentListFragment newInstance(String v,boolean isLive){
        VideoCommentListFragment videoCommentListFragment = new VideoCommentListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("id",v);
        bundle.putBoolean("is_live", isLive);
        videoCommentListFragment.setArguments(bundle);
        return videoCommentListFragment;
    }

    private BaseAdapter adapter = new BaseAdapter() {

        // Builds a font-tagged fragment that Html.fromHtml later renders in the given color.
        private String wrapWithColor(String str, String color) {
            return new StringBuilder().append("<font color=\"").append(color).append("\">").append(str).append("</font>").toString();
        }

        @Override
        public int getCount() {
            return comments.size();
        }

        @Override
        public Object getItem(int position) {
            return comments.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id because entries carry no stable row id here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            Comment comment = comments.get(position);
            // A new row is inflated only when there is no view to recycle; a recycled view brings
            // its ViewHolder through the tag.
            if (convertView == null) {
                convertView = inflater.inflate(ResourceIds.LayoutRes.list_item_comment_video, null);
                vh = new ViewHolder();
                vh.contentView = (TextView)convertView.findViewById(ResourceIds.Id.tv_content);
                convertView.setTag(vh);
            }else {
                vh = (ViewHolder)convertView.getTag();
            }
            String nameColor;
            String commentColor;
            // The current user's own entries use one color for both name and text. Other entries
            // take their name color from getSex() (1, 2 or anything else) and a white body.
            if (comment.getRoleId() == BaseApplication.getCurrentUserRole(activity.getRoleKey()).getId()) {
                nameColor = "#ffc000";
                commentColor = "#ffc000";
            } else if (comment.getSex() == 1) {
                nameColor = "#83a5ef";
                commentColor = "#ffffff";
            } else if (comment.getSex() == 2) {
                nameColor = "#fea07e";
                commentColor = "#ffffff";
            } else {
                nameColor = "#83a5ef";
                commentColor = "#ffffff";
            }
            // Entries whose key point is "3" render getComment() inside a fixed sentence after the
            // nickname; all others render as "name : comment". Both forms end with the same
            // trailing tag.
            if (TextUtils.equals(comment.getKeyPoint(), "3")) {
                vh.contentView.setText(Html.fromHtml(wrapWithColor(comment.getNickName() + "赠送了" + comment.getComment() + "朵莲花", nameColor) + wrapWithColor("(举报)", "#d3a758")));
            } else {
                vh.contentView.setText(Html.fromHtml(
                        wrapWithColor(comment.getNickName() + " : ",
                                nameColor) +
                                wrapWithColor(comment.getComment(), commentColor) +
                                wrapWithColor("(举报)", "#d3a758")
                ));
            }
            return convertView;
        }
    };
    // polls for newer comments, starting after the last one already shown
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Message 1 is the only message posted here; an empty list polls from ctime 0.
            if (msg.what == 1) {
                if (comments == null || comments.size() == 0)
                    loadCommentsSince(0);
                else
                    loadCommentsSince(comments.get(comments.size()-1).getCtime());
            }
        }
    };

    private void loadCommentsSince(long ctime) {
        // For live videos nothing is sent, and because the next poll is queued only from a
        // response, polling stops.
        if (!isLive) {
            fetchNewestComments(ctime);
        }
    }
    private void fetchNewestComments(final long ctime) {
        ComponentCommentNewestParam param = new ComponentCommentNewestParam(
                BaseApplication.getAccessToken());
        param.setApiIid(BaseApplication
                .getCurrentUserRole(activity.getRoleKey()).getInterestId());
        param.setApiCtime(ctime);
        param.setApiKeyPoint("onlineVideo_" + v);
        sendRequest(new ApiRequest(param, new MyResponseListener<ComponentCommentNewestResponse>(getActivity()) {
            @Override
            public void onResponse(ComponentCommentNewestResponse response) {
                super.onResponse(response);
                // The next poll is queued before the list changes, whatever the answer, so a
                // refused request does not end polling. appendComments then moves the last entry,
                // and with it the cursor, to the newest ctime.
                handler.sendEmptyMessageDelayed(1, 5000L);
                if (response.isSuccess()) {
                    List<Comment> _comments = response.getComments();
                    appendComments(_comments);
                }
            }
        }, new MyResponseErrorListener(getActivity()){
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors only reschedule the poll; super is not called, and no toast is shown.
                handler.sendEmptyMessageDelayed(1, 5000L);
            }
        }
        ), false);
    }

    /**
     * Needs rootView, so it runs from onActivityCreated, after onCreateView has inflated it.
     */
    private void setupListView(Bundle savedInstanceState){
        listView = (ListView) rootView.findViewById(ResourceIds.Id.lvComment);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemAtPosition goes through the adapter's getItem and returns the Comment at
                // that index.
                Comment comment = (Comment) parent.getItemAtPosition(position);
                if (comment != null)
                    showReportDialog(comment);
            }
        });
    }

    private void showReportDialog(final Comment comment) {
        // The second button gets a red color; either button dismisses the dialog before doing
        // anything else.
        final TextDialog dialog = new TextDialog().create(activity);
        dialog.setTitle("确定举报\"" + comment.getNickName() + "\"?");
        dialog.addButton("取消", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.addButton("举报", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The report result is shown only as a success or failure toast.
                reportComment(comment.getId());
            }
        }, getResources().getColor(ResourceIds.ColorRes2.red));
    }

    private void reportComment(long id) {
        // Sends the comment id and the current interest id with fixed contentType and type values.
        ApiParam param = new ApiParam();
        param.setUrl(Url.COMMON_REPORT_URL);
        param.setResponseClazz(ApiResponse.class);
        param.putParam("contentType", 10);
        param.putParam("type", -1);
        param.putParam("id", id);
        param.putParam("interestId", BaseApplication
                .getCurrentUserRole(activity.getRoleKey()).getInterestId());
        sendRequest(new ApiRequest(param,new MyResponseListener<ApiResponse>(activity) {
            @Override
            public void onResponse(ApiResponse response) {
                super.onResponse(response);
                if (response.isSuccess()) {
                    CommonUtils.showToast(activity, "举报成功");
                } else {
                    CommonUtils.showToast(activity, "举报失败");
                }
            }
        }, new MyResponseErrorListener(activity){
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                CommonUtils.showToast(activity, "举报失败");
            }
        }));
    }

    // keeps only the newest 200 entries
    private void trimComments(List<Comment> comments) {
        // Removes from the front, so with 205 entries the five oldest go and the newest 200 stay.
        while (comments.size() > 200)
            comments.remove(0);
    }

    public long getLastCtime(){
        // Returns 0 when the list is empty, the same cursor the poll uses for an empty list.
        if (comments == null || comments.size() <= 0)
            return 0;
        return comments.get(comments.size()-1).getCtime();
    }

    public void addComment(Comment comment) {
        // Adds without trimming or a duplicate check; listView must already be set, so this needs
        // onActivityCreated to have run.
        comments.add(comment);
        adapter.notifyDataSetChanged();
        listView.smoothScrollToPosition(comments.size()-1);
    }

    public void addOnlineActions(List<Video.OnlineAction> actions){
        if (actions == null || actions.size() == 0)
            return;
        for(Video.OnlineAction onlineAction: actions) {
            // Each action is mapped onto a Comment, and its type string becomes the key point that
            // getView checks.
            Comment comment = new Comment();
            comment.setId( onlineAction.getId());
            comment.setNickName(onlineAction.getName());
            comment.setComment(onlineAction.getAction());
            comment.setCtime(onlineAction.getTime());
            comment.setSex(onlineAction.getSex());
            comment.setKeyPoint(onlineAction.getType().toString());
            // Duplicate detection relies on Comment's equals.
            if (!comments.contains(comment))
                comments.add(comment);
        }
        trimComments(comments);
        // The guard lets this run before the list view exists; the entries are stored and appear
        // once the adapter is attached.
        if (adapter != null && listView != null) {
            adapter.notifyDataSetChanged();
            listView.smoothScrollToPosition(comments.size()-1);
        }
    }

    public void appendComments(List<Comment> comments) {
        if (comments == null || comments.size() == 0)
            return;
        // The parameter shadows the field, hence this.comments.
        this.comments.addAll(comments);
        trimComments(this.comments);
        adapter.notifyDataSetChanged();
        listView.smoothScrollToPosition(this.comments.size()-1);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupListView(savedInstanceState);
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView= this.inflater.inflate(ResourceIds.LayoutRes.fragment_video_comment,container,false);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes queued poll messages along with the view.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        v = getArguments().getString("id");
        isLive = getArguments().getBoolean("is_live");
        // Schedules the first poll five seconds after the view exists.
        handler.sendEmptyMessageDelayed(1,5000L);
    }
    /**
     * Caches the row's text view so recycled rows skip findViewById.
     */
    static class ViewHolder{
        TextView contentView;
    }
}
