/*
 * Routes a view click to one of several screen actions chosen by the purpose code given at
 * construction. Each case casts target to the type that action needs, so a target of the wrong
 * type for its code throws ClassCastException on click. The cases forward a row click, handle back
 * in an audio preview, close a navigation drawer, give up SMS handling, copy a share link or
 * finish an activity. Any code other than 0 to 4 takes the finishing branch.
 */
package app.filelist

import android.app.role.RoleManager
import android.content.ClipData
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Telephony
import android.view.View
import android.widget.Toast
import androidx.core.view.GravityCompat
import com.ralrovo.phoneswitch.R
import com.ralrovo.phoneswitch.singlesharing.ui.activities.MainActivity
import com.ralrovo.phoneswitch.sms.receivers.SmsReceiver
import com.ralrovo.phoneswitch.ui.activities.ReceivedFilesActivity
import com.ralrovo.phoneswitch.ui.activities.preview.AudioPreview
import com.ralrovo.phoneswitch.ui.fragments.PauseListFragment
import com.telriro.premiumhelper.ui.relaunch.RelaunchPremiumActivity
import com.telriro.premiumhelper.ui.splash.PHSplashActivity

class ClickHandler(
    private val target: Any,
    private val purpose: Int,
): View.OnClickListener {

    override fun onClick(v: View?) {
        when(purpose)
        {
            0->{
                // Forwards the click to the row's action text, so that view's own click listener
                // does the work; nothing happens if the row has no such view.
                val holder = target as TransferFileAdapter.TransferViewHolder
                holder.actionText?.performClick()
            }

            1->{
                val preview = target as AudioPreview
                preview.handleBackPress()
            }

            2->{
                val activity = target as MainActivity
                activity.findViewById<androidx.drawerlayout.widget.DrawerLayout>(R.id.drawerLayout).closeDrawer(GravityCompat.START)
            }

            3->{
                val context= target as ReceivedFilesActivity

                // Reports whether this app currently holds the default SMS role. On API 29 and up
                // it asks RoleManager, where an unavailable role counts as not held. Below that it
                // compares package names with the system default SMS package. Any exception yields
                // false.
                fun isDefaultSmsApp(): Boolean {
                    return try {
                        val packageName=context.packageName
                        if (Build.VERSION.SDK_INT >= 29) {
                            val roleManager =
                                context.getSystemService(RoleManager::class.java)
                            if (roleManager.isRoleAvailable(RoleManager.ROLE_SMS)) {
                                roleManager.isRoleHeld(RoleManager.ROLE_SMS)
                            } else false
                        }
                        else
                        {
                            packageName == Telephony.Sms.getDefaultSmsPackage(context)
                        }

                    } catch (e: Exception) {
                        e.printStackTrace()
                        false
                    }
                }

                val isDefaultSmsApp = isDefaultSmsApp()

                if (isDefaultSmsApp) {

                    kotlinx.coroutines.rx2.c_2.y()

                    try {
                        // Disables the SMS receiver component without killing the process, so
                        // incoming SMS broadcasts stop reaching it; a failure is only logged and
                        // the relaunch below still runs.
                        context.packageManager.setComponentEnabledSetting(
                            ComponentName(
                                context,
                                SmsReceiver::class.java,
                            ),
                            PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                            PackageManager.DONT_KILL_APP,
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    try {
                        // Starts from the application context, which is not an activity, so
                        // FLAG_ACTIVITY_NEW_TASK is required; CLEAR_TASK drops the existing task
                        // so the splash screen becomes its only activity.
                        val intent =
                            Intent(context.applicationContext, PHSplashActivity::class.java)
                        intent.apply {
                            flags =
                                Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                        }
                        context.applicationContext.startActivity(intent)
                    } catch (e: Exception) {
                        e.localizedMessage
                    }

                } else {
                    // Shown when the app does not hold the SMS role, so nothing is disabled or
                    // relaunched.
                    Toast.makeText(
                        context,
                        context.getString(R.string.revoke_permission),
                        Toast.LENGTH_SHORT
                    )
                        .show()
                }
            }

            4->{
                val frag=target as PauseListFragment
                val context = frag.requireContext()
                // Puts a fixed link on the clipboard, labelled with the app_share_link string,
                // then confirms with a short toast.
                val clipboard =
                    context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val phn = "https://apps.apple.com/us/app/sample-app/id0000000000"
                val clip = ClipData.newPlainText(
                    frag.getString(R.string.app_share_link),
                    phn
                )
                clipboard.setPrimaryClip(clip)
                Toast.makeText(context, frag.getString(R.string.copied_to_bclipb), Toast.LENGTH_SHORT).show()
            }

            else->{
                val activity = target as RelaunchPremiumActivity
                activity.finish()
            }
        }
    }

}
