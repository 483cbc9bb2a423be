/*
 * Shows the refund and after-sales list page by page, 20 items at a time. initData creates the
 * footer and service and loads page 1. The first page builds the adapter in initViews, and later
 * pages append to the same list. The adapter's load-more callback advances pageNumber and calls
 * loadRefunds again until noMoreData is set. Tapping a refund opens its order detail and finishes
 * this screen.
 */
package com.zenvolio.core.activity.shop;

import rx.android.schedulers.AndroidSchedulers;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;

import com.zenvolio.app3023.R;
import com.zenvolio.core.ResourceIds;
import com.zenvolio.core.activity.BaseActivity;
import com.zenvolio.core.adapter.HeaderFooterAdapter;
import com.zenvolio.core.adapter.RefundListAdapter;
import com.zenvolio.core.bean.RefundData;
import com.zenvolio.core.network.http.rx.CustomSubscriber;
import com.zenvolio.core.network.http.utils.RetrofitManager;
import com.zenvolio.core.service.ProductService;
import com.zenvolio.core.view.LoadingMoreView;

import java.util.ArrayList;
import java.util.List;

public class RefundListActivity extends BaseActivity {

    @BindView(R.id.totalIndexTv)RecyclerView elvRefundList;
    private ProductService productService;
    private RefundListAdapter refundAdapter;
    /**
     * One-based page counter; it is incremented before each further request and never decreased
     * here.
     */
    private int pageNumber=1;
    private int pageSize=20;
    private List<RefundData.Refund> refunds;
    private LoadingMoreView loadingMoreView;
    /**
     * Once true, load-more requests stop. It is set by a short first page, an empty later page, or
     * a null response.
     */
    private boolean noMoreData=false;
    private LinearLayoutManager layoutManager;
    public RefundListActivity() {
        super(ResourceIds.LayoutRes.activity_refund_list, 3);
    }

    @Override
    public void initData() throws Exception {
        setTitle("退款/售后", true);
        // Created before the first load, because onNext sets its text and initViews attaches it as
        // the adapter's footer.
        loadingMoreView=new LoadingMoreView(context);
        productService=new RetrofitManager().getDefaultClient(ProductService.class);
        loadRefunds();
    }
    private void loadRefunds() {
        productService.queryRefundList(pageNumber,pageSize).doOnSubscribe(consumer).subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new CustomSubscriber<RefundData>(context,consumer){

            @Override
            public void onNext(RefundData responseData) {
                if (responseData != null&&responseData.getData()!=null) {
                    // Page 1 replaces the list and builds the views. A first page shorter than
                    // pageSize ends paging at once; for example, 12 items with pageSize 20 sets
                    // noMoreData.
                    if (pageNumber == 1) {
                        refunds=responseData.getData();
                        initViews();
                        if (responseData.getData().size() < pageSize) {
                            loadingMoreView.setLoadingText("加载完毕！", false);
                            noMoreData = true;
                        }
                    }else if(responseData.getData().size() > 0) {
                            refunds.addAll(responseData.getData());
                            refundAdapter.notifyDataSetChanged();

                    } else {
                        loadingMoreView.setLoadingText("加载完毕！", false);
                        noMoreData=true;
                    }
                }else {
                    noMoreData = true;
                    loadingMoreView.setLoadingText("加载完毕！", false);
                    // A null first page still builds the views over an empty list, so the footer
                    // with its finished text appears.
                    if (pageNumber == 1) {
                        refunds = new ArrayList<RefundData.Refund>();
                        initViews();
                    }
                }
            }
        });
    }

    private void initViews() {
        refundAdapter=new RefundListAdapter(context,refunds);
        refundAdapter.setFooterView(loadingMoreView);
        layoutManager=new LinearLayoutManager(context);
        elvRefundList.setLayoutManager(layoutManager);
        elvRefundList.setAdapter(refundAdapter);
        refundAdapter.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int childAdapterPosition = elvRefundList.getChildAdapterPosition(v);
                Intent intent=new Intent(context,OrderDetailActivity.class);
                intent.putExtra("data",refunds.get(childAdapterPosition).getOrderId());
                startActivity(intent);
                // This screen finishes after opening the detail, so backing out of the detail does
                // not return here.
                finish();
            }
        });
        refundAdapter.setOnLoadMoreListener(new HeaderFooterAdapter.OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                // Each load-more call moves to the next page, for example from 2 to 3, but only
                // while noMoreData is false.
                if(!noMoreData){
                    pageNumber++;
                    loadRefunds();
                }
            }
        });
    }
}
