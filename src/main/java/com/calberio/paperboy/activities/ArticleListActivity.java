/*
 * Shows the articles of one timeline. onCreate first resolves that timeline from the intent
 * extras, either a serialized timeline or a launcher shortcut. It then puts a sidebar fragment in
 * the drawer and an article list fragment in the content frame, and sets up the toolbar, drawer
 * and FAB. The options menu, the refresh and mark-as-read actions and the per-feed settings dialog
 * all act on the single timeline field, using the inherited realm store and SyncScheduler. On each
 * pause pendingOps is handed to realm, and onDestroy stops ReadOutService.
 */
package com.calberio.paperboy.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.calberio.paperboy.R;
import com.calberio.paperboy.baseactivities.ActionBarWithNavDrawerActivity;
import com.calberio.paperboy.customviews.PaperToast;
import com.calberio.paperboy.dataobjs.Timeline;
import com.calberio.paperboy.datatypes.PaperBoyContext;
import com.calberio.paperboy.datatypes.TimelineType;
import com.calberio.paperboy.events.EventType;
import com.calberio.paperboy.events.MessageEvent;
import com.calberio.paperboy.fragments.ArticleListFragment;
import com.calberio.paperboy.fragments.CustomFragment;
import com.calberio.paperboy.fragments.SidebarFragment;
import com.calberio.paperboy.listeners.DoubleTapClickListener;
import com.calberio.paperboy.realm.PendingNetworkOpInRealm;
import com.calberio.paperboy.realm.SettingsOverrideInRealm;
import com.calberio.paperboy.service.ReadOutService;
import com.calberio.paperboy.sync.SyncScheduler;
import com.calberio.paperboy.utils.CommonUtils;

import java.util.ArrayList;

/**
 * Screen listing the articles of a timeline.
 */
public class ArticleListActivity extends ActionBarWithNavDrawerActivity {

	/**
	 * Created empty in onCreate and passed to realm.savePendingOps in onPause.
	 */
	private ArrayList<PendingNetworkOpInRealm> pendingOps;
	/**
	 * Holds the list fragment so FAB taps can be forwarded to it; it is null if the content frame
	 * held no fragment after a recreation.
	 */
	private CustomFragment articleFragment;
	private Timeline timeline;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reader);

		FragmentManager fm = getSupportFragmentManager();

		// Must run before the fragment arguments and the toolbar title are built, because both
		// read the timeline field; the bundle it returns is not used here.
		readTimeline();

		// After a recreation the fragment manager already holds the list, which the FAB then uses.
		if (savedInstanceState == null) {
			FragmentTransaction fTransaction = fm.beginTransaction();
			fTransaction.replace(R.id.left_drawer, new SidebarFragment());
			fTransaction.commit();

			FragmentTransaction listTransaction = fm.beginTransaction();
			Bundle arguments = new Bundle();
			arguments.putSerializable("TIMELINE", timeline);

			// PICTURE_WALL is false both when there are no extras and when the key is absent.
			if (getIntent().getExtras() != null) {
				arguments.putBoolean("PICTURE_WALL",
						getIntent().getExtras().getBoolean("PICTURE_WALL", false));
			} else {
				arguments.putBoolean("PICTURE_WALL", false);
			}

			articleFragment = new ArticleListFragment();
			articleFragment.setArguments(arguments);
			listTransaction.add(R.id.content_frame, articleFragment);
			listTransaction.commit();
		} else {
			articleFragment = (CustomFragment) fm.findFragmentById(R.id.content_frame);
		}

		// With no timeline in the extras or the shortcut, the toolbar falls back to the app name
		// and the menu gets no items.
		if (timeline != null) {
			setupToolbar(timeline.getName());
		} else {
			setupToolbar(getString(R.string.app_name));
		}

		setupDrawer();
		pendingOps = new ArrayList<>();

		// fab
		setupFab();
	}

	/**
	 * Starts from the serialized TIMELINE extra, and a shortcut_type extra replaces it. For
	 * STATIC, a shortcut_id of POPULAR or SAVED builds a "%" timeline of that type, while any
	 * other id keeps the extra's timeline. Any non-STATIC type builds a SUBS timeline from
	 * shortcut_id and shortcut_name.
	 */
	private Bundle readTimeline() {

		Bundle bundle = getIntent().getExtras();

		if (bundle != null) {
			this.timeline = (Timeline) bundle.get("TIMELINE");

			if (bundle.get("shortcut_type") != null) {
				if (bundle.get("shortcut_type").equals("STATIC")) {
					if (bundle.get("shortcut_id").equals("POPULAR")) {
						// The "%" id is what routes a refresh to requestFullRefresh instead of a
						// single-stream sync.
						this.timeline = new Timeline("%", getString(R.string
								.most_popular), TimelineType.POPULAR);
					} else if (bundle.get("shortcut_id").equals("SAVED")) {
						this.timeline = new Timeline("%", getString(R.string
								.saved_for_later), TimelineType.SAVED);
					}
				} else {
					this.timeline = new Timeline((String) bundle.get("shortcut_id"), (String) bundle
							.get("shortcut_name"), TimelineType.SUBS);
				}

				// Puts the resolved timeline into the returned bundle under the TIMELINE key.
				bundle.putSerializable("TIMELINE", timeline);

			}
		}
		return bundle;
	}

	@Override
	public void onResume() {

		super.onResume();

		// Only subscription timelines have a per-feed image to update, keyed by the timeline id.
		if (timeline != null && timeline.getType() == TimelineType.SUBS) {
			PaperBoyContext.getImageMapper().updateImage(timeline.getId(), realm);
		}

		// tapping the toolbar scrolls the list back to the top
		getToolbar().setOnClickListener(new DoubleTapClickListener() {
			@Override
			public void onDoubleClick(View view) {
				// Only a double tap posts SCROLL_TO_TOP; a single tap does nothing.
				PaperBoyContext.getEventBus()
						.post(new MessageEvent(EventType.SCROLL_TO_TOP));
			}

			@Override
			public void onSingleClick(View view) {
			}
		});
	}

	@Override
	protected void onPause() {

		super.onPause();

		// Mark-as-read requests queued while on this screen are pushed on every pause, not sent
		// when tapped: saving asks for a sync while the store holds pending ops.
		realm.savePendingOps(pendingOps);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = getMenuInflater();

		if (timeline != null) {
			// Article-list types lose the overrides item, and TOPIC and SUBS keep every item.
			// Search and filter timelines also lose refresh and mark-as-read. Any other type
			// inflates nothing.
			switch (timeline.getType()) {
				case ALL:
				case CATEGORY:
				case POPULAR:
				case SAVED:
					inflater.inflate(R.menu.article_list_menu, menu);
					menu.removeItem(R.id.overrides);
					break;

				case TOPIC:
				case SUBS:
					inflater.inflate(R.menu.article_list_menu, menu);
					break;

				case DEVICE_SEARCH:
				case FILTER:
					inflater.inflate(R.menu.article_list_menu, menu);
					menu.removeItem(R.id.overrides);
					menu.removeItem(R.id.refresh);
					menu.removeItem(R.id.mark_as_read);
					break;

				default:
					break;
			}
			// Item 44 appears only while a settings override is stored for this id. The dialog's
			// reset and save actions call invalidateOptionsMenu so this check runs again, and
			// selecting the item is handled by case 44.
			if (realm.hasSettingsOverride(timeline.getId())) {
				menu.add(Menu.NONE, 44, Menu.NONE, "")
						.setIcon(R.drawable.ab_feed_settings)
						.setTitle(R.string.override_feed_settings)
						.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			}
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

			case R.id.mark_as_read:

				Snackbar.make(findViewById(R.id.root), R.string.mark_all_as_read, Snackbar
						.LENGTH_SHORT).show();
				CommonUtils.announceForAccessibility(findViewById(R.id.root), getString(R.string
						.mark_all_as_read));
				// The store marks the timeline's stories read and queues their markers itself.
				realm.markTimelineUnread(timeline, false);
				break;

			// For example, a POPULAR shortcut has id "%", so it triggers a full refresh, while a
			// SUBS timeline syncs only its own stream id.
			case R.id.refresh:
				SyncScheduler scheduler = new SyncScheduler(ArticleListActivity.this);
				if (timeline.getId().equals("%")) {
					scheduler.requestFullRefresh();
				} else {
					scheduler.requestStreamSync(timeline.getId());
				}
				break;

			case R.id.help:
				AlertDialog.Builder helpDialog = new AlertDialog.Builder(this);
				View messageDialog = getLayoutInflater().inflate(R.layout
						.message_dialog, null);
				TextView headline = messageDialog.findViewById(R.id
						.headline);
				TextView message = messageDialog.findViewById(R.id
						.message);
				headline.setText(R.string.shortcuts);
				message.setText(Html.fromHtml(getString(R.string.list_shortcuts)));
				helpDialog.setView(messageDialog);
				helpDialog.setPositiveButton(R.string.got_it, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
				break;

			case R.id.overrides:
				showFeedControlsDialog();
				break;

			// The Snackbar's Change action opens the same feed-settings dialog as the overrides
			// menu item, through createOverrideListener.
			case 44:
				Snackbar.make(findViewById(R.id.root), R.string.global_override, Snackbar
						.LENGTH_SHORT).setAction(R.string.change, createOverrideListener())
						.setActionTextColor(getResources().getColor(R.color.butter_yellow)).show();
				break;

			default:
				return super.onOptionsItemSelected(item);
		}

		// Handled items reach this point and return false; unhandled ids return the superclass
		// result above.
		return false;
	}

	/**
	 * populateOverrideControls prefills the controls before they are shown. Reset deletes the
	 * stored override, and OK builds a new override from the three switches' current states and
	 * saves it. Both buttons call invalidateOptionsMenu so that item 44 appears or disappears to
	 * match.
	 */
	private void showFeedControlsDialog() {
		final AlertDialog.Builder dialog = new AlertDialog.Builder(this);

		View styleDialog = getLayoutInflater().inflate(R.layout.dialog_feed_controls, null);
		populateOverrideControls(styleDialog);
		dialog.setView(styleDialog);
		dialog.setNegativeButton(R.string.reset, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				realm.removeSettingsOverride(timeline.getId());
				invalidateOptionsMenu();
				PaperToast.showTextToast(ArticleListActivity.this, getString(R.string.custom_settings_removed),
						Toast.LENGTH_LONG);
			}
		});
		dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Switch loadImagesSwitch = styleDialog.findViewById(R.id.load_images);
				Switch sortOrderSwitch = styleDialog.findViewById(R.id.sort_order);
				Switch unreadFirstSwitch = styleDialog.findViewById(R.id.unread_first);

				SettingsOverrideInRealm realmData = new SettingsOverrideInRealm();
				realmData.setId(timeline.getId());
				realmData.setLoadImages(loadImagesSwitch.isChecked());
				realmData.setSortOrder(sortOrderSwitch.isChecked());
				realmData.setUnreadFirst(unreadFirstSwitch.isChecked());
				realm.saveSettingsOverride(realmData);
				invalidateOptionsMenu();
			}
		}).show();
	}

	private View.OnClickListener createOverrideListener() {
		return view -> onOverrideClicked(view);
	}

	private void onOverrideClicked(final View v) {
		showFeedControlsDialog();
	}

	/**
	 * With no stored override, the defaults from loadDefaultConfig are shown for this id. If the
	 * id is in the temporary image overrides, the image switch is disabled and the hint is shown,
	 * but OK still saves that switch's checked state.
	 */
	private void populateOverrideControls(final View parentView) {

		Switch loadImagesSwitch = parentView.findViewById(R.id.load_images);
		Switch sortOrderSwitch = parentView.findViewById(R.id.sort_order);
		Switch unreadFirstSwitch = parentView.findViewById(R.id.unread_first);
		SettingsOverrideInRealm realmData = realm.getSettingsOverride(timeline.getId());

		if (realmData == null) {
			realmData = new SettingsOverrideInRealm();
			realmData.loadDefaultConfig(timeline.getId());
		}

		loadImagesSwitch.setChecked(realmData.isLoadImages());
		sortOrderSwitch.setChecked(realmData.isSortOrder());
		unreadFirstSwitch.setChecked(realmData.isUnreadFirst());

		if (PaperBoyContext.getTempImageOverrides().contains(timeline.getId())) {
			loadImagesSwitch.setEnabled(false);
			parentView.findViewById(R.id.overrideHint).setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();

		// Stops the read-out service when this screen is destroyed.
		Intent readOutIntent = new Intent(this, ReadOutService.class);
		stopService(readOutIntent);
	}

	private void setupFab() {
		FloatingActionButton fab = findViewById(R.id.fab);
		fab.setOnClickListener(view -> onFabClicked(view));
	}

	private void onFabClicked(View view) {
		// Guards against a recreated activity whose content frame held no fragment.
		if (articleFragment != null) {
			articleFragment.onFabClick();
		}
	}
}
