/*
 * Shows a selectable list of audio files, or a storage-access prompt, depending on whether
 * FileSelectionHelper reports it is running. onViewCreated binds the views, creates an
 * AudioViewModel scoped to this fragment, forwards DataHelper.fileMapData into it, and attaches
 * the RecyclerView to an AudioFileAdapter. onResume then registers observers on the model's items
 * and selectedCount and on FileSelectionHelper.started, one time per view, and each hands its
 * values to a small observer class. Row checks come back through onFileSelected, which updates
 * FileSelectionHelper and steps the model's count, and that count drives the selected-items label.
 */
package com.ralrovo.phoneswitch.singlesharing.ui.fragments

import app.filelist.AudioFileAdapter
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralrovo.phoneswitch.R
import com.ralrovo.phoneswitch.singlesharing.ui.activities.MainActivity
import com.ralrovo.phoneswitch.singlesharing.viewmodel.AudioViewModel
import com.ralrovo.phoneswitch.singlesharing.viewmodel.DispatchingObserver
import com.ralrovo.phoneswitch.ui.fragments.BaseFragment
import com.ralrovo.phoneswitch.util.DataHelper
import com.ralrovo.phoneswitch.util.FileSelectionHelper
import com.ralrovo.phoneswitch.util.LastItemSpacingDecoration
import listeners.FileSelectionListener
import app.gallery.model.FileData2

class AudioFragment : BaseFragment(), FileSelectionListener, View.OnClickListener {
    var recyclerView: RecyclerView? = null
    var audioList: ArrayList<FileData2>? = null
    lateinit var adapter: AudioFileAdapter
    var viewModel: AudioViewModel? = null
    lateinit var allowDocPermission: TextView
    lateinit var txtSelectAll: TextView
    lateinit var txtSelectedItem: TextView
    lateinit var ivPermissionTop: ImageView
    lateinit var tvPermissionSubText: TextView
    lateinit var tvPermissionHeader: TextView
    lateinit var progress: ProgressBar
    lateinit var noDataFound: View
    lateinit var container: RelativeLayout
    lateinit var cbSelection: CheckBox
    /**
     * Guards onResume so the three observers are registered only once per view; onViewCreated
     * resets it to false, so a recreated view registers again on its next resume.
     */
    private var observing = false

    /**
     * Group and folder selection changes are ignored here; only single-file toggles in
     * onFileSelected change state.
     */
    override fun onGroupSelectionChanged(pathKey: String?, folderName: String, isChecked: Boolean) {

    }

    /**
     * Does nothing while viewModel is null, before onViewCreated has run. Otherwise it records the
     * toggle in FileSelectionHelper and moves selectedCount by one, reading a missing value as 0:
     * a count of 3 with checked true becomes 4, and with checked false becomes 2.
     */
    override fun onFileSelected(checked: Boolean, folderName: String?, fileData: FileData2) {
        viewModel?.let {
            FileSelectionHelper.setFileSelected(checked, folderName, fileData)
            val count = it.selectedCount
            val currentValue = count.value ?: 0L
            count.value = if (checked) {
                (currentValue + 1)
            } else {
                (currentValue - 1)
            }
        }
    }

    override fun onFolderSelectionChanged(pathKey: String?, folderName: String, isChecked: Boolean) {

    }


    /**
     * The permission button asks the host activity for storage access, so the host must be
     * MainActivity or the cast throws; the select-all label toggles selection.
     */
    override fun onClick(v: View?) {
        v?.let {
            if (it.id == R.id.cvPermission) {
                (activity as MainActivity).requestStorageAccess((activity as MainActivity).storagePermissions)
            } else if (it.id == R.id.txtSelectAll) {
                // The label text is the toggle's only state: while it reads "all" a tap selects
                // everything and the label switches to "nothing"; any other text deselects
                // everything and restores "all".
                if (txtSelectAll.text == getString(R.string.all)) {
                    viewModel?.setSelectAll(true)
                    txtSelectAll.text = (
                            getString(
                                R.string.nothing
                            )
                            )

                } else {
                    viewModel?.setSelectAll(false)
                    txtSelectAll.text = (getString(R.string.all))

                }
            }
        }

    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Only inflates the layout; every view lookup and all wiring happen in onViewCreated.
        return inflater.inflate(R.layout.activity_done, container, false)

    }

    override fun onResume() {
        super.onResume()
        // This flag picks the mode: observing data in the list, or showing the prompt that leads
        // to the storage request in onClick.
        if (FileSelectionHelper.running) {
            // The observers are added once; a later resume keeps them.
            if (!observing) {
                observing = true
                progress.visibility = View.VISIBLE
                // A new observer object wrapping this fragment is built for each emission and does
                // the handling.
                viewModel?.items?.observe(viewLifecycleOwner) { AudioFragmentObserverAudioData1(this).invoke(it) }

                // The label starts at zero until the selectedCount observer delivers a value.
                txtSelectedItem.text = resources.getString(R.string.items_selected, 0)
                viewModel?.selectedCount?.observe(viewLifecycleOwner) {
                    AudioFragmentObserverSelectedItem1(this).invoke(it)
                }

                // FileSelectionHelper.started is observed only when a view model exists; the
                // lambda parameter of let is not used.
                viewModel?.let {
                    FileSelectionHelper.started?.observe(viewLifecycleOwner) {
                        AudioFragmentObserveClearSelection1(this).invoke(it)
                    }
                }
            }

            // List mode: shows the file-access icon and header and hides the sub-text and the
            // permission button.
            ivPermissionTop.background = ContextCompat.getDrawable(
                requireContext(),
                R.drawable.access_files_icon
            )

            ivPermissionTop.visibility = View.VISIBLE
            tvPermissionSubText.visibility = View.GONE
            tvPermissionHeader.visibility = View.VISIBLE
            tvPermissionHeader.text = requireActivity().resources.getString(R.string.call_logs_sub)
            allowDocPermission.visibility = View.GONE
        } else {
            // Prompt mode: hides progress and shows the no-data view together with the header,
            // sub-text and permission button.
            progress.visibility = View.GONE
            noDataFound.visibility = View.VISIBLE
            ivPermissionTop.background = ContextCompat.getDrawable(
                requireContext(),
                R.drawable.access_manage_files
            )

            ivPermissionTop.visibility = View.VISIBLE
            tvPermissionSubText.visibility = View.VISIBLE
            tvPermissionHeader.visibility = View.VISIBLE
            allowDocPermission.visibility = View.VISIBLE
            tvPermissionHeader.text = requireActivity().resources.getString(R.string.sub_folder)
            tvPermissionSubText.text = requireActivity().resources.getString(R.string.lineFolder)
        }

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        allowDocPermission = view.findViewById(R.id.cvPermission)
        txtSelectAll = view.findViewById(R.id.txtSelectAll)
        txtSelectedItem = view.findViewById(R.id.txt_selected_item)
        ivPermissionTop = view.findViewById(R.id.ivPermissionTop)
        tvPermissionSubText = view.findViewById(R.id.tvPermissionSubText)
        tvPermissionHeader = view.findViewById(R.id.tvPermissionHeader)
        progress = view.findViewById(R.id.progress)
        noDataFound = view.findViewById(R.id.noData)
        container = view.findViewById(R.id.container)
        cbSelection = view.findViewById(R.id.select_all)

        // The view model is scoped to this fragment. DataHelper's dispatched events are forwarded
        // to it and observed against the fragment view's lifecycle.
        val model = ViewModelProvider(this)[AudioViewModel::class.java]
        viewModel = model
        // Cleared here so that observers are registered again on the next onResume for this new
        // view.
        observing = false
        val observer = requireActivity()
        model.observer = observer
        // Observed against the view lifecycle, so forwarding stops when the view is destroyed.
        DataHelper.fileMapData.observe(viewLifecycleOwner, DispatchingObserver(model, 0))

        // Reads the view that was just created; if the id is not found, recyclerView stays null
        // and the setup calls on it are skipped.
        recyclerView = this.view?.findViewById(R.id.trash)
        val itemHeightDpi = 90f
        audioList = ArrayList()
        // audioList was just set, so the adapter receives that same list and the empty fallback is
        // never used.
        adapter = AudioFileAdapter(requireContext(), audioList ?: ArrayList(), this)
        val layoutManager: LinearLayoutManager = LinearLayoutManager(requireContext())
        recyclerView?.layoutManager = layoutManager
        recyclerView?.adapter = adapter
        // Converts 90 dp to pixels with the screen density, e.g. density 2.0 gives 180 px, which
        // is passed to LastItemSpacingDecoration.
        val heightPx = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            itemHeightDpi,
            resources.displayMetrics
        ).toInt()
        recyclerView?.addItemDecoration(LastItemSpacingDecoration(heightPx))

        // Both clicks go to onClick, which tells them apart by view id.
        allowDocPermission.setOnClickListener(this)
        txtSelectAll.setOnClickListener(this)

    }

}
