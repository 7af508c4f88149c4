/*
 * Binds a Realm ordered collection of articles to rows that each show one picture. A row shows the
 * article's image through Glide when the URL passes a validity check. Otherwise it shows a solid
 * colour derived from the article id. Read articles are drawn in grayscale through one shared
 * saturation-zero filter. Clicks on a row are passed, with the holder's position, to an optional
 * listener set through setClickListener.
 */
package com.calberio.paperboy.adapters;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.calberio.paperboy.R;
import com.calberio.paperboy.interfaces.OnItemClickListener;
import com.calberio.paperboy.realm.ArticleInRealm;
import com.calberio.paperboy.utils.ColorUtils;
import com.calberio.paperboy.utils.CommonUtils;

import io.realm.OrderedRealmCollection;
import io.realm.RealmRecyclerViewAdapter;

public class PictureWallRecyclerAdapter
    extends RealmRecyclerViewAdapter<ArticleInRealm, PictureWallRecyclerAdapter.ImageViewHolder> {

  private final LayoutInflater inflater;
  private final OrderedRealmCollection<ArticleInRealm> articles;
  /**
   * Built once in the constructor and shared by every row. Saturation 0 maps each colour to its
   * gray level.
   */
  private final ColorMatrixColorFilter grayscaleFilter;
  private OnItemClickListener itemClickListener;
  private Context context;

  public PictureWallRecyclerAdapter(@NonNull Context context,
      @Nullable OrderedRealmCollection<ArticleInRealm> articles,
      boolean autoUpdate) {
    // autoUpdate is passed to RealmRecyclerViewAdapter, which uses it to decide whether to refresh
    // when the collection changes.
    super(articles, autoUpdate);
    this.context = context;
    inflater = LayoutInflater.from(context);
    // The same collection is also kept here, and the count and binding read it directly.
    this.articles = articles;
    final ColorMatrix matrix = new ColorMatrix();
    matrix.setSaturation(0);
    grayscaleFilter = new ColorMatrixColorFilter(matrix);
  }

  private void applyPadding(View itemView) {
    // Padding is applied only above KITKAT_WATCH, so from API 21 up. setPadding takes raw pixels,
    // not dp.
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
      itemView.setPadding(8, 8, 8, 8);
    }
  }

  @Override public int getItemCount() {
    return articles.size();
  }

  @Override public void onBindViewHolder(ImageViewHolder holder, int position) {
    ArticleInRealm article = articles.get(position);
    String imageUrl = article.getImageLink();
    // The colour comes from the article id and shows behind the image while Glide is still loading
    // it.
    holder.articleImage.setBackgroundColor(ColorUtils.getRandomColor(article.getArticleId()));
    if (CommonUtils.isValidImageUrl(imageUrl)) {
      holder.articleImage.setBackgroundColor(ColorUtils.getRandomColor(article.getArticleId()));
      // Fades in over 500 ms, crops to fill the view, and caches both the source and the resized
      // result on disk.
      Glide.with(context)
          .load(imageUrl)
          .crossFade(500)
          .centerCrop()
          .diskCacheStrategy(DiskCacheStrategy.ALL)
          .into(holder.articleImage);
    } else {
      // A colour drawable replaces any image a recycled row still holds, or still loads.
      Glide.clear(holder.articleImage);
      holder.articleImage.setImageDrawable(new ColorDrawable(ColorUtils.getRandomColor(
          article.getArticleId())));
    }
    // The filter is set or cleared on every bind, because a recycled row may still carry the
    // previous article's grayscale.
    if (!article.isUnread()) {
      holder.articleImage.setColorFilter(grayscaleFilter);
    } else {
      holder.articleImage.setColorFilter(null);
    }
  }

  /**
   * The view-type argument is ignored, since every row uses the same layout.
   */
  @Override public ImageViewHolder onCreateViewHolder(ViewGroup parent, int i) {
    View view = inflater.inflate(R.layout.article_picture_wall_row, parent, false);
    applyPadding(view);
    return new ImageViewHolder(view);
  }

  public void setClickListener(OnItemClickListener itemClickListener) {
    this.itemClickListener = itemClickListener;
  }

  public class ImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public ImageView articleImage;

    public ImageViewHolder(View itemView) {
      super(itemView);
      articleImage = (ImageView) itemView.findViewById(R.id.articleImage);
      itemView.setOnClickListener(this);
    }

    @Override public void onClick(View view) {
      // Clicks that arrive before a listener is set are dropped.
      if (itemClickListener != null) {
        itemClickListener.onClick(view, getPosition());
      }
    }
  }
}
