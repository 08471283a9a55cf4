/*
 * Shows a list of FileData2 items in RecyclerView rows built from item_app. Each row gets a title
 * and size text and, when a package name is present, the installed app's icon. The mode read at
 * construction decides whether a row shows a selection checkbox (0) or a progress bar with a
 * percentage and done icon (1 or 2). Taps on the card and on the checkbox are handed to
 * ActionClickListener and OptionItemClickListener.
 */
package com.ralrovo.phoneswitch.ui.adapters

import com.ralrovo.phoneswitch.R
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.ralrovo.phoneswitch.ui.activities.OptionItemClickListener
import com.ralrovo.phoneswitch.util.DataHelper
import listener.ItemClickListener
import app.gallery.model.FileData2

class FileListAdapter(
    val context: Context?,
    val fileDataList: List<FileData2>,
    val clickItemListener: ItemClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Copied once from DataHelper.countData in init, so later changes to countData do not reach an
     * existing adapter; a null value leaves rows in neither layout.
     */
    var mode: Int? = 0

    init {
        this.mode = DataHelper.countData.value
    }

    override fun getItemCount(): Int {
        return fileDataList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as ItemViewHolder
        val context = this.context
        val llParent2 = viewHolder.itemLayout
        val appIcon = viewHolder.iconView
        val file = fileDataList[position]
        val title = file.fileName2
        val packageName = file.packageName
        // Items without a package name keep whatever icon and background the view already has.
        if (packageName != null) {
            try {
                // context must be non-null here. getApplicationIcon throws for a package that is
                // not installed, which lands in the catch with a placeholder icon and framed
                // background.
                val packageManager = context!!.getPackageManager()
                val drawableIcon = packageManager.getApplicationIcon(packageName)
                appIcon.setImageDrawable(drawableIcon)
                // The background is cleared so only the real icon shows; the catch sets
                // bg_app_icon instead.
                llParent2.setBackground(null)
            } catch (ignored: Exception) {
                appIcon.setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.ic_app_placeholder))
                llParent2.setBackground(
                    ContextCompat.getDrawable(
                        context!!,
                        R.drawable.bg_app_icon
                    )
                )
            }
        }
        viewHolder.titleText.text = title
        val formattedSize = file.totalSizeTxt
        viewHolder.sizeText.text = formattedSize
        val mode = this.mode
        val progressLayout = viewHolder.checkContainer
        val checkBox = viewHolder.checkBox
        if (mode != null && mode == 0) {
            checkBox.visibility = View.VISIBLE
            progressLayout.visibility = View.GONE
            checkBox.isChecked = file.isSelection
        } else if (mode != null && mode == 1 || (mode != null && mode == 2)) {
            val progress = file.currentProgress
            val doneText = viewHolder.doneIcon
            val progressBar = viewHolder.progressBar
            val progressPercentText = viewHolder.percentText
            // At 100 the done icon replaces the bar and the percentage; INVISIBLE keeps their
            // space, so the row layout does not shift.
            if (progress == 100) {
                doneText.visibility = View.VISIBLE
                progressPercentText.visibility = View.INVISIBLE
                progressBar.visibility = View.INVISIBLE
            } else {
                doneText.visibility = View.GONE
                progressPercentText.visibility = View.VISIBLE
                progressBar.visibility = View.VISIBLE
            }
            checkBox.visibility = View.GONE
            progressLayout.visibility = View.VISIBLE
            // A progress of 42 sets the bar to 42 and the text to "42%".
            progressBar.setProgress(file.currentProgress)
            progressPercentText.text = file.currentProgress.toString() + "%"
        }

        // Listeners are rebuilt on every bind, so the position held by OptionItemClickListener is
        // the one from the latest bind.
        val clickListenerItem = ActionClickListener(this, file,1)
        viewHolder.card.setOnClickListener(clickListenerItem)
        checkBox.setOnClickListener(OptionItemClickListener(position, 1, this))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself; parent is passed
        // only for layout parameters.
        val view: View = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app, parent, false)
        val holder = ItemViewHolder(view)

        // Every lateinit field of ItemViewHolder is set here, and onBindViewHolder reads them all.
        holder.titleText = view.findViewById(R.id.app_name_text)
        holder.sizeText = view.findViewById(R.id.app_size)
        holder.checkBox = view.findViewById(R.id.app_check)
        holder.itemLayout = view.findViewById(R.id.app_item_layout)
        holder.iconView = view.findViewById(R.id.app_icon)
        holder.card = view.findViewById(R.id.app_card)
        holder.checkContainer = view.findViewById(R.id.app_check_container)
        holder.progressBar = view.findViewById(R.id.app_progress)
        holder.percentText = view.findViewById(R.id.app_percent)
        holder.doneIcon = view.findViewById(R.id.app_done)
        return holder
    }

    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        lateinit var titleText: TextView
        lateinit var sizeText: TextView
        lateinit var checkBox: CheckBox
        lateinit var itemLayout: RelativeLayout
        lateinit var iconView: ImageView
        lateinit var card: CardView
        lateinit var checkContainer: RelativeLayout
        lateinit var progressBar: ProgressBar
        lateinit var percentText: TextView
        lateinit var doneIcon: ImageView
    }
}
