/*
 * Shows the device's video folders as a three-column grid. onAttach creates a FileGridAdapter over
 * the buckets list and requires the host context to be a BucketClickListener. onCreateView wires
 * up the grid, consumes long clicks and forwards item clicks to the listener. onViewCreated
 * queries MediaStore videos, turns the rows into DeviceItem buckets, counts each bucket's videos
 * with a second query and keeps only buckets whose file's folder exists. It then refreshes the
 * grid and hides the progress bar.
 */
package app.sharing;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.gallery.adapter.FileGridAdapter;
import app.gallery.adapter.ItemSpacingDecoration;

import com.evdadex.share.R;
import com.evdadex.share.util.DeviceItem;
import com.evdadex.share.util.MediaColumns;

import java.io.File;
import java.util.ArrayList;

import listeners.BucketClickListener;

public class VideoBucketFragment extends Fragment {

    public BucketClickListener listener = null;
    public ProgressBar progressBar;
    public RecyclerView recyclerView;
    public FileGridAdapter adapter;
    /**
     * Given to the adapter as its items in onAttach, so filling this list in onViewCreated fills
     * the grid's data.
     */
    public final ArrayList<DeviceItem> buckets = new ArrayList<>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        FragmentActivity activity = this.getActivity();
        ArrayList<DeviceItem> buckets = this.buckets;
        FileGridAdapter gridAdapter = new FileGridAdapter();
        gridAdapter.mediaType = R.drawable.ic_videos;
        gridAdapter.lastAnimatedPosition = (-1);
        gridAdapter.viewType = 1;
        gridAdapter.items = buckets;
        gridAdapter.context = activity;
        gridAdapter.thumbnailMode = true;
        this.adapter = gridAdapter;
        gridAdapter.host = this;
        try {
            // A host that does not implement BucketClickListener fails here with a
            // ClassCastException carrying the context's text, so the listener is non-null after a
            // successful attach.
            listener = (BucketClickListener) context;

        } catch (ClassCastException cce) {
            String str = context.toString();
            throw new ClassCastException(str + " must implement IBucketClick");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_grid_file, container, false);
        this.recyclerView = root.findViewById(R.id.recycler_view);
        this.progressBar = root.findViewById(R.id.progress);
        TextView textView = root.findViewById(R.id.os_type);
        GridLayoutManager manager = new GridLayoutManager(this.getActivity().getApplicationContext(), 3);
        this.recyclerView.setLayoutManager(manager);
        this.recyclerView.setItemAnimator(new DefaultItemAnimator());
        this.recyclerView.setHasFixedSize(true);

        this.recyclerView.addItemDecoration(new ItemSpacingDecoration());
        this.recyclerView.setAdapter(this.adapter);

        this.adapter.itemLongClickListener = new BucketLongClickListener();

        this.adapter.itemClickListener = new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                DeviceItem path = adapter.items.get(position);
                BucketClickListener clickListener = listener;
                // Clicks are forwarded only when a listener is set, and onBucketClick receives no
                // bucket data.
                if (clickListener != null) {
                    String label = path.label;
                    clickListener.onBucketClick();
                }
            }
        };
        return root;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // Cleared first so a recreated view does not append a second copy of every bucket to the
        // shared list.
        this.buckets.clear();
        // Rows arrive newest first by datetaken. getColumnIndex returns -1 for any of the columns
        // read below that the projection lacks.
        Cursor cursor = this.getActivity().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaColumns.videoColumns, (String) null, (String[]) null, "datetaken DESC");
        try {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    int id = cursor.getInt(cursor.getColumnIndex("bucket_id"));
                    String name = cursor.getString(cursor.getColumnIndex("bucket_display_name"));
                    String picturePath = cursor.getString(cursor.getColumnIndex("_data"));
                    DeviceItem bucket = new DeviceItem();
                    bucket.path = null;
                    bucket.kind = id;
                    // A missing display name becomes the empty string, so label is never null.
                    if (name == null) {
                        name = "";
                    }
                    bucket.label = name;
                    bucket.path = picturePath;
                    cursor.getLong(cursor.getColumnIndex("date_added"));
                    // Whether a repeated bucket is skipped depends on DeviceItem's equals. Each
                    // bucket not already listed costs one more query to count its videos.
                    if (!this.buckets.contains(bucket)) {
                        bucket.count = this.countItemsInBucket(id);
                        // A bucket is kept only when its path is non-null and that file's parent
                        // folder still exists.
                        if (picturePath != null && new File(picturePath).getParentFile().exists()) {
                            this.buckets.add(bucket);
                        }
                    }
                }
            }

            // With a null cursor or zero rows, the adapter is not notified and the progress bar
            // stays visible.
            if (cursor != null && cursor.getCount() > 0) {
                this.adapter.items = this.buckets;
                this.adapter.notifyDataSetChanged();
                this.progressBar.setVisibility(View.GONE);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }

    }

    /**
     * Counts the videos in one bucket by querying with a selection built from the id (for example,
     * 42 gives bucket_id = "42") and returning the cursor's row count. A null cursor, or any
     * exception, which is printed, yields 0. The finally block closes the cursor after the count
     * has been taken.
     */
    public final int countItemsInBucket(int bucketId) {
        Cursor cursor = null;
        String selection;
        String[] projection;

        try {
            selection = "bucket_id = \"" + bucketId + "\"";
            projection = new String[]{"_data", "bucket_id"};
            cursor = this.getActivity().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, selection, (String[]) null, (String) null);
            if (cursor != null) {
                return cursor.getCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }

        return 0;
    }
}
