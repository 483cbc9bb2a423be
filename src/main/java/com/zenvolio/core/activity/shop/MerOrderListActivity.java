/*
 * Shows a merchant's orders under three tabs and pages through them from the server. A tab click
 * resets the shared paging state, bumps tabClicks, and loads one of two lists while hiding the
 * other view: the order list, shown in a fully expanded ExpandableListView, or the refund list,
 * shown in a RecyclerView. Reaching the end of either list loads its next page. Shipping an order
 * or confirming a refund sends the request and then reloads that list from page 1. onResume clicks
 * the tab that matches orderType, and every tab click relies on the service, dialogs and footers
 * that initData creates.
 */
package com.zenvolio.core.activity.shop;

import rx.android.schedulers.AndroidSchedulers;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenvolio.app3023.R;
import com.zenvolio.core.ResourceIds;
import com.zenvolio.core.activity.BaseActivity;
import com.zenvolio.core.adapter.HeaderFooterAdapter;
import com.zenvolio.core.adapter.OrderExpandableAdapter;
import com.zenvolio.core.adapter.RefundListAdapter;
import com.zenvolio.core.bean.Logistics;
import com.zenvolio.core.bean.OrderData;
import com.zenvolio.core.bean.RefundData;
import com.zenvolio.core.network.http.rx.CustomSubscriber;
import com.zenvolio.core.network.http.utils.RetrofitManager;
import com.zenvolio.core.service.ProductService;
import com.zenvolio.core.view.LoadingMoreView;
import com.zenvolio.core.view.dialog.DescribeDialog;
import com.zenvolio.core.view.dialog.ShipmentDialog;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MerOrderListActivity extends BaseActivity {

    /**
     * Tab whose click sets orderType to -1; onViewClicked matches it by ResourceIds.Id.tv_all.
     */
    @BindView(R.id.leida_add_friend)
    TextView tvAll;
    /**
     * Tab whose click sets orderType to 6 and loads the refund list instead of orders.
     */
    @BindView(R.id.add_phone_contacts)
    TextView tvRefund;
    /**
     * Tab whose click sets orderType to 1.
     */
    @BindView(R.id.ivRadar)
    TextView tvWaitShipments;
    /**
     * Shows the order list; it is hidden while the refund RecyclerView shows, and the other way
     * round.
     */
    @BindView(R.id.addPhoneContacts)
    ExpandableListView listView;
    @BindView(R.id.contacts_invite_v)
    RecyclerView refundRv;

    /**
     * page and loadedAll are shared by the order list and the refund list. Every tab switch in
     * onViewClicked resets them, so a tab always starts again from page 1. A failed or refused
     * request takes page back one, so the next request asks for the same page again.
     */
    private int page = 1;
    /**
     * Page size for order queries; a first page shorter than this marks the order list complete.
     * Refund queries pass 20 directly.
     */
    private int pageSize = 20;
    private boolean loadedAll = false;
    /**
     * True while an order or refund page request is pending. Both load-more triggers check it, so
     * a second page is not requested before the first returns.
     */
    private boolean loadingOrders = false;

    /**
     * Null from each tab click until that tab's first page of orders arrives; later pages are
     * appended to it.
     */
    private List<OrderData.DataBean> orders;
    private LoadingMoreView loadMoreOrders;
    private OrderExpandableAdapter orderAdapter;

    /**
     * Holds -1, 1 or 6, as set by the tabs. It is passed to queryMerOrder and read by onResume to
     * pick the tab to click, and it starts from the intent's "data" extra.
     */
    private int orderType = -1;
    /**
     * Counts tab clicks. A list response that comes back after a later click belongs to the list
     * that click replaced and is dropped.
     */
    private int tabClicks = 0;

    /**
     * Replaced on each first refund page and appended to on later pages; the item click handler
     * indexes into it.
     */
    private List<RefundData.Refund> refunds;
    private LoadingMoreView loadMoreRefunds;
    private RefundListAdapter refundAdapter;
    /**
     * Created once and set on the RecyclerView each time the refund adapter is rebuilt.
     */
    private LinearLayoutManager layoutManager;
    /**
     * Created once; each refund tap reuses it and replaces its button listener.
     */
    private DescribeDialog describeDialog;

    /**
     * Null until loadLogistics succeeds, unless onShip creates one first without a logistics list.
     */
    private ShipmentDialog shipmentDialog;

    private List<Logistics.Bean> logisticsList;
    /**
     * Default client set in initData; the order, refund and shipment calls go through it, while
     * loadLogistics builds its own cache client.
     */
    private ProductService productService;

    public MerOrderListActivity() {
        super(ResourceIds.LayoutRes.activity_mer_order_list, 3);
    }

    /**
     * Sends a refund and reloads the refund list on success. refundType picks the endpoint: 1
     * calls refundOrderByALI, 2 calls refundOrderByWX, and any other value calls refundOrderByLH.
     * Apart from that the three branches behave the same.
     */
    private void refundOrder(String refundId, int refundType) {
        // Snapshot of tabClicks; if a tab is clicked before the reply arrives, the reload is
        // skipped because that tab has already started its own load.
        final int clicks = tabClicks;
        if (refundType == 1) {
            productService.refundOrderByALI(refundId)
                    .doOnSubscribe(consumer)
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new CustomSubscriber<OrderData>(context, consumer) {

                        @Override
                        public void onSuccess(OrderData orderData) {
                            // The server message is shown even when the reload is skipped.
                            showToast(orderData.getMessage());
                            // A tab tapped since has loaded its own list.
                            if (clicks != tabClicks) {
                                return;
                            }
                            // Paging restarts, so the first page of the reload replaces the whole
                            // list instead of being appended.
                            page = 1;
                            loadedAll = false;
                            loadRefunds();
                        }
                    });
        } else if (refundType == 2) {
            productService.refundOrderByWX(refundId)
                    .doOnSubscribe(consumer)
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new CustomSubscriber<OrderData>(context, consumer) {

                        @Override
                        public void onSuccess(OrderData orderData) {
                            showToast(orderData.getMessage());
                            if (clicks != tabClicks) {
                                return;
                            }
                            page = 1;
                            loadedAll = false;
                            loadRefunds();
                        }
                    });
        } else {
            productService.refundOrderByLH(refundId)
                    .doOnSubscribe(consumer)
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new CustomSubscriber<OrderData>(context, consumer) {

                        @Override
                        public void onSuccess(OrderData orderData) {
                            showToast(orderData.getMessage());
                            if (clicks != tabClicks) {
                                return;
                            }
                            page = 1;
                            loadedAll = false;
                            loadRefunds();
                        }
                    });
        }
    }

    /**
     * After a successful shipment the order list reloads from page 1, unless a tab was tapped since
     * the shipment was sent. isShow is false, so consumer
     * is not attached on subscribe.
     */
    private void submitShipment(String oid, Map<String, Object> body) {
        final int clicks = tabClicks;
        productService.orderShipment(oid, body)
                .doOnSubscribe(consumer)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CustomSubscriber<OrderData>(context, consumer) {

                    @Override
                    public void onSuccess(OrderData orderData) {
                        showToast(orderData.getMessage());
                        // A tab tapped since has loaded its own list.
                        if (clicks != tabClicks) {
                            return;
                        }
                        // Restarting at page 1 makes loadOrders rebuild the adapter from a fresh
                        // first page. Passing false subscribes with an empty action instead of
                        // consumer.
                        page = 1;
                        loadedAll = false;
                        loadOrders(false);
                    }
                });
    }

    /**
     * Must run before the first tab click, because resetTabs calls setLoadingText on both footers.
     * The order footer is added to the ExpandableListView once, here; the refund footer is
     * attached to each new refund adapter in showRefundList.
     */
    private void initLoadingViews() {
        loadMoreRefunds = new LoadingMoreView(this);
        loadMoreOrders = new LoadingMoreView(this);
        listView.addFooterView(loadMoreOrders);
        layoutManager = new LinearLayoutManager(context);
        describeDialog = new DescribeDialog(context);
    }

    /**
     * Page 1 replaces the order list and rebuilds the adapter. Later pages append to it. An empty
     * later page marks the list complete. A null response or null data changes only the page.
     */
    private void loadOrders(boolean isShow) {
        // Each callback below compares against this snapshot, so a reply for a replaced tab
        // changes neither page, loadingOrders nor the list.
        final int clicks = tabClicks;
        // Set before the request, so the scroll listener cannot start another page while this one
        // is pending.
        loadingOrders = true;
        productService.queryMerOrder(orderType, page, pageSize)
                .doOnSubscribe(isShow ? consumer : new rx.functions.Action0() {
                    @Override
                    public void call() {

                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(new rx.functions.Action0() {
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
                        // Undoes the page++ made before the request, so the next scroll asks for
                        // the same page. For example, a failed page 3 leaves page at 2, and the
                        // next scroll requests 3 again.
                        if (clicks == tabClicks) {
                            page--;
                        }
                    }

                    @Override
                    public void onSuccess(OrderData orderData) {
                        if (clicks != tabClicks) {
                            return;
                        }
                        if (orderData != null && orderData.getData() != null) {
                            // Page 1 comes from a tab click or a reload, so the list and adapter
                            // are replaced rather than appended to.
                            if (page == 1) {
                                orders = orderData.getData();
                                showOrderList();
                                // A short first page means there are no more pages: with pageSize
                                // 20, a reply of 12 orders sets loadedAll and switches the footer
                                // text.
                                if (orderData.getData().size() < pageSize) {
                                    loadedAll = true;
                                    loadMoreOrders.setLoadingText("已加载完毕", false);
                                }
                            } else if (orderData.getData() != null && orderData.getData().size() > 0) {
                                orders.addAll(orderData.getData());
                                orderAdapter.notifyDataSetChanged();
                                // Groups added by the new page are expanded here, because
                                // expandGroup works one group at a time.
                                for (int i = 0; i < orderAdapter.getGroupCount(); i++) {
                                    listView.expandGroup(i);
                                }
                            } else {
                                // A later page with no orders ends paging. page keeps that empty
                                // page's number, which no further request uses.
                                loadedAll = true;
                                loadMoreOrders.setLoadingText("已加载完毕", false);
                            }
                        } else {
                            // A null reply is treated like an error: page goes back one, so the
                            // same page is asked for next time.
                            page--;
                        }
                    }
                });
    }

    /**
     * Fetches the courier list once, from initData, through a cache client and with no consumer.
     * On success it replaces shipmentDialog with one built from that list, including any fallback
     * dialog onShip made earlier.
     */
    private void loadLogistics() {
        //获取物流列表
        new RetrofitManager()
                .getCacheClient(ProductService.class, context.getCacheDir())
                .queryLogisticsList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CustomSubscriber<Logistics>(context) {

                    @Override
                    public void onSuccess(Logistics logistics) {
                        // A null reply or null data keeps whatever shipmentDialog exists, which
                        // may be null.
                        if (logistics != null && logistics.getData() != null) {
                            logisticsList = logistics.getData();
                            shipmentDialog = new ShipmentDialog(context, logisticsList);
                        }
                    }
                });
    }

    /**
     * Follows the same paging scheme as loadOrders, but with a fixed size of 20 and always
     * subscribing with consumer. It shares page, loadedAll and loadingOrders with the order list.
     */
    private void loadRefunds() {
        final int clicks = tabClicks;
        loadingOrders = true;
        productService.queryMerRefundOrderList(page, 20)
                .doOnSubscribe(consumer)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(new rx.functions.Action0() {
                    @Override
                    public void call() {
                        if (clicks == tabClicks) {
                            loadingOrders = false;
                        }
                    }
                })
                .subscribe(new CustomSubscriber<RefundData>(context, consumer) {

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (clicks == tabClicks) {
                            page--;
                        }
                    }

                    @Override
                    public void onSuccess(RefundData refundData) {
                        if (clicks != tabClicks) {
                            return;
                        }
                        if (refundData != null && refundData.getData() != null) {
                            if (page == 1) {
                                refunds = refundData.getData();
                                showRefundList();
                                // A first page with fewer than 20 refunds, for example 7, is the
                                // whole list.
                                if (refunds.size() < 20) {
                                    loadedAll = true;
                                    loadMoreRefunds.setLoadingText("已加载完毕", false);
                                }
                            } else if (refundData.getData() != null && refundData.getData().size() > 0) {
                                refunds.addAll(refundData.getData());
                                refundAdapter.notifyDataSetChanged();
                            } else {
                                loadedAll = true;
                                loadMoreRefunds.setLoadingText("已加载完毕", false);
                            }
                        } else {
                            page--;
                        }
                    }
                });
    }

    /**
     * Runs on every first order page. It shows the ExpandableListView, builds a new adapter around
     * the current orders and reinstalls the scroll, action and group-click listeners.
     */
    private void showOrderList() {
        listView.setVisibility(View.VISIBLE);
        refundRv.setVisibility(View.GONE);
        orderAdapter = new OrderExpandableAdapter(context, orders);
        listView.setAdapter(orderAdapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loads more only when scrolling stops with the last row on screen (that row is
                // the footer added in initLoadingViews), the list is not complete and no request
                // is pending. page is incremented first, and loadOrders undoes that if the request
                // fails.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() ==
                        view.getCount() - 1 && !loadedAll && !loadingOrders) {
                    page++;
                    loadOrders(false);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        orderAdapter.setOnOrderActionListener(new OrderExpandableAdapter.OrderActionListener() {
            @Override
            public void onShip(final int groupPosition, int childPosition) {
                // Read now and kept for the submit callback, so the shipment goes to the tapped
                // order even if orders is replaced later.
                final String oid = orders.get(groupPosition).getOid();
                // If the courier list has not loaded yet, a dialog without it is created and kept
                // for later taps.
                if (shipmentDialog == null) {
                    shipmentDialog = new ShipmentDialog(context);
                    shipmentDialog.show();
                } else {
                    shipmentDialog.show();
                }
                shipmentDialog.setTitle(String.format("订单号：%s 发货", orders.get(groupPosition).getSn()));
                OrderData.DataBean.Shipment shipping = orders.get(groupPosition).getMkOrderShipping();
                if (shipping != null) {
                    shipmentDialog.setReceiverDetail(shipping.getReceiverName(), shipping.getReceiverMobile(), shipping.getReceiverAddress());
                }
                // Set on each tap, so a submit ships the order that this tap was for.
                shipmentDialog.setOnSubmitListener(new ShipmentDialog.OnSubmitListener() {
                    @Override
                    public void onSubmit(String logisticsName, String logisticsCode) {
                        Map<String, Object> body = new HashMap<>();
                        body.put("logisticsName", logisticsName);
                        body.put("logisticsCode", logisticsCode);
                        submitShipment(oid, body);
                    }
                });
            }

            @Override
            public void onItemClick(int groupPosition, int childPosition) {
                Intent intent = new Intent(context, OrderDetailActivity.class);
                // The detail screen receives the order id under "data", with isMerOrder set to
                // true.
                intent.putExtra("data", orders.get(groupPosition).getOid());
                intent.putExtra("isMerOrder", true);
                startActivity(intent);
            }
        });

        //禁用点击分组展开事件
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Consumes every group click, so groups cannot be collapsed and stay expanded.
                return true;
            }
        });

        // Every group starts expanded.
        for (int i = 0; i < orderAdapter.getGroupCount(); i++) {
            listView.expandGroup(i);
        }
    }

    /**
     * Runs on every first refund page. It shows the RecyclerView instead of the order list and
     * builds a new adapter with its footer and listeners.
     */
    private void showRefundList() {
        listView.setVisibility(View.GONE);
        refundRv.setVisibility(View.VISIBLE);
        refundAdapter = new RefundListAdapter(context, refunds, true);
        refundAdapter.setFooterView(loadMoreRefunds);
        refundRv.setLayoutManager(layoutManager);
        refundRv.setAdapter(refundAdapter);
        refundAdapter.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The child's adapter position indexes refunds; the chosen refund is passed to the
                // detail screen as JSON under "data".
                int position = refundRv.getChildAdapterPosition(v);
                Intent intent = new Intent(context, RefundOrderDetailActivity.class);
                intent.putExtra("data", new Gson().toJson((Object) refunds.get(position)));
                startActivity(intent);
            }
        });
        refundAdapter.setOnRefundClickListener(new RefundListAdapter.OnRefundClickListener() {
            @Override
            public void onRefundClick(final RefundData.Refund refund) {
                // The shared dialog gets a new listener on each tap, so a confirm refunds the
                // refund tapped last. Only button type 1 sends the refund.
                describeDialog.show();
                describeDialog.setDTitle("确认退款");
                describeDialog.setOnButtonClickListener(new DescribeDialog.OnButtonClickListener() {
                    @Override
                    public void onClick(int type) {
                        if (type == 1) {
                            refundOrder(refund.getRefundId(), refund.getType());
                        }
                    }
                });
            }
        });
        refundAdapter.setOnLoadMoreListener(new HeaderFooterAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Same guard as the order scroll listener: no request once loadedAll is set, or
                // while one is pending.
                if (!loadedAll && !loadingOrders) {
                    page++;
                    loadRefunds();
                }
            }
        });
    }

    /**
     * Runs first on every tab click. It greys all three tabs and clears their backgrounds before
     * the chosen one is highlighted. It also puts both footers back into the loading state that a
     * finished list had changed.
     */
    private void resetTabs() {
        loadMoreRefunds.setLoadingText("正在加载更多...", true);
        loadMoreOrders.setLoadingText("正在加载更多...", true);
        tvAll.setTextColor(Color.GRAY);
        tvAll.setBackgroundDrawable(null);
        tvWaitShipments.setTextColor(Color.GRAY);
        tvWaitShipments.setBackgroundDrawable(null);
        tvRefund.setTextColor(Color.GRAY);
        tvRefund.setBackgroundDrawable(null);
    }

    @Override
    public void initData() throws Exception {
        setTitle("全部订单", true);
        productService = new RetrofitManager().getDefaultClient(ProductService.class);
        // A missing extra gives -1, so onResume then selects the tab for orderType -1.
        orderType = getIntent().getIntExtra("data", -1);
        loadLogistics();
        initLoadingViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning to this screen reloads the current tab from page 1.
        // An orderType other than -1, 1 or 6 clicks no tab and loads nothing.
        switch (orderType) {
            case -1:
                tvAll.performClick();
                break;
            case 1:
                tvWaitShipments.performClick();
                break;
            case 6:
                tvRefund.performClick();
                break;
        }
    }

    /**
     * The refund tab sets orderType to 6 and returns before loadOrders.
     */
    @OnClick({R.id.leida_add_friend, R.id.ivRadar, R.id.add_phone_contacts})
    public void onViewClicked(View view) {
        resetTabs();
        // Bumped before any new request, so replies still pending for the previous tab compare
        // unequal and are dropped.
        tabClicks++;
        page = 1;
        loadedAll = false;
        // The screen keeps the previous adapter until the new tab's first page reaches
        // showOrderList or showRefundList.
        orders = null;
        // Tabs are matched by ResourceIds ids. The first two branches fall through to loadOrders
        // with orderType -1 or 1.
        if (view.getId() == ResourceIds.Id.tv_all) {
            tvAll.setTextColor(Color.parseColor("#ffa500"));
            tvAll.setBackgroundResource(ResourceIds.DrawableRes2.bg_selected_line);
            orderType = -1;
        } else if (view.getId() == ResourceIds.Id.tv_wait_shipments) {
            tvWaitShipments.setTextColor(Color.parseColor("#ffa500"));
            tvWaitShipments.setBackgroundResource(ResourceIds.DrawableRes2.bg_selected_line);
            orderType = 1;
        } else if (view.getId() == ResourceIds.Id.tv_refund) {
            tvRefund.setTextColor(Color.parseColor("#ffa500"));
            tvRefund.setBackgroundResource(ResourceIds.DrawableRes2.bg_selected_line);
            orderType = 6;
            loadRefunds();
            return;
        }
        loadOrders(true);
    }
}
