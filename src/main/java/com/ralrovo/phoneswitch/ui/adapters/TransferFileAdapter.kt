/*
 * Binds transfer items to rows with a file name, a size and two buttons, and serves as the nested
 * list inside each header row of CategoryAdapter2. Rows whose share type is 1 hide their details
 * block. The cancel and delete taps go to listener objects built from this adapter, the row
 * position and an action code.
 */
package com.ralrovo.phoneswitch.ui.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ralrovo.phoneswitch.R
import com.ralrovo.phoneswitch.ui.activities.OptionItemClickListener
import com.evdadex.share.models.TransferFileData
import com.evdadex.share.util.FileUtils

class TransferFileAdapter(
    val context: Context,
    val items: ArrayList<TransferFileData>,
    val listener: TransferFileAdapter.TransferItemListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_transfer_file, parent, false)
        return TransferFileViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val holder = holder as TransferFileViewHolder
        val item = items[position]


        if (item.shareType == 1) {
            holder.rowLayout.visibility = View.GONE
        } else {
            holder.rowLayout.visibility = View.VISIBLE
        }
        var mSize = FileUtils.formatFileSize(item.size)


        // The second check keeps a unit that is already spelled out from being rewritten; for
        // example "512 B" turns into "512 Bytes".
        if (mSize.contains(" B") && !mSize.contains("Bytes"))  {
            mSize = mSize.replace(" B", " Bytes")
        }

        // If fileName is nullable, a null value shows as the text "null" instead of throwing.
        var mTxt = item.fileName.toString()

        holder.countView.text = "${mTxt}"
        holder.sizeView.text = "${mSize}"

        // The cancel tap uses code 1 and the delete tap uses code 3, each with the position fixed
        // at bind time.
        holder.actionView.setOnClickListener(AdapterClickListener(this,position,1))

        holder.iconView.setOnClickListener(OptionItemClickListener(position,3,this))
    }


    inner class TransferFileViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val countView: TextView = view.findViewById(R.id.file_title)
        val sizeView: TextView = view.findViewById(R.id.file_size)
        val actionView: TextView = view.findViewById(R.id.cancelBtn)
        val iconView: TextView = view.findViewById(R.id.delete_icon)
        val rowLayout: RelativeLayout = view.findViewById(R.id.lyt_details)
    }

    interface TransferItemListener {
        fun onItemDeleted(path: String)
    }
}
