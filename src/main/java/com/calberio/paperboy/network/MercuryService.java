/*
 * Asks a parsing endpoint to parse the article at a URL, passed as a query parameter.
 */
package com.calberio.paperboy.network;

import com.calberio.paperboy.dataobjs.server.MercuryResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface MercuryService {
    @GET("/parser")
    Call<MercuryResponse> parseArticle(@Query("url") String url);
}
