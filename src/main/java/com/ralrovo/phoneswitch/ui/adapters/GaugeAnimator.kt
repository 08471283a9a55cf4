/*
 * Background thread that counts from 1 to progress every 30 ms. At each step it posts a
 * TransferCompleteRunnable to the UI thread with the gauge and the shared counter. A progress of 0
 * or less posts nothing.
 */
package com.ralrovo.phoneswitch.ui.adapters

import android.app.Activity
import com.ralrovo.phoneswitch.util.GaugeView
import runnables.TransferCompleteRunnable
import kotlin.jvm.internal.Ref

class GaugeAnimator(val progress: Int, val adapter: FolderAdapter, val gaugeView: GaugeView) :
    Thread() {

    override fun run() {
        val TIME: Long = 30
        val `val` = Ref.IntRef()
        `val`.element = 1
        while (`val`.element <= progress) {
            try {
                // The adapter's context must be an Activity, or the cast throws
                // ClassCastException.
                val context = adapter.context
                (context as Activity).runOnUiThread(
                    TransferCompleteRunnable(10, gaugeView, `val`)
                )
                sleep(TIME)
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
            `val`.element += 1
        }
    }

}
