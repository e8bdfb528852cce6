package com.landaria.echatsdk.core.utils;

import com.blankj.utilcode.util.NetworkUtils;
import com.landaria.echatsdk.connect.ConnectManager;

import java.io.IOException;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Network checks by HTTP: a "generate_204" URL tells whether the internet is reachable, and any
 * answer from the chat server in use tells whether the chat service is. Each check reports one status
 * to every registered callback, on an OkHttp thread.
 */
public class Network204CheckUtils {

    public static final int NO_NETWORK = 1;
    public static final int NETWORK_CONNECT_NO_ONLINE = 2;
    public static final int NETWORK_ONLINE = 4;
    public static final int ECHAT_SERVICE_ONLINE = 8;
    public static final int ECHAT_SERVICE_OFFLINE = 16;

    /**
     * The connectivity check URL Android itself uses: it answers 204 with an empty body.
     */
    public static final String DEFAULT_204_URL = "https://connectivitycheck.gstatic.com/generate_204";

    private final Set<OnNetworkCallback> callbacks = new CopyOnWriteArraySet<>();
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(3, TimeUnit.SECONDS)
            .readTimeout(3, TimeUnit.SECONDS)
            .build();

    public static Network204CheckUtils getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void registerCallback(OnNetworkCallback callback) {
        callbacks.add(callback);
    }

    public void unregisterCallback(OnNetworkCallback callback) {
        callbacks.remove(callback);
    }

    /**
     * Checks the default 204 URL: NO_NETWORK, NETWORK_ONLINE or NETWORK_CONNECT_NO_ONLINE.
     */
    public void checkAysn() {
        isAvailableBy204(DEFAULT_204_URL);
    }

    /**
     * Checks url: a 204 answer is NETWORK_ONLINE, any other answer or none is
     * NETWORK_CONNECT_NO_ONLINE; without a network it is NO_NETWORK.
     */
    public void isAvailableBy204(String url) {
        if (!NetworkUtils.isConnected()) {
            notifyStatus(NO_NETWORK);
            return;
        }
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyStatus(NETWORK_CONNECT_NO_ONLINE);
            }

            @Override
            public void onResponse(Call call, Response response) {
                response.close();
                notifyStatus(response.code() == 204 ? NETWORK_ONLINE : NETWORK_CONNECT_NO_ONLINE);
            }
        });
    }

    /**
     * Checks the chat server the connection uses, after a failed handshake: NO_NETWORK,
     * ECHAT_SERVICE_ONLINE when the server answers at all, else ECHAT_SERVICE_OFFLINE.
     */
    public void checkOne() {
        if (!NetworkUtils.isConnected()) {
            notifyStatus(NO_NETWORK);
            return;
        }
        client.newCall(new Request.Builder().url(ConnectManager.getInstance().getCurrentServerUrl()).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyStatus(ECHAT_SERVICE_OFFLINE);
            }

            @Override
            public void onResponse(Call call, Response response) {
                response.close();
                notifyStatus(ECHAT_SERVICE_ONLINE);
            }
        });
    }

    private void notifyStatus(int status) {
        for (OnNetworkCallback callback : callbacks) {
            callback.status(status);
        }
    }

    public interface OnNetworkCallback {
        void status(int status);
    }

    private static class InstanceHolder {
        private static final Network204CheckUtils INSTANCE = new Network204CheckUtils();
    }
}
