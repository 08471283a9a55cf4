/*
 * Writes the given transfer total into the fragment's total label through a formatted string
 * resource and keeps the number in totalCount.
 */
package com.ralrovo.phoneswitch.singlesharing.ui.fragments

import com.ralrovo.phoneswitch.R

class ObserveTotalTransferStep(private val fragment: TransferHistoryFragment) : (Int?) -> Unit {

    override fun invoke(total: Int?) {
        fragment.txt_total_transfer.text =
            fragment.getString(R.string.n_transfered, total.toString())
        fragment.totalCount = total!!
    }
}
