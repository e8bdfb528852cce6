package com.landaria.echatsdk.utils;

import com.landaria.echatsdk.core.utils.EChatCoreUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Identifies the client to the servers: a request without its own User-Agent gets the WebView's,
 * the same one the chat page sends.
 */
public class ClientInformationInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (request.header("User-Agent") == null) {
            request = request.newBuilder().header("User-Agent", EChatCoreUtils.getUserAgent()).build();
        }
        return chain.proceed(request);
    }
}
