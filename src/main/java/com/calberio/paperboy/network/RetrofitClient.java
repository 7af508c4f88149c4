/*
 * Builds a Retrofit instance for a base URL, with Gson conversion and an optional OkHttp
 * interceptor; each call makes a new client.
 */
package com.calberio.paperboy.network;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClient {

    private static boolean initialized;

    public static Retrofit createRetrofit(String baseUrl, Interceptor interceptor) {
        // Lenient parsing accepts slightly malformed JSON; pretty printing only changes how
        // request bodies are laid out.
        Gson gson = new GsonBuilder().setLenient().setPrettyPrinting().create();

        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        if (interceptor != null) {
            clientBuilder.addInterceptor(interceptor);
        }

        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(clientBuilder.build())
                .build();
    }
}
