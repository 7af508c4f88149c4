/*
 * Shows the articles of one timeline, taken from the "TIMELINE" argument, in a RecyclerView grid
 * whose adapter and layout manager are picked by the stored layout-style preference.
 * onActivityCreated must set prefs before onStart runs setupList, which loads articles from the
 * inherited dataSource and rebuilds the adapter, swipe helper, layout manager and scroll
 * listeners; each layout change from the options menu runs setupList again. Between onResume and
 * onPause the fragment is on the event bus, so sync progress and scroll-to-top messages reach it
 * only while resumed. Taps open the full article, and long presses open a context menu to share,
 * save or mark articles read.
 */
package com.calberio.paperboy.fragments;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.calberio.paperboy.R;
import com.calberio.paperboy.activities.FullArticleActivity;
import com.calberio.paperboy.adapter.ArticleGridAdapter;
import com.calberio.paperboy.adapter.BaseArticleAdapter;
import com.calberio.paperboy.adapter.ImageHeavyAdapter;
import com.calberio.paperboy.adapter.MagAdapter;
import com.calberio.paperboy.adapter.TextHeavyAdapter;
import com.calberio.paperboy.adapter.TextOnlyAdapter;
import com.calberio.paperboy.customviews.PaperToast;
import com.calberio.paperboy.customviews.SpacingItemDecoration;
import com.calberio.paperboy.customviews.SwipeMarkReadCallback;
import com.calberio.paperboy.dataobjs.Timeline;
import com.calberio.paperboy.dataobjs.UserProfile;
import com.calberio.paperboy.dataobjs.server.FeedMetaData;
import com.calberio.paperboy.datatypes.PaperBoyContext;
import com.calberio.paperboy.events.ArticleEvent;
import com.calberio.paperboy.events.MessageEvent;
import com.calberio.paperboy.listeners.ConfirmListener;
import com.calberio.paperboy.listeners.OnItemClickListener;
import com.calberio.paperboy.realm.ArticleInRealm;
import com.calberio.paperboy.realm.SettingsOverrideInRealm;
import com.calberio.paperboy.sync.SyncScheduler;
import com.calberio.paperboy.utils.CommonUtils;
import com.calberio.paperboy.utils.GlideHelper;
import com.calberio.paperboy.utils.GlideRequestManager;
import com.calberio.paperboy.utils.Preferences;

import io.realm.RealmResults;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.HashMap;

/**
 * Fragment containing the grid of articles
 */
public class ArticleListFragment extends CustomFragment implements OnItemClickListener {

    /**
     * Created once in onCreate and played after the save context action when pref_save_sound is
     * on, which it is by default.
     */
    protected MediaPlayer saveSound;
    /**
     * Given to every adapter except TextOnlyAdapter, which shows no pictures.
     */
    protected GlideRequestManager imageRequests;
    private BaseArticleAdapter adapter;

    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Read again from the arguments on every onStart. While it is null no articles are loaded,
     * refresh only stops the spinner and the image prompt is skipped.
     */
    private Timeline timeline;

    private View loadingView;
    private View emptyView;
    private View rootView;
    /**
     * Fetched for the current timeline in onResume; applyImageOverride needs its id.
     */
    private SettingsOverrideInRealm settingsOverride;

    private Preferences prefs;

    /**
     * Realm results for the timeline, shared with the adapter. They stay null until setupList runs
     * with a timeline.
     */
    private RealmResults<ArticleInRealm> articles;
    private HashMap<String, FeedMetaData> feedMetaData;

    /**
     * Highest position marked read by scrolling. It only grows, so scrolling back up never marks
     * again.
     */
    private int lastMarkedPosition;
    private RecyclerView recyclerView;
    /**
     * Kept so that the next setupList can detach it before it attaches a new one.
     */
    private ItemTouchHelper itemTouchHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance is not created again on a configuration change, so the sound, the
        // image request manager and lastMarkedPosition carry over.
        setRetainInstance(true);
        this.articles = null;
        setHasOptionsMenu(true);

        this.saveSound = MediaPlayer.create(getActivity(), R.raw.save_sound);

        this.imageRequests = GlideHelper.with(this);
        this.lastMarkedPosition = 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_article_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        this.recyclerView = view.findViewById(R.id.recyclerGrid);
        this.rootView = view.findViewById(R.id.root);
        this.swipeRefreshLayout = view.findViewById(R.id.swipeToRefresh);
        this.loadingView = view.findViewById(R.id.loading);
        this.emptyView = view.findViewById(R.id.emptyView);

        SpacingItemDecoration decoration = new SpacingItemDecoration(getContext(), R.dimen.article_grid_item_offset);

        this.recyclerView = view.findViewById(R.id.recyclerGrid);
        this.recyclerView.setItemAnimator(new DefaultItemAnimator());
        this.recyclerView.addItemDecoration(decoration);

        // Lets the grid pass its scrolling on to nested-scrolling parents in the layout.
        ViewCompat.setNestedScrollingEnabled(this.recyclerView, true);

        // A swipe-down on the list goes to refresh, which picks the sync to run.
        this.swipeRefreshLayout.setOnRefreshListener(createRefreshListener());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must be set before onStart, because setupList and the menu callbacks read the layout
        // style from it.
        this.prefs = Preferences.getInstance();

        PaperBoyContext.getDisplayProperties(getActivity());
    }

    @Override
    public void onStart() {
        super.onStart();

        // With no arguments setupList never runs, so the loading view stays up and articles stays
        // null. Because onStart runs on every return to the fragment, the list is rebuilt each
        // time.
        if (getArguments() != null) {
            this.timeline = (Timeline) getArguments().get("TIMELINE");
            setupList();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The cast holds because setupLayoutManager only ever installs a GridLayoutManager.
        outState.putInt("LIST_POSITION", ((GridLayoutManager) this.recyclerView.getLayoutManager()).findFirstVisibleItemPosition());

    }

    @Override
    public void onResume() {
        super.onResume();

        // Registered only while resumed; onPause undoes this, so no event arrives while the
        // fragment is in the background.
        PaperBoyContext.getEventBus().register(this);

        // onStart has already run setupList by this point, so the articles can be searched for the
        // saved id.
        scrollToSavedArticle();

        if (this.timeline != null) {
            this.settingsOverride = dataSource.getSettingsOverride(this.timeline.getId());
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        PaperBoyContext.getEventBus().unregister(this);
    }

    @Override
    public void onDestroy() {
        if (this.recyclerView != null) {
            this.recyclerView.clearOnScrollListeners();
        }

        // Closed before super.onDestroy, so dataSource must not be used after this.
        dataSource.close();

        super.onDestroy();
    }

    /**
     * Rebuilds the whole list from the stored data and the current layout style. It runs from
     * onStart and after every layout choice in the menu, so it must stand repeated calls.
     */
    private void setupList() {
        this.feedMetaData = dataSource.getFeedMetaDataMap();

        if (this.timeline != null) {
            this.articles = dataSource.getArticles(this.timeline);
        }

        // Read from a string resource, so the column count can differ by device configuration.
        int numColumns = Integer.parseInt(getString(R.string.articleGridNumColumn));
        // The match ignores case. "TXT_ONLY", written by the minimal menu entry, and any other
        // unknown style fall to TextOnlyAdapter in the last branch.
        String layout = this.prefs.getString(R.string.pref_layout_style, "PIC");

        if (layout.equalsIgnoreCase("MAG")) {
            this.adapter = new MagAdapter(getContext(), this.articles, this.imageRequests, dataSource);
            numColumns *= 2;
        } else if (layout.equalsIgnoreCase("PIC")) {
            this.adapter = new ImageHeavyAdapter(getContext(), this.articles, this.imageRequests, dataSource);
        } else if (layout.equalsIgnoreCase("TXT")) {
            this.adapter = new TextHeavyAdapter(getContext(), this.articles, this.imageRequests, dataSource);
        } else if (layout.equalsIgnoreCase("PIC_ONLY")) {
            this.adapter = new ArticleGridAdapter(getContext(), this.articles, this.imageRequests, dataSource);
        } else {
            this.adapter = new TextOnlyAdapter(getContext(), this.articles, dataSource);
        }

        this.adapter.setClickListener(this);

        // Swipe-to-mark is built on the adapter just made, so each rebuild needs a new callback.
        SwipeMarkReadCallback swipeCallback = new SwipeMarkReadCallback(this.adapter, getContext());
        // The helper of an earlier build is taken off, so swipes reach the current adapter alone.
        if (this.itemTouchHelper != null) this.itemTouchHelper.attachToRecyclerView(null);
        this.itemTouchHelper = new ItemTouchHelper(swipeCallback);
        this.itemTouchHelper.attachToRecyclerView(recyclerView);

        // The layout manager is installed before the adapter is set, so the first layout pass uses
        // the new spans.
        setupLayoutManager(numColumns);

        this.recyclerView.setAdapter(this.adapter);
        // The listeners of an earlier build go, so each runs once.
        this.recyclerView.clearOnScrollListeners();
        this.recyclerView.addOnScrollListener(createImageScrollListener());
        // The mark-on-scroll listener is only added when articles exist. A list that starts empty
        // gets none until setupList runs again, even if a sync fills it.
        if (this.articles == null || this.articles.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
            this.recyclerView.addOnScrollListener(createMarkOnScrollListener());
        }


        // The loading view goes away only once the list is built. Without arguments this never
        // happens.
        this.loadingView.setVisibility(View.GONE);
        this.swipeRefreshLayout.setVisibility(View.VISIBLE);

        // Needs an attached view; without a timeline nothing is offered.
        showImageOverridePrompt();
    }

    private RecyclerView.OnScrollListener createImageScrollListener() {
        return new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // image requests only run while the list is idle
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    GlideHelper.with(ArticleListFragment.this).resumeRequests();
                } else {
                    GlideHelper.with(ArticleListFragment.this).pauseRequests();
                }

            }
        };
    }

    /**
     * MAG and PIC_ONLY take their span count from the spanSize resource and cycle through the
     * listSpanSeq array for the width of each item. With a 3-entry sequence, position 4 uses entry
     * 4 % 3 = 1. Other styles use numColumns equal columns, one span per item.
     */
    private void setupLayoutManager(int numColumns) {
        String layout = this.prefs.getString(R.string.pref_layout_style, "PIC");

        GridLayoutManager layoutManager;

        if (layout.equalsIgnoreCase("MAG") || layout.equalsIgnoreCase("PIC_ONLY")) {
            final String[] spanSequence = getResources().getStringArray(R.array.listSpanSeq);
            int spanSize = Integer.parseInt(getString(R.string.spanSize));

            layoutManager = new GridLayoutManager(getActivity(), spanSize);
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return Integer.parseInt(spanSequence[position % spanSequence.length]);
                }
            });
        } else {
            layoutManager = new GridLayoutManager(getActivity(), numColumns);
        }

        this.recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * Protected, so a subclass can swap the swipe-to-refresh behaviour.
     */
    protected SwipeRefreshLayout.OnRefreshListener createRefreshListener() {
        return () -> refresh();
    }

    /**
     * Cases go by the ordinal of the timeline type enum, so reordering its constants changes which
     * sync runs. Any other ordinal, or no timeline, syncs nothing, so the refresh spinner is
     * stopped here.
     */
    private void refresh() {
        SyncScheduler scheduler = new SyncScheduler(getActivity());

        // what gets synced depends on the kind of timeline shown
        switch (this.timeline == null ? -1 : this.timeline.getType().ordinal()) {
            // Ordinals 7 and 4 both request a full refresh. The spinner then stays on until
            // handleSyncEvents gets a completion or no-network event.
            case 7:
                scheduler.requestFullRefresh();
                break;
            case 4:
                scheduler.requestFullRefresh();
                break;
            // Ordinal 1 syncs only this timeline's stream, keyed by its id.
            case 1:
                scheduler.requestStreamSync(this.timeline.getId());
                break;
            default:
                this.swipeRefreshLayout.setRefreshing(false);
                break;
        }

    }

    /**
     * An article id stored under data_article_id is scrolled to once. The preference is cleared
     * only when the id is found in the current results, so an id not in this list is kept for
     * later.
     */
    private void scrollToSavedArticle() {
        String scrollToArticleId = prefs.getString(R.string.data_article_id, "");

        if (!TextUtils.isEmpty(scrollToArticleId)) {
            // Counts the index within articles, the same results the adapter was built on, so it
            // matches the adapter position.
            int position = 0;
            for (ArticleInRealm article : this.articles) {
                if (article.getArticleId().equals(scrollToArticleId)) {
                    final int finalPosition = position;
                    prefs.setString(R.string.data_article_id, "");
                    // Posted so the scroll runs after the list's pending layout pass.
                    this.recyclerView.post(() -> scrollToArticle(finalPosition));
                    break;
                }
                position++;
            }
        }
    }

    /**
     * Offset 0 puts the article's top edge at the top of the grid.
     */
    private void scrollToArticle(int position) {
        ((GridLayoutManager) this.recyclerView.getLayoutManager()).scrollToPositionWithOffset(position, 0);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The icon follows the same style strings as setupList. Unknown styles get the minimal
        // icon, to match the TextOnlyAdapter fallback.
        String layout = this.prefs.getString(R.string.pref_layout_style, "PIC");

        MenuItem layoutItem = menu.findItem(R.id.layout);

        if (layout.equalsIgnoreCase("MAG")) {
            layoutItem.setIcon(R.drawable.ab_layout_magazine);
        } else if (layout.equalsIgnoreCase("TXT")) {
            layoutItem.setIcon(R.drawable.ab_layout_compact);
        } else if (layout.equalsIgnoreCase("PIC")) {
            layoutItem.setIcon(R.drawable.ab_layout_cards);
        } else if (layout.equalsIgnoreCase("PIC_ONLY")) {
            layoutItem.setIcon(R.drawable.ab_layout_picture);
        } else {
            layoutItem.setIcon(R.drawable.ab_layout_minimal);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each layout entry stores its style and rebuilds the list right away. The magazine entry
        // does so only after checkPremium passes.
        switch (item.getItemId()) {
            case R.id.layout_card:
                this.prefs.setString(R.string.pref_layout_style, "PIC");
                setupList();
                break;
            case R.id.layout_compact:
                this.prefs.setString(R.string.pref_layout_style, "TXT");
                setupList();
                break;
            case R.id.layout_minimal:
                this.prefs.setString(R.string.pref_layout_style, "TXT_ONLY");
                setupList();
                break;
            case R.id.layout_picture:
                this.prefs.setString(R.string.pref_layout_style, "PIC_ONLY");
                setupList();
                break;
            case R.id.layout_magazine:

                if (checkPremium()) {
                    this.prefs.setString(R.string.pref_layout_style, "MAG");
                    setupList();
                }
                break;
        }
        // Runs for every item, so onCreateOptionsMenu sets the layout icon again to the style now
        // stored.
        getActivity().invalidateOptionsMenu();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(View v, int position) {
        // Read stats are counted before the headline check, so a click on an item with no headline
        // still adds priority.
        updateReadStats(v);

        final TextView headlineView = v.findViewById(R.id.headline);

        if (headlineView == null) {
            return;
        }

        // The headline view's tag carries the article id that the full-article screen opens.
        final String articleId = (String) headlineView.getTag();

        Bundle bundle = new Bundle();
        bundle.putString("article_id", articleId);
        bundle.putSerializable("TIMELINE", this.timeline);
        // Passes on the hosting activity's search query, which is null when that intent has none.
        bundle.putString("SEARCH_QUERY", getActivity().getIntent().getStringExtra("SEARCH_QUERY"));

        Intent intent = new Intent(getActivity(), FullArticleActivity.class);
        intent.putExtras(bundle);

        startActivity(intent);
    }

    @Override
    public boolean onItemLongClick(View v, int position) {
        // The article is read at press time, so the menu acts on it even if the list changes
        // before an option is picked.
        final ArticleInRealm article = this.adapter.getItem(position);

        final PopupMenu popup = new PopupMenu(getActivity(), v.findViewById(R.id.headline));
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.article_list_context_menu, popup.getMenu());

        popup.setOnMenuItemClickListener(item -> onContextItemClick(article, item));

        popup.show();
        // The long press is handled, so the row's click does not follow on release.
        return true;
    }

    /**
     * Every branch, unknown items included, returns true, so the popup always counts the click as
     * handled.
     */
    private boolean onContextItemClick(ArticleInRealm article, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_share:
                CommonUtils.shareArticle(getContext(), article);
                return true;
            case R.id.action_save:
                saveArticle(article);
                // The sound plays after both saving and unsaving.
                if (Preferences.getInstance().getBoolean(R.string.pref_save_sound, true)) this.saveSound.start();
                return true;
            case R.id.action_mark_above:
                dataSource.markUpToArticle(article.getArticleId(), this.timeline, 0);
                return true;
            case R.id.action_mark_below:
                dataSource.markUpToArticle(article.getArticleId(), this.timeline, 1);
                return true;
            default:
                return true;
        }
    }

    /**
     * When the save target is "POCKET", the default, the article is handed to the read-it-later
     * app. If the handoff succeeds the method returns with no local change; if it fails, a toast
     * is shown and the local toggle below runs as well. Any other target only toggles locally.
     * Saving also marks the article read, while unsaving leaves the read state alone.
     */
    protected void saveArticle(final ArticleInRealm article) {
        if (Preferences.getInstance().getString(R.string.pref_save_to, "POCKET").equals("POCKET")) {
            if (CommonUtils.shareToReadItLater(getActivity(), article)) return;

            PaperToast.showTextToast(getActivity(), getActivity().getString(R.string.pocket_app_not_found), Toast.LENGTH_SHORT);
        }

        if (!article.isSaved()) {
            dataSource.setArticleUnread(article.getArticleId(), false);
            dataSource.setArticleSaved(article.getArticleId(), true);
        } else {
            dataSource.setArticleSaved(article.getArticleId(), false);
        }

        // Redraws every row so that the saved and read marks change at once.
        this.adapter.notifyDataSetChanged();
    }

    /**
     * The pubDate and source views' tags carry a subscription id and a category id, and each gets
     * 0.5 added to its learning priority. If the pubDate view is missing, the exception skips the
     * category update too.
     */
    private void updateReadStats(View v) {
        try {
            String subscriptionId = (String) v.findViewById(R.id.pubDate).getTag();
            dataSource.addLearningPriority(subscriptionId, 0.5f);

            String categoryId = (String) v.findViewById(R.id.source).getTag();
            dataSource.addLearningPriority(categoryId, 0.5f);
        } catch (NullPointerException e1) {
            // items without these views are skipped
        }
    }

    /**
     * When scrolling stops and pref_mark_on_scroll is on (it is off by default), every article up
     * to the first visible one is marked read.
     */
    private RecyclerView.OnScrollListener createMarkOnScrollListener() {
        return new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (prefs.getBoolean(R.string.pref_mark_on_scroll, false)) {
                        GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();

                        int itemPosition = layoutManager.findFirstVisibleItemPosition();
                        // A negative position means nothing is laid out yet, so there is nothing
                        // to mark.
                        if (itemPosition < 0) {
                            return;
                        }

                        if (layoutManager.findLastVisibleItemPosition() == adapter.getItemCount()) {
                            itemPosition = layoutManager.findLastVisibleItemPosition();
                        }

                        ArticleInRealm item = adapter.getItem(itemPosition);
                        if (item == null) return;

                        // Marks only when the list has moved further down. With lastMarkedPosition
                        // 5, stopping at position 3 marks nothing, and stopping at 8 marks up to
                        // item 8 and stores 8.
                        if (lastMarkedPosition < itemPosition) {
                            dataSource.markUpToArticle(item.getArticleId(), timeline, 0);
                            lastMarkedPosition = itemPosition;
                        }
                    }
                }

            }
        };
    }

    /**
     * Offered only while an override turns images off for this timeline.
     */
    private void showImageOverridePrompt() {
        // Returns when there is no timeline or when the timeline already loads images, so the
        // prompt only appears when images are turned off.
        if (this.timeline == null || dataSource.shouldLoadImages(this.timeline.getId())) {
            return;
        }

        // getView is non-null here because setupList only runs from onStart and from menu
        // callbacks, both after the view exists.
        Snackbar snackbar = Snackbar.make(getView().findViewById(R.id.root), R.string.override_img_desc, Snackbar.LENGTH_LONG);

        CommonUtils.announceForAccessibility(getView().findViewById(R.id.root), getString(R.string.override_img_desc));

        snackbar.setAction(android.R.string.yes, view -> applyImageOverride(view));
        snackbar.show();
    }

    private void applyImageOverride(View view) {
        // The override's id is added to the collection returned by getTempImageOverrides, and the
        // redraw lets the adapters load images again. settingsOverride is set in onResume, before
        // the snackbar action can run.
        PaperBoyContext.getTempImageOverrides().add(this.settingsOverride.getId());
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Does nothing until articles have been loaded. The marking only happens after the user
     * confirms, and a cancel changes nothing.
     */
    @Override
    public void markAllAsRead() {
        if (articles == null) return;

        new ConfirmDialogFragment()
                .configure(getString(R.string.mark_as_read), getString(R.string.mark_as_read_prompt), new ConfirmListener() {
            @Override
            public void onConfirm() {
                Snackbar snackbar = Snackbar.make(getView().findViewById(R.id.root), R.string.mark_all_as_read, Snackbar.LENGTH_SHORT);
                snackbar.show();

                CommonUtils.announceForAccessibility(getView().findViewById(R.id.root), getString(R.string.mark_all_as_read));

                // First the whole timeline is marked read through markTimelineUnread(false), then
                // the switch below applies the extra step for that timeline type.
                dataSource.markTimelineUnread(timeline, false);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

                // SUBS marks the feed read by id, FILTER hides the search results by the
                // timeline's name, and CATEGORY marks the category read by id. Other types get
                // only the timeline-wide mark.
                switch (timeline.getType()) {
                    case SUBS:
                        dataSource.markFeedRead(timeline.getId());
                        break;
                    case FILTER:
                        dataSource.hideSearchResults(timeline.getName());
                        break;
                    case CATEGORY:
                        dataSource.markCategoryRead(timeline.getId());
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onCancel() {

            }
        }).show(getActivity().getSupportFragmentManager(), "");
    }

    /**
     * Runs on the main thread, because every case changes views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleSyncEvents(ArticleEvent event) {
        switch (event.getType()) {
            case DATA_REFRESH_START:
                swipeRefreshLayout.setRefreshing(true);
                break;
            case ARTICLE_SYNC_PROGRESS: {
                // The event's position carries the number of stories added so far.
                String progress = getString(R.string.stories_added, event.getPosition());
                Snackbar.make(rootView, progress, Snackbar.LENGTH_LONG).show();
                CommonUtils.announceForAccessibility(rootView, progress);
            }
            break;
            case DATA_REFRESH_S1_COMPLETE: {
                swipeRefreshLayout.setRefreshing(false);
                // For this event the position carries the number of stories found. When it is
                // zero, no snackbar is shown.
                int count = event.getPosition();
                if (count != 0)
                    Snackbar.make(rootView, getString(R.string.found_stories, count + ""), Snackbar.LENGTH_LONG).show();
            }
            break;
            case DATA_REFRESH_S2_COMPLETE:
                swipeRefreshLayout.setRefreshing(false);
                // The live list now shows what the sync brought to an empty timeline.
                if (articles != null && articles.size() != 0) emptyView.setVisibility(View.GONE);
                // A non-zero position means the sync changed the list, so the user is told that it
                // is refreshing.
                if (event.getPosition() != 0)
                    Snackbar.make(rootView, getString(R.string.refreshing_list), Snackbar.LENGTH_LONG).show();
                break;
            case NO_NETWORK_CONNECTION: {
                swipeRefreshLayout.setRefreshing(false);
                Snackbar snackbar = Snackbar.make(rootView, R.string.no_network_conn, Snackbar.LENGTH_SHORT);
                snackbar.show();
                CommonUtils.announceForAccessibility(rootView, getString(R.string.no_network_conn));
            }
            break;
            default:
                break;
        }
    }

    /**
     * Uses the bus's default thread mode, so it runs on the posting thread and touches the
     * RecyclerView there.
     */
    @Subscribe
    public void handleTouchEvents(final MessageEvent event) {
        switch (event.getType()) {
            case SCROLL_TO_TOP:
                this.recyclerView.scrollToPosition(0);
                break;
            default:
                break;
        }
    }

    /**
     * Reads the premium flag from a new UserProfile. If the flag is off, it shows an info dialog
     * and returns false, so the magazine style is not stored.
     */
    private boolean checkPremium() {
        UserProfile profile = new UserProfile();

        if (!profile.premium) {
            new AlertDialog.Builder(getContext())
                    .setTitle(R.string.premium_feature)
                    .setMessage(R.string.premium_feature_desc)
                    .setCancelable(true)
                    .create()
                    .show();

            return false;
        }
        return true;
    }

}
