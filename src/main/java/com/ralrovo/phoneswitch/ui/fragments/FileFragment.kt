/*
 * Shows the files of one folder inside a category as a grid or a list, and lets the user check,
 * preview and drop them. onViewCreated reads the category, folder name, folder position and key,
 * then takes one of two paths. When mode is 3, it fills fileList from the saved transfer records.
 * Otherwise it wires the activity's toolbar, starts SendViewModel observers and watches a category
 * map whose updates go to FileFragmentCategoryCallback and refresh the selected count. Checks go
 * to DataHelper.loadRecordsAsync, and clicks open a preview with request code 101 whose OK result
 * removes that row.
 */
package com.ralrovo.phoneswitch.ui.fragments

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralrovo.phoneswitch.R
import com.ralrovo.phoneswitch.ui.activities.preview.AudioPreview
import com.ralrovo.phoneswitch.ui.activities.preview.ImagePreview
import com.ralrovo.phoneswitch.ui.activities.preview.VideoPreview
import com.ralrovo.phoneswitch.ui.activities.send.SendViewModel
import com.ralrovo.phoneswitch.ui.adapters.FileGridAdapter
import com.ralrovo.phoneswitch.ui.adapters.FileListAdapter2
import com.ralrovo.phoneswitch.ui.adapters.FolderAdapter2
import com.ralrovo.phoneswitch.util.DataHelper
import com.evdadex.share.models.TransferFileData
import com.evdadex.share.util.TransferPrefs
import listener.ItemClickListener
import app.dispatch.TransferManager
import app.gallery.model.CategoryData
import app.gallery.model.FileData2
import app.gallery.model.FoldersData

/**
 * Needed for startActivityForResult and onActivityResult, which androidx Fragment marks
 * deprecated.
 */
@Suppress("DEPRECATION")
class FileFragment : BaseFragment(), ItemClickListener {
    /**
     * Bound in onCreateView; setupRecyclerView later sets its layout manager and adapter.
     */
    private lateinit var rv_file: RecyclerView
    /**
     * Only one of gridAdapter and listAdapter is created, chosen by categoryType in
     * setupRecyclerView.
     */
    internal var gridAdapter: FileGridAdapter? = null
    internal var listAdapter: FileListAdapter2? = null
    /**
     * Created in onViewCreated; filePosition indexes into it when a preview returns.
     */
    internal lateinit var fileList :ArrayList<FileData2>
    internal var categoryType : String? = null
    var folderName : String? = null
    private var toolbar: Toolbar?= null
    private var key: String? = null
    /**
     * Index into the category's folder list; Bundle.getInt yields 0 for a missing key, so this is
     * null only when the fragment has no arguments.
     */
    private var folderPosition : Int? = 0
    private var normalActionLayout: RelativeLayout?  = null
    private var selectionActionLayout: RelativeLayout?  = null
    internal var countView: TextView? = null
    private var subtitleView : TextView? = null
    private var secondaryLayout: RelativeLayout? = null
    private var selectAllLayout: RelativeLayout? = null
    internal var selectedCountView: TextView? = null
    /**
     * The category map observed outside mode 3, assigned from loadFileData or fileMapData.
     */
    private lateinit var data :MutableLiveData<HashMap<String, CategoryData>>
    private lateinit var viewModel: SendViewModel
    /**
     * Row of the last clicked item, kept until onActivityResult removes it.
     */
    private var filePosition = 0

    override fun onCategorySelected(key: String, categoryName: String) {
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The only view kept from this layout is the RecyclerView with id rv.
        val root = inflater.inflate(R.layout.fragment_home, container, false)
        rv_file = root.findViewById(R.id.rv)
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        categoryType = arguments?.getString("CategoryType")
        folderName = arguments?.getString("folderName")
        folderPosition = arguments?.getInt("folderPosition")
        key = arguments?.getString("keys")

        // Scoped to the activity, so this fragment gets the same SendViewModel instance as the
        // activity and its other fragments.
        viewModel =  ViewModelProvider(this.requireActivity())[SendViewModel::class.java]
        viewModel.startObserving(this.requireActivity())
        // Must exist before setupRecyclerView, which passes it to the adapter constructors.
        fileList = ArrayList()
        loadCount()
        // The local folderName and key below come from the activity intent and shadow the fields,
        // while folderPosition still comes from the fragment arguments.
        if (mode == 3){
            setupRecyclerView()
            val isFromHistory = getActivity()?.intent?.getBooleanExtra("fromTransferHistory", false)
            val folderName = getActivity()?.intent?.getStringExtra("folderList")
            val category = getActivity()?.intent?.getStringExtra("categoryType")
            categoryType = category
            val key = getActivity()?.intent?.getStringExtra("key")
            // Throws IllegalStateException when the activity intent has no "key" extra.
            checkNotNull(key)
            requireContext()
            val deviceTransferInfoList = TransferPrefs.getDeviceTransferInfoList()
            if (deviceTransferInfoList != null && deviceTransferInfoList.size > 0) {
                // Every device record is scanned, and fileList is cleared before each fill, so the
                // last matching record wins.
                for (deviceTransferInfo1 in deviceTransferInfoList) {
                    val transferData: ArrayList<TransferFileData>? =
                    deviceTransferInfo1.transferMap[key]
                    if (transferData!= null && transferData.size >0) {
                        val transferListMap: HashMap<String, CategoryData>? =
                        transferData[0].transferList
                        if (transferListMap != null) {
                            val keys = transferListMap.keys
                            for (key1 in keys) {
                                val fileData1 = transferListMap[key1]
                                // Categories are matched by name against the intent's "folderList"
                                // extra.
                                if (fileData1?.categoryName == folderName) {
                                    val folderList : ArrayList<FoldersData> =  ArrayList()
                                    if (fileData1 != null) {
                                        fileData1.folderList?.let {
                                            folderList.addAll(it)
                                            // The same placeholders as the folder list, so
                                            // folderPosition points at the same entry.
                                            FolderAdapter2.insertPlaceholders(folderList)

                                            // An out-of-range position leaves fileList empty; with
                                            // 4 folders, position 4 is skipped.
                                            if (folderPosition!! < folderList.size) {
                                                val folderData1 = folderList[folderPosition!!]
                                                val fileDataList = folderData1.fileDataList
                                                if (fileDataList != null) {
                                                    fileList.clear()
                                                    fileList.addAll(fileDataList)
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        else {
            // These toolbar views belong to the host activity, not to this fragment's layout.
            toolbar = requireActivity().findViewById(R.id.common_toolbar)
            toolbar?.findViewById<TextView>(R.id.title)?.text = folderName
            requireActivity().findViewById<TextView>(R.id.select_all_txt)
                ?.setText(resources.getString(R.string.select_all))
            toolbar = requireActivity().findViewById<Toolbar>(R.id.common_toolbar)
            normalActionLayout = toolbar?.findViewById(R.id.toolbar_nrml)
            selectionActionLayout = toolbar?.findViewById(R.id.toolbar_sl)
            secondaryLayout = toolbar?.findViewById(R.id.toolbar_secondary)
            selectAllLayout = toolbar?.findViewById(R.id.select_all_layout)
            countView = toolbar?.findViewById(R.id.selected_title)
            subtitleView = toolbar?.findViewById(R.id.subtitle)
            toolbar?.findViewById<ImageView>(R.id.image_back)
            selectedCountView = toolbar?.findViewById(R.id.select_cnt)
            // Mode 0 opens directly in the selection toolbar state.
            if (mode == 0) {
                normalActionLayout?.setVisibility(View.GONE)
                selectionActionLayout?.setVisibility(View.VISIBLE)
                secondaryLayout?.setVisibility(View.GONE)
                selectAllLayout?.setVisibility(View.VISIBLE)
            }
            // Both view-model observers start only when the key and folder position are present.
            if (key != null && folderPosition != null) {
                viewModel.observeData(folderPosition!!, key!!)
                val context: Context = requireContext()
                viewModel.observeKeyedData(context, folderPosition!!, key!!)
            }
            subtitleView?.setText(getString(R.string.files_count, key))
            val countText = viewModel.countText
            countText?.observe(viewLifecycleOwner) { message ->
                if (message != null) {
                    countView?.text = message
                }
            }
            val messageText = viewModel.messageText
            // Any non-null message switches the toolbar to the selection layout with select-all
            // shown.
            messageText?.observe(viewLifecycleOwner) { message ->
                if (message != null) {
                    secondaryLayout?.setVisibility(View.GONE)
                    normalActionLayout?.setVisibility(View.GONE)
                    selectAllLayout?.setVisibility(View.VISIBLE)
                    selectionActionLayout?.setVisibility(View.VISIBLE)
                }
            }
            setupRecyclerView()

            // Modes 1 and 2 take the map from loadFileData; every other mode reuses fileMapData,
            // which must be non-null or the !! throws.
            if (mode == 1 || mode == 2) {
                val context = requireContext()
                 val b= viewModel.loadFileData(context)
                if (b != null) {
                    data = b
                }
            }
            else{
                data = viewModel.fileMapData!!
            }

            data.observe(viewLifecycleOwner, Observer { fileMap ->
                if (isAdded) {
                    FileFragmentCategoryCallback(this).invoke(fileMap)
                    // The count is taken after the callback runs, so it reflects its changes;
                    // three selected files show as "(3)".
                    val size = fileList.count { it.isSelection }
                    secondaryLayout!!.setVisibility(View.VISIBLE)
                    selectedCountView!!.setText("($size)")
                }
            })
            if (mode == 1 || mode == 2) {
                val context = getActivity()
                if (context != null) {
                    // The application context, not the activity, is stored in the process-wide
                    // TransferManager, so the manager does not keep this activity alive.
                    val appContext: Context = context.applicationContext
                    val map = DataHelper.fileMap
                    TransferManager.appContext = appContext
                    val fileManager = TransferManager.instance
                    // Created on demand so the observe call below always has a LiveData to attach
                    // to.
                    if (fileManager.foldersLiveData == null) {
                        fileManager.foldersLiveData = MutableLiveData()
                    }
                    val b = fileManager.foldersLiveData!!
                    b.observe(
                        viewLifecycleOwner, Observer {
                            // Throws IllegalStateException if a null map is posted.
                            checkNotNull(it)
                            if (isAdded) {
                                val fileData: HashMap<String, CategoryData> = it
                                if (fileData.size > 0) {
                                    // The update runs as a later message on the main thread
                                    // instead of inside the current dispatch.
                                    Handler(Looper.getMainLooper()).post {
                                        if (key != null && folderPosition != null) {
                                            // The folder is looked up by key and position only to
                                            // confirm that it exists; the shown count still comes
                                            // from fileList. With 2 folders and position 2,
                                            // nothing is updated.
                                            val cstore: CategoryData? = fileData.get(key!!)
                                            if (cstore?.folderList != null) {
                                                val folder = checkNotNull(folderPosition)
                                                if (folder < cstore.folderList!!.size) {
                                                    val folderList = cstore.folderList
                                                    if (folderList != null) {
                                                        val folderData = folderList[folder]
                                                        if (folderData != null) {
                                                            val count = fileList.count { it.isSelection }
                                                            secondaryLayout!!.visibility =
                                                                View.VISIBLE
                                                            selectedCountView!!.text =
                                                                "($count)"
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    )
                }
            }
        }

    }

    private fun setupRecyclerView() {
        // Images and Videos use a 3-column grid; any other category uses the list adapter, which
        // needs a non-null categoryType or the !! throws.
        if(categoryType == "Images" || categoryType == "Videos") {
            gridAdapter = FileGridAdapter(requireContext(), fileList, this)
            rv_file.layoutManager = GridLayoutManager(context, 3)
            rv_file.adapter = gridAdapter
        } else{
            listAdapter = FileListAdapter2(requireContext(), fileList, this, categoryType!!)
            rv_file.layoutManager = LinearLayoutManager(context)
            rv_file.adapter = listAdapter
        }
    }

    override fun onFolderSelected(position: Int, folderName: String, f: FoldersData) {

    }

    override fun onItemChecked(
        position: Int,
        folderPosition: Int,
        key: String,
        isAdd: Boolean
    ) {
        val map = DataHelper.fileMap
        // Passes this fragment's stored key and folder position, the folder position reported by
        // the adapter, and whether the item was added or removed.
        DataHelper.loadRecordsAsync(
            this.key!!,
            this.folderPosition!!,
            folderPosition,
            isAdd,
            requireContext()
        )
        viewModel.observing= true

    }

    override fun onItemClick(position: Int, mediaType: String, filePath: String) {
        // Recorded so that onActivityResult removes the row that was opened; media types other
        // than the three below open nothing.
        filePosition = position
        when (mediaType) {
            "Audio" -> {
                // Audio passes the file under "FilePath", while the video and image previews
                // receive it under "path".
                startActivityForResult(Intent(context, AudioPreview::class.java).putExtra("FilePath", filePath).putExtra("key", key).putExtra("categoryType", categoryType).putExtra("folderPositition",  folderPosition).putExtra("filePositition", position), 101)
            }
            "Videos" -> {
                startActivityForResult(Intent(context, VideoPreview::class.java).putExtra("path", filePath).putExtra("key", key).putExtra("categoryType", categoryType).putExtra("folderPositition",  folderPosition).putExtra("filePositition", position), 101)
            }
            "Images" -> {
                startActivityForResult(Intent(context, ImagePreview::class.java).putExtra("path", filePath).putExtra("key", key).putExtra("categoryType", categoryType).putExtra("folderPositition",  folderPosition).putExtra("filePositition", position), 101)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request 101 with RESULT_OK drops a row; after opening row 2, index 2 is removed and
        // only that position is notified, so later rows shift up.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            fileList.removeAt(filePosition)
            isReady = true
            // Uses the same category rule as setupRecyclerView, so the notification goes to the
            // adapter that was actually created.
            if(categoryType == "Images" || categoryType == "Videos") {
                gridAdapter?.notifyItemRemoved(filePosition)
            } else {
                listAdapter?.notifyItemRemoved(filePosition)
            }
        }
    }

}
