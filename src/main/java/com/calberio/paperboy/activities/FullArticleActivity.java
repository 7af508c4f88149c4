/*
 * Shows the articles of one timeline as swipeable pages, with interstitial ads, toolbar hiding and
 * a text-settings dialog. onCreate takes a Timeline from the intent extras, or builds an ALL
 * timeline with empty strings, and setupPager loads the matching articles from realm, gives their
 * ids to ArticlePagerAdapter and jumps to the page of the "article_id" extra. onResume registers
 * on the event bus and onPause unregisters and saves pendingOps, so handleBusEvents only receives
 * events while the activity is in the foreground. Each page scroll-state change raises a shared
 * article count, which onBackPressed checks against a remote-configured frequency before showing
 * an ad. Text-setting changes write preferences and then notify the pager adapter.
 */
package com.calberio.paperboy.activities;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.calberio.paperboy.R;
import com.calberio.paperboy.adapter.ArticlePagerAdapter;
import com.calberio.paperboy.baseactivities.ActionBarNoNavDrawerActivity;
import com.calberio.paperboy.customviews.ParallaxScaleTransformer;
import com.calberio.paperboy.dataobjs.Timeline;
import com.calberio.paperboy.datatypes.PaperBoyConstants;
import com.calberio.paperboy.datatypes.FontSize;
import com.calberio.paperboy.datatypes.PaperBoyContext;
import com.calberio.paperboy.datatypes.TimelineType;
import com.calberio.paperboy.events.MessageEvent;
import com.calberio.paperboy.realm.ArticleInRealm;
import com.calberio.paperboy.realm.PendingNetworkOpInRealm;
import com.calberio.paperboy.utils.DisplayHelper;
import com.calberio.paperboy.utils.InterstitialAdManager;
import com.calberio.paperboy.utils.RemoteConfigManager;
import com.github.channguyen.rsv.RangeSliderView;

import io.realm.RealmResults;

import java.util.ArrayList;

public class FullArticleActivity extends ActionBarNoNavDrawerActivity {
    /**
     * Tracks whether the toolbar is slid up, so repeated SHOW_TOOLBAR or HIDE_TOOLBAR events only
     * animate when the state actually changes.
     */
    private boolean toolbarHidden = false;
    /**
     * Created again in every onResume and released in onDestroy.
     */
    private InterstitialAdManager adHelper;
    private Timeline timeline;
    /**
     * Id of the article to open at, read from the "article_id" extra; while empty, the pager
     * starts at the first page.
     */
    private String articleId = "";
    private int pagePosition;
    /**
     * Realm results for the current timeline; key handling and onBackPressed index into it by
     * pager position.
     */
    private RealmResults<ArticleInRealm> articles;
    private ViewPager pager;
    private TextView messageView;
    private View loadingView;
    /**
     * Created empty in onCreate and passed to realm.savePendingOps on every pause.
     */
    private ArrayList<PendingNetworkOpInRealm> pendingOps;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake while the reader is on an article.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        DisplayHelper displayHelper = new DisplayHelper(this);
        PaperBoyContext.getDisplayProperties(this);
        setContentView(R.layout.activity_full_article_view);
        // Must run before setupPager, which uses pager, messageView and loadingView.
        bindViews();
        initToolbar("");
        // The preference defaults to false, so the notification bar is hidden unless the user
        // turned it on.
        if (!preferences.getBoolean(R.string.pref_show_notifbar, false)) {
            displayHelper.hideNotificationBar();
        }
        getToolbar().setBackgroundColor(getResources().getColor(R.color.black_alpha_22));

        pendingOps = new ArrayList<>();

        // Without extras, articleId stays empty and setupPager opens the ALL timeline at its first
        // page.
        if (getIntent().getExtras() != null) {
            timeline = (Timeline) getIntent().getExtras().get("TIMELINE");
            pagePosition = 0;
        } else {
            timeline = new Timeline("", "", TimelineType.ALL);
        }
        setupPager();
    }

    @Override
    public void onResume() {
        super.onResume();
        // EventBus rejects registering the same subscriber twice, so registration only happens
        // when it is not already active.
        if (!PaperBoyContext.getEventBus().isRegistered(this)) {
            PaperBoyContext.getEventBus().register(this);
        }
        // A fresh ad manager loads an interstitial on each resume, ready for onBackPressed or a
        // SHOW_AD event.
        adHelper = new InterstitialAdManager();
        adHelper.loadAd(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (PaperBoyContext.getEventBus().isRegistered(this)) {
            PaperBoyContext.getEventBus().unregister(this);
        }
        // Pending operations are persisted on every pause, not only when the activity finishes.
        realm.savePendingOps(pendingOps);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Display properties are re-read after rotation or resize, and the adapter is notified so
        // pages can use the new values.
        PaperBoyContext.getDisplayProperties(this);
        if (pager.getAdapter() != null) pager.getAdapter().notifyDataSetChanged();
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.article_detail_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The help item opens a dialog whose message string is parsed as HTML; any other item goes
        // to the base class.
        switch (item.getItemId()) {
            case R.id.help:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                View dialogView = getLayoutInflater().inflate(R.layout.message_dialog, null);
                TextView view = dialogView.findViewById(R.id.headline);
                view.setText(getString(R.string.shortcuts));
                view = dialogView.findViewById(R.id.message);
                view.setText(Html.fromHtml(getString(R.string.full_shortcuts)));

                builder.setView(dialogView);
                builder.setPositiveButton(R.string.got_it, (dialog, which) -> onGotItClicked(dialog, which)).show();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent replaces the old one, so the pager is rebuilt from its timeline and story.
        setIntent(intent);
        if (getIntent().getExtras() != null) {
            timeline = (Timeline) getIntent().getExtras().get("TIMELINE");
            pagePosition = 0;
            // setupPager adds its own page listener again.
            pager.clearOnPageChangeListeners();
            setupPager();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        int pos = pager.getCurrentItem();
        // The id is stored only when a later article exists: with 5 articles, position 3 passes (4
        // > 3) but the last position 4 does not.
        if (articles != null && articles.size() - 1 > pos) {
            String currentArticleId = articles.get(pos).getArticleId();
            preferences.putString(R.string.data_article_id, currentArticleId);
        }
        // Show an interstitial once enough articles have been paged through
        RemoteConfigManager remoteConfigManager = RemoteConfigManager.getInstance();
        int articleCount = PaperBoyContext.getArticleCount();
        int frequency = remoteConfigManager.getInterstitialAdFrequency();
        // Integer division: a count of 7 with frequency 5 gives 1, so the count is reset and the
        // ad shown; a count of 4 gives 0 and nothing happens.
        int wholes = articleCount / frequency;
        if (wholes > 0) {
            PaperBoyContext.resetArticleCount();
            adHelper.showAd();
        }
    }

    @Override
    public AssetManager getAssets() {
        // Asset manager taken from the activity's resources.
        return getResources().getAssets();
    }

    public void bindViews() {
        pager = findViewById(R.id.pager);
        messageView = findViewById(R.id.message);
        loadingView = findViewById(R.id.loading);
    }

    public void setupPageTransformer() {
        // The parallax effect is off by default and, when on, is applied to each page's view with
        // id image.
        if (preferences.getBoolean(R.string.pref_anim_effect, false)) {
            pager.setPageTransformer(true, new ParallaxScaleTransformer(R.id.image));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the current page under PAGE_POSITION and the current articleId under
        // "article_title".
        pagePosition = pager.getCurrentItem();
        outState.putInt(PaperBoyConstants.PAGE_POSITION, pagePosition);
        outState.putString("article_title", articleId);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // The field keeps the saved value minus one while the pager goes to the saved value
            // itself: saved 3 gives pagePosition 2 and page 3.
            pagePosition = savedInstanceState.getInt(PaperBoyConstants.PAGE_POSITION) - 1;
            pager.setCurrentItem(pagePosition + 1);
        } else {
            pagePosition = 0;
        }
    }

    @Override
    protected void onDestroy() {
        // adHelper was created in onResume, which always runs before the activity is destroyed.
        adHelper.release();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume paging defaults to on; when switched off, every key goes to the base handler.
        if(!preferences.getBoolean(R.string.pref_volume_rocker_scroll, true)) {
            return super.onKeyDown(keyCode, event);
        }

        // Volume keys page through the articles
        int position = pager.getCurrentItem();
        // Both volume keys are consumed even at the ends, so the volume never changes while paging
        // is on: volume up on page 0 returns true without moving.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (position < articles.size()) {
                    pager.setCurrentItem(position + 1, true);
                }
                return true;
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (position > 0) {
                    pager.setCurrentItem(position - 1, true);
                }
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    private void setupPager() {
        // Counts pages until the requested id matches; with no match, index ends equal to the
        // number of articles.
        int index = 0;
        articles = realm.getArticles(timeline);
        // Without extras, articleId keeps its earlier value.
        if (getIntent().getExtras() != null) {
            articleId = (String) getIntent().getExtras().get("article_id");
        }
        if (!TextUtils.isEmpty(articleId)) {
            for (ArticleInRealm article : articles) {
                if (article.getArticleId().equals(articleId)) break;
                index++;
            }
        }
        // The adapter gets plain article ids copied out of the realm results.
        ArrayList<String> articleIds = new ArrayList<>();
        for (ArticleInRealm article : articles) {
            articleIds.add(article.getArticleId());
        }
        ArticlePagerAdapter pagerAdapter = new ArticlePagerAdapter(getSupportFragmentManager(), articleIds);
        pager.setAdapter(pagerAdapter);
        // Jumps straight to the requested article without a scroll animation.
        pager.setCurrentItem(index, false);
        // Adds a new listener on every call, which is why onNewIntent clears the old listeners
        // first.
        pager.addOnPageChangeListener(createPageListener());
        setupPageTransformer();

        // For an empty timeline the message appears in the condensed font and the loading view
        // stays visible.
        if (articles.size() == 0) {
            messageView.setTypeface(PaperBoyContext.getCondensedFont());
            messageView.setVisibility(View.VISIBLE);
        } else {
            loadingView.setVisibility(View.GONE);
            pager.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only scroll-state changes count; ViewPager reports dragging, settling and idle, so a single
     * swipe can raise the count more than once.
     */
    private ViewPager.OnPageChangeListener createPageListener() {
        return new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                PaperBoyContext.incrementArticleCount();
            }

            @Override
            public void onPageSelected(int position) {

            }
        };
    }

    /**
     * ThreadMode.MAIN delivers events on the UI thread, where the dialog and toolbar animations
     * must run.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleBusEvents(MessageEvent event) {
        switch (event.getType()) {
            case SHOW_AD: {
                adHelper.showAd();
                break;
            }
            case DISPLAY_TEXT_SETTINGS:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                LayoutInflater inflater = getLayoutInflater();
                final View dialogView = inflater.inflate(R.layout.dialog_text_control, null);

                Switch magazineModeSwitch = dialogView.findViewById(R.id.mag_mode);
                // The switch shows the stored magazine mode, false by default, and each toggle
                // saves the new value at once.
                magazineModeSwitch.setChecked(preferences.getBoolean(R.string.pref_magazine_mode, false));
                magazineModeSwitch.setOnCheckedChangeListener(
                        (buttonView, isChecked) -> saveMagazineMode(buttonView, isChecked));
                RangeSliderView fontSizeSlider = dialogView.findViewById(R.id.rsv);
                FontSize fontSize = new FontSize(this);
                // The slider starts at the index of the stored font size, falling back to
                // fontSizeDefault when none is stored.
                fontSizeSlider.setInitialIndex(fontSize.getIndex(preferences.getString(
                        R.string.pref_article_font_size, getString(R.string.fontSizeDefault))));
                fontSizeSlider.setOnSlideListener( (value) -> onFontSizeChanged(fontSize, value) );

                // One listener serves all three alignment buttons; onAlignChanged tells them apart
                // by view id.
                View.OnClickListener alignListener = (alignView) -> onAlignChanged(alignView);
                dialogView.findViewById(R.id.align_left).setOnClickListener(alignListener);
                dialogView.findViewById(R.id.align_justify).setOnClickListener(alignListener);
                dialogView.findViewById(R.id.align_right).setOnClickListener(alignListener);

                builder.setView(dialogView);
                builder.setPositiveButton(android.R.string.ok, (dialog, which) -> dismissDialog(dialog, which)).show();
                break;
            case SHOW_TOOLBAR:
                if (toolbarHidden) {
                    // Slides the toolbar back to its resting position over 400 ms.
                    findViewById(R.id.toolbar)
                            .animate()
                            .translationY(0)
                            .setDuration(400)
                            .setInterpolator(new AccelerateDecelerateInterpolator());
                    toolbarHidden = false;
                    break;
                }
                break;
            case HIDE_TOOLBAR:
                if (!toolbarHidden) {
                    findViewById(R.id.toolbar)
                            .animate()
                            .translationY(-1 * getResources().getDimension(R.dimen.abc_action_bar_default_height_material))
                            .setDuration(400)
                            .setInterpolator(new AccelerateDecelerateInterpolator());
                    toolbarHidden = true;
                }
                break;
        }
    }

    private void saveMagazineMode(CompoundButton buttonView, boolean isChecked) {
        preferences.putBoolean(R.string.pref_magazine_mode, isChecked);
    }

    private void onFontSizeChanged(FontSize fontSize, int index) {
        // Maps the slider index to a size string through FontSize, stores it, then notifies the
        // adapter.
        preferences.putString(R.string.pref_article_font_size, fontSize.getSize(index));
        pager.getAdapter().notifyDataSetChanged();
    }

    private void onAlignChanged(View alignView) {
        // Stores one of "LEFT", "JUSTIFY" or "RIGHT" by button id; the adapter is notified after
        // any click.
        switch (alignView.getId()) {
            case R.id.align_left:
                preferences.putString(R.string.pref_text_align, "LEFT");
                break;
            case R.id.align_justify:
                preferences.putString(R.string.pref_text_align, "JUSTIFY");
                break;
            case R.id.align_right:
                preferences.putString(R.string.pref_text_align, "RIGHT");
                break;
        }
        pager.getAdapter().notifyDataSetChanged();
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        // Closes the text-settings dialog when OK is tapped.
        dialog.dismiss();
    }

    /**
     * Does nothing itself; the dialog's positive button closes the dialog anyway.
     */
    private static void onGotItClicked(DialogInterface dialog, int which) {

    }
}
