/*
 * Calls TransferPrefs.deleteObject with the path of each checked file in every section of the
 * fragment's selection map, then resets selection mode.
 */
package com.ralrovo.phoneswitch.singlesharing.ui.fragments

import com.evdadex.share.models.TransferFileData
import com.evdadex.share.util.TransferPrefs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DeleteHistoryStep(private val fragment: TransferHistoryFragment) {

    suspend fun execute() {
        fragment.selectionMap?.keys?.forEach { section ->
            (fragment.selectionMap?.get(section) as? ArrayList<TransferFileData>)?.forEach { file ->
                if (file.checked) {
                    TransferPrefs.deleteObject(file.path)
                }
            }
        }

        // The reset touches fragment views, so it runs on the main dispatcher.
        withContext(Dispatchers.Main) { DeleteHistoryReset(fragment).execute() }
    }
}
