package app.sharing;

import android.view.View;
import android.widget.AdapterView;

import com.evdadex.share.util.MediaData;

/**
 * Item click handler. It reads the clicked MediaData from the shared static adapter.
 */
public final class MediaItemClickListener implements AdapterView.OnItemClickListener {
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object object = MediaGridFragment.adapter.items.get(position);

        MediaData data = (MediaData) object;
    }
}
