/*
 * Builds the home grid of subscription tiles, each carrying a title, image link, formatted unread
 * count and learned priority, then sorts them and hands them to HomeTileAdapter. refreshView
 * rebuilds the tile list from dataSource on every resume and on refresh events, then restores the
 * scroll position recorded in onPause. Tapping a tile opens ArticleListActivity for that
 * subscription along with the whole tile list; a long press offers unsubscribe or rename. Swipe
 * refresh always requests a full sync, and the event-bus handlers, registered only between
 * onResume and onPause, drive the spinner and messages.
 */
package com.calberio.paperboy.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.util.ArrayMap;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.calberio.paperboy.R;
import com.calberio.paperboy.adapter.HomeTileAdapter;
import com.calberio.paperboy.activities.ArticleListActivity;
import com.calberio.paperboy.customviews.PaperToast;
import com.calberio.paperboy.customviews.RecyclerViewExtended;
import com.calberio.paperboy.customviews.SpacingItemDecoration;
import com.calberio.paperboy.dataobjs.HomeTile;
import com.calberio.paperboy.dataobjs.Timeline;
import com.calberio.paperboy.datatypes.PaperBoyContext;
import com.calberio.paperboy.datatypes.TimelineType;
import com.calberio.paperboy.listeners.OnItemClickListener;
import com.calberio.paperboy.events.ArticleEvent;
import com.calberio.paperboy.events.MessageEvent;
import com.calberio.paperboy.realm.LearningDataInRealm;
import com.calberio.paperboy.realm.SubscriptionInRealm;
import com.calberio.paperboy.sync.SyncScheduler;
import com.calberio.paperboy.utils.CommonUtils;
import com.calberio.paperboy.utils.NetworkUtils;
import com.calberio.paperboy.utils.RemoteConfigManager;

import jonathanfinerty.once.Once;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Main Feed Screen, holds list of titles of user's subscribed feeds.
 */
public class HomeFeedFragment extends CustomFragment implements OnItemClickListener {

    /**
     * Replaced with a new list on each loadTiles, so refreshView must pass it to the adapter
     * again; it is still null when the adapter is first constructed in onViewCreated.
     */
    private ArrayList<HomeTile> tiles;
    private RecyclerViewExtended recyclerView;
    private View loadingView;
    private HomeTileAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * First completely visible position, saved in onPause and scrolled to by refreshView; it
     * starts at 0.
     */
    private int scrollPosition = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home_grid, container, false);
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        SpacingItemDecoration spacing = new SpacingItemDecoration(getContext(), R.dimen.grid_item_offset);
        recyclerView = rootView.findViewById(R.id.recyclerGrid);
        // The homeGridNumColumn string resource must parse as an integer.
        int spanCount = Integer.parseInt(getString(R.string.homeGridNumColumn));
        GridLayoutManager manager = new GridLayoutManager(getActivity(), spanCount);
        adapter = new HomeTileAdapter(getContext(), tiles);
        recyclerView.setLayoutManager(manager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(spacing);
        recyclerView.setEmptyView(rootView.findViewById(R.id.empty_view));
        recyclerView.setAdapter(adapter);
        // Setup pull (on the top) to refresh
        swipeRefreshLayout = rootView.findViewById(R.id.swipeToRefresh);
        swipeRefreshLayout.setOnRefreshListener(createRefreshListener());

        setHasOptionsMenu(true);
        // Checks the network once, when the view is created; later connection failures arrive as
        // NO_NETWORK_CONNECTION events.
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            Snackbar.make(rootView.findViewById(R.id.root), R.string.no_network_conn, Snackbar.LENGTH_SHORT).show();
            CommonUtils.announceForAccessibility(rootView.findViewById(R.id.root), getString(R.string.no_network_conn));
        }
        loadingView = rootView.findViewById(R.id.loading);
        // Stays visible until loadTiles finishes its first load from onResume.
        loadingView.setVisibility(View.VISIBLE);

        showMessageBanner(rootView);
    }

    /**
     * Shows the home message banner with a button to dismiss it.
     */
    private void showMessageBanner(View rootView) {
        // The pipe is escaped because split takes a regular expression, where a bare "|" means
        // alternation.
        List<String> msg = Arrays.asList(RemoteConfigManager.getInstance().getHomeMessage().split
                ("\\|"));
        // The banner needs exactly two parts: the first is the Once tag, checked here and marked
        // done on dismiss, and the second is the text. "k|Hi" shows "Hi". "abc|" yields one part,
        // because split drops trailing empty strings, so nothing is shown. "a|b|c" also shows
        // nothing.
        if (msg.size() != 2 || Once.beenDone(msg.get(0))) {
            return;
        }
        rootView.findViewById(R.id.messageLayout).setVisibility(View.VISIBLE);
        TextView message = rootView.findViewById(R.id.message);
        message.setText(msg.get(1));
        message.setTypeface(PaperBoyContext.getCondensedFont());
        Button btn = rootView.findViewById(R.id.dismiss);
        // The lambda captures rootView and the split parts, so dismissing hides the banner and
        // marks that exact tag.
        btn.setOnClickListener(v -> dismissMessageBanner(rootView, msg, v));
    }

    private static void dismissMessageBanner(View rootView, List<String> msg, View v) {
        // Once the tag is marked, beenDone returns true for it, so later view creations skip the
        // banner.
        rootView.findViewById(R.id.messageLayout).setVisibility(View.GONE);
        // The first part of the message is marked done when the banner is dismissed.
        Once.markDone(msg.get(0));
    }

    @Override
    public void onResume() {
        super.onResume();
        PaperBoyContext.getEventBus().register(this);
        // Tiles are reloaded from the database on every resume, which also picks up changes made
        // on other screens.
        refreshView();

        /* Restore refresh state */
        swipeRefreshLayout.setRefreshing(PaperBoyContext.isSyncInProgress());
    }

    @Override
    public void onPause() {
        super.onPause();
        PaperBoyContext.getEventBus().unregister(this);
        // Remember the scroll position
        scrollPosition = ((GridLayoutManager) recyclerView.getLayoutManager())
                .findFirstCompletelyVisibleItemPosition();
        // The spinner is stopped on pause; onResume sets it again from isSyncInProgress.
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses the same position query as onPause, under the key "LIST_POSITION".
        if (recyclerView != null) {
            // Save the scroll position
            outState.putInt("LIST_POSITION", ((GridLayoutManager) recyclerView.getLayoutManager())
                    .findFirstCompletelyVisibleItemPosition());
        }
    }

    public void refreshAdapter() {
        // Rebinds the existing tiles without querying the database; REFRESH_UI events use this.
        adapter.notifyDataSetChanged();
    }

    public void refreshView() {
        // Order matters: loadTiles replaces tiles, setTiles hands the new list to the adapter, and
        // the click listener is set again before the saved scroll position is restored.
        loadTiles();
        adapter.setTiles(tiles);
        adapter.setClickListener(this);
        // Restore the scroll position
        recyclerView.getLayoutManager().scrollToPosition(scrollPosition);
    }

    protected SwipeRefreshLayout.OnRefreshListener createRefreshListener() {
        return () -> syncFeeds();
    }

    /**
     * This should refresh all feeds which the users has subscribed to.
     */
    private void syncFeeds() {
        SyncScheduler syncScheduler = new SyncScheduler(getActivity());
        // The home screen always syncs every subscription, unlike the per-timeline choice on
        // article lists.
        syncScheduler.requestFullRefresh();
    }

    private void loadTiles() {
        // Get the Subscription List from the database.
        tiles = new ArrayList<>();
        // The unread count is turned into a string before formatCount formats it for the tile.
        for (SubscriptionInRealm subscription : dataSource.getSubscriptions()) {
            HomeTile tile = new HomeTile();
            tile.setName(subscription.getTitle());
            tile.setImageLink(subscription.getVisualUrl());
            tile.setId(subscription.getId());
            tile.setUnreadcount(CommonUtils.formatCount("" + dataSource.getUnreadCount(tile.getId()
            )));
            tiles.add(tile);
        }
		/* Update priority */
        ArrayMap<String, LearningDataInRealm> learningData = dataSource
                .getLearningDataMap();
        // Tiles with no learning-data entry keep whatever priority HomeTile starts with; the sort
        // then orders the tiles by HomeTile's own comparison.
        for (HomeTile tile : tiles) {
            LearningDataInRealm data = learningData.get(tile.getId());
            if (data != null) {
                tile.setPriority(data.getPriority());
            }
        }
		/* Sort tiles */
        Collections.sort(tiles);

        // Hidden after each load, which matters only the first time.
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onItemClick(View v, int position) {
        // Check boundary condition
        if (position >= tiles.size()) {
            return;
        }
        // Reset back
        PaperBoyContext.setSelection(0);
        Intent intent = new Intent(getActivity(), ArticleListActivity.class);
        HomeTile selected = tiles.get(position);
        // Opens the tile as a subscription timeline, using the tile id and name.
        intent.putExtra("TIMELINE", new Timeline(selected.getId(), selected.getName(),
                TimelineType.SUBS));
        // The full sorted tile list goes along as "NEXT_TILE".
        intent.putExtra("NEXT_TILE", tiles);
        startActivity(intent);
    }

    @Override
    public boolean onItemLongClick(View v, int position) {
        // Check boundary condition
        if (position >= tiles.size()) {
            // Returns false for an out-of-range position, so the long press is not consumed.
            return false;
        }

        final HomeTile tile = tiles.get(position);

        PopupMenu popup = new PopupMenu(getActivity(), v.findViewById(R.id.headline));
        popup.getMenuInflater().inflate(R.menu.home_tile_context_menu, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_unsubscribe:
                        // Removal happens only on OK; dismissing the dialog leaves the
                        // subscription in place.
                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                getActivity());
                        builder.setTitle("Confirm");
                        builder.setMessage(getString(R.string.remove_from_lib, tile.getName
                                ()));
                        builder.setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dataSource.removeSubscription(
                                                tile.getId());
                                    }
                                });
                        builder.show();
                        break;
                    case R.id.action_rename:
                        // Prefilled with the current name; whatever text is in the field, even
                        // empty, goes to renameSubscription unchanged.
                        final EditText txt = new EditText(getContext());
                        txt.setText(tile.getName());
                        new AlertDialog.Builder(getContext())
                                .setTitle("Rename subscription")
                                .setView(txt, 64, 64, 64, 32)
                                .setPositiveButton("Rename",
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                                dataSource.renameSubscription(
                                                        tile.getId(),
                                                        txt.getText().toString());
                                                GridLayoutManager layoutManager = (GridLayoutManager) recyclerView
                                                        .getLayoutManager();
                                                // Taken before refreshView, which would otherwise
                                                // leave the grid at the position recorded in the
                                                // last onPause.
                                                int pos = layoutManager.findFirstCompletelyVisibleItemPosition();
                                                refreshView();
                                                // Keep the scroll position
                                                layoutManager.scrollToPosition(pos);
                                                PaperToast.showTextToast(
                                                        getContext(),
                                                        "Subscription renamed."
                                                                + "", Toast
                                                                .LENGTH_LONG);
                                            }
                                        })
                                .show();

                        break;
                }
                return true;
            }
        });
        popup.show();

        return true;
    }

    @Subscribe
    public void handleTouchEvents(MessageEvent event) {
        switch (event.getType()) {
            case SCROLL_TO_TOP:
                recyclerView.smoothScrollToPosition(0);
                break;
            case REFRESH_UI:
                refreshAdapter();
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleBusEvents(ArticleEvent event) {
        switch (event.getType()) {
            case DATA_REFRESH_START:
                swipeRefreshLayout.setRefreshing(true);
                Snackbar.make(getView().findViewById(R.id.root), R.string.fetching_stories, Snackbar.LENGTH_SHORT).show();
                CommonUtils.announceForAccessibility(getView().findViewById(R.id.root), getString(R.string.fetching_stories));
                break;
            case DATA_REFRESH_S1_COMPLETE:
                // Both sync stages rebuild the tiles so the unread counts update, then stop the
                // spinner.
                refreshView();
                swipeRefreshLayout.setRefreshing(false);
                break;
            case DATA_REFRESH_S2_COMPLETE:
                refreshView();
                swipeRefreshLayout.setRefreshing(false);
                break;
            // Progress events refresh the counts while leaving the spinner running.
            case DATA_REFRESH_PROGRESS:
                // Update tile counts
                refreshView();
                break;
            case ARTICLE_SYNC_PROGRESS:
                String msg = getString(R.string.stories_added, event.getPosition());
                // Shows the number of stories added without reloading the tiles.
                Snackbar.make(getView().findViewById(R.id.root), msg, Snackbar.LENGTH_SHORT).show();
                break;
            case NO_NETWORK_CONNECTION:
                swipeRefreshLayout.setRefreshing(false);
                Snackbar.make(getView().findViewById(R.id.root), R.string.no_network_conn, Snackbar.LENGTH_SHORT).show();
                CommonUtils.announceForAccessibility(getView().findViewById(R.id.root),
                        getString(R.string.no_network_conn));
                break;
        }
    }

    @Override
    public void markAllAsRead() {

    }
}
