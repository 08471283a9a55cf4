/*
 * Binds a list of categories to rows with a name, a subtitle, a colored circle background, an icon
 * and an import or export button. Each category name is compared with localized string resources,
 * and that one name picks the subtitle, the background and the icon; a name matching none of them
 * gets the defaults. Media categories and unknown names show an item count and total size instead
 * of a fixed subtitle. Row and button taps go to listener objects built from the holder, the
 * position and this adapter.
 */
package com.ralrovo.phoneswitch.ui.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.ralrovo.phoneswitch.R
import app.gallery.model.CategoryData

class CategoryListAdapter(
    private val mContext: Context,
    val key: String,
    val lists: ArrayList<CategoryData>,
    val itemClick: CategoryItemClickListener,
    val expandable: Boolean
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Exposes the constructor context under a public name; it returns the same object as mContext.
     */
    val context: Context get() = mContext

    /**
     * Callback for category taps, given the row position and a type string that may be null.
     */
    interface CategoryItemClickListener {
        fun onItemClick(position: Int, type: String?)
    }

    override fun getItemCount(): Int = lists.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_category, parent, false)
        return ListViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val holder = holder as ListViewHolder
        val name = lists[position].categoryName
        // The first folder's file count is printed as null when the category has no folders.
        // The value is only printed.
        print("ReceivedFilesdapter CategoryName  " + lists[position].categoryName + " " + lists[position].folderList?.size + " " + lists[position].folderList?.firstOrNull()?.fileDataList?.size + " ")
        holder.nameView.text = name

        var subtitle = ""
        // categoryName must be non-null here, because the !! throws on null. The five media names
        // leave the subtitle empty on purpose so that the count line below replaces it.
        if ((name!! == mContext.getString(R.string.images) || name == mContext.getString(R.string.audio) || name == mContext.getString(R.string.videos) || name == mContext.getString(R.string.playlist) || name == mContext.getString(R.string.other))) {
            subtitle = ""
        } else if (name == mContext.getString(R.string.contact)) {
            subtitle = mContext.getString(R.string.contact_details) + "\n" + mContext.getString(R.string.sms)
        } else if (name == mContext.getString(R.string.call_log)) {
            subtitle = mContext.getString(R.string.call_log_summary) + "\n" + mContext.getString(R.string.call_history)
        } else if (name == mContext.getString(R.string.alarms)) {
            subtitle = mContext.getString(R.string.reminders_calendar) + "\n" + mContext.getString(R.string.alarm)
        } else if (name == mContext.getString(R.string.apps)) {
            subtitle = mContext.getString(R.string.app_data1) + "\n" + mContext.getString(R.string.ads)
        }
        holder.subtitleView.text = subtitle

        // An empty subtitle, from media categories or unknown names, falls back to count and size.
        // For example, 12 items of 3.40 MB in all show "12 items | 3.40 MB".
        if (holder.subtitleView.text.isEmpty()) {
            holder.subtitleView.text = "${lists[position].totalItems} items | ${com.evdadex.share.util.FileUtils.formatFileSize(lists[position].totalSize)}"
        }

        // Set background color and icon dynamically
        val bgDrawable = ContextCompat.getDrawable(mContext, when (name) {
            mContext.getString(R.string.images) -> R.drawable.bg_circle_images
            mContext.getString(R.string.audio) -> R.drawable.bg_circle_audios
            mContext.getString(R.string.videos) -> R.drawable.bg_circle_videos
            mContext.getString(R.string.playlist) -> R.drawable.bg_circle_playlist
            mContext.getString(R.string.other) -> R.drawable.bg_circle_others
            mContext.getString(R.string.contact) -> R.drawable.bg_circle_contacts
            mContext.getString(R.string.call_log) -> R.drawable.bg_circle_calllogs
            mContext.getString(R.string.alarms) -> R.drawable.bg_circle_alarm
            mContext.getString(R.string.apps) -> R.drawable.bg_circle_apks
            else -> R.drawable.bg_circle_default
        })
        holder.backgroundLayout.background = bgDrawable

        val iconDrawable = ContextCompat.getDrawable(mContext, when (name) {
            mContext.getString(R.string.images) -> R.drawable.ic_images
            mContext.getString(R.string.audio) -> R.drawable.ic_audios
            mContext.getString(R.string.videos) -> R.drawable.ic_videos
            mContext.getString(R.string.playlist) -> R.drawable.ic_playlist
            mContext.getString(R.string.other) -> R.drawable.ic_others
            mContext.getString(R.string.contact) -> R.drawable.ic_contacts
            mContext.getString(R.string.call_log) -> R.drawable.ic_calllogs
            mContext.getString(R.string.alarms) -> R.drawable.ic_alarm
            mContext.getString(R.string.apps) -> R.drawable.ic_apks
            else -> R.drawable.ic_category_default
        })
        holder.iconView.background = iconDrawable

        // The model's import flag picks the button label: true shows the import text and false
        // shows the export text.
        val btnText = mContext.resources.getString(
            if (lists[position].import) R.string.import_txt else R.string.export
        )
        holder.actionButton.text = btnText

        // A new listener holding this holder is made on each bind, so a recycled row's old
        // listener is replaced rather than kept.
        holder.clickableRow.setOnClickListener(HolderClickListener(holder))

        // The button listener gets the position as it is at bind time, so a row has to be rebound
        // after the list changes for that position to stay current.
        holder.actionButton.setOnClickListener(ImportClickListener(position,this,holder,name))

    }
    /**
     * Looks up all six views once per created row, so binding never searches the layout again.
     */
    inner class ListViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val backgroundLayout: RelativeLayout = view.findViewById(R.id.backgroundLayout)
        val iconView: ImageView = view.findViewById(R.id.icon)
        val subtitleView: TextView = view.findViewById(R.id.subtitle)
        val nameView: TextView = view.findViewById(R.id.name)
        val actionButton: TextView = view.findViewById(R.id.button)
        val clickableRow: RelativeLayout = view.findViewById(R.id.clickableRow)
    }


}
