/*
 * Edits one delivery address, which is either new or passed in as JSON, and sends it to the
 * server. initData decides the mode. The area field opens a picker that writes the province, city
 * and area into the shared address object. Submit validates the text fields, copies them into that
 * object and calls addAddress or editAddress, and either call shows the server message and closes
 * the screen on success.
 */
package com.zenvolio.core.activity.shop;

import rx.android.schedulers.AndroidSchedulers;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenvolio.app3023.R;
import com.zenvolio.core.ResourceIds;
import com.zenvolio.core.activity.BaseActivity;
import com.zenvolio.core.bean.Address;
import com.zenvolio.core.bean.AddressData;
import com.zenvolio.core.bean.AreaData;
import com.zenvolio.core.network.http.rx.CustomSubscriber;
import com.zenvolio.core.network.http.utils.RetrofitManager;
import com.zenvolio.core.service.ProductService;
import com.zenvolio.core.view.wheels.AreaDialog;
import com.google.gson.Gson;

import java.util.List;

public class NewAddressActivity extends BaseActivity {

    @BindView(R.id.usernameEdt)
    TextView tvArea;
    @BindView(R.id.search_result_tv)
    EditText tvContact;
    @BindView(R.id.addAddressPanel)
    EditText tvPhone;
    @BindView(R.id.gpv_passwordType)
    EditText tvDetails;

    /**
     * Never null after initData. Area picks are written into it immediately, while the text fields
     * are copied in only at submit.
     */
    private Address address;

    private AreaDialog areaDialog;
    private List<AreaData.Area> areaList;

    private ProductService productService;

    public NewAddressActivity() {
        super(ResourceIds.LayoutRes.activity_new_address, 3);
    }

    /**
     * Fills the form from a passed-in address. The %1s, %2s and %3s specifiers set a minimum width
     * of 1 rather than argument indexes, so the three names appear in order, separated by spaces.
     */
    private void fillAddress() {
        if (address != null) {
            tvContact.setText(address.getReceiverName());
            tvPhone.setText(address.getMobile());
            tvArea.setText(String.format("%1s %2s %3s", address.getProvinceName(), address.getCityName(), address
                    .getAreaName()));
            tvDetails.setText(address.getAddress());
        }
    }

    private void addAddress() {
        // Fields are checked in form order, and only the first empty one is reported; nothing is
        // sent until all four hold text.
        if (TextUtils.isEmpty(tvContact.getText())) {
            showToast("联系人不能为空！");
        } else if (TextUtils.isEmpty(tvPhone.getText())) {
            showToast("电话不能为空！");
        } else if (TextUtils.isEmpty(tvArea.getText())) {
            showToast("地区不能为空！");
        } else if (TextUtils.isEmpty(tvDetails.getText())) {
            showToast("详细地址不能为空！");
        } else {
            // Area names and ids are already in address from the picker, so only the text fields
            // are copied before getAddressMap builds the request.
            address.setReceiverName(tvContact.getText().toString());
            address.setMobile(tvPhone.getText().toString());
            address.setAddress(tvDetails.getText().toString());
            productService.addAddress(address.getAddressMap())
                    .doOnSubscribe(consumer)
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new CustomSubscriber<AddressData>(context, consumer) {

                        @Override
                        public void onSuccess(AddressData mallData) {
                            showToast(mallData.getMessage());
                            finish();
                        }
                    });
        }
    }

    /**
     * Requests the area list with 0 on every tap of the area field and opens a new picker when it
     * arrives. A reply with null data opens nothing.
     */
    private void loadAreas() {
        productService.queryArea(0)
                .doOnSubscribe(consumer)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CustomSubscriber<AreaData>(context, consumer) {

                    @Override
                    public void onSuccess(AreaData allArea) {
                        if (allArea.getData() != null) {
                            areaList = allArea.getData();
                            showAreaDialog();
                        }
                    }
                });
    }

    private void showAreaDialog() {
        areaDialog = new AreaDialog(context, areaList);
        areaDialog.show();
        areaDialog.setAreaItemClickListener(new AreaDialog.OnAreaItemClickListener() {
            @Override
            public void areaItemClick(AreaData.Area myArea, int level) {
                // level says which part the pick fills: 0 is the province, 1 the city and 2 the
                // area, each stored as a name with its id. For example, picking a province and
                // then a city fills levels 0 and 1 and leaves the area as it was.
                switch (level) {
                    case 0:
                        address.setProvinceName(myArea.getName());
                        address.setProvinceId(myArea.getId());
                        break;
                    case 1:
                        address.setCityName(myArea.getName());
                        address.setCityId(myArea.getId());
                        break;
                    case 2:
                        address.setAreaName(myArea.getName());
                        address.setAreaId(myArea.getId());
                        break;
                }
                // The picker then lists the chosen item's sub-areas for the next level.
                areaDialog.setAreaList(myArea.getSubArea());
                tvArea.setText(String.format("%1s, %2s, %3s", address.getProvinceName(), address.getCityName(),
                        address.getAreaName()));
            }
        });
    }

    /**
     * Same checks as addAddress, then sends the update under the address's own id.
     */
    private void editAddress() {
        if (TextUtils.isEmpty(tvContact.getText())) {
            showToast("联系人不能为空！");
        } else if (TextUtils.isEmpty(tvPhone.getText())) {
            showToast("电话不能为空！");
        } else if (TextUtils.isEmpty(tvArea.getText())) {
            showToast("地区不能为空！");
        } else if (TextUtils.isEmpty(tvDetails.getText())) {
            showToast("详细地址不能为空！");
        } else {
            address.setReceiverName(tvContact.getText().toString());
            address.setMobile(tvPhone.getText().toString());
            address.setAddress(tvDetails.getText().toString());
            productService.editAddress(address.getId(), address.getAddressMap())
                    .doOnSubscribe(consumer)
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new CustomSubscriber<AddressData>(context, consumer) {

                        @Override
                        public void onSuccess(AddressData mallData) {
                            showToast(mallData.getMessage());
                            finish();
                        }
                    });
        }
    }

    @Override
    public void initData() throws Exception {
        // A cache client built on the app's cache directory serves every request on this screen.
        productService = new RetrofitManager().getCacheClient(ProductService.class, context.getCacheDir());
        String data = getIntent().getStringExtra("data");
        // Gson returns null for a missing extra, which selects the new-address mode below.
        address = new Gson().fromJson(data, Address.class);
        if (address == null) {
            address = new Address();
            setTitle("新增地址", true);
        } else {
            setTitle("修改地址", true);
            fillAddress();
        }
    }

    @OnClick({R.id.tv_submit, R.id.tv_area})
    public void onClick(View view) {
        if (view.getId() == ResourceIds.Id.tv_submit) {
            // An address with an id other than 0 is updated through editAddress; id 0 creates a
            // new one through addAddress.
            if (address.getId() != 0) {
                editAddress();
            } else {
                addAddress();
            }
        } else if (view.getId() == ResourceIds.Id.tv_area) {
            loadAreas();
        }
    }
}
