/*
 * Opens the sender chooser bottom sheet on a bare activity. It checks that tapping the iOS choice
 * calls only the listener's iOS callback and dismisses the sheet.
 */
package com.ralrovo.phoneswitch.util

import android.app.Activity
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.ralrovo.phoneswitch.R
import listeners.SenderChoiceListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SharingUtilsTest {
    @Test
    fun theSenderChooserHandsThePickedPlatformToTheListener() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The bare activity starts without the app theme, so the theme is set before the sheet is
        // built from it.
        activity.setTheme(R.style.AppTheme)
        val chosen = ArrayList<String>()
        // as the picker's Send button calls it
        SharingUtils.showSenderChooser(activity, false, object : SenderChoiceListener {
            override fun onAndroidSenderChosen() { chosen.add("android") }
            override fun onIosSenderChosen() { chosen.add("ios") }
        })

        // The newest dialog is the sheet just shown, and its title must be the send title.
        val sheet = ShadowDialog.getLatestDialog() as BottomSheetDialog
        assertEquals(activity.getString(R.string.chooser_send_title), sheet.findViewById<TextView>(R.id.chooserTitle)!!.text)
        sheet.findViewById<TextView>(R.id.chooserIos)!!.performClick()

        // Only the iOS callback ran, exactly once, and the sheet closed after the tap.
        assertEquals(listOf("ios"), chosen)
        assertFalse(sheet.isShowing)
    }
}
