/*
 * Shows the feeds that a server search returns for one topic as a single-column grid, and lets the
 * user subscribe to a feed into chosen folders or remove an existing subscription. onViewCreated
 * builds the views and adapter, onActivityCreated creates the server client, and onResume uses
 * both: it reloads the folder map from the local database and, when the network is up, starts a
 * search whose callback fills feeds and subscribedIds and hands them to the adapter. A tap checks
 * subscribedIds and leads either to a remove confirmation or to a folder picker, which can branch
 * to a new-folder dialog and back. Saving and removing update the local database, the server for
 * logged-in users, subscribedIds and the adapter together, so all four agree on which feeds are
 * subscribed.
 */
package com.calberio.paperboy.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.calberio.paperboy.R;
import com.calberio.paperboy.adapter.FeedListAdapter;
import com.calberio.paperboy.customviews.SpacingItemDecoration;
import com.calberio.paperboy.dataobjs.server.Category;
import com.calberio.paperboy.dataobjs.server.Feed;
import com.calberio.paperboy.dataobjs.server.FeedSearchResponse;
import com.calberio.paperboy.dataobjs.server.Subscription;
import com.calberio.paperboy.datatypes.PaperBoyContext;
import com.calberio.paperboy.listeners.OnItemClickListener;
import com.calberio.paperboy.realm.CategoryInRealm;
import com.calberio.paperboy.realm.SubscriptionInRealm;
import com.calberio.paperboy.sync.SyncScheduler;
import com.calberio.paperboy.utils.FeedlyCategories;
import com.calberio.paperboy.utils.NetworkUtils;
import com.calberio.paperboy.utils.Preferences;
import com.calberio.paperboy.utils.ServerClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Set;

public class SourceListFragment extends CustomFragment implements OnItemClickListener {

    /**
     * Search term from the "TOPIC" argument, or "Tech" when the fragment has no arguments.
     */
    private String topic;
    private RecyclerView recyclerView;
    private FeedListAdapter adapter;
    private TextView errorView;
    private View loadingView;
    private ServerClient subscriptionService;
    /**
     * Both lists stay null until the first search response with at least one feed, and each such
     * response replaces them whole.
     */
    private ArrayList<Feed> feeds;
    private ArrayList<String> subscribedIds;
    private View rootView;
    /**
     * Maps folder label to folder id. It is rebuilt on each onResume and grows when a folder is
     * created here, and because labels are the keys, two folders with the same label keep one
     * entry.
     */
    private ArrayMap<String,String> categoryMap;

    private final String logTag = "SOURCE_LIST_FRAG";
    /**
     * Sent as the page size argument of every search request.
     */
    private final int pageSize = 30;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_source_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);

        rootView = view.findViewById(R.id.root);
        loadingView = view.findViewById(R.id.loadingData);
        errorView = view.findViewById(R.id.errorMsg);
        TextView loadingText = view.findViewById(R.id.loadingText);

        //this fragment is used with different topics, so we fetch the topic name.
        topic = (getArguments() != null)?getArguments().getString("TOPIC"):"Tech";


        SpacingItemDecoration spacingItemDecoration =
                new SpacingItemDecoration(getContext(),R.dimen.grid_item_offset);

        recyclerView = view.findViewById(R.id.recyclerGrid);

        // A span count of 1 gives one column, so the grid lays its items out as a vertical list.
        GridLayoutManager layoutManager =
                new GridLayoutManager(getActivity(), 1);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(spacingItemDecoration);


        ViewCompat.setNestedScrollingEnabled(recyclerView, true);

        loadingText.setTypeface(PaperBoyContext.getLightFont());
        // The adapter is built with whatever feeds and subscribedIds hold now. On first creation
        // both are still null, and the search callback supplies real data later through updateData.
        adapter = new FeedListAdapter(getActivity(), feeds, subscribedIds);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);

        // The client needs the activity, so it is built here, and onResume, which runs later in
        // the lifecycle, is its first user.
        subscriptionService = new ServerClient(getActivity());
    }

    @Override
    public void onResume(){

        super.onResume();

        // Folders are reloaded on every resume, before any search, so the picker reflects folders
        // added or removed while this screen was in the background.
        loadCategories();

        // With no network no request is made, and the loading view is left as it was.
        if(NetworkUtils.isNetworkAvailable(PaperBoyContext.getContext())) {

            String lang = Preferences.getInstance().getString(R.string.pref_language, "en");

            subscriptionService.searchFeeds(topic, lang , pageSize, createSearchCallback());
            // The loading view is shown once the request is queued; both callback paths hide it
            // again.
            loadingView.setVisibility(View.VISIBLE);
        }
    }


    private Callback<FeedSearchResponse> createSearchCallback(){
        return new Callback<FeedSearchResponse>() {
            @Override
            public void onResponse(Call<FeedSearchResponse> call, Response<FeedSearchResponse> response) {
                try {
                    loadingView.setVisibility(View.GONE);
                    if (response.body() != null) {
                        ArrayList<Feed> found = response.body().getFeedList();

                        // For a null or empty feed list, only the loading view is hidden. The list
                        // and error views, and the feeds their taps read, keep their previous state.
                        if (found != null && found.size() != 0) {
                            feeds = found;
                            subscribedIds = new ArrayList<>();
                            // Subscribed ids are rebuilt from the local database on each response
                            // rather than kept from earlier, so subscriptions changed on other
                            // screens show correctly.
                            RealmResults<SubscriptionInRealm> subs = dataSource.getSubscriptions();

                            for (SubscriptionInRealm s : subs) {
                                subscribedIds.add(s.getId());
                            }

                            adapter.updateData(feeds, subscribedIds);
                            // The adapter is attached to the grid only here, so the grid shows
                            // nothing until a non-empty response arrives.
                            adapter.setClickListener(SourceListFragment.this);

                            errorView.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                            recyclerView.setAdapter(adapter);
                        }
                    }
                } catch(Exception e){

                }
            }

            @Override
            public void onFailure(Call<FeedSearchResponse> call, Throwable t) {

                // When the request fails, the grid and the loading view are hidden and the error
                // message takes their place.
                loadingView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
                errorView.setTypeface(PaperBoyContext.getLightFont());
            }
        };
    }


    //---------------- Adapter callbacks ------------------

    @Override
    public void onItemClick(View view, int pos) {

        // No feed can be looked up in an empty list, so the tap is ignored.
        if(feeds.size() == 0)return;

        Feed item = feeds.get(pos);
        // A linear search of the id list decides between the remove path and the add path.
        if(subscribedIds.contains(item.getFeedId())){
            confirmRemove(item);
        }else{
            showFolderDialog(item);
        }
    }

    @Override
    public boolean onItemLongClick(View view, int pos) {
        return false;
    }


    //---------------- Folder callbacks ------------------
    private void showFolderDialog(Feed feedToAdd){

        // The selection list is created fresh for each dialog and shared by the tick lambda and
        // the save lambda. Saving with nothing ticked passes an empty list.
        final ArrayList<Category> selectedCattSet = new ArrayList<>();
        Set<String> categories = categoryMap.keySet();
        // Dialog row indexes map back into this array, so the order of the items passed to the
        // dialog is the order the tick callback sees.
        final String[] items = categories.toArray(new String[categories.size()]);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.select_folder);

        // With no folders the dialog shows a message instead of checkboxes, and Save still works
        // with an empty selection.
        if(categoryMap.size() > 0) {
            builder.setMultiChoiceItems(items, null, (dialog,which,isChecked) -> selectFolder(items, selectedCattSet, dialog, which, isChecked));
        }else
        {
            builder.setMessage(R.string.no_folder);
        }

        builder.setPositiveButton(getString(R.string.save), (dialog,which) -> saveSubscription(feedToAdd, selectedCattSet, dialog, which));
        // The negative button opens the new-folder dialog instead of cancelling. That dialog leads
        // back here, either through createFolder or through onCancelFolder.
        builder.setNegativeButton(R.string.new_folder,(dialog,which)-> onNewFolderClick(feedToAdd, dialog, which));
        builder.setCancelable(true);builder.show();
    }


    /**
     * Builds a Category from the label at index which and the id categoryMap holds for it, then
     * appends it to the shared selection on a tick and takes it out again on an untick.
     */
    private void selectFolder(String[] items, ArrayList<Category> selectedCattSet, DialogInterface dialog, int which, boolean isChecked){

        // An untick removes the first selected Category whose label matches and then stops; an
        // untick with no match changes nothing.
        if (!isChecked) {
            for (int i = 0; i < selectedCattSet.size(); i++) {
                if (items[which].equals(selectedCattSet.get(i).getLabel())) {
                    selectedCattSet.remove(i);
                    return;
                }
            }
            return;
        }
        Category c = new Category();
        c.setId(categoryMap.get(items[which]));
        c.setLabel(items[which]);
        selectedCattSet.add(c);
    }

    /**
     * Writes the subscription to the local database, schedules a sync for the feed, sends it to
     * the server when the user is logged in, and then reports the result and updates the
     * subscribed state.
     */
    private void saveSubscription(Feed toAdd, ArrayList<Category> selectedCattSet, DialogInterface dialog, int which){

        //add it to DB
        dataSource.addSubscription(toAdd, selectedCattSet);

        //start a sync job for articles in this source
        new SyncScheduler(getActivity()).requestStreamSync(toAdd.getFeedId());

        //add it to the server
        if(PaperBoyContext.isLoggedInUser()){
            // Only logged-in users get a server copy, built from the feed id, title and the
            // folders ticked in the picker.
            Subscription s = new Subscription();
            s.setFeedId(toAdd.getFeedId());
            s.setTitle(toAdd.getTitle());
            s.setCategories(selectedCattSet);

            subscriptionService.subscribe(s);
        }

        String msg = getString(R.string.added_to_lib, toAdd.getTitle());
        Snackbar.make(rootView, msg, Snackbar.LENGTH_LONG).show();

        // Updates the subscribed state here and in the adapter's own copy, so the feed shows as
        // added and a further tap offers to remove it.
        subscribedIds.add(toAdd.getFeedId());
        adapter.subscribe(toAdd.getFeedId());
    }


    //---------------- New folder callbacks -----------------

    private void onNewFolderClick(Feed feedToAdd, DialogInterface dialog, int which){

        showNewFolderDialog(feedToAdd);
    }


    private void showNewFolderDialog(Feed feedToAdd){

        final EditText titleBox = new EditText(getContext());
        // Padding is given in raw pixels, 16 on every side.
        titleBox.setPadding(16,16,16,16);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.add_folder)
                .setView(titleBox)
                .setPositiveButton(android.R.string.ok, (dialog,which)-> createFolder(titleBox, feedToAdd, dialog, which))
                .setNegativeButton(android.R.string.cancel, (dialog,which)-> onCancelFolder(feedToAdd, dialog, which));

        builder.show();
    }

    private void createFolder(EditText titleBox, Feed feedToAdd, DialogInterface dialog, int which){
        // The typed text is passed to createCategory unchanged.
        String catName = titleBox.getText().toString();
        Category result = new FeedlyCategories().createCategory(catName);

        // The new folder goes into the in-memory map under the label and id that createCategory
        // returns, so the reopened picker lists it. The map is reloaded from the database on the
        // next onResume.
        categoryMap.put(result.getLabel(), result.getId());
        // The picker reopens with a new, empty selection, so folders ticked before "new folder"
        // was pressed must be ticked again.
        showFolderDialog(feedToAdd);
    }

    private void onCancelFolder(Feed feedToAdd, DialogInterface dialog, int which){
        // Cancelling the new-folder dialog returns to the folder picker, so the subscribe flow
        // stays open.
        showFolderDialog(feedToAdd);
    }


    //---------------- Category callbacks ------------------

    private void loadCategories(){

        RealmResults<CategoryInRealm> categoryInRealms = dataSource.getCategories();
        // A new map replaces the old one, so folders deleted from the database disappear too.
        categoryMap = new ArrayMap<>();

        for(CategoryInRealm cir : categoryInRealms){
            categoryMap.put(cir.getLabel(), cir.getId());
        }
    }


    //---------------- Confirmation dialog callbacks ----------------------
    private void confirmRemove(Feed feed){

        String msg = getString(R.string.remove_from_lib, feed.getTitle());

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Confirm");
        builder.setMessage(msg);

        builder.setPositiveButton(android.R.string.ok, (dialog,which)-> removeSubscription(feed, dialog, which));
        builder.setNegativeButton(android.R.string.cancel, (dialog,which)-> noOp(dialog, which));

        builder.show();
    }

    private void removeSubscription(Feed feed, DialogInterface dialog, int which){

        // The server is told only for logged-in users, while the local removal below always runs.
        if(PaperBoyContext.isLoggedInUser()) {
            ServerClient client = new ServerClient(getActivity());
            client.unsubscribe(feed.getFeedId());
        }

        dataSource.removeSubscription(feed.getFeedId());
        // Removing from the fragment's list and from the adapter keeps both in step, so a further
        // tap on this feed offers to add it again.
        subscribedIds.remove(feed.getFeedId());
        adapter.unsubscribe(feed.getFeedId());


        Snackbar.make(rootView, "Removed subscription !!", Snackbar.LENGTH_SHORT).show();
    }


    /**
     * The handler for the Cancel button; AlertDialog buttons close the dialog themselves, so
     * nothing more is needed.
     */
    private static void noOp(DialogInterface dialog, int which){

    }
}
