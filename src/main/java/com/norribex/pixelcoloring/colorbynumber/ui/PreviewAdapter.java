/*
 * Binds a list of Picture objects to rows of a RecyclerView. setItems installs the first list
 * outright and diffs each later list against the current one, while the stable ids from getItemId
 * let RecyclerView follow a picture across moves. onBindViewHolder fills each row from its
 * Picture: a hidden picture shows a tinted hide icon and no image, and any other picture loads a
 * bitmap through Glide behind a spinner placeholder. Badge views follow elapsed time, completion,
 * lock and time limit. Clicks reach the single OnItemClickListener through the Picture stored as a
 * view tag.
 */
package com.norribex.pixelcoloring.colorbynumber.ui;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.target.Target;
import com.norribex.pixelcoloring.colorbynumber.GlideApp;
import com.norribex.pixelcoloring.colorbynumber.GlideRequest;
import com.norribex.pixelcoloring.colorbynumber.R;
import com.norribex.pixelcoloring.colorbynumber.dao.Picture;

import java.util.List;
import java.util.Objects;

public class PreviewAdapter extends RecyclerView.Adapter<PreviewAdapter.PreviewViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(Picture picture);
    }

    /**
     * Holds at most one listener; setOnItemClickListener replaces it, and a null value makes row
     * clicks do nothing.
     */
    private OnItemClickListener clickListener;

    /**
     * Kept by reference, not copied, so a caller that changes the list it passed to setItems
     * changes what the adapter reports. It stays null until the first setItems call, and
     * getItemCount treats that as zero rows.
     */
    private List<Picture> items;

    /**
     * Returns null instead of throwing when position is at or past the end, e.g. position 5 in a
     * list of 5.
     */
    public Picture getItem(int position) {
        if (items != null && items.size() > position) {
            return items.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Out-of-range positions fall back to super.getItemId(position).
        if (items != null && items.size() > position) {
            return items.get(position).getId();
        }

        return super.getItemId(position);
    }

    class PreviewViewHolder extends RecyclerView.ViewHolder {
        ImageView preview;
        TextView name;
        TextView spentTime;
        ImageView hideIcon;

        Picture item;

        ImageView lockIcon;

        View timeView;
        com.github.ybq.android.spinkit.sprite.Sprite progressBar;

        View completeView;

        public PreviewViewHolder(View itemView) {
            super(itemView);
            preview = itemView.findViewById(R.id.preview);
            name = itemView.findViewById(R.id.name);
            spentTime = itemView.findViewById(R.id.spent_time);
            hideIcon = itemView.findViewById(R.id.hide);
            lockIcon = itemView.findViewById(R.id.lock);
            timeView = itemView.findViewById(R.id.time);
            completeView = itemView.findViewById(R.id.complete);

            // Each holder builds its own sprite, so every row animates its own placeholder instead
            // of sharing one drawable with other rows.
            com.github.ybq.android.spinkit.sprite.Sprite drawable = new com.github.ybq.android.spinkit.h.k();
            drawable.setScale(0.8f);
            drawable.setColor(Color.parseColor("#ABD2F2"));
            progressBar = drawable;
        }
    }

    public PreviewAdapter() {
        // Stable ids are switched on here, before any RecyclerView can observe the adapter, which
        // is the only time the call is allowed.
        setHasStableIds(true);
    }

    @Override
    public PreviewViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        PreviewViewHolder holder = new PreviewViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.preview_item, parent, false));

        // The Picture is read from the view tag set in onBindViewHolder(holder, position), so a recycled row
        // reports its current item, not the one it was created for.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onItemClick((Picture) v.getTag(R.id.list_item));
                }
            }
        });

        return holder;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public int getItemCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    /**
     * The first call assigns the list and refreshes every row. Later calls diff the current list
     * against the new one, so they need a non-null list because the callback reads its size.
     */
    public void setItems(final List<Picture> items) {
        if (this.items == null) {
            this.items = items;
            notifyDataSetChanged();
        } else {
            // calculateDiff reads this.items as the old list, so it has to run before the
            // assignment below.
            android.support.v7.util.DiffUtil.DiffResult result = android.support.v7.util.DiffUtil.calculateDiff(new android.support.v7.util.DiffUtil.Callback() {
                @Override
                public int getNewListSize() {
                    return items.size();
                }

                @Override
                public int getOldListSize() {
                    return PreviewAdapter.this.items.size();
                }

                @Override
                public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                    Picture newItem = items.get(newItemPosition);
                    Picture oldItem = PreviewAdapter.this.items.get(oldItemPosition);
                    return oldItem.equals(newItem);
                }

                // Two rows count as the same item when their ids match, even if other fields
                // differ; areContentsTheSame then uses Picture.equals to decide whether that row
                // needs rebinding.
                @Override
                public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                    Picture newItem = items.get(newItemPosition);
                    Picture oldItem = PreviewAdapter.this.items.get(oldItemPosition);
                    return Objects.equals(oldItem.getId(), newItem.getId());
                }
            });
            // The new list is in place before dispatchUpdatesTo, so the binds those updates
            // trigger read the new positions.
            this.items = items;
            result.dispatchUpdatesTo(this);
        }
    }


    /**
     * Rebinds only the first picture whose title equals name, then stops; with no match nothing is
     * notified. name must be non-null because equals is called on it.
     */
    public void refreshItemByTitle(String name) {
        int position = 0;
        for (; position < getItemCount(); position++) {
            if (name.equals(items.get(position).getTitle())) {
                notifyItemChanged(position);
                break;
            }
        }
    }

    @Override
    public void onBindViewHolder(final PreviewViewHolder holder, int position) {
        Picture item = getItem(position);
        holder.item = item;

        // Stores the bound item for the click listener set in onCreateViewHolder(ViewGroup, int).
        holder.itemView.setTag(R.id.list_item, item);
        // A hidden picture cancels any Glide load into preview, so a recycled row neither shows
        // nor later receives the previous picture's image.
        if (item.isHidden()) {
            holder.name.setText("???");
            holder.hideIcon.setVisibility(View.VISIBLE);
            GlideApp.with(holder.preview).clear(holder.preview);
            holder.preview.setImageDrawable(null);

            // Hidden items tint the hide icon with getColor() unless it equals Color.BLACK, in
            // which case a fixed grey is used.
            if (item.isHidden() && item.getColor()!=Color.BLACK) {
                android.support.v4.widget.ImageViewCompat.setImageTintList(holder.hideIcon, ColorStateList.valueOf(item.getColor()));
            } else {
                android.support.v4.widget.ImageViewCompat.setImageTintList(holder.hideIcon, ColorStateList.valueOf(Color.parseColor("#ffababab")));
            }

        } else {
            holder.name.setText(item.getDescription());
            holder.hideIcon.setVisibility(View.INVISIBLE);

            // Zero-pads the number to seven characters: 42 becomes "     42" and then 0000042.bmp.
            // A number longer than seven digits is used unpadded.
            String fileName = String.format("%7s", String.valueOf(item.getNumber())).replace(' ', '0') + ".bmp";

            // The sprite is started before it becomes the placeholder, so it is already animating
            // while the load is pending.
            holder.progressBar.start();
            GlideRequest<Drawable> request = GlideApp.with(holder.preview)
                    .load(com.google.firebase.storage.FirebaseStorage.getInstance().getReferenceFromUrl("gs://storage.example/templates/" + fileName));


            // SIZE_ORIGINAL asks Glide for the source bitmap at its own size instead of one fitted
            // to the view.
            request.override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);


            // MultiTransformation applies the two in the order listed, so the size step receives
            // the output of GalleryPreviewTransformation.
            request.transform(new com.bumptech.glide.load.MultiTransformation<>(
                    new GalleryPreviewTransformation(item),
                    new GlideSizeDeterminer(new ViewSizeDeterminer(holder.preview))));

            request.placeholder(holder.progressBar);

            request.into(holder.preview);
        }

        // Elapsed time shows only when it is positive; zero hides it with GONE, which also frees
        // its space.
        if (item.getElapsedSeconds() > 0) {
            holder.spentTime.setText(item.formatElapsedTime());
            holder.spentTime.setVisibility(View.VISIBLE);

        } else {
            holder.spentTime.setVisibility(View.GONE);
        }

        // Completion uses INVISIBLE rather than GONE, so the row keeps the same layout whether or
        // not the marker shows.
        if (item.isCompleted()) {
            holder.completeView.setVisibility(View.VISIBLE);
        } else {
            holder.completeView.setVisibility(View.INVISIBLE);
        }

        if (item.isLocked()) {
            holder.lockIcon.setVisibility(View.VISIBLE);
        } else {
            holder.lockIcon.setVisibility(View.GONE);
        }

        if (item.getTimeLimitSeconds() > 0) {
            holder.timeView.setVisibility(View.VISIBLE);
        } else {
            holder.timeView.setVisibility(View.GONE);
        }
    }
}
