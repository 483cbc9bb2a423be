/*
 * Shows a paged, pull-to-refresh list of group-buy goods for one interest and discount, each with
 * a countdown to its start or end. A refresh, fired automatically 500 ms after onCreate, loads
 * page 1 through loadGoods, replaces the items, takes the server time into currentTime and
 * restarts a one-second timer. Reaching the last row while the footer is Idle loads the next page
 * and appends goods not already held. Each timer tick advances currentTime on the main thread and,
 * unless the activity is stopped, redraws the rows and the top header for the good at
 * currentPosition, which onScroll keeps up to date. updateCountdown formats both the row headers
 * and the top header, so they always agree.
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
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app.api.MallApiUrls;
import com.zenvolio.app.network.restful.api.request.shop.GroupBuyingResponse;
import com.zenvolio.app3023.R;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.adapter.DataListAdapter;
import com.zenvolio.core.bean.CommonCard;
import com.zenvolio.core.image.glide.transform.ImageTransformation;
import com.zenvolio.core.network.restful.api.ApiParam;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.LogUtil2;
import com.zenvolio.core.util.TimeUtils;
import com.zenvolio.core.share.CardShareDialogFactory;
import com.zenvolio.core.view.LoadingFooter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupBuyActivity extends TitleBarActivity implements View.OnTouchListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

    private PullToRefreshListView listView;
    private GroupBuyAdapter adapter;

    /**
     * Top header pinned above the list for the first visible good; hidden on touch and whenever
     * the adapter is empty.
     */
    private View headView;
    private TextView hintView;
    private TextView runningTimeView;

    /**
     * Next page to request when loading more: set to 2 after each refresh and incremented after
     * each successful load-more.
     */
    private int pageNumber = 1;
    /**
     * Its state gates loading more, because only Idle lets onLastItemVisible send a request;
     * TheEnd is set at start and after any page shorter than 20.
     */
    private LoadingFooter footer;

    /**
     * Both ids come from the intent extras, -1 when absent, and are sent with every list request.
     */
    private long interestId;
    private long discountId;
    /**
     * Server time from the last successful reply, plus 1000 for every tick of the 1000 ms timer;
     * every in-progress, upcoming or ended decision compares the goods' times against it.
     */
    private long currentTime;

    /**
     * Created on the main thread in onCreate; timer ticks and delayed actions post through it so
     * they touch views on that thread.
     */
    private Handler handler;

    /**
     * The extra keys must match the ones onCreate reads.
     */
    public static Intent newIntent(Activity activity, long interestId, long discountId) {
        Intent intent = new Intent(activity, GroupBuyActivity.class);
        intent.putExtra("intrest_id", interestId);
        intent.putExtra("discount_id", discountId);
        return intent;
    }

    /**
     * Keeps the top header hidden while there is no good for it to describe.
     */
    private void updateHeadVisibility() {
        if (adapter == null || adapter.getCount() == 0) {
            headView.setVisibility(View.GONE);
        } else {
            headView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Picks one of three cases from currentTime against the good's window; the end is exclusive.
     * Example: start 1000, end 5000 and current 3000 counts down 2000 to the end in red; current
     * 500 counts down 500 to the start in the goods-name colour; current 5000 shows the ended
     * text. A null good leaves the views unchanged.
     */
    private void updateCountdown(GroupBuyingResponse.Good good, long currentTime, TextView hintView, TextView runningTimeView) {
        if (good != null) {
            runningTimeView.getPaint().setFakeBoldText(true);
            if (currentTime >= good.getStartTime() && currentTime < good.getEndTime()) {
                runningTimeView.setText(TimeUtils.formatCountdown(good.getEndTime() - currentTime));
                hintView.setText("距离团购结束：");
                runningTimeView.setTextColor(getResources().getColor(R.color.shopping_red));
                hintView.setTextColor(getResources().getColor(R.color.shopping_red));
            } else if (currentTime < good.getStartTime()) {
                hintView.setText("距离团购开始：");
                runningTimeView.setText(TimeUtils.formatCountdown(good.getStartTime() - currentTime));
                runningTimeView.setTextColor(getResources().getColor(R.color.shopping_goods_name));
                hintView.setTextColor(getResources().getColor(R.color.shopping_goods_name));
            } else if (currentTime >= good.getEndTime()) {
                hintView.setText("已结束");
                runningTimeView.setText("团购已结束");
                runningTimeView.setTextColor(getResources().getColor(R.color.shopping_goods_name));
                hintView.setTextColor(getResources().getColor(R.color.shopping_goods_name));
            }
        }
    }

    /**
     * Ends whichever indicator matches the request kind: the pull spinner for a refresh, or the
     * footer back to Idle so a later scroll can try the same page again.
     */
    private void finishRefresh(boolean refresh) {
        if (refresh) {
            listView.onRefreshComplete();
        } else {
            footer.setState(LoadingFooter.State.Idle);
        }
    }

    /**
     * Requests one page of 20 goods for this interest, the user's role in it and the discount;
     * refresh=true means page 1 replaces the items, false means the page is appended.
     */
    private void loadGoods(final boolean refresh, int pageNumber) {
        ApiParam apiParam = new ApiParam();
        apiParam.putParam("iid", String.valueOf(interestId));
        apiParam.putParam("pageSize", String.valueOf(20));
        apiParam.putParam("pageNumber", String.valueOf(pageNumber));
        apiParam.putParam("rid", String.valueOf(AppApplication.getUserRole(interestId).getId()));
        apiParam.putParam("discountId", String.valueOf(discountId));
        apiParam.setUrl(MallApiUrls.GROUP_BUY_LIST_URL);
        apiParam.setResponseClazz(GroupBuyingResponse.class);
        ApiRequest request = new ApiRequest(apiParam, new MyResponseListener(this) {
            public void handleResponse(GroupBuyingResponse response) {
                super.onResponse(response);
                // A failed reply or a null goods list only ends the indicator and leaves the items
                // as they were.
                if (response.isSuccess() && response.getDiscount() != null) {
                    // Reset on every success, load-more included, which corrects any drift the
                    // timer has added.
                    currentTime = response.getCurrentTime();
                    if (refresh) {
                        // Restarts the ticker. startTimer stops any earlier timer first, so
                        // repeated refreshes keep a single ticker.
                        startTimer();
                        listView.onRefreshComplete();
                        // A refresh always loads page 1, so the next load-more asks for page 2.
                        GroupBuyActivity.this.pageNumber = 2;
                        adapter.setItems(response.getDiscount());
                    } else {
                        GroupBuyActivity.this.pageNumber++;
                        for (GroupBuyingResponse.Good good : response.getDiscount()) {
                            // Goods the adapter already holds are skipped, so a good that moved
                            // between pages is not listed twice.
                            if (!adapter.containsItem(good)) {
                                adapter.addItem(good);
                            }
                        }
                    }

                    adapter.notifyDataSetChanged();
                    // A short page marks the end of the list. Example: 20 goods leaves Idle for
                    // another load; 12 goods sets TheEnd.
                    GroupBuyActivity.this.footer.setState(response.getDiscount().size() < 20 ?
                            LoadingFooter.State.TheEnd : LoadingFooter.State.Idle);
                }else {
                    finishRefresh(refresh);
                }
            }

            @Override
            public void onResponse(Object o) {
                handleResponse((GroupBuyingResponse) o);
            }
        }, new MyResponseErrorListener(this) {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The base listener handles the error first, then the matching indicator is ended.
                super.onErrorResponse(error);
                finishRefresh(refresh);
            }
        });

        executeRequest(request, false);
    }

    /**
     * At most one ticker is live, because startTimer and stopTimer are the only code that replaces
     * or cancels these.
     */
    private Timer timer;
    private TimerTask timerTask;

    /**
     * Fires at once and then every 1000 ms. The task runs on the Timer's own thread, so each tick
     * is posted to handler so that currentTime and the views change only on the main thread.
     */
    private void startTimer() {
        stopTimer();
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Time keeps advancing while paused, so the countdowns are still correct
                        // when the activity is shown again.
                        currentTime += 1000;
                        // paused is true between onStop and onStart; redrawing is skipped while
                        // the screen is not visible.
                        if (!paused) {
                            adapter.notifyDataSetChanged();
                            GroupBuyingResponse.Good good = adapter.getItem(currentPosition);
                            updateCountdown(good, currentTime, hintView, runningTimeView);
                        }
                    }
                });
            }
        };
        timer.schedule(timerTask, 0, 1000);
    }

    /**
     * A cancelled Timer cannot be scheduled again, which is why startTimer always builds a new
     * one.
     */
    private void stopTimer() {
        // Both are null until the first successful refresh, which is why each is checked on its
        // own.
        if (timerTask != null) {
            timerTask.cancel();
        }
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public void onRightIconClick() {
        super.onRightIconClick();
        // 自定义分享
        CommonCard card = new CommonCard();
        card.setCardType(2003);
        card.setCardImage("http://images.shop.example/default/tuangou.png.300x300");
        card.setCardDescr("多种心水爆款一起团");
        card.setCardTitle("多人成团享优惠");

        JSONObject jsonObject = new JSONObject();
        String interestName = AppApplication.getUserRole(interestId).getInterestName();
        String url = "http://m.shop.example/app/page?pid=groupbuy&iid=" + interestId + "&iname=" + URLEncoder.encode(interestName);
        try {
            jsonObject.put("url", url);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        card.setCardClick(jsonObject.toString());

        //调用弹窗分享
        CardShareDialogFactory.create().showShareDialog(this, card);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        interestId = getIntent().getLongExtra("intrest_id", -1);
        discountId = getIntent().getLongExtra("discount_id", -1);
        handler = new Handler();
        setContentView(R.layout.activity_group_buy);
        setCenterIconResource(R.drawable.appbar_group_buy);
        headView = findViewById(R.id.ll_group_head);
        hintView = (TextView) findViewById(R.id.tv_head_hint);
        headView.setVisibility(View.GONE);
        runningTimeView = (TextView) findViewById(R.id.tv_running_time);
        listView = (PullToRefreshListView) findViewById(R.id.ptl_list_view);
        setRightIconResource(R.drawable.ic_share_white);
        footer = new LoadingFooter(this);
        // Starting at TheEnd stops onLastItemVisible from loading more before the first refresh
        // has set the footer's state.
        footer.setState(LoadingFooter.State.TheEnd);
        adapter = new GroupBuyAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);
        listView.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {
            @Override
            public void onPullEvent(PullToRefreshBase<ListView> refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
                // RESET follows the end of a pull or refresh. Visibility is recomputed 500 ms
                // later, which also brings back a header that onTouch hid.
                if (state == PullToRefreshBase.State.RESET) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            updateHeadVisibility();
                        }
                    }, 500);
                }
            }
        });
        listView.setOnTouchListener(this);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull always reloads from page 1.
                loadGoods(true, 1);
            }
        });
        listView.getRefreshableView().addFooterView(footer.getView());
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                if (footer.getState() == LoadingFooter.State.Idle) {
                    // Loading until the reply, so a second trigger cannot request the same page.
                    footer.setState(LoadingFooter.State.Loading);
                    loadGoods(false, pageNumber);
                }
            }
        });
        listView.setOnItemClickListener(this);
        // Shows the refresh spinner 500 ms after creation, which starts the first load through the
        // refresh listener.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.setRefreshing(true);
            }
        }, 500);
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer stops ticks from posting into a destroyed activity.
        super.onDestroy();
        stopTimer();
    }



    /**
     * Inner, not static, so rows can read currentTime and use updateCountdown.
     */
    class GroupBuyAdapter extends DataListAdapter<GroupBuyingResponse.Good> {

        private ImageTransformation roundedTransform;

        public GroupBuyAdapter(Context context) {
            super(context);
            // Built once and shared by every row's image load.
            roundedTransform = new ImageTransformation(Glide.get(context).getBitmapPool(), 16);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row's holder is made once when it is inflated and is reused whenever the view is
            // recycled.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_group_buying, parent, false);
                convertView.setTag(new GoodsViewHolder(convertView));
            }
            GoodsViewHolder holder = (GoodsViewHolder) convertView.getTag();
            GroupBuyingResponse.Good good = getItem(position);
            GroupBuyingResponse.Good preGood;
            // The first row has no predecessor, so it always shows its header.
            if (position - 1 < 0) {
                preGood = null;
            } else {
                preGood = getItem(position - 1);
            }

            // The header is only shown when the time window differs from the previous item
            if (preGood != null && good.getStartTime() == preGood.getStartTime()
                    && good.getEndTime() == preGood.getEndTime()) {
                // Example: rows 0 and 1 with the same start and end show one header above row 0
                // only.
                holder.headView.setVisibility(View.GONE);
            } else {
                holder.headView.setVisibility(View.VISIBLE);
                updateCountdown(good, currentTime, holder.hintView, holder.runningTimeView);
            }
            holder.titleView.setText(good.getGoodsName());
            // setFlags replaces all of the paint's flags, so dither and anti-alias are set again
            // next to strike-through.
            holder.priceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG |
                    Paint.DITHER_FLAG | Paint.ANTI_ALIAS_FLAG);
            holder.priceView.setText(String.format("原价:￥%.2f", good.getGoodsPrice()));
            holder.costView.setText(String.format("￥%.2f", good.getSellPrice()));

            // Uses the same boundaries as updateCountdown, so a row's status button and header
            // always agree.
            if (currentTime >= good.getStartTime() && currentTime < good.getEndTime()) {
                holder.statusView.setBackgroundResource(R.drawable.list_panic_buying_status_bg);
                holder.statusView.setTextColor(context.getResources().getColor(R.color.white));
                if (good.isJoinGroup()) {
                    holder.statusView.setText("已参团");
                } else {
                    holder.statusView.setText("马上参团");
                }

                holder.countView.setText(String.format("已有%d人付款", good.getBuyRoleNum()));
                holder.countView.setVisibility(View.VISIBLE);
                holder.statusLayout.setVisibility(View.VISIBLE);
            } else if (currentTime < good.getStartTime()) {
                holder.statusView.setBackgroundResource(R.drawable.list_panic_buying_status1_bg);
                holder.statusView.setTextColor(context.getResources().getColor(R.color.shopping_red));
                holder.statusView.setText("即将开团");
                holder.statusLayout.setVisibility(View.VISIBLE);
                holder.countView.setVisibility(View.GONE);
            } else if (currentTime >= good.getEndTime()) {
                holder.statusView.setBackgroundResource(R.drawable.list_panic_buying_status2_bg);
                holder.statusView.setTextColor(context.getResources().getColor(R.color.white));
                holder.statusView.setText("已结束");
                holder.statusLayout.setVisibility(View.GONE);
                holder.countView.setText(String.format("已有%d人付款", good.getBuyRoleNum()));
                holder.countView.setVisibility(View.VISIBLE);
            }

            // The 120 by 120 thumbnail gets the shared rounded transform; the context is cast to
            // Activity because the adapter is built with this activity.
            Glide.with((Activity) context)
                    .load(CommonUtils.getThumbnailUrl(good.getGoodsImage(), 120.0F, 120.0F))
                    .placeholder(R.drawable.placeholder_rounded_corners_16px)
                    .bitmapTransform(roundedTransform)
                    .into(holder.goodsImage);

            return convertView;
        }
    }

    /**
     * Holds the looked-up views of one row so getView does not search the layout again on every
     * bind.
     */
    static class GoodsViewHolder {

        private ImageView goodsImage;
        private TextView titleView;
        private TextView priceView;
        private TextView costView;
        private TextView statusView;
        private TextView countView;
        private TextView hintView;
        private TextView runningTimeView;
        private View headView;
        private View statusLayout;

        public GoodsViewHolder(View view) {
            goodsImage = (ImageView) view.findViewById(R.id.iv_goods_img);
            titleView = (TextView) view.findViewById(R.id.tv_goods_title);
            priceView = (TextView) view.findViewById(R.id.tv_goods_price);
            costView = (TextView) view.findViewById(R.id.tv_goods_cost);
            statusView = (TextView) view.findViewById(R.id.tv_status);
            hintView = (TextView) view.findViewById(R.id.tv_head_hint);
            countView = (TextView) view.findViewById(R.id.tv_count);
            headView = view.findViewById(R.id.ll_group_head);
            runningTimeView = (TextView) view.findViewById(R.id.tv_running_time);
            statusLayout = view.findViewById(R.id.ll_status);
        }
    }

    /**
     * Adapter index of the first visible good, set by onScroll and read by each timer tick.
     */
    private int currentPosition;
    private boolean paused;

    @Override
    public void onScroll(AbsListView view, int first, int count, int total) {
        try {
            // first also counts the refresh header row that the pull-to-refresh list adds
            currentPosition = Math.max(0, first - listView.getRefreshableView().getHeaderViewsCount());
            GroupBuyingResponse.Good good = adapter.getItem(currentPosition);
            if (good != null) {
                updateCountdown(good, currentTime, hintView, runningTimeView);
            }
        } catch (Exception ex) {
            LogUtil2.logError("GroupBuyActivity", "error");
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Any touch on the list hides the top header. Returning false lets the list still handle
        // the touch, so pulling and scrolling keep working.
        if (view instanceof PullToRefreshListView) {
            headView.setVisibility(View.GONE);
        }
        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        paused = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        paused = true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        GroupBuyingResponse.Good good = (GroupBuyingResponse.Good) parent.getAdapter().getItem(position);
        if (good != null) {
            startActivity(GoodsDetailActivity.createIntent(this, good.getGoodsId(), good.getId()));
        }
    }
}
