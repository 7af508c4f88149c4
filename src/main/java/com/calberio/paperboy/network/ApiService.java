package com.calberio.paperboy.network;

import c.ad;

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

import e.b.o;
import e.b.s;
import e.b.t;
import e.b.u;

import java.util.List;
import java.util.Map;

public interface ApiService {
    @e.b.f(a = "/v3/profile")
    e.b_2<FeedlyProfileDO> getProfile();

    /**
     * These three calls share one path and differ only in the body type sent.
     */
    @o(a = "/v3/markers")
    e.b_2<ad> postArticleMarkers(@e.b.a_2 ArticleMarkerDO markerDo);

    @o(a = "/v3/markers")
    e.b_2<ad> postFeedMarkers(@e.b.a_2 FeedMarkerDO markerDo);

    @o(a = "/v3/markers")
    e.b_2<ad> postCategoryMarkers(@e.b.a_2 CategoryMarkerDO markerDo);

    @o(a = "/v3/subscriptions")
    e.b_2<ad> addSubscription(@e.b.a_2 Subscription subscription);

    /**
     * The subsId path segment is filled from feedId, so pass the full subscription id.
     */
    @e.b.b_2(a = "/v3/subscriptions/{subsId}")
    e.b_2<ad> deleteSubscription(@s(a = "subsId") String feedId);

    /**
     * The count query parameter takes its value from size.
     */
    @e.b.f(a = "/v3/search/feeds")
    e.b_2<FeedSearchResponse> searchFeeds(@t(a = "query") String query,
                                          @t(a = "locale") String locale,
                                          @t(a = "count") int size);

    /**
     * The id list goes in the body, so many feeds are fetched in one call.
     */
    @o(a = "/v3/feeds/.mget")
    e.b_2<List<FeedMetaData>> getFeedMetadata(@e.b.a_2 List<String> feedIds);

    /**
     * Same path as refreshToken; the response type decides which result object is parsed.
     */
    @o(a = "/v3/auth/token")
    e.b_2<FeedlyLoginDO> login(@e.b.a_2 Map<String, String> params);

    @e.b.f(a = "/v3/subscriptions")
    e.b_2<List<Subscription>> getSubscriptions();

    /**
     * Timestamp travels as a string in newerThan, so the caller formats it.
     */
    @e.b.f(a = "/v3/markers/reads")
    e.b_2<SyncServerData> getReadMarkers(@t(a = "newerThan") String timestamp);

    @o(a = "/v3/auth/token")
    e.b_2<FeedlyRefreshDO> refreshToken(@e.b.a_2 Map<String, String> params);

    /**
     * Every map entry becomes a query parameter, so an empty map sends none.
     */
    @e.b.f(a = "/v3/streams/contents")
    e.b_2<ArticleList> getStreamContents(@u Map<String, String> options);

    @e.b.f(a = "/v3/mixes/contents")
    e.b_2<ArticleList> getMixContents(@u Map<String, String> options);
}
