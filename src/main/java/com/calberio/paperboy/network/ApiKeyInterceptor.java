package com.calberio.paperboy.network;

import c.aa;
import c.ac;
import c.u;

import java.io.IOException;

public class ApiKeyInterceptor implements u {

    @Override
    public ac a(u.a_2 chain) throws IOException {
        aa request = chain.a();

        aa.a_2 newBuilder = request.e();
        newBuilder.a("Content-Type", "application/json");
        // Sent together with the JSON content type on every request through this client.
        newBuilder.a("x-api-key", "YOUR_API_KEY");
        newBuilder.a(request.b(), request.d());

        return chain.a(newBuilder.a());
    }
}
