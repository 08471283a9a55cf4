/*
 * Shows the local transfer history and lets the user delete entries one at a time or in bulk.
 * TransferHistoryModel loads the history and publishes the dates and the total count, and step
 * classes apply these to this fragment's views and shared state. Tapping the clean-history label
 * first turns on selection mode; later taps toggle select all or unselect all. The adapter reports
 * each checkbox change back through onSelectionChanged. Bulk selection, clearing and deletion run
 * as step objects on the IO dispatcher, and resetSelectionMode reloads the history and restores
 * the header.
 */
package com.ralrovo.phoneswitch.singlesharing.ui.fragments

import app.filelist.TransferFileAdapter
import adapters.TransferHistoryAdapter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import callbacks.StatusListener
import com.ralrovo.phoneswitch.R
import com.ralrovo.phoneswitch.singlesharing.viewmodel.TransferHistoryModel
import com.ralrovo.phoneswitch.ui.activities.BaseActivity
import com.ralrovo.phoneswitch.ui.fragments.BaseFragment
import com.evdadex.share.models.TransferFileData
import com.evdadex.share.util.TransferPrefs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class TransferHistoryFragment : BaseFragment(), TransferFileAdapter.OnTransferActionListener, View.OnClickListener {
    lateinit var txt_clean_history: TextView
    private lateinit var btn_clean: TextView
    private lateinit var iv_cancel_selection: ImageView
    lateinit var txt_total_transfer: TextView
    lateinit var txt_selected_data: TextView
    lateinit var rl_loading: RelativeLayout
    lateinit var rv_no_history: RelativeLayout
    lateinit var rl_history: View
    private lateinit var selectionLayout: RelativeLayout
    lateinit var rl_delete: RelativeLayout

    var viewModel: TransferHistoryModel? = null
    var recyclerView: RecyclerView? = null
    var adapter: TransferHistoryAdapter? = null
    /**
     * Copied into the adapter, and the list redrawn, when selection mode is switched on;
     * resetSelectionMode turns it back off.
     */
    var selectionMode: Boolean = false
    /**
     * Count of checked entries: onSelectionChanged raises or lowers it, and select all, unselect
     * all and resetSelectionMode set it back to 0. The delete button refuses to act while it is 0.
     */
    var selectedCount: Int = 0
    var totalCount: Int = 0
    var selectionMap: LinkedHashMap<String, ArrayList<TransferFileData>>? = null
    val pathList = ArrayList<String>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_transfer_history, container, false)
        txt_clean_history = view.findViewById(R.id.cleanHistoryText)
        btn_clean = view.findViewById(R.id.cleanButton)
        iv_cancel_selection = view.findViewById(R.id.cancelSelectionIcon)
        txt_total_transfer = view.findViewById(R.id.totalTransferText)
        txt_selected_data = view.findViewById(R.id.selectedDataText)
        rl_loading = view.findViewById(R.id.loadingLayout)
        rv_no_history = view.findViewById(R.id.noHistoryLayout)
        selectionLayout = view.findViewById(R.id.selectionLayout)
        rl_delete = view.findViewById(R.id.deleteLayout)
        rl_history = view.findViewById(R.id.historyHeaderLayout)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)
        // Scoped to this fragment rather than the activity, so the loaded history is kept across
        // configuration changes but not shared with other screens.
        viewModel = ViewModelProvider(this)[TransferHistoryModel::class.java]
        // The fragment's view is already set once onCreateView has returned, so this lookup finds
        // the list in the layout just inflated.
        recyclerView = this.view?.findViewById(R.id.recyclerView)
        selectionMap = LinkedHashMap()
        txt_clean_history.setOnClickListener(this)
        btn_clean.setOnClickListener(this)
        iv_cancel_selection.setOnClickListener(this)
        // The loading layout is shown and the empty-history layout hidden before the first load is
        // requested.
        rl_loading.visibility = View.VISIBLE
        rv_no_history.visibility = View.GONE

        viewModel?.loadLocalHistory(requireContext())
        // The adapter is made once and shares pathList and selectionMap, so reloads refill them.
        viewModel?.dateList?.observe(viewLifecycleOwner, ObserveHistoryDataStep(this))
        // Shows 0 until the view model first delivers the total count.
        txt_total_transfer.setText(getString(R.string.n_transfered, "0"))
        viewModel?.totalCount?.observe(viewLifecycleOwner, ObserveTotalTransferStep(this))
        txt_selected_data.setText(requireActivity().getResources().getString(R.string.selected_data, selectedCount))
        totalCount = 0
    }

    /**
     * Keeps the label in step with the selection. With totalCount 5 and 4 entries checked,
     * checking one more makes selectedCount 5, so the label becomes clean all. Unchecking any
     * entry afterwards drops the count to 4, and the label returns to select all.
     */
    override fun onSelectionChanged(selected: Boolean) {
        if (selected) {
            selectedCount++
        } else {
            selectedCount--
        }
        if (selectedCount == totalCount)
            txt_clean_history.setText(requireActivity().getString(R.string.clean_all))
        else
            txt_clean_history.setText(requireActivity().getString(R.string.select_all))

        txt_selected_data.setText(requireActivity().getResources().getString(R.string.selected_data, selectedCount))
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.cleanHistoryText) {
            // The first tap only enters selection mode; every later tap toggles between selecting
            // and unselecting all entries.
            if (!selectionMode) {
                selectionMode = true
                // Enable selection mode
                txt_clean_history.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.rounded_corner))
                txt_clean_history.setTextColor(ContextCompat.getColor(requireContext(), R.color.sky_blue))
                txt_clean_history.setText(requireActivity().getString(R.string.select_all))
                adapter?.run {
                    selectionMode = this@TransferHistoryFragment.selectionMode
                    this.notifyDataSetChanged()
                }
                rl_delete.visibility=View.VISIBLE
                txt_selected_data.setText(requireActivity().getResources().getString(R.string.selected_data, 0))
            } else {
                // The label text itself holds the toggle state: select all means this tap checks
                // everything, and clean all means it unchecks everything.
                if (txt_clean_history.text == requireActivity().getString(R.string.select_all)) {
                    txt_clean_history.setText(requireActivity().getString(R.string.clean_all))
                    selectedCount = 0;
                    // The step runs on the IO dispatcher in a new scope that is not tied to the
                    // fragment's lifecycle.
                    CoroutineScope(Dispatchers.IO).launch {
                        SelectUnselectAllStep(this@TransferHistoryFragment, true).execute()
                    }
                } else {
                    txt_clean_history.setText(requireActivity().getString(R.string.select_all))
                    selectedCount = 0;
                    CoroutineScope(Dispatchers.IO).launch {
                        SelectUnselectAllStep(this@TransferHistoryFragment, false).execute()
                    }
                }
            }
        }
        else if (v?.id == R.id.cancelSelectionIcon) {
            // Unchecks every entry, then resets the views on the main thread.
            disableSelection()
        } else if (v?.id == R.id.cleanButton) {
            // Deleting needs at least one checked entry; with none, only a toast is shown.
            if (selectedCount == 0) {
                Toast.makeText(requireContext(), "Please select atleast one item", Toast.LENGTH_SHORT).show()
            } else {
                // Yes deletes the checked entries and reloads; No leaves selection mode.
                (activity as BaseActivity).showResourceConfirmDialog(R.string.delete_file, R.string.delete_history_confirm_dialog, R.string.delete_file, TransferHistoryActionListener(this))
            }
        }
    }

    /**
     * Deletes a single entry by path after confirmation. On Yes, the entry is removed from
     * TransferPrefs and the history is reloaded, with the list hidden behind the loading layout.
     * On No, nothing changes.
     */
    override fun onDeleteRequested(path: String) {
        (activity as BaseActivity).showResourceConfirmDialog(R.string.delete_file, R.string.delete_history_confirm_dialog, R.string.delete_file, object :
            StatusListener {
            override fun onSuccess() {
                TransferPrefs.deleteObject(path)
                rl_loading.visibility = View.VISIBLE
                recyclerView?.visibility = View.GONE
                viewModel?.loadLocalHistory(requireContext())
            }

            override fun onFailure() {}
        })
    }

    /**
     * Runs DeleteHistoryStep on the IO dispatcher with this fragment as its target.
     */
    fun deleteHistory() {
        CoroutineScope(Dispatchers.IO).launch { DeleteHistoryStep(this@TransferHistoryFragment).execute() }
    }

    /**
     * Runs DisableSelectionStep on the IO dispatcher; the cancel icon triggers this.
     */
    fun disableSelection() {
        CoroutineScope(Dispatchers.IO).launch { DisableSelectionStep(this@TransferHistoryFragment).execute() }
    }

    /**
     * Leaves selection mode and reloads the history. The isAdded check matters because
     * requireContext and requireActivity throw once the fragment is detached.
     */
    fun resetSelectionMode() {
        if (isAdded) {
            rl_loading.visibility = View.VISIBLE
            recyclerView?.visibility = View.GONE
            viewModel?.loadLocalHistory(requireContext())
            selectionMode = false
            txt_clean_history.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.ic_clean_box))
            txt_clean_history.setTextColor(ContextCompat.getColor(requireContext(), R.color.black))
            txt_clean_history.setText(requireActivity().getString(R.string.clean_history))
            rl_delete.visibility = View.GONE
            selectedCount = 0
            txt_selected_data.setText(requireActivity().getResources().getString(R.string.selected_data, selectedCount))
        }
    }
}
