/*
 * MainActivity hosts the file-transfer and clone-phone tabs, swapping SingleFileTransferFragment
 * and DashboardFragment in one container and keeping the tab styling and isFirstTab in step with
 * them. Selection totals live in FileSelectionHelper and reach the screen through a LiveData
 * chain: FileSelectionHelper.summary feeds TextViewModel.totalSelectedSize, which drives
 * observeTotalSize. The label "0 (0 Bytes)" marks an empty selection, and handleBackPress, onClick
 * and onDestroy all compare against it or write it back. A broadcast receiver registered in
 * onCreate and unregistered in onDestroy sets SharingUtils.sharingMode and opens SendActivity. The
 * drawer, toolbar icons and sender choices route to other screens.
 */
package com.ralrovo.phoneswitch.singlesharing.ui.activities

import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.animation.Animation
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.core.view.isVisible
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.ViewModelProvider
import com.google.android.gms.activity
import com.google.android.material.navigation.NavigationView
import com.ralrovo.phoneswitch.R
import com.ralrovo.phoneswitch.singlesharing.ui.fragments.SingleFileTransferFragment
import com.ralrovo.phoneswitch.singlesharing.viewmodel.TextViewModel
import com.ralrovo.phoneswitch.ui.activities.BasePermissionActivity
import com.ralrovo.phoneswitch.ui.activities.BasePermissionActivity.DialogChoiceListener
import com.ralrovo.phoneswitch.ui.activities.NotificationActivity
import com.ralrovo.phoneswitch.ui.activities.TransferHistoryActivity
import com.ralrovo.phoneswitch.ui.activities.dashboard.DashboardFragment
import com.ralrovo.phoneswitch.ui.activities.send.SendActivity
import com.ralrovo.phoneswitch.util.FetchData
import com.ralrovo.phoneswitch.util.PreferenceHelper
import com.ralrovo.phoneswitch.util.FileSelectionHelper
import com.ralrovo.phoneswitch.util.SharingUtils
import com.ralrovo.phoneswitch.util.premiumhelper.UtilsPhSwitch
import com.evdadex.share.activity.ReceiverShareActivity
import com.evdadex.share.activity.SenderDeviceActivity
import com.telriro.ads.PhShimmerBannerAdView
import com.telriro.premiumhelper.PremiumHelper
import com.telriro.premiumhelper.b_2
import com.telriro.premiumhelper.configuration.Configuration
import com.telriro.premiumhelper.ui.rate.RateHelper
import com.telriro.premiumhelper.ui.relaunch.c_2
import com.telriro.premiumhelper.util.BannerVisibilityHandler
import app.dispatch.PayloadSigner
import app.dispatch.SwitchRunnable
import listeners.ActivityProvider
import listeners.SenderChoiceListener

class MainActivity : BasePermissionActivity(), NavigationView.OnNavigationItemSelectedListener,
    View.OnClickListener, SenderChoiceListener, ActivityProvider,
    BannerVisibilityHandler.a_2 {

    /**
     * True while the file-transfer tab is showing; onClick reads it so a tap on the tab already
     * shown does not rebuild its fragment.
     */
    private var isFirstTab = true
    private lateinit var txtClonePhone: TextView
    private lateinit var txtFileTransfer: TextView
    private lateinit var ivPro: AppCompatImageView
    private lateinit var drawerLayout: DrawerLayout
    private lateinit var rlClonePhone: RelativeLayout
    private lateinit var rlFileTransfer: RelativeLayout
    private lateinit var ivSettings: AppCompatImageView
    private var selectedSizeText: TextView? = null
    private lateinit var navView: NavigationView
    private lateinit var ivCancelSelection: AppCompatImageView
    /**
     * Shown while the selection is non-empty; it toggles as a pair with llFileTransfer, so one is
     * VISIBLE while the other is GONE.
     */
    internal lateinit var rlSelectedSize: RelativeLayout
    private lateinit var toolbar: Toolbar
    internal lateinit var llFileTransfer: LinearLayout
    private lateinit var btnSendFiles: TextView
    private lateinit var adContainer: RelativeLayout
    private lateinit var phShimmerBannerAdView: PhShimmerBannerAdView
    /**
     * Kept in a field so onDestroy can unregister the same instance that onCreate registered.
     */
    private var shareReceiver: BroadcastReceiver? = null
    var prefs: PreferenceHelper? = null
    var isReceiverRegistered = false
    var viewModel: TextViewModel? = null
    var notificationAnimation: Animation? = null
    lateinit var noti_alart_view: View

    override fun onCreate(savedInstanceState: Bundle?) {
        activity.onCreate(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_activity_main)

        btnSendFiles = findViewById(R.id.sendFile)
        drawerLayout = findViewById(R.id.drawerLayout)
        ivCancelSelection = findViewById(R.id.cancelSelectionIcon)
        ivPro = findViewById(R.id.proIcon)

        ivSettings = findViewById(R.id.settingsIcon)
        llFileTransfer = findViewById(R.id.fileTransferLayout)
        navView = findViewById(R.id.navView)
        rlClonePhone = findViewById(R.id.clonePhoneLayout)
        rlFileTransfer = findViewById(R.id.fileTransferRow)
        rlSelectedSize = findViewById(R.id.selectedSizeLayout)
        toolbar = findViewById(R.id.toolbarView)
        txtClonePhone = findViewById(R.id.clonePhoneText)
        txtFileTransfer = findViewById(R.id.fileTransferText)
        adContainer = findViewById(R.id.adContainer)
        phShimmerBannerAdView = findViewById(R.id.bannerAdView)
        selectedSizeText = findViewById(R.id.totalSizeText)
        noti_alart_view = findViewById(R.id.noti_alart_view)
        // The ViewModel is scoped to this activity, and the activity hands itself to the model as
        // its ActivityProvider.
        val model = ViewModelProvider(this)[TextViewModel::class.java]
        viewModel = model
        model.activityProvider = this
        // First link of the size chain: each summary value is copied into totalSelectedSize, whose
        // observer below updates the label. If either LiveData is null, the safe calls drop the
        // update silently.
        FileSelectionHelper.summary?.observe(this) { selectedSize ->
            model.totalSelectedSize?.value = selectedSize
        }

        // The SharingType extra picks the mode: "Send" gives 1, "Resume" gives 0, and any other
        // value gives 2, including a missing extra or a null intent. SendActivity starts in every
        // case.
        shareReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                printMessage("receiverShareBroadcastReceiver ${intent?.getStringExtra("SharingType")}")
                when (intent?.getStringExtra("SharingType")) {
                    "Send" -> SharingUtils.sharingMode.value = 1
                    "Resume" -> SharingUtils.sharingMode.value = 0
                    else -> SharingUtils.sharingMode.value = 2
                }
                startActivity(Intent(this@MainActivity, SendActivity::class.java))
            }
        }

        // RECEIVER_NOT_EXPORTED keeps other apps from delivering "Sharing-initialized" to this
        // receiver.
        val filter = IntentFilter("Sharing-initialized")
        isReceiverRegistered = true
        ContextCompat.registerReceiver(this, shareReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)

        prefs = PreferenceHelper(this@MainActivity)
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener {
            drawerLayout.openDrawer(GravityCompat.START)
        }

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        supportActionBar?.setHomeButtonEnabled(true)

        supportActionBar?.setHomeAsUpIndicator(R.drawable.color_menu_ic)

        navView.setNavigationItemSelectedListener(this)
        navView.itemIconTintList = null

        val helper = prefs
        // The pref defaults to false, so the tutorial opens on every launch until something stores
        // "single_tutorial" as true.
        if (helper != null && !helper.prefs.getBoolean("single_tutorial", false)) {
            startActivityForResult(Intent(this@MainActivity, TutorialSingleActivity::class.java), 101)
        }

        title = applicationContext.getString(R.string.file_transfer_job)
        // This matches the fragment loaded on the next line; showSingleSharingTab is not called,
        // so the initial tab styling comes from the layout.
        isFirstTab = true
        loadFragment(SingleFileTransferFragment())

        ivPro.setOnClickListener(this)
        ivSettings.setOnClickListener(this)
        rlFileTransfer.setOnClickListener(this)
        rlClonePhone.setOnClickListener(this)
        ivCancelSelection.setOnClickListener(this)
        btnSendFiles.setOnClickListener(this)
        // viewModel was assigned a few lines above, so this observer is always installed; a true
        // value from started hides the size bar.
        if (viewModel != null) {
            FileSelectionHelper.started?.observe(this) { selectedSize ->
                observeClearAll(selectedSize)
            }
        }
        viewModel?.totalSelectedSize?.observe(this) { selectedSize ->
            observeTotalSize(selectedSize)
        }

        //Showing Banner Ad
        BannerVisibilityHandler.a(this)
    }

    /**
     * The label is rewritten for every value, but only a non-empty total changes visibility. For
     * example, "0 (0 Bytes)" updates the text and leaves the bars as they are. Switching back to
     * llFileTransfer happens in observeClearAll and the sender callbacks.
     */
    private fun observeTotalSize(totalSize: String) {
        printMessage("TotalFileSize: $totalSize")
        selectedSizeText?.text = getString(R.string.selected_size) + " : " + totalSize
        print("observeTotalSelectedSize ${selectedSizeText?.text} \n")
        if (totalSize != "0 (0 Bytes)") {
            rlSelectedSize.visibility = View.VISIBLE
            llFileTransfer.visibility = View.GONE
        }
    }

    override fun getDrawerLayout(): DrawerLayout {
        return drawerLayout
    }

    override fun getActivity(): MainActivity {
        return this
    }

    /**
     * Returns the banner view found in onCreate, for BannerVisibilityHandler.
     */
    override fun h(): PhShimmerBannerAdView {
        return phShimmerBannerAdView
    }

    override fun m(): Boolean {
        return b_2.b()
    }

    /**
     * The label is rebuilt exactly as observeTotalSize builds it. While a non-empty selection is
     * showing, back only asks for confirmation and returns. Any other press stops scanning and
     * zeroes the totals, even when it only closes the drawer.
     */
    override fun handleBackPress() {
        if (rlSelectedSize.isVisible && selectedSizeText?.text.toString() != getString(R.string.selected_size) + " : 0 (0 Bytes)") {
            showCancelConfirm(this@MainActivity, false)
            return
        }
        else {
            if (FetchData.scanning) {
                FetchData.scanning = false
            }
            // Selection totals live in FileSelectionHelper rather than in this activity, so they are
            // reset by hand. The "0 (0 Bytes)" label also flows through the observer chain set up
            // in onCreate.
            FileSelectionHelper.totalBytes = 0L
            FileSelectionHelper.itemCount = 0L
            FileSelectionHelper.summary?.value = "0 (0 Bytes)"
        }
        // An open drawer consumes the press; only a closed drawer leads on to the rating or exit
        // logic.
        val drawer = drawerLayout
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawers()
        } else {
            val premiumHelper = PremiumHelper.getInstance()
            val rateHelper = premiumHelper.o
            val configuration = rateHelper.a
            // Rating prompt on exit depends on the configured rate mode
            val showRate = if (configuration.g(Configuration.C)) {
                when (configuration.f(Configuration.w)) {
                    RateHelper.RateMode.VALIDATE_INTENT ->
                        com.telriro.premiumhelper.configuration.a_2.a_3.a(rateHelper.b, "rate_intent", "") == "positive"
                    RateHelper.RateMode.ALL -> true
                    RateHelper.RateMode.NONE -> false
                }
            } else {
                false
            }
            // finish runs only on the no-prompt path, and only when premiumHelper.z.l returns
            // true; after the rating prompt the activity stays open here.
            var shouldFinish = false
            if (showRate) {
                RateHelper.d(this, com.telriro.premiumhelper.e(this, premiumHelper))
            } else {
                shouldFinish = premiumHelper.z.l(this)
            }
            if (shouldFinish) {
                finish()
            }
        }
    }

    override fun onConfigurationChanged(newConfig: android.content.res.Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    /**
     * Only true hides the size bar and restores the file-transfer layout; false leaves both as
     * they are.
     */
    private fun observeClearAll(selectedSize: Boolean) {
        if (selectedSize) {
            rlSelectedSize.visibility = View.GONE
            llFileTransfer.visibility = View.VISIBLE
        }
    }

    /**
     * Realigns the tab styling and isFirstTab with whichever fragment is in the container. Any
     * other fragment type, or an empty container, leaves them unchanged.
     */
    override fun onCleanup() {
        val currentFragment = supportFragmentManager.findFragmentById(R.id.fragmentContainerView)
        if (currentFragment != null) {
            if (currentFragment is SingleFileTransferFragment) {
                showSingleSharingTab()
            } else if (currentFragment is DashboardFragment) {
                showDashboardTab()
            }
        }
    }

    override fun onClick(view: View?) {

        // This is a separate if, not part of the else-if chain below, so a settings tap also falls
        // through those checks without matching any of them.
        if (view?.id == R.id.settingsIcon) {
            UtilsPhSwitch.openSettings(this@MainActivity)
        }

        if (view?.id == R.id.proIcon) {
            PremiumHelper.getInstance()
            c_2.a_2.a(this, "SOURCE_TOOLBAR", -1)

        } else if (view?.id == R.id.fileTransferRow) {
            // Each tab swaps the fragment only when the other tab is active, then restyles and
            // updates isFirstTab.
            if (!isFirstTab) {
                replaceFragment(SingleFileTransferFragment())
                showSingleSharingTab()
            }
        } else if (view?.id == R.id.clonePhoneLayout) {
            if (isFirstTab) {
                replaceFragment(DashboardFragment())
                showDashboardTab()
            }
        } else if (view?.id == R.id.cancelSelectionIcon) {
            FileSelectionHelper.clearSelection()

        } else if (view?.id == R.id.sendFile) {
            // On API 23 and later, sending needs fine location plus storage permission, and the
            // label must differ from the empty form. Below API 23 the chooser opens with no
            // permission or selection check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED && hasStoragePermission()
                ) {
                    if (selectedSizeText?.text.toString() != getString(R.string.selected_size) + " : 0 (0 Bytes)") {
                        SharingUtils.showSenderChooser(this, false, this)

                    } else {
                        Toast.makeText(
                            this@MainActivity,
                            getString(R.string.no_file_selected),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                } else {
                    // When either permission is missing, the permission sheet appears and the
                    // chooser does not open.
                    showPermissionSheet(sendPermissions)

                }
            } else {

                SharingUtils.showSenderChooser(this, false, this)
            }
        }
    }

    /**
     * Mirror of showSingleSharingTab: the active tab gets black text, b_white_active_bg and its
     * "b_" icon, while the inactive one gets colorBlueloader text, no background and its "w_"
     * icon. Both methods must stay symmetric or the tabs will show mixed styling.
     */
    fun showDashboardTab() {
        isFirstTab = false
        toolbar?.title = applicationContext.getString(R.string.clone_phone_job)
        txtFileTransfer.setTextColor(ContextCompat.getColor(this, R.color.colorBlueloader))
        txtClonePhone.setTextColor(ContextCompat.getColor(this, R.color.black))
        txtFileTransfer.background = null
        txtFileTransfer.setCompoundDrawablesWithIntrinsicBounds(
            R.drawable.w_file_transfer_ic,
            0,
            0,
            0
        )
        txtClonePhone.background =
            ContextCompat.getDrawable(this@MainActivity, R.drawable.b_white_active_bg)
        txtClonePhone.setCompoundDrawablesWithIntrinsicBounds(
            R.drawable.b_clone_phone_ic,
            0,
            0,
            0
        )
    }

    fun showSingleSharingTab() {
        this.isFirstTab = true
        txtFileTransfer.setTextColor(ContextCompat.getColor(this, R.color.black))

        txtClonePhone.setTextColor(ContextCompat.getColor(this, R.color.colorBlueloader))
        txtFileTransfer.background =
            ContextCompat.getDrawable(this@MainActivity, R.drawable.b_white_active_bg)
        txtClonePhone.background = null
        txtFileTransfer.setCompoundDrawablesWithIntrinsicBounds(
            R.drawable.b_file_transfer_ic,
            0,
            0,
            0
        )
        txtClonePhone.setCompoundDrawablesWithIntrinsicBounds(
            R.drawable.w_clone_phone_ic,
            0,
            0,
            0
        )
        toolbar?.title = applicationContext.getString(R.string.file_transfer_job)
    }

    /**
     * FileSelectionHelper outlives this activity, so the totals are zeroed here to keep a later
     * instance from starting with a stale selection.
     */
    override fun onDestroy() {
        super.onDestroy()
        // Beyond the selection totals, FetchData's own state is reset too.
        FetchData.resetData()
        FileSelectionHelper.totalBytes = 0L
        FileSelectionHelper.itemCount = 0L
        FileSelectionHelper.summary?.value = "0 (0 Bytes)"
        // The null check skips unregistering only when onCreate never created the receiver.
        shareReceiver?.let { unregisterReceiver(it) }

    }

    /**
     * The drawer is closed first for every item, and returning true for each item lets
     * NavigationView mark it as selected.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        drawerLayout.closeDrawers()

        when (item.itemId) {

            R.id.nav_remove_ads -> {
                val title = getString(R.string.remove_ads_title)
                val message = getString(R.string.remove_ads_disclaimer)
                b_2.a_2.a(this, title, message)

            }

            R.id.category_item_general_premium -> {
                val fragmentManager = supportFragmentManager
                PremiumHelper.getInstance().o.f(fragmentManager, -1, null, null)
            }

            R.id.category_item_notification -> {
                startActivity(
                    Intent(this@MainActivity, NotificationActivity::class.java).putExtra(
                        "from_pending_import",
                        false
                    )
                )
            }

            // Without storage permission, this item requests access instead of opening the
            // pending-import list.
            R.id.category_item_pending_import -> {
                if (hasStoragePermission()) {
                    startActivity(
                        Intent(this@MainActivity, NotificationActivity::class.java).putExtra(
                            "from_pending_import",
                            true
                        )
                    )
                } else {
                    requestStorageAccess(storagePermissions)
                }
            }

            R.id.category_item_settings -> {
                UtilsPhSwitch.openSettings(this@MainActivity)
            }

            R.id.category_item_restore_purchase -> {
                b_2.a_2.b(this)

            }

            R.id.category_item_transfer_history -> {
                startActivity(Intent(this@MainActivity, TransferHistoryActivity::class.java))
            }

            R.id.category_item_helpandfeedback -> {
                PremiumHelper.getInstance()
                c_2.a_2.a(this, "SOURCE_NAVIGATION_DRAWER", -1)

            }
        }
        return true
    }

    /**
     * Both sender callbacks follow the same order: set PayloadSigner.prefix, send the selection,
     * launch the next screen, then clear the selection and reset the bar pair by hand. They differ
     * only in the prefix and the target activity, and the iOS path also passes isSingleSharing
     * false.
     */
    override fun onIosSenderChosen() {
        PayloadSigner.prefix = "IOS_SENDER"
        FileSelectionHelper.sendSelection()
        startActivity(Intent(this, ReceiverShareActivity::class.java).putExtra("isSingleSharing", false))
        FileSelectionHelper.clearSelection()
        rlSelectedSize.visibility = View.GONE
        llFileTransfer.visibility = View.VISIBLE
    }

    override fun onAndroidSenderChosen() {
        PayloadSigner.prefix = "ANDROID_SENDER"
        FileSelectionHelper.sendSelection()
        startActivity(Intent(this, SenderDeviceActivity::class.java))
        FileSelectionHelper.clearSelection()
        rlSelectedSize.visibility = View.GONE
        llFileTransfer.visibility = View.VISIBLE
    }

    /**
     * Only request code 186 gets custom handling; every code, handled or not, still reaches super
     * at the end.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when (requestCode) {
            186 -> {
                // Only the first result is checked. An empty grantResults array, which can happen
                // when the request is interrupted, skips the dialog.
                if (grantResults.isNotEmpty() && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    // When none of the requested permissions is granted, the message is
                    // permission_reject_msg; when some are, it is enable_permission.
                    val message =
                        if (!hasAnyPermission(permissions)) resources.getString(
                            R.string.permission_reject_msg
                        ) else resources.getString(R.string.enable_permission)
                    showMessageDialog(
                        message,
                        resources.getString(R.string.setting),
                        resources.getString(R.string.cancel),
                        object : DialogChoiceListener {
                            override fun onPositiveClick(dialog: DialogInterface?) {

                            }

                            override fun onNegativeClick(dialog: DialogInterface?) {
                                // The app-details settings screen opens only when no requested
                                // permission is granted; the dialog is dismissed either way.
                                if (!hasAnyPermission(permissions)) {
                                    val intent = Intent()
                                    intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    // Uri.fromParts yields "package:<this app's package>", the
                                    // data form that the APPLICATION_DETAILS_SETTINGS action
                                    // takes.
                                    intent.data = Uri.fromParts(
                                        "package",
                                        packageName,
                                        null
                                    )
                                    kotlinx.coroutines.rx2.c_2.y()
                                    startActivityForResult(intent, 200)
                                }
                                dialog?.dismiss()
                            }
                        })
                } else {
                    Log.d("HomeActivity", "Hello onPermissionResult olaaadasfsdzgsgv")
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * updateUI is not read; every call shows the platform switch sheet with true and this
     * activity.
     */
    fun onRefreshRequested(updateUI: Boolean) {
        showPlatformSwitchSheet(true, this, )
    }

    override fun onResume() {
        super.onResume()
        // Pending imports are reloaded on every resume, so returning from another screen refreshes
        // them.
        FetchData.loadPendingImportList(this)

        // Handler() binds to the main looper here, so SwitchRunnable runs on the UI thread about
        // 1000 ms after resume.
        Handler().postDelayed(SwitchRunnable(this, 15), 1000)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On API 23 and later, media loads only once storage permission is granted; without
            // it, running stays as it was and loadMedia is skipped.
            if (hasStoragePermission()) {
                // running is set before loadData in both branches.
                FileSelectionHelper.running = true
                FetchData.loadMedia(this)
            }
        } else {
            FileSelectionHelper.running = true
            FetchData.loadMedia(this)
        }

        // The premium-dependent UI is recomputed on every resume from b_2.b(). When it returns
        // true, the help item and the pro icon are hidden and the remove-ads item reads vip_title;
        // otherwise they show and the item reads get_vip.
        val menu = navView.menu
        menu.findItem(R.id.category_item_helpandfeedback)?.isVisible = !b_2.b()
        ivPro.visibility = if (!b_2.b()) View.VISIBLE else View.GONE
        menu.findItem(R.id.nav_remove_ads).title = getString(if (b_2.b()) R.string.vip_title else R.string.get_vip)
    }
}
