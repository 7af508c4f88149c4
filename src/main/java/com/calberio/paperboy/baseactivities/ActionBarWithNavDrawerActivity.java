/*
 * Base for screens that may have a navigation drawer and that show network state in the toolbar.
 * onCreate sets the Recents card and the transition; a subclass then calls setupToolbar and, only
 * if it has a drawer, setupDrawer, which turns on drawerEnabled and sizes the drawer. Drawer calls
 * are guarded by drawerEnabled because drawerLayout and drawerToggle stay null until setupDrawer
 * runs. The options menu adds either an offline icon or a wifi-override icon. Confirming the
 * override dialog clears wifiOverrideShown and rebuilds the menu; onPrepareOptionsMenu then hides
 * the item and turns on the wifi bypass.
 */
package com.calberio.paperboy.baseactivities;

import android.app.ActionBar;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TypefaceSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.calberio.paperboy.R;
import com.calberio.paperboy.datatypes.PaperBoyContext;
import com.calberio.paperboy.fragments.InfoDialogFragment;
import com.calberio.paperboy.utils.NetworkUtils;
import com.calberio.paperboy.utils.Preferences;

/**
 * Base for screens with an optional drawer. Subclasses with a drawer call setupDrawer in onCreate.
 */
public abstract class ActionBarWithNavDrawerActivity extends CustomAppCompatActivity {

    // Navigation drawer elements
    protected DrawerLayout drawerLayout;
    /**
     * Links the up icon to the drawer state; created only in setupDrawer.
     */
    protected ActionBarDrawerToggle drawerToggle;
    /**
     * The drawer panel found by id left_drawer, whose width adjustDrawerWidth sets.
     */
    protected View drawerView;
    /**
     * False until setupDrawer runs; while false, home navigates up instead of toggling a drawer.
     */
    protected boolean drawerEnabled = false;
    protected Toolbar toolbar;

    // Options menu items
    private boolean wifiOverrideShown;
    /**
     * Menu item ids matched in onOptionsItemSelected; they must differ from any id a subclass adds
     * to the same menu.
     */
    private final int WIFI_OVERRIDE_ITEM_ID = 42;
    private final int OFFLINE_ITEM_ID = 43;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRecentsTaskDescription();
        overridePendingTransition(R.anim.slide_in,R.anim.abc_fade_out);
        wifiOverrideShown = true;
    }

    /**
     * Width is the short screen side in dp, minus 56, capped at 320, then converted back to
     * pixels. Example: a 1080 px side at density 3 gives 360 − 56 = 304 dp, which is under the
     * cap, so 912 px. Landscape reads heightPixels and portrait reads widthPixels, each the short
     * side; any other orientation leaves the width alone. drawerView must already be found inside
     * a DrawerLayout, which setupDrawer does before calling this.
     */
    public void adjustDrawerWidth(){
        Resources resources = getResources();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        if (resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

            float specialScreenWidthPadding = 56f;
            float drawerWidthMaximum = 320f;
            // Dividing pixels by density gives dp, before the padding and the cap are applied.
            float drawerWidthDp = Math.min(displayMetrics.heightPixels/resources.getDisplayMetrics().density - specialScreenWidthPadding, drawerWidthMaximum);
            int drawerWidthNew = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, drawerWidthDp, resources.getDisplayMetrics());

            DrawerLayout.LayoutParams drawerLayoutParams = (DrawerLayout.LayoutParams) drawerView.getLayoutParams();
            drawerLayoutParams.width = drawerWidthNew;
            drawerView.setLayoutParams(drawerLayoutParams);
        }
        if (resources.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

            float specialScreenWidthPadding = 56f;
            float drawerWidthMaximum = 320f;
            float drawerWidthDp = Math.min(displayMetrics.widthPixels/resources.getDisplayMetrics().density - specialScreenWidthPadding, drawerWidthMaximum);
            int drawerWidthNew = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, drawerWidthDp, resources.getDisplayMetrics());

            DrawerLayout.LayoutParams drawerLayoutParams = (DrawerLayout.LayoutParams) drawerView.getLayoutParams();
            drawerLayoutParams.width = drawerWidthNew;
            drawerView.setLayoutParams(drawerLayoutParams);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.abc_fade_in,R.anim.slide_out);
    }

    /**
     * A null or empty title leaves the toolbar's existing title. The toolbar is still installed as
     * the support action bar, which setupDrawer needs.
     */
    protected void setupToolbar(String toolbarTitle){
        toolbar = findViewById(R.id.toolbar);
        if(!TextUtils.isEmpty(toolbarTitle)) {
            if(android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2){
                toolbar.setTitle(toolbarTitle);
            }else {
                // Read custom font
                SpannableString spannableTitle = new SpannableString(toolbarTitle);
                spannableTitle.setSpan(
                        new TypefaceSpan("fonts/roboto_condensed_regular.ttf"),
                        0,
                        spannableTitle.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                toolbar.setTitle(spannableTitle);
            }
        }
        setSupportActionBar(toolbar);
    }

    @Override
    public ActionBar getActionBar() {
        return super.getActionBar();
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shuts a drawer left open when another screen was launched; closeDrawer does nothing on
        // screens without a drawer.
        closeDrawer();
    }

    // In App Menu Items
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // If we are offline, show offline error. Otherwise check WIFI override
        if (!NetworkUtils.isNetworkAvailable(PaperBoyContext.getContext())) {
            // Offline takes priority: with no network, only the offline icon is added and the wifi
            // override is never offered. The empty title leaves just the icon.
            menu.add(Menu.NONE, OFFLINE_ITEM_ID, Menu.NONE, "")
                    .setIcon(R.drawable.ab_offline)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        } else {
            Preferences preferences = Preferences.getInstance();
            // Offer the wifi override when not on wifi, the load-images preference is set and no bypass is active
            boolean showWifiOverride = !NetworkUtils.isWifiConnected(PaperBoyContext.getContext()) &&
                    preferences.getBoolean(R.string.pref_load_images, false) &&
                    !PaperBoyContext.wifiBypassStatus();

            // For example, on mobile data with load images on and no bypass yet, the override icon
            // appears; on wifi it never does.
            if (showWifiOverride) {
                menu.add(Menu.NONE, WIFI_OVERRIDE_ITEM_ID, Menu.NONE, "")
                        .setIcon(R.drawable.ab_wifi_off)
                        .setTitle(R.string.override_wifi)
                        .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // With a drawer, home toggles it: all drawers are closed first, then the left
                // drawer is opened unless it still reports open.
                if (drawerEnabled) {
                    drawerLayout.closeDrawers();
                    if (drawerLayout.isDrawerOpen(drawerView)) {
                        drawerLayout.closeDrawer(drawerView);
                    } else {
                        drawerLayout.openDrawer(drawerView);
                    }
                } else {
                    // Without a drawer, home goes to the parent activity declared for this one, so
                    // such a screen needs a declared parent.
                    NavUtils.navigateUpFromSameTask(this);
                }
                return true;
            case WIFI_OVERRIDE_ITEM_ID:
                AlertDialog.Builder wifiOverrideDialog = new AlertDialog.Builder(this);
                wifiOverrideDialog.setTitle(R.string.override_wifi);
                wifiOverrideDialog.setMessage(R.string.override_wifi_desc);
                // The No button only dismisses the dialog.
                wifiOverrideDialog.setNegativeButton(getString(android.R.string.no), (dialog, which) -> ignoreDialog(dialog, which));
                wifiOverrideDialog.setPositiveButton(android.R.string.yes, (dialog, which) -> onWifiOverrideConfirmed(dialog, which)).show();
                return true;
            case OFFLINE_ITEM_ID:
                InfoDialogFragment dialog = new InfoDialogFragment();
                // Explains offline mode using the offline_mode title and description strings.
                dialog.setContent(getString(R.string.offline_mode), getString(R.string.offline_mode_desc), null).show(getSupportFragmentManager(), "");
                return true;
            default:
                // Returning false without calling super leaves other items to other handlers such
                // as fragments.
                return false;
        }
    }

    private static void ignoreDialog(DialogInterface dialog, int which) {
    }

    /**
     * invalidateOptionsMenu makes the framework call onCreateOptionsMenu and onPrepareOptionsMenu
     * again, which is where the flag change takes effect.
     */
    private void onWifiOverrideConfirmed(DialogInterface dialog, int which) {
        wifiOverrideShown = false;
        // Rebuild the menu so the override item is hidden and the bypass applied
        invalidateOptionsMenu();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Once the override is confirmed, hide the action item and bypass the wifi setting.
        if (!wifiOverrideShown) {
            // findItem can return null because onCreateOptionsMenu adds the override item only
            // under its conditions, for example not while offline.
            MenuItem item = menu.findItem(WIFI_OVERRIDE_ITEM_ID);
            if (item != null) {
                item.setVisible(false);
            }
            // Runs on every menu rebuild after confirmation, not only once.
            PaperBoyContext.bypassWifiSetting();
        }
        // Returning true keeps the menu shown.
        return true;
    }

    // Drawer Views
    protected void setupDrawer(){
        // Call after setContentView and setupToolbar: this finds views by id and needs
        // getSupportActionBar to return the installed toolbar for the up button.
        drawerEnabled = true;
        drawerLayout = findViewById(R.id.drawer_layout);
        drawerLayout.setStatusBarBackgroundColor(getResources().getColor(R.color.teal_blue));
        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow,  GravityCompat.START);
        // The drawer toggle ties together the interactions between the sliding drawer and the action bar app icon
        drawerToggle = new ActionBarDrawerToggle(
                this,  drawerLayout, R.string.drawer_open, R.string.drawer_close) {

            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);

            }
        };
        // As the listener, the toggle animates the up icon while the drawer slides.
        drawerLayout.setDrawerListener(drawerToggle);
        drawerView = findViewById(R.id.left_drawer);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // Sized last, once drawerView has been found.
        adjustDrawerWidth();
    }

    public void closeDrawer() {
        if (drawerEnabled) {
            drawerLayout.closeDrawers();
        }
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if(drawerEnabled) {
            // onPostCreate runs after the subclass's onCreate, so a toggle created there is synced
            // with the drawer's restored open or closed state.
            drawerToggle.syncState();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if(drawerEnabled) {
            // Refreshes the toggle after a configuration change such as rotation; the drawer width
            // is not recomputed here.
            drawerToggle.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop(){
        super.onStop();
    }

    /**
     * On LOLLIPOP and later, the Recents card gets the theme's colorPrimaryDark and the ic_recents
     * icon, with a null label.
     */
    private void setRecentsTaskDescription() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // Set the icon and color shown for this task in Recents
            int primaryColor;

            TypedValue typedValue = new TypedValue();
            getTheme().resolveAttribute(R.attr.colorPrimaryDark, typedValue, true);
            primaryColor = typedValue.data;

            Bitmap icon = BitmapFactory.decodeResource(
                    getResources(),
                    R.drawable.ic_recents);

            ActivityManager.TaskDescription taskDesc = new ActivityManager.TaskDescription(null, icon, primaryColor);
            setTaskDescription(taskDesc);

            icon.recycle();
        }
    }
}
