/*
 * Shows the end-of-transfer summary, worded for sender or receiver by the IS_SENDER extra, with
 * the TOTAL_FILE_SIZE extra formatted into the detail text. The exit button closes the task's
 * activities. The home button only closes this screen for a sender, but opens
 * ReceivedFilesActivity for a receiver.
 */
package com.ralrovo.phoneswitch.ui.activities

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import com.ralrovo.phoneswitch.R
import app.dispatch.TransferManager

class TransferCompleteActivity : BasePermissionActivity(), View.OnClickListener {
    private lateinit var detailText: TextView
    private lateinit var exitText: TextView
    private lateinit var homeText: TextView
    private lateinit var statusText: TextView
    private var isSender = false
    private var totalFileSize: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_transfer_complete)
        statusText = findViewById(R.id.statusText)!!
        detailText = findViewById(R.id.detailText)!!
        homeText = findViewById(R.id.homeText)!!
        exitText = findViewById(R.id.exitText)!!


        // A missing IS_SENDER extra counts as sender, and a missing TOTAL_FILE_SIZE leaves
        // totalFileSize null, which is still passed to the format string.
        isSender = intent.getBooleanExtra("IS_SENDER", true)
        totalFileSize = intent.getStringExtra("TOTAL_FILE_SIZE")


        if (isSender) {
            statusText.text = resources.getString(R.string.transfer_complete)
            detailText.text = resources.getString(R.string.detail_str_sender, totalFileSize)
        } else {
            statusText.text = resources.getString(R.string.transfer_complete_received)
            detailText.text = resources.getString(R.string.detail_str_receiver, totalFileSize)
            // Only the receiver relabels the home button, since for it that button leads to the
            // received files rather than just closing.
            homeText.text = resources.getString(R.string.view_files)
        }

        exitText.setOnClickListener(this)
        homeText.setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        if (view?.id == R.id.exitText) {
            // finishAffinity closes this activity and those below it in the task that share its
            // affinity.
            finishAffinity()
        } else if (view?.id == R.id.homeText) {
            if (!isSender) {
                val intent = Intent(this, ReceivedFilesActivity::class.java)
                // The application context is set on TransferManager before its instance is read
                // for the category name passed under key.
                TransferManager.appContext = applicationContext
                startActivity(
                    intent.putExtra("key", TransferManager.instance.categoryName)
                )
                // This screen is finished after the launch, so going back from
                // ReceivedFilesActivity skips it.
                finish()
            } else finish()
        } else if (view?.id == android.R.id.home) {
            finish()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> finish()
        }
        // The home item finishes the activity, yet the item still goes to the superclass, whose
        // return value is used.
        return super.onOptionsItemSelected(item)
    }
}
