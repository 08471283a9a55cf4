/*
 * Lists transfer records, each row showing a type icon, labels, size text and either an expand
 * icon or a checkbox depending on selectionMode. shareType 1 marks an app transfer with a header
 * row and request id; every other value marks a general transfer with a more button and file name.
 * Each row may nest a CategoryAdapter list built from the record's transferList. Check changes
 * write back into the record and go to the listener passed in.
 */
package app.filelist

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evdadex.share.models.TransferFileData
import com.evdadex.share.util.FileUtils
import com.ralrovo.phoneswitch.R

class TransferFileAdapter(
    val context: Context,
    private val files: ArrayList<TransferFileData>,
    val onDeleteClickListener: OnTransferActionListener,
    private val selectionMode: Boolean,
) : RecyclerView.Adapter<TransferFileAdapter.TransferViewHolder>() {

    /**
     * onSelectionChanged receives the new checked state of the one row that was toggled.
     */
    interface OnTransferActionListener {
        fun onDeleteRequested(fileName: String)
        fun onSelectionChanged(selectedCount: Boolean)
    }

    inner class TransferViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val typeIcon: ImageView? = itemView.findViewById(R.id.imgType)
        val expandIcon: ImageView? = itemView.findViewById(R.id.imgExpand)
        val nameText: TextView? = itemView.findViewById(R.id.tvName)
        val sizeText: TextView? = itemView.findViewById(R.id.tvSize)

        init {
            // present in the layout, looked up but not kept
            itemView.findViewById<TextView>(R.id.tvTransferKey)
        }

        val dateText: TextView? = itemView.findViewById(R.id.tvDate)
        val actionText: TextView? = itemView.findViewById(R.id.tvAction)
        val moreButton: TextView? = itemView.findViewById(R.id.tvMore)
        val subList: RecyclerView? = itemView.findViewById(R.id.subList)
        val extraText: TextView? = itemView.findViewById(R.id.tvExtra)
        val headerRow: TextView? = itemView.findViewById(R.id.headerRow)

        val checkBox: CheckBox? = itemView.findViewById(R.id.checkBox)
    }

    override fun getItemCount(): Int = files.size

    override fun onBindViewHolder(holder: TransferViewHolder, position: Int) {
        val transferFileData = files[position]

        // Reset on each bind so a recycled row starts with these views hidden, whatever an earlier
        // item or click left visible.
        holder.subList?.visibility = View.GONE
        holder.actionText?.visibility = View.GONE
        holder.extraText?.visibility = View.GONE

        when (transferFileData.shareType) {
            1 -> {
                holder.typeIcon?.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.outer))
                holder.nameText?.text =context.resources.getString(R.string.transferred_app)
                holder.sizeText?.text =context.resources.getString(R.string.transferred_app) +" "+transferFileData.requestId
                holder.moreButton?.visibility = View.GONE
                holder.headerRow?.visibility = View.VISIBLE
                val appSize = transferFileData.size
                holder.dateText?.text = context.resources.getString(R.string.total_size)+" "+ FileUtils.formatFileSize(appSize)
            }

            else -> {
                holder.typeIcon?.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.inner))
                holder.nameText?.text = context.resources.getString(R.string.transferred_all)
                holder.sizeText?.text = context.resources.getString(R.string.transferred_all) +" "+transferFileData.fileName
                holder.headerRow?.visibility = View.GONE
                // In selection mode the more button is hidden, leaving the checkbox as the row's
                // control.
                if (selectionMode) holder.moreButton?.visibility = View.GONE
                else holder.moreButton?.visibility = View.VISIBLE
                val size = transferFileData.size
                holder.dateText?.text =context.resources.getString(R.string.size, FileUtils.formatFileSize(size))
            }
        }

        // Selection mode swaps the expand icon for the checkbox; exactly one of the two is
        // visible.
        if (selectionMode) {
            holder.expandIcon?.visibility = View.GONE
            holder.checkBox?.visibility = View.VISIBLE
        } else {
            holder.expandIcon?.visibility = View.VISIBLE
            holder.checkBox?.visibility = View.GONE
        }

        // Detach the listener of a previously bound item before restoring the state
        holder.checkBox?.setOnCheckedChangeListener(null)
        // Without the detach, this assignment would fire the old listener and write this row's
        // state into the previously bound record.
        holder.checkBox?.isChecked = transferFileData.checked

        holder.expandIcon?.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.top_arow))

        holder.expandIcon?.setOnClickListener(
            SelectionClickListener(4, holder, this),
        )

// Setup nested sublist
        holder.subList?.layoutManager = LinearLayoutManager(context)

        // A null transferList sets a null adapter, so the nested list of a recycled row shows
        // nothing from the earlier item.
        holder.subList?.adapter = transferFileData.transferList?.let {
            CategoryAdapter(
                context,
                it
            )
        }

        holder.moreButton?.setOnClickListener(ItemActionClickListener(3, this, transferFileData))

        // Attached only after the checked state is restored, so only later user toggles update the
        // record and notify the listener.
        holder.checkBox?.setOnCheckedChangeListener(CheckChangeListener(transferFileData, this))

        // Clicking the header row forwards to the action text's click, which runs the
        // SelectionClickListener set just below.
        holder.headerRow?.setOnClickListener(ClickHandler(holder, 0))

        holder.actionText?.setOnClickListener(SelectionClickListener(5, this, transferFileData))

    }


    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): TransferViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_multiple_transfer, parent, false)
        return TransferViewHolder(view)
    }
}
