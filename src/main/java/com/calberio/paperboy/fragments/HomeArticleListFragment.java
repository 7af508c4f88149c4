/*
 * Displays one timeline's articles in a RecyclerView grid and handles taps, long presses, swipe
 * refresh and sync events for it. The adapter and column layout follow the layout-style
 * preference. onStart reads the Timeline from the "TIMELINE" argument and calls loadArticles,
 * which queries dataSource, builds the adapter and a fresh GridLayoutManager, and attaches the
 * scroll listeners; most later methods rely on timeline, articles and adapter having been set by
 * that call. onResume registers with the event bus and onPause unregisters, so the @Subscribe
 * handlers run only while the fragment is resumed. Taps open FullArticleActivity, and long presses
 * offer mark, save and share actions that write back through dataSource.
 */
package com.calberio.paperboy.fragments;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.calberio.paperboy.R;
import com.calberio.paperboy.adapter.BaseArticleAdapter;
import com.calberio.paperboy.adapter.ImageHeavyAdapter;
import com.calberio.paperboy.adapter.MagAdapter;
import com.calberio.paperboy.adapter.TextHeavyAdapter;
import com.calberio.paperboy.adapter.TextOnlyAdapter;
import com.calberio.paperboy.activities.FullArticleActivity;
import com.calberio.paperboy.customviews.PaperToast;
import com.calberio.paperboy.customviews.SpacingItemDecoration;
import com.calberio.paperboy.dataobjs.Timeline;
import com.calberio.paperboy.datatypes.PaperBoyContext;
import com.calberio.paperboy.datatypes.TimelineType;
import com.calberio.paperboy.listeners.OnItemClickListener;
import com.calberio.paperboy.listeners.ConfirmListener;
import com.calberio.paperboy.events.ArticleEvent;
import com.calberio.paperboy.events.MessageEvent;
import com.calberio.paperboy.logging.AppLogger;
import com.calberio.paperboy.realm.ArticleInRealm;
import com.calberio.paperboy.sync.SyncScheduler;
import com.calberio.paperboy.utils.CommonUtils;
import com.calberio.paperboy.utils.GlideHelper;
import com.calberio.paperboy.utils.GlideRequestManager;
import com.calberio.paperboy.utils.Preferences;

import io.realm.RealmResults;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Shows the articles of a timeline in a grid.
 */
public class HomeArticleListFragment extends CustomFragment implements OnItemClickListener {

    /**
     * Hosts the grid; its spinner is set from PaperBoyContext.isSyncInProgress in onResume and
     * from the refresh events in handleBusEvents.
     */
    protected SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Created once in onCreate and started after a save from the context menu when the save-sound
     * preference is on.
     */
    protected MediaPlayer mediaPlayer;
    private Preferences preferences;
    /**
     * Read from the arguments in every onStart; refreshFeed, onResume, onItemClick and the mark
     * actions all read it without a null check.
     */
    private Timeline timeline;
    private BaseArticleAdapter adapter;
    /**
     * Query result from dataSource.getArticles, also handed to the adapter, so
     * scrollToPendingArticle can treat its iteration order as adapter positions.
     */
    private RealmResults<ArticleInRealm> articles;
    private RecyclerView recyclerView;
    private GlideRequestManager imageRequests;
    private View emptyView;
    private View loadingView;
    /**
     * Highest first-visible position already marked read by the scroll listener; it only grows.
     * Starting at 0 means resting at the top never marks. Example: resting at 7 marks up to
     * article 7 and stores 7, a later rest at 4 does nothing, and a rest at 12 marks again.
     */
    private int lastMarkedPosition;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained instance survives configuration changes, so mediaPlayer, imageRequests and
        // lastMarkedPosition persist while the views are recreated.
        setRetainInstance(true);
        imageRequests = GlideHelper.with(this);
        mediaPlayer = MediaPlayer.create(getActivity(), R.raw.save_sound);
        lastMarkedPosition = 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_article_list, container, false);
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {

        // Setup swipe to refresh
        swipeRefreshLayout = rootView.findViewById(R.id.swipeToRefresh);
        // Both views are reset at the end of loadArticles: loadingView is hidden and the refresh
        // layout shown.
        loadingView = rootView.findViewById(R.id.loading);
        emptyView = rootView.findViewById(R.id.emptyView);

        SpacingItemDecoration spacing = new SpacingItemDecoration(getContext(), R.dimen.grid_item_offset);
        recyclerView = rootView.findViewById(R.id.recyclerGrid);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(spacing);
        // No layout manager is set here; setupLayoutManager installs a new GridLayoutManager on
        // each load, and onSaveInstanceState and the mark listener cast to that type.
        ViewCompat.setNestedScrollingEnabled(recyclerView, true);

        // Setup refresh listener which triggers new data loading
        swipeRefreshLayout.setOnRefreshListener(createRefreshListener());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        preferences = Preferences.getInstance();
        PaperBoyContext.getDisplayProperties(getActivity());
    }

    @Override
    public void onStart() {
        super.onStart();

        // The timeline is reread and the list rebuilt every time the fragment starts, not only on
        // first creation.
        if (getArguments() != null) {
            timeline = (Timeline) getArguments().getSerializable("TIMELINE");
            loadArticles();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (recyclerView != null) {
            // The cast assumes the GridLayoutManager installed by setupLayoutManager.
            outState.putInt("LIST_POSITION", ((GridLayoutManager) recyclerView.getLayoutManager())
                    .findFirstVisibleItemPosition());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        PaperBoyContext.getEventBus().register(this);

        // For the saved timeline the query runs again on every resume, on top of the load in
        // onStart, so the list matches the saved state as it is at resume time.
        if (timeline.getType() == TimelineType.SAVED) {
            // Reload the adapter for saved articles
            loadArticles();
        }
        // Runs after the possible reload so the pending id is searched in the current results.
        scrollToPendingArticle();
        /* Restore refresh state */
        swipeRefreshLayout.setRefreshing(PaperBoyContext.isSyncInProgress());
    }

    /**
     * Scrolls the grid to the article whose id is stored in the preferences
     * and clears that stored id.
     */
    private void scrollToPendingArticle() {
        // Rebinds the visible cards first; this is skipped when there is no adapter yet or the
        // timeline is empty.
        if (adapter != null && articles.size() != 0) {
            adapter.notifyDataSetChanged();
        }
        // The pending article id is kept in preferences under data_article_id; an empty value
        // means nothing is pending.
        String id = preferences.getString(R.string.data_article_id, "");
        if (!TextUtils.isEmpty(id)) {
            // Counts positions in the order of articles, which is also the adapter's order.
            // Example: if the id matches the third article, position is 2 and the grid scrolls to
            // 2. The stored id is cleared only when a match is found, so an id not found here
            // stays pending for a later resume.
            int position = 0;
            for (ArticleInRealm article : articles) {
                if (article.getArticleId().equals(id)) {
                    preferences.putString(R.string.data_article_id, "");
                    final int finalPosition = position;
                    // Scroll once the pending layout pass is done
                    recyclerView.post(() -> scrollToPosition(finalPosition));
                    break;
                }
                position++;
            }
        }
    }

    private void scrollToPosition(int position) {
        // Jumps without animation, unlike the smooth scroll used for SCROLL_TO_TOP.
        recyclerView.getLayoutManager().scrollToPosition(position);
    }


    @Override
    public void onPause() {
        super.onPause();
        PaperBoyContext.getEventBus().unregister(this);
    }

    @Override
    public void onDestroy() {
        // Scroll listeners are removed and dataSource closed before super.onDestroy.
        if (recyclerView != null) {
            recyclerView.clearOnScrollListeners();
        }
        if (dataSource != null) {
            dataSource.close();
        }
        super.onDestroy();
    }


    /**
     * Passes the tags of the clicked card's date and source views to the data source.
     */
    private void updateReadStats(final View v) {
        try {
            // The tags of the card's pubDate and source views are read as ids, and each gets 0.5
            // added through addLearningPriority. A missing view or a non-String tag throws and
            // skips the remaining steps, so a failure on the second tag leaves the first increment
            // in place.
            String subscriptionId = (String) v.findViewById(R.id.pubDate).getTag();
            dataSource.addLearningPriority(subscriptionId, 0.5f);
            String categoryId = (String) v.findViewById(R.id.source).getTag();
            dataSource.addLearningPriority(categoryId, 0.5f);
        } catch (Exception e) {
            // Missing tags are ignored
        }
    }

    protected SwipeRefreshLayout.OnRefreshListener createRefreshListener() {
        return () -> refreshFeed();
    }

    private void refreshFeed() {
        SyncScheduler syncScheduler = new SyncScheduler(getActivity());
        // The id "%" requests a full refresh; any other id syncs only that stream.
        if (timeline.getId().equals("%")) {
            syncScheduler.requestFullRefresh();
        } else {
            syncScheduler.requestStreamSync(timeline.getId());
        }
    }

    private RecyclerView.OnScrollListener createScrollMarkListener() {
        return new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Acts only when scrolling comes to rest and the mark-on-scroll preference is on;
                // the preference defaults to off.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && preferences.getBoolean(R.string
                        .pref_mark_on_scroll, false)) {
                    GridLayoutManager layoutManager = (GridLayoutManager) recyclerView
                            .getLayoutManager();
                    int pos = layoutManager.findFirstVisibleItemPosition();
                    // No visible item
                    if (pos < 0) {
                        return;
                    }
                    // When the last visible position equals the item count, it replaces pos. An
                    // index that yields no article is stopped by the null check below.
                    if (layoutManager.findLastVisibleItemPosition() == adapter.getItemCount()) {
                        pos = layoutManager.findLastVisibleItemPosition();
                    }
                    ArticleInRealm article = adapter.getItem(pos);
                    if (article == null) {
                        return;
                    }
                    if (lastMarkedPosition < pos) {
                        // Mode 0 is the same mode the "mark above" context action uses.
                        dataSource.markUpToArticle(article.getArticleId(), timeline, 0);
                        lastMarkedPosition = pos;
                    }
                }
            }
        };
    }

    /**
     * Loads the articles of the timeline and sets up the adapter for the chosen layout style.
     */
    private void loadArticles() {

        articles = dataSource.getArticles(timeline);

        // The default style is "PIC". "MAG" doubles the span count, for example 2 columns become 4
        // spans. Any unknown value falls through to TextOnlyAdapter, which is the only adapter
        // built without imageRequests.
        String layout = preferences.getString(R.string.pref_layout_style, "PIC");
        // The articleGridNumColumn string resource must parse as an integer, or parseInt throws.
        int spanCount = Integer.parseInt(getString(R.string.articleGridNumColumn));
        if (layout.equalsIgnoreCase("MAG")) {
            adapter = new MagAdapter(getContext(), articles, imageRequests, dataSource);
            spanCount *= 2;
        } else if (layout.equalsIgnoreCase("PIC")) {
            adapter = new ImageHeavyAdapter(getContext(), articles, imageRequests, dataSource);
        } else if (layout.equalsIgnoreCase("TXT")) {
            adapter = new TextHeavyAdapter(getContext(), articles, imageRequests, dataSource);
        } else {
            adapter = new TextOnlyAdapter(getContext(), articles, dataSource);
        }

        // Routes card taps and long presses to onItemClick and onItemLongClick here.
        adapter.setClickListener(this);

        setupLayoutManager(spanCount);
        recyclerView.setAdapter(adapter);
        // The listeners of an earlier load go, so each runs once.
        recyclerView.clearOnScrollListeners();
        recyclerView.addOnScrollListener(createScrollStateListener());
        // The empty view is shown while the timeline has no articles and hidden again once a load
        // finds some.
        if (articles.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            // The button is looked up in the hosting activity's layout by the id fab.
            FloatingActionButton fab = getActivity().findViewById(R.id.fab);
            fab.hide();
        } else {
            emptyView.setVisibility(View.GONE);
        }

        // Added after the state listener, so each load leaves exactly these two listeners
        // attached.
        recyclerView.addOnScrollListener(createScrollMarkListener());
        loadingView.setVisibility(View.GONE);
        swipeRefreshLayout.setVisibility(View.VISIBLE);
    }

    /**
     * For the magazine style every fifth item spans two columns.
     */
    private void setupLayoutManager(int spanCount) {
        // spanCount already includes the doubling for the magazine style.
        final GridLayoutManager manager = new GridLayoutManager(getActivity(), spanCount);

        // The preference is read again here rather than passed in, so both reads must agree for
        // the span sizes to fit the doubled span count.
        final String layoutStyle = preferences.getString(R.string.pref_layout_style, "PIC");
        if (layoutStyle.equalsIgnoreCase("MAG")) {
            manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // With 4 spans, positions 0, 5 and 10 take 2 spans and all others take 1;
                    // position 0 counts because 0 % 5 is 0.
                    if (position % 5 != 0) {
                        return 1;
                    }
                    return 2;
                }
            });
        }
        recyclerView.setLayoutManager(manager);
    }

    @Override
    public void markAllAsRead() {
        // Before the first load there is nothing to mark, so no dialog is shown.
        if (articles == null) {
            return;
        }
        // Marking happens only in onConfirm; cancelling leaves every article unchanged.
        ConfirmDialogFragment fragment = new ConfirmDialogFragment();
        fragment.setDetails(getString(R.string.mark_as_read), getString(R.string.mark_as_read_desc),
                new ConfirmListener() {

                    @Override
                    public void onConfirm() {
                        Snackbar.make(getView().findViewById(R.id.root), R.string.mark_all_as_read,
                                Snackbar.LENGTH_SHORT).show();
                        CommonUtils.announceForAccessibility(getView().findViewById(R.id.root),
                                getString(R.string.mark_all_as_read));
                        // Marks by the timeline id, the same id refreshFeed syncs.
                        dataSource.markCategoryRead(timeline.getId());
                    }

                    @Override
                    public void onCancel() {

                    }
                });
        fragment.show(getActivity().getSupportFragmentManager(), "dialog_tag");
    }

    /**
     * Pauses image requests while scrolling and resumes them when the list is idle.
     */
    private RecyclerView.OnScrollListener createScrollStateListener() {
        return new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Image loading is paused during any drag or fling and resumed once the list
                // rests, through GlideHelper.with rather than the imageRequests field.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    GlideHelper.with(HomeArticleListFragment.this).resumeRequests();
                } else {
                    GlideHelper.with(HomeArticleListFragment.this).pauseRequests();
                }
            }
        };
    }

    /**
     * Without a threadMode, EventBus delivers on the posting thread, while handleBusEvents asks
     * for the main thread.
     */
    @Subscribe
    public void handleTouchEvents(MessageEvent event) {
        switch (event.getType()) {
            case SCROLL_TO_TOP:
                AppLogger.logDebug("SCROLL EVENT CAPTURED");
                recyclerView.smoothScrollToPosition(0);
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleBusEvents(ArticleEvent event) {
        switch (event.getType()) {
            case DATA_REFRESH_START:
                swipeRefreshLayout.setRefreshing(true);
                break;
            case DATA_REFRESH_S1_COMPLETE:
                swipeRefreshLayout.setRefreshing(false);
                // The event's position field carries the number of new articles. Example: 3 shows
                // found_stories with "3" and reloads; 0 only stops the spinner.
                int articlesAdded = event.getPosition();
                if (articlesAdded != 0 && getView() != null) {
                    Snackbar.make(getView(), getString(R.string.found_stories, "" + articlesAdded),
                            Snackbar.LENGTH_LONG).show();
                    loadArticles();
                }
                break;
            case DATA_REFRESH_S2_COMPLETE:
                swipeRefreshLayout.setRefreshing(false);
                // Reloads only when the second stage reports a nonzero value and the view still
                // exists.
                if (event.getPosition() != 0 && getView() != null) {
                    Snackbar.make(getView(), R.string.refreshing_list, Snackbar.LENGTH_LONG).show();
                    CommonUtils.announceForAccessibility(getView(), getString(R.string
                            .refreshing_list));
                    loadArticles();
                }
                break;
            case ARTICLE_SYNC_PROGRESS:
                // Shows the count as a message without reloading the list.
                String msg = getString(R.string.stories_added, event.getPosition());
                if (getView() != null) {
                    Snackbar.make(getView(), msg, Snackbar.LENGTH_LONG).show();
                }
                break;
            case NO_NETWORK_CONNECTION:
                // Stops the spinner even when no view exists to show the message.
                swipeRefreshLayout.setRefreshing(false);
                if (getView() != null) {
                    Snackbar.make(getView(), R.string.no_network_conn, Snackbar.LENGTH_SHORT)
                            .show();
                    CommonUtils.announceForAccessibility(getView(), getString(R.string
                            .no_network_conn));
                }
                break;
        }
    }

    @Override
    public void onItemClick(View v, int position) {
        updateReadStats(v);

        // The headline view's tag carries the article id that FullArticleActivity receives as
        // "article_id".
        String id = (String) v.findViewById(R.id.headline).getTag();

        // Go to Full Article Page
        Bundle bundle = new Bundle();//create bundle instance
        bundle.putString("article_id", id);
        bundle.putSerializable("TIMELINE", timeline);
        // Forwards the hosting activity's SEARCH_QUERY extra. The empty string is used only when
        // there is no intent; a missing extra still yields null from getStringExtra.
        bundle.putString("SEARCH_QUERY", getActivity().getIntent() != null ? getActivity()
                .getIntent().getStringExtra("SEARCH_QUERY") : "");
        Intent intent = new Intent(getActivity(), FullArticleActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public boolean onItemLongClick(View v, final int position) {
        // The article is fetched at long-press time and captured for the menu callback.
        final ArticleInRealm article = adapter.getItem(position);

        PopupMenu popup = new PopupMenu(getActivity(), v.findViewById(R.id.headline));
        popup.getMenuInflater().inflate(R.menu.home_list_context_menu, popup.getMenu());
        popup.setOnMenuItemClickListener(item -> onContextMenuItemClick(article, item));
        popup.show();
        return true;
    }

    private boolean onContextMenuItemClick(ArticleInRealm article, MenuItem item) {
        switch (item.getItemId()) {
            // Mode 0 marks from the top down to this article, and mode 1 marks from this article
            // down; the scroll listener uses mode 0.
            case R.id.action_mark_above:
                dataSource.markUpToArticle(article.getArticleId(), timeline, 0);
                break;
            case R.id.action_mark_below:
                dataSource.markUpToArticle(article.getArticleId(), timeline, 1);
                break;
            case R.id.action_save:
                toggleSaved(article);
                // The save sound defaults to on and plays after toggleSaved whichever path that
                // method took.
                if (Preferences.getInstance().getBoolean(R.string.pref_save_sound, true)) {
                    mediaPlayer.start();
                }
                break;
            case R.id.action_share:
                CommonUtils.shareArticle(getContext(), article);
                break;
        }
        return true;
    }

    protected void toggleSaved(ArticleInRealm articleData) {
        // Save to the third party read-it-later app when chosen
        if (Preferences.getInstance().getString(R.string.pref_save_to, "POCKET").equals("POCKET")) {
            if (CommonUtils.shareToReadItLater(getActivity(), articleData)) {
                return;
            }
            PaperToast.showTextToast(getActivity(), getActivity()
                    .getString(R.string.pocket_app_not_found), Toast.LENGTH_SHORT);
        }
        // Toggle and refresh the view
        if (!articleData.isSaved()) {
            dataSource.setArticleUnread(articleData.getArticleId(), false);
            dataSource.setArticleSaved(articleData.getArticleId(),
                    true);
        } else {
            dataSource.setArticleSaved(articleData.getArticleId(),
                    false);
        }
        // Refresh the view to reflect changes
        adapter.notifyDataSetChanged();
    }
}
