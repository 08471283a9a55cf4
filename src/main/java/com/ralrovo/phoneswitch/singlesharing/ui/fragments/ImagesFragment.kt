/*
 * Shows the device's image folders as a grouped four-column grid and passes file, folder, group
 * and select-all checkbox changes to FileSelectionHelper. onCreateView binds the views,
 * onViewCreated builds the ImagesModel, the adapter and the grid, and onResume picks between a
 * loading state and a gallery-access prompt according to FileSelectionHelper.running. The LiveData
 * observers are attached from onResume, after onViewCreated has created items and adapter, and the
 * observing flag keeps them to one set per view. Loaded folders go into items, which the adapter
 * holds by reference, so each update clears and refills that map in place and then notifies the
 * adapter.
 */
package com.ralrovo.phoneswitch.singlesharing.ui.fragments

import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralrovo.phoneswitch.R
import com.ralrovo.phoneswitch.singlesharing.ui.activities.MainActivity
import com.ralrovo.phoneswitch.singlesharing.viewmodel.ImagesModel
import com.ralrovo.phoneswitch.ui.fragments.BaseFragment
import com.ralrovo.phoneswitch.util.FileSelectionHelper
import com.ralrovo.phoneswitch.util.SelectionUpdater
import com.ralrovo.phoneswitch.util.LastItemSpacingDecoration
import com.evdadex.share.util.GridSpanSizeLookup
import app.filelist.GroupedItemAdapter
import app.gallery.model.FileData2
import app.gallery.model.GalleryViewModel
import listeners.FileSelectionListener
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers

class ImagesFragment : BaseFragment(), View.OnClickListener,
    FileSelectionListener {
    var recyclerView: RecyclerView? = null
    private lateinit var selectedFiles: LinkedHashMap<String, Any>
    /**
     * Folder map shared with the adapter; it must be changed in place rather than replaced, or the
     * adapter keeps showing the old map.
     */
    private lateinit var items: LinkedHashMap<String, GalleryViewModel>
    private var adapter: GroupedItemAdapter? = null

    internal var viewModel: ImagesModel? = null
    /**
     * Reset to false in onViewCreated and set to true in onResume once the observers are attached
     * to the current view.
     */
    private var observing = false

    internal lateinit var selectAllCheckBox: CheckBox
    private lateinit var noDataFound: View
    internal lateinit var progress: ProgressBar
    internal lateinit var txtSelectedItem: TextView
    private lateinit var allowDocPermission: TextView

    private lateinit var ivPermissionTop: AppCompatImageView
    private lateinit var tvPermissionSubText: TextView
    private lateinit var tvPermissionHeader: TextView
    private lateinit var imageGrid: RecyclerView

    /**
     * Does nothing before onViewCreated has set viewModel. A null folderPath is passed on as an
     * empty string. The Single is subscribed without result or error handlers, so only the side
     * effects of SelectionUpdater count.
     */
    override fun onGroupSelectionChanged(folderPath: String?, folderName: String, selected: Boolean) {
        if (viewModel != null) {
            // Run the task on the io scheduler and deliver the result on the main thread
            val task = SelectionUpdater(selected, folderPath ?: "", folderName)
            Single.fromCallable(task)
                .subscribeOn(
                    Schedulers.io()
                )
                .observeOn(
                    AndroidSchedulers.mainThread()
                )
                .subscribe()
        }
    }

    override fun onFileSelected(
        isSelected: Boolean,
        filePath: String?,
        fileData: FileData2
    ) {
        // totalSize is used as a count of selected items: null counts as 0, and each select adds 1
        // while each deselect subtracts 1. For example, with 3 selected, unchecking one file sets
        // it to 2.
        viewModel?.apply {
            FileSelectionHelper.setFileSelected(isSelected, filePath, fileData)
            // Then update the selected-item count in the ViewModel LiveData for the UI
            totalSize.value = (totalSize.value ?: 0L) + (if (isSelected) 1L else -1L)
        }
    }

    /**
     * Unlike group changes, folder changes run synchronously on the calling thread.
     */
    override fun onFolderSelectionChanged(folderPath: String?, folderName: String, selected: Boolean) {
        viewModel?.apply {
            FileSelectionHelper.setFolderSelected(folderPath, folderName, selected)
        }
    }

    /**
     * Handles the two views that register this fragment as click listener in onViewCreated.
     */
    override fun onClick(v: View?) {
        if (v?.id == R.id.allowDocPermission) {
            // The cast assumes the hosting activity is MainActivity and throws otherwise.
            val mainActivity = activity as MainActivity
            mainActivity.requestStorageAccess(mainActivity.storagePermissions)
        } else if (v?.id == R.id.selectAll) {
            // By the time the click listener runs, the checkbox has already toggled, so isChecked
            // is the new state applied to every item under the "Images" key.
            FileSelectionHelper.setSelectionForKey("Images", selectAllCheckBox.isChecked)
        }
    }

    /**
     * Binds the lateinit views; touching any of them before this has run throws
     * UninitializedPropertyAccessException.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val fragmentView: View = inflater.inflate(R.layout.fragment_images, container, false)
        selectAllCheckBox = fragmentView.findViewById(R.id.selectAll)
        noDataFound = fragmentView.findViewById(R.id.noData)
        progress = fragmentView.findViewById(R.id.progress)
        val title = fragmentView.findViewById<TextView>(R.id.txtTotalSize)
        txtSelectedItem = fragmentView.findViewById(R.id.txtSelectedItem)
        allowDocPermission = fragmentView.findViewById(R.id.allowDocPermission)
        ivPermissionTop = fragmentView.findViewById(R.id.ivPermissionTop)
        tvPermissionSubText = fragmentView.findViewById(R.id.tvPermissionSubText)
        tvPermissionHeader = fragmentView.findViewById(R.id.tvPermissionHeader)
        imageGrid = fragmentView.findViewById(R.id.image_grid)

        return fragmentView
    }

    override fun onResume() {
        super.onResume()
        // While loading is running, it shows the progress bar and a wait message. Otherwise it
        // shows the no-data view, the gallery-access text and the allow button.
        if (FileSelectionHelper.running) {
            progress.visibility = View.VISIBLE
            noDataFound.visibility = View.GONE

            // This relies on onViewCreated having run first, because the observers touch items and
            // adapter. They are added once per view; a later resume keeps them.
            if (!observing) {
                observing = true
                observerImagesData()
                observerSelectedItem()
                observerCancelSingleAllFile()
            }
            ivPermissionTop.background =
                ContextCompat.getDrawable(requireContext(), R.drawable.proceed_to_send_icon)
            ivPermissionTop.visibility = View.VISIBLE
            tvPermissionSubText.visibility = View.GONE
            tvPermissionHeader.visibility = View.VISIBLE
            tvPermissionHeader.text =
                requireActivity().resources.getString(R.string.please_wait_image)
            allowDocPermission.visibility = View.GONE
        } else {
            progress.visibility = View.GONE
            noDataFound.visibility = View.VISIBLE
            ivPermissionTop.background =
                ContextCompat.getDrawable(requireContext(), R.drawable.all_files_access)
            ivPermissionTop.visibility = View.VISIBLE
            tvPermissionSubText.visibility = View.VISIBLE
            tvPermissionHeader.visibility = View.VISIBLE
            allowDocPermission.visibility = View.VISIBLE
            tvPermissionHeader.text =
                requireActivity().resources.getString(R.string.allow_gallery_access)
            tvPermissionSubText.text =
                requireActivity().resources.getString(R.string.we_need_access_your_gallery_to_send)
        }
    }

    private fun observerImagesData() {
        // A null map is treated as empty, so the list is cleared and the no-data view is shown.
        // The observer is tied to viewLifecycleOwner, so it stops when the view is destroyed.
        viewModel?.imagesFolderMap?.observe(viewLifecycleOwner) { folderMap ->
            progress.visibility = View.GONE
            items.clear()
            folderMap?.let { items.putAll(it) }
            noDataFound.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
            adapter?.notifyDataSetChanged()
        }
    }

    private fun observerSelectedItem() {
        // Each emission builds a fresh ImagesFragmentSelectedItemObserver around this fragment and
        // invokes it with the new value.
        viewModel?.totalSize?.observe(viewLifecycleOwner) { ImagesFragmentSelectedItemObserver(this).invoke(it) }
    }

    /**
     * If FileSelectionHelper.started is null, no cancel observer is attached.
     */
    private fun observerCancelSingleAllFile() {
        if (viewModel != null) {
            // A cancel rebuilds the whole list, since any row's check state may have changed.
            FileSelectionHelper.started?.observe(viewLifecycleOwner) { ImagesFragmentCancelSingleAllFileObserver(this).invoke(it) }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Initialize the ViewModel
        viewModel = ViewModelProvider(this)[ImagesModel::class.java].apply {
            this.owner = viewLifecycleOwner
            observeImages()
        }
        // A new view needs its own observers, attached again on the next resume.
        observing = false
        // This looks up the same view as imageGrid, through the fragment's view, which is already
        // set once onViewCreated is called.
        recyclerView = this.view?.findViewById(R.id.image_grid)

        // Initialize items and selectedFiles
        items = LinkedHashMap()
        selectedFiles = LinkedHashMap()

        // Show progress while loading
        progress.visibility = ProgressBar.VISIBLE

        // Initialize Adapter
        adapter = GroupedItemAdapter(requireContext(), items, this)

        // Set GridLayoutManager
        val layoutManager = GridLayoutManager(requireContext(), 4)
        // The same layoutManager instance goes to the adapter and, below, to the RecyclerView, and
        // its span sizes come from the adapter.
        adapter?.apply {
            this.layoutManager = layoutManager
            layoutManager.spanSizeLookup = GridSpanSizeLookup(this)
        }
        // show all files mode
        adapter?.showAll = true

        // Attach Adapter
        recyclerView?.apply {
            hasFixedSize()
            setLayoutManager(layoutManager)
            this.adapter = this@ImagesFragment.adapter
            // Converts 90dp to pixels for the current screen; at a density of 2.0 this gives 180
            // px of space after the last item.
            val bottomSpacing = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                90f,
                requireActivity().resources.displayMetrics
            ).toInt()
            addItemDecoration(LastItemSpacingDecoration(bottomSpacing))
            addOnScrollListener(DocumentsScrollListener(this@ImagesFragment))
        }
        allowDocPermission.setOnClickListener(this)
        selectAllCheckBox.setOnClickListener(this)
        // The selected count starts at 0 for each newly created view.
        txtSelectedItem.text = resources.getString(R.string.c_items_selected, 0)
    }
}
