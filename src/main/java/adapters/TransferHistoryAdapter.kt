/*
 * Shows transfer history as a list of titled sections, each row nesting its own vertical
 * RecyclerView of transfer entries. Section titles come from sectionList in order, and each title
 * is also the key into sectionFiles for that section's entries. Every nested list gets a fresh
 * TransferFileAdapter built from the shared listener and the current selectionMode.
 */
package adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.filelist.TransferFileAdapter
import com.ralrovo.phoneswitch.R
import com.evdadex.share.models.TransferFileData

class TransferHistoryAdapter(
    private val context: Context,
    private val sectionList: ArrayList<String>,
    private val sectionFiles: HashMap<String, ArrayList<TransferFileData>>?,
    private val onDeletionClickListener: TransferFileAdapter.OnTransferActionListener,
    var selectionMode: Boolean,
) : RecyclerView.Adapter<TransferHistoryAdapter.SectionViewHolder>() {

    inner class SectionViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleText: TextView? = itemView.findViewById(R.id.sectionTitle)
        val itemsList: RecyclerView? = itemView.findViewById(R.id.sectionItemsList)
    }

    override fun getItemCount(): Int = sectionList.size

    override fun onBindViewHolder(holder: SectionViewHolder, position: Int) {
        val title = sectionList[position]
        holder.titleText?.text = title

        holder.itemsList?.layoutManager = LinearLayoutManager(context)

        // If sectionFiles is null or has no entry for this title, no adapter is set, so a recycled
        // row keeps whatever adapter an earlier binding gave it.
        sectionFiles?.get(title)?.let {

            // selectionMode is read here at bind time, so changing it only affects rows bound
            // afterwards.
            val adapter = TransferFileAdapter(context, it, onDeletionClickListener, selectionMode)
            holder.itemsList?.adapter = adapter
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): SectionViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.transfer_sections_item, parent, false)
        return SectionViewHolder(view)
    }
}
