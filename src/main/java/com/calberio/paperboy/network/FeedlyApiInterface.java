/*
 * Declares the Retrofit endpoints used to sign in, read the profile, manage feed subscriptions,
 * fetch stream articles, mark entries and search feeds. Each method returns a Call that the caller
 * must execute or enqueue, and calls typed ResponseBody leave reading the reply to the caller.
 */
package com.calberio.paperboy.network;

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

import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * Convenient interface to call network
 */
public interface FeedlyApiInterface {

    // OAuth portions
    @POST("/v3/auth/token")
    Call<FeedlyLoginDO> getAuthTokenFromCode(
            @Body Map<String, String> param
    );

    // OAuth portions
    @POST("/v3/auth/token")
    Call<FeedlyRefreshDO> getAuthTokenFromRefresh(
            @Body Map<String, String> params
    );

    @GET("/v3/profile")
    Call<FeedlyProfileDO> getProfile();

    // Subscription methods
    @GET("/v3/subscriptions")
    Call<List<Subscription>> getSubscriptions();

    @POST("/v3/subscriptions")
    Call<ResponseBody> subscribeFeed(@Body Subscription subscribedFeed);

    /**
     * Retrofit URL-encodes the id when it puts it into the path.
     */
    @DELETE("/v3/subscriptions/{subsId}")
    Call<ResponseBody> unsubscribeFeed(@Path("subsId")String urlSubsIdEncoded);

    // categories and streams methods
    @GET("/v3/streams/contents")
    Call<ArticleList> getArticles(@QueryMap Map<String, String> stream);

    /**
     * Three overloads share one markers endpoint, and Gson turns whichever marker object is passed
     * into the JSON body, so the body type decides what gets marked.
     */
    @POST("/v3/markers")
    Call<ResponseBody> markEntries(@Body ArticleMarkerDO articleMarkerDO);

    @POST("/v3/markers")
    Call<ResponseBody> markEntries(@Body FeedMarkerDO feedMarkerDO);

    @POST("/v3/markers")
    Call<ResponseBody> markEntries(@Body CategoryMarkerDO categoryMarkerDO);

    /**
     * The newerThan value is sent as a query parameter.
     */
    @GET("/v3/markers/reads")
    Call<SyncServerData> getReadArticle(@Query("newerThan")String newerThan);

    /**
     * Posts the list of strings as a JSON array and expects a list of metadata objects back.
     */
    @POST("/v3/feeds/.mget")
    Call<List<FeedMetaData>> getFeedMetadata(@Body List<String> feedsToLookup);

    /**
     * maxCount is sent as the count query parameter, next to the query text and locale.
     */
    @GET("/v3/search/feeds")
    Call<FeedSearchResponse> searchFeedsbyTopic(
            @Query("query")String query,
            @Query("locale")String local,
            @Query("count")int maxCount);
}
