/*
 * Shows the user's cart as a list and keeps a bottom summary of checked items in step with the
 * adapter. It also loads, requantifies and removes entries through server requests. The fragment
 * and CartAdapter2 share one cartList instance, so each result edits that list and then redraws
 * through the adapter and refreshSummary. loadCart fills the list, swaps the empty view in or out
 * and sets the title bar's right text, which toggleEditMode reads back to pick the mode. Quantity
 * edits are applied locally first and undone when the server refuses or fails.
 */
package com.zenvolio.app.module.shopping.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app.module.shopping.adapter.CartAdapter2;
import com.zenvolio.app.module.shopping.activity.CreateOrderActivity;
import com.zenvolio.app.module.shopping.activity.ShoppingCartActivity;
import com.zenvolio.app.module.shopping.util.ShoppingCartUtils;
import com.zenvolio.app.network.restful.api.request.business.ShoppingCartParam;
import com.zenvolio.app.network.restful.api.request.business.ShoppingCartRemoveParam;
import com.zenvolio.app.network.restful.api.request.business.ShoppingCartResponse;
import com.zenvolio.app.network.restful.api.request.business.ShoppingCartUpdateParam;
import com.zenvolio.app.network.restful.api.request.business.ShoppingCartUpdateResponse;
import com.zenvolio.app.util.DecimalFormatter;
import com.zenvolio.app3023.R;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.fragment.BaseFragment;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.ApiResponse;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.EmptyViewFactory;
import com.zenvolio.core.util.ListDividerDecoration;
import com.zenvolio.core.util.ScreenUtils;
import com.zenvolio.core.view.dialog.EditTextDialog;
import com.zenvolio.core.view.dialog.TextDialog;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * shopping cart<br>
 */
public class ShoppingCartFragment extends BaseFragment implements View.OnClickListener {

    private TextView totalView;
    private TextView totalPriceView;
    private TextView countView;
    private TextView settleView;
    private TextView deleteView;

    private CheckBox selectAllCheckBox;

    private CartAdapter2 adapter;
    /**
     * This is the same instance handed to the adapter, so it is changed in place (clear, addAll)
     * rather than reassigned. Reassigning would leave the adapter drawing the old list.
     */
    private ArrayList<ShoppingCartResponse.List> cartList;

    private String actionText;
    /**
     * When false, getActionText returns null. hideEmptyView and setEditMode set it to true, while
     * showEmptyView and loadCart clear it.
     */
    private boolean editing;

    private View emptyView;

    /**
     * A per-user counter read from ShoppingCartUtils at load time. That many entries from the top
     * of the list start checked, after which the stored counter is reset to 0.
     */
    private int cartNumber;

    /**
     * The margins travel in the arguments bundle, so they are kept when the fragment is
     * re-created. onCreateView reads them back and uses 0 when there are no arguments.
     */
    public static ShoppingCartFragment newInstance(int topMargin, int bottomMargin) {
        ShoppingCartFragment f = new ShoppingCartFragment();
        Bundle args = new Bundle();
        args.putInt("topMargin", topMargin);
        args.putInt("bottomMargin", bottomMargin);
        f.setArguments(args);
        return f;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with the inflater held by BaseFragment. The root is later cast to
        // RelativeLayout, so the layout's root must be one.
        rootView = this.inflater.inflate(R.layout.fragment_shopping_cart, container, false);

        int topMargin = 0;
        int bottomMargin = 0;
        if (getArguments() != null) {
            topMargin = getArguments().getInt("topMargin");
            bottomMargin = getArguments().getInt("bottomMargin");
        }
        // From KitKat on, the status bar height is added to the top margin. For example, 48 plus a
        // bar height of 25 gives 73.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            topMargin += CommonUtils.getStatusBarHeight(getActivity());
        }
        FrameLayout.LayoutParams rootParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        rootParams.topMargin = topMargin;
        rootParams.bottomMargin = bottomMargin;
        rootView.setLayoutParams(rootParams);
        // Stays hidden until the first successful cart response, which makes it visible whether or
        // not the list is empty.
        rootView.setVisibility(View.GONE);

        totalView = (TextView) rootView.findViewById(R.id.totalTv);
        countView = (TextView) rootView.findViewById(R.id.countTv);
        settleView = (TextView) rootView.findViewById(R.id.settleTv);
        deleteView = (TextView) rootView.findViewById(R.id.deleteTv);
        totalPriceView = (TextView) rootView.findViewById(R.id.totalPriceTv);
        settleView.setOnClickListener(this);
        deleteView.setOnClickListener(this);

        //阻止穿透,touch事件
        rootView.findViewById(R.id.bottomBar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        RecyclerView rv = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        rv.setLayoutManager(new LinearLayoutManager(activity));
        rv.setHasFixedSize(true);
        ListDividerDecoration spacesItemDecoration = new ListDividerDecoration(activity,
                R.color.new_divider, ScreenUtils.dpToPx(0.33f), false, true);
        rv.addItemDecoration(spacesItemDecoration);

        cartList = new ArrayList<>();
        adapter = new CartAdapter2(this, cartList);
        rv.setAdapter(adapter);

        selectAllCheckBox = (CheckBox) rootView.findViewById(R.id.selectAllCheckBox);
        // refreshSummary calls setChecked to mirror the adapter, which fires this listener again.
        // The guard turns that echo into a no-op, so only a user tap checks or unchecks every
        // item.
        selectAllCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // only react when the box differs from the adapter's all-checked state
                if ((isChecked || adapter.isAllChecked()) && (!isChecked || !adapter.isAllChecked())) {
                    adapter.setAllChecked(isChecked);
                    refreshSummary();
                }
            }
        });

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Loading waits until the view exists, because the response handler touches rootView, the
        // adapter and the summary views.
        loadCart();
    }

    private void showEmptyView() {
        // The empty view is built once and reused. It is detached from any earlier parent first,
        // because adding a View that already has a parent throws IllegalStateException.
        if (emptyView == null) {
            emptyView = EmptyViewFactory.createEmptyView(inflater, R.drawable.empty_ic_shopping_cart, getString(R.string.shopping_cart_alert));
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            emptyView.setLayoutParams(lp);
        }
        if (emptyView.getParent() != null) {
            ((ViewGroup) emptyView.getParent()).removeView(emptyView);
        }
        // This loop runs before the empty view is added, so it hides every original child but not
        // the empty view itself.
        for (int i = 0; i < ((RelativeLayout) rootView).getChildCount(); i++) {
            ((RelativeLayout) rootView).getChildAt(i).setVisibility(View.GONE);
        }

        ((TitleBarActivity) activity).setRightTextVisible(false);
        // With editing false, getActionText returns null, so there is no title action for an empty
        // cart.
        editing = false;
        ((RelativeLayout) rootView).addView(emptyView);
    }

    /**
     * Undoes showEmptyView: it offers the edit action again and, if an empty view was ever built,
     * removes it and makes every child visible. If no empty view exists, the children were never
     * hidden.
     */
    private void hideEmptyView() {
        actionText = getString(R.string.edit);
        ((TitleBarActivity) activity).setRightTextOnly(actionText);
        editing = true;
        if (emptyView != null) {
            ((RelativeLayout) rootView).removeView(emptyView);
            for (int i = 0; i < ((RelativeLayout) rootView).getChildCount(); i++) {
                ((RelativeLayout) rootView).getChildAt(i).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Rebuilds the summary from the adapter's checked entries. It syncs the select-all box, prints
     * the checked total after a yuan sign using the ZERO_POINT_ZERO_ZERO pattern, and fills the
     * checked quantity into the freight_alert format. Settle and delete are enabled only when that
     * quantity is above zero.
     */
    public void refreshSummary() {
        if (adapter.isAllChecked()) {
            selectAllCheckBox.setChecked(true);
        } else {
            selectAllCheckBox.setChecked(false);
        }

        int count = adapter.getCheckedQuantity();
        totalPriceView.setText("¥ " + DecimalFormatter.formatNumber(adapter.getCheckedTotalPrice(), DecimalFormatter.DecimalPattern.ZERO_POINT_ZERO_ZERO));
        countView.setText(String.format(getString(R.string.freight_alert), count));
        if (count == 0) {
            settleView.setEnabled(false);
            deleteView.setEnabled(false);
        } else {
            settleView.setEnabled(true);
            deleteView.setEnabled(true);
        }
    }

    /**
     * Lets the user type a quantity of at most three digits, clamped while typing. Confirming
     * applies the value to the adapter at once and then sends it to the server, with num as the
     * value to restore on refusal.
     */
    public void showEditNumberDialog(final long cartId, final long goodsId, final String property, final int num, final int maxNum, final int position) {
        final EditTextDialog dialog = new EditTextDialog(activity);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setTitle(getString(R.string.buy_goods_num));
        dialog.setMaxLength(3);
        dialog.showMaxLengthView(false);
        dialog.setInputType(InputType.TYPE_CLASS_NUMBER);
        dialog.addInputTextWatch();
        dialog.setInput(String.valueOf(num));
        dialog.getInputEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s)) {
                    dialog.getInputEditText().setText("1");
                    dialog.getInputEditText().selectAll();
                } else {
                    int number = Integer.valueOf(s.toString());
                    if (number == 0) {
                        dialog.getInputEditText().setText("1");
                        dialog.getInputEditText().selectAll();
                    } else if (number > maxNum && maxNum <= 200) {
                        dialog.getInputEditText().setText(maxNum + "");
                        dialog.getInputEditText().setSelection(dialog.getInputEditText().length());
                    } else if (number > 200) {
                        dialog.getInputEditText().setText("200");
                        dialog.getInputEditText().setSelection(dialog.getInputEditText().length());
                    }
                }
            }
        });
        dialog.setLeftBtn(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setRightBtn(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Order matters here: the row and totals show the new quantity first. The request
                // then carries both the new value and the old num for rollback.
                int inputNum = Integer.valueOf(dialog.getInputText());
                dialog.dismiss();
                adapter.updateNumber(position, inputNum, maxNum);
                refreshSummary();
                updateCartItem(cartId, goodsId, property, inputNum, num, maxNum, position);
            }
        });
        dialog.show();
    }

    /**
     * Sends one entry's new quantity, keyed by cartId, goodsId and property, under the current
     * user's interest id and role id. The caller has already updated the list, so this method only
     * restores it. On a server refusal it restores oldNum and takes the limit from ret. On a
     * network error it restores oldNum with the old maxNum.
     */
    public void updateCartItem(long cartId, long goodsId, String property, int num, final int oldNum, final int maxNum, final int position) {
        ShoppingCartUpdateParam param = new ShoppingCartUpdateParam();
        param.setIid(AppApplication.getUserRole(activity.getInterestId2()).getInterestId());
        param.setRid(AppApplication.getUserRole(activity.getInterestId2()).getId());
        param.setId(cartId);
        param.setGoodsId(goodsId);
        param.setNum(num);
        param.setProperty(property);

        ApiRequest request = new ApiRequest(param, new MyResponseListener(activity) {

            public void handleUpdateResponse(ShoppingCartUpdateResponse response) {
                super.onResponse(response);
                if (!response.isSuccess()) {
                    // ret is passed as the row's new maximum. It must be a decimal integer string,
                    // or Integer.valueOf throws NumberFormatException.
                    adapter.updateNumber(position, oldNum, Integer.valueOf(response.getRet()));
                    refreshSummary();
                }
            }

            @Override
            public void onResponse(Object o) {
                // The listener delivers Object. The cast requires this request's response to be a
                // ShoppingCartUpdateResponse, or a ClassCastException is thrown.
                handleUpdateResponse((ShoppingCartUpdateResponse) o);
            }
        }, new MyResponseErrorListener(activity) {

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                adapter.updateNumber(position, oldNum, maxNum);
                refreshSummary();
            }
        });
        sendRequest(request);
    }

    /**
     * Removes entries on the server by the cartId string and mirrors the removal locally only
     * after a successful reply. With unavailableOnly, it drops unavailable rows and keeps the
     * mode. Otherwise it drops checked rows, leaves edit mode and refreshes the totals. Either
     * way, an emptied list switches to the empty view, and a failure leaves the list untouched.
     */
    public void removeCartItem(String cartId, final boolean unavailableOnly) {
        ShoppingCartRemoveParam param = new ShoppingCartRemoveParam();
        param.setIid(AppApplication.getUserRole(activity.getInterestId2()).getInterestId());
        param.setRid(AppApplication.getUserRole(activity.getInterestId2()).getId());
        param.setId(cartId);

        ApiRequest request = new ApiRequest(param, new MyResponseListener(activity) {

            public void handleRemoveResponse(ApiResponse response) {
                super.onResponse(response);
                if (response.isSuccess()) {
                    if (unavailableOnly) {
                        adapter.removeUnavailableItems();
                    } else {
                        adapter.removeCheckedItems();
                        setEditMode(false);
                        refreshSummary();
                    }
                    if (cartList.size() == 0) {
                        showEmptyView();
                    }
                }
            }

            @Override
            public void onResponse(Object o) {
                handleRemoveResponse((ApiResponse) o);
            }
        }, new MyResponseErrorListener(activity) {

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
            }
        });

        sendRequest(request);
    }

    /**
     * Switches the bottom bar between settling (total, count and settle) and deleting (delete
     * only). It also sets the title text that toggleEditMode compares against. Both branches set
     * editing to true, so getActionText returns that text until loadCart or showEmptyView clears
     * it.
     */
    public void setEditMode(boolean editMode) {
        if (editMode) {
            actionText = getString(R.string.finish);
            ((TitleBarActivity) activity).setRightTextOnly(actionText);
            editing = true;
            adapter.setEditMode(true);
            settleView.setVisibility(View.GONE);
            deleteView.setVisibility(View.VISIBLE);
            totalView.setVisibility(View.GONE);
            totalPriceView.setVisibility(View.GONE);
            countView.setVisibility(View.GONE);
        } else {
            actionText = getString(R.string.edit);
            ((TitleBarActivity) activity).setRightTextOnly(actionText);
            editing = true;
            adapter.setEditMode(false);
            settleView.setVisibility(View.VISIBLE);
            deleteView.setVisibility(View.GONE);
            totalView.setVisibility(View.VISIBLE);
            totalPriceView.setVisibility(View.VISIBLE);
            countView.setVisibility(View.VISIBLE);
        }
    }

    public static String joinCheckedIds(ArrayList<ShoppingCartResponse.List> datas) {
        // The array is sized for the whole list, and checked ids are packed at the front, leaving
        // null slots at the end. For example, ids 5 (checked), 7 (unchecked) and 9 (checked) give
        // ["5", "9", null] before joining.
        String[] ids = new String[datas.size()];
        int checkIndex = 0;
        for (int i = 0; i < datas.size(); i++) {
            ShoppingCartResponse.List bean = datas.get(i);
            if (bean.isChecked()) {
                ids[checkIndex++] = String.valueOf(bean.getId());
            }
        }
        return CommonUtils.joinIds(ids);
    }

    /**
     * Resets to non-edit mode with the title action hidden and reads the per-user counter. It then
     * requests the cart for the current interest and role with num 200, queryTime 0 and isLt set.
     */
    public void loadCart() {
        setEditMode(false);
        ((TitleBarActivity) activity).setRightTextVisible(false);
        editing = false;

        cartNumber = ShoppingCartUtils.getCartNumber(AppApplication.getUserRole(activity.getInterestId2()).getId());

        ShoppingCartParam param = new ShoppingCartParam();
        param.setIid(AppApplication.getUserRole(activity.getInterestId2()).getInterestId());
        param.setRid(AppApplication.getUserRole(activity.getInterestId2()).getId());
        param.setNum(200);
        param.setQueryTime(0L);
        param.setIsLt(true);

        ApiRequest request = new ApiRequest(param, new MyResponseListener(activity) {

            public void handleCartResponse(ShoppingCartResponse response) {
                super.onResponse(response);
                if (response.isSuccess()) {
                    // Cleared in place before refilling, because the adapter holds this same list.
                    cartList.clear();
                    if (response.getList().size() == 0) {
                        showEmptyView();
                    } else {
                        hideEmptyView();

                        ArrayList<ShoppingCartResponse.List> unavailableList = new ArrayList<>();
                        // Entries with status 2 move to a separate list. Removal goes through the
                        // iterator, because removing from the list directly while iterating throws
                        // ConcurrentModificationException.
                        for (Iterator<ShoppingCartResponse.List> iterator = response.getList().iterator(); iterator.hasNext(); ) {
                            ShoppingCartResponse.List obj = iterator.next();
                            if (obj.getStatus() == 2) {
                                unavailableList.add(obj);
                                iterator.remove();
                            }
                        }

                        // The resulting order is the remaining entries, then one entry built with
                        // the int constructor (only if any status-2 entries exist), then the
                        // status-2 entries.
                        cartList.addAll(response.getList());
                        if (unavailableList.size() > 0) {
                            cartList.add(new ShoppingCartResponse.List(1));
                            cartList.addAll(unavailableList);
                        }

                        // Checks the first cartNumber positions and stops at the list's end. For
                        // example, cartNumber 3 with 2 entries checks positions 0 and 1, then
                        // breaks at 2.
                        for (int position = 0; position < cartNumber; position++) {
                            if (cartList.size() == position) {
                                break;
                            }
                            cartList.get(position).setChecked(true);
                        }
                    }

                    rootView.setVisibility(View.VISIBLE);
                    adapter.notifyDataSetChanged();
                    refreshSummary();
                    // Resetting stores 0 and broadcasts a cart update, so the next load does not
                    // pre-check the same entries again.
                    ShoppingCartUtils.resetCartNumber(AppApplication.getUserRole(activity.getInterestId2()).getId());
                }
            }

            @Override
            public void onResponse(Object o) {
                handleCartResponse((ShoppingCartResponse) o);
            }
        }, new MyResponseErrorListener(activity) {

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
            }
        });
        sendRequest(request);
    }

    /**
     * A null return means there is no action to show. Otherwise it returns whichever text
     * setEditMode or hideEmptyView stored last.
     */
    public String getActionText() {
        if (!editing) {
            return null;
        } else {
            return actionText;
        }
    }

    public void toggleEditMode() {
        // The decision comes from the text currently in the title bar, not from a field. The
        // finish text means edit mode is on, and anything else turns it on.
        if (((TitleBarActivity) activity).getRightText().equals(getString(R.string.finish))) {
            setEditMode(false);
        } else {
            setEditMode(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.settleTv: {
                // Settling needs at least one checked entry. The joined checked ids go to
                // CreateOrderActivity under request code 1, which onActivityResult handles.
                ArrayList<ShoppingCartResponse.List> list = adapter.getCheckedItems();
                if (list.size() == 0) {
                    // 请选中你要结算的商品
                    Toast.makeText(activity, getString(R.string.select_closing_goods), Toast.LENGTH_SHORT).show();
                    return;
                }
                CreateOrderActivity.startForResult(this, 1, joinCheckedIds(list));
                break;
            }
            case R.id.deleteTv: {
                if (adapter.getCheckedItems().size() == 0) {
                    // 请选中你要从购物车中删除的商品
                    Toast.makeText(activity, getString(R.string.select_remove_shopcart), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Deletion is confirmed first. On confirm, removeCartItem deletes the adapter's
                // checked ids with unavailableOnly set to false.
                final TextDialog dialog = new TextDialog().create(activity);
                dialog.setTitle(getString(R.string.del_goods_alert));
                dialog.addButton(getString(R.string.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.addButton(getString(R.string.sure), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        removeCartItem(adapter.getCheckedIds(), false);
                    }
                });
                break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 1 matches the CreateOrderActivity start. On RESULT_OK, a ShoppingCartActivity host
        // is finished. Any other host drops the checked entries locally and redraws the totals,
        // with no server call here.
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    if (activity instanceof ShoppingCartActivity) {
                        activity.finish();
                    } else {
                        adapter.removeCheckedItems();
                        refreshSummary();
                    }
                }
                break;
        }
    }
}
