/*
 * Shows a selectable list of files, chiefly apps, for one category key, and records each check
 * change through DataHelper. In mode 3 it fills the list once from the transfer records in
 * TransferPrefs and hides the tab toggle. In other modes it wires the activity toolbar, subscribes
 * to SendViewModel text LiveData, and observes a category map through AppsFragmentFolderCallback.
 * visibleItems is the list the adapter shows, allItems holds the whole folder, and the two tab
 * lists refill visibleItems when the toggle changes. loadCount must run before mode is read, and
 * setupRecyclerView must run before any adapter refresh.
 */
package com.ralrovo.phoneswitch.ui.fragments

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralrovo.phoneswitch.R
import com.ralrovo.phoneswitch.ui.activities.send.SendViewModel
import com.ralrovo.phoneswitch.ui.adapters.FileListAdapter
import com.ralrovo.phoneswitch.util.DataHelper
import com.evdadex.share.models.TransferFileData
import com.evdadex.share.util.TransferPrefs
import listener.ItemClickListener
import app.gallery.model.CategoryData
import app.gallery.model.FileData2
import app.gallery.model.FoldersData

class AppListFragment : BaseFragment(), ItemClickListener, RadioGroup.OnCheckedChangeListener {


    private lateinit var appsRecyclerView: RecyclerView

    internal var folderKey: String? = null
    internal var adapter: FileListAdapter? = null

    private var toolbar: Toolbar? = null

    private var leftLayout: RelativeLayout? = null

    private var rightLayout: RelativeLayout? = null

    internal var titleView: TextView? = null

    private var selectedCountView: TextView? = null

    private var iconView: ImageView? = null

    private var selectLayout: RelativeLayout? = null
    private var doneLayout: RelativeLayout? = null

    internal var actionView: TextView? = null
    private lateinit var viewModel: SendViewModel


    internal lateinit var downloadedTab: TextView
    internal lateinit var systemTab: TextView
    internal lateinit var tabToggle: RadioGroup
    /**
     * Backs the adapter and is only cleared and refilled in place, never reassigned, so it stays
     * the same list object that setupRecyclerView passed to FileListAdapter.
     */
    internal val visibleItems = ArrayList<FileData2>()

    internal val systemItems = ArrayList<FileData2>()
    internal val downloadedItems = ArrayList<FileData2>()

    override fun onItemClick(
        position: Int, mediaType: String, filePath: String
    ) {
    }

    override fun onFolderSelected(
        position: Int, folderName: String, folder: FoldersData
    ) {
    }

    override fun onCategorySelected(key: String, titleName: String) {
    }

    /**
     * Fixed at 0, so only the first folder of a category is ever read here, and it is the folder
     * index passed to DataHelper and SendViewModel.
     */
    private val folderIndex = 0

    override fun onItemChecked(
        folderPosition: Int, position: Int, key: String, isChecked: Boolean
    ) {


        // Positions refer to visibleItems, which may hold only one tab's subset, so the item is
        // looked up in allItems by equality to get the index passed to DataHelper.
        val index = allItems.indexOf(visibleItems[position])

        // Requires folderKey, which onViewCreated sets; the new check state is passed along for
        // folder 0 at that index.
        DataHelper.loadRecordsAsync(
            folderKey!!,
            this.folderIndex,
            index,
            isChecked,
            requireContext()
        )
    }
    /**
     * Swaps visibleItems between the downloaded and system lists and colours the chosen tab black
     * and the other tab_txt; any id other than btnDownloaded counts as the system tab.
     */
    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        visibleItems.clear()
        if (checkedId == R.id.btnDownloaded) {
            downloadedTab.setTextColor(ContextCompat.getColor(requireContext(),R.color.black))
            systemTab.setTextColor(ContextCompat.getColor(requireContext(),R.color.tab_txt))
            visibleItems.addAll(downloadedItems)
        } else {
            downloadedTab.setTextColor(ContextCompat.getColor(requireContext(),R.color.tab_txt))
            systemTab.setTextColor(ContextCompat.getColor(requireContext(),R.color.black))
            visibleItems.addAll(systemItems)
        }
        adapter?.notifyDataSetChanged()
    }

    internal val allItems = ArrayList<FileData2>()
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        val view =
            inflater.inflate(R.layout.fragment_app_list, container, false)

        downloadedTab = view.findViewById(R.id.btnDownloaded)
        systemTab = view.findViewById(R.id.btnSystem)
        tabToggle = view.findViewById(R.id.tabToggle)
        appsRecyclerView = view.findViewById(R.id.appsRecyclerView)
        return view
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        folderKey = arguments?.getString("keys").toString()
        // Scoped to the activity, so this fragment shares one SendViewModel instance with the
        // hosting activity and any sibling fragment using the same scope.
        viewModel = ViewModelProvider(requireActivity())[SendViewModel::class.java]

        downloadedTab.text = resources.getString(R.string.downloaded_apps, visibleItems.size)
        systemTab.text = resources.getString(R.string.system_apps, visibleItems.size)

        tabToggle.setOnCheckedChangeListener(this)


        // Copies DataHelper.countData into mode; every branch below depends on it, so it has to
        // run first.
        loadCount()
        // mode 3: list the files of the transferred folder instead of the local apps
        if (mode == 3) {
            tabToggle.visibility = View.GONE
            setupRecyclerView()

            val folderName = activity?.intent?.getStringExtra("folderList")
            // The key extra is required here, since !! throws when the intent lacks it.
            val key = activity?.intent?.getStringExtra("key")!!

            val transferDeviceList = TransferPrefs.getDeviceTransferInfoList()
            if (transferDeviceList != null && transferDeviceList.isNotEmpty()) {
                // Each device's transfer entry for key is searched, and every matching category
                // clears and refills visibleItems, so the last match in iteration order is the one
                // shown.
                for (device in transferDeviceList) {
                    val hashDataList = device.transferMap[key] as ArrayList<TransferFileData>?
                    if (hashDataList != null && hashDataList.isNotEmpty()) {
                        // Only the first TransferFileData in a device's list is consulted.
                        val hashData = hashDataList[0].transferList
                        if (hashData != null) {
                            for (abcKey in hashData.keys) {
                                val category = hashData[abcKey]

                                if (category?.categoryName == folderName) {
                                    // Takes folder 0 of the category whose name equals the
                                    // folderList extra.
                                    val abc = category?.folderList!![folderIndex]
                                    if (abc != null) {
                                        val fileDataList = abc.fileDataList

                                        if (fileDataList != null) {
                                            visibleItems.clear()
                                            visibleItems.addAll(fileDataList)
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

            }
        } else {
            tabToggle.visibility = View.VISIBLE

            setupRecyclerView()
            toolbar = requireActivity().findViewById(R.id.toolbar)
            toolbar?.findViewById<TextView>(R.id.toolbar_title)?.text =
                resources.getString(R.string.apps)

            requireActivity().findViewById<TextView>(R.id.tvSubTitle)?.text =
                resources.getString(R.string.select_the_apk_files_you_want_to_transfer)

            toolbar = requireActivity().findViewById(R.id.toolbar)
            leftLayout = toolbar?.findViewById(R.id.leftLayout)
            rightLayout = toolbar?.findViewById(R.id.rightLayout)

            selectLayout = toolbar?.findViewById(R.id.selectLayout)
            doneLayout = toolbar?.findViewById(R.id.doneLayout)
            titleView = toolbar?.findViewById(R.id.tvTitle)
            selectedCountView = toolbar?.findViewById(R.id.tvSelectedCount)
            iconView = toolbar?.findViewById(R.id.imgIcon)
            actionView = toolbar?.findViewById(R.id.tvAction)
            // Mode 0 shows the right and done toolbar sections and hides the left and select ones;
            // other modes leave those sections as they are.
            if (mode == 0) {
                leftLayout?.visibility = View.GONE
                rightLayout?.visibility = View.VISIBLE
                selectLayout?.visibility = View.GONE
                doneLayout?.visibility = View.VISIBLE
            }

            // Loading in the view model starts only when folderKey is non-null.
            folderKey?.let {
                viewModel.observeData(folderIndex, it)
                viewModel.observeKeyedData(requireContext(), folderIndex, it)
            }
            iconView?.setImageResource(R.drawable.ic_apps)
            selectedCountView?.text = "$folderKey Selected"


            // Both subscriptions are bound to viewLifecycleOwner, so they stop when the fragment's
            // view is destroyed; countText drives tvTitle and messageText drives tvAction.
            viewModel.countText?.observe(
                viewLifecycleOwner,
                Observer(
                    ::updateToolbarTitle
                )
            )
            viewModel.messageText?.observe(viewLifecycleOwner, Observer(::updateToolbarCount))


            // Modes 1 and 2 take the map from loadFileData and assign it only when it is non-null;
            // every other mode uses the view model's fileMapData.
            when (mode) {
                2, 1 -> {
                    val source = viewModel.loadFileData(requireContext())
                    if (source != null) {
                        dataSource = source
                    }
                }

                else -> {
                    dataSource = viewModel.fileMapData
                }
            }


            // Map updates go to AppsFragmentFolderCallback wrapping this fragment for as long as
            // the view lifecycle is active.
            dataSource.observe(viewLifecycleOwner, FolderListFragment.FunctionObserver(AppsFragmentFolderCallback(this)))

        }
    }

    /**
     * Assigned only in the non-mode-3 branch of onViewCreated.
     */
    private lateinit var dataSource: MutableLiveData<HashMap<String, CategoryData>>


    /**
     * Called in both branches of onViewCreated; it hands visibleItems itself to the adapter, with
     * this fragment as the click listener.
     */
    private fun setupRecyclerView() {
        adapter = FileListAdapter(requireContext(), visibleItems, this)
        appsRecyclerView.layoutManager = LinearLayoutManager(context)
        appsRecyclerView.adapter = adapter
    }

    private fun updateToolbarTitle(text: String?) {
        titleView?.text = text
    }

    private fun updateToolbarCount(text: String?) {
        actionView?.text = text
    }

    /**
     * Replaces allItems and visibleItems with the first folder of the category under folderKey and
     * redraws the whole list. It returns without changes when folderKey is not in the map or the
     * category has no folders. For example, an empty folderList makes getOrNull(0) return null, so
     * the previous items stay shown.
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun updateFolderUi(dataMap: HashMap<String, CategoryData>) {
        val folderList = dataMap[folderKey]?.folderList ?: return
        val fileDataList = folderList.getOrNull(folderIndex)?.fileDataList ?: return
        allItems.clear()
        allItems.addAll(fileDataList)
        visibleItems.clear()
        visibleItems.addAll(fileDataList)
        adapter?.notifyDataSetChanged()
    }

}
