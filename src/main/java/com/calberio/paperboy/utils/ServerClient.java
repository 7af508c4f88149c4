/*
 * Wraps Retrofit services for the app's servers. The Feedly service is built once in the
 * constructor with an AuthInterceptor, so a later change to pref_feedly_url needs a new
 * ServerClient. The Mercury and Translate services are rebuilt on every call and so always use the
 * current setting. Queued methods hand their result to the callback. The fetch and parseArticle
 * methods block until the answer arrives, so they belong off the main thread, and they throw
 * IOException when the request itself fails.
 */
package com.calberio.paperboy.utils;

import android.content.Context;

import com.calberio.paperboy.R;
import com.calberio.paperboy.dataobjs.ArticleMarkerDO;
import com.calberio.paperboy.dataobjs.FeedMarkerDO;
import com.calberio.paperboy.dataobjs.FeedlyLoginDO;
import com.calberio.paperboy.dataobjs.FeedlyProfileDO;
import com.calberio.paperboy.dataobjs.FeedlyRefreshDO;
import com.calberio.paperboy.dataobjs.TextToTranslate;
import com.calberio.paperboy.dataobjs.TranslatedText;
import com.calberio.paperboy.dataobjs.server.ArticleList;
import com.calberio.paperboy.dataobjs.server.CategoryMarkerDO;
import com.calberio.paperboy.dataobjs.server.FeedMetaData;
import com.calberio.paperboy.dataobjs.server.FeedSearchResponse;
import com.calberio.paperboy.dataobjs.server.MercuryResponse;
import com.calberio.paperboy.dataobjs.server.Subscription;
import com.calberio.paperboy.dataobjs.server.SyncServerData;
import com.calberio.paperboy.datatypes.PaperBoyConstants;
import com.calberio.paperboy.network.ApiKeyInterceptor;
import com.calberio.paperboy.network.ApiService;
import com.calberio.paperboy.network.AuthInterceptor;
import com.calberio.paperboy.network.JsonContentInterceptor;
import com.calberio.paperboy.network.MercuryService;
import com.calberio.paperboy.network.NoOpCallback;
import com.calberio.paperboy.network.RetrofitClient;
import com.calberio.paperboy.network.TranslateService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Callback;

/**
 * The app's calls to the Feedly, Mercury and Translate servers. The base URLs are settings
 * (pref_feedly_url, pref_mercury_url, pref_translate_url) that default to the constants. The
 * fetch methods run on the calling thread; the others are queued with their callback.
 */
public class ServerClient {
    /**
     * Kept as text because every stream option travels in a String-to-String map.
     */
    private static final String PAGE_SIZE = "100";

    private final Preferences preferences;
    private final ApiService apiService;

    public ServerClient(Context context) {
        preferences = Preferences.getInstance();
        apiService = RetrofitClient.createRetrofit(preferences.getString(R.string.pref_feedly_url, PaperBoyConstants.FEEDLY_PROD_BASE_URL), new AuthInterceptor())
                .create(ApiService.class);
    }

    public void login(Map<String, String> params, Callback<FeedlyLoginDO> callback) {
        apiService.login(params).enqueue(callback);
    }

    public void fetchProfile(Callback<FeedlyProfileDO> callback) {
        apiService.getProfile().enqueue(callback);
    }

    /**
     * Exchanges the stored refresh token for a new access token.
     */
    public void refreshToken(Callback<FeedlyRefreshDO> callback) {
        Map<String, String> params = new HashMap<>();
        // The stored refresh token is read at call time, so a token saved just before this call is
        // the one sent.
        params.put("refresh_token", preferences.getString(R.string.pref_refresh_token, ""));
        params.put("grant_type", "refresh_token");
        apiService.refreshToken(params).enqueue(callback);
    }

    public void fetchFeedMetadata(List<String> feedIds, Callback<List<FeedMetaData>> callback) {
        apiService.getFeedMetadata(feedIds).enqueue(callback);
    }

    public void markArticles(ArticleMarkerDO marker, Callback<ResponseBody> callback) {
        apiService.postArticleMarkers(marker).enqueue(callback);
    }

    public void markFeeds(FeedMarkerDO marker, Callback<ResponseBody> callback) {
        apiService.postFeedMarkers(marker).enqueue(callback);
    }

    public void markCategories(CategoryMarkerDO marker, Callback<ResponseBody> callback) {
        apiService.postCategoryMarkers(marker).enqueue(callback);
    }

    public void subscribe(Subscription subscription) {
        // Passes a NoOpCallback, so this overload gives the caller no result; the one-argument
        // unsubscribe works the same way.
        subscribe(subscription, new NoOpCallback<>());
    }

    public void subscribe(Subscription subscription, Callback<ResponseBody> callback) {
        apiService.addSubscription(subscription).enqueue(callback);
    }

    public void unsubscribe(String feedId) {
        unsubscribe(feedId, new NoOpCallback<>());
    }

    public void unsubscribe(String feedId, Callback<ResponseBody> callback) {
        apiService.deleteSubscription(feedId).enqueue(callback);
    }

    public void searchFeeds(String query, String locale, int count, Callback<FeedSearchResponse> callback) {
        apiService.searchFeeds(query, locale, count).enqueue(callback);
    }

    /**
     * Read markers newer than the given time; null when the server answers with an error.
     */
    public SyncServerData fetchSyncData(long newerThan) throws IOException {
        // The time goes out as the long's decimal text; callers must check the result for null
        // before using it.
        return apiService.getReadMarkers(Long.toString(newerThan)).execute().body();
    }

    /**
     * An error answer gives an empty list.
     */
    public ArrayList<Subscription> fetchSubscriptions() throws IOException {
        ArrayList<Subscription> subscriptions = new ArrayList<>();
        // body() is null on an error answer; copying into a fresh ArrayList keeps the return value
        // non-null and mutable either way.
        List<Subscription> body = apiService.getSubscriptions().execute().body();
        if (body != null) subscriptions.addAll(body);
        return subscriptions;
    }

    /**
     * The stream's unread articles newer than the given time, one page.
     */
    public ArticleList fetchArticles(String streamId, long newerThan) throws IOException {
        Map<String, String> options = streamOptions(streamId, newerThan);
        // Only this call adds unreadOnly; the paged and recent fetches send the shared options
        // without it.
        options.put("unreadOnly", "true");
        return apiService.getStreamContents(options).execute().body();
    }

    /**
     * One page of all the stream's articles newer than the given time; an empty continuation
     * gives the first page.
     */
    public ArticleList fetchArticlesPage(String streamId, long newerThan, String continuation) throws IOException {
        Map<String, String> options = streamOptions(streamId, newerThan);
        // continuation must not be null, or isEmpty throws. Passing getContinuation() from the
        // previous ArticleList fetches the page after it.
        if (!continuation.isEmpty()) options.put("continuation", continuation);
        return apiService.getStreamContents(options).execute().body();
    }

    /**
     * The most engaging recent articles of a stream (a topic), newer than the given time.
     */
    public ArticleList fetchRecentArticles(String streamId, long newerThan) throws IOException {
        // Calls the mix endpoint instead of stream contents, with the same streamId, count and
        // newerThan options.
        return apiService.getMixContents(streamOptions(streamId, newerThan)).execute().body();
    }

    private Map<String, String> streamOptions(String streamId, long newerThan) {
        // A new map on each call, so callers can add their own keys without affecting other
        // requests.
        Map<String, String> options = new HashMap<>();
        options.put("streamId", streamId);
        options.put("count", PAGE_SIZE);
        options.put("newerThan", Long.toString(newerThan));
        return options;
    }

    public MercuryResponse parseArticle(String url) throws IOException {
        // The blocking twin of parseArticleAsync; both build a fresh MercuryService, so each call
        // reads the current pref_mercury_url.
        return mercuryService().parseArticle(url).execute().body();
    }

    public void parseArticleAsync(String url, Callback<MercuryResponse> callback) {
        mercuryService().parseArticle(url).enqueue(callback);
    }

    /**
     * The code holds no Translate key, so none is sent.
     */
    public void translateText(TextToTranslate text, Callback<TranslatedText> callback) {
        // Builds a new Retrofit client with a JsonContentInterceptor on every call, reading the
        // base URL setting each time.
        RetrofitClient.createRetrofit(preferences.getString(R.string.pref_translate_url, PaperBoyConstants.GTRANSLATE_BASE_URL), new JsonContentInterceptor())
                .create(TranslateService.class)
                .translate(null, text)
                .enqueue(callback);
    }

    private MercuryService mercuryService() {
        // Built on every call with an ApiKeyInterceptor; nothing is cached between calls.
        return RetrofitClient.createRetrofit(preferences.getString(R.string.pref_mercury_url, PaperBoyConstants.MERCURY_BASE_URL), new ApiKeyInterceptor())
                .create(MercuryService.class);
    }
}
