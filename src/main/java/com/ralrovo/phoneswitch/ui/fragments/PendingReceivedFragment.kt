/*
 * Shows pending received transfers grouped under headers and lets the user cancel one.
 * onCreateView finds the list views, opens the private ReceivedFilesList preferences for
 * PauseTransferHelper if none are set, clears its NEW_ENTRY flag and attaches a CategoryAdapter2
 * over an empty header list and map. Each onResume shows the dialog and reloads the list on the IO
 * dispatcher, so the first load happens on resume, not during view creation. Deleting an item asks
 * for confirmation, and ReceivedDeleteListener cancels the transfer and reloads the same way.
 */
package com.ralrovo.phoneswitch.ui.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.edit
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import callbacks.StatusListener

import com.ralrovo.phoneswitch.R
import com.ralrovo.phoneswitch.ui.activities.BaseActivity
import com.ralrovo.phoneswitch.ui.adapters.CategoryAdapter2
import com.ralrovo.phoneswitch.ui.adapters.TransferFileAdapter
import com.evdadex.share.models.TransferFileData
import com.evdadex.share.util.PauseTransferHelper

import java.text.SimpleDateFormat

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PendingReceivedFragment : BaseFragment(), TransferFileAdapter.TransferItemListener {
    lateinit var pauseListAdapter: CategoryAdapter2
    lateinit var headerList: ArrayList<String>
    lateinit var pauseMap: HashMap<String, ArrayList<TransferFileData>>
    lateinit var rvPause: RecyclerView
    lateinit var emptyView: TextView

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val v = inflater.inflate(R.layout.fragment_sheet_category, container, false)

        headerList = arrayListOf()
        rvPause = v.findViewById(R.id.rc_files)
        emptyView = v.findViewById(R.id.txt_no_pause_files)

        rvPause = v.findViewById(R.id.rc_files)

        pauseMap = HashMap()

        // Creates the preferences only when none are set, so an instance assigned elsewhere is
        // kept.
        if (PauseTransferHelper.prefs == null) {
            PauseTransferHelper.prefs =
                requireContext().getSharedPreferences("ReceivedFilesList", Context.MODE_PRIVATE)
        }
        PauseTransferHelper.prefs?.edit { putBoolean("NEW_ENTRY", false) }

        // Using Specialized Adapter
        pauseListAdapter = CategoryAdapter2(requireContext(), headerList, pauseMap, this)
        rvPause.layoutManager = LinearLayoutManager(requireContext())
        rvPause.adapter = pauseListAdapter
        return v
    }

    class ReceivedDeleteListener(
        val key: String?,
        val fragment: PendingReceivedFragment
    ) : StatusListener {
        override fun onSuccess() {
            // A null key does nothing. cancelTransfer is given requireActivity(), which throws if
            // the fragment is no longer attached when the confirmation succeeds.
            key?.let {
                PauseTransferHelper.cancelTransfer(fragment.requireActivity(), it)
                // Refresh the list
                fragment.showDialog()
                CoroutineScope(Dispatchers.IO).launch {
                    fragment.loadPendingImportList()
                }
            }
        }

        override fun onFailure() {}
    }

    override fun onItemDeleted(key: String) {
        (activity as BaseActivity).showResourceConfirmDialog(
            R.string.delete,
            R.string.deleteMsg,
            R.string.confirm,
            ReceivedDeleteListener(key, this@PendingReceivedFragment)
        )
    }

    /**
     * Sorts date strings newest first by comparing rhs to lhs: if lhs parses to an earlier date
     * than rhs, the result is positive and lhs is placed after rhs. dateFormat must be assigned
     * before use, and each value must be a String in that format, or the cast or the parse throws.
     */
    class DateComparator : Comparator<Any?> {
        lateinit var dateFormat: SimpleDateFormat

        override fun compare(lhs: Any?, rhs: Any?): Int {
            val date1 = dateFormat.parse(rhs as String?)
            val date2 = dateFormat.parse(lhs as String?)

            return date1.compareTo(date2)
        }
    }

    /**
     * Reloads on every resume, including the first, so returning to this screen refreshes the
     * list.
     */
    override fun onResume() {
        super.onResume()
        showDialog()
        CoroutineScope(Dispatchers.IO).launch {
            loadPendingImportList()
        }
    }

}
