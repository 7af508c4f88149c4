/*
 * Builds Home under several setups and checks what it shows: its tabs and feed list, a category's
 * stories around the list ads, read and saved state after a first sync, signing in after starting
 * logged out, the empty view, search, the billing reset of premium settings, and the version
 * check. Syncs the app asks of ForceSyncService do not run by themselves; runRequestedSyncs drains
 * the started-service queue and runs each one to completion, so tests call it wherever the app
 * would have synced. Lists are measured and laid out by hand before their rows are read. The
 * started-activity queue is cleared before an action, so only what that action starts is seen.
 */
package com.calberio.paperboy.activities;

import com.calberio.paperboy.StandInTest;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.TextView;

import com.calberio.paperboy.R;
import com.calberio.paperboy.adapter.BaseArticleAdapter;
import com.calberio.paperboy.adapter.TitledPagerAdapter;
import com.calberio.paperboy.dataobjs.Timeline;
import com.calberio.paperboy.dataobjs.UserProfile;
import com.calberio.paperboy.datatypes.PaperBoyContext;
import com.calberio.paperboy.datatypes.TimelineType;
import com.calberio.paperboy.events.EventType;
import com.calberio.paperboy.events.MessageEvent;
import com.calberio.paperboy.fragments.HomeArticleListFragment;
import com.calberio.paperboy.utils.Preferences;
import com.calberio.paperboy.utils.RemoteConfigManager;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.calberio.paperboy.realm.ArticleInRealm;
import com.calberio.paperboy.sync.ForceSyncService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest extends StandInTest {

    @Test
    public void tabsAreFeedsTagsAndEachCategoryWithUnreadStories() throws Exception {
        syncSampleData();
        // Marks every story in the Food category read, so that category has no unread stories;
        // this test then expects five tabs, where the next test, without this step, waits for six.
        store.markCategoryRead("user/3f1c2a7e-5b8d-4c61-9e2a-7d4b1f0c8a55/category/Food");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        TabLayout tabs = home.findViewById(R.id.tabs);
        // Tabs fill in asynchronously, so the count is awaited; five is Feeds, Tags and the three
        // categories still holding unread stories.
        assertTrue(await(() -> tabs.getTabCount() == 5));
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) titles.add(tabs.getTabAt(i).getText().toString());
        assertEquals(asList("Feeds", "Tags"), titles.subList(0, 2));
        assertTrue(titles.containsAll(asList("Tech", "Science", "World")));
        ViewPager pager = home.findViewById(R.id.homepager);
        // Tab 0 is the feed list, which has one row per stored subscription.
        RecyclerView feeds = ((TitledPagerAdapter) pager.getAdapter()).getItem(0).getView().findViewById(R.id.recyclerGrid);
        assertEquals(store.getSubscriptions().size(), feeds.getAdapter().getItemCount());

        // a long press on a feed shows its menu and opens nothing
        feeds.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        // A RecyclerView creates no child views until it is measured and laid out, so without this
        // getChildAt(0) would give no row to press.
        feeds.layout(0, 0, 1080, 2000);
        // Clears activities started earlier, so the null check below proves the long press itself
        // opened nothing.
        shadowOf(app).clearNextStartedActivities();
        longPress(feeds.getChildAt(0));
        assertNotNull(ShadowPopupMenu.getLatestPopupMenu());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void everyStoryOfACategoryShowsOnceBetweenTheListAds() throws Exception {
        syncSampleData();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TabLayout tabs = home.findViewById(R.id.tabs);
        assertTrue(await(() -> tabs.getTabCount() == 6));
        // The search starts at 2 because tabs 0 and 1 are Feeds and Tags; the loop then finds Tech
        // whatever order the categories take.
        int tab = 2;
        while (!tabs.getTabAt(tab).getText().toString().equals("Tech")) tab++;
        tabs.getTabAt(tab).select();
        shadowOf(home.getMainLooper()).idle();
        ViewPager pager = home.findViewById(R.id.homepager);
        RecyclerView list = ((TitledPagerAdapter) pager.getAdapter()).getItem(tab).getView().findViewById(R.id.recyclerGrid);
        // The 20000-pixel height lets every row lay out, so findViewHolderForAdapterPosition
        // returns a holder for each position in the loop below.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);

        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            TextView headline = list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.headline);
            // Ad rows have no headline view and are skipped; story rows carry their article id as
            // the headline's tag.
            if (headline != null) shown.add((String) headline.getTag());
        }
        List<String> stored = new ArrayList<>();
        for (ArticleInRealm article : store.getArticles(new Timeline(USER + "category/Tech", "Tech", TimelineType.CATEGORY))) {
            stored.add(article.getArticleId());
        }
        // Comparing whole lists checks that every stored Tech story shows exactly once and in the
        // store's order.
        assertEquals(stored, shown);
        // Position 3 holds an ad, so the stories after it shift by one: positions 0 to 2 show
        // stored 0 to 2, and position 4 shows stored.get(3), which the click must open.
        assertEquals(BaseArticleAdapter.AD, list.getAdapter().getItemViewType(3));
        shadowOf(app).clearNextStartedActivities();
        list.findViewHolderForAdapterPosition(4).itemView.performClick();
        assertEquals(stored.get(3), shadowOf(app).getNextStartedActivity().getStringExtra("article_id"));
    }

    @Test
    public void firstSyncKeepsTheServersReadAndSavedStories() throws Exception {
        logIn();
        Robolectric.buildActivity(HomeActivity.class).setup();
        // Home's own read-marker sync runs first, on the empty store
        assertTrue(await(() -> store.getLastSyncTime(USER + "tag/global.read") > 0));
        // The queued syncs run only after that read-marker sync has recorded its time.
        runRequestedSyncs();

        // These three must come out read; cn-01 shows that the other stories stay unread.
        for (String read : asList("cn-03", "fl-03", "tt-03")) assertFalse(store.getArticle(read).isUnread());
        assertTrue(store.getArticle("cn-01").isUnread());
        List<String> saved = new ArrayList<>();
        for (ArticleInRealm article : store.getArticles(new Timeline("%", "Saved", TimelineType.SAVED))) {
            saved.add(article.getArticleId());
        }
        // Saved stories are compared in order, osw-02 before fl-03.
        assertEquals(asList("osw-02", "fl-03"), saved);
    }

    @Test
    public void signInFromTheDrawerAfterNotNowFillsHome() throws Exception {
        // "Not now": Home opens logged out and its first-run refresh runs
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Runs the first-run refresh Home asked for while logged out, before any sign-in.
        runRequestedSyncs();
        shadowOf(app).clearNextStartedActivities();
        // The header opens a platform AlertDialog rather than the support one imported above,
        // hence the qualified cast below; its positive button starts the sign-in screen.
        home.findViewById(R.id.header).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The sign-in screen is built from the intent Home started, so it gets whatever extras
        // Home put in.
        LoginSelectActivity login = Robolectric.buildActivity(LoginSelectActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        signIn(login);
        assertTrue(await(login::isFinishing));
        // Runs the syncs queued by signing in before a fresh Home is built to show the result.
        runRequestedSyncs();

        HomeActivity signedIn = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TabLayout tabs = signedIn.findViewById(R.id.tabs);
        assertTrue(await(() -> tabs.getTabCount() == 6));
        ViewPager pager = signedIn.findViewById(R.id.homepager);
        RecyclerView feeds = ((TitledPagerAdapter) pager.getAdapter()).getItem(0).getView().findViewById(R.id.recyclerGrid);
        // Six feed rows and six tabs show that the signed-in account's data reached the new Home.
        assertEquals(6, feeds.getAdapter().getItemCount());
    }

    @Test
    public void storiesARefreshBringsToAnEmptyCategoryTakeItsEmptyViewAway() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Bundle args = new Bundle();
        args.putSerializable("TIMELINE", new Timeline(USER + "category/Tech", "Tech", TimelineType.CATEGORY));
        HomeArticleListFragment tech = new HomeArticleListFragment();
        tech.setArguments(args);
        // commitNow attaches the fragment at once, so its view exists on the next line.
        home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tech).commitNow();
        View empty = tech.getView().findViewById(R.id.emptyView);
        // With nothing synced yet, the Tech list is empty and shows its empty view.
        assertEquals(View.VISIBLE, empty.getVisibility());

        // The sync runs while the fragment is shown and it is not re-created, so the fragment
        // itself must react to the new stories for the empty view to go.
        syncSampleData();
        RecyclerView list = tech.getView().findViewById(R.id.recyclerGrid);
        assertTrue(list.getAdapter().getItemCount() > 0);
        assertEquals(View.GONE, empty.getVisibility());
    }

    /** Runs the syncs the app asked ForceSyncService for, as the host would. */
    private void runRequestedSyncs() throws InterruptedException {
        Intent intent;
        // Each call to getNextStartedService removes the intent it returns, and the loop polls
        // again after every sync, so syncs queued while another runs are also run until the queue
        // is empty.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // Intents for any other service are dropped without being run.
            if (!intent.getComponent().getClassName().equals(ForceSyncService.class.getName())) continue;
            // startCommand(0, 1) passes no flags and start id 1; the test then waits until the
            // service stops itself and destroys it before taking the next intent.
            ServiceController<ForceSyncService> service = Robolectric.buildService(ForceSyncService.class, intent).create().startCommand(0, 1);
            assertTrue(await(() -> shadowOf(service.get()).isStoppedBySelf()));
            service.destroy();
        }
    }

    @Test
    public void searchOfThreeCharactersOpensASearchTimeline() {
        // "phone" has five characters, at least the three a search needs.
        Intent next = search("phone");

        assertEquals(ArticleListActivity.class.getName(), next.getComponent().getClassName());
        Timeline timeline = (Timeline) next.getSerializableExtra("TIMELINE");
        assertEquals(TimelineType.DEVICE_SEARCH, timeline.getType());
        assertEquals("phone", next.getStringExtra("SEARCH_QUERY"));
    }

    @Test
    public void shorterQueryOnlyTellsSo() {
        // A two-character query starts nothing, so search returns null after checking the
        // too-short message.
        assertNull(search("ph"));
    }

    @Test
    public void withNoPurchaseBillingTurnsPremiumOffAndBringsBackTheFreeThemeAndLayout() {
        Preferences prefs = Preferences.getInstance();
        // Premium-only state is seeded here (ad-free on, theme "3", layout "MAG"); with no
        // purchase on record, billing must reset it.
        prefs.setBoolean(R.string.state_adfree, true);
        prefs.setString(R.string.pref_theme, "3");
        prefs.setString(R.string.pref_layout_style, "MAG");

        Robolectric.buildActivity(HomeActivity.class).setup();
        // Idles the main looper so the billing result posted during setup is handled before the
        // checks.
        shadowOf(app.getMainLooper()).idle();

        assertFalse(new UserProfile().premium);
        // The theme falls back to "0" and the layout to "PIC".
        assertEquals("0", prefs.getString(R.string.pref_theme, null));
        assertEquals("PIC", prefs.getString(R.string.pref_layout_style, null));

        // a free layout stays
        prefs.setString(R.string.pref_layout_style, "TXT");
        // A later billing-ready event must leave a free layout such as "TXT" untouched.
        PaperBoyContext.getEventBus().post(new MessageEvent(EventType.IAP_READY));
        assertEquals("TXT", prefs.getString(R.string.pref_layout_style, null));
    }

    @Test
    public void versionBelowTheMinimumBlocksBelowTheLatestTellsOfTheUpdate() {
        // The installed version code is set to 2, so a min_version of 3 blocks the app, while a
        // min_version of 2 with a latest_version of 3 only warns.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
        RemoteConfigManager.getInstance();  // the app's defaults are set, then a served value
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        try {
            config.setDefaults(Map.of("min_version", 3));
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            shadowOf(app).clearNextStartedActivities();
            // The blocking dialog's positive button must start a VIEW intent and finish Home.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(app.getMainLooper()).idle();
            assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
            assertTrue(home.isFinishing());

            config.setDefaults(Map.of("min_version", 2, "latest_version", 3));
            home = Robolectric.buildActivity(HomeActivity.class).setup().get();
            assertEquals(home.getString(R.string.update_msg), ((TextView) home.findViewById(R.id.snackbar_text)).getText().toString());
        } finally {
            // Restores the app's XML defaults even when an assertion fails, so these version
            // values never leak into later tests.
            config.setDefaults(R.xml.remote_config_defaults);
        }
    }

    /**
     * Builds a fresh Home, submits the query through the toolbar's SearchView and returns the next
     * activity started, or null when none was started.
     */
    private Intent search(String query) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(app).clearNextStartedActivities();
        SearchView searchView = (SearchView) home.getToolbar().getMenu().findItem(R.id.search).getActionView();
        // The true argument submits the query, as pressing search would.
        searchView.setQuery(query, true);
        shadowOf(home.getMainLooper()).idle();
        // Queries under three characters must show the too-short snackbar instead of starting a
        // search.
        if (query.length() < 3) {
            assertEquals(home.getString(R.string.query_too_short), ((TextView) home.findViewById(R.id.snackbar_text)).getText().toString());
        }
        return shadowOf(app).getNextStartedActivity();
    }
}
