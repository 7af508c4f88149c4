/*
 * Checks where SplashActivity goes on start. On a first launch it opens LoginSelectActivity,
 * finishes itself and leaves one pending job. Once the "first_launch" tag is marked done, it opens
 * ArticleListActivity with a Timeline for the stored landing page, and schedules nothing while
 * refresh is off. Both tests read the started intent and the JobScheduler from the app object
 * inherited from StandInTest.
 */
package com.calberio.paperboy.activities;

import com.calberio.paperboy.StandInTest;

import android.app.job.JobScheduler;
import android.content.Intent;

import com.calberio.paperboy.R;
import com.calberio.paperboy.dataobjs.Timeline;
import com.calberio.paperboy.datatypes.TimelineType;
import com.calberio.paperboy.utils.Preferences;

import jonathanfinerty.once.Once;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest extends StandInTest {

    @Test
    public void firstLaunchSchedulesSyncAndOpensLogin() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        assertEquals(LoginSelectActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // Exactly one pending job is expected; a second one would fail the count.
        assertEquals(1, app.getSystemService(JobScheduler.class).getAllPendingJobs().size());
    }

    @Test
    public void laterLaunchOpensTheLandingPageAndSchedulesNoSyncWhileItIsOff() {
        // The Once tag and both preferences are set before the activity is built, so they are in
        // place when the splash runs during setup.
        Once.markDone("first_launch");
        Preferences.getInstance().setString(R.string.pref_landing_page, "POPULAR");
        Preferences.getInstance().setBoolean(R.string.pref_refresh_enabled, false);
        Robolectric.buildActivity(SplashActivity.class).setup();

        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ArticleListActivity.class.getName(), next.getComponent().getClassName());
        // The stored landing page "POPULAR" must arrive as TimelineType.POPULAR inside the
        // TIMELINE extra.
        assertEquals(TimelineType.POPULAR, ((Timeline) next.getSerializableExtra("TIMELINE")).getType());
        assertTrue(app.getSystemService(JobScheduler.class).getAllPendingJobs().isEmpty());
    }
}
