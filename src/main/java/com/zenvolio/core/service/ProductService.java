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

import rx.e_2;

public interface ProductService {

    /**
     * //=====首页全新入口===============
     **/

    // 官方商品首页数据接口
    @GET("/v1/index")
    e_2<BuyData> queryHomeData();

    // 猜你喜欢
    @GET("/v1/recommend/get")
    e_2<RecommendDataV2> queryRecommend();

    // 熟人推荐
    @GET("/v1/roles/profile")
    e_2<RolesProfileResponse> queryRecommendUser();

    // 查询微文
    @POST("/v1/feeds/other_timeline")
    e_2<MyFeedS> queryWZ(@Query("queryTimestamp") Long queryTimestamp, @Query("number") int number, @Query("othRid") Long othRid);

    // 查询链秀
    @POST("/online/getOtherByRid")
    e_2<Videos> queryChanXiu(@Query("type") int type, @Query("pageNo") int pageNo, @Query("othRid") Long othRid);

    // 点赞
    @POST("/api/praise")
    e_2<ApiResponse> digg(@QueryMap Map<String, Object> params);

    // 查询聚享的数量
    @POST("/online/reportList")
    e_2<JXBeanData> queryJxCount(@Query("roomNo") String roomNo, @Query("baseRoleId") String baseRoleId);

    // 获取课程分类列表
    @GET("/online/lectureType")
    e_2<List<JZType>> queryJZType();

    // 获取推荐的商品
    @GET("/v1/recommend/getProduct")
    e_2<RecommendData> queryCommendProduct();

    // 获取推荐的视频
    @GET("/v1/recommend/getVideo")
    e_2<RecommendData> queryCommendVideo();

    // 获取推荐的动态
    @GET("/v1/recommend/getFeed")
    e_2<RecommendData> queryCommendFeed();





    /**
     * //=====商品相关===============
     **/
    // 查询商品详情
    @GET("/v1/products/{productId}")
    e_2<ProductDetail> queryProductDetail(@Path("productId") String productId);

    // 查询商品列表
    @GET("/v1/products")
    e_2<ProductData> queryProductList(@QueryMap Map<String, Object> params);

    // 查询商品筛选
    @GET("/v1/products/category")
    e_2<FilterData> queryProductFilter();

    // 查询分享URL
    @GET("/v1/products/share/{productId}")
    e_2<ResponseData<String>> queryShareUrl(@Path("productId") String productId);

    // 搜索商品
    @GET("/v1/products/search")
    e_2<ProductData> searchProductList(@QueryMap Map<String, Object> params);

    /**
     * //=====购物车相关===============
     **/
    // 查询购物车
    @GET("/v1/carts")
    e_2<CartData> queryCartList();

    // 添加或修改
    @POST("/v1/carts/{productId}")
    e_2<CartData> addCart(@Path("productId") String productId);

    // 删除购物车
    @DELETE("/v1/carts/{productId}")
    e_2<CartData> delCart(@Path("productId") String productId);

    // 修改商品数量
    @PUT("/v1/carts/{productId}/{count}")
    e_2<CartData> editCartNum(@Path("productId") String productId, @Path("count") int count);

    /**
     * //=====收藏===============
     **/
    // 添加收藏
    @POST("/v2/products/{productId}")
    e_2<ProductDetail> addCollect(@Path("productId") String productId);

    /**
     * //=====地址相关===============
     **/
    // 添加地址
    @POST("/v1/address")
    e_2<AddressData> addAddress(@Body Map<String, Object> params);

    // 查询地址
    @GET("/v1/address")
    e_2<AddressData> queryAddress();

    // 删除地址
    @DELETE("/v1/address/{addressId}")
    e_2<AddressData> delAddress(@Path("addressId") int addressId);

    // 修改地址
    @PUT("/v1/address/{addressId}")
    e_2<AddressData> editAddress(@Path("addressId") int addressId, @Body Map<String, Object> params);

    // 获取区域信息
    @GET("/v1/areas/{areaId}")
    e_2<AreaData> queryArea(@Path("areaId") int areaId);

    // 设置默认地址
    @GET("/v1/address/{addressId}/defaultAddress/modify")
    e_2<AddressData> setDefaultAddress(@Path("addressId") String addressId);

    // 获取默认地址
    @GET("/v1/address/defaultAddress")
    e_2<Map<String, Object>> queryDefaultAddress();

    /**
     * //=====订单相关===============
     **/
    // 添加订单
    @POST("/v1/orders/buyer")
    e_2<Map<String, Object>> addOrder(@Body Map<String, Object> params);

    // 查询订单列表
    @GET("/v1/orders/buyer/{orderStatus}")
    e_2<OrderData> queryOrderList(@Path("orderStatus") int orderStatus, @Query("page") int page, @Query("size") int size);

    // 确认收货
    @PUT("/v1/orders/buyer/{orderId}/cinfirm")
    e_2<OrderData> receivingOrder(@Path("orderId") String orderId);

    // 退款
    @PUT("/v1/orders/buyer/{orderDetailId}/refund")
    e_2<OrderData> refundOrder(@Path("orderDetailId") String orderDetailId, @Body Map<String, Object> params);

    // 退款列表
    @GET("/v1/orders/buyer/refundList")
    e_2<RefundData> queryRefundList(@Query("page") int page, @Query("size") int size);

    /**
     * //=====商家订单相关===============
     **/
    // 查询订单列表
    @GET("/v1/orders/business/{orderStatus}")
    e_2<OrderData> queryMerOrder(@Path("orderStatus") int orderStatus, @Query("page") int page, @Query("size") int size);

    // 退款列表
    @GET("/v1/orders/business/refundList")
    e_2<RefundData> queryMerRefundOrderList(@Query("page") int page, @Query("size") int size);

    // 查询物流列表
    @GET("/v1/kuaidi")
    e_2<Logistics> queryLogisticsList();

    // 确认发货
    @PUT("/v1/orders/business/{orderId}/affirm")
    e_2<OrderData> orderShipment(@Path("orderId") String orderId, @QueryMap Map<String, Object> params);

    // 查询物流状态
    @GET("/v1/kuaidi/{kuaidiCode}")
    e_2<LogisticsData> queryLogistic(@Path("kuaidiCode") String kuaidiCode);

    // 查询单个订单详情
    @GET("/v1/orders/buyer/{orderId}/detail")
    e_2<OrderDetailData> queryOrderDetail(@Path("orderId") String orderId);

    // 查询单个商家订单详情
    @GET("/v1/orders/business/{orderId}/detail")
    e_2<OrderDetailData> queryMerOrderDetail(@Path("orderId") String orderId);

    // query匹配金币赠送信息
    @POST("/v1/coin/checkCoinExchangeGroup")
    e_2<ResponseData> checkGift(@QueryMap Map<String, Object> params);

    // post赠送赠送金币
    @POST("/v1/coin/give2group")
    e_2<ResponseData<String>> sendGiftToGroup(@QueryMap Map<String, Object> params);

    // post获取赠送的金币
    @POST("/v1/coin/giveCoinByGroup")
    e_2<ResponseData> gainGiftOfGroup(@QueryMap Map<String, Object> params);

    // post分享增加的金币
    @POST("/v1/coin/shareFeed")
    e_2<ResponseData> shareGainIntegral();

    // query参数指南
    @GET("/v1/guide")
    e_2<GuideData> queryGuide();

    // 取消订单
    @PUT("/v1/orders/buyer/{orderId}/cancel")
    e_2<OrderData> cancelOrder(@Path("orderId") String orderId);


    /**
     * 支付宝
     */
    // 阿里支付
    @POST("/v1/alipay/appPay/{orderId}")
    e_2<Map<String, Object>> orderPayByALiPay(@Path("orderId") String orderId);

    // 阿里确认退款
    @PUT("/v1/alipay/{refundId}/affirmRefund")
    e_2<OrderData> refundOrderByALI(@Path("refundId") String refundId);


    /**
     * 微信支付
     */
    // 微信支付
    @POST("/v1/wxpay/appPay/{orderId}")
    e_2<Map<String, Object>> orderPayByWXPay(@Path("orderId") String orderId);

    // 微信确认退款
    @PUT("/v1/wxpay/{refundId}/affirmRefund")
    e_2<OrderData> refundOrderByWX(@Path("refundId") String refundId);

    // 联华支付
    @POST("/v1/lianhuaPay/appPay/{orderId}")
    e_2<Map<String, Object>> payByLh(@Path("orderId") String orderId);

    // 联华确认退款
    @PUT("/v1/lianhuaPay/{refundId}/affirmRefund")
    e_2<OrderData> refundOrderByLH(@Path("refundId") String refundId);

    /**
     * =========运营活动商品=======
     */

    @GET("/v1/activity/{activityId}")
    e_2<ResponseData<List<ActionProduct>>> queryActionProduct(@Path("activityId") String activityId);

    /**
     * Same response shape as queryActionProduct, but read from the bidding path for the given
     * activity id.
     */
    @GET("/v1/bidding/{activityId}")
    e_2<ResponseData<List<ActionProduct>>> queryAuctionProduct(@Path("activityId") String activityId);

    /**
     * Both bid and message go in the query string. The POST has no body, so a null message is
     * simply left out.
     */
    @POST("/v1/bidding/auction")
    e_2<AuctionData> userAuction(@Query("bid") String bid, @Query("message") String message);

    /**
     * The bid is encoded into one path segment, so a slash in it does not split the path.
     */
    @GET("/v1/bidding/detail/{bid}")
    e_2<AuctionData> queryAuctionDetail(@Path("bid") String bid);

    /**
     * Sent as query parameters, not as a body. The result is an untyped map, so callers read its
     * fields by key.
     */
    @POST("/v1/bidding/createBiddingOrder")
    e_2<Map<String, Object>> userCreateAuctionOrder(@Query("id") String id, @Query("addressId") String addressId);

    /**
     * Unlike the order and refund lists, this takes no page or size, so no paging is requested.
     */
    @GET("/v1/bidding/list")
    e_2<MineActionProductData> queryMineAuctionProduct();

    /**
     * 优惠券
     */
    @GET("/v1/coupons")
    e_2<CouponData> queryCoupon();

    /**
     * Only the coupon id is sent, in the path. The POST has no body.
     */
    @POST("/v1/coupons/{couponsId}/draw")
    e_2<CouponData> getCoupon(@Path("couponsId") String couponsId);

    /**
     * Uses the same CouponData bean as queryCoupon, so both lists are parsed the same way.
     */
    @GET("/v1/coupons/drawList")
    e_2<CouponData> queryUserCoupon();
}
