/*
 * Displays a list of file transfers, each row showing a title, formatted size, category icon,
 * progress and a status line. Rows are filled straight from the FileData list, with its type value
 * used as the progress percentage. The status wording depends on viewMode, which is captured once
 * from DataHelper.countData when the adapter is created. Tapping a row's card hands the file, the
 * row and this adapter to a FileActionClickListener.
 */
package app.filelist

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.ralrovo.phoneswitch.R
import com.ralrovo.phoneswitch.util.DataHelper
import com.evdadex.share.models.FileData
import com.evdadex.share.util.FileUtils

class FileListAdapter(
    val context: Context,
    private val fileList: ArrayList<FileData>,
) : RecyclerView.Adapter<FileListAdapter.FileViewHolder>() {

    inner class FileViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleText: TextView? = itemView.findViewById(R.id.tvTitle)
        val sizeText: TextView? = itemView.findViewById(R.id.tvFileSize)
        val iconImage: ImageView? = itemView.findViewById(R.id.imageView)
        val progressBar: ProgressBar? = itemView.findViewById(R.id.progressBar)
        val percentText: TextView? = itemView.findViewById(R.id.tvPercentage)
        val statusText: TextView? = itemView.findViewById(R.id.transferStatusTV)
        val doneIcon: ImageView? = itemView.findViewById(R.id.doneIV)
        val cardView: CardView? = itemView.findViewById(R.id.mainCard)
    }

    /**
     * Read once at construction, with 0 when the value is null; later changes to countData do not
     * reach this adapter unless viewMode is assigned.
     */
    var viewMode: Int = DataHelper.countData.value ?: 0

    override fun getItemCount(): Int = fileList.size

    override fun onBindViewHolder(holder: FileViewHolder, position: Int) {
        val file = fileList[position]

        holder.titleText?.text = file.title
        holder.sizeText?.text = FileUtils.formatFileSize(file.totalSize)

        holder.progressBar?.progress = file.type
        holder.percentText?.text = "${file.type}%"
        val transferProgress = file.type

        // For example, type 100 with mode 1 shows the done icon, hides the percentage and sets the
        // send string; type 40 with mode 0 shows 40% and the sharing string.
        val mode=viewMode

        // Show done icon if finished
        if (transferProgress == 100) {
            // Both branches set both visibilities and the status text, so a recycled row never
            // keeps the icon or text of the item it showed before.
            holder.doneIcon?.visibility = View.VISIBLE
            holder.percentText?.visibility = View.GONE
            if (mode==1)
            {
                holder.statusText?.text = context.resources.getString(R.string.send)
            }
            else
            {
                holder.statusText?.text = context.resources.getString(R.string.share_complete)
            }
        } else {
            holder.percentText?.visibility = View.VISIBLE
            holder.doneIcon?.visibility = View.GONE
            if (mode==1)
            {
                holder.statusText?.text = context.resources.getString(R.string.sending)
            }
            else
            {
                holder.statusText?.text = context.resources.getString(R.string.sharing)
            }
        }

        // Matches the album name exactly, case included; any other album, or null, gives no
        // drawable.
        val drawable = when (file.album) {
            "Images" -> ContextCompat.getDrawable(context, R.drawable.image)
            "Audio" -> ContextCompat.getDrawable(context, R.drawable.audio)
            "Contacts" -> ContextCompat.getDrawable(context, R.drawable.contact)
            "Videos" -> ContextCompat.getDrawable(context, R.drawable.video)
            "Documents" -> ContextCompat.getDrawable(context, R.drawable.doc)
            "Calendar" -> ContextCompat.getDrawable(context, R.drawable.caldender)
            "SMS" -> ContextCompat.getDrawable(context, R.drawable.sms)
            "Others" -> ContextCompat.getDrawable(context, R.drawable.otherstransfer)
            "Call Logs" -> ContextCompat.getDrawable(context, R.drawable.callog)
            else -> null
        }

        // Set the icon, or clear it if drawable is null
        holder.iconImage?.let { imageView ->
            imageView.setImageDrawable(drawable)
        }

        // A new listener is attached on every bind, so it always refers to the file currently
        // shown in this row.
        holder.cardView?.setOnClickListener(FileActionClickListener(file, 0, this, holder))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FileViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.multiple_file_list_item, parent, false)
        return FileViewHolder(view)
    }

}
