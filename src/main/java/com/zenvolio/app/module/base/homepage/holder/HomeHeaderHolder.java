/*
 * Base holder for the home-page cards: it holds the root view, two alternative title layouts and
 * the tail "more" text, and bindHeader fills them from a HomeTypeContent. A title with showType 2
 * uses the second layout and any other value the first; the title child views are looked up again
 * in the chosen layout on each bind, so the public title fields point into the visible one. A
 * non-empty title description and a non-empty tail text each become a link that dispatches its own
 * action through ActionDispatcher. The four-image, grid and single-image holders call bindHeader
 * before their own binding.
 */
package com.zenvolio.app.module.base.homepage.holder;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvolio.app.module.base.homepage.bean.HomeTypeContent;
import com.zenvolio.app3023.R;
import com.zenvolio.core.activity.BaseActivity2;
import com.zenvolio.core.action.ActionDispatcher;

public class HomeHeaderHolder extends RecyclerView.ViewHolder {

    public View itemRootView;

    /**
     * This and the other title fields stay null until bindHeader runs with a title, since only
     * bindTitleViews assigns them.
     */
    public TextView titleText;

    public TextView actionTitleText;

    public TextView subTitleText;

    public View subView;

    public View actionView;

    public View tagView;

    public TextView functionMoreText;

    public LinearLayout titleLayout2;
    public RelativeLayout titleLayout1;


    public HomeHeaderHolder(View itemView) {
        super(itemView);
        itemRootView = itemView.findViewById(R.id.item_rootView);
        titleLayout2 = (LinearLayout) itemView.findViewById(R.id.title_layout2);
        titleLayout1 = (RelativeLayout) itemView.findViewById(R.id.title_layout1);
        // May be null when the layout has no such view; bindHeader checks before using it.
        functionMoreText = (TextView) itemView.findViewById(R.id.function_more);
    }

    /**
     * titleText, actionTitleText and subTitleText are used without null checks afterwards, so each
     * title layout must contain them; subView, actionView and tagView may be absent.
     */
    private void bindTitleViews(View titleLayout) {
        titleText = (TextView) titleLayout.findViewById(R.id.title);
        actionTitleText = (TextView) titleLayout.findViewById(R.id.action_title);
        subTitleText = (TextView) titleLayout.findViewById(R.id.sub_title);
        subView = titleLayout.findViewById(R.id.sub_view);
        // looked up in the whole item view, not only in the title layout
        actionView = itemView.findViewById(R.id.action_view);
        tagView = titleLayout.findViewById(R.id.tag);
    }

    public void bindHeader(final HomeTypeContent content, final BaseActivity2 activity) {
        if (content != null && content.getTitle() != null) {
            if (content.getTitle() != null) {
                // showType 2 selects the second layout; every other value, 0 included, selects the
                // first.
                if (content.getTitle().getShowType() == 2) {
                    titleLayout1.setVisibility(View.GONE);
                    titleLayout2.setVisibility(View.VISIBLE);
                    bindTitleViews(titleLayout2);
                } else {
                    titleLayout1.setVisibility(View.VISIBLE);
                    titleLayout2.setVisibility(View.GONE);
                    bindTitleViews(titleLayout1);
                }
                titleText.setText(content.getTitle().getText());
                // A non-empty description shows and enables the action text and makes it dispatch
                // the title's action; an empty one disables and hides it together with actionView.
                if (!TextUtils.isEmpty(content.getTitle().getDesc())) {
                    actionTitleText.setText(content.getTitle().getDesc());
                    if (actionView != null)
                        actionView.setVisibility(View.VISIBLE);
                    actionTitleText.setVisibility(View.VISIBLE);
                    actionTitleText.setClickable(true);
                    actionTitleText.setEnabled(true);
                    actionTitleText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ActionDispatcher.dispatch(activity, content.getTitle().getAction());
                        }
                    });
                } else {
                    actionTitleText.setEnabled(false);
                    actionTitleText.setVisibility(View.GONE);
                    if (actionView != null)
                        actionView.setVisibility(View.GONE);
                }
                // leftShow 1 hides the tag; other values leave its visibility as the layout or an
                // earlier bind set it.
                if (content.getTitle().getLeftShow() == 1) {
                    if (tagView != null)
                        tagView.setVisibility(View.GONE);
                }
                // The subtitle text and its optional companion view are shown or hidden together.
                if (!TextUtils.isEmpty(content.getTitle().getSubText())) {
                    subTitleText.setText(content.getTitle().getSubText());
                    if (subView != null)
                        subView.setVisibility(View.VISIBLE);
                    subTitleText.setVisibility(View.VISIBLE);
                } else {
                    subTitleText.setVisibility(View.GONE);
                    if (subView != null)
                        subView.setVisibility(View.GONE);
                }
            } else {
                titleLayout1.setVisibility(View.GONE);
                titleLayout2.setVisibility(View.GONE);
            }
        } else {
            titleLayout1.setVisibility(View.GONE);
            titleLayout2.setVisibility(View.GONE);
        }

        if (functionMoreText != null) {
            // The tail link is handled apart from the title, so it can show even when both title
            // layouts are hidden.
            if (content.getTail() != null && !TextUtils.isEmpty(content.getTail().getDesc())) {
                functionMoreText.setVisibility(View.VISIBLE);
                functionMoreText.getPaint().setFakeBoldText(true);
                functionMoreText.setText(content.getTail().getDesc());
                functionMoreText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ActionDispatcher.dispatch(activity, content.getTail().getAction());
                    }
                });
            } else {
                functionMoreText.setVisibility(View.GONE);
            }
        }
    }
}
