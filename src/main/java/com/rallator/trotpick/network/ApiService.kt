/*
 * Declares the Retrofit calls of the back end, each returning an RxJava Observable; with the
 * RxJava 2 adapter a request is sent only when it is subscribed to. The POST calls send their
 * arguments as form fields named by each @Field, and replies are parsed into ApiResponse or
 * VersionResponse.
 */
package com.rallator.trotpick.network

import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Url

/** The back end's API (paths relative to the API URL); the first field of each form is the access token. */
interface ApiService {
    /**
     * The URL is given per call, so the version file need not sit under the API path.
     */
    @GET
    fun fetchVersionInfo(@Url url: String): Observable<VersionResponse>

    @FormUrlEncoded
    @POST("push/token")
    fun registerPushToken(@Field("accessToken") accessToken: String, @Field("os") os: String,
                          @Field("appVersion") appVersion: String, @Field("pushToken") pushToken: String): Observable<ApiResponse>

    @FormUrlEncoded
    @POST("app/user")
    fun startAppUser(@Field("accessToken") accessToken: String, @Field("login") login: String, @Field("deviceId") deviceId: String,
                     @Field("os") os: String, @Field("appVersion") appVersion: String, @Field("pushToken") pushToken: String,
                     @Field("memberId") memberId: String): Observable<ApiResponse>

    @FormUrlEncoded
    @POST("app/setting")
    fun startAppSetting(@Field("accessToken") accessToken: String, @Field("memberId") memberId: String,
                        @Field("isAutoLogin") isAutoLogin: String, @Field("isPushEvent") isPushEvent: String,
                        @Field("isPush") isPush: String): Observable<ApiResponse>

    /**
     * This form carries no access token, only the member id and the purchase data.
     */
    @FormUrlEncoded
    @POST("purchase")
    fun sendPurchase(@Field("memberId") memberId: String, @Field("sku") sku: String,
                     @Field("purchaseToken") purchaseToken: String, @Field("packageName") packageName: String): Observable<ApiResponse>
}
