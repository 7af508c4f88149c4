/*
 * Synchronises the local Realm store with the feed server: it pulls subscriptions and articles,
 * and it pushes locally queued read, save and subscription changes. doFullDataRefresh runs in two
 * stages. Stage one fetches the global stream and saved articles and posts
 * DATA_REFRESH_S1_COMPLETE. Stage two pages through each subscription with a progress notification
 * and posts DATA_REFRESH_S2_COMPLETE. It then pulls the server's read list, quarantines and
 * processes articles, and starts the image downloader. doUpdateServerSync merges queued ops of the
 * same type, sends each one, and deletes the stored ops only when the server accepts them. Each
 * step opens its own Realm instance and closes it before the next step.
 */
package com.calberio.paperboy.sync;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;

import com.calberio.paperboy.R;
import com.calberio.paperboy.dataobjs.ArticleMarkerDO;
import com.calberio.paperboy.dataobjs.FeedMarkerDO;
import com.calberio.paperboy.dataobjs.server.ArticleList;
import com.calberio.paperboy.dataobjs.server.CategoryMarkerDO;
import com.calberio.paperboy.dataobjs.server.Subscription;
import com.calberio.paperboy.dataobjs.server.SyncServerData;
import com.calberio.paperboy.datatypes.ArticleType;
import com.calberio.paperboy.datatypes.PaperBoyContext;
import com.calberio.paperboy.datatypes.PaperboyEnums;
import com.calberio.paperboy.debug.L;
import com.calberio.paperboy.eventbus.BusEventType;
import com.calberio.paperboy.eventbus.BusSyncEvent;
import com.calberio.paperboy.eventbus.SidebarEvent;
import com.calberio.paperboy.realm.ArticleInRealm;
import com.calberio.paperboy.realm.PendingNetworkOpInRealm;
import com.calberio.paperboy.realm.RealmUtils;
import com.calberio.paperboy.realm.SubscriptionInRealm;
import com.calberio.paperboy.service.ImageDownloaderService;
import com.calberio.paperboy.utils.APIUtils;
import com.calberio.paperboy.utils.CommonUtils;
import com.calberio.paperboy.utils.FeedlyUtils;
import com.calberio.paperboy.utils.HtmlUtils;
import com.calberio.paperboy.utils.SharedPreferenceUtils;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.ResponseBody;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FetchArticlesSyncHelper {

    /**
     * After 10 merges in a row, the next op of the same type falls to the else branch and starts a
     * new chain, so one chain folds together at most 11 ops.
     */
    public static final int MAX_CONSOLIDATION_LIMIT = 10;

    /**
     * fetchFeedArticles resets this field for each feed and fetchStreamArticles overwrites it. So
     * the count posted by postRefreshEvent is that of the last feed or stream fetched, not a sum
     * over the whole refresh.
     */
    private int articleCount = 0;
    protected final APIUtils apiUtils;
    protected final Context context;
    protected final SharedPreferenceUtils spUtils;
    // For each op that carries a merged chain, the id of the op folded into it, so the chain's
    // ops are deleted together once the server has the merged op.
    private final HashMap<String, String> foldedOps = new HashMap<>();

    public FetchArticlesSyncHelper(Context context) {
        this.context = context;
        spUtils = SharedPreferenceUtils.getInstance();
        apiUtils = new APIUtils(context);
    }

    /**
     * Merges runs of neighbouring ops that share an operation type. For example, read(a), read(b),
     * unread(c) becomes [read(b,a), unread(c)], with foldedOps mapping b's id to a's. Step by
     * step: a only becomes lastOp; b merges a's ids into its own payload and replaces it; c
     * differs, so b is added and c is added at the end. Input order is kept.
     */
    @NonNull
    private ArrayList<PendingNetworkOpInRealm> mergePendingOps(ArrayList<PendingNetworkOpInRealm> pendingNetworkOpInRealms) {
        ArrayList<PendingNetworkOpInRealm> finalList = new ArrayList<>();
        PendingNetworkOpInRealm lastOp = null;
        int consolidationCount = 0;
        for (PendingNetworkOpInRealm pendingNetworkOpInRealm : pendingNetworkOpInRealms) {
            // On the first op there is nothing to compare against, so it only becomes lastOp.
            if (lastOp != null) {
                if (lastOp.getApiOperation() == pendingNetworkOpInRealm.getApiOperation() && consolidationCount < MAX_CONSOLIDATION_LIMIT) {
                    switch (pendingNetworkOpInRealm.getApiOperation()) {
                        case PaperboyEnums.MARK_ARTICLE_AS_READ:
                        case PaperboyEnums.MARK_ARTICLE_AS_UNREAD:
                        case PaperboyEnums.MARK_ARTICLE_AS_SAVED:
                        case PaperboyEnums.MARK_ARTICLE_AS_UNSAVED:
                            ArticleMarkerDO nextEntries = pendingNetworkOpInRealm.getPayload(ArticleMarkerDO.class);
                            ArticleMarkerDO previousEntries = lastOp.getPayload(ArticleMarkerDO.class);
                            // The earlier op's ids are appended after the later op's ids. The
                            // earlier op itself is not added to finalList, so its ids travel only
                            // inside this payload.
                            nextEntries.entryIds.addAll(previousEntries.entryIds);
                            // The merged ids are written into the later op's payload. It replaces
                            // the earlier op as lastOp, so only the latest op of a merged chain
                            // reaches finalList; its callback deletes the folded ops too.
                            pendingNetworkOpInRealm.setPayload(nextEntries);
                            // Each link points back one op, so a chain of three ops is stored as
                            // 3→2 and 2→1. The callback follows these links to delete every op in
                            // the chain.
                            foldedOps.put(pendingNetworkOpInRealm.getId(), lastOp.getId());
                            consolidationCount++;
                            break;

                        case PaperboyEnums.MARK_FEED_AS_READ:
                        // Ops 4 to 7 are never merged. The previous op is kept as it is.
                        case PaperboyEnums.MARK_CATEGORY_AS_READ:
                        case PaperboyEnums.SUBSCRIPTION_UPDATE:
                        case PaperboyEnums.SUBSCRIPTION_DELETE:
                            finalList.add(lastOp);
                            break;
                    }
                } else {
                    // The type changed or the merge limit was reached: the pending op is emitted
                    // as is, and the count restarts for the new run.
                    finalList.add(lastOp);
                    consolidationCount = 0;
                }
            }

            lastOp = pendingNetworkOpInRealm;
        }

        // Add the last remaining one to the list
        finalList.add(lastOp);

        // With an empty input, lastOp is still null when it is added, so the list holds one null
        // entry. doUpdateServerSync skips null entries for this reason.
        return finalList;
    }

    /**
     * The stored ops under pendingOpIds are deleted only from onResponse, on a success status.
     * After a network failure or an error status they stay in Realm and are sent again on the next
     * server sync.
     */
    @NonNull
    private Callback<ResponseBody> createRemovePendingOpsCallback(final String pendingOpIds) {
        // The callback reads foldedOps when the response arrives, not when it is created, so the
        // links written by mergePendingOps before sending must still be present then.
        return new Callback<okhttp3.ResponseBody>() {
            @Override
            public void onFailure(Call<okhttp3.ResponseBody> call, Throwable t) {
                L.i("Mark as read api failed !!");
            }

            @Override
            public void onResponse(Call<okhttp3.ResponseBody> call, Response<okhttp3.ResponseBody> response) {
                // On an error status nothing is removed, so the merged chain is rebuilt and sent
                // again on the next run.
                if (!response.isSuccessful()) return;
                // The callback opens its own Realm instance because doUpdateServerSync has already
                // closed its own after dispatching the calls.
                RealmUtils realmUtils = new RealmUtils(Realm.getDefaultInstance());
                // Deletes the sent op first, then each op folded into it, ending when foldedOps
                // has no entry for the current id.
                for (String id = pendingOpIds; id != null; id = foldedOps.get(id))
                    realmUtils.removePendingOps(id);
                realmUtils.closeRealm();
            }
        };
    }

    private void postSyncStart() {
        L.i("STARTING SYNC SERVICE");
        PaperBoyContext.getEventBus().post(new BusSyncEvent(BusEventType.ARTICLE_SYNC_START));
    }

    /**
     * Posts the stage event carrying the current articleCount, then always asks the sidebar to
     * reload so its counts match the new data.
     */
    private void postRefreshEvent(BusEventType eventType) {
        BusSyncEvent stageSyncEvent = new BusSyncEvent(eventType);
        stageSyncEvent.setCount(articleCount);
        PaperBoyContext.getEventBus().post(stageSyncEvent);

        SidebarEvent sidebarEvent = new SidebarEvent(BusEventType.RELOAD_SIDEBAR);
        PaperBoyContext.getEventBus().post(sidebarEvent);
    }

    /**
     * Finishes articles stored by the fetch steps. For each article it extracts an image if none
     * is set, records a video link, and replaces the content with cleaned HTML. All articles are
     * updated inside one transaction, committed at the end.
     */
    private void processUnprocessedArticles() {
        // Iterate through unprocessed articles and process it
        HtmlUtils htmlUtils = new HtmlUtils();
        RealmUtils realmUtils = new RealmUtils(Realm.getDefaultInstance());
        RealmResults<ArticleInRealm> allUnprocessedArticles = realmUtils.getUnprocessedArticles();
        realmUtils.beginTransaction();
        for (ArticleInRealm articleInRealm : allUnprocessedArticles) {
            // Get the image src
            Document html = Jsoup.parse(articleInRealm.getContent());
            // An image link the server already supplied is kept. Only articles without one get the
            // first image found in the parsed content.
            if (TextUtils.isEmpty(articleInRealm.getImageLink()))
                articleInRealm.setImageLink(htmlUtils.getImage(html));
            articleInRealm.setMediaLink(htmlUtils.getVideo(html));

            // Set the final html
            String finalHtml = htmlUtils.cleanArticleHtml(articleInRealm.getImageLink(), html);
            // The image is resolved before cleaning because cleanArticleHtml is given the image
            // link along with the parsed document.
            articleInRealm.setContent(finalHtml);
            // Marks the article as done so a later pass does not parse and clean the already
            // rewritten content again.
            articleInRealm.setProcessed(true);
        }
        realmUtils.commitTransaction();
        realmUtils.closeRealm();
    }

    /**
     * Pages through one feed since its stored sync time. The first request has an empty
     * continuation, and each later request passes the continuation from the previous page. Paging
     * stops on a null page or an empty continuation.
     */
    private void fetchFeedArticles(String streamId) throws IOException {
        articleCount = 0;
        ArticleList mainPage;
        String continuationString = "";
        RealmUtils realmUtils = new RealmUtils(Realm.getDefaultInstance());
        // Read once, so updating the last sync time after a page does not empty the next pages.
        long lastSyncTime = realmUtils.getLastSyncTime(streamId);
        do {
            mainPage = apiUtils.getArticlesSync(streamId, lastSyncTime, continuationString);
            if (mainPage == null) break;
            int size = realmUtils.persistArticles(mainPage);
            // The sync time moves only when a page stored at least one article, so an empty fetch
            // leaves the next sync's start point unchanged.
            if (size > 0) realmUtils.updateLastSyncTime(streamId);
            articleCount += size;
            // A null or empty continuation means this was the last page and ends the loop.
            continuationString = mainPage.getContinuation();
        } while (!TextUtils.isEmpty(continuationString));
        L.i("PERSISTED " + articleCount + " ARTICLES FOR " + streamId);
        realmUtils.closeRealm();
    }

    /**
     * Shows notification 1001 with a progress bar while each subscription is paged in turn. The
     * same id is reused so each update replaces the previous one, and the notification is
     * cancelled after the last feed.
     */
    private void fetchSubscriptionArticles(ArrayList<Subscription> subsList) throws IOException {
        int subscriptionCount = subsList.size();
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                .setContentTitle("Fetching additional articles [" + 0 + "/" + subscriptionCount + "]...")
                .setContentText(context.getString(R.string.takes_time))
                .setSmallIcon(R.mipmap.ic_notification_articles)
                .setColor(context.getResources().getColor(R.color.teal_blue))
                .setProgress(subscriptionCount, 0, false);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        notificationManager.notify(1001, notificationBuilder.getNotification());

        int i = 0;
        for (Subscription subscription : subsList) {
            L.i("Fetch started for " + subscription.getTitle());
            // i++ runs after the title is built, so the title lags the bar by one. With 3 feeds,
            // the first pass shows "[0/3]" with the bar at 1 of 3.
            notificationBuilder.setContentTitle("Fetching additional articles [" + (i++) + "/" + subscriptionCount + "]...");
            notificationBuilder.setProgress(subscriptionCount, i, false);
            notificationManager.notify(1001, notificationBuilder.getNotification());
            // The feed id is used as the stream id. For logged-out users, fetchSubscriptions fills
            // it from the stored subscription's id.
            fetchFeedArticles(subscription.getFeedId());
        }
        notificationManager.cancel(1001);
    }

    private void finishSyncService() {
        CommonUtils.updateAppWidgets(context);
        // Stores the finish time as milliseconds since the epoch, written as a string because the
        // preference is string-typed.
        spUtils.putSPString(R.string.pref_last_sync, Long.toString(System.currentTimeMillis()));

        // Start the image download service
        Intent intent = new Intent(context, ImageDownloaderService.class);
        PaperBoyContext.getContext().startService(intent);
        L.i("STOPPING SYNC SERVICE");
    }

    /**
     * Fetches one page only, with no continuation, from the stream's last sync time. It then posts
     * a progress event tagged UNREAD with the number stored.
     */
    private void fetchStreamArticles(String streamId) throws IOException {

        RealmUtils realmUtils = new RealmUtils(Realm.getDefaultInstance());
        ArticleList mainPage = apiUtils.getArticlesSync(streamId, realmUtils.getLastSyncTime(streamId));
        int feedCount = realmUtils.persistArticles(mainPage);
        // Overwrites articleCount instead of adding to it, so callers that loop over several
        // streams end with only the last stream's count.
        articleCount = feedCount;
        if (articleCount > 0) realmUtils.updateLastSyncTime(streamId);
        realmUtils.closeRealm();
        BusSyncEvent stageSyncEvent = new BusSyncEvent(BusEventType.ARTICLE_SYNC_PROGRESS);
        stageSyncEvent.setArticleType(ArticleType.UNREAD);
        stageSyncEvent.setCount(feedCount);
        PaperBoyContext.getEventBus().post(stageSyncEvent);
        L.i("PERSISTED " + feedCount + " ARTICLES FOR " + streamId);
    }

    private void purgeOldArticles() {
        RealmUtils realmUtils = new RealmUtils(Realm.getDefaultInstance());
        // The purge duration is kept as a string preference and parsed here, with a default taken
        // from resources. The local articleCount shadows the field, so the purge count never
        // reaches postRefreshEvent.
        int articleCount = realmUtils.purgeData(Integer.parseInt(spUtils.getSPString(R.string.pref_purge_duration, context.getString(R.string.purgeDurationDefault))));
        realmUtils.closeRealm();
        L.i("PURGING " + articleCount + " ARTICLES");
    }

    /**
     * Returns the subscriptions for stage two. Logged-in users get them from the server, and the
     * stored subscription table is replaced with them. Otherwise the list is rebuilt from Realm,
     * carrying only the title and the id as feed id.
     */
    private ArrayList<Subscription> fetchSubscriptions() throws IOException {
        ArrayList<Subscription> subsList;
        if (PaperBoyContext.isLoggedInUser()) {
            subsList = apiUtils.getSubscriptions();
            RealmUtils realmUtils = new RealmUtils(Realm.getDefaultInstance());
            if (subsList.size() >= 0) {
                // Existing subscriptions are deleted before the new ones are persisted, so feeds
                // removed on the server disappear locally.
                realmUtils.deleteFromRealm(PaperboyEnums.REALM_SUBSCRIPTION);
                realmUtils.persistSubs(subsList);
            }
            realmUtils.closeRealm();
            L.i("Persisted subscriptions [" + subsList.size() + "]");
            PaperBoyContext.getEventBus().post(new BusSyncEvent(BusEventType.DATA_REFRESH_PROGRESS));
        } else {
            subsList = new ArrayList<Subscription>();
            RealmUtils realmUtils = new RealmUtils(Realm.getDefaultInstance());
            RealmResults<SubscriptionInRealm> subscriptions = realmUtils.getSubscriptions();
            for (SubscriptionInRealm subscription : subscriptions) {
                Subscription newSubscription = new Subscription();
                newSubscription.setTitle(subscription.getTitle());
                newSubscription.setFeedId(subscription.getId());
                subsList.add(newSubscription);
            }
            realmUtils.closeRealm();
        }

        return subsList;
    }

    /**
     * Runs only for logged-in users. Any exception is logged and swallowed so a failure here does
     * not abort the full refresh; the finally block closes Realm either way.
     */
    private void fetchSavedArticles() {
        if (PaperBoyContext.isLoggedInUser()) {
            String streamId;
            FeedlyUtils feedlyUtils = new FeedlyUtils(context);
            RealmUtils realmUtils = new RealmUtils(Realm.getDefaultInstance());
            try {
                streamId = feedlyUtils.getSavedForLaterId();
                ArticleList savedFeed = apiUtils.getArticlesSync(streamId, realmUtils.getLastSyncTime(streamId));
                int size = realmUtils.persistSavedArticles(savedFeed);
                L.i(size + " SAVED ARTICLES ");
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                realmUtils.closeRealm();
            }
        }
    }

    private void fetchGlobalAllArticles() throws IOException {
        FeedlyUtils feedlyUtils = new FeedlyUtils(context);
        String streamId = feedlyUtils.getGlobalAllId();
        fetchStreamArticles(streamId);
    }

    /**
     * Refreshes each subscription stored under the given category with one page each. It then
     * quarantines, purges and processes articles. Errors are swallowed, and the finally block
     * always posts DATA_REFRESH_S2_COMPLETE so the UI can stop its refresh state.
     */
    public void doCategoryArticleRefresh(String streamId) {
        try {
            // Pull all feed articles
            RealmUtils realmUtils = new RealmUtils(Realm.getDefaultInstance());
            RealmResults<SubscriptionInRealm> subscriptionsInCategory = realmUtils.getSubscriptionsinCategory(streamId);

            for (SubscriptionInRealm subscription : subscriptionsInCategory) {
                fetchStreamArticles(subscription.getId());
            }
            realmUtils.closeRealm();
            // Quarantine runs before the purge, the same order doSubscriptionArticleRefresh uses.
            quarantineArticles();

            // Teardown of the sync
            purgeOldArticles();

            // Process all unprocessed articles
            processUnprocessedArticles();
        } catch (Exception e) {
            // Do nothing, let it go
        } finally {
            // Send event to be broadcast when done with refresh
            postRefreshEvent(BusEventType.DATA_REFRESH_S2_COMPLETE);
        }
    }

    /**
     * The order matters. Subscriptions are fetched first because stage two iterates over them.
     * Stage one posts its completion event early so the UI can show the global stream before the
     * slower per-feed paging. Processing runs after every fetch so all new articles are cleaned in
     * one pass.
     */
    public void doFullDataRefresh() {
        try {
            // Post start refresh event
            postSyncStart();

            // Persist subscriptions
            ArrayList<Subscription> subsList = fetchSubscriptions();

            // Start stage 1
            L.i("STARTING STAGE 1 SYNC");

            // Stage one uses the single-page fetch of the global stream. The per-feed paging waits
            // for stage two.
            fetchGlobalAllArticles();

            fetchSavedArticles();

            // Purge old data
            purgeOldArticles();

            // Stage 1 complete. Post event
            postRefreshEvent(BusEventType.DATA_REFRESH_S1_COMPLETE);

            // Exit stage 1
            L.i("STOPPING STAGE 1 SYNC");

            // Start stage 2
            L.i("STARTING STAGE 2 SYNC");

            // Iterate through remaining feeds and pull articles
            fetchSubscriptionArticles(subsList);

            // Teardown stage 2
            purgeOldArticles();

            // Stage 2 complete. Post event
            postRefreshEvent(BusEventType.DATA_REFRESH_S2_COMPLETE);

            // Exit stage 2
            L.i("STOPPING STAGE 2 SYNC");

            // Common teardown
            updateReadListFromServer();
            // Quarantine runs after the server read list is applied.
            quarantineArticles();
            PaperBoyContext.getEventBus().post(new SidebarEvent(BusEventType.RELOAD_SIDEBAR));

            // Process all unprocessed articles
            processUnprocessedArticles();

            // Service teardown
            finishSyncService();

            L.i("TEARDOWN COMPLETED");
        } catch (Exception e) {
            e.printStackTrace();
            L.i("EXCEPTION IN DO FULL DATA REFRESH - " + e.getMessage());
            // Finish up the sync by posting the stage 2 completed event
            BusSyncEvent eventSyncEvent = new BusSyncEvent(BusEventType.DATA_REFRESH_S2_COMPLETE);
            // A count of -1 tells listeners the refresh ended in an exception rather than
            // finishing normally.
            eventSyncEvent.setCount(-1);
            PaperBoyContext.getEventBus().post(eventSyncEvent);
        }
    }

    public void doSubscriptionArticleRefresh(String streamId) {
        try {
            // Pull all feed articles
            fetchStreamArticles(streamId);

            // Quarantine older articles
            quarantineArticles();

            // Teardown of the sync
            purgeOldArticles();

            // Process all unprocessed articles
            processUnprocessedArticles();
        } catch (Exception e) {
            // Do nothing, let it go
        } finally {
            // Send event to be broadcast when done with refresh
            postRefreshEvent(BusEventType.DATA_REFRESH_S2_COMPLETE);
        }
    }

    /**
     * Logged-out users have no server to update, so their queued ops are discarded. Otherwise each
     * merged op is sent asynchronously with a callback that deletes its stored ops on success.
     */
    public void doUpdateServerSync() {
        L.i("STARTING UPDATE SERVER SYNC");
        RealmUtils realmUtils = new RealmUtils(Realm.getDefaultInstance());
        if (PaperBoyContext.isLoggedInUser()) {
            ArrayList<PendingNetworkOpInRealm> pendingOps = mergePendingOps(realmUtils.getPendingOps());
            for (PendingNetworkOpInRealm pendingOp : pendingOps) {
                // mergePendingOps returns a single null entry when no ops are queued.
                if (pendingOp == null)
                    continue;
                switch (pendingOp.getApiOperation()) {
                    case PaperboyEnums.MARK_ARTICLE_AS_READ:
                    case PaperboyEnums.MARK_ARTICLE_AS_UNREAD:
                    case PaperboyEnums.MARK_ARTICLE_AS_SAVED:
                    case PaperboyEnums.MARK_ARTICLE_AS_UNSAVED:
                        ArticleMarkerDO articleMarker = pendingOp.getPayload(ArticleMarkerDO.class);
                        // Only the id of the op that carries the merged payload is passed; the
                        // callback finds the folded ops through foldedOps.
                        apiUtils.markArticleEntries(articleMarker, createRemovePendingOpsCallback(pendingOp.getId()));
                        break;

                    case PaperboyEnums.MARK_FEED_AS_READ:
                        FeedMarkerDO feedMarker = pendingOp.getPayload(FeedMarkerDO.class);
                        apiUtils.markFeedEntries(feedMarker, createRemovePendingOpsCallback(pendingOp.getId()));
                        break;

                    case PaperboyEnums.MARK_CATEGORY_AS_READ:
                        CategoryMarkerDO categoryMarker = pendingOp.getPayload(CategoryMarkerDO.class);
                        apiUtils.markCategoryEntries(categoryMarker, createRemovePendingOpsCallback(pendingOp.getId()));
                        break;

                    case PaperboyEnums.SUBSCRIPTION_UPDATE:
                        Subscription subscription = pendingOp.getPayload(Subscription.class);
                        apiUtils.updateFeed(subscription, createRemovePendingOpsCallback(pendingOp.getId()));
                        break;

                    case PaperboyEnums.SUBSCRIPTION_DELETE:
                        String feedId = pendingOp.getPayload(String.class);
                        apiUtils.unSubscribe(feedId, createRemovePendingOpsCallback(pendingOp.getId()));
                        break;
                }
            }
            realmUtils.closeRealm();
        } else {
            realmUtils.removeAllPendingOps();
            realmUtils.closeRealm();
        }
    }

    public void quarantineArticles() {
        RealmUtils realmUtils = new RealmUtils(Realm.getDefaultInstance());
        realmUtils.quarantineArticles();
        realmUtils.closeRealm();
    }

    /**
     * Pulls read state changed on the server since the last sync time stored for the read stream
     * id. A null response leaves local read state as it is.
     */
    public void updateReadListFromServer() throws IOException {
        if (PaperBoyContext.isLoggedInUser()) {
            FeedlyUtils feedlyUtils = new FeedlyUtils(context);
            RealmUtils realmUtils = new RealmUtils(Realm.getDefaultInstance());


            long readIdLastSyncDate = realmUtils.getLastSyncTime(feedlyUtils.getReadId());
            SyncServerData syncServerData = apiUtils.getReadArticlesFromServer(readIdLastSyncDate);
            if (syncServerData != null)
                realmUtils.updateReadListFromServer(syncServerData);

            realmUtils.closeRealm();
        }
    }
}
