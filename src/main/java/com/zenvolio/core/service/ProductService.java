/*
 * Declares the Retrofit HTTP endpoints for the shopping side of the app: home and recommendation
 * feeds, products, cart, favorites, addresses, buyer and merchant orders, coins, payments through
 * three providers, activity and auction items, and coupons. Each method returns an RxJava
 * Observable that emits the response converted to the declared type. Nothing is sent until
 * something subscribes. @Path values are substituted into the URL, @Query and @QueryMap entries go
 * into the query string, and @Body maps are serialized by the converter configured on the Retrofit
 * instance.
 */
package com.zenvolio.core.service;

import com.zenvolio.core.bean.ActionProduct;
import com.zenvolio.core.bean.AddressData;
import com.zenvolio.core.bean.AreaData;
import com.zenvolio.core.bean.AuctionData;
import com.zenvolio.core.bean.BuyData;
import com.zenvolio.core.bean.CartData;
import com.zenvolio.core.bean.CouponData;
import com.zenvolio.core.bean.FilterData;
import com.zenvolio.core.bean.GuideData;
import com.zenvolio.core.bean.JXBeanData;
import com.zenvolio.core.bean.Logistics;
import com.zenvolio.core.bean.LogisticsData;
import com.zenvolio.core.bean.MineActionProductData;
import com.zenvolio.core.bean.OrderData;
import com.zenvolio.core.bean.OrderDetailData;
import com.zenvolio.core.bean.ProductData;
import com.zenvolio.core.bean.ProductDetail;
import com.zenvolio.core.bean.RecommendData;
import com.zenvolio.core.bean.RecommendDataV2;
import com.zenvolio.core.bean.RefundData;
import com.zenvolio.core.bean.ResponseData;
import com.zenvolio.core.bean.RolesProfileResponse;
import com.zenvolio.core.feed.bean.MyFeedS;
import com.zenvolio.core.network.restful.api.ApiResponse;
import com.zenvolio.core.video.bean.JZType;
import com.zenvolio.core.video.bean.Videos;

import java.util.List;
import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

import rx.Observable;

/**
 * Retrofit implements this interface at runtime, and each method needs exactly one HTTP-method
 * annotation. Every path starts with a slash, so Retrofit resolves it against the root of the base
 * URL's host and drops any path segment the base URL has. For example, a base URL ending in /api/
 * still sends queryCartList to /v1/carts. Methods that return Map<String, Object> have no typed
 * model, so callers read their fields by key.
 */
public interface ProductService {

    /**
     * //=====首页全新入口===============
     **/

    // 官方商品首页数据接口
    @GET("/v1/index")
    Observable<BuyData> queryHomeData();

    // 猜你喜欢
    @GET("/v1/recommend/get")
    Observable<RecommendDataV2> queryRecommend();

    // 熟人推荐
    @GET("/v1/roles/profile")
    Observable<RolesProfileResponse> queryRecommendUser();

    // 查询微文
    @POST("/v1/feeds/other_timeline")
    Observable<MyFeedS> queryWZ(@Query("queryTimestamp") Long queryTimestamp, @Query("number") int number, @Query("othRid") Long othRid);

    // 查询链秀
    @POST("/online/getOtherByRid")
    Observable<Videos> queryChanXiu(@Query("type") int type, @Query("pageNo") int pageNo, @Query("othRid") Long othRid);

    // 点赞
    @POST("/api/praise")
    Observable<ApiResponse> digg(@QueryMap Map<String, String> params);

    // 查询聚享的数量
    @POST("/online/reportList")
    Observable<JXBeanData> queryJxCount(@Query("roomNo") String roomNo, @Query("baseRoleId") String baseRoleId);

    // 获取课程分类列表
    @GET("/online/lectureType")
    Observable<List<JZType>> queryJZType();

    // 获取推荐的商品
    @GET("/v1/recommend/getProduct")
    Observable<RecommendData> queryCommendProduct();

    // 获取推荐的视频
    @GET("/v1/recommend/getVideo")
    Observable<RecommendData> queryCommendVideo();

    // 获取推荐的动态
    @GET("/v1/recommend/getFeed")
    Observable<RecommendData> queryCommendFeed();





    /**
     * //=====商品相关===============
     **/
    // 查询商品详情
    @GET("/v1/products/{productId}")
    Observable<ProductDetail> queryProductDetail(@Path("productId") String productId);

    // 查询商品列表
    @GET("/v1/products")
    Observable<ProductData> queryProductList(@QueryMap Map<String, Object> params);

    // 查询商品筛选
    @GET("/v1/products/category")
    Observable<FilterData> queryProductFilter();

    // 查询分享URL
    @GET("/v1/products/share/{productId}")
    Observable<ResponseData<String>> queryShareUrl(@Path("productId") String productId);

    // 搜索商品
    @GET("/v1/products/search")
    Observable<ProductData> searchProductList(@QueryMap Map<String, Object> params);

    /**
     * //=====购物车相关===============
     **/
    // 查询购物车
    @GET("/v1/carts")
    Observable<CartData> queryCartList();

    // 添加或修改
    @POST("/v1/carts/{productId}")
    Observable<CartData> addCart(@Path("productId") String productId);

    // 删除购物车
    @DELETE("/v1/carts/{productId}")
    Observable<CartData> delCart(@Path("productId") String productId);

    // 修改商品数量
    @PUT("/v1/carts/{productId}/{count}")
    Observable<CartData> editCartNum(@Path("productId") String productId, @Path("count") int count);

    /**
     * //=====收藏===============
     **/
    // 添加收藏
    @POST("/v2/products/{productId}")
    Observable<ProductDetail> addCollect(@Path("productId") String productId);

    /**
     * //=====地址相关===============
     **/
    // 添加地址
    @POST("/v1/address")
    Observable<AddressData> addAddress(@Body Map<String, Object> params);

    // 查询地址
    @GET("/v1/address")
    Observable<AddressData> queryAddress();

    // 删除地址
    @DELETE("/v1/address/{addressId}")
    Observable<AddressData> delAddress(@Path("addressId") int addressId);

    // 修改地址
    @PUT("/v1/address/{addressId}")
    Observable<AddressData> editAddress(@Path("addressId") int addressId, @Body Map<String, Object> params);

    // 获取区域信息
    @GET("/v1/areas/{areaId}")
    Observable<AreaData> queryArea(@Path("areaId") int areaId);

    // 设置默认地址
    @GET("/v1/address/{addressId}/defaultAddress/modify")
    Observable<AddressData> setDefaultAddress(@Path("addressId") String addressId);

    // 获取默认地址
    @GET("/v1/address/defaultAddress")
    Observable<Map<String, Object>> queryDefaultAddress();

    /**
     * //=====订单相关===============
     **/
    // 添加订单
    @POST("/v1/orders/buyer")
    Observable<Map<String, Object>> addOrder(@Body Map<String, Object> params);

    // 查询订单列表
    @GET("/v1/orders/buyer/{orderStatus}")
    Observable<OrderData> queryOrderList(@Path("orderStatus") int orderStatus, @Query("page") int page, @Query("size") int size);

    // 确认收货
    @PUT("/v1/orders/buyer/{orderId}/cinfirm")
    Observable<OrderData> receivingOrder(@Path("orderId") String orderId);

    // 退款
    @PUT("/v1/orders/buyer/{orderDetailId}/refund")
    Observable<OrderData> refundOrder(@Path("orderDetailId") String orderDetailId, @Body Map<String, Object> params);

    // 退款列表
    @GET("/v1/orders/buyer/refundList")
    Observable<RefundData> queryRefundList(@Query("page") int page, @Query("size") int size);

    /**
     * //=====商家订单相关===============
     **/
    // 查询订单列表
    @GET("/v1/orders/business/{orderStatus}")
    Observable<OrderData> queryMerOrder(@Path("orderStatus") int orderStatus, @Query("page") int page, @Query("size") int size);

    // 退款列表
    @GET("/v1/orders/business/refundList")
    Observable<RefundData> queryMerRefundOrderList(@Query("page") int page, @Query("size") int size);

    // 查询物流列表
    @GET("/v1/kuaidi")
    Observable<Logistics> queryLogisticsList();

    // 确认发货
    @PUT("/v1/orders/business/{orderId}/affirm")
    Observable<OrderData> orderShipment(@Path("orderId") String orderId, @QueryMap Map<String, Object> params);

    // 查询物流状态
    @GET("/v1/kuaidi/{kuaidiCode}")
    Observable<LogisticsData> queryLogistic(@Path("kuaidiCode") String kuaidiCode);

    // 查询单个订单详情
    @GET("/v1/orders/buyer/{orderId}/detail")
    Observable<OrderDetailData> queryOrderDetail(@Path("orderId") String orderId);

    // 查询单个商家订单详情
    @GET("/v1/orders/business/{orderId}/detail")
    Observable<OrderDetailData> queryMerOrderDetail(@Path("orderId") String orderId);

    // query匹配金币赠送信息
    @POST("/v1/coin/checkCoinExchangeGroup")
    Observable<ResponseData> checkGift(@QueryMap Map<String, Object> params);

    // post赠送赠送金币
    @POST("/v1/coin/give2group")
    Observable<ResponseData<String>> sendGiftToGroup(@QueryMap Map<String, Object> params);

    // post获取赠送的金币
    @POST("/v1/coin/giveCoinByGroup")
    Observable<ResponseData> gainGiftOfGroup(@QueryMap Map<String, Object> params);

    // post分享增加的金币
    @POST("/v1/coin/shareFeed")
    Observable<ResponseData> shareGainIntegral();

    // query参数指南
    @GET("/v1/guide")
    Observable<GuideData> queryGuide();

    // 取消订单
    @PUT("/v1/orders/buyer/{orderId}/cancel")
    Observable<OrderData> cancelOrder(@Path("orderId") String orderId);


    /**
     * 支付宝
     */
    // 阿里支付
    @POST("/v1/alipay/appPay/{orderId}")
    Observable<Map<String, Object>> orderPayByALiPay(@Path("orderId") String orderId);

    // 阿里确认退款
    @PUT("/v1/alipay/{refundId}/affirmRefund")
    Observable<OrderData> refundOrderByALI(@Path("refundId") String refundId);


    /**
     * 微信支付
     */
    // 微信支付
    @POST("/v1/wxpay/appPay/{orderId}")
    Observable<Map<String, Object>> orderPayByWXPay(@Path("orderId") String orderId);

    // 微信确认退款
    @PUT("/v1/wxpay/{refundId}/affirmRefund")
    Observable<OrderData> refundOrderByWX(@Path("refundId") String refundId);

    // 联华支付
    @POST("/v1/lianhuaPay/appPay/{orderId}")
    Observable<Map<String, Object>> payByLh(@Path("orderId") String orderId);

    // 联华确认退款
    @PUT("/v1/lianhuaPay/{refundId}/affirmRefund")
    Observable<OrderData> refundOrderByLH(@Path("refundId") String refundId);

    /**
     * =========运营活动商品=======
     */

    @GET("/v1/activity/{activityId}")
    Observable<ResponseData<List<ActionProduct>>> queryActionProduct(@Path("activityId") String activityId);

    /**
     * Fetches the auction items of one activity. It has the same response shape as
     * queryActionProduct, a ResponseData wrapping a list of ActionProduct, and only the path
     * prefix differs.
     */
    @GET("/v1/bidding/{activityId}")
    Observable<ResponseData<List<ActionProduct>>> queryAuctionProduct(@Path("activityId") String activityId);

    @POST("/v1/bidding/auction")
    Observable<AuctionData> userAuction(@Query("bid") String bid, @Query("message") String message);

    @GET("/v1/bidding/detail/{bid}")
    Observable<AuctionData> queryAuctionDetail(@Path("bid") String bid);

    /**
     * Creates an order from an auction item, passing the item id and the chosen address id as
     * query parameters. Like addOrder and the payment calls, it returns an untyped Map.
     */
    @POST("/v1/bidding/createBiddingOrder")
    Observable<Map<String, Object>> userCreateAuctionOrder(@Query("id") String id, @Query("addressId") String addressId);

    /**
     * Lists auction items for the caller. It takes no arguments and sends no paging parameters,
     * unlike the order and refund lists that pass page and size.
     */
    @GET("/v1/bidding/list")
    Observable<MineActionProductData> queryMineAuctionProduct();

    /**
     * 优惠券
     */
    @GET("/v1/coupons")
    Observable<CouponData> queryCoupon();

    /**
     * Claims one coupon by id through a POST without a body. The result is parsed into the same
     * CouponData type as both coupon queries.
     */
    @POST("/v1/coupons/{couponsId}/draw")
    Observable<CouponData> getCoupon(@Path("couponsId") String couponsId);

    /**
     * Reads the drawList coupon path. Like queryCoupon it takes no arguments and sends no paging,
     * and it returns CouponData.
     */
    @GET("/v1/coupons/drawList")
    Observable<CouponData> queryUserCoupon();
}
