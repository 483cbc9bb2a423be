package com.zenvolio.app.menu;

import android.content.Context;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenvolio.app.activity.IndexActivity;
import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app3023.R;
import com.zenvolio.core.database.bean.RoleNewsCount;
import com.zenvolio.core.database.handler.UserRoleDbHelper;
import com.zenvolio.core.image.glide.transform.ImageTransformation;
import com.zenvolio.core.network.restful.api.request.account.UserRole;
import com.zenvolio.core.util.ScreenUtils;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.anim.FlyAnimator;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds one view per item and reveals the views with staggered 3D flips. A click flies the item's
 * icon to screen center before the listener is notified.
 */
public class RoleMenuView<T extends MenuItem> {
    public static interface MenuCallback {
        /**
         * Called when the user clicks an item.
         *
         * @param menuItem             the clicked item
         * @param selectListener       the current selection listener
         * @param animationOriginatorY the Y position on screen of the clicked
         *                             item's center
         * @return the listener to notify once the selection animation ends
         */
        public RoleSelectListener prepareSelection(MenuItem menuItem,
                                                   RoleSelectListener selectListener, int animationOriginatorY);

        /**
         * Called right after
         * {@link RoleMenuView.MenuCallback#prepareSelection(MenuItem,
         * RoleSelectListener, int)}.
         */
        public void onSelected();

        /**
         * Called for each item view as it is built.
         *
         * @param currentView the new item view
         */
        public void addItemView(View currentView);

        /**
         * Called once the last item has finished animating in, before the
         * items are made visible and enabled.
         */
        public void onItemsShown();
    }

    /**
     * Parallel to items by index: itemViews.get(i) shows items.get(i).
     */
    private List<View> itemViews = new ArrayList<>();

    private IndexActivity activity;
    private RoleSelectListener selectListener;
    private DrawerLayout drawerLayout;
    private DisplayMetrics metrics;
    private final int itemSpacing = 450;
    private final int animDuration = 85;
    private MenuCallback callback;
    private FlyAnimator revealHelper;
    private ImageTransformation cornerTransform;

    private Handler handler = new Handler();

    /**
     * Makes the view visible and flips it from 120 to 0 degrees in 85 ms. The pivot is its left
     * edge at mid-height.
     */
    private void animateItemIn(final int index) {
        final View view = itemViews.get(index);

        view.setVisibility(View.VISIBLE);
        float fromDegree = 120.0f;
        float toDegree = 0.0f;

        final Rotate3dAnimation rotation = new Rotate3dAnimation(fromDegree,
                toDegree, 0, view.getHeight() / 2.0f);
        rotation.setDuration(animDuration);
        // fillAfter holds the final frame until onAnimationEnd clears the animation.
        rotation.setFillAfter(true);

        rotation.setInterpolator(new AccelerateInterpolator());
        rotation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.clearAnimation();
                // A pass ends at the last item, or at the seventh item when there are more than
                // seven. For example, with 10 items, both index 6 and index 9 re-enable the items.
                double count = items.size() > 7 ? 7 : items.size();
                // Animation complete.
                if (index == items.size() - 1 || index == count - 1.0) {
                    setItemsEnabled(true);
                    if (activity != null) {
                        activity.setMenuBusy(false);
                    }
                }

            }
        });
        view.startAnimation(rotation);
    }

    private List<T> items;

    /**
     * Views are built at once and stay hidden and disabled until animateRange runs.
     */
    public RoleMenuView(IndexActivity context, List<T> items,
                        RoleSelectListener selectListener, DrawerLayout dl, MenuCallback callback) {
        this.activity = context;
        this.items = items;
        this.selectListener = selectListener;
        this.drawerLayout = dl;
        this.callback = callback;
        this.metrics = CommonUtils.getDisplayMetrics(activity);
        cornerTransform = new ImageTransformation(Glide.get((Context) context).getBitmapPool(), ScreenUtils.dpToPx(10.0F));
        // buildItems returns early while any view exists, so the list must be empty before it is
        // called.
        itemViews.clear();
        buildItems();
    }

    private void onItemClicked(final MenuItem item, final View clicked) {
        int[] clickedAt = new int[]{0, 0};
        clicked.getLocationOnScreen(clickedAt);
        // clickY is the on-screen vertical center of the clicked view.
        final int clickY = clickedAt[1] + (clicked.getHeight() / 2);
        // The callback may swap the listener. The one it returns is the one notified when the fly
        // ends.
        selectListener = callback.prepareSelection(item, selectListener,
                clickY);
        callback.onSelected();
        drawerLayout.closeDrawers();
        if (activity != null) {
            activity.setMenuBusy(false);
            activity.setTouchEnabled(false);
            // The icon flies to the center of the screen.
            int[] measures = new int[]{metrics.widthPixels / 2,
                    metrics.heightPixels / 2};
            if (revealHelper == null) {
                revealHelper = new FlyAnimator(activity);
            }
            ImageView icon_iv = (ImageView) clicked.findViewById(R.id.menu_item_image);
            revealHelper.fly(icon_iv.getDrawable(), clickedAt,
                    measures, new FlyAnimator.AnimationEndCallback() {
                        @Override
                        public void onEnd() {
                            activity.setTouchEnabled(true);
                            if (item != null && item.getRole() != null) {
                                // Picking the role of the current interest notifies no one.
                                if (selectListener != null && item.getRole().getInterestId() != AppApplication.getCurrentInterestId()) {
                                    selectListener.onRoleSelected(item.getRole(), true);
                                }
                            }
                        }
                    }, ScreenUtils.dpToPx(48.0F));
        }
    }

    /**
     * Makes every view visible, not only the animated ones, and refreshes each unread badge.
     */
    private void setItemsEnabled(boolean enabled) {
        callback.onItemsShown();
        int size = itemViews.size();
        for (int i = 0; i < size; i++) {
            View currentView = itemViews.get(i);
            currentView.setVisibility(View.VISIBLE);
            currentView.setEnabled(enabled);
            if (items.get(i).getRole() != null) {
                UserRole role = items.get(i).getRole();
                RoleNewsCount count = UserRoleDbHelper.getRoleNewsCount(role.getId());
                // The badge is hidden when there is no count, when both counts are zero or less,
                // or when this is the current interest's role.
                if (count == null || (count.getChatCount() <= 0 && count.getCount() <= 0) || role.getId() == AppApplication.getRoleByInterestId(AppApplication.getCurrentInterestId()).getId())
                    currentView.findViewById(R.id.ivHasMsg).setVisibility(View.GONE);
                else currentView.findViewById(R.id.ivHasMsg).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Does nothing once views exist. It stops early if the activity is null.
     */
    public void buildItems() {
        double count = items.size();
        if (itemViews == null || itemViews.size() != 0)
            return;
        for (int i = 0; i < count; i++) {
            if (activity == null) {
                break;
            }
            View currentView = activity.getLayoutInflater().inflate(R.layout.layout_menu_list_item, null);
            final int index = i;
            currentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClicked(items.get(index), v);
                }
            });
            if (items.get(i).getRole() != null) {
                UserRole role = items.get(i).getRole();
                Glide.with(activity).load(role.getInterest().getImage()).placeholder(R.drawable.through_ic_default)
                        .bitmapTransform(cornerTransform)
                        .into((ImageView) currentView.findViewById(R.id.menu_item_image));
                ((TextView) (currentView.findViewById(R.id.menu_item_txt))).setText(items.get(i).getTitle());
                RoleNewsCount newsCount = UserRoleDbHelper.getRoleNewsCount(role.getId());
                if (newsCount == null || (newsCount.getChatCount() <= 0 && newsCount.getCount() <= 0) || role.getId() == AppApplication.getRoleByInterestId(AppApplication.getCurrentInterestId()).getId())
                    currentView.findViewById(R.id.ivHasMsg).setVisibility(View.GONE);
                else currentView.findViewById(R.id.ivHasMsg).setVisibility(View.VISIBLE);
            }
            // Each view stays hidden and unclickable until it is animated in.
            currentView.setVisibility(View.GONE);
            currentView.setEnabled(false);
            itemViews.add(currentView);
            callback.addItemView(currentView);
        }
    }

    /**
     * Animates items from start to end inclusive, skipping indexes that have no view. The delay
     * comes from the absolute index: i * 2250 / 7 ms, so i = 1 gives about 321 ms and i = 7 gives
     * 2250 ms. Index 0 starts without the handler.
     */
    public void animateRange(int start, int end) {
        final double count = items.size();
        for (int i = 0; i < count; i++) {
            if (i < itemViews.size() && i < count && i >= start && i <= end) {
                final int index = i;
                double delay = 2250.0 * (i / 7.0);
                if (delay == 0.0)
                    animateItemIn(index);
                else{
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            animateItemIn(index);
                        }
                    }, (long) delay);
                }
            }
        }
    }
    /**
     * Replaces each role with the current role for its interest. Every item that has a role must
     * be a RoleMenuItem. An item whose interest the signed-in user has no role in (a menu built for
     * an earlier session) keeps its role.
     */
    public void refreshRoles(){
        int size = itemViews.size();
        for (int i = 0; i < size; i++) {
            View currentView = itemViews.get(i);
            if (items.get(i).getRole() != null) {
                UserRole role = AppApplication.findRoleByInterestId(items.get(i).getRole().getInterestId());
                if (role == null) continue;
                ((RoleMenuItem)items.get(i)).setRole(role);
                RoleNewsCount newsCount = UserRoleDbHelper.getRoleNewsCount(role.getId());
                if (newsCount == null || (newsCount.getChatCount() <= 0 && newsCount.getCount() <= 0) || role.getId() == AppApplication.getRoleByInterestId(AppApplication.getCurrentInterestId()).getId())
                    currentView.findViewById(R.id.ivHasMsg).setVisibility(View.GONE);
                else currentView.findViewById(R.id.ivHasMsg).setVisibility(View.VISIBLE);
            }
        }
    }


    public void hideItems() {
        // Starts at items.size(), one past the last view, which the bounds check skips. INVISIBLE
        // keeps the layout space that GONE would drop.
        for (int i = items.size(); i >= 0; i--) {
            if (i < itemViews.size()) {
                View view = itemViews.get(i);
                view.clearAnimation();
                view.setVisibility(View.INVISIBLE);
            }
        }
    }

}
