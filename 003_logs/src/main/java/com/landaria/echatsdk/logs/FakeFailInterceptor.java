/*
 * OkHttp interceptor that, when given a positive failCount, answers the first failCount requests
 * to each URL containing "logs/lcd" with a locally built HTTP 500 response and does not call the
 * rest of the chain. Every other request, and every later request to that URL, goes through
 * chain.proceed. Concurrent calls share one map of per-URL attempt counts and take a lock on that
 * map to use it.
 */
package com.landaria.echatsdk.logs;

import android.util.Log;

import androidx.collection.ArrayMap;

import java.io.IOException;

import okhttp3.Cache;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class FakeFailInterceptor implements Interceptor {
    public static final String TAG = "EChat_FakeFail";
    private final int failCount;
    /**
     * Keys come from Cache.key(url), so URLs that differ only in their query string are counted
     * separately. Entries are never removed, so the map grows with each distinct matching URL.
     */
    private ArrayMap<String, Integer> failCountMap = new ArrayMap<>();

    public FakeFailInterceptor(int failCount) {
        this.failCount = failCount;
        if (failCount <= 0) Log.i(TAG, "disable fake fail");
    }
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (failCount > 0) {
            HttpUrl url = request.url();
            String key = Cache.key(url);
            Log.i(TAG, "url -> " + url.toString());
            Log.i(TAG, "key -> " + key);
            if (url.toString().contains("logs/lcd")) {

                synchronized (failCountMap) {
                    Integer count = failCountMap.get(key);
                    if (count == null) {
                        count = 0;
                    }
                    // With failCount 2, the first two calls for a key store 1 and then 2 and
                    // return 500. The third call finds 2, skips this branch and proceeds to the
                    // network.
                    if (count < failCount) {
                        count++;
                        failCountMap.put(key, count);
                        Log.i(TAG, "fake fail -> " + count);
                        return new Response.Builder()
                                .code(500)
                                .request(request)
                                .protocol(Protocol.HTTP_1_1)
                                .message("Internal Server Error")
                                .body(ResponseBody.create(null, "Simulated failure"))
                                .build();
                    }
                }
            }
        }
        return chain.proceed(request);
    }
}
