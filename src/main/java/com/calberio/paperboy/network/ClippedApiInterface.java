package com.calberio.paperboy.network;

import com.calberio.paperboy.dataobjs.server.ClippedResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Network connection for us to call clipped api
 */
public interface ClippedApiInterface {
    /**
     * Sends the article address as the url query parameter and returns a ClippedResponse.
     */
    @GET("/algorithm/clippedapi.php")
    Call<ClippedResponse> getClippedArticle(
            @Query("url") String articleUrl);
}
