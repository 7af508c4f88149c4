/*
 * Acts as a launch router that shows no UI of its own. On every launch it schedules sync if
 * enabled, starts the token refresh service and may request a full refresh. It then sends a
 * first-time user who is not logged in to login selection. Everyone else goes to the landing page
 * chosen by an intent extra and a preference. In every case the activity ends with finish().
 */
package com.calberio.paperboy.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import jonathanfinerty.once.Once;

import com.calberio.paperboy.R;
import com.calberio.paperboy.dataobjs.Timeline;
import com.calberio.paperboy.datatypes.PaperBoyContext;
import com.calberio.paperboy.datatypes.TimelineType;
import com.calberio.paperboy.service.FeedlyRefreshTokenService;
import com.calberio.paperboy.sync.SyncScheduler;
import com.calberio.paperboy.utils.Preferences;

public class SplashActivity extends Activity
{
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        SyncScheduler scheduler = new SyncScheduler(this);
        Preferences preferences = Preferences.getInstance();
        // Sync is scheduled on every launch while it is on in Settings, before any routing decision.
        if (preferences.getBoolean(R.string.pref_refresh_enabled, true))
        {
            scheduler.startScheduledSync();
        }
        // The stored token is refreshed on every launch; the service stops itself when logged out.
        startService(new Intent(this, FeedlyRefreshTokenService.class));

        // Off by default, so a full refresh at startup happens only when the user has turned it
        // on.
        if (preferences.getBoolean(R.string.pref_refresh_start, false))
        {
            scheduler.requestFullRefresh();
        }
        // Once tracks the flag per app install. The flag is marked only when the login screen is
        // shown, so a user who was logged in on first launch still gets login selection on a later
        // launch if they are logged out by then.
        if (!Once.beenDone(Once.THIS_APP_INSTALL, "first_launch") && !PaperBoyContext.isLoggedInUser())
        {
            Once.markDone("first_launch");
            Intent intent = new Intent(getApplicationContext(), LoginSelectActivity.class);
            startActivity(intent);
            // As after the landing page, so Back from login does not return to this empty screen.
            finish();
        }
        else
        {
            openLandingPage();
        }
    }

    private void openLandingPage()
    {
        Preferences preferences = Preferences.getInstance();

        Intent argIntent = getIntent();
        // The extra defaults to true, so a plain launch without it follows the landing-page
        // preference. Only an explicit false sends the user straight to Home.
        boolean firstTimeUse = argIntent.getBooleanExtra("FIRST_TIME_USE", true);

        if (!firstTimeUse)
        {
            startActivity(new Intent(this, HomeActivity.class));
        } else
        {
            // Defaults to "HOME". A stored value that matches none of the three branches starts no
            // activity before finish().
            String landingPage = preferences.getString(R.string.pref_landing_page, "HOME");
            if (landingPage.equals("HOME"))
            {
                startActivity(new Intent(this, HomeActivity.class));
            }
            else if (landingPage.equals("POPULAR"))
            {
                Intent popularIntent = new Intent(this, ArticleListActivity.class);
                Timeline popularTimeline = new Timeline("%", getString(R.string.most_popular), TimelineType.POPULAR);
                popularIntent.putExtra("TIMELINE", popularTimeline);
                // CLEAR_TOP makes an ArticleListActivity already in the task come to the top, with
                // the activities above it cleared, instead of being stacked again.
                popularIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(popularIntent);
            }
            else if (landingPage.equals("ALL"))
            {
                Intent allIntent = new Intent(this, ArticleListActivity.class);
                Timeline allTimeline = new Timeline("%", getString(R.string.all_stories), TimelineType.ALL);
                allIntent.putExtra("TIMELINE", allTimeline);
                allIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(allIntent);
            }
        }
        // Removes the splash from the back stack so Back from the landing page does not return to
        // it.
        finish();
    }

}
