package com.ralrovo.phoneswitch.util

import android.app.Activity
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.ralrovo.phoneswitch.R
import listeners.SenderChoiceListener

object SharingUtils {
    /**
     * How SendActivity opens: 1 a new send, 0 a resumed one, 2 anything else. It is the mode that
     * SendActivity and the lists read, DataHelper.countData.
     */
    @JvmField val sharingMode: MutableLiveData<Int> = DataHelper.countData

    /** Bottom sheet asking whether the other phone is an Android phone or an iPhone. */
    @JvmStatic
    fun showSenderChooser(activity: Activity, isReceive: Boolean, listener: SenderChoiceListener) {
        val sheet = BottomSheetDialog(activity)
        sheet.setContentView(R.layout.sender_chooser_sheet)
        sheet.findViewById<TextView>(R.id.chooserTitle)?.setText(
            if (isReceive) R.string.chooser_receive_title else R.string.chooser_send_title
        )
        sheet.findViewById<TextView>(R.id.chooserAndroid)?.setOnClickListener {
            sheet.dismiss()
            listener.onAndroidSenderChosen()
        }
        sheet.findViewById<TextView>(R.id.chooserIos)?.setOnClickListener {
            sheet.dismiss()
            listener.onIosSenderChosen()
        }
        sheet.show()
    }
}
