/*
 * Builds the rows of a profile screen in a RecyclerView and wires each row's taps to the screens
 * it opens. Position 0 is always a head row showing avatar, name, signature, counts and VIP days
 * from the RolesProfileResponse given to setRoles. When enabled, an order row follows, then a
 * merchant-order row if hasHeader, then one row per ProfileConfig that parseConfigs read from
 * JSON. When disabled, the second row hosts a UserInfoFragment instead. getItemCount writes
 * headerCount, and LineHolder reads it to map a position to a config; the head bind writes
 * headHeight, and the user-info row reads it to size itself. setFragmentManager must be called
 * before the user-info row binds.
 */
package com.zenvolio.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zenvolio.app.activity.FeedCommentListActivity;
import com.zenvolio.app.activity.qc.QcImageActivity;
import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app.module.base.account.activity.CertificationAccountActivity;
import com.zenvolio.app.module.base.integral.activity.PayIntegralActivity;
import com.zenvolio.app.module.base.integral.activity.SetCoinNumActivity;
import com.zenvolio.app.module.base.integral.activity.SignInActivity;
import com.zenvolio.app.module.base.integral.activity.VipActivity;
import com.zenvolio.app.module.base.video.activity.BuyChargeVideoListActvity;
import com.zenvolio.app.module.base.video.activity.FollowChargeVideoActivity;
import com.zenvolio.app.module.outdoors.activity.JoinedActivitiesActivity;
import com.zenvolio.app.module.outdoors.activity.MyNotesActivity;
import com.zenvolio.app.module.outdoors.activity.OutDoorsAccountActivity;
import com.zenvolio.app.module.outdoors.activity.OutdoorOrderPageActivity;
import com.zenvolio.app.module.shopping.activity.CouponsListActivity;
import com.zenvolio.app.network.restful.api.request.profile.RolesProfileResponse;
import com.zenvolio.app.util.BarcodeLauncher;
import com.zenvolio.app.util.GsonUtils;
import com.zenvolio.app.util.ScreenUtils;
import com.zenvolio.app3023.R;
import com.zenvolio.core.activity.BaseActivity2;
import com.zenvolio.core.activity.H5Activity;
import com.zenvolio.core.activity.TagsEditActivity;
import com.zenvolio.core.activity.shop.MerOrderListActivity;
import com.zenvolio.core.activity.shop.OrderListActivity;
import com.zenvolio.core.activity.shop.RefundListActivity;
import com.zenvolio.core.bean.ProfileConfig;
import com.zenvolio.core.circle.activity.CircleListActivity;
import com.zenvolio.core.collect.activity.FavoriteActivity;
import com.zenvolio.core.contacts.activity.FansListActivity;
import com.zenvolio.core.contacts.activity.FollowerListActivity;
import com.zenvolio.core.contacts.activity.UserInfoEditActivity;
import com.zenvolio.core.database.handler.RemarksHandler;
import com.zenvolio.core.feed.activity.FeedListActivity;
import com.zenvolio.core.fragment.BaseFragment;
import com.zenvolio.core.image.glide.transform.GlideCircleTransform;
import com.zenvolio.core.network.restful.api.request.account.UserRole;
import com.zenvolio.core.video.activity.MyPublishVideoActivity;
import com.zenvolio.emojilibrary.view.EmojiconTextView;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * View type codes used throughout: 1 head, 2 config line, 3 buyer orders, 4 merchant orders, 5
 * embedded user info.
 */
public class ProfileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater inflater;
    /**
     * Glide loads are tied to this fragment's lifecycle, and editor and contact lists are started
     * through it so their results come back to it.
     */
    private BaseFragment hostFragment;
    private boolean hasHeader = false;
    /**
     * Stays null until setRoles; the head row and several item clicks check it before reading.
     */
    private RolesProfileResponse rolesProfile;
    private long roleId;
    /**
     * Null until parseConfigs runs; while null, getItemCount shows no config lines.
     */
    private List<ProfileConfig> configs;
    /**
     * Assigned by the UserInfoHolder constructor, so it always refers to the fragment of the
     * newest user-info holder.
     */
    private UserInfoFragment userInfoFragment;
    /**
     * True when the profile being shown is someone else's. This switches avatar, signature and
     * remark behaviour in the head row.
     */
    private boolean otherPeople;
    /**
     * Chooses between the config-driven layout (true) and the head plus user-info layout (false).
     */
    private boolean enabled = false;
    private int headerCount = 0;
    /**
     * Measured pixel height of the head row, or 0 until the head has been bound once.
     */
    private int headHeight = 0;
    private FragmentManager fragmentManager;
    private BaseActivity2 activity;

    /**
     * The activity is read from hostFragment's activity field at construction time, so the
     * fragment must already hold it; the inflater is bound to that activity.
     */
    public ProfileAdapter(BaseFragment hostFragment, long roleId, boolean hasHeader, boolean enabled) {
        this.hostFragment = hostFragment;
        this.activity = hostFragment.activity;
        inflater = LayoutInflater.from(activity);
        this.roleId = roleId;
        this.hasHeader = hasHeader;
        this.enabled = enabled;
    }

    @Override
    public int getItemCount() {
        // headerCount is the number of fixed rows in front of the config lines
        if (configs == null || !enabled) {
            headerCount = 0;
            return 2;
        }
        // Example: hasHeader with 4 configs gives 3 + 4 = 7 rows, and positions 3 to 6 show
        // configs 0 to 3.
        if (hasHeader) {
            headerCount = 3;
            return configs.size() + headerCount;
        }
        headerCount = 2;
        return configs.size() + headerCount;
    }

    @Override
    public int getItemViewType(int position) {
        if (enabled) {
            if (hasHeader) {
                if (position == 0) {
                    return 1;
                } else if (position == 1) {
                    return 3;
                } else if (position == 2) {
                    return 4;
                }
                return 2;
            }
            if (position == 0) {
                return 1;
            } else if (position == 1) {
                return 3;
            }
            return 2;
        }
        if (position == 0) {
            return 1;
        }
        return 5;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == 1) {
            View view = inflater.inflate(R.layout.hold_profile_head, parent, false);
            holder = new HeadHolder(view);
        } else if (viewType == 2) {
            View view = inflater.inflate(R.layout.hold_profile_line_type, parent, false);
            holder = new LineHolder(view);
        } else if (viewType == 3) {
            View view = inflater.inflate(R.layout.item_profile_order, parent, false);
            holder = new OrderHolder(view);
        } else if (viewType == 4) {
            View view = inflater.inflate(R.layout.item_profile_mer_order, parent, false);
            holder = new MerOrderHolder(view);
        } else if (viewType == 5) {
            View view = inflater.inflate(R.layout.item_profile_user_info, parent, false);
            holder = new UserInfoHolder(view);
        }
        return holder;
    }

    /**
     * Used by the user-info row to add UserInfoFragment. If it is still null when that row binds,
     * beginTransaction throws a NullPointerException.
     */
    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeadHolder) {
            // Measures with size 0 in both specs, which is an unspecified spec. The measure runs
            // after binding, so the height reflects this bind's text.
            ((HeadHolder) holder).bindProfile();
            holder.itemView.measure(0, 0);
            // Stored so the user-info row can fill the rest of the screen below the head.
            headHeight = holder.itemView.getMeasuredHeight();
        } else if (holder instanceof LineHolder) {
            ((LineHolder) holder).bindLine(position);
        } else if (holder instanceof OrderHolder) {
            ((OrderHolder) holder).bindClicks();
        } else if (holder instanceof MerOrderHolder) {
            ((MerOrderHolder) holder).bindClicks();
        } else if (holder instanceof UserInfoHolder){
            // The height is the screen height minus the head height minus 55dp. Example: on a
            // 1920px screen with a 600px head, and 55dp converting to 165px, the row is 1155px. If
            // the head has not been measured yet, headHeight is 0 and only the 55dp is taken off.
            holder.itemView.getLayoutParams().height = ScreenUtils.getScreenHeight() - headHeight - ScreenUtils.dpToPx(55.0F);
            ((UserInfoHolder) holder).bindFragment();
        }
    }

    public void setRoles(RolesProfileResponse rolesProfile, boolean otherPeople) {
        this.rolesProfile = rolesProfile;
        this.otherPeople = otherPeople;
        // Only row 0 is rebound. The other rows read rolesProfile and otherPeople when they are
        // tapped, so they pick up the new values without a refresh.
        notifyItemChanged(0);
    }

    /**
     * Holds the head row's views. bindProfile fills them and sets click listeners on each bind,
     * replacing those from any earlier bind.
     */
    private class HeadHolder extends RecyclerView.ViewHolder {

        private EmojiconTextView nameTv;
        private TextView fansTv, pointTv, followersTv, feedsCountTv, signatureTv, labelTv, vipTimeTv;
        private ImageView avatarIv;
        private View fansLayout, followersLayout, feedsCountLayout;

        public HeadHolder(View v) {
            super(v);
            avatarIv = (ImageView) v.findViewById(R.id.avatarIv);
            nameTv = (EmojiconTextView) v.findViewById(R.id.nameTv);
            fansTv = (TextView) v.findViewById(R.id.fans);
            pointTv = (TextView) v.findViewById(R.id.point);
            followersTv = (TextView) v.findViewById(R.id.followers);
            feedsCountTv = (TextView) v.findViewById(R.id.feedsCountTv);
            signatureTv = (TextView) v.findViewById(R.id.signature);
            labelTv = (TextView) v.findViewById(R.id.tvLable);
            vipTimeTv = (TextView) v.findViewById(R.id.vipTime);
            fansLayout = v.findViewById(R.id.fansLL);
            followersLayout = v.findViewById(R.id.followersLL);
            feedsCountLayout = v.findViewById(R.id.feedsCountLL);

        }

        private void bindProfile() {
            // Before setRoles, the views keep whatever the layout or a previous bind left in them.
            if (rolesProfile == null) return;
            final String imgPath = rolesProfile.getRoles().getImgPath();
            final String nickname = rolesProfile.getRoles().getNickname();
            String signature = rolesProfile.getRoles().getSignature();
            String label = rolesProfile.getRoles().getLabel();
            // A non-empty label is shown here; an empty label hides the view.
            if (!TextUtils.isEmpty(label)) {
                labelTv.setText(label);
                labelTv.setVisibility(View.VISIBLE);
            } else {
                labelTv.setVisibility(View.GONE);
            }
            // The avatar URL is requested for a 60 by 60 size, then cropped into a circle, with a
            // placeholder shown while it loads.
            Glide.with(hostFragment).load(BarcodeLauncher.getImageUrl(imgPath, 60.0F, 60.0F)).diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.placeholder_me_avatar).centerCrop()
                    .bitmapTransform(new Transformation[]{new GlideCircleTransform(activity)}).into(avatarIv);
            // Looks up a remark for the viewed roleId, keyed by the current user's role in the
            // activity's interest. It replaces the nickname only when viewing someone else and the
            // remark is non-empty.
            String remark = RemarksHandler.getRemark2(AppApplication.getUserRole(activity.getInterestId2()).getId(), 1, roleId + "");
            if (otherPeople == true && !TextUtils.isEmpty(remark)) {
                nameTv.setText(remark);
            } else {
                nameTv.setText(nickname);
            }

            if (signature == null || signature.isEmpty()) {
                // With an empty or null signature, others see one fixed text and the owner sees
                // another. For the owner, tapping it opens the editor.
                if (otherPeople) {
                    signatureTv.setText("暂无签名");
                } else {
                    signatureTv.setText("编辑签名");
                }
            } else {
                signatureTv.setText(signature);
            }
            followersTv.setText(String.valueOf(rolesProfile.getDynamic().getFollowNum()));
            fansTv.setText(String.valueOf(rolesProfile.getDynamic().getFansNum()));
            pointTv.setText("禅修指数：" + rolesProfile.getRoles().getPoint());
            // Rounds the time left to whole days by truncating toward zero, then adds 1. Example:
            // 36 hours left gives 129,600,000 / 86,400,000 = 1, so 2 days. Expired 12 hours ago
            // gives 0 + 1 = 1. Expired 30 hours ago gives -1 + 1 = 0, which hides the view.
            int remainingDays = (int) ((rolesProfile.getRoles().getInvalidTime() - System.currentTimeMillis()) / (24 * 60 * 60 * 1000) + 1);
            if (remainingDays <= 0)
                vipTimeTv.setVisibility(View.GONE);
            vipTimeTv.setText("会员到期时间：" + remainingDays + "天");
            feedsCountTv.setText(String.valueOf(rolesProfile.getDynamic().getFeedNum()));
            // For another person, the avatar opens an image viewer with the sized URL and the raw
            // path. For the owner it opens the profile editor.
            avatarIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (otherPeople) {
                        BarcodeLauncher.showImage(activity, BarcodeLauncher.getImageUrl(imgPath, 60.0F, 60.0F), imgPath, true);
                    } else {
                        openEditor();
                    }
                }
            });
            signatureTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!otherPeople) {
                        openEditor();
                    }
                }
            });
            // Request codes 101, 102 and 107 come back separately to hostFragment's
            // onActivityResult.
            followersLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, FollowerListActivity.class);
                    intent.putExtra("role_id", roleId);
                    hostFragment.startActivityForResult(intent, 101);
                }
            });
            fansLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, FansListActivity.class);
                    intent.putExtra("role_id", roleId);
                    hostFragment.startActivityForResult(intent, 102);
                }
            });
            feedsCountLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The feed list is opened with type 1 for this roleId, titled with a fixed
                    // label and carrying the nickname.
                    Intent intent = new Intent(activity, FeedListActivity.class);
                    intent.putExtra("type", 1);
                    intent.putExtra("id", roleId);
                    intent.putExtra("name", nickname);
                    intent.putExtra("extra_title", "论坛");
                    activity.startActivity(intent);
                }
            });
            vipTimeTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.startActivity(new Intent(activity, VipActivity.class));
                }
            });

        }

        /**
         * Copies the current role's level, sex, nickname, signature and avatar path into the
         * editor. It is reached only from listeners that are set after bindProfile's null check,
         * so rolesProfile is non-null here.
         */
        private void openEditor() {
            Intent i = new Intent(activity, UserInfoEditActivity.class);
            i.putExtra("extra_level", rolesProfile.getRoles().getLevel());
            i.putExtra("extra_other_people", otherPeople);
            i.putExtra("extra_signature", rolesProfile.getRoles().getSignature());
            i.putExtra("user_sex", rolesProfile.getRoles().getSex());
            i.putExtra("user_name", rolesProfile.getRoles().getNickname());
            i.putExtra("extra_avatar_url", rolesProfile.getRoles().getImgPath());
            i.putExtra("role_id", roleId);
            hostFragment.startActivityForResult(i, 107);
        }
    }

    /**
     * Hosts UserInfoFragment in the fl_user_info container. Each new holder builds a fresh
     * fragment with roleId in its arguments.
     */
    private class UserInfoHolder extends RecyclerView.ViewHolder {

        FrameLayout userInfoLayout;

        public UserInfoHolder(View v) {
            super(v);
            userInfoLayout = (FrameLayout) v.findViewById(R.id.fl_user_info);
            userInfoFragment = new UserInfoFragment();
            Bundle data = new Bundle();
            data.putLong("roleId", roleId);
            userInfoFragment.setArguments(data);
        }

        void bindFragment() {
            // Skips the add when the fragment is already attached, so a rebind does not add a
            // second copy.
            if (!userInfoFragment.isAdded()) {
                fragmentManager.beginTransaction().add(R.id.fl_user_info, userInfoFragment).commit();
            }
        }

    }

    /**
     * One config line: a row of up to itemsLayout's child count cells, plus an optional divider
     * above or below.
     */
    private class LineHolder extends RecyclerView.ViewHolder {
        private LinearLayout itemsLayout;
        private View divider;

        public LineHolder(View v) {
            super(v);
            divider = v.findViewById(R.id.divider);
            itemsLayout = (LinearLayout) v.findViewById(R.id.itemsLL);

        }

        private void bindLine(int position) {
            // Config index is the position minus the fixed rows. Example: with hasHeader, position
            // 4 reads configs.get(1).
            ProfileConfig config = configs.get(position - headerCount);
            int lineType = config.getLineType();
            // The divider shows only when isGap returns exactly 1.
            divider.setVisibility(config.isGap() == 1 ? View.VISIBLE : View.GONE);
            // Hides every cell first, so a recycled holder that last showed a wider line does not
            // keep its extra cells.
            for (int i = 0; i < itemsLayout.getChildCount(); i++) {
                itemsLayout.getChildAt(i).setVisibility(View.GONE);
            }

            // lineType is the number of cells this line reserves; cells past the layout's child
            // count are skipped. Example: lineType 4 with 3 items shows cells 0 to 2, leaves cell
            // 3 invisible but taking space, and keeps the rest gone.
            for (int i = 0; i < lineType; i++) {
                if (itemsLayout.getChildCount() > i) {
                    TextView childView = (TextView) itemsLayout.getChildAt(i);
                    // A cell with no matching config item keeps its place but is made invisible.
                    if (config.getItems().size() > i) {
                        childView.setText(config.getItems().get(i).getTitle());
                        // An item type that ProfileType does not know maps to DEFAULT with icon 0,
                        // which sets no top drawable.
                        childView.setCompoundDrawablesWithIntrinsicBounds(0, ProfileType.fromCode(config.getItems().get(i).getType()).getIconRes(), 0, 0);
                        // Clicks are dispatched by the item's type code, which uses the same
                        // numbering as ProfileType.
                        childView.setOnClickListener(new ItemClickListener(config.getItems().get(i).getType()));
                    }
                    childView.setVisibility(config.getItems().size() > i ? View.VISIBLE : View.INVISIBLE);
                }
            }

        }
    }

    /**
     * Buyer order shortcuts: all, wait pay, wait ship, wait receive and refunds.
     */
    private class OrderHolder extends RecyclerView.ViewHolder {

        LinearLayout allOrderLayout ;
        TextView waitPayTv;
        TextView waitShipmentsTv;
        TextView waitReceiveTv;
        TextView refundTv;

        public OrderHolder(View view) {
            super(view);
            allOrderLayout = (LinearLayout) view.findViewById(R.id.ll_all_order);
            waitPayTv = (TextView) view.findViewById(R.id.tv_wait_pay);
            waitShipmentsTv = (TextView) view.findViewById(R.id.tv_wait_shipments);
            waitReceiveTv = (TextView) view.findViewById(R.id.tv_wait_receive);
            refundTv = (TextView) view.findViewById(R.id.tv_refund);
        }

        void bindClicks() {
            // One Intent is shared by all five listeners of this bind. Each click sets the class
            // again and, except for refunds, overwrites the "data" extra.
            final Intent intent = new Intent();
            allOrderLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    intent.setClass(activity, OrderListActivity.class);
                    // The data value picks the order filter: -1 for all, then 0, 1 and 2 for the
                    // three status shortcuts.
                    intent.putExtra("data", -1);
                    activity.startActivity(intent);
                }
            });

            waitPayTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    intent.setClass(activity,OrderListActivity.class);
                    intent.putExtra("data",0);
                    activity.startActivity(intent);
                }
            });

            waitShipmentsTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    intent.setClass(activity, OrderListActivity.class);
                    intent.putExtra("data", 1);
                    activity.startActivity(intent);
                }
            });

            waitReceiveTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    intent.setClass(activity, OrderListActivity.class);
                    intent.putExtra("data", 2);
                    activity.startActivity(intent);
                }
            });

            refundTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The refund list reuses the shared intent, so it carries any "data" extra
                    // left by an earlier click in this row.
                    intent.setClass(activity, RefundListActivity.class);
                    activity.startActivity(intent);
                }
            });
        }
    }

    /**
     * Merchant order shortcuts, all opening MerOrderListActivity with a different "data" value.
     */
    private class MerOrderHolder extends RecyclerView.ViewHolder {

        TextView waitShipmentsTv;
        TextView refundTv;
        LinearLayout allOrderLayout;

        MerOrderHolder(View view) {
            super(view);
            waitShipmentsTv = (TextView) view.findViewById(R.id.tv_wait_shipments);
            refundTv = (TextView) view.findViewById(R.id.tv_refund);
            allOrderLayout = (LinearLayout) view.findViewById(R.id.ll_all_order);
        }

        public void bindClicks () {
            // The class is fixed once per bind; each click only overwrites "data": 1 for
            // shipments, 6 for refunds, -1 for all.
            final Intent intent = new Intent(activity, MerOrderListActivity.class);

            waitShipmentsTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    intent.putExtra("data", 1);
                    activity.startActivity(intent);
                }
            });

            refundTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    intent.putExtra("data", 6);
                    activity.startActivity(intent);
                }
            });

            allOrderLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    intent.putExtra("data", -1);
                    activity.startActivity(intent);
                }
            });
        }
    }

    /**
     * Runs the action for one config item type code. Codes with no case, such as 15, 16 or 19 to
     * 21, do nothing.
     */
    private class ItemClickListener implements View.OnClickListener {

        private int type;

        public ItemClickListener(int type) {
            this.type = type;
        }

        @Override
        public void onClick(View v) {
            switch (type) {
                case 1:
                    if (rolesProfile != null && rolesProfile.getRoles() != null) {
                        UserRole roles = rolesProfile.getRoles();
                        // The joined-activities screen opens only when the role's interest has
                        // operate type 12; otherwise the tap does nothing.
                        if (roles.getInterest().getOperateType() == 12) {
                            Intent intent = JoinedActivitiesActivity.createIntent(activity,
                                    roles.getInterestId(), roles.getId(), roles.getUid(),
                                    rolesProfile.getRoles().getSex(), otherPeople);
                            activity.startActivity(intent);
                        }
                    }
                    break;
                case 2:
                    MyNotesActivity.launch(activity, roleId, otherPeople);
                    break;
                case 3:
                    // Declared inside the switch block, this variable stays in scope for every
                    // later case. Each of those cases assigns it before use.
                    Intent intent = new Intent(activity, FavoriteActivity.class);
                    activity.startActivity(intent);
                    break;
                case 4:
                    // The circle list gets a fixed title and the viewed roleId.
                    intent = new Intent(activity, CircleListActivity.class);
                    intent.putExtra("extra_title", "圈子");
                    intent.putExtra("id", roleId);
                    activity.startActivity(intent);
                    break;
                case 5:
                    if (rolesProfile != null && rolesProfile.getRoles() != null) {
                        intent = new Intent(activity, TagsEditActivity.class);
                        intent.putExtra("role_id", roleId);
                        // Reads the sex from rolesProfile with the same null check used by cases 1
                        // and 9.
                        intent.putExtra("role_sex", rolesProfile.getRoles().getSex());
                        activity.startActivity(intent);
                    }
                    break;
                case 6:
                    intent = new Intent(activity, OutdoorOrderPageActivity.class);
                    activity.startActivity(intent);
                    break;
                case 7:
                    // Coupons are loaded for the signed-in user's role in the activity's interest,
                    // not for the viewed roleId.
                    intent = CouponsListActivity.newIntent(activity, activity.getInterestId2(), AppApplication.getUserRole(activity.getInterestId2()).getId());
                    activity.startActivity(intent);
                    break;
                case 8:
                    intent = new Intent(activity, FeedCommentListActivity.class);
                    activity.startActivity(intent);
                    break;
                case 9:
                    if(rolesProfile != null && rolesProfile.getRoles() != null) {
                        UserRole roles = rolesProfile.getRoles();
                        // Passes the role's name, interest, id and avatar path to the QR image
                        // screen.
                        intent = new Intent(activity, QcImageActivity.class);
                        intent.putExtra("user_name", roles.getNickname());
                        intent.putExtra("extra_interest_name", roles.getInterestName());
                        intent.putExtra("extra_interest_id", roles.getInterestId());
                        intent.putExtra("role_id", roles.getId());
                        intent.putExtra("extra_image_path", roles.getImgPath());
                        activity.startActivity(intent);
                    }
                    break;
                case 10://会员
                    activity.startActivity(new Intent(activity, VipActivity.class));
                    break;
                case 11://积分
                    activity.startActivity(new Intent(activity, PayIntegralActivity.class));
                    break;
                case 12://账户
                    activity.startActivity(new Intent(activity, OutDoorsAccountActivity.class));
                    break;
                case 13://视频-关注
                    activity.startActivity(new Intent(activity, FollowChargeVideoActivity.class));
                    break;
                case 14://视频-购买
                    activity.startActivity(new Intent(activity, BuyChargeVideoListActvity.class));
                    break;
                case 17://视频-发布
                    activity.startActivity(new Intent(activity, MyPublishVideoActivity.class));
                    break;
                case 18:// 禅客认证
                    activity.startActivity(new Intent(activity, CertificationAccountActivity.class));
                    break;
                case 22:// 设置莲花
                    activity.startActivity(new Intent(activity, SetCoinNumActivity.class));
                    break;
                case 27:// 邀请
                    // Opens an H5 page whose URL ends with the signed-in user's role id as the
                    // invite code.
                    intent = new Intent();
                    intent.setClass(activity, H5Activity.class);
                    intent.putExtra("url", "http://m.app.example/invite.html?invitecode="+AppApplication.getUserRole(activity.getInterestId2()).getId());
                    activity.startActivity(intent);
                    break;
                case 23://禅客积分
                    activity.startActivity(new Intent(activity, SignInActivity.class));
                    break;
            }
        }
    }

    /**
     * Replaces configs with the parsed list but does not notify the adapter. Rows change only
     * after the caller refreshes, and getItemCount then recomputes headerCount.
     */
    public void parseConfigs(String content) {
        configs = GsonUtils.fromJson(content, new TypeToken<ArrayList<ProfileConfig>>() {
        }.getType());
    }

    /**
     * Maps an item type code to a title and an icon; the codes match the cases of
     * ItemClickListener. Only iconRes is read in this file.
     */
    public static enum ProfileType {
        DEFAULT(0, "", 0),
        ACTIVITY(1, "活动", R.drawable.icon_profile_act),
        NOTE(2, "手记", R.drawable.icon_profile_note),
        COLLECT(3, "收藏", R.drawable.icon_profile_collect),
        CLUB(4, "圈子", R.drawable.icon_profile_circle),
        TAGS(5, "兴趣点", R.drawable.icon_profile_poi),
        ORDER(6, "订单", R.drawable.icon_profile_order),
        COUPON(7, "优惠券", R.drawable.icon_profile_coupon),
        COMMENT(8, "评论", R.drawable.icon_profile_coment),
        QRCODE(9, "二维码", R.drawable.icon_profile_qrcode),
        VIP(10, "会员", R.drawable.icon_profile_vip),
        COIN(11, "积分", R.drawable.icon_profile_integration),
        ACCONT(12, "账户", R.drawable.icon_profile_integration),
        MY_FOLLOW_VIDEOS(13, "我关注的视频", R.drawable.icon_profile_attention),
        MY_BUY_VIDEOS(14, "我购买的视频", R.drawable.icon_profile_pay),
        MY_VIDEOS(17, "我购买的视频", R.drawable.icon_profile_release),
        CFN_ACCOUNT(18, "禅客认证", R.drawable.icon_profile_attestation),
        SET_COIN_NUM(22, "设置莲花数", R.drawable.icon_profile_set),
        ZEN_COIN(23, "禅客积分", R.drawable.icon_profile_integral),
        INVITE_COIN(27, "禅客积分", R.drawable.icon_profile_invite);

        private int code;
        private String title;
        private int iconRes;

        /**
         * The name parameter is stored as title.
         */
        private ProfileType(int code, String name, int iconRes) {
            this.code = code;
            this.title = name;
            this.iconRes = iconRes;
        }


        public int getIconRes() {
            return iconRes;
        }

        /**
         * Looks up the constant by its code through an explicit switch. Any code not listed,
         * including 0, returns DEFAULT, whose icon 0 leaves a cell without a drawable.
         */
        public static ProfileType fromCode(int code) {
            ProfileType type = DEFAULT;
            switch (code) {
                case 1:
                    type = ACTIVITY;
                    break;

                case 2:
                    type = NOTE;
                    break;

                case 3:
                    type = COLLECT;
                    break;
                case 4:
                    type = CLUB;
                    break;
                case 5:
                    type = TAGS;
                    break;
                case 6:
                    type = ORDER;
                    break;
                case 7:
                    type = COUPON;
                    break;
                case 8:
                    type = COMMENT;
                    break;
                case 9:
                    type = QRCODE;
                    break;
                case 10:
                    type = VIP;
                    break;
                case 11:
                    type = COIN;
                    break;
                case 12:
                    type = ACCONT;
                    break;
                case 13://视频-关注
                    type = MY_FOLLOW_VIDEOS;
                    break;
                case 14://视频-购买
                    type = MY_BUY_VIDEOS;
                    break;
                case 17://视频-发布
                    type = MY_VIDEOS;
                    break;
                case 18://禅客认证
                    type = CFN_ACCOUNT;
                    break;
                case 22://设置莲花数
                    type = SET_COIN_NUM;
                    break;
                case 23://禅客积分
                    type = ZEN_COIN;
                    break;
                case 27:
                    type = INVITE_COIN;
                    break;
            }
            return type;
        }
    }
}
