/*
 * Shows the user's orders in an expandable list, with one tab per order status and rows fetched
 * page by page from ProductService. A tab click, real or performed from onResume with the
 * orderType taken from the "data" extra, resets paging, drops the list and calls loadOrders. A
 * first-page response builds a new adapter through initViews, and later pages, requested when the
 * list is scrolled down to its loading footer, are appended to it. Adapter callbacks open the
 * payment, chat or detail screen, or send a cancel or receipt request whose success removes that
 * order. The tabClicks counter ties each asynchronous answer to the tab state it was sent from.
 */
package com.zenvolio.core.activity.shop;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenvolio.app3023.R;
import com.zenvolio.core.ResourceIds;
import com.zenvolio.core.activity.BaseActivity;
import com.zenvolio.core.adapter.OrderListAdapter;
import com.zenvolio.core.bean.OrderData;
import com.zenvolio.core.chat.activity.ChatActivity;
import com.zenvolio.core.network.http.rx.CustomSubscriber;
import com.zenvolio.core.network.http.utils.RetrofitManager;
import com.zenvolio.core.service.ProductService;
import com.zenvolio.core.util.MathUtil;
import com.zenvolio.core.view.LoadingMoreView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;

public class OrderListActivity extends BaseActivity {

    /**
     * These five tab views and the list are assigned by OrderListActivity_ViewBinding, which also
     * routes each tab's click to onViewClicked.
     */
    @BindView(R.id.leida_add_friend)
    TextView tvAll;
    @BindView(R.id.rlGroupChatName)
    TextView tvWaitPay;
    @BindView(R.id.ivRadar)
    TextView tvWaitShipments;
    @BindView(R.id.tvGroupName)
    TextView tvWaitReceive;
    @BindView(R.id.saveToContactPanel)
    TextView tvComplete;
    @BindView(R.id.addPhoneContacts)
    ExpandableListView listView;


    /**
     * Null from a tab click until that tab's first page arrives, then replaced by each page-1
     * response and extended by later pages; adapter callbacks look orders up in it by group
     * position.
     */
    private List<OrderData.DataBean> orders;
    private ProductService productService;
    /**
     * 1-based. While it is 1, the next response replaces the list instead of appending to it. A
     * failed request or a refused later page takes it back one, so the next request asks for the
     * same page again.
     */
    private int pageIndex = 1;
    /**
     * Sent as the page size; a first page with fewer rows than this marks the end at once.
     */
    private int pageSize = 20;
    /**
     * Once set, reaching the footer requests nothing more until a tab click clears it.
     */
    private boolean noMoreData = false;
    /**
     * Set while a list request of the current tab is in flight, so reaching the bottom again asks
     * for no further page until it is answered.
     */
    private boolean loadingOrders = false;
    /**
     * Created and added once in initData, so the same footer stays under every adapter that
     * initViews sets later.
     */
    private LoadingMoreView loadingMoreView;
    /**
     * Rebuilt by initViews on every page-1 response.
     */
    private OrderListAdapter orderAdapter;
    /**
     * Status filter sent with each list request: -1 for all, 0 to 3 for the other four tabs. It
     * starts from the intent extra, and onViewClicked overwrites it, so onResume re-clicks the
     * last chosen tab and reloads it from page 1.
     */
    private int orderType = -1;
    /**
     * Counts tab clicks. A list response that comes back after a later click belongs to the list
     * that click replaced and is dropped, and so does the list change of a cancel or receipt
     * answer (its message is still shown).
     */
    private int tabClicks = 0;

    public OrderListActivity() {
        super(ResourceIds.Layout.activity_order_list, 3);
    }

    /**
     * 计算总价
     */
    private double calculateTotalPrice(List<OrderData.DataBean.OrderItemVOListBean> orderItems) {

        // Adds price times num of every item through MathUtil, starting from 0, so an empty item
        // list gives 0.
        double total = 0;
        for (OrderData.DataBean.OrderItemVOListBean item : orderItems) {
            total = MathUtil.add2(total, MathUtil.multiply2(item.getPrice(), item.getNum()));
        }
        return total;
    }

    /**
     * 打开付款界面
     */
    private void openSelectPayType(String id, double sumPrice) {
        // The order id travels in the "data" extra and the total as a double in "sumPrice".
        Intent intent = new Intent(context, SelectPayTypeActivity.class);
        intent.putExtra("data", id);
        intent.putExtra("sumPrice", sumPrice);
        startActivity(intent);
    }

    /**
     * 添加加载更多的底部视图
     */
    private void initLoadingFooter() {
        loadingMoreView = new LoadingMoreView(this);
        // Added before any adapter is set, and initData runs this before onResume triggers the
        // first load.
        listView.addFooterView(loadingMoreView);
    }

    /**
     * 取消订单
     */
    private void cancelOrder(final String orderId) {
        // Snapshot of the tab state at request time, compared again when the answer arrives.
        final int clicks = tabClicks;
        productService.cancelOrder(orderId).doOnSubscribe(consumer)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CustomSubscriber<OrderData>(context, consumer) {
                    @Override
                    public void onSuccess(OrderData response) {
                        showToast(response.getMessage());
                        // The message is toasted whatever the code is, but the list only changes
                        // on 200, and only while it is the list the order was cancelled from.
                        if (response.getCode() == 200 && clicks == tabClicks) {
                            // Removing through the iterator avoids a
                            // ConcurrentModificationException, and the break stops after the first
                            // order with this id.
                            for (Iterator<OrderData.DataBean> it = orders.iterator(); it.hasNext(); ) {
                                OrderData.DataBean item = it.next();
                                if (TextUtils.equals(orderId, item.getOid())) {
                                    it.remove();
                                    orderAdapter.notifyDataSetChanged();
                                    break;
                                }
                            }
                        }
                    }
                });

    }


    /**
     * 加载服务器端数据
     */
    private void loadOrders(boolean showLoading) {
        // Snapshot checked by every callback below.
        final int clicks = tabClicks;
        // Cleared in doOnTerminate only if no tab click came in between, because that click's own
        // load has set the flag again and must not see it cleared by an older request.
        loadingOrders = true;
        productService.queryOrderList(orderType, pageIndex, pageSize)
                .doOnSubscribe(showLoading ? consumer : new Action0() {
                    @Override
                    public void call() {
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(new Action0() {
                    @Override
                    public void call() {
                        if (clicks == tabClicks) {
                            loadingOrders = false;
                        }
                    }
                })
                .subscribe(new CustomSubscriber<OrderData>(context, consumer) {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (clicks == tabClicks) {
                            pageIndex--;
                        }
                    }

                    @Override
                    public void onSuccess(OrderData response) {
                        if (clicks != tabClicks) {
                            return;
                        }
                        // A first page is taken whatever its code; a null data list becomes an
                        // empty one so the adapter always gets a list.
                        if (pageIndex == 1) {
                            orders = response.getData();
                            if (orders == null) {
                                orders = new ArrayList<>();
                            }
                            // The first test is already covered by the second while pageSize is at
                            // least 1. With pageSize 20, a first page of 7 orders ends paging at
                            // once, while exactly 20 leaves it open and the next page may come
                            // back empty.
                            if (orders.size() < 1 || orders.size() < pageSize) {
                                noMoreData = true;
                                loadingMoreView.setLoadingText("已加载完毕", false);
                            }
                            initViews();
                        } else {
                            if (response.getCode() != 200) {
                                // A refused page is not the end: like a failed one it is asked for
                                // again when the bottom is reached next.
                                pageIndex--;
                            } else if (response.getData() == null || response.getData().size() <= 0) {
                                noMoreData = true;
                                loadingMoreView.setLoadingText("已加载完毕", false);
                            } else {
                                // New orders are appended, and every group is expanded again,
                                // because group clicks are consumed and the user cannot expand new
                                // groups by hand.
                                orders.addAll(response.getData());
                                orderAdapter.notifyDataSetChanged();
                                for (int i = 0; i < orderAdapter.getGroupCount(); i++) {
                                    listView.expandGroup(i);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * 初始化View
     */
    private void initViews() {
        // The callbacks below read the orders field when they fire, so a group position always
        // indexes the current list; childPosition is not used by any of them.
        orderAdapter = new OrderListAdapter(context, orders);
        listView.setAdapter(orderAdapter);
        orderAdapter.setListener(new OrderListAdapter.OrderActionListener() {

            @Override
            public void pay(int groupPosition, int childPosition) {
                // Payment covers the whole order: all of its items are totalled, not only the
                // tapped child.
                double totalPrice = calculateTotalPrice(orders.get(groupPosition).getOrderItemVOList());
                openSelectPayType(orders.get(groupPosition).getOid(), totalPrice);
            }

            @Override
            public void cancelOrder(int groupPosition, int childPosition) {
                OrderListActivity.this.cancelOrder(orders.get(groupPosition).getOid());
            }

            @Override
            public void contactSeller(int groupPosition, int childPosition) {

                Intent intent = new Intent(context, ChatActivity.class);
                intent.putExtra("from", 1);
                // The chat contact is built from the order's customer.
                intent.putExtra("contact", orders.get(groupPosition).getCustomer().CustomerToContact());
                intent.putExtra("type", 1);
                startActivity(intent);

            }

            @Override
            public void confirmReceipt(int groupPosition, int childPosition) {
                OrderListActivity.this.receiveOrder(orders.get(groupPosition).getOid());
            }

            @Override
            public void requestRefund(int groupPosition, int childPosition) {

            }

            @Override
            public void openProductDetail(int groupPosition, int childPosition) {
                Intent intent = new Intent(context, OrderDetailActivity.class);
                intent.putExtra("data", orders.get(groupPosition).getOid());
                startActivity(intent);
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // getCount includes the loading footer, so this fires when the footer is the last
                // visible row. Each qualifying stop while no page is loading increments pageIndex.
                if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1 && !noMoreData
                        && !loadingOrders) {
                    // Example: after page 1 this asks for page 2, and loadingOrders then blocks
                    // another increment until page 2 is answered.
                    pageIndex++;
                    loadOrders(false);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        // 组的点击不展开
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes the click, so groups stay expanded.
                return true;
            }
        });
        // 默认展开全部的组
        for (int i = 0; i < orderAdapter.getGroupCount(); i++) {
            listView.expandGroup(i);
        }
    }

    /**
     * 确认收货
     */
    private void receiveOrder(final String orderId) {
        // Snapshot compared in onSuccess, as in cancelOrder.
        final int clicks = tabClicks;
        productService.receivingOrder(orderId).doOnSubscribe(consumer)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CustomSubscriber<OrderData>(context, consumer) {
                    @Override
                    public void onSuccess(OrderData response) {
                        showToast(response.getMessage());
                        if (response.getCode() == 200 && clicks == tabClicks) {
                            // Same as in cancelOrder: the list only changes on 200 and before a
                            // tab tap, and only the first matching order is removed.
                            for (Iterator<OrderData.DataBean> it = orders.iterator(); it.hasNext(); ) {
                                OrderData.DataBean item = it.next();
                                if (TextUtils.equals(orderId, item.getOid())) {
                                    it.remove();
                                    orderAdapter.notifyDataSetChanged();
                                    break;
                                }
                            }
                        }
                    }
                });
    }

    @OnClick({R.id.leida_add_friend, R.id.rlGroupChatName, R.id.ivRadar, R.id.tvGroupName, R.id.saveToContactPanel})
    public void onViewClicked(View view) {
        // Every tab is greyed first, then the clicked one alone is highlighted below.
        resetTabs();
        // Incrementing makes any answer still in flight for the earlier tab state ignore its list
        // changes.
        tabClicks++;
        pageIndex = 1;
        noMoreData = false;
        // Dropped so that the coming page-1 response supplies the list.
        orders = null;
        // The clicked view's id picks the tab; a view matching none of these ids keeps the
        // previous orderType.
        if (view.getId() == ResourceIds.Id.tv_all) {
            tvAll.setTextColor(Color.parseColor("#ffa500"));
            tvAll.setBackgroundResource(ResourceIds.Drawable.bg_selected_line);
            orderType = -1;
        } else if (view.getId() == ResourceIds.Id.tv_wait_pay) {
            tvWaitPay.setTextColor(Color.parseColor("#ffa500"));
            tvWaitPay.setBackgroundResource(ResourceIds.Drawable.bg_selected_line);
            orderType = 0;
        } else if (view.getId() == ResourceIds.Id.tv_wait_shipments) {
            tvWaitShipments.setTextColor(Color.parseColor("#ffa500"));
            tvWaitShipments.setBackgroundResource(ResourceIds.Drawable.bg_selected_line);
            orderType = 1;
        } else if (view.getId() == ResourceIds.Id.tv_wait_receive) {
            tvWaitReceive.setTextColor(Color.parseColor("#ffa500"));
            tvWaitReceive.setBackgroundResource(ResourceIds.Drawable.bg_selected_line);
            orderType = 2;
        } else if (view.getId() == ResourceIds.Id.tv_complete) {
            tvComplete.setTextColor(Color.parseColor("#ffa500"));
            tvComplete.setBackgroundResource(ResourceIds.Drawable.bg_selected_line);
            orderType = 3;
        }
        // Always page 1, with the loading consumer.
        loadOrders(true);
    }

    private void resetTabs() {
        // Grey text and no background on all five tabs, the unselected look.
        tvAll.setTextColor(Color.GRAY);
        tvAll.setBackgroundDrawable(null);
        tvWaitPay.setTextColor(Color.GRAY);
        tvWaitPay.setBackgroundDrawable(null);
        tvWaitShipments.setTextColor(Color.GRAY);
        tvWaitShipments.setBackgroundDrawable(null);
        tvWaitReceive.setTextColor(Color.GRAY);
        tvWaitReceive.setBackgroundDrawable(null);
        tvComplete.setTextColor(Color.GRAY);
        tvComplete.setBackgroundDrawable(null);
    }

    @Override
    public void initData() throws Exception {
        setTitle("全部订单", true);
        productService = new RetrofitManager().getDefaultClient(ProductService.class);
        // The default of -1 shows all orders; OrderPaySucceedActivity passes 1.
        orderType = getIntent().getIntExtra("data", -1);
        initLoadingFooter();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume clicks the tab for orderType and so reloads it from page 1; a value outside
        // -1 to 3 loads nothing.
        switch (orderType) {
            case -1:
                tvAll.performClick();
                break;
            case 0:
                tvWaitPay.performClick();
                break;
            case 1:
                tvWaitShipments.performClick();
                break;
            case 2:
                tvWaitReceive.performClick();
                break;
            case 3:
                tvComplete.performClick();
                break;
            default:
                break;
        }
    }
}
