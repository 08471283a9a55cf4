/*
 * Shows a document list in a RecyclerView with a select-all toggle and a selected-count label, or,
 * when FileSelectionHelper.running is false, a storage-access prompt. onCreateView binds the
 * widgets, and onViewCreated creates the DocumentViewModel, feeds DataHelper.fileMapData into it
 * through SendCompleteObserver and attaches the DocumentFileAdapter. onResume then connects the
 * view model's LiveData to the views. Row checks come back through onFileSelected, which records
 * them in FileSelectionHelper and moves selectedCount; the selectedCount observer then updates the
 * select-all text, the label and MainActivity's document count.
 */
package com.ralrovo.phoneswitch.singlesharing.ui.fragments

import app.filelist.DocumentFileAdapter
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralrovo.phoneswitch.R
import com.ralrovo.phoneswitch.singlesharing.ui.activities.MainActivity
import com.ralrovo.phoneswitch.singlesharing.viewmodel.DocumentViewModel
import com.ralrovo.phoneswitch.singlesharing.viewmodel.SendCompleteObserver
import com.ralrovo.phoneswitch.util.DataHelper
import com.ralrovo.phoneswitch.util.LastItemSpacingDecoration
import com.ralrovo.phoneswitch.util.FileSelectionHelper
import app.listeners.CheckBoxClickListener
import listeners.FileSelectionListener
import app.gallery.model.FileData2

/**
 * Serves as the adapter's FileSelectionListener and as the click listener for both the permission
 * button and the select-all text.
 */
class DocumentsFragment : Fragment(), FileSelectionListener, View.OnClickListener {
    private var recyclerView: RecyclerView? = null
    internal var files: ArrayList<FileData2>? = null
    internal var adapter: DocumentFileAdapter? = null
    internal var viewModel: DocumentViewModel? = null
    /**
     * Makes onResume register observers only once per view; onViewCreated resets it so a new view
     * registers them again.
     */
    private var observing = false
    internal lateinit var cb_selection: CheckBox
    lateinit var no_data_found: View
    internal lateinit var progress: ProgressBar
    lateinit var txt_select_all: TextView
    lateinit var txt_selected_item: TextView
    private lateinit var allow_doc_permission: TextView
    private lateinit var iv_permission_top: AppCompatImageView
    private lateinit var tv_permission_sub_text: TextView
    private lateinit var tv_permission_header: TextView
    internal lateinit var layoutContainer: RelativeLayout
    /**
     * Group and folder selection callbacks are ignored here; only single-file changes move the
     * count.
     */
    override fun onGroupSelectionChanged(
        path: String?,
        folderName: String,
        isFolderEmpty: Boolean
    ) {
    }

    override fun onFileSelected(isSelected: Boolean, path: String?, fileData: FileData2) {
        // Before onViewCreated creates the view model, selection changes are dropped, and
        // FileSelectionHelper is not updated either.
        val viewModel: DocumentViewModel = this.viewModel ?: return
        FileSelectionHelper.setFileSelected(isSelected, path, fileData)
        if (isSelected) {
            // A missing count is read as 0, so a first selection gives 1, and a deselect with no
            // count gives -1; with a count of 3, a deselect gives 2.
            viewModel.selectedCount.setValue((viewModel.selectedCount.getValue() ?: 0L) + 1)
        } else {
            viewModel.selectedCount.setValue((viewModel.selectedCount.getValue() ?: 0L) - 1)
        }
    }

    override fun onFolderSelectionChanged(
        path: String?,
        folderName: String,
        isSelected: Boolean
    ) {
    }

    override fun onClick(v: View?) {
        // Clicks are dispatched by view id; the permission button asks the hosting MainActivity
        // for its storagePermissions.
        if (v?.id == R.id.allowDocPermission) {
            val mainActivity = activity as MainActivity
            mainActivity.requestStorageAccess(mainActivity.storagePermissions)
        } else if (v?.id == R.id.txtSelectAll) {
            // The label text itself holds the toggle state: if it currently reads select_all,
            // everything is selected and the label flips to deselect_ll, and otherwise the reverse
            // happens.
            if (txt_select_all.text == getString(R.string.select_all)) {
                viewModel?.setSelectAll(true)
                txt_select_all.text = getString(R.string.deselect_ll)
            } else {
                viewModel?.setSelectAll(false)
                txt_select_all.text = getString(R.string.select_all)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_image_category, container, false)
        cb_selection = view.findViewById(R.id.selectionCheckBox)
        no_data_found = view.findViewById(R.id.noImageFound)
        progress = view.findViewById(R.id.progressIndicator)
        txt_select_all = view.findViewById(R.id.txtSelectAll)
        txt_selected_item = view.findViewById(R.id.txtSelectedItem)
        allow_doc_permission = view.findViewById(R.id.allowDocPermission)
        iv_permission_top = view.findViewById(R.id.iv_permission_top)
        tv_permission_sub_text = view.findViewById(R.id.tv_permission_sub_text_)
        tv_permission_header = view.findViewById(R.id.tv_permission_header)
        layoutContainer = view.findViewById(R.id.layout_container)
        recyclerView = view.findViewById(R.id.recyclerView)
        return view
    }

    override fun onResume() {
        super.onResume()
        // FileSelectionHelper.running decides between the file list and the storage-access prompt
        // shown in the empty-state panel.
        if (FileSelectionHelper.running) {
            // The observers are added once; a later resume keeps them.
            if (!observing) {
                observing = true
                progress.visibility = View.VISIBLE
                // Each list fills the adapter's files; an empty one shows the "no files" panel.
                viewModel?.items?.observe(viewLifecycleOwner) { DocumentsFragmentObserverImagesData1(this).invoke(it) }
                cb_selection.setOnClickListener(
                    CheckBoxClickListener(
                        this,
                        2
                    )
                )
                // The label starts at zero until the count observer delivers a value.
                txt_selected_item.text =
                    resources.getString(R.string.selected_item, 0)
                // When the value is null, nothing is updated; otherwise a nonzero count makes the
                // toggle read deselect_ll and zero makes it read select_all, so with a count of 2
                // the toggle reads deselect_ll, MainActivity's view model gets setDocumentCount(2)
                // and the label is formatted with 2.
                viewModel?.selectedCount?.observe(viewLifecycleOwner) {
                    if (viewModel?.selectedCount?.getValue() != null) {
                        txt_select_all.setText(
                            if (viewModel?.selectedCount?.getValue()
                                    ?.toInt() != 0
                            ) requireActivity().resources.getString(
                                R.string.deselect_ll
                            ) else requireActivity().resources.getString(
                                R.string.select_all
                            )
                        )
                        (requireActivity() as MainActivity?)?.viewModel!!
                            .setDocumentCount(
                                viewModel?.selectedCount?.getValue()
                                    ?.toInt() ?: 0
                            )
                        txt_selected_item.text = requireActivity().resources
                            .getString(
                                R.string.selected_item, viewModel?.selectedCount?.getValue()
                            )
                    }
                }
                // Each emission of FileSelectionHelper.started clears the whole selection; the
                // observer is registered only when the view model exists.
                if (viewModel != null) FileSelectionHelper.started?.observe(viewLifecycleOwner) {
                    viewModel?.setSelectAll(false)
                }
            }
            // With access running, the empty-state panel is set to "couldn't find any files" with
            // the file icon and no permission button; whether the panel is visible is left to the
            // items observer.
            iv_permission_top!!.setBackground(
                ContextCompat.getDrawable(
                    requireContext(), R.drawable.ic_file
                )
            )
            iv_permission_top!!.setVisibility(View.VISIBLE)
            tv_permission_sub_text!!.setVisibility(View.GONE)
            tv_permission_header!!.setVisibility(View.VISIBLE)
            tv_permission_header!!.text =
                requireActivity().resources.getString(R.string.couldn_t_find_any_files)

            allow_doc_permission!!.setVisibility(View.GONE)
        } else {
            // Without access, the list spinner is hidden and the panel becomes the access request,
            // whose button leads to onClick's storage request.
            progress.visibility = View.GONE
            no_data_found.visibility = View.VISIBLE
            iv_permission_top!!.setBackground(
                ContextCompat.getDrawable(
                    requireContext(), R.drawable.icon_documents_copy
                )
            )
            iv_permission_top!!.setVisibility(View.VISIBLE)
            tv_permission_sub_text!!.setVisibility(View.VISIBLE)
            tv_permission_header!!.setVisibility(View.VISIBLE)

            allow_doc_permission!!.setVisibility(View.VISIBLE)

            tv_permission_header!!.text =
                requireActivity().resources.getString(R.string.allow_access_to_your_files_and_documents)
            tv_permission_sub_text!!.text =
                requireActivity().resources.getString(R.string.allow_access_files_and_documents_text)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A new view means a new viewLifecycleOwner, so observers bound to the old view are
        // already gone and must be added again on the next resume.
        observing = false
        // Scoped to the fragment, not its view, so the same view model instance is returned after
        // the view is recreated.
        viewModel = ViewModelProvider(this).get(DocumentViewModel::class.java)
        viewModel?.observer = requireActivity()
        // The view is the lifecycle owner, so this observer stays active as long as this view.
        DataHelper.fileMapData.observe(
            viewLifecycleOwner,
            SendCompleteObserver(
                viewModel!!, 0
            )
        )
        recyclerView = this.view?.findViewById(R.id.recyclerView)
        files = ArrayList()
        adapter = DocumentFileAdapter(requireContext(), files ?: ArrayList(), this)
        val linearLayoutManager = LinearLayoutManager(requireContext())
        recyclerView?.setLayoutManager(linearLayoutManager)
        recyclerView?.setAdapter(adapter)
        // Converts 90dp to pixels for LastItemSpacingDecoration; for example, at a density of 2.0
        // it gives 180px.
        val spacingInPixel = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 90f, resources.displayMetrics
        ).toInt()
        recyclerView?.addItemDecoration(LastItemSpacingDecoration(spacingInPixel))
        // Both listeners route to onClick, which tells the two views apart by id.
        allow_doc_permission!!.setOnClickListener(this)
        txt_select_all.setOnClickListener(this)
    }
}
