/*
 * Tests the shared permission, cancel and back handling of the screen's base classes through a
 * bare ContainerActivity. start() adds the temporary folder as external storage, launches the
 * activity and then denies all-files access, so each test begins without it. The permission tests
 * feed results back through onRequestPermissionsResult and receiveResult. Answers records
 * ShareOptionsListener callbacks in call order, so a test can assert the whole sequence. The
 * remaining tests cover the cancel dialog and SHARING_INTERRUPT broadcast, back across fragments
 * added with addFragment, and the contacts requester.
 */
package com.ralrovo.phoneswitch.ui.activities

import android.Manifest
import android.app.Activity
import android.app.AppOpsManager
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Looper
import android.os.Process
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.ralrovo.phoneswitch.R
import com.ralrovo.phoneswitch.ui.fragments.BaseFragment
import listeners.ShareOptionsListener
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.junit.Rule
import org.junit.rules.TemporaryFolder

@RunWith(RobolectricTestRunner::class)
class BaseActivityTest {

    /** A screen with the clone-phone fragment container. */
    class ContainerActivity : BasePermissionActivity() {
        /**
         * The theme is set before super.onCreate so it is in place before any view is inflated.
         * The content is just a FrameLayout carrying the content_container id.
         */
        override fun onCreate(savedInstanceState: Bundle?) {
            setTheme(R.style.AppTheme)
            super.onCreate(savedInstanceState)
            setContentView(FrameLayout(this).apply { id = R.id.content_container })
        }
    }

    /**
     * Two empty fragments of different classes. The back test expects activity.text to show the
     * name of whichever one is on top.
     */
    class PageA : BaseFragment() {
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, state: Bundle?): View = View(context)
    }

    class PageB : BaseFragment() {
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, state: Bundle?): View = View(context)
    }

    /**
     * Records each callback as a string ("result:true", "result:false" or "files") in the order it
     * arrives.
     */
    class Answers : ShareOptionsListener {
        val answers = ArrayList<String>()
        override fun onPermissionResult(isGranted: Boolean) {
            answers.add("result:$isGranted")
        }

        override fun onFilesPermissionGranted() {
            answers.add("files")
        }
    }

    /**
     * The external directory must be added before launch. Access is denied after setup, so each
     * test grants it explicitly when it needs it.
     */
    private fun start(): ContainerActivity {
        // All-files access is looked up for the primary external storage, which Robolectric leaves unset.
        ShadowEnvironment.addExternalDir(folder.root.absolutePath)
        val activity = Robolectric.buildActivity(ContainerActivity::class.java).setup().get()
        setAllFilesAccess(activity, AppOpsManager.MODE_ERRORED)
        return activity
    }

    @get:Rule
    val folder = TemporaryFolder()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun setAllFilesAccess(activity: Activity, mode: Int) {
        activity.getSystemService(AppOpsManager::class.java)!!.setMode(
            AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), activity.packageName, mode
        )
    }

    private fun allowAllFilesAccess(activity: Activity) = setAllFilesAccess(activity, AppOpsManager.MODE_ALLOWED)

    /** The next screen started for a result, past the platform's permission prompt. */
    private fun nextScreen(activity: Activity) = generateSequence { shadowOf(activity).nextStartedActivityForResult }
        .first { it.intent.action != PackageManager.ACTION_REQUEST_PERMISSIONS }

    /**
     * Grants are made on the application's shadow, so permission checks made through the activity
     * see them.
     */
    private fun grant(vararg permissions: String) =
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*permissions)

    @Test
    fun clonePermissionsGateTheFilesStep() {
        val activity = start()
        val listener = Answers()
        assertFalse(activity.hasAllPermissions())

        // The expected request uses ALL_REQUEST, and WRITE_CALL_LOG has to be among the
        // permissions requested.
        activity.requestAllPermissions(listener)
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(BaseActivity.ALL_REQUEST, request.requestCode)
        assertTrue(request.requestedPermissions.contains(Manifest.permission.WRITE_CALL_LOG))

        // Runtime permissions granted; all-files access is still missing, so its settings screen opens.
        grant(*BaseActivity.ALL_PERMISSIONS)
        // A zero-filled array means every permission is granted, because PERMISSION_GRANTED is 0.
        // This agrees with the grants just made.
        activity.onRequestPermissionsResult(
            BaseActivity.ALL_REQUEST, request.requestedPermissions, IntArray(request.requestedPermissions.size)
        )
        // Skips the permission-request intent that Robolectric records for requestPermissions,
        // leaving the settings screen.
        val settings = nextScreen(activity)
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, settings.intent.action)
        assertEquals(BaseActivity.ALL_REQUEST, settings.requestCode)

        // Back without access: the files step stays closed.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null)
        // Exactly one callback, "result:false"; onFilesPermissionGranted must not have run.
        assertEquals(listOf("result:false"), listener.answers)
        assertFalse(activity.hasAllPermissions())

        // With access everything is granted and the files step opens at once.
        allowAllFilesAccess(activity)
        assertTrue(activity.hasAllPermissions())
        // With everything granted, the request produces "files" and no new result callback.
        activity.requestAllPermissions(listener)
        assertEquals(listOf("result:false", "files"), listener.answers)
    }

    @Test
    fun permissionSheetAsksForWhatIsMissingUnderItsCode() {
        val activity = start()
        val listener = Answers()
        activity.permissionListener = listener

        // RECEIVE_REQUEST is the code the sheet is opened with; the sheet must list Storage and
        // Location, and Allow must request under that same code.
        activity.showPermissionSheet(BaseActivity.RECEIVE_REQUEST)
        val sheet = ShadowDialog.getLatestDialog() as BottomSheetDialog
        assertEquals("• Storage\n• Location", sheet.findViewById<TextView>(R.id.base_sheet_list)!!.text.toString())
        sheet.findViewById<View>(R.id.base_sheet_allow)!!.performClick()

        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(BaseActivity.RECEIVE_REQUEST, request.requestCode)
        assertTrue(request.requestedPermissions.contains(Manifest.permission.ACCESS_FINE_LOCATION))

        // Location granted but no all-files access: the settings screen follows under the same code.
        grant(Manifest.permission.ACCESS_FINE_LOCATION)
        activity.onRequestPermissionsResult(
            BaseActivity.RECEIVE_REQUEST, request.requestedPermissions, IntArray(request.requestedPermissions.size)
        )
        val settings = nextScreen(activity)
        assertEquals(BaseActivity.RECEIVE_REQUEST, settings.requestCode)
        // While the settings screen is open, the listener must not have heard anything.
        assertTrue(listener.answers.isEmpty())

        allowAllFilesAccess(activity)
        // RESULT_OK together with access now allowed must produce "result:true".
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, null)
        assertEquals(listOf("result:true"), listener.answers)
    }

    @Test
    fun confirmingTheCancelInterruptsSharingAndCloses() {
        val activity = start()
        val broadcasts = shadowOf(RuntimeEnvironment.getApplication()).broadcastIntents

        // Declining with the negative button must leave the screen open and send no
        // SHARING_INTERRUPT.
        activity.showCancelConfirm(activity, false)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        assertFalse(activity.isFinishing)
        assertTrue(broadcasts.none { it.action == BaseActivity.SHARING_INTERRUPT })

        activity.showCancelConfirm(activity, true)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        val interrupt = broadcasts.last { it.action == BaseActivity.SHARING_INTERRUPT }
        assertTrue(interrupt.getBooleanExtra("isCanceled", false))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun backWalksTheFragmentStackThenAsksDuringATransfer() {
        val activity = start()
        // A value of 1 is what this test treats as a transfer in progress; the second screen below
        // does not get it.
        activity.cachedValue = 1
        activity.addFragment(PageA())
        idle()
        activity.addFragment(PageB())
        idle()
        assertEquals("PageB", activity.text)

        // The first back press removes PageB, leaving PageA on top.
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        assertEquals("PageA", activity.text)

        // The last fragment goes: during a transfer the screen asks instead of closing.
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        assertFalse(activity.isFinishing)
        assertTrue(ShadowDialog.getLatestDialog() is AlertDialog)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)

        // Outside a transfer it closes.
        val idleScreen = start()
        idleScreen.addFragment(PageA())
        idle()
        idleScreen.onBackPressedDispatcher.onBackPressed()
        idle()
        assertTrue(idleScreen.isFinishing)
    }

    @Test
    fun dataRequesterRunsItsActionOnlyOnceGranted() {
        val activity = start()
        val events = ArrayList<String>()
        val requester = activity.contactsRequester
        requester.f = { events.add("granted") }
        requester.h = { _, _, neverAskAgain -> events.add("denied:$neverAskAgain") }
        // Before any grant, g() has to return false.
        assertFalse(requester.g())

        requester.d()
        val request = shadowOf(activity).lastRequestedPermission
        // assertArrayEquals also checks order: READ_CONTACTS first, then WRITE_CONTACTS.
        assertArrayEquals(
            arrayOf(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS),
            request.requestedPermissions
        )
        // -1 is PackageManager.PERMISSION_DENIED for both permissions; the expected record is
        // "denied:true".
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(-1, -1))
        assertEquals(listOf("denied:true"), events)

        grant(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS)
        // Once both permissions are granted, calling d() again must record "granted" after the
        // earlier denial.
        requester.d()
        assertEquals(listOf("denied:true", "granted"), events)
    }
}
