/*
 * Wraps a RecyclerView adapter so that a subclass supplies only its data rows, while optional
 * header, footer and empty views are placed around them. getItemCount asks the subclass for its
 * data count and caches it in dataCount, which getItemViewType then reads, so a count must have
 * been taken before view types are asked for. getItemViewType maps each position to the empty,
 * header, footer or data type. onCreateViewHolder wraps the stored header, footer or empty view,
 * or hands data rows to createItemViewHolder. Binding with payloads attaches the header click
 * handler, fires the load-more callback at the last position, and passes on a position shifted
 * past the header.
 */
package com.zenvolio.core.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class HeaderFooterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * These values differ from the data-row type 3 that getItemViewType returns, which is also the
     * viewType createItemViewHolder receives.
     */
    private static final int ITEM_EMPTY = 1;//空View布局类型
    private static final int ITEM_FOOTER = 2;//尾部布局类型
    private static final int ITEM_HEADER = 4;//顶部布局类型

    private View headerView;//顶部布局
    private View footerView;//尾部布局
    private View emptyView;//空布局
    private View.OnClickListener itemClickListener;//子项点击监听器
    private OnLoadMoreListener loadMoreListener;//上拉加载更多回调接口
    private OnHeaderClickListener headerClickListener;//顶部点击接口


    /**
     * Counts the header and footer together; recomputed on each set call.
     */
    private int headerCount = 0;//头部和尾部布局的总数
    /**
     * Cached by getItemCount and read by getItemViewType; it stays 0 until the first count is
     * taken.
     */
    private int dataCount = 0;//数据项总数

    @Override
    public int getItemCount() {
        dataCount = getDataCount();
        // With no data and an empty view set, the list shows exactly one row, the empty view, and
        // header and footer are hidden; otherwise, for example, a header, a footer and 5 data rows
        // give 2 + 5 = 7.
        return dataCount == 0 && emptyView != null ? 1 : headerCount + dataCount;
    }

    @Override
    public int getItemViewType(int position) {
        // Checks run in order: the empty case first, where every position is the empty view, then
        // position 0 with a header, then the last position with a footer, and all else is type 3;
        // with header, footer and 5 rows, position 0 is the header, 6 the footer and 1 to 5 are
        // data.
        return this.dataCount == 0 && emptyView != null ?
                ITEM_EMPTY : position ==
                0 && headerView != null ? ITEM_HEADER :
                position == getItemCount() - 1 && footerView != null ? ITEM_FOOTER :
                        3;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == ITEM_HEADER) {
            // Header and footer span the full width and wrap their height; the stored view
            // instance itself is wrapped, not inflated anew.
            RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            headerView.setLayoutParams(layoutParams);
            holder = new HeaderViewHolder(headerView);
        } else if (viewType == ITEM_FOOTER) {
            RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            footerView.setLayoutParams(layoutParams);
            holder = new FooterViewHolder(footerView);
        } else if (viewType == ITEM_EMPTY) {
            // The empty view fills the parent in both directions.
            RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            emptyView.setLayoutParams(layoutParams);
            holder = new EmptyViewHolder(emptyView);
        } else {
            holder = createItemViewHolder(parent, viewType);
        }
        // The same item click listener is attached to every created holder, the header, footer and
        // empty ones included.
        if (holder.itemView != null) {
            holder.itemView.setOnClickListener(itemClickListener);
        }

        return holder;
    }

    /**
     * 回调子类的实现
     */
    public abstract RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType);

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // Only the position is checked, not whether a header view exists, and this handler
        // replaces the item click listener set when the holder was created.
        if (position == 0 && headerClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    headerClickListener.onHeaderClick();
                }
            });
        }
        // Binding the last position, footer or last data row, calls onLoadMore each time that row
        // is bound.
        if (position == getItemCount() - 1 && loadMoreListener != null) {
            loadMoreListener.onLoadMore();
        }
        // The position drops by one when a header exists, so data rows are indexed from 0; the
        // three-argument super call routes to the two-argument onBindViewHolder that subclasses
        // override.
        super.onBindViewHolder(holder, headerView != null ? position - 1 : position, payloads);
    }

    /**
     * 子类回调，获取真正要显示的数据项数量
     */
    public abstract int getDataCount();


    public void setOnItemClickListener(View.OnClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Takes effect on the next getItemCount; no notify call is made here.
     */
    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    /**
     * 设置尾部布局
     */
    public void setFooterView(View footerView) {
        this.footerView = footerView;
        headerCount = (this.headerView != null ? 1 : 0) + (this.footerView != null ? 1 : 0);
    }

    /**
     * 设置头部布局
     */
    public void setHeaderView(View headerView) {
        this.headerView = headerView;
        headerCount = (this.headerView != null ? 1 : 0) + (this.footerView != null ? 1 : 0);
    }

    /**
     * 设置顶部监听接口
     */
    public void setOnHeaderClickListener(OnHeaderClickListener headerClickListener) {
        this.headerClickListener = headerClickListener;
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View view) {
            super(view);
        }
    }

    class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View view) {
            super(view);
        }
    }

    class EmptyViewHolder extends RecyclerView.ViewHolder {
        public EmptyViewHolder(View view) {
            super(view);
        }
    }

    /**
     * 加载更多回调接口
     */
    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    /**
     * 头部回调接口
     */
    public interface OnHeaderClickListener {
        void onHeaderClick();
    }

}
