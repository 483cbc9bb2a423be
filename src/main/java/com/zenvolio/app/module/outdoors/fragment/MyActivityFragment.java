/*
 * Shows a paged list of activities a user has joined, fetched from the server ten at a time, and
 * opens a matching screen when an item is tapped. loadActivities builds the request from the item,
 * role and user ids the base list fragment holds. On refresh it replaces the adapter contents; on
 * a later page it appends only ids not already shown. pageNum tracks the next page to ask for.
 * onViewCreated builds the empty view and starts the refresh indicator after 500 ms.
 * clickedActivity remembers the last tapped item, so a result from the detail screen with request
 * code 101 can remove it from the list.
 */
package com.zenvolio.app.module.outdoors.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;

import com.android.volley.VolleyError;
import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app.module.outdoors.activity.EventInfoActivity;
import com.zenvolio.app.module.outdoors.activity.OutdoorsDetailActivity;
import com.zenvolio.app.module.outdoors.bean.ActivityInfo;
import com.zenvolio.app.network.restful.api.request.outdoors.ActivityGetMyActV2Param;
import com.zenvolio.app.network.restful.api.request.outdoors.ActivityGetMyActV2Response;
import com.zenvolio.app3023.R;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.network.restful.api.request.account.UserRole;
import com.zenvolio.core.util.EmptyViewFactory;
import com.zenvolio.core.view.LoadingFooter;

import java.util.ArrayList;
import java.util.List;

public class MyActivityFragment extends ActivityListFragment2 {

    private View emptyView;
    /**
     * Next page to request when loading more; starts at 1, is set to 2 after a successful refresh
     * and goes up by one after each successful later page.
     */
    private int pageNum = 1;
    /**
     * Last item the user tapped; read when the detail screen returns with request code 101, so
     * that same object can be removed from the adapter.
     */
    private ActivityInfo clickedActivity;

    /**
     * Packs the item id, role id, user id and sex into the fragment arguments under the keys iid,
     * rid, uid and user_sex.
     */
    public static MyActivityFragment newInstance(long iid,long rid,long uid,int sex){
        MyActivityFragment fragment = new MyActivityFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("iid",iid);
        bundle.putLong("rid",rid);
        bundle.putLong("uid",uid);
        bundle.putInt("user_sex",sex);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void loadActivities(final boolean showProgress, final boolean refresh) {
        ActivityGetMyActV2Param param = new ActivityGetMyActV2Param(AppApplication.getAccessToken());
        param.setApiIid(itemId);
        param.setApiRid(roleId);
        // A refresh always asks for page 1 but leaves pageNum untouched until the response
        // arrives, so a failed refresh does not reset paging.
        if(refresh){
            param.setApiPageNum(1);
        }else{
            param.setApiPageNum(pageNum);
        }
        // Page size 10 must match the count < 10 test below, which decides whether more pages
        // exist.
        param.setApiPageSize(10);
        param.setApiUid(userId);
        ApiRequest request = new ApiRequest(param, new MyResponseListener<ActivityGetMyActV2Response>(getActivity()) {
            @Override
            public void onResponse(ActivityGetMyActV2Response response) {
                super.onResponse(response);
                // The empty view is attached only once a response arrives, so it is not shown
                // while the first load is still running.
                pullToRefreshListView.setEmptyView(emptyView);
                pullToRefreshListView.onRefreshComplete();
                if(response.isSuccess() && response.getActivityList() != null){
                    int count;
                    List<ActivityInfo> activityInfos = response.getActivityList();
                    if(refresh){
                        // A refresh has just loaded page 1, so the next load-more asks for page 2.
                        pageNum = 2;
                        adapter.setItems(activityInfos);
                        count = activityInfos.size();
                    }else{
                        pageNum++;
                        // count is taken before duplicates are removed, so the end-of-list test
                        // sees the server's page size: a page of 10 where 3 were already shown
                        // still counts as full.
                        count = activityInfos.size();
                        // skip activities that are already shown
                        List<ActivityInfo> duplicates = new ArrayList<>();
                        // Marks each incoming item whose id already appears in the adapter; the
                        // inner loop stops at the first match.
                        for(ActivityInfo activityInfoNew:activityInfos){
                            for(ActivityInfo activityInfo:adapter.getItems()){
                                if(activityInfoNew.getId() == activityInfo.getId()){
                                    duplicates.add(activityInfoNew);
                                    break;
                                }
                            }
                        }
                        activityInfos.removeAll(duplicates);
                        adapter.addItems(activityInfos);
                    }
                    // Fewer than 10 items means there is no further page, so the footer switches
                    // to its end state after 500 ms; a full page leaves it idle so scrolling can
                    // load more.
                    if(count < 10){
                        loadingFooter.setState(LoadingFooter.State.TheEnd, 500);
                    }else{
                        loadingFooter.setState(LoadingFooter.State.Idle);
                    }
                    adapter.notifyDataSetChanged();
                }else {
                    // On failure or a missing list, the footer goes back to idle so the user can
                    // retry, and pageNum is not advanced.
                    loadingFooter.setState(LoadingFooter.State.Idle);
                }
            }
        }, new MyResponseErrorListener(getActivity()){
            @Override
            public void onErrorResponse(VolleyError networkError) {
                super.onErrorResponse(networkError);
                loadingFooter.setState(LoadingFooter.State.Idle,500);
                pullToRefreshListView.onRefreshComplete();
            }
        });
        sendRequest(request, showProgress);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case 101:
                // Only a RESULT_OK from the screen started with code 101 (type 3 items) removes
                // the last clicked item.
                if(resultCode == Activity.RESULT_OK){
                    adapter.removeItem(clickedActivity);
                    adapter.notifyDataSetChanged();
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list position is one ahead of the adapter index, hence position - 1 below; positions
        // past the adapter count are ignored.
        if (position > adapter.getCount()) {
            return;
        }
        ActivityInfo ai = (ActivityInfo) adapter.getItem(position - 1);
        if(ai != null){
            // Types 2 and 4 both open EventInfoActivity, type 4 with an extra type of 1; type 3
            // opens OutdoorsDetailActivity for a result with code 101; other types open nothing
            // but are still recorded as clicked.
            if(ai.getActivityType() == 2){
                Intent intent = new Intent(getActivity(), EventInfoActivity.class);
                intent.putExtra("id",ai.getId());
                intent.putExtra("extra_title",ai.getTitle());
                startActivity(intent);
            }else if(ai.getActivityType() == 3){
                OutdoorsDetailActivity.start(getActivity(),2,ai.getId()+"",ai.getTitle(),101);
            }else if(ai.getActivityType() == 4){
                Intent intent = new Intent(getActivity(), EventInfoActivity.class);
                intent.putExtra("id",ai.getId());
                intent.putExtra("extra_title",ai.getTitle());
                intent.putExtra("type",1);
                startActivity(intent);
            }
            clickedActivity = ai;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The user's own role for the current interest decides which empty-view message is used.
        final UserRole role = AppApplication.getUserRole(activity.getInterestId2());
        String s;
        if(userSex == 1){
            s = "他";
        }else {
            s = "她";
        }
        // When the listed role is the viewer's own role, the message addresses the viewer;
        // otherwise it uses the pronoun picked from userSex, where 1 selects the first string and
        // any other value the second.
        if(roleId == role.getId()){
            emptyView = EmptyViewFactory.createEmptyView(getActivity().getLayoutInflater(), R.drawable.empty_ic_find, String.format("你还没参加过%s",getString(R.string.company_event_name)));
        }else{
            emptyView = EmptyViewFactory.createEmptyView(getActivity().getLayoutInflater(), R.drawable.empty_ic_find, String.format("%s还没参加过%s",s,getString(R.string.company_event_name)));
        }
        // The refresh indicator is started 500 ms after the view exists.
        pullToRefreshListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                pullToRefreshListView.setRefreshing(true);
            }
        }, 500);
    }
}
