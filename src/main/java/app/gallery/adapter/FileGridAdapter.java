/*
 * Adapts a list of DeviceItem buckets into RecyclerView cards. Each card shows an asynchronously
 * loaded image, the item label and its count in parentheses. The caller fills the public fields
 * (items, host, context, listeners, mode flags) before the list binds. onCreateViewHolder builds
 * an ItemHolder that forwards taps and long presses to the listeners, and onBindViewHolder fills
 * it. lastAnimatedPosition is shared across binds, so only rows further down than any bound before
 * fade in.
 */
package app.gallery.adapter;

import com.ralrovo.phoneswitch.R;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.sharing.VideoBucketFragment;

import com.evdadex.share.media.MediaAsync;
import com.evdadex.share.util.DeviceItem;

import loader.IconTask;
import loader.ThumbnailTask;

import java.util.ArrayList;

public final class FileGridAdapter extends RecyclerView.Adapter {
    /**
     * Chooses the loader in onBindViewHolder: true uses ThumbnailTask with the host fragment,
     * false uses IconTask with mediaType.
     */
    public boolean thumbnailMode;
    public VideoBucketFragment host;
    public ArrayList<DeviceItem> items;
    public int mediaType;
    public int viewType;
    /**
     * Highest position that has faded in so far; e.g. at 4, binding position 5 animates and raises
     * it to 5, while rebinding position 3 on scrolling back shows no fade.
     */
    public int lastAnimatedPosition;

    public AdapterView.OnItemClickListener itemClickListener;
    public AdapterView.OnItemLongClickListener itemLongClickListener;
    public Context context;

    /**
     * Inner class, so its click handlers read the adapter's current listeners at click time rather
     * than at creation.
     */
    public final class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public final CardView card;
        public final LinearLayout container;
        public final FrameLayout overlay;
        public final TextView subtitleView;
        public final ImageView thumbnail;
        public final TextView titleView;

        public ItemHolder(View itemView) {
            super(itemView);
            this.container = itemView.findViewById(R.id.media_container);
            this.card = itemView.findViewById(R.id.media_card);
            this.thumbnail = itemView.findViewById(R.id.bucket_thumb);
            this.overlay = itemView.findViewById(R.id.item_overlay);
            this.titleView = itemView.findViewById(R.id.item_name);
            this.subtitleView = itemView.findViewById(R.id.bucket_count);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // A row removed before the click was handled (RecyclerView.NO_POSITION) is ignored.
            if (itemClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                // No AdapterView exists here, so the parent is null.
                itemClickListener.onItemClick(null, itemView, getAdapterPosition(), getItemId());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // Returning true consumes the long press, so the row's click listener does not also
            // fire when the finger lifts.
            if (itemLongClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                itemLongClickListener.onItemLongClick(null, itemView, getAdapterPosition(), getItemId());
            }
            return true;
        }
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row reports the same type, so RecyclerView keeps all holders in one recycling
        // pool; onCreateViewHolder does not look at the value.
        return this.viewType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemHolder itemHolder = (ItemHolder) holder;

        // Reset on every bind because holders are recycled: the card is shown and the container
        // hidden whatever the previous item was.
        itemHolder.card.setVisibility(View.VISIBLE);
        itemHolder.container.setVisibility(View.GONE);

        if (thumbnailMode) {
            // Loads off the main thread on MediaAsync.EXECUTOR with the item path as the single
            // argument; both loaders are given a size of 0.
            new ThumbnailTask(this.host, itemHolder.thumbnail, 0, position).executeOnExecutor(MediaAsync.EXECUTOR, new String[]{items.get(position).path});
        } else {
            new IconTask(itemHolder.thumbnail, 0, this.mediaType).executeOnExecutor(MediaAsync.EXECUTOR, new String[]{items.get(position).path});
        }

        String name = items.get(position).label;
        itemHolder.titleView.setText(name);

        // A count of 12 is shown as "(12)".
        String mCartItemCount = "(" + items.get(position).count + ")";
        itemHolder.subtitleView.setText(mCartItemCount);

        if (position > lastAnimatedPosition) {
            Animation animation = AnimationUtils.loadAnimation(this.context, android.R.anim.fade_in);
            itemHolder.card.startAnimation(animation);
            lastAnimatedPosition = position;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_bucket, parent, false);
        ItemHolder itemHolder = new ItemHolder(itemView);
        return itemHolder;
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        // Clearing the card's animation stops a fade still running when the row scrolls off, so it
        // does not carry over when the holder is reused.
        super.onViewDetachedFromWindow((ItemHolder) holder);
        ((ItemHolder)holder).card.clearAnimation();
    }
}
