/*
 * Hosts the single-file sharing screen, a five-page pager (history, images, videos, audio,
 * documents) that opens on images, with a receive button for starting a transfer. Its internal
 * fields are shared with TransferPageListener and TransferTabListener, which read the button,
 * adapter, tab layout and selection flag to restyle the screen as the user moves between pages.
 * Tapping the receive button goes through permission checks to a platform sheet. That sheet calls
 * back through SenderChoiceListener, which sets PayloadSigner.prefix and then launches
 * ReceiverShareActivity.
 */
package com.ralrovo.phoneswitch.singlesharing.ui.fragments

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import listeners.SenderChoiceListener
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.google.android.material.tabs.TabLayout
import com.ralrovo.phoneswitch.R
import com.ralrovo.phoneswitch.singlesharing.viewmodel.DispatchingObserver
import com.ralrovo.phoneswitch.singlesharing.viewmodel.TextViewModel
import com.ralrovo.phoneswitch.ui.activities.BaseActivity
import com.ralrovo.phoneswitch.ui.fragments.BaseFragment
import com.ralrovo.phoneswitch.util.DataHelper
import com.ralrovo.phoneswitch.util.FileSelectionHelper
import com.evdadex.share.activity.ReceiverShareActivity
import app.dispatch.PayloadSigner
import app.filelist.TabPagerAdapter

class SingleFileTransferFragment : BaseFragment(), View.OnClickListener, SenderChoiceListener {
    private var viewModel: TextViewModel? = null
    /**
     * Assigned in onCreateView before onViewCreated and onResume run; internal so
     * TransferPageListener can hide it on the history page.
     */
    internal lateinit var receiveButton: ExtendedFloatingActionButton
    private lateinit var mainLayout: RelativeLayout
    private lateinit var viewPager: ViewPager
    /**
     * Internal so TransferTabListener can reset the selected and unselected text colours of the
     * whole strip.
     */
    internal var tabLayout: TabLayout? = null
    internal var adapter: TabPagerAdapter? = null
    /**
     * Starts false, so page changes before any selection signal show the file-transfer bar rather
     * than the selected-size bar.
     */
    internal var selectedSizeVisible = false
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        val view = inflater.inflate(R.layout.fragment_main, container, false)
        receiveButton = view.findViewById(R.id.receiveButton)
        mainLayout = view.findViewById(R.id.main_layout)
        viewPager = view.findViewById(R.id.view_pager)
        tabLayout = view.findViewById(R.id.tab_layout)
        return view
    }

    override fun onResume() {
        super.onResume()
        // Re-syncs the button with FileSelectionHelper.running on every resume, which onClick
        // relies on: while running, a shrunk button's first tap only extends it.
        if(FileSelectionHelper.running){ receiveButton.extend() }else { receiveButton.shrink() }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoped to the activity, so other fragments of the same activity get this same
        // TextViewModel instance.
        viewModel = ViewModelProvider(requireActivity()).get(TextViewModel::class.java)
        viewModel?.setListener(this)
        FileSelectionHelper.summary?.observe(viewLifecycleOwner, DispatchingObserver(viewModel!!, 2))
        tabLayout = view.findViewById<TabLayout>(R.id.tab_layout)
        // DataHelper.countData.value = 0 runs before the pages are built.
        DataHelper.countData.value = 0
        // Uses childFragmentManager because the pages are nested inside this fragment.
        adapter = TabPagerAdapter(childFragmentManager)
        // The order of these calls fixes positions 0 to 4, which both listeners switch on, so
        // reordering pages means updating their position branches too.
        adapter?.addFragment(TransferHistoryFragment(),getString(R.string.history))
        adapter?.addFragment(ImagesFragment(),getString(R.string.images))
        adapter?.addFragment(VideosFragment(),getString(R.string.videos))
        adapter?.addFragment(AudioFragment(),getString(R.string.audio))
        adapter?.addFragment(DocumentsFragment(),getString(R.string.documents))
        viewPager.adapter = adapter
        // A limit of 5 is more than the four pages beside any current page, so no page is
        // destroyed while swiping.
        viewPager.offscreenPageLimit = 5
        viewPager.currentItem = 1
        tabLayout?.setupWithViewPager(viewPager)
        if (context!=null){
            mainLayout.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.viewColor))
        }
        viewPager.addOnPageChangeListener(TransferPageListener(this))
        tabLayout?.getTabAt(1)?.view?.setBackground(ContextCompat.getDrawable(requireContext(),
            R.drawable.common_start_tab))
        tabLayout?.setTabTextColors(ContextCompat.getColor(requireContext(), R.color.tab_default), ContextCompat.getColor(requireContext(), R.color.ic_select))
        tabLayout?.addOnTabSelectedListener(TransferTabListener(this))
        receiveButton.setOnClickListener(this)
        // The "done" signal, a selection and the "started" (clear) signal set selectedSizeVisible,
        // which TransferPageListener reads to choose which bottom bar to show; the receive button
        // is hidden while files are selected.
        FileSelectionHelper.done?.observe(viewLifecycleOwner) { selectedSizeVisible = true }
        FileSelectionHelper.summary.observe(viewLifecycleOwner) { SingleFileTransferFragmentTotalSelectedSizeObserver(this).invoke(it) }
        FileSelectionHelper.started?.observe(viewLifecycleOwner) { SingleFileTransferFragmentClearAllSelectionObserver(this).invoke(it) }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.receiveButton -> {
                    // With a selection running, a shrunk button first extends and a second tap
                    // proceeds. Otherwise one tap proceeds.
                    if (FileSelectionHelper.running) {
                        if (receiveButton.isExtended) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                // From Android 6 onward, both the activity's storage check and the
                                // fine-location runtime permission must pass. If either fails, the
                                // permission sheet opens with code 102. Older versions grant
                                // permissions at install, so they go straight to the sheet. The
                                // cast throws if the host is not a BaseActivity.
                                if ((context as BaseActivity).hasStoragePermission() && ContextCompat.checkSelfPermission(requireContext(), ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                                    (context as BaseActivity).showPlatformSwitchSheet(
                                        false,this)
                                } else {
                                    (context as BaseActivity).showPermissionSheet(
                                        102)
                                }
                            } else {
                                (context as BaseActivity).showPlatformSwitchSheet(
                                    false,this)
                            }
                        } else {
                            receiveButton.extend()
                        }
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if ((context as BaseActivity).hasStoragePermission()  && ContextCompat.checkSelfPermission(requireContext(), ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                                (context as BaseActivity).showPlatformSwitchSheet(
                                    false,this)
                            } else {
                                (context as BaseActivity).showPermissionSheet(
                                    102)
                            }
                        } else {
                            (context as BaseActivity).showPlatformSwitchSheet(false,this)
                        }
                    }
            }
        }
    }

    override fun onAndroidSenderChosen() {
        // Set before startActivity. The two callbacks differ only in this value and in which
        // context builds the Intent.
        PayloadSigner.prefix="ANDROID_RECEIVER"
        startActivity(Intent(requireContext(), ReceiverShareActivity::class.java))

    }

    override fun onIosSenderChosen() {
        PayloadSigner.prefix="IOS_RECEIVER"
        startActivity(Intent(requireActivity(), ReceiverShareActivity::class.java))
    }
}
