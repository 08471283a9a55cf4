/*
 * Clears the checked flag on every file in every section of the selection map, then switches to
 * the main dispatcher to restore the non-selecting UI.
 */
package com.ralrovo.phoneswitch.singlesharing.ui.fragments

import com.evdadex.share.models.TransferFileData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DisableSelectionStep(private val fragment: TransferHistoryFragment) {

    suspend fun execute() {
        fragment.selectionMap?.keys?.forEach { section ->
            (fragment.selectionMap?.get(section) as? ArrayList<TransferFileData>)?.forEach {
                it.checked = false
            }
        }

        withContext(Dispatchers.Main) { DisableSelectionReset(fragment).execute() }
    }
}
