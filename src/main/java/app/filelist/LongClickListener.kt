package app.filelist

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * A long press on a grid cell ticks or unticks its file (kind 0 GroupedItemAdapter, 1
 * ShareListAdapter), as a tap does.
 */
class LongClickListener(private val holder: RecyclerView.ViewHolder, private val kind: Int) : View.OnLongClickListener {
    override fun onLongClick(v: View?): Boolean {
        HolderClickListener(holder, kind).onClick(v)
        return true
    }
}
