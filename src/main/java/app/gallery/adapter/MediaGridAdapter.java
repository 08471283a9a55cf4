/*
 * Adapts a list of MediaData entries into grid cards showing an icon, the file name taken from the
 * path, an upper-cased date and a formatted size. The caller sets items, host, context,
 * packageManager and the listeners before binding. The icon source depends on mediaType: app icons
 * come from packageManager, cover art from IconTask, thumbnails from ThumbnailTask through the
 * host fragment, and anything else from a fixed resource. MediaHolder sends taps from its three
 * click areas, and long presses on the selected layout, to the listeners.
 */
package app.gallery.adapter;

import com.ralrovo.phoneswitch.R;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.sharing.MediaGridFragment;

import com.evdadex.share.media.MediaAsync;
import com.evdadex.share.util.FileUtils;
import com.evdadex.share.util.MediaData;

import loader.IconTask;
import loader.ThumbnailTask;

import java.util.ArrayList;
import java.util.Locale;

public final class MediaGridAdapter extends RecyclerView.Adapter {
    public MediaGridFragment host;
    /**
     * Raw list; every access casts the element to MediaData, so any other element type fails with
     * ClassCastException at bind time.
     */
    public ArrayList items;
    public int viewType;

    public AdapterView.OnItemClickListener itemClickListener;
    public AdapterView.OnItemLongClickListener itemLongClickListener;
    public Context context;
    /**
     * Needed for mediaType 4 rows, whose icon comes from the entry's ApplicationInfo.
     */
    public PackageManager packageManager;

    public final class MediaHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public final FrameLayout actionArea;
        public final ImageView badge;
        public final CardView card;
        public final LinearLayout container;
        public final TextView nameView;
        public final FrameLayout overlay;
        public final TextView sizeView;
        public final ImageView thumbnail;
        public final TextView typeView;

        public MediaHolder(View itemView) {
            super(itemView);
            this.container = itemView.findViewById(R.id.media_container);
            this.card = itemView.findViewById(R.id.media_card);
            this.thumbnail = itemView.findViewById(R.id.item_icon);
            this.nameView = itemView.findViewById(R.id.item_name);
            this.typeView = itemView.findViewById(R.id.media_type);
            this.sizeView = itemView.findViewById(R.id.media_size);
            this.overlay = itemView.findViewById(R.id.item_overlay);
            View normalLayout = itemView.findViewById(R.id.media_normal);
            View selectedLayout = itemView.findViewById(R.id.media_selected);
            this.actionArea = itemView.findViewById(R.id.media_action);
            this.badge = itemView.findViewById(R.id.media_badge);
            // Three areas report clicks to the same handler; only the selected layout also reports
            // long presses.
            selectedLayout.setOnClickListener(this);
            this.actionArea.setOnClickListener(this);
            normalLayout.setOnClickListener(this);
            selectedLayout.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (itemClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                // A tap on the normal layout passes that layout as the view, while the selected
                // layout and the action area pass the whole row, so the listener can tell a
                // normal-layout tap apart by the view it receives.
                if (v.getId() == R.id.media_normal) {
                    itemClickListener.onItemClick(null, v, getAdapterPosition(), getItemId());
                } else {
                    itemClickListener.onItemClick(null, itemView, getAdapterPosition(),  getItemId());
                }
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (itemLongClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                itemLongClickListener.onItemLongClick(null, itemView, getAdapterPosition(), getItemId());
            }
            // Returning false leaves the long press unconsumed, so the selected layout can still
            // deliver its click when released.
            return false;
        }
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return this.viewType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MediaHolder mediaHolder = (MediaHolder) holder;
        mediaHolder.card.setVisibility(View.VISIBLE);
        mediaHolder.container.setVisibility(View.GONE);

        // check media type
        if (((MediaData) items.get(position)).mediaType == 4) {
            ApplicationInfo applicationInfo = ((MediaData) items.get(position)).appInfo;
            mediaHolder.thumbnail.setImageDrawable(packageManager.getApplicationIcon(applicationInfo));
            mediaHolder.badge.setImageResource(R.drawable.ic_app_placeholder);
        } else if (((MediaData) items.get(position)).mediaType == 3) {
            // Cover-art cells force the thumbnail to a square of the screens_item_icon_size
            // dimension before IconTask loads mediaCoverPath with the type's icon resource.
            int iconDimen = (int) context.getResources().getDimension(R.dimen.screens_item_icon_size);
            mediaHolder.thumbnail.getLayoutParams().height = iconDimen;
            mediaHolder.thumbnail.getLayoutParams().width = iconDimen;

            new IconTask(mediaHolder.thumbnail, iconDimen, FileUtils.getIconResId(((MediaData) items.get(position)).mediaType)).executeOnExecutor(MediaAsync.EXECUTOR, new String[]{((MediaData) items.get(position)).mediaCoverPath});
            mediaHolder.badge.setImageResource(R.drawable.ic_media_badge);
        } else if (((MediaData) items.get(position)).mediaType == 2) {
            int iconDimen = (int) context.getResources().getDimension(R.dimen.screens_item_icon_size);
            // Type 2 thumbnails load from mediaPath through the host fragment at the same icon
            // dimension.
            new ThumbnailTask(host, mediaHolder.thumbnail, iconDimen, position).executeOnExecutor(MediaAsync.EXECUTOR, new String[]{((MediaData) items.get(position)).mediaPath});
            mediaHolder.badge.setImageResource(R.drawable.ic_media_badge);
        } else {
            // not app icon or thumbnail
            mediaHolder.thumbnail.setImageResource(FileUtils.getIconResId(((MediaData) items.get(position)).mediaType));
            mediaHolder.badge.setImageResource(R.drawable.ic_app_placeholder);
        }

        // set file name
        try {
            // Takes the text after the last slash, e.g. "/storage/DCIM/a.jpg" gives "a.jpg"; a
            // path with no slash is shown whole, and a null path throws into the catch, leaving
            // the previous text in place.
            String name = ((MediaData) items.get(position)).mediaPath.substring(((MediaData) items.get(position)).mediaPath.lastIndexOf("/") + 1);
            mediaHolder.nameView.setText(name);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // set time
        String time = FileUtils.formatDate(((MediaData) items.get(position)).dateAdded).toUpperCase(Locale.getDefault());
        // dateAdded goes through FileUtils.formatDate and is upper-cased in the default locale
        // before display.
        mediaHolder.typeView.setText(time);

        // set size
        mediaHolder.sizeView.setText(FileUtils.formatFileSize(((MediaData) items.get(position)).mediaSize));

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is not used; every cell inflates item_media_grid against the parent without
        // attaching it, leaving RecyclerView to add it.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_media_grid, parent, false);
        MediaHolder mediaHolder = new MediaHolder(itemView);
        return mediaHolder;
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        // Clears any animation left on the card when the cell leaves the window.
        super.onViewDetachedFromWindow((MediaHolder) holder);
        ((MediaHolder)holder).card.clearAnimation();
    }
}
