package com.calberio.paperboy.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calberio.paperboy.R;
import com.calberio.paperboy.datatypes.PaperBoyContext;
import com.calberio.paperboy.learning.LearningMeta;
import com.calberio.paperboy.realm.ArticleInRealm;
import com.calberio.paperboy.utils.ColorUtils;
import com.calberio.paperboy.utils.CommonUtils;
import com.f2prateek.progressbutton.ProgressButton;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import io.realm.OrderedRealmCollection;
import io.realm.RealmBaseAdapter;

/**
 * PictureWallAdapter - Picture Wall Adapter for the Homepage Feeds.
 */
public class PictureWallAdapter extends RealmBaseAdapter<ArticleInRealm> {
	private final LayoutInflater inflater;
    private final OrderedRealmCollection<ArticleInRealm> articles;
    private final ColorMatrixColorFilter grayscaleFilter;
    private final ImageLoader imageLoader;
    private RelativeLayout.LayoutParams imageLayoutParams;

    public PictureWallAdapter(Context context, OrderedRealmCollection<ArticleInRealm> data, ImageLoader imageLoader) {
	    super(context, data);
        this.context = context;
	    inflater = LayoutInflater.from(context);
        articles = data;

	    ColorMatrix colorMatrix = new ColorMatrix();
	    colorMatrix.setSaturation(0);
	    grayscaleFilter = new ColorMatrixColorFilter(colorMatrix);

        this.imageLoader = imageLoader;

        // Both values come from string resources and must parse. A column count of zero makes the
        // division throw.
        int colCount = Integer.parseInt(context.getString(R.string.articleGridNumColumn));
        float multiplier = Float.parseFloat(context.getString(R.string.imageHeightMultiplier));
        // The width is divided with integers before the multiplier is applied. For example, 1080 /
        // 2 = 540, and 540 × 0.75 = 405 px.
        int imageHeight = (int) ((PaperBoyContext.getDisplayWidth() / colCount) * multiplier);
        // This single params object is shared by every article image, so changing it resizes all
        // rows.
        this.imageLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, imageHeight);
    }

	public View newView(ViewGroup container) {
		View view = inflater.inflate(R.layout.article_picture_wall_row, container, false);
        applyPadding(view);

		return view;
	}

    /***
     * Applies padding to the view on API 21+ devices.
     *
     * @param view Reference to the view.
     */
    private void applyPadding(View view) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            view.setPadding(8, 8, 8, 8);
        }
    }

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		ViewHolder holder;
		ArticleInRealm article = articles.get(i);
		
		if (view == null) {
			view = newView(viewGroup);
			
			holder = new ViewHolder();
			holder.progressButton = (ProgressButton) view.findViewById(R.id.progress);
			holder.articleImage = (ImageView) view.findViewById(R.id.articleImage);
			holder.headline = (TextView) view.findViewById(R.id.headline);
			holder.source = (TextView) view.findViewById(R.id.source);
			
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

        // Looked up on every bind rather than once at inflation.
        holder.overlayImage = (ImageView)view.findViewById(R.id.imageOverlay);

        String imageUrl = article.getImageLink();
        // Both the filter and the image are reset on each bind, because the view may be recycled
        // from another article.
        applyReadFilter(article, holder);
        loadImage(imageUrl, holder);

        // These tags carry the article id and category for code that reads them back from the
        // views.
        holder.headline.setTag(article.getArticleId());
        // An article with no categories gets empty id and label. Only the first category is used.
        String id = "";
        String label = "";

        if(article.getCategoryList().size() != 0) {
            id = article.getCategoryList().get(0).getId();
            label = article.getCategoryList().get(0).getLabel();
        }
		holder.source.setTag(new LearningMeta(id, label));
		holder.headline.setText(article.getTitle());

		return view;
	}

    private void loadImage(String  imageUrl, ViewHolder holder) {
        // Clears the previous article's image and pending load on a recycled row. With an invalid
        // URL, the row keeps whatever layout params it already has.
        imageLoader.cancelDisplayTask(holder.articleImage);
        holder.articleImage.setImageDrawable(null);

        if (CommonUtils.isValidImageUrl(imageUrl)) {
            holder.articleImage.setLayoutParams(imageLayoutParams);
            imageLoader.displayImage(imageUrl, holder.articleImage, null, createLoadingListener(holder), createProgressListener(holder));
        }
    }

    /***
     * Listens to events during load of image from UIL, toggles the progress indicator and sets a
     * random color as place-holder when loading starts, fails or is cancelled.
     *
     * @param holder View holder to access the layout components
     * @return listener for various image load events.
     */
    private ImageLoadingListener createLoadingListener(final ViewHolder holder) {
        return new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                holder.progressButton.setVisibility(View.VISIBLE);
                // The placeholder colour shows behind the image while loading, and after a failure
                // or cancel.
                holder.articleImage.setBackgroundColor(ColorUtils.getRandomColor());
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                holder.progressButton.setVisibility(View.GONE);
                holder.articleImage.setBackgroundColor(ColorUtils.getRandomColor());
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                holder.progressButton.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                holder.progressButton.setVisibility(View.GONE);
                holder.articleImage.setBackgroundColor(ColorUtils.getRandomColor());
            }
        };
    }

    /***
     * Listens to image load progress from UIL and updates the progress indicator.
     *
     * @param holder View holder to access the layout components
     * @return progress listener for the image load.
     */
    private ImageLoadingProgressListener createProgressListener(final ViewHolder holder) {
        return new ImageLoadingProgressListener() {
            @Override
            public void onProgressUpdate(String imageUri, View view, int progressValue, int totalValue) {
                // Zero updates are skipped so the maximum is never zero. Math.max keeps progress
                // at or below max.
                if(totalValue!=0 && progressValue!=0){
                    holder.progressButton.setProgressAndMax(progressValue, Math.max(progressValue, totalValue));
                }
            }
        };
    }

    /***
     * Applies gray filter on read articles.
     *
     * @param article Article to query for read status.
     * @param holder View holder to access the layout component - articleImage.
     */
    private void applyReadFilter(ArticleInRealm article, ViewHolder holder) {
        // Read articles are greyed. The else branch must clear the filter, because a recycled row
        // may still be grey.
        if (!article.isUnread()) {
            holder.articleImage.setColorFilter(grayscaleFilter);
        } else {
            holder.articleImage.setColorFilter(null);
        }
    }

    private class ViewHolder {
		ProgressButton progressButton;
		ImageView articleImage;
		ImageView overlayImage;
		TextView headline;
		TextView source;
	}
}
