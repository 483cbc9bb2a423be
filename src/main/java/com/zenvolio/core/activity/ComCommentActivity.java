/*
 * Shows and edits the comment thread of one target, which is a note, mate, online video or article
 * as chosen by the "load_type" extra, and can be scoped to an image passed as "img_path". Comments
 * are fetched a page at a time by loadComments into the shared comments list, which the anonymous
 * adapter renders. A pull-to-refresh reloads from the start, and reaching the last row pages on
 * using the oldest loaded ctime as the cursor. Sending goes from onClick to addComment, with
 * replyTarget set by tapping or long-pressing a row, and deleteComment removes the user's own
 * entries. commentCount tracks adds minus deletes and is returned to the caller in finish, while
 * unsent text is saved as a draft on pause and restored in initViews.
 */
package com.zenvolio.core.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.ResourceIds;
import com.zenvolio.core.image.glide.transform.GlideCircleTransform;
import com.zenvolio.core.role.RoleIntentFactory;
import com.zenvolio.core.util.BroadcastSender;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.EmptyViewFactory;
import com.zenvolio.core.util.LogUtil2;
import com.zenvolio.core.util.PrefsUtil;
import com.zenvolio.core.util.RoleCreator;
import com.zenvolio.core.util.SpanUtil;
import com.zenvolio.core.util.TimeUtils;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.ApiResponse;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.network.restful.api.request.account.UserRole;
import com.zenvolio.core.network.restful.api.request.feed.Comment;
import com.zenvolio.core.network.restful.api.request.livevideo.ComponentCommentAddParam;
import com.zenvolio.core.network.restful.api.request.livevideo.ComponentCommentAddResponse;
import com.zenvolio.core.network.restful.api.request.livevideo.ComponentCommentDelParam;
import com.zenvolio.core.network.restful.api.request.livevideo.ComponentCommentGetParam;
import com.zenvolio.core.network.restful.api.request.livevideo.ComponentCommentGetResponse;
import com.zenvolio.core.view.LoadingFooter;
import com.zenvolio.core.view.LoadingFooter.State;
import com.zenvolio.core.view.dialog.ListDialog;
import com.zenvolio.core.view.dialog.TextDialog;
import com.zenvolio.emojilibrary.data.Emojicon;
import com.zenvolio.emojilibrary.fragment.EmojiconGridFragment;
import com.zenvolio.emojilibrary.fragment.EmojiconsFragment;
import com.zenvolio.emojilibrary.view.EmojiconEditText;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class ComCommentActivity extends TitleBarActivity implements OnClickListener,
        EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener {

    /**
     * Net number of comments added minus deleted while this screen is open; it starts at zero
     * rather than at the server total, and finish returns it as the "num" result extra.
     */
    private int commentCount;
    private PullToRefreshListView commentListView;
    private Button sendButton;
    private EmojiconEditText commentEdit;
    private ImageView emotionButton;
    /**
     * Selects the key prefix used by all three requests: 1 is note, 2 is mate, 3 is onlineVideo,
     * and anything else, including the -1 default when the extra is absent, is article.
     */
    private int loadType = -1;
    /**
     * When non-empty, the image is shown as an extra list header and sent as the sub key of every
     * request; it also shifts list positions by one more row and stops the empty view from being
     * created.
     */
    private String imgPath = "";
    /**
     * ctime supplied by the caller; a pull-to-refresh while it is non-zero queries from that value
     * plus one, and a successful refresh resets it to zero so later refreshes start at 0.
     */
    private long lastCommentDate;
    /**
     * True means the next successful fetch replaces the list instead of appending to it; it starts
     * true so the first load clears, and the success path sets it back to false.
     */
    private boolean isRefreshing = true;
    private LoadingFooter loadingFooter;
    /**
     * Target of a delayed message from the emoji button: the panel is shown 300 ms after the
     * keyboard is hidden so the two are not on screen at once; msg.what is not checked, so any
     * message shows the panel.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            emojiContainer.setVisibility(View.VISIBLE);
        }
    };
    private View emojiContainer;
    /**
     * Backing list for the adapter, kept in the order pages arrive; paging reads the last
     * element's ctime, so the order of this list decides the next page cursor.
     */
    private List<Comment> comments = new ArrayList<>();

    private String targetId;
    private String title;

    /**
     * Reads straight from comments; getItem and getItemId both return the position index.
     */
    private BaseAdapter adapter = new BaseAdapter() {

        @Override
        public int getCount() {
            return comments.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Held final so the listeners created in this binding act on the comment shown in this
            // row.
            final Comment comment = comments.get(position);
            CommentViewHolder holder;
            // Row recycling: a new row inflates the layout once and caches its child views in a
            // CommentViewHolder tag, and a recycled row reads that tag back.
            if (convertView == null) {
                convertView = layoutInflater.inflate(
                        ResourceIds.LayoutRes.list_item_com_comment, null);
                holder = new CommentViewHolder();
                holder.avatarView = (ImageView) convertView
                        .findViewById(ResourceIds.Id.ivAvatar);
                holder.nameView = (TextView) convertView
                        .findViewById(ResourceIds.Id.tvName);
                holder.contentView = (TextView) convertView
                        .findViewById(ResourceIds.Id.tvText);
                holder.dateView = (TextView) convertView
                        .findViewById(ResourceIds.Id.tvDate);
                holder.userLabelView = (TextView) convertView.findViewById(ResourceIds.Id.tv_user_label);
                holder.worldTagView = (TextView) convertView.findViewById(ResourceIds.Id.tv_world_tag);
                convertView.setTag(holder);
            } else {
                holder = (CommentViewHolder) convertView.getTag();
            }
            // Set on every bind, not only at inflation, so a recycled avatar opens the role of the
            // comment currently shown; nothing is opened when the app's interest id is 1000.
            holder.avatarView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (CommonUtils.getAppInterestId(ComCommentActivity.this) != 1000L) {
                        Intent intent = RoleIntentFactory.createRoleIntent(ComCommentActivity.this, comment.getRoleId());
                        startActivity(intent);
                    }
                }
            });
            // Loads a 40x40 thumbnail cropped to a circle, showing a small circular placeholder
            // until it arrives.
            Glide.with(ComCommentActivity.this)
                    .load(CommonUtils.getThumbnailUrl(comment.getImgPath(), 40.0F, 40.0F))
                    .placeholder(ResourceIds.DrawableRes2.placeholder_circle_head_image_small).crossFade()
                    .bitmapTransform(new Transformation[]{new GlideCircleTransform(ComCommentActivity.this)})
                    .into(holder.avatarView);
            holder.nameView.setText(comment.getNickName());
            // Both tags are hidden first because a recycled row may still show a tag from an
            // earlier comment.
            holder.worldTagView.setVisibility(View.GONE);
            holder.userLabelView.setVisibility(View.GONE);
            // With interest id 1000 the row shows a world tag for comments from a different,
            // non-zero interest; with any other interest id it shows the commenter's label
            // instead.
            if (getInterestId2() == 1000L) {
                if (comment.getIid() != getInterestId2() && comment.getIid() != 0) {
                    holder.worldTagView.setVisibility(View.VISIBLE);
                    Drawable drawable;
                    // No role exists for the comment's interest, so the tag offers to join it;
                    // tapping creates the role if absent and, when the callback reports 0,
                    // refreshes the other-world message, broadcasts the join and rebinds the list
                    // so the tag switches to the joined style.
                    if (BaseApplication.getUserRoleByInterestId(comment.getIid()) == null) {
                        holder.worldTagView.setBackgroundResource(ResourceIds.DrawableRes2.world_tag_add_bg_shape);
                        holder.worldTagView.setTextColor(getResources().getColor(ResourceIds.ColorRes2.world_tag));
                        holder.worldTagView.setText("关注‘" + comment.getIname() + "’");
                        drawable = getResources().getDrawable(ResourceIds.DrawableRes2.btn_add);
                        // setCompoundDrawables draws with the drawable's own bounds, so the
                        // intrinsic size is set here before it is attached below.
                        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                        holder.worldTagView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                RoleCreator.createRoleIfAbsent(ComCommentActivity.this, comment.getIid(), new RoleCreator.RoleCallback() {
                                    @Override
                                    public void onResult(int newRoleCreated, List<UserRole> userRoleList) {
                                        if (newRoleCreated == 0) {
                                            updateOtherWorldMsg();
                                            BroadcastSender.sendJoinWorld();
                                            adapter.notifyDataSetChanged();
                                        }
                                    }
                                });
                            }
                        });
                    } else {
                        // The user already has a role in that interest, so the tag uses the joined
                        // style and only names where the comment came from.
                        holder.worldTagView.setBackgroundResource(ResourceIds.DrawableRes2.world_tag_added_bg_shape);
                        holder.worldTagView.setTextColor(getResources().getColor(ResourceIds.ColorRes2.white));
                        holder.worldTagView.setText("来自‘" + comment.getIname() + "’");
                        drawable = getResources().getDrawable(ResourceIds.DrawableRes2.btn_source);
                        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    }
                    holder.worldTagView.setCompoundDrawables(drawable, null, null, null);
                } else {
                    holder.worldTagView.setVisibility(View.GONE);
                }
            } else {
                if (TextUtils.isEmpty(comment.getLabel())) {
                    holder.userLabelView.setVisibility(View.GONE);
                } else {
                    holder.userLabelView.setVisibility(View.VISIBLE);
                    holder.userLabelView.setText(comment.getLabel());
                }
            }
            // A non-zero reply id marks a reply; its text is built by SpanUtil.linkifyUser from
            // the replied user's name and id, while a top-level comment shows its plain text.
            if (comment.getReplyId() != 0) {
                holder.contentView.setText(SpanUtil.linkifyUser(comment.getComment(), comment.getReplyname(), comment.getReplyId()));
            } else {
                holder.contentView.setText(comment.getComment());
            }
            holder.dateView.setText(TimeUtils.formatTime(comment.getCtime()));
            return convertView;
        }
    };

    /**
     * Comment that the next send replies to, with null meaning a top-level comment; a row tap or
     * the long-press reply item sets it, and a successful add clears it.
     */
    private Comment replyTarget;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.LayoutRes.activity_com_comment);
        // All inputs come from intent extras; title is read from the intent only when it is not
        // already set.
        loadType = getIntent().getIntExtra("load_type", -1);
        imgPath = getIntent().getStringExtra("img_path");
        targetId = getIntent().getStringExtra("id");
        lastCommentDate = getIntent().getLongExtra("comment_date", 0);
        if (TextUtils.isEmpty(title)) {
            title = getIntent().getStringExtra("extra_title");
        }
        initViews();
        getInputText();
    }

    /**
     * Replaces whatever fragment is in the emojicons container with a new EmojiconsFragment,
     * passing the flag to newInstance.
     */
    private void showEmojiPanel(boolean backspaceVisible) {
        getSupportFragmentManager().beginTransaction().replace(ResourceIds.Id.emojicons, EmojiconsFragment.newInstance(backspaceVisible)).commit();
    }

    private void initViews() {
        // The emoji fragment is attached before the container is looked up; the handler and the
        // click handlers later show or hide that container.
        showEmojiPanel(false);
        emojiContainer = findViewById(ResourceIds.Id.emojicons);
        setTitle2("评论");
        commentListView = (PullToRefreshListView) findViewById(ResourceIds.Id.lvComment);
        // The footer and the optional image header are added to the inner ListView before
        // setAdapter, which older Android versions require for list headers and footers.
        loadingFooter = new LoadingFooter(this);
        commentListView.getRefreshableView().addFooterView(loadingFooter.getView());
        if (!TextUtils.isEmpty(imgPath)) {
            View localView = layoutInflater.inflate(ResourceIds.LayoutRes.header_good_brand_image, null, false);
            final ImageView brandView = (ImageView) localView.findViewById(ResourceIds.Id.brand_img);
            commentListView.getRefreshableView().addHeaderView(localView);
            Glide.with(this).load(imgPath).placeholder(ResourceIds.ColorRes2.default_img).into(brandView);
        }
        findViewById(ResourceIds.Id.llCommentBottom).setVisibility(View.VISIBLE);
        sendButton = (Button) findViewById(ResourceIds.Id.btnSend);
        // Send starts disabled; the text watcher and setCommentText enable it.
        sendButton.setEnabled(false);
        emotionButton = (ImageView) findViewById(ResourceIds.Id.ivEmotion);
        commentEdit = (EmojiconEditText) findViewById(ResourceIds.Id.etComment);
        commentEdit.setHint("吐槽");

        // Tapping the input while the emoji panel is open closes the panel and resets the emotion
        // icon, returning to keyboard input.
        commentEdit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (emojiContainer.getVisibility() == View.VISIBLE) {
                    emotionButton.setImageResource(ResourceIds.DrawableRes2.ic_emotion_selector);
                    emojiContainer.setVisibility(View.GONE);
                }
                commentEdit.requestFocus();
            }
        });
        sendButton.setOnClickListener(this);
        commentEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Spaces are stripped before counting, so text made only of spaces keeps Send
                // disabled; at 240 or more a toast is shown and the button keeps its state, e.g.
                // at 239 counted characters Send is enabled, and the 240th only brings the toast.
                String content = commentEdit.getText().toString()
                        .replace(" ", "");
                if (content.length() >= 240) {
                    CommonUtils.showToast(getApplicationContext(),
                            "最多可输入240个字");
                } else if (content.length() > 0) {
                    sendButton.setEnabled(true);
                } else {
                    sendButton.setEnabled(false);
                }
            }
        });
        emotionButton.setOnClickListener(this);
        commentListView.setAdapter(adapter);
        // Any change of scroll state, including the start of a drag, hides the emoji panel and the
        // keyboard.
        commentListView.setOnScrollListener(new OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                emotionButton
                        .setImageResource(ResourceIds.DrawableRes2.ic_emotion_selector);
                emojiContainer.setVisibility(View.GONE);
                CommonUtils.hideKeyboard(ComCommentActivity.this);

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }
        });
        commentListView
                .setOnRefreshListener(new OnRefreshListener<ListView>() {

                    @Override
                    public void onRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // Marks the coming response as a replacement of the list; e.g.
                        // lastCommentDate 1000 queries with ctime 1001, while 0 queries with 0.
                        isRefreshing = true;
                        if (lastCommentDate != 0) {
                            loadComments(lastCommentDate + 1);
                        } else {
                            loadComments(0);
                        }
                    }
                });
        commentListView.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
                // Paging is skipped while a page is loading, after the server has signalled the
                // end, or before the first page exists.
                if (loadingFooter.getState() == State.Loading || loadingFooter.getState() == State.TheEnd || comments.isEmpty()) {
                    return;
                }
                loadingFooter.setState(State.Loading);
                // The oldest loaded comment's ctime is the cursor for the next page.
                loadComments(comments.get(comments.size() - 1)
                        .getCtime());
            }
        });
        // List positions are shifted by the refresh header, and by one more when the brand image header is shown
        commentListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                final Comment comment;
                if (TextUtils.isEmpty(imgPath)) {
                    // Taps on a header, the footer or outside the loaded range only hide the
                    // keyboard; e.g. without the image, position 1 maps to the first comment and
                    // position 0 is ignored.
                    if (comments.size() <= position - 1 || position - 1 < 0) {
                        CommonUtils.hideKeyboard(ComCommentActivity.this);
                        return;
                    }
                    comment = comments
                            .get(position - 1);
                } else {
                    if (comments.size() <= position - 2 || position - 2 < 0) {
                        CommonUtils.hideKeyboard(ComCommentActivity.this);
                        return;
                    }
                    comment = comments.get(position - 2);
                }
                replyTarget = comment;
                prepareReply();
            }
        });
        // Registered on the inner ListView; returning true consumes the press, so no tap follows,
        // even on header or footer rows.
        commentListView.getRefreshableView().setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                final Comment comment;
                if (TextUtils.isEmpty(imgPath)) {
                    if (comments.size() <= position - 1 || position - 1 < 0) {
                        return true;
                    }
                    comment = comments.get(position - 1);
                } else {
                    if (comments.size() <= position - 2 || position - 2 < 0) {
                        return true;
                    }
                    comment = comments.get(position - 2);
                }
                // The menu always offers reply and copy, and offers delete only when the comment's
                // role id equals the current user's role id.
                final ListDialog mDialog = new ListDialog().create(ComCommentActivity.this);
                final Comment target = comment;
                mDialog.addItem("回复", new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Unlike a row tap, this sets the hint and the target but neither focuses
                        // the input nor opens the keyboard.
                        commentEdit.setHint("回复" + target.getNickName() + ":");
                        replyTarget = target;
                        mDialog.dismiss();
                    }
                });
                mDialog.addItem("复制", new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonUtils.copyToClipboard(target.getComment(),
                                BaseApplication.getContext().getString(
                                        ResourceIds.Strings.has_copy_comment));
                        mDialog.dismiss();
                    }
                });
                // getCurrentUserRole(interestId) is dereferenced directly here and in
                // loadComments, addComment and deleteComment, so a role must exist for the current
                // interest.
                if (comment.getRoleId() == BaseApplication.getCurrentUserRole(interestId).getId()) {
                    mDialog.addItem("删除", new OnClickListener() {
                        @Override
                        public void onClick(final View arg) {
                            // Deleting needs a confirmation: the menu closes at once, and the
                            // request runs only from the confirm button.
                            TextDialog textDialog = new TextDialog().create(ComCommentActivity.this);
                            textDialog.setTitle("删除此评论？");
                            final TextDialog dialog = textDialog;
                            textDialog.addButton("取消", new OnClickListener() {
                                public void onClick(View view) {
                                    dialog.dismiss();
                                }
                            });
                            textDialog.addButton("确定", new OnClickListener() {
                                public void onClick(View view) {
                                    dialog.dismiss();
                                    deleteComment(target);
                                }
                            });
                            mDialog.dismiss();
                        }
                    });
                }
                return true;
            }
        });
        // Restores the draft saved in onPause; an empty draft leaves the input and the Send button
        // as they are.
        setCommentText(PrefsUtil.getString3("comment_draft", ""));
        // The list is still empty here, so the refresh indicator is started, and through the
        // refresh listener this starts the first loadComments.
        commentListView.setRefreshing(comments.size() == 0);
    }

    /**
     * Creates the empty view lazily on the first response and adds it to the list's parent; once
     * it is set, later calls do nothing. It is only reached when no image header is shown.
     */
    private void ensureEmptyView() {
        if (commentListView.getRefreshableView().getEmptyView() == null) {
            View empty = EmptyViewFactory.createEmptyView(layoutInflater, ResourceIds.DrawableRes2.empty_ic_comment,
                    "暂无评论");
            ((ViewGroup) commentListView.getParent()).addView(empty);
            commentListView.setEmptyView(empty);
        }
    }

    /**
     * Needs replyTarget to be set; it hides the emoji panel so that the keyboard it opens next is
     * not covered.
     */
    private void prepareReply() {
        commentEdit.setHint("回复" + replyTarget.getNickName() + ":");
        if (emojiContainer.getVisibility() == View.VISIBLE) {
            emotionButton.setImageResource(ResourceIds.DrawableRes2.ic_emotion_selector);
            emojiContainer.setVisibility(View.GONE);
        }
        commentEdit.requestFocus();
        CommonUtils.showKeyboard(ComCommentActivity.this);
    }

    /**
     * Returns an empty string until the input view is bound.
     */
    public String getInputText() {
        return commentEdit != null ? commentEdit.getText().toString() : "";
    }

    /**
     * Requests one page of the target's thread with ctime as the cursor, where 0 asks for the
     * first page; a page of fewer than 20 comments is treated as the last.
     */
    public void loadComments(final long ctime) {
        ComponentCommentGetParam param;
        param = new ComponentCommentGetParam(BaseApplication.getAccessToken());
        param.setApiIid(BaseApplication.getCurrentUserRole(interestId).getInterestId());
        param.setApiCtime(ctime);
        // The key point is the type prefix plus the target id, e.g. load_type 2 with id "7" gives
        // "mate_7"; addComment and deleteComment repeat this mapping, and all three must match to
        // address the same thread.
        if (loadType == 1) {
            param.setApiKeyPoint("note_" + targetId);
        } else if (loadType == 2) {
            param.setApiKeyPoint("mate_" + targetId);
        } else if (loadType == 3) {
            param.setApiKeyPoint("onlineVideo_" + targetId);
        } else {
            param.setApiKeyPoint("article_" + targetId);
        }
        if (!TextUtils.isEmpty(imgPath)) {
            param.setApiSubKeyPoint(imgPath);
        }
        param.setLt(false);
        ApiRequest request = new ApiRequest<>(param,
                new MyResponseListener<ComponentCommentGetResponse>(this) {
                    @Override
                    public void onResponse(ComponentCommentGetResponse response) {
                        super.onResponse(response);
                        if (TextUtils.isEmpty(imgPath)) {
                            ensureEmptyView();
                        }
                        // Both callbacks end the pull-to-refresh state, so the gesture can run
                        // again after either result.
                        commentListView.onRefreshComplete();
                        if (response.isSuccess()) {
                            List<Comment> commentList = response.getComments();
                            if (commentList != null) {
                                if (commentList.size() < 20) {
                                    // TheEnd blocks further paging and also lets addComment append
                                    // new comments locally.
                                    loadingFooter.setState(State.TheEnd, 500);
                                } else {
                                    loadingFooter.setState(State.Idle);
                                }
                                // A refresh replaces the list and clears lastCommentDate so later
                                // refreshes query from 0; a paging request appends.
                                if (isRefreshing) {
                                    lastCommentDate = 0;
                                    comments.clear();
                                    comments.addAll(commentList);
                                    isRefreshing = false;
                                } else {
                                    comments.addAll(commentList);
                                }
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            // A failed result returns the footer to Idle so paging can retry;
                            // isRefreshing is left as it was.
                            loadingFooter.setState(State.Idle);
                        }
                    }
                }, new MyResponseErrorListener(this) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                if (TextUtils.isEmpty(imgPath)) {
                    ensureEmptyView();
                }
                loadingFooter.setState(State.Idle, 500);
                commentListView.onRefreshComplete();
            }
        });
        sendRequestWithProgress(request, false);
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        EmojiconsFragment.input(commentEdit, emojicon);
    }

    /**
     * Only non-empty text is applied; the cursor moves to the end, and Send is enabled after the
     * text watcher has run for the new text.
     */
    public void setCommentText(String content) {
        if (commentEdit != null && !TextUtils.isEmpty(content)) {
            commentEdit.setText(content);
            if (sendButton != null) {
                sendButton.setEnabled(true);
            }
            commentEdit.setSelection(commentEdit.getText().length());
        }
    }

    @Override
    public void finish() {
        // Each close that goes through finish reports RESULT_OK with the net change in comment
        // count.
        Intent localIntent = new Intent();
        localIntent.putExtra("num", commentCount);
        setResult(Activity.RESULT_OK, localIntent);
        super.finish();
    }

    /**
     * Sends a new comment; replyName alone decides whether the reply fields are sent, so an empty
     * name makes a top-level comment even when the ids are non-zero.
     */
    private void addComment(final String content, final String replyName, final long replyRoleId, final long replyCommentId) {
        ComponentCommentAddParam param;
        param = new ComponentCommentAddParam(BaseApplication.getAccessToken());
        if (loadType == 1) {
            param.setApiKeyPoint("note_" + targetId);
        } else if (loadType == 2) {
            param.setApiKeyPoint("mate_" + targetId);
        } else if (loadType == 3) {
            param.setApiKeyPoint("onlineVideo_" + targetId);
        } else {
            param.setApiKeyPoint("article_" + targetId);
        }
        if (!TextUtils.isEmpty(imgPath)) {
            param.setApiSubKeyPoint(imgPath);
        }
        UserRole role = BaseApplication.getCurrentUserRole(interestId);
        param.setApiIid(role.getInterestId());
        param.setApiComment(content);
        param.setApiRoleId(role.getId());
        // The title from the intent extras goes out as the ext field.
        param.setApiExt(title);
        if (!TextUtils.isEmpty(replyName)) {
            param.setApiReplyname(replyName);
            param.setApiReplyroleid(replyRoleId);
            param.setApiReplyCommentId(replyCommentId);
        }
        ApiRequest request = new ApiRequest<>(param,
                new MyResponseListener<ComponentCommentAddResponse>(this) {
                    @Override
                    public void onResponse(ComponentCommentAddResponse response) {
                        super.onResponse(response);
                        // On success the input is cleared and a local Comment is built from the
                        // response's id and timestamp and the current role's data, so the row can
                        // appear without a refetch.
                        if (response.isSuccess()) {
                            commentCount++;
                            replyTarget = null;
                            commentEdit.setText("");
                            Comment comment = new Comment();
                            comment.setComment(content);
                            comment.setCtime(response.getTimestamp());
                            comment.setId(response.getId());
                            comment.setIid(BaseApplication.getCurrentUserRole(interestId).getInterestId());
                            comment.setImgPath(BaseApplication.getCurrentUserRole(interestId).getImgPath());
                            comment.setRoleId(BaseApplication.getCurrentUserRole(interestId).getId());
                            comment.setNickName(BaseApplication.getCurrentUserRole(interestId).getNickname());
                            comment.setReplyname(replyName);
                            comment.setReplyId(replyRoleId);
                            // The new comment is appended only when the last page is already
                            // loaded; otherwise the list is left unchanged.
                            if (loadingFooter.getState() == State.TheEnd) {
                                comments.add(comment);
                                adapter.notifyDataSetChanged();
                            }
                            BroadcastSender.sendProfileUpdate();
                            CommonUtils.showToast(ComCommentActivity.this, "评论成功");
                        }
                    }
                }, new MyResponseErrorListener(this) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
            }
        });
        sendRequest(request);
    }

    /**
     * Addresses the comment by id and ctime within the same key point; on success the object taken
     * from the list is removed and the count goes down by one.
     */
    private void deleteComment(final Comment comment) {
        ComponentCommentDelParam param = new ComponentCommentDelParam(BaseApplication.getAccessToken());
        if (loadType == 1) {
            param.setApiKeyPoint("note_" + targetId);
        } else if (loadType == 2) {
            param.setApiKeyPoint("mate_" + targetId);
        } else if (loadType == 3) {
            param.setApiKeyPoint("onlineVideo_" + targetId);
        } else {
            param.setApiKeyPoint("article_" + targetId);
        }
        param.setApiId(comment.getId());
        UserRole role = BaseApplication.getCurrentUserRole(interestId);
        param.setApiIid(role.getInterestId());
        param.setApiRoleId(role.getId());
        param.setApiCtime(comment.getCtime());
        ApiRequest request = new ApiRequest<>(param, new MyResponseListener<ApiResponse>(this) {
            @Override
            public void onResponse(ApiResponse response) {
                super.onResponse(response);
                if (response.isSuccess()) {
                    commentCount--;
                    comments.remove(comment);
                    adapter.notifyDataSetChanged();
                    CommonUtils.showToast(ComCommentActivity.this, "已删除");
                } else {
                    LogUtil2.logError("mm", "msg = " + response.getErrorCode() + " msg = " + response.getSubMsg());
                }
            }
        }, new MyResponseErrorListener(this) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                LogUtil2.logError("mm", "error = " + error.getMessage());
            }
        });
        sendRequest(request);
    }

    @Override
    protected void onPause() {
        // Saves whatever is in the input on every pause, an empty string included, so reopening
        // the screen restores unsent text.
        PrefsUtil.putString3("comment_draft", commentEdit.getText().toString());
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        // Toggles between emoji panel and keyboard: an open panel is closed and the keyboard
        // shown; otherwise the keyboard is hidden, the panel appears 300 ms later through the
        // handler, and the icon switches to a keyboard glyph.
        if (v.getId() == ResourceIds.Id.ivEmotion) {
            commentEdit.requestFocus();
            if (emojiContainer.getVisibility() == View.VISIBLE) {
                emotionButton.setImageResource(ResourceIds.DrawableRes2.ic_emotion_selector);
                emojiContainer.setVisibility(View.GONE);
                CommonUtils.showKeyboard(ComCommentActivity.this);
            } else {
                CommonUtils.hideKeyboard(ComCommentActivity.this);
                handler.sendEmptyMessageDelayed(0, 300);
                emotionButton
                        .setImageResource(ResourceIds.DrawableRes2.ic_keyboard_selector);
            }
        } else if (v.getId() == ResourceIds.Id.btnSend) {
            // Sends the raw text with its spaces; when a reply target is set, its nickname, role
            // id and comment id go along, and the hint returns to the default at once, before any
            // response.
            final String content = commentEdit.getText().toString();
            if (replyTarget == null) {
                addComment(content, "", 0, 0);
            } else {
                addComment(content, replyTarget.getNickName(), replyTarget.getRoleId(), replyTarget.getId());
                commentEdit.setHint("吐槽");
            }
        } else if (v.getId() == ResourceIds.Id.leftIcon || v.getId() == ResourceIds.Id.leftTextView) {
            // The title bar's back controls go through finish so the result extra is set.
            finish();
        }
    }

    @Override
    public void onEmojiconBackspaceClicked(View v) {
        // Deletes the character before the cursor through the library helper.
        EmojiconsFragment
                .backspace(commentEdit);
    }

    /**
     * Caches a row's child views so rebinding a recycled row needs no findViewById calls.
     */
    private static class CommentViewHolder {
        ImageView avatarView;
        TextView nameView;
        TextView contentView;
        TextView dateView;
        TextView userLabelView;
        TextView worldTagView;
    }
}
