/*
 * Checks how BaseShareActivity's requestStoragePermissions leads to the share step. With all
 * permissions granted and location on, it calls onStart2. With location off, it opens location
 * settings, and a declined result calls onStop2. With all-files access missing, it opens that
 * settings screen and goes on once the access is granted. ShareScreen records each callback in
 * events, and screenWithPermissions sets up grants, location state and an external directory
 * before building the activity.
 */
package com.evdadex.share.activity

import android.Manifest
import android.app.Activity
import android.app.AppOpsManager
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import android.os.Process
import android.provider.Settings
import callbacks.ActionListener
import com.ralrovo.phoneswitch.R
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment

@RunWith(RobolectricTestRunner::class)
class BaseShareActivityTest {

    /**
     * Registers itself as the action listener in onCreate, so the base class's onStart2 and
     * onStop2 calls land in events in the order they happen.
     */
    class ShareScreen : BaseShareActivity(), ActionListener {
        val events = ArrayList<String>()

        override fun onCreate(savedInstanceState: Bundle?) {
            // The theme is set before super.onCreate so it is in place when the base activity
            // builds its views.
            setTheme(R.style.AppTheme)
            super.onCreate(savedInstanceState)
            actionListener = this
        }

        override fun onStart2() {
            events.add("start")
        }

        override fun onStop2() {
            events.add("stop")
        }
    }

    @get:Rule
    val folder = TemporaryFolder()

    private fun screenWithPermissions(locationOn: Boolean): ShareScreen {
        // Registers the rule's temporary folder as an external storage directory for the activity
        // under test.
        ShadowEnvironment.addExternalDir(folder.root.absolutePath)
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.NEARBY_WIFI_DEVICES,
            Manifest.permission.CHANGE_WIFI_STATE,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.INTERNET
        )
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).setLocationEnabled(locationOn)
        return Robolectric.buildActivity(ShareScreen::class.java).setup().get()
    }

    @Test
    fun locationOnStartsTheShareStep() {
        val screen = screenWithPermissions(locationOn = true)
        screen.requestStoragePermissions()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("start"), screen.events)
    }

    @Test
    fun locationOffAsksForItsSettingsAndADeclineStops() {
        val screen = screenWithPermissions(locationOn = false)
        screen.requestStoragePermissions()
        shadowOf(Looper.getMainLooper()).idle()

        // Permission requests also show up as started-for-result intents; the sequence pulls them
        // in order and stops at the first other one. If none is left, it ends on null and first
        // throws NoSuchElementException.
        val settings = generateSequence { shadowOf(screen).nextStartedActivityForResult }
            .first { it.intent.action != PackageManager.ACTION_REQUEST_PERMISSIONS }
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.action)
        assertEquals(1001, settings.requestCode)

        shadowOf(screen).receiveResult(settings.intent, Activity.RESULT_CANCELED, null)
        assertEquals(listOf("stop"), screen.events)
    }

    @Test
    fun grantingAllFilesAccessInItsSettingsGoesOnToTheShareStep() {
        val screen = screenWithPermissions(locationOn = true)
        fun allFiles(mode: Int) = shadowOf(screen.getSystemService(AppOpsManager::class.java)).setMode(
            AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), screen.packageName, mode
        )
        // MODE_ERRORED makes all-files access count as not granted, so the request goes to its
        // settings screen instead of the share step.
        allFiles(AppOpsManager.MODE_ERRORED)
        screen.requestStoragePermissions()
        val settings = shadowOf(screen).nextStartedActivityForResult
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, settings.intent.action)
        assertEquals(1001, settings.requestCode)

        // The settings screen answers CANCELED whatever the user chose there.
        allFiles(AppOpsManager.MODE_ALLOWED)
        shadowOf(screen).receiveResult(settings.intent, Activity.RESULT_CANCELED, null)
        shadowOf(Looper.getMainLooper()).idle()
        // The share step starts even though the result code is CANCELED, because the access mode
        // is ALLOWED by the time the result is delivered.
        assertEquals(listOf("start"), screen.events)
    }
}
