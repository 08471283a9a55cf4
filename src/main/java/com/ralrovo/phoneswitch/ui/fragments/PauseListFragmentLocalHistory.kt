/*
 * Rebuilds the pause list from local storage, grouping saved entries under their header for the
 * adapter. It first empties headerList and pauseMap on the main thread, then gathers raw entries
 * from PauseDataStore preferences and from .json files in the pause data directory. A preference
 * value wins when a key exists in both places. Each value is parsed as JSON into a FileItem2 and
 * appended to the pauseMap list for its header, with view and adapter updates run inside
 * withContext(Dispatchers.Main).
 */
package com.ralrovo.phoneswitch.ui.fragments

import android.util.Log
import android.view.View
import app.transfer.model.FileItem2
import com.google.gson.GsonBuilder
import com.evdadex.share.util.PauseDataStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Loading runs on the caller's dispatcher; only the view and adapter work switches to the main
 * thread.
 */
suspend fun PauseListFragment.localHistoryList(){
    // Clearing and notifying first keeps stale groups off screen while entries are gathered.
    withContext(Dispatchers.Main) {
        headerList.clear()
        pauseMap.clear()
        pauseListAdapter.notifyDataSetChanged()
    }
    val fileMap: MutableMap<String, Any?> = HashMap<String, Any?>()

    val prefs = PauseDataStore.prefs
    if (prefs != null) {
        val allMap = prefs.all
        if (allMap != null) {
            for ((key, value) in allMap) {
                // Keys ending in _file_ref are skipped, so only entry values reach fileMap.
                if (!key.endsWith("_file_ref")) {
                    fileMap[key] = value
                }
            }
        }
    }
    // Entries stored as files that are not already in the preferences
    PauseDataStore.getPauseDataDir()?.listFiles()?.forEach { file ->
        if (file.name.endsWith(".json")) {
            // For example, a file named a1.json yields key a1, which is then checked against the
            // preference keys.
            val key = file.name.removeSuffix(".json")
            if (!fileMap.containsKey(key)) {
                // A file that reads back as null is left out.
                PauseDataStore.readPauseDataFromFile(key)?.let { pauseData ->
                    fileMap[key] = PauseDataStore.gson.toJson(pauseData)
                }
            }
        }
    }
    // NEW_ENTRY is dropped whether it came from preferences or a file.
    fileMap.remove("NEW_ENTRY")
    if (fileMap.isEmpty()) {
        Log.d("PauseList", "Pause list null")

        withContext(Dispatchers.Main) {
            println("PauseList null progress dismiss")
            dismissDialog()
            emptyView?.visibility = View.VISIBLE
            rvPause.visibility = View.GONE
        }
    } else {
        // HashMap order is arbitrary, so entries within a header follow this order, and headers
        // are sorted separately below.
        val keyList = fileMap.keys.toTypedArray<String>()
        for (i in keyList.indices) {
            try {
                val fileItem2 = GsonBuilder().create().fromJson<FileItem2>(
                    fileMap[keyList[i]].toString(),
                    FileItem2::class.java
                )
                val header = fileItem2.header
                // An entry without a header is not shown, and the empty view appears only if no
                // earlier entry produced a header.
                if (header == null) {
                    withContext(Dispatchers.Main) {
                        dismissDialog()
                        if (headerList.isEmpty()) {
                            emptyView?.visibility = View.VISIBLE
                            rvPause.visibility = View.GONE
                        }
                    }
                }else{
                    withContext(Dispatchers.Main) {
                    val tempList = ArrayList<FileItem2>()
                    // The new list copies the existing group and adds this item, so each header
                    // maps to all of its entries.
                    if (pauseMap.containsKey(header)) {
                        tempList.addAll(pauseMap[header]!!)
                    } else {
                        headerList.add(header)
                    }
                    tempList.add(fileItem2)
                    pauseMap[header] = tempList
                    // Headers in descending order
                    headerList.sortWith(Comparator<String?> { s: String?, t1: String? ->
                        if (t1 != null && s != null) t1.compareTo(s) else 0
                    })

                        dismissDialog()

                        dismissDialog()
                        if (fileMap.isNotEmpty()) {
                            pauseListAdapter.notifyDataSetChanged()
                            emptyView?.visibility = View.GONE
                            rvPause.visibility = View.VISIBLE
                        } else {
                            emptyView?.visibility = View.VISIBLE
                            rvPause.visibility = View.GONE
                        }
                    }
                }

            } catch (e: Exception) {
                // A failure on one entry, such as malformed JSON, is handled here and the loop
                // moves on to the next key.
                withContext(Dispatchers.Main) {
                    dismissDialog()
                    if (headerList.isEmpty()) {
                        emptyView?.visibility = View.VISIBLE
                        rvPause.visibility = View.GONE
                    }

                }
                e.printStackTrace()
            }
        }
    }
}
