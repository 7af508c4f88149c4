/*
 * Drives the filter screen through its add-filter dialog and checks where each filter ends up: in
 * the screen's own pages, in the filter group of Home's drawer, and in which stored stories count
 * as unread after a sync. addFilter opens the dialog from the menu, fills it in and confirms it,
 * then idles the main looper so posted updates land before the caller reads a list. page reaches
 * the ListView inside a pager fragment. drawerFilters pauses and resumes a running Home so its
 * drawer reloads before its labels are read.
 */
package com.calberio.paperboy.activities;

import com.calberio.paperboy.StandInTest;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.calberio.paperboy.R;
import com.calberio.paperboy.adapter.FilterPageAdapter;
import com.calberio.paperboy.dataobjs.SidebarChild;
import com.calberio.paperboy.dataobjs.Timeline;
import com.calberio.paperboy.datatypes.TimelineType;
import com.calberio.paperboy.realm.ArticleInRealm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FilterActvityTest extends StandInTest {

    /**
     * setup takes the activity through create, start and resume, so its menu and pager are ready
     * to use.
     */
    private FilterActvity open() {
        return Robolectric.buildActivity(FilterActvity.class).setup().get();
    }

    /**
     * typeButton is the radio id that picks the filter kind; the tests show R.id.radioF entries on
     * page 0 and R.id.radioQ entries hiding matching stories.
     */
    private static void addFilter(FilterActvity activity, String word, int typeButton) {
        shadowOf(activity).clickMenuItem(R.id.add_filter);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) dialog.findViewById(R.id.input)).setText(word);
        dialog.findViewById(typeButton).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(activity.getMainLooper()).idle();
    }

    private static ListView page(FilterActvity activity, int position) {
        ViewPager pager = activity.findViewById(R.id.filterPager);
        return ((FilterPageAdapter) pager.getAdapter()).getItem(position).getView().findViewById(R.id.list);
    }

    /** The filters the drawer of a resumed Home shows in its filter group. */
    private static List<String> drawerFilters(ActivityController<HomeActivity> home) throws Exception {
        // Pausing and resuming makes Home rebuild its drawer, so filters added or deleted while it
        // sat in the background appear; the adapter is then awaited until both groups exist.
        home.pause().resume();
        ExpandableListView drawer = home.get().getSupportFragmentManager().findFragmentById(R.id.left_drawer).getView().findViewById(R.id.list);
        assertTrue(await(() -> drawer.getExpandableListAdapter() != null && drawer.getExpandableListAdapter().getGroupCount() == 2));
        ExpandableListAdapter adapter = drawer.getExpandableListAdapter();
        // The filter group may sit at either of the two positions, so it is found by its title
        // rather than fixed at one index.
        int group = adapter.getGroup(0).equals("# Filters") ? 0 : 1;
        List<String> filters = new ArrayList<>();
        for (int child = 0; child < adapter.getChildrenCount(group); child++) filters.add(((SidebarChild) adapter.getChild(group, child)).getLabel());
        return filters;
    }

    @Test
    public void addedAndDeletedFilterShowsInTheListAndTheDrawer() throws Exception {
        // Home is built and left running before the filter screen opens, so the drawer check sees
        // changes made while Home was in the background.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        FilterActvity activity = open();
        addFilter(activity, "", R.id.radioF);
        addFilter(activity, "Rocket", R.id.radioF);
        // The empty entry added nothing.

        ListView group = page(activity, 0);
        assertEquals(1, group.getAdapter().getCount());
        assertEquals(0, page(activity, 1).getAdapter().getCount());
        assertEquals(asList("Rocket"), drawerFilters(home));

        // Renders row 0 with no recycled view and clicks its delete control; the count is awaited
        // because it drops only once the deletion completes.
        group.getAdapter().getView(0, null, group).findViewById(R.id.delete).performClick();
        assertTrue(await(() -> group.getAdapter().getCount() == 0));
        assertEquals(asList(), drawerFilters(home));
    }

    @Test
    public void hideFilterKeepsMatchingArticlesOutOfTheUnreadListAfterASync() {
        // The filter is saved before the sync, so the synced stories are matched against it; tt-01
        // is the story expected to match "Recipes" and tt-02 the one that does not.
        addFilter(open(), "Recipes", R.id.radioQ);
        syncSampleData();

        List<String> unread = new ArrayList<>();
        for (ArticleInRealm article : store.getArticlesFiltered(new Timeline("%", "All", TimelineType.ALL), true)) unread.add(article.getArticleId());
        assertFalse(unread.contains("tt-01"));
        assertTrue(unread.contains("tt-02"));
    }
}
