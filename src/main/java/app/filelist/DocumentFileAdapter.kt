/*
 * Lists document files as rows with name, size text, checkbox and an icon chosen from the file's
 * stored MIME type. Selection state lives on each FileData2 item and is restored on rebind.
 * Checkbox taps go to SelectionClickListener kind 1, which reports the item under "Documents"; row
 * taps go to ItemActionClickListener kind 1, which opens the file with a MIME type worked out
 * again from its path rather than the stored one.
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
import app.gallery.model.FileData2
import com.ralrovo.phoneswitch.R
import listeners.FileSelectionListener
import androidx.core.content.ContextCompat as a_2

class DocumentFileAdapter(
    val context: Context,
    val items: ArrayList<FileData2>,
    val listener: FileSelectionListener,
) : RecyclerView.Adapter<DocumentFileAdapter.DocumentViewHolder>() {

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(
        holder: DocumentViewHolder,
        position: Int
    ) {
        val fileData2 = items[position]
        holder.nameView?.text = "${fileData2.fileName2}"
        holder.sizeView?.text = "${fileData2.totalSizeTxt}"
        holder.checkBox?.isChecked = fileData2.isSelected
        println("FIleMimeType " + fileData2.fileMimeType)
        val type = fileData2.fileMimeType
        // Matching is exact string equality, so a type carrying parameters or different case, such
        // as "text/plain; charset=utf-8", falls through to the generic icon.
        when {
            type == "application/pdf" -> holder.iconView
                .setImageDrawable(
                    a_2.getDrawable(
                        context, R.drawable.ic_pdf
                    )
                )

            fileData2.fileMimeType == "application/vnd.ms-powerpoint" -> holder.iconView
                .setImageDrawable(
                    a_2.getDrawable(
                        context, R.drawable.ic_powerpoint
                    )
                )

            // Both the older and the OpenXML presentation types share the PowerPoint icon.
            fileData2.fileMimeType == "application/vnd.openxmlformats-officedocument.presentationml.presentation" ->
                holder.iconView.setImageDrawable(
                    a_2.getDrawable(
                        context, R.drawable.ic_powerpoint
                    )
                )


            fileData2.fileMimeType == "text/plain" ->
                holder.iconView.setImageDrawable(
                    a_2.getDrawable(
                        context, R.drawable.ic_text
                    )
                )


            fileData2.fileMimeType == "application/rtf" ->
                holder.iconView.setImageDrawable(
                    a_2.getDrawable(
                        context, R.drawable.ic_rtf
                    )
                )


            fileData2.fileMimeType == "application/vnd.ms-excel" ->
                holder.iconView.setImageDrawable(
                    a_2.getDrawable(
                        context, R.drawable.ic_xls
                    )
                )


            // After this case the else branch gives any other type, including Word files and the
            // OpenXML spreadsheet type, the generic document icon; because every path sets a
            // drawable, a recycled row never keeps its previous icon.
            fileData2.fileMimeType == "application/xml" ->
                holder.iconView.setImageDrawable(
                    a_2.getDrawable(
                        context, R.drawable.ic_xml
                    )
                )

            else -> holder.iconView.setImageDrawable(
                a_2.getDrawable(
                    context, R.drawable.ic_doc
                )
            )
        }
        // Rebuilt on every bind so the captured item matches this position after recycling.
        holder.checkBox?.setOnClickListener(
            SelectionClickListener(
                1,
                fileData2,
                this
            )
        )
        holder.rowLayout?.setOnClickListener(
            ItemActionClickListener(
                1,
                this,
                fileData2
            )
        )
    }

    /**
     * Inflated with attachToRoot false so the RecyclerView adds the row itself.
     */
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): DocumentViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_document, parent, false)

        return DocumentViewHolder(view)
    }

    /**
     * Fields initialise in declaration order, with the init block running between sizeView and
     * checkBox; none depends on another, so reordering only changes lookup order.
     */
    inner class DocumentViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val nameView: TextView? = view.findViewById(R.id.title)
        val iconView: ImageView = view.findViewById(R.id.icon)
        val sizeView: TextView? = view.findViewById(R.id.size)

        init {
            // Looked up but not kept.
            view.findViewById<ImageView>(R.id.file_image)
        }

        val checkBox: CheckBox? = view.findViewById(R.id.checkBox)
        val rowLayout: RelativeLayout? = view.findViewById(R.id.rowLayout)
    }
}
