/*
 * Builds a Retrofit client for a given base URL that parses JSON with a lenient Gson and sends
 * calls through an optional OkHttp interceptor.
 */
package com.calberio.paperboy.network;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit2 - to makes it easy to get json from network calls!
 */
public class ApiClient {
    /**
     * Holds only the most recently built client; each getClient call replaces it.
     */
    private static Retrofit retrofit = null;
    private static boolean debugMode = false;

    public static Retrofit getClient(String baseUrl, Interceptor interceptor) {
        // Lenient parsing accepts slightly malformed JSON instead of failing.
        Gson gson = new GsonBuilder()
                .setLenient()
                .setPrettyPrinting()
                .create();
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();

        if (interceptor != null) {
            httpClient.addInterceptor(interceptor);
        }

        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(httpClient.build())
                .build();
        return retrofit;
    }

    /**
     * Sets the debug flag, then builds the same client that getClient builds.
     */
    public static Retrofit getDebugClient(String baseUrl, Interceptor interceptor) {
        debugMode = true;
        return getClient(baseUrl, interceptor);
    }
}
