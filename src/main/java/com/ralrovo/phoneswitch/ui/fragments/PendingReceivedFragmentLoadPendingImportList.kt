/*
 * Builds the day-grouped list of pending received transfers that the fragment displays. It walks
 * every stored device transfer record and keeps entries that are not yet imported and include a
 * Calendar, Contacts, Call Logs or SMS category. Kept entries are grouped by day string in
 * pauseMap, and headerList holds each day once. The headers are then sorted, and the views are
 * updated inside a Main dispatcher block.
 */
package com.ralrovo.phoneswitch.ui.fragments

import android.view.View
import com.ralrovo.phoneswitch.R
import com.evdadex.share.models.TransferFileData
import com.evdadex.share.util.AppUtils
import com.evdadex.share.util.TransferPrefs
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.transfer.model.TransferDevice

suspend fun PendingReceivedFragment.loadPendingImportList() {
    // Both collections are cleared first, so each call rebuilds the list instead of adding to
    // earlier results.
    headerList.clear()
    pauseMap.clear()
    // The context is read, but the stored list is fetched without it
    context
    @Suppress("UNCHECKED_CAST")
    val deviceTransferDataList = TransferPrefs.getDeviceTransferInfoList() as List<TransferDevice>?
    if (deviceTransferDataList != null && deviceTransferDataList.size > 0) {
        for (deviceTransferData in deviceTransferDataList) {
            // Each transferMap key is the date string that is parsed below, and it maps to a list
            // of file records.
            if (deviceTransferData.transferMap != null && deviceTransferData.transferMap.keys != null) {
                for (key in deviceTransferData.transferMap.keys) {
                    val list = deviceTransferData.transferMap[key]
                    if (list != null) {
                        for (transferFileData in list) {
                            // Only records that are not yet imported are considered.
                            if (!transferFileData.isImportData()) {
                                val keys = transferFileData.transferList.keys
                                var isName = false
                                // isName becomes true if any category key matches one of the four
                                // names; other keys leave it unchanged.
                                for (string in keys) {
                                    when (string) {
                                        "Calendar", "Contacts", "Call Logs", "SMS" -> isName = true
                                    }
                                }
                                if (isName) {
                                    var date: Date? = null
                                    try {
                                        // The key is parsed and then formatted again, so records
                                        // from different devices with the same day share one
                                        // group.
                                        date = AppUtils.dateFormat.parse(key)
                                    } catch (e: ParseException) {
                                        e.printStackTrace()
                                    }
                                    val strDay: String = AppUtils.dateFormat.format(date)
                                    // The new record goes first and the day's earlier records are
                                    // appended, then the list is re-sorted by path, descending.
                                    // Paths "a" and "b" end as b, a.
                                    val tempDataList = ArrayList<TransferFileData>()
                                    tempDataList.add(transferFileData)
                                    if (pauseMap.containsKey(strDay)) {
                                        val get = pauseMap[strDay]
                                        if (get != null) {
                                            tempDataList.addAll(get)
                                        }
                                    } else {
                                        // A header is added only the first time a day appears.
                                        headerList.add(strDay)
                                    }
                                    tempDataList.sortByDescending { it.path }
                                    pauseMap[strDay] = tempDataList
                                }
                            }
                        }
                    }
                }
            }
        }
        val comparator = PendingReceivedFragment.DateComparator()
        // The comparator parses headers using the dd-MM-yyyy pattern.
        comparator.dateFormat = SimpleDateFormat("dd-MM-yyyy")
        Collections.sort(headerList, comparator)
        withContext(Dispatchers.Main) {
            dismissDialog()
            // An empty map means no stored record passed the filters, so the empty message is
            // shown.
            if (!pauseMap.isEmpty()) {
                pauseListAdapter.notifyDataSetChanged()
                emptyView.visibility = View.GONE
                rvPause.visibility = View.VISIBLE
            } else {
                emptyView.text = resources.getText(R.string.no_previous_received_data)
                emptyView.visibility = View.VISIBLE
                rvPause.visibility = View.GONE
            }
        }
    } else {
        withContext(Dispatchers.Main) {
            dismissDialog()
            emptyView.text = resources.getText(R.string.no_previous_received_data)
            emptyView.visibility = View.VISIBLE
            rvPause.visibility = View.GONE
        }
    }
}
