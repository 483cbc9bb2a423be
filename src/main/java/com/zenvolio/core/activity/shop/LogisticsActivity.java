/*
 * Shows the tracking entries for one express number, read from the launching intent's data extra,
 * or a blank view when there are none. initData creates the service, reads the number and calls
 * loadLogistics, whose success callback either stores the entries and calls initViews or, on a
 * missing response or missing data, shows the blank view directly.
 */
package com.zenvolio.core.activity.shop;

import android.view.View;
import android.widget.ListView;

import butterknife.BindView;

import com.zenvolio.app3023.R;
import com.zenvolio.core.ResourceIds;
import com.zenvolio.core.activity.BaseActivity;
import com.zenvolio.core.adapter.LogisticsAdapter;
import com.zenvolio.core.bean.LogisticsData;
import com.zenvolio.core.network.http.rx.CustomSubscriber;
import com.zenvolio.core.network.http.utils.RetrofitManager;
import com.zenvolio.core.service.ProductService;
import com.zenvolio.core.view.BlankView;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;

public class LogisticsActivity extends BaseActivity{
    @BindView(R.id.ivSubject)
    ListView lvLogistics;
    @BindView(R.id.rlSearch)
    BlankView blank;
    private ProductService productService;
    private String expressNo;
    private List<LogisticsData.Logistics> logistics;
    private LogisticsAdapter adapter;

    public LogisticsActivity() {
        super(ResourceIds.LayoutRes.activity_logistics, 3);
    }

    private void loadLogistics(){
        // The request and its callback run on the main thread, so visibility changes in onSuccess
        // are made there.
        productService.queryLogistic(expressNo)
                .doOnSubscribe(this.consumer)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CustomSubscriber<LogisticsData>(context, consumer) {
                    @Override
                    public void onSuccess(LogisticsData logisticsData) {
                        if (logisticsData != null && logisticsData.getData() != null){
                            logistics = logisticsData.getData();
                            initViews();
                        }else{
                            lvLogistics.setVisibility(View.GONE);
                            blank.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    /**
     * Decides between list and blank view again, since a non-null but empty list still reaches
     * here; an empty list hides the list and shows the blank view.
     */
    private void initViews() {
        if (logistics != null && logistics.size() > 0){
            lvLogistics.setVisibility(View.VISIBLE);
            blank.setVisibility(View.GONE);
            // A new adapter is set on each call, replacing any earlier one.
            adapter = new LogisticsAdapter(context, logistics);
            lvLogistics.setAdapter(adapter);
        }else{
            lvLogistics.setVisibility(View.GONE);
            blank.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initData() throws Exception {
        setTitle("查看快递", true);
        productService = new RetrofitManager().getDefaultClient(ProductService.class);
        // Read before loadLogistics, which sends it. getStringExtra gives null when the extra is
        // absent.
        expressNo = getIntent().getStringExtra("data");
        loadLogistics();
    }
}
