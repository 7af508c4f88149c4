/*
 * Displays the image passed in the "PIC" extra in a zoomable PhotoView, loading it through
 * GlideHelper, and closes at once when the intent carries no extras.
 */
package com.calberio.paperboy.activities;

import android.os.Bundle;

import com.calberio.paperboy.R;
import com.calberio.paperboy.baseactivities.ActionBarNoNavDrawerActivity;
import com.calberio.paperboy.utils.GlideHelper;
import uk.co.senab.photoview.PhotoView;

public class PictureActivity extends ActionBarNoNavDrawerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture);
        String title = "Paperboy";
        initToolbar(title);
        PhotoView photoView = findViewById(R.id.photo_view);
        // Only checks that a bundle exists; the "PIC" value is passed to load as it is.
        if(null != getIntent().getExtras()) {
            GlideHelper.with(this).load(getIntent().getExtras().get("PIC")).into(photoView);
        }
        else{
            finish();
        }

    }
}
