/*
 * Checks that tapping a category group in the home screen's drawer starts ArticleListActivity with
 * a CATEGORY timeline named after that category. The drawer's ExpandableListView is taken from the
 * left_drawer fragment and filled from the synced sample data. The test then searches it group by
 * group for the "Science" label and clicks that row.
 */
package com.calberio.paperboy.fragments;

import com.calberio.paperboy.StandInTest;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.calberio.paperboy.R;
import com.calberio.paperboy.activities.ArticleListActivity;
import com.calberio.paperboy.activities.HomeActivity;
import com.calberio.paperboy.dataobjs.SidebarGroup;
import com.calberio.paperboy.dataobjs.Timeline;
import com.calberio.paperboy.datatypes.TimelineType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SidebarFragmentTest extends StandInTest {

    @Test
    public void categoryInTheDrawerOpensItsTimeline() throws Exception {
        syncSampleData();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Activities started during setup are cleared, so the next started activity is the one
        // from the click.
        shadowOf(app).clearNextStartedActivities();
        ExpandableListView list = home.getSupportFragmentManager().findFragmentById(R.id.left_drawer).getView().findViewById(R.id.list);
        // The test waits until the adapter reports more than two groups before searching.
        assertTrue(await(() -> list.getExpandableListAdapter().getGroupCount() > 2));

        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        int group = -1;
        View row;
        // The search starts at group 0, since ++ is applied to -1, and reads each row's
        // SidebarGroup tag. If no group is labelled "Science", the loop asks for an index past the
        // last group.
        do {
            row = adapter.getGroupView(++group, false, null, list);
        } while (!((SidebarGroup) row.getTag()).getLabel().equals("Science"));
        // performItemClick takes a flat position, so the packed group position is converted first.
        list.performItemClick(row, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group)), 0);

        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ArticleListActivity.class.getName(), next.getComponent().getClassName());
        // The timeline travels as a Serializable extra under the "TIMELINE" key.
        Timeline timeline = (Timeline) next.getSerializableExtra("TIMELINE");
        assertEquals(TimelineType.CATEGORY, timeline.getType());
        assertEquals("Science", timeline.getName());
    }
}
