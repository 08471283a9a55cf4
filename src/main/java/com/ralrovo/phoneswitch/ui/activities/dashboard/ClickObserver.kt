/*
 * Handles each LiveData emission according to kind. Kind 0 refreshes the dashboard fragment's
 * stats list from an emitted Long. Kind 1 refills a ReceiverShareActivity's selection, and any
 * other kind refills a SenderDeviceActivity's selection; both take the files from a LiveData held
 * in extra.
 */
package com.ralrovo.phoneswitch.ui.activities.dashboard

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.ralrovo.phoneswitch.R
import com.evdadex.share.activity.ReceiverShareActivity
import com.evdadex.share.activity.SenderDeviceActivity
import com.evdadex.share.activity.TransferCancelDialogCallback
import com.evdadex.share.models.FileData
import com.evdadex.share.util.AppUtils
import kotlin.jvm.internal.Ref

class ClickObserver(
    private val kind: Int,
    private val target: Any,
    private val extra: Any,
) : Observer<Any> {

    /**
     * Target and extra are cast to the types the kind expects, so any mismatch throws
     * ClassCastException.
     */
    override fun onChanged(value: Any) {
        when (kind) {
            0 -> {
                val l = value as Long
                val ref = target as Ref.LongRef
                val owner = extra as DashboardFragment
                // The Long is written through the ref, so anyone holding the same Ref.LongRef sees
                // the latest value.
                ref.element = l
                owner.dashboardAdapter?.updateStats(
                    owner.totalSpaceSize.text.toString(),
                    owner.totalSpaceCount.text.toString(),
                    owner.freeSpaceCount.text.toString(),
                    owner.freeSpaceSize.text.toString(),
                    owner.usedSpaceCount.text.toString(),
                    owner.usedSpaceSize.text.toString(),
                    ref.element
                )

                // Jumps back to the first row after the stats change.
                owner.rv_dashboard.scrollToPosition(0)

            }
            1 ->{
                val list = value as ArrayList<*>
                val owner = target as ReceiverShareActivity
                owner.mSelectedFiles.clear()
                // The emitted list is not used; the selection is replaced with extra's current
                // value, and the !! throws if that LiveData has no value yet.
                owner.mSelectedFiles.addAll((this.extra as LiveData<Collection<FileData>>).value!!)
                // An empty selection shows a dialog with a cancel callback instead of saving the
                // transfer list.
                if (owner.mSelectedFiles.size == 0) {
                    owner.showMessageDialog(
                        R.string.no_files_selected,
                        R.string.no_files_selected_desc,
                        TransferCancelDialogCallback(owner, 1)
                    )
                } else {
                    // Only the length of the saved list is logged; a null result is logged as the
                    // text null.
                    val transferListString = AppUtils.saveTransferList(owner.mSelectedFiles)
                    Log.e("SendingThread", transferListString?.length().toString())

                    owner.mSelectedFiles[0].artist
                }
            }

            else -> {
                val list = value as ArrayList<*>
                val owner = target as SenderDeviceActivity
                // Follows the same refill steps as kind 1, but an empty selection shows the
                // sender's error dialog.
                owner.selectedFiles.clear()
                owner.selectedFiles.addAll((this.extra as LiveData<Collection<FileData>>).value!!)

                if (owner.selectedFiles.size == 0) {
                    owner.showErrorDialog()
                } else {
                    owner.selectedFiles[0].artist

                }
            }
        }

    }
}
