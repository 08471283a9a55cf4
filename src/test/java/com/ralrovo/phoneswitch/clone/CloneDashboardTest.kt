/*
 * Tests the "Clone phone" tab of MainActivity. Each test opens the tab through openDashboard, then
 * judges the cards by the activity they start or the sheet they show. Permissions are set before
 * opening, and the set decides whether the send card starts SendActivity or shows the list of what
 * is missing. The gauge test first registers a primary storage volume and its free and total
 * bytes, then polls the adapter until the value computed off the main thread arrives.
 */
package com.ralrovo.phoneswitch.clone

import android.app.Application
import android.content.Context
import android.os.Environment
import android.os.Looper
import android.os.UserHandle
import android.os.storage.StorageManager
import android.os.storage.StorageVolume
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.dispatch.PayloadSigner
import com.evdadex.share.activity.ReceiverShareActivity
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.ralrovo.phoneswitch.R
import com.ralrovo.phoneswitch.singlesharing.ui.activities.MainActivity
import com.ralrovo.phoneswitch.ui.activities.BaseActivity
import com.ralrovo.phoneswitch.ui.activities.StaticFAQActivity
import com.ralrovo.phoneswitch.ui.activities.TransferHistoryActivity
import com.ralrovo.phoneswitch.ui.activities.dashboard.DashboardFragment
import com.ralrovo.phoneswitch.ui.activities.send.SendActivity
import com.ralrovo.phoneswitch.ui.adapters.FolderAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** The "Clone phone" tab of the home screen. */
@RunWith(RobolectricTestRunner::class)
class CloneDashboardTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    /** The home screen, switched to its "Clone phone" tab. */
    private fun openDashboard(): BaseActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Switching tabs can post work, and idle runs it. Reading nextStartedActivity afterwards
        // drops any start the switch made, so later checks see only a card's own start.
        activity.findViewById<android.view.View>(R.id.clonePhoneLayout).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        shadowOf(activity).nextStartedActivity
        return activity
    }

    /**
     * Full-file access plus every permission BaseActivity lists, so each card goes straight to its
     * screen.
     */
    private fun grantAll() {
        allowAllFiles(app)
        shadowOf(app).grantPermissions(*BaseActivity.ALL_PERMISSIONS)
    }

    /**
     * generateSequence stops at the first null, so this drains the queue and yields the latest
     * start. last() throws if nothing was started, and a missing component gives null.
     */
    private fun nextStarted(activity: BaseActivity): String? =
        generateSequence { shadowOf(activity).nextStartedActivity }.last().component?.className

    @Test
    fun cardsOpenTheCloneScreenHistoryFaqAndTheReceiverAfterThePlatformSheet() {
        grantAll()
        val activity = openDashboard()

        activity.findViewById<android.view.View>(R.id.cardview_send_data).performClick()
        assertEquals(SendActivity::class.java.name, nextStarted(activity))
        activity.findViewById<android.view.View>(R.id.cardviewHistoryClick).performClick()
        assertEquals(TransferHistoryActivity::class.java.name, nextStarted(activity))
        activity.findViewById<android.view.View>(R.id.cardviewFaqClick).performClick()
        assertEquals(StaticFAQActivity::class.java.name, nextStarted(activity))

        // The receive card first shows a platform bottom sheet. Choosing Android there starts the
        // receiver and sets PayloadSigner's prefix.
        activity.findViewById<android.view.View>(R.id.cardview_receive_data).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = ShadowDialog.getLatestDialog() as BottomSheetDialog
        sheet.findViewById<TextView>(R.id.chooserAndroid)!!.performClick()
        assertEquals(ReceiverShareActivity::class.java.name, nextStarted(activity))
        assertEquals("ANDROID_RECEIVER", PayloadSigner.prefix)
    }

    @Test
    fun withoutPermissionsTheSendCardListsWhatIsMissing() {
        allowAllFiles(app)
        // Only the contact permissions are granted, so calendar must appear in the missing list
        // and contacts must not.
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_CONTACTS, android.Manifest.permission.WRITE_CONTACTS)
        val activity = openDashboard()

        activity.findViewById<android.view.View>(R.id.cardview_send_data).performClick()

        // A null start means the send card opened nothing and showed the sheet instead.
        assertEquals(null, shadowOf(activity).nextStartedActivity)
        val sheet = (activity as BaseActivity).bottomSheetDialog!!
        assertTrue(sheet.isShowing)
        val missing = sheet.findViewById<TextView>(R.id.tvServerOptions)!!.text.toString()
        assertTrue(missing, missing.contains(app.getString(R.string.str_calendar)))
        assertTrue(missing, !missing.contains(app.getString(R.string.str_contacts)))
    }

    @Test
    fun theGaugeShowsFreeOfTotalStorageAndTheUsedShare() {
        allowAllFiles(app)
        val storage = app.getSystemService(Context.STORAGE_SERVICE) as StorageManager
        val dir = File(app.filesDir, "primary")
        // Registers a mounted primary volume so the dashboard has internal storage to measure.
        shadowOf(storage).addStorageVolume(
            StorageVolume("primary", dir, dir, "Internal", true, false, true, false, false, 0L,
                UserHandle.getUserHandleForUid(0), null, null, Environment.MEDIA_MOUNTED)
        )
        // 16L shl 30 is 16 GiB free, and 64L shl 30 is 64 GiB total.
        shadowOf(app.getSystemService(Context.STORAGE_STATS_SERVICE) as android.app.usage.StorageStatsManager)
            .setStorageDeviceFreeAndTotalBytes(StorageManager.UUID_DEFAULT, 16L shl 30, 64L shl 30)

        val activity = openDashboard()
        val fragment = activity.supportFragmentManager.fragments.filterIsInstance<DashboardFragment>().single()
        val adapter = fragment.dashboardAdapter as FolderAdapter
        // The progress arrives from another thread; this polls up to 100 times, 20 ms apart, and
        // stops sleeping once it is nonzero.
        repeat(100) {
            if (adapter.progress == 0L) {
                Thread.sleep(20)
                shadowOf(Looper.getMainLooper()).idle()
            }
        }

        // The used share is (64 − 16) / 64 = 75 percent.
        assertEquals(75L, adapter.progress)
        val card = fragment.rv_dashboard.findViewHolderForAdapterPosition(0)!!.itemView
        // Free space shows as 16.00 and the total as /64.00 GB, so both are divided by 1024³.
        assertEquals("16.00", card.findViewById<TextView>(R.id.countText).text.toString())
        assertEquals("/64.00 GB", card.findViewById<TextView>(R.id.leftText).text.toString())
    }
}
