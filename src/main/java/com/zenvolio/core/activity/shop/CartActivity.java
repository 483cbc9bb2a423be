/*
 * Shows the shopping cart with per-item selection and quantity controls, a select-all checkbox, a
 * running total and a checkout button. Each onResume reloads the cart through ProductService, and
 * initViews rebuilds the adapter, the listeners and the left-swipe delete helper around the
 * fetched cartList. Selection changes and quantity changes both end in updateTotal. Checkout sends
 * the selected items as JSON to SubmitOrderActivity. The suppressCheckEvent flag lets the code
 * uncheck the select-all box without clearing every item's selection.
 */
package com.zenvolio.core.activity.shop;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenvolio.app3023.R;
import com.zenvolio.core.ResourceIds;
import com.zenvolio.core.activity.BaseActivity;
import com.zenvolio.core.adapter.CartAdapter;
import com.zenvolio.core.bean.Cart;
import com.zenvolio.core.bean.CartData;
import com.zenvolio.core.network.http.rx.CustomSubscriber;
import com.zenvolio.core.network.http.utils.RetrofitManager;
import com.zenvolio.core.service.ProductService;
import com.zenvolio.core.util.MathUtil;
import com.zenvolio.core.view.BlankView;
import com.zenvolio.core.view.ItemTouchHelperCallback;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;

public class CartActivity extends BaseActivity {

    @BindView(R.id.rv_address_list)
    TextView tvCartSumPrice;
    @BindView(R.id.tv_add_addrs)
    TextView tvCartSubmit;
    @BindView(R.id.okBtn)
    CheckBox cbSelector;
    @BindView(R.id.detailedAddressEdt)
    RecyclerView rvCart;


    private CartAdapter adapter;
    /**
     * The fetched list that every other method reads and mutates. It stays null until the first
     * load returns data, which checkout guards against.
     */
    private List<Cart> cartList;
    private LinearLayoutManager layoutManager;
    private BlankView blankView;
    private ItemTouchHelper itemTouchHelper;
    /**
     * While true, a change of cbSelector copies its state to every item. It is false only during
     * the unchecking done by code in onSelectChanged.
     */
    private boolean suppressCheckEvent = true;


    /**
     * Created when the activity object is constructed, so it is ready before onResume triggers the
     * first load.
     */
    private ProductService productService = new RetrofitManager().getDefaultClient(ProductService.class);


    public CartActivity() {
        super(ResourceIds.LayoutRes.activity_cart, 3);
    }

    /**
     * num is a change, not a new count: with shoppingNum 3 and num -1, the server is asked for 2.
     * The local count changes only on code 200, but the message is toasted and the total
     * recomputed on every success.
     */
    private void updateCartNum(final Cart cart, int num){
        final int newNum = cart.getShoppingNum() + num;
        productService.editCartNum(cart.getPid(),newNum)
                .doOnSubscribe(consumer).subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CustomSubscriber<CartData>(context, consumer) {
                    @Override
                    public void onSuccess(CartData data) {
                        showToast(data.getMessage());
                        if(data.getCode() == 200){
                            cart.setShoppingNum(newNum);
                            adapter.notifyDataSetChanged();
                        }
                        updateTotal();
                    }
                });
    }

    private void loadCartList(){
        productService.queryCartList().doOnSubscribe(consumer).subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new CustomSubscriber<CartData>(context, consumer) {
            @Override
            public void onSuccess(CartData data) {
                //有数据时初始化界面
                if(data!=null && data.getData()!=null){
                    cartList = data.getData();
                    initViews();
                }
            }
        });
    }

    /**
     * Removes the swiped item once the request succeeds, whatever code the response carries.
     */
    private void deleteCartItem(final Cart cart,final int position){
        productService.delCart(cart.getPid())
                .doOnSubscribe(consumer).subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CustomSubscriber<CartData>(context, consumer) {
                    @Override
                    public void onSuccess(CartData addressData) {
                        // Removes by object, so the item taken at swipe time is the one dropped.
                        cartList.remove(cart);
                        adapter.notifyDataSetChanged();
                    }
                });
    }


    /**
     * Runs after each load and replaces the adapter, row listener, checkbox listener and swipe
     * helper, so listeners from an earlier load no longer fire.
     */
    private void initViews(){
        layoutManager = new LinearLayoutManager(context);
        adapter = new CartAdapter(context,cartList);
        adapter.setEmptyView(blankView);
        rvCart.setLayoutManager(layoutManager);
        rvCart.setAdapter(adapter);
        adapter.setListener(new CartAdapter.OnCartActionListener() {
            @Override
            public void onSelectChanged(Cart cart) {
                // All items are selected, so the box is checked with the flag still true. The
                // listener's loop then re-selects items that are already selected. A
                // CompoundButton calls its listener only when its state actually changes.
                if (isAllSelected()) {
                    suppressCheckEvent = true;
                    cbSelector.setChecked(true);

                } else {

                    // Some item is unselected: the flag is dropped so that unchecking the box only
                    // redraws and recomputes, leaving the other items' selection intact. The flag
                    // is restored right after.
                    suppressCheckEvent = false;
                    cbSelector.setChecked(false);
                    suppressCheckEvent = true;
                }
                //设置价格
                updateTotal();
            }

            @Override
            public void onQuantityChanged(Cart cart,  int num) {
                updateCartNum(cart,num);
            }
        });
        cbSelector.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (suppressCheckEvent) {
                    for (Cart cart : cartList) {
                        cart.setSelect(isChecked);
                    }
                }
                // Redraw and total run whether or not the flag allowed the loop.
                adapter.notifyDataSetChanged();
                //设置价格
                updateTotal();
            }
        });

        //左滑删除
        Drawable mDeleteDrawable = ContextCompat.getDrawable(context, ResourceIds.DrawableRes.icon_del);
        mDeleteDrawable.setBounds(0, 0, mDeleteDrawable.getMinimumWidth(), mDeleteDrawable.getMinimumHeight());
        mDeleteDrawable = DrawableCompat.wrap(mDeleteDrawable);
        DrawableCompat.setTint(mDeleteDrawable, Color.WHITE);

        ItemTouchHelperCallback callback=new ItemTouchHelperCallback(0,
                ItemTouchHelper.LEFT, Color.RED,mDeleteDrawable);
        callback.setOnSwipedListener(new ItemTouchHelperCallback.OnSwipedListener() {
            @Override
            public void onSwipe(int position) {
                // The swiped position is used directly as an index into cartList.
                deleteCartItem(cartList.get(position),position);
            }
        });
        // Detaching the previous helper first keeps two helpers from both reacting to one swipe.
        if (itemTouchHelper != null) {
            itemTouchHelper.attachToRecyclerView(null);
        }
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(rvCart);
    }

    /**
     * Collects the selected items in list order. A null cartList returns silently, and an empty
     * selection shows a toast instead of opening the order screen.
     */
    private void checkout() {
        if (cartList == null) {
            return;
        }
        List<Cart> arrayList = new ArrayList<>();
        for (Cart cart : cartList) {
            if (cart.isSelect()) {
                arrayList.add(cart);
            }
        }
        if (arrayList.isEmpty()) {
            showToast("请勾选需要结算的商品");
        }else{
            Intent intent = new Intent(context, SubmitOrderActivity.class);
            intent.putExtra("data", new Gson().toJson(arrayList));
            startActivity(intent);
        }
    }

    /**
     * Totals only the selected items. price combines each item's getPprice and getShoppingNum
     * through MathUtil.multiply2 and add2, and num counts units, so selected quantities of 2 and 1
     * give num 3. The price is shown with two decimals, and with num 0 the button keeps its plain
     * label.
     */
    private void updateTotal(){
        double price = 0f;
        int num = 0;
        for(Cart data:cartList){
            if(data.isSelect()){
                price = MathUtil.add2(price,MathUtil.multiply2(data.getPprice(),data.getShoppingNum()));
                num += data.getShoppingNum();
            }
        }

        tvCartSumPrice.setText(String.format("¥%.2f元",price));

        if(num == 0){
            tvCartSubmit.setText("结算");
        }else{
            tvCartSubmit.setText(String.format("结算（%s）件",num));
        }
    }

    /**
     * Returns true for an empty list.
     */
    private boolean isAllSelected() {
        for (Cart cart : cartList) {
            if (!cart.isSelect()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void initData() throws Exception {
        setTitle("购物车", true);
        blankView = new BlankView(context);
        // Empty-state view handed to each new adapter in initViews.
        blankView.setBlank("购物车空空如也！", ContextCompat.getDrawable(context, ResourceIds.DrawableRes.icon_empty));
    }

    /**
     * Clicks arrive here through the view binding; the id check lets only the submit view trigger
     * checkout.
     */
    @OnClick(R.id.tv_cart_submit)
    public void onClick(View view) {
        if(view.getId() == ResourceIds.Id.tv_cart_submit){
            checkout();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here refreshes the cart whenever the screen comes back to the front, for
        // example after SubmitOrderActivity closes.
        loadCartList();
    }
}
