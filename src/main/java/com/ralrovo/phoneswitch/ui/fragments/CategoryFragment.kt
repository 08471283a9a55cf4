/*
 * Shows the user's data grouped by category in a RecyclerView and sets up the hosting activity's
 * shared toolbar for the current mode. All wiring happens in onViewCreated: mode picks the
 * LiveData source from the activity-scoped SendViewModel, and several observers are bound to the
 * view lifecycle. Modes 1 and 2 also observe TransferManager's category LiveData. A category tap
 * opens a folder list or app list fragment through notifyActivity. Checking an item runs
 * FileSelectTask on the io scheduler and hands its result on the main thread to
 * CallbackDispatcher(1).
 */
package com.ralrovo.phoneswitch.ui.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ralrovo.phoneswitch.R
import com.ralrovo.phoneswitch.singlesharing.viewmodel.DispatchingObserver
import com.ralrovo.phoneswitch.ui.activities.send.SendViewModel
import com.ralrovo.phoneswitch.ui.adapters.CallbackDispatcher
import com.ralrovo.phoneswitch.ui.adapters.CategoryAdapter
import com.ralrovo.phoneswitch.util.DataHelper
import com.ralrovo.phoneswitch.util.FileSelectTask

import app.dispatch.TransferManager
import listener.ItemClickListener
import app.gallery.model.CategoryData
import app.gallery.model.FoldersData

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers

import kotlin.jvm.internal.FunctionAdapter

import java.util.HashMap
import java.util.LinkedHashMap

class CategoryFragment : BaseFragment(), ItemClickListener {
    /**
     * Created empty in onViewCreated and given to CategoryAdapter as its backing map, so the
     * adapter and this fragment share one instance; LinkedHashMap keeps the order in which
     * categories are inserted.
     */
    lateinit var sendDataMap: LinkedHashMap<String, CategoryData>
    lateinit var viewModel: SendViewModel
    /**
     * Assigned in onViewCreated from the source that mode selects, then observed with
     * viewLifecycleOwner.
     */
    lateinit var data: MutableLiveData<HashMap<String, CategoryData>>
    lateinit var rv_category: RecyclerView
    /**
     * These views live in the activity's toolbar rather than this fragment's layout, so they are
     * nullable and are only touched through safe calls.
     */
    var toolbar: Toolbar? = null
    var titleText: TextView? = null
    var countText: TextView? = null
    var firstLayout: RelativeLayout? = null
    var secondLayout: RelativeLayout? = null
    var thirdLayout: RelativeLayout? = null
    var fourthLayout: RelativeLayout? = null
    var sizeText: TextView? = null
    lateinit var sendAdapter: CategoryAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; attaching here would add it twice.
        return inflater.inflate(R.layout.fragment_category, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        rv_category = view.findViewById(R.id.categoryRecycler)

        loadCount()
        // The header and toolbar belong to the hosting activity, so they are looked up there; if
        // an id is missing, the safe calls leave everything unchanged.
        val headerTV = requireActivity().findViewById<TextView>(R.id.headerText)
        headerTV?.text = resources.getString(R.string.your_data)
        toolbar = requireActivity().findViewById(R.id.toolbar)
        val toolbarTitle = toolbar?.findViewById<TextView>(R.id.toolbarTitle)
        firstLayout = toolbar?.findViewById(R.id.first)
        secondLayout = toolbar?.findViewById(R.id.second)
        thirdLayout = toolbar?.findViewById(R.id.third)
        fourthLayout = toolbar?.findViewById(R.id.fourth)
        // Only mode 0 changes layout visibility, showing first and third and hiding second and
        // fourth; modes 1 and 2 only set the title and leave visibility as it was, and other
        // values change nothing.
        when (mode) {
            0 -> {
                toolbarTitle?.text = resources.getString(R.string.sending)
                firstLayout?.visibility = View.VISIBLE
                secondLayout?.visibility = View.GONE
                thirdLayout?.visibility = View.VISIBLE
                fourthLayout?.visibility = View.GONE
            }

            1 -> toolbarTitle?.text = resources.getString(R.string.sharing)
            2 -> toolbarTitle?.text = resources.getString(R.string.receiving)
        }
        titleText = toolbar?.findViewById(R.id.tvCategoryTitle)
        countText = toolbar?.findViewById(R.id.tvCategoryItemCount)
        sizeText = toolbar?.findViewById(R.id.tvCategorySize)
        sendDataMap = LinkedHashMap<String, CategoryData>()
        // Scoping to the activity means every fragment of that activity gets the same
        // SendViewModel, which also survives this fragment's view being recreated.
        viewModel = ViewModelProvider(requireActivity()).get(
            SendViewModel::class.java
        )
        viewModel.startObserving(requireActivity())
        // Mode 0 and any unlisted mode use fileMapData, and the !! throws NullPointerException if
        // it is null.
        when (mode) {
            0 -> {
                data = viewModel.fileMapData!!
            }

            1, 2 -> {
                val fileData = viewModel.loadFileData(requireContext())
                if (fileData != null) {
                    data = fileData
                }
            }

            else -> data = viewModel.fileMapData!!
        }
        val categoryProgressBar = getView()?.findViewById<ProgressBar>(R.id.categoryProgressBar)
        // Passing this fragment as the ItemClickListener lets the adapter's taps and checkbox
        // changes reach the overrides below.
        sendAdapter = CategoryAdapter(requireContext(), sendDataMap, this)
        rv_category.layoutManager = LinearLayoutManager(context)
        // Tells RecyclerView that item changes do not change its own size, so it can skip a full
        // relayout on adapter updates.
        rv_category.setHasFixedSize(true)
        rv_category.adapter = sendAdapter
        // Binding to viewLifecycleOwner removes the observer when the view is destroyed, so a
        // recreated view does not stack duplicate observers or update detached views.
        data.observe(
            viewLifecycleOwner, ViewModelObserver(this, 0)
        )
        if (mode == 1 || mode == 2) {
            activity?.let {
                val applicationContext: Context = it.applicationContext
                // Only the application context is stored in this static holder, so it does not
                // keep the activity alive; it is assigned before instance is read.
                TransferManager.appContext = applicationContext
                val transferManager = TransferManager.instance
                // Creates the LiveData on first use so there is something to observe; later
                // fragments reuse the same object held by the singleton.
                if (transferManager.categoryLiveData == null) {
                    transferManager.categoryLiveData = MutableLiveData()
                }
                // Each emitted value is handed to CategoryFragmentCategoryCallback through the
                // wrapper below.
                transferManager.categoryLiveData.observe(viewLifecycleOwner,
                    CategoryObserverWrapper(
                        CategoryFragmentCategoryCallback(this)
                    )
                )
            }
        }
        viewModel.dataSizeText?.observe(
            viewLifecycleOwner,
            DispatchingObserver(this, 5)
        )
        // The time data is only observed while sending.
        if (mode == 0) {
            DataHelper.timeData.observe(
                viewLifecycleOwner, ViewModelObserver(this, 1)
            )
        }
    }

    /**
     * Single-item clicks are ignored on this screen.
     */
    override fun onItemClick(id: Int, mediaType: String, filePath: String) {
    }

    /**
     * Folder selection is ignored on this screen.
     */
    override fun onFolderSelected(position: Int, folderName: String, foldersData: FoldersData) {
    }

    /**
     * Apps opens the app list with position 0 and an empty folder name. The other listed types
     * open the folder list with the same key and type. An unlisted type does nothing.
     */
    override fun onCategorySelected(
        key: String,
        type: String
    ) {
        // Each branch builds the target's arguments under "keys" and "CategoryType", so the
        // receiving fragments must read these exact names. For example, key "k1" with type
        // "Videos" opens FolderListFragment with keys="k1" and CategoryType="Videos".
        when (type) {
            "Images" -> {
                val folderList = FolderListFragment()
                val bundle = Bundle()
                bundle.putString("keys", key)
                bundle.putString("CategoryType", type)
                folderList.arguments = bundle
                notifyActivity(folderList)
            }

            "Videos" -> {
                val folderList = FolderListFragment()
                val bundle = Bundle()
                bundle.putString("keys", key)
                bundle.putString("CategoryType", type)
                folderList.arguments = bundle
                notifyActivity(folderList)
            }

            "Audio" -> {
                val folderList = FolderListFragment()
                val bundle = Bundle()
                bundle.putString("keys", key)
                bundle.putString("CategoryType", type)
                folderList.arguments = bundle
                notifyActivity(folderList)
            }

            "Documents" -> {
                val folderList = FolderListFragment()
                val bundle = Bundle()
                bundle.putString("keys", key)
                bundle.putString("CategoryType", type)
                folderList.arguments = bundle
                notifyActivity(folderList)
            }

            "Others" -> {
                val folderList = FolderListFragment()
                val bundle = Bundle()
                bundle.putString("keys", key)
                bundle.putString("CategoryType", type)
                folderList.arguments = bundle
                notifyActivity(folderList)
            }

            "Apps" -> {
                val appList = AppListFragment()
                val bundle = Bundle()
                bundle.putString("keys", key)
                bundle.putInt("folderPosition", 0)
                bundle.putString("CategoryType", type)
                bundle.putString("folderName", "")
                appList.arguments = bundle
                notifyActivity(appList)
            }

            "Hidden" -> {
                val folderList = FolderListFragment()
                val bundle = Bundle()
                bundle.putString("keys", key)
                bundle.putString("CategoryType", type)
                folderList.arguments = bundle
                notifyActivity(folderList)
            }
        }
    }

    override fun onItemChecked(
        position: Int,
        count: Int,
        key: String,
        checked: Boolean
    ) {
        // The flag is set on the shared view model before the selection task is started.
        viewModel.observing = true
        val fileSelectTask =
            FileSelectTask(key, checked, requireContext())
        // fromCallable runs the task on an io thread, and the !! turns a null result into an
        // exception that Single delivers as an error rather than a value; results come back on the
        // main thread.
        Single.fromCallable { fileSelectTask.call()!! }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe(
                CallbackDispatcher(1)
            )
    }

    /**
     * Adapts a Kotlin function to a LiveData Observer. Equality and hash come from the wrapped
     * function, so two wrappers around the same callback are equal. A wrapper also equals any
     * Observer that is a FunctionAdapter with the same delegate.
     */
    class CategoryObserverWrapper(private val callback: (Any?) -> Unit) : Observer<Any?>, FunctionAdapter {
        override fun onChanged(value: Any?) {
            callback.invoke(value)
        }

        override fun equals(other: Any?): Boolean {
            return other is Observer<*> && other is FunctionAdapter && callback == (other as FunctionAdapter).getFunctionDelegate()
        }

        override fun getFunctionDelegate(): Function<*> {
            return callback
        }

        override fun hashCode(): Int {
            return callback.hashCode()
        }
    }
}
