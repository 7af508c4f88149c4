package com.calberio.paperboy.network;

import c.aa;
import c.ac;
import c.u;

import java.io.IOException;

public class JsonContentInterceptor implements u {
    @Override
    public ac a(u.a_2 chain) throws IOException {
        aa request = chain.a();

        aa.a_2 newBuilder = request.e();
        // Applied to every request through this client, including those without a body.
        newBuilder.a("Content-Type", "application/json");
        newBuilder.a(request.b(), request.d());

        return chain.a(newBuilder.a());
    }
}
