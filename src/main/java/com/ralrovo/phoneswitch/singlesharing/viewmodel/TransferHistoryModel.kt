/*
 * Reads saved transfer history from TransferPrefs on the IO dispatcher and groups file entries by
 * their date key. Each key is normalized through AppUtils.dateFormat, entries from every device
 * are merged under the same key, and the day list is sorted newest first. The map, the day list
 * and the total entry count are then published together on the main thread. Every string in
 * dateList is also a key in historyMap.
 */
package com.ralrovo.phoneswitch.singlesharing.viewmodel

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.evdadex.share.models.TransferFileData
import com.evdadex.share.util.AppUtils
import com.evdadex.share.util.TransferPrefs
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Comparator
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.transfer.model.TransferDevice

class TransferHistoryModel : ViewModel() {

    val historyMap = MutableLiveData<HashMap<String, ArrayList<TransferFileData>>>()

    val dateList = MutableLiveData<ArrayList<String>>()
    val totalCount = MutableLiveData<Int>()



    fun loadLocalHistory(context: Context) {
        // Only updated inside the coroutine; with no stored devices it stays 0, and an empty map
        // and list are published alongside it.
        var count = 0
        viewModelScope.launch(Dispatchers.IO) {
            val historyMap = HashMap<String, ArrayList<TransferFileData>>()
            val dateList = ArrayList<String>()
            // iterate with history list and create map data
            @Suppress("UNCHECKED_CAST")
            val deviceTransferInfoList: MutableList<TransferDevice>? =
                TransferPrefs.getDeviceTransferInfoList() as MutableList<TransferDevice>?
            if (deviceTransferInfoList != null && deviceTransferInfoList.size > 0) {
                for (deviceTransferInfo in deviceTransferInfoList) {
                    if (deviceTransferInfo.transferMap != null) {
                        val keys: Set<String> =
                            deviceTransferInfo.transferMap!!.keys
                        for (key in keys) {
                            val transferFileDataList: List<TransferFileData>? =
                                deviceTransferInfo.transferMap!![key]
                            if (transferFileDataList != null) {
                                var date: Date? = null
                                try {
                                    // Parsing and then re-formatting the key makes keys from
                                    // different devices that parse to the same value land in one
                                    // entry.
                                    date = AppUtils.dateFormat.parse(key)
                                } catch (e: ParseException) {
                                    e.printStackTrace()
                                }
                                val dLocal: String = AppUtils.dateFormat.format(date)
                                val fileList = ArrayList<TransferFileData>(transferFileDataList)
                                // For an existing day, the earlier entries are appended, so 2
                                // files from one device and 3 from another give 5. Each day is
                                // added to dateList only once.
                                if (historyMap.containsKey(dLocal)) {
                                    val fileList1: ArrayList<TransferFileData>? = historyMap[dLocal]
                                    fileList1?.let { fileList.addAll(it) }
                                } else {
                                    dateList.add(dLocal)
                                }
                                // The list is re-sorted after every merge so each day's list stays
                                // newest first (path holds the transfer's date-time text).
                                fileList.sortByDescending { it.path }
                                historyMap[dLocal] = fileList
                            }
                        }
                    }
                }


                val comparator = DateDescendingComparator()
                // Days are ordered by parsing them with the dd-MM-yyyy pattern; text that does not
                // parse from its start makes SimpleDateFormat throw ParseException.
                comparator.dateFormat = SimpleDateFormat("dd-MM-yyyy")
                Collections.sort(dateList, comparator)

                val keySet: Set<String> = historyMap.keys
                for (key in keySet) {
                    val fileList = historyMap[key]
                    // The total counts entries across all merged day lists.
                    count += fileList?.size ?: 0
                }
            }
            // LiveData.value may only be set on the main thread, so publishing switches contexts
            // here.
            withContext(Dispatchers.Main) {
               totalCount.value = count
                // The qualifier reaches the LiveData field that the local historyMap shadows.
                this@TransferHistoryModel.historyMap.value = historyMap
                this@TransferHistoryModel.dateList.value = dateList
                println("TransferHistoryFragment Dispatchers ${this@TransferHistoryModel.dateList.value!!.size} ${this@TransferHistoryModel.historyMap.value.toString()}")
            }
        }
    }

    /**
     * dateFormat must be set before sorting, since a null format gives null dates and the d2!!
     * call then throws NullPointerException.
     */
    class DateDescendingComparator : Comparator<String?> {

        var dateFormat: SimpleDateFormat? = null
        override fun compare(o1: String?, o2: String?): Int {
            val d1 = dateFormat?.parse(o1)
            val d2= dateFormat?.parse(o2)
            // Comparing d2 to d1 reverses the natural order: if o1 is the earlier day the result
            // is positive, so o1 is placed after o2 and newer days come first.
            return d2!!.compareTo(d1)
        }
    }

}
