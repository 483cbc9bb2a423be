/*
 * Shows a horizontal row of circular user avatars sized from dimension resources. setUser builds
 * the row of ImageViews once, on the first call that finds no children, fitting as many slots as
 * the measured width allows, and reuses those slots on every later call. Each slot up to the list
 * size gets an avatar loaded by Glide from a resized image URL, and leftover slots are hidden with
 * GONE.
 */
package com.zenvolio.core.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.zenvolio.core.ResourceIds;
import com.zenvolio.core.image.glide.transform.GlideCircleTransform;
import com.zenvolio.core.network.restful.api.request.account.UserRole;
import com.zenvolio.core.util.CommonUtils;

import java.util.List;

public class WatchVideoUserListView extends LinearLayout {

    /**
     * Pixel sizes read once in init; imageWidth is used for both sides of each avatar, and
     * marginWidth is applied on the left and on the right of each one.
     */
    private int imageWidth, marginWidth;

    public WatchVideoUserListView(Context context) {
        super(context);
        init();
    }

    public WatchVideoUserListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WatchVideoUserListView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public WatchVideoUserListView(Context context, AttributeSet attrs,
            int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        this.setOrientation(HORIZONTAL);
        this.imageWidth = getResources().getDimensionPixelOffset(ResourceIds.Dimens.watch_video_image);
        this.marginWidth = getResources().getDimensionPixelOffset(ResourceIds.Dimens.watch_video_image_margin);
    }

    public void setUser(List<UserRole> list) {
        // Slots are created only while the view has none. If it has not been measured yet its
        // width is 0, so no slots are added and the next call tries again.
        if (this.getChildCount() <= 0) {
            int visibleChildCount = getVisibleChildCount(this.getMeasuredWidth());
            LayoutParams params = getChildLayoutParams();
            for (int i = 0; i < visibleChildCount; i++) {
                this.addView(new ImageView(this.getContext()), params);
            }
        }

        int dataSize = list == null ? 0 : list.size();
        // Users beyond the slot count are not shown; with a null or empty list every slot is
        // hidden.
        for (int i = 0; i < getChildCount(); i++) {
            ImageView imageView = (ImageView) this.getChildAt(i);
            if (i < dataSize) {
                UserRole userRole = list.get(i);
                imageView.setVisibility(View.VISIBLE);
                Glide.with(this.getContext())
                        .load(CommonUtils.getResizedUrl(userRole.getImgPath(), imageWidth, imageWidth))
                        .placeholder(ResourceIds.DrawableRes2.placeholder_avatar96)
                        .crossFade()
                        .bitmapTransform(new Transformation[]{new GlideCircleTransform(this.getContext())})
                        .into(imageView);
            } else {
                imageView.setVisibility(View.GONE);
            }
        }
    }

    private LayoutParams getChildLayoutParams() {
        LayoutParams params = new LayoutParams(imageWidth, imageWidth);
        params.leftMargin = marginWidth;
        params.rightMargin = marginWidth;
        return params;
    }

    /**
     * Each slot takes its image width plus a margin on both sides; e.g. width 600, image 80,
     * margin 10 gives 600 / 100 = 6 slots, and any remainder is left blank.
     */
    private int getVisibleChildCount(int width) {
        return width / (imageWidth + marginWidth * 2);
    }
}
