/*
 * Base for screens without a drawer that show a toolbar with a back arrow. onCreate sets the
 * Recents card and plays a slide-in transition. A subclass then calls initToolbar once its layout
 * is set. Both the up button and the back key leave the screen. Theme and Realm setup come from
 * CustomAppCompatActivity, whose onCreate runs first, so the colour resolved for Recents follows
 * the user's chosen theme.
 */
package com.calberio.paperboy.baseactivities;

import android.app.ActionBar;
import android.app.ActivityManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TypefaceSpan;
import android.util.TypedValue;
import android.view.MenuItem;

import com.calberio.paperboy.R;

public abstract class ActionBarNoNavDrawerActivity extends CustomAppCompatActivity {

    protected Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRecentsTaskDescription();
        overridePendingTransition(R.anim.slide_in,R.anim.abc_fade_out);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.abc_fade_in,R.anim.slide_out);
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * Needs a layout with a view of id toolbar, already set by setContentView. From JELLY_BEAN_MR2
     * up, the title gets a font span covering the whole text, from 0 to its length; older versions
     * get the plain string.
     */
    protected void initToolbar(String title){
        toolbar = findViewById(R.id.toolbar);
        if(android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2){
            toolbar.setTitle(title);
        }else {
            // Read custom font
            SpannableString spannableTitle = new SpannableString(title);
            spannableTitle.setSpan(
                    new TypefaceSpan("fonts/roboto_condensed_regular.ttf"),
                    0,
                    spannableTitle.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            toolbar.setTitle(spannableTitle);
        }
        // The toolbar must become the support action bar before getSupportActionBar can return it
        // for the up-button flags below.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    @Override
    public ActionBar getActionBar() {
        // Returns the framework action bar, not the support toolbar installed by initToolbar.
        return super.getActionBar();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:

                // Leaving through the up button calls finish directly, so the slide-out transition
                // that onBackPressed plays is not applied here.
                finish();

                return true;
            default:
                // Returns false without calling super, so other items are left for other handlers
                // such as fragments.
                return false;
        }
    }

    /**
     * On LOLLIPOP and later, the Recents card gets the theme's colorPrimaryDark and the ic_recents
     * icon, with a null label.
     */
    private void setRecentsTaskDescription(){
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
