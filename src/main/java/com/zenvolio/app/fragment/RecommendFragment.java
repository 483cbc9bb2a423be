/*
 * Shows a list of recommendations. After the view is created, bindViews builds the product service
 * client, and then loadRecommend chains two requests: the recommend-user profile is fetched first,
 * and the recommend data only after it arrives. The profile is stored in a field before the second
 * request runs, so both results are available when setupRecyclerView builds the adapter on the
 * main thread. Tapping a row opens one of three activities, chosen by the type of that row's
 * label. bindViews must run before loadRecommend, because loadRecommend uses productService.
 */
package com.zenvolio.app.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app3023.R;
import com.zenvolio.core.activity.shop.RecommendFeedActivity;
import com.zenvolio.core.activity.shop.RecommendProductActivity;
import com.zenvolio.core.activity.shop.RecommendVideoActivity;
import com.zenvolio.core.adapter.RecommendAdapterV2;
import com.zenvolio.core.bean.RecommendDataV2;
import com.zenvolio.core.bean.RolesProfileResponse;
import com.zenvolio.core.fragment.BaseFragment;
import com.zenvolio.core.network.http.rx.CustomSubscriber;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import com.zenvolio.core.network.http.utils.RetrofitManager;
import com.zenvolio.core.service.ProductService;

public class RecommendFragment extends BaseFragment {

    private Context context;
    private RecyclerView recyclerView;
    /**
     * Written by the subscriber in loadRecommend and read by the click listener, which indexes its
     * labels by the clicked row.
     */
    private RecommendDataV2 recommendData;
    private RecommendAdapterV2 adapter;
    private ProductService productService;
    private LinearLayoutManager layoutManager;
    /**
     * Set inside the flatMap before the second request starts, so it is already filled when
     * setupRecyclerView passes it to the adapter.
     */
    private RolesProfileResponse rolesProfile;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        context = getContext();
        View view = inflater.inflate(R.layout.fragment_recommend, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        bindViews(view);
        loadRecommend();
    }

    /**
     * flatMap makes the recommend request wait for the profile response, and it runs only if the
     * profile request emits. If the first request fails, no list is built.
     */
    private void loadRecommend() {
        productService.queryRecommendUser().flatMap(
                new Func1<RolesProfileResponse, Observable<RecommendDataV2>>() {
                    @Override
                    public Observable<RecommendDataV2> call(RolesProfileResponse response) {
                        rolesProfile = response;
                        return productService.queryRecommend();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CustomSubscriber<RecommendDataV2>(context) {
                    @Override
                    public void onNext(RecommendDataV2 recommendDataV2) {
                        recommendData = recommendDataV2;
                        // Each successful load creates a new layout manager and a new adapter, so
                        // a repeated load replaces the list rather than appending to it.
                        setupRecyclerView();
                    }
                });
    }

    private void bindViews(View view) {
        productService = new RetrofitManager().getDefaultClient(ProductService.class);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_recommend);
    }

    private void setupRecyclerView() {
        layoutManager = new LinearLayoutManager(context);

        // The role id passed to the adapter is resolved through AppApplication from the host
        // activity's role id. The activity field comes from BaseFragment.
        adapter = new RecommendAdapterV2(activity, recommendData,
                AppApplication.getUserRole(activity.getRoleId()).getId(), rolesProfile);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adapter positions are shifted by one against the label list, so adapter position
                // 3 maps to label index 2. A click on adapter position 0 gives -1 and is ignored.
                int position = recyclerView.getChildAdapterPosition(v) - 1;
                if (position >= 0) {
                    Intent intent = new Intent();

                    // Type 1 opens the feed screen, 2 the video screen and 3 the product screen.
                    // Any other type sets no target class on the intent.
                    switch (recommendData.getLabels().get(position).getType()) {
                        case 1:
                            intent.setClass(context, RecommendFeedActivity.class);
                            break;
                        case 2:
                            intent.setClass(context, RecommendVideoActivity.class);
                            break;
                        case 3:
                            intent.setClass(context, RecommendProductActivity.class);
                            break;
                    }

                    startActivity(intent);
                }
            }
        });
    }
}
