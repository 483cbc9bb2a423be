/*
 * Renders a horizontally scrolling single-row grid, fed by a new HomeAdapter2, with up to two tail
 * images below it. The constructor links the scroll view to its left and right arrow views and
 * tags the root view with this holder. bind draws the header through bindHeader, sizes the grid so
 * four columns span the screen width, and adds padding when the title or tail text is missing. It
 * then hands the transformation and data to the adapter. Tail images load through bindImage, which
 * also makes each one open its item's action.
 */
package com.zenvolio.app.module.base.homepage.holder;

import android.app.Activity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zenvolio.app.module.base.homepage.adapter.HomeAdapter2;
import com.zenvolio.app.module.base.homepage.bean.HomeItemContent;
import com.zenvolio.app.module.base.homepage.bean.HomeTypeContent;
import com.zenvolio.app.view.common.AnimationRatioImageView;
import com.zenvolio.app.view.common.ScrollListenerHorizontalScrollView;
import com.zenvolio.app3023.R;
import com.zenvolio.core.action.ActionDispatcher;
import com.zenvolio.core.activity.BaseActivity2;
import com.zenvolio.core.image.glide.transform.ImageTransformation;
import com.zenvolio.core.util.ScreenUtils;
import com.zenvolio.core.view.MyGridView;

public class ScrollGridViewHolder extends HomeHeaderHolder{

    public final MyGridView gridView;
    public final ScrollListenerHorizontalScrollView scrollView;
    public final ImageView leftArrow,rightArrow;
    private final AnimationRatioImageView oneItemImage,twoItemImage;
    private final View bottomLayout;
    /**
     * 11 dp in pixels, used as the grid's top or bottom padding when the title or tail text is
     * absent.
     */
    private int gridPadding;

    public ScrollGridViewHolder(View view) {
        super(view);
        gridView = (MyGridView)view.findViewById(R.id.gridView);
        leftArrow = (ImageView) view.findViewById(R.id.leftIv);
        rightArrow = (ImageView) view.findViewById(R.id.rightIv);
        scrollView = (ScrollListenerHorizontalScrollView) view.findViewById(R.id.scrollView);
        bottomLayout = view.findViewById(R.id.layout_bottom);
        oneItemImage = (AnimationRatioImageView) view.findViewById(R.id.one_item);
        twoItemImage = (AnimationRatioImageView) view.findViewById(R.id.two_item);
        scrollView.setLeftArrow(leftArrow);
        scrollView.setRightArrow(rightArrow);
        // The root view carries this holder as its tag, so the holder can be retrieved from the
        // view alone.
        itemRootView.setTag(this);
        gridPadding = ScreenUtils.dpToPx(11.0F);
    }

    private void bindImage(final HomeItemContent item, final BaseActivity2 activity, AnimationRatioImageView imageView){
        imageView.setVisibility(View.VISIBLE);
        Glide.with((Activity) activity).load(item.getImage()).placeholder(R.color.default_img).centerCrop().into(imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActionDispatcher.dispatchAction(activity, item.getAction());
            }
        });
    }


    public void bind(HomeTypeContent homeTypeContent, BaseActivity2 activity, DisplayMetrics metrics,
                     ImageTransformation transformation) {
        bindHeader(homeTypeContent,activity);
        // A new adapter is created on every bind, so the grid starts from the current data only.
        HomeAdapter2 adapter = new HomeAdapter2(activity);
        gridView.setAdapter(adapter);

        ViewGroup.LayoutParams params = gridView.getLayoutParams();

        if(homeTypeContent.getContent() != null){
            int itemNum  = homeTypeContent.getContent().size();
            // Each column gets a quarter of the screen width, divided before multiplying. On a
            // 1080 px screen, six items give 270 * 6 = 1620 px, wider than the screen, so the
            // scroll view scrolls.
            params.width = metrics.widthPixels / 4 * itemNum;
            gridView.setLayoutParams(params);
            // One column per item keeps every item in a single row.
            gridView.setNumColumns(itemNum);
        }

        // Without a title the grid gets gridPadding on top. The tail check below adds it at the
        // bottom in the same way, and each call leaves the other sides unchanged.
        if (homeTypeContent.getTitle() == null)
            gridView.setPadding(gridView.getPaddingLeft(), gridPadding, gridView.getPaddingRight(), gridView.getPaddingBottom());

        if (homeTypeContent.getTail() == null || TextUtils.isEmpty(homeTypeContent.getTail().getDesc())) {
            gridView.setPadding(gridView.getPaddingLeft(), gridView.getPaddingTop(), gridView.getPaddingRight(), gridPadding);
        }


        adapter.setTransformation(transformation);
        adapter.setData(homeTypeContent);

        // Both tail images start invisible, so an unused second slot stays blank but keeps its
        // space.
        oneItemImage.setVisibility(View.INVISIBLE);
        twoItemImage.setVisibility(View.INVISIBLE);

        // Only the first two tail items are shown. With none, the whole bottom layout is removed.
        if(  homeTypeContent.getTailContent() != null && homeTypeContent.getTailContent().size() > 0 ) {
            bottomLayout.setVisibility(View.VISIBLE);
            bindImage(homeTypeContent.getTailContent().get(0), activity, oneItemImage);

            if (homeTypeContent.getTailContent().size() > 1)
                bindImage(homeTypeContent.getTailContent().get(1), activity, twoItemImage);
        } else {
            bottomLayout.setVisibility(View.GONE);
        }
    }
}
