package com.calberio.paperboy.activities;

import com.calberio.paperboy.StandInTest;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.widget.TextView;

import com.calberio.paperboy.R;
import com.calberio.paperboy.adapter.TitledPagerAdapter;
import com.calberio.paperboy.dataobjs.Timeline;
import com.calberio.paperboy.datatypes.TimelineType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest extends StandInTest {

    @Test
    public void tabsAreFeedsTagsAndEachCategoryWithUnreadStories() throws Exception {
        syncSampleData();
        store.markCategoryRead("user/3f1c2a7e-5b8d-4c61-9e2a-7d4b1f0c8a55/category/Food");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        TabLayout tabs = home.findViewById(R.id.tabs);
        assertTrue(await(() -> tabs.getTabCount() == 5));
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) titles.add(tabs.getTabAt(i).getText().toString());
        assertEquals(asList("Feeds", "Tags"), titles.subList(0, 2));
        assertTrue(titles.containsAll(asList("Tech", "Science", "World")));
        ViewPager pager = home.findViewById(R.id.homepager);
        RecyclerView feeds = ((TitledPagerAdapter) pager.getAdapter()).getItem(0).getView().findViewById(R.id.recyclerGrid);
        assertEquals(store.getSubscriptions().size(), feeds.getAdapter().getItemCount());
    }

    @Test
    public void searchOfThreeCharactersOpensASearchTimeline() {
        Intent next = search("phone");

        assertEquals(ArticleListActivity.class.getName(), next.getComponent().getClassName());
        Timeline timeline = (Timeline) next.getSerializableExtra("TIMELINE");
        assertEquals(TimelineType.DEVICE_SEARCH, timeline.getType());
        assertEquals("phone", next.getStringExtra("SEARCH_QUERY"));
    }

    @Test
    public void shorterQueryOnlyTellsSo() {
        assertNull(search("ph"));
    }

    private Intent search(String query) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(app).clearNextStartedActivities();
        SearchView searchView = (SearchView) home.getToolbar().getMenu().findItem(R.id.search).getActionView();
        searchView.setQuery(query, true);
        shadowOf(home.getMainLooper()).idle();
        if (query.length() < 3) {
            assertEquals(home.getString(R.string.query_too_short), ((TextView) home.findViewById(R.id.snackbar_text)).getText().toString());
        }
        return shadowOf(app).getNextStartedActivity();
    }
}
