/*
 * Shows one shop order in an expandable list, with a header for receiver, status and latest
 * tracking and a footer for order number and timestamps, then maps two action buttons to the
 * order's status. initData stores the order id and merchant flag from the intent, starts loading
 * logistics companies and attaches the header and footer; onResume reloads the order each time,
 * and a successful load fills the views and queries tracking. Button clicks read the loaded
 * orderData to cancel, pay, confirm receipt, open tracking, chat or, for merchant orders, ship
 * through a dialog; a successful cancel or confirm reloads the order.
 */
package com.zenvolio.core.activity.shop;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenvolio.app3023.R;
import com.zenvolio.core.ResourceIds;
import com.zenvolio.core.activity.BaseActivity;
import com.zenvolio.core.adapter.OrderDetailAdapter;
import com.zenvolio.core.bean.Logistics;
import com.zenvolio.core.bean.LogisticsData;
import com.zenvolio.core.bean.OrderData;
import com.zenvolio.core.bean.OrderDetailData;
import com.zenvolio.core.util.MathUtil;
import com.zenvolio.core.util.DateUtil;
import com.zenvolio.core.chat.activity.ChatActivity;
import com.zenvolio.core.network.http.rx.CustomSubscriber;
import com.zenvolio.core.network.http.utils.RetrofitManager;
import com.zenvolio.core.service.ProductService;
import com.zenvolio.core.view.dialog.ShipmentDialog;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;

public class OrderDetailActivity extends BaseActivity {

  @BindView(R.id.rootScroll)
  ExpandableListView listView;
  @BindView(R.id.m_gridView)
  TextView tvFirst;
  @BindView(R.id.group_all_member)
  TextView tvSecond;
  @BindView(R.id.setting_v)
  TextView tvThird;
  private ProductService productService;
  private String orderId;
  private OrderDetailAdapter adapter;
  /**
   * Null until the first successful detail load; onViewClicked returns early while it is null, and
   * every action reads status, ids and shipping data from it.
   */
  private OrderData.DataBean orderData;
  private LinearLayout llLogistics;
  private View headerView;
  private View footerView;
  private TextView tvOrderLogistics;
  private TextView tvOrderLogisticsTime;
  private TextView tvReceiver;
  private TextView tvAddress;
  private TextView tvOrderCode;
  private TextView tvCreateTime;
  private TextView tvShipmentTime;
  private TextView tvCompleteTime;
  private TextView tvPayStatus;
  private ImageView ivPayStatus;
  /**
   * Built with the company list when loadLogisticsCompanies succeeds; if that has not happened by
   * the first ship click, onViewClicked builds one without the list.
   */
  private ShipmentDialog shipmentDialog;
  private List<Logistics.Bean> logisticsList;
  /**
   * Read from the "isMerOrder" extra; when true the merchant detail endpoint is used, refund
   * entries are hidden and the first button becomes the shipping action for status 1.
   */
  private boolean isMerOrder = false;

  public OrderDetailActivity() {
    super(ResourceIds.Layout.activity_order_detail, 3);
  }

  @Override
  public void initData() throws Exception {
    setTitle("订单明细", true);
    productService = new RetrofitManager().getDefaultClient(ProductService.class);

    // The "data" extra is the order id used for detail queries and shipment submission, while
    // cancel and confirm send orderData's oid instead.
    orderId = getIntent().getStringExtra("data");
    isMerOrder = getIntent().getBooleanExtra("isMerOrder", false);

    loadLogisticsCompanies();
    // initHeaderAndFooter has to run before any loadOrderDetail result arrives, because
    // showOrderDetail and loadLatestLogistics write into the views it looks up.
    initHeaderAndFooter();
  }

  /**
   * Sends the chosen company name and tracking number as the body map for orderId; success only
   * shows the server message, so the page's status changes on the next reload from onResume.
   */
  private void submitShipment(String orderId, Map<String, Object> map) {
    productService.orderShipment(orderId, map)
        .doOnSubscribe(consumer)
        .subscribeOn(AndroidSchedulers.mainThread())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new CustomSubscriber<OrderData>(context, consumer) {
          @Override
          public void onSuccess(OrderData data) {
            showToast(data.getMessage());
          }
        });
  }

  //初始化列表头部和底部视图
  private void initHeaderAndFooter() {

    headerView = LayoutInflater.from(context).inflate(ResourceIds.Layout.item_orderdetail_header, null);
    llLogistics = (LinearLayout) headerView.findViewById(ResourceIds.Id.ll_logistics);
    tvOrderLogistics = (TextView) headerView.findViewById(ResourceIds.Id.tv_order_logistics);
    tvOrderLogisticsTime = (TextView) headerView.findViewById(ResourceIds.Id.tv_order_logistics_time);
    tvReceiver = (TextView) headerView.findViewById(ResourceIds.Id.tv_receiver);
    tvAddress = (TextView) headerView.findViewById(ResourceIds.Id.tv_address);
    tvPayStatus = (TextView) headerView.findViewById(ResourceIds.Id.tv_pay_status);
    ivPayStatus = (ImageView) headerView.findViewById(ResourceIds.Id.iv_pay_status_img);

    footerView = LayoutInflater.from(context).inflate(ResourceIds.Layout.item_orderdetail_footer, null);
    tvOrderCode = (TextView) footerView.findViewById(ResourceIds.Id.tv_order_code);
    tvCreateTime = (TextView) footerView.findViewById(ResourceIds.Id.tv_order_create_time);
    tvShipmentTime = (TextView) footerView.findViewById(ResourceIds.Id.tv_shipment_time);
    tvCompleteTime = (TextView) footerView.findViewById(ResourceIds.Id.tv_complete_time);

    // Header and footer are attached here, before showOrderDetail calls setAdapter; older ListView
    // versions reject header views added after an adapter is set.
    listView.addHeaderView(headerView);
    listView.addFooterView(footerView);
  }

  /**
   * Both branches differ only in the endpoint, merchant or buyer order detail. On success with
   * data the order is stored, shown, then tracked; loadLatestLogistics reads orderData, so it must
   * follow the assignment. A response without data shows its message and closes the screen.
   */
  private void loadOrderDetail() {
    if (isMerOrder) {
      productService.queryMerOrderDetail(orderId)
          .doOnSubscribe(consumer)
          .subscribeOn(AndroidSchedulers.mainThread())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(new CustomSubscriber<OrderDetailData>(context, consumer) {
            @Override
            public void onSuccess(OrderDetailData data) {
              if (data != null && data.getData() != null) {
                orderData = data.getData();
                showOrderDetail();
                loadLatestLogistics();
              } else {
                showToast(data.getMessage());
                finish();
              }
            }
          });
    } else {
      productService.queryOrderDetail(orderId)
          .doOnSubscribe(consumer)
          .subscribeOn(AndroidSchedulers.mainThread())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(new CustomSubscriber<OrderDetailData>(context, consumer) {
            @Override
            public void onSuccess(OrderDetailData data) {
              if (data != null && data.getData() != null) {
                orderData = data.getData();
                showOrderDetail();
                loadLatestLogistics();
              } else {
                showToast(data.getMessage());
                finish();
              }
            }
          });
    }
  }

  // 按快递单号查询最新物流状态
  private void loadLatestLogistics() {
    // An order without a tracking number hides the whole logistics row instead of querying.
    if (TextUtils.isEmpty(orderData.getLogisticsCode())) {
      llLogistics.setVisibility(View.GONE);
    } else {
      llLogistics.setVisibility(View.VISIBLE);
      productService.queryLogistic(orderData.getLogisticsCode())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(new CustomSubscriber<LogisticsData>(context) {
            @Override
            public void onSuccess(LogisticsData data) {
              // Only the first entry of the returned list is shown; a null or empty list leaves
              // the row's previous text in place.
              if (data != null && data.getData() != null && !data.getData().isEmpty()) {
                LogisticsData.Logistics logistics = data.getData()
                    .get(0);
                tvOrderLogistics.setText(logistics.getStatus());
                tvOrderLogisticsTime.setText(logistics.getTime());
              }
            }
          });
    }
  }

  //内容填装
  private void showOrderDetail() {
    // A new adapter is built on each load, so a reload after cancel or confirm replaces the groups
    // rather than adding to them.
    adapter = new OrderDetailAdapter(context, orderData);
    adapter.setHideRefund(isMerOrder);
    adapter.setOnRefundListener(new OrderDetailAdapter.RefundListener() {
      @Override
      public void onRefundApply(OrderData.DataBean.OrderItemVOListBean bean) {
        Intent intent = new Intent(context, OrderRefundActivity.class);
        // The refund screen gets the item serialized to JSON plus the order's pay type.
        intent.putExtra("data", new Gson().toJson(bean));
        intent.putExtra("type", orderData.getPaytype());
        startActivity(intent);
      }
    });
    listView.setAdapter(adapter);

    // All groups are expanded and the group click listener returns true, consuming the click so
    // the user cannot collapse them.
    for (int i = 0; i < adapter.getGroupCount(); i++) {
      listView.expandGroup(i);
    }
    listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
      @Override
      public boolean onGroupClick(ExpandableListView parent, View clickedView, int groupPosition,
          long id) {
        return true;
      }
    });

    OrderData.DataBean.Shipment mkOrderShipping = orderData.getMkOrderShipping();
    tvReceiver.setText(String.format("%1s   %2s", mkOrderShipping.getReceiverName(),
        mkOrderShipping.getReceiverMobile()));
    tvAddress.setText(String.format("%1s%2s%3s%4s",
        mkOrderShipping.getReceiverState(),
        mkOrderShipping.getReceiverCity(),
        mkOrderShipping.getReceiverDistrict(),
        mkOrderShipping.getReceiverAddress()));
    tvPayStatus.setText(orderData.getOrderStatusStr());

    tvOrderCode.setText(String.format("订单编号：%s", orderData.getSn()));
    tvCreateTime.setText(
        String.format("创建时间：%s", DateUtil.formatDateTime(orderData.getCreateTime())));

    // Visibility is reset before the switch because a previous load may have hidden these views;
    // each case then hides what its status does not use.
    tvFirst.setVisibility(View.VISIBLE);
    tvSecond.setVisibility(View.VISIBLE);
    tvShipmentTime.setVisibility(View.VISIBLE);
    tvCompleteTime.setVisibility(View.VISIBLE);
    // 0 unpaid, 1 awaiting shipment, 2 shipped, 3 completed, 4 closed with no actions, 5 closed
    // with contact. Other values show the buttons and times with their earlier text.
    switch (orderData.getStatus()) {
      case 0:
        tvFirst.setText("取消订单");
        tvSecond.setText("支付");
        tvShipmentTime.setVisibility(View.GONE);
        tvCompleteTime.setVisibility(View.GONE);
        ivPayStatus.setImageDrawable(
            ContextCompat.getDrawable(context, ResourceIds.Drawable.icon_wait_pay));
        break;
      case 1:
        tvFirst.setVisibility(View.GONE);
        tvSecond.setText("联系卖家");
        tvShipmentTime.setVisibility(View.GONE);
        tvCompleteTime.setVisibility(View.GONE);
        ivPayStatus.setImageDrawable(
            ContextCompat.getDrawable(context, ResourceIds.Drawable.icon_wait_shipment));
        break;
      case 2:
        tvFirst.setText("确认订单");
        tvSecond.setText("查看物流");
        tvShipmentTime.setText(
            String.format("发货时间：%s", DateUtil.formatDateTime(orderData.getSendTime())));
        tvCompleteTime.setVisibility(View.GONE);
        ivPayStatus.setImageDrawable(
            ContextCompat.getDrawable(context, ResourceIds.Drawable.icon_wait_shipment));
        break;
      case 3:
        tvFirst.setText("查看物流");
        tvSecond.setText("联系卖家");
        tvShipmentTime.setText(
            String.format("发货时间：%s", DateUtil.formatDateTime(orderData.getSendTime())));
        tvCompleteTime.setText(
            String.format("完成时间：%s", DateUtil.formatDateTime(orderData.getEndTime())));
        ivPayStatus.setImageDrawable(
            ContextCompat.getDrawable(context, ResourceIds.Drawable.icon_shipment));
        break;
      case 4:
        tvFirst.setVisibility(View.GONE);
        tvSecond.setVisibility(View.GONE);
        tvShipmentTime.setVisibility(View.GONE);
        tvCompleteTime.setText(
            String.format("关闭时间：%s", DateUtil.formatDateTime(orderData.getCloseTime())));
        ivPayStatus.setImageDrawable(
            ContextCompat.getDrawable(context, ResourceIds.Drawable.icon_cancel_order));
        break;
      case 5:
        tvFirst.setVisibility(View.GONE);
        tvSecond.setText("联系卖家");
        tvShipmentTime.setVisibility(View.GONE);
        tvCompleteTime.setText(
            String.format("关闭时间：%s", DateUtil.formatDateTime(orderData.getCloseTime())));
        ivPayStatus.setImageDrawable(
            ContextCompat.getDrawable(context, ResourceIds.Drawable.icon_cancel_order));
        break;
    }

    // Merchant orders override the buyer buttons: both are hidden and only status 1 brings back
    // the first one as the shipping action. Example: a merchant order with status 3 shows no
    // buttons, while status 1 shows only the ship button.
    if (isMerOrder) {
      tvFirst.setVisibility(View.GONE);
      tvSecond.setVisibility(View.GONE);
      //待发货
      if (orderData.getStatus() == 1) {
        tvFirst.setVisibility(View.VISIBLE);
        tvFirst.setText("发货");
      }
    }
  }

  /**
   * Uses the cache client backed by the app cache directory; on a non-null list it keeps the
   * companies and builds the shipment dialog from them.
   */
  private void loadLogisticsCompanies() {

    new RetrofitManager().getCacheClient(ProductService.class, context.getCacheDir())
        .queryLogisticsList()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new CustomSubscriber<Logistics>(context) {
          @Override
          public void onSuccess(Logistics logistics) {
            if (logistics != null && logistics.getData() != null) {
              logisticsList = logistics.getData();
              shipmentDialog = new ShipmentDialog(OrderDetailActivity.this.context, logisticsList);
            }
          }
        });
  }

  /**
   * Cancels by orderData's oid; the server message is shown either way, and only code 200 triggers
   * a reload so the status and buttons update.
   */
  private void cancelOrder() {
    productService.cancelOrder(orderData.getOid())
        .doOnSubscribe(consumer)
        .subscribeOn(AndroidSchedulers.mainThread())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new CustomSubscriber<OrderData>(context, consumer) {
          @Override
          public void onSuccess(OrderData data) {
            showToast(data.getMessage());
            if (data.getCode() == 200) {
              loadOrderDetail();
            }
          }
        });
  }

  //确认订单收货
  private void confirmReceipt() {
    // Confirms receipt by oid with the same pattern: message shown either way, reload only on code
    // 200.
    productService.receivingOrder(orderData.getOid())
        .doOnSubscribe(consumer)
        .subscribeOn(AndroidSchedulers.mainThread())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new CustomSubscriber<OrderData>(context, consumer) {
          @Override
          public void onSuccess(OrderData data) {
            showToast(data.getMessage());
            if (data.getCode() == 200) {
              loadOrderDetail();
            }
          }
        });
  }

  /**
   * Sums price times quantity over every order item through MathUtil's add2 and multiply2,
   * starting at 0 so an empty list gives 0. Example: items at 12.5 × 2 and 3 × 1 total 28, which
   * the pay screen receives as "sumPrice".
   */
  private double calculateOrderTotal() {
    double sumPrice = 0D;
    for (OrderData.DataBean.OrderItemVOListBean item : orderData.getOrderItemVOList()) {
      sumPrice = MathUtil.add2(sumPrice, MathUtil.multiply2(item.getPrice(), item.getNum()));
    }
    return sumPrice;
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Reloading on every resume refreshes the order after returning from the payment, refund or
    // tracking screens.
    loadOrderDetail();
  }

  @OnClick({R.id.tv_first, R.id.tv_second, R.id.tv_third})
  public void onViewClicked(View view) {
    // Clicks before the first successful load are ignored, since each branch reads orderData.
    if (orderData == null) {
      return;
    }
    if (view.getId() == ResourceIds.Id.tv_first) {//确认订单 && 发货

      if (isMerOrder) {
        // Without the company list from loadLogisticsCompanies, a dialog is created on the spot
        // without it; either way the dialog is shown before its title and receiver are filled in.
        if (shipmentDialog == null) {
          shipmentDialog = new ShipmentDialog(context);
          shipmentDialog.show();
        } else {
          shipmentDialog.show();
        }
        shipmentDialog.setTitle(String.format("订单号：%s 发货", orderData.getSn()));
        OrderData.DataBean.Shipment mkOrderShipping = orderData.getMkOrderShipping();
        shipmentDialog.setReceiverDetail(mkOrderShipping.getReceiverName(),
            mkOrderShipping.getReceiverMobile(),
            mkOrderShipping.getReceiverAddress());
        shipmentDialog
            .setOnSubmitListener(new ShipmentDialog.OnSubmitListener() {
              @Override
              public void onSubmit(String logisticsName, String logisticsCode) {
                Map<String, Object> map = new HashMap<>();
                map.put("logisticsName", logisticsName);
                map.put("logisticsCode", logisticsCode);
                // Shipment is submitted for the intent's order id, not orderData's oid.
                submitShipment(orderId, map);
              }
            });

      } else {
        // Buyer actions on the first button follow the status: 0 cancels, 2 confirms receipt, 3
        // opens the tracking page with the logistics code; other statuses do nothing.
        if (orderData.getStatus() == 0) {//待付款--取消订单
          cancelOrder();
        } else if (orderData.getStatus() == 2) {//确认订单
          confirmReceipt();
        } else if (orderData.getStatus() == 3) {//查看物流
          Intent intent = new Intent(context, LogisticsActivity.class);
          intent.putExtra("data", orderData.getLogisticsCode());
          startActivity(intent);
        }
      }
    } else if (view.getId() == ResourceIds.Id.tv_second) {  //查看物流---付款---联系卖家
      // Status 2 opens tracking, 0 opens payment with the order oid and computed total, and 1, 3
      // and 5 open a chat with the order's customer contact; any other status, and any click on
      // tv_third, matches no branch and does nothing.
      if (orderData.getStatus() == 2) {//查看物流
        Intent intent = new Intent(context, LogisticsActivity.class);
        intent.putExtra("data", orderData.getLogisticsCode());
        startActivity(intent);
      } else if (orderData.getStatus() == 0) {//付款
        Intent intent = new Intent(context, SelectPayTypeActivity.class);
        intent.putExtra("data", orderData.getOid());
        intent.putExtra("sumPrice", calculateOrderTotal());
        startActivity(intent);
      } else if (orderData.getStatus() == 1 || orderData.getStatus() == 3
          || orderData.getStatus() == 5) {//联系卖家
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("from", 1);
        intent.putExtra("contact", orderData.getCustomer().CustomerToContact());
        intent.putExtra("type", 1);
        startActivity(intent);
      }
    }
  }
}
