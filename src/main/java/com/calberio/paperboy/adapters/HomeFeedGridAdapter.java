package com.calberio.paperboy.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calberio.paperboy.R;
import com.calberio.paperboy.dataobjs.HomeTile;
import com.calberio.paperboy.dataobjs.ImageMapper;
import com.calberio.paperboy.dataobjs.holder.HomeGridViewHolder;
import com.calberio.paperboy.datatypes.PaperBoyContext;
import com.calberio.paperboy.realm.RealmUtils;
import com.calberio.paperboy.utils.ColorUtils;
import com.calberio.paperboy.utils.CommonUtils;
import com.f2prateek.progressbutton.ProgressButton;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import java.util.ArrayList;

/**
 * HomeFeedGridAdapter - Grid View Adapter for the Homepage Gridview.
 */
public class HomeFeedGridAdapter extends ArrayAdapter {
	private final int columnWidth;
	private final LayoutInflater inflater;
	private final ColorMatrixColorFilter grayscaleFilter;
	private final ImageLoader imageLoader;
	private final ImageMapper imageMapper;
	private ArrayList<HomeTile> tiles;
	private Context context;
    private RealmUtils realmUtils;
    private String imageUrl;

    public HomeFeedGridAdapter(Context context, ArrayList<HomeTile> collection, ImageLoader imageLoader, RealmUtils utils) {
		super(context, R.layout.home_grid_item, collection);
		// The column count comes from a string resource and must parse as a positive integer. A
		// non-number throws NumberFormatException, and zero makes the division below throw.
		int numColumns = Integer.parseInt(context.getString(R.string.homeGridNumColumn));
		// Integer division truncates. For example, a 1080 px display with 3 columns gives 360 px
		// per column.
		columnWidth = PaperBoyContext.getDisplayWidth() / numColumns;

        // refill clears and refills this same list in place, so the list the caller passed in
        // changes too.
        this.tiles = collection;
		inflater = LayoutInflater.from(context);
		this.context = context;
        realmUtils = utils;

		// Saturation 0 turns the image grey. Tiles with no unread items use this filter.
		ColorMatrix colorMatrix = new ColorMatrix();
		colorMatrix.setSaturation(0);
		grayscaleFilter = new ColorMatrixColorFilter(colorMatrix);

		this.imageLoader = imageLoader;

		imageMapper = PaperBoyContext.getImageMapper();
        // The mapper is filled before any getView call, because getView reads tile images from it.
        imageMapper.populateSubsImages(realmUtils);
	}

    /***
     * Binds the given tile to a (possibly recycled) view and loads its image.
     * Falls back to the tile's own image link when the mapped image is not valid.
     *
     * @param position Position of the tile.
     * @param view Recycled view, or null if a new one must be inflated.
     * @param group Parent to inflate the view under.
     * @return the view that should be shown for the given tile.
     */
	@Override
	public View getView(int position, View view, ViewGroup group) {
		HomeGridViewHolder holder;
		HomeTile tile = tiles.get(position);

		if (view == null) {
			view = newView(group);
			holder = new HomeGridViewHolder();

			holder.title = (TextView) view.findViewById(R.id.headline);
			holder.sourceImage = (ImageView) view.findViewById(R.id.source_image);
			holder.badge = (TextView) view.findViewById(R.id.unread);
            holder.imageProgress = (ProgressButton) view.findViewById(R.id.imageProgress);
			holder.band = (LinearLayout) view.findViewById(R.id.band);
            holder.card = view;

            holder.badge.setTypeface(PaperBoyContext.getCondensedFont());
            holder.title.setTypeface(PaperBoyContext.getCondensedFont());

            // The image is a square of one column width. This is set only when the view is
            // inflated, because recycled views keep their layout params.
            holder.sourceImage.setLayoutParams(new RelativeLayout.LayoutParams(columnWidth, columnWidth));

			view.setTag(holder);
		} else {
			holder = (HomeGridViewHolder) view.getTag();
		}

		holder.data = tile;
		holder.title.setText(tile.getName());
		holder.badge.setText(tile.getUnreadcount());

        // The field is overwritten on every getView call. The load below therefore captures the
        // current value as a parameter.
        imageUrl = imageMapper.getImage(tile.getSubsId(), realmUtils);
        if (!CommonUtils.isValidImageUrl(imageUrl)) {
            // The tile's own link is written back to the mapper even when it is not a valid URL
            // either.
            imageUrl = tile.getImageLink(); //try again
            imageMapper.updateImage(tile.getSubsId(), imageUrl);
        }
		// Clears the previous tile's bitmap and pending load on a recycled view. Without this, the
		// old image would show during loading or when there is no valid URL.
		imageLoader.cancelDisplayTask(holder.sourceImage);
		holder.sourceImage.setImageResource(android.R.color.transparent);

        // This compares the text just shown in the badge. The else branch must reset the filter,
        // because a recycled view may still carry grey from another tile.
        if (holder.badge.getText().equals("0")) {
            holder.sourceImage.setColorFilter(grayscaleFilter);
        } else {
            holder.sourceImage.setColorFilter(null);
        }

		// With no valid URL, nothing loads, and the image stays transparent.
		if(CommonUtils.isValidImageUrl(imageUrl)) {
			imageLoader.displayImage(imageUrl, holder.sourceImage, null,  createLoadingListener(holder, imageUrl), createProgressListener(holder));
		}

		return view;
	}

	/**
	 * Inflates the view based on the layout specified.
	 *
	 * @param container Viewgroup to inflate the view under.
	 * @return newly inflated view based on the layout.
	 */
	public View newView(ViewGroup container) {
		View view = inflater.inflate(R.layout.home_grid_item, container, false);
        applyPadding(view);

		return view;
	}

    /**
     * Replaces the contents of the shared list and redraws the grid. An empty collection leaves an
     * empty grid.
     */
    public void refill(ArrayList<HomeTile> collection) {
        this.tiles.clear();
        this.tiles.addAll(collection);
        this.notifyDataSetChanged();
    }

    /***
     * Applies padding to the view on API 21+ devices.
     *
     * @param view Reference to the view.
     */
    private void applyPadding(View view) {
        // Padding is 8 raw pixels, not dp, and applies only on API 21 and above.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            view.setPadding(8, 8, 8, 8);
        }
    }

	/**
	 * Progress indicator for showing image load progress.
	 *
	 * @param holder Holder to access the progress bar.
	 * @return Creates and returns progress indicator.
	 */
	private ImageLoadingProgressListener createProgressListener(final HomeGridViewHolder holder) {
		return new ImageLoadingProgressListener() {
			@Override
			public void onProgressUpdate(String imageUri, View view, int progressValue, int totalValue) {
				// Zero updates are skipped so the progress button never gets a zero maximum.
				// Math.max keeps progress at or below max when the reported total is smaller than
				// the bytes read.
				if(totalValue!=0 && progressValue!=0){
					holder.imageProgress.setProgressAndMax(progressValue, Math.max(progressValue, totalValue));
				}
			}
		};
	}

	/**
	 * Provides event listener for image load completion and failure.
	 *
	 * @param holder Holder to access progress bar and source image.
	 * @param imageUrl Used to derive the background color of the source image.
	 * @return listener for various image load events.
	 */
	private ImageLoadingListener createLoadingListener(final HomeGridViewHolder holder, final String imageUrl) {
		return new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				holder.imageProgress.setVisibility(View.VISIBLE);
				// The background shows behind the image while loading, and also after a failure or
				// cancel.
				holder.sourceImage.setBackgroundColor(ColorUtils.getRandomColor(imageUrl));
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				holder.imageProgress.setVisibility(View.GONE);
				holder.sourceImage.setBackgroundColor(ColorUtils.getRandomColor(imageUrl));
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				holder.imageProgress.setVisibility(View.GONE);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				holder.imageProgress.setVisibility(View.GONE);
				holder.sourceImage.setBackgroundColor(ColorUtils.getRandomColor(imageUrl));
			}
		};
	}

}
