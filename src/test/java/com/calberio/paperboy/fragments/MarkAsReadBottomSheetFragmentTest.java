/*
 * Drives the home screen's mark-as-read menu under Robolectric. After the inherited sample sync,
 * the menu item opens a bottom sheet and its mark-all button is clicked. The test then checks that
 * the store's total unread count reaches zero and that the sheet is going away.
 */
package com.calberio.paperboy.fragments;

import com.calberio.paperboy.StandInTest;

import android.support.v4.app.Fragment;

import com.calberio.paperboy.R;
import com.calberio.paperboy.activities.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MarkAsReadBottomSheetFragmentTest extends StandInTest {

    @Test
    public void markAllFromTheHomeMenuLeavesNothingUnread() throws Exception {
        syncSampleData();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The precondition matters: with nothing unread, the final zero check would pass without
        // the button doing anything.
        assertTrue(store.getUnreadCount("") > 0);

        shadowOf(home).clickMenuItem(R.id.mark_as_read);
        // Idling the main looper runs the posted fragment transaction, so the sheet is in the
        // fragment manager before the loop searches for it.
        shadowOf(home.getMainLooper()).idle();
        MarkAsReadBottomSheetFragment sheet = null;
        // The loop keeps the last matching fragment. If none was shown, sheet stays null and the
        // click below throws.
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MarkAsReadBottomSheetFragment) sheet = (MarkAsReadBottomSheetFragment) fragment;
        }
        sheet.getDialog().findViewById(R.id.mark_all).performClick();
        shadowOf(home.getMainLooper()).idle();

        // The condition is passed to await as a lambda, so it is evaluated again rather than read
        // once right after the click.
        assertTrue(await(() -> store.getUnreadCount("") == 0));
        // Either state is accepted, so the test passes whether the dismissal has finished or is
        // still under way.
        assertTrue(sheet.isRemoving() || !sheet.isAdded());
    }
}
