/*
 * Builds and sends form-parameter HTTP requests through Volley and hands the response body or an
 * error text to a ResponseListener. Callers create one instance per call, set the URL with
 * setEndpoint or setPath, and may set params, method, timeout and retries before calling send.
 * send wraps these settings in a StringRequest and enqueues it. Every instance shares one static
 * RequestQueue, created lazily from the application context, and requests are tagged so
 * cancelRequests can remove them later.
 */
package com.eltetec.offerwall.utils.loader;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import com.eltetec.offerwall.common.log.AppLog;

public class ApiRequester {

    public static final String TAG = ApiRequester.class.getSimpleName();
    public static final String BASE_URL = "https://api.offers.example/";
    public static final int DEFAULT_TIMEOUT_MS = 10000;


    /**
     * 컨텍스트
     */
    public final Context context;
    /**
     * A Volley Request.Method constant; the constructor sets POST, under which Volley sends the
     * map returned by getParams as the request body.
     */
    public int method;
    public int timeoutMs;
    public int retryCount;
    public float backoffMultiplier;
    public String path;
    /**
     * Sent as the request's form parameters; setParams replaces the whole map, and a null map is
     * handed to Volley as is.
     */
    public Map<String, String> params = new HashMap<>();
    public final ResponseListener callback;
    /**
     * Null until getQueue first runs; after that it points at the shared static queue, and
     * cancelRequests does nothing while it is still null.
     */
    public RequestQueue queue = null;
    private static RequestQueue sharedQueue = null;
    public ImageLoader imageLoader;

    public ApiRequester(Context context, ResponseListener callback) {
        this.context = context;
        this.callback = callback;
        // Defaults: POST, a 10 s timeout, no retries and a backoff multiplier of 1.
        method = Request.Method.POST;
        timeoutMs = DEFAULT_TIMEOUT_MS;
        retryCount = 0;
        backoffMultiplier = 1f;
    }

    public void setBackoffMultiplier(float backoffMultiplier) {
        this.backoffMultiplier = backoffMultiplier;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    /**
     * 큐를 가져오는 메서드
     *
     * @param context
     * @return Request Queue
     */
    private RequestQueue getQueue(Context context) {
        // One queue, created on first use from the application context, is shared by every
        // instance, so the ApiRequester each loader call makes starts no dispatchers of its own.
        if (null == queue) {
            if (null == sharedQueue) {
                sharedQueue = Volley.newRequestQueue(context.getApplicationContext());
            }
            queue = sharedQueue;
        }
        return queue;
    }

    /**
     * The queue is fetched first so the ImageLoader is bound to the shared queue; the loader
     * itself is cached per instance with a BitmapCache, so each new ApiRequester builds its own.
     */
    public ImageLoader getImageLoader(Context context) {
        RequestQueue queue = getQueue(context);
        if (imageLoader == null) {
            imageLoader = new ImageLoader(queue, new BitmapCache());
        }
        return imageLoader;
    }

    /**
     * 요청을 큐에 넣는다.
     *
     * @param context
     * @param request
     * @param <T>
     */
    public <T> void addRequest(Context context, Request<T> request) {
        // Requests added here always carry TAG, whereas send tags by path, so
        // cancelRequests(context, TAG) reaches these and any sent with an empty path.
        request.setTag(TAG);
        RequestQueue queue = getQueue(context);
        queue.add(request);
    }

    /**
     * 큐에 넣는다.
     *
     * @param context
     * @param request
     * @param tag
     * @param <T>
     */
    private <T> void enqueue(Context context, Request<T> request, String tag) {
        request.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        RequestQueue queue = getQueue(context);
        queue.add(request);
    }

    /**
     * 요청을 취소한다.
     *
     * @param context 컨텍스트
     * @param tag     어떤 요청인지 구분하기 위한 값
     */
    public void cancelRequests(Context context, Object tag) {
        // Only acts once this instance has obtained the queue; because the queue is shared,
        // cancelAll also removes matching requests enqueued by other instances.
        if (null != queue) {
            queue.cancelAll(tag);
        }
    }

    private String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    private Map<String, String> getParams() {
        return this.params;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    public void setMethod(int method) {
        this.method = method;
    }

    public void setEndpoint(String endpoint) {
        // Turns an endpoint name into a full URL: setEndpoint("comp") stores BASE_URL + "comp" +
        // ".pin"; it overwrites anything set with setPath, and whichever is called last wins.
        this.path = BASE_URL + endpoint + ".pin";
    }

    public void setTimeoutMs(int timeoutMs) {
        this.timeoutMs = timeoutMs;
    }

    public void send() {
        // getPath must already hold a URL here; the anonymous subclass below replaces Volley's
        // retry policy and parameters with this instance's settings.
        StringRequest apiStringRequest = new StringRequest(method, getPath(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        callback.onResponse(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(com.android.volley.VolleyError error) {
                        // Each failure reaches the callback with code 0 and a text picked by the
                        // error's class; a VolleyError of none of the listed classes leaves the
                        // text empty.
                        String errorText = "";
                        if (error instanceof TimeoutError) {
                            errorText += "TimeoutError";
                        } else if (error instanceof com.android.volley.NoConnectionError) {
                            errorText += "TimeoutError";
                        } else if (error instanceof com.android.volley.AuthFailureError) {
                            errorText += "TimeoutError";
                        } else if (error instanceof ServerError) {
                            errorText += "TimeoutError";
                        } else if (error instanceof com.android.volley.NetworkError) {
                            errorText += "TimeoutError";
                        } else if (error instanceof com.android.volley.ParseError) {
                            errorText += "TimeoutError";
                        }
                        AppLog.debug(TAG, errorText);
                        callback.onError(0, errorText);
                    }
                }) {

            // 전달된 정책 대신 설정된 타임아웃과 재시도 값을 적용한다.
            @Override
            public Request<?> setRetryPolicy(RetryPolicy retryPolicy) {
                // With the constructor defaults this is DefaultRetryPolicy(10000, 0, 1f): one
                // attempt with a 10000 ms timeout and no retry.
                return super.setRetryPolicy(new DefaultRetryPolicy(timeoutMs, retryCount, backoffMultiplier));
            }

            @Override
            public Map<String, String> getParams() {
                // Volley calls this to build the body; the outer map is returned as is, so a null
                // map reaches Volley after setParams(null).
                if (ApiRequester.this.getParams() != null) {
                    AppLog.debug(TAG, "params : " + ApiRequester.this.getParams());
                } else {
                    AppLog.debug(TAG, "params null");
                }
                return ApiRequester.this.getParams();
            }
        };

        // The tag is the full URL, so cancelRequests(context, path) cancels pending calls to one
        // endpoint; an empty path falls back to TAG in enqueue.
        enqueue(context, apiStringRequest, getPath());
    }
}
