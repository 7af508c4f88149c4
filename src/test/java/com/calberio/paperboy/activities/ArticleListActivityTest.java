/*
 * Tests ArticleListActivity against the server's sample data. Most tests sync the data, open the
 * activity for a timeline and then check what its list adapter shows, or what lands in the store
 * and in the shadow application's queues. open() keeps the controller, so a test can recreate or
 * pause the activity later. shown() reads the article ids in the adapter's order. select() and
 * press() pick menu items and dialog buttons, idling the main looper after each so that posted
 * work has run before the assertions.
 */
package com.calberio.paperboy.activities;

import com.calberio.paperboy.StandInTest;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Xml;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Switch;

import com.calberio.paperboy.R;
import com.calberio.paperboy.adapter.ArticleGridAdapter;
import com.calberio.paperboy.adapter.BaseArticleAdapter;
import com.calberio.paperboy.adapter.ImageHeavyAdapter;
import com.calberio.paperboy.adapter.TextHeavyAdapter;
import com.calberio.paperboy.adapter.TextOnlyAdapter;
import com.calberio.paperboy.dataobjs.Timeline;
import com.calberio.paperboy.datatypes.TimelineType;
import com.calberio.paperboy.fragments.SidebarFragment;
import com.calberio.paperboy.realm.ArticleInRealm;
import com.calberio.paperboy.utils.GlideHelper;
import com.calberio.paperboy.utils.GlideRequestManager;
import com.calberio.paperboy.utils.Preferences;
import com.calberio.paperboy.utils.RemoteConfigManager;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import io.realm.RealmList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static android.os.Looper.getMainLooper;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ArticleListActivityTest extends StandInTest {
    /**
     * Subscription timeline for one of the sample data's feeds, whose stories the tests expect to
     * be cn-01 to cn-03.
     */
    private static final Timeline CIRCUIT_NOTES = new Timeline("feed/https://circuit-notes.example/rss", "Circuit Notes", TimelineType.SUBS);

    private ActivityController<ArticleListActivity> controller;

    private ArticleListActivity open(Intent intent) {
        // setup() takes the activity to resumed; the idle then runs the work it posted on the main
        // looper before the test looks at it.
        controller = Robolectric.buildActivity(ArticleListActivity.class, intent).setup();
        shadowOf(getMainLooper()).idle();
        return controller.get();
    }

    private ArticleListActivity open(Timeline timeline) {
        return open(new Intent(app, ArticleListActivity.class).putExtra("TIMELINE", timeline));
    }

    private static BaseArticleAdapter adapter(ArticleListActivity activity) {
        return (BaseArticleAdapter) ((RecyclerView) activity.findViewById(R.id.recyclerGrid)).getAdapter();
    }

    private static List<String> shown(ArticleListActivity activity) {
        List<String> ids = new ArrayList<>();
        // Reads getItem for each position below getItemCount, so the list keeps the adapter's
        // order.
        for (int i = 0; i < adapter(activity).getItemCount(); i++) ids.add(adapter(activity).getItem(i).getArticleId());
        return ids;
    }

    private static void select(ArticleListActivity activity, int itemId) {
        // Invokes the toolbar menu item as if the user had chosen it, going through the activity's
        // item handling.
        activity.getToolbar().getMenu().performIdentifierAction(itemId, 0);
        shadowOf(getMainLooper()).idle();
    }

    private static void press(Dialog dialog, int button) {
        ((AlertDialog) dialog).getButton(button).performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void subscriptionTimelineListsTheFeedsUnreadArticlesFirstAndOpensOne() throws Exception {
        syncSampleData();
        ArticleListActivity list = open(CIRCUIT_NOTES);

        // The timeline's title becomes the toolbar title, and the sidebar fragment sits in the
        // left drawer.
        assertEquals("Circuit Notes", list.getToolbar().getTitle().toString());
        assertTrue(list.getSupportFragmentManager().findFragmentById(R.id.left_drawer) instanceof SidebarFragment);
        // cn-03 is read in the sample data, so it follows the unread ones, newest first
        assertEquals(asList("cn-01", "cn-02", "cn-03"), shown(list));

        // Starts recorded before this point are cleared, so the checks below see only what the
        // long press and the click start.
        shadowOf(app).clearNextStartedActivities();
        // a long press shows the story's menu and opens nothing
        longPress(((RecyclerView) list.findViewById(R.id.recyclerGrid)).getChildAt(0));
        assertNotNull(ShadowPopupMenu.getLatestPopupMenu());
        assertNull(shadowOf(app).getNextStartedActivity());
        ((RecyclerView) list.findViewById(R.id.recyclerGrid)).getChildAt(0).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(FullArticleActivity.class.getName(), next.getComponent().getClassName());
        // The click on the first row opens its story, the newest unread one.
        assertEquals("cn-01", next.getStringExtra("article_id"));
    }

    @Test
    public void aListAdFrequencyOfZeroShowsEveryStoryAndNoAd() throws Exception {
        syncSampleData();
        RemoteConfigManager.getInstance();  // the app's defaults are set, then a served value
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        try {
            // These defaults replace the app's own; with a frequency of 0 the list must hold
            // exactly the three stories, with nothing between them.
            config.setDefaults(Map.of("list_ad_frequency", 0));
            assertEquals(asList("cn-01", "cn-02", "cn-03"), shown(open(CIRCUIT_NOTES)));
        } finally {
            // Restores the app's defaults from its XML resource, so later tests see them again.
            config.setDefaults(R.xml.remote_config_defaults);
        }
    }

    @Test
    public void layoutMenuSwitchesTheAdapterAndStoresTheStyleButMagazineNeedsPremium() {
        // No sync is needed, since only the adapter type and the stored style are checked.
        ArticleListActivity list = open(CIRCUIT_NOTES);
        assertTrue(adapter(list) instanceof ImageHeavyAdapter);

        select(list, R.id.layout_compact);
        assertTrue(adapter(list) instanceof TextHeavyAdapter);
        assertEquals("TXT", Preferences.getInstance().getString(R.string.pref_layout_style, ""));

        // Magazine needs premium: the dialog appears, and both the adapter and the stored style
        // stay those of the compact layout.
        select(list, R.id.layout_magazine);
        assertEquals(list.getString(R.string.premium_feature), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertTrue(adapter(list) instanceof TextHeavyAdapter);
        assertEquals("TXT", Preferences.getInstance().getString(R.string.pref_layout_style, ""));
    }

    @Test
    public void aRowBoundAgainShowsOnlyTheNewStory() throws Exception {
        syncSampleData();
        ArticleListActivity list = open(CIRCUIT_NOTES);
        // a story with no feed name, category or picture follows fl-01, which has all three
        ArticleInRealm bare = new ArticleInRealm();
        bare.setArticleId("bare");
        bare.setContent("");
        RealmList<ArticleInRealm> stories = new RealmList<>();
        stories.add(store.getArticle("fl-01"));
        stories.add(bare);
        GlideRequestManager images = GlideHelper.with(list);
        FrameLayout parent = new FrameLayout(list);
        for (BaseArticleAdapter adapter : asList(new TextOnlyAdapter(list, stories, store), new TextHeavyAdapter(list, stories, images, store),
                new ImageHeavyAdapter(list, stories, images, store), new ArticleGridAdapter(list, stories, images, store))) {
            // Each adapter makes two holders: row is bound to fl-01 and then reused for the bare
            // story, while other keeps fl-01, so anything left over from the first bind would show
            // in row.
            BaseArticleAdapter.BaseArticleViewHolder row = adapter.onCreateViewHolder(parent, 0), other = adapter.onCreateViewHolder(parent, 0);
            adapter.onBindViewHolder(row, 0);
            adapter.onBindViewHolder(other, 0);
            adapter.onBindViewHolder(row, 1);
            // Adapters without a source view, or without an image view, leave that field null, so
            // each check runs only where the view exists.
            if (row.source != null) {
                assertEquals("", row.source.getText().toString());
                assertNull(row.source.getTag());
            }
            // pictures sized at bind: each keeps its own size, and fl-01's, loading meanwhile, stays out
            if (row.image != null && row.image.getLayoutParams().height > 0) {
                assertNotSame(row.image.getLayoutParams(), other.image.getLayoutParams());
                // await gives the picture load in other time to finish; a drawable that is not a
                // ColorDrawable counts as the loaded picture.
                assertTrue(await(() -> other.image.getDrawable() != null && !(other.image.getDrawable() instanceof ColorDrawable)));
                assertTrue(row.image.getDrawable() instanceof ColorDrawable);
            }
        }
    }

    @Test
    public void markAllReadEmptiesTheUnreadListAndQueuesAMarkerPushedOnPause() throws Exception {
        syncSampleData();
        open(CIRCUIT_NOTES);
        // after a rotation the button still reaches the list
        controller.recreate();
        controller.get().findViewById(R.id.fab).performClick();
        shadowOf(getMainLooper()).idle();
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);

        assertTrue(await(() -> store.getArticlesFiltered(CIRCUIT_NOTES, true).isEmpty()));
        // The queued marker is found by its operation code 4, the same value the service's
        // SYNC_TYPE extra must carry below.
        assertTrue(await(() -> store.getPendingOps().stream().anyMatch(op -> op.getApiOperation() == 4)));
        // Starts from before are cleared, so the service seen next is the one that the pause
        // starts.
        shadowOf(app).clearStartedServices();
        controller.pause();
        assertTrue(await(() -> shadowOf(app).peekNextStartedService() != null));
        assertEquals(4, shadowOf(app).getNextStartedService().getIntExtra("SYNC_TYPE", 0));
    }

    @Test
    public void menuMarkAsReadOnACategoryMarksItsStoriesReadAndQueuesTheirMarkers() throws Exception {
        syncSampleData();
        // A category id is the user prefix followed by category/ and the name.
        Timeline tech = new Timeline(USER + "category/Tech", "Tech", TimelineType.CATEGORY);
        select(open(tech), R.id.mark_as_read);

        assertTrue(await(() -> store.getArticles(tech).stream().noneMatch(ArticleInRealm::isUnread)));
        // This marker has operation code 0, unlike the 4 that the list's button queues.
        assertTrue(await(() -> store.getPendingOps().stream().anyMatch(op -> op.getApiOperation() == 0)));
    }

    @Test
    public void overridesDialogStoresAndClearsTheFeedsOverride() throws Exception {
        ArticleListActivity list = open(CIRCUIT_NOTES);
        select(list, R.id.overrides);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((Switch) dialog.findViewById(R.id.load_images)).setChecked(false);
        press(dialog, DialogInterface.BUTTON_POSITIVE);

        assertFalse(store.getSettingsOverride(CIRCUIT_NOTES.getId()).isLoadImages());
        // Item 44 is in the menu only while an override exists; by the end of the test it is gone
        // again.
        assertNotNull(list.getToolbar().getMenu().findItem(44));

        // the item shown while the override is set offers the dialog again, where reset clears it
        select(list, 44);
        // Choosing the item shows a snackbar whose action reopens the dialog, and the dialog's
        // negative button resets the override.
        list.findViewById(R.id.snackbar_action).performClick();
        shadowOf(getMainLooper()).idle();
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(await(() -> !store.hasSettingsOverride(CIRCUIT_NOTES.getId())));
        assertNull(list.getToolbar().getMenu().findItem(44));
    }

    @Test
    public void swipeTogglesRead() throws Exception {
        syncSampleData();
        ArticleListActivity list = open(CIRCUIT_NOTES);
        RecyclerView recycler = list.findViewById(R.id.recyclerGrid);
        View row = recycler.getChildAt(0);
        float x = recycler.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long start = SystemClock.uptimeMillis();
        // One gesture across the middle of the first row: down, then ten moves of 60 px each 10 ms
        // apart, then up 600 px right of the start at 120 ms, a fast horizontal drag.
        recycler.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 10; step++) {
            recycler.dispatchTouchEvent(MotionEvent.obtain(start, start + step * 10, MotionEvent.ACTION_MOVE, x + step * 60, y, 0));
        }
        recycler.dispatchTouchEvent(MotionEvent.obtain(start, start + 120, MotionEvent.ACTION_UP, x + 600, y, 0));

        // cn-01 starts out unread, so finding it read shows that the swipe toggled it.
        assertTrue(await(() -> !store.getArticle("cn-01").isUnread()));
    }

    @Test
    public void searchTimelineListsTheTitlesHoldingTheQueryWithoutSyncMenus() throws Exception {
        syncSampleData();
        // as Home's search opens it
        Timeline search = new Timeline("%", "with", TimelineType.DEVICE_SEARCH);
        search.setMetadata("with");
        ArticleListActivity list = open(new Intent(app, ArticleListActivity.class).putExtra("TIMELINE", search).putExtra("SEARCH_QUERY", "with"));

        // Three stories from two feeds hold "with" in their titles; a search timeline also leaves
        // out the refresh, mark-as-read and overrides items.
        assertEquals(asList("cn-01", "fl-01", "osw-02"), shown(list));
        Menu menu = list.getToolbar().getMenu();
        assertNull(menu.findItem(R.id.refresh));
        assertNull(menu.findItem(R.id.mark_as_read));
        assertNull(menu.findItem(R.id.overrides));
    }

    @Test
    public void staticShortcutsOpenPopularAndSaved() throws Exception {
        syncSampleData();
        List<Intent> shortcuts = new ArrayList<>();
        XmlResourceParser parser = app.getResources().getXml(R.xml.shortcuts);
        // Walks the shortcuts XML and builds an Intent from each intent tag with
        // Intent.parseIntent, in file order.
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.getEventType() == XmlPullParser.START_TAG && parser.getName().equals("intent")) {
                shortcuts.add(Intent.parseIntent(app.getResources(), parser, Xml.asAttributeSet(parser)));
            }
        }

        assertEquals(2, shortcuts.size());
        // The first shortcut opens the most popular timeline, judged by its toolbar title.
        assertEquals(app.getString(R.string.most_popular), open(shortcuts.get(0)).getToolbar().getTitle().toString());
        ArticleListActivity saved = open(shortcuts.get(1));
        assertEquals(app.getString(R.string.saved_for_later), saved.getToolbar().getTitle().toString());
        assertEquals(asList("osw-02", "fl-03"), shown(saved));
    }
}
