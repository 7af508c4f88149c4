/*
 * Sets the Content-Type of every outgoing request to JSON, replacing any earlier value, while
 * keeping its method and body; the same header step as ApiKeyInterceptor, without the key.
 */
package com.calberio.paperboy.network;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

public class JsonContentInterceptor implements Interceptor {
    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();

        Request.Builder newBuilder = request.newBuilder();
        newBuilder.header("Content-Type", "application/json");
        newBuilder.method(request.method(), request.body());

        return chain.proceed(newBuilder.build());
    }
}
