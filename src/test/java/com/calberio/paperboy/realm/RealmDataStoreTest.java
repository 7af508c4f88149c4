/*
 * Tests RealmDataStore directly against a Realm that is deleted before every test. Articles arrive
 * as stream pages that Gson parses from JSON text built by entry and page. Each test then queries
 * timelines or changes read, saved, filter and subscription state. Besides the local effect, most
 * tests check the one pending network operation the store queues for the server, reading back its
 * integer code and payload through onlyOp. Sorting and hiding also depend on the Preferences
 * singleton, which some tests change.
 */
package com.calberio.paperboy.realm;

import android.content.Intent;

import com.calberio.paperboy.R;
import com.calberio.paperboy.dataobjs.ArticleMarkerDO;
import com.calberio.paperboy.dataobjs.FeedMarkerDO;
import com.calberio.paperboy.dataobjs.ProcessedHtml;
import com.calberio.paperboy.dataobjs.Timeline;
import com.calberio.paperboy.dataobjs.server.ArticleList;
import com.calberio.paperboy.dataobjs.server.Category;
import com.calberio.paperboy.dataobjs.server.CategoryMarkerDO;
import com.calberio.paperboy.dataobjs.server.Feed;
import com.calberio.paperboy.dataobjs.server.FeedMetaData;
import com.calberio.paperboy.dataobjs.server.Subscription;
import com.calberio.paperboy.dataobjs.server.SyncServerData;
import com.calberio.paperboy.datatypes.TimelineType;
import com.calberio.paperboy.sync.ForceSyncService;
import com.calberio.paperboy.utils.Preferences;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RealmDataStoreTest {

    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms in one day.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private static final Gson GSON = new Gson();
    /**
     * The timeline used whenever a test lists every article.
     */
    private static final Timeline ALL = new Timeline("%", "All", TimelineType.ALL);

    /**
     * Captured once per test instance, so every published time and sync cutoff is measured from
     * the same instant.
     */
    private final long now = System.currentTimeMillis();
    private RealmDataStore store;

    @Before
    public void setUp() {
        // Deleting the Realm for the store's configuration keeps articles and queued ops from one
        // test out of the next.
        Realm.deleteRealm(RealmDataStore.createConfiguration());
        store = new RealmDataStore();
    }

    @After
    public void tearDown() {
        store.close();
    }

    /** One entry as the stream endpoint sends it, published daysOld days ago. */
    private String entry(String id, String feed, double daysOld, String title, String category, String... keywords) {
        // Locale.ROOT keeps %d in plain ASCII digits. Published is now minus daysOld days; for
        // example, 4.5 days gives now - 388,800,000 ms. Gson turns the keywords into a JSON array,
        // and no keywords gives [].
        return String.format(Locale.ROOT, "{\"id\":\"%s\",\"title\":\"%s\",\"origin\":{\"streamId\":\"%s\",\"title\":\"%s\"},"
                        + "\"published\":%d,\"summary\":{\"content\":\"<p>%s</p>\"},\"categories\":[{\"id\":\"%s\",\"label\":\"%s\"}],"
                        + "\"keywords\":%s}",
                id, title, feed, feed, now - (long) (daysOld * DAY), title, category, category, GSON.toJson(keywords));
    }

    private static ArticleList page(String... entries) {
        // The entries are wrapped in an items array, the shape ArticleList is parsed from.
        return GSON.fromJson("{\"items\":[" + String.join(",", entries) + "]}", ArticleList.class);
    }

    /** Newest first: b2, a2, b1, a1. */
    private void savePage() {
        // The ages are 4.5, 3.5, 2.5 and 1.5 days. Feed A holds a1 and a2 in cat/tech, feed B
        // holds b1 and b2 in cat/life, and the keyword rocket appears on both a1 and a2.
        store.saveArticles(page(
                entry("a1", "feed/A", 4.5, "Rocket launch", "cat/tech", "space", "rocket"),
                entry("b1", "feed/B", 3.5, "Garden tips", "cat/life", "plants"),
                entry("a2", "feed/A", 2.5, "Chip prices", "cat/tech", "rocket"),
                entry("b2", "feed/B", 1.5, "Bread recipe", "cat/life", "food")));
    }

    private void saveSubscriptions(String json) {
        // The anonymous TypeToken subclass keeps the ArrayList<Subscription> element type, which
        // Gson needs to build Subscription objects.
        store.replaceSubscriptions(GSON.fromJson(json, new TypeToken<ArrayList<Subscription>>() {}.getType()));
    }

    private static List<String> ids(List<ArticleInRealm> articles) {
        List<String> ids = new ArrayList<>();
        for (ArticleInRealm article : articles) {
            ids.add(article.getArticleId());
        }
        return ids;
    }

    private List<String> unreadIds() {
        List<String> ids = new ArrayList<>();
        // The ids follow the ALL timeline, so their order obeys the current sort preferences and
        // articles hidden as read are left out.
        for (ArticleInRealm article : store.getArticles(ALL)) {
            if (article.isUnread()) ids.add(article.getArticleId());
        }
        return ids;
    }

    private static List<String> subscriptionIds(List<SubscriptionInRealm> subscriptions) {
        List<String> ids = new ArrayList<>();
        for (SubscriptionInRealm subscription : subscriptions) {
            ids.add(subscription.getId());
        }
        return ids;
    }

    /** The payload of the one queued operation, which must have the given code. */
    private Object onlyOp(int apiOperation, Class<?> payloadClass) {
        ArrayList<PendingNetworkOpInRealm> ops = store.getPendingOps();
        // Fails if the action queued nothing or more than one op.
        assertEquals(1, ops.size());
        assertEquals(apiOperation, ops.get(0).getApiOperation());
        return ops.get(0).getPayload(payloadClass);
    }

    private List<String> markedIds(int apiOperation) {
        return ((ArticleMarkerDO) onlyOp(apiOperation, ArticleMarkerDO.class)).entryIds;
    }

    @Test
    public void timelineFollowsTheSortPreferencesAndHidesArticlesMarkedRead() {
        savePage();
        // With the default preferences the order is newest first.
        assertEquals(asList("b2", "a2", "b1", "a1"), ids(store.getArticles(ALL)));

        store.markFeedRead("feed/B");
        // Read articles drop behind unread ones, so feed A comes first and each group stays newest
        // first.
        assertEquals(asList("a2", "a1", "b2", "b1"), ids(store.getArticles(ALL)));

        Preferences.getInstance().putBoolean(R.string.pref_sort_order, false);
        // Turning pref_sort_order off flips each group to oldest first, while unread articles
        // still lead.
        assertEquals(asList("a1", "a2", "b1", "b2"), ids(store.getArticles(ALL)));

        Preferences.getInstance().putBoolean(R.string.pref_hide_read_articles, true);
        // Hiding read articles leaves only feed A's two articles.
        assertEquals(asList("a1", "a2"), ids(store.getArticles(ALL)));
    }

    @Test
    public void eachTimelineTypeSelectsItsArticles() {
        savePage();
        assertEquals(asList("a2", "a1"), ids(store.getArticles(new Timeline("feed/A", "A", TimelineType.SUBS))));
        assertEquals(asList("b2", "b1"), ids(store.getArticles(new Timeline("cat/life", "Life", TimelineType.CATEGORY))));
        // The FILTER "Rocket" matches a2 even though a2's title and content lack the word. Its
        // lowercase keyword rocket is enough.
        assertEquals(asList("a2", "a1"), ids(store.getArticles(new Timeline("Rocket", "Rocket", TimelineType.FILTER))));
        Timeline search = new Timeline("%", "rocket", TimelineType.DEVICE_SEARCH);
        search.setMetadata("rocket");
        // The DEVICE_SEARCH text "rocket" finds only a1, whose title contains it. a2, which has it
        // only as a keyword, is not found.
        assertEquals(asList("a1"), ids(store.getArticles(search)));
    }

    @Test
    public void perTimelineOverrideReplacesSortAndImageSettingsUntilRemoved() {
        savePage();
        Timeline feedA = new Timeline("feed/A", "A", TimelineType.SUBS);
        SettingsOverrideInRealm override = new SettingsOverrideInRealm();
        override.setId("feed/A");
        override.setLoadImages(false);
        override.setSortOrder(false);
        override.setUnreadFirst(true);
        store.saveSettingsOverride(override);
        // The override's false sort order shows feed A oldest first, and its false image flag
        // applies to feed/A only.
        assertEquals(asList("a1", "a2"), ids(store.getArticles(feedA)));
        assertFalse(store.shouldLoadImages("feed/A"));
        assertTrue(store.shouldLoadImages("feed/B"));

        store.removeSettingsOverride("feed/A");
        assertEquals(asList("a2", "a1"), ids(store.getArticles(feedA)));
        // Removing the override brings feed A back to newest first and to loading images.
        assertTrue(store.shouldLoadImages("feed/A"));
    }

    @Test
    public void markUpToArticleMarksAboveOrBelowInShownOrderAndQueuesThoseIds() {
        savePage();
        // In the shown order b2, a2, b1, a1, direction 0 marks the articles above a2, which is
        // only b2. a2 itself stays unread, and the queued op with code 0 lists b2.
        store.markUpToArticle("a2", ALL, 0);
        assertEquals(asList("a2", "b1", "a1"), unreadIds());
        assertEquals(asList("b2"), markedIds(0));
        store.clearPendingOps();

        // The shown order is now a2, b1, a1, b2, because read b2 sorts last. Direction 1 marks
        // below b1, which leaves a1 as the only queued id.
        store.markUpToArticle("b1", ALL, 1);
        assertEquals(asList("a2", "b1"), unreadIds());
        assertEquals(asList("a1"), markedIds(0));
        store.clearPendingOps();

        // Every article of feed B's timeline is queued, including b2, which was already read.
        store.markTimelineUnread(new Timeline("feed/B", "B", TimelineType.SUBS), false);
        assertEquals(asList("a2"), unreadIds());
        assertEquals(asList("b2", "b1"), markedIds(0));
    }

    @Test
    public void feedAndCategoryMarksQueueTheirServerMarkers() {
        savePage();
        store.markFeedRead("feed/B");
        // Marking a feed read queues code 4. Its marker names the feed and gives the feed's newest
        // article, b2, as the last read entry.
        FeedMarkerDO feedMarker = (FeedMarkerDO) onlyOp(4, FeedMarkerDO.class);
        assertEquals(asList("feed/B"), feedMarker.feedIds);
        assertEquals("b2", feedMarker.lastReadEntryId);
        store.clearPendingOps();

        store.markCategoryRead("cat/tech");
        // Only cat/tech drops to zero; cat/life's two unread articles are untouched.
        assertEquals(0, (int) store.getUnreadCountsByCategory().get("cat/tech"));
        assertEquals(2, (int) store.getUnreadCountsByCategory().get("cat/life"));
        // Marking a category read queues code 5 with the markAsRead action. Its last read entry is
        // a2, the newest cat/tech article.
        CategoryMarkerDO categoryMarker = (CategoryMarkerDO) onlyOp(5, CategoryMarkerDO.class);
        assertEquals("markAsRead", categoryMarker.action);
        assertEquals(asList("cat/tech"), categoryMarker.categoryIds);
        assertEquals("a2", categoryMarker.lastReadEntryId);
    }

    @Test
    public void savedArticlesFromSyncOrTheUserShowInTheSavedTimeline() {
        savePage();
        // s1 is not in the stored page yet, and it still shows up in the saved timeline below,
        // ahead of a1 by publish time.
        store.markArticlesSaved(page(entry("s1", "feed/C", 0.5, "Kept story", "cat/life"), entry("a1", "feed/A", 4.5, "Rocket launch", "cat/tech")));
        Timeline saved = new Timeline("%", "Saved", TimelineType.SAVED);
        assertEquals(asList("s1", "a1"), ids(store.getArticles(saved)));

        store.setArticleSaved("b1", true);
        // b1 is placed between s1 and a1 because the saved timeline is ordered by publish time.
        assertEquals(asList("s1", "b1", "a1"), ids(store.getArticles(saved)));
        ArrayList<PendingNetworkOpInRealm> ops = store.getPendingOps();
        assertEquals(2, ops.size());
        assertEquals("markAsSaved", ((ArticleMarkerDO) ops.get(1).getPayload(ArticleMarkerDO.class)).action);
    }

    @Test
    public void pendingOpsWaitInQueueOrderAndSavingThemStartsThePush() {
        savePage();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // With nothing queued, saving an empty list starts no service.
        store.savePendingOps(new ArrayList<>());
        assertNull(app.getNextStartedService());

        store.setArticleUnread("a1", false);
        store.setArticleUnread("a2", true);
        ArrayList<PendingNetworkOpInRealm> ops = store.getPendingOps();
        assertEquals(2, ops.size());
        // Each op keeps the order in which its article was changed. Marking read queues markAsRead
        // and marking unread queues keepUnread.
        assertEquals("markAsRead", ((ArticleMarkerDO) ops.get(0).getPayload(ArticleMarkerDO.class)).action);
        assertEquals("keepUnread", ((ArticleMarkerDO) ops.get(1).getPayload(ArticleMarkerDO.class)).action);

        // The same empty save now starts ForceSyncService with SYNC_TYPE 4, because two ops are
        // waiting.
        store.savePendingOps(new ArrayList<>());
        Intent started = app.getNextStartedService();
        assertEquals(ForceSyncService.class.getName(), started.getComponent().getClassName());
        assertEquals(4, started.getIntExtra("SYNC_TYPE", -1));

        store.removePendingOp(ops.get(0).getId());
        // After a1's op is removed by id, a2's keepUnread op remains, and it carries code 1.
        assertEquals(asList("a2"), markedIds(1));
    }

    @Test
    public void hidingFilterTakesMatchesOutOfTimelinesOnceApplied() {
        savePage();
        // "rocket" differs from "Rocket" only in case, and the count of type 1 filters below stays
        // at one.
        store.addFilter("Rocket", 1);
        store.addFilter("rocket", 1);
        store.addFilter("bread", 0);
        assertEquals(1, store.getFilters(1).size());
        // Before filters are applied, the Rocket filter counts a1 and a2 as unread.
        assertEquals(2, (int) store.getUnreadCountsByFilter().get("Rocket"));

        store.applyFilters();
        // Applying the type 1 filter hides a1 and a2, even from the filter's own timeline. The
        // type 0 bread filter does not hide b2.
        assertEquals(asList("b2", "b1"), ids(store.getArticles(ALL)));
        assertEquals(asList(), ids(store.getArticles(new Timeline("Rocket", "Rocket", TimelineType.FILTER))));
    }

    @Test
    public void subscriptionsAndCategoriesCarryUnreadCounts() {
        savePage();
        saveSubscriptions("[{\"id\":\"feed/A\",\"title\":\"A\",\"categories\":[{\"id\":\"cat/tech\",\"label\":\"Tech\"}]},"
                + "{\"id\":\"feed/B\",\"title\":\"B\",\"categories\":[{\"id\":\"cat/life\",\"label\":\"Life\"}]}]");
        assertEquals(asList("feed/A"), subscriptionIds(store.getSubscriptionsByCategory("cat/tech")));

        store.setArticleUnread("a1", false);
        // After a1 is read, feed A has one unread article and feed B still has two.
        assertEquals(1, (int) store.getUnreadCountsBySubscription().get("feed/A"));
        assertEquals(2, (int) store.getUnreadCountsBySubscription().get("feed/B"));
        assertEquals(1, (int) store.getUnreadCountsByCategory().get("cat/tech"));
        assertEquals(1, store.getUnreadCount("feed/A"));
        // The empty id gives the total across all feeds: four articles minus the read a1 leaves 3.
        assertEquals(3, store.getUnreadCount(""));

        saveSubscriptions("[{\"id\":\"feed/B\",\"title\":\"B\"}]");
        // Replacing the list drops feed/A, which is absent from the new JSON.
        assertEquals(asList("feed/B"), subscriptionIds(store.getSubscriptions()));
    }

    @Test
    public void subscribingRenamingAndUnsubscribingReachTheFeedsArticlesAndTheServerQueue() {
        savePage();
        Feed feed = new Feed();
        feed.setFeedId("feed/A");
        feed.setTitle("A");
        Category tech = new Category();
        tech.setId("cat/tech");
        tech.setLabel("Tech");
        store.addSubscription(feed, new ArrayList<>(Collections.singletonList(tech)));
        assertEquals(asList("feed/A"), subscriptionIds(store.getSubscriptionsByCategory("cat/tech")));

        store.renameSubscription("feed/A", "Space");
        assertEquals("Space", store.getSubscriptionTitle("feed/A"));
        // A rename also reaches the titles stored on the feed's articles.
        assertEquals("Space", store.getArticle("a1").getSubsName());
        // The rename queues code 6 with the whole subscription, categories included.
        Subscription renamed = (Subscription) onlyOp(6, Subscription.class);
        assertEquals("Space", renamed.getTitle());
        assertEquals("cat/tech", renamed.getCategories().get(0).getId());
        store.clearPendingOps();

        store.removeSubscription("feed/A");
        assertNull(store.getSubscription("feed/A"));
        // Removing a subscription deletes its articles too. It queues code 7, whose payload is the
        // bare feed id.
        assertEquals(asList("b2", "b1"), ids(store.getArticles(ALL)));
        assertEquals("feed/A", onlyOp(7, String.class));
    }

    @Test
    public void ageCutoffMarksOrDeletesOlderArticles() {
        savePage();
        // Only a1 (4.5 days) and b1 (3.5 days) are older than the 3-day cutoff, so only they
        // become read.
        store.markOldArticlesRead(3);
        assertEquals(asList("b2", "a2"), unreadIds());

        // With a 4-day cutoff only a1 is deleted, and the method returns that count of 1.
        assertEquals(1, store.deleteOldArticles(4));
        assertEquals(asList("b2", "a2", "b1"), ids(store.getArticles(ALL)));
    }

    @Test
    public void serverReadAndUnreadStateIsApplied() {
        savePage();
        // The feed cutoff of now minus two days marks b1 (3.5 days) read and leaves b2 (1.5 days)
        // unread. The listed entry a2 is marked read as well, and asOf is sent as a string.
        store.applySyncData(GSON.fromJson("{\"feeds\":[{\"id\":\"feed/B\",\"asOf\":\"" + (now - 2 * DAY) + "\"}],"
                + "\"entries\":[\"a2\"]}", SyncServerData.class));
        assertEquals(asList("b2", "a1"), unreadIds());

        // An id in unread makes b1 unread again.
        store.applySyncData(GSON.fromJson("{\"unread\":[\"b1\"]}", SyncServerData.class));
        assertEquals(asList("b2", "b1", "a1"), unreadIds());
    }

    @Test
    public void topKeywordsAreCountedAcrossArticles() {
        savePage();
        List<Map.Entry<String, Integer>> top = store.getTopKeywords(10);
        assertEquals(4, top.size());
        // a1 and a2 both carry rocket, so it leads with a count of 2. Space, plants and food bring
        // the distinct keywords to 4.
        assertEquals("rocket", top.get(0).getKey());
        assertEquals(2, (int) top.get(0).getValue());
    }

    @Test
    public void learningPriorityAccumulatesPerToken() {
        store.addLearningPriority("feed/A", 1.5f);
        store.addLearningPriority("feed/B", 1f);
        store.addLearningPriority("feed/B", 1f);
        // Priorities add up per token: feed/B gets 1 + 1 = 2.
        assertEquals(2f, store.getLearningDataMap().get("feed/B").getPriority(), 0f);
        // The first learning entry is feed/B, whose total of 2 is above feed/A's 1.5.
        assertEquals("feed/B", store.getLearningData().get(0).getId());
    }

    @Test
    public void fullTextReplacesContentAndFillsOnlyAMissingImage() {
        savePage();
        ProcessedHtml processed = new ProcessedHtml();
        processed.setContent("<p>Full text</p>");
        processed.setImageLink("http://site/pic.jpg 640w");
        processed.setVideoLink("http://site/clip");
        store.updateArticleContent("a1", processed);
        processed.setImageLink("http://site/other.jpg");
        // The second update changes only the image link. a1 keeps pic.jpg because it already has
        // an image.
        store.updateArticleContent("a1", processed);
        store.saveScrollPosition("a1", 120);
        // Updating an id that is not stored changes nothing and does not throw.
        store.updateArticleContent("deleted", processed);

        ArticleInRealm article = store.getArticle("a1");
        assertEquals("<p>Full text</p>", article.getContent());
        // The size descriptor after the space, 640w, is dropped from the stored image link.
        assertEquals("http://site/pic.jpg", article.getImageLink());
        assertEquals("http://site/clip", article.getMediaLink());
        assertEquals(120, article.getScrollPosition());
    }

    @Test
    public void feedLanguageComesFromMetadataOrFallsBackToEnglish() {
        FeedMetaData german = GSON.fromJson("{\"id\":\"feed/A\",\"language\":\"de\"}", FeedMetaData.class);
        FeedMetaData blank = GSON.fromJson("{\"id\":\"feed/B\",\"language\":\"\"}", FeedMetaData.class);
        store.saveFeedMetaData(new ArrayList<>(Arrays.asList(german, blank)));
        // A blank language and an unknown feed both fall back to "en".
        assertEquals("de", store.getFeedLanguage("feed/A"));
        assertEquals("en", store.getFeedLanguage("feed/B"));
        assertEquals("en", store.getFeedLanguage("feed/C"));
    }
}
