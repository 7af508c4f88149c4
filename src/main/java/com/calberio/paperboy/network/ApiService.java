/*
 * Describes a Retrofit REST API for a profile, subscriptions, read markers, feed search and
 * metadata, article streams and mixes, and token login and refresh; each method returns a Call
 * that does nothing until executed or enqueued, and bodies are serialized by the converter the
 * Retrofit instance carries.
 */
package com.calberio.paperboy.network;

import okhttp3.ResponseBody;

import com.calberio.paperboy.dataobjs.ArticleMarkerDO;
import com.calberio.paperboy.dataobjs.FeedMarkerDO;
import com.calberio.paperboy.dataobjs.FeedlyLoginDO;
import com.calberio.paperboy.dataobjs.FeedlyProfileDO;
import com.calberio.paperboy.dataobjs.FeedlyRefreshDO;
import com.calberio.paperboy.dataobjs.server.ArticleList;
import com.calberio.paperboy.dataobjs.server.CategoryMarkerDO;
import com.calberio.paperboy.dataobjs.server.FeedMetaData;
import com.calberio.paperboy.dataobjs.server.FeedSearchResponse;
import com.calberio.paperboy.dataobjs.server.Subscription;
import com.calberio.paperboy.dataobjs.server.SyncServerData;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

import java.util.List;
import java.util.Map;

public interface ApiService {
    /**
     * Leading slashes make every path resolve from the host root, dropping any path part of the
     * base URL.
     */
    @GET("/v3/profile")
    Call<FeedlyProfileDO> getProfile();

    /**
     * The three marker posts share one endpoint and differ only in the body type sent.
     */
    @POST("/v3/markers")
    Call<ResponseBody> postArticleMarkers(@Body ArticleMarkerDO markerDo);

    @POST("/v3/markers")
    Call<ResponseBody> postFeedMarkers(@Body FeedMarkerDO markerDo);

    @POST("/v3/markers")
    Call<ResponseBody> postCategoryMarkers(@Body CategoryMarkerDO markerDo);

    @POST("/v3/subscriptions")
    Call<ResponseBody> addSubscription(@Body Subscription subscription);

    /**
     * The feed id is filled into the path segment, URL-encoded by Retrofit.
     */
    @DELETE("/v3/subscriptions/{subsId}")
    Call<ResponseBody> deleteSubscription(@Path("subsId") String feedId);

    @GET("/v3/search/feeds")
    Call<FeedSearchResponse> searchFeeds(@Query("query") String query,
                                         @Query("locale") String locale,
                                         @Query("count") int size);

    @POST("/v3/feeds/.mget")
    Call<List<FeedMetaData>> getFeedMetadata(@Body List<String> feedIds);

    /**
     * Login and refreshToken post to the same endpoint; only the response type they parse differs.
     */
    @POST("/v3/auth/token")
    Call<FeedlyLoginDO> login(@Body Map<String, String> params);

    @GET("/v3/subscriptions")
    Call<List<Subscription>> getSubscriptions();

    @GET("/v3/markers/reads")
    Call<SyncServerData> getReadMarkers(@Query("newerThan") String timestamp);

    @POST("/v3/auth/token")
    Call<FeedlyRefreshDO> refreshToken(@Body Map<String, String> params);

    /**
     * Each map entry becomes one query parameter on the request.
     */
    @GET("/v3/streams/contents")
    Call<ArticleList> getStreamContents(@QueryMap Map<String, String> options);

    @GET("/v3/mixes/contents")
    Call<ArticleList> getMixContents(@QueryMap Map<String, String> options);
}
