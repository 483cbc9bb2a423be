/*
 * Backs the feed detail list with one flat list of FeedDetail rows, each tagged with a view type
 * from 0 to 5: liker panel, comment, image, text, comment header and empty-comment placeholder.
 * The owning activity fills the list through the add methods in the order the rows should appear.
 * The list view then calls getView, which builds the row for its type on first use and passes it,
 * with a cached ViewHolder, to bindItem. Image rows carry a precomputed height and open a viewer
 * over all image rows. Comment avatars and text long-presses are handled by the activity, while
 * liker avatars open other screens.
 */
package com.zenvolio.core.feed.adapter;

import android.content.Intent;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zenvolio.core.R;
import com.zenvolio.core.feed.activity.FeedDetailActivity;
import com.zenvolio.core.feed.activity.FeedLikeListActivity;
import com.zenvolio.core.feed.bean.FeedDetail;
import com.zenvolio.core.image.glide.transform.GlideCircleTransform;
import com.zenvolio.core.network.restful.api.request.account.UserRole;
import com.zenvolio.core.network.restful.api.request.feed.FeedComment;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.ScreenUtils;
import com.zenvolio.core.util.SpanUtil;
import com.zenvolio.core.util.TimeUtils;
import com.zenvolio.core.role.RoleIntentFactory;
import com.zenvolio.core.view.CollapsibleTextView;
import com.zenvolio.core.view.foreground.ForegroundImageView;

import java.util.ArrayList;
import java.util.List;

public class FeedDetailAdapter extends BaseAdapter {
    /**
     * Opens the full liker list screen. The tapped view's tag must hold the feed id as a boxed
     * long, as bindLikers sets it.
     */
    private android.view.View.OnClickListener likeListListener = new android.view.View.OnClickListener() {
        @Override
        public void onClick(View v) {
            long id = (long) v.getTag();
            Intent i = new Intent(activity,FeedLikeListActivity.class);
            i.putExtra("feed_id",id);
            activity.startActivity(i);
        }
    };

    /**
     * Opens the screen built by RoleIntentFactory for the user whose id bindLikers stored in the
     * tag.
     */
    private View.OnClickListener userClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            long id = (Long) v.getTag();
            Intent intent = RoleIntentFactory.createRoleIntent(activity, id);
            activity.startActivity(intent);
        }
    };
    private LayoutInflater inflater;
    /**
     * Rows in display order. A row's index here is its list-view position, and its view type
     * selects both its layout and its binder.
     */
    private List<FeedDetail> feedDetails = new ArrayList<>();
    private FeedDetailActivity activity;
    /**
     * Screen width minus the horizontal margin on both sides. For example, a 1080 px screen with a
     * 30 px margin gives 1020. Every image row uses this as its width.
     */
    private int contentWidth;
    private int margin;
    /**
     * Attached to the overflow liker slot, so the liker list screen receives the feed to show.
     */
    private long feedId;

    public FeedDetailAdapter(FeedDetailActivity feedDetailActivity,long feedId) {
        margin = (int) feedDetailActivity.getResources().getDimension(R.dimen.margin_horizontal);
        contentWidth = ScreenUtils.getScreenWidth() - margin*2;
        this.feedId = feedId;
        activity = feedDetailActivity;
        inflater = LayoutInflater.from(feedDetailActivity);
    }

    /**
     * Creates a holder only when the row has no tag yet. Because getItemViewType splits rows into
     * six pools, a recycled row always returns for the same view type, so the cached holder's
     * fields match the type being bound.
     */
    private ViewHolder getViewHolder(View convertView, int id) {
        ViewHolder holder = (ViewHolder) convertView.getTag();
        if (holder == null) {
            holder = new ViewHolder(convertView,id);
            convertView.setTag(holder);
        }
        return holder;
    }


    /**
     * The panel's first child is not a liker slot, so the slots are children 1 to childCount-1 and
     * size counts them. For example, a panel of 8 children gives 7 slots. Liker i fills child i+1,
     * and slots past the liker count turn INVISIBLE so the row keeps its height. The slot with i =
     * 6 becomes the more button when the activity's praise count exceeds 7.
     */
    private void bindLikers(ViewHolder viewHolder, FeedDetail item) {
        int size = viewHolder.likerPanel.getChildCount() - 1;
        for (int i = 0; i < size; i++) {
            ImageView avatarImgView = (ImageView) viewHolder.likerPanel.getChildAt(i + 1);
            if (i < item.getLiker().size()) {
                avatarImgView.setVisibility(View.VISIBLE);
                UserRole role = item.getLiker().get(i);
                // the last slot opens the full liker list when there are more likers than slots
                if(i == viewHolder.likerPanel.getChildCount() - 2 && activity.getPraiseNum()>size){
                    avatarImgView.setTag(feedId);
                    avatarImgView.setOnClickListener(likeListListener);
                    avatarImgView.setImageResource(R.drawable.feed_list_more_normal);
                }else{
                    avatarImgView.setTag(role.getId());
                    avatarImgView.setOnClickListener(userClickListener);
                    // Each avatar is requested at 30.34 dp square and drawn as a circle. Setting
                    // the tag and listener on every bind replaces whatever a recycled slot
                    // carried.
                    Glide.with(activity).load(CommonUtils.getImageUrlByDp(role.getImgPath(),
                            30.34f, 30.34f)).placeholder(R.drawable.placeholder_circle).transform(new
                            GlideCircleTransform(activity)).into(avatarImgView);
                }
            } else {
                avatarImgView.setVisibility(View.INVISIBLE);
            }

        }
    }

    /**
     * Types 4 and 5 match no branch. Their rows are fixed header and placeholder views built in
     * getView and need no data.
     */
    private void bindItem(ViewHolder viewHolder, FeedDetail item, int viewType) {
        if (viewType == 0) {
            bindLikers(viewHolder, item);
        } else if (viewType == 1) {
            bindComment(viewHolder, item);
        } else if (viewType == 2) {
            bindImage(viewHolder, item);
        }else if (viewType == 3) {
            bindText(viewHolder,item);
        }
    }

    private void bindComment(ViewHolder viewHolder, FeedDetail item) {
        FeedComment comment = item.getFeedComment();
        int avatarSize = activity.getResources().getDimensionPixelSize(R.dimen.avatar_size_small);
        // Comment avatars use the small avatar size for both sides.
        Glide.with(activity).load(CommonUtils.getImageUrl(comment.getSenderImg
                (), avatarSize, avatarSize)).placeholder(R.drawable.placeholder_circle).centerCrop().transform(new
                GlideCircleTransform(activity)).into(viewHolder.avatar);
        viewHolder.avatar.setTag(comment.getSenderId());
        // The activity itself is the click listener, and the sender id is available from the
        // view's tag.
        viewHolder.avatar.setOnClickListener(activity);
        viewHolder.nameView.setText(comment.getSenderName());
        viewHolder.timeView.setText(TimeUtils.formatCommentTime(comment.getActionTime()));
        // A reply id of 0 marks a plain comment. Any other id turns the content into a span that
        // links the replied-to user by name and id.
        if (comment.getReplyId() == 0) {
            String info = comment.getContent();
            viewHolder.contentView.setText(info);
        } else {
            Spanned span = SpanUtil.linkifyUser(comment.getContent(), comment.getReplyName
                    (), comment.getReplyId());
            viewHolder.contentView.setText(span);
        }
        viewHolder.timeView.setVisibility(View.VISIBLE);
        viewHolder.contentView.setVisibility(View.VISIBLE);
    }

    private void bindImage(ViewHolder viewHolder, final FeedDetail detail) {
        // Layout params are rebuilt on each bind because a recycled image view may have shown an
        // image of another height. The bottom margin divides before multiplying in integers, so a
        // 16 px margin gives 16/3 = 5, times 2 = 10 px.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.leftMargin=margin;
        lp.rightMargin=margin;
        lp.bottomMargin=margin/3*2;
        lp.height = detail.getImageHeight();
        viewHolder.avatar.setLayoutParams(lp);
        // On each tap the image list is rebuilt from the current rows, so the viewer gets every
        // image row in display order and starts at this image's index.
        viewHolder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String imagePath = detail.getImagePath();
                ArrayList<FeedDetail> details = getImageDetails();
                String[] imgPaths = getImagePaths(details);
                String[] thumbUrls = getThumbUrls(details);
                int index = indexOf(imgPaths, imagePath);
                CommonUtils.openImageViewer(activity, thumbUrls, imgPaths, index, true);
            }
        });
        // The image is loaded at the row's stored width and height, overridden to that exact size
        // and center-cropped. Its disk-cache strategy is set to ALL.
        Glide.with(activity).load(CommonUtils.getImageUrl(detail.getImagePath(), detail.getImageWidth(), detail.getImageHeight())).placeholder(R.color.default_img).override(detail.getImageWidth(), detail.getImageHeight()).diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().into(viewHolder.avatar);
    }

    private void bindText(ViewHolder viewHolder,  FeedDetail detail) {
        viewHolder.textView.setText(detail.getText());
        // Long presses on the feed text are handled by the activity.
        viewHolder.textView.setOnLongClickListener(activity);
    }

    /**
     * A linear search that returns the first matching index. When nothing matches it returns 0, so
     * the viewer then opens at the first image. s must not be null, since equals is called on it.
     */
    public int indexOf(String[] strs,String s){
        for (int i=0;i<strs.length;i++){
            if (s.equals(strs[i])){
                return i;
            }
        }
        return 0;
    }

    public FeedDetail getDetail(int position) {
        return feedDetails.get(position);
    }

    /**
     * Returns the backing list itself, so changes made through it change the rows the adapter
     * serves.
     */
    public List<FeedDetail> getDetails() {
        return feedDetails;
    }

    /**
     * A non-negative index inserts the liker panel at that position and shifts later rows down; a
     * negative index appends it.
     */
    public void addLikers(int index, List<UserRole> likers) {
        FeedDetail data = new FeedDetail();
        data.setViewType(0);
        data.setLiker(likers);
        if (index >= 0) {
            feedDetails.add(index, data);
        } else {
            feedDetails.add(data);
        }
    }

    /**
     * If the last row is the empty-comment placeholder (type 5), it is removed before the new
     * comment is appended, so the placeholder disappears when the first comment arrives. Only the
     * last row is checked.
     */
    public void addComment(FeedComment comment) {
        FeedDetail data = new FeedDetail();
        data.setViewType(1);
        data.setFeedComment(comment);
        if (feedDetails.size()>0){
            FeedDetail lastDetail = feedDetails.get(feedDetails.size() - 1);
            if (lastDetail!=null&&lastDetail.getViewType()==5){
                feedDetails.remove(lastDetail);
            }
        }
        feedDetails.add(data);
    }

    /**
     * Row height keeps the image's aspect ratio at the full content width, capped at twice that
     * width. With contentWidth 1000, an 800x600 image gives 1000*600/800 = 750, and a 500x2000
     * image gives 4000, cut to 2000. Multiplying before dividing keeps integer precision. When the
     * size is null, the height stays 0.
     */
    public void addImage(String img){
        FeedDetail data = new FeedDetail();
        data.setViewType(2);
        data.setImagePath(img);
        int height = 0;
        int[] size = CommonUtils.getImageSize(data.getImagePath());
        if(size!=null){
            height = contentWidth*size[1]/size[0];
            if (height>contentWidth*2){
                height=contentWidth*2;
            }
        }
        data.setImageWidth(contentWidth);
        data.setImageHeight(height);
        feedDetails.add(data);
    }

    public void addLikers(List<UserRole> likers) {
        addLikers(-1, likers);
    }

    /**
     * Returns the paths in the same order as details, so their indices line up with getThumbUrls
     * for the viewer.
     */
    public String[] getImagePaths(ArrayList<FeedDetail> details){
        List<String > paths = new ArrayList<String>();
        for (int i=0;i<details.size();i++){
            paths.add(details.get(i).getImagePath());
        }
        return paths.toArray(new String[paths.size()]);
    }

    public List<FeedComment> getComments(){
        List<FeedComment> comments = new ArrayList<FeedComment>();
        for (int i=0;i<feedDetails.size();i++){
            FeedDetail detail = feedDetails.get(i);
            if (detail.getViewType()==1){
                comments.add(detail.getFeedComment());
            }
        }
        return comments;
    }

    /**
     * Appends each comment as a type 1 row in list order. Unlike addComment, it does not check for
     * a trailing placeholder.
     */
    public void addComments(List<FeedComment> comments) {
        for (int i=0;i<comments.size();i++){
            FeedDetail data = new FeedDetail();
            data.setViewType(1);
            data.setFeedComment(comments.get(i));
            feedDetails.add(data);
        }
    }

    /**
     * Each thumb URL requests the image at its row width and height, which is the same URL
     * bindImage loads.
     */
    public String[] getThumbUrls(ArrayList<FeedDetail> details){
        List<String > thumbs = new ArrayList<String>();
        for (int i=0;i<details.size();i++){
            FeedDetail detail = details.get(i);
            thumbs.add(CommonUtils.getImageUrl(detail.getImagePath(), detail.getImageWidth(), detail.getImageHeight()));
        }
        return thumbs.toArray(new String[thumbs.size()]);
    }

    /**
     * Stops at the first type 1 row, and returns false for an empty list.
     */
    public boolean hasComments(){
        boolean hasComment = false;
        for (int i=0;i<feedDetails.size();i++){
            FeedDetail detail = feedDetails.get(i);
            if (detail.getViewType()==1){
                hasComment = true;
                break;
            }
        }
        return hasComment;
    }

    /**
     * Appends a type 4 row with no data, rendered as the fixed comment header.
     */
    public void addCommentHeader(){
        FeedDetail data = new FeedDetail();
        data.setViewType(4);
        feedDetails.add(data);
    }
    /**
     * Appends a type 5 placeholder row. addComment removes it again when it is the last row.
     */
    public void addEmptyComment(){
        FeedDetail data = new FeedDetail();
        data.setViewType(5);
        feedDetails.add(data);
    }

    /**
     * Collects the image rows (type 2) in display order. Both the path and thumb arrays are built
     * from this, so their indices match.
     */
    public ArrayList<FeedDetail> getImageDetails(){
        ArrayList<FeedDetail> details = new ArrayList<FeedDetail>();
        for (int i=0;i<feedDetails.size();i++){
            FeedDetail detail = feedDetails.get(i);
            if (feedDetails.get(i).getViewType()==2){
                details.add(detail);
            }
        }
        return details;
    }

    @Override
    public int getCount() {
        return feedDetails.size();
    }

    @Override
    public Object getItem(int position) {
        return getDetail(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The stored type must lie in 0..5, the range getViewTypeCount allows. The list view uses
        // it to keep recycled rows apart by type.
        return getDetail(position).getViewType();
    }

    @Override
    public int getViewTypeCount() {
        // One recycling pool for each view type from 0 to 5.
        return 6;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FeedDetail detail = getDetail(position);
        int viewType = getItemViewType(position);
        // Rows are built only when no recycled view exists. Types 2 to 5 are assembled in code
        // rather than inflated.
        if (convertView == null) {
            switch (viewType) {
                case 0:
                    convertView = inflater.inflate(R.layout
                            .feed_list_item_liker_panel, parent, false);
                    convertView.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    convertView = inflater.inflate(R.layout
                            .list_item_comment_feed, parent, false);
                    break;
                case 2:
                    convertView = new FrameLayout(activity);
                    // The image view gets a foreground drawable and the id imageView, which
                    // ViewHolder looks up. Its size is set later by bindImage.
                    ForegroundImageView imageView = new ForegroundImageView(activity);
                    imageView.setForeground(activity.getResources().getDrawable(R.drawable
                            .item_ground));
                    imageView.setId(R.id.imageView);
                    ((FrameLayout)convertView).addView(imageView);
                    break;
                case 3:
                    convertView = new FrameLayout(activity);
                    // The collapsible text view gets the id tvText so ViewHolder can find it, and
                    // its side margins match the image rows.
                    CollapsibleTextView textView = new CollapsibleTextView(activity);
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT);
                    lp.leftMargin=margin;
                    lp.rightMargin=margin;
                    lp.bottomMargin= ScreenUtils.dpToPx(8.67f);
                    textView.setLayoutParams(lp);
                    textView.setId(R.id.tvText);
                    ((FrameLayout)convertView).addView(textView);
                    break;
                case 4:
                    // Header row: a gray strip at least 33.34 dp high with a fixed label centered
                    // in it. This row has no binding.
                    convertView = new FrameLayout(activity);
                    ((FrameLayout)convertView).setMinimumHeight(ScreenUtils.dpToPx(33.34f));
                    ((FrameLayout)convertView).setBackgroundColor(activity
                            .getResources().getColor(R.color.new_bg_gray));
                    TextView headerText = new TextView(activity);
                    headerText.setTextSize(TypedValue.COMPLEX_UNIT_PX,activity.getResources().getDimension(R.dimen.new_text_size_micro));
                    headerText.setTextColor(activity.getResources().getColor(R.color.new_tag));
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    params.gravity = Gravity.CENTER;
                    headerText.setLayoutParams(params);
                    headerText.setId(R.id.tvText);
                    headerText.setText("评论 (ฅ´ω`ฅ)");
                    ((FrameLayout)convertView).addView(headerText);
                    break;
                case 5:
                    // Empty-comment row: a gray block at least 486 dp high with a fixed message
                    // centered in it.
                    convertView = new FrameLayout(activity);
                    ((FrameLayout)convertView).setMinimumHeight(ScreenUtils.dpToPx(486.00f));
                    ((FrameLayout)convertView).setBackgroundColor(activity
                            .getResources().getColor(R.color.new_bg_gray));
                    TextView emptyText = new TextView(activity);
                    emptyText.setTextSize(TypedValue.COMPLEX_UNIT_PX,activity.getResources().getDimension(R.dimen.new_text_size_micro));
                    emptyText.setTextColor(activity.getResources().getColor(R.color.new_tag));
                    FrameLayout.LayoutParams emptyTextParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    emptyTextParams.gravity = Gravity.CENTER;
                    emptyText.setLayoutParams(emptyTextParams);
                    emptyText.setId(R.id.tvText);
                    emptyText.setText("暂无评论呢  o(￣ヘ￣o＃)");
                    ((FrameLayout)convertView).addView(emptyText);
                    break;
            }
        }
        // The holder is fetched or created after the switch, so fresh and recycled rows are bound
        // the same way.
        ViewHolder viewHolder = getViewHolder(convertView,viewType);
        bindItem(viewHolder, detail, viewType);
        return convertView;
    }

    /**
     * viewType == 0:likerPanel
     * viewType == 1:feedComment
     * viewType == 2:imageView
     * viewType == 3:textView
     * viewType == 4:commentHeader
     * viewType == 5:commentEmpty
     */
    private static class ViewHolder {
        private CollapsibleTextView textView;
        private LinearLayout likerPanel;
        /**
         * Holds the comment avatar for type 1 and the feed image for type 2.
         */
        private ImageView avatar;
        private TextView nameView;
        private TextView timeView;
        private TextView contentView;

        /**
         * id is the view type. For type 0 the row itself is the liker panel. Types 4 and 5 leave
         * every field null because they are never bound.
         */
        public ViewHolder(View convertView, int id) {
                switch (id) {
                    case 0:
                        likerPanel = (LinearLayout) convertView;
                        break;
                    case 1:
                        avatar =  (ImageView) convertView.findViewById(R.id.ivAvatar);
                        nameView = (TextView) convertView.findViewById(R.id.tvName);
                        timeView = (TextView) convertView.findViewById(R.id.tvTime);
                        contentView = (TextView) convertView.findViewById(R.id.tvContent);
                        break;
                    case 2:
                        avatar = (ImageView) convertView.findViewById(R.id.imageView);
                        break;
                    case 3:
                        textView = (CollapsibleTextView) convertView.findViewById(R.id.tvText);
                }
        }

    }
}
