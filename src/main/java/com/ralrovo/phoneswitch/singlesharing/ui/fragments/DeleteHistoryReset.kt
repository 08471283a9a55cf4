/*
 * Ends history deletion by asking the fragment to reset selection mode.
 */
package com.ralrovo.phoneswitch.singlesharing.ui.fragments

class DeleteHistoryReset(private val fragment: TransferHistoryFragment) {

    suspend fun execute() {
        fragment.resetSelectionMode()
    }
}
