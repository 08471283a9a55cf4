package com.ralrovo.phoneswitch.sms.receivers

import android.app.Activity
import android.app.Service
import android.content.BroadcastReceiver
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.IBinder
import android.provider.Telephony

/**
 * SMS_DELIVER receiver that the default-SMS role needs while messages are imported
 * (ReceivedFilesActivity takes the role, enables this component and offers to give the role back).
 * As the default SMS app it alone gets incoming messages, so it keeps each one in the inbox.
 */
class SmsReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != Telephony.Sms.Intents.SMS_DELIVER_ACTION) return
        val parts = Telephony.Sms.Intents.getMessagesFromIntent(intent) ?: return
        if (parts.isEmpty()) return
        val values = ContentValues()
        values.put(Telephony.Sms.ADDRESS, parts[0].displayOriginatingAddress)
        values.put(Telephony.Sms.BODY, parts.joinToString("") { it.displayMessageBody ?: "" })
        values.put(Telephony.Sms.DATE, System.currentTimeMillis())
        values.put(Telephony.Sms.READ, 0)
        context.contentResolver.insert(Telephony.Sms.Inbox.CONTENT_URI, values)
    }

    /** The other components the role asks of an SMS app; the import needs none of their work. */
    class WapPushReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {}
    }

    class RespondService : Service() {
        override fun onBind(intent: Intent?): IBinder? = null
        override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
            stopSelf(startId)
            return START_NOT_STICKY
        }
    }

    class ComposeActivity : Activity() {
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            finish()
        }
    }
}
