/*
 * Bridges shared LiveData from DataHelper and TransferManager into this ViewModel's own LiveData
 * fields, so a screen only has to observe these fields. Each registration pairs a source with a
 * ViewModelValueObserver or a ViewModelMapObserver, and the kind number passed to it picks the
 * target field. startObserving must run first, because it sets owner, which the other observe
 * methods read.
 */
package com.ralrovo.phoneswitch.ui.activities.send

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.MutableLiveData
import com.ralrovo.phoneswitch.util.DataHelper
import com.evdadex.share.util.FileUtils
import app.gallery.model.CategoryData
import app.gallery.model.FileData2
import app.dispatch.TransferManager

class SendViewModel : ViewModel() {
    /**
     * lateinit, so calling loadFileData, observeData or observeKeyedData before startObserving
     * throws UninitializedPropertyAccessException.
     */
    lateinit var owner: LifecycleOwner
    var observing = false

    val fileMapData = MutableLiveData<HashMap<String, CategoryData>>()
    val dataSizeText = MutableLiveData<String>()
    val statusText = MutableLiveData<String>()
    val progressText = MutableLiveData<String>()
    val countText = MutableLiveData<String>()
    val messageText = MutableLiveData<String>()

    fun startObserving(lifecycleOwner: LifecycleOwner) {
        this.owner = lifecycleOwner

        DataHelper.fileMapData.observe(lifecycleOwner, ViewModelValueObserver(this, 3))

        val selectedDataSize = DataHelper.selectedSize
        val selectedSizeStr = FileUtils.formatFileSize(selectedDataSize)

        DataHelper.summaryData.also {
            println("DataaHelper selectedDataSize 222 $selectedDataSize $selectedSizeStr ${it.value}")
            it.observe(owner, ViewModelValueObserver(this, 1))
        }
    }

    fun loadFileData(context: Context): MutableLiveData<HashMap<String, CategoryData>> {
        val transferManager = TransferManager.instance
        TransferManager.appContext = context
        if (TransferManager.instance.foldersLiveData == null) {
            // Created when absent so that there is a LiveData to observe; kind 0 then forwards
            // each map into fileMapData, which is the value returned.
            transferManager.foldersLiveData = MutableLiveData()
        }
        transferManager.foldersLiveData?.observe(owner, ViewModelMapObserver(this, 0))
        return fileMapData
    }

    fun observeData(item: Int, key: String) {
        // Value observer kind 2 writes into countText; if loadAnimation returns null, nothing is
        // registered.
        DataHelper.loadAnimation(item, key)?.observe(owner, ViewModelValueObserver(this, 2))
    }

    fun observeKeyedData(context: Context, item: Int, key: String) {
        // Map observer kind 2 falls to its else branch, so these values land in messageText.
        DataHelper.loadItemCount(context, item, key)?.observe(owner, ViewModelMapObserver(this, 2))
    }

    companion object {
        @JvmStatic
        fun countSelected(appsList: ArrayList<FileData2>): Int {
            var selectedCount = 0
            for (file in appsList) {
                if (file.isSelection) {
                    selectedCount++
                }
            }
            return selectedCount
        }
    }
}
