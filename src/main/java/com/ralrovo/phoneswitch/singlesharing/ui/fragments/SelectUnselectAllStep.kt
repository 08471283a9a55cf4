/*
 * Sets every file in every section to checked or unchecked as selectAll says, counts the checked
 * ones, then refreshes the label and list on the main thread.
 */
package com.ralrovo.phoneswitch.singlesharing.ui.fragments

import com.evdadex.share.models.TransferFileData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SelectUnselectAllStep(private val fragment: TransferHistoryFragment, private val selectAll: Boolean) {

    suspend fun execute() {
        fragment.selectionMap?.keys?.forEach { section ->
            (fragment.selectionMap?.get(section) as? ArrayList<TransferFileData>)?.forEach {
                it.checked = selectAll
                // The count is added to, not reset: with five files and a starting count of 0 the
                // result is 5, and with selectAll false it stays unchanged.
                if (it.checked) fragment.selectedCount++
            }
        }

        withContext(Dispatchers.Main) { SelectUnselectAllUpdate(fragment).execute() }
    }
}
