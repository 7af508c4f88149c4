/*
 * Shows the user's topic subscriptions as a grid of tiles and opens a topic's article list on tap.
 * Tiles are rebuilt from the database on resume, after unsubscribing, and on sync data events,
 * then sorted with their learned priorities. The view must be set up in onViewCreated before
 * onResume calls reloadGrid, since loading hides the loading view created there. The fragment
 * listens to the event bus only between onResume and onPause, and saves the grid position in
 * onPause so the next reload can restore it.
 */
package com.calberio.paperboy.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.calberio.paperboy.R;
import com.calberio.paperboy.adapters.TopicGridAdapter;
import com.calberio.paperboy.activities.ArticleListActivity;
import com.calberio.paperboy.events.DataEvent;
import com.calberio.paperboy.events.TouchEvent;
import com.calberio.paperboy.customviews.GridItemDecoration;
import com.calberio.paperboy.customviews.RecyclerViewExtended;
import com.calberio.paperboy.customviews.ToastUtils;
import com.calberio.paperboy.dataobjs.HomeTile;
import com.calberio.paperboy.dataobjs.Timeline;
import com.calberio.paperboy.datatypes.PaperBoyContext;
import com.calberio.paperboy.datatypes.TimelineType;
import com.calberio.paperboy.listeners.ItemClickListener;
import com.calberio.paperboy.realm.LearningDataInRealm;
import com.calberio.paperboy.realm.TopicInRealm;
import com.calberio.paperboy.sync.SyncTask;
import com.calberio.paperboy.utils.MessageUtils;
import com.calberio.paperboy.utils.NetworkUtils;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.Collections;

public class HomeTopicFragment extends CustomFragment implements ItemClickListener {

    private RecyclerViewExtended recyclerView;
    private TopicGridAdapter adapter;
    /**
     * Sorted list shared with the adapter; the positions passed to the click callbacks index into
     * it.
     */
    private ArrayList<HomeTile> tiles;
    private SwipeRefreshLayout refreshLayout;
    /**
     * First fully visible grid position, captured in onPause and restored by reloadGrid; 0 before
     * the first pause.
     */
    private int listPosition = 0;
    /**
     * Spinner shown in onViewCreated and hidden once loadTiles has built the list.
     */
    private View loadingView;

    private void loadTiles() {
        // A new list is built each time, so the adapter must be handed it again; reloadGrid does
        // this.
        tiles = new ArrayList<>();

        /* Topic subscriptions */
        for (TopicInRealm subscription : dbHelper.getTopics()) {
            HomeTile tile = new HomeTile();
            tile.setName(subscription.getLabel());
            tile.setId(subscription.getId());
            // The raw unread count for the topic id goes to MessageUtils.formatCount as a string
            // before display.
            tile.setUnreadcount(MessageUtils.formatCount(String.valueOf(dbHelper.getUnreadCount(tile.getId()))));
            tiles.add(tile);
        }


        /* Priority */
        android.support.v4.util.ArrayMap<String, LearningDataInRealm> learningData = dbHelper.getLearningData();
        // Tiles with no learning data entry keep whatever priority a new HomeTile starts with.
        for (HomeTile tile : tiles) {
            LearningDataInRealm data = learningData.get(tile.getId());
            if (data != null) {
                tile.setPriority(data.getPriority());
            }
        }

        // Sorts by HomeTile's natural ordering, only after every matching priority has been
        // assigned.
        Collections.sort(tiles);
        loadingView.setVisibility(View.GONE);
    }

    public void refreshGrid() {
        GridLayoutManager gridLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        // The position is read before the full rebind and scrolled back to afterwards, so
        // rebinding keeps the user's place.
        int firstVisiblePosition = gridLayoutManager.findFirstCompletelyVisibleItemPosition();
        adapter.notifyDataSetChanged();
        gridLayoutManager.scrollToPosition(firstVisiblePosition);
    }

    @Override
    public void onSelectionCleared() {
    }

    @Override
    public void onItemClick(View v, final int position) {
        if (position > tiles.size()) return;
        // Resets the shared selection before the article list opens.
        PaperBoyContext.setSelection(0);
        Intent homeArticleList
                = new Intent(getActivity(), ArticleListActivity.class);
        final HomeTile homeTile = tiles.get(position);
        Timeline timeline = new Timeline(homeTile.getId(),
                homeTile.getName(),
                TimelineType.TOPIC);
        homeArticleList.putExtra("TIMELINE", timeline);
        // The whole sorted tile list travels with the intent under NEXT_TILE, next to the chosen
        // topic's TOPIC timeline.
        homeArticleList.putExtra("NEXT_TILE", tiles);
        startActivity(homeArticleList);
    }

    @Override
    public boolean onItemLongClick(View v, final int position) {
        if (position > tiles.size()) return false;
        final HomeTile homeTile = tiles.get(position);
        // The popup is anchored to the tile's headline view, not to the whole tile.
        PopupMenu popupMenu = new PopupMenu(getActivity(), v.findViewById(R.id.headline));
        popupMenu.getMenuInflater().inflate(R.menu.home_tile_context_menu, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    // Unsubscribing goes through a confirmation dialog; its OK listener calls back
                    // into unsubscribeTopic.
                    case R.id.action_unsubscribe:
                        AlertDialog.Builder builder
                                = new AlertDialog.Builder(getActivity());
                        builder.setTitle("Confirm");
                        builder.setMessage(getString(R.string.remove_from_lib, homeTile.getName()));
                        builder.setPositiveButton(android.R.string.ok, new UnsubscribeClickListener(HomeTopicFragment.this, homeTile));
                        builder.show();
                        break;
                    case R.id.action_rename:
                        final EditText editText = new EditText(getContext());
                        editText.setText(homeTile.getName());
                        new AlertDialog.Builder(getContext())
                                .setTitle("Rename subscription")
                                .setView(editText, 64, 64, 64, 32)
                                .setPositiveButton("Rename", new RenameClickListener(HomeTopicFragment.this, homeTile, editText))
                                .show();
                        break;
                }
                // Any item counts as handled.
                return true;
            }
        });
        popupMenu.show();
        // Returns false even after the popup is shown, so the long click is not reported as
        // consumed.
        return false;
    }

    /**
     * Called from the unsubscribe confirmation dialog once the topic's id is known.
     */
    final void unsubscribeTopic(HomeTile homeTile, DialogInterface dialog, int which) {
        dbHelper.deleteTopic(homeTile.getId());
        GridLayoutManager gridLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        int firstVisiblePosition = gridLayoutManager.findFirstCompletelyVisibleItemPosition();
        // reloadGrid scrolls to the saved listPosition, so the scroll right after it puts the grid
        // back where it was before the delete.
        reloadGrid();
        gridLayoutManager.scrollToPosition(firstVisiblePosition);
    }

    final void renameTopic(HomeTile homeTile, EditText editText, DialogInterface dialog, int which) {
        // Only the stored label changes; the tile shows the new name the next time reloadGrid
        // rebuilds the list from the database.
        dbHelper.renameTopic(homeTile.getId(), editText.getText().toString());
        ToastUtils.show(getContext(), "Topic renamed.", Toast.LENGTH_LONG);
    }

    /**
     * Rebuilds the tiles from the database, rebinds the adapter and click listener, then restores
     * the position saved in onPause.
     */
    public void reloadGrid (){
        loadTiles();
        adapter.setTiles(tiles);
        adapter.setItemClickListener(this);
        recyclerView.getLayoutManager().scrollToPosition(listPosition);
    }

    /**
     * Protected so the swipe-to-refresh behaviour can be supplied differently; the default
     * listener wraps this fragment.
     */
    protected SwipeRefreshLayout.OnRefreshListener createRefreshListener() {
        return new RefreshListener(HomeTopicFragment.this);
    }
    final void startSync () {
        // A new SyncTask is created for each request, bound to the host activity.
        new SyncTask(getActivity()).startSync();
    }

    @Subscribe
    public void handleBusEvents(DataEvent event) {
        switch (event.getType()) {
            // Both refresh stages reload the tiles and stop the spinner.
            case DATA_REFRESH_S1_COMPLETE:
                reloadGrid();
                refreshLayout.setRefreshing(false);
                break;
            case DATA_REFRESH_S2_COMPLETE:
                reloadGrid();
                refreshLayout.setRefreshing(false);
                break;
            case DATA_REFRESH_PROGRESS:
                // Tiles are reloaded during a sync without stopping the spinner, so new counts
                // show as they arrive.
                reloadGrid();
                break;
            case DATA_REFRESH_START:
                refreshLayout.setRefreshing(true);
                Snackbar.make(getView().findViewById(R.id.root), R.string.fetching_stories, Snackbar.LENGTH_SHORT).show();
                // The same text shown in the snackbar is also passed to
                // MessageUtils.announceMessage on the root view.
                MessageUtils.announceMessage(getView().findViewById(R.id.root), getString(R.string.fetching_stories));
                break;
            case ARTICLE_SYNC_PROGRESS:
                int articlesAdded = event.getCount();
                // The added article count fills the stories_added string, e.g. 5 gives that
                // message with 5 in it.
                String message = getString(R.string.stories_added, articlesAdded);
                Snackbar.make(getView().findViewById(R.id.root), message, Snackbar.LENGTH_SHORT).show();
                break;
            case NO_NETWORK_CONNECTION:
                refreshLayout.setRefreshing(false);
                Snackbar.make(getView().findViewById(R.id.root), R.string.no_network_conn, Snackbar.LENGTH_SHORT).show();
                MessageUtils.announceMessage(getView().findViewById(R.id.root), getString(R.string.no_network_conn));
                break;
        }
    }

    @Subscribe
    public void handleTouchEvents (TouchEvent event) {
        switch (event.getType()) {
            case SCROLL_TO_TOP:
                recyclerView.smoothScrollToPosition(0);
                break;
            case REFRESH_UI:
                // Rebinds the existing list without reading the database again.
                refreshGrid();
                break;
        }
    }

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
    public void onPause() {
        super.onPause();
        // Unregistering here pairs with the registration in onResume, so no events arrive while
        // paused.
        PaperBoyContext.getEventBus().unregister(this);
        // Saved so reloadGrid in onResume returns to this spot.
        listPosition = ((GridLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
        // Clears the spinner so it is not still showing after a sync event was missed during the
        // pause.
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onResume () {
        super.onResume();
        PaperBoyContext.getEventBus().register(this);
        reloadGrid();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Can run before onViewCreated has set the grid, hence the null check.
        if (recyclerView != null) {
            outState.putInt("LIST_POSITION",
                    ((GridLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The dimension resource id is passed on, and GridItemDecoration works from it with the
        // context.
        final int spacing = R.dimen.grid_item_offset;
        final GridItemDecoration itemDecoration = new GridItemDecoration(getContext(), spacing);

        recyclerView = (RecyclerViewExtended) view.findViewById(R.id.recyclerGrid);

        // Column count comes from a string resource; a non-numeric value makes parseInt throw
        // NumberFormatException.
        final int gridNumColumn = Integer.parseInt(getString(R.string.homeGridNumColumn));

        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), gridNumColumn);
        // tiles is still null here; onResume's reloadGrid supplies the real list through setTiles.
        adapter = new TopicGridAdapter(getContext(), tiles);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setEmptyView(view.findViewById(R.id.empty_view));
        recyclerView.setAdapter(adapter);

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeToRefresh);
        refreshLayout.setOnRefreshListener(createRefreshListener());

        setHasOptionsMenu(true);

        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            Snackbar.make(view.findViewById(R.id.root), R.string.no_network_conn, Snackbar.LENGTH_SHORT).show();
            MessageUtils.announceMessage(view.findViewById(R.id.root), getString(R.string.no_network_conn));
        }

        loadingView = view.findViewById(R.id.loading);
        // Stays visible until the first loadTiles run, which happens from reloadGrid in onResume.
        loadingView.setVisibility(View.VISIBLE);
    }

}
