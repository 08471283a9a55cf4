/*
 * Shows the device's video folders in a four-column grid and keeps the number of selected videos
 * in the view model's totalSize, which the selected-items label observes. onCreateView binds the
 * views, onViewCreated builds the view model, adapter and click listeners, and onResume either
 * attaches the data and selection observers or, when FileSelectionHelper is not running, shows a
 * no-data state with a storage access button. Selection callbacks from the adapter go to
 * FileSelectionHelper and adjust the count. Cancel and selection-change events from
 * FileSelectionHelper rebuild the folder map.
 */
package com.ralrovo.phoneswitch.singlesharing.ui.fragments

import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.filelist.ShareListAdapter
import listeners.FileSelectionListener
import app.gallery.model.CategoryData
import app.gallery.model.FileData2
import app.gallery.model.GalleryViewModel

import com.ralrovo.phoneswitch.R
import com.ralrovo.phoneswitch.singlesharing.ui.activities.MainActivity
import com.ralrovo.phoneswitch.singlesharing.viewmodel.VideosModel
import com.ralrovo.phoneswitch.util.FileSelectionHelper
import com.ralrovo.phoneswitch.util.LastItemSpacingDecoration
import com.evdadex.share.util.GridSpanSizeLookup

class VideosFragment : Fragment(), FileSelectionListener,
    View.OnClickListener {
    var recyclerView: RecyclerView? = null
    var adapter: ShareListAdapter? = null
    internal var viewModel: VideosModel? = null
    lateinit var folders: LinkedHashMap<String, CategoryData>
    /**
     * Created empty in onViewCreated and handed to ShareListAdapter as the map it is built on.
     */
    lateinit var files: LinkedHashMap<String, GalleryViewModel>
    /**
     * Set once the observers are attached, so a later onResume does not add a second set;
     * onViewCreated clears it for each new view.
     */
    private var observing = false


    /**
     * Updates the selection through FileSelectionHelper, then moves the count by exactly one: 5
     * becomes 6 on check and 4 on uncheck. A missing count starts from 0, so an uncheck from there
     * gives -1. Nothing happens before the view model exists.
     */
    override fun onFileSelected(
        isChecked: Boolean,
        categoryName: String?,
        fileData: FileData2
    ) {
        viewModel?.let { viewModel ->
            FileSelectionHelper.setFileSelected(
                isChecked,
                categoryName,
                fileData
            )
            val current = viewModel.totalSize.value ?: 0L
            viewModel.totalSize.value = if (isChecked) current + 1 else current - 1
        }
    }

    override fun onFolderSelectionChanged(
        categoryName: String?,
        folderName: String,
        isChecked: Boolean
    ) {
        viewModel?.let { viewModel ->
            // Unlike a single file, a folder toggle moves the count by the folder's files whose
            // state it changes. Every folder in the category whose name matches adds or subtracts
            // them, and a null file list counts as 0. For example, checking a 12-file folder with
            // 3 of its files selected adds 9. They are counted before the selection task runs.
            var currentSelectedCount = viewModel.totalSize.value ?: 0L

            // Adjust count based on how many files are in that folder
            viewModel.fileMap.value?.get(categoryName)
                ?.folderList?.forEach { folder ->
                    if (folder.folderName == folderName) {
                        val fileCount = folder.fileDataList?.count { it.isSelected != isChecked } ?: 0

                        currentSelectedCount += if (isChecked) {
                            fileCount.toLong()
                        } else {
                            -fileCount.toLong()
                        }
                    }
                }

            FileSelectionHelper.setFolderSelected(categoryName, folderName, isChecked)
            viewModel.totalSize.value = currentSelectedCount
        }

    }

    /**
     * Does nothing here; the count is kept in step by onFolderSelectionChanged.
     */
    override fun onGroupSelectionChanged(
        categoryName: String?,
        folderName: String,
        isChecked: Boolean
    ) {

    }

    /**
     * Handles the two views whose click listeners are set in onViewCreated; any other id, or a
     * null view, is ignored.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.allow_doc_permission -> {
                val activity =
                    this.activity as MainActivity
                // Asks the host activity for storage access with its own permission list; the cast
                // assumes the fragment sits in MainActivity.
                activity.requestStorageAccess(activity.storagePermissions)
            }
            // By the time the click listener runs, the CheckBox has already toggled, so isChecked
            // is the new state applied under the Videos key.
            R.id.selectAllCheckBox -> FileSelectionHelper.setSelectionForKey("Videos", selectAllCheckBox.isChecked)
        }
    }

    override
    fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The layout is bound into the lateinit fields below, which must be assigned here before
        // onViewCreated and onResume touch them. videoGrid and the later recyclerView lookup both
        // resolve R.id.recyclerView, so they hold the same view.
        val view =
            inflater.inflate(R.layout.fragment_folders, container, false)
        allow_doc_permission = view.findViewById(R.id.allow_doc_permission)
        txt_selected_item = view.findViewById(R.id.txt_selected_item)
        iv_permission_top = view.findViewById(R.id.iv_permission_top)
        tv_permission_sub_text = view.findViewById(R.id.tv_permission_sub_text)
        tv_permission_header = view.findViewById(R.id.tv_permission_header)
        progress = view.findViewById(R.id.progress)
        no_data_found = view.findViewById(R.id.no_data_found)
        videoGrid = view.findViewById(R.id.recyclerView)
        selectAllCheckBox= view.findViewById(R.id.selectAllCheckBox)

        return view
    }


    /**
     * Runs on every return to the fragment, so the whole header state is applied again each time
     * from FileSelectionHelper.running rather than kept from before.
     */
    override fun onResume() {
        super.onResume()
         val selectedCategories = FileSelectionHelper.summary
        if(FileSelectionHelper.running) {
            // Observers are added once; a later resume (e.g. after the access prompt) keeps them.
            if (!observing) {
                observing = true
                observerVideoData()
                observerSelectedItem()
                observerCancelSingleAllFile()
            }

            // The label reads 0 until totalSize holds a value; observerSelectedItem then shows it.
            if (viewModel?.totalSize?.value == null) {
                txt_selected_item.text = resources.getString(R.string.selected, 0)
            }

            iv_permission_top.background =
                ContextCompat.getDrawable(requireContext(), R.drawable.ic_folder_sharing)
            iv_permission_top.visibility = View.VISIBLE
            tv_permission_sub_text.visibility = View.GONE
            tv_permission_header.visibility = View.VISIBLE
            tv_permission_header.text =
                requireActivity().resources.getString(R.string.folders_shown_mesages)
            allow_doc_permission.visibility = View.GONE

        }else{
            // When FileSelectionHelper is not running no observers are attached, so the list stays
            // empty: the spinner is hidden and the access button is shown for granting storage
            // access.
            progress.visibility =View.GONE
            no_data_found.visibility =View.VISIBLE
            iv_permission_top.background =
                ContextCompat.getDrawable(requireContext(), R.drawable.ic_allow_file_manager)
            iv_permission_top.visibility = View.VISIBLE
            tv_permission_sub_text.visibility = View.VISIBLE
            tv_permission_header.visibility = View.VISIBLE
            allow_doc_permission.visibility = View.VISIBLE
            tv_permission_header.text =
                requireActivity().resources.getString(R.string.no_data_available)
            tv_permission_sub_text.text =
                requireActivity().resources.getString(R.string.no_data_sub_message)

        }

    }

    private fun observerVideoData() {
        // Each folderMap emission refills the adapter's map and redraws the whole list.
        viewModel?.folderMap?.observe(viewLifecycleOwner) { VideosObserverVideoData(this).invoke(it) }
    }

    private fun observerSelectedItem() {
        // Every totalSize change, including those from the two selection callbacks above, is shown
        // through VideosObserverSelectedItem.
        viewModel?.totalSize?.observe(viewLifecycleOwner) { VideosObserverSelectedItem(this).invoke(it) }
    }

    private fun observerCancelSingleAllFile() {
        if (viewModel != null) {
            // The model reads fileMapData once, so the folder map is rebuilt after a cancel (which
            // can clear selections anywhere) and after select all or a folder header changed them.
            FileSelectionHelper.started?.observe(viewLifecycleOwner) { VideosObserverCancelSingleAllFile(this).invoke(it) }
            FileSelectionHelper.mediaSelectionChanged.observe(viewLifecycleOwner) { viewModel?.loadVideoFolderMap() }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view model is scoped to this fragment, so it outlives a view rebuild while the
        // observers and flag below are renewed for each view.
        viewModel = ViewModelProvider(this)[VideosModel::class.java]
        // Observers are tied to viewLifecycleOwner and end with the old view, so the flag is
        // cleared to let onResume attach them to this one.
        observing = false
        // The owner is set before observeSource is called, and both run each time a view is
        // created.
        viewModel!!.owner = (requireActivity())
        viewModel!!.observeSource()
        recyclerView = this.view?.findViewById(R.id.recyclerView)
        files = LinkedHashMap()
        folders = LinkedHashMap()

        adapter = ShareListAdapter(requireContext(), files, this)
        val baseLayoutManager =
            GridLayoutManager(requireContext(), 4)
        adapter?.apply {
            layoutManager = baseLayoutManager
            baseLayoutManager.spanSizeLookup = GridSpanSizeLookup(this)
        }
        adapter?.showAll = true
        recyclerView?.hasFixedSize()
        recyclerView?.layoutManager = baseLayoutManager
        recyclerView?.adapter = adapter
        // Bottom margin after the last item, in dp
        val marginInDp = 90f   // 90dp

        // Convert to pixels
        val marginInPx = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, marginInDp, resources.displayMetrics
        ).toInt()
        // applyDimension multiplies by the screen density and toInt drops the fraction: 90dp at
        // density 2.625 is 236.25, which becomes 236 px of space after the last item.
        recyclerView?.addItemDecoration(LastItemSpacingDecoration(marginInPx))

        recyclerView?.addOnScrollListener(InfiniteScrollListener(this))

        // Both clicks go to onClick above, which tells them apart by view id.
        allow_doc_permission.setOnClickListener(this)
        selectAllCheckBox.setOnClickListener(this)
    }


    /**
     * Bound in onCreateView; reading any of these before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var allow_doc_permission: TextView
    lateinit var txt_selected_item: TextView
    lateinit var iv_permission_top: ImageView
    lateinit var tv_permission_sub_text: TextView
    lateinit var tv_permission_header : TextView

    lateinit var progress : ProgressBar
    lateinit var no_data_found : View

    lateinit var videoGrid : RecyclerView
    lateinit var selectAllCheckBox : CheckBox

}
