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
import com.evdadex.share.util.TransferPrefs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.L_2
import kotlinx.coroutines.launch

/**
 * Shows the transfer history, deletes single entries after confirmation, and has a selection mode
 * for deleting several entries at once.
 */
class TransferHistoryFragment : BaseFragment(), TransferFileAdapter.OnTransferActionListener, View.OnClickListener {
    private lateinit var txt_clean_history: TextView
    private lateinit var btn_clean: TextView
    private lateinit var iv_cancel_selection: ImageView
    private lateinit var txt_total_transfer: TextView
    private lateinit var txt_selected_data: TextView
    private lateinit var rl_loading: RelativeLayout
    private lateinit var rv_no_history: RelativeLayout
    private lateinit var selectionLayout: RelativeLayout
    private lateinit var rl_delete: RelativeLayout

    private var viewModel: TransferHistoryModel? = null
    private var recyclerView: RecyclerView? = null
    private var adapter: TransferHistoryAdapter? = null
    private var selectionMode: Boolean = false
    /**
     * Moved up and down by onSelectionChanged and set to 0 on each toggle, cancel or reset.
     */
    private var selectedCount: Int = 0
    private var totalCount: Int = 0
    private var selectionMap: LinkedHashMap<Any?, Any?>? = null
    private val pathList = ArrayList<String>()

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
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)
        viewModel = ViewModelProvider(this)[TransferHistoryModel::class.java]
        recyclerView = this.view?.findViewById(R.id.recyclerView)
        selectionMap = LinkedHashMap()
        txt_clean_history.setOnClickListener(this)
        btn_clean.setOnClickListener(this)
        iv_cancel_selection.setOnClickListener(this)
        rl_loading.visibility = View.VISIBLE
        rv_no_history.visibility = View.GONE

        viewModel?.loadLocalHistory(requireContext())
        // Every emission builds a new adapter, so any selection the rows held before a reload is
        // dropped.
        viewModel?.dateList?.observe(viewLifecycleOwner) { historyData ->
            recyclerView?.layoutManager = LinearLayoutManager(requireContext())
            adapter = TransferHistoryAdapter(requireContext(), historyData, this)
            recyclerView?.adapter = adapter
            // Reloads after a delete show the loader; only this observer hides it again.
            rl_loading.visibility = View.GONE
            rv_no_history.visibility = if (historyData.isEmpty()) View.VISIBLE else View.GONE
            recyclerView?.visibility = View.VISIBLE
        }
        // Shows "0" until the first totalCount value arrives.
        txt_total_transfer.setText(getString(R.string.n_transfered, "0"))
        viewModel?.totalCount?.observe(viewLifecycleOwner) { total ->
            totalCount = total
            txt_total_transfer.setText(getString(R.string.n_transfered, total.toString()))
        }
        txt_selected_data.setText(requireActivity().getResources().getString(R.string.selected_data, selectedCount))
        // LiveData sends the first value only once the view lifecycle reaches STARTED, which is
        // after this method. The stored total therefore comes from the observer, not from this
        // reset.
        totalCount = 0
    }

    /**
     * With totalCount 5, the fifth checked item switches the label to clean_all; unchecking one
     * switches it back to select_all.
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
            // The first tap turns on selection mode. Later taps switch between selecting all rows
            // and clearing them, based on the label text.
            if (!selectionMode) {
                selectionMode = true
                // Enable selection mode
                txt_clean_history.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.rounded_corner))
                txt_clean_history.setTextColor(ContextCompat.getColor(requireContext(), R.color.sky_blue))
                txt_clean_history.setText(requireActivity().getString(R.string.select_all))
                adapter?.run {
                    // Inside run, a bare selectionMode resolves to the adapter's property, so the
                    // fragment's value must be qualified.
                    selectionMode = this@TransferHistoryFragment.selectionMode
                    this.notifyDataSetChanged()
                }
                rl_delete.visibility=View.VISIBLE
                txt_selected_data.setText(requireActivity().getResources().getString(R.string.selected_data, 0))
            } else {
                // The label text doubles as the select-all state. If these string resources
                // change, this toggle logic changes with them.
                if (txt_clean_history.text == requireActivity().getString(R.string.select_all)) {
                    txt_clean_history.setText(requireActivity().getString(R.string.clean_all))
                    selectedCount = 0;
                    CoroutineScope(L_2.b).launch {
                        adapter?.selectAll(true)
                        // RecyclerView must be updated on the main thread. activity?. skips the
                        // refresh if the fragment is detached.
                        activity?.runOnUiThread {
                            adapter?.notifyDataSetChanged()
                        }
                    }
                } else {
                    txt_clean_history.setText(requireActivity().getString(R.string.select_all))
                    selectedCount = 0;
                    CoroutineScope(L_2.b).launch {
                        adapter?.selectAll(false)
                        activity?.runOnUiThread {
                            adapter?.notifyDataSetChanged()
                        }
                    }
                }
            }
        }
        else if (v?.id == R.id.cancelSelectionIcon) {
            CoroutineScope(L_2.b).launch {
                // The whole reset runs on the main thread because it touches views.
                activity?.runOnUiThread {
                    selectionMode = false
                    txt_clean_history.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.ic_history_bg))
                    txt_clean_history.setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
                    txt_clean_history.setText(requireActivity().getString(R.string.clean_history))
                    adapter?.run {
                        selectionMode = false
                        notifyDataSetChanged()
                    }
                    rl_delete.visibility = View.GONE
                    selectedCount = 0
                }
            }
        } else if (v?.id == R.id.cleanButton) {
            // Stops the delete dialog from opening when nothing is selected.
            if (selectedCount == 0) {
                Toast.makeText(requireContext(), "Please select atleast one item", Toast.LENGTH_SHORT).show()
            } else {
                (activity as BaseActivity).showResourceConfirmDialog(R.string.delete_file, R.string.delete_history_confirm_dialog, R.string.cancel_button, object :
                    StatusListener {
                    override fun onSuccess() {
                        TransferPrefs.deleteMultiObject(selectionMap)
                        // Reloads the history and leaves selection mode after the bulk delete.
                        resetSelectionMode()
                    }

                    override fun onFailure() {}
                })
            }
        }
    }

    /**
     * Deletes one entry after confirmation, then shows the loader until the reloaded history
     * arrives.
     */
    override fun onDeleteRequested(path: String) {
        (activity as BaseActivity).showResourceConfirmDialog(R.string.delete_file, R.string.delete_history_confirm_dialog, R.string.cancel_button, object :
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

    fun resetSelectionMode() {
        // The dialog callback can fire after the fragment is detached, and then requireContext
        // would throw.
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
        }
    }
}
