/*
 * Consumes every long click on an adapter item by returning true, so the event counts as handled.
 */
package app.sharing;

import android.view.View;
import android.widget.AdapterView;

public final class BucketLongClickListener implements AdapterView.OnItemLongClickListener {
    @Override
    public final boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return true;
    }
}
