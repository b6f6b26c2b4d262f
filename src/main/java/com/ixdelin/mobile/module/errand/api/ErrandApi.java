/*
 * Wraps the Retrofit interface for the errand endpoints in a lazily created singleton. Before each
 * call it turns a model object into a JSON request body, or a list filter into an encoded query
 * string. The Retrofit proxy is built once, in the private constructor, through CommonLibApp. Each
 * public method returns the interface's Observable without adding operators, so callers chain
 * applySchedulers themselves to pick the threads.
 */
package com.ixdelin.mobile.module.errand.api;

import android.net.Uri;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import com.ixdelin.mobile.module.common.CommonLibApp;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.errand.model.ErrandOrder;
import com.ixdelin.mobile.module.errand.model.ErrandOrderBuyRequest;
import com.ixdelin.mobile.module.errand.model.ErrandOrderFeeBuyResult;
import com.ixdelin.mobile.module.errand.model.ErrandOrderFeeSendResult;
import com.ixdelin.mobile.module.errand.model.ErrandOrderSendRequestBody;
import com.ixdelin.mobile.module.errand.model.ErrandSetting;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrandApi {

    /**
     * Proxy created once in the constructor and shared by every request method; it is never
     * reassigned afterwards.
     */
    private RxApi api;

    /**
     * The holder class is initialised only on the first getInstance call, and JVM class
     * initialisation guarantees the single instance is built once even when several threads race.
     */
    private static class InstanceHolder {
        private static final ErrandApi instance = new ErrandApi();
    }

    public static ErrandApi getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Runs on the first getInstance call, so the CommonLibApp lookup and proxy creation happen
     * then rather than at class load.
     */
    private ErrandApi() {
        api = CommonLibApp.getInstance().createApi(RxApi.class);
    }

    /**
     * subscribeOn moves the subscription, and so the HTTP call, onto the IO pool. observeOn
     * delivers onNext and onError on the main thread, where presenters touch views. unsubscribeOn
     * keeps disposal work off the main thread. A new transformer is built on each call, and it
     * works for any element type.
     */
    public static <T> ObservableTransformer<T, T> applySchedulers() {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> observable) {
                return observable.subscribeOn(Schedulers.io())
                        .unsubscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
            }
        };
    }

    public Observable<ErrandSetting> getSetting(){
        return api.getErrandSetting();
    }

    public Observable<ErrandOrderFeeSendResult> calFeeForSend(ErrandOrderSendRequestBody body){
        // Serialises the body with the app's shared Gson and sends it as UTF-8 JSON; the other
        // three POST helpers build their bodies the same way.
        return api.getCalFeeForSend(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), CommonLibApp.getInstance().getGson().toJson(body)));
    }

    public Observable<ErrandOrderFeeBuyResult> calFeeForBuy(ErrandOrderBuyRequest request){
        return api.getCalFeeBuy(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), CommonLibApp.getInstance().getGson().toJson(request)));
    }

    public Observable<ErrandOrder> createSendOrder(ErrandOrderSendRequestBody body){
        return api.createErrandSendOrder(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), CommonLibApp.getInstance().getGson().toJson(body)));
    }

    public Observable<ErrandOrder> createBuyOrder(ErrandOrderBuyRequest request){
        return api.createErrandBuyOrder(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), CommonLibApp.getInstance().getGson().toJson(request)));
    }

    // Pages of 20, newest first, filtered by status
    public Observable<MaxResponse<ErrandOrder>> getOrderList(int skip, int status){
        // Builds the where filter as a JSON object; status 3 becomes {"status":3}.
        JSONObject jsonObject = new JSONObject();
        // The catch is needed only because put declares the checked JSONException; if it ran, the
        // filter would go out as {}.
        try {
            jsonObject.put("status", status);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // skip is a row offset, so skip 40 requests the third page. Uri.encode keeps ':' literal,
        // turning {"status":3} into %7B%22status%22:3%7D. The where query is declared pre-encoded
        // in RxApi, so it is not encoded a second time.
        return api.getErrandOrderList(skip, 20, "-createdAt", Uri.encode(jsonObject.toString(), ":"));
    }

    // type 1 is a send order, type 2 a buy order
    public Observable<ErrandOrder> getOrderDetail(String billNum, int type){
        // Any type other than 1 or 2, such as 0, falls through to the generic detail endpoint.
        if (type == 1) {
            return api.getErrandOrderDetailSend(billNum);
        }
        if (type == 2) {
            return api.getErrandOrderDetailBuy(billNum);
        }
        return api.getErrandOrderDetail(billNum);
    }

    /**
     * The raw ResponseBody is returned; callers treat any emitted value as success.
     */
    public Observable<ResponseBody> cancelOrder(String billNum){
        return api.cancelErrandOrder(billNum);
    }

    public Observable<ResponseBody> deleteOrder(String billNum){
        return api.deleteErrandOrder(billNum);
    }

}
