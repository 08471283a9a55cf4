/*
 * Lists the files being shared from this device. On view creation it binds the activity-scoped
 * SendViewModel and attaches a FileListAdapter over a fresh empty list. It also observes
 * TransferManager's file list and hands each emission to
 * SingleSharingFragmentObserveSharingListObserver. In modes 1 and 2 it also observes per-file
 * updates from the same manager. All observers use the view lifecycle, so they stop when the view
 * is destroyed and are registered again each time it is recreated.
 */
package com.ralrovo.phoneswitch.singlesharing.ui.fragments

import app.filelist.FileListAdapter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralrovo.phoneswitch.R
import com.ralrovo.phoneswitch.ui.activities.send.SendViewModel
import com.ralrovo.phoneswitch.ui.fragments.BaseFragment
import com.ralrovo.phoneswitch.util.DataHelper
import com.evdadex.share.models.FileData
import app.dispatch.TransferManager

class SingleSharingFragment : BaseFragment() {

    private lateinit var rv_single_file: RecyclerView
    lateinit var adapter: FileListAdapter
    var fileList: ArrayList<FileData>? = null
    lateinit var viewModel: SendViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.fragment_sharing_list, container, false)
        rv_single_file = root.findViewById(R.id.rv_single_file)
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoped to the activity, so this fragment gets the same SendViewModel instance as the
        // activity and any sibling fragment that asks the same way.
        viewModel = ViewModelProvider(requireActivity()).get(SendViewModel::class.java)
        viewModel.startObserving(viewLifecycleOwner)
        loadCount()
        fileList = ArrayList()
        rv_single_file.layoutManager = LinearLayoutManager(requireContext())
        // The let block always runs here because fileList was just set to a non-null list.
        fileList?.let {
            adapter = FileListAdapter(requireContext(), it)
            rv_single_file.adapter = adapter
        }
        activity?.let { ctx ->
            TransferManager.setContext(ctx.applicationContext)
            val tm = TransferManager.getInstance()
            tm.fileListLiveData.observe(viewLifecycleOwner) { SingleSharingFragmentObserveSharingListObserver(this).invoke(it) }
        }

        // Only in these modes is the row of each file TransferManager posts (matched by mimeType,
        // its path) redrawn; the list itself is not replaced.
        if (mode == 1 || mode == 2) {
            activity?.let { ctx ->
                // the selected file map is read but not used here
                val fileMap = DataHelper.fileMap
                TransferManager.setContext(ctx.applicationContext)
                val tm = TransferManager.getInstance()
                tm.fileDataLiveData.observe(viewLifecycleOwner) { SingleSharingFragmentUpdateFileDataObserver(this).invoke(it) }
            }
        }
    }
}
