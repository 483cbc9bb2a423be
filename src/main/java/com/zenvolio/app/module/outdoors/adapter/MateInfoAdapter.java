/*
 * Binds a list of MateInfo records to reusable list rows and wires each row's buttons. setMates
 * swaps the backing list and refreshes; getView inflates or reuses a row, gets its cached views
 * from a ViewHolder kept as the row's tag, and then fills in tags, text, images, like state, like
 * avatars and an interest badge. A like tap goes through praise, which sends a request. On success
 * it changes the record in place and calls notifyDataSetChanged, so the next getView redraws the
 * row from the new fields. shareAsCard turns one record into a share card, and the two inner
 * listeners handle taps on the like-avatar strip. tagNames is one adapter-wide scratch list that
 * each getView call clears before use.
 */
package com.zenvolio.app.module.outdoors.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app.module.outdoors.fragment.MateListFragment;
import com.zenvolio.app.network.restful.api.request.outdoors.MateInfo;
import com.zenvolio.app3023.R;
import com.zenvolio.core.activity.BaseActivity2;
import com.zenvolio.core.activity.ComCommentActivity;
import com.zenvolio.core.activity.CommonLikeActivity;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.bean.CommonCard;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.DateUtil2;
import com.zenvolio.core.util.InterestUtil;
import com.zenvolio.core.util.PendingStore;
import com.zenvolio.core.util.RoleCreator;
import com.zenvolio.core.util.ScreenUtils;
import com.zenvolio.core.util.TimeUtils;
import com.zenvolio.core.util.BroadcastSender;
import com.zenvolio.core.util.anim.FlyAnimator;
import com.zenvolio.core.role.RoleIntentFactory;
import com.zenvolio.core.share.CardShareDialogFactory;
import com.zenvolio.core.image.glide.transform.GlideCircleTransform;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.ApiResponse;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.network.restful.api.request.account.UserRole;
import com.zenvolio.core.network.restful.api.request.feed.ComnPraiseParam;
import com.zenvolio.core.view.CircleImageView;
import com.zenvolio.core.view.tag.TagListView;
import com.zenvolio.emojilibrary.view.EmojiconTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class MateInfoAdapter extends BaseAdapter {
    /**
     * Stays null until setMates is called, and getCount reports zero rows until then.
     */
    private List<MateInfo> mates;
    private LayoutInflater inflater;
    private TitleBarActivity activity;
    /**
     * Used as the Glide lifecycle owner for row images, and praise reaches host.activity through
     * it for the current interest id.
     */
    private MateListFragment host;
    /**
     * Created on the first successful follow and reused for later ones.
     */
    private FlyAnimator flyAnimator;
    /**
     * Shared by every getView call and refilled for each row, so it holds only the row being
     * bound.
     */
    private List<String> tagNames;

    public MateInfoAdapter(TitleBarActivity activity,MateListFragment host) {
        this.host = host;
        inflater = LayoutInflater.from(activity);
        this.activity = activity;
        tagNames = new ArrayList<>();
    }



    /**
     * Looks up a row's child views once, when the row is inflated, so a recycled row needs no more
     * findViewById calls.
     */
    public class ViewHolder {
        public final View rootView;
        public final ImageView cover;
        public final EmojiconTextView title;
        public final CircleImageView avatar;
        public final TextView date;
        public final TextView address;
        public final TextView leaderName;
        public final TextView digg;
        public final TextView repost;
        public final TextView comment;
        public final LinearLayout diggList;
        public TagListView tagView;
        public TextView worldTag;
        public TextView createTime;
        public LinearLayout tagContainer;
        public TextView userLabel;

        public ViewHolder(View v) {
            cover = (ImageView) v.findViewById(R.id.pack_img);
            title = (EmojiconTextView) v.findViewById(R.id.pack_title);
            avatar = (CircleImageView) v.findViewById(R.id.avatar);
            date = (TextView) v.findViewById(R.id.pack_time);
            address = (TextView) v.findViewById(R.id.pack_address);
            leaderName = (TextView) v.findViewById(R.id.user_name);
            tagView = (TagListView) v.findViewById(R.id.tagview);
            digg = (TextView) v.findViewById(R.id.tvDigg);
            diggList = (LinearLayout) v.findViewById(R.id.llDiggList);
            repost = (TextView) v.findViewById(R.id.tvRepost);
            comment = (TextView) v.findViewById(R.id.tvComment);
            worldTag = (TextView)v.findViewById(R.id.tv_world_tag);
            createTime = (TextView)v.findViewById(R.id.creatTimeTv);
            tagContainer = (LinearLayout)v.findViewById(R.id.ll_tag);
            userLabel = (TextView)v.findViewById(R.id.tv_user_label);

            // getView's reuse branch casts convertView.getTag() back to ViewHolder, so the tag
            // must be set here.
            v.setTag(this);

            rootView = v;
        }
    }

    /**
     * The list is kept by reference, and notifyDataSetChanged makes the list view ask for counts
     * and rows again.
     */
    public void setMates(List<MateInfo> mates) {
        this.mates = mates;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mates != null ? mates.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mates.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids change when items move or are removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            convertView = inflater.inflate(
                    R.layout.list_item_meeting_info, parent, false);
            vh = new ViewHolder(convertView);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        final MateInfo mate = mates.get(position);
        // A recycled row still holds the previous record's tags, so it is cleared first, or tags
        // would pile up.
        vh.tagView.clearTag();
        tagNames.clear();

        vh.tagView.setDeleteMode(true);
        if (!TextUtils.isEmpty(mate.getTags())) {
            // Tags come as one comma-separated string, so "a#x,b#y" gives two names, and below
            // only the text before the first '#' is shown ("a" and "b").
            String[] names = mate.getTags().split(",");
            if (names.length > 0) {
                Collections.addAll(tagNames, names);
            }
        }

        if (tagNames.size() > 0) {
            vh.tagContainer.setVisibility(View.VISIBLE);
            // One index per tag is handed to createTag together with that tag's name.
            int[] indexes = InterestUtil.randomIndexes(tagNames.size());

            for (int i = 0; i < tagNames.size(); i++) {
                vh.tagView.addTag(InterestUtil.createTag(tagNames.get(i).split("#")[0], indexes[i],activity));
            }
        }else {
            // Rows without tags hide the whole container, not just the empty TagListView.
            vh.tagContainer.setVisibility(View.GONE);
        }

        vh.title.setText(mate.getTitle());
        // The start time goes through normalizeTime before it is formatted; shareAsCard uses the
        // same chain, so the row and the card show the same text.
        vh.date.setText(DateUtil2.formatDate(CommonUtils.normalizeTime(mate.getStartTime())));
        vh.address.setText(mate.getAddress());
        vh.leaderName.setText(mate.getLeaderName());
        // The poster is requested at screen width by half the screen width, e.g. 1080×540 on a
        // 1080-pixel-wide screen, and then center-cropped.
        Glide.with(host)
                .load(CommonUtils.resizeUrl(mate.getPoster(),ScreenUtils.getScreenWidth(),(int)( ScreenUtils.getScreenWidth() * 0.5)))
                .placeholder(R.color.default_img)
                .centerCrop()
                .into(vh.cover);
        // The leader's head image is requested at 33×33 and cropped to a circle.
        Glide.with(host)
                .load(CommonUtils.resizeUrl(mate.getLeaderHead(),33.0f,33.0f))
                .placeholder(R.drawable.placeholder_avatar126)
                .transform(new GlideCircleTransform(activity))
                .into(vh.avatar);

        // On an unliked record, praise runs only when checkLogin returns false; on a liked one,
        // the listener is removed so a recycled row cannot keep a like action.
        if (!mate.isPraise()) {
            vh.digg.setSelected(false);

            vh.digg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!PendingStore.checkLogin(activity))
                        praise(mate);
                }
            });
        } else {
            vh.digg.setSelected(true);
            vh.digg.setOnClickListener(null);
        }

        // Shows the like count, or a fixed word when the count is zero.
        vh.digg.setText(mate.getPraiseNum()==0?"喜欢":String.valueOf(mate.getPraiseNum()));

        // The id and the type "mate" are joined into the like-list key "mate_<id>" for the strip's
        // last slot.
        fillAvatars(mate.getPraises(),vh.diggList,String.valueOf(mate.getId()),"mate");

        vh.repost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareAsCard(mate, activity);
            }
        });

        // Shows the comment count, or a fixed word when there are none.
        if (mate.getCommentNum() > 0) {
            vh.comment.setText(String.valueOf(mate.getCommentNum()));
        } else {
            vh.comment.setText("评论");
        }

        // Opens the comment screen with the title, the id as a string and a load_type of 2, only
        // when checkLogin returns false.
        vh.comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!PendingStore.checkLogin(activity)) {
                    Intent intent = new Intent(activity, ComCommentActivity.class);
                    intent.putExtra("extra_title", mate.getTitle());
                    intent.putExtra("id", String.valueOf(mate.getId()));
                    intent.putExtra("load_type", 2);
                    activity.startActivity(intent);
                }
            }
        });


        // Opens the leader's role page only when the activity's interest matches the record's iid,
        // or when CommonUtils.getInterestRole is not 1000L; in every other case the tap does
        // nothing.
        vh.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mate == null)
                    return;
                if (activity.getInterestId2() == mate.getIid() || CommonUtils.getInterestRole((Context) activity) != 1000L) {
                    Intent intent = RoleIntentFactory.createRoleIntent(activity, mate.getLeaderRid());
                    activity.startActivity(intent);
                }
            }
        });
        // The badge shows only when the activity's interest id is 1000L and differs from the
        // record's iid; otherwise it is hidden.
        if(activity.getInterestId2()==1000L&&activity.getInterestId2()!=mate.getIid()){
            vh.worldTag.setVisibility(View.VISIBLE);
            Drawable drawable;
            // With no role found for the record's iid, the badge offers to follow; with a role, it
            // shows the "from" style and does nothing when tapped.
            if(AppApplication.findUserRole(mate.getIid())==null){
                vh.worldTag.setBackgroundResource(R.drawable.world_tag_add_bg_shape);
                vh.worldTag.setText("关注‘"+ mate.getIname()+"’");
                vh.worldTag.setTextColor(activity.getResources().getColor(R.color.world_tag));
                drawable = activity.getResources().getDrawable(R.drawable.btn_add);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());

                vh.worldTag.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // On status 0 it refreshes the activity, sends the join broadcast, redraws
                        // the list and plays a fly animation starting from the tapped badge; other
                        // statuses change nothing here.
                        RoleCreator.createRoleIfAbsent(activity, mate.getIid(), new RoleCreator.RoleCallback() {
                            @Override
                            public void onResult(int status, List<UserRole> roles) {
                                if (status == 0) {
                                    activity.updateOtherWorldMsg();
                                    BroadcastSender.sendJoinWorld();
                                    notifyDataSetChanged();
                                    // The badge's window position is read when the callback runs,
                                    // so the animation starts wherever the view is at that moment.
                                    int[] location = new int[2];
                                    v.getLocationInWindow(location);
                                    if (flyAnimator == null)
                                        flyAnimator = new FlyAnimator(activity);
                                    flyAnimator.fly(activity.getResources().getDrawable(R.drawable.ic_video_record_time), location, null, ScreenUtils.dpToPx(20.0f));
                                }
                            }
                        });
                    }
                });
            }else {
                vh.worldTag.setBackgroundResource(R.drawable.world_tag_added_bg_shape);
                vh.worldTag.setTextColor(activity.getResources().getColor(R.color.white));
                vh.worldTag.setText("来自‘" + mate.getIname() + "’");
                drawable = activity.getResources().getDrawable(R.drawable.btn_source);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                // Cleared so that a recycled row does not keep the follow action from an earlier
                // binding.
                vh.worldTag.setOnClickListener(null);
            }
            // setCompoundDrawables draws only within the bounds set earlier, which is why both
            // branches call setBounds first.
            vh.worldTag.setCompoundDrawables(drawable, null, null, null);
        }else {
            vh.worldTag.setVisibility(View.GONE);
        }
        vh.createTime.setText(TimeUtils.formatDateTime(mate.getCreateTime()));
        // An empty or null label hides the view, so a recycled row shows no stale label.
        if (TextUtils.isEmpty(mate.getLabel()))
            vh.userLabel.setVisibility(View.GONE);
        else {
            vh.userLabel.setVisibility(View.VISIBLE);
            vh.userLabel.setText(mate.getLabel());
        }

        return convertView;
    }

    /**
     * Child 0 of llAvatars is skipped (j + 1), so the strip has getChildCount() - 1 avatar slots.
     * Example with 6 children, giving slots 0–4: with 3 users, slots 0–2 show users and slots 3–4
     * become INVISIBLE, which keeps the spacing; with 7 users, slots 0–3 show users 0–3 and slot 4
     * opens the like list.
     */
    private void fillAvatars(List<UserRole> users, LinearLayout llAvatars, final String currentId, final String type) {
        if (users != null && users.size() > 0) {
            llAvatars.setVisibility(View.VISIBLE);
            for (int j = 0; j < llAvatars.getChildCount() - 1; j++) {
                ImageView ivAvatar = (ImageView) llAvatars.getChildAt(j + 1);
                if (j < users.size()) {
                    ivAvatar.setVisibility(View.VISIBLE);
                    // the last slot opens the full like list instead of one profile
                    if (j == llAvatars.getChildCount() - 2) {
                        ivAvatar.setOnClickListener(new LikeListClickListener(type + "_" + currentId));
                    } else {
                        UserRole user = users.get(j);
                        ivAvatar.setTag(user.getId());
                        ivAvatar.setOnClickListener(new AvatarClickListener(user));
                        // Each liker's image is requested at 30.34×30.34, with the activity as the
                        // Glide owner, and cropped to a circle.
                        Glide.with((Activity) activity)
                                .load(CommonUtils.resizeUrl(user.getImgPath(), 30.34f, 30.34f))
                                .placeholder(R.drawable.placeholder_avatar108)
                                .transform(new GlideCircleTransform(activity))
                                .into(ivAvatar);
                    }

                } else {
                    ivAvatar.setVisibility(View.INVISIBLE);
                }

            }
        } else {
            // A null or empty praise list hides the whole strip.
            llAvatars.setVisibility(View.GONE);
        }
    }

    /**
     * The role the user holds in the activity's current interest supplies the request's iid and
     * rid, and the target key is "mate_<id>".
     */
    private void praise(final MateInfo mateInfo) {
        ComnPraiseParam param = new ComnPraiseParam(AppApplication.getAccessToken());
        param.setApiIid(AppApplication.getUserRoleByInterestId(host.activity.getInterestId2()).getInterestId());
        param.setApiRid(AppApplication.getUserRoleByInterestId(host.activity.getInterestId2()).getId());
        param.setApiKeyPoint("mate_" + mateInfo.getId());
        ApiRequest request = new ApiRequest(param, new MyResponseListener(activity) {
            public void handleResponse(ApiResponse response) {
                // super.onResponse runs before the success check, so the base listener sees every
                // response.
                super.onResponse(response);
                if (response.isSuccess()) {
                    // Marking the record praised, prepending the user's role (and creating the
                    // list if it is null) and raising the count lets the redraw show the liked
                    // state, a removed listener and the new avatar first.
                    mateInfo.setPraise(true);

                    UserRole user = AppApplication.getUserRoleByInterestId(host.activity.getInterestId2());
                    if (mateInfo.getPraises() == null) {
                        mateInfo.setPraises(new ArrayList<UserRole>());
                    }
                    mateInfo.getPraises().add(0, user);
                    mateInfo.setPraiseNum(mateInfo.getPraiseNum() + 1);
                    notifyDataSetChanged();
                    CommonUtils.showToast(activity, "点赞成功");
                }
            }

            @Override
            public void onResponse(Object response) {
                // Casts the raw response and hands it to handleResponse.
                handleResponse((ApiResponse) response);

            }
        }, new MyResponseErrorListener(activity));

        // The request goes out through the activity; failures go to MyResponseErrorListener and
        // leave the record unchanged.
        activity.sendRequest(request);

    }
    /**
     * Builds a card of type 10 from the title, a start-time description and the poster, with a
     * JSON click payload. context is cast to BaseActivity2, so it has to be one.
     */
    public static void shareAsCard(MateInfo meeting, Context context) {

        CommonCard card = new CommonCard();
        card.setCardType(10);
        card.setCardTitle(meeting.getTitle());
        StringBuilder sb = new StringBuilder();

        sb.append("开始时间: ")
                .append(DateUtil2.formatDate(CommonUtils.normalizeTime(meeting.getStartTime())));
        card.setCardDescr(sb.toString());
        card.setCardImage(meeting.getPoster());

        JSONObject actionExtra = new JSONObject();

        // If a put throws, the exception is printed and the card is still shared with whatever
        // keys were added before it.
        try {
            actionExtra.put("id", meeting.getId());
            actionExtra.put("leaderRid", meeting.getLeaderRid());
            actionExtra.put("name", meeting.getLeaderName());
            actionExtra.put("leaderImgUrl", meeting.getLeaderHead());
            actionExtra.put("time", DateUtil2.formatDate(CommonUtils.normalizeTime(meeting.getStartTime())));
            actionExtra.put("address", meeting.getAddress());
        } catch (Exception e) {
            e.printStackTrace();
        }
        card.setCardClick(actionExtra.toString());

        CardShareDialogFactory.create().showShareDialog((BaseActivity2) context, card, true);
    }
    /**
     * Applies the same rule as the row's avatar tap, but uses the liker's interest id and role id.
     */
    class AvatarClickListener implements View.OnClickListener {

        private UserRole user;

        public AvatarClickListener(UserRole user) {
            this.user = user;
        }

        @Override
        public void onClick(View v) {
            if (user == null)
                return;
            if (activity.getInterestId2() == user.getInterestId() || CommonUtils.getInterestRole((Context) activity) != 1000L) {
                Intent intent = RoleIntentFactory.createRoleIntent(activity, user.getId());
                activity.startActivity(intent);
            }
        }
    }
    /**
     * url holds the like-list key built in fillAvatars, e.g. "mate_42", which
     * CommonLikeActivity.newIntent receives.
     */
    class LikeListClickListener implements View.OnClickListener {

        String url;

        public LikeListClickListener(String url) {
            this.url = url;
        }

        @Override
        public void onClick(View v) {
            // The like list opens only when checkLogin returns false.
            if(!PendingStore.checkLogin(activity)) {
                Intent intent = CommonLikeActivity.newIntent(activity, url);
                activity.startActivity(intent);
            }
        }
    }
}
