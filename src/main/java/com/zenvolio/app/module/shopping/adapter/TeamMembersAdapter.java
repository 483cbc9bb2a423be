/*
 * Lists team members, one list_item_team_members row each, with avatar, nickname, optional label,
 * total sales and order count. The mode given at construction is read only when a row's
 * MemberHolder is built, where mode 2 hides the right-hand view. bindView renders the figures
 * through HTML font spans and loads a circular avatar. It also makes the avatar open the member's
 * role page.
 */
package com.zenvolio.app.module.shopping.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenvolio.app.module.shopping.bean.BusinessUser;
import com.zenvolio.app3023.R;
import com.zenvolio.core.adapter.DataListAdapter;
import com.zenvolio.core.image.glide.transform.GlideCircleTransform;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.role.RoleIntentFactory;
import com.zenvolio.core.view.CircleImageView;

import java.util.List;

public class TeamMembersAdapter extends DataListAdapter<BusinessUser> {

    /**
     * Fixed for the adapter's lifetime, so the choice made when a row is built stays valid when
     * the row is recycled.
     */
    private int mode;
    /**
     * One circle transform shared by all avatar loads.
     */
    private GlideCircleTransform circleTransform;

    public TeamMembersAdapter(Activity activity, List<BusinessUser> data, int mode) {
        super(activity, data);
        this.mode = mode;
        circleTransform = new GlideCircleTransform(activity);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_team_members, parent, false);
            convertView.setTag(new MemberHolder(convertView));
        }
        bindView((MemberHolder) convertView.getTag(), position);
        return convertView;
    }

    /**
     * Wraps content in a font tag whose color attribute comes from an empty string, for
     * Html.fromHtml to render.
     */
    private String wrapFont(String content) {
        StringBuilder sb = new StringBuilder();
        sb.append("<font color=\"").append("")
                .append("\">").append(content).append("</font>");
        return sb.toString();
    }

    private void bindView(MemberHolder holder, int position) {
        final BusinessUser user = getItem(position);
        // Sales and order count each go through wrapFont and Html.fromHtml, so each figure is
        // shown as a styled span.
        String salen = "" + wrapFont("" + user.getTotalSales());
        holder.salesView.setText(Html.fromHtml(salen));
        String orderNum = "" + wrapFont(String.valueOf(user.getTotalSalesNum())) + "";
        holder.orderNumView.setText(Html.fromHtml(orderNum));

        Glide.with(context)
                .load(CommonUtils.getResizedImageUrl(user.getImg_path(), 46f, 46f))
                .placeholder(R.drawable.placeholder_avatar140)
                .bitmapTransform(circleTransform)
                .into(holder.avatarView);

        holder.nameView.setText(user.getNickname());

        // Set on each bind so a recycled row opens the role of the user it now shows, built from
        // that user's rid.
        holder.avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = RoleIntentFactory.createRoleIntent(context, user.getRid());
                context.startActivity(intent);
            }
        });

        // TextUtils.isEmpty treats null and empty the same way, so either one hides the label.
        if (TextUtils.isEmpty(user.getLabel())) {
            holder.labelView.setVisibility(View.GONE);
        } else {
            holder.labelView.setVisibility(View.VISIBLE);
            holder.labelView.setText(user.getLabel());
        }

        // Sex 1 shows the man badge, and any other value the woman badge.
        holder.avatarView.setDrawableRightBottomResource(user.getSex() == 1 ? R.drawable.user_man : R.drawable.user_woman);
    }

    class MemberHolder {
        CircleImageView avatarView;
        TextView nameView;
        TextView labelView;
        TextView orderNumView;
        TextView salesView;

        MemberHolder(View rootView) {
            avatarView = (CircleImageView) rootView.findViewById(R.id.iv_user_img);
            nameView = (TextView) rootView.findViewById(R.id.tv_user_name);
            orderNumView = (TextView) rootView.findViewById(R.id.tv_sale_order_num);
            salesView = (TextView) rootView.findViewById(R.id.tv_sales);
            labelView = (TextView) rootView.findViewById(R.id.tv_user_label);
            // Applied once, when the row is inflated; recycled rows keep it because mode never
            // changes.
            if (mode == 2) {
                rootView.findViewById(R.id.iv_right).setVisibility(View.GONE);
            }
        }
    }

}
