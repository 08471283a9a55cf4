/*
 * Feeds a sectioned RecyclerView of received files: sections holds one list of MediaData per entry
 * in headers, and the sectioned base class asks for counts per section and binds headers and
 * entries through the overrides below. Entries use view type 3, so each is a MediaViewHolder that
 * sizes its preview by media type and loads images off the main thread through
 * MediaAsync.EXECUTOR. Taps and long presses go through ClickableViewHolder, which reads the
 * pressed item from the listener's own items list and then selects or opens it on the hosting
 * ReceivedFilesActivityNew. Because of that, context, both listeners and itemHeight have to be set
 * before the list is shown.
 */
package app.gallery.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.evdadex.share.R;
import com.evdadex.share.activity.ImagePriview;
import com.evdadex.share.activity.PlayerActivity;
import com.evdadex.share.activity.ReceivedFilesActivityNew;
import com.evdadex.share.activity.ReceivedFileClickListener;
import com.evdadex.share.activity.ReceivedFileLongClickListener;
import com.evdadex.share.activity.SearchResultActivity;
import com.evdadex.share.activity.VideoPlayer;
import com.evdadex.share.media.MediaAsync;
import com.evdadex.share.util.FileUtils;
import com.evdadex.share.util.MediaData;
import com.evdadex.share.util.SectionedGridAdapter;

import loader.IconTask;
import loader.ThumbnailTask;

import java.io.File;
import java.util.List;

public final class ReceivedFilesAdapter extends SectionedGridAdapter<RecyclerView.ViewHolder> {
    /**
     * Has to be the hosting activity: ThumbnailTask receives it cast to Activity, and taps cast it
     * to ReceivedFilesActivityNew.
     */
    public Context context;
    public List<String> headers;
    public List<List<MediaData>> sections;
    /**
     * Filled from context the first time an app entry with appInfo is bound, then reused for later
     * binds.
     */
    public PackageManager packageManager;
    /**
     * Pixel height given to the preview and overlay of media types 1, 2 and 3 at bind time; left
     * at 0, those rows stay collapsed.
     */
    public int itemHeight;
    /**
     * Read only when a LargeItemHolder is constructed, so a later change does not resize holders
     * that already exist.
     */
    public int itemWidth;
    /**
     * The tap handler casts this to ReceivedFileClickListener and reads its items, so an instance
     * of any other implementation throws ClassCastException on the first tap.
     */
    public ClickListener clickListener;
    public LongClickListener longClickListener;

    @Override
    public final int getSectionCount() {
        // sections must be non-null before the RecyclerView first asks for counts, or this throws.
        return sections.size();
    }

    @Override
    public final int getSectionItemCount(int section) {
        return sections.get(section).size();
    }

    @Override
    public final int getSectionViewType(){
        // 3 is the type that onCreateViewHolder turns into a MediaViewHolder, which bindItem then
        // relies on when it casts.
        return 3;
    }

    @Override
    public final void bindItem(RecyclerView.ViewHolder holder, int section, int position, int absolutePosition) {
        // position indexes within the section; absolutePosition is the flat adapter position,
        // passed on to the thumbnail task.
        MediaData mediaData = sections.get(section).get(position);
        ((MediaViewHolder) holder).bindView(mediaData, absolutePosition);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        // -2 and any unknown type both inflate a header row, so an unexpected type still gets a
        // view instead of null.
        switch (viewType) {
            case -2:
                vh = new HeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_received_header, parent, false));
                break;
            case 1:
                vh = new GridItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.received_grid_item_small, parent, false));
                break;
            case 2:
                vh = new LargeItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.received_grid_item, parent, false));
                break;
            case 3:
                vh = new MediaViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_received_list, parent, false));
                break;
            default:
                vh = new HeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_received_header, parent, false));
                break;
        }
        return vh;
    }

    @Override
    public final void bindSectionHeader(RecyclerView.ViewHolder holder, int section) {
        HeaderViewHolder headerVH = (HeaderViewHolder) holder;
        // An index equal to the header count is pulled back to the last header: with 3 headers,
        // section 3 shows header 2, while section 4 or a negative index leaves the title
        // untouched.
        section = section == headers.size() ? section - 1 : section;
        if (section > -1 && headers.size() > 0 && section < headers.size()) {
            headerVH.title.setText(headers.get(section));
        }
    }

    @Override
    public final void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);

        // Stops any animation running on the card as the row leaves the window, so it does not
        // keep playing once the holder is reused.
        if(holder instanceof MediaViewHolder){
            ((MediaViewHolder)holder).card.clearAnimation();
        }


    }

    /**
     * Base for entry rows: it registers itself as the row's tap and long-press handler, and
     * resolves the pressed item with locateSection, whose result holds the section at [0] and the
     * index inside it at [1].
     */
    public class ClickableViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        public ClickableViewHolder(View v) {
            super(v);

            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public final void onClick(View v) {
            System.out.println("RViewHolderBase.onClick");
            // NO_POSITION means the row has no current place in the adapter, for example while it
            // is being removed, so there is nothing to resolve.
            if(clickListener!=null && getAdapterPosition() != RecyclerView.NO_POSITION){
                int[] sectionPosition=locateSection(getAdapterPosition());
                ReceivedFileClickListener callback = (ReceivedFileClickListener) clickListener;
                // The item is taken from the listener's items, not from sections, so both must
                // hold the same lists in the same order or a different file is acted on.
                MediaData data = (MediaData) ((List) callback.items.get(sectionPosition[0])).get(sectionPosition[1]);
                System.out.println("ReceivedFilesActivityNew.onItemClick " + data.mediaMimeType);
                ReceivedFilesActivityNew activity = (ReceivedFilesActivityNew) context;
                // While an action mode is open a tap only toggles selection; otherwise it opens
                // the item.
                if (activity.actionMode != null) {
                    ReceivedFilesActivityNew.toggleSelection(activity, data, itemView);
                } else if (data.mediaType != 4) {
                    // Routing is by MIME prefix: image to ImagePriview, video to VideoPlayer,
                    // exactly audio/mpeg to PlayerActivity; every other type, other audio formats
                    // included, goes to FileUtils.openFile.
                    if (data.mediaMimeType.startsWith("image")) {
                        Intent intent = new Intent(activity, ImagePriview.class);
                        intent.putExtra("fileuri", data.mediaPath);
                        activity.startActivity(intent);
                    } else if (data.mediaMimeType.startsWith("video")) {
                        activity.startActivity(new Intent(activity, VideoPlayer.class).putExtra("boolean_videogallery", true)
                                .putExtra("timedate", String.valueOf(data.dateModified)).putExtra("video", data.mediaPath));
                    } else if (data.mediaMimeType.startsWith("audio/mpeg")) {
                        activity.startActivity(new Intent(activity, PlayerActivity.class).putExtra("key_file_path", data.mediaPath));
                    } else {
                        FileUtils.openFile(activity, data.mediaPath, data.mediaMimeType);
                    }
                } else {
                    // For mediaType 4, bucketName is treated as a package name, and this lookup
                    // only decides between launching that package and opening the file.
                    try {
                        activity.getPackageManager().getPackageInfo(data.bucketName, 0);
                    } catch (PackageManager.NameNotFoundException e) {
                        // The app is not installed, so open the file itself
                        if (data.mediaMimeType.startsWith("image")) {
                            Intent intent = new Intent(activity, ImagePriview.class);
                            intent.putExtra("fileuri", data.mediaPath);
                            activity.startActivity(intent);
                            return;
                        }
                        if (data.mediaMimeType.startsWith("video")) {
                            activity.startActivity(new Intent(activity, VideoPlayer.class)
                                    .putExtra("boolean_videogallery", true).putExtra("timedate", String.valueOf(data.dateModified))
                                    .putExtra("video", data.mediaPath));
                            return;
                        }
                        if (data.mediaMimeType.startsWith("audio/mpeg")) {
                            activity.startActivity(new Intent(activity, PlayerActivity.class).putExtra("key_file_path", data.mediaPath));
                            return;
                        }
                        // Same routing as the non-app branch above; each branch returns, so the
                        // launch code below runs only when the lookup succeeded.
                        FileUtils.openFile(activity, data.mediaPath, data.mediaMimeType);
                        return;
                    }
                    try {
                        // Starts the package's launch intent; any exception on the way is
                        // discarded, so a failed launch leaves the tap with no visible effect.
                        Intent launchIntent = activity.getPackageManager().getLaunchIntentForPackage(data.bucketName);
                        kotlinx.coroutines.rx2.c_2.y();
                        activity.startActivity(launchIntent);
                    } catch (Exception e) {
                    }
                }
            }

        }

        @Override
        public final boolean onLongClick(View v) {
            // Toggles selection whether or not action mode is open, and the method always returns
            // true, which consumes the long press so no tap follows it.
            if(longClickListener!=null && getAdapterPosition() != RecyclerView.NO_POSITION){
                int[] sectionPosition=locateSection(getAdapterPosition());
                ReceivedFileLongClickListener callback = (ReceivedFileLongClickListener) longClickListener;
                MediaData data = (MediaData) ((List) callback.items.get(sectionPosition[0])).get(sectionPosition[1]);
                ReceivedFilesActivityNew.toggleSelection((ReceivedFilesActivityNew) context, data, itemView);
            }

            return true;
        }


    }

   /**
    * Both interfaces declare no methods; all behaviour comes from the concrete listener classes
    * the holders cast them to.
    */
   public interface ClickListener {
    }
    public interface LongClickListener {
    }

    /**
     * List row for one item. Preview and overlay heights start at 0 and only get itemHeight for
     * mediaType 1, 2 and 3.
     */
    public final class MediaViewHolder extends ClickableViewHolder{

        public final ImageView icon;
        public final TextView label;
        public final FrameLayout frame;
        public final CardView card;
        public MediaViewHolder(View v) {
            super(v);
            card=v.findViewById(R.id.card_view);
            icon=v.findViewById(R.id.preview);
            label = v.findViewById(R.id.title);
            frame = v.findViewById(R.id.overlay_container);
            icon.getLayoutParams().height =0;
            frame.getLayoutParams().height =0;

        }

        /**
         * position is the flat adapter position, handed to ThumbnailTask together with the image
         * view.
         */
        public void bindView(MediaData item,int position) {
            // The icon of a type 4 entry comes from the package manager: from appInfo when
            // present, otherwise by looking up bucketName and pointing its source paths at
            // mediaPath so the icon is read from that file.
            if(item.mediaType==4){
                if(item.appInfo!=null){
                    if(packageManager==null)packageManager=context.getPackageManager();
                    icon.setImageDrawable(packageManager.getApplicationIcon(item.appInfo));

                }else {
                    try {
                        PackageInfo packageInfo = context.getPackageManager().getPackageInfo(item.bucketName, PackageManager.GET_PERMISSIONS);

                        packageInfo.applicationInfo.publicSourceDir = item.mediaPath;
                        packageInfo.applicationInfo.sourceDir =item.mediaPath;

                        icon.setImageDrawable(context.getPackageManager().getApplicationIcon(packageInfo.applicationInfo));
                    } catch (Exception e) {
                        // Any failure, such as a package name that is not installed, falls back to
                        // the ic_apk drawable.
                        e.printStackTrace();
                        icon.setImageResource(R.drawable.ic_apk);
                    }
                }
            }else if(item.mediaType==2 || item.mediaType==1){
                // Types 1 and 2 give preview and overlay itemHeight and load a thumbnail of
                // mediaPath on MediaAsync.EXECUTOR.
                icon.getLayoutParams().height =itemHeight;
                frame.getLayoutParams().height =itemHeight;
                icon.setPadding(0,0,0,0);

                new ThumbnailTask((Activity) context, icon, 0, position).executeOnExecutor(MediaAsync.EXECUTOR, new String[]{item.mediaPath});
            }
            else if(item.mediaType==3){
                // Type 3 loads from mediaCoverPath rather than mediaPath, passing itemHeight and
                // the icon FileUtils maps to this type.
                icon.getLayoutParams().height =itemHeight;
                frame.getLayoutParams().height =itemHeight;

                System.out.println("RViewHolder.bindView "+item.mediaCoverPath);
                icon.setPadding(0,0,0,0);
                new IconTask(icon, itemHeight, FileUtils.getIconResId(item.mediaType)).executeOnExecutor(MediaAsync.EXECUTOR, new String[]{item.mediaCoverPath});
            }else {

                // Other types only reset padding; the image and heights keep whatever they were
                // set to before.
                System.out.println("RViewHolder.bindView "+item.mediaType);
                icon.setPadding(0,0,0,0);
            }
            // Types 1 and 2 show no title, and the text is also emptied so a reused row cannot
            // carry an earlier name.
            if (item.mediaType == 2 || item.mediaType == 1 ) {
                label.setVisibility(View.GONE);
                label.setText("");
            } else {
                label.setVisibility(View.VISIBLE);
                label.setText(item.mediaTitle);
            }
            // The overlay marks selection: ReceivedFilesActivityNew answers by path, while
            // SearchResultActivity is checked for a File built from mediaPath, which File.equals
            // matches by path.
            if (context instanceof ReceivedFilesActivityNew && ((ReceivedFilesActivityNew) context).isSelected(item.mediaPath)) {
                frame.setVisibility(View.VISIBLE);
            } else if(context instanceof SearchResultActivity && ((SearchResultActivity)context).selectedFiles.contains(new File(item.mediaPath))){
                frame.setVisibility(View.VISIBLE);

            }else {
                frame.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Holder for the small grid layout; it keeps only the overlay container and overlay, and sets
     * no sizes.
     */
    public final class GridItemHolder extends ClickableViewHolder{
        public final FrameLayout frame;
        public final FrameLayout overlay;
        public GridItemHolder(View v) {
            super(v);
            CardView card =v.findViewById(R.id.card_view);
            ImageView image = v.findViewById(R.id.preview);
            TextView textView = v.findViewById(R.id.title);
            frame =v.findViewById(R.id.overlay_container);

            overlay = v.findViewById(R.id.overlay);
            TextView date =v.findViewById(R.id.subtitle);
            TextView badge = v.findViewById(R.id.extension);

        }
    }

    /**
     * Square tile: preview and overlay container are itemWidth tall and the overlay itemWidth
     * wide, fixed when the holder is created.
     */
    public final class LargeItemHolder extends ClickableViewHolder{
        public final FrameLayout frame;
        public final FrameLayout overlay;
        public LargeItemHolder(View v) {
            super(v);
            CardView card =v.findViewById(R.id.card_view);
            ImageView image = v.findViewById(R.id.preview);
            TextView textView = v.findViewById(R.id.title);
            frame =v.findViewById(R.id.overlay_container);

            overlay = v.findViewById(R.id.overlay);
            TextView date =v.findViewById(R.id.subtitle);
            TextView badge = v.findViewById(R.id.extension);

            overlay.getLayoutParams().width=itemWidth;
            image.getLayoutParams().height =itemWidth;
            frame.getLayoutParams().height =itemWidth;

        }
    }

    /**
     * Header row; bindSectionHeader fills its title from headers.
     */
    public final class HeaderViewHolder extends RecyclerView.ViewHolder {
        public final TextView title;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.header_title);
        }
    }
}
