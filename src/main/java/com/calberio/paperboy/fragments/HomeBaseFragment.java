/*
 * Base fragment for a home-screen grid. onCreate takes the column count from a string resource and
 * the column width from the screen width. onViewCreated applies both to the GridView, pauses image
 * loading while scrolling, and wires long-press menus and pull-to-refresh. A pull starts a full
 * sync, and the sync's bus events drive the refresh indicator, the snackbars and calls to
 * refreshData. Subclasses supply the item click listener and refreshData.
 */
package com.calberio.paperboy.fragments;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.calberio.paperboy.R;
import com.calberio.paperboy.adapters.HomeFeedGridAdapter;
import com.calberio.paperboy.dataobjs.holder.HomeGridViewHolder;
import com.calberio.paperboy.datatypes.PaperBoyContext;
import com.calberio.paperboy.eventbus.BusSyncEvent;
import com.calberio.paperboy.sync.SyncManager;
import com.calberio.paperboy.utils.CommonUtils;
import com.calberio.paperboy.utils.ImageUtils;
import com.calberio.paperboy.utils.NetworkUtils;
import com.calberio.paperboy.utils.SharedPreferenceUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import de.halfbit.tinybus.Subscribe;

public abstract class HomeBaseFragment extends CustomFragment {

    protected GridView gridview;
    protected HomeFeedGridAdapter adapter;
    protected ImageLoader imageLoader;
    protected View root;
    private final String requestTag = "HOME_BASE_FRAG";
    protected SharedPreferenceUtils spUtils;
    protected SwipeRefreshLayout swipeToRefresh;
    /**
     * Not assigned in this class, so it stays 0 unless other code sets it; onViewCreated selects
     * this position last.
     */
    protected int currentPosition;
    protected int adjustedGridItemWidth;
    protected int numColumns;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before onViewCreated, because calculateColumnWidth also sets numColumns, which
        // onViewCreated reads; e.g. 1080 px wide with 3 columns gives 360 px per column.
        adjustedGridItemWidth = calculateColumnWidth(this.getResources().getDisplayMetrics().widthPixels);
        imageLoader = new ImageUtils().getImgLoader();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home_grid, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        spUtils = SharedPreferenceUtils.getInstance();

        gridview = (GridView) view.findViewById(R.id.channelGrid);
        // showArticles is called once here, so a subclass's listener is fixed for the life of this
        // view.
        gridview.setOnItemClickListener(showArticles());

        gridview.setColumnWidth(adjustedGridItemWidth);
        // NO_STRETCH keeps the computed width, so pixels lost to integer division stay unused;
        // e.g. 1081 px over 3 columns leaves 1 px.
        gridview.setStretchMode(GridView.NO_STRETCH);
        gridview.setNumColumns(numColumns);
        // The two true flags pause image loading both while the finger scrolls and during a fling.
        gridview.setOnScrollListener(new PauseOnScrollListener(imageLoader, true, true));
        ViewCompat.setNestedScrollingEnabled(gridview, true);

        swipeToRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipeToRefresh);
        swipeToRefresh.setOnRefreshListener(getSwipeRefreshListener());
        root = view;

        // Long-pressing a grid item now calls onCreateContextMenu below.
        registerForContextMenu(gridview);
        setHasOptionsMenu(true);

        // Offline only shows a message; the grid is still set up and no sync is blocked.
        if (!NetworkUtils.isConnectedToNetwork(getActivity())) {
            Snackbar.make(view.findViewById(R.id.root), R.string.no_network_conn, Snackbar.LENGTH_SHORT).show();
        }
        gridview.setSelection(currentPosition);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        CommonUtils.vibrate(getActivity(), 100);
        AdapterView.AdapterContextMenuInfo adapterContextMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // Each grid item view must carry a HomeGridViewHolder as its tag; the menu header shows
        // the name of that holder's data.
        HomeGridViewHolder selectedView = (HomeGridViewHolder) adapterContextMenuInfo.targetView.getTag();
        menu.setHeaderTitle(selectedView.data.getName());
    }

    private int calculateColumnWidth(int screenWidth) {
        // The resource must parse as a positive integer: text that is not a number throws
        // NumberFormatException, and 0 makes the division below throw ArithmeticException.
        numColumns = Integer.parseInt(getString(R.string.homeGridNumColumn));
        return screenWidth / numColumns;
    }


    /**
     * A pull forces a full sync. The indicator is then driven by the DATA_REFRESH_* bus events,
     * and NO_NETWORK_CONNECTION stops it.
     */
    protected SwipeRefreshLayout.OnRefreshListener getSwipeRefreshListener() {
        return new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                SyncManager manager = new SyncManager(getActivity());
                // A new SyncManager is built for each pull; the indicator then follows the bus
                // events handled below.
                manager.forceFullSyncNow();
            }
        };
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the indicator whatever the sync state; only a later DATA_REFRESH_START shows it
        // again.
        swipeToRefresh.setRefreshing(false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops any queued requests in the shared Volley queue that carry this fragment's tag.
        PaperBoyContext.getVolleyRequestQ().cancelAll(requestTag);
    }

    @Subscribe
    public void handleBusEvents(BusSyncEvent event) {
        switch (event.getEventType()) {
            case DATA_REFRESH_START:
                swipeToRefresh.setRefreshing(true);
                Snackbar.make(getView().findViewById(R.id.root), "Fetching more stories...", Snackbar.LENGTH_SHORT).show();
                break;
            // Of the refresh events, only stage-one completion stops the indicator. Stage-two
            // completion and progress events only reload the data.
            case DATA_REFRESH_S1_COMPLETE:
                refreshData();
                swipeToRefresh.setRefreshing(false);
                break;
            case DATA_REFRESH_S2_COMPLETE:
                refreshData();
                break;
            case DATA_REFRESH_PROGRESS:
                refreshData();
                break;
            case ARTICLE_SYNC_PROGRESS:
                // A count of 5 gives "5 stories added."
                String msg = event.getCount() + " stories added.";
                Snackbar.make(getView().findViewById(R.id.root), msg, Snackbar.LENGTH_SHORT).show();
                break;
            case NO_NETWORK_CONNECTION:
                swipeToRefresh.setRefreshing(false);
                Snackbar.make(getView().findViewById(R.id.root), R.string.no_network_conn, Snackbar.LENGTH_SHORT).show();
                break;
        }
    }

    protected abstract AdapterView.OnItemClickListener showArticles();

    /**
     * Called on both stage completions and on each progress event, so it may run many times during
     * one sync.
     */
    public abstract void refreshData();

}
