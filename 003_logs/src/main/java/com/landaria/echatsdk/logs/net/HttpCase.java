/*
 * Carries out the IHttp contract with one OkHttp client per instance, built once in the
 * constructor. get adds its params to the URL, and post sends them as a multipart form. Both block
 * the calling thread until the call finishes. On a 2xx reply, a result comes from the optional
 * handler, or the raw body is wrapped as a success. A non-2xx reply, a DNS failure or any other
 * exception becomes a Result error carrying the matching IHttp code, so callers never get an
 * exception from these methods.
 */
package com.landaria.echatsdk.logs.net;

import com.blankj.utilcode.util.ThrowableUtils;
import com.landaria.echatsdk.core.utils.UrlUtils;
import com.landaria.echatsdk.logs.FakeFailInterceptor;
import com.landaria.echatsdk.utils.ClientInformationInterceptor;
import com.landaria.echatsdk.utils.LimitDns;

import java.io.File;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * desc: 网络请求类
 */
public class HttpCase implements IHttp {

    // HTTP 日志不输出
    private static final HttpLoggingInterceptor.Logger DEFAULT_LOGGER = new HttpLoggingInterceptor.Logger() {
        // Drops every message, so the BODY-level logging interceptor prints nothing.
        @Override
        public void log(String message) {
        }
    };

    private final OkHttpClient mClient;

    public HttpCase() {
        // Interceptors run in the order they are added. The time limits are 5 s to connect, 5 s to
        // read and 10 s to write.
        mClient = new OkHttpClient().newBuilder()
                .dns(new LimitDns(5000L))
                .retryOnConnectionFailure(true)
                .addInterceptor(new HttpLoggingInterceptor(DEFAULT_LOGGER).setLevel(HttpLoggingInterceptor.Level.BODY))
                .addInterceptor(new FakeFailInterceptor(0))
                .addInterceptor(new ClientInformationInterceptor())
                .connectTimeout(5L, TimeUnit.SECONDS)
                .readTimeout(5L, TimeUnit.SECONDS)
                .writeTimeout(10L, TimeUnit.SECONDS)
                .build();
    }

    @Override
    public <T> Result<T> get(String url, HashMap<String, String> params, ResponseHandler<T> handle) {
        try {
            final String url2 = UrlUtils.appendParams(url, params);
            Request.Builder request = new Request.Builder().url(url2).get();
            Call call = mClient.newCall(request.build());
            // Blocks the current thread until the reply arrives or a time limit throws an
            // exception.
            Response response = call.execute();
            // Counts only status codes 200 to 299 as success.
            if (response.isSuccessful()) {
                // Reads the whole body into memory, and reading it this way also closes the body.
                final String resultJson = response.body().string();
                if (handle != null) {
                    return handle.parse(resultJson);
                }
                return Result.success(resultJson);
            } else {
                // The body is thrown away; the error message carries only the status, for example
                // "HTTP code 404".
                String code = "HTTP code " + response.code();
                response.close();
                return Result.error(IHttp.ERROR_HTTP, code);
            }
        } catch (UnknownHostException e) {
            String msg = ThrowableUtils.getFullStackTrace(e);
            return Result.error(IHttp.ERROR_DNS, msg);
        } catch (Exception e) {
            // Covers time-outs, other I/O errors and runtime errors, with the full stack trace as
            // the message.
            final String msg = ThrowableUtils.getFullStackTrace(e);
            return Result.error(IHttp.ERROR_CATCH_EXCEPTION, msg);
        }
    }

    @Override
    public <T> Result<T> post(String url, HashMap<String, Object> params, ResponseHandler<T> handle) {
        try {
            okhttp3.MultipartBody.Builder builder = new okhttp3.MultipartBody.Builder();
            builder.setType(MultipartBody.FORM);
            Object object;
            // A null params map throws an exception here and ends as ERROR_CATCH_EXCEPTION. An
            // empty map reaches build() with no parts, which OkHttp rejects, so it ends the same
            // way.
            for (String key : params.keySet()) {
                object = params.get(key);
                // Each File value becomes a file part named after the file and sent as
                // application/octet-stream.
                if (object instanceof File) {
                    File file = ((File) object);
                    builder.addFormDataPart(key, file.getName(),
                            RequestBody.create(MediaType.parse("application/octet-stream"), ((File) object)));
                } else {
                    // Every other value is sent as text through String.valueOf, so a null value is
                    // sent as the string "null".
                    builder.addFormDataPart(key, String.valueOf(object));
                }
            }
            MultipartBody body = builder.build();
            Request.Builder request = new Request.Builder()
                    .url(url)
                    .post(body);
            Call call = mClient.newCall(request.build());
            Response response = call.execute();
            if (response.isSuccessful()) {
                String resultJson = response.body().string();
                if (handle != null) {
                    return handle.parse(resultJson);
                }
                return Result.success(resultJson);
            } else {
                String code = "HTTP code " + response.code();
                response.close();
                return Result.error(IHttp.ERROR_HTTP, code);
            }
        } catch (UnknownHostException e) {
            String msg = ThrowableUtils.getFullStackTrace(e);
            return Result.error(IHttp.ERROR_DNS, msg);
        } catch (Exception e) {
            final String msg = ThrowableUtils.getFullStackTrace(e);
            return Result.error(IHttp.ERROR_CATCH_EXCEPTION, msg);
        }
    }
}
