/*
 * Shows audio files as rows with name, size text and a checkbox, keeping each row's tick state on
 * its FileData2 item so a recycled row is restored on rebind. Checkbox taps go to
 * SelectionClickListener kind 0, which stores the new state and reports it to the listener; row
 * taps go to ItemActionClickListener kind 0, which opens the audio preview for the file's path.
 */
package app.filelist

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.gallery.model.FileData2
import com.ralrovo.phoneswitch.R
import listeners.FileSelectionListener

class AudioFileAdapter(
    val context: Context,
    val items: ArrayList<FileData2>,
    val listener: FileSelectionListener,
) : RecyclerView.Adapter<AudioFileAdapter.AudioViewHolder>() {

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(
        holder: AudioViewHolder,
        position: Int
    ) {
        val fileData2 = items[position]
        holder.nameView?.text = "${fileData2.fileName2}"
        holder.sizeView?.text = "${fileData2.totalSizeTxt}"
        // Set before the click listener is attached; a programmatic isChecked change does not fire
        // an OnClickListener, so binding reports no selection.
        holder.checkBox?.isChecked = fileData2.isSelected
        // A new listener on every bind replaces the one a recycled row held, so taps act on the
        // item now at this position.
        holder.checkBox?.setOnClickListener(
            SelectionClickListener(
                0,
                fileData2,
                this
            )
        )
        holder.rowLayout?.setOnClickListener(
            ItemActionClickListener(
                0,
                this,
                fileData2
            )
        )
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): AudioViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_audio, parent, false)
        return AudioViewHolder(view)
    }

    inner class AudioViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val nameView: TextView? = view.findViewById(R.id.title)
        val sizeView: TextView? = view.findViewById(R.id.size)
        val checkBox: CheckBox? = view.findViewById(R.id.checkBox)
        val rowLayout: RelativeLayout? = view.findViewById(R.id.containerrr)
    }
}
