package com.calberio.paperboy.network;

import c.u;
import c.x;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import e.m;

public class RetrofitClient {

    private static boolean initialized;

    /**
     * A null interceptor is allowed and simply adds none to the client.
     */
    public static m createRetrofit(String baseUrl, u interceptor) {
        // Lenient parsing tolerates loosely formed JSON; pretty printing only affects serialized
        // output.
        Gson gson = new GsonBuilder().setLenient().setPrettyPrinting().create();

        x.a_2 clientBuilder = new x.a_2();
        if (interceptor != null) {
            clientBuilder.a(interceptor);
        }

        return new m.a_2()
                .a(baseUrl)
                .a(e.a.a.a_2.a(gson))
                .a(clientBuilder.a())
                .a();
    }
}
