/*
 * Fills the home grid with one tile per subscription, showing its name, unread count and image.
 * The image URL comes first from the shared ImageMapper by tile id; when it is missing, the tile's
 * own link is used and stored in the mapper for later binds. Tiles whose unread count shows "0"
 * are grayed, and setTiles swaps the whole list and rebinds every row. Clicks and long presses go
 * to the click listener with the row position.
 */
package com.calberio.paperboy.adapter;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.calberio.paperboy.R;
import com.calberio.paperboy.dataobjs.HomeTile;
import com.calberio.paperboy.dataobjs.ImageMapper;
import com.calberio.paperboy.datatypes.PaperBoyContext;
import com.calberio.paperboy.listeners.OnItemClickListener;
import com.calberio.paperboy.utils.ColorUtils;
import com.calberio.paperboy.utils.CommonUtils;
import com.calberio.paperboy.utils.GlideHelper;

import java.util.ArrayList;

/**
 * Adapter that populates the home grid with subscription info
 */
public class HomeTileAdapter extends RecyclerView.Adapter<HomeTileAdapter.HomeTileViewHolder> {

    private Context context;
    private final ColorMatrixColorFilter grayFilter;
    private final ImageMapper imageMapper;
    private OnItemClickListener clickListener;
    private ArrayList<HomeTile> tiles;
    /**
     * Scratch value for bindTile, holding the URL of the tile bound last.
     */
    private String imageUrl;

    public HomeTileAdapter(Context context, ArrayList<HomeTile> tiles) {

        this.context = context;
        this.tiles = tiles;
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);
        grayFilter = new ColorMatrixColorFilter(cm);
        imageMapper = PaperBoyContext.getImageMapper();
        // The mapper is filled once here, before any tile is bound.
        imageMapper.populateSubsImages();
    }

    @Override
    public HomeTileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return inflateViewHolder(parent, viewType);
    }

    public HomeTileViewHolder inflateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_grid_item, parent, false);
        return new HomeTileViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final HomeTileViewHolder holder, int position) {

        bindTile(holder, position);
    }

    public void bindTile(final HomeTileViewHolder holder, int position) {

        HomeTile tile = tiles.get(position);
        // Each holder keeps the tile it was last bound to.
        holder.tile = tile;
        holder.unreadCount.setTypeface(PaperBoyContext.getCondensedFont());
        holder.headline.setTypeface(PaperBoyContext.getCondensedFont());
        // Resets the image to fill its parent on every bind, whatever a previous bind left.
        holder.sourceImage.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        holder.headline.setText(tile.getName());
        holder.unreadCount.setText(tile.getUnreadcount());
        // If the mapper has no URL for the id, the tile's link is used and saved under that id, so
        // later binds of the id take the mapper's value.
        imageUrl = imageMapper.getImage(tile.getId());
        if (!CommonUtils.isSet(imageUrl)) {
            imageUrl = tile.getImageLink();
            imageMapper.updateImage(tile.getId(), imageUrl);
        }
        // Cancel the previous tile's load and clear to transparent so a recycled view does not show
        // its image. Without a URL, it stays this way.
        GlideHelper.with(context).clear(holder.sourceImage);
        holder.sourceImage.setImageResource(android.R.color.transparent);
        // The gray filter depends on the unread text just set; it is cleared otherwise, because
        // recycled views keep filters.
        if (holder.unreadCount.getText().equals("0"))
            holder.sourceImage.setColorFilter(grayFilter);
        else
            holder.sourceImage.setColorFilter(null);
        if (CommonUtils.isSet(imageUrl)) {
            // The id-derived color sits behind the cross-fade as a placeholder while the image
            // loads.
            holder.sourceImage.setBackgroundColor(ColorUtils.colorForText(tile.getId()));
            GlideHelper.with(context).load(imageUrl).transition(DrawableTransitionOptions.withCrossFade()).into(holder.sourceImage);
        }
    }

    /**
     * notifyDataSetChanged rebinds every row, so the ImageMapper lookup runs again for each tile.
     */
    public void setTiles(ArrayList<HomeTile> tiles) {
        this.tiles = tiles;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return tiles != null ? tiles.size() : 0;
    }

    public void setClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * The itemView field holds the same view that is passed to the base class.
     */
    public class HomeTileViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public TextView headline;
        public ImageView sourceImage;
        public TextView unreadCount;
        public HomeTile tile;
        public View itemView;

        public HomeTileViewHolder(View itemView) {

            super(itemView);
            headline = itemView.findViewById(R.id.headline);
            sourceImage = itemView.findViewById(R.id.source_image);
            unreadCount = itemView.findViewById(R.id.unread);
            this.itemView = itemView;
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {

            if (clickListener != null) {
                clickListener.onItemClick(v, getPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {

            if (clickListener != null) {
                return clickListener.onItemLongClick(v, getPosition());
            }
            // Returning false leaves the long press unconsumed when no listener is set.
            return false;
        }
    }
}
