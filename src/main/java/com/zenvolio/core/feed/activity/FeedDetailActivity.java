/*
 * Shows one feed post and its discussion: a content header, a likers row and a paged comment list,
 * with actions to like, comment, reply, delete, report, share and reward coins. onCreate reads the
 * post from the intent extras, either as a serialized feed or as an id, then initViews binds the
 * views and calls renderFeed. renderFeed either builds the header, fills the adapter and starts
 * loadComments, or calls fetchFeed, which stores the fetched post and calls renderFeed again. The
 * feed object, the likers list and the reply fields are shared by every action handler and updated
 * locally after each successful request. Leaving through finishWithResult hands the updated feed
 * back to the caller, and onDestroy saves the unsent comment text, which renderFeed restores.
 */
package com.zenvolio.core.feed.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.ResourceIds;
import com.zenvolio.core.activity.InformActivity;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.bean.CommonCard;
import com.zenvolio.core.bean.Location;
import com.zenvolio.core.config.Url;
import com.zenvolio.core.database.bean.CommentCache;
import com.zenvolio.core.database.handler.CommentCacheHandler;
import com.zenvolio.core.feed.adapter.FeedDetailAdapter;
import com.zenvolio.core.feed.bean.FeedContentCard;
import com.zenvolio.core.feed.bean.FeedContentImage;
import com.zenvolio.core.feed.bean.FeedContentText;
import com.zenvolio.core.feed.bean.FeedContentVideo;
import com.zenvolio.core.feed.bean.FeedDetail;
import com.zenvolio.core.feed.view.FeedShareDialog;
import com.zenvolio.core.image.glide.transform.GlideCircleTransform;
import com.zenvolio.core.network.restful.RequestManager;
import com.zenvolio.core.network.restful.api.ApiParam;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.ApiResponse;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.network.restful.api.request.account.UserRole;
import com.zenvolio.core.network.restful.api.request.feed.Feed;
import com.zenvolio.core.network.restful.api.request.feed.FeedComment;
import com.zenvolio.core.network.restful.api.request.feed.FeedsCheerParam;
import com.zenvolio.core.network.restful.api.request.feed.FeedsCheerResponse;
import com.zenvolio.core.network.restful.api.request.feed.FeedsCommentParam;
import com.zenvolio.core.network.restful.api.request.feed.FeedsCommentResponse;
import com.zenvolio.core.network.restful.api.request.feed.FeedsCommentsDestroyParam;
import com.zenvolio.core.network.restful.api.request.feed.FeedsCommentsDestroyResponse;
import com.zenvolio.core.network.restful.api.request.feed.FeedsCommentsListParam;
import com.zenvolio.core.network.restful.api.request.feed.FeedsCommentsListResponse;
import com.zenvolio.core.network.restful.api.request.feed.FeedsProfileParam;
import com.zenvolio.core.network.restful.api.request.feed.FeedsProfileResponse;
import com.zenvolio.core.network.restful.api.request.feed.FeedsUserDestroyParam;
import com.zenvolio.core.util.BroadcastSender;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.GoodsIdCodec;
import com.zenvolio.core.util.GsonUtil;
import com.zenvolio.core.util.SpanUtil;
import com.zenvolio.core.util.TimeUtils;
import com.zenvolio.core.action.ActionDispatcher;
import com.zenvolio.core.role.RoleIntentFactory;
import com.zenvolio.core.view.CircleImageView;
import com.zenvolio.core.view.EditDialog;
import com.zenvolio.core.view.KeyboardLayout;
import com.zenvolio.core.view.LoadingFooter;
import com.zenvolio.core.view.TextViewFixTouchConsume;
import com.zenvolio.core.view.dialog.ListDialog;
import com.zenvolio.core.view.dialog.TextDialog;
import com.zenvolio.emojilibrary.data.Emojicon;
import com.zenvolio.emojilibrary.fragment.EmojiconGridFragment;
import com.zenvolio.emojilibrary.fragment.EmojiconsFragment;
import com.zenvolio.emojilibrary.view.EmojiconEditText;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Besides the title-bar callbacks, it handles long presses that copy post text, taps on comment
 * rows that start a reply or a delete, and emoji picker callbacks that edit commentEdit; onClick
 * overrides the base activity's handler for every view registered with setOnClickListener(this).
 */
public class FeedDetailActivity extends TitleBarActivity
        implements View.OnLongClickListener, AdapterView.OnItemClickListener,
        EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener {

    private EmojiconEditText commentEdit;
    private ImageView emotionButton;
    private Button sendButton;
    private TextView likeView, commentView, gainTextView;
    private ListView commentList;
    private KeyboardLayout rootLayout;
    /**
     * Container with the same id that showEmojiPanel fills with the emoji fragment; onClick and
     * sendComment only toggle its visibility.
     */
    private View emojiPanel;

    private FeedDetailAdapter adapter;
    /**
     * Main-thread handler used to delay showing the keyboard until a dismissed dialog and the
     * focus change have settled.
     */
    private Handler handler = new Handler();

    /**
     * The post on screen; null until parsed from the "feed_string" extra or returned by fetchFeed.
     * getPraiseNum, onRightIconClick, deleteComment and rewardCoins read it directly, so they
     * expect renderFeed to have run with a loaded post.
     */
    private Feed feed;
    /**
     * Id from the "id" extra; fetchFeed uses it only when no serialized feed was passed.
     */
    private Long feedIdToLoad;
    /**
     * Likers of the post, taken from the feed in renderFeed and changed in place by updateRoleList
     * on each like or unlike.
     */
    private List<UserRole> roles;
    /**
     * Reply target, set from a comment's sender by onItemClick or the long-press menu and cleared
     * by resetCommentInput; sendComment reads it through the btnSend click.
     */
    private boolean replyMode;
    private Long replyUserId;
    private String replyName;
    /**
     * Set to true when the emoji button swaps the keyboard for the emoji panel, so the keyboard
     * listener does not bring back the action panel during that swap.
     */
    private boolean keyboardShown;
    /**
     * Zero-based comment page index, raised only after a full page arrives.
     */
    private int pageNo;
    /**
     * Footer row whose state the scroll listener, loadComments and sendComment read or set; TheEnd
     * means no further page will be requested.
     */
    private LoadingFooter loadingFooter;
    /**
     * Starts true so the first scroll to the end may load; cleared once a page shorter than the
     * page size arrives.
     */
    private boolean hasMore = true;
    /**
     * Guard that keeps loadComments to one request in flight, since onScroll fires many times
     * while the list rests at its end.
     */
    private boolean loadingComments;
    private boolean hasComments;
    private ViewGroup headerView;
    /**
     * Guard against a second like request while one is still pending.
     */
    private boolean cheering;

    /**
     * When true, initViews focuses the comment box and opens the keyboard after a short delay.
     */
    private boolean showKeyboardOnStart;


    /**
     * Optimistic like: marks the post as liked, raises the count, puts the current role into the
     * likers and refreshes the like button before the server answers.
     */
    private void likeFeed() {
        feed.setPraiseByMe(true);
        feed.setPraiseNum(feed.getPraiseNum() + 1);
        updateRoleList(true);
        updateLikeView();
    }

    /**
     * Reverse of likeFeed; cheerFeed calls it to roll back when the like request fails.
     */
    private void unlikeFeed() {
        feed.setPraiseByMe(false);
        feed.setPraiseNum(feed.getPraiseNum() - 1);
        updateRoleList(false);
        updateLikeView();
    }

    /**
     * The selected state follows isPraiseByMe, and the count shows only when positive, so 3 shows
     * "3" while 0 shows an empty label.
     */
    private void updateLikeView() {
        likeView.setSelected(feed.isPraiseByMe());
        // Counts of zero or below both give an empty label.
        if (feed.getPraiseNum() > 0) {
            likeView.setText("" + feed.getPraiseNum());
        } else {
            likeView.setText("");
        }
    }



    /**
     * Parses the JSON in feedContent by feedType (1 text, 2 images, 3 video, 8 card) and fills the
     * header's text view and widgets. It relies on renderFeed having inflated headerView and
     * created the adapter first, since the image, video and card cases use both. Any other type
     * leaves the header as inflated.
     */
    private void bindContent(TextView out) {
        switch (feed.getFeedType()) {
            case 1: {
                FeedContentText contentText = GsonUtil.gson.fromJson(feed.getFeedContent(), FeedContentText.class);
                Spanned spanned = SpanUtil.linkifyClubs2(contentText.getText(), this);

                out.setVisibility(View.VISIBLE);
                out.setText(spanned);
                // The raw text, before linkifying, is kept as the tag so onLongClick can copy
                // plain text instead of the spanned version.
                out.setTag(contentText.getText());
                break;
            }
            case 2: {
                FeedContentImage contentImage =
                        GsonUtil.gson.fromJson(feed.getFeedContent(), FeedContentImage.class);
                if (!TextUtils.isEmpty(contentImage.getText())) {
                    Spanned spanned = SpanUtil.linkifyClubs2(contentImage.getText(), this);
                    out.setVisibility(View.VISIBLE);
                    out.setText(spanned);
                    out.setTag(contentImage.getText());
                }
                // Images become adapter rows, not header content; renderFeed hides the header
                // picture for this type.
                if (contentImage.getImages() != null && contentImage.getImages().length > 0) {
                    for (String image : contentImage.getImages())
                        adapter.addImage(image);
                }
                break;
            }
            case 3: {
                final FeedContentVideo video = GsonUtil.gson.fromJson(feed.getFeedContent(), FeedContentVideo.class);
                if (!TextUtils.isEmpty(video.getText())) {
                    Spanned spanned = SpanUtil.linkifyClubs2(video.getText(), this);
                    out.setVisibility(View.VISIBLE);
                    out.setText(spanned);
                    out.setTag(video.getText());
                }
                ImageView imageView = (ImageView) headerView.findViewById(ResourceIds.Id.ivPicture);
                // A value starting with "http" is treated as a remote URL and resized to 333 by
                // 158; anything else is loaded as a local file path.
                if (video.getVideoImage().startsWith("http")) {
                    String url = CommonUtils.resizeImageUrl(video.getVideoImage(), 333.0f, 158.0f);
                    Glide.with(this).load(url).placeholder(
                            ResourceIds.ColorRes2.default_img).centerCrop().into(imageView);
                } else {
                    // Local cover image branch, loaded straight from the file with the same
                    // placeholder and crop.
                    Glide
                            .with(this)
                            .load(new File(video.getVideoImage()))
                            .placeholder(ResourceIds.ColorRes2.default_img)
                            .centerCrop()
                            .into(imageView);
                }
                // Tapping the cover hands the video URL, cover, duration and a true flag to
                // CommonUtils.playVideo.
                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonUtils.playVideo(FeedDetailActivity.this, video.getVideoUrl(),
                                video.getVideoImage(), video.getDuration(), true);
                    }
                });
                break;
            }
            case 8: {
                ImageView imageView = (ImageView) headerView.findViewById(ResourceIds.Id.ivPicture);
                TextView titleView = (TextView) headerView.findViewById(ResourceIds.Id.tvTitle);
                TextView infoView = (TextView) headerView.findViewById(ResourceIds.Id.tvContent);
                final FeedContentCard contentCards =
                        GsonUtil.gson.fromJson(feed.getFeedContent(), FeedContentCard.class);
                View llNewsContent = headerView.findViewById(ResourceIds.Id.llNewsContent);
                // The whole news block opens the card, not only the picture or title.
                llNewsContent.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openCard(contentCards);
                    }
                });
                // Card thumbnails are requested at 96.67 by 96.67 through resizeImageUrl before
                // Glide loads them.
                String url = CommonUtils.resizeImageUrl(contentCards.getImage(), 96.67f, 96.67f);
                if (!TextUtils.isEmpty(url)) {
                    Glide.with(this).load(url).placeholder(ResourceIds.ColorRes2.default_img)
                            .centerCrop().into(imageView);
                } else {
                    Glide.with(this).load(url).placeholder(ResourceIds.ColorRes2.default_img)
                            .centerCrop().into(imageView);
                }
                titleView.setText(contentCards.getTitle());
                infoView.setText(contentCards.getDescr());
                if (!TextUtils.isEmpty(contentCards.getText())) {
                    Spanned spanned = SpanUtil.linkifyClubs2(contentCards.getText(), this);
                    out.setVisibility(View.VISIBLE);
                    out.setText(spanned);
                    out.setTag(contentCards.getText());
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Copies the card fields into a CommonCard and leaves the destination to ActionDispatcher,
     * which receives type, title, description, image and click data.
     */
    private void openCard(FeedContentCard contentCards) {
        CommonCard card = new CommonCard();
        card.setCardType(contentCards.getType());
        card.setCardTitle(contentCards.getTitle());
        card.setCardDescr(contentCards.getDescr());
        card.setCardImage(contentCards.getImage());
        card.setCardClick(contentCards.getClick());
        ActionDispatcher.dispatch(this, card);
    }


    /**
     * Replaces whatever sits in the emojicons container with a new EmojiconsFragment built with
     * the given flag; initViews calls it once with false.
     */
    private void showEmojiPanel(boolean show) {
        EmojiconsFragment emojiconsFragment = EmojiconsFragment.newInstance(show);
        getSupportFragmentManager().beginTransaction().replace(ResourceIds.Id.emojicons, emojiconsFragment).commit();
    }

    /**
     * Validates the input, posts the comment with an optional reply target and, on success,
     * mirrors the new comment locally instead of reloading the list. isReply and replyId come from
     * the replyMode and replyUserId fields at click time.
     */
    private void sendComment(final boolean isReply, final Long replyId) {
        if (feed == null) {
            // No post loaded yet, so there is nothing to comment on.
            CommonUtils.showToast(this, "");
        } else if (TextUtils.isEmpty(commentEdit.getText()) || commentEdit.getText().toString()
                .trim().length() <= 0) {
            // Reached when the text is empty or only whitespace; for example "   " trims to length
            // 0 and is rejected.
            CommonUtils.showToast(this, "\u8bc4\u8bba\u5185\u5bb9\u4e0d\u80fd\u4e3a\u7a7a");
        } else {
            // The trimmed text is both sent and reused for the local copy, so both match.
            final String content = commentEdit.getText().toString().trim();
            final FeedsCommentParam param = new FeedsCommentParam(BaseApplication.getAccessToken());
            param.setApiFeedId(feed.getFeedId());
            param.setApiComment(content);
            // A reply target is attached only for a real id; null or 0 sends a plain comment even
            // in reply mode.
            if (isReply && replyId != null && replyId != 0) {
                param.setApiReplayUserId(replyId);
            }
            ApiRequest<FeedsCommentResponse> request = new ApiRequest<>(param,
                    new MyResponseListener<FeedsCommentResponse>(this) {

                @Override
                public void onResponse(FeedsCommentResponse response) {
                    super.onResponse(response);
                    // The send button is re-enabled in both the success and error listeners, since
                    // it was disabled right after the request was queued.
                    sendButton.setEnabled(true);
                    if (response.isSuccess()) {
                        // Raises the local reply count so the counter and the result returned by
                        // finishWithResult stay in step without a refetch.
                        feed.setRelpyNum(feed.getRelpyNum() + 1);
                        commentView.setText("" + feed.getRelpyNum());
                        if (emojiPanel.getVisibility() == View.VISIBLE) {
                            emotionButton.setImageResource(ResourceIds.DrawableRes2.ic_emotion_selector);
                            emojiPanel.setVisibility(View.GONE);
                        }
                        CommonUtils.hideKeyboard(FeedDetailActivity.this);
                        FeedComment comment = new FeedComment();
                        comment.setCommentId(response.getCommentId());
                        comment.setContent(content);
                        if (isReply) {
                            comment.setReplyId(replyId);
                            comment.setReplyName(replyName);
                        }
                        comment.setActionTime(TimeUtils.getCurrentTime());
                        // The sender fields come from the current role for interestId, the same
                        // role the delete and reply checks compare against.
                        comment.setSenderId(BaseApplication.getCurrentUserRole(interestId).getId());
                        comment.setSenderName(BaseApplication.getCurrentUserRole(interestId).getNickname());
                        comment.setSenderImg(BaseApplication.getCurrentUserRole(interestId).getImgPath());
                        // The local copy is appended only when the footer is at TheEnd, meaning
                        // loadComments has found no further page; otherwise the comment is not
                        // added to the list here.
                        if (loadingFooter.getState() == LoadingFooter.State.TheEnd) {
                            adapter.addComment(comment);
                            adapter.notifyDataSetChanged();
                            scrollToBottom();
                        }
                        // Clearing the text first lets resetCommentInput(false) drop reply mode
                        // and the hint unconditionally.
                        commentEdit.setText("");
                        resetCommentInput(false);
                    } else {
                        CommonUtils.showToast(FeedDetailActivity.this, "");
                    }
                }
            }, new MyResponseErrorListener(this) {
                @Override
                public void onErrorResponse(VolleyError error) {
                    super.onErrorResponse(error);
                    sendButton.setEnabled(true);
                }
            });
            // Buttons stay disabled until one of the listeners above runs, which blocks double
            // sends of the same text.
            sendRequestWithProgress(request, false);
            sendButton.setEnabled(false);
        }
    }

    /**
     * Binds the list and action views, then calls renderFeed. The order matters: the long-press
     * and scroll listeners, the footer and the input views must exist before renderFeed adds the
     * header, sets the adapter and registers their click listeners.
     */
    private void initViews() {

        // Comment list; its rows are FeedDetail objects from FeedDetailAdapter plus the header and
        // footer views added here and in renderFeed.
        commentList = (ListView) findViewById(ResourceIds.Id.pull_refresh_list_comments);
        commentList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                FeedDetail detail = (FeedDetail) parent.getItemAtPosition(position);
                final FeedComment comment = detail.getFeedComment();
                // Rows without a comment, such as likers or images, return false so the long press
                // is not consumed.
                if (comment == null) {
                    return false;
                }
                final ListDialog listDialog = new ListDialog().create(FeedDetailActivity.this);
                // Reply is offered only for other users' comments, copy for every comment, and
                // delete only for the current role's own comments.
                if (comment.getSenderId() != BaseApplication.getCurrentUserRole(interestId).getId()) {
                    listDialog.addItem("", new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listDialog.dismiss();
                            findViewById(ResourceIds.Id.llForwardCheck).setVisibility(View.VISIBLE);
                            findViewById(ResourceIds.Id.actionPanel).setVisibility(View.GONE);
                            replyMode = true;
                            replyUserId = comment.getSenderId();
                            replyName = comment.getSenderName();
                            commentEdit.requestFocus();
                            commentEdit.setHint("" + comment.getSenderName() + ":");
                            // A 300 ms delay lets the dismissed dialog release focus before the
                            // keyboard is requested.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    CommonUtils.showKeyboard(FeedDetailActivity.this);
                                }
                            }, 300);
                        }
                    });
                }
                listDialog.addItem("", new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonUtils.copyToClipboard(comment.getContent(), "");
                        listDialog.dismiss();
                    }
                });
                // Delete goes through a confirmation dialog whose second button calls
                // deleteComment.
                if (comment.getSenderId() == BaseApplication.getCurrentUserRole(interestId).getId()) {
                    listDialog.addItem("", new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listDialog.dismiss();
                            final TextDialog textDialog = new TextDialog().create(FeedDetailActivity.this);
                            textDialog.setTitle("");
                            textDialog.addButton("", new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    textDialog.dismiss();
                                }
                            });
                            textDialog.addButton("", new OnClickListener() {
                                public void onClick(View v) {
                                    textDialog.dismiss();
                                    deleteComment(comment.getCommentId());
                                }
                            });
                        }
                    });
                }
                return true;
            }
        });
        // The footer is added before renderFeed sets the adapter, as ListView expects for header
        // and footer views.
        loadingFooter = new LoadingFooter(this);
        // Added with null data and not selectable, so taps on it do not reach onItemClick.
        commentList.addFooterView(loadingFooter.getView(), null, false);
        commentList.setOnScrollListener(new AbsListView.OnScrollListener() {

            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            // Fires when the last visible position reaches the item count, footer included; for
            // example first 5 plus 6 visible equals a total of 11, so the next page is requested.
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Needs a loaded feed because loadComments reads its id, and stops once hasMore is
                // cleared.
                if (visibleItemCount + firstVisibleItem == totalItemCount && feed != null && hasMore) {
                    loadingFooter.setState(LoadingFooter.State.Loading);
                    loadComments();
                }
            }
        });
        // Like, comment, share and reward buttons all route to onClick, which switches on the view
        // id.
        likeView = (TextView) findViewById(ResourceIds.Id.likeTv);
        likeView.setOnClickListener(this);
        commentView = (TextView) findViewById(ResourceIds.Id.commentTv);
        commentView.setOnClickListener(this);
        findViewById(ResourceIds.Id.shareTv).setOnClickListener(this);
        gainTextView = (TextView) findViewById(ResourceIds.Id.gainTv);
        gainTextView.setOnClickListener(this);
        // Attaches the emoji fragment once; the panel's visibility is handled elsewhere.
        showEmojiPanel(false);
        // These views must be found before renderFeed, which restores the draft into commentEdit
        // and registers the input listeners.
        rootLayout = (KeyboardLayout) findViewById(ResourceIds.Id.rlRootView);
        commentEdit = (EmojiconEditText) findViewById(ResourceIds.Id.etComment);
        emotionButton = (ImageView) findViewById(ResourceIds.Id.ivEmotion);
        sendButton = (Button) findViewById(ResourceIds.Id.btnSend);
        emojiPanel = findViewById(ResourceIds.Id.emojicons);
        renderFeed();
        // The flag is cleared right away so a later call does not open the keyboard again.
        if (showKeyboardOnStart) {
            showKeyboardOnStart = false;
            commentEdit.requestFocus();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    findViewById(ResourceIds.Id.llForwardCheck).setVisibility(View.VISIBLE);
                    findViewById(ResourceIds.Id.actionPanel).setVisibility(View.GONE);
                    CommonUtils.showKeyboard(FeedDetailActivity.this);
                }
            }, 300);
        }
    }

    /**
     * Loads page pageNo with a page size of 10000. A full page counts as "more may follow": pageNo
     * is raised and the footer goes back to Idle. A shorter page, such as 37 comments, clears
     * hasMore and ends the footer, so scrolling sends no more requests. On a failed response or a
     * network error the guard is released and the footer returns to Idle, so the next scroll
     * retries the same page.
     */
    private void loadComments() {
        if (!loadingComments) {
            loadingComments = true;
            FeedsCommentsListParam param = new FeedsCommentsListParam(BaseApplication.getAccessToken());
            param.setApiFeedId(feed.getFeedId());
            param.setApiPageNo(pageNo);
            // The full-page check below compares against the same 10000, so both numbers must
            // change together.
            param.setPageSize(10000);
            ApiRequest<FeedsCommentsListResponse> request =
                    new ApiRequest<>(param,
                            new MyResponseListener<FeedsCommentsListResponse>(this) {

                        @Override
                        public void onResponse(FeedsCommentsListResponse response) {
                            super.onResponse(response);
                            loadingComments = false;
                            if (response.isSuccess()) {
                                List<FeedComment> comments = response.getComments();
                                if (comments != null && comments.size() > 0) {
                                    hasComments = true;
                                }
                                if (comments != null && comments.size() >= 10000) {
                                    pageNo++;
                                    hasMore = true;
                                    loadingFooter.setState(LoadingFooter.State.Idle);
                                } else {
                                    hasMore = false;
                                    loadingFooter.setState(LoadingFooter.State.TheEnd, 500);
                                }
                                // Guarded by adapter.hasComments() so a later page does not add
                                // the comment header row a second time.
                                if (!adapter.hasComments()) {
                                    adapter.addCommentHeader();
                                }
                                // An empty or null list adds a placeholder row instead of
                                // comments.
                                if (comments != null && comments.size() > 0) {
                                    adapter.addComments(comments);
                                } else {
                                    adapter.addEmptyComment();
                                }
                                adapter.notifyDataSetChanged();
                            } else {
                                // A response that is not a success still releases loadingComments
                                // (set above) and re-arms the footer for a retry.
                                loadingFooter.setState(LoadingFooter.State.Idle);
                            }
                        }
                    }, new MyResponseErrorListener(this) {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            super.onErrorResponse(error);
                            loadingComments = false;
                            loadingFooter.setState(LoadingFooter.State.Idle, 500);
                        }
                    });
            sendRequestWithProgress(request, false);
        }
    }

    /**
     * With a post loaded, builds the header from the layout for its feed type, binds the author,
     * time, location and content, fills the adapter with likers and starts comment loading.
     * Without one, it defers to fetchFeed, which calls back here once the post arrives.
     */
    private void renderFeed() {
        if (feed != null) {

            // The reward button is shown only when reward equals 1.
            if (feed.getReward() == 1) {
                gainTextView.setVisibility(View.VISIBLE);
            } else {
                gainTextView.setVisibility(View.GONE);
            }

            // Each layout is a feed list item; its share icon and bottom bar are turned off
            // because this screen has its own action panel.
            switch (feed.getFeedType()) {
                case 1:
                    headerView = (ViewGroup) layoutInflater.inflate(ResourceIds.LayoutRes.feed_list_item_text, null);
                    headerView.findViewById(ResourceIds.Id.ivShare).setVisibility(View.GONE);
                    headerView.findViewById(ResourceIds.Id.layoutBottom).setVisibility(View.GONE);
                    break;
                case 2:
                    headerView = (ViewGroup) layoutInflater.inflate(ResourceIds.LayoutRes.feed_list_item_picture1, null);
                    headerView.findViewById(ResourceIds.Id.ivShare).setVisibility(View.GONE);
                    // The picture slot of the image layout is hidden because bindContent adds the
                    // images as adapter rows instead.
                    headerView.findViewById(ResourceIds.Id.ivPicture).setVisibility(View.GONE);
                    headerView.findViewById(ResourceIds.Id.layoutBottom).setVisibility(View.GONE);
                    break;
                case 3:
                    headerView = (ViewGroup) layoutInflater.inflate(ResourceIds.LayoutRes.feed_list_item_video, null);
                    headerView.findViewById(ResourceIds.Id.ivShare).setVisibility(View.GONE);
                    headerView.findViewById(ResourceIds.Id.layoutBottom).setVisibility(View.GONE);
                    break;
                case 8:
                    headerView = (ViewGroup) layoutInflater.inflate(ResourceIds.LayoutRes.feed_list_item_cards, null);
                    headerView.findViewById(ResourceIds.Id.ivShare).setVisibility(View.GONE);
                    headerView.findViewById(ResourceIds.Id.layoutBottom).setVisibility(View.GONE);
                    break;
            }
            CircleImageView avatarView = (CircleImageView) headerView.findViewById(ResourceIds.Id.ivAvatar);
            TextView timeView = (TextView) headerView.findViewById(ResourceIds.Id.tvTime);
            TextView nameView = (TextView) headerView.findViewById(ResourceIds.Id.tvName);
            TextView levelView = (TextView) headerView.findViewById(ResourceIds.Id.tvLevel);
            TextView locationView = (TextView) headerView.findViewById(ResourceIds.Id.tvLocation);
            TextViewFixTouchConsume textView =
                    (TextViewFixTouchConsume) headerView.findViewById(ResourceIds.Id.tvText);
            textView.setAsTextView(true);
            //下面这句让textview中的链接可以被点击
            textView.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
            // The whole post text is shown, with no line cap.
            textView.setMaxLines(Integer.MAX_VALUE);
            // Long press on the post text opens the copy menu in onLongClick.
            textView.setOnLongClickListener(this);
            // The header is added before setAdapter, which older Android ListView versions
            // require.
            commentList.addHeaderView(headerView, null, false);
            adapter = new FeedDetailAdapter(this, feed.getFeedId());
            commentList.setAdapter(adapter);
            // An empty list replaces null so the size check below and updateRoleList can work on
            // it.
            roles = feed.getRoles();
            if (roles == null) {
                roles = new ArrayList<>();
            }
            // The draft is keyed by role id, feed id and type 1, the same three values onDestroy
            // uses when saving.
            String draft = CommentCacheHandler.getCommentContent(
                    BaseApplication.getCurrentUserRole(interestId).getId(),
                    feed.getFeedId(),
                    1);
            if (!TextUtils.isEmpty(draft)) {
                commentEdit.setText(draft);
            }
            // A sex value of 1 gets the male badge; any other value gets the female one.
            avatarView.setDrawableRightBottomResource(
                    feed.getSenderSex() == 1 ?
                            ResourceIds.DrawableRes2.user_man : ResourceIds.DrawableRes2.user_woman);
            // The avatar URL is resized to the medium avatar size in pixels and drawn as a circle.
            Glide
                    .with(this)
                    .load(
                            CommonUtils
                                    .resizeImageUrlPx(feed.getSenderImg(),
                                            getResources()
                                                    .getDimensionPixelSize(ResourceIds.Dimens.avatar_size_medium),
                                            getResources()
                                                    .getDimensionPixelSize(ResourceIds.Dimens.avatar_size_medium)
                                    ))
                    .placeholder(ResourceIds.DrawableRes2.placeholder_circle)
                    .centerCrop()
                    .transform(new GlideCircleTransform(this))
                    .into(avatarView);
            // The sender id kept as the tag is what onClick reads for ivAvatar to open that user's
            // page.
            avatarView.setTag(feed.getSenderId());
            nameView.setText(feed.getSenderName());
            if (TextUtils.isEmpty(feed.getSenderLabel())) {
                levelView.setVisibility(View.GONE);
            } else {
                levelView.setVisibility(View.VISIBLE);
                levelView.setText(feed.getSenderLabel());
            }
            timeView.setText(TimeUtils.formatFeedTime(feed.getFeedTime()));
            // Location is stored as a JSON string; it is parsed only when present, and the view is
            // hidden otherwise.
            Location location =
                    feed.getLocation() != null ?
                            GsonUtil.gson.fromJson(feed.getLocation(), Location.class) : null;
            if (location != null) {
                locationView.setText(location.address);
            } else {
                locationView.setVisibility(View.GONE);
            }
            // As with likes, a zero count shows an empty label.
            if (feed.getRelpyNum() > 0) {
                commentView.setText("" + feed.getRelpyNum());
            } else {
                commentView.setText("");
            }
            // Runs only after headerView and the adapter exist, since bindContent uses both.
            bindContent(textView);
            // The likers row is added here only if someone has already liked; updateRoleList
            // inserts it on the first like.
            if (roles.size() > 0) {
                adapter.addLikers(roles);
            }
            updateLikeView();
            // First comment page; later pages come from the scroll listener.
            loadComments();
            emotionButton.setOnClickListener(this);
            sendButton.setOnClickListener(this);
            commentEdit.setOnClickListener(this);
            avatarView.setOnClickListener(this);
            // Keyboard state callback from the root layout; only state -2 is handled.
            rootLayout.setOnkbdStateListener(new KeyboardLayout.KeyBoardChangeListener() {
                @Override
                public void onKeyBoardStateChange(int keyBoardType) {
                    switch (keyBoardType) {
                        case -2:
                            commentEdit.setFocusable(true);
                            // When the keyboard goes away for a reason other than the emoji swap,
                            // the action panel is brought back and the input row is hidden.
                            if (!keyboardShown) {
                                new Handler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        findViewById(ResourceIds.Id.llForwardCheck)
                                                .setVisibility(View.GONE);
                                        findViewById(ResourceIds.Id.actionPanel)
                                                .setVisibility(View.VISIBLE);
                                    }
                                });
                            }
                            // Cleared here so the next keyboard change is handled normally.
                            keyboardShown = false;
                            // Passing true keeps the reply target while the box still holds text.
                            resetCommentInput(true);
                            break;
                    }
                }
            });
            commentList.setOnItemClickListener(this);
            // The root stays at its layout visibility until a post has been rendered.
            rootLayout.setVisibility(View.VISIBLE);
            // The more icon leads to onRightIconClick, which offers delete or report.
            setRightIconResource(ResourceIds.DrawableRes2.appbar_more_selector);
        } else {
            // Reached from initViews when only an id was passed.
            fetchFeed();
        }
    }

    /**
     * Jumps to the last list position after 300 ms so a freshly added row or an opening keyboard
     * is taken into account; nothing happens until the adapter holds comments.
     */
    private void scrollToBottom() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (adapter != null && adapter.hasComments()) {
                    // getCount includes header and footer, so the footer is the row selected.
                    commentList.setSelection(commentList.getCount() - 1);
                }
            }
        }, 300);
    }

    /**
     * Returns the post as JSON under "feed_string" with RESULT_OK so the caller can pick up
     * changed like and comment counts.
     */
    private void finishWithResult() {
        CommonUtils.hideKeyboard(this);
        // If the post never loaded, the activity finishes without setting a result.
        if (feed != null) {
            Intent intent = new Intent();
            intent.putExtra("feed_string", GsonUtil.toJson(feed));
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    /**
     * 帖子举报
     */
    private void reportFeed() {
        // Single-item menu that opens InformActivity with type 2 and the feed id as a string.
        final ListDialog dialog = new ListDialog();
        dialog.create(this);
        dialog.addItem("",
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        Intent intent = new Intent(FeedDetailActivity.this, InformActivity.class);
                        intent.putExtra("type", 2);
                        intent.putExtra("", String.valueOf(feed.getFeedId()));
                        startActivity(intent);
                    }
                });
    }

    /**
     * Keeps the likers list in step with a like or unlike by the current role. An unlike removes
     * that role if found; a like adds it at the front if absent. When that makes the list one
     * entry long, a likers row is added to the adapter in front of the first row of view type 4,
     * or, if there is none, at the last index. For example, with row types [2, 2, 4] it goes in at
     * 2; with [2, 2] at 1; with no rows at 0.
     */
    private void updateRoleList(boolean like) {
        boolean found = false;
        if (roles == null) {
            roles = new ArrayList<>();
        }
        // The iterator allows removal while walking the list; the loop stops at the first entry
        // with the current role's id.
        Iterator<UserRole> iterator = roles.iterator();
        while (iterator.hasNext()) {
            UserRole r = iterator.next();
            if (r.getId() == BaseApplication.getCurrentUserRole(interestId).getId()) {
                if (!like) {
                    iterator.remove();
                    found = true;
                } else {
                    found = true;
                }
                break;
            }
        }
        // A like by a role already in the list changes nothing.
        if (!found && like) {
            UserRole role = BaseApplication.getCurrentUserRole(interestId);
            roles.add(0, role);
            // Only the first liker needs a new row.
            if (roles.size() == 1) {
                List<FeedDetail> details = adapter.getDetails();
                int position = 0;
                // After the loop without a match, position holds details.size() - 1, the last
                // index.
                for (int i = 0; i < details.size(); i++) {
                    FeedDetail detail = details.get(i);
                    if (detail.getViewType() == 4) {
                        adapter.addLikers(i, roles);
                        position = -1;
                        break;
                    }
                    position = i;
                }
                if (position >= 0) {
                    adapter.addLikers(position, roles);
                }
            }
        }
    }

    /**
     * 删除帖子
     */
    private void showDeleteFeedDialog() {
        // Single-item menu that leads to deleteFeed's confirmation dialog.
        final ListDialog dialog = new ListDialog();
        dialog.create(this);
        dialog.addItem("",
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        deleteFeed(feed);
                    }
                });
    }

    /**
     * Loads the post by feedIdToLoad. On success the result is stored in feed, so the next
     * renderFeed call takes its non-null branch; on error only the base listener runs.
     */
    private void fetchFeed() {
        FeedsProfileParam param = new FeedsProfileParam(BaseApplication.getAccessToken());
        param.setApiFid(feedIdToLoad);
        ApiRequest<FeedsProfileResponse> request = new ApiRequest<>(param,
                new MyResponseListener<FeedsProfileResponse>(this) {
                    @Override
                    public void onResponse(FeedsProfileResponse response) {
                        super.onResponse(response);
                        // A response that is not a success leaves feed null and the screen
                        // unrendered.
                        if (response.isSuccess()) {
                            feed = response.getFeed();
                            renderFeed();
                        }
                    }
                }, new MyResponseErrorListener(this) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
            }
        });
        sendRequestWithProgress(request, true);
    }

    /**
     * 赞帖子
     */
    private void cheerFeed() {
        // Only likes are sent from here: an already-liked post or a pending request makes the tap
        // do nothing. The UI changes first through likeFeed and is rolled back with unlikeFeed on
        // failure or error.
        if (feed != null) {
            if (!feed.isPraiseByMe() && !cheering) {
                cheering = true;

                // Optimistic update before the request, so the count changes immediately.
                likeFeed();

                FeedsCheerParam param =
                        new FeedsCheerParam(BaseApplication.getAccessToken());
                param.setApiFeedId(feed.getFeedId());
                ApiRequest<FeedsCheerResponse> request = new ApiRequest<>(param,
                        new MyResponseListener<FeedsCheerResponse>(this) {
                            @Override
                            public void onResponse(FeedsCheerResponse response) {
                                super.onResponse(response);
                                // Skips view and state updates once the activity is finishing.
                                if (!isFinishing()) {
                                    cheering = false;
                                    if (response.isSuccess()) {
                                        updateLikeView();
                                    } else {
                                        unlikeFeed();
                                    }
                                }
                            }
                        }, new MyResponseErrorListener(this) {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                        if (!isFinishing()) {
                            cheering = false;
                            unlikeFeed();
                        }
                    }
                });
                // Queued through RequestManager.add with the current role id instead of
                // sendRequestWithProgress.
                RequestManager.add(request, BaseApplication.getCurrentUserRole(interestId).getId());
            }
        }
    }

    /**
     * Drops reply mode and the hint. With checkEmpty true it does nothing while the box holds
     * text, so hiding the keyboard with "hi" typed keeps the reply target.
     */
    private void resetCommentInput(boolean checkEmpty) {
        if (checkEmpty && !TextUtils.isEmpty(commentEdit.getText())) {
            return;
        }
        replyMode = false;
        replyUserId = null;
        replyName = "";
        commentEdit.setHint("");
    }

    /**
     * Needs a loaded post.
     */
    public int getPraiseNum() {
        return feed.getPraiseNum();
    }

    //奖励积分
    public void rewardCoins(int coinNum) {

        // Sends a coin reward for the post's author. The secret parameter encrypts
        // "uid,roleId,timeMillis,coinNum" for the current role, for example "7,42,<millis>,5" for
        // 5 coins. A toast is shown for any response, success or not.
        ApiParam param = new ApiParam(BaseApplication.getAccessToken());
        param.setUrl(Url.EX_CHANGE_URL);
        param.setResponseClazz(ApiResponse.class);
        // This method looks up the role with getInterestId2(), while the rest of the class uses
        // interestId.
        String code = BaseApplication.getCurrentUserRole(getInterestId2()).getUid()
                + "," + BaseApplication.getCurrentUserRole(getInterestId2()).getId()
                + "," + System.currentTimeMillis() + "," + coinNum;

        // If encryption throws, the stack trace is printed and the request is sent without the
        // secret parameter.
        try {
            param.putParam("secret", GoodsIdCodec.encrypt(code, ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The remaining parameters are the channel, the current role id, the post author's id and
        // the coin count.
        param.putParam("channel", "feed");
        param.putParam("", BaseApplication.getCurrentUserRole(getInterestId2()).getId());
        param.putParam("", feed.getSenderId());
        param.putParam("coinNum", coinNum);

        ApiRequest<ApiResponse> request = new ApiRequest<>(
                param, new MyResponseListener<ApiResponse>(this) {
            @Override
            public void onResponse(ApiResponse response) {
                super.onResponse(response);
                Toast.makeText(FeedDetailActivity.this, "", Toast.LENGTH_SHORT).show();
            }
        }, new MyResponseErrorListener(this) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);

            }
        });
        sendRequestWithProgress(request, false);
    }

    /**
     * Confirmation dialog for deleting a post; its second button sends the destroy request. The
     * parameter shadows the field, so the request uses the post passed in.
     */
    public void deleteFeed(final Feed feed) {

        final TextDialog textDialog = new TextDialog();
        textDialog.create(this)
                .setTitle("")
                .addButton("", new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        textDialog.dismiss();
                    }
                })
                .addButton("", new OnClickListener() {
                    public void onClick(View v) {
                        textDialog.dismiss();
                        FeedsUserDestroyParam param =
                                new FeedsUserDestroyParam(BaseApplication.getAccessToken());
                        param.setApiFeedId(feed.getFeedId());
                        ApiRequest<ApiResponse> request = new ApiRequest<>(
                                param, new MyResponseListener<ApiResponse>
                                (FeedDetailActivity.this) {
                            @Override
                            public void onResponse(ApiResponse response) {
                                super.onResponse(response);
                                // On success, finishes with result code 100 and the feed id, then
                                // broadcasts a profile update.
                                if (response.isSuccess()) {
                                    Intent intent = new Intent();
                                    intent.putExtra("", feed.getFeedId());
                                    setResult(100, intent);
                                    finish();
                                    BroadcastSender.sendProfileUpdate();
                                }
                            }
                        }, new MyResponseErrorListener(FeedDetailActivity.this) {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                super.onErrorResponse(error);

                            }
                        });
                        sendRequest(request);
                    }
                });
    }

    /**
     * Inserts the picked emoji into the comment box.
     */
    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        EmojiconsFragment.input(commentEdit, emojicon);
    }

    /**
     * Deletes one comment on the server, then mirrors the change locally. Success lowers the reply
     * count and removes the first adapter row whose comment id matches.
     */
    public void deleteComment(final Long commentId) {
        FeedsCommentsDestroyParam param = new FeedsCommentsDestroyParam(BaseApplication.getAccessToken());
        param.setApiCommentId(commentId);
        param.setApiFeedId(feed.getFeedId());
        ApiRequest<FeedsCommentsDestroyResponse> request = new ApiRequest<>(param,
                new MyResponseListener<FeedsCommentsDestroyResponse>(this) {

                    @Override
                    public void onResponse(FeedsCommentsDestroyResponse response) {
                        super.onResponse(response);
                        if (response.isSuccess()) {
                            feed.setRelpyNum(feed.getRelpyNum() - 1);
                            commentView.setText("" + feed.getRelpyNum());
                            // Rows are removed from the adapter's own details list, so
                            // notifyDataSetChanged below is what refreshes the list.
                            List<FeedDetail> details = adapter.getDetails();
                            for (int i = 0; i < details.size(); i++) {
                                FeedComment c = details.get(i).getFeedComment();
                                if (c != null && c.getCommentId() == commentId) {
                                    adapter.getDetails().remove(i);
                                    break;
                                }
                            }
                            // When the last comment goes, the empty placeholder row comes back.
                            if (adapter.getComments().size() == 0) {
                                adapter.addEmptyComment();
                            }
                            adapter.notifyDataSetChanged();
                            CommonUtils.showToast(FeedDetailActivity.this, "");
                        } else {
                            CommonUtils.showToast(FeedDetailActivity.this, "");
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
     * The post's author gets the delete menu; everyone else gets the report menu.
     */
    @Override
    public void onRightIconClick() {
        if (feed.getSenderId() == BaseApplication.getCurrentUserRole(interestId).getId()) {
            showDeleteFeedDialog();
        } else {
            reportFeed();
        }
    }

    /**
     * Title-bar back and the system back key both go through finishWithResult, so the caller
     * always receives the updated post.
     */
    @Override
    public void onLeftBackClick() {
        finishWithResult();
    }

    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    /**
     * Dispatches the registered views by id.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        int i = v.getId();
        // The adapter is refreshed after cheerFeed so a newly inserted likers row appears.
        if (i == ResourceIds.Id.likeTv) {
            cheerFeed();
            adapter.notifyDataSetChanged();
        } else if (i == ResourceIds.Id.commentTv) {
            // Shows the input row in place of the action panel and opens the keyboard on the
            // comment box.
            findViewById(ResourceIds.Id.llForwardCheck).setVisibility(View.VISIBLE);
            findViewById(ResourceIds.Id.actionPanel).setVisibility(View.GONE);
            CommonUtils.showKeyboard(this);
            commentEdit.requestFocus();
            scrollToBottom();
        } else if (i == ResourceIds.Id.ivAvatar) {
            // The avatar tag is the sender id set in renderFeed.
            startActivity(RoleIntentFactory.createRoleIntent(this, (Long) v.getTag()));
        } else if (i == ResourceIds.Id.ivEmotion) {
            // Toggles between emoji panel and keyboard. Closing the panel reopens the keyboard.
            // Opening it sets keyboardShown so the keyboard listener does not restore the action
            // panel, hides the keyboard and shows the panel 200 ms later, once the keyboard has
            // gone.
            if (emojiPanel.getVisibility() == View.VISIBLE) {
                keyboardShown = false;
                emotionButton.setImageResource(ResourceIds.DrawableRes2.ic_emotion_selector);
                CommonUtils.showKeyboard(this);
            } else {
                // Must be set before the keyboard hides, since the keyboard listener reads it.
                keyboardShown = true;
                emotionButton.setImageResource(ResourceIds.DrawableRes2.ic_keyboard_selector);
            }
            if (emojiPanel.getVisibility() == View.VISIBLE) {
                emojiPanel.setVisibility(View.GONE);
            } else {
                CommonUtils.hideKeyboard(this);
                // Delay in milliseconds before the panel appears.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        emojiPanel.setVisibility(View.VISIBLE);
                    }
                }, 200);
            }
        } else if (i == ResourceIds.Id.etComment) {
            if (emojiPanel.getVisibility() == View.VISIBLE) {
                emotionButton.setImageResource(ResourceIds.DrawableRes2.ic_emotion_selector);
                emojiPanel.setVisibility(View.GONE);
            }
            scrollToBottom();
        } else if (i == ResourceIds.Id.btnSend) {
            sendComment(replyMode, replyUserId);
        } else if (i == ResourceIds.Id.shareTv) {
            FeedShareDialog dialog = new FeedShareDialog();
            dialog.show(null, FeedDetailActivity.this, feed, 0, false);
        } else if (i == ResourceIds.Id.gainTv) {
            // Asks for a coin amount in a numeric-only box and passes it to rewardCoins.
            final EditDialog rechargeInterestDialog = new EditDialog(this);
            rechargeInterestDialog.show();
            rechargeInterestDialog.getEdit().setInputType(InputType.TYPE_CLASS_NUMBER);
            rechargeInterestDialog.getEdit().setHint("");
            rechargeInterestDialog.setTitle("");
            rechargeInterestDialog.setOnClickListener(new EditDialog.ViewOnClickListener() {

                @Override
                public void onClick(String str) {
                    // An empty entry shows a toast instead of sending.
                    if (TextUtils.isEmpty(str)) {
                        Toast.makeText(FeedDetailActivity.this, "", Toast.LENGTH_SHORT).show();
                    } else {
                        // Digits only can still overflow int; "99999999999" is larger than
                        // Integer.MAX_VALUE, so Integer.valueOf throws and the toast is shown.
                        try {
                            rewardCoins(Integer.valueOf(str));
                        } catch (NumberFormatException e) {
                            Toast.makeText(FeedDetailActivity.this, "", Toast.LENGTH_SHORT).show();
                        }
                    }

                }

            });
        }
    }

    /**
     * Reads the extras, then builds the screen through initViews. getExtras() must not be null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.LayoutRes.activity_feed_detail);
        setTitle2("");
        // The serialized feed takes precedence: renderFeed uses feed when present and falls back
        // to fetchFeed only without it.
        Bundle bundle = getIntent().getExtras();
        if (bundle.containsKey("feed_string")) {
            feed = GsonUtil.fromJson(bundle.getString("feed_string"), Feed.class);
        }
        // Read as a long; fetchFeed sends it as the feed id.
        if (bundle.containsKey("id")) {
            feedIdToLoad = bundle.getLong("id");
        }
        if (bundle.containsKey("is_show_keyboard")) {
            showKeyboardOnStart = bundle.getBoolean("is_show_keyboard", false);
            showKeyboardOnStart = false;
        }
        initViews();
    }

    /**
     * Saves the current box text as the draft for this role and post, type 1, which renderFeed
     * restores on the next visit.
     */
    @Override
    protected void onDestroy() {
        // Nothing is saved if the post never loaded, since there is no feed id to key the draft
        // on.
        if (commentEdit != null && feed != null) {
            CommentCache commentCache = new CommentCache();
            commentCache.setContent(commentEdit.getText().toString());
            commentCache.setRoleId(BaseApplication.getCurrentUserRole(interestId).getId());
            commentCache.setTargetId(feed.getFeedId());
            commentCache.setType(1);
            CommentCacheHandler.saveOrUpdate(commentCache);
        }
        // The draft is read before super.onDestroy(), while commentEdit still holds its text.
        super.onDestroy();
    }

    /**
     * Deletes one character or emoji before the cursor in the comment box.
     */
    @Override
    public void onEmojiconBackspaceClicked(View v) {
        EmojiconsFragment.backspace(commentEdit);
    }

    /**
     * Only comment rows, view type 1, react to taps. Another user's comment starts a reply to its
     * sender; the current role's own comment opens a delete confirmation.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FeedDetail detail = (FeedDetail) parent.getItemAtPosition(position);
        if (detail.getViewType() == 1) {
            final FeedComment comment = detail.getFeedComment();
            // Reply mode also shows the input row, hides the action panel and opens the keyboard
            // right away.
            if (BaseApplication.getCurrentUserRole(interestId).getId() != comment.getSenderId()) {
                replyMode = true;
                replyUserId = comment.getSenderId();
                replyName = comment.getSenderName();
                commentEdit.requestFocus();
                commentEdit.setHint(comment.getSenderName() + ":");
                findViewById(ResourceIds.Id.llForwardCheck).setVisibility(View.VISIBLE);
                findViewById(ResourceIds.Id.actionPanel).setVisibility(View.GONE);
                CommonUtils.showKeyboard(this);
            } else {
                // The second button deletes the tapped comment through deleteComment.
                final TextDialog textDialog = new TextDialog();
                textDialog.create(this).setTitle("")
                        .addButton("",
                                new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        textDialog.dismiss();
                                    }
                                })
                        .addButton("", new OnClickListener() {
                            public void onClick(View v) {
                                textDialog.dismiss();
                                deleteComment(comment.getCommentId());
                            }
                        });
            }
        }
    }

    /**
     * Long press on any TextView other than the title bar's leftIcon offers a copy action. It is
     * wired to the post text in renderFeed.
     */
    @Override
    public boolean onLongClick(final View v) {
        if (v instanceof TextView && v.getId() != ResourceIds.Id.leftIcon) {
            // Marks the view with a keyed tag, which leaves the plain tag holding the raw text
            // untouched.
            v.setTag(ResourceIds.Id.long_click, "long_click");
            final ListDialog dialog = new ListDialog();
            dialog.create(this);
            dialog.addItem("",
                    new OnClickListener() {
                        @Override
                        public void onClick(View itemView) {
                            dialog.dismiss();
                            // Falls back to an empty string when the tag holds no text.
                            String source = "";
                            if (v.getTag() != null && v.getTag() instanceof String) {
                                source = (String) v.getTag();
                            }
                            // SpanUtil.replaceActions converts the raw text before it goes to the
                            // clipboard, and the has_copy string is passed along.
                            CommonUtils.copyToClipboard(SpanUtil.replaceActions(source),
                                    BaseApplication.getContext().getString(ResourceIds.StringRes.has_copy));
                        }
                    });
            return true;
        }
        // Other views fall through to the base activity's long-click handling.
        return super.onLongClick(v);
    }
}
