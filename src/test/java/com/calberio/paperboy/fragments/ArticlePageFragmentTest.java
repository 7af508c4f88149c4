/*
 * Exercises the article reader page on sample data from syncSampleData: fetching full text, tag
 * filters, saving and sharing, premium translation, reading aloud, image download and picture
 * gestures. Pages are opened with FullArticleActivityTest's openFromList, currentPage and shown.
 * Results are read back from the store, from shadows of the app, activities and services, or from
 * the latest toast and dialog. SUBS purchases are emptied after each test, so the subscription
 * bought in the translation test does not make later pages premium. idle runs pending main looper
 * work wherever a click posts follow-up steps.
 */
package com.calberio.paperboy.fragments;

import com.calberio.paperboy.StandInTest;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.internal.view.menu.ContextMenuBuilder;
import com.calberio.paperboy.R;
import com.calberio.paperboy.activities.FullArticleActivity;
import com.calberio.paperboy.activities.HomeActivity;
import com.calberio.paperboy.activities.PictureActivity;
import com.calberio.paperboy.activities.PurchaseActivity;
import com.calberio.paperboy.adapter.TitledPagerAdapter;
import com.calberio.paperboy.billing.BillingManager;
import com.calberio.paperboy.dataobjs.server.FeedMetaData;
import com.calberio.paperboy.service.ReadOutService;
import com.calberio.paperboy.utils.Preferences;
import com.cunoraz.tagview.TagView;

import jonathanfinerty.once.Once;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.List;

import static com.calberio.paperboy.activities.FullArticleActivityTest.currentPage;
import static com.calberio.paperboy.activities.FullArticleActivityTest.openFromList;
import static com.calberio.paperboy.activities.FullArticleActivityTest.shown;
import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static java.util.Collections.singletonList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ArticlePageFragmentTest extends StandInTest {
    private static final String STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";
    /**
     * The feed the translation test marks as French; story jm-02 must belong to it for that
     * language to apply.
     */
    private static final String JOURNAL = "feed/https://journal-du-matin.example/rss";

    @After
    public void unpaid() {
        BillingClient.setPurchasesForTest(BillingClient.SkuType.SUBS, emptyList());
    }

    private static String text(Toast toast) {
        // Toasts use a custom view, so their text is read from its toastMsg TextView.
        return ((TextView) toast.getView().findViewById(R.id.toastMsg)).getText().toString();
    }

    private static String latestToast() {
        return text(ShadowToast.getLatestToast());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void summaryOnlyStoryGetsItsFullTextFromTheStandInAndKeepsIt() throws Exception {
        syncSampleData();
        // The stored content lacks the full text before the page opens, so a later match shows the
        // page fetched and stored it.
        assertFalse(store.getArticle("cn-01").getContent().contains("Battery life"));

        ArticlePageFragment page = currentPage(openFromList("cn-01").get());

        // Both the store and the shown page are checked, so the fetched text is kept as well as
        // displayed.
        assertTrue(await(() -> store.getArticle("cn-01").getContent().contains("<p>Battery life held up")));
        assertTrue(shown(page).contains("<p>Battery life held up"));
    }

    @Test
    public void tappingATagAddsAFilter() throws Exception {
        syncSampleData();
        ActivityController<FullArticleActivity> reader = openFromList("cn-02");
        TagView tags = currentPage(reader.get()).getView().findViewById(R.id.keywords);
        // Count taken before the restart; it must be unchanged afterwards, with no tags added
        // twice.
        int shown = tags.getChildCount();
        // Away from the app and back: the page starts again with the same tags
        reader.pause().stop().restart().resume();
        assertEquals(shown, tags.getChildCount());
        TextView tag = (TextView) tags.getChildAt(0);
        // The tag reads "linux" while the saved filter reads "Linux".
        assertEquals("linux", tag.getText().toString());

        tag.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((RadioButton) dialog.findViewById(R.id.radioF)).setChecked(true);
        // radioF is checked first; the positive button then saves one filter that getFilters(0)
        // reads back.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertTrue(await(() -> store.getFilters(0).size() == 1));
        assertEquals("Linux", store.getFilters(0).first().getFilter());
    }

    @Test
    public void storySavedFromTheListWithItsSoundThenSharedAndUnsavedFromItsPage() throws Exception {
        syncSampleData();
        // LOCAL is set before Home opens, so saving goes to the store read below.
        Preferences.getInstance().setString(R.string.pref_save_to, "LOCAL");
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every MediaPlayer created is recorded so the save sound can be checked by its state.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TabLayout tabs = home.findViewById(R.id.tabs);
        // Tabs fill in after setup; tab 2 holds the list used here.
        assertTrue(await(() -> tabs.getTabCount() > 2));
        tabs.getTabAt(2).select();
        ViewPager pager = home.findViewById(R.id.homepager);
        // The fragment for tab 2 comes from the pager adapter; its list is then polled until rows
        // appear.
        RecyclerView list = ((TitledPagerAdapter) pager.getAdapter()).getItem(2).getView().findViewById(R.id.recyclerGrid);
        assertTrue(await(() -> list.getChildCount() > 0));
        View story = list.getChildAt(0);
        // The story's id is carried as the headline view's tag.
        String id = (String) story.findViewById(R.id.headline).getTag();

        story.performLongClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's listener is called directly with the save item, as a menu tap would do.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.action_save));
        assertTrue(await(() -> store.getArticle(id).isSaved()));
        // Either state passes, since a short sound may already have finished when checked.
        assertTrue(players.stream().anyMatch(p -> EnumSet.of(ShadowMediaPlayer.State.STARTED, ShadowMediaPlayer.State.PLAYBACK_COMPLETED).contains(p.getState())));

        story.performClick();
        // The reader is built from the intent the list click started, so it opens on this story.
        FullArticleActivity reader = Robolectric.buildActivity(FullArticleActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        View page = currentPage(reader).getView();
        page.findViewById(R.id.action_share).performClick();
        // The share button starts a chooser; the ACTION_SEND intent is its EXTRA_INTENT, and its
        // text ends with the story link.
        Intent share = shadowOf(reader).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(store.getArticle(id).getLink()));

        // The readlater button on a saved story unsaves it.
        page.findViewById(R.id.action_readlater).performClick();
        assertTrue(await(() -> !store.getArticle(id).isSaved()));
    }

    @Test
    public void translationIsForPremiumWithinItsQuota() throws Exception {
        syncSampleData();
        // The feeds' languages, as Home fetches them at its start
        FeedMetaData french = new FeedMetaData();
        french.setFeedid(JOURNAL);
        french.setLanguage("fr");
        store.saveFeedMetaData(new ArrayList<>(singletonList(french)));
        // The language must be in the store before the story opens, so the page sees "fr".
        assertTrue(await(() -> store.getFeedLanguage(JOURNAL).equals("fr")));
        ActivityController<FullArticleActivity> reader = openFromList("jm-02");
        ArticlePageFragment page = currentPage(reader.get());
        TextView title = page.getView().findViewById(R.id.headline);
        View translate = page.getView().findViewById(R.id.action_translate);

        // Unpaid, a try ends at the upgrade prompt
        translate.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The dialog's negative button is the one that leads to PurchaseActivity; idle lets that
        // start run.
        idle();
        assertEquals(PurchaseActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Bought there, then back on the story
        reader.pause().stop();
        // The SUBS purchase is seeded while the reader is stopped and read by refreshAdFreeState,
        // so the page resumes as premium.
        BillingClient.setPurchasesForTest(BillingClient.SkuType.SUBS, singletonList(new Purchase("{\"purchaseToken\":\"subs-token\"}", "")));
        new BillingManager(app).refreshAdFreeState();
        reader.restart().resume();
        // The page fetched its full text again on its start; the fetched text shows first
        WebView summary = page.getView().findViewById(R.id.articleSummary);
        // The last loaded HTML is kept by reference; a different object later means new content
        // was loaded after the restart.
        Object shownAtStart = shadowOf(summary).getLastLoadDataWithBaseURL();
        assertTrue(await(() -> shadowOf(summary).getLastLoadDataWithBaseURL() != shownAtStart));
        translate.performClick();
        // Translated text carries an "[en]" prefix, on both the title and the body.
        assertTrue(await(() -> title.getText().toString().equals("[en] Une bibliothèque ouverte le dimanche")
                && shown(page).contains("[en] <p>La bibliothèque centrale")));

        // A second tap restores the original title and body.
        translate.performClick();
        assertEquals("Une bibliothèque ouverte le dimanche", title.getText().toString());
        assertFalse(shown(page).contains("[en]"));

        // Nine more translations reach the quota of ten
        for (int i = 0; i < 9; i++) Once.markDone("TRANSLATE_COUNT");
        translate.performClick();
        assertEquals(app.getString(R.string.trans_limit_reached), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
    }

    @Test
    public void readOutSpeaksTheStoryShowsItsStatusAndStops() {
        syncSampleData();
        FullArticleActivity reader = openFromList("cn-02").get();
        // Started services are cleared so the next one read is the read-aloud request.
        shadowOf(app).clearStartedServices();
        currentPage(reader).getView().findViewById(R.id.action_readout).performClick();
        // The speech engine answers that its voice data is there
        shadowOf(reader).receiveResult(shadowOf(reader).getNextStartedActivity(), TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, new Intent());
        // The service is built from the intent the page started, and its engine's init listener is
        // then called by hand with SUCCESS.
        ReadOutService service = Robolectric.buildService(ReadOutService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1).get();
        TextToSpeech speech = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(speech).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // idle runs what init posted, through to the end of the story.
        idle();

        assertTrue(shadowOf(speech).getLastSpokenText().startsWith("Four small boards ran the same file share, media server and backup job for a month."));
        // The engine reports the start and the end of the story, and is shut down at the end
        // (each page the pager holds shows the message)
        List<String> shown = new ArrayList<>();
        for (Toast toast : shadowOf(app).getShownToasts()) shown.add(text(toast));
        // Duplicates are dropped, keeping the order of first appearance, which leaves three
        // distinct messages.
        assertEquals(asList(app.getString(R.string.read_prepare), app.getString(R.string.read_start), app.getString(R.string.stop_read)), new ArrayList<>(new LinkedHashSet<>(shown)));
        assertTrue(shadowOf(speech).isShutdown());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification controls = shadowOf(notifications).getNotification(0);
        // The controls carry three actions: actions[0] goes to a freshly created service, and
        // actions[2] goes to the running one.
        assertEquals(3, controls.actions.length);
        // Play in the lingering notification reaches a service recreated after the process was
        // killed, which has no engine yet
        Robolectric.buildService(ReadOutService.class).create().get()
                .onStartCommand(shadowOf(controls.actions[0].actionIntent).getSavedIntent(), 0, 1);

        // Action 2 sent to the running service must remove the notification, stop the service and
        // toast stop_read.
        service.onStartCommand(shadowOf(controls.actions[2].actionIntent).getSavedIntent(), 0, 2);
        idle();
        assertNull(shadowOf(notifications).getNotification(0));
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals(app.getString(R.string.stop_read), latestToast());
    }

    @Test
    public void imageDownloadWaitsForTheStoragePermission() {
        syncSampleData();
        FullArticleActivity reader = openFromList("cn-02").get();
        WebView summary = currentPage(reader).getView().findViewById(R.id.articleSummary);
        // An inline picture has no address to download from, so no download is offered
        shadowOf(summary).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, "data:image/png;base64,iVBORw0KGgo="));
        // createContextMenu runs the page's long-press handling on the hit result set above.
        summary.createContextMenu(new ContextMenuBuilder(reader));
        idle();
        assertNull(reader.findViewById(R.id.snackbar_action));

        String image = server.getBaseUrl() + "images/cn-02.png";
        shadowOf(summary).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, image));
        // A long press on the picture
        summary.createContextMenu(new ContextMenuBuilder(reader));
        idle();
        reader.findViewById(R.id.snackbar_action).performClick();
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // Nothing is downloaded before permission is granted, and the request asks for STORAGE
        // alone.
        assertEquals(0, shadowOf(downloads).getRequestCount());

        ShadowActivity.PermissionsRequest asked = shadowOf(reader).getLastRequestedPermission();
        assertArrayEquals(new String[]{STORAGE}, asked.requestedPermissions);
        shadowOf(app).grantPermissions(STORAGE);
        // The permission result is delivered by hand, after which exactly one download must be
        // queued.
        reader.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});

        assertEquals(1, shadowOf(downloads).getRequestCount());

        // A picture at an address with no file name is saved too
        shadowOf(summary).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, server.getBaseUrl() + "?picture=cn-02"));
        summary.createContextMenu(new ContextMenuBuilder(reader));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        reader.findViewById(R.id.snackbar_action).performClick();
        assertEquals(2, shadowOf(downloads).getRequestCount());
        // The queued request keeps the full address, query included.
        assertEquals(server.getBaseUrl() + "?picture=cn-02", shadowOf(shadowOf(downloads).getRequest(1)).getUri().toString());
    }

    @Test
    public void doubleTapOnThePictureOpensItAndASwipeClosesIt() {
        syncSampleData();
        FullArticleActivity reader = openFromList("cn-02").get();
        View header = currentPage(reader).getView().findViewById(R.id.transView);
        long t = SystemClock.uptimeMillis();
        // Two taps 60 ms apart at the same point make a double tap on the header.
        int[] taps = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP};
        for (int i = 0; i < taps.length; i++) {
            header.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 60, taps[i], 100, 100, 0));
        }
        Intent opened = shadowOf(app).getNextStartedActivity();
        // The picture screen must receive the story's image link as PIC.
        assertEquals(store.getArticle("cn-02").getImageLink(), opened.getStringExtra("PIC"));

        PictureActivity picture = Robolectric.buildActivity(PictureActivity.class, opened).setup().get();
        // The drag is sent to the photo view's parent, which handles the swipe.
        View swipe = (View) picture.findViewById(R.id.photo_view).getParent();
        int[] drag = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        // x runs from 10 to 60 percent of the width in half-second steps, and the final move and
        // the up share that x.
        float[] xs = {10, 40, 70, swipe.getWidth() * 0.6f, swipe.getWidth() * 0.6f};
        for (int i = 0; i < drag.length; i++) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 500, drag[i], xs[i], swipe.getHeight() / 2f, 0));
        }
        // Two seconds of looper time let the closing animation end before isFinishing is checked.
        shadowOf(picture.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(picture.isFinishing());
    }
}
