/*
 * Declares the errand HTTP endpoints as a Retrofit interface. Paths are relative to the base URL
 * of the proxy that CommonLibApp.createApi builds. Each method returns an Observable of the parsed
 * response. The ErrandApi singleton wraps it, building request bodies and the encoded list filter.
 */
package com.ixdelin.mobile.module.errand.api;

import io.reactivex.Observable;

import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.errand.model.ErrandOrder;
import com.ixdelin.mobile.module.errand.model.ErrandOrderFeeBuyResult;
import com.ixdelin.mobile.module.errand.model.ErrandOrderFeeSendResult;
import com.ixdelin.mobile.module.errand.model.ErrandSetting;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Body parameters take a prebuilt RequestBody, so the caller chooses the JSON and content type.
 * The where query is marked encoded, so callers must percent-encode it. billNum path values are
 * encoded by Retrofit.
 */
public interface RxApi {
    /**
     * Takes no parameters; ErrandRootPresenter treats an error code of 204 from it as having no
     * settings configured.
     */
    @GET("errand/setting")
    Observable<ErrandSetting> getErrandSetting();

    /**
     * 计算代送费用
     */
    @POST("errand/order/send/calcFee/client")
    Observable<ErrandOrderFeeSendResult> getCalFeeForSend(@Body RequestBody body);

    /**
     * 计算帮买费用
     */
    @POST("errand/order/buy/calcFee/client")
    Observable<ErrandOrderFeeBuyResult> getCalFeeBuy(@Body RequestBody body);

    /**
     * 发布代送订单
     */
    @POST("errand/order/send/client")
    Observable<ErrandOrder> createErrandSendOrder(@Body RequestBody body);

    /**
     * 发布代买订单
     */
    @POST("errand/order/buy/client")
    Observable<ErrandOrder> createErrandBuyOrder(@Body RequestBody body);

    /**
     * 查询跑腿订单
     */
    @GET("errand/order/client")
    Observable<MaxResponse<ErrandOrder>> getErrandOrderList(@Query("skip") int skip,
                                                   @Query("limit") int limit,
                                                   @Query("order") String order,
                                                   @Query(value = "where", encoded = true) String where);
    /**
     * 查询跑腿订单详情
     */
    @GET("errand/order/{billNum}/client")
    Observable<ErrandOrder> getErrandOrderDetail(@Path("billNum") String billNum);

    /**
     * 查询跑腿代送订单详情
     */
    @GET("errand/order/send/{billNum}/client")
    Observable<ErrandOrder> getErrandOrderDetailSend(@Path("billNum") String billNum);

    /**
     * 查询跑腿代买订单详情
     */
    @GET("errand/order/buy/{billNum}/client")
    Observable<ErrandOrder> getErrandOrderDetailBuy(@Path("billNum") String billNum);

    /**
     * 取消跑腿订单
     */
    @PUT("errand/order/cancel/{billNum}/client")
    Observable<ResponseBody> cancelErrandOrder(@Path("billNum") String billNum);

    /**
     * 删除跑腿订单
     */
    @DELETE("errand/order/{billNum}/client")
    Observable<ResponseBody> deleteErrandOrder(@Path("billNum") String billNum);

}
