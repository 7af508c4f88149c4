/*
 * Drives SourceActivity's feed search through its toolbar SearchView and checks the subscribe and
 * remove flows against the local store and the server. search builds the screen, submits the query
 * and asserts through await that recyclerGrid holds exactly the expected count. It then lays the
 * list out so rows exist as child views for title and tap. tap clicks a row and returns the newest
 * dialog: a folder choice for a new feed, or a remove prompt for a subscribed one. ids and
 * serverSubscriptions turn the Realm store and the server's list into feed id lists, and the
 * shared list field means search must run before title or any row lookup.
 */
package com.calberio.paperboy.activities;

import com.calberio.paperboy.StandInTest;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calberio.paperboy.R;
import com.calberio.paperboy.adapter.FeedListAdapter;
import com.calberio.paperboy.adapters.SourceRecyclerAdapter;
import com.calberio.paperboy.dataobjs.server.Feed;
import com.calberio.paperboy.dataobjs.server.Subscription;
import com.calberio.paperboy.realm.SubscriptionInRealm;
import com.calberio.paperboy.utils.ServerClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SourceActivityTest extends StandInTest {

    /**
     * Feed ids carried by the search results: BREAD is the only "baking" hit and gets subscribed,
     * and TABLE_TALK is the first "food" row, which the removal test expects syncSampleData to
     * have subscribed already.
     */
    private static final String BREAD = "feed/https://bread-and-bench.example/rss";
    private static final String TABLE_TALK = "feed/https://table-talk.example/rss";

    /**
     * Set inside search's polled condition, so it always refers to the list of the latest screen
     * searched.
     */
    private RecyclerView list;

    /** Opens the screen, searches with its SearchView and waits for the feeds found. */
    private RecyclerView search(String query, int found) throws Exception {
        SourceActivity activity = Robolectric.buildActivity(SourceActivity.class).setup().get();
        SearchView searchView = (SearchView) activity.getToolbar().getMenu().findItem(R.id.search).getActionView();
        searchView.setQuery(query, true);
        // The assignment sits inside the condition so that list points at the view once it exists;
        // requiring the exact count keeps a partial result from passing.
        assertTrue(await(() -> (list = activity.findViewById(R.id.recyclerGrid)).getAdapter() != null
                && list.getAdapter().getItemCount() == found));
        // Measuring and laying out at 1000 by 2000 makes the RecyclerView create child views;
        // without this, getChildAt has no rows to return and title or tap would fail.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    private String title(int position) {
        // Reads the child at that index, which matches the adapter position only while the list is
        // unscrolled.
        return ((TextView) list.getChildAt(position).findViewById(R.id.headline)).getText().toString();
    }

    private static AlertDialog tap(RecyclerView list, int position) {
        list.getChildAt(position).performClick();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static List<String> ids(Iterable<SubscriptionInRealm> subscriptions) {
        List<String> ids = new ArrayList<>();
        for (SubscriptionInRealm s : subscriptions) ids.add(s.getId());
        return ids;
    }

    private List<String> serverSubscriptions() {
        List<String> ids = new ArrayList<>();
        try {
            // The IOException is rethrown unchecked so callers, including await conditions, need
            // no throws clause.
            for (Subscription s : new ServerClient(app).fetchSubscriptions()) ids.add(s.getFeedId());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return ids;
    }

    @Test
    public void searchListsTheMatchingFeeds() throws Exception {
        search("food", 2);
        // Results keep the server's order, so Table Talk Kitchen comes before Bread & Bench.
        assertEquals(asList("Table Talk Kitchen", "Bread & Bench"), asList(title(0), title(1)));
    }

    @Test
    public void aRowBoundAgainToAFeedWithAnIconOnlyDropsThePreviousPicture() throws Exception {
        search("food", 2);
        // Row 0 first shows a feed with a picture; rebinding the same holder to the icon-only feed
        // at position 1 must clear the old drawable rather than leave it showing.
        FeedListAdapter.SourceViewHolder row = (FeedListAdapter.SourceViewHolder) list.findViewHolderForAdapterPosition(0);
        assertTrue(await(() -> row.sourceImage.getDrawable() != null));
        Feed icon = new Feed();
        icon.setFeedId("feed/https://icon.example/rss");
        icon.setTitle("Icon");
        icon.setImage("https://icon.example/favicon.ico");
        ArrayList<Feed> feeds = new ArrayList<>(asList(row.feed, icon));
        ((FeedListAdapter) list.getAdapter()).updateData(feeds, new ArrayList<>());
        ((FeedListAdapter) list.getAdapter()).onBindViewHolder(row, 1);
        assertNull(row.sourceImage.getDrawable());

        // SourceRecyclerAdapter gets the same check: bind to position 0, wait for its picture,
        // then rebind to the icon feed.
        SourceRecyclerAdapter other = new SourceRecyclerAdapter(list.getContext(), feeds, new ArrayList<>());
        SourceRecyclerAdapter.SourceViewHolder otherRow = other.onCreateViewHolder(list, 0);
        other.onBindViewHolder(otherRow, 0);
        assertTrue(await(() -> otherRow.sourceImage.getDrawable() != null));
        other.onBindViewHolder(otherRow, 1);
        assertNull(otherRow.sourceImage.getDrawable());
    }

    @Test
    public void newFeedIsSubscribedInTheChosenFolder() throws Exception {
        syncSampleData();
        search("baking", 1);

        AlertDialog folders = tap(list, 0);
        ListView choices = folders.getListView();
        // Folder positions are found by label rather than by fixed index.
        int food = 0;
        while (!choices.getAdapter().getItem(food).equals("Food")) food++;
        int tech = 0;
        while (!choices.getAdapter().getItem(tech).equals("Tech")) tech++;
        // Tech ticked, then unticked again
        choices.performItemClick(null, tech, tech);
        // Two clicks on Tech leave it unticked, so only Food is chosen when the positive button is
        // pressed.
        choices.performItemClick(null, tech, tech);
        choices.performItemClick(null, food, food);
        folders.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The category key is USER followed by "category/Food". The store and then the server are
        // each polled, since saving completes after the click.
        assertTrue(await(() -> ids(store.getSubscriptionsByCategory(USER + "category/Food")).contains(BREAD)));
        assertFalse(ids(store.getSubscriptionsByCategory(USER + "category/Tech")).contains(BREAD));
        assertTrue(await(() -> serverSubscriptions().contains(BREAD)));
        // A second tap on the feed now offers to remove it.
        assertTrue(tap(list, 0).getListView() == null);
    }

    @Test
    public void laterSearchWithoutFeedsKeepsTheListTappableAndAFailedOneHidesTheSpinner() throws Exception {
        // The local HTTP server answers every path with whatever answer holds at that moment, so
        // the reply can be changed between searches.
        AtomicReference<String> answer = new AtomicReference<>("{\"results\":[{\"feedId\":\"" + BREAD + "\",\"title\":\"Bread & Bench\"}]}");
        // Port 0 lets the system pick a free port, which is read back to build the address passed
        // to pointAt.
        HttpServer feedly = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        feedly.createContext("/", exchange -> {
            byte[] body = answer.get().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        feedly.start();
        pointAt("http://127.0.0.1:" + feedly.getAddress().getPort() + "/");
        ActivityController<SourceActivity> screen = Robolectric.buildActivity(SourceActivity.class).setup();
        list = screen.get().findViewById(R.id.recyclerGrid);
        assertTrue(await(() -> list.getAdapter() != null));
        // Laying out makes the row from the first answer a child view, so it can still be tapped
        // after later searches.
        list.layout(0, 0, 1000, 2000);
        View loading = screen.get().findViewById(R.id.loadingData);

        // Back on the screen, the search answers with no feed list
        answer.set("{}");
        // Pausing and resuming repeats the search; with "{}" the reply has no results array, yet
        // the loading view must go away and the earlier row must still open a dialog.
        screen.pause().resume();
        assertTrue(await(() -> loading.getVisibility() == View.GONE));
        assertTrue(tap(list, 0).isShowing());

        // and then fails
        feedly.stop(0);
        // With the server stopped the request fails; errorMsg must become visible and the loading
        // view stay hidden.
        screen.pause().resume();
        assertTrue(await(() -> screen.get().findViewById(R.id.errorMsg).getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, loading.getVisibility());
    }

    @Test
    public void subscribedFeedIsRemovedFromStoreAndServer() throws Exception {
        syncSampleData();
        search("food", 2);

        // Row 0 is TABLE_TALK, which is already subscribed, so its dialog is the removal prompt
        // and the positive button confirms it.
        tap(list, 0).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertTrue(await(() -> !ids(store.getSubscriptions()).contains(TABLE_TALK)));
        assertTrue(await(() -> !serverSubscriptions().contains(TABLE_TALK)));
    }
}
