package app.filelist

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * A tap on a grid cell ticks or unticks its file, as a tap on its checkbox does. kind 0 is a
 * GroupedItemAdapter cell, 1 a ShareListAdapter cell.
 */
class HolderClickListener(private val holder: RecyclerView.ViewHolder, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (kind) {
            0 -> (holder as GroupedItemAdapter.ItemViewHolder).checkBox?.performClick()
            else -> (holder as ShareListAdapter.ItemViewHolder).checkBox?.performClick()
        }
    }
}
