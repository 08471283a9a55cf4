/*
 * Binds received transfer entries to cards that show a title, a pair of sizes and an icon. Each
 * entry's type decides the layout: type 0 shows a file count with an extra row and an archive
 * icon, and any other type shows the sender as a folder name with a folder icon. Card taps and
 * delete taps go to listener objects that receive this adapter and an action code.
 */
package com.ralrovo.phoneswitch.ui.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.ralrovo.phoneswitch.R
import com.ralrovo.phoneswitch.ui.activities.OptionItemClickListener
import com.evdadex.share.util.FileUtils
import app.filelist.FileActionClickListener
import kotlin.jvm.internal.Ref
import app.transfer.model.FileItem2

class ReceivedFilesAdapter(
    private val mContext: Context,
    val files: ArrayList<FileItem2>,
    val listener: FileActionListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Callbacks keyed by file path, one for opening a received entry and one for deleting it.
     */
    interface FileActionListener {
        fun onFileOpened(filePath: String)
        fun onFileDeleted(filePath: String)
    }

    override fun getItemCount(): Int = files.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_received_file, parent, false)
        return ReceivedFileViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val holder = holder as ReceivedFileViewHolder
        val file = files[position]

        var mSize = FileUtils.formatFileSize(file.currentTransferSize)
        var mTotalSize = FileUtils.formatFileSize(file.totalTransferSize)
        // Byte-sized values are spelled out: if formatting gives "512 B" it becomes "512 bytes",
        // while "3.40 MB" contains no " B" and is left alone.
        if (mSize.contains(" B")) {
            mSize = mSize.replace(" B", " bytes")
        }
        if (mTotalSize.contains(" B")) {
            mTotalSize = mTotalSize.replace(" B", " bytes")
        }

        // Shared with the click listener, which reads the path later
        val mPath = Ref.ObjectRef<String>()
        // The entry's key is what the card listener receives as the path.
        mPath.element = file.key

        if (file.type == 0) {
            holder.extraRow.visibility = View.VISIBLE
            // A null file list counts as 0, so the title reads as zero files instead of failing.
            holder.titleView.text = mContext.getString(R.string.files, file.files?.size ?: 0)
            holder.sizeView.text = mContext.getString(R.string.files_size, mSize , mTotalSize)
            holder.thumbnailView.setImageDrawable(mContext.getDrawable(R.drawable.ic_archive));
        } else {

            holder.extraRow.visibility = View.GONE
            holder.titleView.text = mContext.getString(R.string.folder, file.sender)
            holder.sizeView.text = mContext.getString(R.string.file_size, mSize , mTotalSize)
            holder.thumbnailView.setImageDrawable(mContext.getDrawable(R.drawable.ic_folder));
        }

        // The card tap uses code 1 and the delete tap uses code 2. The delete listener gets the
        // position as bound, not the file itself.
        holder.cardView.setOnClickListener(FileActionClickListener(file,1,mPath,this))
        holder.deleteButton.setOnClickListener(OptionItemClickListener(position,2,this))
    }


    inner class ReceivedFileViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val thumbnailView: ImageView = view.findViewById(R.id.file_thumbnail)
        val titleView: TextView = view.findViewById(R.id.file_title)
        val sizeView: TextView = view.findViewById(R.id.file_size)
        val extraRow: RelativeLayout = view.findViewById(R.id.extraRow)
        val cardView: CardView = view.findViewById(R.id.cardView)
        val deleteButton: ImageView = view.findViewById(R.id.delete_icon)
    }
}
