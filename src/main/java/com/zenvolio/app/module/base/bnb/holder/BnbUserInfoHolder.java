/*
 * Fills the host header of a stay's detail page with a round avatar, title, host name, signature
 * line and address, and adds two tap targets. bind sets all content from one BnbDetailBean. It
 * also installs fresh click listeners that capture that bean and the fragment, so a recycled
 * holder always acts on the item it was last bound to. The avatar opens the host's role page and
 * the location icon opens a map, each only when the bean carries the data it needs.
 */
package com.zenvolio.app.module.base.bnb.holder;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.zenvolio.app.module.base.bnb.bean.BnbDetailBean;
import com.zenvolio.app3023.R;
import com.zenvolio.core.activity.MapShowActivity;
import com.zenvolio.core.fragment.BaseFragment;
import com.zenvolio.core.image.glide.transform.GlideCircleTransform;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.role.RoleIntentFactory;
import com.zenvolio.core.view.CircleImageView;

public class BnbUserInfoHolder extends RecyclerView.ViewHolder {
    private CircleImageView avatarView;
    private TextView titleText;
    private TextView nameText;
    private TextView signatureText;
    private ImageView locationIcon;
    private TextView addressText;

    public BnbUserInfoHolder(View itemView) {
        super(itemView);

        avatarView = (CircleImageView) itemView.findViewById(R.id.avatar);
        titleText = (TextView) itemView.findViewById(R.id.bnb_title);
        nameText = (TextView) itemView.findViewById(R.id.user_name_tv);
        signatureText = (TextView) itemView.findViewById(R.id.user_signature);
        locationIcon = (ImageView) itemView.findViewById(R.id.locationIv);
        addressText = (TextView) itemView.findViewById(R.id.bnb_address);
    }

    public static RecyclerView.ViewHolder createHolder(LayoutInflater inflater, ViewGroup parent) {
        View itemView = inflater.inflate(R.layout.holder_bnb_userinfo, parent, false);
        return new BnbUserInfoHolder(itemView);
    }

    public void bind(final BnbDetailBean detail, final BaseFragment fragment) {
        // Glide is tied to the fragment's lifecycle; the URL is requested at a 33 by 33 size,
        // cropped to a circle, and a placeholder shows until it loads.
        Glide.with(fragment)
                .load(CommonUtils.getResizedImageUrl(detail.getHostImg(), 33.0F, 33.0F))
                .placeholder(R.drawable.placeholder_avatar126)
                .bitmapTransform(new Transformation[]{new GlideCircleTransform(fragment.getActivity())})
                .into(avatarView);
        titleText.setText(detail.getName());
        nameText.setText(detail.getHostName());
        signatureText.setText("掌柜签名：" + detail.getSlogan());
        // Every "|" is stripped from the displayed address, while the map intent below gets the
        // raw address with the separators kept.
        addressText.setText(detail.getAddress().replace("|", ""));

        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A host id of zero or less opens nothing.
                if (detail.getHostRid() > 0L) {
                    Intent intent = RoleIntentFactory.createRoleIntent(fragment.getActivity(), detail.getHostRid());
                    fragment.startActivity(intent);
                }
            }
        });

        locationIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both coordinates must be nonzero, so a bean with lat 30.5 and lng 0 opens no
                // map.
                if (detail.getLat() != 0 && detail.getLng() != 0) {
                    Intent intent = new Intent(fragment.getActivity(), MapShowActivity.class);
                    intent.putExtra("type", 1);
                    intent.putExtra("lat", detail.getLat());
                    intent.putExtra("lng", detail.getLng());
                    intent.putExtra("address", detail.getAddress());
                    fragment.startActivity(intent);
                }
            }
        });
    }
}
