/*
 * Feeds a RecyclerView laid out by a StaggeredGridLayoutManager with one long home page: a
 * full-width row for each HomeTypeContent section, then goods cards or full-width outdoor flow
 * cards, then a loading footer. getItemViewType folds the section types into adapter view types
 * and onCreateViewHolder inflates a holder for each. onBindViewHolder then picks a branch by the
 * holder's class: section rows read homeTypes by position, and list rows read goodsList or
 * outDoorFlows at position minus the section count. Sort tabs, paging, praises and shares go to
 * the HomeGoodsFragment listener, which sends data back through the setters. setHomeTypes,
 * setGoodsList, setOutDoorFlows, setNoMore and setLoading redraw the whole list, while
 * setShowFooter, setSortKey and setSelectedIndex only store a value until the next redraw.
 */
package com.zenvolio.app.module.base.homepage.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenvolio.app.module.base.homepage.bean.GoodsRecommendBean;
import com.zenvolio.app.module.base.homepage.bean.HomeItemContent;
import com.zenvolio.app.module.base.homepage.bean.HomeTypeContent;
import com.zenvolio.app.module.base.homepage.fragment.HomeGoodsFragment;
import com.zenvolio.app.module.base.homepage.holder.AdvPagerHolder;
import com.zenvolio.app.module.base.homepage.holder.BannerHolder;
import com.zenvolio.app.module.base.homepage.holder.EventViewHolder;
import com.zenvolio.app.module.base.homepage.holder.GoodsViewHolder;
import com.zenvolio.app.module.base.homepage.holder.GridHolder;
import com.zenvolio.app.module.base.homepage.holder.GridViewHolder;
import com.zenvolio.app.module.base.homepage.holder.HomeAdvPager;
import com.zenvolio.app.module.base.homepage.holder.HomeEventHolder;
import com.zenvolio.app.module.base.homepage.holder.HomeFourImageHolder;
import com.zenvolio.app.module.base.homepage.holder.HomeGridHolder;
import com.zenvolio.app.module.base.homepage.holder.HomeSingleImageHolder;
import com.zenvolio.app.module.base.homepage.holder.ImageBannerHolder;
import com.zenvolio.app.module.base.homepage.holder.ItemCountHolder;
import com.zenvolio.app.module.base.homepage.holder.NoteHolder;
import com.zenvolio.app.module.base.homepage.holder.OutDoorFlowHolder;
import com.zenvolio.app.module.base.homepage.holder.PackViewHolder;
import com.zenvolio.app.module.base.homepage.holder.PictureGridViewHolder;
import com.zenvolio.app.module.base.homepage.holder.ScrollGridViewHolder;
import com.zenvolio.app.module.base.homepage.holder.ThumbnailGridViewHolder;
import com.zenvolio.app.module.base.homepage.holder.UserCardHolder;
import com.zenvolio.app.module.outdoors.bean.OutDoorFlowDetails;
import com.zenvolio.app.module.shopping.activity.GoodsLikerActivity;
import com.zenvolio.app.module.shopping.bean.GoodsDetails;
import com.zenvolio.app3023.R;
import com.zenvolio.core.activity.BaseActivity2;
import com.zenvolio.core.activity.ComCommentActivity;
import com.zenvolio.core.activity.CommonLikeActivity;
import com.zenvolio.core.bean.CommonCard;
import com.zenvolio.core.image.glide.transform.CornerTransformation;
import com.zenvolio.core.image.glide.transform.GlideCircleTransform;
import com.zenvolio.core.image.glide.transform.ImageTransformation;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.DateUtil2;
import com.zenvolio.core.util.InterestUtil;
import com.zenvolio.core.util.PendingStore;
import com.zenvolio.core.util.ScreenUtils;
import com.zenvolio.core.role.RoleIntentFactory;
import com.zenvolio.core.share.CardShareDialogFactory;
import com.zenvolio.core.view.CircleImageView;
import com.zenvolio.core.view.tag.Tag;
import com.zenvolio.core.view.tag.TagListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class HomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater inflater;
    /**
     * Page sections in display order: position i binds homeTypes.get(i), and the size of this list
     * is the offset subtracted from later positions to index goodsList and outDoorFlows.
     */
    private List<HomeTypeContent> homeTypes;
    /**
     * Goods cards shown after the sections. getItemViewType checks this list before outDoorFlows,
     * so when both are set, positions past the sections get goods view types.
     */
    private List<GoodsDetails> goodsList;
    private List<OutDoorFlowDetails> outDoorFlows;
    /**
     * Works with noMore to decide whether the footer's content is visible. It starts true, but
     * noMore also starts true, so the footer content stays hidden until setNoMore(false) is
     * called.
     */
    private boolean showFooter = true;
    private BaseActivity2 activity;
    /**
     * Receives tab selections, sort reloads, page resets, praises and share requests raised by the
     * rows this adapter binds.
     */
    private HomeGoodsFragment listener;
    private boolean noMore = true;
    /**
     * Index of the highlighted sort tab, 0 to 3, default 0. selectTab reapplies it every time the
     * tab row is bound, so the highlight survives recycling of that row.
     */
    private int selectedIndex;
    /**
     * Sort column of the highlighted tab, copied from that tab view's tag by selectTab. It is null
     * when the tab was never tagged.
     */
    private String sortKey;
    /**
     * While true, goods cards are bound INVISIBLE so stale cards are not drawn while a newly
     * sorted page loads. setLoading sets it, and setGoodsList clears it.
     */
    private boolean hideLoading;
    /**
     * Rounds the top corners of goods card images by 6dp. roundTransform rounds every corner by
     * 6dp, and smallRoundTransform by 3dp for section type 14 grids. All three are built once in
     * the constructor and reused by every bind.
     */
    private ImageTransformation topRoundTransform;
    private ImageTransformation roundTransform;
    private ImageTransformation smallRoundTransform;
    /**
     * Screen metrics read once in the constructor and handed to the holders that take them in
     * their bind calls.
     */
    private DisplayMetrics displayMetrics;

    /**
     * activity must be an Activity as well as a BaseActivity2, because it is cast to Context and
     * Activity for Glide and used to inflate, start activities and read resources. The three
     * transforms share Glide's bitmap pool for this context.
     */
    public HomeAdapter(BaseActivity2 activity,HomeGoodsFragment listener) {
        this.activity = activity;
        this.listener = listener;
        inflater = LayoutInflater.from(activity);
        topRoundTransform = new ImageTransformation(Glide.get((Context) activity).getBitmapPool(),
                ScreenUtils.dp2px(6f), CornerTransformation.CornerType.TOP);
        roundTransform = new ImageTransformation(Glide.get((Context) activity).getBitmapPool(),
                ScreenUtils.dp2px(6f));
        smallRoundTransform = new ImageTransformation(Glide.get((Context) activity).getBitmapPool(),
                ScreenUtils.dp2px(3f));
        displayMetrics = CommonUtils.getDisplayMetrics(activity);
    }

    /**
     * Highlights one of the four tab views and copies its tag into sortKey. resetTabs runs first,
     * so only the chosen tab stays selected. An index outside 0..3 leaves the views and sortKey
     * unchanged, but the index is still stored and reported.
     */
    private void selectTab(int index, ItemCountHolder countHolder) {
        if (index == 0) {
            resetTabs(countHolder);
            countHolder.onlineTimeView.setSelected(true);
            // A tab that bindTabs did not tag (the section has no entry for it) gives a null
            // sortKey.
            sortKey = countHolder.onlineTimeView.getTag() == null ? null : countHolder.onlineTimeView.getTag().toString();
        } else if (index == 1) {
            resetTabs(countHolder);
            countHolder.browseCountView.setSelected(true);
            sortKey = countHolder.browseCountView.getTag() == null ? null : countHolder.browseCountView.getTag().toString();
        } else if (index == 2) {
            resetTabs(countHolder);
            countHolder.saleCountView.setSelected(true);
            sortKey = countHolder.saleCountView.getTag() == null ? null : countHolder.saleCountView.getTag().toString();
        } else if (index == 3) {
            resetTabs(countHolder);
            countHolder.otherCountView.setSelected(true);
            sortKey = countHolder.otherCountView.getTag() == null ? null : countHolder.otherCountView.getTag().toString();
        }
        // Stored before the listener is told, so a listener that reads back from this adapter sees
        // the new index. The listener hears the index on every bind of the tab row too, not only
        // on taps.
        selectedIndex = index;
        listener.selectTab(index);
    }

    /**
     * Fills a tag row with at most four labels, each shown as "#" plus the label at 12sp with 12
     * padding on each side. A null or empty list hides the container. Example: labels a, b, c, d,
     * e give tags #a to #d with ids 0 to 3, and e is dropped.
     */
    private void bindTags(LinearLayout linearLayout, TagListView labelGrid, List<String> labels) {
        List<Tag> dataList = new ArrayList<>();
        if (labels != null && labels.size() > 0) {
            linearLayout.setVisibility(View.VISIBLE);
            // Colour indexes are requested for every label, though at most four are read. If the
            // array is null or shorter than the tag count, those tags keep their default text
            // colour.
            int[] colorIndexes = InterestUtil.randomIndexes(labels.size());
            for (int i = 0; i < Math.min(4, labels.size()); i++) {
                String name = labels.get(i);
                Tag tag = new Tag();
                tag.setId(i);
                tag.setChecked(true);
                tag.setTitle("#" + name);
                if (colorIndexes != null && colorIndexes.length > i) {
                    tag.setTextColorResId(colorIndexes[i]);
                }
                tag.setTextSize(12.0F);
                tag.setPaddingLeft(12);
                tag.setPaddingRight(12);
                dataList.add(tag);
            }
        } else {
            linearLayout.setVisibility(View.GONE);
        }
        // Runs even for an empty list, so a recycled row drops the tags from its previous binding.
        labelGrid.setTags(dataList);
    }

    /**
     * Fills a fixed row of avatar ImageViews with the item's praising users, or hides the whole
     * row when there are none. key and type build the like-list link for the overflow slot.
     */
    private void bindPraises(HomeItemContent content, LinearLayout digList, final String key, final String type) {
        List<GoodsRecommendBean> praises = content.getPraises();
        if (praises != null && praises.size() > 0) {
            digList.setVisibility(View.VISIBLE);
            // Child 0 is not an avatar slot; children 1 to n are the ImageViews. Example: a row
            // with 7 children gives 6 slots, indexed 0 to 5.
            int totalNum = digList.getChildCount() - 1;
            for (int i = 0; i < totalNum; i++) {
                ImageView imageView = (ImageView) digList.getChildAt(i + 1);
                if (i < praises.size()) {
                    imageView.setVisibility(View.VISIBLE);
                    // Only the last slot can become the "more" button. That needs praiseNum above
                    // the slot count and a praises entry for that slot. Example: 6 slots, 6
                    // praises and praiseNum 10 give avatars in slots 0 to 4, and slot 5 opens the
                    // like list for "mate_" plus key.
                    if (i == digList.getChildCount() - 2 && content.getPraiseNum() > totalNum) {
                        imageView.setOnClickListener(new CommonLikeClickListener(type + "_" + key));
                        imageView.setImageResource(R.drawable.feed_list_more_normal);
                    } else {
                        GoodsRecommendBean bean = praises.get(i);
                        imageView.setOnClickListener(new GoodsAvatarClickListener(bean));
                        Glide.with((Activity) activity).load(CommonUtils.getThumbnailUrl(bean.getImg_path(), 30.34F, 30.34F))
                                .placeholder(R.drawable.placeholder_avatar108).bitmapTransform(new GlideCircleTransform(activity)).into(imageView);
                    }
                } else {
                    // INVISIBLE rather than GONE keeps the filled slots at fixed places in the
                    // row. Example: 3 praises in 6 slots leave slots 3 to 5 blank.
                    imageView.setVisibility(View.INVISIBLE);
                }
            }
        } else {
            digList.setVisibility(View.GONE);
        }
    }

    /**
     * Clears every tab's selected state so selectTab can mark exactly one.
     */
    private void resetTabs(ItemCountHolder countHolder) {
        countHolder.onlineTimeView.setSelected(false);
        countHolder.browseCountView.setSelected(false);
        countHolder.saleCountView.setSelected(false);
        countHolder.otherCountView.setSelected(false);
    }

    /**
     * Shows one tab per entry of the section's content, up to four, in order. Each tab is tagged
     * with that entry's sortColumn and labelled with its title. hideTabs runs first, so a recycled
     * row keeps no tab from an earlier section. Example: two entries show onlineTimeView and
     * browseCountView and leave the other two GONE. The section is given to listener.bindTypeTabs
     * before the views are filled.
     */
    private void bindTabs(ItemCountHolder countHolder, int position) {
        hideTabs(countHolder);
        if (homeTypes != null && homeTypes.size() > position) {
            HomeTypeContent typeContent = homeTypes.get(position);
            listener.bindTypeTabs(typeContent);
            if (typeContent.getContent() != null && typeContent.getContent().size() > 0) {
                countHolder.onlineTimeView.setVisibility(View.VISIBLE);
                countHolder.onlineTimeView.setTag(typeContent.getContent().get(0).getSortColumn());
                countHolder.onlineTimeText.setText(typeContent.getContent().get(0).getTitle());
                if (typeContent.getContent().size() > 1) {
                    countHolder.browseCountView.setVisibility(View.VISIBLE);
                    countHolder.browseCountView.setTag(typeContent.getContent().get(1).getSortColumn());
                    countHolder.browseCountText.setText(typeContent.getContent().get(1).getTitle());
                    if (typeContent.getContent().size() > 2) {
                        countHolder.saleCountView.setVisibility(View.VISIBLE);
                        countHolder.saleCountView.setTag(typeContent.getContent().get(2).getSortColumn());
                        countHolder.saleCountText.setText(typeContent.getContent().get(2).getTitle());
                        if (typeContent.getContent().size() > 3) {
                            countHolder.otherCountView.setVisibility(View.VISIBLE);
                            countHolder.otherCountView.setTag(typeContent.getContent().get(3).getSortColumn());
                            countHolder.otherCountText.setText(typeContent.getContent().get(3).getTitle());
                        }
                    }
                }
            }
        }
    }

    /**
     * Draws up to totalNum overlapping round avatars in a FrameLayout. If there are more likers
     * than that, a wider add button fills one extra slot and opens the liker list. The container
     * is rebuilt from scratch on each bind.
     */
    private void bindCoverAvatars(List<GoodsRecommendBean> diggList, FrameLayout avatarContainer, String itemKey, int totalNum, int imageWidth,
                                  String type) {
        // Removes the avatars added by an earlier binding. A null or empty diggList leaves the
        // container empty, because repeatSize stays 0 and the loop never runs.
        avatarContainer.removeAllViews();

        int repeatSize = 0;
        if (diggList != null && diggList.size() > 0) {
            repeatSize = diggList.size();
        }

        // More likers than slots: one extra slot becomes the "see all" button
        if (repeatSize > totalNum) {
            repeatSize = totalNum + 1;
        }

        // Neighbouring avatars overlap by diffSize. displaySize is the total overlap across all
        // slots, and the margins below are shifted so that slot i ends at i*(imageWidth-diffSize).
        int widthDiffer = 0;
        int diffSize = activity.getResources().getDimensionPixelOffset(R.dimen.homeHeadCoverSpacing);
        int displaySize = (repeatSize - 1) * diffSize;
        // Runs from the last slot down, so earlier avatars are added later and a FrameLayout draws
        // them above their right-hand neighbours. Trace with width W, spacing d, totalNum 3 and
        // five likers: repeatSize is 4 and displaySize is 3d. Slot 3 is the button at
        // 3W-3d-2.33dp, slot 2 sits at 2W+d-3d, slot 1 at W-d and slot 0 at 0.
        for (int i = repeatSize - 1; i >= 0; i--) {
            int leftMargin = i * imageWidth;
            // Only the extra slot created by the cap above becomes the button. It is 2.33dp wider
            // and taller than an avatar, and its margin is pulled left by the same 2.33dp. With no
            // type it opens GoodsLikerActivity for itemKey; otherwise it opens the common like
            // list for type_itemKey.
            if (i == repeatSize - 1 && repeatSize == totalNum + 1) {
                leftMargin = leftMargin - displaySize - ScreenUtils.dp2px(2.33f);
                ImageView addLayout = new ImageView(activity);
                addLayout.setBackgroundResource(R.drawable.shopping_home_add);
                avatarContainer.addView(addLayout);
                // addView without params gives the child FrameLayout default params, and those are
                // edited in place here.
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) addLayout.getLayoutParams();
                params.width = imageWidth + ScreenUtils.dp2px(2.33f);
                params.height = imageWidth + ScreenUtils.dp2px(2.33f);
                params.leftMargin = leftMargin;
                params.gravity = Gravity.CENTER_VERTICAL;
                if (TextUtils.isEmpty(type)) {
                    addLayout.setOnClickListener(new GoodsLikerClickListener(itemKey));
                } else {
                    addLayout.setOnClickListener(new CommonLikeClickListener(type + "_" + itemKey));
                }
            } else {
                GoodsRecommendBean bean = diggList.get(i);
                CircleImageView imageView = new CircleImageView(activity);
                imageView.setBorderColor(activity.getResources().getColor(R.color.white));
                imageView.setBorderWidth(ScreenUtils.dp2px(2.33f));
                // Each avatar carries its liker's rid as the view tag.
                imageView.setTag(bean.getRid());
                avatarContainer.addView(imageView);
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) imageView.getLayoutParams();
                params.width = imageWidth;
                params.height = imageWidth;
                params.gravity = Gravity.CENTER_VERTICAL;
                // The last avatar adds no overlap of its own, and each earlier one adds one more
                // diffSize. After displaySize is subtracted, slot i lands at i*(W-d). Example: two
                // likers with totalNum 3 give slot 1 at W-d and slot 0 at d-d=0.
                if (i != repeatSize - 1) {
                    widthDiffer += diffSize;
                    leftMargin = leftMargin + widthDiffer;
                }
                params.leftMargin = leftMargin - displaySize;
                imageView.setLayoutParams(params);
                imageView.setOnClickListener(new GoodsAvatarClickListener(bean));
                String avatar = CommonUtils.getThumbnailUrl(bean.getImg_path(), 40.33F, 40.33F);
                Glide.with((Activity) activity).load(avatar).placeholder(R.drawable.placeholder_avatar120)
                        .bitmapTransform(new GlideCircleTransform(activity)).into(imageView);
            }
        }
    }

    /**
     * Hides all four tabs so that bindTabs reveals only the ones the current section supplies.
     */
    private void hideTabs(ItemCountHolder countHolder) {
        countHolder.onlineTimeView.setVisibility(View.GONE);
        countHolder.browseCountView.setVisibility(View.GONE);
        countHolder.saleCountView.setVisibility(View.GONE);
        countHolder.otherCountView.setVisibility(View.GONE);
    }

    /**
     * Counts the sections, adds one footer slot only when the last section's type is 9, then adds
     * every goods and flow item. Example: five sections ending in type 9 plus 20 goods give 26
     * rows. Rows 0 to 4 are sections, 5 to 24 are goods, and 25 is the footer.
     */
    @Override
    public int getItemCount() {
        int itemCount = 0;
        if (homeTypes != null && homeTypes.size() > 0) {
            itemCount = homeTypes.size();
            if (homeTypes.get(itemCount - 1).getType() == 9) {
                itemCount++;
            }
        }
        if (goodsList != null) {
            itemCount += goodsList.size();
        }
        if (outDoorFlows != null) {
            itemCount += outDoorFlows.size();
        }
        return itemCount;
    }

    /**
     * Folds section types into view types. Types 1, 2 and 8 pass through unchanged; 3 to 6, 14 and
     * 17 share grid type 3; 20 and 23 share banner type 17. Example: section type 23 gives view
     * 17, which is a BannerHolder.
     */
    @Override
    public int getItemViewType(int position) {
        // With null or empty homeTypes, every position goes to the list branches below.
        if (homeTypes != null && homeTypes.size() > position) {
            HomeTypeContent content = homeTypes.get(position);
            if (homeTypes.get(position).getType() == 1 ||
                    homeTypes.get(position).getType() == 2) {
                return content.getType();
            } else if (homeTypes.get(position).getType() >= 3 && homeTypes.get(position).getType() <= 6 ||
                    homeTypes.get(position).getType() == 14 || homeTypes.get(position).getType() == 17) {
                return 3;
            } else if (homeTypes.get(position).getType() == 7) {
                return 4;
            } else if (homeTypes.get(position).getType() == 8) {
                return content.getType();
            } else if (homeTypes.get(position).getType() == 9) {
                return 5;
            } else if (homeTypes.get(position).getType() == 10) {
                return 9;
            } else if (homeTypes.get(position).getType() == 11) {
                return 10;
            } else if (homeTypes.get(position).getType() == 12) {
                return 11;
            } else if (homeTypes.get(position).getType() == 13) {
                return 12;
            } else if (homeTypes.get(position).getType() == 15) {
                return 13;
            } else if (homeTypes.get(position).getType() == 16) {
                return 14;
            } else if (homeTypes.get(position).getType() == 18) {
                return 15;
            } else if (homeTypes.get(position).getType() == 19) {
                return 16;
            } else if (homeTypes.get(position).getType() == 20 || homeTypes.get(position).getType() == 23) {
                return 17;
            } else if (homeTypes.get(position).getType() == 21) {
                return 18;
            } else if (homeTypes.get(position).getType() == 22) {
                return 19;
            } else if (homeTypes.get(position).getType() == 24) {
                return 21;
            }
        } else if (goodsList != null) {
            if (getItemCount() == position + 1) {
                return 7;
            } else {
                return 6;
            }
        } else if (outDoorFlows != null) {
            if (getItemCount() == position + 1) {
                return 7;
            } else {
                return 20;
            }
        }
        // Reached for section types not matched above and when both lists are null, so such rows
        // bind as a footer.
        return 7;
    }

    /**
     * Inflates the layout and builds the holder for each view type. Every value getItemViewType
     * returns has a case here; any other value leaves holder null.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View view = null;
        switch (viewType) {
            case 1:
                view = inflater.inflate(R.layout.list_item_home_image_page, parent, false);
                // The inflated root is cast to HomeAdvPager, so that layout's root view must be
                // one.
                holder = new AdvPagerHolder((HomeAdvPager) view);
                break;
            case 2:
                view = inflater.inflate(R.layout.list_item_rect_other_row, parent, false);
                holder = new HomeFourImageHolder(view);
                break;
            case 3:
                view = inflater.inflate(R.layout.list_item_home_gridview_function, parent, false);
                holder = new GridHolder(view);
                break;
            case 7:
                view = inflater.inflate(R.layout.layout_loading_footer, parent, false);
                holder = new FooterViewHolder(view);
                break;
            case 4:
                view = inflater.inflate(R.layout.list_item_page_profile, parent, false);
                holder = new ImageBannerHolder(view);
                break;
            case 5:
                view = inflater.inflate(R.layout.list_item_home_gridview_goods, parent, false);
                holder = new ItemCountHolder(view);
                break;
            case 6:
                view = inflater.inflate(R.layout.list_item_home_good_details, parent, false);
                holder = new GoodsViewHolder(view);
                break;
            case 8:
                view = inflater.inflate(R.layout.list_item_gridview_single_function, parent, false);
                holder = new HomeGridHolder(view);
                break;
            case 9:
                view = inflater.inflate(R.layout.list_item_home_event, parent, false);
                holder = new EventViewHolder(view);
                break;
            case 10:
                view = inflater.inflate(R.layout.list_item_home_together, parent, false);
                holder = new PackViewHolder(view);
                break;
            case 11:
                view = inflater.inflate(R.layout.list_item_home_note, parent, false);
                holder = new NoteHolder(view);
                break;
            case 12:
                view = inflater.inflate(R.layout.list_item_home_circum_function, parent, false);
                holder = new GridViewHolder(view);
                break;
            case 13:
                view = inflater.inflate(R.layout.list_item_ranking, parent, false);
                holder = new UserCardHolder(view);
                break;
            case 14:
                view = inflater.inflate(R.layout.list_item_flow_view, parent, false);
                holder = new ThumbnailGridViewHolder(view);
                break;
            case 15:
                view = inflater.inflate(R.layout.list_item_gridview_nine_picture, parent, false);
                holder = new PictureGridViewHolder(view);
                break;
            case 16:
                view = inflater.inflate(R.layout.list_item_gridview_diff_function, parent, false);
                holder = new ScrollGridViewHolder(view);
                break;
            case 17:
                view = inflater.inflate(R.layout.list_item_home_grid_page, parent, false);
                holder = new BannerHolder(view);
                break;
            case 18:
                view = inflater.inflate(R.layout.list_item_home_shop_sort, parent, false);
                holder = new HomeSingleImageHolder(view);
                break;
            case 19:
                view = inflater.inflate(R.layout.list_item_simple_home_event, parent, false);
                holder = new HomeEventHolder(view);
                break;
            case 20:
                view = inflater.inflate(R.layout.list_item_outdoor_home_flow, parent, false);
                holder = new OutDoorFlowHolder(view);
                break;
            case 21:
                view = inflater.inflate(R.layout.home_empty, parent, false);
                holder = new EmptyViewHolder(view);
                break;
        }
        return holder;
    }

    /**
     * Binding picks a branch by the holder's class, not by viewType. Each section branch rechecks
     * that position is inside homeTypes before reading, and every row except a goods card is made
     * full span.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof AdvPagerHolder) {
            final AdvPagerHolder advPagerHolder = (AdvPagerHolder) holder;
            setFullSpan(advPagerHolder.advPager, true);
            if (homeTypes != null && homeTypes.size() > position) {
                advPagerHolder.bind(homeTypes.get(position), position);
            }
        } else if (holder instanceof HomeFourImageHolder) {
            HomeFourImageHolder fourImageHolder = (HomeFourImageHolder) holder;
            setFullSpan(fourImageHolder.itemRootView, true);
            if (homeTypes != null && homeTypes.size() > position) {
                HomeTypeContent typeContent = homeTypes.get(position);
                fourImageHolder.bindData(typeContent, activity);
            }
        } else if (holder instanceof GridHolder) {
            GridHolder gridHolder = (GridHolder) holder;
            setFullSpan(gridHolder.itemRootView, true);
            if (homeTypes != null && homeTypes.size() > position) {
                HomeTypeContent typeContent = homeTypes.get(position);
                gridHolder.bind(typeContent, activity, typeContent.getType() == 14 ? smallRoundTransform : roundTransform);
            }
        } else if (holder instanceof HomeGridHolder) {
            HomeGridHolder gridPageHolder = (HomeGridHolder) holder;
            setFullSpan(gridPageHolder.itemRootView, true);
            if (homeTypes != null && homeTypes.size() > position) {
                HomeTypeContent typeContent = homeTypes.get(position);
                gridPageHolder.bindData(typeContent, activity, displayMetrics, roundTransform);
            }
        } else if (holder instanceof ImageBannerHolder) {
            final HomeTypeContent homeTypeContent = homeTypes.get(position);
            ImageBannerHolder pageHolder = (ImageBannerHolder) holder;
            setFullSpan(pageHolder.itemRootView, true);
            if (homeTypes != null && homeTypes.size() > position) {
                pageHolder.bind(homeTypeContent, activity);
            }
        } else if (holder instanceof ItemCountHolder) {
            // Tabs are rebuilt from the section first; then the stored selectedIndex is reapplied,
            // so the highlight and sortKey match the tab chosen before recycling.
            final ItemCountHolder countHolder = (ItemCountHolder) holder;
            setFullSpan(countHolder.rootView, true);
            bindTabs(countHolder, position);
            selectTab(selectedIndex, countHolder);
            // A tap highlights the tab, hides the goods cards through setLoading(true), resets
            // paging to page 1 and reloads sorted by the tab's sortColumn. An untagged tab is
            // highlighted but loads nothing. The other three tabs do the same with indexes 1 to 3.
            countHolder.onlineTimeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectTab(0, countHolder);
                    setLoading(true);
                    listener.setPageNumber(1);
                    if (view.getTag() != null) {
                        listener.loadSortedGoods(view.getTag().toString(), true);
                    }
                }
            });
            countHolder.browseCountView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(1, countHolder);
                    setLoading(true);
                    listener.setPageNumber(1);
                    if (v.getTag() != null) {
                        listener.loadSortedGoods(v.getTag().toString(), true);
                    }
                }
            });
            countHolder.saleCountView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(2, countHolder);
                    setLoading(true);
                    listener.setPageNumber(1);
                    if (v.getTag() != null) {
                        listener.loadSortedGoods(v.getTag().toString(), true);
                    }
                }
            });
            countHolder.otherCountView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(3, countHolder);
                    setLoading(true);
                    listener.setPageNumber(1);
                    if (v.getTag() != null) {
                        listener.loadSortedGoods(v.getTag().toString(), true);
                    }
                }
            });
        } else if (holder instanceof GoodsViewHolder) {
            final GoodsViewHolder goodsHolder = (GoodsViewHolder) holder;
            // Goods cards take one column of the staggered grid, so they flow in columns beneath
            // the full-width rows.
            setFullSpan(goodsHolder.itemLayout, false);
            // While hideLoading is set, the card keeps its space but is not drawn.
            if (hideLoading) {
                goodsHolder.itemLayout.setVisibility(View.INVISIBLE);
            } else {
                goodsHolder.itemLayout.setVisibility(View.VISIBLE);
            }
            // Goods index is the position minus the section count. Example: with five sections,
            // position 7 reads goodsList.get(2). An out-of-range index binds nothing new, so a
            // recycled card keeps its old content.
            int startIndex = 0;
            if (homeTypes != null) {
                startIndex = position - homeTypes.size();
            }
            if (startIndex >= 0 && goodsList != null && startIndex < goodsList.size()) {
                final GoodsDetails goods = goodsList.get(startIndex);
                // Shows at most three liker avatars, keyed by the goods id with no type, so the
                // add button opens GoodsLikerActivity.
                bindCoverAvatars(goods.getPraises(), goodsHolder.diggListLayout, String.valueOf(goods.getId()), 3,
                        activity.getResources().getDimensionPixelOffset(R.dimen.item_home_goods_circle_width), null);
                // Only a goods item not yet praised sends a praise, together with this row's
                // adapter position.
                goodsHolder.favoriteSwitchText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!goods.isPraise()) {
                            listener.praiseGoods(goods, position);
                        }
                    }
                });
                // The share button hands the goods to the listener's onShare.
                goodsHolder.shareImage.setOnClickListener(new GoodsDetailsClickListener(goods));
                goodsHolder.bind(goods, activity, displayMetrics, topRoundTransform);
            }
        } else if (holder instanceof FooterViewHolder) {
            FooterViewHolder footer = (FooterViewHolder) holder;
            setFullSpan(footer.itemRootView, true);
            // Content is visible only while the footer is enabled and more pages remain; otherwise
            // it is INVISIBLE and still takes its height.
            if (showFooter && !noMore) {
                footer.contentView.setVisibility(View.VISIBLE);
            } else {
                footer.contentView.setVisibility(View.INVISIBLE);
            }
        } else if (holder instanceof EventViewHolder) {
            EventViewHolder eventHolder = (EventViewHolder) holder;
            setFullSpan(eventHolder.itemRootView, true);
            if (homeTypes != null && homeTypes.size() > position) {
                HomeTypeContent content = homeTypes.get(position);
                eventHolder.bindHeader(content, activity);
                eventHolder.bind(this, content, activity, displayMetrics);
            }
        } else if (holder instanceof PackViewHolder) {
            PackViewHolder packHolder = (PackViewHolder) holder;
            setFullSpan(packHolder.itemRootView, true);
            if (homeTypes != null && homeTypes.size() > position) {
                final HomeTypeContent homeTypeContent = homeTypes.get(position);
                packHolder.bindHeader(homeTypeContent, activity);
                // A pack row shows only the first content item. With no items, only the header is
                // bound.
                if (homeTypeContent.getContent() != null && homeTypeContent.getContent().size() > 0) {
                    final HomeItemContent content = homeTypeContent.getContent().get(0);
                    packHolder.bindItem(this, homeTypeContent, activity, displayMetrics);
                    bindTags(packHolder.tagLayout, packHolder.tagList, content.getLabels());
                    // Like-list keys use the "mate" prefix here and "note" for note rows, the same
                    // prefixes reportItemShown uses for praises.
                    bindPraises(content, packHolder.diggList, content.getKey(), "mate");
                    packHolder.repostText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            shareItem(content, activity);
                        }
                    });
                    // A zero or negative comment count shows an empty label instead of "0".
                    if (content.getCommentNum() > 0) {
                        packHolder.commentText.setText(String.valueOf(content.getCommentNum()));
                    } else {
                        packHolder.commentText.setText("");
                    }
                    packHolder.commentText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            openComments(content, activity);
                        }
                    });
                    // A digg tap on an item not yet praised goes through reportItemShown, which
                    // sends a praise only for content types 3 and 4.
                    packHolder.diggText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (!content.isPraise()) {
                                reportItemShown(content, position);
                            }
                        }
                    });
                }
            }
        } else if (holder instanceof NoteHolder) {
            NoteHolder noteHolder = (NoteHolder) holder;
            setFullSpan(noteHolder.itemRootView, true);
            if (homeTypes != null && homeTypes.size() > position) {
                HomeTypeContent homeTypeContent = homeTypes.get(position);
                noteHolder.bindHeader(homeTypeContent, activity);
                noteHolder.bind(this, homeTypeContent, activity, displayMetrics);
                if (homeTypeContent.getContent() != null && homeTypeContent.getContent().size() > 0) {
                    final HomeItemContent content = homeTypeContent.getContent().get(0);
                    bindPraises(content, noteHolder.diggList, content.getKey(), "note");
                    bindTags(noteHolder.tagContainer, noteHolder.tagListView, content.getLabels());
                    noteHolder.repostText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            shareItem(content, activity);
                        }
                    });
                    if (content.getCommentNum() > 0) {
                        noteHolder.commentText.setText(String.valueOf(content.getCommentNum()));
                    } else {
                        noteHolder.commentText.setText("");
                    }
                    noteHolder.commentText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            openComments(content, activity);
                        }
                    });
                    noteHolder.diggText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (!content.isPraise()) {
                                reportItemShown(content, position);
                            }
                        }
                    });
                } else {
                    // With no content, the listeners are cleared so a recycled row cannot act on
                    // the item it showed before.
                    noteHolder.repostText.setOnClickListener(null);
                    noteHolder.commentText.setOnClickListener(null);
                    noteHolder.diggText.setOnClickListener(null);
                }
            }
        } else if (holder instanceof GridViewHolder) {
            GridViewHolder gridViewHolder = (GridViewHolder) holder;
            setFullSpan(gridViewHolder.itemRootView, true);
            if (homeTypes != null && homeTypes.size() > position) {
                HomeTypeContent homeTypeContent = homeTypes.get(position);
                gridViewHolder.bindHeader(homeTypeContent, activity);
                // Guards against a null entry in homeTypes before the items are bound.
                if (homeTypeContent != null) {
                    gridViewHolder.bindItems(homeTypeContent, activity);
                }
            }
        } else if (holder instanceof UserCardHolder) {
            UserCardHolder userCardHolder = (UserCardHolder) holder;
            setFullSpan(userCardHolder.itemRootView, true);
            if (homeTypes != null && homeTypes.size() > position) {
                HomeTypeContent typeContent = homeTypes.get(position);
                userCardHolder.bindHeader(typeContent, activity);
                userCardHolder.bind(typeContent, activity, displayMetrics);
            }
        } else if (holder instanceof ThumbnailGridViewHolder) {
            ThumbnailGridViewHolder thumbnailHolder = (ThumbnailGridViewHolder) holder;
            setFullSpan(thumbnailHolder.itemRootView, true);
            if (homeTypes != null && homeTypes.size() > position) {
                HomeTypeContent typeContent = homeTypes.get(position);
                thumbnailHolder.bindHeader(typeContent, activity);
                thumbnailHolder.bind(typeContent, activity, displayMetrics);
            }
        } else if (holder instanceof BannerHolder) {
            BannerHolder bannerHolder = (BannerHolder) holder;
            setFullSpan(bannerHolder.itemRootView, true);
            if (homeTypes != null && homeTypes.size() > position) {
                HomeTypeContent typeContent = homeTypes.get(position);
                bannerHolder.bindHeader(typeContent, activity);
                bannerHolder.bind(typeContent, activity, displayMetrics, roundTransform);
            }
        } else if (holder instanceof ScrollGridViewHolder) {
            ScrollGridViewHolder scrollGridHolder = (ScrollGridViewHolder) holder;
            setFullSpan(scrollGridHolder.itemRootView, true);
            if (homeTypes != null && homeTypes.size() > position) {
                HomeTypeContent typeContent = homeTypes.get(position);
                scrollGridHolder.bindHeader(typeContent, activity);
                scrollGridHolder.bind(typeContent, activity, displayMetrics, roundTransform);
            }
        } else if (holder instanceof PictureGridViewHolder) {
            PictureGridViewHolder gridHolder = (PictureGridViewHolder) holder;
            setFullSpan(gridHolder.itemRootView, true);
            if (homeTypes != null && homeTypes.size() > position) {
                HomeTypeContent typeContent = homeTypes.get(position);
                gridHolder.bindHeader(typeContent, activity);
                gridHolder.bind(typeContent, activity);
            }
        } else if (holder instanceof HomeSingleImageHolder) {
            HomeSingleImageHolder singleHolder = (HomeSingleImageHolder) holder;
            setFullSpan(singleHolder.itemRootView, true);
            if (homeTypes != null && homeTypes.size() > position) {
                HomeTypeContent typeContent = homeTypes.get(position);
                singleHolder.bindHeader(typeContent, activity);
                singleHolder.bindData(typeContent, activity);
            }
        } else if (holder instanceof HomeEventHolder) {
            HomeEventHolder eventHolder = (HomeEventHolder) holder;
            setFullSpan(eventHolder.itemRootView, true);
            if (homeTypes != null && homeTypes.size() > position) {
                HomeTypeContent typeContent = homeTypes.get(position);
                eventHolder.bindHeader(typeContent, activity);
                eventHolder.bindData(this, typeContent, activity, displayMetrics);
            }
        } else if (holder instanceof OutDoorFlowHolder) {
            OutDoorFlowHolder flowHolder = (OutDoorFlowHolder) holder;
            setFullSpan(flowHolder.itemRootView, true);
            // Flow index is the position minus the section count, bounds-checked as for goods.
            int startIndex = 0;
            if (homeTypes != null) {
                startIndex = position - homeTypes.size();
            }
            if (startIndex >= 0 && outDoorFlows != null && startIndex < outDoorFlows.size()) {
                flowHolder.bind(this, outDoorFlows.get(startIndex), activity, displayMetrics);
            }
        } else if (holder instanceof EmptyViewHolder) {
            EmptyViewHolder emptyViewHolder = (EmptyViewHolder) holder;
            // The placeholder row for section type 24 only needs to span full width.
            setFullSpan(emptyViewHolder.rootView, true);
        }
    }

    /**
     * The view's layout params must be StaggeredGridLayoutManager.LayoutParams, or the cast
     * throws. That holds for an item view under a staggered grid. Setting the params again makes
     * the change take effect in the next layout.
     */
    public void setFullSpan(View view, boolean isFullSpan) {
        StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
        layoutParams.setFullSpan(isFullSpan);
        view.setLayoutParams(layoutParams);
    }

    /**
     * Sends a praise through listener.praiseHomeItem, keyed "mate_" plus the key for content type
     * 3 and "note_" plus the key for type 4. Other content types do nothing.
     */
    public void reportItemShown(HomeItemContent content, int position) {
        if (content.getContentType() == 3) {
            listener.praiseHomeItem(content, position, "mate_" + content.getKey());
        } else if (content.getContentType() == 4) {
            listener.praiseHomeItem(content, position, "note_" + content.getKey());
        }
    }

    /**
     * Builds a CommonCard and opens the share dialog; context must be a BaseActivity2. Type 3
     * becomes card type 10 and type 4 becomes card type 11. The JSON stored as the card's click
     * data carries the fields needed to reopen the item.
     */
    public void shareItem(HomeItemContent content, Context context) {
        if (content.getContentType() == 3) {
            CommonCard card = new CommonCard();
            card.setCardType(10);
            card.setCardTitle(content.getTitle());
            // The description is a fixed start-time label followed by the formatted start time.
            card.setCardDescr("开始时间: " + content.getFormatStartTime());
            card.setCardImage(content.getImage());
            JSONObject json = new JSONObject();
            try {
                // The key must parse as a long. Otherwise the NumberFormatException lands in the
                // catch, every later field is skipped, and the card's click data becomes "{}".
                // Example: key "12a" gives "{}".
                json.put("id", Long.valueOf(content.getKey()));
                json.put("leaderRid", content.getLeaderRid());
                json.put("name", content.getLeaderName());
                json.put("leaderImgUrl", content.getLeaderHead());
                // The raw start time is converted to a timestamp, then formatted as a date for the
                // "time" field.
                long startTime = CommonUtils.convertTime(content.getStartTime());
                String date = DateUtil2.formatDate(startTime);
                json.put("time", date);
                json.put("address", content.getAddress());
            } catch (Exception e) {
                e.printStackTrace();
            }
            card.setCardClick(json.toString());
            CardShareDialogFactory.create().shareCard((BaseActivity2) context,
                    card, false);
        } else if (content.getContentType() == 4) {
            CommonCard card = new CommonCard();
            card.setCardType(11);
            card.setCardTitle(content.getTitle());
            card.setCardDescr(content.getDesc());
            card.setCardImage(content.getImage());
            JSONObject json = new JSONObject();
            try {
                // For type 4 the key stays a string. "time" carries the day count, and "address"
                // carries the browse count as text.
                json.put("id", content.getKey());
                json.put("shareDesc", content.getDesc());
                json.put("name", content.getLeaderName());
                json.put("leaderImgUrl", content.getLeaderHead());
                json.put("time", content.getDays());
                json.put("address", String.valueOf(content.getBrowseCount()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            card.setCardClick(json.toString());
            CardShareDialogFactory.create().shareCard((BaseActivity2) context,
                    card, false);
        } else {
            // Any other content type shows a fixed toast instead of sharing.
            CommonUtils.showToast(context, "当前版本过低，请升级到最新版本进行此操作");
        }
    }

    /**
     * Opens the role page of the user behind a praise avatar. PendingStore.restartApp returning
     * true stops the click.
     */
    class GoodsAvatarClickListener implements View.OnClickListener {

        private GoodsRecommendBean goods;

        public GoodsAvatarClickListener(GoodsRecommendBean goods) {
            this.goods = goods;
        }

        @Override
        public void onClick(View view) {
            if (!PendingStore.restartApp(activity)) {
                // Opens only for a non-null bean, and only when its interest_id equals
                // activity.getInterestId2() or the app id is not 1000.
                if (goods != null && (activity.getInterestId2() == goods.getInterest_id()
                        || CommonUtils.getAppId((Context) activity) != 1000)) {
                    Intent intent = RoleIntentFactory.createRoleIntent(activity, goods.getRid());
                    activity.startActivity(intent);
                }
            }
        }
    }

    /**
     * Opens the goods liker list for the goods id, unless PendingStore.restartApp returns true.
     */
    class GoodsLikerClickListener implements View.OnClickListener {

        String likeId;

        public GoodsLikerClickListener(String likeId) {
            this.likeId = likeId;
        }

        @Override
        public void onClick(View v) {
            if (!PendingStore.restartApp(activity)) {
                GoodsLikerActivity.start(activity, likeId);
            }
        }
    }

    /**
     * link is type_key, for example "note_" plus the key, and is passed to CommonLikeActivity.
     * PendingStore.restartApp returning true stops the click.
     */
    class CommonLikeClickListener implements View.OnClickListener {

        String link;

        public CommonLikeClickListener(String link) {
            this.link = link;
        }

        @Override
        public void onClick(View v) {
            if (!PendingStore.restartApp(activity)) {
                Intent intent = CommonLikeActivity.newIntent(activity, link);
                activity.startActivity(intent);
            }
        }
    }

    /**
     * Forwards the goods to listener.onShare, and does nothing when the listener is null.
     */
    class GoodsDetailsClickListener implements View.OnClickListener {

        private GoodsDetails goodsItem;

        public GoodsDetailsClickListener(GoodsDetails goodsItem) {
            this.goodsItem = goodsItem;
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onShare(goodsItem);
            }
        }
    }

    /**
     * Only stores the key. The next bind of the tab row overwrites it from the highlighted tab's
     * tag.
     */
    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }

    /**
     * The list is kept by reference and the whole adapter is redrawn.
     */
    public void setHomeTypes(List<HomeTypeContent> homeTypes) {
        this.homeTypes = homeTypes;
        notifyDataSetChanged();
    }

    /**
     * Redraws the whole list so the footer picks up the new state.
     */
    public void setNoMore(boolean noMore) {
        this.noMore = noMore;
        notifyDataSetChanged();
    }

    /**
     * Opens ComCommentActivity with load_type 2 for content type 3 and load_type 1 for type 4;
     * other types get a fixed toast. If PendingStore.restartApp returns true, nothing happens.
     */
    public void openComments(HomeItemContent content, Context context) {
        if (!PendingStore.restartApp(context)) {
            if (content.getContentType() == 3) {
                Intent intent = new Intent(context, ComCommentActivity.class);
                intent.putExtra("extra_title", content.getTitle());
                intent.putExtra("id", content.getKey());
                intent.putExtra("load_type", 2);
                context.startActivity(intent);
            } else if (content.getContentType() == 4) {
                Intent intent = new Intent(context, ComCommentActivity.class);
                intent.putExtra("extra_title", content.getTitle());
                intent.putExtra("id", content.getKey());
                intent.putExtra("load_type", 1);
                context.startActivity(intent);
            } else {
                CommonUtils.showToast(context, "当前版本过低，请升级到最新版本进行此操作");
            }
        }
    }

    /**
     * Clears hideLoading so the cards hidden by a tab tap show again with the new list.
     */
    public void setGoodsList(List<GoodsDetails> goodsList) {
        hideLoading = false;
        this.goodsList = goodsList;
        notifyDataSetChanged();
    }

    /**
     * Does not redraw. The footer uses the value the next time it is bound.
     */
    public void setShowFooter(boolean showFooter) {
        this.showFooter = showFooter;
    }

    /**
     * Replaces the flow items and redraws. They only show when goodsList is null.
     */
    public void setOutDoorFlows(List<OutDoorFlowDetails> outDoorFlows) {
        this.outDoorFlows = outDoorFlows;
        notifyDataSetChanged();
    }

    /**
     * Only contentView is toggled by binding; textView and progressBar are looked up but not
     * changed here.
     */
    class FooterViewHolder extends RecyclerView.ViewHolder {

        final TextView textView;
        final ProgressBar progressBar;
        View itemRootView;
        View contentView;

        public FooterViewHolder(View itemView) {
            super(itemView);
            itemRootView = itemView.findViewById(R.id.item_rootView);
            contentView = itemView.findViewById(R.id.content);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
            textView = (TextView) itemView.findViewById(R.id.textView);
        }
    }

    /**
     * The parameter is the new hideLoading flag: true hides every goods card on the redraw.
     */
    public void setLoading(boolean hideLoading) {
        this.hideLoading = hideLoading;
        notifyDataSetChanged();
    }

    public String getSortKey() {
        return sortKey;
    }

    public boolean isShowFooter() {
        return showFooter;
    }

    /**
     * Returns 9 or 24 when the last section has one of those types; otherwise returns -1, as for
     * null or empty homeTypes.
     */
    public int getLastItemType() {
        if (homeTypes != null && homeTypes.size() > 0) {
            if (homeTypes.get(homeTypes.size() - 1).getType() == 9 || homeTypes.get(homeTypes.size() - 1).getType() == 24) {
                return homeTypes.get(homeTypes.size() - 1).getType();
            }
        }
        return -1;
    }

    /**
     * Gives -1 both for null and for an empty homeTypes.
     */
    public int getLastItemPosition() {
        return homeTypes != null ? homeTypes.size() - 1 : -1;
    }

    /**
     * Does not redraw. selectTab applies the index the next time the tab row is bound.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    /**
     * Holds the root view of the empty placeholder row so binding can make it full span.
     */
    class EmptyViewHolder extends RecyclerView.ViewHolder {

        View rootView;

        public EmptyViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
        }
    }
}
