/*
 * Shows the home grid of subscription tiles, each with a name, an unread-count badge and a source
 * image. Images come from the shared ImageMapper, which is filled from Realm in the constructor.
 * When the mapper has no valid link for a subscription, the tile's own link is used and written
 * back to the mapper for later binds. Tiles whose badge reads "0" are greyed. refill replaces the
 * tile list wholesale and redraws every tile; clicks and long clicks pass the holder's position to
 * the listener set through setClickListener.
 */
package com.calberio.paperboy.adapters;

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

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.calberio.paperboy.R;
import com.calberio.paperboy.dataobjs.HomeTile;
import com.calberio.paperboy.dataobjs.ImageMapper;
import com.calberio.paperboy.datatypes.PaperBoyContext;
import com.calberio.paperboy.interfaces.OnItemClickListener;
import com.calberio.paperboy.realm.RealmUtils;
import com.calberio.paperboy.utils.ColorUtils;
import com.calberio.paperboy.utils.CommonUtils;

import io.realm.Realm;

import java.util.ArrayList;

public class HomeFeedRecyclerAdapter extends RecyclerView.Adapter<HomeFeedRecyclerAdapter.HomeViewHolder> {
    private Context context;
    private ArrayList<HomeTile> tiles;
    private RealmUtils realmUtils;
    private final ColorMatrixColorFilter grayFilter;
    private OnItemClickListener clickListener;
    /**
     * Used only inside a single onBindViewHolder call, and overwritten on each bind.
     */
    private String currentImageLink;
    private final ImageMapper imageMapper;

    public class HomeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public TextView title;
        public ImageView sourceImage;
        public TextView badge;
        /**
         * Set on each bind to the tile it shows.
         */
        public HomeTile data;
        public View card;

        public HomeViewHolder(View view) {
            super(view);

            title = (TextView) view.findViewById(R.id.headline);
            sourceImage = (ImageView) view.findViewById(R.id.source_image);
            badge = (TextView) view.findViewById(R.id.unread);

            card = view;
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (clickListener != null) clickListener.onClick(v, getPosition());
        }

        @Override
        public boolean onLongClick(View v) {
            if (clickListener != null) return clickListener.onLongClick(v, getPosition());
            // Returning false leaves the long press unconsumed when no listener is set.
            return false;
        }
    }

    public HomeFeedRecyclerAdapter(Context context, ArrayList<HomeTile> tiles) {
        this.context = context;
        this.tiles = tiles;
        this.realmUtils = new RealmUtils(Realm.getDefaultInstance());

        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(0);
        grayFilter = new ColorMatrixColorFilter(colorMatrix);
        imageMapper = PaperBoyContext.getImageMapper();
        // Filled before any bind, so that getImage has entries from the stored subscriptions.
        imageMapper.populateSubsImages(realmUtils);
    }

    @Override
    public HomeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_grid_item, parent, false);
        return new HomeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(HomeViewHolder holder, int position) {
        HomeTile homeTileData = tiles.get(position);
        holder.data = homeTileData;
        holder.badge.setTypeface(PaperBoyContext.getCondensedFont());
        holder.title.setTypeface(PaperBoyContext.getCondensedFont());
        // Reset on every bind so the image fills the whole tile.
        holder.sourceImage.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        holder.title.setText(homeTileData.getName());
        holder.badge.setText(homeTileData.getUnreadcount());
        currentImageLink = imageMapper.getImage(homeTileData.getSubsId(), realmUtils);

        if (!CommonUtils.isValidImageUrl(currentImageLink)) {
            // Example: if the mapper's link for a subscription is invalid, the tile's link is used
            // and stored, and the next bind for that subscription gets it from the mapper. If the
            // tile's link is invalid too, no load starts and the image stays transparent.
            currentImageLink = homeTileData.getImageLink();
            imageMapper.updateImage(homeTileData.getSubsId(), currentImageLink);
        }

        // Cleared first, with any pending load cancelled, so a recycled tile does not show the
        // previous tile's image.
        Glide.with(context).clear(holder.sourceImage);
        holder.sourceImage.setImageResource(android.R.color.transparent);
        // Any count other than "0" clears the filter, which a recycled holder may still carry.
        if (holder.badge.getText().equals("0")) {
            holder.sourceImage.setColorFilter(grayFilter);
        } else {
            holder.sourceImage.setColorFilter(null);
        }

        if (CommonUtils.isValidImageUrl(currentImageLink)) {
            // A colour chosen by subscription id shows behind the image while it loads.
            holder.sourceImage.setBackgroundColor(ColorUtils.getRandomColor(homeTileData.getSubsId()));
            Glide.with(context)
                    .load(currentImageLink)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .apply(RequestOptions.centerCropTransform())
                    .into(holder.sourceImage);
        }
    }

    @Override
    public int getItemCount() {
        return (tiles != null ? tiles.size() : 0);
    }

    /**
     * Replaces the list reference, then notifyDataSetChanged rebinds every tile.
     */
    public void refill(ArrayList<HomeTile> data) {
        tiles = data;
        this.notifyDataSetChanged();
    }

    public void setClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

}
