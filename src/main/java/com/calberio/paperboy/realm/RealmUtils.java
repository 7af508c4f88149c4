/*
 * Keeps the app's local Realm store of articles, subscriptions, categories, filters, settings
 * overrides, learning data and sync times, and records user actions as pending network operations
 * for later replay. Server articles enter through convertArticle, which flattens them into
 * ArticleInRealm rows, extracts an image and video link, and stores cleaned HTML. Timeline lists
 * are built by getArticles from shared preferences, optional per-timeline overrides and the
 * timeline type. Local changes are made in Realm transactions, and most user-facing ones then
 * queue a PendingNetworkOpInRealm whose numeric code is one of 0 markAsRead, 1 keepUnread, 2
 * markAsSaved, 3 markAsUnsaved, 4 feed read, 5 category read, 6 rename and 7 delete. Every method
 * works through the one Realm held by the instance, so it must be used on the thread that opened
 * that Realm until closeRealm.
 */
package com.calberio.paperboy.realm;

import android.content.Context;
import android.support.annotation.NonNull;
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
import com.calberio.paperboy.dataobjs.server.FeedMetaData;
import com.calberio.paperboy.dataobjs.server.FeedSyncData;
import com.calberio.paperboy.dataobjs.server.Subscription;
import com.calberio.paperboy.dataobjs.server.SyncServerData;
import com.calberio.paperboy.dataobjs.server.Tag;
import com.calberio.paperboy.datatypes.TimelineType;
import com.calberio.paperboy.debug.L;
import com.calberio.paperboy.utils.FeedlyUtils;
import com.calberio.paperboy.utils.HtmlUtils;
import com.calberio.paperboy.utils.SharedPreferenceUtils;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class RealmUtils {

    /**
     * Every query and transaction here runs on this instance. A Realm is bound to the thread that
     * opened it, and the RealmResults and managed objects returned by the getters stay valid only
     * while it is open.
     */
    private Realm realm;

    public RealmUtils(Realm realm) {
        this.realm = realm;
    }

    /**
     * Builds an unmanaged ArticleInRealm, so the caller still has to insert it. Content comes from
     * the body if there is one, otherwise from the summary, otherwise it stays empty. The image
     * comes from the visual URL unless that is empty or "none", then from the first image in the
     * content string, and last from the parsed document. Origin must be non-null, and a non-null
     * alternate list must hold at least one entry, or the getters throw.
     */
    @NonNull
    private ArticleInRealm convertArticle(Article article) {
        String visual = "", content = "";
        final ArticleInRealm articleInRealm = new ArticleInRealm();
        HtmlUtils htmlUtils = new HtmlUtils();

        if (article.getVisual() != null) {
            visual = article.getVisual().getUrl();
        }

        if (article.getContent() != null) {
            content = article.getContent().getContent();
            articleInRealm.setDirection(article.getContent().getDirection());
        } else if (article.getSummary() != null) {
            content = article.getSummary().getContent();
            articleInRealm.setDirection(article.getSummary().getDirection());
        }

        String imageLink = "";
        // "none" is treated like a missing visual, so that value never becomes the image link.
        if (TextUtils.isEmpty(visual) || visual.equals("none")) {
            imageLink = htmlUtils.getImage(content);
        } else {
            imageLink = visual;
        }

        // An empty or null title becomes a single space before text extraction, so the stored
        // title is never built from null.
        String title = TextUtils.isEmpty(article.getTitle()) ? " " : article.getTitle();
        String titleCleaned = htmlUtils.getText(title);
        articleInRealm.setTitle(titleCleaned);

        articleInRealm.setArticleId(article.getArticleId());
        articleInRealm.setAuthor(article.getAuthor());
        articleInRealm.setSubsId(article.getOrigin().getStreamId());
        articleInRealm.setSubsName(article.getOrigin().getTitle());
        articleInRealm.setContent(content);
        articleInRealm.setImageLink(imageLink);

        if (article.getAlternate() != null) {
            articleInRealm.setLink(article.getAlternate().get(0).getHref());
        } else {
            articleInRealm.setLink("");
        }

        articleInRealm.setPubDate(article.getPublished());
        articleInRealm.setEngagement(article.getEngagement());

        // New rows always start unread, unsaved, not filtered and not sponsored.
        // persistSavedArticles sets saved afterwards, and normalizeArticlesInRealm later copies
        // unread and saved into the show flags.
        articleInRealm.setUnread(true);
        articleInRealm.setSaved(false);
        articleInRealm.setShowInSavedList(false);
        articleInRealm.setFilteredOut(false);
        articleInRealm.setSponsored(false);

        // Categories, tags and keywords are copied into fresh Realm child objects. An empty list
        // is stored when the server sends null, so later queries on categoryList.id or
        // keywords.string match nothing instead of failing.
        RealmList<CategoryInRealm> categoryInRealms = new RealmList<>();
        if (article.getCategories() != null) {
            for (Category category : article.getCategories()) {
                CategoryInRealm categoryInRealm = new CategoryInRealm();
                categoryInRealm.setId(category.getId());
                categoryInRealm.setLabel(category.getLabel());
                categoryInRealms.add(categoryInRealm);
            }
        }
        articleInRealm.setCategoryList(categoryInRealms);


        RealmList<TagInRealm> tagInRealms = new RealmList<>();
        if (article.getTags() != null) {
            for (Tag tag : article.getTags()) {
                TagInRealm tagInRealm = new TagInRealm();
                tagInRealm.setId(tag.getId());
                tagInRealm.setLabel(tag.getLabel());
                tagInRealms.add(tagInRealm);
            }
        }
        articleInRealm.setTags(tagInRealms);

        RealmList<StringInRealm> stringsInRealm = new RealmList<>();
        if (article.getKeywords() != null) {
            for (String keyword : article.getKeywords()) {
                StringInRealm strIR = new StringInRealm();
                strIR.setString(keyword);
                stringsInRealm.add(strIR);
            }
        }
        articleInRealm.setKeywords(stringsInRealm);

        // The stored content is parsed once, and the same document is used for the image fallback,
        // the video link and the cleaned HTML. The cleaned HTML gets the final image link, so the
        // order of these steps matters.
        Document doc = Jsoup.parse(articleInRealm.getContent());
        if (TextUtils.isEmpty(articleInRealm.getImageLink())) {
            articleInRealm.setImageLink(htmlUtils.getImage(doc));
        }
        articleInRealm.setMediaLink(htmlUtils.getVideo(doc));
        articleInRealm.setContent(htmlUtils.cleanArticleHtml(articleInRealm.getImageLink(), doc));
        // Marked processed here, so getUnprocessedArticles never returns rows that came through
        // this path.
        articleInRealm.setProcessed(true);

        return articleInRealm;
    }

    /**
     * Only code 5 is accepted, and any other value throws UnsupportedOperationException. The
     * marker carries the id of the newest article in the category by pubDate, or an empty string
     * when the category has no stored articles.
     */
    private void enqueueCategoryMarker(int operation, String categoryId) {
        switch (operation){
            case 5:
                RealmResults<ArticleInRealm> articles = realm.where(ArticleInRealm.class).equalTo("categoryList.id", categoryId).findAllSorted("pubDate", Sort.DESCENDING);
                CategoryMarkerDO categoryMarkerDO = new CategoryMarkerDO("markAsRead", Collections.singletonList(categoryId), articles.size() > 0 ? articles.first().getArticleId() : "");
                PendingNetworkOpInRealm pendingNetworkOpInRealm = new PendingNetworkOpInRealm(5, categoryMarkerDO);
                persistPendingOp(pendingNetworkOpInRealm);
                break;
            default:
                throw new UnsupportedOperationException();
        }

    }

    /**
     * Code 6 sends a rename and needs the subscription to still exist locally, because its
     * categories are copied into the payload. Code 7 sends only the id, so it still works after
     * deleteSubs has removed the local row. Any other code throws UnsupportedOperationException.
     */
    private void enqueueSubscriptionOp(int operation, String subsId, String newName) {
        switch (operation) {
            case 6:
                SubscriptionInRealm subscriptionInRealm = getSubscriptionById(subsId);
                ArrayList<Category> categories = new ArrayList<>();

                for (CategoryInRealm categoryInRealm : subscriptionInRealm.getCategories()) {
                    Category category = new Category();
                    category.setId(categoryInRealm.getId());
                    category.setLabel(categoryInRealm.getLabel());
                    categories.add(category);
                }

                Subscription subscription = new Subscription();
                subscription.setFeedId(subscriptionInRealm.getId());
                subscription.setTitle(newName);
                subscription.setCategories(categories);

                PendingNetworkOpInRealm pendingNetworkOpInRealm = new PendingNetworkOpInRealm(6, subscription);
                persistPendingOp(pendingNetworkOpInRealm);
                break;
            case 7:
                PendingNetworkOpInRealm pendingNetworkOpInRealmDEL = new PendingNetworkOpInRealm(7, subsId);
                persistPendingOp(pendingNetworkOpInRealmDEL);
                break;
            default:
                throw new UnsupportedOperationException();
        }

    }

    /**
     * Maps codes 0 to 3 to the marker actions, and the same code is stored as the operation type.
     * For example, updateUnreadStatus(article, false) passes 0 and queues markAsRead for one id,
     * while code 4 or above throws UnsupportedOperationException.
     */
    private void enqueueArticleMarker(int operation, List<String> articleIds) {
        ArticleMarkerDO articleMarkerDO;
        switch (operation){
            case 0:
                articleMarkerDO = new ArticleMarkerDO("markAsRead", articleIds);
                break;
            case 1:
                articleMarkerDO = new ArticleMarkerDO("keepUnread", articleIds);
                break;
            case 2:
                articleMarkerDO = new ArticleMarkerDO("markAsSaved", articleIds);
                break;
            case 3:
                articleMarkerDO = new ArticleMarkerDO("markAsUnsaved", articleIds);
                break;
            default:
                throw new UnsupportedOperationException();
        }

        PendingNetworkOpInRealm pendingNetworkOpInRealm = new PendingNetworkOpInRealm(operation, articleMarkerDO);
        persistPendingOp(pendingNetworkOpInRealm);
    }

    /**
     * Each queued operation is written in its own synchronous transaction, so it is stored before
     * the enqueue method returns. This cannot be called from inside another transaction on the
     * same Realm.
     */
    private void persistPendingOp(final PendingNetworkOpInRealm op) {
        L.i("PERSISTING PENDING OPERATIONS");
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.insertOrUpdate(op);
            }
        });
    }

    /**
     * Only code 4 is accepted. The marker holds the feed id and the id of its newest article from
     * getFirstArticleIdInFeed, which is an empty string when the feed has no articles.
     */
    private void enqueueFeedMarker(int operation, String feedId) {
        switch (operation){
            case 4:
                FeedMarkerDO feedMarkerDO = new FeedMarkerDO("markAsRead", Collections.singletonList(feedId), getFirstArticleIdInFeed(feedId));
                PendingNetworkOpInRealm pendingNetworkOpInRealm = new PendingNetworkOpInRealm(4, feedMarkerDO);
                persistPendingOp(pendingNetworkOpInRealm);
                break;
            default:
                throw new UnsupportedOperationException();
        }

    }

    private void enqueueSingleArticleMarker(int operation, String articleId) {
        enqueueArticleMarker(operation, Collections.singletonList(articleId));
    }

    public void addNewSubscription(final SubscriptionInRealm subscription) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.insertOrUpdate(subscription);
            }
        });
    }

    public void addSettingsOverride(final SettingsOverrideInRealm settingsOverride) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.insertOrUpdate(settingsOverride);
            }
        });
    }

    /**
     * beginTransaction and commitTransaction let a caller group several writes into one
     * transaction. Each begin must be matched by a commit on the same thread.
     */
    public void beginTransaction() {
        realm.beginTransaction();
    }

    /**
     * Checks isClosed first, so calling this again does nothing. After it runs, this object and
     * any results it returned can no longer be used.
     */
    public void closeRealm() {
        if (!realm.isClosed()) {
            realm.close();
        }
    }

    public void commitTransaction() {
        realm.commitTransaction();
    }

    /**
     * The match ignores case, so "Tech" removes a stored "tech". The same query removes every
     * matching row, whatever its filter type.
     */
    public void deleteFilter(final String filter) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.where(FilterInRealm.class)
                        .equalTo("filter", filter, Case.INSENSITIVE)
                        .findAll().deleteAllFromRealm();
            }
        });
    }

    /**
     * 0 clears articles, 1 subscriptions and 2 categories. 3 clears all three plus the sync times.
     * Any other value runs an empty transaction and deletes nothing.
     */
    public void deleteFromRealm(final int type) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                switch (type) {
                    case 0:
                        realm.delete(ArticleInRealm.class);
                        break;
                    case 1:
                        realm.delete(SubscriptionInRealm.class);
                        break;
                    case 2:
                        realm.delete(CategoryInRealm.class);
                        break;

                    case 3:
                        realm.delete(ArticleInRealm.class);
                        realm.delete(SubscriptionInRealm.class);
                        realm.delete(CategoryInRealm.class);
                        realm.delete(SyncDataInRealm.class);
                        break;
                }
            }
        });
    }

    /**
     * The subscription and its articles are removed together in one transaction. The delete
     * operation is queued afterwards and carries only the id, so it does not need the deleted row.
     */
    public void deleteSubs(final String subsId) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.where(SubscriptionInRealm.class)
                        .equalTo("id", subsId).findAll().deleteAllFromRealm();

                realm.where(ArticleInRealm.class)
                        .equalTo("subsId", subsId)
                        .findAll().deleteAllFromRealm();
            }
        });

        enqueueSubscriptionOp(7, subsId, null);
    }

    /**
     * Runs the full getArticles query, preferences included, so the count always matches what the
     * list for that timeline would show.
     */
    public int getArticleCount(Timeline timeline) {
        return getArticles(timeline).size();
    }

    public ArticleInRealm getArticleUsingId(String articleId) {
        return realm.where(ArticleInRealm.class)
                .equalTo("articleId", articleId)
                .findFirst();
    }

    public RealmResults<ArticleInRealm> getArticles(Timeline timeline) {
        return getArticles(timeline, false);
    }

    /**
     * Sort keys are built in priority order. unreadFirst puts showInUnreadList descending first,
     * so true rows come before false, and pubDate follows in the chosen direction. With both
     * preferences at their default true, the order is unread list first, then newest first. An
     * override for the timeline id replaces both preferences.
     */
    public RealmResults<ArticleInRealm> getArticles(Timeline timeline, boolean forceShowUnreadStories) {
        SharedPreferenceUtils spUtils = SharedPreferenceUtils.getInstance();
        RealmQuery<ArticleInRealm> query = null;

        boolean reverseOrder = spUtils.getSPBoolean(R.string.pref_sort_order, true);
        boolean unreadFirst = spUtils.getSPBoolean(R.string.pref_unread_first, true);

        // The existence check and the fetch are separate queries. If the override row is gone by
        // the second one, default values are loaded for this id instead.
        if (hasSettingsOverrideForId(timeline.getId())) {
            SettingsOverrideInRealm settingsOverrideInRealm = getSettingsOverrideForId(timeline.getId());
            if (settingsOverrideInRealm == null) {
                settingsOverrideInRealm = new SettingsOverrideInRealm();
                settingsOverrideInRealm.loadDefaultConfig(timeline.getId());
            }

            reverseOrder = settingsOverrideInRealm.isSortOrder();
            unreadFirst = settingsOverrideInRealm.isUnreadFirst();
        }

        ArrayList<String> sortFields = new ArrayList<>();
        ArrayList<Sort> sortDirections = new ArrayList<>();

        if (unreadFirst) {
            sortFields.add("showInUnreadList");
            sortDirections.add(Sort.DESCENDING);
        }

        Sort order = reverseOrder ? Sort.DESCENDING : Sort.ASCENDING;
        sortFields.add("pubDate");
        sortDirections.add(order);


        switch (timeline.getType()) {
            case ALL:
                query = realm.where(ArticleInRealm.class);
                break;
            case SAVED:
                query = realm.where(ArticleInRealm.class)
                        .equalTo("showInSavedList", true);
                break;
            // Filters match title or keyword text, ignoring case, and only on unread rows.
            // getFilterUnreadCounts uses the same condition, so the list and its badge count
            // match.
            case FILTER:
                query = realm.where(ArticleInRealm.class)
                        .beginGroup()
                        .contains("title", timeline.getName(), Case.INSENSITIVE)
                        .or()
                        .contains("keywords.string", timeline.getName(), Case.INSENSITIVE)
                        .endGroup()
                        .equalTo("unread", true);
                break;
            case POPULAR:
                query = realm.where(ArticleInRealm.class);
                // Engagement is added after pubDate, so it only orders articles whose earlier sort
                // keys are equal.
                sortFields.add("engagement");
                sortDirections.add(Sort.DESCENDING);
                break;
            case CATEGORY:
                query = realm.where(ArticleInRealm.class)
                        .equalTo("categoryList.id", timeline.getId());
                break;
            case SUBS:
                query = realm.where(ArticleInRealm.class)
                        .equalTo("subsId", timeline.getId());
                break;
            // Device search reads its search text from the timeline metadata, not from its name,
            // and matches titles only.
            case DEVICE_SEARCH:
                String text = timeline.getMetadata();
                query = realm.where(ArticleInRealm.class)
                        .contains("title", text, Case.INSENSITIVE);
                break;
            default:
                break;
        }


        // Either the hide-read preference or the caller's flag limits the list to rows still
        // marked for the unread list.
        if(spUtils.getSPBoolean(R.string.pref_hide_read_articles, false) || forceShowUnreadStories) {
            query = query.equalTo("showInUnreadList", true);
        }

        // RealmQuery is changed in place, so this unassigned call still drops filtered-out
        // articles from every timeline type.
        query.equalTo("filteredOut", false);

        return query.findAllSorted(sortFields.toArray(new String[0]), sortDirections.toArray(new Sort[0]));
    }

    public RealmResults<CategoryInRealm> getCategories() {
        return realm.where(CategoryInRealm.class).findAll();
    }

    /**
     * Runs one count query per stored category and counts by the unread flag. A category with no
     * articles still gets an entry of 0.
     */
    public ArrayMap<String, Integer> getCategoryUnreadCounts() {
        ArrayMap<String, Integer> categoryWithCount = new ArrayMap<>();
        RealmResults<CategoryInRealm> categoryList = realm.where(CategoryInRealm.class).findAll();
        for (CategoryInRealm category : categoryList) {
            int unreadCount = realm.where(ArticleInRealm.class)
                    .equalTo("categoryList.id", category.getId())
                    .equalTo("unread", true)
                    .findAll().size();
            categoryWithCount.put(category.getId(), unreadCount);
        }

        return categoryWithCount;
    }

    /**
     * Same approach as the category counts, but keyed by subscription id and matched on subsId.
     */
    public ArrayMap<String, Integer> getFeedUnreadCounts() {
        ArrayMap<String, Integer> categoryWithCount = new ArrayMap<>();
        RealmResults<SubscriptionInRealm> categoryList = realm.where(SubscriptionInRealm.class).findAll();
        for (SubscriptionInRealm subs : categoryList) {
            int unreadCount = realm.where(ArticleInRealm.class)
                    .equalTo("subsId", subs.getId())
                    .equalTo("unread", true)
                    .findAll().size();
            categoryWithCount.put(subs.getId(), unreadCount);
        }

        return categoryWithCount;
    }

    /**
     * Keyed by the stored lowercase filter text. It matches the FILTER timeline condition, so each
     * count equals that timeline's unread rows before the hide and filteredOut conditions are
     * applied.
     */
    public ArrayMap<String, Integer> getFilterUnreadCounts() {
        ArrayMap<String, Integer> filterWithCount = new ArrayMap<>();
        RealmResults<FilterInRealm> filterList = realm.where(FilterInRealm.class).findAll();
        for (FilterInRealm filter : filterList) {
            int unreadCount = realm.where(ArticleInRealm.class)
                    .beginGroup()
                    .contains("title", filter.getFilter(), Case.INSENSITIVE)
                    .or()
                    .contains("keywords.string", filter.getFilter(), Case.INSENSITIVE)
                    .endGroup()
                    .equalTo("unread", true)
                    .findAll().size();
            filterWithCount.put(filter.getFilter(), unreadCount);
        }
        return filterWithCount;
    }

    /**
     * Returns the filters of one type, sorted alphabetically. quarantineArticles uses type 1.
     */
    public RealmResults<FilterInRealm> getFilters(int filterType) {
        return realm.where(FilterInRealm.class).equalTo("filterType", filterType).findAllSorted("filter", Sort.ASCENDING);
    }

    /**
     * first() throws when the result is empty, so callers need at least one unread article.
     */
    public ArticleInRealm getFirstArticle() {
        return realm.where(ArticleInRealm.class)
                .equalTo("unread", true)
                .findAllSorted("pubDate", Sort.DESCENDING).first();
    }

    /**
     * The id from FeedlyUtils' global-all stream widens the search to every article. Any other id
     * is matched against article categories. Either way the newest article's id is returned, or an
     * empty string when there are none.
     */
    public String getFirstArticleIdInCategory(String categoryId, Context context) {
        RealmResults<ArticleInRealm> articleInRealms;
        FeedlyUtils feedlyUtils = new FeedlyUtils(context);

        if (categoryId.equals(feedlyUtils.getGlobalAllId())) {
            articleInRealms = realm.where(ArticleInRealm.class).findAllSorted("pubDate", Sort.DESCENDING);
        } else {
            articleInRealms = realm
                    .where(ArticleInRealm.class)
                    .equalTo("categoryList.id", categoryId)
                    .findAllSorted("pubDate", Sort.DESCENDING);
        }

        return articleInRealms.size() > 0 ? articleInRealms.first().getArticleId() : "";
    }

    public String getFirstArticleIdInFeed(String feedId) {
        RealmResults<ArticleInRealm> articles =
                realm.where(ArticleInRealm.class)
                        .equalTo("subsId", feedId)
                        .findAllSorted("pubDate", Sort.DESCENDING);

        return articles.size() > 0 ? articles.first().getArticleId() : "";
    }

    /**
     * Uses the newest unread article of the subscription, so the tile image changes as articles
     * are read. Returns an empty string when nothing is unread.
     */
    public String getImageForId(String subsrId) {
        ArticleInRealm articleInRealm = null;
        RealmResults<ArticleInRealm> articlelist = realm.where(ArticleInRealm.class)
                .equalTo("subsId", subsrId)
                .equalTo("unread", true)
                .findAllSorted("pubDate", Sort.DESCENDING);

        if (articlelist.size() != 0) {
            articleInRealm = articlelist.first();
        }

        return articleInRealm == null ? "" : articleInRealm.getImageLink();
    }

    /**
     * Loads the whole metadata table on each call. An unknown feed falls back to "en", but a
     * stored entry with a null language returns null.
     */
    public String getLanguage(String feedId) {
        HashMap<String, FeedMetaData> metaDataHashMap = loadMetaData();
        FeedMetaData data = metaDataHashMap.get(feedId);

        return data == null ? "en" : data.getLanguage();
    }

    /**
     * A stream that has never been synced returns 0, so callers comparing against it treat it as
     * older than any real timestamp.
     */
    public long getLastSyncTime(String streamId) {
        SyncDataInRealm syncDataInRealm = realm.where(SyncDataInRealm.class).equalTo("streamId", streamId).findFirst();

        return syncDataInRealm != null ? syncDataInRealm.getLastSyncTime() : 0;
    }

    /**
     * Results are sorted by priority before they go into the map. When two rows share an id, the
     * later one, which has the lower priority, replaces the earlier.
     */
    public ArrayMap<String, LearningDataInRealm> getLearingData() {
        ArrayMap<String, LearningDataInRealm> learningDataMap = new ArrayMap<>();
        RealmResults<LearningDataInRealm> learningData = realm.where(LearningDataInRealm.class).findAll();
        learningData = learningData.sort("priority", Sort.DESCENDING);

        for (LearningDataInRealm learningDataInRealm : learningData) {
            learningDataMap.put(
                    learningDataInRealm.getId(),
                    learningDataInRealm);
        }

        return learningDataMap;
    }

    /**
     * copyFromRealm detaches the operations, so the list can be used after this Realm closes or on
     * another thread. They come back in ascending id order.
     */
    public ArrayList<PendingNetworkOpInRealm> getPendingOps() {
        RealmResults<PendingNetworkOpInRealm> pendingNetworkOpList
                = realm.where(PendingNetworkOpInRealm.class).findAllSorted("id", Sort.ASCENDING);

        return new ArrayList<>(realm.copyFromRealm(pendingNetworkOpList));
    }

    public SettingsOverrideInRealm getSettingsOverrideForId(String id) {
        return realm.where(SettingsOverrideInRealm.class).equalTo("id", id).findFirst();
    }

    /**
     * Rows with a null id are left out, and the rest come back as live results, highest priority
     * first.
     */
    public RealmResults<LearningDataInRealm> getSortedLearningData() {
        return realm.where(LearningDataInRealm.class).isNotNull("id").findAll().sort("priority", Sort.DESCENDING);
    }

    public String getSubcsriptionName(String streamId) {
        SubscriptionInRealm subscriptionInRealm = realm.where(SubscriptionInRealm.class).equalTo("id", streamId).findFirst();

        return subscriptionInRealm == null ? "" : subscriptionInRealm.getTitle();
    }

    public SubscriptionInRealm getSubscriptionById(String streamId) {
        return realm.where(SubscriptionInRealm.class).equalTo("id", streamId).findFirst();
    }

    public RealmResults<SubscriptionInRealm> getSubscriptions() {
        return realm.where(SubscriptionInRealm.class).findAll();
    }

    /**
     * With the hide-zero-count preference on, each subscription costs one count query, and those
     * with no unread articles are dropped. Otherwise every subscription is copied into the list.
     */
    public ArrayList<SubscriptionInRealm> getSubscriptionsForHomeTiles() {
        ArrayList<SubscriptionInRealm> subscriptions = new ArrayList<>();
        SharedPreferenceUtils spUtils = SharedPreferenceUtils.getInstance();
        RealmResults<SubscriptionInRealm> subscriptionList = realm.where(SubscriptionInRealm.class).findAll();

        if (spUtils.getSPBoolean(R.string.pref_hide_zero_count, false)) {
            for (SubscriptionInRealm subscription : subscriptionList) {
                int unreadCount = getUnreadCount(subscription.getId());
                if (unreadCount != 0) {
                    subscriptions.add(subscription);
                }
            }
        } else {
            subscriptions.addAll(subscriptionList);
        }

        return subscriptions;

    }

    public RealmResults<SubscriptionInRealm> getSubscriptionsinCategory(String categoryId) {
        return realm.where(SubscriptionInRealm.class).equalTo("categories.id", categoryId).findAll();
    }

    /**
     * Rows built by convertArticle are already marked processed, so this only returns rows stored
     * as unprocessed by some other path.
     */
    public RealmResults<ArticleInRealm> getUnprocessedArticles() {
        return realm.where(ArticleInRealm.class).equalTo("processed", false).findAll();
    }

    /**
     * A null or empty id counts unread articles across every subscription instead of one.
     */
    public int getUnreadCount(String subsId) {
        return TextUtils.isEmpty(subsId) ?
                realm.where(ArticleInRealm.class).equalTo("unread", true).findAll().size() :
                realm.where(ArticleInRealm.class).equalTo("subsId", subsId)
                        .equalTo("unread", true).findAll().size();
    }

    public boolean hasPendingOps() {
        return realm.where(PendingNetworkOpInRealm.class).findAll().size() > 0;
    }

    public boolean hasSettingsOverrideForId(String id) {
        return realm.where(SettingsOverrideInRealm.class).equalTo("id", id).findAll().size() != 0;
    }

    /**
     * Builds detached FeedMetaData objects keyed by feed id. If two rows share a feed id, the last
     * one read wins.
     */
    public HashMap<String, FeedMetaData> loadMetaData() {
        HashMap<String, FeedMetaData> metaDataHashMap = new HashMap<>();
        RealmResults<FeedMetaDataInRealm> realmResults = realm.where(FeedMetaDataInRealm.class).findAll();
        for (FeedMetaDataInRealm metaData : realmResults) {
            FeedMetaData feedMetaData = new FeedMetaData();
            feedMetaData.setFeedid(metaData.getFeedId());
            feedMetaData.setLanguage(metaData.getLang());
            metaDataHashMap.put(metaData.getFeedId(), feedMetaData);
        }

        return metaDataHashMap;
    }

    /**
     * Clears both the unread flag and the unread-list flag in a synchronous transaction. The
     * category marker is queued only after that commit, and its newest-article lookup does not
     * depend on the flags just changed.
     */
    public void markCategoryListAsRead(final String categoryId) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                RealmResults<ArticleInRealm> articleInRealms
                        = realm.where(ArticleInRealm.class)
                        .equalTo("categoryList.id", categoryId)
                        .findAll();

                for (ArticleInRealm articleInRealm : articleInRealms) {
                    articleInRealm.setUnread(false);
                    articleInRealm.setShowInUnreadList(false);
                }
            }
        });

        enqueueCategoryMarker(5, categoryId);
    }

    /**
     * Matches the same title or keyword text as the FILTER timeline but without its unread
     * condition. Only the unread-list flag is cleared, so rows drop out of hide-read lists while
     * the unread counts, which use the unread flag, stay as they were.
     */
    public void markFilterListAsRead(final String filter) {
        final List<String> articleIds = new ArrayList<>();
        // The transaction runs on a background thread with its own Realm. The list is filled there
        // and read in onSuccess, which runs back on the calling thread.
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                RealmResults<ArticleInRealm> articleInRealms = realm.where(ArticleInRealm.class)
                        .contains("title", filter, Case.INSENSITIVE)
                        .or()
                        .contains("keywords.string", filter, Case.INSENSITIVE)
                        .findAll();

                for (ArticleInRealm article : articleInRealms) {
                    article.setShowInUnreadList(false);
                    articleIds.add(article.getArticleId());
                }
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                // the ids are only complete once the async transaction has finished
                enqueueArticleMarker(0, articleIds);
            }
        });
    }

    /**
     * The cutoff is timePeriod whole days before now, and the multiplication is done in long
     * arithmetic. For example, timePeriod 3 gives now minus 259,200,000 ms. Articles published
     * before it are marked read asynchronously, and the cutoff is returned to the caller. No
     * network operation is queued.
     */
    public long markStoriesAsRead(int timePeriod) {
        final long selectedTime = System.currentTimeMillis() - timePeriod * 86400000L;
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                RealmResults<ArticleInRealm> articleInRealms = realm.where(ArticleInRealm.class).lessThan("pubDate", selectedTime)
                        .findAll();
                for (ArticleInRealm articleInRealm : articleInRealms) {
                    articleInRealm.setUnread(false);
                }

            }
        });
        return selectedTime;
    }

    /**
     * The local update is asynchronous, but the feed marker is queued at once without waiting for
     * it. That still works because the marker needs only the newest article id, which this update
     * does not change.
     */
    public void markSubsListAsRead(final String subsId) {
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                RealmResults<ArticleInRealm> articleInRealms
                        = realm.where(ArticleInRealm.class)
                        .equalTo("subsId", subsId)
                        .findAll();

                for (ArticleInRealm articleInRealm : articleInRealms) {
                    articleInRealm.setShowInUnreadList(false);
                }
            }
        });

        enqueueFeedMarker(4, subsId);
    }

    /**
     * Copies the saved and unread flags into the show flags, so the saved and unread lists match
     * the real state. Rows deleted while the loop runs fail isValid and are skipped.
     */
    public void normalizeArticlesInRealm() {
        RealmResults<ArticleInRealm> articleInRealms = realm.where(ArticleInRealm.class).findAll();
        realm.beginTransaction();
        for (ArticleInRealm articleInRealm : articleInRealms) {
            if (articleInRealm.isValid()) {
                articleInRealm.setShowInSavedList(articleInRealm.isSaved());
                articleInRealm.setShowInUnreadList(articleInRealm.isUnread());
            }
        }
        realm.commitTransaction();
    }

    /**
     * Articles are converted, including HTML parsing, before the transaction starts, so the write
     * transaction only inserts. The returned count is the number of items received, not the number
     * of new rows.
     */
    public int persistArticles(ArticleList articleList) {
        int articleCount = 0;

        if (articleList != null && articleList.getClass() != null) {
            final ArrayList<Article> articles = articleList.getItems();

            final ArrayList<ArticleInRealm> articleInRealms = new ArrayList<>(articles.size());
            for (Article article : articles) {
                articleInRealms.add(convertArticle(article));
            }

            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    realm.insertOrUpdate(articleInRealms);
                }
            });

            articleCount = articles.size();
        }

        return articleCount;
    }

    /**
     * Deletes the whole metadata table and inserts the new list in the same transaction, so feeds
     * missing from the new list lose their language entry. An empty list clears the table.
     */
    public void persistFeedMeta(final ArrayList<FeedMetaData> feedMeta) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                ArrayList<FeedMetaDataInRealm> metaDataInRealms = new ArrayList<>();

                for (FeedMetaData feedMetaData : feedMeta) {
                    FeedMetaDataInRealm feedMetaDataInRealm
                            = new FeedMetaDataInRealm(feedMetaData.getId(), feedMetaData.getLanguage());

                    metaDataInRealms.add(feedMetaDataInRealm);
                }
                realm.delete(FeedMetaDataInRealm.class);
                realm.insertOrUpdate(metaDataInRealms);
            }
        });
    }

    /**
     * The filter text is lowercased before it is deleted and stored, so "Tech" and "tech" end up
     * as one row with the new type. notify always starts false.
     */
    public void persistFilter(String filter, int filterType) {
        deleteFilter(filter.toLowerCase());
        final FilterInRealm filterInRealm = new FilterInRealm();
        filterInRealm.setFilter(filter.toLowerCase());
        filterInRealm.setNotify(false);
        filterInRealm.setFilterType(filterType);

        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.insertOrUpdate(filterInRealm);
            }
        });
    }

    public void persistPendingOps(final ArrayList<PendingNetworkOpInRealm> ops) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.insertOrUpdate(ops);
            }
        });
    }

    /**
     * Each article gets its own transaction. Articles not yet stored are converted, flagged saved
     * and inserted. Articles already stored only have their saved flag set. The count is the
     * number of items received.
     */
    public int persistSavedArticles(ArticleList articleList) {
        int articleCount = 0;

        if (articleList != null && articleList.getClass() != null) {
            final ArrayList<Article> articles = articleList.getItems();

            for (Article article : articles) {
                ArticleInRealm articleInRealm = realm.where(ArticleInRealm.class).equalTo("articleId", article.getArticleId()).findFirst();
                realm.beginTransaction();
                if (articleInRealm == null) {
                    articleInRealm = convertArticle(article);
                    articleInRealm.setSaved(true);
                    realm.insertOrUpdate(articleInRealm);
                }
                articleInRealm.setSaved(true);
                realm.commitTransaction();
            }

            articleCount = articles.size();

        }

        return articleCount;
    }

    /**
     * Objects are built on the calling thread and then written on a background thread. A
     * subscription without categories is stored without setting them.
     */
    public void persistSubs(ArrayList<Subscription> subscriptions) {
        final ArrayList<SubscriptionInRealm> subscriptionsInRealm = new ArrayList<>();
        for (Subscription subs : subscriptions) {
            SubscriptionInRealm subsInRealm = new SubscriptionInRealm();
            subsInRealm.setId(subs.getFeedId());
            subsInRealm.setTitle(subs.getTitle());
            subsInRealm.setSortId(subs.getSortId());
            subsInRealm.setVisualUrl(subs.getFeedImage());
            if (subs.getCategories() != null) {
                RealmList<CategoryInRealm> categoryInRealms = new RealmList<>();
                for (Category category : subs.getCategories()) {
                    CategoryInRealm categoryInRealm = new CategoryInRealm();
                    categoryInRealm.setId(category.getId());
                    categoryInRealm.setLabel(category.getLabel());
                    categoryInRealms.add(categoryInRealm);
                }
                subsInRealm.setCategories(categoryInRealms);
            }
            subscriptionsInRealm.add(subsInRealm);
        }

        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.insertOrUpdate(subscriptionsInRealm);
            }
        });
    }

    public void printPendingOps() {
        RealmResults<PendingNetworkOpInRealm> pendingNetworkOpList
                = realm.where(PendingNetworkOpInRealm.class).findAllSorted("id", Sort.ASCENDING);
        L.i("START PRINTING PENDING OPERATIONS - " + pendingNetworkOpList.size());
        for (PendingNetworkOpInRealm op : pendingNetworkOpList) {
            L.i(op.getApiOperation() + " --  " + op.getPayload(String.class));
        }
        L.i("FINISHED PRINTING PENDING OPERATIONS");
    }

    /**
     * Deletes articles published more than maxAge days ago, whatever their read or saved state.
     * The count is taken before deletion, because the live results are empty afterwards.
     */
    public int purgeData(int maxAge) {
        long oldestTime = System.currentTimeMillis() - maxAge * 86400000L;
        final RealmResults<ArticleInRealm> arctlesToDelete =
                realm.where(ArticleInRealm.class).lessThan("pubDate", oldestTime)
                        .findAll();
        int deletedArticles = arctlesToDelete.size();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                arctlesToDelete.deleteAllFromRealm();
            }
        });

        return deletedArticles;
    }

    /**
     * For each type-1 filter, the FILTER timeline is reused to find matching unread articles, and
     * they are marked filteredOut. That removes them from every getArticles list. Because
     * getArticles applies the user's preferences, the set marked depends on them.
     */
    public void quarantineArticles() {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                RealmResults<FilterInRealm> filterList = getFilters(1);
                for (FilterInRealm filterInRealm : filterList) {
                    Timeline timeline = new Timeline(filterInRealm.getFilter(),
                            filterInRealm.getFilter(),
                            TimelineType.FILTER);

                    RealmResults<ArticleInRealm> articleInRealms = getArticles(timeline);
                    for (ArticleInRealm articleInRealm : articleInRealms) {
                        articleInRealm.setFilteredOut(true);
                    }
                }
            }
        });
    }

    /**
     * Adds value to the key's priority, and an unknown key starts at 0. For example, a stored
     * priority of 2.5 plus a value of 1 becomes 3.5. getLearingData runs inside this transaction,
     * so it reads the same Realm that is being written.
     */
    public void registerHit(final String key, final float value) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                LearningDataInRealm learningData = getLearingData().get(key);
                if (learningData == null) {
                    learningData = new LearningDataInRealm(key, 0, "");
                }

                learningData.setPriority(learningData.getPriority() + value);
                realm.insertOrUpdate(learningData);
            }
        });
    }

    public void removeAllPendingOps() {
        L.i("REMOVING ALL PENDING OPERATIONS");
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                RealmResults<PendingNetworkOpInRealm> pendingNetworkOpList
                        = realm.where(PendingNetworkOpInRealm.class).findAll();
                pendingNetworkOpList.deleteAllFromRealm();
            }
        });
    }

    /**
     * An id with no matching operation leaves the queue unchanged.
     */
    public void removePendingOps(final String id) {
        L.i("REMOVING PENDING OPERATIONS " + id);
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                PendingNetworkOpInRealm pendingNetworkOpInRealm = realm.where(PendingNetworkOpInRealm.class)
                        .equalTo("id", id).findFirst();
                if (pendingNetworkOpInRealm != null) {
                    pendingNetworkOpInRealm.deleteFromRealm();
                }
            }
        });
    }

    public void removeSettingsOverride(final String id) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.where(SettingsOverrideInRealm.class).equalTo("id", id).findAll().deleteAllFromRealm();
            }
        });
    }

    /**
     * Runs asynchronously on a background Realm. The article must already exist there, or
     * findFirst returns null and the setter throws.
     */
    public void saveScrollPosition(final String articleId, final int position) {
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                ArticleInRealm articleInRealm = realm.where(ArticleInRealm.class).equalTo("articleId", articleId).findFirst();
                articleInRealm.setScrollPosition(position);
                realm.insertOrUpdate(articleInRealm);
            }
        });

    }

    public void setAutoRefresh(boolean value) {
        realm.setAutoRefresh(value);
    }

    /**
     * Takes an article id and text but stores nothing.
     */
    public void setTranslatedText(String articleId, String text) {
    }

    /**
     * The article must be managed by this Realm, because its setters are called directly inside
     * the transaction. An existing image link is kept. A new one is cut at the first whitespace or
     * run of %20, so "a.jpg 600w" is stored as "a.jpg".
     */
    public void updateArticleSynchronously(final ArticleInRealm articleInRealm, final ProcessedHtml processedHtml) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                articleInRealm.setContent(processedHtml.getContent());

                if (TextUtils.isEmpty(articleInRealm.getImageLink())) {
                    String imageUrl = processedHtml.getImageLink();
                    if (!TextUtils.isEmpty(imageUrl)) {
                        imageUrl = imageUrl.split("(\\s+|(%20)+)")[0];
                        articleInRealm.setImageLink(imageUrl);
                    }
                }
                articleInRealm.setMediaLink(processedHtml.getVideoLink());
                articleInRealm.setProcessed(true);
            }
        });
    }

    /**
     * Ids are collected while the flags change, so the queued marker lists exactly the rows that
     * were updated. true queues keepUnread (1) and false queues markAsRead (0).
     */
    public void updateArticleUnreadStatus(final RealmResults<ArticleInRealm> articles, final boolean unread) {
        final List<String> articleIds = new ArrayList<>();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                for (ArticleInRealm article : articles) {
                    article.setUnread(unread);
                    articleIds.add(article.getArticleId());
                }
            }
        });

        int operation = unread ? 1 : 0;
        enqueueArticleMarker(operation, articleIds);
    }

    /**
     * Only the local flag changes, and no network operation is queued. The article must exist, or
     * the setter throws on null.
     */
    public void updateArticleUnreadStatus(final String articleId, final boolean unread) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                ArticleInRealm article = realm.where(ArticleInRealm.class).equalTo("articleId", articleId).findFirst();
                article.setUnread(unread);
            }

        });
    }

    /**
     * The timestamp is taken on the calling thread before the asynchronous write, so it records
     * when the call was made, not when the write ends.
     */
    public void updateLastSyncTime(String streamId) {
        final SyncDataInRealm syncDataInRealm = new SyncDataInRealm();
        syncDataInRealm.setStreamId(streamId);
        syncDataInRealm.setLastSyncTime(System.currentTimeMillis());
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.insertOrUpdate(syncDataInRealm);
            }
        });
    }

    /**
     * Applies server read state in three steps: feeds, read entries and unread entries. Unread
     * runs last, so an id present in both lists ends up unread. Every change has its own
     * transaction, and ids not stored locally are skipped without error.
     */
    public void updateReadListFromServer(SyncServerData syncServerData) {
        if (syncServerData.getFeeds() != null) {
            for (FeedSyncData feedSyncData : syncServerData.getFeeds()) {
                // asOf must be numeric, or Long.valueOf throws NumberFormatException. Every stored
                // article of that feed published before it becomes read.
                final long publishedDate = Long.valueOf(feedSyncData.getAsOf());
                final RealmResults<ArticleInRealm> articleInRealms = realm.where(ArticleInRealm.class)
                        .equalTo("subsId", feedSyncData.getId())
                        .lessThan("pubDate", publishedDate)
                        .findAll();

                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        for (ArticleInRealm articleInRealm : articleInRealms) {
                            // isValid skips rows deleted after the query ran and before this
                            // transaction.
                            if (articleInRealm.isValid()) {
                                articleInRealm.setUnread(false);
                            }
                        }
                    }
                });

                L.i(articleInRealms.size() + " feed as read. ");
            }
        }


        if (syncServerData.getEntries() != null) {
            int articleCount = 0;
            for (int i = 0; i < syncServerData.getEntries().size(); i++) {
                final ArticleInRealm articleInRealm = realm
                        .where(ArticleInRealm.class)
                        .equalTo("articleId", syncServerData.getEntries().get(i))
                        .findFirst();

                if (articleInRealm != null) {
                    realm.executeTransaction(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            articleInRealm.setUnread(false);
                        }
                    });
                    articleCount++;
                }
            }
            L.i(articleCount + " articles marked as read. ");
        }

        if (syncServerData.getUnread() != null) {
            int articleCount = 0;
            for (int i = 0; i < syncServerData.getUnread().size(); i++) {
                final ArticleInRealm articleInRealm = realm
                        .where(ArticleInRealm.class)
                        .equalTo("articleId", syncServerData.getUnread().get(i))
                        .findFirst();

                if (articleInRealm != null) {
                    realm.executeTransaction(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            articleInRealm.setUnread(true);
                        }
                    });
                    articleCount++;
                }
            }

            L.i(articleCount + " articles marked as unread. ");
        }

    }


    /**
     * Sets saved and unread to the same value. Two markers are queued: true gives keepUnread then
     * markAsSaved, false gives markAsRead then markAsUnsaved.
     */
    public void updateSavedStatus(final ArticleInRealm articleInRealm, final boolean status) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                articleInRealm.setSaved(status);
                articleInRealm.setUnread(status);
            }
        });

        enqueueSingleArticleMarker(status ? 1 : 0, articleInRealm.getArticleId());
        enqueueSingleArticleMarker(status ? 2 : 3, articleInRealm.getArticleId());
    }

    /**
     * Renames the subscription and rewrites the copy of the name stored on each of its articles in
     * one transaction. The rename operation is queued after the commit, and it reads the
     * subscription's categories, so the subscription must exist.
     */
    public void updateSubscription(final String subsId, final String name) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                SubscriptionInRealm subscriptionInRealm = getSubscriptionById(subsId);
                subscriptionInRealm.setTitle(name);
                realm.insertOrUpdate(subscriptionInRealm);
                for (ArticleInRealm articleInRealm : realm.where(ArticleInRealm.class)
                        .equalTo("subsId", subsId).findAll()) {
                    articleInRealm.setSubsName(name);
                }
            }
        });

        enqueueSubscriptionOp(6, subsId, name);
    }

    /**
     * The article must be managed by this Realm. After the local change, a single-id marker is
     * queued: keepUnread (1) for true, markAsRead (0) for false.
     */
    public void updateUnreadStatus(final ArticleInRealm articleInRealm, final boolean status) {

        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                articleInRealm.setUnread(status);
            }
        });

        enqueueSingleArticleMarker(status ? 1 : 0, articleInRealm.getArticleId());
    }

}
