/*
 * Shows gallery groups as a sectioned grid. Each map entry is one section whose header shows
 * folder name, total size, a select label and an expand arrow, and whose items are image
 * thumbnails. A section index is turned into its key by walking the key set, so section order
 * follows the map's insertion order. Selection state lives on GalleryViewModel and FileData flags,
 * and clicks are handed to listener objects that receive this adapter. Glide loads each thumbnail,
 * and the load is cleared when the view is recycled.
 */
package app.filelist

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.ralrovo.phoneswitch.R
import com.evdadex.share.util.FileUtils
import com.evdadex.share.util.SectionedGridAdapter
import app.gallery.model.GalleryViewModel
import listeners.FileSelectionListener
import java.io.File

class GroupedItemAdapter(
    val context: Context,
    itemsByKey: LinkedHashMap<String, GalleryViewModel>?,
    val onSingleItemListener: FileSelectionListener
) : SectionedGridAdapter<RecyclerView.ViewHolder>() {

    val itemsByKey: HashMap<String, GalleryViewModel>? = itemsByKey
    /**
     * This is the live key view of the same map, so adding or removing entries changes section
     * count and order without reassigning this field.
     */
    val keys: Set<String>? = itemsByKey?.keys
    val headerViewType: Int = -2
    /**
     * Fits four cells per row after margins and spacing. For example, width 1080 with margin_30dp
     * of 90 px and spacing_5dp of 15 px gives (1080 - 180 - 30) / 4 = 217 px, with integer
     * division rounding down.
     */
    val imageSize: Int = (context.resources.displayMetrics.widthPixels - context.resources.getDimensionPixelSize(R.dimen.margin_30dp) * 2 - context.resources.getDimensionPixelSize(R.dimen.spacing_5dp) * 2) / 4

    override fun getSectionItemCount(section: Int): Int {
        // elementAt iterates from the start, so each lookup costs time in proportion to the
        // section index. It throws if the index is past the last key.
        val key = keys?.elementAt(section)
        val item = if (key != null) itemsByKey?.get(key) else null
        // A hidden section shows no items
        return if (item != null && item.isHidden != true) {
            // A missing key, a missing item or a null file list also counts as zero items.
            item.fileDataList?.size ?: 0
        } else {
            0
        }
    }

    override fun getSectionCount(): Int = keys?.size ?: 0

    override fun bindSectionHeader(viewHolder: RecyclerView.ViewHolder, section: Int) {
        val holder = viewHolder as GroupViewHolder
        val key = keys?.elementAt(section)
        val item = if (key != null) itemsByKey?.get(key) else null

        holder.title?.text = "${item?.foldersData?.folderName} (${FileUtils.formatFileSize(item?.foldersData?.totalSize ?: 0L)})"

        // The label depends on selection and on whether the section has more than one file.
        // Selected gives action_cancel or action_deselect; unselected gives action_select_all or
        // action_select. SelectToggleListener compares against these same strings to decide which
        // way to flip.
        val isSelected = item?.isSelection == true
        holder.selectText.text = if (isSelected) {
            if ((item?.fileDataList?.size ?: 0) > 1) context.getString(R.string.action_cancel) else context.getString(R.string.action_deselect)
        } else {
            if ((item?.fileDataList?.size ?: 0) > 1) context.getString(R.string.action_select_all) else context.getString(R.string.action_select)
        }

        holder.title?.setCompoundDrawables(null, null, null, null)

        // A hidden section shows expandView with the up arrow; a visible one hides it and shows
        // the down arrow.
        if (item?.isHidden == true) {
            holder.expandView?.visibility = View.VISIBLE
            holder.title?.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(context, R.drawable.up_arrow), null)
        } else {
            holder.expandView?.visibility = View.GONE
            holder.title?.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(context, R.drawable.arrow_dowm), null)
        }

        holder.title?.setOnClickListener(SelectionClickListener(3, item, this))
        // The arguments follow the order SelectToggleListener expects for kind 0. The section key
        // becomes the folder title passed to the selection callbacks.
        holder.selectText.setOnClickListener(SelectToggleListener(holder, this, item, key, 0))
    }

    override fun bindItem(viewHolder: RecyclerView.ViewHolder, section: Int, index: Int, position: Int) {
        val holder = viewHolder as ItemViewHolder
        val key = keys?.elementAt(section)
        val item = if (key != null) itemsByKey?.get(key) else null
        val fileData = item?.fileDataList?.get(index)

        holder.container?.layoutParams?.height = imageSize
        holder.checkBox?.visibility = View.VISIBLE

        holder.thumbnail?.let {
            Glide.with(context)
                .load(File(fileData?.filePath))
                .override(100, 100)
                .into(it)
        }

        // Listeners are rebuilt on every bind, so a recycled holder acts on the file now shown and
        // not on one bound earlier.
        holder.checkBox?.isChecked = fileData?.isSelected ?: false
        holder.checkBox?.setOnClickListener(SelectionClickListener(2, fileData, this))
        holder.container?.setOnLongClickListener(LongClickListener(viewHolder, 0))
        holder.overlay?.setOnClickListener(HolderClickListener(viewHolder, 0))
        holder.selectArea?.setOnClickListener(ItemActionClickListener(2, this, fileData))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == headerViewType) {
            GroupViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_section_header_gallery, parent, false))
        } else {
            ItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.grid_item_image, parent, false))
        }
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        if (holder is ItemViewHolder) {
            // Clearing cancels any pending load, so a recycled view does not later receive the
            // previous file's image.
            holder.thumbnail?.let { Glide.with(context).clear(it) }
        }
        super.onViewRecycled(holder)
    }

    inner class GroupViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView? = itemView.findViewById(R.id.sectionTitle)
        private val expandImg: ImageView? = itemView.findViewById(R.id.expand_img)
        val selectText: TextView = itemView.findViewById(R.id.selectBtn)
        val menuListView: RecyclerView = itemView.findViewById(R.id.menuListView)
        val expandView: View? = itemView.findViewById(R.id.expandView)
    }

    inner class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val thumbnail: ImageView? = itemView.findViewById(R.id.image)
        val container: RelativeLayout? = itemView.findViewById(R.id.imageContainer)
        private val imageInfo: RelativeLayout? = itemView.findViewById(R.id.imageInfo)
        val checkBox: CheckBox? = itemView.findViewById(R.id.checkbox_item_image)
        val overlay: View? = itemView.findViewById(R.id.overlay)
        val selectArea: View? = itemView.findViewById(R.id.selectArea)
    }
}
