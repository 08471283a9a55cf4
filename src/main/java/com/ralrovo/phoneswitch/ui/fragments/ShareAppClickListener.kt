/*
 * Click handler whose action value picks one of two paths. Action 0 shares a text message followed
 * by the store link through a chooser; any other value opens that link with ACTION_VIEW. Only the
 * second path catches exceptions, so a failure when starting the chooser is not caught here.
 */
package com.ralrovo.phoneswitch.ui.fragments

import android.content.Intent
import android.net.Uri
import android.text.Html
import android.view.View
import com.ralrovo.phoneswitch.R

class ShareAppClickListener(private val fragment: PauseListFragment, private val action: Int) : View.OnClickListener {

    override fun onClick(view: View) {
        when (action) {
            0 -> {
                val context = fragment.requireContext()
                // The message and link are built fresh on each tap.
                var shareText = ("""${fragment.getString(R.string.share_msg)}${"\n"}""")
                shareText = "${shareText}https://apps.apple.com/us/app/your-app/idYOUR_APP_ID"
                val intent = Intent(Intent.ACTION_SEND)
                intent.type = "text/plain"
                // The text goes through Html.fromHtml and toString, so the shared extra is plain
                // text with no markup spans.
                intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(shareText).toString())
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                kotlinx.coroutines.rx2.c_2.y()

                // Wrapping the intent in a chooser lets the user pick the target app each time.
                context.startActivity(Intent.createChooser(intent, fragment.getString(R.string.share_to)))
            }
            else -> try {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(
                    "https://apps.apple.com/us/app/your-app/idYOUR_APP_ID"
                )
                kotlinx.coroutines.rx2.c_2.y()
                fragment.startActivity(intent)
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }
    }
}
