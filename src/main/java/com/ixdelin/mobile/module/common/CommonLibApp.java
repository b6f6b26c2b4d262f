package com.ixdelin.mobile.module.common;

import android.app.Application;

import com.amap.api.maps.model.LatLng;
import com.google.gson.Gson;
import com.ixdelin.mobile.module.errand.R;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The application shared by the modules: it builds the Retrofit services on one base URL and keeps
 * the last located position.
 */
public class CommonLibApp extends Application {
    /**
     * System property that overrides the api_base_url setting, so runs and tests can point the app
     * at their own server.
     */
    public static final String BASE_URL_PROPERTY = "errand.base_url";

    /**
     * Set in onCreate. It is null until the platform has created the application, so getInstance
     * called before that returns null.
     */
    private static CommonLibApp instance;
    private Gson gson;
    private Retrofit retrofit;
    /**
     * Null until setLatLng is first called.
     */
    private LatLng latLng;

    public static CommonLibApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        gson = new Gson();
    }

    /**
     * Builds one Retrofit on first use and shares it, so the base URL is read only once. Changing
     * BASE_URL_PROPERTY afterwards has no effect.
     */
    public <T> T createApi(Class<T> service) {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(System.getProperty(BASE_URL_PROPERTY, getString(R.string.api_base_url)))
                    .client(new OkHttpClient())
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
        }
        // Every call returns a new service proxy on the shared Retrofit and client.
        return retrofit.create(service);
    }

    public Gson getGson() {
        return gson;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public void setLatLng(LatLng latLng) {
        this.latLng = latLng;
    }
}
