/*
 * Shows folders of gallery files as a sectioned four-column grid, where each map entry becomes a
 * header section followed by its files as items. Sections are reached by index through the map's
 * key set, so the order of the map passed in decides header order. Clicking a header title sets
 * off an ItemClickListener that flips the entry's isHidden flag and redraws. getSectionItemCount
 * then reports zero items for that section, which collapses it. Item-level clicks go to separate
 * listener classes that receive this adapter and the file.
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
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.ralrovo.phoneswitch.R
import com.evdadex.share.util.FileUtils
import com.evdadex.share.util.SectionedGridAdapter
import androidx.core.content.ContextCompat as DrawableLoader
import listeners.FileSelectionListener
import app.gallery.model.GalleryViewModel
import java.io.File

class ShareListAdapter(
    val context: Context,
    groups: LinkedHashMap<String, GalleryViewModel>?,
    val singleItemListener: FileSelectionListener
) : SectionedGridAdapter<RecyclerView.ViewHolder>() {

    /**
     * Declared as HashMap but holding the same LinkedHashMap instance, so insertion order still
     * holds for iteration.
     */
    val groups: java.util.HashMap<String, GalleryViewModel>? = groups

    /**
     * A key-set view taken once; elementAt(section) walks the set in order, so each lookup costs
     * time in proportion to the section index.
     */
    val keys = groups?.keys

    /**
     * onCreateViewHolder compares viewType with this value; any other viewType inflates a file
     * cell.
     */
    val folderViewType = -2

    // Width of one grid cell for four columns
    val itemSize = (context.resources.displayMetrics.widthPixels -
            context.resources.getDimensionPixelSize(R.dimen.dimen_12dp) * 2 -
            context.resources.getDimensionPixelSize(R.dimen.dimen_4dp) * 2) / 4

    override fun getSectionCount(): Int = keys?.size ?: 0

    override fun getSectionItemCount(section: Int): Int {
        val gKey = keys?.elementAt(section)
        val item = groups?.get(gKey)
        // A collapsed section shows no items
        if (item?.isHidden == true) return 0
        // A null group or a null file list gives 0 items instead of throwing.
        return item?.fileDataList?.size ?: 0
    }

    override fun bindSectionHeader(holder: RecyclerView.ViewHolder, section: Int) {
        val folderHolder = holder as FolderViewHolder
        val gKey = keys?.elementAt(section)
        val item = groups?.get(gKey)
        folderHolder.titleView?.text =
            item?.foldersData?.folderName +
                    " (" +
                    FileUtils.formatFileSize(item?.foldersData?.totalSize ?: 0L) +
                    ")"
        // The label reflects both selection state and count: a selected group with 3 files shows
        // the 'deselect all' string, while one with a single file shows 'deselect'.
        var isSelectionMode = item?.isSelection == true
        if (isSelectionMode) {
            if ((item?.fileDataList?.size ?: 0) > 1) {
                folderHolder.actionView.text = context.getString(R.string.txt_deselect_all)
            } else {
                folderHolder.actionView.text = context.getString(R.string.txt_deselect)
            }
        } else {
            if ((item?.fileDataList?.size ?: 0) > 1) {
                folderHolder.actionView.text = context.getString(R.string.txt_select_all)
            } else {
                folderHolder.actionView.text = context.getString(R.string.txt_select)
            }
        }
        // Clears drawables left by a previous binding of this recycled holder before the state
        // indicator is set.
        folderHolder.titleView?.setCompoundDrawables(null, null, null, null)
        if (item?.isHidden == true) {
            folderHolder.arrowView?.visibility = View.VISIBLE
            folderHolder.titleView?.setCompoundDrawablesWithIntrinsicBounds(null, null, DrawableLoader.getDrawable(context, R.drawable.ic_close_bottom), null)
        } else {
            folderHolder.arrowView?.visibility = View.GONE
            folderHolder.titleView?.setCompoundDrawablesWithIntrinsicBounds(null, null, DrawableLoader.getDrawable(context, R.drawable.ic_expand_bottom), null)
        }
        // Listeners are created again on every bind, so the section index and group they hold
        // match the current binding.
        folderHolder.titleView?.setOnClickListener(ItemClickListener(item, section, this))
        folderHolder.actionView.setOnClickListener(SelectToggleListener(holder, this, item, gKey, 1))
    }

    /**
     * item indexes the section group's fileDataList, the same list whose size getSectionItemCount
     * reported.
     */
    override fun bindItem(holder: RecyclerView.ViewHolder, section: Int, item: Int, flags: Int) {
        val holderVal = holder as ItemViewHolder
        val gKey = keys?.elementAt(section)
        val items = groups?.get(gKey)
        val file = items?.fileDataList?.get(item)

        // The cell height is set to the four-column cell width; e.g. a 1080 px screen at density 3
        // gives (1080 − 2·36 − 2·12) / 4 = 246 px.
        holderVal.container?.layoutParams?.height = itemSize
        holderVal.checkBox?.visibility = View.VISIBLE

        // Thumbnails are loaded at a fixed 100×100 size whatever itemSize is, then placed into the
        // ImageView.
        holderVal.thumbnail?.let { thumb ->
            Glide.with(context).load(File(file?.filePath)).override(100, 100).into(thumb)
        }

        // The checked state is restored from the file model on each bind, because a recycled
        // holder still shows the previous item's state.
        holderVal.checkBox?.isChecked = file?.isSelected ?: false
        holderVal.checkBox?.setOnClickListener(SelectionClickListener(6, file, this))
        holderVal.container?.setOnLongClickListener(LongClickListener(holder, 1))
        holderVal.selectionArea?.setOnClickListener(HolderClickListener(holder, 1))
        holderVal.menuButton?.setOnClickListener(ItemActionClickListener(4, this, file))
    }

    /**
     * Clears any pending Glide load on the thumbnail, so an image for an older item cannot land in
     * a reused cell.
     */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        if (holder is ItemViewHolder) {
            holder.thumbnail?.let { iv ->
                Glide.with(context).clear(iv)
            }
        }
        super.onViewRecycled(holder)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == folderViewType) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_category_list, parent, false)
            FolderViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_image, parent, false)
            ItemViewHolder(view)
        }
    }

    inner class FolderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleView = itemView.findViewById<TextView>(R.id.mainTweet)
        val actionView = itemView.findViewById<TextView>(R.id.tvLink)
        init {
            itemView.findViewById<RecyclerView>(R.id.list_sub_cat)
        }
        val arrowView = itemView.findViewById<View>(R.id.ivArrow)
    }

    /**
     * Holds the views of one file cell; the checkbox and the surrounding selection area use
     * different listener classes.
     */
    inner class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val thumbnail = itemView.findViewById<ImageView>(R.id.imageView)
        val container = itemView.findViewById<RelativeLayout>(R.id.layImg)
        val checkBox = itemView.findViewById<CheckBox>(R.id.check_box)
        val selectionArea = itemView.findViewById<View>(R.id.lay_checkbox)
        init {
            itemView.findViewById<RelativeLayout>(R.id.rlImg)
        }
        val menuButton = itemView.findViewById<View>(R.id.btnItemActions)
    }
}
