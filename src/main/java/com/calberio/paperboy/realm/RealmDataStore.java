/*
 * Keeps the app's local Realm database of articles, subscriptions, categories, filters,
 * per-timeline settings, learning data and queued server operations, and answers the screens'
 * queries over it. Reads run directly on the Realm held by the store. Most writes go to
 * asynchronous transactions that run static helpers against the background Realm handed to their
 * lambda, so those helpers never touch the store's own instance. Actions that must reach the
 * server first change local rows, then build a marker object and store it as a pending network
 * operation. initialize must run before the no-argument constructor is used, and whoever creates a
 * store must close it.
 */
package com.calberio.paperboy.realm;

import static com.calberio.paperboy.datatypes.PaperboyEnums.FILTER_QUARANTINE;
import static com.calberio.paperboy.datatypes.PaperboyEnums.MARK_ARTICLE_AS_READ;
import static com.calberio.paperboy.datatypes.PaperboyEnums.MARK_ARTICLE_AS_SAVED;
import static com.calberio.paperboy.datatypes.PaperboyEnums.MARK_ARTICLE_AS_UNREAD;
import static com.calberio.paperboy.datatypes.PaperboyEnums.MARK_ARTICLE_AS_UNSAVED;
import static com.calberio.paperboy.datatypes.PaperboyEnums.MARK_CATEGORY_AS_READ;
import static com.calberio.paperboy.datatypes.PaperboyEnums.MARK_FEED_AS_READ;
import static com.calberio.paperboy.datatypes.PaperboyEnums.REALM_ALL;
import static com.calberio.paperboy.datatypes.PaperboyEnums.REALM_ARTICLE;
import static com.calberio.paperboy.datatypes.PaperboyEnums.REALM_CATEGORY;
import static com.calberio.paperboy.datatypes.PaperboyEnums.REALM_SUBSCRIPTION;
import static com.calberio.paperboy.datatypes.PaperboyEnums.SUBSCRIPTION_DELETE;
import static com.calberio.paperboy.datatypes.PaperboyEnums.SUBSCRIPTION_UPDATE;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.calberio.paperboy.R;
import com.calberio.paperboy.dataobjs.ArticleMarkerDO;
import com.calberio.paperboy.dataobjs.FeedMarkerDO;
import com.calberio.paperboy.dataobjs.ProcessedHtml;
import com.calberio.paperboy.dataobjs.Timeline;
import com.calberio.paperboy.dataobjs.server.Article;
import com.calberio.paperboy.dataobjs.server.ArticleList;
import com.calberio.paperboy.dataobjs.server.Category;
import com.calberio.paperboy.dataobjs.server.CategoryMarkerDO;
import com.calberio.paperboy.dataobjs.server.Feed;
import com.calberio.paperboy.dataobjs.server.FeedMetaData;
import com.calberio.paperboy.dataobjs.server.FeedSyncData;
import com.calberio.paperboy.dataobjs.server.Subscription;
import com.calberio.paperboy.dataobjs.server.SyncServerData;
import com.calberio.paperboy.dataobjs.server.Tag;
import com.calberio.paperboy.datatypes.PaperBoyContext;
import com.calberio.paperboy.datatypes.TimelineType;
import com.calberio.paperboy.events.ArticleEvent;
import com.calberio.paperboy.events.EventType;
import com.calberio.paperboy.logging.AppLogger;
import com.calberio.paperboy.sync.SyncScheduler;
import com.calberio.paperboy.utils.HtmlUtils;
import com.calberio.paperboy.utils.Preferences;

import io.realm.Case;
import io.realm.DynamicRealm;
import io.realm.FieldAttribute;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmList;
import io.realm.RealmMigration;
import io.realm.RealmObject;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.RealmSchema;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class RealmDataStore {

    /**
     * Instance used by every public query and by the queue helpers. Asynchronous transactions do
     * not write through it; they get their own Realm as the lambda parameter.
     */
    private Realm realm;

    public RealmDataStore(Realm realm) {
        this.realm = realm;
    }

    /**
     * Opens the default instance, so initialize must already have set the default configuration;
     * the caller owns this instance and must call close.
     */
    public RealmDataStore() {
        realm = Realm.getDefaultInstance();
    }

    /**
     * Realm.init has to come before setDefaultConfiguration, because building the configuration
     * needs the initialised library.
     */
    public static void initialize(Context context) {
        Realm.init(context);
        Realm.setDefaultConfiguration(createConfiguration());
    }

    public void beginTransaction() {
        realm.beginTransaction();
    }

    public void commitTransaction() {
        realm.commitTransaction();
    }

    /**
     * The isClosed check lets close be called more than once, for example on early-return paths,
     * without the second call failing.
     */
    public void close() {
        if (!realm.isClosed()) {
            realm.close();
        }
    }

    /**
     * Version 8 is the level that migrate walks older databases up to. Raising it without adding a
     * matching step to migrate leaves the new schema unreached on upgraded installs.
     */
    public static RealmConfiguration createConfiguration() {
        return new RealmConfiguration.Builder()
                .schemaVersion(8)
                .migration(createMigration())
                .compactOnLaunch((totalBytes, usedBytes) -> shouldCompact(totalBytes, usedBytes))
                .build();
    }

    private static RealmMigration createMigration() {
        return (realm, oldVersion, newVersion) -> migrate(realm, oldVersion, newVersion);
    }

    /**
     * Each step handles exactly one version and then bumps oldVersion, so the next if fires in
     * turn. A database at version 2 therefore runs the steps for 2, 3, 4, 5, 6 and 7 in that order
     * within one call. The step for version 7 does not increment because it is the last one,
     * matching schema version 8.
     */
    private static void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        try {
            RealmSchema schema = realm.getSchema();

            if (oldVersion == 0) {
                schema.get("ArticleInRealm")
                        .addField("filteredOut", boolean.class);
                oldVersion++;
            }

            if (oldVersion == 1) {
                schema.get("FilterInRealm")
                        .addField("filterType", int.class);
                oldVersion++;
            }

            if (oldVersion == 2) {
                schema.get("ArticleInRealm")
                        .addField("sponsored", boolean.class);
                oldVersion++;
            }

            if (oldVersion == 3) {
                schema.get("ArticleInRealm")
                        .addField("scrollPosition", int.class);
                oldVersion++;
            }

            // The pending-operation table is dropped and rebuilt with a string primary key, so any
            // operations queued under the old layout are discarded during this upgrade.
            if (oldVersion == 4) {
                schema.remove("PendingNetworkOpInRealm");
                schema.create("PendingNetworkOpInRealm")
                        .addField("id", String.class, FieldAttribute.PRIMARY_KEY)
                        .addField("payload", String.class)
                        .addField("apiOperation", int.class);

                oldVersion++;
            }

            if (oldVersion == 5) {
                schema.create("FeedMetaDataInRealm")
                        .addField("feedId", String.class)
                        .addField("lang", String.class);

                oldVersion++;
            }

            // topicId added to ArticleInRealm here stays after the next step removes TopicInRealm.
            // getUnreadCount and getArticlesFiltered still filter on that field.
            if (oldVersion == 6) {
                schema.create("TopicInRealm")
                        .addField("id", String.class, FieldAttribute.PRIMARY_KEY)
                        .addField("label", String.class, FieldAttribute.INDEXED)
                        .addField("priority", float.class);

                schema.get("ArticleInRealm")
                        .addField("topicId", String.class);

                oldVersion++;
            }

            if (oldVersion == 7) {
                schema.remove("TopicInRealm");
            }
        }
        catch (Exception e) {
            throw e;
        }
    }

    /**
     * Converts every article on the calling thread, since toArticleRealm parses HTML, then writes
     * them all in one asynchronous transaction. The returned count is the number of items
     * submitted, not the number confirmed written, because the transaction may not have run yet
     * when this returns.
     */
    public int saveArticles(ArticleList articleList) {
        int articlesAdded = 0;
        if (articleList!=null && articleList.getClass()!=null ) {
            ArrayList<Article> items = articleList.getItems();

            ArrayList<ArticleInRealm> articleInRealmList = new ArrayList<>(items.size());
            for (Article article : items) {
                ArticleInRealm articleInRealm = toArticleRealm(article);
                articleInRealmList.add(articleInRealm);
            }
            realm.executeTransactionAsync( realm -> upsertArticles(articleInRealmList, realm) );
            articlesAdded  = items.size();
        }

        return articlesAdded;
    }

    /**
     * Subscription images are looked up inside the transaction, so each article picks up the
     * subscription row as stored at write time.
     */
    private static void upsertArticles(ArrayList<ArticleInRealm> articleInRealmList, Realm realm) {
        for (ArticleInRealm articleInRealm : articleInRealmList) {
            setSubsImage(articleInRealm, realm);
        }
        realm.insertOrUpdate(articleInRealmList);
    }

    /**
     * The subscription's picture is the lists' and the image cache's fallback for an article
     * without one of its own.
     */
    private static void setSubsImage(ArticleInRealm articleInRealm, Realm realm) {
        SubscriptionInRealm subscription = realm.where(SubscriptionInRealm.class).equalTo("id", articleInRealm.getSubsId()).findFirst();
        if (subscription != null) {
            articleInRealm.setSubsImage(subscription.getVisualUrl());
        }
    }

    public void saveFeedMetaData(ArrayList<FeedMetaData> feedMetaDataList) {
        realm.executeTransactionAsync(realm -> replaceFeedMetaData(feedMetaDataList, realm));
    }

    /**
     * Replaces the whole table: every stored metadata row is deleted before the new list is
     * inserted. An empty list therefore clears all feed languages.
     */
    private static void replaceFeedMetaData(ArrayList<FeedMetaData> feedMetaDataList, Realm realm) {
        ArrayList<FeedMetaDataInRealm> feedMetaDataInRealmList = new ArrayList<>();
        for (FeedMetaData feedMetaData : feedMetaDataList) {
            FeedMetaDataInRealm feedMetaDataInRealm = new FeedMetaDataInRealm(feedMetaData.getId(), feedMetaData.getLanguage());
            feedMetaDataInRealmList.add(feedMetaDataInRealm);
        }

        realm.delete(FeedMetaDataInRealm.class);
        realm.insertOrUpdate(feedMetaDataInRealmList);
    }

    /**
     * Builds a fresh map on every call, keyed by feed id. If two rows share a feed id, the one
     * read last wins.
     */
    public HashMap<String, FeedMetaData> getFeedMetaDataMap() {
        HashMap<String, FeedMetaData> feedMetaDataHashMap = new HashMap<>();
        RealmResults<FeedMetaDataInRealm> results = realm.where(FeedMetaDataInRealm.class).findAll();
        for (FeedMetaDataInRealm feedMetaDataInRealm : results) {
            FeedMetaData feedMetaData = new FeedMetaData();
            feedMetaData.setFeedid(feedMetaDataInRealm.getFeedId());
            feedMetaData.setLanguage(feedMetaDataInRealm.getLang());
            feedMetaDataHashMap.put(feedMetaDataInRealm.getFeedId(), feedMetaData);
        }

        return feedMetaDataHashMap;
    }

    /**
     * Falls back to "en" when the feed has no metadata row or its language is empty. The full
     * metadata map is rebuilt on each call.
     */
    public String getFeedLanguage(String feedId) {
        String langCode = "en";
        HashMap<String, FeedMetaData> map = getFeedMetaDataMap();
        FeedMetaData feedMetaData = map.get(feedId);

        if (feedMetaData != null &&
                !TextUtils.isEmpty(feedMetaData.getLanguage())) {
            langCode = feedMetaData.getLanguage();
        }

        return langCode;
    }

    /**
     * Starts one asynchronous transaction per article instead of one for the whole batch. The
     * returned count is the number submitted.
     */
    public int markArticlesSaved(ArticleList articleList) {
        int itemsSaved = 0;
        if (articleList!=null && articleList.getClass()!=null ) {
            ArrayList<Article> items = articleList.getItems();
            for (Article article : items) {
                realm.executeTransactionAsync( realm -> markArticleSaved(article, realm) );
            }

            itemsSaved = items.size();
        }

        return itemsSaved;
    }

    /**
     * Marks a stored article as saved in place. An article not yet stored is converted, flagged
     * saved and given its subscription image before insertion, so saving works even for articles
     * never fetched into a timeline.
     */
    private void markArticleSaved(Article article, Realm realm) {
        ArticleInRealm articleInRealm = realm.where(ArticleInRealm.class)
                .equalTo("articleId", article.getArticleId())
                .findFirst();

        if (articleInRealm==null) {
            articleInRealm = toArticleRealm(article);
            articleInRealm.setSaved(true);
            setSubsImage(articleInRealm, realm);
            realm.insertOrUpdate(articleInRealm);
        } else {
            articleInRealm.setSaved(true);
        }
    }

    /**
     * The write happens on a background transaction, so callers cannot rely on the new content
     * being visible right after this returns.
     */
    public void updateArticleContent(String articleId, ProcessedHtml processedHtml) {
        realm.executeTransactionAsync( realm -> applyProcessedContent(articleId, processedHtml, realm) );
    }

    /**
     * The image link from processed HTML is used only when the article has none yet. The content
     * and media link are always replaced, unless the article was deleted meanwhile.
     */
    private static void applyProcessedContent(String articleId, ProcessedHtml processedHtml, Realm realm) {
        // The lookup runs through a store wrapping a default instance opened on the transaction's
        // thread, and that store is closed on both the early-return path and the normal path.
        RealmDataStore realmDataStore = new RealmDataStore(Realm.getDefaultInstance());
        ArticleInRealm articleInRealm = realmDataStore.getArticle(articleId);
        if (articleInRealm == null) {
            realmDataStore.close();
            return;
        }
        articleInRealm.setContent(processedHtml.getContent());
        if (TextUtils.isEmpty(articleInRealm.getImageLink())) {
            String imageLink = processedHtml.getImageLink();
            if (!TextUtils.isEmpty(imageLink)) {
                // Example: an image value of "img.jpg 640w" or "img.jpg%20640w" is stored as
                // "img.jpg".
                imageLink = imageLink.split("(\\s+|(%20)+)")[0]; // Keep only the part before the first whitespace or %20
                articleInRealm.setImageLink(imageLink);
            }
        }
        articleInRealm.setMediaLink(processedHtml.getVideoLink());
        realmDataStore.close();
    }

    /**
     * Builds detached objects on the calling thread, then hands them to one transaction that
     * replaces the whole table. A subscription whose categories are null is written without a
     * category list.
     */
    public void replaceSubscriptions(ArrayList<Subscription> subscriptionList) {
        ArrayList<SubscriptionInRealm> subscriptions = new ArrayList<>();
        for (Subscription subscription : subscriptionList) {
            SubscriptionInRealm subscriptionInRealm = new SubscriptionInRealm();
            subscriptionInRealm.setId(subscription.getFeedId());
            subscriptionInRealm.setTitle(subscription.getTitle());
            subscriptionInRealm.setSortId(subscription.getSortId());
            subscriptionInRealm.setVisualUrl(subscription.getFeedImage());
            RealmList<CategoryInRealm> categories;
            // Save categories
            if (subscription.getCategories() != null) {
                categories = new RealmList<>();
                for (Category category : subscription.getCategories()) {
                    CategoryInRealm categoryInRealm = new CategoryInRealm();
                    categoryInRealm.setId(category.getId());
                    categoryInRealm.setLabel(category.getLabel());
                    categories.add(categoryInRealm);
                }
                subscriptionInRealm.setCategories(categories);
            }
            subscriptions.add(subscriptionInRealm);
        }
        realm.executeTransactionAsync(realm -> writeSubscriptions(subscriptions, realm));
    }

    /**
     * All rows are deleted before the insert, so a subscription missing from the new list
     * disappears locally. Its articles stay, because only the subscription table is cleared.
     */
    private static void writeSubscriptions(ArrayList subscriptions, Realm realm) {
        realm.delete(SubscriptionInRealm.class);
        realm.insertOrUpdate(subscriptions);
    }

    /**
     * The cutoff is now minus noOfDays whole days in milliseconds; the L suffix makes the multiply
     * run in long. Example: noOfDays 7 gives 7 × 86,400,000 = 604,800,000 ms before now. The count
     * is taken on this thread before the asynchronous delete runs, so it can differ from what is
     * actually removed if articles change in between.
     */
    public int deleteOldArticles(int noOfDays)
    {
        long maxAge = System.currentTimeMillis() - (1000 * 60 * 60 * 24L) * noOfDays;
        int numberOfItems = realm.where(ArticleInRealm.class)
                .lessThan("pubDate", maxAge)
                .findAll()
                .size();

        realm.executeTransactionAsync(r -> deleteArticlesBefore(maxAge, r));

        return numberOfItems;
    }

    private static void deleteArticlesBefore(long maxAge, Realm r) {
        r.where(ArticleInRealm.class)
                .lessThan("pubDate", maxAge)
                .findAll()
                .deleteAllFromRealm();
    }

    /**
     * Applies the server's read state in three independent parts. Each part has its own try, so a
     * failure in one, such as a non-numeric asOf value, abandons only that transaction and the
     * later parts still run. Feed and entry updates run synchronously; the unread list runs
     * asynchronously and its errors are dropped by ignoreError.
     */
    public void applySyncData(SyncServerData syncServerData) {
        if (syncServerData.getFeeds()!=null) {
            try {
                realm.executeTransaction(r -> markFeedsRead(syncServerData, r));
            } catch (Exception e) {
            }
        }
        if (syncServerData.getEntries()!=null) {
            try {
                realm.executeTransaction(r -> markEntriesRead(syncServerData, r));
            } catch (Exception e) {
            }

            // The logged count is the number of ids received, not the number of stored articles
            // that matched.
            AppLogger.logDebug(syncServerData.getEntries().size() + " articles marked as read. ");
        }

        if (syncServerData.getUnread()!=null) {
            try {
                realm.executeTransactionAsync(r -> markEntriesUnread(syncServerData, r), RealmDataStore::ignoreError);
            } catch (Exception e) {
            }

            AppLogger.logDebug(syncServerData.getUnread().size() + " articles marked as unread. ");
        }
    }

    /**
     * For each feed, articles published strictly before its asOf time are marked read. Newer
     * articles in the same feed keep their state.
     */
    private static void markFeedsRead(SyncServerData syncServerData, Realm r) {
        for (FeedSyncData feedSyncData : syncServerData.getFeeds()) {
            long asOf = Long.valueOf(feedSyncData.getAsOf());
            RealmResults<ArticleInRealm> realmResults = r.where(ArticleInRealm.class)
                    .equalTo("subsId", feedSyncData.getId())
                    .lessThan("pubDate", asOf)
                    .findAll();
            AppLogger.logDebug(realmResults.size() + " feed as read. ");
            for (ArticleInRealm articleInRealm : realmResults) {
                if (articleInRealm.isValid()) {
                    articleInRealm.setUnread(false);
                }
            }
        }
    }

    /**
     * Ids with no stored article are skipped silently.
     */
    private static void markEntriesRead(SyncServerData syncServerData, Realm r) {
        for (int i = 0; i < syncServerData.getEntries().size() ; i++) {
            ArticleInRealm articleInRealm = r.where(ArticleInRealm.class)
                    .equalTo("articleId", syncServerData.getEntries().get(i))
                    .findFirst();
            if (articleInRealm!=null) {
                articleInRealm.setUnread(false);
            }
        }
    }

    private static void markEntriesUnread(SyncServerData syncServerData, Realm r) {
        for (int i = 0; i < syncServerData.getUnread().size() ; i++) {
            ArticleInRealm articleInRealm = r.where(ArticleInRealm.class)
                    .equalTo("articleId", syncServerData.getUnread().get(i))
                    .findFirst();
            if (articleInRealm!=null) {
                articleInRealm.setUnread(true);
            }
        }
    }

    /**
     * Reads the hide-zero-count preference on each call. When it is set, each subscription is kept
     * only if getUnreadCount returns non-zero. getUnreadCount counts only ids starting with
     * "feed/" or "topic/", so a subscription id of any other form is always hidden here.
     */
    public ArrayList<SubscriptionInRealm> getVisibleSubscriptions() {
        ArrayList<SubscriptionInRealm> subscriptions = new ArrayList<>();
        Preferences preferences = Preferences.getInstance();
        RealmResults<SubscriptionInRealm> feeds = realm.where(SubscriptionInRealm.class).findAll();
        boolean hideZeroCountFeeds = preferences.getBoolean(R.string.pref_hide_zero_count, false);
        if (hideZeroCountFeeds) {
            for (SubscriptionInRealm feed : feeds) {
                int unReadCount = getUnreadCount(feed.getId());
                if (unReadCount != 0) {
                    subscriptions.add(feed);
                }
            }
        } else {
            subscriptions.addAll(feeds);
        }

        return subscriptions;
    }

    public RealmResults<SubscriptionInRealm> getSubscriptions() {
        return realm.where(SubscriptionInRealm.class).findAll();
    }

    public SubscriptionInRealm getSubscription(String subscriptionId) {
        return realm.where(SubscriptionInRealm.class)
                .equalTo("id", subscriptionId)
                .findFirst();
    }

    /**
     * Returns "" rather than null for an unknown feed, so callers can show the result directly.
     */
    public String getSubscriptionTitle(String feedId) {
        SubscriptionInRealm subscriptionInRealm = realm.where(SubscriptionInRealm.class)
                .equalTo("id", feedId)
                .findFirst();

        return (subscriptionInRealm==null) ? "" : subscriptionInRealm.getTitle();
    }

    public RealmResults<CategoryInRealm> getCategories() {
        return realm.where(CategoryInRealm.class).findAll();
    }

    /**
     * Matches subscriptions whose category list contains a category with this id.
     */
    public RealmResults<SubscriptionInRealm> getSubscriptionsByCategory(String categoryId) {
        return realm.where(SubscriptionInRealm.class).equalTo("categories.id", categoryId).findAll();
    }

    /**
     * Returns the cutoff timestamp, not a count, so the caller can use the same boundary. The
     * cutoff is computed as in deleteOldArticles. Only unread is changed; showInUnreadList keeps
     * its value until syncVisibilityFlags runs.
     */
    public long markOldArticlesRead(int noOfDays)
    {
        long maxAge = System.currentTimeMillis() - (1000 * 60 * 60 * 24L) * noOfDays;

        realm.executeTransactionAsync(r -> markArticlesReadBefore(maxAge, r) );

        return maxAge;
    }

    private static void markArticlesReadBefore(long maxAge, Realm r) {
        RealmResults<ArticleInRealm> realmResults = r.where(ArticleInRealm.class).lessThan("pubDate", maxAge).findAll();
        for(ArticleInRealm ai : realmResults) {
            ai.setUnread(false);
        }
    }

    public void markStreamSynced(String streamId) {
        realm.executeTransactionAsync( r -> recordStreamSync(streamId, r) );
    }

    /**
     * The time stored is taken when the transaction runs, not when markStreamSynced was called.
     */
    private static void recordStreamSync(String streamId, Realm r) {
        SyncDataInRealm syncDataInRealm = new SyncDataInRealm();
        syncDataInRealm.setStreamId(streamId);
        syncDataInRealm.setLastSyncTime(System.currentTimeMillis());
        r.insertOrUpdate(syncDataInRealm);
    }

    /**
     * 0 means the stream has never been synced, or its record was cleared by clearData with
     * REALM_ALL or by removeSubscription.
     */
    public long getLastSyncTime(String streamId) {
        SyncDataInRealm syncDataInRealm = realm.where(SyncDataInRealm.class).equalTo("streamId", streamId).findFirst();
        return syncDataInRealm!=null ? syncDataInRealm.getLastSyncTime() : 0 ;
    }

    /**
     * The id's prefix picks the field to match. Empty or null counts every unread article,
     * "feed/..." matches subsId, and "topic/..." matches topicId. Any other id returns 0 without
     * querying.
     */
    public int getUnreadCount(String streamId) {
        if (TextUtils.isEmpty(streamId)) {
            return realm.where(ArticleInRealm.class).equalTo("unread", true).findAll().size();
        } else if (streamId.startsWith("feed/")) {
            return realm.where(ArticleInRealm.class).equalTo("subsId", streamId).equalTo("unread", true).findAll().size();
        } else if (streamId.startsWith("topic/")) {
            return realm.where(ArticleInRealm.class).equalTo("topicId", streamId).equalTo("unread", true).findAll().size();
        }

        return 0;
    }

    public void clearData(int type) {
        realm.executeTransactionAsync( r -> deleteData(type, r) );
    }

    /**
     * REALM_ALL also clears sync times, unlike the single-table cases. Filters, settings
     * overrides, learning data and pending operations are kept in every case. An unknown type does
     * nothing.
     */
    private static void deleteData(int type, Realm r) {
        switch (type) {
            case REALM_ARTICLE:
                r.delete(ArticleInRealm.class);
                break;
            case REALM_SUBSCRIPTION:
                r.delete(SubscriptionInRealm.class);
                break;
            case REALM_CATEGORY:
                r.delete(CategoryInRealm.class);
                break;
            case REALM_ALL:
                r.delete(ArticleInRealm.class);
                r.delete(SubscriptionInRealm.class);
                r.delete(CategoryInRealm.class);
                r.delete(SyncDataInRealm.class);
                break;
            default:
                break;
        }
    }

    /**
     * Counts unread articles whose title contains the text, ignoring case.
     */
    public int countUnreadByTitle(String text) {
        return realm.where(ArticleInRealm.class)
                .contains("title", text, Case.INSENSITIVE)
                .equalTo("unread", true)
                .findAll()
                .size();
    }

    /**
     * Newest first, so callers processing content handle recent articles before older ones.
     */
    public RealmResults<ArticleInRealm> getUnprocessedArticles() {
        return realm.where(ArticleInRealm.class).equalTo("processed", false).sort("pubDate", Sort.DESCENDING).findAll();
    }

    public RealmResults<ArticleInRealm> getUnprocessedArticlesByFeed(String feedId) {
        return realm.where(ArticleInRealm.class).equalTo("subsId", feedId).equalTo("processed", false).sort("pubDate", Sort.DESCENDING).findAll();
    }

    public RealmResults<ArticleInRealm> getArticles(Timeline timeline) {
        return getArticlesFiltered(timeline, false);
    }

    /**
     * Builds a sort list and a query for the timeline, then adds the shared visibility and filter
     * conditions. Sort preferences are replaced by the timeline's settings override when one
     * exists. Example: unread-first on, descending order on, POPULAR timeline gives the keys
     * showInUnreadList descending, then pubDate descending, then engagement descending. Results
     * are a live Realm view on this store's instance.
     */
    public  RealmResults<ArticleInRealm> getArticlesFiltered(Timeline timeline, boolean hideReadArticles) {
        RealmQuery<ArticleInRealm> realmQuery = null;
        Preferences preferences = Preferences.getInstance();


        boolean sortOrderDescending = preferences.getBoolean(R.string.pref_sort_order, true);
        boolean unreadFirst = preferences.getBoolean(R.string.pref_unread_first, true);

        // A timeline flagged as having an override but with no readable row falls back to that
        // timeline's default configuration, not to the global preferences.
        if (hasSettingsOverride(timeline.getId())) {
            SettingsOverrideInRealm settings = getSettingsOverride(timeline.getId());
            if (settings==null) {
                settings = new SettingsOverrideInRealm();
                settings.loadDefaultConfig(timeline.getId());
            }
            sortOrderDescending = settings.isSortOrder();
            unreadFirst = settings.isUnreadFirst();
        }

        List<String> fieldNames = new ArrayList<>();
        List<Sort> sortBy = new ArrayList<>();

        // Sort unread first
        if ( unreadFirst ) {
            fieldNames.add("showInUnreadList");
            sortBy.add(Sort.DESCENDING);
        }

        // Sort time
        Sort sort = sortOrderDescending ? Sort.DESCENDING : Sort.ASCENDING;
        fieldNames.add("pubDate");
        sortBy.add(sort);

        switch (timeline.getType()) {
            case SUBS:
                realmQuery = realm.where(ArticleInRealm.class).equalTo("subsId", timeline.getId());
                break;
            case TOPIC:
                realmQuery = realm.where(ArticleInRealm.class).equalTo("topicId", timeline.getId());
                break;
            case POPULAR:
                realmQuery = realm.where(ArticleInRealm.class);

                // Engagement comes after date, so it only orders articles with equal sort values
                // before it.
                fieldNames.add("engagement");
                sortBy.add(Sort.DESCENDING);
                break;
            case ALL:
                realmQuery = realm.where(ArticleInRealm.class);
                break;
            // Filter timelines match the filter text in the title or in any keyword, and show only
            // unread articles, whatever the hide-read setting is.
            case FILTER:
                realmQuery = realm.where(ArticleInRealm.class)
                        .beginGroup()
                        .contains("title", timeline.getName(), Case.INSENSITIVE)
                        .or()
                        .contains("keywords.string", timeline.getName(), Case.INSENSITIVE)
                        .endGroup()
                        .equalTo("unread", true);
                break;
            case CATEGORY:
                realmQuery = realm.where(ArticleInRealm.class).equalTo("categoryList.id", timeline.getId());
                break;
            case DEVICE_SEARCH:
                String searchTerms = timeline.getMetadata();
                realmQuery = realm.where(ArticleInRealm.class).contains("title", searchTerms, Case.INSENSITIVE);
                break;
            case SAVED:
                realmQuery = realm.where(ArticleInRealm.class).equalTo("showInSavedList", true);
                break;
        }

        // Hide read articles if set in preferences or requested
        if (preferences.getBoolean(R.string.pref_hide_read_articles, false) || hideReadArticles ) {
            realmQuery = realmQuery.equalTo("showInUnreadList", true);
        }

        // Skip filtered out articles
        realmQuery.equalTo("filteredOut", false);

        return realmQuery.sort(fieldNames.toArray(new String[0]), sortBy.toArray(new Sort[0])).findAll();
    }

    /**
     * Maps a server article to a detached Realm object. Content comes from the full content, else
     * the summary, and carries that part's text direction. Empty titles become " " before text
     * extraction. The link is the first alternate's href, or "" when there are none. New objects
     * start unread, unsaved, visible in neither list flag set, not filtered and not sponsored.
     */
    private ArticleInRealm toArticleRealm(Article article) {
        String visual = "";
        String content = "";
        ArticleInRealm articleInRealm = new ArticleInRealm();
        HtmlUtils htmlUtils = new HtmlUtils();

        if (article.getVisual()!=null) {
            visual = article.getVisual().getUrl();
        }

        if (article.getContent()!=null) {
            content = article.getContent().getContent();
            articleInRealm.setDirection(article.getContent().getDirection());
        } else if (article.getSummary()!=null) {
            content = article.getSummary().getContent();
            articleInRealm.setDirection(article.getSummary().getDirection());
        }

        // The server visual is replaced by the first image in the raw content when it is empty or
        // the literal "none".
        if (TextUtils.isEmpty(visual) || visual.equals("none")) {
            visual = htmlUtils.extractFirstImage(content);
        }

        articleInRealm.setTitle( htmlUtils.extractText(TextUtils.isEmpty(article.getTitle()) ? " " :  article.getTitle()) );
        articleInRealm.setArticleId(article.getArticleId());
        articleInRealm.setAuthor(article.getAuthor());
        articleInRealm.setSubsId(article.getOrigin().getStreamId());
        articleInRealm.setSubsName(article.getOrigin().getTitle());
        articleInRealm.setTopicId(article.getTopicId());
        articleInRealm.setContent(content);
        articleInRealm.setImageLink(visual);
        if (article.getAlternate()!=null) {
            articleInRealm.setLink(article.getAlternate().get(0).getHref());
        } else {
            articleInRealm.setLink("");
        }
        articleInRealm.setPubDate(article.getPublished());
        articleInRealm.setEngagement(article.getEngagement());
        articleInRealm.setUnread(true);
        articleInRealm.setSaved(false);
        articleInRealm.setShowInSavedList(false);
        articleInRealm.setFilteredOut(false);
        articleInRealm.setSponsored(false);

        // Save categories
        RealmList<CategoryInRealm> categories = new RealmList<>();
        if (article.getCategories()!=null) {
            for (Category category : article.getCategories()) {
                CategoryInRealm categoryInRealm = new CategoryInRealm();
                categoryInRealm.setId(category.getId());
                categoryInRealm.setLabel(category.getLabel());
                categories.add(categoryInRealm);
            }
        }
        articleInRealm.setCategoryList(categories);

        // Save tags
        RealmList<TagInRealm> tags = new RealmList<>();
        if (article.getTags()!=null) {
            for (Tag tag : article.getTags()) {
                TagInRealm tagInRealm = new TagInRealm();
                tagInRealm.setId(tag.getId());
                tagInRealm.setLabel(tag.getLabel());
                tags.add(tagInRealm);
            }
        }
        articleInRealm.setTags(tags);

        // Save keywords
        RealmList<StringInRealm> keywords = new RealmList<>();
        if (article.getKeywords()!=null) {
            for (String string : article.getKeywords()) {
                StringInRealm stringInRealm = new StringInRealm();
                stringInRealm.setString(string);
                keywords.add(stringInRealm);
            }
        }
        articleInRealm.setKeywords(keywords);

        // Parsing the stored content a second time lets an image from the cleaned document fill a
        // still-empty image link. cleanContent then receives the final image link, so it must run
        // after the image is settled.
        Document doc = Jsoup.parse(articleInRealm.getContent());

        if (TextUtils.isEmpty(articleInRealm.getImageLink())) {
            articleInRealm.setImageLink(htmlUtils.extractFirstImage(doc));
        }
        articleInRealm.setMediaLink( htmlUtils.extractVideoLink(doc) );
        articleInRealm.setContent( htmlUtils.cleanContent(articleInRealm.getImageLink(), doc) );

        return articleInRealm;
    }

    /**
     * Copies the saved and unread fields into showInSavedList and showInUnreadList for every
     * article. The list views sort and filter on these copies, so marks only reorder the lists
     * after this runs.
     */
    public void syncVisibilityFlags() {
        realm.executeTransactionAsync(RealmDataStore::syncVisibilityFlagsInRealm);
    }

    private static void syncVisibilityFlagsInRealm(Realm realm) {
        for (ArticleInRealm articleInRealm : realm.where(ArticleInRealm.class).findAll()) {
            if (articleInRealm.isValid()) {
                articleInRealm.setShowInSavedList(articleInRealm.isSaved());
                articleInRealm.setShowInUnreadList(articleInRealm.isUnread());
            }
        }
    }

    /**
     * Ids starting with "feed/" select that feed's articles; any other id is matched as a title
     * substring. Unread articles come first and then the newest, so the image of the newest unread
     * match is returned, or "" when nothing matches.
     */
    public String getFirstImageLink(String id) {
        RealmResults<ArticleInRealm> results;
        ArticleInRealm item = null;

        if (id.startsWith("feed/")) {
            results = realm.where(ArticleInRealm.class)
                    .equalTo("subsId", id)
                    .sort(new String[] {"unread", "pubDate"}, new Sort[] {Sort.DESCENDING, Sort.DESCENDING})
                    .findAll();
        } else {
            results = realm.where(ArticleInRealm.class)
                    .contains("title", id, Case.INSENSITIVE)
                    .sort(new String[] {"unread", "pubDate"}, new Sort[] {Sort.DESCENDING, Sort.DESCENDING})
                    .findAll();
        }

        if (results.size()!=0) {
            item = results.first();
        }

        return (item!=null) ? item.getImageLink() : "";
    }

    /**
     * Runs one count query per category, so the cost grows with the number of categories. Each
     * category id maps to its unread article count.
     */
    public ArrayMap<String, Integer> getUnreadCountsByCategory() {
        ArrayMap<String, Integer> map = new ArrayMap<>();

        RealmResults<CategoryInRealm> results = realm.where(CategoryInRealm.class).findAll();
        int unreadCount;
        for (CategoryInRealm categoryInRealm : results) {
            unreadCount = realm.where(ArticleInRealm.class)
                    .equalTo("categoryList.id", categoryInRealm.getId())
                    .equalTo("unread", true)
                    .findAll().size();
            map.put(categoryInRealm.getId(), unreadCount);
        }

        return map;
    }

    /**
     * Returns the newest article's id for the feed, or "" when the feed has none. queueFeedOp
     * sends this id as the read-up-to marker.
     */
    public String getLatestArticleId(String feedId) {
        RealmResults<ArticleInRealm> results = realm.where(ArticleInRealm.class)
                .equalTo("subsId", feedId)
                .findAllSorted("pubDate", Sort.DESCENDING);

        return results.size()>0 ? results.first().getArticleId() : "";
    }

    public ArticleInRealm getLatestUnreadArticle() {
        return realm.where(ArticleInRealm.class)
                .equalTo("unread", true)
                .findAllSorted("pubDate", Sort.DESCENDING)
                .first();
    }

    public ArticleInRealm getArticle(String articleId) {
        return realm.where(ArticleInRealm.class)
                .equalTo("articleId", articleId)
                .findFirst();
    }

    /**
     * One count query per stored subscription, keyed by subscription id.
     */
    public ArrayMap<String, Integer> getUnreadCountsBySubscription() {
        ArrayMap<String, Integer> map = new ArrayMap<>();

        RealmResults<SubscriptionInRealm> results = realm.where(SubscriptionInRealm.class).findAll();
        int unreadCount;
        for (SubscriptionInRealm subscriptionInRealm : results) {
            unreadCount = realm.where(ArticleInRealm.class)
                    .equalTo("subsId", subscriptionInRealm.getId())
                    .equalTo("unread", true)
                    .findAll().size();
            map.put(subscriptionInRealm.getId(), unreadCount);
        }

        return map;
    }

    /**
     * The filter is stored in lower case and any existing entry with the same text is removed
     * first, so adding the same text twice leaves one entry carrying the newer type. Removal and
     * insertion are two separate asynchronous transactions.
     */
    public void addFilter(String filter, int filterType) {
        removeFilter(filter.toLowerCase());
        realm.executeTransactionAsync( r -> addFilterInRealm(filter, filterType, r) );
    }

    private static void addFilterInRealm(String filter, int filterType, Realm r) {
        FilterInRealm filterInRealm = new FilterInRealm();
        filterInRealm.setFilter(filter.toLowerCase());
        filterInRealm.setNotify(false);
        filterInRealm.setFilterType(filterType);
        r.insertOrUpdate(filterInRealm);
    }

    /**
     * Matching ignores case, so differently cased copies of the same filter are all removed.
     */
    private static void removeFilterInRealm(String filter, Realm r) {
        r.where(FilterInRealm.class).equalTo("filter", filter, Case.INSENSITIVE).findAll().deleteAllFromRealm();
    }

    public void removeFilter(String filter) {
        realm.executeTransactionAsync(r -> removeFilterInRealm(filter, r));
    }

    public RealmResults<FilterInRealm> getFilters(int filterType) {
        return realm.where(FilterInRealm.class).equalTo("filterType", filterType).findAllSorted("filter", Sort.ASCENDING);
    }

    /**
     * Uses the same title-or-keyword, unread-only match as FILTER timelines, one query per stored
     * filter of any type, keyed by the filter text.
     */
    public ArrayMap<String, Integer> getUnreadCountsByFilter() {
        ArrayMap<String, Integer> map = new ArrayMap<>();

        RealmResults<FilterInRealm> filters = realm.where(FilterInRealm.class).findAll();
        int unreadCount;
        for (FilterInRealm filterInRealm : filters) {
            unreadCount = realm.where(ArticleInRealm.class)
                    .beginGroup()
                    .contains("title", filterInRealm.getFilter(), Case.INSENSITIVE)
                    .or()
                    .contains("keywords.string", filterInRealm.getFilter(), Case.INSENSITIVE)
                    .endGroup()
                    .equalTo("unread", true)
                    .findAll().size();
            map.put(filterInRealm.getFilter(), unreadCount);
        }

        return map;
    }

    public void applyFilters() {
        realm.executeTransactionAsync(RealmDataStore::applyFiltersInRealm);
    }

    /**
     * Only quarantine filters are applied. Each one marks as filtered out the unread articles
     * whose title or keyword contains its text. Articles are never unmarked here, so removing a
     * filter does not bring its articles back.
     */
    private static void applyFiltersInRealm(Realm realm) {
        RealmResults<FilterInRealm> filters = realm.where(FilterInRealm.class)
                .equalTo("filterType", FILTER_QUARANTINE)
                .findAllSorted("filter", Sort.ASCENDING);
        for (FilterInRealm filter : filters) {
            Timeline timeline = new Timeline(filter.getFilter(), filter.getFilter(), TimelineType.FILTER);
            RealmResults<ArticleInRealm> results = realm.where(ArticleInRealm.class)
                    .beginGroup()
                    .contains("title", timeline.getName(), Case.INSENSITIVE)
                    .or()
                    .contains("keywords.string", timeline.getName(), Case.INSENSITIVE)
                    .endGroup()
                    .equalTo("unread", true)
                    .findAll();
            for (ArticleInRealm articleInRealm : results) {
                articleInRealm.setFilteredOut(true);
            }
        }
    }

    /**
     * The local change runs asynchronously while the pending operation is queued at once, so both
     * are in flight together.
     */
    public void setArticleUnread(String articleId, boolean isUnread) {
        realm.executeTransactionAsync(r -> applyUnread(articleId, isUnread, r));
        queueSingleOp(isUnread ? MARK_ARTICLE_AS_UNREAD : MARK_ARTICLE_AS_READ, articleId);
    }

    private static void applyUnread(String articleId, boolean isUnread, Realm r) {
        ArticleInRealm articleInRealm = r.where(ArticleInRealm.class)
                .equalTo("articleId", articleId)
                .findFirst();
        if (articleInRealm!=null) {
            articleInRealm.setUnread(isUnread);
        }
    }

    public void setArticleSaved(String articleId, boolean isSaved) {
        realm.executeTransactionAsync(r -> applySaved(articleId, isSaved, r));
        queueSingleOp(isSaved ? MARK_ARTICLE_AS_UNREAD : MARK_ARTICLE_AS_READ, articleId);
        queueSingleOp(isSaved ? MARK_ARTICLE_AS_SAVED : MARK_ARTICLE_AS_UNSAVED, articleId);
    }

    private static void applySaved(String articleId, boolean isSaved, Realm r) {
        ArticleInRealm articleInRealm = r.where(ArticleInRealm.class)
                .equalTo("articleId", articleId)
                .findFirst();

        if (articleInRealm!=null) {
            articleInRealm.setSaved(isSaved);
            articleInRealm.setUnread(isSaved);
        }
    }

    /**
     * The id list is filled inside the background transaction and read only in the success
     * callback. The server operation is therefore queued after the local change commits, and not
     * at all if the transaction fails.
     */
    public void markTimelineUnread(Timeline timeline, boolean isUnread) {
        List<String> articlesMarked = new ArrayList<>();
        realm.executeTransactionAsync(r -> markTimelineUnreadInRealm(timeline, isUnread, articlesMarked, r), () -> queueUnreadChange(isUnread, articlesMarked));
    }

    private static void markTimelineUnreadInRealm(Timeline timeline, boolean isUnread, List<String> articlesMarked, Realm r) {
        // The timeline query runs through a store on a default instance opened on the
        // transaction's thread, so the same sort and visibility rules as the screen apply; that
        // store is closed after the loop.
        RealmDataStore realmDataStore = new RealmDataStore(Realm.getDefaultInstance());
        RealmResults<ArticleInRealm> results = realmDataStore.getArticles(timeline);
        for (ArticleInRealm articleInRealm : results) {
            articleInRealm.setUnread(isUnread);
            articlesMarked.add(articleInRealm.getArticleId());
        }
        realmDataStore.close();
    }

    private void queueUnreadChange(boolean isUnread, List<String> articlesMarked) {
        queueArticleMarkers(isUnread ? MARK_ARTICLE_AS_UNREAD : MARK_ARTICLE_AS_READ, articlesMarked);
    }

    /**
     * position 0 marks the articles before articleId in the timeline's order, and position 1 marks
     * those after it; any other value marks nothing. The article itself is never marked. Example:
     * order A, B, C, D with articleId C gives A and B for 0, and D for 1. If the id is not in the
     * list, 0 marks everything and 1 marks nothing.
     */
    public void markUpToArticle(String articleId, Timeline timeline, int position) {
        List<String> articlesMarked = new ArrayList<>();
        realm.executeTransactionAsync(r -> markUpToArticleInRealm(timeline, position, articleId, articlesMarked, r), () -> queueMarkRead(articlesMarked));
    }

    private static void markUpToArticleInRealm(Timeline timeline, int position, String articleId, List<String> articlesMarked, Realm r) {
        RealmDataStore realmDataStore = new RealmDataStore(Realm.getDefaultInstance());
        RealmResults<ArticleInRealm> results = realmDataStore.getArticles(timeline);
        switch (position) {
            case 0: // markAbove
                for (ArticleInRealm articleInRealm : results) {
                    if (articleInRealm.getArticleId().equals(articleId)) { break; }
                    articleInRealm.setUnread(false);
                    articlesMarked.add(articleInRealm.getArticleId());
                }
                break;
            case 1: // markBelow
                boolean startMarking = false;
                for (ArticleInRealm articleInRealm : results) {
                    if (!startMarking) { startMarking = articleInRealm.getArticleId().equals(articleId); }
                    else {
                        articleInRealm.setUnread(false);
                        articlesMarked.add(articleInRealm.getArticleId());
                    }
                }
                break;
        }
        realmDataStore.close();
    }

    private void queueMarkRead(List<String> articlesMarked) {
        queueArticleMarkers(MARK_ARTICLE_AS_READ, articlesMarked);
    }

    public void setArticleProcessed(String articleId, boolean processed) {
        realm.executeTransactionAsync( r -> setProcessedInRealm(articleId, processed, r) );
    }

    /**
     * Stores how far the reader scrolled; ids with no stored article are ignored.
     */
    public void saveScrollPosition(String articleId, int scrollPosition) {
        realm.executeTransactionAsync( r -> setScrollPositionInRealm(articleId, scrollPosition, r) );
    }

    private static void setScrollPositionInRealm(String articleId, int scrollPosition, Realm r) {
        ArticleInRealm articleInRealm = r.where(ArticleInRealm.class).equalTo("articleId", articleId).findFirst();
        if (articleInRealm != null) {
            articleInRealm.setScrollPosition(scrollPosition);
        }
    }

    private static void setProcessedInRealm(String articleId, boolean processed, Realm r) {
        ArticleInRealm articleInRealm = r.where(ArticleInRealm.class).equalTo("articleId", articleId).findFirst();
        if (articleInRealm != null) {
            articleInRealm.setProcessed(processed);
        }
    }

    /**
     * Locally only showInUnreadList is cleared, and unread stays as it was. The server receives a
     * mark-feed-read operation bounded by the feed's newest article id, computed at once on this
     * thread.
     */
    public void markFeedRead(String feedId) {
        realm.executeTransactionAsync(r -> hideFeedArticlesInRealm(feedId, r));
        queueFeedOp(MARK_FEED_AS_READ, feedId);
    }

    private static void hideFeedArticlesInRealm(String feedId, Realm r) {
        RealmResults<ArticleInRealm> results = r.where(ArticleInRealm.class).equalTo("subsId", feedId).findAll();
        for (ArticleInRealm articleInRealm : results) {
            articleInRealm.setShowInUnreadList(false);
        }
    }

    public void hideSearchResults(String searchTerms) {
        List<String> articlesMarked = new ArrayList<>();
        realm.executeTransactionAsync(r -> hideSearchResultsInRealm(searchTerms, articlesMarked, r), () -> queueHiddenRead(articlesMarked));
    }

    /**
     * The or is not grouped, but with only two conditions every article whose title or keyword
     * contains the terms matches, read or not. Only showInUnreadList is cleared, yet every match
     * is queued as read for the server.
     */
    private static void hideSearchResultsInRealm(String searchTerms, List<String> articlesMarked, Realm r) {
        RealmResults<ArticleInRealm> realmResults = r.where(ArticleInRealm.class)
                .contains("title", searchTerms, Case.INSENSITIVE)
                .or()
                .contains("keywords.string", searchTerms, Case.INSENSITIVE)
                .findAll();
        for (ArticleInRealm articleInRealm : realmResults) {
            articleInRealm.setShowInUnreadList(false);
            articlesMarked.add(articleInRealm.getArticleId());
        }
    }

    private void queueHiddenRead(List<String> articlesMarked) {
        queueArticleMarkers(MARK_ARTICLE_AS_READ, articlesMarked);
    }

    /**
     * The synchronous transaction means the local read state is committed before the pending
     * category operation is built.
     */
    public void markCategoryRead(String categoryId) {
        realm.executeTransaction(r -> markCategoryReadInRealm(categoryId, r));
        queueCategoryOp(MARK_CATEGORY_AS_READ, categoryId);
    }

    private static void markCategoryReadInRealm(String categoryId, Realm r) {
        RealmResults<ArticleInRealm> results = r.where(ArticleInRealm.class).equalTo("categoryList.id", categoryId).findAll();
        for (ArticleInRealm articleInRealm : results) {
            articleInRealm.setUnread(false);
            articleInRealm.setShowInUnreadList(false);
        }
    }

    /**
     * The local delete runs first; the server delete is queued and the refresh event posted only
     * after the transaction succeeds.
     */
    public void removeSubscription(String subscriptionId) {
        realm.executeTransactionAsync(r -> deleteSubscriptionInRealm(subscriptionId, r), () -> notifyRemoved(subscriptionId));
    }

    /**
     * Removes the subscription, its last sync time and all its articles. Category rows are left in
     * place.
     */
    private static void deleteSubscriptionInRealm(String subscriptionId, Realm r) {
        r.where(SubscriptionInRealm.class).equalTo("id", subscriptionId).findAll().deleteAllFromRealm();
        r.where(SyncDataInRealm.class).equalTo("streamId", subscriptionId).findAll().deleteAllFromRealm();
        r.where(ArticleInRealm.class).equalTo("subsId", subscriptionId).findAll().deleteAllFromRealm();
    }

    private void notifyRemoved(String subscriptionId) {
        queueSubscriptionOp(SUBSCRIPTION_DELETE, subscriptionId, null);
        PaperBoyContext.getEventBus().post(new ArticleEvent(EventType.DATA_REFRESH_S2_COMPLETE));
    }

    public void addSubscription(Feed feed, ArrayList<Category> categories) {
        realm.executeTransactionAsync( r -> writeSubscription(feed, categories, r) );
    }

    /**
     * A newly added subscription always gets priority 0 and sort id "0", and keeps the chosen
     * categories with their priorities.
     */
    private static void writeSubscription(Feed feed, ArrayList<Category> selectedCategories, Realm r) {
        SubscriptionInRealm subscriptionInRealm = new SubscriptionInRealm();
        subscriptionInRealm.setId(feed.getFeedId());
        subscriptionInRealm.setTitle(feed.getTitle());
        subscriptionInRealm.setPriority(0);
        subscriptionInRealm.setSortId("0");
        subscriptionInRealm.setVisualUrl(feed.getImage());
        subscriptionInRealm.setWebsite(feed.getWebsite());
        RealmList<CategoryInRealm> list = new RealmList<>();
        for (Category category : selectedCategories) {
            CategoryInRealm categoryInRealm = new CategoryInRealm();
            categoryInRealm.setId(category.getId());
            categoryInRealm.setLabel(category.getLabel());
            categoryInRealm.setPriority(category.getPriority());
            list.add(categoryInRealm);
        }
        subscriptionInRealm.setCategories(list);
        r.insertOrUpdate(subscriptionInRealm);
    }

    /**
     * The server update is queued only after the local rename commits, because queueSubscriptionOp
     * reads the renamed subscription's categories from the store.
     */
    public void renameSubscription(String subscriptionId, String titleNew) {
        realm.executeTransactionAsync(r -> renameSubscriptionInRealm(subscriptionId, titleNew, r), () -> notifyRenamed(subscriptionId, titleNew));
    }

    /**
     * Article rows keep a copy of the subscription name, so each of them is updated too, or lists
     * would keep showing the old title.
     */
    private static void renameSubscriptionInRealm(String subscriptionId, String titleNew, Realm r) {
        SubscriptionInRealm sub = r.where(SubscriptionInRealm.class).equalTo("id", subscriptionId).findFirst();
        sub.setTitle(titleNew);
        r.insertOrUpdate(sub);
        RealmResults<ArticleInRealm> results = r.where(ArticleInRealm.class).equalTo("subsId", subscriptionId).findAll();
        for (ArticleInRealm articleInRealm : results) {
            articleInRealm.setSubsName(titleNew);
        }
    }

    private void notifyRenamed(String subscriptionId, String titleNew) {
        queueSubscriptionOp(SUBSCRIPTION_UPDATE, subscriptionId, titleNew);
        PaperBoyContext.getEventBus().post(new ArticleEvent(EventType.DATA_REFRESH_S2_COMPLETE));
    }

    /**
     * Synchronous, so a following read such as getArticlesFiltered already sees the new override.
     */
    public void saveSettingsOverride(SettingsOverrideInRealm settings) {
        realm.executeTransaction(r -> writeSettingsOverride(settings, r));
    }

    private static void writeSettingsOverride(SettingsOverrideInRealm settings, Realm r) {
        r.insertOrUpdate(settings);
    }

    /**
     * Null and empty ids are both looked up as "". Images load when no override exists for the id.
     */
    public boolean shouldLoadImages(String id) {
        id = TextUtils.isEmpty(id) ?
                "" :
                id;
        SettingsOverrideInRealm override = realm.where(SettingsOverrideInRealm.class)
                .equalTo("id", id)
                .findFirst();

        return (override == null)? true : override.shouldLoadImage();
    }

    public SettingsOverrideInRealm getSettingsOverride(String id) {
        return realm.where(SettingsOverrideInRealm.class)
                .equalTo("id", id)
                .findFirst();
    }

    /**
     * True when at least one override row has this id; getArticlesFiltered uses it to decide
     * whether the timeline's settings replace the preferences.
     */
    public boolean hasSettingsOverride(String id) {
        return realm.where(SettingsOverrideInRealm.class)
                .equalTo("id", id)
                .findAll()
                .size()!=0;
    }

    public void removeSettingsOverride(String id) {
        realm.executeTransactionAsync( r -> deleteSettingsOverride(id, r) );
    }

    private static void deleteSettingsOverride(String id, Realm r) {
        r.where(SettingsOverrideInRealm.class)
                .equalTo("id", id)
                .findAll()
                .deleteAllFromRealm();
    }

    /**
     * Keyed by token id; an id seen more than once keeps the row read last.
     */
    public ArrayMap<String, LearningDataInRealm> getLearningDataMap() {
        ArrayMap<String, LearningDataInRealm> data = new ArrayMap<>();
        RealmResults<LearningDataInRealm> results = realm.where(LearningDataInRealm.class).findAll().sort("priority", Sort.DESCENDING);
        for (LearningDataInRealm learningDataInRealm : results) {
            data.put(learningDataInRealm.getId(), learningDataInRealm);
        }

        return data;
    }

    /**
     * Rows with a null id are left out.
     */
    public RealmResults<LearningDataInRealm> getLearningData() {
        return realm.where(LearningDataInRealm.class).isNotNull("id").findAll().sort("priority", Sort.DESCENDING);
    }

    public void addLearningPriority(String token, float priority) {
        realm.executeTransactionAsync( r -> addLearningPriorityInRealm(token, priority, r) );
    }

    /**
     * Priorities add up: a token not yet stored starts at 0. Example: adding 1.5 and then 2.0 to a
     * new token stores 3.5. The map is rebuilt inside the transaction, so the value read is the
     * one stored at write time.
     */
    private static void addLearningPriorityInRealm(String token, float priority, Realm r) {
        ArrayMap<String, LearningDataInRealm> data = new ArrayMap<>();
        RealmResults<LearningDataInRealm> results = r.where(LearningDataInRealm.class).findAll().sort("priority", Sort.DESCENDING);
        for (LearningDataInRealm learningDataInRealm : results) {
            data.put(learningDataInRealm.getId(), learningDataInRealm);
        }

        LearningDataInRealm learningDataInRealm = data.get(token);
        if (learningDataInRealm==null) {
            learningDataInRealm = new LearningDataInRealm(token, 0, "");
        }
        learningDataInRealm.setPriority(learningDataInRealm.getPriority() + priority);

        r.insertOrUpdate(learningDataInRealm);
    }

    /**
     * Fetches a list of pending network operations from Realm, sorted by id.
     * @return The list of {@link PendingNetworkOpInRealm} items
     */
    public ArrayList<PendingNetworkOpInRealm> getPendingOps() {
        RealmResults<PendingNetworkOpInRealm> results = realm.where(PendingNetworkOpInRealm.class).findAllSorted("id", Sort.ASCENDING);
        // copyFromRealm detaches the rows, so the returned list stays usable after this store is
        // closed or on another thread.
        return new ArrayList<>(realm.copyFromRealm(results));
    }

    /**
     * Removes a pending network operation from Realm.
     * @param id The item's id
     */
    public void removePendingOp(String id) {
        AppLogger.logDebug("REMOVING PENDING OPERATIONS " + id);
        realm.executeTransactionAsync(r -> deletePendingOp(id, r));
    }

    private static void deletePendingOp(String id, Realm r) {
        RealmObject obj = r.where(PendingNetworkOpInRealm.class).equalTo("id", id).findFirst();
        if (obj!=null) {
            obj.deleteFromRealm();
        }
    }

    public void clearPendingOps() {
        AppLogger.logDebug("REMOVING ALL PENDING OPERATIONS");
        realm.executeTransactionAsync(RealmDataStore::deleteAllPendingOps);
    }

    private static void deleteAllPendingOps(Realm r) {
        r.where(PendingNetworkOpInRealm.class).findAll().deleteAllFromRealm();
    }

    /**
     * The success callback checks for any stored pending operation and, if there is one, asks for
     * an idle sync. An empty list therefore still starts a sync when older operations remain.
     */
    public void savePendingOps(ArrayList<PendingNetworkOpInRealm> pendingOps) {
        realm.executeTransactionAsync( r -> savePendingOpsInRealm(pendingOps, r), RealmDataStore::triggerSyncIfPending);
    }

    private static void savePendingOpsInRealm(ArrayList<PendingNetworkOpInRealm> pendingOps, Realm r) {
        r.insertOrUpdate(pendingOps);
    }

    /**
     * Starts a sync job if a pending network operation exists
     */
    private static void triggerSyncIfPending() {
        // Opens and closes its own instance because the success callback runs outside this store
        // and has no Realm of its own. The count is taken before closing, so the scheduler call
        // does not hold the database open.
        Realm r = Realm.getDefaultInstance();
        boolean hasPendingSyncs = r.where(PendingNetworkOpInRealm.class).findAll().size()>0;
        r.close();
        if (hasPendingSyncs) {
            SyncScheduler syncScheduler = new SyncScheduler(PaperBoyContext.getContext());
            syncScheduler.requestIdleSync();
        }
    }

    /**
     * Counts how many articles carry each keyword, sorts by count descending and keeps at most
     * limit entries. Example: counts a=3, b=5, c=1 with limit 2 give b then a. Ties keep the
     * HashMap's iteration order, and the result is a sublist view of the sorted list.
     */
    public List<Map.Entry<String, Integer>> getTopKeywords(int limit) {
        HashMap<String, Integer> wordCounts = new HashMap<>();
        for (ArticleInRealm articleInRealm : realm.where(ArticleInRealm.class).findAll()) {
                for ( StringInRealm dbWord : articleInRealm.getKeywords()) {
                    int count = wordCounts.containsKey(dbWord.getString()) ? wordCounts.get(dbWord.getString()) : 0;
                    wordCounts.put(dbWord.getString(), ++count);
                }
        }

        Set<Map.Entry<String, Integer>> entrySet = wordCounts.entrySet();
        List<Map.Entry<String, Integer>> entryList = new ArrayList<>(entrySet);
        Collections.sort(entryList, (o1, o2) -> compareByCountDesc(o1, o2));
        entryList = entryList.subList(0, limit>entryList.size() ? entryList.size() : limit);

        return entryList;
    }

    /**
     * Compares o2 against o1 so larger counts come first.
     */
    private static int compareByCountDesc(Map.Entry<String, Integer> o1, Map.Entry<String, Integer> o2) {
        return o2.getValue().compareTo(o1.getValue());
    }

    /**
     * Error callback for the asynchronous unread sync, so a failed transaction there ends without
     * notice.
     */
    private static void ignoreError(Throwable t) {
    }

    // Only operation 5 is accepted; it is persisted as 5, the category marker ServerSyncer reads
    private void queueCategoryOp(int apiOp, String categoryId) {
        switch (apiOp) {
            case MARK_CATEGORY_AS_READ:
                RealmResults<ArticleInRealm> results = realm.where(ArticleInRealm.class).equalTo("categoryList.id", categoryId).findAllSorted("pubDate", Sort.DESCENDING);
                CategoryMarkerDO categoryMarkerDO = new CategoryMarkerDO("markAsRead", Collections.singletonList(categoryId), results.size()>0 ? results.first().getArticleId() : "");
                persistPendingOp(MARK_CATEGORY_AS_READ, categoryMarkerDO);
                break;
            default:
                throw new UnsupportedOperationException();
        }
    }

    /**
     * The marker carries the feed id and its newest stored article id, or "" when the feed has no
     * articles.
     */
    private void queueFeedOp(int apiOp, String feedId) {
        switch (apiOp) {
            case MARK_FEED_AS_READ:
                FeedMarkerDO feedMarkerDO = new FeedMarkerDO("markAsRead", Collections.singletonList(feedId), getLatestArticleId(feedId));
                persistPendingOp(MARK_FEED_AS_READ, feedMarkerDO);
                break;
            default:
                throw new UnsupportedOperationException();
        }
    }

    /**
     * Wraps one id in a list so single and bulk marks share the same marker building.
     */
    private void queueSingleOp(int apiOp, String articleId) {
        queueArticleMarkers(apiOp, Collections.singletonList(articleId));
    }

    /**
     * Each operation code selects the action string sent with the ids; any other code throws
     * UnsupportedOperationException before anything is stored.
     */
    private void queueArticleMarkers(int apiOp, List<String> entryIds) {
        ArticleMarkerDO articleMarker;
        switch (apiOp) {
            case MARK_ARTICLE_AS_READ:
                articleMarker = new ArticleMarkerDO("markAsRead", entryIds);
                break;
            case MARK_ARTICLE_AS_UNREAD:
                articleMarker = new ArticleMarkerDO("keepUnread", entryIds);
                break;
            case MARK_ARTICLE_AS_SAVED:
                articleMarker = new ArticleMarkerDO("markAsSaved", entryIds);
                break;
            case MARK_ARTICLE_AS_UNSAVED:
                articleMarker = new ArticleMarkerDO("markAsUnsaved", entryIds);
                break;
            default:
                throw new UnsupportedOperationException();
        }
        persistPendingOp(apiOp, articleMarker);
    }

    /**
     * An update sends the new title with the subscription's current categories as stored. A delete
     * sends only the id. Any other code throws.
     */
    private void queueSubscriptionOp(int apiOp, String subscriptionId, String title) {
        switch (apiOp) {
            case SUBSCRIPTION_UPDATE:
                SubscriptionInRealm subscriptionInRealm = getSubscription(subscriptionId);
                ArrayList<Category> categories = new ArrayList<>();
                for (CategoryInRealm categoryInRealm : subscriptionInRealm.getCategories()) {
                    Category category = new Category();
                    category.setId(categoryInRealm.getId());
                    category.setLabel(categoryInRealm.getLabel());
                    categories.add(category);
                }
                Subscription subscription = new Subscription();
                subscription.setFeedId(subscriptionInRealm.getId());
                subscription.setTitle(title);
                subscription.setCategories(categories);
                persistPendingOp(SUBSCRIPTION_UPDATE, subscription);
                break;
            case SUBSCRIPTION_DELETE:
                persistPendingOp(SUBSCRIPTION_DELETE, subscriptionId);
                break;
            default:
                throw new UnsupportedOperationException();
        }
    }

    /**
     * Stored in an asynchronous transaction, so the operation is not yet visible to getPendingOps
     * when this returns.
     */
    private void persistPendingOp(int apiOp, Object object) {
        AppLogger.logDebug("PERSISTING PENDING OPERATIONS");
        realm.executeTransactionAsync( r -> insertPendingOp(apiOp, object, r) );
    }

    private static void insertPendingOp(int apiOp, Object object, Realm r) {
        r.insertOrUpdate(new PendingNetworkOpInRealm(apiOp, object));
    }

    /**
     * Compacts only when the file exceeds 50 × 1024 × 1024 = 52,428,800 bytes and under 20% of it
     * is in use. Example: a 100 MB file with 15 MB used gives 0.15, so it is compacted; with 30 MB
     * used, 0.3, it is left alone. The double cast keeps the ratio from being truncated to 0 by
     * integer division.
     */
    private static boolean shouldCompact(long totalBytes, long usedBytes) {
        return totalBytes > 50*1024*1024 &&
                (double) usedBytes / totalBytes < 0.2;
    }

}
