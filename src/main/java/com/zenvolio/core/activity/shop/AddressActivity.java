/*
 * Shows the user's shipping addresses and lets them make one the default, delete one by swiping
 * left, or add a new one. When the screen is opened with an "activity" extra, it can also hand a
 * chosen address back. Every onResume calls loadAddresses. When the response carries data,
 * loadAddresses stores it in addressData and calls initViews, which rebuilds the adapter, the row
 * listener and the swipe helper. setDefault and deleteAddress send one request each and then patch
 * the addressData list in place, so the rows redraw without a refetch.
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
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenvolio.app3023.R;
import com.zenvolio.core.ResourceIds;
import com.zenvolio.core.activity.BaseActivity;
import com.zenvolio.core.adapter.AddressAdapter;
import com.zenvolio.core.bean.Address;
import com.zenvolio.core.bean.AddressData;
import com.zenvolio.core.network.http.rx.CustomSubscriber;
import com.zenvolio.core.network.http.utils.RetrofitManager;
import com.zenvolio.core.service.ProductService;
import com.zenvolio.core.util.PrefsUtil;
import com.zenvolio.core.view.ItemTouchHelperCallback;
import com.google.gson.Gson;

import rx.android.schedulers.AndroidSchedulers;

public class AddressActivity extends BaseActivity {

    /**
     * Assigned by AddressActivity_ViewBinding, which looks the view up by
     * ResourceIds.Id.rv_address_list; initViews gives it a layout manager and adapter on each
     * load.
     */
    @BindView(R.id.search_close_btn)
    RecyclerView rvAddressList;
    @BindView(R.id.submit_area)
    TextView tvAddAddrs;


    private ProductService productService;
    /**
     * Latest response from loadAddresses. Its getData list is the one handed to AddressAdapter,
     * and setDefault and deleteAddress mutate that list before calling notifyDataSetChanged.
     */
    private AddressData addressData;
    private AddressAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Value of the "activity" intent extra. When it is non-empty, the edit action on a row saves
     * that address and closes the screen; otherwise the edit action does nothing.
     */
    private String sourceActivity;
    /**
     * Kept so the helper from an earlier initViews can be detached before a new one is attached to
     * the same list.
     */
    private ItemTouchHelper itemTouchHelper;


    public AddressActivity() {
        super(ResourceIds.LayoutRes.activity_address_list, 3);
    }


    /**
     * Asks the server to make this address the default and toasts the server's message whatever
     * its code. Only on code 200 is the local list updated: the row whose id matches gets
     * isDefault 1 and every other row gets 0, so at most one row shows as default. For example,
     * rows with ids 4, 7 and 9, with 7 chosen, become 0, 1, 0.
     */
    private void setDefault(final Address address) {
        productService.setDefaultAddress("" + address.getId())
                .doOnSubscribe(consumer).subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CustomSubscriber<AddressData>(context, consumer) {
                    @Override
                    public void onSuccess(AddressData data) {
                        showToast(data.getMessage());
                        if (data.getCode() == 200) {
                            //将数据同步到页面上
                            for (Address item : addressData.getData())
                                if (address.getId() == item.getId()) {
                                    item.setIsDefault(1);
                                } else {
                                    item.setIsDefault(0);
                                }
                        }
                        // Also runs on a non-200 code, in which case the rows are redrawn
                        // unchanged.
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * position is the row index at swipe time. The item leaves the local list only after the
     * request succeeds with response code 200.
     */
    private void deleteAddress(final Address address, final int position) {
        productService.delAddress(address.getId())
                .doOnSubscribe(consumer).subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CustomSubscriber<AddressData>(context, consumer) {
                    @Override
                    public void onSuccess(AddressData data) {
                        if (data.getCode() == 200) {
                            // Removes by object rather than by index, so the row taken at swipe
                            // time is the one dropped even if the list order changed while the
                            // request was pending.
                            addressData.getData().remove(address);
                        }
                        // Runs whatever the code, so a row whose delete was refused is redrawn
                        // still in the list.
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * Fetches the address list. A response with null getData leaves both the screen and the
     * previous addressData as they are. Because onResume calls this, the list is refetched
     * whenever the screen comes back to the front, such as after NewAddressActivity closes.
     */
    private void loadAddresses(){
        productService.queryAddress().doOnSubscribe(consumer).subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new CustomSubscriber<AddressData>(context, consumer) {
            @Override
            public void onSuccess(AddressData addressData) {
                //有数据时初始化界面
                if(addressData.getData()!=null){
                    // The callback parameter shadows the field, hence the qualified assignment.
                    AddressActivity.this.addressData = addressData;
                    initViews();
                }
            }
        });
    }

    /**
     * Runs again after every successful load and rebuilds everything that depends on addressData:
     * a new adapter and layout manager, the row listener, and the left-swipe delete helper.
     */
    private void initViews(){
        adapter =new AddressAdapter(context,addressData.getData());
        layoutManager = new LinearLayoutManager(context);
        rvAddressList.setLayoutManager(layoutManager);
        rvAddressList.setAdapter(adapter);
        adapter.setListener(new AddressAdapter.OnAddressActionListener() {
            @Override
            public void onSetDefault(final Address address) {
                setDefault(address);
            }
            @Override
            public void onEdit(Address address) {
                //有来源页面时，保存所选地址并返回
                if(!TextUtils.isEmpty(sourceActivity)){
                    // The address is stored as Gson JSON under the "address" preference key before
                    // the screen closes.
                    PrefsUtil.putString("address", new Gson().toJson(address));
                    finish();
                }
            }
        });
        //左滑删除
        Drawable mDeleteDrawable = ContextCompat.getDrawable(context, ResourceIds.DrawableRes.icon_del);
        // The icon's bounds are set to its minimum width and height; the icon is then wrapped so
        // DrawableCompat.setTint can turn it white.
        mDeleteDrawable.setBounds(0, 0, mDeleteDrawable.getMinimumWidth(), mDeleteDrawable.getMinimumHeight());
        mDeleteDrawable = DrawableCompat.wrap(mDeleteDrawable);
        DrawableCompat.setTint(mDeleteDrawable, Color.WHITE);

        // Configured for left swipes only, with Color.RED and the white-tinted delete icon.
        ItemTouchHelperCallback callback=new ItemTouchHelperCallback(0,
                ItemTouchHelper.LEFT, Color.RED,mDeleteDrawable);
        callback.setOnSwipedListener(new ItemTouchHelperCallback.OnSwipedListener() {
            @Override
            public void onSwipe(int position) {
                // The address is looked up by the swiped position before the request, and that
                // address is removed on success.
                deleteAddress(addressData.getData().get(position),position);
            }
        });
        // Detaching the previous helper first keeps two helpers from both reacting to one swipe on
        // the same RecyclerView.
        if (itemTouchHelper != null) {
            itemTouchHelper.attachToRecyclerView(null);
        }
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(rvAddressList);
    }

    @Override
    public void initData() throws Exception {
        setTitle("收货地址", true);
        // Null or empty when the screen is opened without an "activity" extra, which turns off the
        // pick-and-return behaviour in onEdit.
        sourceActivity = getIntent().getStringExtra("activity");
        // loadAddresses uses productService, so this must be assigned before the first onResume.
        productService = new RetrofitManager().getDefaultClient(ProductService.class);
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadAddresses();
    }

    /**
     * Clicks arrive here through AddressActivity_ViewBinding; the id check lets only the add view
     * open NewAddressActivity.
     */
    @OnClick(R.id.tv_add_addrs)
    public void onViewClicked(View view) {
        if(view.getId()== ResourceIds.Id.tv_add_addrs){
            startActivity(new Intent(context,NewAddressActivity.class));
        }
    }
}
