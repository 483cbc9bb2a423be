/*
 * Shows a paged list of flash-sale goods for the interest and discount ids passed in the launching
 * Intent, loaded by pull-to-refresh and by reaching the end of the list. loadGoods sends one
 * request per page; its callback either replaces the adapter's items on refresh or appends only
 * the items not already held on load-more, and then sets the footer state. The footer state and
 * the page counter are shared between the last-item listener and that callback, and the footer
 * being Idle is what allows the next page to be requested. Each list row draws its own time-period
 * header when its period differs from the row above it. A separate floating header above the list
 * is filled on scroll from the first visible item, hidden on any touch, and shown again only after
 * a refresh leaves items in the list.
 */
package com.zenvolio.app.module.shopping.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app.network.restful.api.request.shop.PanicBuyingParam;
import com.zenvolio.app.network.restful.api.request.shop.PanicBuyingResponse;
import com.zenvolio.app3023.R;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.adapter.DataListAdapter;
import com.zenvolio.core.image.glide.transform.ImageTransformation;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.LogUtil2;
import com.zenvolio.core.view.LoadingFooter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class PanicBuyActivity extends TitleBarActivity
        implements View.OnTouchListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener{
    /**
     * Read from the "intrest_id" extra (-1 if absent); sent as the iid parameter and also used to
     * look up the role id for each request.
     */
    private long interestId;
    /**
     * Read from the "discount_id" extra (-1 if absent) and sent unchanged as the discountId
     * parameter.
     */
    private long discountId;
    private TextView runningTimeText;//滚动时显示的时间
    private TextView headStatusText;//"抢购中"、"即将开抢"或"已结束"
    private PullToRefreshListView listView;
    private GoodsAdapter adapter;
    private LoadingFooter footer;
    /**
     * Next page number for load-more. A successful refresh sets it to 2 and a successful load-more
     * adds one; failures leave it unchanged, so the next attempt asks for the same page again.
     */
    private int page = 1;
    /**
     * Created in onCreate on the main thread, so the runnables posted to it run on the UI thread.
     */
    private Handler handler;
    /**
     * Floating period header. It starts hidden, every touch on the list hides it, and only
     * updateRunningTimeVisibility shows it again.
     */
    private View runningTimeLayout;

    /**
     * The "intrest_id" key must stay spelled exactly as onCreate reads it, or the id falls back to
     * -1.
     */
    public static Intent createIntent(Activity activity, long interestId, long discountId) {
        Intent intent = new Intent(activity, PanicBuyActivity.class);
        intent.putExtra("intrest_id", interestId);
        intent.putExtra("discount_id", discountId);
        return intent;
    }

    /**
     * 如果当前列表没有活动，就不显示“时间段”
     */
    private void updateRunningTimeVisibility() {
        // The null check covers a call arriving before onCreate has built the adapter; an empty
        // list also keeps the header hidden.
        if(adapter == null || adapter.getCount() == 0){
            runningTimeLayout.setVisibility(View.GONE);
        }else{
            runningTimeLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Used only on failure paths. A refresh must dismiss the pull indicator, and a load-more
     * returns the footer from Loading to Idle so that reaching the end again retries the same
     * page.
     */
    private void finishLoading(boolean isRefresh) {
        if (isRefresh) {
            listView.onRefreshComplete();
        } else {
            footer.setState(LoadingFooter.State.Idle);
        }
    }

    /**
     * Every request asks for 20 items. A page that returns fewer than 20 marks the end of the
     * list: 13 items set the footer to TheEnd, while exactly 20 keep it Idle, and the next page,
     * even if empty, then ends it.
     */
    private void loadGoods(final boolean isRefresh,int page) {
        PanicBuyingParam param = new PanicBuyingParam();
        param.putParam("iid", String.valueOf(interestId));
        param.putParam("pageSize", String.valueOf(20));
        param.putParam("pageNumber", String.valueOf(page));
        param.putParam("rid", String.valueOf(AppApplication.getRoleByInterestId(interestId).getId()));
        param.putParam("discountId",String.valueOf(discountId));
        ApiRequest request = new ApiRequest(param, new MyResponseListener<PanicBuyingResponse>(this) {
            @Override
            public void onResponse(PanicBuyingResponse response) {
                super.onResponse(response);
                // A failed response and one with a null list are handled alike: the indicator is
                // cleared and no items or page counter change.
                if (response.isSuccess() && response.getSecKillGoods() != null) {
                    if (isRefresh) {
                        listView.onRefreshComplete();
                        // Page 1 has just been loaded, so the next load-more must ask for page 2.
                        PanicBuyActivity.this.page = 2;
                        adapter.setItems(response.getSecKillGoods());
                    } else {
                        PanicBuyActivity.this.page++;
                        //判断数据是否已存在
                        for(PanicBuyingResponse.SecKillGoodsBean goodsBean : response.getSecKillGoods()){
                            if(!adapter.containsItem(goodsBean)){
                                adapter.addItem(goodsBean);
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
                    // This runs on refresh too, so the first successful refresh is what moves the
                    // footer out of its initial TheEnd state and enables load-more.
                    footer.setState(response.getSecKillGoods().size()<20 ? LoadingFooter.State.TheEnd : LoadingFooter.State.Idle);
                } else {
                    finishLoading(isRefresh);
                }
            }
        }, new MyResponseErrorListener(this) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                finishLoading(isRefresh);
            }
        });
        sendRequestWithProgress(request, false);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both ids default to -1 when the extra is missing.
        interestId = getIntent().getLongExtra("intrest_id", -1);
        discountId = getIntent().getLongExtra("discount_id",-1);
        handler = new Handler();
        setContentView(R.layout.activity_panic_buy);
        setCenterIconResource(R.drawable.panic_buying_title);

        runningTimeLayout = findViewById(R.id.ll_running_time);
        headStatusText = (TextView) findViewById(R.id.tv_head_status);
        // Stays hidden until a refresh finishes with at least one item.
        runningTimeLayout.setVisibility(View.GONE);
        runningTimeText = (TextView) findViewById(R.id.tv_running_time);
        listView = (PullToRefreshListView) findViewById(R.id.ptl_list_view);
        footer = new LoadingFooter(this);
        // Starts at TheEnd so the last-item listener cannot load a page before the first refresh
        // has run.
        footer.setState(LoadingFooter.State.TheEnd);
        adapter = new GoodsAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);
        //因为有headTitle在首个item中，所以当刷新以后显示与否需要在这里动态的判断一下
        listView.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {
            @Override
            public void onPullEvent(PullToRefreshBase<ListView> refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
                // When the list is still empty after the delay, the floating header stays hidden.
                if(state == PullToRefreshBase.State.RESET){
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            updateRunningTimeVisibility(); //使用Handler是因为本事件回调早于数据返回并更新，所以需要延时等待数据更新完成，之后才能动态的判断是否应该显示
                        }
                    },500);
                }
            }
        });
        listView.setOnTouchListener(this);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A refresh always requests page 1; loadGoods then resets the counter.
                loadGoods(true, 1);
            }
        });
        // The footer is added to the inner ListView, so the list's adapter positions count it
        // after the data rows, alongside the header views the pull-to-refresh list adds.
        listView.getRefreshableView().addFooterView(footer.getView());
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                //当前数据已到末尾，并且未加载
                if (footer.getState() == LoadingFooter.State.Idle) {
                    // Loading until the reply, so a second trigger cannot request the same page.
                    footer.setState(LoadingFooter.State.Loading);
                    // The footer was set to Loading just above, so this listener ignores further
                    // triggers until the callback sets it to Idle or TheEnd.
                    loadGoods(false, page);
                }
            }
        });
        // Starts the first load by showing the refresh indicator after a 500 ms delay, which fires
        // onRefresh and so loadGoods(true, 1).
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.setRefreshing(true);
            }
        },500);
        listView.setOnItemClickListener(this);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The parent's adapter counts header and footer rows, so the position maps to the right
        // data item without an offset. A click on the added footer row can give null, which the
        // check below ignores.
        PanicBuyingResponse.SecKillGoodsBean goodsBean = (PanicBuyingResponse.SecKillGoodsBean) parent.getAdapter().getItem(position);
        if(goodsBean != null){
            startActivity(GoodsDetailActivity.createIntent(this,goodsBean.getGoodsId(),goodsBean.getId()));
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        try{
            // Header rows come before the data, so the index is shifted and clamped. With one
            // header, firstVisibleItem 0 gives item 0 and firstVisibleItem 3 gives item 2.
            int headerCount = listView.getRefreshableView().getHeaderViewsCount();
            PanicBuyingResponse.SecKillGoodsBean goodsBean = adapter.getItem(Math.max(0, firstVisibleItem - headerCount));
            if(goodsBean != null){
                runningTimeText.setText(goodsBean.getStrStartTime() + "～" + goodsBean.getStrEndTime());
                // Status 1 and 3 show red text with their labels and 4 shows the goods-name color.
                // Any other status leaves the previous label and color in place, matching the row
                // headers drawn in getView.
                if(goodsBean.getStatus() == 1){
                    headStatusText.setText("抢购中");
                    runningTimeText.setTextColor(getResources().getColor(R.color.shopping_red));
                    headStatusText.setTextColor(getResources().getColor(R.color.shopping_red));
                }else if(goodsBean.getStatus() == 3){
                    headStatusText.setText("即将开抢");
                    runningTimeText.setTextColor(getResources().getColor(R.color.shopping_red));
                    headStatusText.setTextColor(getResources().getColor(R.color.shopping_red));
                }else if(goodsBean.getStatus() == 4){
                    headStatusText.setText("已结束");
                    runningTimeText.setTextColor(getResources().getColor(R.color.shopping_goods_name));
                    headStatusText.setTextColor(getResources().getColor(R.color.shopping_goods_name));
                }
            }
        }catch (Exception e){
            LogUtil2.logInfo("PanicBuyActivity","error");
        }

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * Returning false lets the list go on handling the touch for scrolling and pulling. Hiding
     * here is undone only by the delayed check after a refresh resets.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if(v instanceof PullToRefreshListView){
            runningTimeLayout.setVisibility(View.GONE);
        }
        return false;
    }

    /**
     * Rows are built from the adapter's items. One transformation instance, created in the
     * constructor, is reused for every row image.
     */
    static class GoodsAdapter extends DataListAdapter<PanicBuyingResponse.SecKillGoodsBean> {
        private ImageTransformation transformation;

        public GoodsAdapter(Context context) {
            super(context);
            transformation = new ImageTransformation(Glide.get(context).getBitmapPool(), 16);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows keep their ViewHolder in the tag, so the views are looked up once per
            // inflated row.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_panic_buying, parent, false);
                convertView.setTag(new ViewHolder(convertView));
            }
            ViewHolder viewHolder = (ViewHolder) convertView.getTag();

            /**-------------------------------------head状态设置------------------------------------------*/
            PanicBuyingResponse.SecKillGoodsBean currentBean = getItem(position);
            PanicBuyingResponse.SecKillGoodsBean preBean;
            if((position - 1) < 0){
                preBean = null;
            }else{
                preBean = getItem(position - 1);
            }
            //如果item是第一个或者item与其前一个item的开抢时间段不同就显示时间头
            if(preBean != null && currentBean.getStartTime() == preBean.getStartTime() && currentBean.getEndTime() == preBean.getEndTime()){
                viewHolder.runningTimeLayout.setVisibility(View.GONE);
            }else{
                viewHolder.runningTimeLayout.setVisibility(View.VISIBLE);
                viewHolder.runningTimeText.setText(currentBean.getStrStartTime() + "～" + currentBean.getStrEndTime());
                if(currentBean.getStatus() == 1){
                    viewHolder.headStatusText.setText("抢购中");
                    viewHolder.headStatusText.setTextColor(context.getResources().getColor(R.color.shopping_red));
                    viewHolder.runningTimeText.setTextColor(context.getResources().getColor(R.color.shopping_red));
                }else if(currentBean.getStatus() == 3){
                    viewHolder.headStatusText.setText("即将开抢");
                    viewHolder.headStatusText.setTextColor(context.getResources().getColor(R.color.shopping_red));
                    viewHolder.runningTimeText.setTextColor(context.getResources().getColor(R.color.shopping_red));
                }else if(currentBean.getStatus() == 4){
                    viewHolder.headStatusText.setText("已结束");
                    viewHolder.headStatusText.setTextColor(context.getResources().getColor(R.color.shopping_goods_name));
                    viewHolder.runningTimeText.setTextColor(context.getResources().getColor(R.color.shopping_goods_name));
                }
            }
            /**-------------------------------------head状态设置------------------------------------------*/


            PanicBuyingResponse.SecKillGoodsBean goodsBean = getItem(position);
            viewHolder.titleText.setText(goodsBean.getGoodsName());
            // setFlags replaces all paint flags, so dither and anti-alias are passed again
            // together with strike-through for the original price.
            viewHolder.priceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.DITHER_FLAG | Paint.ANTI_ALIAS_FLAG);
            // Prices are shown with two decimals; a price of 39.9 becomes "原价:￥39.90".
            viewHolder.priceText.setText(String.format("原价:￥%.2f", goodsBean.getGoodsPrice()));
            viewHolder.costText.setText(String.format("￥%.2f", goodsBean.getSellPrice()));

            //设置状态相关
            if(goodsBean.getStatus() == 1){
                viewHolder.statusText.setBackgroundResource(R.drawable.list_panic_buying_status_bg);
                // When stock remains the badge reads 抢购中 in white; otherwise it reads 已抢完, with no
                // text color set in that branch.
                if(goodsBean.getGoodsNum() > goodsBean.getSaleCount()){
                    viewHolder.statusText.setTextColor(context.getResources().getColor(R.color.white));
                    viewHolder.statusText.setText("抢购中");
                }else{
                    viewHolder.statusText.setText("已抢完");
                }
                viewHolder.statusLayout.setVisibility(View.VISIBLE);
                // Remaining count is goodsNum minus saleCount; 50 and 38 give "仅剩12件".
                viewHolder.countText.setText(String.format("仅剩%d件",goodsBean.getGoodsNum() - goodsBean.getSaleCount()));
            }else if(goodsBean.getStatus() == 3){
                viewHolder.statusText.setBackgroundResource(R.drawable.list_panic_buying_status1_bg);
                viewHolder.statusText.setTextColor(context.getResources().getColor(R.color.shopping_red));
                viewHolder.statusText.setText("即将开抢");

                viewHolder.countText.setText("即将开抢");
                viewHolder.statusLayout.setVisibility(View.VISIBLE);
            }else if(goodsBean.getStatus() == 4){
                viewHolder.statusText.setBackgroundResource(R.drawable.list_panic_buying_status2_bg);
                viewHolder.statusText.setTextColor(context.getResources().getColor(R.color.white));
                viewHolder.statusText.setText("已结束");
                viewHolder.statusLayout.setVisibility(View.GONE);
                viewHolder.countText.setText("已结束");
            }
            //判断是否显示抢购中动图标志
            if(goodsBean.getStatus() == 1 && goodsBean.getGoodsNum() > goodsBean.getSaleCount()){
                viewHolder.runningIcon.setVisibility(View.VISIBLE);
            }else{
                viewHolder.runningIcon.setVisibility(View.GONE);
            }

            // With 50 goods and 38 sold, the bar is 38/50 full.
            viewHolder.countBar.setMax(goodsBean.getGoodsNum());
            viewHolder.countBar.setProgress(goodsBean.getSaleCount());

            // The cast needs the adapter's context to be an Activity, which holds here because
            // PanicBuyActivity creates the adapter with itself.
            Glide.with((Activity) context).load(CommonUtils.getResizedImageUrl(goodsBean.getGoodsImage(), 120f, 120f))
                .placeholder(R.drawable.placeholder_rounded_corners_16px)
                .bitmapTransform(transformation)
                .into(viewHolder.goodsImage);
            return convertView;
        }
    }

    /**
     * Holds the views of one list_item_panic_buying row, found once in the constructor. They
     * include the row's own header views, which reuse the ids of the activity's floating header.
     */
    static class ViewHolder {
        private ImageView goodsImage;
        private TextView titleText;
        private TextView priceText;
        private TextView costText;
        private TextView statusText;
        private ProgressBar countBar;
        private TextView countText;
        //头状态相关
        private View runningTimeLayout;
        private TextView runningTimeText;
        private TextView headStatusText;
        //旗帜图标
        private ImageView runningIcon;
        private View statusLayout;

        public ViewHolder(View view) {
            goodsImage = (ImageView) view.findViewById(R.id.iv_goods_img);
            titleText = (TextView) view.findViewById(R.id.tv_goods_title);
            priceText = (TextView) view.findViewById(R.id.tv_goods_price);
            costText = (TextView) view.findViewById(R.id.tv_goods_cost);
            statusText = (TextView) view.findViewById(R.id.tv_status);
            headStatusText = (TextView) view.findViewById(R.id.tv_head_status);
            countBar = (ProgressBar) view.findViewById(R.id.pb_count);
            countText = (TextView) view.findViewById(R.id.tv_count);
            runningTimeLayout = view.findViewById(R.id.ll_running_time);
            runningTimeText = (TextView) view.findViewById(R.id.tv_running_time);
            runningIcon = (ImageView) view.findViewById(R.id.iv_running);
            statusLayout = view.findViewById(R.id.ll_status);
        }
    }
}
