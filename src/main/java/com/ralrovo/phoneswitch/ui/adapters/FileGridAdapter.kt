package com.ralrovo.phoneswitch.ui.adapters

import android.content.Context
import android.os.Environment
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
import app.gallery.model.FileData2
import com.bumptech.glide.Glide
import com.ralrovo.phoneswitch.R
import com.ralrovo.phoneswitch.util.DataHelper
import java.io.File

/**
 * Three-column grid of FileData2 rows. The cell size is computed once from the screen width, and
 * the mode is read once when the adapter is built.
 */
class FileGridAdapter(
    val context: Context,
    val files: List<FileData2>,
    val listener: ItemClickListener,
) : RecyclerView.Adapter<RecyclerView.ViewHolder?>() {

    val itemSize: Int
    var selectionMode: Int? = 0
    init {
        val displayMetrics = context.resources.displayMetrics
        val screenWidth = displayMetrics.widthPixels

        // Padding on both the left and the right side of the grid, hence twice dp16.
        val horizontalPadding = 2 * context.resources.getDimensionPixelSize(R.dimen.dp16)
        val interItemSpacing = 2 * context.resources.getDimensionPixelSize(R.dimen.dp6) // spacing between 3 columns

        // For example, on a 1080 px screen with dp16 = 48 px and dp6 = 18 px: 1080 - 96 - 36 = 948
        // px usable.
        val usableWidth = screenWidth - horizontalPadding - interItemSpacing
        val columnCount = 3

        // Integer division drops the remainder, so 948 / 3 gives 316 px per cell.
        itemSize = usableWidth / columnCount

        // Rows follow selectionMode as it is at bind time. A mode change in DataHelper is not seen
        // unless this field is set again.
        selectionMode = DataHelper.countData.value;
    }

    inner class FileViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val thumbnail: ImageView = view.findViewById(R.id.thumbnailImg)
        val infoText: TextView = view.findViewById(R.id.txtInfo)
        val checkBox: CheckBox = view.findViewById(R.id.checkbox)
        val container: CardView = view.findViewById(R.id.card)
        val thumbContainer: RelativeLayout = view.findViewById(R.id.thumb_container)
        val actionView: View = view.findViewById(R.id.actionView)
        val overlayView: View = view.findViewById(R.id.overlayView)
        val bottomBar: View = view.findViewById(R.id.bottomBar)
        val clickArea: View = view.findViewById(R.id.clickArea)
        val progressLayout: RelativeLayout = view.findViewById(R.id.progressLayout)
        val progressBar: ProgressBar = view.findViewById(R.id.progressBar)
        val progressText: TextView = view.findViewById(R.id.progressText)
        val doneIcon: ImageView = view.findViewById(R.id.done_img)
    }

    override fun getItemCount(): Int = files.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vHolder = holder as FileViewHolder

        // The height is forced on every bind, because a recycled holder could carry another
        // layout's height.
        vHolder.thumbContainer.layoutParams.height = itemSize
        val fileData = files[position]
        var path = fileData.filePath
        // In modes 2 and 3 the file is looked up under the "Clone Phone" folder of external storage
        if(selectionMode == 2 || selectionMode == 3){
            // Files received from an iOS sender keep their recorded path.
            if (!fileData.iosReceivePlatform){
                // The external storage root is stripped, then re-added under "Clone Phone". For
                // example, <root>/DCIM/a.jpg becomes <root>/Clone Phone/DCIM/a.jpg.
                path?.let { if (it.startsWith(Environment.getExternalStorageDirectory().absolutePath))
                {
                    path = it.substring(Environment.getExternalStorageDirectory().absolutePath.length,it.length)
                } }
                path = (Environment.getExternalStorageDirectory().absolutePath + File.separator+
                        "Clone Phone"+ path)
            }
        }

        // Load thumbnail if a path is set
        path?.let {
            // Images are decoded at 200x200 to keep memory low in the grid. Other categories load
            // at Glide's default size.
            if(fileData.categoryName=="Images"){
                Glide.with(context).load(File(it)).override(200,200).into(vHolder.thumbnail)
            }else
                Glide.with(context).load(File(it)).into(vHolder.thumbnail)
        }
        val infoText = vHolder.infoText
        val progressLayout = vHolder.progressLayout
        val checkBox = vHolder.checkBox
        val overlayView = vHolder.overlayView
        val clickArea = vHolder.clickArea
        val bottomBar = vHolder.bottomBar

        // Mode 0 shows selection check boxes, modes 1 and 2 show transfer progress
        when(selectionMode){
            0 -> {
                checkBox.visibility = View.VISIBLE
                progressLayout.visibility = View.GONE
                checkBox.isChecked = fileData.isSelected
                clickArea.visibility = View.VISIBLE
                bottomBar.visibility = View.GONE
                overlayView.visibility = View.VISIBLE
                infoText.text = fileData.totalItems.toString()

            }
            1, 2 ->{
                // Progress of 99 or more counts as complete. The clamped value is written back
                // into the model.
                if(fileData.currentProgress >=99){
                    fileData.currentProgress = 100
                }
                val progress = fileData.currentProgress
                val done = vHolder.doneIcon
                val progressBar = vHolder.progressBar
                val progressText = vHolder.progressText
                // INVISIBLE rather than GONE keeps the layout from shifting when the done icon
                // replaces the bar.
                if(progress == 100){
                    done.visibility = View.VISIBLE
                    progressText.visibility = View.INVISIBLE
                    progressBar.visibility = View.INVISIBLE
                }else{
                    done.visibility = View.GONE
                    progressText.visibility = View.VISIBLE
                    progressBar.visibility = View.VISIBLE
                }
                checkBox.visibility = View.GONE
                progressLayout.visibility = View.VISIBLE
                progressBar.progress = fileData.currentProgress
                progressText.text = fileData.currentProgress.toString() + "%"
                clickArea.visibility = View.GONE
                bottomBar.visibility = View.VISIBLE
                overlayView.visibility = View.GONE
                // Shows transferred over total on two lines, for example " 4 /\n 10".
                infoText.text = " " + fileData.currentTransferredItems +" /\n " +
                        fileData.totalItems
            }
            3 ->{
                checkBox.visibility = View.GONE
                progressLayout.visibility = View.GONE
                bottomBar.visibility = View.VISIBLE
                overlayView.visibility = View.GONE
                infoText.text = fileData.totalItems.toString()
            }
        }

        // Listeners are rebuilt on each bind so they carry this row's position and the resolved
        // path.
        clickArea.setOnClickListener(
            app.filelist.ItemClickListener(position,vHolder,this, 2))

        val pathRef = kotlin.jvm.internal.Ref.ObjectRef<String?>()
        pathRef.element = path
        val actionView = vHolder.actionView
        actionView.setOnClickListener(ImportClickListener( fileData,this,pathRef,position)
        )
        bottomBar.setOnClickListener(FileClickListener( fileData,this,pathRef,position)
        )
        checkBox.setOnClickListener(FileItemClickListener( fileData, this, position, 1 ))
    }

    /**
     * viewType is ignored, and every row uses item_file_grid.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_file_grid, parent, false)
        return FileViewHolder(view)
    }
}
