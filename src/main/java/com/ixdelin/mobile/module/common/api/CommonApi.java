package com.ixdelin.mobile.module.common.api;

import com.ixdelin.mobile.module.common.models.Address;
import com.ixdelin.mobile.module.common.models.MaxResponse;

import java.util.Map;

import io.reactivex.Observable;
import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Retrofit endpoints of the common module, relative to the same base URL as the errand API.
 */
public interface CommonApi {

    /**
     * The paths have no leading slash, so they are appended to the base URL's path rather than
     * replacing it.
     */
    @GET("member/address/client")
    Observable<MaxResponse<Address>> getMemberAddresses();

    @GET("place/search/client")
    Observable<MaxResponse<Address>> searchPlaces(@Query("keyword") String keyword);

    @GET("geo/reverse/client")
    Observable<Address> getAddressByLatLng(@Query("latitude") double latitude, @Query("longitude") double longitude);

    /**
     * Answers {"url": ...} where the uploaded bytes can be read back.
     */
    @POST("file/upload/client")
    Observable<Map<String, String>> upload(@Query("name") String name, @Body RequestBody file);
}
