/*
 * Shows recommended products in a two-column grid. initData sets the title, builds the
 * ProductService client and requests the products. onNext stores them, falling back to an empty
 * list, and only then does initViews build the adapter, grid and listeners. Tapping a product
 * opens ProductDetailActivity with its pid, and a span lookup lets some view types fill a whole
 * row.
 */
package com.zenvolio.core.activity.shop;

import rx.android.schedulers.AndroidSchedulers;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;

import com.zenvolio.app3023.R;
import com.zenvolio.core.ResourceIds;
import com.zenvolio.core.activity.BaseActivity;
import com.zenvolio.core.adapter.ProductListAdapter;
import com.zenvolio.core.bean.Product;
import com.zenvolio.core.bean.RecommendData;
import com.zenvolio.core.network.http.rx.CustomSubscriber;
import com.zenvolio.core.network.http.utils.RetrofitManager;
import com.zenvolio.core.service.ProductService;
import com.zenvolio.core.view.BlankView;
import com.zenvolio.core.view.LoadingMoreView;

import java.util.ArrayList;
import java.util.List;

public class RecommendProductActivity extends BaseActivity {

    @BindView(R.id.endOnlineDoneBtn)RecyclerView rvProduct;

    private ProductService productService;
    private List<Product>  products;
    private ProductListAdapter productAdapter;
    private GridLayoutManager layoutManager;
    private BlankView blankView;
    private LoadingMoreView loadingMoreView;
    public RecommendProductActivity() {
        super(ResourceIds.LayoutRes.activity_recommend_product, 3);
    }

    @Override
    public void initData() throws Exception {
        setTitle("推荐商品", true);
        productService=new RetrofitManager().getDefaultClient(ProductService.class);
        loadRecommendProducts();
    }
    /**
     * consumer and context are inherited from BaseActivity, since they are not declared in this
     * class.
     */
    private void loadRecommendProducts() {
        productService.queryCommendProduct().doOnSubscribe(consumer).subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new CustomSubscriber<RecommendData>(context,consumer){

            @Override
            public void onNext(RecommendData responseData) {
                if (responseData != null&&responseData.getProducts()!=null) {
                    products=responseData.getProducts();
                }else {
                    // A null response or null product list becomes an empty list, so initViews
                    // still runs and the adapter has its blank empty view set.
                    products=new ArrayList<>();
                }
                initViews();
            }
        });
    }
    /**
     * Views are built only after the response arrives, so the grid has no adapter until the
     * request finishes.
     */
    private void initViews() {
        blankView=new BlankView(context);
        loadingMoreView=new LoadingMoreView(context);
        loadingMoreView.setLoadingText("加载完毕",false);
        productAdapter=new ProductListAdapter(products,context);
        productAdapter.setEmptyView(blankView);
        productAdapter.setFooterView(loadingMoreView);
        layoutManager=new GridLayoutManager(context, 2);
        rvProduct.setLayoutManager(layoutManager);
        rvProduct.setAdapter(productAdapter);
        productAdapter.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int childAdapterPosition = rvProduct.getChildAdapterPosition(v);
                // Positions at or past the product count are skipped. For example, with 4
                // products, positions 0 to 3 open details and position 4, such as the footer,
                // opens nothing.
                if (products.size() > childAdapterPosition) {
                    Intent intent=new Intent(context,ProductDetailActivity.class);
                    intent.putExtra("productId", products.get(childAdapterPosition).getPid());
                    startActivity(intent);
                }
            }
        });
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The grid has a span count of 2, so returning 2 fills the row. Every other view
                // type takes one span, which gives two products per row.
                int itemViewType = productAdapter.getItemViewType(position);
                // view types 1 and 2 take the whole row
                switch (itemViewType) {
                    case 1 :
                        return 2;
                    case 2:
                        return 2;
                }
                return 1;
            }
        });
    }
}
