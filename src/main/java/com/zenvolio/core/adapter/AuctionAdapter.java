/*
 * Lists auction products in a RecyclerView in one of two row styles, chosen at construction by
 * showMine. createItemViewHolder picks the holder type from that flag, and onBindViewHolder
 * branches on the holder's class, so layout and binding stay matched. Plain rows show the image,
 * description and current step price. Mine rows also show the sale price and a status word from
 * getAuctionStatus. For won auctions they add a claim button that reports its position to the
 * listener set by setListener.
 */
package com.zenvolio.core.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenvolio.app3023.R;
import com.zenvolio.core.bean.Product;
import com.zenvolio.core.util.ImageLoader;
import com.zenvolio.core.util.ScreenUtils;

import java.util.List;

public class AuctionAdapter extends HeaderFooterAdapter {

    private Context context;
    private List<Product> products;
    private OnAuctionActionListener listener;
    /**
     * Set only in the constructor and never changed, so every row of one adapter uses the same
     * layout.
     */
    private boolean showMine = false;

    /**
     * The two-argument form leaves showMine false, which gives plain auction rows.
     */
    public AuctionAdapter(Context context, List<Product> products) {
        this.context = context;
        this.products = products;
    }

    public AuctionAdapter(Context context, List<Product> products, boolean showMine) {
        this.context = context;
        this.products = products;
        this.showMine = showMine;
    }

    @Override
    public int getDataCount() {
        return products.size();
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // viewType is ignored; the layout depends only on showMine.
        if (showMine) {
            View view = LayoutInflater.from(context).inflate(com.zenvolio.core.R.layout.item_mine_auction, parent, false);
            holder = new MineViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(com.zenvolio.core.R.layout.item_auction, parent, false);
            holder = new ViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ViewHolder) {
            Product product = products.get(position);
            ViewGroup.LayoutParams params = ((ViewHolder) holder).ivProductPic.getLayoutParams();
            // The image is made square at a quarter of the screen width; for example, a 1080 px
            // wide screen gives 270 x 270.
            params.width = (int) (ScreenUtils.getScreenWidth() * 0.25f);
            params.height = (int) (ScreenUtils.getScreenWidth() * 0.25f);
            ImageLoader.loadImage(product.getProductImg(), ((ViewHolder) holder).ivProductPic);
            ((ViewHolder) holder).tvProductDescription.setText(product.getDescribe());
            ((ViewHolder) holder).tvAuctionPrice.setText(String.format("当前竞拍价：%.2f元", product.getStepPrice()));
        } else if (holder instanceof MineViewHolder) {
            Product product = products.get(position);
            ViewGroup.LayoutParams params = ((MineViewHolder) holder).ivProductPic.getLayoutParams();
            params.width = (int) (ScreenUtils.getScreenWidth() * 0.25f);
            params.height = (int) (ScreenUtils.getScreenWidth() * 0.25f);
            ImageLoader.loadImage(product.getProductImg(), ((MineViewHolder) holder).ivProductPic);
            ((MineViewHolder) holder).tvProductDescription.setText(product.getDescribe());
            ((MineViewHolder) holder).tvAuctionPrice.setText(String.format("竞拍价：%.2f元", product.getAuctionPrice()));
            ((MineViewHolder) holder).tvProductPrice.setText(String.format("售价：%.2f元", product.getOriginalPrice()));
            ((MineViewHolder) holder).tvGetAuction.setVisibility(View.GONE);
            // 1 leading, 2 behind, 3 won (can be claimed), 4 lost
            String status = "";
            // The claim button was hidden just before this switch, so a reused holder does not
            // keep the button from an earlier won auction. Statuses other than 1 to 4 leave the
            // status text empty.
            switch (product.getAuctionStatus()) {
                case 1:
                    status = "领先";
                    break;
                case 2:
                    status = "落后";
                    break;
                // Only a won auction shows the claim button and gets a fresh click listener.
                case 3:
                    status = "成功";
                    ((MineViewHolder) holder).tvGetAuction.setVisibility(View.VISIBLE);
                    ((MineViewHolder) holder).tvGetAuction.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Reports the bound position rather than the Product. There is no null
                            // check, so the listener must be set before a claim is tapped.
                            listener.onGetAuction(position);
                        }
                    });
                    break;
                case 4:
                    status = "失败";
                    break;
            }
            // Pay status 1 disables the button with the claimed label; any other value re-enables
            // it, which reused holders need. This runs for every status, but the button is visible
            // only for status 3.
            if (product.getAuctionPayStatus() == 1){
                ((MineViewHolder) holder).tvGetAuction.setEnabled(false);
                ((MineViewHolder) holder).tvGetAuction.setText("已领取");
            } else {
                ((MineViewHolder) holder).tvGetAuction.setEnabled(true);
                ((MineViewHolder) holder).tvGetAuction.setText("领取");
            }
            ((MineViewHolder) holder).tvGotoDetail.setText(status);
        }
    }

    /**
     * Receives the claim taps from mine rows.
     */
    public void setListener(OnAuctionActionListener listener) {
        this.listener = listener;
    }

    /**
     * Views of a plain auction row.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.locationTv)
        ImageView ivProductPic;
        @BindView(R.id.tvEditPwd)
        TextView tvProductDescription;
        @BindView(R.id.iv_heart)
        TextView tvAuctionPrice;
        @BindView(R.id.tv_edit)
        TextView tvGotoDetail;

        ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Views of a mine row, with extra sale price and claim views.
     */
    static class MineViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.locationTv)
        ImageView ivProductPic;
        @BindView(R.id.tvEditPwd)
        TextView tvProductDescription;
        @BindView(R.id.city)
        TextView tvProductPrice;
        @BindView(R.id.iv_heart)
        TextView tvAuctionPrice;
        @BindView(R.id.tv_edit)
        TextView tvGotoDetail;
        @BindView(R.id.module_name_tv)
        TextView tvGetAuction;

        MineViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Given the adapter position of the row whose claim button was tapped.
     */
    public interface OnAuctionActionListener {
        void onGetAuction(int position);
    }
}
