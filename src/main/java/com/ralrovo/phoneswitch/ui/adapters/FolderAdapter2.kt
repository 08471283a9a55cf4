/*
 * Lists folders as cards whose layout depends on a mode read once from DataHelper.countData at
 * construction: 0 selects folders with checkboxes, 1 and 2 show sending and receiving progress,
 * and 3 shows a plain summary. In mode 3 the constructor inserts empty FoldersData entries into
 * the given list. getItemViewType and onBindViewHolder then use the same index rule to give those
 * slots view type 0 and hide their card. Each bind attaches a card listener and a checkbox
 * listener. The checkbox one, AdapterClickListener in mode 0, writes the new checked state back
 * into folders and notifies listener.
 */
package com.ralrovo.phoneswitch.ui.adapters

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
import androidx.recyclerview.widget.RecyclerView
import listener.ItemClickListener
import app.gallery.model.FoldersData
import com.ralrovo.phoneswitch.R
import com.ralrovo.phoneswitch.util.DataHelper

class FolderAdapter2(
    val context: Context,
    var folders: ArrayList<FoldersData>,
    val listener: ItemClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Nullable because it copies countData.value. A null, or any value outside 0 to 3, matches no
     * branch in onBindViewHolder, so those rows show only their name over the layout's defaults.
     */
    var mode: Int? = 0
    /**
     * View type for real folders in mode 3; placeholder slots use 0.
     */
    val itemViewType = 1; //Normal

    init {
        mode = DataHelper.countData.value;

        // Indices shift here, so every position this adapter reports in mode 3 counts the
        // placeholders.
        if(mode == 3) insertPlaceholders(folders)
    }

    companion object {
        /**
         * Inserts an empty entry at index 2 and at every multiple of 7 above 7, the positions that
         * getItemViewType draws as placeholders in mode 3. The bound follows the growing list, so
         * with 20 folders entries go in at 2, 14 and 21; with 10, only at 2.
         */
        @JvmStatic
        fun insertPlaceholders(folders: MutableList<FoldersData>) {
            var count = 0
            while (count < folders.size) {
                if (count == 2 || (count % 7 == 0 && count > 7)) {
                    // Inserting at count pushes the current entry to count+1, which the rule never
                    // matches, so each index gets at most one placeholder.
                    folders.add(count, FoldersData())
                }
                count++
            }
        }
    }

    override fun getItemCount() = folders.size

    /**
     * The id is just the position, so it follows the slot rather than the folder in it.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    /**
     * Mode 3 uses the same index rule as insertPlaceholders. In other modes every position is its
     * own view type, so holders are only reused for the same position.
     */
    override fun getItemViewType(position: Int): Int {
        // Uses the same rule as insertPlaceholders, and lines up with the real placeholders only
        // while the list is unchanged since construction.
        if(mode == 3){
            if(position == 2||(position%7==0 && position>7))
                return 0
            else
                return this.itemViewType
        }
        return position
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_folder, parent, false)

        // Views are looked up once per holder and cached in its lateinit fields; onBindViewHolder
        // only reads them.
        return FolderViewHolder(view).apply {
            nameText = view.findViewById(R.id.folder_name)
            detailText = view.findViewById(R.id.folder_details)
            checkBox = view.findViewById(R.id.confirm_action_check)
            card = view.findViewById(R.id.folderCard)
            progressLayout = view.findViewById(R.id.progressLayout)
            progressBar = view.findViewById(R.id.progressBar)
            percentText = view.findViewById(R.id.progressText)
            infoIcon = view.findViewById(R.id.info_img)
            doneIcon = view.findViewById(R.id.done_img)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val holder = holder as FolderViewHolder
        val folderData = folders[position]
        holder.nameText.setText(folderData.folderName)

        val mode = mode
        val context = context
        val card = holder.card
        val progressLayout = holder.progressLayout
        val checkBox = holder.checkBox
        val infoIcon = holder.infoIcon
        val detailText = holder.detailText
        when(mode){
            0 -> {
                checkBox.visibility = View.VISIBLE
                progressLayout.visibility = View.GONE
                // The checked state comes from isSelection, the same field AdapterClickListener
                // writes, so a selection survives view recycling.
                checkBox.isChecked = folderData.isSelection
                // The info icon is hidden only when the folder has neither files nor bytes, so 0
                // files with a non-zero size still shows it. Modes 1 to 3 repeat this check.
                if(folderData.totalFiles==0L && folderData.totalSize==(0).toLong()){
                    infoIcon.visibility = View.GONE
                }else{
                    infoIcon.visibility = View.VISIBLE
                }
                // The count text is selected/total, for example 3/12, passed with totalSizeTxt
                // into a singular string when totalFiles is exactly 1 and a plural one otherwise.
                val files =
                    folderData.selectedFiles.toString() + "/" + folderData.totalFiles
                if (folderData.totalFiles.toInt() == 1) detailText.text = context.getString(
                    R.string.folder_details_format_selected_internal1,
                    files,
                    folderData.totalSizeTxt
                )
                else detailText.text = context.getString(
                    R.string.folder_details_format_selected_internal,
                    files,
                    folderData.totalSizeTxt
                )
            }
            1 -> {
                checkBox.visibility = View.GONE
                // Modes 1 and 2 replace the checkbox with the progress block.
                progressLayout.visibility = View.VISIBLE
                if(folderData.totalFiles==0L && folderData.totalSize==(0).toLong()){
                    infoIcon.visibility = View.GONE
                }else{
                    infoIcon.visibility = View.VISIBLE
                }
                val progressBar = holder.progressBar

                // The bar gets the raw value, while the label caps anything over 100 at "100%".
                // The done icon replaces the bar and label only when progress is exactly 100.
                progressBar.progress = folderData.currentProgress
                val percentText = holder.percentText
                val i = folderData.currentProgress
                if(i > 100) percentText.text ="100%" else
                    percentText.text = i.toString() + "%"
                // The count text is transferred/total, for example 5/12. At progress 100 the sent
                // string is used and otherwise the sending one, each given the counts, the
                // transferred size and the total size.
                val files = folderData.transferredFiles.toString() + "/" + folderData.totalFiles
                if(folderData.currentProgress ==100){
                    holder.doneIcon.visibility = View.VISIBLE
                    percentText.visibility = View.INVISIBLE
                    progressBar.visibility = View.INVISIBLE
                }else{
                    holder.doneIcon.visibility = View.GONE
                    percentText.visibility = View.VISIBLE
                    progressBar.visibility = View.VISIBLE
                }
                if(folderData.totalFiles.toInt() == 1){
                    if(folderData.currentProgress ==100){
                        detailText.text = context.getString(
                            R.string.folder_details_format_sent1,
                            files,
                            folderData.transferredSizeTxt,
                            folderData.totalSizeTxt
                        )
                    }else{
                        detailText.text = context.getString(
                            R.string.folder_details_format_sending1,
                            files,
                            folderData.transferredSizeTxt,
                            folderData.totalSizeTxt
                        )
                    }

                }else{
                    if(folderData.currentProgress ==100){
                        detailText.text = context.getString(
                            R.string.folder_details_format_sent1,
                            files,
                            folderData.transferredSizeTxt,
                            folderData.totalSizeTxt
                        )
                    }else{
                        detailText.text = context.getString(
                            R.string.folder_details_format_sending1,
                            files,
                            folderData.transferredSizeTxt,
                            folderData.totalSizeTxt
                        )
                    }

                }
            }
            // Mode 2 follows mode 1 step by step but uses the received and receiving strings.
            2 ->{
                checkBox.visibility = View.GONE
                progressLayout.visibility = View.VISIBLE
                if(folderData.totalFiles==0L && folderData.totalSize==(0).toLong()){
                    infoIcon.visibility = View.GONE
                }else{
                    infoIcon.visibility = View.VISIBLE
                }
                val progressBar = holder.progressBar
                progressBar.progress = folderData.currentProgress
                val percentText = holder.percentText
                val i = folderData.currentProgress
                if(i > 100) percentText.text ="100%" else
                    percentText.text = i.toString() + "%"
                val files = folderData.transferredFiles.toString() + "/" + folderData.totalFiles
                if(folderData.currentProgress ==100){
                    holder.doneIcon.visibility = View.VISIBLE
                    percentText.visibility = View.INVISIBLE
                    progressBar.visibility = View.INVISIBLE
                }else{
                    holder.doneIcon.visibility = View.GONE
                    percentText.visibility = View.VISIBLE
                    progressBar.visibility = View.VISIBLE
                }
                if(folderData.totalFiles.toInt() == 1){
                    if(folderData.currentProgress ==100){
                        detailText.text = context.getString(
                            R.string.folder_details_format_received1,
                            files,
                            folderData.transferredSizeTxt,
                            folderData.totalSizeTxt
                        )
                    }else{
                        detailText.text = context.getString(
                            R.string.folder_details_format_receiving1,
                            files,
                            folderData.transferredSizeTxt,
                            folderData.totalSizeTxt
                        )
                    }
                }else{
                    if(folderData.currentProgress ==100){
                        detailText.text = context.getString(
                            R.string.folder_details_format_received1,
                            files,
                            folderData.transferredSizeTxt,
                            folderData.totalSizeTxt
                        )
                    }else{
                        detailText.text = context.getString(
                            R.string.folder_details_format_receiving1,
                            files,
                            folderData.transferredSizeTxt,
                            folderData.totalSizeTxt
                        )
                    }
                }
            }
            3 ->{
                // Placeholder positions, as given by getItemViewType, only hide their card. Real
                // folders show the total file count without a slash.
                if(getItemViewType(position) == this.itemViewType){
                    card.visibility = View.VISIBLE
                    checkBox.visibility = View.GONE
                    progressLayout.visibility = View.GONE
                    if(folderData.totalFiles==0L && folderData.totalSize==(0).toLong()){
                        infoIcon.visibility = View.GONE
                    }else{
                        infoIcon.visibility = View.VISIBLE
                    }
                    val files = folderData.totalFiles.toString()
                    if (folderData.totalFiles.toInt() == 1) detailText.text = context.getString(
                        R.string.folder_details_format1,
                        files,
                        folderData.totalSizeTxt
                    )
                    else detailText.text = context.getString(
                        R.string.folder_details_format,
                        files,
                        folderData.totalSizeTxt
                    )
                }else{
                    card.visibility = View.GONE
                }
            }
        }
        // The card click carries the bound position and folder. The checkbox listener in mode 0
        // writes isSelection back into the folder.
        holder.card.setOnClickListener(app.filelist.ItemClickListener(position,folderData,this, 3))
        // AdapterClickListener with mode 0 casts this adapter to FolderAdapter2 and the clicked
        // view to CheckBox, so it has to stay attached to the checkbox.
        holder.checkBox.setOnClickListener(AdapterClickListener(this,position,0))
    }

    /**
     * Fields stay unset until onCreateViewHolder fills them; reading one before that throws
     * UninitializedPropertyAccessException.
     */
    inner class FolderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        lateinit var nameText: TextView
        lateinit var detailText: TextView
        lateinit var checkBox: CheckBox
        lateinit var card: CardView
        lateinit var progressLayout: RelativeLayout
        lateinit var progressBar: ProgressBar
        lateinit var percentText: TextView
        lateinit var infoIcon: ImageView
        lateinit var doneIcon: ImageView
    }
}

/** The folder's counters under the names this adapter reads them by. */
private val FoldersData.totalFiles get() = totalItems
private val FoldersData.selectedFiles get() = selectedItems
private val FoldersData.transferredFiles get() = currentTransferredItems
private val FoldersData.transferredSizeTxt get() = currentTransferredSizeTxt
