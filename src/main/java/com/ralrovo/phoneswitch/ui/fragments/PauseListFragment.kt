/*
 * Lists paused transfers grouped under headers and lets the user remove one. When the view is
 * created, PauseDataStore is initialised, its NEW_ENTRY flag is cleared, and a PauseGroupAdapter
 * is built over an empty header list and map. Then showDialog runs and localHistoryList is
 * launched on the IO dispatcher. Item actions from the adapter arrive through onFileDeleted, which
 * opens a bottom sheet, and onFileOpened, which asks for confirmation. A confirmed delete goes
 * through PauseDeleteListener, which clears the stored entry and its file and then reloads the
 * list the same way.
 */
package com.ralrovo.phoneswitch.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.edit
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.filelist.FileActionClickListener
import app.transfer.model.FileItem2

import callbacks.StatusListener

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.ralrovo.phoneswitch.R
import com.ralrovo.phoneswitch.ui.activities.BaseActivity
import com.ralrovo.phoneswitch.ui.adapters.PauseGroupAdapter
import com.ralrovo.phoneswitch.ui.adapters.ReceivedFilesAdapter
import com.evdadex.share.util.PauseDataStore

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import logging.ErrorLogger

class PauseListFragment : BaseFragment(), ReceivedFilesAdapter.FileActionListener {
    /**
     * These lateinit fields are assigned in onCreateView, and reading one before that throws; the
     * header list and map are recreated empty each time the view is built and are the instances
     * handed to the adapter.
     */
    lateinit var pauseListAdapter: PauseGroupAdapter
    lateinit var headerList: ArrayList<String>
    lateinit var pauseMap: HashMap<String, ArrayList<FileItem2>>
    lateinit var rvPause: RecyclerView
    /**
     * Nullable, unlike the other views; it is set from txt_no_pause_files in onCreateView.
     */
    var emptyView: TextView? = null

    /**
     * Deletes nothing itself: it shows a cancellable bottom sheet for the given key, relabels its
     * title and texts, and wires each control. Only the editor button leads toward deletion,
     * through onFileOpened.
     */
    override fun onFileDeleted(key: String) {
        val shareDialog = BottomSheetDialog(requireContext(), R.style.TransparentDialog)
        shareDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        shareDialog.setContentView(R.layout.item_download_complete)
        shareDialog.setCancelable(true)
        shareDialog.show()
        // Each lookup may return null if the inflated layout lacks that id, so every use below
        // goes through a safe call and a missing view simply gets no listener.
        val btnShare = shareDialog.findViewById<RelativeLayout>(R.id.btn_share)
        val btnEditor = shareDialog.findViewById<RelativeLayout>(R.id.btn_editor)
        val txtOpenApp = shareDialog.findViewById<TextView>(R.id.txt_open_app)
        val txtOpenTitle = shareDialog.findViewById<TextView>(R.id.txt_open_title)
        val imgClose = shareDialog.findViewById<ImageView>(R.id.img_close)
        val txtTitle = shareDialog.findViewById<TextView>(R.id.txt_title)
        val txtShare = shareDialog.findViewById<TextView>(R.id.txt_share)
        val shareApp = shareDialog.findViewById<ImageView>(R.id.share_app)
        val txtEditor = shareDialog.findViewById<TextView>(R.id.txt_editor)

        txtTitle?.text = resources.getString(R.string.sent_preview)
        txtOpenTitle?.text = resources.getString(R.string.delete_transfer_title)
        txtOpenApp?.text = resources.getString(R.string.delete_transfer_details)

        imgClose?.setOnClickListener {
            shareDialog.dismiss()
        }

        // Resumes the transfer in the sender screen.
        btnShare?.setOnClickListener(FileActionClickListener(this, 2, key, shareDialog))

        // Passes the key to onFileOpened, which opens the delete confirmation, and then closes
        // this sheet.
        btnEditor?.setOnClickListener {
            onFileOpened(key)
            shareDialog.dismiss()
        }

        // shareApp reports success as a Boolean. On false, the same option index is retried
        // through ShareAppClickListener: 0 here and 1 for the icon below.
        txtShare?.setOnClickListener {
            val result = BaseActivity.ShareUtils.shareApp(requireContext(), 0)
            if (!result) {
                ShareAppClickListener(this, 0).onClick(it)
            }
        }

        shareApp?.setOnClickListener {
            val result = BaseActivity.ShareUtils.shareApp(requireContext(), 1)
            if (!result) {
                ShareAppClickListener(this, 1).onClick(it)
            }
        }

        txtEditor?.setOnClickListener {
            BaseActivity.ShareUtils.openEditor(requireContext(), "")
        }

    }

    /**
     * Shows a confirmation dialog. PauseDeleteListener removes data only in onSuccess, and its
     * empty onFailure leaves everything as it was.
     */
    override fun onFileOpened(key: String) {
        (activity as BaseActivity).showResourceConfirmDialog(R.string.delete, R.string.deleteMsg, R.string.confirm, PauseDeleteListener(key, this@PauseListFragment))
    }

    /**
     * Keeps the key and fragment so the confirmation callback can act later; a null key makes
     * onSuccess do nothing at all.
     */
    class PauseDeleteListener(val key: String?, val fragment: PauseListFragment) : StatusListener {
        override fun onSuccess() {
            if (key != null) {
                // If prefs is still null, the two preference entries are skipped, but the file
                // deletion and the refresh below still run.
                val prefs = PauseDataStore.prefs
                prefs?.let { p ->
                    p.edit {
                        // Remove the entry and its file reference
                        remove(key)
                        remove("${key}_file_ref")
                    }
                }

                // Any exception from locating or deleting the file is logged and swallowed so the
                // list refresh still happens; a null or missing file is skipped.
                try {
                    val file = PauseDataStore.getPauseFile(key)
                    if (file != null && file.exists()) {
                        file.delete()
                    }
                } catch (e: Exception) {
                    ErrorLogger.log(e, "Error deleting pause data file")
                }

                // showDialog runs on the calling thread before localHistoryList starts on the IO
                // dispatcher; onCreateView uses the same pair.
                fragment.showDialog()
                CoroutineScope(Dispatchers.IO).launch {
                    fragment.localHistoryList()
                }
            }
        }

        override fun onFailure() {

        }

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val v = inflater.inflate(R.layout.fragment_sheet_category, container, false)

        rvPause = v.findViewById(R.id.rc_files)
        emptyView = v.findViewById(R.id.txt_no_pause_files)

        headerList = ArrayList()
        pauseMap = HashMap()

        val prefs = PauseDataStore.prefs
        // init runs before prefs is written so the NEW_ENTRY edit targets the initialised store;
        // if prefs is still null afterwards, the edit is skipped.
        PauseDataStore.init(requireContext()) // Ensure it is initialized
        PauseDataStore.prefs?.edit { putBoolean("NEW_ENTRY", false) }

        // Using Specialized Adapter
        pauseListAdapter = PauseGroupAdapter(requireContext(), headerList, pauseMap, this)
        rvPause.layoutManager = LinearLayoutManager(requireContext())
        rvPause.adapter = pauseListAdapter

        showDialog()
        CoroutineScope(Dispatchers.IO).launch {
            localHistoryList()
        }

        return v
    }
}
