package com.calberio.paperboy.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.apptentive.android.sdk.Apptentive;
import com.calberio.paperboy.R;
import com.calberio.paperboy.adapter.SidebarAdapter;
import com.calberio.paperboy.activities.HomeActivity;
import com.calberio.paperboy.activities.LoginSelectActivity;
import com.calberio.paperboy.activities.PurchaseActivity;
import com.calberio.paperboy.activities.SettingsActivity;
import com.calberio.paperboy.customviews.PaperToast;
import com.calberio.paperboy.dataobjs.SidebarChild;
import com.calberio.paperboy.dataobjs.SidebarGroup;
import com.calberio.paperboy.dataobjs.Timeline;
import com.calberio.paperboy.dataobjs.UserProfile;
import com.calberio.paperboy.datatypes.PaperBoyContext;
import com.calberio.paperboy.datatypes.PaperboyEnums;
import com.calberio.paperboy.datatypes.TimelineType;
import com.calberio.paperboy.events.EventType;
import com.calberio.paperboy.events.ValueEvent;
import com.calberio.paperboy.realm.CategoryInRealm;
import com.calberio.paperboy.realm.FilterInRealm;
import com.calberio.paperboy.realm.SubscriptionInRealm;
import com.calberio.paperboy.realm.RealmDataStore;
import com.calberio.paperboy.utils.CommonUtils;
import com.calberio.paperboy.utils.Preferences;
import com.google.android.gms.appinvite.AppInviteInvitation;

import io.realm.Realm;

import jonathanfinerty.once.Once;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class SidebarFragment extends CustomFragment {

    private ExpandableListView listView;
    private SidebarAdapter adapter;
    private View headerMenu;
    private View footerMenu;
    private int selectionId;

    /**
     * Built with a Callback and no Looper, so it runs on the thread that constructs the fragment.
     * The background loader posts here so that setAdapter happens on that thread rather than the
     * loader thread.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Whatever adapter the field holds when the message arrives is attached: the one built
            // by the loader, or the empty one from setupViews if there was no Context.
            listView.setAdapter(adapter);
            // Re-set after each adapter swap, mirroring the order in setupViews.
            listView.setOnChildClickListener(childClickListener());
            return true;
        }
    });

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Initialize header and footer menu
        headerMenu = inflater.inflate(R.layout.sidebar_fixedmenu_above, null);
        // Inflated with no parent so they can be handed to addHeaderView/addFooterView. They are
        // recreated with every new view, so the header-count check in setupViews sees a fresh
        // list.
        footerMenu = inflater.inflate(R.layout.sidebar_fixedmenu_below, null);

        return inflater.inflate(R.layout.sidebar, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = view.findViewById(R.id.list);
    }

    @Override
    public void onResume() {
        // Paired with the unregister call in onPause on the same bus, so each resume is matched by
        // one pause.
        PaperBoyContext.getEventBus().register(this);

        updateAdVisibility();
        super.onResume();
        // Runs on every resume, so the adapter and sidebar data are rebuilt each time the fragment
        // returns.
        setupViews();
    }

    @Override
    public void onPause() {
        PaperBoyContext.getEventBus().unregister(this);
        super.onPause();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * The NewApi suppression covers setIndicatorBoundsRelative, which is only reached behind the
     * isKitKat() check.
     */
    @SuppressLint("NewApi")
    protected void setupViews() {
        Preferences preferences = Preferences.getInstance();

        // One builder serves both dialogs. Its positive button is set only when a dialog is shown,
        // so it always matches the branch taken below.
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("Are you sure that you want to logout ? ");
        // The negative button only closes the dialog.
        builder.setNegativeButton(android.R.string.no, (dialog, which) -> { });

        // Initialize header menu components
        if (preferences.getBoolean(R.string.pref_authenticated, false)) {
            ((TextView) headerMenu.findViewById(R.id.userId)).setText(preferences.getString(R.string.pref_email_id, "Click to logout"));

            headerMenu.findViewById(R.id.header).setOnClickListener(view -> showLogoutDialog(builder, preferences, view));
        } else {
            ((TextView) headerMenu.findViewById(R.id.userId)).setText(R.string.header_login);

            headerMenu.findViewById(R.id.header).setOnClickListener(view -> showLoginDialog(builder, view));
        }

        // Add above and below static menus
        if(listView.getHeaderViewsCount() == 0) {
            // setupViews also runs on each resume and on RELOAD_SIDEBAR. Without this guard the
            // header and footer would be added again each time. Only the header count is checked,
            // so both must always be added together.
            listView.addHeaderView(headerMenu);
            listView.addFooterView(footerMenu);
        }

        // Set indicator positions
        if (CommonUtils.isKitKat()) {
            // Relative bounds in dp (16 and 32). The older path below uses raw pixel values.
            listView.setIndicatorBoundsRelative(CommonUtils.dpToPx(getActivity(), 16.0F),
                    CommonUtils.dpToPx(getActivity(), 32.0F));
        } else {
            listView.setIndicatorBounds(100, 72);
        }

        // Handle menu clicks
        headerMenu.findViewById(R.id.feeds).setOnClickListener(menuClickListener());
        headerMenu.findViewById(R.id.saved).setOnClickListener(menuClickListener());

        footerMenu.findViewById(R.id.popular).setOnClickListener(menuClickListener());
        footerMenu.findViewById(R.id.appInvites).setOnClickListener(menuClickListener());
        footerMenu.findViewById(R.id.all).setOnClickListener(menuClickListener());

        getView().findViewById(R.id.feedback).setOnClickListener(menuClickListener());
        getView().findViewById(R.id.settings).setOnClickListener(menuClickListener());

        // Setup sidebar list
        adapter = new SidebarAdapter(getContext(), new ArrayList<SidebarGroup>());
        // An empty adapter keeps the list usable until the background load finishes.
        listView.setAdapter(adapter);

        listView.setOnGroupClickListener(groupClickListener());
        listView.setGroupIndicator(null);

        listView.setOnChildClickListener(childClickListener());


        // Update highlights
        selectionId = PaperBoyContext.getSelection();
        // Uses the selection stored in PaperBoyContext, so the highlight survives recreation of
        // this fragment.
        updateSelectionHighlight();

        // Load data into adapter
        loadDataInBackground();
    }


    private void showLogoutDialog(AlertDialog.Builder builder, Preferences preferences, View view) {
        builder.setPositiveButton(android.R.string.yes, (dialog, which) -> logout(preferences, dialog, which));
        builder.create().show();
    }

    private void logout(Preferences preferences, DialogInterface dialog, int which) {
        PaperToast.showResToast(getActivity(), R.string.logging_out, Toast.LENGTH_SHORT);

        // Clears the login flag before the activity is finished, so the next start sees a
        // logged-out user.
        preferences.putBoolean(R.string.pref_authenticated, false);
        PaperBoyContext.updateLoggedInStatus(false);

        Once.clearDone("first_launch");

        PaperBoyContext.getEventBus().post(new ValueEvent(EventType.RELOAD_SIDEBAR));
        getActivity().finish();
    }

    private void showLoginDialog(AlertDialog.Builder builder, View view) {
        builder.setPositiveButton(android.R.string.yes, (dialog, which) -> openLogin(dialog, which));
        builder.create().show();
    }

    private void openLogin(DialogInterface dialog, int which){
        Intent intent = new Intent(getActivity(), LoginSelectActivity.class);
        // CLEAR_TOP removes activities above an existing LoginSelectActivity instead of stacking
        // another one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        PaperBoyContext.getEventBus().post(new ValueEvent(EventType.RELOAD_SIDEBAR));
        getActivity().finish();
    }


    /**
     * Load sidebar data in background thread
     */
    private void loadDataInBackground() {
        // Realm and the count queries run off the UI thread. Results return through the handler.
        new Thread(() -> {
            // Load categories and subscriptions and generate sidebar
            loadSidebarData();
        }).start();
    }

    /**
     * Load categories and subscriptions and generate sidebar
     */
    private void loadSidebarData() {
        // Stays empty unless the whole build succeeds, because it is only reassigned after
        // sorting. Any exception therefore shows an empty sidebar.
        ArrayList<SidebarGroup> sidebar = new ArrayList<>();

        // Opened on the loader thread and closed in the finally block on that same thread, because
        // Realm instances are tied to the thread that opened them. The sidebar holds only copied
        // strings and values, so closing it is fine.
        RealmDataStore dataStore = new RealmDataStore(Realm.getDefaultInstance());

        try {
            Map<String, SidebarGroup> idGroupMap = new HashMap<>();

            // Prepare map of category (id, label, unread count) and list of subscriptions
            android.support.v4.util.ArrayMap<String, Integer> unreadByCategory = dataStore.getUnreadCountsByCategory();
            android.support.v4.util.ArrayMap<String, Integer> unreadBySubs = dataStore.getUnreadCountsBySubscription();
            for (CategoryInRealm category : dataStore.getCategories()) {
                SidebarGroup group = new SidebarGroup();
                group.setId(category.getId());
                group.setLabel(category.getLabel());
                group.setPriority(category.getPriority());
                // A category with no unread entry counts as 0.
                int unreadCount = unreadByCategory.get(category.getId())==null?0:unreadByCategory.get(category.getId());
                if (PaperBoyContext.isLoggedInUser()){
                    group.setUnreadCount(CommonUtils.formatCount(unreadCount+""));
                }else{
                    // Logged-out users see "-" instead of a count.
                    group.setUnreadCount("-");
                }
                idGroupMap.put(category.getId(), group);
            }

            // Prepare children
            Set<String> groupKeys = idGroupMap.keySet();
            for (String key : groupKeys) {
                ArrayList<SidebarChild> children = new ArrayList<>();
                for (SubscriptionInRealm subscription : dataStore.getSubscriptionsByCategory(key)) {
                    String subsLabel = subscription.getTitle();
                    String subsId = subscription.getId();
                    String subsFormattedCount = CommonUtils.formatCount(unreadBySubs.get(subsId).toString());
                    SidebarChild child = new SidebarChild(subsLabel, subsFormattedCount, subsId, key);
                    children.add(child);
                }

                // Orders children by SidebarChild's own ordering.
                Collections.sort(children);
                idGroupMap.get(key).setChildren(children);
            }

            // Prepare filters
            android.support.v4.util.ArrayMap<String, Integer> unreadCountsByFilter = dataStore.getUnreadCountsByFilter();

            // Filter collate
            ArrayList<SidebarChild> filterCollateChildren = new ArrayList<>();
            SidebarGroup filterCollateGroup = new SidebarGroup();
            // These ids are also map keys, so a category with the same id would be replaced. The
            // click listeners match them by exact string, so keep all three places in step.
            filterCollateGroup.setId("paperboy/filter_collate");
            filterCollateGroup.setLabel("# Filters");
            // Fixed priorities (-1 for filters, -2 for hidden) place these groups relative to
            // categories in the final sort.
            filterCollateGroup.setPriority(-1.0f);
            // Filters from getFilters(0) go to this group, and those from getFilters(1) go to the
            // hidden group.
            for (FilterInRealm filterRealm : dataStore.getFilters(PaperboyEnums.FILTER_COLLATE)) {
                // A filter child uses its filter text as label and id, and its parent is the group
                // id.
                SidebarChild child = new SidebarChild(filterRealm.getFilter(), unreadCountsByFilter.get(filterRealm.getFilter()).toString(), filterRealm.getFilter(), filterCollateGroup.getId());
                filterCollateChildren.add(child);
            }
            filterCollateGroup.setChildren(filterCollateChildren);

            // Filter quarantine
            ArrayList<SidebarChild> filterQuarantineChildren = new ArrayList<>();
            SidebarGroup filterQuarantineGroup = new SidebarGroup();
            filterQuarantineGroup.setId("paperboy/filter_quarantine");
            filterQuarantineGroup.setLabel("# Hidden");
            filterQuarantineGroup.setPriority(-2.0f);
            for (FilterInRealm filterRealm : dataStore.getFilters(PaperboyEnums.FILTER_QUARANTINE)) {
                SidebarChild child = new SidebarChild(filterRealm.getFilter(), unreadCountsByFilter.get(filterRealm.getFilter()).toString(), filterRealm.getFilter(), filterQuarantineGroup.getId());
                filterQuarantineChildren.add(child);
            }
            filterQuarantineGroup.setChildren(filterQuarantineChildren);

            // Add to sidebar
            idGroupMap.put(filterCollateGroup.getId(), filterCollateGroup);
            idGroupMap.put(filterQuarantineGroup.getId(), filterQuarantineGroup);

            sidebar = new ArrayList<>(idGroupMap.values());
            Collections.sort(sidebar);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Set adapter data
            if(getContext()!=null) {
                // Skipped when the fragment is detached. The handler message is still sent.
                adapter = new SidebarAdapter(getContext(), sidebar);
            }
            handler.sendEmptyMessage(0);
            dataStore.close();
        }
    }


    /**
     * Toggle ad container visibility
     */
    private void updateAdVisibility() {
        // Premium state is read fresh on every resume.
        if(new UserProfile().premium) {
            getView().findViewById(R.id.removeAds).setVisibility(View.GONE);
        } else {
            getView().findViewById(R.id.removeAds).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.removeAds).setOnClickListener(menuClickListener());
        }
    }

    /**
     * On group click listener
     *
     * @return ExpandableListView.OnGroupClickListener
     */
    private ExpandableListView.OnGroupClickListener groupClickListener() {
        // Expects the row's tag to be a SidebarGroup.
        return (parent, view, groupPosition, id) -> {
            SidebarGroup category = (SidebarGroup) view.getTag();

            // Tapping a filter group does nothing. A category group opens its timeline.
            if(!category.getId().equals("paperboy/filter_collate") && !category.getId().equals("paperboy/filter_quarantine")) {
                Timeline timeline = new Timeline(category.getId(), category.getLabel(), TimelineType.CATEGORY);

                // Launch activity
                CommonUtils.openTimeline(getActivity(), timeline);
            }

            // Always consumes the click, so taps never expand or collapse a group.
            return true;
        };
    }

    /**
     * On child click listener
     *
     * @return ExpandableListView.OnChildClickListener
     */
    private ExpandableListView.OnChildClickListener childClickListener() {
        return (parent, view, groupPosition, childPosition, id) -> {
            // -1 matches no menu id, so the next updateSelectionHighlight highlights nothing.
            selectionId = -1;
            SidebarChild sidebarChild = (SidebarChild) view.getTag();

            Timeline timeline;

            if(sidebarChild.getParent_id().equals("paperboy/filter_collate") || sidebarChild.getParent_id().equals("paperboy/filter_quarantine")) {
                // Filter timelines use the parent group id as their id and the filter text as
                // their label.
                timeline = new Timeline(sidebarChild.getParent_id(), sidebarChild.getLabel(), TimelineType.FILTER);
            } else if(sidebarChild.getId().equals("POPULAR")) {
                timeline = new Timeline(sidebarChild.getParent_id(), sidebarChild.getLabel(), TimelineType.POPULAR);
            } else if(sidebarChild.getId().equals("ALL")){
                timeline = new Timeline(sidebarChild.getParent_id(), sidebarChild.getLabel(), TimelineType.CATEGORY);
            } else {
                timeline = new Timeline(sidebarChild.getId(), sidebarChild.getLabel(), TimelineType.SUBS);
            }

            // Launch activity
            CommonUtils.openTimeline(getActivity(), timeline);

            return true;
        };
    }

    /**
     * Returns menu click listener.
     *
     * @return menuClickListener
     */
    private View.OnClickListener menuClickListener() {
        return view -> onMenuClick(view);
    }

    /**
     * Menu click event for header, bottom and other menu
     *
     * @param view clicked view
     */
    private void onMenuClick(View view) {
        Timeline timeline;
        // Only feeds, saved, popular and all store their own id as the selection. Settings and
        // feedback store 0, which no highlight case matches. Remove-ads and invites leave the
        // selection unchanged.
        switch (view.getId()) {
            case R.id.removeAds:
                openIntent(new Intent(getActivity(), PurchaseActivity.class));

                break;

            case R.id.feeds:
                Intent intent = new Intent(getActivity(), HomeActivity.class);

                // Clear the back stack
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                openIntent(intent);
                PaperBoyContext.setSelection(view.getId());

                break;

            case R.id.saved:
                timeline = new Timeline("%", getString(R.string.saved_for_later), TimelineType.SAVED);

                // Launch activity
                CommonUtils.openTimeline(getActivity(), timeline);

                PaperBoyContext.setSelection(view.getId());

                break;

            case R.id.popular:
                timeline = new Timeline("%", getString(R.string.most_popular), TimelineType.POPULAR);

                // Launch activity
                CommonUtils.openTimeline(getActivity(), timeline);

                PaperBoyContext.setSelection(view.getId());

                break;

            case R.id.appInvites:
                Intent appInvitesIntent = new AppInviteInvitation.IntentBuilder(getString(R.string.invitation_title))
                        .setMessage(getString(R.string.invitation_message))
                        .setDeepLink(Uri.parse(getString(R.string.invitation_deep_link)))
                        .setCallToActionText(getString(R.string.invitation_cta))
                        .build();

                // 10001 identifies the invite flow's result.
                startActivityForResult(appInvitesIntent, 10001);

                break;

            case R.id.all:
                timeline = new Timeline("%", getString(R.string.all_stories), TimelineType.ALL);

                // Launch activity
                CommonUtils.openTimeline(getActivity(), timeline);

                PaperBoyContext.setSelection(view.getId());

                break;

            case R.id.settings:
                openIntent(new Intent(getActivity(), SettingsActivity.class));
                PaperBoyContext.setSelection(0);

                break;

            case R.id.feedback:
                Map<String, Object> customData = new HashMap<String, Object>();
                // Sends the premium flag with the feedback message.
                customData.put("Paid user", (new UserProfile()).premium);

                Apptentive.showMessageCenter(getActivity(), customData);
                PaperBoyContext.setSelection(0);

                break;

            default:
        }
    }

    /**
     * Open intent in activity
     *
     * @param intent intent to open
     */
    private void openIntent(Intent intent) {
        startActivity(intent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void sidebarBusActions(ValueEvent event) {
        switch (event.getType()) {
            case RELOAD_SIDEBAR:
                // Rebuilds the whole sidebar, including header state, adapter and data.
                setupViews();
                break;

            case SET_SELECTION:
                selectionId = event.getValue();
                updateSelectionHighlight();
                break;

            case TOGGLE_BUY_ADS:
                // Hides the remove-ads entry without waiting for the next updateAdVisibility.
                getView().findViewById(R.id.removeAds).setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Only the four fixed menus can be highlighted. This method turns a highlight on but never
     * clears one.
     */
    public void updateSelectionHighlight() {
        int iconID = -1, textID = -1, indicatorID = -1;

        //resolving parent layout having corresponding menu
        View view = null;
        switch (selectionId) {
            case R.id.feeds:
                iconID = R.id.feedsIcon;
                textID = R.id.feedsText;
                indicatorID = R.id.feedsIndicator;
                view = headerMenu.findViewById(selectionId);
                break;
            case R.id.saved:
                iconID = R.id.savedIcon;
                textID = R.id.savedText;
                indicatorID = R.id.savedIndicator;
                view = headerMenu.findViewById(selectionId);
                break;
            case R.id.popular:
                iconID = R.id.popularIcon;
                textID = R.id.popularText;
                indicatorID = R.id.popularIndicator;
                view = footerMenu.findViewById(selectionId);
                break;
            case R.id.all:
                iconID = R.id.allIcon;
                textID = R.id.allText;
                indicatorID = R.id.allIndicator;
                view = footerMenu.findViewById(selectionId);
                break;
            default:
                break;
        }
        // A null view means no fixed menu is selected, so nothing changes.
        if (view != null) {
            //making indicator visible
            view.findViewById(indicatorID).setVisibility(View.VISIBLE);

            //changing text color for selected option
            ((TextView) view.findViewById(textID)).setTextColor(getActivity().getResources().getColor(R.color.teal_blue));

            //changing icon color for selected option
            ImageView imageView = view.findViewById(iconID);
            Drawable originalDrawable = imageView.getDrawable();
            // mutate() keeps the tint from reaching other views that share the same drawable
            // resource.
            Drawable wrappedDrawable = originalDrawable.mutate();
            wrappedDrawable.setColorFilter(getResources().getColor(R.color.teal_blue), PorterDuff.Mode.SRC_IN);
            imageView.setImageDrawable(wrappedDrawable);

        }
    }
}
