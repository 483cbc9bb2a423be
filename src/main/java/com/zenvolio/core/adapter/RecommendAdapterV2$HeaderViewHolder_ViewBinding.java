/*
 * Fills the eighteen view fields of the profile header holder from its inflated layout and empties
 * them again on unbind. Each lookup is strict: findRequiredViewAsType throws if the id is absent
 * under source or the view there is not of the stated class, so the layout and these field types
 * must change together. The holder reads these fields only after this constructor has filled them.
 * After unbind every field is null and this binding keeps no target.
 */
package com.zenvolio.core.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenvolio.core.view.CircleImageView;
import com.zenvolio.emojilibrary.view.EmojiconTextView;

public class RecommendAdapterV2$HeaderViewHolder_ViewBinding<T extends RecommendAdapterV2.HeaderViewHolder> implements Unbinder {
    protected T target;

    /**
     * target is kept so that unbind clears the same holder. source is the root view that all ids
     * are searched under, normally the holder's item view.
     */
    public RecommendAdapterV2$HeaderViewHolder_ViewBinding(final T target, View source) {
        this.target = target;

        // The avatar, name and signature fields use the app's own view classes, so the layout must
        // declare exactly these types at those ids or the lookup throws.
        target.avatarIv = Utils.findRequiredViewAsType(source, com.zenvolio.core.ResourceIds.Id.avatarIv, "field 'avatarIv'", CircleImageView.class);
        target.nameTv = Utils.findRequiredViewAsType(source, com.zenvolio.core.ResourceIds.Id.nameTv, "field 'nameTv'", EmojiconTextView.class);
        target.tvLable = Utils.findRequiredViewAsType(source, com.zenvolio.core.ResourceIds.Id.tvLable, "field 'tvLable'", TextView.class);
        target.signature = Utils.findRequiredViewAsType(source, com.zenvolio.core.ResourceIds.Id.signature, "field 'signature'", EmojiconTextView.class);
        target.point = Utils.findRequiredViewAsType(source, com.zenvolio.core.ResourceIds.Id.point, "field 'point'", TextView.class);
        target.tvUserRange = Utils.findRequiredViewAsType(source, com.zenvolio.core.ResourceIds.Id.tv_user_range, "field 'tvUserRange'", TextView.class);
        target.tvUserJf = Utils.findRequiredViewAsType(source, com.zenvolio.core.ResourceIds.Id.tv_user_jf, "field 'tvUserJf'", TextView.class);
        target.tvUserLh = Utils.findRequiredViewAsType(source, com.zenvolio.core.ResourceIds.Id.tv_user_lh, "field 'tvUserLh'", TextView.class);
        // Rows such as llUserJf, fansLL, followersLL and feedsCountLL are bound as LinearLayout.
        // The holder toggles their visibility or attaches click listeners to them instead of
        // setting text.
        target.llUserJf = Utils.findRequiredViewAsType(source, com.zenvolio.core.ResourceIds.Id.ll_user_jf, "field 'llUserJf'", LinearLayout.class);
        target.tvCkTime = Utils.findRequiredViewAsType(source, com.zenvolio.core.ResourceIds.Id.tv_ck_time, "field 'tvCkTime'", TextView.class);
        target.vipTime = Utils.findRequiredViewAsType(source, com.zenvolio.core.ResourceIds.Id.vipTime, "field 'vipTime'", TextView.class);
        target.topPanel = Utils.findRequiredViewAsType(source, com.zenvolio.core.ResourceIds.Id.topPanel, "field 'topPanel'", LinearLayout.class);
        target.fans = Utils.findRequiredViewAsType(source, com.zenvolio.core.ResourceIds.Id.fans, "field 'fans'", TextView.class);
        target.fansLL = Utils.findRequiredViewAsType(source, com.zenvolio.core.ResourceIds.Id.fansLL, "field 'fansLL'", LinearLayout.class);
        target.followers = Utils.findRequiredViewAsType(source, com.zenvolio.core.ResourceIds.Id.followers, "field 'followers'", TextView.class);
        target.followersLL = Utils.findRequiredViewAsType(source, com.zenvolio.core.ResourceIds.Id.followersLL, "field 'followersLL'", LinearLayout.class);
        target.feedsCountTv = Utils.findRequiredViewAsType(source, com.zenvolio.core.ResourceIds.Id.feedsCountTv, "field 'feedsCountTv'", TextView.class);
        target.feedsCountLL = Utils.findRequiredViewAsType(source, com.zenvolio.core.ResourceIds.Id.feedsCountLL, "field 'feedsCountLL'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // Guards against a double unbind: once target is null, the holder's fields have already
        // been cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // Clearing every field drops the holder's references to the view tree. A later bindData
        // call would then fail on a null view.
        target.avatarIv = null;
        target.nameTv = null;
        target.tvLable = null;
        target.signature = null;
        target.point = null;
        target.tvUserRange = null;
        target.tvUserJf = null;
        target.tvUserLh = null;
        target.llUserJf = null;
        target.tvCkTime = null;
        target.vipTime = null;
        target.topPanel = null;
        target.fans = null;
        target.fansLL = null;
        target.followers = null;
        target.followersLL = null;
        target.feedsCountTv = null;
        target.feedsCountLL = null;

        // Dropping target last marks this binding as spent, which the check above relies on.
        this.target = null;
    }
}
