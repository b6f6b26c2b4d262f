/*
 * Lazily creates one Retrofit implementation of CommonApi. Screens use it directly through getApi
 * or through getAddressByLatLng, which turns the Rx answer into plain callbacks on the main
 * thread. Its first use must come after CommonLibApp.onCreate, because the constructor builds the
 * service through the application's createApi.
 */
package com.ixdelin.mobile.module.common.api;

import com.ixdelin.mobile.module.common.CommonLibApp;
import com.ixdelin.mobile.module.common.models.Address;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * The common module's calls for screens that take plain callbacks.
 */
public class CommonApiManager {
    private static CommonApiManager instance;
    private final CommonApi api;

    private CommonApiManager() {
        // createApi builds Retrofit once on the application, so this service shares the base URL,
        // client and Gson of all other APIs.
        api = CommonLibApp.getInstance().createApi(CommonApi.class);
    }

    /**
     * synchronized, so that two threads calling this first still create only one manager.
     */
    public static synchronized CommonApiManager getInstance() {
        if (instance == null) {
            instance = new CommonApiManager();
        }
        return instance;
    }

    public CommonApi getApi() {
        return api;
    }

    /**
     * Reverse geocoding: the known place nearest to the point, answered on the main thread.
     */
    public void getAddressByLatLng(double latitude, double longitude, final ApiCallbacks.ApiCallback callback) {
        // The subscription is not kept, so the caller can't cancel it. The Address reaches
        // onSuccess typed as Object.
        api.getAddressByLatLng(latitude, longitude)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Address>() {
                    @Override
                    public void accept(Address address) {
                        callback.onSuccess(address);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        callback.onFail(e);
                    }
                });
    }
}
