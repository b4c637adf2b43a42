/*
 * Builds the ApiService once, at construction, on the API URL from JniLibUtil, with Gson for
 * bodies and RxJava 2 Observables for results; api returns the same object.
 */
package com.rallator.trotpick.network

import com.rallator.trotpick.utils.JniLibUtil
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/** Retrofit on the API URL from the native library (Gson, RxJava 2). */
class NetworkModule(jniLibUtil: JniLibUtil) {
    /**
     * Retrofit requires this base URL to end in "/".
     */
    val apiService: ApiService = Retrofit.Builder()
        .baseUrl(jniLibUtil.apiUrl)
        .client(OkHttpClient())
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()
        .create(ApiService::class.java)

    val api get() = apiService
}
