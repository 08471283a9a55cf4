/*
 * Shows a list of folders in a RecyclerView and, when one is tapped, hands the activity a new
 * fragment for that folder's contents. In mode 3 the list is filled from saved transfer records,
 * matched by the intent's key and category name. In other modes it registers observers on size,
 * progress, status and file-map LiveData from the activity-scoped SendViewModel, whose callback
 * objects receive this fragment. The toolbar views are looked up in the hosting activity, so each
 * one stays null where the activity has no such view. setupFolderAdapter must run before any list
 * refresh, because folderAdapter is lateinit.
 */
package com.ralrovo.phoneswitch.ui.fragments

import android.os.Build
import android.os.Bundle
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
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.dispatch.TransferManager
import app.gallery.model.CategoryData
import app.gallery.model.FoldersData
import listener.ItemClickListener
import com.ralrovo.phoneswitch.R
import com.ralrovo.phoneswitch.ui.activities.send.SendViewModel
import com.ralrovo.phoneswitch.ui.activities.send.ViewModelMapObserver
import com.ralrovo.phoneswitch.ui.activities.send.ViewModelValueObserver
import com.ralrovo.phoneswitch.ui.adapters.FolderAdapter2
import com.ralrovo.phoneswitch.util.DataHelper
import com.ralrovo.phoneswitch.util.GroupSelectTask
import com.evdadex.share.util.TransferPrefs
import com.ralrovo.phoneswitch.ui.adapters.CallbackDispatcher
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import kotlin.jvm.internal.FunctionAdapter

/**
 * Acts as the ItemClickListener given to FolderAdapter2, so row taps and checkbox changes come
 * back to the overrides below.
 */
class FolderListFragment : BaseFragment(), ItemClickListener {
    /**
     * Read from the "keys" argument. If the argument or bundle is missing, toString on null gives
     * the text "null" instead of throwing.
     */
    lateinit var key: String
    /**
     * Replaced from the intent in loadReceivedFiles. It must be non-null by the time a folder is
     * tapped, because onFolderSelected unwraps it with !!.
     */
    var categoryType: String? = null
    lateinit var rv_folder: RecyclerView
    lateinit var folderAdapter: FolderAdapter2
    lateinit var viewModel: SendViewModel
    /**
     * Created empty in onViewCreated before any adapter is built, and shared with the adapter, so
     * loadReceivedFiles changes it in place.
     */
    lateinit var folderList: ArrayList<FoldersData>
    /**
     * These toolbar views are nullable because they are found through the activity, which may not
     * have them.
     */
    var toolbar: Toolbar? = null
    var backButtonLayout: RelativeLayout? = null
    var selectLayout: RelativeLayout? = null
    var titleText: TextView? = null
    var subtitleText: TextView? = null
    var menuLayout: RelativeLayout? = null
    var shareLayout: RelativeLayout? = null
    var countText: TextView? = null
    /**
     * Holds the file-map LiveData chosen by mode; it is observed right after assignment in
     * onViewCreated.
     */
    lateinit var data: MutableLiveData<HashMap<String, CategoryData>>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_folder_list, container, false)
    }

    /**
     * In mode 3 it reloads only while isReady is set, then clears the flag so later resumes skip
     * the reload until the flag is set again.
     */
    override fun onResume() {
        super.onResume()
        if (mode == 3 && isReady) {
            loadReceivedFiles()
            isReady = false
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rv_folder = view.findViewById(R.id.recyclerview_folder)
        loadCount()
        // Arguments are read before any loading below, since both branches use key or
        // categoryType.
        key = arguments?.getString("keys").toString()
        categoryType = arguments?.getString("CategoryType")
        // The activity is the ViewModel scope, so fragments in the same activity share one
        // SendViewModel and its LiveData.
        viewModel = ViewModelProvider(requireActivity()).get(SendViewModel::class.java)
        viewModel.startObserving(requireActivity())
        folderList = ArrayList<FoldersData>()

        // txt_selected belongs to the activity layout and may be absent, hence the null check.
        val temp = requireActivity().findViewById<TextView>(R.id.txt_selected)
        if (temp != null) {
            temp.setText(getString(R.string.Select))
        }
        toolbar = requireActivity().findViewById<Toolbar>(R.id.custom_toolbar)
        backButtonLayout = toolbar?.findViewById(R.id.iv_back_layout)
        selectLayout = toolbar?.findViewById<RelativeLayout>(R.id.select_layout)
        menuLayout = toolbar?.findViewById(R.id.iv_menu_layout)
        shareLayout = toolbar?.findViewById<RelativeLayout>(R.id.iv_share_layout)
        titleText = toolbar?.findViewById(R.id.txt_title)
        val iconImage = toolbar?.findViewById<ImageView>(R.id.selected_item_icon_image)
        subtitleText = toolbar?.findViewById(R.id.selected_item_text)
        countText = toolbar?.findViewById(R.id.selected_item_count)

        // In mode 0 the toolbar shows select and share and hides back and menu; other modes leave
        // the toolbar as it is.
        if(mode == 0){
            backButtonLayout?.visibility = View.GONE
            selectLayout?.visibility = View.VISIBLE
            menuLayout?.visibility = View.GONE
            shareLayout?.visibility = View.VISIBLE
        }

        if (mode == 3) {
            loadReceivedFiles()
        } else {
            // These two use viewModel.owner as lifecycle owner, not the view lifecycle used by the
            // observers below, so they can outlive this fragment's view.
            DataHelper.loadTotalSize(key)?.observe(viewModel.owner, ViewModelValueObserver(viewModel, 0))
            DataHelper.loadSizeInfo(key)?.observe(viewModel.owner, ViewModelMapObserver(viewModel, 1))

            val keyText = toolbar?.findViewById<TextView>(R.id.folder_key_text)
            keyText?.setText(key)

            subtitleText?.setText(getString(R.string.count_items))
            // Registered on the view lifecycle, so the title and count callbacks stop receiving
            // values once the view is destroyed.
            viewModel.progressText?.observe(getViewLifecycleOwner(), FunctionObserver(FolderFragmentTitleCallback(this)))
            viewModel.statusText?.observe(getViewLifecycleOwner(), FunctionObserver(FolderFragmentCountCallback(this)))
            // The adapter is built before the folder-list observer is registered, so folderAdapter
            // exists when that callback runs.
            setupFolderAdapter()
            // In modes 1 and 2 data is assigned only when loadFileData returns non-null.
            if(mode == 2 || mode == 1) {
                val tempData = viewModel.loadFileData(requireContext())
                if (tempData != null) {
                    data = tempData
                }
            }
            else{
                // The !! throws if fileMapData is null.
                data = viewModel.fileMapData!!
            }
            data.observe(getViewLifecycleOwner(), FunctionObserver(FolderFragmentFolderListCallback(this)))
            if(mode == 1 || mode == 2) {
                val activity = getActivity()
                if (activity != null) {
                    val appContext = activity.getApplicationContext()
                    // The application context is set on TransferManager before its instance is
                    // read.
                    TransferManager.appContext = appContext
                    val instance = TransferManager.instance
                    // folderLiveData is created here if absent, so the observe call below always
                    // has a target.
                    if (instance.folderLiveData == null) {
                        instance.folderLiveData = MutableLiveData()
                    }
                    instance.folderLiveData?.observe(getViewLifecycleOwner(), FunctionObserver(FolderFragmentFolderUpdateCallback(this)));
                }
            }
        }
    }


    /**
     * Each call builds a new adapter around the same folderList. In mode 3 every reload replaces
     * the adapter bound to the RecyclerView.
     */
    fun setupFolderAdapter() {
        folderAdapter = FolderAdapter2(requireContext(), folderList, this)
        rv_folder.setLayoutManager(LinearLayoutManager(getContext()))
        rv_folder.setAdapter(folderAdapter)
    }

    /**
     * In mode 3 the folder's index in folderList is sent (-1 if it is not there); in other modes
     * the adapter position is forwarded unchanged.
     */
    override fun onFolderSelected(position: Int, folderName: String, folder: FoldersData) {
        if (mode == 3) {
            val folderPosition = folderList.indexOf(folder)
            // App categories open AppListFragment with an empty "keys" value; all other categories
            // open FileFragment with this fragment's key.
            if(categoryType == "Apps"){
                val fragment = AppListFragment()
                val args = Bundle()
                args.putString("keys", "");
                args.putInt("folderPosition", folderPosition)
                args.putString("CategoryType", categoryType!!)
                args.putString("folderName", folderName)
                fragment.setArguments(args)
                notifyActivity(fragment)
            }
            else {
                var fragment = FileFragment()
                var args = Bundle()
                args.putString("keys", key)
                args.putInt("folderPosition", folderPosition)
                args.putString("CategoryType", categoryType!!);
                args.putString("folderName", folderName)

                fragment.setArguments(args)
                notifyActivity(fragment)
            }
        } else {
            var fragment = FileFragment()
            var args = Bundle()
            args.putString("keys", key)
            args.putInt("folderPosition", position)
            args.putString("CategoryType", categoryType!!);
            args.putString("folderName", folderName)

            fragment.setArguments(args)
            notifyActivity(fragment)
        }
    }


    /**
     * Wraps a (Any?) -> Unit as a LiveData Observer. equals compares wrapped functions, so two
     * wrappers around the same function are equal, and hashCode uses the same function so the two
     * stay consistent.
     */
    class FunctionObserver : Observer<Any?>, FunctionAdapter {
        private val callback: (Any?) -> Unit

        constructor(callback: (Any?) -> Unit) {
            this.callback = callback
        }

        override fun onChanged(t: Any?) {
            callback.invoke(t)
        }

        override fun equals(other: Any?): Boolean {
            // The other object must be both an Observer and a FunctionAdapter; anything else is
            // unequal.
            if ((other !is Observer<*>) || (other !is FunctionAdapter)) {
                return false
            }
            val daddy: Any =
                (other as FunctionAdapter).functionDelegate
            return (callback == daddy)
        }
        override fun getFunctionDelegate(): Function<*>
            {
                return callback
            }

        override fun hashCode(): Int {
            return callback.hashCode()
        }
    }


    /**
     * Reads its inputs from the activity's intent, not from the fragment arguments. The !! on the
     * "key" extra throws when that extra is missing.
     */
    fun loadReceivedFiles() {
        setupFolderAdapter()
        val fromTransferHistory = activity?.intent?.getBooleanExtra("fromTransferHistory", false)
        categoryType = activity?.intent?.getStringExtra("categoryType")
        val folderName = activity?.intent?.getStringExtra("folderList")
        val deviceKey = activity?.intent?.getStringExtra("key")
        // This local key shadows the field for the rest of the method.
        val key = deviceKey!!
        println("FolderFragment setReceivedFilesUI ${fromTransferHistory}")

        val deviceList = TransferPrefs.getDeviceTransferInfoList()
        if (deviceList != null && deviceList.size > 0) {
            // Every saved device is searched, but only the first record under the key is checked.
            for (device in deviceList) {
                val mapDataList = device.transferMap[key]
                if (mapDataList != null && mapDataList.size > 0) {
                    var data = mapDataList[0]
                    val map = data.transferList
                    if (map != null) {
                        for (keyToFind in map.keys) {
                            val value = map[keyToFind]
                            if (value?.categoryName == folderName) {
                                // Clearing before addAll makes a match replace the list instead of
                                // appending to it. If several categories match, the last one
                                // scanned wins.
                                folderList.clear()
                                folderList.addAll(value?.folderList!!)
                                // Folders with a null or empty name are removed only on API 24 and
                                // above, where removeIf exists; older devices keep them.
                                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                                    folderList.removeIf { folderlist -> folderlist.folderName.isNullOrEmpty() }
                                }

                                folderAdapter.folders = folderList

                                // Placeholders go into the adapter's list after filtering, and
                                // only then is a full refresh requested.
                                FolderAdapter2.insertPlaceholders(folderAdapter.folders)
                                folderAdapter.notifyDataSetChanged()
                            }
                        }
                    }
                }
            }
        }
    }

    override fun onItemClick(position: Int, mediaType: String, filePath: String) {

    }

    override fun onCategorySelected(key: String, value: String) {
    }

    override fun onItemChecked(
        position: Int,
        folderCount: Int,
        selectedKey: String,
        isMax: Boolean
    ) {
        // Flags the ViewModel as observing before the selection task starts.
        viewModel.observing = true;
        val dataMap = DataHelper.fileMap
        // The task uses the field key and the tapped position. It runs on the IO scheduler and
        // delivers its result to CallbackDispatcher(2) on the main thread.
        val task = GroupSelectTask(key, requireContext(), isMax, position)
        Single.fromCallable(task).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe(CallbackDispatcher(2))
    }
}
