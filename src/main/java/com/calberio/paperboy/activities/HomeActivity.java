/*
 * Runs the app's home screen: a navigation drawer, a tabbed pager with Feeds, Tags and one tab per
 * category that has unread articles, a floating button routed to the current page, search and an
 * options menu. On create it starts a server sync when online, checks the installed version
 * against remote config and builds the pager. Category tabs are built on a worker thread from
 * Realm and handed back through the handler, which adds them to the shared fragments and titles
 * lists and then refreshes the adapter. Each resume registers on the event bus (unregistered in
 * onPause), runs onboarding prompts and refreshes feed metadata in the background. Sync events
 * arriving over the bus offer a reload that rebuilds the pager.
 */
package com.calberio.paperboy.activities;

import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.apptentive.android.sdk.Apptentive;
import com.apptentive.android.sdk.module.messagecenter.UnreadMessagesListener;
import com.calberio.paperboy.R;
import com.calberio.paperboy.adapter.TitledPagerAdapter;
import com.calberio.paperboy.baseactivities.ActionBarWithNavDrawerActivity;
import com.calberio.paperboy.billing.BillingManager;
import com.calberio.paperboy.customviews.PaperToast;
import com.calberio.paperboy.dataobjs.Timeline;
import com.calberio.paperboy.dataobjs.UserProfile;
import com.calberio.paperboy.dataobjs.server.FeedMetaData;
import com.calberio.paperboy.datatypes.PaperBoyContext;
import com.calberio.paperboy.datatypes.TimelineType;
import com.calberio.paperboy.events.ArticleEvent;
import com.calberio.paperboy.events.EventType;
import com.calberio.paperboy.events.MessageEvent;
import com.calberio.paperboy.fragments.AddFeedBottomSheetFragment;
import com.calberio.paperboy.fragments.CustomFragment;
import com.calberio.paperboy.fragments.HomeArticleListFragment;
import com.calberio.paperboy.fragments.HomeFeedFragment;
import com.calberio.paperboy.fragments.HomeTagFragment;
import com.calberio.paperboy.fragments.MarkAsReadBottomSheetFragment;
import com.calberio.paperboy.fragments.SidebarFragment;
import com.calberio.paperboy.listeners.DoubleTapClickListener;
import com.calberio.paperboy.logging.AppLogger;
import com.calberio.paperboy.realm.CategoryInRealm;
import com.calberio.paperboy.realm.LearningDataInRealm;
import com.calberio.paperboy.realm.PendingNetworkOpInRealm;
import com.calberio.paperboy.realm.RealmDataStore;
import com.calberio.paperboy.realm.SubscriptionInRealm;
import com.calberio.paperboy.sync.ServerSyncer;
import com.calberio.paperboy.sync.SyncScheduler;
import com.calberio.paperboy.utils.CommonUtils;
import com.calberio.paperboy.utils.InterstitialAdManager;
import com.calberio.paperboy.utils.NetworkUtils;
import com.calberio.paperboy.utils.RemoteConfigManager;
import com.calberio.paperboy.utils.ServerClient;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import jonathanfinerty.once.Once;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

public class HomeActivity extends ActionBarWithNavDrawerActivity {
private FloatingActionButton fab;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Replaced by each setupViewPager call; the handler refreshes whichever instance is current
     * when its message arrives.
     */
    private TitledPagerAdapter pagerAdapter;
    private BillingManager billingManager;
    /**
     * Created empty in onCreate and handed to the store on every pause.
     */
    private ArrayList<PendingNetworkOpInRealm> pendingOps;
    private RemoteConfigManager appConfig;
    /**
     * Null until the first onPostResume; onBackPressed checks for null, and each later resume
     * replaces it with a freshly loaded manager.
     */
    private InterstitialAdManager adHelper;
    /**
     * Page list shared with the pager adapter: Feeds and Tags are added on the main thread, and
     * category pages are added by runnables posted from the worker thread, so the list is only
     * changed on the main thread.
     */
    private List<Fragment> fragments;
    /**
     * Kept index-aligned with fragments; every add to one is paired with an add to the other.
     */
    private List<String> titles;

    /**
     * Created during field initialisation, so it binds to the looper of the thread that constructs
     * the activity, the main thread. The only message sent, from buildCategoryFragments, pushes
     * the finished lists into the adapter and redraws the tabs.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // NEW TABS ARE READY FOR DISPLAY. UPDATE PAGER ADAPTER
            pagerAdapter.updatePages(fragments, titles);
            pagerAdapter.notifyDataSetChanged();
            return true;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        PaperBoyContext.setSelection(R.id.feeds);
        PaperBoyContext.getDisplayProperties(this);
        FragmentManager fm = getSupportFragmentManager();

        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        // Uses replace, so a recreated activity ends up with one sidebar in the drawer container
        // rather than a second one stacked on top.
        SidebarFragment fragment = new SidebarFragment();
        fragmentTransaction.replace(R.id.left_drawer, fragment);
        fragmentTransaction.commit();
        setupToolbar(getString(R.string.paperboy));
        setupDrawer();
        // Needs the layout from setContentView; it also starts the background category load, which
        // the handler finishes later.
        setupViewPager();
        cancelNotification();
        pendingOps = new ArrayList<>();
        // Sync runs before billingManager and appConfig are assigned; it works on its own thread
        // and touches neither of them.
        triggerSyncIfConnected();
        billingManager = new BillingManager(this);
        appConfig = RemoteConfigManager.getInstance();

        initFab();

        // Reads whatever RemoteConfigManager holds at this point; the fresh fetch happens later,
        // in onPostResume.
        checkAppVersion();
        // updateShortcuts uses API 25 classes, so it only runs when this CommonUtils check passes.
        if (CommonUtils.isNougatMr1()) {
            updateShortcuts();
        }
    }

    /**
     * A new thread is started on every resume.
     */
    private void startFeedRefresh() {
        new Thread(this::refreshFeedMetaData).start();
    }

    private void refreshFeedMetaData() {
        // Opens a Realm instance on this worker thread, because Realm instances are tied to the
        // thread that opened them; the finally block closes it.
        RealmDataStore dataStore = new RealmDataStore(Realm.getDefaultInstance());
        ArrayList<String> sources = new ArrayList<>();
        // Collects the id of every stored subscription as the sources for the metadata request.
        for (SubscriptionInRealm subscription : dataStore.getSubscriptions()) {
            sources.add(subscription.getId());
        }
        try {
            ServerClient client = new ServerClient(this);
            // The callback does not reuse dataStore, because the finally block closes it as soon
            // as fetchFeedMetadata returns. Instead, onResponse opens and closes a store of its
            // own on whatever thread delivers the response.
            client.fetchFeedMetadata(sources, new Callback<List<FeedMetaData>>() {
                @Override
                public void onResponse(Call<List<FeedMetaData>> call, Response<List<FeedMetaData>> response) {
                    ArrayList<FeedMetaData> feedMetaDataList = new ArrayList<>();
                    // A null body, as Retrofit gives for an unsuccessful response, still leads to
                    // a save, with an empty list.
                    if (response.body() != null) {
                        feedMetaDataList.addAll(response.body());
                    }
                    RealmDataStore dataStore = new RealmDataStore(Realm.getDefaultInstance());
                    dataStore.saveFeedMetaData(feedMetaDataList);
                    dataStore.close();
                }

                // Failures are dropped, so the stored metadata stays as it was.
                @Override
                public void onFailure(Call<List<FeedMetaData>> call, Throwable t) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dataStore.close();
        }
    }

    @TargetApi(25)
    private void updateShortcuts() {
        try {
            ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);
            // Slots left for dynamic shortcuts after the manifest ones: with a per-activity limit
            // of 5 and 1 manifest shortcut, at most 4 are built.
            final int MAX_CHOSEN_SHORTCUTS = shortcutManager.getMaxShortcutCountPerActivity() - shortcutManager.getManifestShortcuts().size();
            ArrayList<ShortcutInfo> shortcutList = new ArrayList<>();
            RealmResults<LearningDataInRealm> learningPoints = realm.getLearningData();
            // Walks the learning data in the order the inherited realm store returns it. It stops
            // when the data runs out or the slots are full; an entry whose id matches no
            // subscription is skipped and uses no slot.
            for (int i = 0; i < learningPoints.size() && shortcutList.size() < MAX_CHOSEN_SHORTCUTS; i++) {
                SubscriptionInRealm subscription = realm.getSubscription(learningPoints.get(i).getId());
                if (subscription != null) {
                    Bundle extras = new Bundle();
                    // These extras tell ArticleListActivity which subscription the dynamic
                    // shortcut opens and what it is called.
                    extras.putString("shortcut_type", "DYNAMIC");
                    extras.putString("shortcut_id", subscription.getId());
                    extras.putString("shortcut_name", subscription.getTitle());

                    Intent subscriptionIntent = new Intent(this, ArticleListActivity.class);
                    subscriptionIntent.setAction(Intent.ACTION_VIEW);
                    subscriptionIntent.putExtras(extras);
                    // The subscription id doubles as the shortcut id, so a subscription keeps the
                    // same shortcut across updates.
                    ShortcutInfo subscriptionShortcut = new ShortcutInfo.Builder(this, subscription.getId())
                            .setShortLabel(subscription.getTitle())
                            .setLongLabel(subscription.getTitle())
                            .setIcon(Icon.createWithResource(this, R.drawable.sidebar_home))
                            .setIntent(subscriptionIntent)
                            .build();
                    shortcutList.add(subscriptionShortcut);
                }
            }
            // Replaces the whole set of dynamic shortcuts with this list; an empty list removes
            // them all. An exception thrown earlier leaves the existing set in place.
            shortcutManager.setDynamicShortcuts(shortcutList);
        } catch (Exception ignored) {
        }

    }

    public void checkAppVersion() {
        // Any exception, such as a failed package lookup, skips the check without showing a
        // prompt.
        try {
            // check if app update is required
            final PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            RemoteConfigManager remoteConfig = RemoteConfigManager.getInstance();
            final int latestVersion = remoteConfig.getLatestVersion();
            final int minEligibleVersion = remoteConfig.getMinVersion();

            // Below the minimum version, a blocking dialog opens. The update button cancels it, and
            // cancelling opens the store and closes this screen. Between the minimum and
            // the latest version, a snackbar is shown instead. For example, with min 40, latest 45
            // and installed 42, only the snackbar appears.
            if (packageInfo.versionCode < minEligibleVersion) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                alertDialogBuilder.setTitle("Update App..");
                alertDialogBuilder.setMessage("This version of the app is no longer supported. Please update the app before proceeding further. ");
                // The button cancels instead of dismissing, which fires the cancel listener set
                // below. Because an AlertDialog is cancelable by default, the Back key reaches
                // openPlayStoreFromDialog the same way.
                alertDialogBuilder.setPositiveButton(getString(R.string.update), (dialog, which) -> dismissUpdateDialog(dialog, which));
                alertDialogBuilder.setOnCancelListener(dialog -> openPlayStoreFromDialog(dialog));
                alertDialogBuilder.show();

            } else if (packageInfo.versionCode < latestVersion) {
                Snackbar.make(findViewById(R.id.coordinator), R.string.update_msg, Snackbar.LENGTH_INDEFINITE)
                        .setAction(R.string.update, playStoreClickListener())
                        .setActionTextColor(getResources().getColor(R.color.butter_yellow))
                        .show();
                // Repeats the snackbar text to accessibility services so screen-reader users hear
                // the prompt too.
                CommonUtils.announceForAccessibility(findViewById(R.id.coordinator), getString(R.string.update_msg));
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Uses cancel rather than dismiss so that the dialog's cancel listener runs.
     */
    private static void dismissUpdateDialog(final DialogInterface dialog, int which) {
        dialog.cancel();
    }

    private void openPlayStoreFromDialog(DialogInterface dialog) {
        // launch play store
        try {
            // Tries the store app's market URI first; when no activity can handle it, it falls
            // back to the web listing.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                    "market://details?id=com.calberio.paperboy")));
        } catch (android.content.ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                    "https://play.google.com/store/apps/details?id=com.calberio.paperboy")));
        }
        // Closes the home screen after sending the user to the store, so an unsupported version
        // does not carry on.
        finish();
    }

    // shows language selection dialog and product tour for first time users. else shows ad free version popup occasionally
    private void showOnboarding() {
        // show product tour
        boolean introShown = Once.beenDone(Once.THIS_APP_INSTALL, "product_tour");
        // Happens once per install: the tour is marked done first, a full refresh is requested
        // through SyncScheduler, and then the tour opens.
        if (!introShown) {
            Once.markDone("product_tour");
            SyncScheduler scheduler = new SyncScheduler(getApplicationContext());
            scheduler.requestFullRefresh();
            startActivity(new Intent(this, ProductTour.class));
        }

        // show language selection dialog
        boolean langSelectShown = Once.beenDone(Once.THIS_APP_VERSION, "lang_selection");
        // Checked once per app version; a prompt appears only when the stored target language
        // differs from the device language.
        if (!langSelectShown) {
            String defaultLanguage = Locale.getDefault().getDisplayLanguage();
            String currentLanguage = preferences.getString(R.string.pref_target_lang, getString(R.string.TransLanguageDefault));
            String currentLanguageDisplay = new Locale(currentLanguage).getDisplayLanguage();
            // Compares display names, both rendered in the device locale. For example, on an
            // English device with "en" stored, both read "English" and no dialog shows.
            if (!currentLanguageDisplay.equalsIgnoreCase(defaultLanguage)) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                alertDialogBuilder.setTitle("Language settings");
                alertDialogBuilder.setMessage("Would you like to update the translation target language to " + defaultLanguage + " ?");
                alertDialogBuilder.setPositiveButton(getString(R.string.update), (dialog, which) -> updateTranslationLanguage(dialog, which));
                alertDialogBuilder.setNegativeButton(getString(android.R.string.no), (dialog, which) -> dismissDialog(dialog, which));
                alertDialogBuilder.show();
            }
            // Marked done whether or not the dialog appeared, and before the user answers it.
            Once.markDone("lang_selection");
        } else {
            // show removeads prompt
            boolean adRemovePromptShown = Once.beenDone(TimeUnit.DAYS, 7L, "remove_ad_nudge");
            // Reached only on calls where the language check was already done for this version;
            // the Once window limits the remove-ads prompt to one showing per 7 days.
            if (!adRemovePromptShown) {
                showRemoveAdsDialog();
                Once.markDone("remove_ad_nudge");
            }
        }

    }

    private void updateTranslationLanguage(DialogInterface dialog, @SuppressWarnings("unused") int which) {
        // Stores the device language code, which showOnboarding turns back into a display name
        // through new Locale, so the next comparison finds the two equal.
        preferences.setString(R.string.pref_target_lang, Locale.getDefault().getLanguage());
        dialog.dismiss();
        PaperToast.showTextToast(this, "Translation language settings updated.", Toast.LENGTH_LONG);
    }

    private static void dismissDialog(DialogInterface dialog, @SuppressWarnings("unused") int which) {
        dialog.dismiss();
    }

    /**
     * Serves as the update action of the snackbar in checkAppVersion.
     */
    private View.OnClickListener playStoreClickListener() {
        return this::openPlayStore;
    }

    private void openPlayStore(View view) {
        // launch play store
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                    "market://details?id=com.calberio.paperboy")));
        } catch (android.content.ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                    "https://play.google.com/store/apps/details?id=com.calberio.paperboy")));
        }
        // Finishes this screen after the store opens, as the dialog path does.
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so events only arrive while the screen is in the
        // foreground.
        PaperBoyContext.getEventBus().register(this);
        showFeedbackSnackbar();
        // A listener is added on each resume. It stores Apptentive's unread count, which
        // showFeedbackSnackbar reads on the next resume.
        Apptentive.addUnreadMessagesListener(createUnreadListener());

        // Runs on every resume; the Once records inside decide which prompts actually appear.
        showOnboarding();


        startFeedRefresh();
        // A double tap on the toolbar posts SCROLL_TO_TOP on the event bus; single taps do
        // nothing.
        getToolbar().setOnClickListener(new DoubleTapClickListener() {
            @Override
            public void onSingleClick(View v) {
            }

            @Override
            public void onDoubleClick(View v) {
                PaperBoyContext.getEventBus().post(new MessageEvent(EventType.SCROLL_TO_TOP));
            }
        });
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Fetches fresh remote config for onBackPressed and for the next checkAppVersion.
        appConfig.fetchRemoteConfig();

        // Each resume builds and loads a new interstitial, replacing the previous manager.
        adHelper = new InterstitialAdManager();
        adHelper.loadAd(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The isRegistered check means that unregistering when not registered is skipped.
        if (PaperBoyContext.getEventBus().isRegistered(this)) {
            PaperBoyContext.getEventBus().unregister(this);
        }

        // Persists the pending operations through the inherited realm store each time the screen
        // leaves the foreground.
        realm.savePendingOps(pendingOps);

    }

    private void showRemoveAdsDialog() {
        UserProfile user = new UserProfile();
        // Premium users never see the prompt.
        if (user.premium) {
            return;
        }
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        // Inflated without a parent; the dialog gets its headline and message through the custom
        // view instead of setTitle and setMessage.
        View customDialogView = getLayoutInflater().inflate(R.layout.message_dialog, null);
        TextView title = customDialogView.findViewById(R.id.headline);
        TextView message = customDialogView.findViewById(R.id.message);
        title.setText(getString(R.string.remove_ads));
        message.setText(R.string.remove_ads_desc);
        alertDialogBuilder.setView(customDialogView);
        alertDialogBuilder.setPositiveButton(R.string.enable_premium, (dialog, which) -> openPurchaseScreen(dialog, which));
        alertDialogBuilder.setNegativeButton(R.string.later, (dialog, which) -> doNothing(dialog, which))
                .show();
    }

    private void openPurchaseScreen(@SuppressWarnings("unused") DialogInterface dialog, @SuppressWarnings("unused") int which) {
        startActivity(new Intent(this, PurchaseActivity.class));
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first. Then the interstitial is shown if remote config
        // enables exit ads and a manager exists; otherwise the activity finishes.
        super.onBackPressed();
        // dispatch back event to Ads handler
        if (appConfig.isExitAdEnabled() && adHelper != null) {
            adHelper.showAd();
        } else {
            finish();
        }
    }

    private void triggerSyncIfConnected() {
        // Only starts when a network is available, on its own thread; runSync is static and
        // receives the activity only as a Context.
        if (NetworkUtils.isNetworkAvailable(this)) {
            new Thread(() -> runSync(this)).start();
        }
    }

    private static void runSync(Context context) {
        ServerSyncer syncer = new ServerSyncer(context);
        syncer.syncServerData();
    }


    private void initFab() {
        fab = findViewById(R.id.fab);
        // Shown at start whatever the current tab is; onPageSelected shows or hides it on later
        // tab changes.
        fab.show();
        fab.setOnClickListener(view -> onFabClicked(view));
    }

    private void onFabClicked(View view) {
        // Reads the current page from the pager in the layout.
        ViewPager viewPager = findViewById(R.id.homepager);
        int selectedIndex = viewPager.getCurrentItem();
        TitledPagerAdapter adapter = (TitledPagerAdapter) viewPager.getAdapter();
        // Every page is cast to CustomFragment, so each page type must extend it, or a click
        // throws ClassCastException.
        CustomFragment fragment = (CustomFragment) adapter.getItem(selectedIndex);
        fragment.onFabClicked();
    }

    private void setupViewPager() {
        // Fresh lists on each call, so reloadTabs drops the old category tabs and rebuilds them
        // from the store.
        fragments = new Vector<>();
        titles = new ArrayList<>();
        // Feeds is page 0 and Tags is page 1, so category pages start at index 2.
        fragments.add(Fragment.instantiate(this, HomeFeedFragment.class.getName()));
        titles.add(PaperBoyContext.getContext().getString(R.string.feeds));

        fragments.add(Fragment.instantiate(this, HomeTagFragment.class.getName()));
        titles.add("Tags");

        // add tabs for categories
        loadCategoryTabs();

        // The category thread started just above delivers its result through the handler, which
        // runs on the main thread after this method has assigned pagerAdapter.
        pagerAdapter = new TitledPagerAdapter(getSupportFragmentManager(), fragments, titles);
        viewPager = super.findViewById(R.id.homepager);
        viewPager.setAdapter(pagerAdapter);
        // Selects the Feeds page, index 0, by looking up its title.
        viewPager.setCurrentItem(titles.indexOf(PaperBoyContext.getContext().getString(R.string.feeds)));
        tabLayout = findViewById(R.id.tabs);
        // Binds the tab strip to the pager so the tabs follow the adapter's titles.
        tabLayout.setupWithViewPager(viewPager);

        viewPager.addOnPageChangeListener(createPageChangeListener());
    }

    private ViewPager.OnPageChangeListener createPageChangeListener() {
        return new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                ArrayList<Integer> fabTabIndices = new ArrayList<>(2);
                // Index 2 is the first category tab and the only page that shows the button. For
                // example, Feeds (0) hides it, the first category (2) shows it and the second
                // category (3) hides it.
                fabTabIndices.add(2);
                if (fabTabIndices.contains(position)) {
                    fab.show();

                } else {
                    fab.hide();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
    }

    private void loadCategoryTabs() {
        // Runs on a worker thread that opens its own Realm instance.
        new Thread(() -> buildCategoryFragments()).start();
    }

    private void buildCategoryFragments() {
        RealmDataStore dataStore = new RealmDataStore(Realm.getDefaultInstance());
        try {
            ArrayMap<String, Integer> unreadCountMap = dataStore.getUnreadCountsByCategory();

            RealmResults<CategoryInRealm> categories = dataStore.getCategories();

            ArrayMap<String, LearningDataInRealm> learningMap = dataStore.getLearningDataMap();
            for (CategoryInRealm category : categories) {
                LearningDataInRealm learningObj = learningMap.get(category.getId());
                dataStore.beginTransaction();
                // Copies the priority from the category's learning data, or 0 without any, writing
                // each category in its own transaction.
                category.setPriority((learningObj != null ? learningObj.getPriority() : 0));
                dataStore.commitTransaction();
            }
            // Sorted by priority, highest first. For example, A with 3, B with no learning data
            // (0) and C with 5 give the order C, A, B.
            RealmResults<CategoryInRealm> result = categories.sort("priority", Sort.DESCENDING);

            // only categories with unread articles get a tab; one stored since the counts has none
            for (CategoryInRealm category : result) {
                Integer unread = unreadCountMap.get(category.getId());
                // A null or zero unread count gets no tab.
                if (unread != null && unread != 0) {
                    Timeline timeline = new Timeline(category.getId(), category.getLabel(), TimelineType.CATEGORY);
                    Bundle fragmentBundle = new Bundle();
                    // The Timeline reaches the list fragment as its "TIMELINE" argument.
                    fragmentBundle.putSerializable("TIMELINE", timeline);
                    Fragment fragment = new HomeArticleListFragment();
                    fragment.setArguments(fragmentBundle);
                    // The lists are the main thread's, so the tab joins them there, ahead of the
                    // message below.
                    handler.post(() -> {
                        titles.add(timeline.getName());
                        fragments.add(fragment);
                    });
                }
            }
            // Queued on the same main-thread queue after every posted add, so handleMessage sees
            // all new tabs together and refreshes the adapter once. It is also sent when no
            // category qualifies.
            handler.sendEmptyMessage(0);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dataStore.close();
        }
    }

    protected void cancelNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // The notification id is stored as a string preference and parsed here; the default "0"
        // cancels id 0, and a non-numeric value throws NumberFormatException.
        notificationManager.cancel(Integer.parseInt(preferences.getString(R.string.pref_notification_id, "0")));
    }

    private void setUnreadCount(int unreadCount) {
        preferences.setInt(R.string.sp_unread_count, unreadCount);
    }

    protected UnreadMessagesListener createUnreadListener() {
        // Apptentive's unread count is passed straight to setUnreadCount.
        return this::setUnreadCount;
    }

    private void showFeedbackSnackbar() {
        int newMessages = preferences.getInt(R.string.sp_unread_count, 0);
        // Only a positive stored count shows the snackbar, which stays until the user acts on it
        // or dismisses it.
        if (newMessages > 0) {
            Snackbar.make(findViewById(R.id.coordinator), R.string.feedback_desc, Snackbar.LENGTH_INDEFINITE)
                    .setAction("SHOW", this::openMessageCenter)
                    .show();
            CommonUtils.announceForAccessibility(findViewById(R.id.coordinator), getString(R.string.feedback_desc));
        }
    }

    private void openMessageCenter(View v) {
        // Resets the stored count before opening, so the snackbar does not return on the next
        // resume unless new messages arrive.
        preferences.setInt(R.string.sp_unread_count, 0);
        Apptentive.showMessageCenter(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Sent to Apptentive every time the window regains focus, not only the first time.
            Apptentive.engage(this, "home_activity_focussed");
        }
    }

    @Override
    protected void onDestroy() {
        // Relies on adHelper having been assigned in onPostResume.
        adHelper.release();
        super.onDestroy();

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_menu, menu);
        MenuItem searchItem = menu.findItem(R.id.search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        // The search action view submits queries through the listener below.
        searchView.setOnQueryTextListener(createSearchListener());
        return super.onCreateOptionsMenu(menu);
    }

    private SearchView.OnQueryTextListener createSearchListener() {
        return new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Queries shorter than 3 characters are rejected: "ab" shows the snackbar, while
                // "abc" opens search.
                if (query.length() < 3) {
                    Snackbar.make(findViewById(R.id.coordinator), R.string.query_too_short, Snackbar.LENGTH_SHORT).show();
                    CommonUtils.announceForAccessibility(findViewById(R.id.coordinator), getString(R.string.query_too_short));
                } else {
                    openSearch(query);
                }
                // Returning false leaves the SearchView to apply its default handling as well.
                return false;
            }


            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        };
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.product_tour:
                startActivity(new Intent(this, ProductTour.class));
                break;
            case R.id.about:
                startActivity(new Intent(this, AboutActivity.class));
                break;

            case R.id.rate_app:
                // Builds the store link from the running package name rather than a fixed id, with
                // the web listing as a fallback.
                final Uri uri = Uri.parse("market://details?id=" + getPackageName());
                final Intent rateAppIntent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(rateAppIntent);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id="
                                    + getPackageName())));
                }
                break;
            case R.id.mark_as_read:
                BottomSheetDialogFragment markAsReadBottomSheetFragment = new MarkAsReadBottomSheetFragment();
                markAsReadBottomSheetFragment.show(getSupportFragmentManager(), markAsReadBottomSheetFragment.getTag());

                break;
            case R.id.refresh:
                AppLogger.logDebug("REFRESHING USING SYNC");
                SyncScheduler syncScheduler = new SyncScheduler(this);
                syncScheduler.requestFullRefresh();
                break;
            case R.id.feed:
                // Shows the floating button together with the add-feed sheet.
                fab.show();
                BottomSheetDialogFragment addFeedBottomSheetFragment = new AddFeedBottomSheetFragment();
                addFeedBottomSheetFragment.show(getSupportFragmentManager(), addFeedBottomSheetFragment.getTag());
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        // Items handled here return false; unknown items go to the base class.
        return false;
    }


    private void openSearch(String query) {
        Intent searchIntent = new Intent(this, ArticleListActivity.class);
        // Device search uses "%" as the timeline id. The query is carried as the name, as metadata
        // and again as the "SEARCH_QUERY" extra.
        Timeline timeline = new Timeline("%", query, TimelineType.DEVICE_SEARCH);
        timeline.setMetadata(query);
        searchIntent.putExtra("TIMELINE", timeline);
        searchIntent.putExtra("SEARCH_QUERY", query);
        startActivity(searchIntent);
    }


    /**
     * MAIN thread mode, so the snackbars are built on the main thread whichever thread posted the
     * event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleSyncEvents(ArticleEvent event) {
        switch (event.getType()) {
            // Both refresh stages are handled identically.
            case DATA_REFRESH_S1_COMPLETE:
            case DATA_REFRESH_S2_COMPLETE:
                // A positive value offers a reload. Zero reports that nothing is new; the closing
                // event of a full refresh (-1) leaves the stage's message standing.
                if (event.getPosition() > 0) {
                    Snackbar.make(findViewById(R.id.coordinator), "New stories available.", Snackbar.LENGTH_INDEFINITE)
                            .setAction("REFRESH", this::reloadTabs).show();
                } else if (event.getPosition() == 0) {
                    Snackbar.make(findViewById(R.id.coordinator), "No new stories found.", Snackbar.LENGTH_SHORT).show();
                }
                break;
        }
    }

    private void reloadTabs(View view) {
        // Rebuilds the pager from scratch, including a new background category load.
        setupViewPager();
    }

    /**
     * Default thread mode, so it runs on whichever thread posted the event.
     */
    @Subscribe
    public void syncPurchases(MessageEvent event) {
        if (event.getType().equals(EventType.IAP_READY)) {
            billingManager.refreshAdFreeState();
        }
    }

    /**
     * Used for the Later button; the dialog closes by itself after the click.
     */
    private static void doNothing(@SuppressWarnings("unused") DialogInterface dialog, @SuppressWarnings("unused") int which) {
        //do nothing
    }

}
