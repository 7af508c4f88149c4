/*
 * Moves data between the local Realm store and the feed server. pushPendingOperations sends queued
 * user actions, merging runs of article markers first. runFullRefresh and the per-stream
 * syncTopic, syncFeed and syncCategory pull articles, store them, purge old ones, apply server
 * read state and post progress events on the event bus. Each step opens its own RealmDataStore on
 * the default Realm and closes it before returning, so steps share state only through the store
 * and the fields persistedCount, readsSince and foldedOps. readsSince is lowered by the steps that
 * store articles and read by syncServerData, so syncServerData must run after them.
 */
package com.calberio.paperboy.sync;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;

import com.calberio.paperboy.R;
import com.calberio.paperboy.datatypes.ArticleType;
import com.calberio.paperboy.datatypes.PaperBoyContext;
import com.calberio.paperboy.datatypes.PaperboyEnums;
import com.calberio.paperboy.events.ArticleEvent;
import com.calberio.paperboy.events.EventType;
import com.calberio.paperboy.events.ValueEvent;
import com.calberio.paperboy.dataobjs.ArticleMarkerDO;
import com.calberio.paperboy.dataobjs.FeedMarkerDO;
import com.calberio.paperboy.dataobjs.server.Article;
import com.calberio.paperboy.dataobjs.server.ArticleList;
import com.calberio.paperboy.dataobjs.server.CategoryMarkerDO;
import com.calberio.paperboy.dataobjs.server.Subscription;
import com.calberio.paperboy.dataobjs.server.SyncServerData;
import com.calberio.paperboy.logging.AppLogger;
import com.calberio.paperboy.realm.ArticleInRealm;
import com.calberio.paperboy.realm.PendingNetworkOpInRealm;
import com.calberio.paperboy.realm.RealmDataStore;
import com.calberio.paperboy.realm.SubscriptionInRealm;
import com.calberio.paperboy.service.FetchFullArticleService;
import com.calberio.paperboy.service.ImageDownloaderService;
import com.calberio.paperboy.utils.CommonUtils;
import com.calberio.paperboy.utils.FeedlyCategories;
import com.calberio.paperboy.utils.HtmlUtils;
import com.calberio.paperboy.utils.NotificationHelper;
import com.calberio.paperboy.utils.Preferences;
import com.calberio.paperboy.utils.ServerClient;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import jonathanfinerty.once.Once;

import okhttp3.ResponseBody;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ServerSyncer {
    protected final Context appContext;
    protected final Preferences preferences;
    private final ServerClient apiClient;

    /**
     * Articles saved by the most recent persist call. persistFeedArticles resets it for each feed,
     * so after stage 2 it holds the last feed's count, not a total, and postRefreshEvent sends
     * that as the event position.
     */
    private int persistedCount = 0;

    /**
     * For each article op that carries a merged run, the id of the op folded into it, so the run's
     * ops leave the queue together once the server has the merged op.
     */
    private final HashMap<String, String> foldedOps = new HashMap<>();

    /**
     * The earliest since-time of the streams this sync stored stories from. Stories are stored
     * unread, so syncServerData fetches the read markers from there on to reach them.
     */
    private long readsSince = Long.MAX_VALUE;

    public ServerSyncer(Context appContext) {
        this.appContext = appContext;
        this.preferences = Preferences.getInstance();
        this.apiClient = new ServerClient(appContext);
    }

    public void pushPendingOperations(){
        AppLogger.logDebug("STARTING UPDATE SERVER SYNC");
        RealmDataStore realmDataStore = new RealmDataStore(Realm.getDefaultInstance());
        // With no logged-in user the whole queue is discarded and nothing is sent.
        if (!PaperBoyContext.isLoggedInUser()) {
            realmDataStore.clearPendingOps();
            realmDataStore.close();
            return;
        }

        ArrayList<PendingNetworkOpInRealm> pendingOps = realmDataStore.getPendingOps();
        ArrayList<PendingNetworkOpInRealm> mergedOps = mergePendingOperations(pendingOps);

        for(PendingNetworkOpInRealm op : mergedOps) {
            // Skips the null that mergePendingOperations returns for an empty queue.
            if (op == null) continue;
            // An operation code outside these cases is neither sent nor removed, so it stays
            // queued.
            switch(op.getApiOperation()) {
                // article markers
                case PaperboyEnums.MARK_ARTICLE_AS_READ:
                case PaperboyEnums.MARK_ARTICLE_AS_UNREAD:
                case PaperboyEnums.MARK_ARTICLE_AS_SAVED:
                case PaperboyEnums.MARK_ARTICLE_AS_UNSAVED: {
                    ArticleMarkerDO marker = (ArticleMarkerDO) op.getPayload(ArticleMarkerDO.class);
                    // The pending entry is removed only in the callback's onResponse, on a success
                    // status. Otherwise it stays queued and is sent again on the next push.
                    apiClient.markArticles(marker, createRemovePendingOpsCallback(op.getId()));
                    break;
                }
                // Feed, category and subscription ops are never merged, so each is sent with its
                // own id and removed alone on success.
                case PaperboyEnums.MARK_FEED_AS_READ:
                    FeedMarkerDO feedMarker = (FeedMarkerDO) op.getPayload(FeedMarkerDO.class);
                    apiClient.markFeeds(feedMarker, createRemovePendingOpsCallback(op.getId()));
                    break;
                case PaperboyEnums.MARK_CATEGORY_AS_READ:
                    CategoryMarkerDO categoryMarker = (CategoryMarkerDO) op.getPayload(CategoryMarkerDO.class);
                    apiClient.markCategories(categoryMarker, createRemovePendingOpsCallback(op.getId()));
                    break;
                case PaperboyEnums.SUBSCRIPTION_UPDATE:
                    Subscription subscription = (Subscription) op.getPayload(Subscription.class);
                    apiClient.subscribe(subscription, createRemovePendingOpsCallback(op.getId()));
                    break;
                case PaperboyEnums.SUBSCRIPTION_DELETE:
                    String feedId = (String) op.getPayload(String.class);
                    apiClient.unsubscribe(feedId, createRemovePendingOpsCallback(op.getId()));
                    break;
            }
        }
        realmDataStore.close();
    }

    /**
     * Walks the queue in order, holding one op back until the next op shows whether it can absorb
     * it. Same-type article markers fold forward, so only the last op of a run is emitted; any
     * other pair emits the held op. Example: READ a, READ b, SAVED c gives READ b carrying the ids
     * of a and b, then SAVED c, and foldedOps maps b to a. With the limit of 10 merges, at most 11
     * same-type article ops collapse into one.
     */
    private ArrayList<PendingNetworkOpInRealm> mergePendingOperations(ArrayList<PendingNetworkOpInRealm> pendingOps) {
        // Coalesces consecutive operations of the same type; article id lists are merged, up to 10 merges in a row.
        PendingNetworkOpInRealm prevOp = null;
        int coalesceCount = 0;
        ArrayList<PendingNetworkOpInRealm> mergedOps = new ArrayList<>();

        for(PendingNetworkOpInRealm op : pendingOps) {
            if (prevOp != null) {
                // At 10 merges this falls to the else branch, which emits the op holding the run
                // so far and resets the count. The op after the limit then starts a new run.
                if (prevOp.getApiOperation() == op.getApiOperation() && coalesceCount < 10) {
                    switch(op.getApiOperation()) {
                        case PaperboyEnums.MARK_ARTICLE_AS_READ:
                        case PaperboyEnums.MARK_ARTICLE_AS_UNREAD:
                        case PaperboyEnums.MARK_ARTICLE_AS_SAVED:
                        case PaperboyEnums.MARK_ARTICLE_AS_UNSAVED:
                            ArticleMarkerDO currMarker = (ArticleMarkerDO) op.getPayload(ArticleMarkerDO.class);
                            ArticleMarkerDO prevMarker = (ArticleMarkerDO) prevOp.getPayload(ArticleMarkerDO.class);
                            // The earlier op's ids are folded into the later op, and the earlier
                            // op is not added to the output. The last op of a run carries every
                            // id; its callback removes the folded ops too.
                            currMarker.entryIds.addAll(prevMarker.entryIds);
                            op.setPayload(currMarker);
                            foldedOps.put(op.getId(), prevOp.getId());
                            coalesceCount++;
                            break;
                        case PaperboyEnums.MARK_FEED_AS_READ:
                        case PaperboyEnums.MARK_CATEGORY_AS_READ:
                        case PaperboyEnums.SUBSCRIPTION_UPDATE:
                        case PaperboyEnums.SUBSCRIPTION_DELETE:
                            // Same-type non-article ops are emitted one by one, unchanged, and
                            // coalesceCount is not advanced for them.
                            mergedOps.add(prevOp);
                            break;
                    }
                } else {
                    mergedOps.add(prevOp);
                    coalesceCount = 0;
                }
            }
            prevOp = op;
        }
        // Emits the last held op. With an empty queue prevOp is still null, so the result is a
        // one-element list holding null.
        mergedOps.add(prevOp);

        return mergedOps;
    }

    public void runFullRefresh() {
        // Once keeps the time the tag was last marked. beenDone is true when that was within the
        // last 1 minute on debug builds, or 5 minutes otherwise.
        boolean doneRecently = Once.beenDone(TimeUnit.MINUTES, PaperBoyContext.isDebugBuild() ? 1 : 5, "FULL_REFRESH_TAG");
        // A skipped refresh posts only the closing event, so the refresh spinners started for it
        // stop.
        if (doneRecently) {
            AppLogger.logDebug("FULL REFRESH CALLED TOO OFTEN ");
            ArticleEvent skippedEvent = new ArticleEvent(EventType.DATA_REFRESH_S2_COMPLETE);
            skippedEvent.setPosition(-1);
            PaperBoyContext.getEventBus().post(skippedEvent);
            return;
        }
        // The tag is marked before the work starts, so a refresh that throws still blocks another
        // one for the same window. A call made while this refresh is still within the window is
        // turned away.
        Once.markDone("FULL_REFRESH_TAG");

        try {
            PaperBoyContext.setSyncInProgress(true);
            announceSyncStart();
            // Subscriptions are fetched first because stage 2 iterates over them. When logged in,
            // this call also replaces the locally stored list.
            ArrayList<Subscription> subscriptions = fetchSubscriptions();

            AppLogger.logDebug("STARTING STAGE 1 SYNC");
            // Stage 1 stores a single stream, the one fetchUnreadState names, and reports it
            // before the slower per-feed paging of stage 2.
            fetchUnreadState();
            purgeOldArticles();
            postRefreshEvent(EventType.DATA_REFRESH_S1_COMPLETE);
            AppLogger.logDebug("STOPPING STAGE 1 SYNC");

            AppLogger.logDebug("STARTING STAGE 2 SYNC");
            fetchAdditionalArticles(subscriptions);
            // After stage 2, whose stored copies would clear the saved flags set here.
            syncSavedArticles();
            purgeOldArticles();
            postRefreshEvent(EventType.DATA_REFRESH_S2_COMPLETE);
            AppLogger.logDebug("STOPPING STAGE 2 SYNC");

            // Runs after both stages and syncSavedArticles, so readsSince already reaches back to
            // every since-time that stories were stored from.
            syncServerData();
            flushRealm();
            PaperBoyContext.getEventBus().post(new ValueEvent(EventType.RELOAD_SIDEBAR));

            // Works on whatever getUnprocessedArticles returns, which includes the stories stored
            // by both stages.
            processArticleContent();
            finishSync();
            AppLogger.logDebug("TEARDOWN COMPLETED");
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.logDebug("EXCEPTION IN DO FULL DATA REFRESH - " + e.getMessage());
        } finally {
            // Completion is always reported, also when the refresh failed.
            PaperBoyContext.setSyncInProgress(false);
            // After a successful run this is a second S2 completion event, following
            // postRefreshEvent's. It carries position -1 instead of a count.
            ArticleEvent finalEvent = new ArticleEvent(EventType.DATA_REFRESH_S2_COMPLETE);
            finalEvent.setPosition(-1);
            PaperBoyContext.getEventBus().post(finalEvent);
        }
    }

    /**
     * Stores the topic's recent articles, applies server read state, then filters, purges and
     * parses content. An exception ends the sequence early, but the completion event is still
     * posted from finally.
     */
    public void syncTopic(String topicId) {
        try {
            persistTopicArticles(topicId);
            syncServerData();
            flushRealm();

            purgeOldArticles();
            processArticleContent();
        } catch (Exception e) {

        } finally {
            postRefreshEvent(EventType.DATA_REFRESH_S2_COMPLETE);
        }
    }

    /**
     * Same sequence as syncTopic, but uses the single unpaged unread fetch for one feed id.
     */
    public void syncFeed(String feedId) {
        try {
            persistUnreadArticles(feedId);
            syncServerData();
            flushRealm();

            purgeOldArticles();
            processArticleContent();
        } catch (Exception e) {

        } finally {
            postRefreshEvent(EventType.DATA_REFRESH_S2_COMPLETE);
        }
    }

    /**
     * Runs persistUnreadArticles for each locally stored subscription in the category. Unlike the
     * other two paths it does not call syncServerData, and persistedCount ends as the last
     * subscription's count.
     */
    public void syncCategory(String categoryName) {
        try {
            RealmDataStore realmDataStore = new RealmDataStore(Realm.getDefaultInstance());
            for(SubscriptionInRealm subscription: realmDataStore.getSubscriptionsByCategory(categoryName))
                persistUnreadArticles(subscription.getId());
            realmDataStore.close();
            flushRealm();

            purgeOldArticles();
            processArticleContent();
        } catch (Exception e) {

        } finally {
            postRefreshEvent(EventType.DATA_REFRESH_S2_COMPLETE);
        }
    }

    /**
     * Fetches the server's read markers since newerThan and applies them locally; logged-out users
     * skip it. Example: the read category was last synced at 1000 and a feed stored stories from
     * 600, so newerThan is 600. If readsSince is still Long.MAX_VALUE, the last sync time is used
     * as is.
     */
    public void syncServerData() {
        if (!PaperBoyContext.isLoggedInUser()) return;
        RealmDataStore realmDataStore = null;

        try {
            FeedlyCategories fc = new FeedlyCategories();
            realmDataStore = new RealmDataStore(Realm.getDefaultInstance());
            // The read category's last sync time is the since-marker for the fetch, or an earlier
            // one so that the markers reach the stories this sync stored. It is marked synced only
            // when the server returns its data.
            long newerThan = Math.min(realmDataStore.getLastSyncTime(fc.getReadCategoryId()), readsSince);
            realmDataStore.close();

            SyncServerData syncData = apiClient.fetchSyncData(newerThan);
            // A null response leaves the read category unsynced, so the next call asks from the
            // same time again.
            if (syncData != null) {
                realmDataStore = new RealmDataStore(Realm.getDefaultInstance());
                realmDataStore.applySyncData(syncData);
                realmDataStore.markStreamSynced(fc.getReadCategoryId());
            }
        } catch (Exception e) {
            // do nothing for now
        } finally {
            realmDataStore.close();
        }
    }

    //    Helper Methods
    private void announceSyncStart() {
        AppLogger.logDebug("STARTING SYNC SERVICE");
        PaperBoyContext.getEventBus().post(new ArticleEvent(EventType.ARTICLE_SYNC_START));
    }

    /**
     * Builds the callback that removes a sent op and every op folded into it. It is passed to each
     * ServerClient call in pushPendingOperations.
     */
    private Callback<ResponseBody> createRemovePendingOpsCallback(final String pendingOpId){
        return new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            // An error status leaves the ops queued, to be sent again on the next push.
                            if (!response.isSuccessful()) return;
                            RealmDataStore realmDataStore = new RealmDataStore(Realm.getDefaultInstance());
                            // Follows the foldedOps chain from the sent id. Example: if foldedOps
                            // maps c to b and b to a, a success for c removes c, b and a. The walk
                            // stops at the first id with no entry.
                            for (String id = pendingOpId; id != null; id = foldedOps.get(id)) {
                                realmDataStore.removePendingOp(id);
                            }
                            realmDataStore.close();
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            AppLogger.logDebug("Mark as read api failed !!");
                        }
                    };
    }

    /**
     * Called after articles and read state are stored, so both the visibility flags and the
     * filters are applied to them.
     */
    public void flushRealm() {
        RealmDataStore realmDataStore = new RealmDataStore(Realm.getDefaultInstance());
        realmDataStore.syncVisibilityFlags();
        realmDataStore.applyFilters();
        realmDataStore.close();
    }

    /**
     * Parses each unprocessed article's HTML once with Jsoup and updates all of them in a single
     * write transaction.
     */
    private void processArticleContent(){
        HtmlUtils htmlUtils = new HtmlUtils();

        RealmDataStore realmDataStore = new RealmDataStore(Realm.getDefaultInstance());
        RealmResults<ArticleInRealm> unprocessedArticles = realmDataStore.getUnprocessedArticles();
        realmDataStore.beginTransaction();
        for(ArticleInRealm article: unprocessedArticles) {
            Document contentDoc = Jsoup.parse(article.getContent());
            // An image link already stored is kept; only an empty one is filled from the first
            // image in the content.
            if (TextUtils.isEmpty(article.getImageLink())) {
                article.setImageLink(htmlUtils.extractFirstImage(contentDoc));
            }

            // The media link is overwritten on every pass, and becomes whatever extractVideoLink
            // returns for this content.
            article.setMediaLink(htmlUtils.extractVideoLink(contentDoc));
            // Runs after the image link is settled, since cleanContent receives it.
            article.setContent(htmlUtils.cleanContent(article.getImageLink(), contentDoc));
        }

        realmDataStore.commitTransaction();
        realmDataStore.close();
    }

    /**
     * Refreshes the widgets and records the finish time in milliseconds as a string preference. It
     * then starts the full-article and image download services.
     */
    private void finishSync(){
        CommonUtils.updateWidgets(appContext);
        preferences.putString(R.string.pref_last_sync, Long.toString(System.currentTimeMillis()));

        Intent updateIntent = new Intent(appContext, FetchFullArticleService.class);
        PaperBoyContext.getContext().startService(updateIntent);

        Intent imgIntent = new Intent(appContext, ImageDownloaderService.class);
        PaperBoyContext.getContext().startService(imgIntent);

        AppLogger.logDebug("STOPPING SYNC SERVICE");
    }

    private void purgeOldArticles() {
        RealmDataStore realmDataStore = new RealmDataStore(Realm.getDefaultInstance());
        String purgeDuration = preferences.getString(R.string.pref_purge_duration, appContext.getString(R.string.purgeDurationDefault));
        // The preference holds the retention period in days as a string. A value that is not an
        // integer throws NumberFormatException, which the catch blocks of the sync methods absorb.
        int purgeDurationInDays = Integer.parseInt(purgeDuration);
        int purgedCount = realmDataStore.deleteOldArticles(purgeDurationInDays);
        realmDataStore.close();

        AppLogger.logDebug("PURGING " + purgedCount + " ARTICLES");
    }

    /**
     * Posts the stage event with persistedCount as its position, then a sidebar reload.
     */
    private void postRefreshEvent(EventType eventType) {
        ArticleEvent refreshEvent = new ArticleEvent(eventType);
        refreshEvent.setPosition(persistedCount);
        PaperBoyContext.getEventBus().post(refreshEvent);
        ValueEvent reloadSidebarEvent = new ValueEvent(EventType.RELOAD_SIDEBAR);
        PaperBoyContext.getEventBus().post(reloadSidebarEvent);
    }

    //    Sync the Subscription List
    private ArrayList<Subscription> fetchSubscriptions() throws IOException {
        // Without a logged-in user, the feeds for stage 2 are rebuilt from the stored
        // subscriptions, with only title and feed id set. No progress event is posted on this
        // path.
        if (!PaperBoyContext.isLoggedInUser()) {
            ArrayList<Subscription> subscriptions = new ArrayList<>();
            RealmDataStore realmDataStore = new RealmDataStore(Realm.getDefaultInstance());

            for(SubscriptionInRealm realmSub: realmDataStore.getSubscriptions()) {
                Subscription sub = new Subscription();
                sub.setTitle(realmSub.getTitle());
                sub.setFeedId(realmSub.getId());
                subscriptions.add(sub);
            }
            realmDataStore.close();

            return subscriptions;
        }

        ArrayList<Subscription> subscriptions = apiClient.fetchSubscriptions();
        // The stored list is replaced only when the server returns at least one subscription, so
        // an empty reply keeps the local one.
        if (subscriptions.size() > 0) {
            RealmDataStore realmDataStore = new RealmDataStore(Realm.getDefaultInstance());
            realmDataStore.clearData(PaperboyEnums.REALM_SUBSCRIPTION);
            realmDataStore.replaceSubscriptions(subscriptions);
            realmDataStore.close();
        }

        AppLogger.logDebug("Persisted subscriptions [" + subscriptions.size() + "]");
        PaperBoyContext.getEventBus().post(new ArticleEvent(EventType.DATA_REFRESH_PROGRESS));
        return subscriptions;
    }

    private void syncSavedArticles() {
        if (!PaperBoyContext.isLoggedInUser()) return;

        FeedlyCategories fc = new FeedlyCategories();
        RealmDataStore realmDataStore = new RealmDataStore(Realm.getDefaultInstance());
        try {
            String tagKey = fc.getSavedTagId();
            long savedSince = realmDataStore.getLastSyncTime(tagKey);
            // Read or not, articles under the saved tag since its last sync time are marked saved
            // locally. Those not stored yet are stored unread, so the read markers reach them too.
            ArticleList savedArticles = apiClient.fetchArticlesPage(tagKey, savedSince, "");
            for (Article article : savedArticles.getItems()) {
                // Example: savedSince 500 and one saved article not stored locally lower
                // readsSince to 500, unless it is already lower.
                if (realmDataStore.getArticle(article.getArticleId()) == null) readsSince = Math.min(readsSince, savedSince);
            }
            int savedCount = realmDataStore.markArticlesSaved(savedArticles);
            AppLogger.logDebug(savedCount + " SAVED ARTICLES ");
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            realmDataStore.close();
        }
    }

    private void fetchUnreadState() throws IOException {
        FeedlyCategories fc = new FeedlyCategories();
        persistUnreadArticles(fc.getAllCategoryId());
    }

    private void fetchAdditionalArticles(ArrayList<Subscription> subscriptions) throws IOException{
        // Shows a progress notification under the fixed id 1001 while each subscription's pages
        // are stored. Every notify replaces the previous one, and cancel removes it at the end.
        int totalFeeds = subscriptions.size();

        NotificationHelper notificationHelper = new NotificationHelper(appContext);
        notificationHelper.createNotificationChannel();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext, "S_N_CHANNEL")
                .setChannelId("S_N_CHANNEL")
                .setContentTitle("Fetching additional articles [0/" + totalFeeds + "]...")
                .setContentText(appContext.getString(R.string.takes_time))
                .setSmallIcon(R.mipmap.ic_notification_articles)
                .setColor(appContext.getResources().getColor(R.color.teal_blue))
                .setProgress(totalFeeds, 0, false);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(appContext);
        notificationManager.notify(1001, builder.getNotification());
        int feedIndex = 0;
        for(Subscription subscription : subscriptions) {
            AppLogger.logDebug("Fetch started for " + subscription.getTitle());

            // The title counts the feeds finished before this one, while the bar includes this
            // one. With 3 feeds, the first pass shows [0/3] with progress 1 of 3.
            builder.setContentTitle("Fetching additional articles [" + feedIndex +"/" + totalFeeds + "]...");
            feedIndex++;
            builder.setProgress(totalFeeds, feedIndex, false);
            notificationManager.notify(1001, builder.getNotification());

            persistFeedArticles(subscription.getFeedId());
        }
        notificationManager.cancel(1001);
    }

    private void persistFeedArticles(String feedId) throws IOException {
        int additionalArticles;
        ArticleList articleList;
        String continuationId = "";
        // Pages through one feed's articles newer than its last sync time, following continuation
        // ids until the server sends none or a page comes back null.
        persistedCount = 0;

        RealmDataStore realmDataStore = new RealmDataStore(Realm.getDefaultInstance());
        // Read once, so marking the stream synced after a page does not empty the next pages.
        long lastSyncTime = realmDataStore.getLastSyncTime(feedId);

        do {
            articleList = apiClient.fetchArticlesPage(feedId, lastSyncTime, continuationId);

            if (articleList == null) break;

            additionalArticles = realmDataStore.saveArticles(articleList);
            // The stream is marked synced only after a page that saved new articles. Those are
            // stored unread, read or not, so the read markers must reach back to this since-time.
            if (additionalArticles > 0) {
                realmDataStore.markStreamSynced(feedId);
                readsSince = Math.min(readsSince, lastSyncTime);
            }
            persistedCount += additionalArticles;
            continuationId = articleList.getContinuation();
        } while (!TextUtils.isEmpty(continuationId));

        AppLogger.logDebug("PERSISTED " + persistedCount + " ARTICLES FOR " + feedId);
        realmDataStore.close();
    }

    private void persistUnreadArticles(String streamId) throws IOException {
        RealmDataStore realmDataStore = new RealmDataStore(Realm.getDefaultInstance());
        // One request with no paging. It stores the stream's articles newer than its last sync
        // time and marks the stream synced only when something new was saved.
        persistedCount = realmDataStore.saveArticles(apiClient.fetchArticles(streamId, realmDataStore.getLastSyncTime(streamId)));
        if (persistedCount > 0) realmDataStore.markStreamSynced(streamId);
        realmDataStore.close();

        ArticleEvent progressEvent = new ArticleEvent(EventType.ARTICLE_SYNC_PROGRESS);
        progressEvent.setArticleType(ArticleType.UNREAD);
        // The progress event carries this stream's count as its position.
        progressEvent.setPosition(persistedCount);
        PaperBoyContext.getEventBus().post(progressEvent);

        AppLogger.logDebug("PERSISTED " + persistedCount + " ARTICLES FOR " + streamId);
    }

    private void persistTopicArticles(String topicId) throws IOException {
        RealmDataStore realmDataStore = new RealmDataStore(Realm.getDefaultInstance());
        ArticleList articleList = apiClient.fetchRecentArticles(topicId, realmDataStore.getLastSyncTime(topicId));
        // A null reply closes the store and returns without marking the topic synced.
        if (articleList == null) {
            realmDataStore.close();
            return;
        }

        // Each article is tagged with topicId before saving.
        for(Article article : articleList.getItems()) article.setTopicId(topicId);
        if (realmDataStore.saveArticles(articleList) > 0) realmDataStore.markStreamSynced(topicId);
        realmDataStore.close();

        AppLogger.logDebug("PERSISTED " + persistedCount + " ARTICLES FOR " + topicId);
    }
}
