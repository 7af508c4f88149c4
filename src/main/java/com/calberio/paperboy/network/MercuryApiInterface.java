package com.calberio.paperboy.network;

import com.calberio.paperboy.dataobjs.server.MercuryResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Network connection for us to call mercury api
 */
public interface MercuryApiInterface {
    /**
     * Sends the article address as the url query parameter and returns the parsed article.
     */
    @GET("/parser")
    Call<MercuryResponse> getCleanedArticle(
            @Query("url") String articleUrl);
}
