/*
 * Coroutine action that waits delayMillis, then shows the helper's happy moment for the activity
 * with the request code and callback, and finally resets the shared inProgress flag.
 */
package com.telriro.premiumhelper

import androidx.appcompat.app.AppCompatActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class HappyMomentAction(
    private val delayMillis: Int,
    private val helper: PremiumHelper,
    private val activity: AppCompatActivity,
    private val requestCode: Int,
    private val callback: () -> Unit
) : suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Int is widened to Long for delay; zero or negative values do not wait.
        delay(delayMillis.toLong())
        helper.happyMoment.show(activity, requestCode, callback)
        // Clear the in-progress flag a second after showing
        delay(1_000)
        helper.happyMomentState.inProgress = false
    }
}
