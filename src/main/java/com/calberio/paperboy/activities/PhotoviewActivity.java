/*
 * Shows one image full screen and lets the user set it as the wallpaper or download it. The image
 * URL comes from the "IMG_URL" intent extra. Glide loads it into the photo view while a progress
 * bar is visible, and a listener hides the bar once loading ends either way. The wallpaper action
 * reads the drawable Glide put in the view. The save action hands the same URL to the system
 * download service.
 */
package com.calberio.paperboy.activities;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.calberio.paperboy.R;
import com.calberio.paperboy.baseactivities.ActionBarNoNavDrawerActivity;
import com.calberio.paperboy.datatypes.PaperBoyContext;

public class PhotoviewActivity extends ActionBarNoNavDrawerActivity {
  private ImageView photoView;
  private ProgressBar progressBar;
  private String imageUrl;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_photoview);
    // The URL and both views are assigned only when extras exist, and the menu handlers below read
    // these fields.
    if (getIntent().getExtras() != null) {
      initToolbar(getString(R.string.set_wallpaper_title));
      imageUrl = getIntent().getExtras().getString("IMG_URL");
      photoView = findViewById(R.id.photo);
      progressBar = findViewById(R.id.progress);
      // The listener is attached before into(), so the spinner is hidden on the first success or
      // failure of this request.
      Glide.with(this).load(imageUrl).listener(createGlideListener()).into(photoView);
    }
  }

  @Override public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.photo_view_menu, menu);
    return super.onCreateOptionsMenu(menu);
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.set_wallpaper:
        new AlertDialog.Builder(this).setIcon(R.mipmap.ic_launcher)
            .setTitle(R.string.set_wallpaper_title)
            .setMessage(R.string.set_wallpaper)
            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
              @Override public void onClick(DialogInterface dialog, int which) {
                // The wallpaper changes only after the user confirms. The negative button has a
                // null listener, so "no" just dismisses the dialog.
                setAsWallpaper();
              }
            })
            .setNegativeButton(android.R.string.no, null)
            .show();
        return false;
      case R.id.save_image:
        DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        // The download service fetches the URL again by itself. It does not reuse the bitmap Glide
        // already shows.
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(imageUrl));
        request.setDescription(getString(R.string.paperboy))
            .setTitle(getString(R.string.downloading_image));
        // Saved in public Downloads under the URL's last path segment, as the article page does.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
            Uri.parse(imageUrl).getLastPathSegment());
        // The returned download id is not kept, so nothing here tracks when the download finishes.
        downloadManager.enqueue(request);
        return false;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  /**
   * Both callbacks return false, so Glide still does its default work: it puts the drawable into
   * the view on success and handles failure itself.
   */
  @NonNull private RequestListener<Drawable> createGlideListener() {
    return new RequestListener<Drawable>() {
      @Override public boolean onLoadFailed(GlideException e, Object model,
          Target<Drawable> target, boolean isFirstResource) {
        progressBar.setVisibility(View.GONE);
        return false;
      }

      @Override
      public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
          DataSource dataSource, boolean isFirstResource) {
        progressBar.setVisibility(View.GONE);
        return false;
      }
    };
  }

  private void setAsWallpaper() {
    WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
    Bitmap bitmap = null;
    try {
      // This uses whatever the view shows now. Before a load finishes, getDrawable() can be null
      // or another Drawable type, and the cast or the call then throws into the catch below.
      bitmap = ((BitmapDrawable)photoView.getDrawable()).getBitmap();
      if (bitmap != null) {
        wallpaperManager.setBitmap(bitmap);
        Snackbar.make(findViewById(R.id.root),
            R.string.wallpaper_changed, Snackbar.LENGTH_SHORT).show();
      }
    } catch (Exception e) {
      // Any failure, including a cast error or an IOException from setBitmap, is logged and
      // reported with the failure snackbar instead of a crash.
      PaperBoyContext.logException(e);
      Snackbar.make(findViewById(R.id.root),
          R.string.wallpaper_failed, Snackbar.LENGTH_SHORT).show();
    }
  }
}
