/*
 * Shows shopping cart lines in a RecyclerView, each with a select checkbox, image, name, quantity,
 * price and plus and minus buttons. onBindViewHolder fills the row from a Cart and wires its
 * controls to the listener set by setListener. Checking the box writes the new state into the Cart
 * and then reports it; plus and minus report a change of +1 or -1. The adapter itself never
 * changes a quantity.
 */
package com.zenvolio.core.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenvolio.app3023.R;
import com.zenvolio.core.bean.Cart;
import com.zenvolio.core.util.ImageLoader;
import com.zenvolio.core.util.ScreenUtils;

import java.util.List;

public class CartAdapter extends HeaderFooterAdapter {

    private Context context;
    private List<Cart> carts;
    /**
     * Optional: every control checks it for null and does nothing when it is absent.
     */
    private OnCartActionListener listener;

    public CartAdapter(Context context, List<Cart> carts) {
        this.context = context;
        this.carts = carts;
    }

    @Override
    public int getDataCount() {
        return carts.size();
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(com.zenvolio.core.R.layout.item_cart, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ViewHolder) {
            // Final so the listeners below change and report this row's Cart. The old checked
            // listener is removed before setChecked; otherwise restoring a reused row's state
            // would fire it and rewrite the previous Cart's selection.
            final Cart cart = carts.get(position);
            ((ViewHolder) holder).cbCartSelector.setOnCheckedChangeListener(null);
            ((ViewHolder) holder).cbCartSelector.setChecked(cart.isSelect());
            ((ViewHolder) holder).tvProductName.setText(cart.getPname());
            ((ViewHolder) holder).tvCartNumber.setText(cart.getShoppingNum() + "");
            // The price is shown with two decimals after the yuan sign, so 12.5 becomes ¥12.50,
            // and the span covers the whole string.
            String str = String.format("¥%.2f", cart.getPprice());
            ScreenUtils.setTextSpan(((ViewHolder) holder).tvProductPrice, str, 0, str.length());
            ViewGroup.LayoutParams params = ((ViewHolder) holder).ivProductImage.getLayoutParams();
            // The image is made square at a quarter of the screen width; for example, a 720 px
            // wide screen gives 180 x 180.
            params.width = (int) (ScreenUtils.getScreenWidth() * 0.25);
            params.height = (int) (ScreenUtils.getScreenWidth() * 0.25);
            ImageLoader.loadImage(cart.getPimg(), ((ViewHolder) holder).ivProductImage);
            ((ViewHolder) holder).cbCartSelector.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Without a listener, the new checked state is not written into the Cart
                    // either.
                    if (listener != null) {
                        cart.setSelect(isChecked);
                        listener.onSelectChanged(cart);
                    }
                }
            });
            ((ViewHolder) holder).tvCartAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // +1 and -1 are deltas passed with the Cart; applying them is left to the
                        // listener.
                        listener.onQuantityChanged(cart, 1);
                    }
                }
            });
            ((ViewHolder) holder).tvCartMinus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onQuantityChanged(cart, -1);
                    }
                }
            });
        }
    }

    public void setListener(OnCartActionListener listener) {
        this.listener = listener;
    }

    /**
     * onSelectChanged gets the Cart after its selection has been updated; onQuantityChanged gets
     * the Cart and the delta.
     */
    public interface OnCartActionListener {
        void onSelectChanged(Cart cart);

        void onQuantityChanged(Cart cart, int add);
    }

    /**
     * Row holder whose fields ButterKnife fills in the constructor.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.giftfive)
        CheckBox cbCartSelector;
        @BindView(R.id.iv_right_next)
        ImageView ivProductImage;
        @BindView(R.id.selectCheckBox)
        TextView tvProductName;
        @BindView(R.id.video_player_content)
        TextView tvCartAdd;
        @BindView(R.id.ivClose)
        TextView tvCartNumber;
        @BindView(R.id.ivMonitor)
        TextView tvCartMinus;
        @BindView(R.id.city)
        TextView tvProductPrice;

        ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
