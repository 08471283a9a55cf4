package com.ralrovo.phoneswitch.ui.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.NonNull
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.ralrovo.phoneswitch.R
import com.ralrovo.phoneswitch.util.DataHelper
import listener.ItemClickListener
import app.gallery.model.FileData2
import java.io.File

/**
 * Shows one category's files. categoryType picks the same icon for every row, and only
 * "Documents", "Audio", "Others" and "Hidden" set one.
 */
class FileListAdapter2(
    val context: Context?,
    val files: List<FileData2>,
    val listener: ItemClickListener,
    val categoryType: String // Category type like "Documents", "Others", etc.
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var selectionMode: Int? = 0


    init {
        // The mode is read once here, so a later change to DataHelper.countData only
        // shows in a new adapter. A null value matches no branch in onBindViewHolder, which leaves
        // checkbox and progress visibility as they were.
        selectionMode = DataHelper.countData.value
    }

    @NonNull
    override fun onCreateViewHolder(@NonNull parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_file, parent, false)
        return ViewHolder(view).apply {
            nameText = view.findViewById(R.id.item_name)
            detailText = view.findViewById(R.id.item_detail)
            checkBox = view.findViewById(R.id.item_check)
            val layout: RelativeLayout = view.findViewById(R.id.item_title)
            iconView = view.findViewById(R.id.item_icon)
            cardView = view.findViewById(R.id.item_card)
            progressContainer = view.findViewById(R.id.progress_container)
            progressBar = view.findViewById(R.id.progressBar)
            percentText = view.findViewById(R.id.percent_text)
            doneIcon = view.findViewById(R.id.done_icon)
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(@NonNull holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ViewHolder).apply {
            val item = files[position]
            // Uses the name from filePath. A null or empty path falls back to fileName2.
            var label = if (!item.filePath.isNullOrEmpty()) File(item.filePath).name else File(item.fileName2).name

            // Truncate label if it is too long
            if (label.length > 20) {
                // Split before truncating so the extension survives. Example:
                // "quarterly_financial_report.pdf" (30 chars) becomes
                // "quarterly_financial_....pdf". Names with no dot or with several dots get no
                // extension back.
                val parts = label.split(".")
                label = label.substring(0, 20) + "..."
                if (parts.size == 2) {
                    label += ("." + parts[1])
                }
            }

            nameText.text = label

            // Visibility settings based on selection mode
            when (selectionMode) {
                0 -> {
                    checkBox.visibility = View.VISIBLE
                    progressContainer.visibility = View.GONE
                    checkBox.isChecked = item.isSelected
                    detailText.text =item.fileSize.toString()
                }

                // Modes 1 and 2 render the same way: progress bar, percent, and "transferred /
                // total" sizes.
                1 -> {
                    val progress = item.currentProgress
                    if (progress == 100) {
                        doneIcon.visibility = View.VISIBLE
                        // INVISIBLE rather than GONE keeps the space of the percent text and bar
                        // when the done icon appears.
                        percentText.visibility = View.INVISIBLE
                        progressBar.visibility = View.INVISIBLE
                    } else {
                        doneIcon.visibility = View.GONE
                        percentText.visibility = View.VISIBLE
                        progressBar.visibility = View.VISIBLE
                    }
                    checkBox.visibility = View.GONE
                    progressContainer.visibility = View.VISIBLE
                    progressBar.progress = item.currentProgress
                    percentText.text = "${item.currentProgress}%"
                    detailText.text = item.transferredSize.toString() +
                            " /  " +
                            item.fileSize.toString()
                }
                2 -> {
                    val progress = item.currentProgress
                    if (progress == 100) {
                        doneIcon.visibility = View.VISIBLE
                        percentText.visibility = View.INVISIBLE
                        progressBar.visibility = View.INVISIBLE
                    } else {
                        doneIcon.visibility = View.GONE
                        percentText.visibility = View.VISIBLE
                        progressBar.visibility = View.VISIBLE
                    }
                    checkBox.visibility = View.GONE
                    progressContainer.visibility = View.VISIBLE
                    progressBar.progress = item.currentProgress
                    percentText.text = "${item.currentProgress}%"
                    detailText.text = item.transferredSize.toString() +
                            " /  " +
                            item.fileSize.toString()
                }

                // Mode 3 shows neither checkbox nor progress, only the size.
                3 -> {
                    checkBox.visibility = View.GONE
                    progressContainer.visibility = View.GONE
                    detailText.text = item.fileSize.toString()
                }
            }

            // Set the icon for the category type
            val isDocuments = this@FileListAdapter2.categoryType == "Documents"
            if (isDocuments) {
                iconView.setImageResource(R.drawable.ic_documents)
            } else if (this@FileListAdapter2.categoryType == "Audio") {
                iconView.setImageResource(R.drawable.ic_audio_files)
            } else if (this@FileListAdapter2.categoryType == "Others") {
                iconView.setImageResource(R.drawable.ic_others)
            } else if (this@FileListAdapter2.categoryType == "Hidden") {
                iconView.setImageResource(R.drawable.ic_hidden)
            }

            // Both listeners are rebuilt on every bind, so they capture this bind's item and
            // position.
            cardView.setOnClickListener(FileItemClickListener(item, this@FileListAdapter2, position, 0))
            checkBox.setOnClickListener(FileCheckListener(item, this@FileListAdapter2, position))
        }
    }

    override fun getItemCount(): Int = files.size
    override fun getItemViewType(position: Int): Int {
       // Each position is its own view type, so RecyclerView only ever reuses a holder for the
       // same position it was created for.
       return position
    }

    /**
     * All fields are lateinit and set in onCreateViewHolder; reading one before that throws.
     */
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        lateinit var nameText: TextView
        lateinit var detailText: TextView
        lateinit var checkBox: CheckBox
        lateinit var iconView: ImageView
        lateinit var cardView: CardView
        lateinit var progressContainer: RelativeLayout
        lateinit var progressBar: ProgressBar
        lateinit var percentText: TextView
        lateinit var doneIcon: ImageView
    }
}
