/*
 * Drives the sender screen. onCreate reads cachedValue and picks one of three screens: a
 * deleted-items folder list (3), a data-selection screen gated by storage permission (0), or a
 * live transfer screen for any other value. It then shows or hides the toolbars, progress cards
 * and bottom bar to match. During a transfer it observes TransferManager's progress and
 * transferred-size LiveData, runs an elapsed-time Timer that writes into txtCancel, and lets the
 * sender pause or resume through PauseState plus a bundle sent over the manager's connection.
 * onDestroy stops the timer, restores PauseState to running, clears the view model's observing
 * flag and fetched data, and unregisters the broadcast receiver registered in onCreate.
 */
package com.ralrovo.phoneswitch.ui.activities.send

import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider

import com.ralrovo.phoneswitch.R
import com.ralrovo.phoneswitch.singlesharing.ui.fragments.SingleSharingFragment
import com.ralrovo.phoneswitch.singlesharing.viewmodel.SendCompleteObserver
import com.ralrovo.phoneswitch.ui.activities.BasePermissionActivity
import com.ralrovo.phoneswitch.ui.fragments.CategoryFragment
import com.ralrovo.phoneswitch.ui.fragments.FolderListFragment
import com.ralrovo.phoneswitch.util.DataHelper
import com.ralrovo.phoneswitch.util.FetchData
import com.evdadex.share.activity.ReceiverShareActivity
import com.evdadex.share.activity.SenderDeviceActivity

import app.dispatch.PayloadSigner
import app.dispatch.TransferManager
import callbacks.StatusListener
import transfer.PauseState
import listeners.SenderChoiceListener
import listeners.ShareOptionsListener

import java.util.Timer
import java.util.TimerTask

/**
 * SendActivity handles the main functionality for sending data
 * to another device as the sender.
 *
 * Supports single-file and multi-file transfer, progress tracking,
 * elapsed time, pause/resume, cancel and dynamic fragment switching.
 */
class SendActivity : BasePermissionActivity(), View.OnClickListener, ShareOptionsListener,
    SenderChoiceListener, StatusListener,
    Toolbar.OnMenuItemClickListener {

    var singleSharing = false
    /**
     * Registered in onCreate for the "Receiver-Paused" action and unregistered in onDestroy, so it
     * only listens while the activity exists.
     */
    private lateinit var receiverPauseBroadcastReceiver: TransferBroadcastReceiver

    private lateinit var ivBack: ImageView
    private lateinit var txtCancel: TextView
    private lateinit var txtStopSingle: TextView
    private lateinit var txtStop: TextView
    private lateinit var txtShare: TextView
    private lateinit var rlPauseResume: RelativeLayout
    private lateinit var rlCancel: RelativeLayout
    private lateinit var icSelectionCancel: ImageView
    private lateinit var txtPauseBtn: TextView
    private lateinit var toolbar: Toolbar
    private lateinit var toolbar1: Toolbar
    private lateinit var ivFileViewType: ImageView
    private lateinit var llBottom: LinearLayout
    private lateinit var rlDataSelected: RelativeLayout
    private lateinit var llSingleTransferProgress: CardView
    private lateinit var rlSingleTransferProgress: RelativeLayout
    private lateinit var llTransferProgress: CardView
    private lateinit var rlTransferProgress: RelativeLayout
    private lateinit var rlEstimateTime: RelativeLayout
    private lateinit var rlBottom: RelativeLayout
    private lateinit var txtSingleTitle: TextView
    private lateinit var txtSingleSubtitle: TextView
    private lateinit var txtPauseResume: TextView
    private lateinit var txtTransferProgress: TextView
    private lateinit var txtFileProgress: TextView
    private lateinit var transferProgressBar: ProgressBar
    private lateinit var transferProgressSingle: ProgressBar
    private lateinit var txtTransferDataSize: TextView
    private lateinit var txtSingleTransferSize: TextView
    /**
     * 0 means SingleSharingFragment is showing with the list icon, 1 means CategoryFragment with
     * the grid icon; both the image button and the toolbar menu item flip it.
     */
    private var fileViewType = 0
    /**
     * Always the R.id.toolbar view; onCreate looks up app_title through it in the deleted-items
     * and single-sharing branches.
     */
    private var actionBarToolbar: Toolbar? = null
    /**
     * Latest transferredSize text, written by the observer in setTransferProgressUi; null until
     * the first value arrives.
     */
    private var lastTransferSize: String? = null

    /**
     * Reset to false in onDestroy.
     */
    var transferActive = false
    /**
     * Set once in onCreate and never reset, so the elapsed time counts from activity start across
     * pause and resume, paused time included.
     */
    private var startTime: Long = 0L
    /**
     * Holds the Timer from the latest startElapsedTimer call; cancelled on pause and in onDestroy.
     */
    var elapsedTimer: Timer? = null
    private var timerPending = false
    private lateinit var sendViewModel: SendViewModel

    // The names the transfer's completion observer and its size-check runnable read these by.
    val countDownTimer get() = elapsedTimer
    val sendMode get() = cachedValue
    val timer get() = elapsedTimer
    val lastDataSize get() = lastTransferSize
    val txt_trasnfer_data_size get() = txtTransferDataSize
    var isSizeUnchanged = false

    companion object {
        const val DEFAULT_INT = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_send_items)

        // Views must be bound before any listener or visibility change below, since all are
        // lateinit and throw UninitializedPropertyAccessException if read first.
        loadViews()

        // The activity is the ViewModelStoreOwner, so the same SendViewModel survives
        // configuration changes; its observing flag later decides whether cancelling needs
        // confirmation.
        sendViewModel = ViewModelProvider(this).get(SendViewModel::class.java)
        sendViewModel.startObserving(this)

        // This local shadows the toolbar field; both name the same R.id.toolbar view.
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        actionBarToolbar = toolbar
        setSupportActionBar(toolbar)

        ivBack.setOnClickListener(this)
        txtCancel.setOnClickListener(this)
        txtStopSingle.setOnClickListener(this)
        txtStop.setOnClickListener(this)
        txtShare.setOnClickListener(this)
        rlPauseResume.setOnClickListener(this)
        rlCancel.setOnClickListener(this)
        icSelectionCancel.setOnClickListener(this)
        txtPauseBtn.setOnClickListener(this)

        // Called before cachedValue is read by the when below.
        loadSelectedValue()

        // The clock origin for startElapsedTimer, taken here rather than when the timer starts.
        startTime = System.currentTimeMillis()

        // appContext is assigned before TransferManager.instance is read, as every access in this
        // class does.
        TransferManager.appContext = applicationContext
        val manager = TransferManager.instance
        // The receiver stores the transfer list's sharing type in isCancelled (true: clone phone).
        val sharingType = manager.isCancelled == true
        // 3 shows the deleted-items folder list with all progress UI hidden; 0 shows the selection
        // screen after the storage permission check; any other value shows the live transfer
        // screen and starts the clock, titled send_items for 1 and receive_items otherwise.
        when (cachedValue) {
            3 -> {
                toolbar.visibility = View.GONE
                toolbar1.visibility = View.VISIBLE
                toolbar1.title = resources.getString(R.string.deleted_items)
                rlSingleTransferProgress.visibility = View.GONE
                setSupportActionBar(toolbar1)
                actionBarToolbar?.findViewById<TextView>(R.id.app_title)
                    ?.text = resources.getString(R.string.deleted_items)
                replaceFragment(FolderListFragment())
                rlDataSelected.visibility = View.GONE
                llSingleTransferProgress.visibility = View.GONE
                llTransferProgress.visibility = View.GONE
                rlTransferProgress.visibility = View.GONE
                rlEstimateTime.visibility = View.GONE
                rlBottom.visibility = View.GONE
                setTransferProgressUi()
            }
            0 -> {
                toolbar.visibility = View.VISIBLE
                ivFileViewType.visibility = View.GONE
                toolbar1.visibility = View.GONE
                setSupportActionBar(actionBarToolbar)
                // Below API 23 storage permission is granted at install time, so the loading step
                // runs directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (hasStoragePermission()) {
                        onFilesPermissionGranted()
                    } else {
                        requestAllPermissions(this)
                    }
                } else {
                    onFilesPermissionGranted()
                }
                llBottom.visibility = View.VISIBLE
                rlDataSelected.visibility = View.VISIBLE
                llSingleTransferProgress.visibility = View.GONE
                rlSingleTransferProgress.visibility = View.GONE
                llTransferProgress.visibility = View.GONE
                rlTransferProgress.visibility = View.GONE
                rlEstimateTime.visibility = View.VISIBLE
                rlBottom.visibility = View.VISIBLE
            }
            else -> {
                // sharingType true shows the category list with the multi-file progress card;
                // false shows the single-sharing list with its own progress card and the view-type
                // toggle.
                if (sharingType) {
                    addFragment(CategoryFragment())
                    rlSingleTransferProgress.visibility = View.GONE
                    rlTransferProgress.visibility = View.VISIBLE
                    ivFileViewType.visibility = View.GONE
                    toolbar.visibility = View.VISIBLE
                    toolbar1.visibility = View.GONE
                    llTransferProgress.visibility = View.VISIBLE
                    llSingleTransferProgress.visibility = View.GONE
                } else {
                    // Matches the SingleSharingFragment added next, so the first toggle switches
                    // to CategoryFragment.
                    fileViewType = 0
                    addFragment(SingleSharingFragment())
                    rlSingleTransferProgress.visibility = View.VISIBLE
                    rlTransferProgress.visibility = View.GONE
                    ivFileViewType.visibility = View.VISIBLE
                    ivFileViewType.setOnClickListener(this)
                    val actionBarTitle = actionBarToolbar?.findViewById<TextView>(R.id.app_title)
                    if (cachedValue == 1) {
                        actionBarTitle?.text = resources.getString(R.string.send_items)
                    } else {
                        actionBarTitle?.text = resources.getString(R.string.receive_items)
                    }
                    toolbar1.visibility = View.GONE
                    // The menu is inflated although toolbar1 stays hidden; its item clicks reach
                    // onMenuItemClick.
                    toolbar1.inflateMenu(R.menu.menu_share_fragment)
                    toolbar1.setOnMenuItemClickListener(this)
                    setSupportActionBar(toolbar1)
                    toolbar.visibility = View.VISIBLE
                    llSingleTransferProgress.visibility = View.VISIBLE
                    llTransferProgress.visibility = View.GONE
                }
                llBottom.visibility = View.GONE
                rlDataSelected.visibility = View.GONE
                rlEstimateTime.visibility = View.GONE
                rlBottom.visibility = View.VISIBLE
                setTransferProgressUi()
                TransferManager.appContext = applicationContext
                // Observed with this activity as lifecycle owner, so LiveData drops the observer
                // once the activity is destroyed.
                manager.sharingComplete.observe(this, SendCompleteObserver(this, 1))
                // Only this transfer branch starts the clock at creation; modes 0 and 3 never
                // start it here.
                startElapsedTimer()
            }
        }

        // The receiving mode hides every pause control; the click handler also acts only when
        // cachedValue is 1.
        if (cachedValue == 2) {
            rlPauseResume.visibility = View.GONE
            txtPauseResume.visibility = View.GONE
            txtPauseBtn.visibility = View.GONE
        } else {
            rlPauseResume.visibility = View.VISIBLE
            txtPauseResume.visibility = View.VISIBLE
            txtPauseBtn.visibility = View.VISIBLE
        }

        rlPauseResume.setBackground(
            ContextCompat.getDrawable(rlPauseResume.context, R.drawable.background_btn)
        )

        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out; the matching
        // unregisterReceiver in onDestroy stops the registration from outliving the activity.
        receiverPauseBroadcastReceiver = TransferBroadcastReceiver(this, 0)
        ContextCompat.registerReceiver(
            this,
            receiverPauseBroadcastReceiver,
            IntentFilter("Receiver-Paused"),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
    }

    private fun loadViews() {
        ivBack = findViewById(R.id.back)
        txtCancel = findViewById(R.id.tv_cancel)
        txtStopSingle = findViewById(R.id.txt_stop_single)
        txtStop = findViewById(R.id.txt_stop)
        txtShare = findViewById(R.id.txt_share)
        rlPauseResume = findViewById(R.id.rl_pause_resume_share)
        rlCancel = findViewById(R.id.rl_cancel_share)
        icSelectionCancel = findViewById(R.id.iv_count_close_transfer)
        txtPauseBtn = findViewById(R.id.txt_pause_resume_share)
        toolbar = findViewById(R.id.toolbar)
        toolbar1 = findViewById(R.id.toolbar1)
        ivFileViewType = findViewById(R.id.iv_file_view_type)
        llBottom = findViewById(R.id.ll_bottom)
        rlDataSelected = findViewById(R.id.rl_file_selected)
        llSingleTransferProgress = findViewById(R.id.cardSingleTransferProgress)
        rlSingleTransferProgress = findViewById(R.id.rl_single_transfer_progress)
        llTransferProgress = findViewById(R.id.cardTransferProgress)
        rlTransferProgress = findViewById(R.id.rl_transfer_progress)
        rlEstimateTime = findViewById(R.id.rl_estimate_estimate_progress)
        rlBottom = findViewById(R.id.rl_bottom)
        txtSingleTitle = findViewById(R.id.txt_single_title)
        txtSingleSubtitle = findViewById(R.id.txt_single_subtitle)
        txtPauseResume = findViewById(R.id.txt_pause_resume)
        txtTransferProgress = findViewById(R.id.txt_transfer_progress)
        txtFileProgress = findViewById(R.id.txt_file_progress)
        transferProgressBar = findViewById(R.id.transfer_progress_bar)
        transferProgressSingle = findViewById(R.id.transfer_progress_bar_single)
        txtTransferDataSize = findViewById(R.id.txt_transfer_data_size)
        txtSingleTransferSize = findViewById(R.id.txt_single_transfer_size_share)
    }

    /**
     * Wires both LiveData sources to both progress layouts at once, so whichever card is visible
     * stays current. Called from the deleted-items and transfer branches of onCreate, and the
     * observers follow this activity's lifecycle.
     */
    private fun setTransferProgressUi() {
        val manager = TransferManager.instance
        TransferManager.appContext = applicationContext
        manager.mutableTransferProgress.observe(this) { percent ->
            val value = (percent as Number).toInt()
            when (cachedValue) {
                1 -> {
                    txtTransferProgress.text = value.toString() +
                            " " + getString(R.string.percent)
                    txtFileProgress.text = value.toString() +
                            " " + getString(R.string.percent)
                }
                // Receiving mode labels the number with receive_completed instead of percent.
                2 -> {
                    txtTransferProgress.text = value.toString() +
                            " " + getString(R.string.receive_completed)
                    txtFileProgress.text = value.toString() +
                            " " + getString(R.string.receive_completed)
                    // Starts the clock on the first progress value after timerPending is set, then
                    // clears the flag so later updates start no further timers.
                    if (timerPending) {
                        startElapsedTimer()
                        timerPending = false
                    }
                }
            }
            // Both bars are set whichever card is visible.
            transferProgressBar.progress = value
            transferProgressSingle.progress = value
        }

        TransferManager.appContext = applicationContext
        // Both size labels get the same text, which is also kept in lastTransferSize.
        manager.transferredSize.observe(this) { text ->
            txtTransferDataSize.text = text
            txtSingleTransferSize.text = text
            lastTransferSize = text
        }
    }

    /**
     * Each call makes a new Timer and stores it in elapsedTimer; the pause handler cancels the old
     * one before calling again. Ticks start after 100 ms and repeat every 300 ms on the Timer's
     * own thread, and each tick recomputes the time from startTime rather than counting ticks.
     */
    fun startElapsedTimer() {
        val timer = Timer()
        elapsedTimer = timer
        timer.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                // Example: elapsed 3,725,045 ms gives totalSeconds 3725, so seconds 5, minutes 62
                // % 60 = 2, hours 1 and milliseconds 45, shown after padding as 01, 02, 05 and
                // 045.
                val elapsed = System.currentTimeMillis() - startTime
                val totalSeconds = elapsed / 1000
                val seconds =
                    (totalSeconds % 60).toInt().toString()
                val minutes =
                    ((totalSeconds / 60) % 60).toInt().toString()
                val hours =
                    (totalSeconds / 3600).toInt().toString()
                val milliseconds =
                    (elapsed % 1000).toInt().toString()
                val updatedSeconds =
                    if (seconds.length == 1) "0$seconds" else seconds
                val updatedMinutes =
                    if (minutes.length == 1) "0$minutes" else minutes
                // Hours have no upper cap; 100 or more prints every digit.
                val updatedHours =
                    if (hours.length == 1) "0$hours" else hours
                // The millisecond value is zero-padded to three digits ("7" becomes "007" and
                // "45" becomes "045"). Three-digit values such as "450" are used as they are.
                val updatedMilliseconds =
                    milliseconds.padStart(3, '0')
                // Views may only be touched on the main thread, so the text update is posted there
                // from the Timer thread.
                runOnUiThread {
                    // The tv_cancel view doubles as the elapsed-time display, and tapping it still
                    // runs the cancel branch of onClick.
                    txtCancel.text = getString(
                        R.string.time_of_transfer,
                        updatedHours,
                        updatedMinutes,
                        updatedSeconds,
                        updatedMilliseconds
                    )
                }
            }
        }, 100L, 300L)
    }

    /**
     * paused true puts the resume label on both pause texts, false puts pause.
     */
    fun updatePauseButton(paused: Boolean) {
        val text = resources.getString(
            if (paused) R.string.resume else R.string.pause
        )
        txtPauseBtn.text = text
        val finalText =
            resources.getString(if (paused) R.string.resume else R.string.pause)
        txtPauseResume.text = finalText
    }

    /**
     * PayloadSigner.prefix is set before the next activity starts; finish removes this screen so
     * back does not return to it.
     */
    override fun onAndroidSenderChosen() {
        PayloadSigner.prefix = "ANDROID_SENDER"
        startActivity(Intent(this, SenderDeviceActivity::class.java))
        finish()
    }

    override fun onIosSenderChosen() {
        PayloadSigner.prefix = "IOS_SENDER"
        // Only the iOS path passes isSingleSharing as true.
        startActivity(Intent(this, ReceiverShareActivity::class.java).apply {
            putExtra("isSingleSharing", true)
        })
        finish()
    }

    /**
     * Once permission is granted, the platform choice sheet opens, and its answer arrives in
     * onAndroidSenderChosen or onIosSenderChosen.
     */
    override fun onPermissionResult(isGranted: Boolean) {
        if (isGranted) {
            showPlatformSwitchSheet(true, this)
        } else {
            Toast.makeText(
                this,
                getString(R.string.storage_permission_denied),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Starts media loading through FetchData, whose loading flags the share button checks before
     * continuing, then shows the category list.
     */
    override fun onFilesPermissionGranted() {
        FetchData.loadMedia(this)
        addFragment(CategoryFragment())
    }

    override fun onClick(v: View?) {
        // A click from a null view returns before any branch runs.
        val id = v?.id ?: return
        when (id) {
            R.id.back -> handleBackPress()
            R.id.txt_share -> {
                // The share button acts on its current label: share starts loading data,
                // cancel_all_capital behaves like back.
                if (txtShare.text == resources.getString(R.string.share)) {
                    // Image or video loading still running blocks sharing with a toast; any other
                    // category still loading asks for confirmation first; with nothing loading,
                    // data loads straight away.
                    if (!FetchData.imagesLoading &&
                        !FetchData.videosLoading
                    ) {
                        if (FetchData.audioLoading || FetchData.filesLoading ||
                            FetchData.documentsLoading || FetchData.contactsLoading ||
                            FetchData.callLogsLoading || FetchData.calendarLoading ||
                            FetchData.smsLoading || FetchData.appsLoading ||
                            FetchData.hiddenLoading
                        ) {
                            showResourceConfirmDialog(
                                R.string.fetching_device_data,
                                R.string.please_wait_fetching,
                                R.string.cancel_share
                            ) {
                                DataHelper.loadDataWithProgress(this, true, this)
                            }
                        } else {
                            DataHelper.loadDataWithProgress(this, true, this)
                        }
                    } else {
                        Toast.makeText(
                            this,
                            "Please wait while fetching all device data..",
                            Toast.LENGTH_LONG
                        ).show()
                    }
                } else if (txtShare.text == resources.getString(R.string.cancel_all_capital)) {
                    handleBackPress()
                }
            }
            R.id.tv_cancel -> {
                // While the view model is observing, leaving asks for confirmation; otherwise the
                // activity just finishes.
                if (sendViewModel.observing) {
                    showResourceConfirmDialog(
                        R.string.transfer_in_progress,
                        R.string.file_still_transferring,
                        R.string.cancel_transfer
                    ) {
                        finish()
                    }
                } else {
                    finish()
                }
            }
            R.id.rl_pause_resume_share,
            R.id.txt_pause_resume_share -> {
                if (cachedValue == 1) {
                    elapsedTimer?.cancel()
                    // After the flip, true means the transfer runs again and false means it is
                    // paused.
                    PauseState.transferRunning = !PauseState.transferRunning
                    TransferManager.appContext = applicationContext
                    val manager = TransferManager.instance
                    // Tell the receiving side about the new pause state
                    val bundle = Bundle()
                    // TRANSFER_PAUSE carries the new transferRunning value, so true tells the
                    // other side to resume. With no connection the ?. call sends nothing, but the
                    // local state has still changed.
                    bundle.putString("TYPE", "FILE_TRANSFER_PAUSE")
                    bundle.putBoolean("TRANSFER_PAUSE", PauseState.transferRunning)
                    manager.connection?.sendBundle(bundle)
                    if (!PauseState.transferRunning) {
                        // The lambda given to the dialog finishes the activity.
                        elapsedTimer?.cancel()
                        showResourceConfirmDialog(
                            R.string.pause_transfer,
                            R.string.keep_files_transferred,
                            R.string.cancel_transfer
                        ) {
                            finish()
                        }
                    } else {
                        // Resuming starts a fresh Timer from the unchanged startTime, so the
                        // display includes the time spent paused.
                        startElapsedTimer()
                    }
                    // The argument is the paused state, so a paused transfer shows the resume
                    // label.
                    updatePauseButton(!PauseState.transferRunning)
                }
            }
            R.id.txt_stop_single,
            R.id.txt_stop -> handleBackPress()
            R.id.iv_file_view_type -> {
                // 0 becomes 1 and shows CategoryFragment with the grid icon; 1 becomes 0 and shows
                // SingleSharingFragment with the list icon. onMenuItemClick does the same for the
                // toolbar item.
                if (fileViewType == 0) {
                    fileViewType = 1
                    ivFileViewType.setImageDrawable(
                        ContextCompat.getDrawable(this, R.drawable.ic_grid_view)
                    )
                    replaceFragment(CategoryFragment())
                } else {
                    fileViewType = 0
                    ivFileViewType.setImageDrawable(
                        ContextCompat.getDrawable(this, R.drawable.ic_list_view)
                    )
                    replaceFragment(SingleSharingFragment())
                }
            }
        }
    }

    /**
     * With exactly one back-stack entry, leaving is guarded: modes 1 and 2 show the cancel confirm
     * sheet, 3 finishes directly, and any other mode asks for confirmation only while the view
     * model is observing. With more entries, super handles back as usual.
     */
    override fun handleBackPress() {
        when (cachedValue) {
            1, 2 -> {
                if (supportFragmentManager.backStackEntryCount == 1) {
                    showCancelConfirm(this, true)
                } else {
                    super.handleBackPress()
                }
            }
            3 -> {
                if (supportFragmentManager.backStackEntryCount == 1) {
                    finish()
                } else {
                    super.handleBackPress()
                }
            }
            else -> {
                if (supportFragmentManager.backStackEntryCount == 1) {
                    if (sendViewModel.observing) {
                        showResourceConfirmDialog(
                            R.string.transfer_in_progress,
                            R.string.file_still_transferring,
                            R.string.cancel_transfer
                        ) {
                            finish()
                        }
                    } else {
                        finish()
                    }
                } else {
                    super.handleBackPress()
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops the Timer thread, which would otherwise keep posting text to this
        // activity's views.
        elapsedTimer?.cancel()
        // PauseState is shared state, so it goes back to running for the next transfer screen.
        PauseState.transferRunning = true
        sendViewModel.observing = false
        transferActive = false
        // Clears FetchData's loaded data and state.
        FetchData.resetData()
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(receiverPauseBroadcastReceiver)
    }

    /**
     * Always returns true, so every item click counts as handled, including items other than
     * R.id.menu.
     */
    override fun onMenuItemClick(item: MenuItem?): Boolean {
        if (item != null && item.itemId == R.id.menu) {
            if (fileViewType == 0) {
                fileViewType = 1
                item.setIcon(R.drawable.ic_grid_view)
                replaceFragment(CategoryFragment())
            } else {
                fileViewType = 0
                item.setIcon(R.drawable.ic_list_view)
                replaceFragment(SingleSharingFragment())
            }
        }
        return true
    }

    fun onCancelled() {}

    override fun onFailure() {}

    /**
     * Runs the same data load as the share button.
     */
    override fun onSuccess() {
        DataHelper.loadDataWithProgress(this, true, this)
    }
}
