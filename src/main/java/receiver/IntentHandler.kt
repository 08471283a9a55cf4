package receiver

import android.content.Intent

/** A screen that takes the broadcasts a TransferBroadcastReceiver of another kind receives. */
interface IntentHandler {
    fun onIntent(intent: Intent)
}
