/*
 * Shows a grid of tiles, one for each frequent keyword that still has unread articles, and opens
 * an article list that searches for that keyword when a tile is tapped. Each resume and each sync
 * event starts a background load that reads keywords and unread counts from the data store. The
 * load then posts a fresh list to a main-thread handler, which swaps the list into the adapter and
 * restores the saved scroll position. The fragment is registered on the app event bus only between
 * onResume and onPause, so sync events update the spinner, snackbars and tiles only while it is
 * visible. Pull-to-refresh asks the sync scheduler for a full refresh and does not reload
 * directly.
 */
package com.calberio.paperboy.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calberio.paperboy.R;
import com.calberio.paperboy.adapter.HomeTileAdapter;
import com.calberio.paperboy.activities.ArticleListActivity;
import com.calberio.paperboy.customviews.RecyclerViewExtended;
import com.calberio.paperboy.customviews.SpacingItemDecoration;
import com.calberio.paperboy.dataobjs.HomeTile;
import com.calberio.paperboy.dataobjs.Timeline;
import com.calberio.paperboy.datatypes.PaperBoyContext;
import com.calberio.paperboy.datatypes.TimelineType;
import com.calberio.paperboy.listeners.OnItemClickListener;
import com.calberio.paperboy.events.ArticleEvent;
import com.calberio.paperboy.events.MessageEvent;
import com.calberio.paperboy.realm.RealmDataStore;
import com.calberio.paperboy.sync.SyncScheduler;
import com.calberio.paperboy.utils.CommonUtils;
import com.calberio.paperboy.utils.NetworkUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.Map;

public class HomeTagFragment extends CustomFragment implements OnItemClickListener {

	/**
	 * Null until the first load is handed over. After that the handler replaces it with a new list
	 * and never changes a list in place. onItemClick indexes into it, so positions match what the
	 * adapter was last given.
	 */
	private ArrayList<HomeTile> tiles;
	private RecyclerViewExtended recyclerView;
	private HomeTileAdapter adapter;
	private SwipeRefreshLayout refreshLayout;
	/**
	 * First fully visible item, captured in onPause and applied again after every load. It is 0,
	 * the top, until the first pause, and -1 if nothing was fully visible when it was captured.
	 */
	private int scrollPosition = 0;
	private View loadingView;

	// Applies the tiles loaded on the background thread
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Runs on the looper of the thread that created this fragment, so the view updates
			// stay off the loader thread. The loading view is hidden only once the first load
			// succeeds. Each load hands over its own list, so the tiles field changes here alone.
			loadingView.setVisibility(View.GONE);
			tiles = (ArrayList<HomeTile>) msg.obj;
			adapter.setTiles(tiles);
			recyclerView.getLayoutManager().scrollToPosition(scrollPosition);
			return true;
		}
	});

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_home_grid, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		SpacingItemDecoration itemDecoration = new SpacingItemDecoration(getContext(), R.dimen.grid_item_offset);

		recyclerView = view.findViewById(R.id.recyclerGrid);
		// The column count is read from a string resource, so it can vary by configuration
		// qualifier. A non-integer value there throws NumberFormatException.
		int column = Integer.parseInt(getString(R.string.homeGridNumColumn));
		GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), column);

		// On a fresh view tiles is still null here. Data reaches the adapter later, through
		// setTiles in the handler.
		adapter = new HomeTileAdapter(getContext(), tiles);
		recyclerView.setLayoutManager(layoutManager);

		recyclerView.setItemAnimator(new DefaultItemAnimator());
		recyclerView.addItemDecoration(itemDecoration);
		recyclerView.setEmptyView(view.findViewById(R.id.empty_view));
		recyclerView.setAdapter(adapter);

		refreshLayout = view.findViewById(R.id.swipeToRefresh);
		refreshLayout.setOnRefreshListener(createRefreshListener());
		setHasOptionsMenu(true);

		// This only warns. The tiles come from the local store, so the load still goes ahead
		// without a network.
		if (!NetworkUtils.isNetworkAvailable(getActivity())) {
			Snackbar.make(view.findViewById(R.id.root), R.string.no_network_conn, Snackbar.LENGTH_SHORT).show();
			CommonUtils.announceForAccessibility(view.findViewById(R.id.root), getString(R.string.no_network_conn));
		}
		loadingView = view.findViewById(R.id.loading);
		// Stays visible until the handler receives a loaded list.
		loadingView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registering before the load starts means sync events that arrive during the load also
		// trigger reloads. onPause unregisters.
		PaperBoyContext.getEventBus().register(this);
		startDataLoad();
		// Sync events are missed while paused, so the spinner state is taken from the shared
		// in-progress flag instead.
		refreshLayout.setRefreshing(PaperBoyContext.isSyncInProgress());
	}

	@Override
	public void onPause() {
		super.onPause();
		PaperBoyContext.getEventBus().unregister(this);
		// Recorded here so that the next load, started by onResume, can scroll back to the same
		// place.
		scrollPosition = ((GridLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
		// Turned off while unsubscribed so that no stale spinner is left showing. onResume sets it
		// again from the sync flag.
		refreshLayout.setRefreshing(false);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (recyclerView != null) {
			// Stores the first fully visible item, or -1 if no item is fully visible.
			outState.putInt("LIST_POSITION", ((GridLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition());
		}
	}

	/**
	 * Redraws the current tiles without reading the store again. The local scrollPosition shadows
	 * the field, so the position saved in onPause is left unchanged.
	 */
	public void refreshList() {
		GridLayoutManager layoutManager = ((GridLayoutManager) recyclerView.getLayoutManager());
		// Read before notifyDataSetChanged and applied again afterwards, so the full rebind does
		// not move the grid.
		int scrollPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
		adapter.notifyDataSetChanged();
		layoutManager.scrollToPosition(scrollPosition);
	}

	public void startDataLoad() {
		// Every call starts a separate thread. Sync progress events can therefore run several
		// loads at once; each builds its own list and the last one handed over is shown.
		new Thread(this::loadTiles).start();
	}

	// Builds a tile for each top keyword that still has unread articles
	private void loadTiles() {
		// A new list for each call, so loads that run at the same time never share a list with one
		// another or with the adapter.
		ArrayList<HomeTile> loaded = new ArrayList<>();

		// Opened on this worker thread and closed in finally, even when a read throws.
		RealmDataStore dataStore = new RealmDataStore();
		try {
			// Up to 20 top keywords. The entry is raw, so the key is turned into a string, and
			// that string serves as both the tile's name and its id.
			for (Map.Entry e : dataStore.getTopKeywords(20)) {
				HomeTile tile = new HomeTile();
				tile.setName(e.getKey().toString());
				tile.setId(e.getKey().toString());
				// The raw count decides inclusion: a keyword with 0 unread articles gets no tile.
				// The formatted string is used only for display.
				int count = dataStore.countUnreadByTitle(e.getKey().toString());
				tile.setUnreadcount(CommonUtils.formatCount("" + count));
				if (count != 0) {
					loaded.add(tile);
				}
			}
			// Set again on every load, from this worker thread, before the list is posted.
			adapter.setClickListener(this);
			// The handler ignores what (0) and uses obj as the new list. If anything above throws,
			// nothing is posted, and the grid and loading view stay as they were.
			handler.obtainMessage(0, loaded).sendToTarget();
		} catch (Exception e) {
		} finally {
			dataStore.close();
		}
	}

	protected SwipeRefreshLayout.OnRefreshListener createRefreshListener() {
		// Requests a sync only. The spinner stays on because of the pull gesture, and
		// DATA_REFRESH_START sets it explicitly.
		return () -> syncNow();
	}

	private void syncNow() {
		new SyncScheduler(getActivity()).requestFullRefresh();
	}

	@Override
	public void onItemClick(View view, int position) {
		// Ignores a position past the end of the current list, for example one from a tap made
		// before a reload shortened the list.
		if (position >= tiles.size()) {
			return;
		}

		PaperBoyContext.setSelection(0);
		Intent intent = new Intent(getActivity(), ArticleListActivity.class);
		HomeTile tile = tiles.get(position);
		// The tile name becomes a device-search timeline. The same name is also passed as the
		// timeline metadata and as the SEARCH_QUERY extra.
		Timeline tl = new Timeline("%", tile.getName(), TimelineType.DEVICE_SEARCH);
		tl.setMetadata(tile.getName());
		intent.putExtra("TIMELINE", tl);
		intent.putExtra("SEARCH_QUERY", tile.getName());
		startActivity(intent);
	}

	/**
	 * With no thread mode, EventBus delivers on the thread that posted the event, so these view
	 * calls depend on the poster being the main thread.
	 */
	@Subscribe
	public void handleTouchEvents(MessageEvent messageEvent) {
		switch (messageEvent.getType()) {
			case SCROLL_TO_TOP:
				recyclerView.smoothScrollToPosition(0);
				break;
			case REFRESH_UI:
				refreshList();
				break;
		}
	}

	/**
	 * MAIN mode lets background sync code post these events while the view updates run on the UI
	 * thread.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void handleBusEvents(ArticleEvent event) {
		switch (event.getType()) {
			case DATA_REFRESH_START:
				refreshLayout.setRefreshing(true);
				Snackbar.make(getView().findViewById(R.id.root), R.string.fetching_stories, Snackbar.LENGTH_SHORT).show();
				CommonUtils.announceForAccessibility(getView().findViewById(R.id.root), getString(R.string.fetching_stories));
				break;
			// Both sync stages reload the tiles and stop the spinner. DATA_REFRESH_PROGRESS below
			// reloads but leaves the spinner running.
			case DATA_REFRESH_S1_COMPLETE:
				startDataLoad();
				refreshLayout.setRefreshing(false);
				break;
			case DATA_REFRESH_S2_COMPLETE:
				startDataLoad();
				refreshLayout.setRefreshing(false);
				break;
			case DATA_REFRESH_PROGRESS:
				startDataLoad();
				break;
			case ARTICLE_SYNC_PROGRESS:
				// The event's position field supplies the count in the stories-added text.
				String message = getString(R.string.stories_added, event.getPosition());
				Snackbar.make(getView().findViewById(R.id.root), message, Snackbar.LENGTH_SHORT).show();
				break;
			case NO_NETWORK_CONNECTION:
				refreshLayout.setRefreshing(false);
				Snackbar.make(getView().findViewById(R.id.root), R.string.no_network_conn, Snackbar.LENGTH_SHORT).show();
				CommonUtils.announceForAccessibility(getView().findViewById(R.id.root), getString(R.string.no_network_conn));
				break;
		}
	}

	public void onItemsChanged() {
	}

	@Override
	public boolean onItemLongClick(View view, int position) {
		return false;
	}
}
