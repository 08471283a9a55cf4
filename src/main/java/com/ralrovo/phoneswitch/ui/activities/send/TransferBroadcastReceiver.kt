/*
 * Turns transfer broadcasts into UI reactions for whichever host the receiver was built with. For
 * a SendActivity it reads the Transfer_Cancel extra to show cancel or disconnect dialogs, stop the
 * elapsed timer and track pause state. For a SenderDeviceActivity it forwards a cancel notice,
 * cancels the transfer through TransferManager and finishes the activity. Any other target is
 * simply handed the intent. target must match kind, or the cast throws ClassCastException.
 */
package com.ralrovo.phoneswitch.ui.activities.send

import com.ralrovo.phoneswitch.R
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.ralrovo.phoneswitch.ui.activities.ExitDialogCallback
import com.evdadex.share.activity.SenderDeviceActivity
import dialogs.PauseState
import receiver.IntentHandler
import app.dispatch.PayloadSigner
import app.dispatch.TransferManager

// kind selects the host: 0 = SendActivity, 1 = SenderDeviceActivity, otherwise an IntentHandler
class TransferBroadcastReceiver(val target: Any, val kind: Int) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        when (kind) {
            0 -> {
                val stringExtra = intent?.getStringExtra("Transfer_Cancel")
                val receiverActivity = target as SendActivity
                when {
                    // equals on a nullable String is false for null, so a missing Transfer_Cancel
                    // extra falls through to the pause/resume branch.
                    stringExtra.equals("Sender", ignoreCase = false) -> {
                        // In single-sharing mode a sender cancel shows nothing and leaves the
                        // timer running.
                        if (!receiverActivity.singleSharing) {
                            receiverActivity.showInfoDialog(R.string.cancelled_title, R.string.ok_label, ExitDialogCallback(receiverActivity, receiverActivity, 1))
                            receiverActivity.elapsedTimer?.cancel()
                        }
                    }
                    stringExtra.equals("Receiver", ignoreCase = false) -> {
                        if (!receiverActivity.singleSharing) {
                            receiverActivity.showInfoDialog(R.string.cancelled_title, R.string.ok_label, ExitDialogCallback(receiverActivity, receiverActivity, 1))
                        }
                        // Unlike the sender case, the timer stops even in single-sharing mode;
                        // only the dialog depends on singleSharing.
                        receiverActivity.elapsedTimer?.cancel()
                    }
                    stringExtra.equals("Device_Disconnected", ignoreCase = false) -> {
                        // Disconnection ignores singleSharing and passes 0 to ExitDialogCallback,
                        // where both cancel cases pass 1.
                        receiverActivity.showInfoDialog(R.string.disconnected_title, R.string.ok_label, ExitDialogCallback(receiverActivity, receiverActivity, 0))
                        receiverActivity.elapsedTimer?.cancel()
                    }
                    else -> {
                        val isResumed = intent?.getBooleanExtra("isResumed", false)
                        // This is null only when the intent itself is null; a missing extra
                        // defaults to false, which counts as paused.
                        if (isResumed != null) {
                            if (isResumed) receiverActivity.startElapsedTimer() else receiverActivity.elapsedTimer?.cancel()
                            receiverActivity.updatePauseButton(!isResumed)
                            // transferActive is set before the dialog is shown, so while it stays
                            // true, later broadcasts with cachedValue 2 show no further pause
                            // dialog.
                            if (receiverActivity.cachedValue == 2 && !receiverActivity.transferActive) {
                                receiverActivity.transferActive = true
                                receiverActivity.showInfoDialog(R.string.paused_title, R.string.ok_label, PauseState())
                            }
                        }
                    }
                }
            }
            1 -> {
                val senderActivity = target as SenderDeviceActivity
                if (intent!!.getBooleanExtra("isCanceled", false)) {
                    val bundle = Bundle().apply {
                        putString("TYPE", "FILE_TRANSFER_CANCELED")
                        putBoolean("SENDER_CANCEL", true)
                    }
                    senderActivity.senderService?.forwardSessionData(bundle)
                }
                // This runs whenever files are selected, whether or not isCanceled was set, and it
                // passes the first file's lastModified along with the device name.
                if (senderActivity.selectedFiles.size > 0) {
                    val senderActivity2 = target as SenderDeviceActivity
                    TransferManager.appContext = senderActivity2.applicationContext
                    TransferManager.instance.cancelTransfer(senderActivity2, true, senderActivity2.selectedDeviceName, senderActivity2.selectedFiles[0].lastModified, PayloadSigner.prefix)
                }
                // The activity is finished on every broadcast of this kind.
                senderActivity.finish()
                senderActivity.finish()
            }
            else -> {
                (target as IntentHandler).onIntent(intent!!)
            }
        }
    }
}
