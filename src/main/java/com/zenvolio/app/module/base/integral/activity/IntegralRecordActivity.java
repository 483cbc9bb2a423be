/*
 * Shows the current role's integral transaction history in a pull-to-refresh list, paged 20 per
 * request. Pull-to-refresh resets pageNumber to 1, and reaching the last row requests the next
 * page. Each successful response appends the raw records, then loadDisplayItems regroups a copy
 * off the main thread with buildDisplayItems: newest first, with a dated title row carrying each
 * day's income and expense totals. applyResult swaps that grouped list into records, so records
 * mixes title rows and transactions, which the adapter tells apart by whether dateType is empty.
 */
package com.zenvolio.app.module.base.integral.activity;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zenvolio.app.api.MallApiUrls;
import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app.module.base.integral.bean.IntegralRecordBean;
import com.zenvolio.app.network.restful.api.request.integral.IntegralRecordListResponse;
import com.zenvolio.app3023.R;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.network.restful.api.ApiParam;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.DateUtil2;
import com.zenvolio.core.util.EmptyViewFactory;
import com.zenvolio.core.view.LoadingFooter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class IntegralRecordActivity extends TitleBarActivity {

    private PullToRefreshListView refreshListView;
    private boolean loading;
    protected LoadingFooter loadingFooter;
    /**
     * The next page to request; it is set to 1 on refresh and incremented after each successful
     * response.
     */
    private int pageNumber = 1;
    private View recordTitle;
    private RecordAdapter adapter;
    /**
     * The adapter's backing list. After applyResult it holds the grouped display list, so later
     * pages are appended after old title rows, and buildDisplayItems skips those titles when it
     * regroups.
     */
    private List<IntegralRecordBean> records = new ArrayList<>();
    /**
     * Starts as the layout's vEmpty view and may be replaced by a view that showEmptyView builds.
     */
    private View emptyView;

    private void initListView() {
        refreshListView = (PullToRefreshListView) findViewById(R.id.recordListView);
        recordTitle = findViewById(R.id.recordTitle);
        recordTitle.setVisibility(View.GONE);
        emptyView = findViewById(R.id.vEmpty);
        loadingFooter = new LoadingFooter(this);
        // The footer's state (Loading, TheEnd or Idle) gates paging in the last-item listener
        // below.
        refreshListView.getRefreshableView().addFooterView(loadingFooter.getView());
        adapter = new RecordAdapter();
        refreshListView.setAdapter(adapter);
        // A refresh always restarts from page 1, and the success handler clears records for page
        // 1, so old rows are dropped.
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                pageNumber = 1;
                loadRecords();
            }
        });
        refreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Skips paging while the footer shows loading, after the last page, or while fewer
                // than 20 rows are shown; that row count includes date title rows.
                if (loadingFooter.getState() == LoadingFooter.State.Loading
                        || loadingFooter.getState() == LoadingFooter.State.TheEnd
                        || records.size() < 20) {
                    return;
                }
                loadingFooter.setState(LoadingFooter.State.Loading);
                loadRecords();
            }
        });
        // Puts the list into the refreshing state, which runs the refresh listener above to load
        // page 1.
        refreshListView.setRefreshing(true);
    }

    /**
     * The background task gets a copy of items, so the sort never reorders the list the adapter is
     * showing. onPostExecute then installs the result on the main thread through applyResult.
     */
    private void loadDisplayItems(List<IntegralRecordBean> items) {
        CommonUtils.executeAsyncTask(new AsyncTask<List<IntegralRecordBean>, Void, List<IntegralRecordBean>>() {
            @Override
            protected List<IntegralRecordBean> doInBackground(List<IntegralRecordBean>... params) {
                return buildDisplayItems(params[0]);
            }

            @Override
            protected void onPostExecute(List<IntegralRecordBean> list) {
                applyResult(list);
            }
        }, new List[]{new ArrayList<IntegralRecordBean>(items)});
    }

    // Sorts the records newest first and inserts a date title item with day totals before each day
    private List<IntegralRecordBean> buildDisplayItems(List<IntegralRecordBean> items) {
        // Sorts the given list in place, which is a copy of the records field. Example: today +5
        // (opType 1) and -3 (opType 2), yesterday +2 (opType 3) yields [today title income 5
        // expend 3, +5, -3, yesterday title income 2, +2]. An empty list yields an empty result.
        List<IntegralRecordBean> list = items;
        List<IntegralRecordBean> displayItems = new ArrayList<>();
        Collections.sort(list, new RecordComparator());
        IntegralRecordBean record = null;
        IntegralRecordBean recordTitle = null;
        // index counts only real records, never skipped titles, so the first non-title item always
        // opens the first group.
        int index = 0;
        for (IntegralRecordBean item : list) {
            // Title rows from an earlier grouping are skipped; they are rebuilt below.
            if (!TextUtils.isEmpty(item.getDateType())) {
                continue;
            }
            if (index == 0) {
                record = item;
                recordTitle = new IntegralRecordBean();
                recordTitle.setDateType(DateUtil2.formatDateType(item.getUpdateTime()));
                // opTypes 1 and 3 count as income and every other opType as expense, matching the
                // plus and minus signs the adapter shows.
                if (item.getOpType() == 1 || item.getOpType() == 3) {
                    recordTitle.setIncomeTotal(item.getCoinNum());
                } else {
                    recordTitle.setExpendTotal(item.getCoinNum());
                }
                displayItems.add(recordTitle);
                displayItems.add(record);
            } else {
                // Each item is compared with the first record of the current group; any other day
                // result starts a new group with its own title row.
                if (DateUtil2.compareDay(item.getUpdateTime(), record.getUpdateTime()) == 0) {
                    if (item.getOpType() == 1 || item.getOpType() == 3) {
                        recordTitle.setIncomeTotal(
                                recordTitle.getIncomeTotal() + item.getCoinNum());
                    } else {
                        recordTitle.setExpendTotal(
                                recordTitle.getExpendTotal() + item.getCoinNum());
                    }
                    displayItems.add(item);
                } else {
                    // The new group's first record becomes the reference for the day comparisons
                    // that follow.
                    record = item;
                    recordTitle = new IntegralRecordBean();
                    recordTitle.setDateType(DateUtil2.formatDateType(item.getUpdateTime()));
                    if (item.getOpType() == 1 || item.getOpType() == 3) {
                        recordTitle.setIncomeTotal(item.getCoinNum());
                    } else {
                        recordTitle.setExpendTotal(item.getCoinNum());
                    }
                    displayItems.add(recordTitle);
                    displayItems.add(record);
                }
            }
            index++;
        }
        return displayItems;
    }

    /**
     * Runs on the main thread, so replacing the list and notifying the adapter happen together and
     * the adapter never sees a half-built list.
     */
    private void applyResult(List<IntegralRecordBean> data) {
        records = data;
        adapter.notifyDataSetChanged();
    }

    /**
     * Requests page pageNumber of 20 records for the current role and user, using the access
     * token.
     */
    private void loadRecords() {
        ApiParam apiParam = new ApiParam(AppApplication.getAccessToken());
        apiParam.setUrl(MallApiUrls.INTEGRAL_RECORD_LIST);

        apiParam.setResponseClazz(IntegralRecordListResponse.class);
        apiParam.putParam("iid", interestId);
        apiParam.putParam("rid", AppApplication.getCurrentRole(interestId).getId());
        apiParam.putParam("uid", AppApplication.getCurrentRole(interestId).getUid());
        apiParam.putParam("pageNumber", pageNumber);
        apiParam.putParam("pageSize", 20);

        sendRequestWithProgress(new ApiRequest(apiParam, new MyResponseListener(this) {

            public void handleResponse(IntegralRecordListResponse response) {
                // The base listener's onResponse runs before the list handling below.
                super.onResponse(response);
                refreshListView.onRefreshComplete();
                loading = false;
                    if (response.isSuccess()) {
                        // Page 1 replaces the list, so a refresh drops the old rows and titles
                        // instead of adding to them.
                        if (pageNumber == 1) {
                            records.clear();
                        }
                        // The adapter is notified right away with the raw rows appended;
                        // regrouping replaces the list later.
                        records.addAll(response.getData());
                        pageNumber++;
                        adapter.notifyDataSetChanged();
                        if (records.size() == 0) {
                            emptyView.setVisibility(View.VISIBLE);
                            showEmptyView("暂未相关产品");
                        } else {
                            if (emptyView != null) {
                                refreshListView.getRefreshableView().setEmptyView(null);
                                emptyView.setVisibility(View.GONE);
                            }
                            emptyView.setVisibility(View.GONE);
                        }
                        // Example: a page of 8 items marks the end, so the last-item listener
                        // stops paging; a page of 12 leaves the footer Idle, so the next page can
                        // still be requested.
                        if (response.getData().size() < 10) {
                            loadingFooter.setState(LoadingFooter.State.TheEnd, 500);
                        } else {
                            loadingFooter.setState(LoadingFooter.State.Idle);
                        }
                        // Regrouping starts only after the empty check and footer state above,
                        // which therefore count the raw rows together with any old title rows.
                        loadDisplayItems(records);
                    } else {
                        // On a failed response the footer returns to Idle so paging can be tried
                        // again; pageNumber is not advanced, so the same page is requested next
                        // time.
                        loadingFooter.setState(LoadingFooter.State.Idle);
                        if (records.size() == 0) {
                            showEmptyView("暂未相关产品");
                            emptyView.setVisibility(View.VISIBLE);
                        } else {
                            if (emptyView != null) {
                                refreshListView.getRefreshableView().setEmptyView(null);
                                emptyView.setVisibility(View.GONE);
                            }
                            emptyView.setVisibility(View.GONE);
                        }
                    }
            }

            @Override
            public void onResponse(Object o) {
                handleResponse((IntegralRecordListResponse) o);
            }
        }, new MyResponseErrorListener(this) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                // A network error also leaves pageNumber unchanged, so the next attempt
                // re-requests the same page.
                loading = false;
                refreshListView.onRefreshComplete();
                loadingFooter.setState(LoadingFooter.State.Idle, 500);
            }
        }), false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_integral_record);
        setTitle2("交易记录");
        initListView();
    }

    /**
     * Builds a new empty view only when the list has none attached. After a non-empty response
     * clears it to null, the next empty result creates a fresh view and stores it in emptyView.
     */
    protected void showEmptyView(String text) {
        if (refreshListView.getRefreshableView().getEmptyView() == null) {
            emptyView = EmptyViewFactory.createEmptyView(layoutInflater,
                    R.drawable.empty_ic_find, text);
            emptyView.setBackgroundColor(Color.WHITE);
            refreshListView.setEmptyView(emptyView);
        }
    }

    /**
     * Holds a transaction row's text views and stores itself as the row's tag, so recycled rows
     * skip the findViewById calls.
     */
    class RecordHolder {
        TextView billType;
        TextView scoreboardNum;
        TextView describe;
        TextView actionTime;

        public RecordHolder(View convertView) {
            billType = (TextView) convertView.findViewById(R.id.billType);
            scoreboardNum = (TextView) convertView.findViewById(R.id.scoreboardNum);
            describe = (TextView) convertView.findViewById(R.id.describe);
            actionTime = (TextView) convertView.findViewById(R.id.actionTime);
            convertView.setTag(this);
        }
    }

    /**
     * Holds a day title row's text views and stores itself as the row's tag for reuse.
     */
    class TitleHolder {
        TextView dataType;
        TextView incomeTotal;
        TextView expendTotal;

        public TitleHolder(View convertView) {
            dataType = (TextView) convertView.findViewById(R.id.dataType);
            incomeTotal = (TextView) convertView.findViewById(R.id.incomeTotale);
            expendTotal = (TextView) convertView.findViewById(R.id.expendTotal);
            convertView.setTag(this);
        }
    }

    /**
     * Orders records by updateTime, newest first. It compares rather than subtracting, so a large
     * long difference cannot overflow an int result. Example: times 200 and 100 give -1, placing
     * 200 first; equal times give 0, and Collections.sort keeps such items in their input order.
     */
    class RecordComparator implements Comparator {
        public int compareByTimeDesc(IntegralRecordBean object1, IntegralRecordBean object2) {
            return object1.getUpdateTime() > object2.getUpdateTime() ? -1
                    : (object1.getUpdateTime() < object2.getUpdateTime() ? 1 : 0);
        }

        @Override
        public int compare(Object lhs, Object another) {
            return compareByTimeDesc((IntegralRecordBean) lhs, (IntegralRecordBean) another);
        }
    }

    /**
     * Renders records with two row layouts: type 0 for date titles and type 1 for transactions.
     */
    private class RecordAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return records != null ? records.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getItemViewType(int position) {
            // A non-empty dateType marks a title row built by buildDisplayItems; raw records from
            // the server leave it empty.
            return TextUtils.isEmpty(records.get(position).getDateType()) ? 1 : 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int viewType = getItemViewType(position);
            final IntegralRecordBean record = records.get(position);
            // ListView only hands back a convertView of the same view type, so the tag cast
            // matches the holder built for that layout.
            if (viewType == 0) {
                TitleHolder holder;
                if (convertView == null) {
                    convertView = layoutInflater.inflate(R.layout.item_integral_record_title, parent, false);
                    holder = new TitleHolder(convertView);
                } else {
                    holder = (TitleHolder) convertView.getTag();
                }
                holder.dataType.setText(record.getDateType());
                holder.incomeTotal.setText("收入:" + record.getIncomeTotal());
                holder.expendTotal.setText("支出:" + record.getExpendTotal());
            } else if (viewType == 1) {
                RecordHolder holder;
                if (convertView == null) {
                    convertView = layoutInflater.inflate(R.layout.item_integral_record, parent, false);
                    holder = new RecordHolder(convertView);
                } else {
                    holder = (RecordHolder) convertView.getTag();
                }
                // Income rows get a plus sign and expense rows a minus, shown before coinNum as it
                // is stored.
                if (record.getOpType() == 1 || record.getOpType() == 3) {
                    holder.billType.setText("收入");
                    holder.scoreboardNum.setText("+" + record.getCoinNum());
                } else {
                    holder.billType.setText("支出");
                    holder.scoreboardNum.setText("-" + record.getCoinNum());
                }
                holder.describe.setText(record.getSummary());
                holder.actionTime.setText(DateUtil2.formatTime(record.getUpdateTime()));
            }
            return convertView;
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }
    }
}
