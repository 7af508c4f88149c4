/*
 * Lets the user browse feed sources by topic. showTopic is the single path that swaps a new
 * SourceListFragment, carrying the topic as an argument, into the source frame and updates the
 * toolbar title. It is called with "Tech" at startup, with the typed text on search submit, and
 * with a picked entry from the filter dialog. The language dialog stores the chosen code in
 * preferences and then returns to "Tech". The sidebar fragment fills the navigation drawer once,
 * in onCreate.
 */
package com.calberio.paperboy.activities;

import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;

import com.calberio.paperboy.R;
import com.calberio.paperboy.baseactivities.ActionBarWithNavDrawerActivity;
import com.calberio.paperboy.fragments.SidebarFragment;
import com.calberio.paperboy.fragments.SourceListFragment;

public class SourceActivity extends ActionBarWithNavDrawerActivity
{
    private static final String TAG = "SOURCE_ACTIVITY";
    /**
     * Dialog entries for the filter menu. The clicked index is read straight back from this array,
     * so the entries and the dialog stay in the same order.
     */
    private final String[] topics = new String[] {"Tech", "News", "Business", "Health", "Gaming", "Photography", "Design", "Fashion", "Cooking", "Comics", "DIY", "Sport", "Cinema", "Youtube", "Funny", "Esty"};
    /**
     * languageNames and languageCodes are parallel arrays: the name at index i is shown and the
     * code at index i is stored. They must keep the same length and order.
     */
    private final String[] languageNames = new String[]{"English", "日本語", "Español", "中文", "Français", "Deutsch", "Русский", "Português", "Italiano", "한국어"};
    private final String[] languageCodes = new String[]{"en", "jp", "es", "zh", "fr", "de", "ru", "pt", "it", "ko"};

    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_source);

        //Create sidebar
        android.support.v4.app.FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace (R.id.left_drawer, new SidebarFragment());
        fragmentTransaction.commit();

        showTopic("Tech");

        setupToolbar("Tech");

        setupDrawer();
    }

    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.feed_source_list, menu);

        SearchManager searchManager = (SearchManager)getSystemService(Context.SEARCH_SERVICE);
        // The cast requires the search menu item's action view to be the support SearchView.
        android.support.v7.widget.SearchView searchView = (android.support.v7.widget.SearchView)MenuItemCompat.getActionView(menu.findItem(R.id.search));
        //noinspection ConstantConditions
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        // Starts collapsed to an icon until the user taps it.
        searchView.setIconified(true);
        searchView.setOnQueryTextListener(createQueryListener());

        return super.onCreateOptionsMenu (menu);
    }

    private android.support.v7.widget.SearchView.OnQueryTextListener createQueryListener()
    {
        return new android.support.v7.widget.SearchView.OnQueryTextListener()
        {
            @Override
            public boolean onQueryTextSubmit(String query)
            {
                // The submitted text is used directly as the topic name, so a search for "Cooking"
                // shows the same list as picking Cooking in the filter.
                showTopic(query);
                setupToolbar(query);
                // Returning false lets SearchView also carry out its default submit handling.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText)
            { return false; }
        };
    }

    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The filter and language items open a dialog and return false. Any other item is passed
        // to the superclass.
        switch (item.getItemId())
        {
            case R.id.filter:
                AlertDialog.Builder sourceFilterDialogBuilder = new AlertDialog.Builder(this);
                sourceFilterDialogBuilder.setTitle(R.string.feeds_filter);
                sourceFilterDialogBuilder.setCancelable(true);
                sourceFilterDialogBuilder.setItems(topics,
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // which is the index of the tapped entry in topics.
                                showTopic(topics[which]);
                            }
                        });
                sourceFilterDialogBuilder.create().show();
                break;
            case R.id.language:
                AlertDialog.Builder languageDialogBuilder = new AlertDialog.Builder(this);
                languageDialogBuilder.setTitle("Select language");
                languageDialogBuilder.setCancelable(true);
                languageDialogBuilder.setItems(languageNames,
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // preferences is inherited from the base activity. The code stored
                                // is the one at the same index as the tapped language name, for
                                // example index 2 stores "es".
                                preferences.putString(R.string.pref_language, languageCodes[which]);
                                // After the language changes, the list goes back to the Tech
                                // topic.
                                showTopic("Tech");
                            }
                        });
                languageDialogBuilder.create().show();
                break;
            default:
                return super.onOptionsItemSelected (item);
        }
        return false;
    }

    public void showTopic (String topic)
    {
        Bundle arguments = new Bundle();
        // The topic reaches the fragment only through this "TOPIC" argument.
        arguments.putString("TOPIC", topic);

        android.support.v4.app.FragmentManager fragmentManager = getSupportFragmentManager();
        android.support.v4.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        android.support.v4.app.Fragment fragment = new SourceListFragment();
        fragment.setArguments(arguments);
        // replace removes whatever list fragment was in the frame. Nothing is added to the back
        // stack, so Back does not step through earlier topics.
        fragmentTransaction.replace(R.id.source_frame, fragment);
        fragmentTransaction.commit();

        setupToolbar(topic);
    }
}
