/*
 * Item click handling for the media grid, which looks up the clicked position in the list of the
 * adapter it was built with.
 */
package app.sharing;

import android.view.View;
import android.widget.AdapterView;

import com.evdadex.share.util.MediaData;

import app.gallery.adapter.MediaGridAdapter;

/**
 * Item click handler. It reads the clicked MediaData from its fragment's adapter.
 */
public final class MediaItemClickListener implements AdapterView.OnItemClickListener {
    public final MediaGridAdapter adapter;

    public MediaItemClickListener(MediaGridAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position must be within the list's size, and the item must be a MediaData, or the cast
        // below throws.
        Object object = adapter.items.get(position);

        MediaData data = (MediaData) object;
    }
}
