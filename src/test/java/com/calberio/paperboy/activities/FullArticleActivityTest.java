/*
 * Opens the full-article pager the way a story list does, then checks paging with the volume keys,
 * the help dialog, the back path, a replacing intent and the text settings dialog. openFromList
 * builds the activity from an intent carrying a story id and a timeline. currentPage fetches the
 * fragment at the pager's current position, and shown reads the last HTML loaded into that
 * fragment's WebView. After each input the main looper is idled so the pager and dialogs settle
 * before anything is read.
 */
package com.calberio.paperboy.activities;

import com.calberio.paperboy.StandInTest;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Switch;
import android.widget.TextView;

import com.calberio.paperboy.R;
import com.calberio.paperboy.dataobjs.Timeline;
import com.calberio.paperboy.datatypes.TimelineType;
import com.calberio.paperboy.fragments.ArticlePageFragment;
import com.calberio.paperboy.utils.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FullArticleActivityTest extends StandInTest {

    /** Opens the pager over all stories at this one, as a list does when the story is tapped. */
    public static ActivityController<FullArticleActivity> openFromList(String articleId) {
        // The extras are article_id, the story to open at, and TIMELINE, the set of stories to
        // page through; here that is the all-stories timeline.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FullArticleActivity.class);
        intent.putExtra("article_id", articleId);
        intent.putExtra("TIMELINE", new Timeline("%", "All", TimelineType.ALL));
        return Robolectric.buildActivity(FullArticleActivity.class, intent).setup();
    }

    public static ArticlePageFragment currentPage(FullArticleActivity reader) {
        ViewPager pager = reader.findViewById(R.id.pager);
        // instantiateItem with the current index yields the fragment of the story on screen, whose
        // arguments carry its article_id.
        return (ArticlePageFragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
    }

    /** The page the story's text area shows. */
    public static String shown(ArticlePageFragment page) {
        // Only the latest loadDataWithBaseURL call is returned, so after a settings change this
        // gives the restyled page.
        return shadowOf((WebView) page.getView().findViewById(R.id.articleSummary)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void pagerOpensAtTheStoryAndTheVolumeKeysPageOn() throws Exception {
        syncSampleData();
        ActivityController<FullArticleActivity> controller = openFromList("cn-02");
        FullArticleActivity reader = controller.get();
        // Opening a story leaves it unread; the read marks are checked only after the reader is
        // left.
        assertTrue(store.getArticle("cn-02").isUnread());
        ArticlePageFragment page = currentPage(reader);
        assertEquals("cn-02", page.getArguments().getString("article_id"));
        assertEquals("Single-board computers for a home server", ((TextView) page.getView().findViewById(R.id.headline)).getText().toString());
        assertTrue(shown(page).contains("<p>Four small boards ran the same file share, media server and backup job for a month.</p>"));

        // Volume down moves the pager one story on; idling lets the page change take effect before
        // the current page is read again.
        reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        shadowOf(reader.getMainLooper()).idle();
        String next = currentPage(reader).getArguments().getString("article_id");
        assertNotEquals("cn-02", next);

        shadowOf(reader).clickMenuItem(R.id.help);
        // The help item opens a dialog whose headline is the shortcuts string.
        assertEquals(reader.getString(R.string.shortcuts), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.headline)).getText().toString());

        // Back hands the story read last to the list, which scrolls to it; the stories seen are read
        reader.onBackPressed();
        // The reader is paused after back, as the system would do, before the stored id and the
        // read marks are checked; the marks are awaited because they may land after the call
        // returns.
        controller.pause();
        assertTrue(reader.isFinishing());
        // The stored id is next, the story paged to, not cn-02 where the reader opened.
        assertEquals(next, Preferences.getInstance().getString(R.string.data_article_id, ""));
        assertTrue(await(() -> !store.getArticle("cn-02").isUnread() && !store.getArticle(next).isUnread()));
    }

    @Test
    public void aNewIntentOpensItsTimelineAtItsStory() {
        syncSampleData();
        ActivityController<FullArticleActivity> controller = openFromList("cn-02");
        Timeline tech = new Timeline(USER + "category/Tech", "Tech", TimelineType.CATEGORY);
        // Index 1 is chosen so the wanted page is not the first one, which shows the pager moving
        // to the story rather than staying at the start.
        String story = store.getArticles(tech).get(1).getArticleId();
        Intent intent = new Intent(app, FullArticleActivity.class);
        intent.putExtra("article_id", story);
        intent.putExtra("TIMELINE", tech);
        // The new intent reaches the running activity, which must swap its timeline: afterwards
        // the pager count equals the Tech stories, not all stories.
        controller.newIntent(intent);

        ViewPager pager = controller.get().findViewById(R.id.pager);
        assertEquals(store.getArticles(tech).size(), pager.getAdapter().getCount());
        assertEquals(story, currentPage(controller.get()).getArguments().getString("article_id"));
    }

    @Test
    public void textSettingsAreStoredAndAppliedToTheOpenPages() {
        syncSampleData();
        FullArticleActivity reader = openFromList("cn-02").get();
        // The display action on the current page opens the settings dialog; idling lets the dialog
        // appear before it is fetched as the latest one.
        currentPage(reader).getView().findViewById(R.id.action_display).performClick();
        shadowOf(reader.getMainLooper()).idle();
        AlertDialog settings = (AlertDialog) ShadowDialog.getLatestDialog();

        ((Switch) settings.findViewById(R.id.mag_mode)).setChecked(true);
        settings.findViewById(R.id.align_right).performClick();
        // Slides the font size from the middle step (16px) to the last (20px)
        View slider = settings.findViewById(R.id.rsv);
        // Every event uses the vertical centre so only the horizontal position changes: down at
        // half the width is the middle step, while the move and the up at 85% of the width land on
        // the last.
        float y = slider.getHeight() / 2f;
        // The events are stamped t, t + 50 and t + 100 ms so they read as one down, move, up
        // gesture in time order.
        long t = SystemClock.uptimeMillis();
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, slider.getWidth() / 2f, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, slider.getWidth() * 0.85f, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, slider.getWidth() * 0.85f, y, 0));
        shadowOf(reader.getMainLooper()).idle();

        Preferences preferences = Preferences.getInstance();
        assertTrue(preferences.getBoolean(R.string.pref_magazine_mode, false));
        assertEquals("RIGHT", preferences.getString(R.string.pref_text_align, ""));
        assertEquals("20px", preferences.getString(R.string.pref_article_font_size, ""));
        String shown = shown(currentPage(reader));
        // The page HTML is checked as well, so the settings must be applied to the page already
        // open and not only stored.
        assertTrue(shown.contains("font-size: 20px") && shown.contains("text-align:RIGHT"));
    }
}
