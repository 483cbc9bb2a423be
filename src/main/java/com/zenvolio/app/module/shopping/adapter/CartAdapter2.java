/*
 * Shows the shopping cart as a RecyclerView whose list mixes goods rows with a header row of view
 * type 1, which heads the unavailable goods and carries their clear button. The items list is the
 * one handed in by the fragment and is changed in place. Goods rows show name, spec, stock, price,
 * quantity and a price-cut tag, and they are greyed out when status is 2. Row clicks and quantity
 * changes go back to the fragment through refreshSummary, updateCartItem, showEditNumberDialog and
 * removeCartItem. The selection queries count, list, join or total only available, non-header rows
 * that are checked.
 */
package com.zenvolio.app.module.shopping.adapter;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenvolio.app.module.shopping.activity.GoodsDetailActivity;
import com.zenvolio.app.module.shopping.fragment.ShoppingCartFragment;
import com.zenvolio.app.network.restful.api.request.business.ShoppingCartResponse;
import com.zenvolio.app.util.DecimalFormatter;
import com.zenvolio.app3023.R;
import com.zenvolio.core.image.glide.transform.ImageTransformation;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.ScreenUtils;
import com.zenvolio.core.view.dialog.TextDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CartAdapter2 extends RecyclerView.Adapter {

    private LayoutInflater inflater;
    /**
     * The same list object the caller passed in, not a copy. removeCheckedItems and
     * removeUnavailableItems change the caller's list too.
     */
    private List<ShoppingCartResponse.List> items;
    /**
     * When true, the quantity controls of every row are disabled. The checkbox stays usable.
     */
    private boolean editMode;
    private ShoppingCartFragment fragment;

    public CartAdapter2(ShoppingCartFragment fragment, List<ShoppingCartResponse.List> items) {
        this.fragment = fragment;
        this.items = items;
        this.inflater = LayoutInflater.from(fragment.activity);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each element decides its own row type, so header rows live in this same list. Each
        // position check below compares against 1.
        return items.get(position).getViewType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    /**
     * Writes both the new quantity and the stock back into the model, then redraws every row. The
     * enabled state of the add and reduce buttons is worked out from these values on the next
     * bind.
     */
    public void updateNumber(int pos, int num, int stock) {
        items.get(pos).setNum(num);
        items.get(pos).getGoods_info().setNumber(stock);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CartViewHolder cartViewHolder = (CartViewHolder) holder;
        bindItem(cartViewHolder, position);
    }

    /**
     * Header rows (type 1) bind nothing here. Their only view is the clear button, which is wired
     * in the holder.
     */
    public void bindItem(CartViewHolder holder, final int pos) {
        if (getItemViewType(pos) != 1) {
            final ShoppingCartResponse.List item = items.get(pos);

            // Both branches set every colour, visibility and padding because holders are recycled.
            // A row that once showed a greyed item would keep that look if only one branch set
            // them. The left margin padding fills the space freed by the hidden checkbox.
            if (isUnavailable(item)) {
                holder.nameView.setTextColor(Color.parseColor("#7e7e7e"));
                holder.specView.setTextColor(Color.parseColor("#7e7e7e"));
                holder.stockView.setTextColor(Color.parseColor("#7e7e7e"));
                holder.priceView.setTextColor(Color.parseColor("#7e7e7e"));
                holder.checkBox.setVisibility(View.GONE);
                holder.tagView.setVisibility(View.GONE);
                holder.itemView.setPadding((int) fragment.getResources().getDimension(R.dimen.margin_horizontal), 0, 0, 0);
            } else {
                holder.nameView.setTextColor(fragment.getResources().getColor(R.color.black));
                holder.specView.setTextColor(fragment.getResources().getColor(R.color.shopping_gray_text));
                holder.stockView.setTextColor(fragment.getResources().getColor(R.color.shopping_gray_text));
                holder.priceView.setTextColor(fragment.getResources().getColor(R.color.shopping_red));
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.tagView.setVisibility(View.VISIBLE);
                holder.itemView.setPadding(0, 0, 0, 0);
            }

            if (editMode || isUnavailable(item)) {
                holder.countView.setEnabled(false);
                holder.reduceButton.setEnabled(false);
                holder.addButton.setEnabled(false);
            } else {
                holder.countView.setEnabled(true);
                // The quantity can't drop below 1. It can't rise past 200 or past the stock, so
                // with num 3 and stock 3 the add button is disabled.
                if (item.getNum() <= 1)
                    holder.reduceButton.setEnabled(false);
                else
                    holder.reduceButton.setEnabled(true);
                if (item.getNum() < 200 && item.getNum() < item.getGoods_info().getNumber())
                    holder.addButton.setEnabled(true);
                else
                    holder.addButton.setEnabled(false);
            }

            holder.nameView.setText(item.getGoods_info().getName());
            holder.stockView.setText("库存：" + item.getGoods_info().getNumber());
            holder.countView.setText(String.valueOf(item.getNum()));
            holder.checkBox.setChecked(item.isChecked());
            holder.priceView.setText("¥ " + DecimalFormatter.formatNumber(item.getGoods_info().getRealPrice(),
                    DecimalFormatter.DecimalPattern.ZERO_POINT_ZERO_ZERO));

            // The property is parsed as a JSON object, and its values are joined with two spaces,
            // in key order. For example, {"color":"red","size":"L"} shows "red  L". If parsing
            // fails, the builder keeps whatever was appended before the error, which is empty when
            // the constructor itself throws.
            if (item.getProperty() != null) {
                StringBuilder builder = new StringBuilder();
                try {
                    JSONObject json = new JSONObject(item.getProperty());
                    Iterator<String> iterator = json.keys();
                    while (iterator.hasNext()) {
                        builder.append(json.opt(iterator.next()));
                        if (iterator.hasNext()) {
                            builder.append("  ");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                holder.specView.setText(builder.toString());
            } else {
                holder.specView.setText("");
            }

            if (item.getCut_price() == 0) {
                //没有降价，不显示降价标签
                holder.tagView.setVisibility(View.GONE);
            } else {
                // A whole amount drops its decimals: "5.00" becomes "5", while "5.50" is kept. For
                // unavailable items the tag was already hidden above, so only its text changes
                // here.
                String cut_price = DecimalFormatter.formatNumber(item.getCut_price(),
                        DecimalFormatter.DecimalPattern.ZERO_POINT_ZERO_ZERO);
                if (cut_price.endsWith(".00"))
                    cut_price = cut_price.substring(0, cut_price.length() - 3);
                holder.tagView.setText("降 " + cut_price);
            }

            // A saturation of 0 renders the thumbnail in greyscale. The filter must be cleared in
            // the other case, or recycled image views would stay grey.
            if (isUnavailable(item)) {
                ColorMatrix matrix = new ColorMatrix();
                matrix.setSaturation(0);
                ColorMatrixColorFilter cm = new ColorMatrixColorFilter(matrix);
                holder.productImage.setColorFilter(cm);
            } else {
                holder.productImage.clearColorFilter();
            }

            // Loads a 68x68 thumbnail with corners rounded by 5.33dp, converted to pixels.
            Glide.with(fragment)
                    .load(CommonUtils.getThumbnailUrl(item.getGoods_info().getImage(), 68.0F, 68.0F))
                    .placeholder(R.drawable.placeholder_rounded_corners_16px)
                    .bitmapTransform(new ImageTransformation(fragment.activity, ScreenUtils.dpToPx(5.33f)))
                    .into(holder.productImage);
        }
    }

    /**
     * Skips unavailable and header rows, so "select all" never checks greyed items.
     */
    public void setAllChecked(boolean checked) {
        for (int i = 0; i < items.size(); i++) {
            if (!isUnavailable(items.get(i)) && getItemViewType(i) != 1)
                items.get(i).setChecked(checked);
        }
        notifyDataSetChanged();
    }

    public boolean isUnavailable(ShoppingCartResponse.List item) {
        // Status 2 is the one value the adapter treats as unavailable. Every filter in this class
        // goes through this check.
        return item.getStatus() == 2;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    public CartViewHolder createItemHolder(ViewGroup parent, int viewType) {
        CartViewHolder holder;
        switch (viewType) {
            // View type 1 is the header row holding the clear button for unavailable goods
            case 1:
                holder = new CartViewHolder(inflater.inflate(R.layout.list_item_shopping_cart2, parent, false), viewType);
                break;
            default:
                holder = new CartViewHolder(inflater.inflate(R.layout.list_item_shopping_cart, parent, false), viewType);
                break;
        }
        return holder;
    }

    /**
     * Walks backwards so that removing index i doesn't shift the indices still to be visited.
     */
    public void removeCheckedItems() {
        for (int i = items.size() - 1; i >= 0; i--) {
            if (!isUnavailable(items.get(i)) && getItemViewType(i) != 1 && items.get(i).isChecked()) {
                items.remove(i);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * An empty list counts as not all checked. A list holding only unavailable items or headers
     * returns true, because no eligible row is unchecked.
     */
    public boolean isAllChecked() {
        if (items.size() == 0)
            return false;
        for (int i = 0; i < items.size(); i++) {
            if (!isUnavailable(items.get(i)) && getItemViewType(i) != 1 && !items.get(i).isChecked())
                return false;
        }
        return true;
    }

    public int getUnavailableCount() {
        int i = 0;
        for (int j = 0; j < items.size(); j++) {
            if (isUnavailable(items.get(j)) && getItemViewType(j) != 1) {
                i++;
            }
        }
        return i;
    }

    public int getCheckedCount() {
        int i = 0;
        for (int j = 0; j < items.size(); j++) {
            if (!isUnavailable(items.get(j)) && getItemViewType(j) != 1 && items.get(j).isChecked()) {
                i++;
            }
        }
        return i;
    }

    public int getCheckedQuantity() {
        int i = 0;
        for (int j = 0; j < items.size(); j++) {
            if (!isUnavailable(items.get(j)) && getItemViewType(j) != 1 && items.get(j).isChecked()) {
                i += items.get(j).getNum();
            }
        }
        return i;
    }

    public ArrayList<ShoppingCartResponse.List> getCheckedItems() {
        ArrayList<ShoppingCartResponse.List> items = new ArrayList<>();
        for (int i = 0; i < this.items.size(); i++) {
            ShoppingCartResponse.List item = this.items.get(i);
            if (!isUnavailable(item) && getItemViewType(i) != 1 && item.isChecked())
                items.add(item);
        }
        return items;
    }

    public String getCheckedIds() {
        // The array is sized with the same filter used in the loop, so it is filled exactly. With
        // nothing checked, join gets an empty array.
        String[] ids = new String[getCheckedCount()];
        int count = 0;
        for (int i = 0; i < items.size(); i++) {
            ShoppingCartResponse.List item = items.get(i);
            if (!isUnavailable(item) && getItemViewType(i) != 1 && item.isChecked()) {
                ids[count] = String.valueOf(item.getId());
                count++;
            }
        }
        return CommonUtils.join(ids);
    }

    /**
     * Multiplies the real price by the quantity for each eligible checked row. For example, 2 ×
     * 9.90 plus 1 × 5.00 gives 24.80.
     */
    public double getCheckedTotalPrice() {
        double total = 0;
        for (int i = 0; i < items.size(); i++) {
            ShoppingCartResponse.List item = items.get(i);
            if (!isUnavailable(item) && getItemViewType(i) != 1 && item.isChecked())
                total += item.getGoods_info().getRealPrice() * item.getNum();
        }
        return total;
    }

    public String getUnavailableIds() {
        String[] ids = new String[getUnavailableCount()];
        int count = 0;
        for (int i = 0; i < items.size(); i++) {
            ShoppingCartResponse.List item = items.get(i);
            if (isUnavailable(item) && getItemViewType(i) != 1) {
                ids[count] = String.valueOf(item.getId());
                count++;
            }
        }
        return CommonUtils.join(ids);
    }

    public void removeUnavailableItems() {
        int oldCount = getItemCount();
        int removedPos = 0;
        for (int i = items.size() - 1; i >= 0; i--) {
            // Removes both the unavailable goods and the header rows. Because the loop runs
            // backwards, removedPos ends at the lowest removed index. For example, with 10 rows, a
            // header at 6 and unavailable goods at 7 to 9, it reports 4 rows removed from index 6.
            if (isUnavailable(items.get(i)) || getItemViewType(i) == 1) {
                items.remove(i);
                removedPos = i;
            }
        }
        notifyItemRangeRemoved(removedPos, oldCount - removedPos);
    }

    class CartViewHolder extends RecyclerView.ViewHolder {

        private TextView clearButton;
        private TextView nameView;
        private TextView specView;
        private TextView stockView;
        private CheckBox checkBox;
        private TextView priceView;
        private TextView countView;
        private ImageView productImage;
        private ImageView reduceButton;
        private ImageView addButton;
        private TextView tagView;

        public CartViewHolder(View itemView, int viewType) {
            super(itemView);
            // Header holders only wire the clear button. Goods holders find their views and wire
            // row, quantity and checkbox clicks. Each listener reads the position at click time
            // and ignores -1, which the holder reports while it has no position.
            if (viewType == 1) {
                clearButton = (TextView) itemView.findViewById(R.id.clearTv);
                clearButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getAdapterPosition() != -1) {
                            final TextDialog dialog = new TextDialog().create(fragment.activity);
                            dialog.setTitle("清空后不可恢复，确认清空？");
                            dialog.addButton("取消", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                            dialog.addButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    // Passes the ids of all unavailable goods, joined, to the
                                    // fragment together with the flag true.
                                    fragment.removeCartItem(getUnavailableIds(), true);
                                }
                            });
                        }
                    }
                });
            } else {
                nameView = (TextView) itemView.findViewById(R.id.nameTv);
                specView = (TextView) itemView.findViewById(R.id.specificationTv);
                stockView = (TextView) itemView.findViewById(R.id.stockTv);
                addButton = (ImageView) itemView.findViewById(R.id.addIv);
                checkBox = (CheckBox) itemView.findViewById(R.id.checkBox);
                tagView = (TextView) itemView.findViewById(R.id.tagTv);
                priceView = (TextView) itemView.findViewById(R.id.priceTv);
                countView = (TextView) itemView.findViewById(R.id.countTv);
                productImage = (ImageView) itemView.findViewById(R.id.imageView);
                reduceButton = (ImageView) itemView.findViewById(R.id.cutIv);

                this.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int pos = getAdapterPosition();
                        if (pos != -1) {
                            ShoppingCartResponse.List item = items.get(pos);
                            Intent intent = GoodsDetailActivity.createIntent(fragment.activity,
                                    item.getGoods_id(), item.getGoods_info().getName());
                            fragment.startActivity(intent);
                        }
                    }
                });

                addButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int pos = getAdapterPosition();
                        if (pos != -1) {
                            ShoppingCartResponse.List item = items.get(pos);
                            // Updates the model first, so the count on screen changes at once. The
                            // fragment then gets the new count and the previous one (num - 1),
                            // along with the stock and position.
                            updateNumber(pos, item.getNum() + 1, item.getGoods_info().getNumber());
                            fragment.refreshSummary();
                            fragment.updateCartItem(item.getId(), item.getGoods_id(),
                                    item.getProperty(), item.getNum(), item.getNum() - 1, item.getGoods_info().getNumber(), pos);
                        }
                    }
                });

                reduceButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int pos = getLayoutPosition();
                        if (pos != -1) {
                            ShoppingCartResponse.List item = items.get(pos);
                            // Repeats the lower bound of 1 that bind enforces by disabling the
                            // button. The fragment gets the new count and the previous one (num +
                            // 1).
                            if (item.getNum() > 1) {
                                updateNumber(pos, item.getNum() - 1, item.getGoods_info().getNumber());
                                fragment.refreshSummary();
                                fragment.updateCartItem(item.getId(), item.getGoods_id(),
                                        item.getProperty(), item.getNum(), item.getNum() + 1, item.getGoods_info().getNumber(), pos);
                            }
                        }
                    }
                });

                checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int pos = getLayoutPosition();
                        if (pos != -1) {
                            ShoppingCartResponse.List item = items.get(pos);
                            // Toggles the model flag rather than reading the CheckBox state, then
                            // redraws so the view matches. The fragment then refreshes its
                            // summary.
                            item.setChecked(!item.isChecked());
                            CartAdapter2.this.notifyDataSetChanged();
                            fragment.refreshSummary();
                        }
                    }
                });

                countView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int pos = getLayoutPosition();
                        if (pos != -1) {
                            ShoppingCartResponse.List item = items.get(pos);
                            // Quantity editing happens in the fragment's dialog. The fragment gets
                            // the current count, the stock and the position so it can write the
                            // result back.
                            fragment.showEditNumberDialog(item.getId(), item.getGoods_id(),
                                    item.getProperty(), item.getNum(), item.getGoods_info().getNumber(), pos);
                        }
                    }
                });
            }
        }
    }

}
