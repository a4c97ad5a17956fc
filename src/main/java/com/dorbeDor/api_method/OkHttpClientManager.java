package com.dorbeDor.api_method;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * The one OkHttp client that every HTTP call of the app shares (one connection pool and one
 * dispatcher). Connect, read and write each time out after 20 s, so a stalled call ends in a
 * SocketTimeoutException that the callers' retry loops count.
 */
public class OkHttpClientManager {

    private static OkHttpClient client;

    public static synchronized OkHttpClient getOkHttpClient() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(20, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .writeTimeout(20, TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }
}
