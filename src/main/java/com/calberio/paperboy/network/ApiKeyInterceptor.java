/*
 * Adds a JSON content type and an API key header to every outgoing request, keeping its method and
 * body.
 */
package com.calberio.paperboy.network;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

public class ApiKeyInterceptor implements Interceptor {

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();

        Request.Builder newBuilder = request.newBuilder();
        newBuilder.header("Content-Type", "application/json");
        newBuilder.header("x-api-key", "YOUR_API_KEY");
        // Rebuilding with the same method and body leaves the request unchanged apart from the
        // headers.
        newBuilder.method(request.method(), request.body());

        return chain.proceed(newBuilder.build());
    }
}
