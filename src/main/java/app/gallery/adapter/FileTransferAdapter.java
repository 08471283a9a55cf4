/*
 * Shows a list of FileData transfer entries as rows. Each row has a name, a progress bar while the
 * entry is not yet shared, a size or progress text, an icon picked by category and an action
 * label. The constructor keeps the caller's list, and onCreateViewHolder wires each FileHolder to
 * its views and to the shared MultiHolder host. onBindViewHolder then fills the row from the entry
 * at that position. A tap on a row goes through the host's ReceiverShareFragment, which opens
 * shared files by MIME type, and the cancel action writes hidden back onto the FileData so the
 * choice survives rebinding.
 */
package app.gallery.adapter;

import com.ralrovo.phoneswitch.R;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.sharing.ReceiverShareFragment;

import bridges.MultiHolder;

import com.evdadex.share.activity.ImagePriview;
import com.evdadex.share.activity.VideoPlayer;
import com.evdadex.share.media.MediaAsync;
import com.evdadex.share.models.FileData;
import com.evdadex.share.util.FileUtils;

import loader.IconTask;
import loader.ThumbnailTask;

import java.io.File;
import java.util.List;

public final class FileTransferAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final boolean enabled = true;
    public final List<FileData> files;
    public final LayoutInflater inflater;
    public final Context context;
    public final boolean showDelete;
    public final MultiHolder host;

    /**
     * Stores the list reference itself, not a copy, so later changes to it appear once the adapter
     * is notified; a null list is treated as empty by getItemCount.
     */
    public FileTransferAdapter(Context context, List files, MultiHolder host) {
        this.files = files;
        this.context = context;
        this.showDelete = false;
        this.inflater = LayoutInflater.from(context);
        this.host = host;

    }
    /**
     * Static holder, so it reaches the screen only through the host reference set in
     * onCreateViewHolder.
     */
    public static final class FileHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView actionView;
        public ImageView icon;
        public MultiHolder host;
        public TextView fileNameView;
        public FrameLayout overlay;
        public ProgressBar progressBar;
        public TextView sizeView;

        @Override
        public void onClick(View view) {
            if (this.host != null) {
                int position = getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                // The entry is looked up in the fragment's own files list at the adapter position,
                // so that list must stay in the same order as the adapter's rows.
                MultiHolder multiHolder = this.host;
                ReceiverShareFragment d = (ReceiverShareFragment) multiHolder.target;
                FileData data = d.files.get(position);
                // Only entries marked shared open; taps on other rows do nothing.
                if (data.shared) {
                    Context context = d.getContext();
                    String filePath = data.path;
                    File file = new File(filePath);
                    // A null context, as for a fragment that is not attached, skips opening the
                    // file entirely.
                    if (context != null) {
                        if (!file.exists()) {
                            Toast.makeText(context, context.getString(R.string.file_not_found), Toast.LENGTH_SHORT).show();
                        } else {
                            // Any failure, from the MIME lookup through starting the activity, is
                            // only printed, so a tap on a file that cannot be opened leaves the
                            // screen as it was.
                            try {
                                String mimeType = FileUtils.getFileMimeType(file);
                                // Images open in ImagePriview with the path under "fileuri",
                                // videos open in VideoPlayer with the absolute path and modified
                                // time, and anything else goes through FileUtils.openFile.
                                if (mimeType.startsWith("image")) {
                                    Intent intent = new Intent(context, ImagePriview.class);
                                    intent.putExtra("fileuri", file.getPath());
                                    context.startActivity(intent);
                                } else if (mimeType.startsWith("video")) {
                                    context.startActivity(new Intent(context, VideoPlayer.class).putExtra("boolean_videogallery", true).putExtra("timedate", file.lastModified()).putExtra("video", file.getAbsolutePath()));
                                } else {
                                    FileUtils.openFile(context, file.getAbsolutePath(), null);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }

        public FileHolder(View view) {
            super(view);
        }
    }

    @Override
    public int getItemCount() {
        if (this.files == null) {
            return 0;
        }
        return this.files.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        Context activity = this.context;
        FileHolder holder = (FileHolder) viewHolder;
        Log.d("FileerRecyclerAdapter", "Hello onBindViewHolder progreess item position " + position);
        FileData data = this.files.get(position);
        if (this.showDelete) {
            holder.overlay.setVisibility(View.GONE);
        } else {
            holder.overlay.setVisibility(View.GONE);
        }
        holder.progressBar.setVisibility(!data.shared ? View.VISIBLE : View.GONE);
        String txt = data.owner;

        // Without owner text, the size line falls back to "0 KB / " followed by the formatted
        // total size.
        if (txt == null) {
            txt = "0 KB / ".concat(FileUtils.formatFileSize(this.files.get(position).getTotalSize()));
        }

        // Progress comes from data.type when it is zero or more: 45 shows as 45, while a negative
        // value such as -1 leaves the bar at 0.
        int progress = 0;

        int type = data.type;
        if (type >= 0) {
            progress = data.type;
        }
        holder.progressBar.setProgress(progress);
        // While the entry is not shared, the size line shows the progress text; once shared, it
        // shows only the total size.
        if (!data.shared) {
            holder.sizeView.setText(txt);
        } else {
            holder.sizeView.setText(FileUtils.formatFileSize(this.files.get(position).getTotalSize()));
        }

        String filename = data.title;
        holder.fileNameView.setText(filename);

        if (data.category == 4) {
            // Any exception here, including a null PackageInfo from an unreadable archive, falls
            // back to the generic file icon.
            try {
                if (this.showDelete) {
                    String p_id = data.path.split(":")[2];
                    System.out.println("FileTransferAdapter.getView " + p_id);
                    PackageInfo packageInfo = activity.getPackageManager().getPackageArchiveInfo(p_id, 0);

                    packageInfo.applicationInfo.sourceDir = p_id;
                    packageInfo.applicationInfo.publicSourceDir = p_id;
                    holder.icon.setImageDrawable(activity.getPackageManager().getApplicationIcon(packageInfo.applicationInfo));
                } else {
                    System.out.println("FileTransferAdapter.getView " + data.path);
                    PackageInfo packageInfo = activity.getPackageManager().getPackageArchiveInfo(data.path, 0);
                    // getPackageArchiveInfo leaves the source paths unset; pointing both at the
                    // archive lets getApplicationIcon load the icon from that file.
                    packageInfo.applicationInfo.sourceDir = data.path;
                    packageInfo.applicationInfo.publicSourceDir = data.path;
                    holder.icon.setImageDrawable(activity.getPackageManager().getApplicationIcon(packageInfo.applicationInfo));
                }
            } catch (Exception e) {
                System.out.println("FileTransferAdapter.getView error " + e.getMessage());
                holder.icon.setImageResource(R.drawable.screens_file_icon);
            }
        } else if (data.category == 2) {
            // Categories 2 and 3 are sized to the screens_item_icon_size dimension; category 2
            // casts the context to Activity, so the adapter must be built with an Activity.
            int thumbnailSize = (int) context.getResources().getDimension(R.dimen.screens_item_icon_size);
            if (data.path != null) {
                new ThumbnailTask((Activity) activity, holder.icon, thumbnailSize, position).executeOnExecutor(MediaAsync.EXECUTOR, new String[]{data.path});
            }
        } else if (data.category == 3) {
            int thumbnailSize = (int) context.getResources().getDimension(R.dimen.screens_item_icon_size);
            if (data.path != null) {
                // getCoverArt queries the media store during binding, before the task starts, and
                // its "" or null result is handed to IconTask along with the category's icon
                // resource.
                new IconTask(holder.icon, thumbnailSize, FileUtils.getIconResId(data.category)).executeOnExecutor(MediaAsync.EXECUTOR, new String[]{getCoverArt(activity, data.path)});
            }
        } else {
            // Other categories load from the entry path at a fixed size of 120 with the category's
            // icon resource.
            new IconTask(holder.icon, 120, FileUtils.getIconResId(data.category)).executeOnExecutor(MediaAsync.EXECUTOR, new String[]{this.files.get(position).path});
        }
        if (data.shared) {
            if (!this.showDelete) {
                holder.actionView.setClickable(false);
                holder.actionView.setVisibility(View.VISIBLE);
                holder.actionView.setOnClickListener(null);
                holder.fileNameView.setTextColor(ContextCompat.getColor(activity, android.R.color.black));
                holder.sizeView.setTextColor(ContextCompat.getColor(activity, R.color.screens_size_text));
                // For apps, thumbnailPath is looked up as an installed package name; if it is
                // missing, the label becomes not-installed, the action is hidden and binding
                // returns early.
                if (data.category == 4) {
                    String p_id = data.thumbnailPath;
                    try {
                        activity.getPackageManager().getPackageInfo(p_id, 0);
                    } catch (PackageManager.NameNotFoundException e2) {
                        holder.actionView.setText(activity.getString(R.string.app_not_installed));
                        holder.actionView.setVisibility(View.GONE);
                        return;
                    }
                }
                // Categories 2 and 3 get a play label; every other category gets open.
                if (data.category == 2 || data.category == 3) {
                    holder.actionView.setText(activity.getString(R.string.action_play));
                } else {
                    holder.actionView.setText(activity.getString(R.string.search_item_open));
                }
            } else {
                holder.actionView.setClickable(false);
                holder.actionView.setVisibility(View.VISIBLE);
                holder.actionView.setOnClickListener(null);
                holder.fileNameView.setTextColor(ContextCompat.getColor(activity, android.R.color.black));
                holder.sizeView.setTextColor(ContextCompat.getColor(activity, R.color.screens_size_text));
                if (data.category == 4) {
                    String p_id2 = data.thumbnailPath;
                    try {
                        activity.getPackageManager().getPackageInfo(p_id2, 0);
                    } catch (PackageManager.NameNotFoundException e3) {
                        holder.actionView.setText(activity.getString(R.string.app_not_installed));
                        holder.actionView.setVisibility(View.GONE);
                        return;
                    }
                }
                if (data.category == 2 || data.category == 3) {
                    holder.actionView.setText(activity.getString(R.string.action_play));
                } else {
                    holder.actionView.setText(activity.getString(R.string.search_item_open));
                }
            }
        } else if (!data.hidden) {
            holder.actionView.setText(activity.getString(R.string.action_cancel_file));
            holder.actionView.setClickable(true);
            holder.actionView.setVisibility(View.VISIBLE);
            holder.fileNameView.setTextColor(ContextCompat.getColor(activity, android.R.color.black));
            holder.sizeView.setTextColor(ContextCompat.getColor(activity, R.color.screens_size_text));
            holder.actionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    System.out.println("FileTransferAdapter.onClick cancel");
                    // Marking the data hidden, not just the views, makes later binds of this entry
                    // take the cancelled branch below.
                    data.hidden = true;
                    holder.actionView.setClickable(false);
                    holder.actionView.setOnClickListener(null);
                    holder.actionView.setVisibility(View.INVISIBLE);
                    holder.fileNameView.setTextColor(ContextCompat.getColor(context, R.color.screens_cancelled_name));
                    holder.sizeView.setTextColor(ContextCompat.getColor(context, R.color.screens_cancelled_size));
                }
            });
        } else {
            // Hidden entries keep the cancel text, but in cancelled colours and with no click
            // handler.
            holder.actionView.setText(activity.getString(R.string.action_cancel_file));
            holder.actionView.setClickable(false);
            holder.actionView.setVisibility(View.INVISIBLE);
            holder.actionView.setOnClickListener(null);
            holder.fileNameView.setTextColor(ContextCompat.getColor(activity, R.color.screens_cancelled_name));
            holder.sizeView.setTextColor(ContextCompat.getColor(activity, R.color.screens_cancelled_size));
        }
        holder.actionView.setVisibility(View.GONE);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each holder gets the adapter's host and becomes the click listener for the whole row;
        // the action view's click is set per entry during binding instead.
        final View inflate = this.inflater.inflate(R.layout.item_file_transfer, null);
        final FileHolder viewHolder1 = new FileHolder(inflate);
        viewHolder1.icon = inflate.findViewById(R.id.item_icon);
        viewHolder1.fileNameView = inflate.findViewById(R.id.item_name);
        viewHolder1.sizeView = inflate.findViewById(R.id.item_size);
        viewHolder1.progressBar = inflate.findViewById(R.id.item_progress);
        viewHolder1.actionView = inflate.findViewById(R.id.item_action);
        viewHolder1.overlay = inflate.findViewById(R.id.item_overlay);
        viewHolder1.host = this.host;
        inflate.setOnClickListener(viewHolder1);
        return viewHolder1;
    }

    // Album art path of a music file; "" when the file is not in the media store, null when it has no art
    private static String getCoverArt(Context context, String path){
        File file = new File(path);
        ContentResolver cres = context.getContentResolver();
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        // First lookup: the album id of a music row whose _data column equals the file's absolute
        // path.
        Cursor cursor = cres.query(uri, new String[]{MediaStore.Audio.Media.ALBUM_ID}, "is_music=1 AND _data = ?", new String[]{file.getAbsolutePath()}, null);
        Uri albumArtUri;
        String art;
        ContentResolver cres2;
        Cursor cursor2;
        String coverPath = "";
        // Only the first matching row is used; with no match the cursor is closed and coverPath
        // stays "".
        if (cursor != null && cursor.getCount() > 0) {
            String albumId;
            cursor.moveToFirst();
            albumId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID)) + "";
            cursor.close();
            art = null;
            cres2 = context.getContentResolver();
            albumArtUri = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;
            // Second lookup: the ALBUM_ART column of the album with that id; a missing album row
            // or an empty art value leaves art null.
            cursor2 = cres2.query(albumArtUri, new String[]{MediaStore.Audio.Albums.ALBUM_ART}, "_id=?", new String[]{albumId}, null);
            if (cursor2 != null) {
                if (cursor2.moveToFirst()) {
                    art = cursor2.getString(0);
                }
                cursor2.close();
            }
            coverPath = art;
        } else if (cursor != null) {
            cursor.close();
        }

        return coverPath;
    }
}
