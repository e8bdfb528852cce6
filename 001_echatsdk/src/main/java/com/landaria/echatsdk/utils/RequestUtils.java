package com.landaria.echatsdk.utils;

import android.content.Context;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The SDK's HTTP client for the chat API, shared by every caller.
 *
 * requestAsyn sends the params either in the query (TYPE_GET) or as a form (any other type). Query
 * values go in as given: callers URL-encode the ones that need it, and only characters a URL
 * cannot hold are escaped. Form values are encoded here. The callback runs on an OkHttp thread.
 */
public class RequestUtils {

    public static final int TYPE_GET = 0;

    private static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");

    private static volatile RequestUtils instance;

    private final OkHttpClient okHttpClient;
    private final OkHttpClient okHttpUploadClient;

    private RequestUtils() {
        okHttpClient = new OkHttpClient.Builder()
                .dns(new LimitDns(3000))
                .addInterceptor(new ClientInformationInterceptor())
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .build();
        // Uploads share the connection pool but may take minutes to send a video.
        okHttpUploadClient = okHttpClient.newBuilder()
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(5, TimeUnit.MINUTES)
                .build();
    }

    public static RequestUtils getInstance(Context context) {
        if (instance == null) {
            synchronized (RequestUtils.class) {
                if (instance == null) {
                    instance = new RequestUtils();
                }
            }
        }
        return instance;
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    public OkHttpClient getOkHttpUploadClient() {
        return okHttpUploadClient;
    }

    public <T> void requestAsyn(String actionUrl, int requestType, Map<String, String> paramsMap, ReqCallBack<T> callBack) {
        Request request;
        if (requestType == TYPE_GET) {
            request = new Request.Builder().url(withQuery(actionUrl, paramsMap)).get().build();
        } else {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
                form.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
            request = new Request.Builder().url(actionUrl).post(form.build()).build();
        }
        enqueue(request, callBack);
    }

    /**
     * Params in the query as with TYPE_GET, json as the body.
     */
    public <T> void requestPostJsonByAsyn(String actionUrl, Map<String, String> paramsMap, String json, ReqCallBack<T> callBack) {
        Request request = new Request.Builder().url(withQuery(actionUrl, paramsMap))
                .post(RequestBody.create(MEDIA_TYPE_JSON, json)).build();
        enqueue(request, callBack);
    }

    private static HttpUrl withQuery(String actionUrl, Map<String, String> paramsMap) {
        HttpUrl.Builder url = HttpUrl.get(actionUrl).newBuilder();
        for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
            url.addEncodedQueryParameter(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
        }
        return url.build();
    }

    /**
     * A 2xx answer hands its body to onReqSuccess; another status or a failed call gives
     * onReqFailed with the reason.
     */
    private <T> void enqueue(Request request, final ReqCallBack<T> callBack) {
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callBack.onReqFailed(e.toString());
            }

            @Override
            @SuppressWarnings("unchecked")
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (response.isSuccessful()) {
                        String body;
                        try {
                            body = response.body().string();
                        } catch (IOException e) {
                            callBack.onReqFailed(e.toString());
                            return;
                        }
                        callBack.onReqSuccess((T) body);
                    } else {
                        callBack.onReqFailed("HTTP " + response.code() + " " + response.message());
                    }
                } finally {
                    response.close();
                }
            }
        });
    }

    public interface ReqCallBack<T> {
        void onReqSuccess(T result);

        void onReqFailed(String errorMsg);
    }
}
