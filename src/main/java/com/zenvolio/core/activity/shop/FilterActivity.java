/*
 * Lists the product filter categories from the product service and opens ProductListActivity for
 * the one the user taps. initData creates the service and calls loadFilterCategories; when the
 * response carries data, it is stored and initViews binds it to the list through a FilterAdapter.
 * A tap looks up the row's category and sends its cid as the categoryId entry of a condition map.
 */
package com.zenvolio.core.activity.shop;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;

import com.zenvolio.app3023.R;
import com.zenvolio.core.ResourceIds;
import com.zenvolio.core.activity.BaseActivity;
import com.zenvolio.core.adapter.FilterAdapter;
import com.zenvolio.core.bean.FilterData;
import com.zenvolio.core.network.http.rx.CustomSubscriber;
import com.zenvolio.core.network.http.utils.RetrofitManager;
import com.zenvolio.core.service.ProductService;

import java.util.HashMap;

import rx.android.schedulers.AndroidSchedulers;

public class FilterActivity extends BaseActivity{
    @BindView(R.id.notifyMsgSwitchButton)
    RecyclerView rvFilterType;
    private ProductService productService;
    private FilterData filterData;
    private FilterAdapter adapter;
    private LinearLayoutManager layoutManager;

    public FilterActivity() {
        super(ResourceIds.LayoutRes.activity_filter, 3);
    }

    private void loadFilterCategories() {
        productService.queryProductFilter()
                .doOnSubscribe(consumer)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CustomSubscriber<FilterData>(context, consumer){
                    @Override
                    public void onSuccess(FilterData data) {
                        // Without category data nothing is bound and the list stays empty.
                        if (data.getData() != null){
                            filterData = data;
                            initViews();
                        }
                    }
                });
    }

    private void initViews() {
        // The adapter and the click handler both read filterData.getData(), so row positions line
        // up with list indices.
        adapter = new FilterAdapter(context, filterData.getData());
        layoutManager = new LinearLayoutManager(context);
        rvFilterType.setLayoutManager(layoutManager);
        rvFilterType.setAdapter(adapter);
        adapter.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // open the product list filtered by the tapped category
                int position = rvFilterType.getChildAdapterPosition(v);
                // For a tap on the first row, position 0 gives a map holding categoryId set to the
                // first category's cid.
                HashMap<String, Object> condition = new HashMap<>();
                condition.put("categoryId", filterData.getData().get(position).getCid());
                Intent intent = new Intent(context, ProductListActivity.class);
                // HashMap is Serializable, so the map travels in the intent as a Serializable
                // extra under the key condition.
                intent.putExtra("condition", condition);
                startActivity(intent);
            }
        });
    }

    @Override
    public void initData() throws Exception {
        setTitle("分类", true);
        // Must be set before loadFilterCategories, which issues the request through it.
        productService = new RetrofitManager().getDefaultClient(ProductService.class);
        loadFilterCategories();
    }
}
