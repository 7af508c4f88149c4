/*
 * Builds the app's settings screen from an XML resource and attaches listeners that act on
 * changes: rescheduling background sync, clearing caches and stored data, checking premium status
 * for widget, theme and layout options, and restarting the app when its look changes. Summaries
 * for the last sync time, the widget feed and the cache size are filled in at creation from stored
 * settings and the local data store. Debug-only entries are removed in non-debug builds and are
 * otherwise wired to purchase and flag helpers. Leaving the screen refreshes widgets on pause,
 * then on stop reloads fonts and tells the backup service that data changed.
 */
package com.calberio.paperboy.fragments;

import android.app.AlertDialog;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.widget.Adapter;
import android.widget.Toast;

import com.calberio.paperboy.R;
import com.calberio.paperboy.customviews.PaperToast;
import com.calberio.paperboy.dataobjs.UserProfile;
import com.calberio.paperboy.datatypes.PaperBoyContext;
import com.calberio.paperboy.datatypes.PaperboyEnums;
import com.calberio.paperboy.realm.SubscriptionInRealm;
import com.calberio.paperboy.realm.RealmDataStore;
import com.calberio.paperboy.utils.CacheManager;
import com.calberio.paperboy.utils.CommonUtils;
import com.calberio.paperboy.utils.FeedlyCategories;
import com.calberio.paperboy.utils.Preferences;
import com.calberio.paperboy.utils.RemoteConfigManager;
import com.calberio.paperboy.billing.BillingManager;
import com.calberio.paperboy.sync.SyncScheduler;

import io.realm.Realm;
import io.realm.RealmResults;

import jonathanfinerty.once.Once;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SettingsFragment extends PreferenceFragment {

	/**
	 * settings is the app's wrapper used for every read and write here. prefs is the default
	 * SharedPreferences and is used only for the commit in onDestroy.
	 */
	private Preferences settings;
	/**
	 * The activity is captured once, in onCreate. Dialogs, toasts and the widget update on pause
	 * use it.
	 */
	private Context context;
	private SharedPreferences prefs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

		addPreferencesFromResource(R.xml.app_settings);
		settings = Preferences.getInstance();
		context = getActivity();
		// With readAgain false, XML defaults are written only on the first run, so values the user
		// has set are kept.
		PreferenceManager.setDefaultValues(context, R.xml.app_settings, false);

		findPreference(getString(R.string.pref_clear_cache)).setOnPreferenceClickListener(createClearCacheListener());
		findPreference(getString(R.string.pref_clear_image_cache)).setOnPreferenceClickListener(createClearImageCacheListener());
		findPreference(getString(R.string.pref_reset_sync)).setOnPreferenceClickListener(createResetSyncListener());
		findPreference(getString(R.string.pref_refresh_enabled)).setOnPreferenceChangeListener(createSyncToggleListener());
		findPreference(getString(R.string.pref_sync_interval)).setOnPreferenceChangeListener(createSyncIntervalListener());
		findPreference(getString(R.string.pref_theme)).setOnPreferenceChangeListener(createThemeChangeListener());
		findPreference(getString(R.string.pref_layout_style)).setOnPreferenceChangeListener(createLayoutStyleListener());
		findPreference(getString(R.string.pref_unread_badge)).setOnPreferenceClickListener(createNotifierClickListener());

		Preference lastSyncPref = findPreference(getString(R.string.pref_last_sync_time));
		// The last sync is stored as a string of epoch milliseconds. Before any sync the default
		// "0" is formatted relative to epoch time zero.
		long lastSync = Long.parseLong(settings.getString(R.string.pref_last_sync, "0"));
		lastSyncPref.setSummary(DateUtils.getRelativeTimeSpanString(lastSync).toString());


		RealmDataStore dataStore = new RealmDataStore(Realm.getDefaultInstance());
		Preference widgetFeedPref = findPreference(getString(R.string.pref_widget_feed));
		// Looks up the title of the saved widget feed, using the all-stories category id when none
		// is saved. An empty title falls back to the text "All Stories".
		String widgetFeedName = dataStore.getSubscriptionTitle(settings.getString(R.string.pref_widget_feed, new FeedlyCategories().getAllCategoryId()));
		widgetFeedPref.setSummary(TextUtils.isEmpty(widgetFeedName) ? "All Stories" : widgetFeedName);
		widgetFeedPref.setOnPreferenceClickListener(createWidgetFeedClickListener());
		dataStore.close();

		refreshCacheSize();
		setupDebugPreferences();

		// Each of these four widget options keeps its new value only if requirePremium returns
		// true. Otherwise a dialog appears and the old value stays.
		findPreference(getString(R.string.pref_widget_image)).setOnPreferenceChangeListener(createPremiumChangeListener());
		findPreference(getString(R.string.pref_widget_opacity)).setOnPreferenceChangeListener(createPremiumChangeListener());
		findPreference(getString(R.string.pref_widget_theme)).setOnPreferenceChangeListener(createPremiumChangeListener());
		findPreference(getString(R.string.pref_widget_unreadOnly)).setOnPreferenceChangeListener(createPremiumChangeListener());

		//Hide Translation UI unless enabled or premium
		UserProfile profile = new UserProfile();
		// The translation sub-screen is removed unless remote config enables translation or the
		// profile is premium.
		if (!RemoteConfigManager.getInstance().isTranslationEnabled()
				&& !profile.premium) {
			getPreferenceScreen().removePreference(findPreference(getString(R.string.pref_translation_pref_screen)));
		}

		Bundle args = this.getArguments();
		if (args != null && args.containsKey("LAUNCH_WIDGET_SETTINGS")) {
			// An argument of LAUNCH_WIDGET_SETTINGS opens the widget sub-screen straight away.
			openPreferenceScreen(getString(R.string.pref_widget_pref_screen));
		}
	}

	private Preference.OnPreferenceClickListener createWidgetFeedClickListener() {
		return preference -> showFeedChooser(preference);
	}

	private boolean showFeedChooser(Preference preference) {
		FeedlyCategories feedlyCategories = new FeedlyCategories();
		String currentFeed = settings.getString(R.string.pref_widget_feed, "");

		RealmDataStore dataStore = new RealmDataStore(Realm.getDefaultInstance());
		RealmResults<SubscriptionInRealm> subs = dataStore.getSubscriptions();

		ArrayList<Object> titles = new ArrayList<>();
		ArrayList<String> ids = new ArrayList<>();

		// titles and ids are parallel lists with "All" at index 0, so the checked item index
		// matches the saved id and the picked index gives the id to save, also when titles repeat.
		// A saved id that is missing gives -1, and then no item is checked.
		titles.add("All");
		ids.add(feedlyCategories.getAllCategoryId());

		for (SubscriptionInRealm sub : subs) {
			titles.add(sub.getTitle());
			ids.add(sub.getId());
		}
		dataStore.close();
		int savedChoice = ids.indexOf(currentFeed);

		AlertDialog.Builder ab = new AlertDialog.Builder(context);
		ab.setTitle("Choose a feed");
		// The same array supplies the summary text for the picked index in saveFeedChoice.
		String[] titlesArray = titles.toArray(new String[titles.size()]);
		// The choice is saved as soon as an item is tapped, not when OK is pressed. OK only closes
		// the dialog.
		ab.setSingleChoiceItems(titlesArray, savedChoice, (dialog, which) -> saveFeedChoice(ids, titlesArray, dialog, which));
		ab.setPositiveButton("OK", SettingsFragment::onFeedChooserOk);
		ab.show();

		// Returning false leaves default click handling to the framework, which has no value to
		// store here because the dialog saves the choice itself.
		return false;
	}

	private void saveFeedChoice(ArrayList<String> ids, String[] titlesArray, DialogInterface dialog, int which) {
		// A non-premium user sees the premium dialog and nothing is saved. The widget summary and
		// the widgets keep their old feed.
		if (requirePremium()) {
			settings.setString(R.string.pref_widget_feed, ids.get(which));
			Preference widgetFeedPref = findPreference(getString(R.string.pref_widget_feed));
			widgetFeedPref.setSummary(titlesArray[which]);
			CommonUtils.updateWidgets(getActivity());
		}
	}

	private static void onFeedChooserOk(DialogInterface dialog, int which) {
	}

	private Preference.OnPreferenceClickListener createNotifierClickListener() {
		return preference -> openNotifierSettings(preference);
	}

	private boolean openNotifierSettings(Preference preference) {
		try {
			Intent intent = new Intent();
			// Targets an activity in another app by explicit package and class name. If that app
			// is not installed, startActivity throws and the catch shows a toast instead.
			intent.setClassName("com.teslacoilsw.notifier", "com.teslacoilsw.notifier.NotifierSettings");
			startActivity(intent);
		} catch (Exception e) {
			PaperToast.showResToast(context, R.string.works_in_nova, Toast.LENGTH_LONG);
		}
		return false;
	}

	private Preference.OnPreferenceChangeListener createPremiumChangeListener() {
		return (preference, newValue) -> onWidgetPrefChange(preference, newValue);
	}

	private boolean onWidgetPrefChange(Preference preference, Object newValue) {
		// The returned value decides whether the framework stores newValue.
		return requirePremium();
	}

	/**
	 * For a non-premium profile this shows the premium dialog and returns false; otherwise it
	 * returns true. Callers use the result to reject a change or to skip a save.
	 */
	private boolean requirePremium() {
		UserProfile userProfile = new UserProfile();
		if (!userProfile.premium) {
			AlertDialog dialog = new AlertDialog.Builder(context)
					.setTitle(R.string.premium_feature)
					.setMessage(R.string.premium_feature_desc)
					.setCancelable(true)
					.create();
			dialog.show();
			return false;
		}
		return true;
	}

	public void openPreferenceScreen(String key) {
		PreferenceScreen rootScreen = this.getPreferenceScreen();
		PreferenceScreen subScreen = findScreenWithKey(key, rootScreen);
		if (subScreen != null) {
			// Uses the preference's order as the adapter position of the item to click in the
			// found screen. Clicking a nested screen's entry opens that screen.
			subScreen.onItemClick(null, null, findPreference(key).getOrder(), 0);
		}
	}

	// Searches nested preference screens for the one holding the given key
	private PreferenceScreen findScreenWithKey(String key, PreferenceScreen start) {
		// A null start means the search begins at the root screen.
		if (start == null) {
			start = getPreferenceScreen();
		}
		Adapter preferenceAdapter = start.getRootAdapter();
		for (int i = 0; i < preferenceAdapter.getCount(); i++) {
			Object item = preferenceAdapter.getItem(i);
			// Every adapter item is cast to Preference. A match returns the screen that contains
			// the item, not the item. For example, the widget sub-screen's key found in the root
			// returns the root, and openPreferenceScreen then clicks that entry in the root.
			String itemKey = ((Preference) item).getKey();
			if (itemKey != null && itemKey.equals(key)) {
				return start;
			}
			// The class is compared exactly, so subclasses of PreferenceScreen are not searched.
			if (preferenceAdapter.getItem(i).getClass().equals(PreferenceScreen.class)) {
				PreferenceScreen childScreen = (PreferenceScreen) preferenceAdapter.getItem(i);
				childScreen = findScreenWithKey(key, childScreen);
				if (childScreen != null) {
					return childScreen;
				}
			}
		}
		return null;
	}

	private void setupDebugPreferences() {
		// In non-debug builds the whole debug sub-screen is removed. Otherwise each of its entries
		// gets a listener.
		if (!PaperBoyContext.isDebugBuild()) {
			PreferenceScreen debugPref = (PreferenceScreen) findPreference(getString(R.string.pref_debug_only));
			getPreferenceScreen().removePreference(debugPref);
		} else {
			BillingManager billingManager = new BillingManager(getActivity());
			Preferences preferences = Preferences.getInstance();

			Preference consumePref = findPreference(getString(R.string.pref_debug_consume));
			Preference adFalsePref = findPreference(getString(R.string.pref_debug_ad_false));
			Preference adTruePref = findPreference(getString(R.string.pref_debug_ad_true));
			Preference resetLimit = findPreference(getString(R.string.pref_reset_translation_limits));
			Preference resetMessage = findPreference(getString(R.string.pref_message_reset));

			consumePref.setOnPreferenceClickListener(preference -> consumeTokens(billingManager, preference)
			);

			adTruePref.setOnPreferenceClickListener(preference -> disablePremiumDebug(preferences, preference)
			);
			adFalsePref.setOnPreferenceClickListener(preference -> enablePremiumDebug(preferences, preference)
			);
			resetLimit.setOnPreferenceClickListener(preference -> resetTranslationLimits(preference)
			);

			resetMessage.setOnPreferenceClickListener(preference -> resetMessageLimits(preference)
			);

			// In debug builds, opening settings resets this flag to false every time.
			preferences.setBoolean(R.string.pref_will_churn, false);
		}
	}

	private boolean consumeTokens(BillingManager billingManager, Preference preference) {
		billingManager.consumePurchases((i, s) -> onTokensConsumed(i, s));
		return true;
	}

	private void onTokensConsumed(int i, String s) {
		// Code 0 counts as success. Any other code shows the failure toast.
		if (i == 0) {
			PaperToast.showTextToast(context, "All tokens consumed", Toast.LENGTH_SHORT);
		} else {
			PaperToast.showTextToast(context, "Something dint work as expected !!!", Toast.LENGTH_SHORT);
		}
	}

	private boolean disablePremiumDebug(Preferences preferences, Preference preference) {
		// These two entries only flip the stored ad-free flag and show a toast confirming the new
		// state.
		preferences.setBoolean(R.string.state_adfree, false);
		PaperToast.showTextToast(context, "Premium features OFF", Toast.LENGTH_SHORT);
		return true;
	}

	private boolean enablePremiumDebug(Preferences preferences, Preference preference) {
		preferences.setBoolean(R.string.state_adfree, true);
		PaperToast.showTextToast(context, "Premium features ON", Toast.LENGTH_SHORT);
		return true;
	}

	private boolean resetTranslationLimits(Preference preference) {
		// Clears the done marker for this tag, so the translation count starts over.
		Once.clearDone("TRANSLATE_COUNT");
		PaperToast.showTextToast(context, "Translations limits reset", Toast.LENGTH_SHORT);
		return false;
	}

	private static boolean resetMessageLimits(Preference preference) {

		// The pattern is a regex, so the pipe is escaped. Only a message that splits into exactly
		// two parts clears anything: "a|b" clears the marker "a", while a message with no pipe
		// does nothing.
		List<String> messageParts = Arrays.asList(RemoteConfigManager.getInstance().getHomeMessage().split("\\|"));
		if(messageParts.size()==2) {
			Once.clearDone(messageParts.get(0));
		}
		return false;
	}

	private Preference.OnPreferenceChangeListener createSyncToggleListener() {
		return (preference, newValue) -> onSyncToggle(preference, newValue);
	}

	private boolean onSyncToggle(Preference preference, Object newValue) {
		SyncScheduler syncScheduler = new SyncScheduler(getActivity());
		// Going through toString makes either a Boolean or a "true" string enable sync. Any other
		// value stops the scheduled sync.
		if (Boolean.parseBoolean(newValue.toString())) {
			syncScheduler.enableSync();
		} else {
			syncScheduler.stopScheduledSync();
		}
		return true;
	}

	private Preference.OnPreferenceClickListener createResetSyncListener() {
		return preference -> resetSync(preference);
	}

	private boolean resetSync(Preference preference) {
		// Clears the setup-complete marker before restarting, so the restarted sync finds setup
		// not yet done.
		Once.clearDone("sync_setup_complete");
		SyncScheduler syncScheduler = new SyncScheduler(getActivity());
		syncScheduler.restartScheduledSync();
		PaperToast.makeText(getActivity(), R.string.restarting_sync, Toast.LENGTH_SHORT).show();
		return true;
	}

	private Preference.OnPreferenceChangeListener createSyncIntervalListener() {
		return (preference, newValue) -> onSyncIntervalChange(preference, newValue);
	}

	private boolean onSyncIntervalChange(Preference preference, Object newValue) {
		// Stored before the job is rescheduled because the framework persists newValue only after
		// this listener returns true; the restart replaces the job scheduled with the old window.
		settings.setString(R.string.pref_sync_interval, newValue.toString());
		SyncScheduler syncScheduler = new SyncScheduler(getActivity());
		syncScheduler.restartScheduledSync();
		return true;
	}

	private Preference.OnPreferenceClickListener createClearImageCacheListener() {
		return preference -> clearImageCache(preference);
	}

	private boolean clearImageCache(Preference preference) {
		// The host activity must contain a view with id root to anchor the snackbar.
		Snackbar.make(getActivity().findViewById(R.id.root), R.string.deleting_cache, Snackbar.LENGTH_SHORT).show();
		CommonUtils.announceForAccessibility(getActivity().findViewById(R.id.root), getString(R.string.deleting_cache));
		CacheManager cm = new CacheManager();
		cm.purgeCache(getActivity());
		// Recalculated after the purge, so the summary shows the reduced size.
		refreshCacheSize();
		return true;
	}

	private Preference.OnPreferenceChangeListener createThemeChangeListener() {
		return (preference, newValue) -> onThemeChange(preference, newValue);
	}

	private boolean onThemeChange(Preference preference, Object newValue) {
		UserProfile userProfile = new UserProfile();
		if (!userProfile.premium) {
			// Theme values "3" and "4" are limited to premium users. A non-premium pick of either
			// is rejected with a dialog, and any accepted value restarts the app.
			if (newValue.toString().equals("3") ||
					newValue.toString().equals("4")) {
				AlertDialog dialog = new AlertDialog.Builder(context)
						.setTitle(getString(R.string.premium_feature))
						.setMessage(R.string.premium_theme)
						.setCancelable(true)
						.create();
				dialog.show();
				return false;
			}
		}
		// The restart is requested inside the listener, before it returns true and the framework
		// stores the new value.
		CommonUtils.restartApp(getActivity());
		return true;
	}

	private Preference.OnPreferenceChangeListener createLayoutStyleListener() {
		return (preference, newValue) -> onLayoutStyleChange(preference, newValue);
	}

	private boolean onLayoutStyleChange(Preference preference, Object newValue) {
		UserProfile userProfile = new UserProfile();
		if (!userProfile.premium) {
			// "MAG" is the only layout value limited to premium users. The dialog reuses the
			// premium theme message.
			if (newValue.toString().equals("MAG")) {
				AlertDialog dialog = new AlertDialog.Builder(context)
						.setTitle(getString(R.string.premium_feature))
						.setMessage(R.string.premium_theme)
						.setCancelable(true)
						.create();
				dialog.show();
				return false;
			}
		}
		CommonUtils.restartApp(getActivity());
		return true;
	}

	public void refreshCacheSize() {
		CacheManager cacheManager = new CacheManager();
		Preference cachePref = findPreference(getString(R.string.pref_cache_size));
		// The summary shows whatever string the cache manager returns for the current size.
		cachePref.setSummary(cacheManager.getCacheSize(getActivity()));
	}

	@Override
	public void onStop() {
		super.onStop();
		// Fonts are reloaded and a backup is requested each time the settings screen stops,
		// whether or not anything changed.
		PaperBoyContext.loadFonts();
		BackupManager bk = new BackupManager(getActivity());
		bk.dataChanged();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Widgets are refreshed when leaving, so changes to widget options show up without waiting
		// for a sync.
		CommonUtils.updateWidgets(context);
	}

	private Preference.OnPreferenceClickListener createClearCacheListener() {
		return preference -> confirmClearCache(preference);
	}

	private boolean confirmClearCache(Preference preference) {
		// Returns false at once. The wipe happens only if Yes is tapped in this dialog.
		new AlertDialog.Builder(context)
				.setTitle(R.string.clear_cache)
				.setMessage(R.string.clear_cache_desc)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						RealmDataStore dataStore = new RealmDataStore(Realm.getDefaultInstance());
						// All stored data is cleared first. Then the last-sync time is reset to
						// "0", so it reads as never synced.
						dataStore.clearData(PaperboyEnums.REALM_ALL);
						dataStore.close();
						settings.setString(R.string.pref_last_sync, "0");
					}
				})
				.setNegativeButton(android.R.string.no, null).show();
		return false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// commit runs synchronously on the main thread while the fragment is being destroyed.
		prefs.edit().commit();
	}
}
