/*
 * Shows search results as a sectioned list where a tap toggles a file in the hosting
 * SearchResultActivity's selection and a long press opens a dialog for that file. Entries use the
 * single view type -1, so each is a SelectableItemHolder that sizes its preview by media type,
 * loads thumbnails through MediaAsync.EXECUTOR and shows an overlay when the file is selected.
 * Selection lives in the activity's selectedFiles and selectedMedia lists, which the tap handler
 * edits together and bindView reads back. Because of that, context has to be that activity and the
 * listeners' items have to match sections.
 */
package app.gallery.adapter;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.evdadex.share.R;
import com.evdadex.share.activity.DismissDialogListener;
import com.evdadex.share.activity.ReceivedFilesActivityNew;
import com.evdadex.share.activity.SearchResultActivity;
import com.evdadex.share.activity.SelectionListenerA;
import com.evdadex.share.activity.SelectionListenerB;
import com.evdadex.share.media.MediaAsync;
import com.evdadex.share.util.MediaData;
import com.evdadex.share.util.SectionedGridAdapter;

import loader.ThumbnailTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class SelectableFilesAdapter extends SectionedGridAdapter<RecyclerView.ViewHolder> {
    /**
     * Taps cast this to SearchResultActivity; bindView also accepts a ReceivedFilesActivityNew
     * when checking the overlay.
     */
    public Context context;
    public List<String> headers;
    public List<List<MediaData>> sections;
    /**
     * Filled from context the first time an app entry with appInfo is bound, then reused.
     */
    public PackageManager packageManager;
    public ClickListener clickListener;
    public LongClickListener longClickListener;
    
    @Override
    public final int getSectionCount() {
        return sections.size();
    }
    
    @Override
    public final int getSectionItemCount(int section) {
        return sections.get(section).size();
    }
    
    @Override
    public final int getSectionViewType(){
        // -1 is the type onCreateViewHolder turns into a SelectableItemHolder, which bindItem
        // relies on when it casts.
        return -1;
    }
    
    @Override
    public final void bindItem(RecyclerView.ViewHolder holder, int section, int position, int absolutePosition) {
        MediaData mediaData = sections.get(section).get(position);
        ((SelectableItemHolder) holder).bindView(mediaData, absolutePosition);
    }
    
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        // -2 and any unknown type both inflate a header row.
        switch (viewType) {
            case -2:
                vh = new SelectHeaderHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_received_header, parent, false));
                break;
            case -1:
                vh = new SelectableItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_received_list, parent, false));
                break;
            default:
                vh = new SelectHeaderHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_received_header, parent, false));
                break;
        }
        return vh;
    }
    
    @Override
    public final void bindSectionHeader(RecyclerView.ViewHolder holder, int section) {
        SelectHeaderHolder headerVH = (SelectHeaderHolder) holder;
        // Same clamp as a count-equals-index guard: with no headers, section 0 becomes -1 and no
        // title is set.
        section = section == headers.size() ? section - 1 : section;
        if (section > -1 && headers.size() > 0 && section < headers.size()) {
            headerVH.title.setText(headers.get(section));
        }
    }
    
    @Override
    public final void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        
        // Stops any animation on the card as the row leaves the window, so a reused holder does
        // not inherit it.
        if(holder instanceof SelectableItemHolder){
            ((SelectableItemHolder)holder).card.clearAnimation();
        }
        
        
    }
    
   /**
    * Both interfaces declare no methods; the holder casts them to SelectionListenerA and
    * SelectionListenerB.
    */
   public interface ClickListener {
    }
    public interface LongClickListener {
    }
    
    /**
     * This row handles its own taps and long presses, registered on the row view in the
     * constructor.
     */
    public final class SelectableItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        
        public final ImageView icon;
        public final TextView label;
        public final FrameLayout frame;
        public final CardView card;
        public SelectableItemHolder(View v) {
            super(v);
            card=v.findViewById(R.id.card_view);
            icon=v.findViewById(R.id.preview);
            label = v.findViewById(R.id.title);
            frame = v.findViewById(R.id.overlay_container);
            // Preview and overlay start collapsed until bindView gives them a height.
            icon.getLayoutParams().height =0;
            frame.getLayoutParams().height =0;
            v.setOnClickListener(this);
            v.setOnLongClickListener(this);
        }
        
        public void bindView(MediaData item,int position) {
            if(item.mediaType==4){
                // App entries keep their icon inset by 40 pixels on each side.
                icon.setPadding(40,40,40,40);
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
                        // On failure the image is simply cleared; no placeholder is shown.
                        icon.setImageBitmap(null);
                    }
                }
            }else if(item.mediaType==2 || item.mediaType==1){
                // Types 1 and 2 take their height from the received_item_height dimension, and the
                // overlay copies it so both match.
                icon.getLayoutParams().height =context.getResources().getDimensionPixelSize(R.dimen.received_item_height);
                frame.getLayoutParams().height =icon.getLayoutParams().height;
                icon.setPadding(0,0,0,0);
                new ThumbnailTask(context, icon, 0, position).executeOnExecutor(MediaAsync.EXECUTOR, new String[]{item.mediaPath});
            }else {
                // Every other type collapses preview and overlay to 0 and clears the image,
                // leaving only the title.
                icon.setPadding(0,0,0,0);
                icon.getLayoutParams().height =0;
                frame.getLayoutParams().height =0;
                icon.setImageBitmap(null);
            }
            // Types 1 and 2 show no title, and the text is emptied so a reused row cannot show an
            // earlier name.
            if (item.mediaType == 2 || item.mediaType == 1 ) {
                label.setVisibility(View.GONE);
                
                label.setText("");
            } else {
                label.setVisibility(View.VISIBLE);
                
                label.setText(item.mediaTitle);
            }


            // Overlay follows the selection held by whichever activity hosts the list; a File
            // built from mediaPath is matched by path.
            if (context instanceof ReceivedFilesActivityNew && ((ReceivedFilesActivityNew) context).isSelected(item.mediaPath)) {
                frame.setVisibility(View.VISIBLE);
            } else if(context instanceof SearchResultActivity && ((SearchResultActivity)context).selectedFiles.contains(new File(item.mediaPath))){
                frame.setVisibility(View.VISIBLE);
                
            }else {
                frame.setVisibility(View.GONE);
            }
            
        }
        
        @Override
        public final void onClick(View v) {
            // Without a current adapter position there is no item to resolve, so the tap is
            // ignored.
            if(clickListener!=null && getAdapterPosition() != RecyclerView.NO_POSITION){
                int[] sectionPosition=locateSection(getAdapterPosition());
                SelectionListenerA listener = (SelectionListenerA) clickListener;
                // The item comes from the listener's items, not sections, so the two must hold the
                // same lists in the same order.
                MediaData data = (MediaData) ((List) listener.items.get(sectionPosition[0])).get(sectionPosition[1]);
                SearchResultActivity activity = (SearchResultActivity) context;
                File file = new File(data.mediaPath);
                ArrayList selectedFiles = activity.selectedFiles;
                // selectedFiles and selectedMedia are added to and removed from together, so a
                // second tap on the same file undoes the first.
                boolean contains = selectedFiles.contains(file);
                ArrayList<MediaData> selectedMedia = activity.selectedMedia;
                // Toggle the selection of this file
                if (contains) {
                    selectedFiles.remove(file);
                    selectedMedia.remove(data);
                } else {
                    selectedFiles.add(file);
                    selectedMedia.add(data);
                }
                // The send button shows the count, for example the search_send text followed by "
                // (2) " with two files selected.
                activity.sendButton.setText(activity.getResources().getString(R.string.search_send) + " (" + selectedFiles.size() + ") ");
                // emptyLayout appears once anything is selected and hides again at zero: a first
                // tap on an unselected file gives size 1 and shows it, a second tap gives 0 and
                // hides it.
                if (activity.emptyLayout.getVisibility() == View.GONE && selectedFiles.size() > 0) {
                    activity.emptyLayout.setVisibility(View.VISIBLE);
                }
                if (selectedFiles.size() == 0) {
                    activity.emptyLayout.setVisibility(View.GONE);
                }
                // The overlay is looked up and set right away from selectedFiles, so the row
                // reflects the change without being rebound.
                View overlay = itemView.findViewById(R.id.overlay_container);
                if (activity.selectedFiles.contains(new File(data.mediaPath))) {
                    overlay.setVisibility(View.VISIBLE);
                } else {
                    overlay.setVisibility(View.GONE);
                }
            }

        }
    
        @Override
        public final boolean onLongClick(View v) {
            // The listener must be a SelectionListenerB, and DismissDialogListener applies the
            // dialog's choice to the pressed file. Returning true stops onClick from also running.
            if(longClickListener!=null && getAdapterPosition() != RecyclerView.NO_POSITION){
                int[] sectionPosition=locateSection(getAdapterPosition());
                SelectionListenerB listener = (SelectionListenerB) longClickListener;
                MediaData data = (MediaData) ((List) listener.items.get(sectionPosition[0])).get(sectionPosition[1]);
                // AlertDialog.Builder hands DismissDialogListener the index of the chosen item, so
                // open is 0 and details is 1 in this array.
                Context context = SelectableFilesAdapter.this.context;
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setItems(new CharSequence[]{context.getString(R.string.search_item_open), context.getString(R.string.search_item_details)}, new DismissDialogListener(context, data));
                builder.show();
            }
    
            return true;
        }
    }
    
    public final class SelectHeaderHolder extends RecyclerView.ViewHolder {
        public final TextView title;
        
        public SelectHeaderHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.header_title);
        }
    }
}
