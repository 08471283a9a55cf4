/*
 * Drives the app's home dashboard, which shows a horizontal storage-stats carousel with a page
 * indicator and routes taps on its cards to the history, FAQ, send and receive flows. onCreateView
 * binds the views, and onViewCreated creates the preference helper and view model, builds the
 * carousel, wires click listeners, shows a first-run dialog and registers the fragment as the host
 * activity's permission listener. onResume runs after that setup and re-attaches observers to the
 * view model's LiveData. Send and receive are gated on runtime permissions: what is missing is
 * either listed in a bottom sheet or handed to the activity to request, and the result comes back
 * through the listener callbacks. The sender-choice callbacks store a receiver tag in
 * PayloadSigner.prefix and then open ReceiverShareActivity.
 */
package com.ralrovo.phoneswitch.ui.activities.dashboard

import android.Manifest
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.content.edit
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import listeners.SenderChoiceListener
import listeners.ShareOptionsListener
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.ralrovo.phoneswitch.R
import com.ralrovo.phoneswitch.singlesharing.viewmodel.DispatchingObserver
import com.ralrovo.phoneswitch.ui.activities.BaseActivity
import com.ralrovo.phoneswitch.ui.activities.StaticFAQActivity
import com.ralrovo.phoneswitch.ui.activities.StoreDialogClickListener
import com.ralrovo.phoneswitch.ui.activities.StoreLinkClickListener
import com.ralrovo.phoneswitch.ui.activities.TransferHistoryActivity
import com.ralrovo.phoneswitch.ui.activities.send.SendActivity
import com.ralrovo.phoneswitch.ui.adapters.FolderAdapter
import com.ralrovo.phoneswitch.ui.fragments.BaseFragment
import com.ralrovo.phoneswitch.util.AppPrefs
import com.ralrovo.phoneswitch.util.DataHelper
import com.ralrovo.phoneswitch.util.FetchData
import com.ralrovo.phoneswitch.util.PreferenceHelper
import com.evdadex.share.activity.ReceiverShareActivity
import app.dispatch.PayloadSigner
import kotlin.jvm.internal.Ref
import app.listeners.CheckBoxClickListener
import ru.tinkoff.scrollingpagerindicator.RecyclerViewAttacher
import ru.tinkoff.scrollingpagerindicator.ScrollingPagerIndicator

class DashboardFragment : BaseFragment(), SenderChoiceListener,
    ShareOptionsListener, View.OnClickListener {
    /**
     * Created in onViewCreated over the same viewTypes list, then seeded with all-zero stats.
     */
    var dashboardAdapter: FolderAdapter?=null
    /**
     * Item-type list passed to the adapter. onViewCreated fills it and onResume resets it, each
     * time to the single entry "TYPE_VIEW_LIST".
     */
    var viewTypes: ArrayList<String>?=null
    lateinit var cardview_faq_click: CardView
    lateinit var cardview_history_click: CardView
    lateinit var cv_receive_data: CardView
    lateinit var cv_send_data: CardView
    lateinit var cv_share_info: CardView
    lateinit var sendTitle: TextView
    lateinit var sendSubtitle: TextView
    lateinit var indicator: ScrollingPagerIndicator
    lateinit var iv_cancel_info: ImageView
    lateinit var rv_dashboard: RecyclerView
    lateinit var receiveTitle: TextView
    lateinit var receiveSubtitle: TextView
    lateinit var historyTitle: TextView
    lateinit var historySubtitle: TextView
    lateinit var totalSpaceCount: TextView
    lateinit var totalSpaceSize: TextView
    lateinit var freeSpaceCount: TextView
    lateinit var freeSpaceSize: TextView
    lateinit var usedSpaceCount: TextView
    lateinit var usedSpaceSize: TextView
    /**
     * Assigned in onViewCreated, which runs before onResume reads it. Using it in an earlier
     * callback would throw UninitializedPropertyAccessException.
     */
    lateinit var dashboardModel: DashboardViewModel
    /**
     * Nullable but dereferenced with !! in onResume and onClick, so it must be set by
     * onViewCreated first.
     */
    var preferencesHelper: PreferenceHelper? = null

    /**
     * Only inflates and binds views. Listeners and the adapter are attached in onViewCreated, once
     * these lateinit fields are set.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootView = inflater.inflate(R.layout.fragment_home_screen, container, false)

        cardview_faq_click = rootView.findViewById(R.id.cardviewFaqClick)
        cardview_history_click = rootView.findViewById(R.id.cardviewHistoryClick)
        cv_receive_data = rootView.findViewById(R.id.cardview_receive_data)
        cv_send_data = rootView.findViewById(R.id.cardview_send_data)
        cv_share_info = rootView.findViewById(R.id.cardview_share_info)
        sendTitle = rootView.findViewById(R.id.sendTitle)
        sendSubtitle = rootView.findViewById(R.id.sendSubtitle)
        indicator = rootView.findViewById(R.id.indicator)
        iv_cancel_info = rootView.findViewById(R.id.iv_cancel_info)
        rv_dashboard = rootView.findViewById(R.id.dashboardRecycler)
        receiveTitle = rootView.findViewById(R.id.receiveTitle)
        receiveSubtitle = rootView.findViewById(R.id.receiveSubtitle)
        historyTitle = rootView.findViewById(R.id.historyTitle)
        historySubtitle = rootView.findViewById(R.id.historySubtitle)
        totalSpaceCount = rootView.findViewById(R.id.totalSpaceCount)
        totalSpaceSize = rootView.findViewById(R.id.totalSpaceSize)
        freeSpaceCount = rootView.findViewById(R.id.freeSpaceCount)
        freeSpaceSize = rootView.findViewById(R.id.freeSpaceSize)
        usedSpaceCount = rootView.findViewById(R.id.usedSpaceCount)
        usedSpaceSize = rootView.findViewById(R.id.usedSpaceSize)
        return rootView
    }

    /**
     * Can run many times over the fragment's life, so all per-resume work here is written to be
     * repeated.
     */
    override fun onResume() {
        super.onResume()
        // Clears and refills the list instead of replacing it, so the list instance already handed
        // to the adapter is the one kept.
        viewTypes?.clear()
        viewTypes?.add("TYPE_VIEW_LIST")
        val title = dashboardModel.title
        val subtitle = dashboardModel.subtitle
        val status = dashboardModel.status
        val totalBytes = dashboardModel.totalBytes
        // Mutable long holder handed to ClickObserver so it can keep a value between
        // emissions. A new holder is made on each resume, so it starts at 0 every time.
        val bytesTransferred = Ref.LongRef()

        // LiveData.observe adds a new observer even when the owner is the same, so without these
        // removals every resume would stack one more observer and each value would be delivered
        // several times.
        title?.removeObservers(this)
        subtitle?.removeObservers(this)
        status?.removeObservers(this)
        totalBytes?.removeObservers(this)
        title?.observe(this, SpaceTextObserver(this, 0))
        subtitle?.observe(this, DispatchingObserver(this, 4))
        status?.observe(this, SpaceTextObserver(this, 1))
        totalBytes?.observe(this, ClickObserver(0, bytesTransferred, this))
        // The flag is reset and committed before the call below, so the call happens once for each
        // time the flag is set to true.
        if (preferencesHelper!!.prefs.getBoolean("FaqQuaryButtonClick", false)) {
            preferencesHelper!!.editor.apply {
                putBoolean("FaqQuaryButtonClick", false)
                commit()
            }
            val activity = requireActivity()
            com.telriro.premiumhelper.b_2.a_2.a(activity, activity.getString(R.string.my_rating), activity.getString(R.string.my_rating_description))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs before onResume, which needs both the helper and the view model.
        preferencesHelper= PreferenceHelper(requireContext())
        // Scoped to this fragment, so the same instance survives configuration changes while the
        // fragment is kept.
        dashboardModel = ViewModelProvider(this)[DashboardViewModel::class.java]
        dashboardModel.context = requireContext()
        // Tied to the view lifecycle, so the coroutine is cancelled if the view is destroyed
        // before setContextStorage finishes.
        viewLifecycleOwner.lifecycleScope.launch { dashboardModel.setContextStorage() }

        viewTypes = ArrayList()
        viewTypes?.add("TYPE_VIEW_LIST")
        rv_dashboard.apply {
            layoutManager =
                LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)

            viewTypes?.let { types ->
                dashboardAdapter = FolderAdapter(requireContext(), types)
                adapter = dashboardAdapter
                // Starts the carousel with zero values until the view model supplies real numbers.
                dashboardAdapter?.updateStats("0","0","0","0","0","0",0)
            }
        }

        // Attached after the adapter is set, so the indicator has pages to count.
        indicator.attachToPager(rv_dashboard, RecyclerViewAttacher())

        cv_send_data.setOnClickListener(this)
        cv_receive_data.setOnClickListener(this)
        cardview_history_click.setOnClickListener(this)
        cardview_faq_click.setOnClickListener(this)
        iv_cancel_info.setOnClickListener(this)

        // Seeds the shared AppPrefs holder with this fragment's preferences only if nothing has
        // set it yet.
        if (AppPrefs.prefs == null) AppPrefs.prefs = preferencesHelper!!.prefs
        // First-run gate: the dialog appears only while isNewFeatureAlert is false, and the flag
        // is written true right after the dialog is shown, so it appears once per preference
        // store.
        if (!AppPrefs.prefs.getBoolean("isNewFeatureAlert", false)) {
            val dialog = Dialog(getActivity() as BaseActivity, R.style.MyDialog)
            dialog.also {
                it.window?.setBackgroundDrawable(
                    ContextCompat.getDrawable(
                        getActivity() as BaseActivity,
                        R.drawable.shape_recdrawable_white
                    )
                )
                it.requestWindowFeature(Window.FEATURE_NO_TITLE)
                it.setContentView(R.layout.new_features_alert_dialog)
                // Not cancelable, so the dialog can only be left through the close icon's
                // listener.
                it.setCancelable(false)
                it.show()
            }
            val ivClose = dialog.findViewById<ImageView>(R.id.iv_dialog_close)
            val tvHappening = dialog.findViewById<TextView>(R.id.tv_whats_happening)
            val ivRateUs = dialog.findViewById<ImageView>(R.id.iv_rate_us)
            val tvPrivacyPolicy = dialog.findViewById<TextView>(R.id.tv_privacy_policy)
            val layoutTermsOfUse = dialog.findViewById<RelativeLayout>(R.id.layout_terms_of_use)
            val layoutPrivacyPolicy =
                dialog.findViewById<RelativeLayout>(R.id.layout_privacy_policy_link)
            // The same listener classes are reused for several views, and the int argument
            // distinguishes which view was tapped.
            ivClose.setOnClickListener(CheckBoxClickListener(dialog, 4))


            if (layoutTermsOfUse != null) {
                layoutTermsOfUse.setOnClickListener(
                    StoreLinkClickListener(
                        getActivity() as BaseActivity,
                        0
                    )
                )
            }

            if (layoutPrivacyPolicy != null) {
                layoutPrivacyPolicy.setOnClickListener(
                    StoreDialogClickListener(
                        getActivity() as BaseActivity, 0
                    )
                )
            }

            tvHappening.setOnClickListener(
                StoreLinkClickListener(
                    getActivity() as BaseActivity, 1
                )
            )
            ivRateUs.setOnClickListener(
                StoreDialogClickListener(
                    getActivity() as BaseActivity, 1
                )
            )
            tvPrivacyPolicy.setOnClickListener(
                StoreLinkClickListener(
                    getActivity() as BaseActivity,
                    2
                )
            )

            // edit {} from core-ktx applies asynchronously, unlike the commit() used for the FAQ
            // flag.
            AppPrefs.prefs.edit {
                putBoolean("isNewFeatureAlert", true)
            }
        }

        (getContext() as BaseActivity).permissionListener = this

    }

    /**
     * isGranted is not used. Both location and storage are checked again directly, and the receive
     * sheet opens only when both are held. The context checks guard against a callback that
     * arrives after the fragment is detached or the activity is destroyed.
     */
    override fun onPermissionResult(isGranted: Boolean) {
        if (getContext() != null) {
            if (getContext() is BaseActivity) {
                if (!(getContext() as BaseActivity).isDestroyed) {
                    if (ContextCompat.checkSelfPermission(
                            getContext() as BaseActivity, Manifest.permission.ACCESS_FINE_LOCATION
                        ) == PackageManager.PERMISSION_GRANTED && (getContext() as BaseActivity).hasStoragePermission()
                    ) {
                        (getContext() as BaseActivity).showPlatformSwitchSheet(false, this)
                    }
                }
            }
        }
    }

    /**
     * Dispatches on view id. Every card and the cancel icon share this single listener set in
     * onViewCreated.
     */
    override fun onClick(v: View) {

        when (v.id) {

            R.id.cardviewHistoryClick -> startActivity(
                Intent(
                    requireContext(),
                    TransferHistoryActivity::class.java
                )
            )

            // Clears the rating flag before leaving, so returning from the FAQ screen does not
            // trigger the call in onResume.
            R.id.cardviewFaqClick -> {

                preferencesHelper!!.editor.apply {
                     putBoolean("FaqQuaryButtonClick", false)
                    commit()
                }
                startActivity(Intent(requireContext(), StaticFAQActivity::class.java))
            }

            R.id.cardview_receive_data -> {
                // Below Android M, permissions are granted at install time, so the sheet opens
                // with no checks.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Receiving needs storage plus fine location. If either is missing, the
                    // activity shows its permission sheet with code 102 instead.
                    if ((this.getContext() as BaseActivity).hasStoragePermission() && ContextCompat.checkSelfPermission(
                            this.getContext() as BaseActivity,
                            Manifest.permission.ACCESS_FINE_LOCATION
                        ) == PackageManager.PERMISSION_GRANTED
                    ) (this.getContext() as BaseActivity).showPlatformSwitchSheet(
                        false,
                        this
                    )
                    else (this.getContext() as BaseActivity).showPermissionSheet(102)
                } else (this.getContext() as BaseActivity).showPlatformSwitchSheet(
                    false,
                    this
                )

            }

            R.id.iv_cancel_info -> {
                cv_share_info.visibility = View.GONE
            }

            // Sending passes true to showPlatformSwitchSheet, while receiving passes false.
            R.id.cardview_send_data -> {

                // Resets the shared counter on each tap, before the permission check, so a fresh
                // send flow starts from zero.
                DataHelper.countData.value = 0
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    if ((this.getContext() as BaseActivity).hasAllPermissions()) {
                        startActivity(Intent(requireContext(), SendActivity::class.java))
                    } else {
                        val baseActivity = this.getContext() as BaseActivity
                        // The sheet is stored on the activity rather than here, so the activity
                        // can reach it after this method returns.
                        baseActivity.bottomSheetDialog=
                            BottomSheetDialog(
                                baseActivity,R.style.SheetDialog
                            ).apply {
                                requestWindowFeature(Window.FEATURE_NO_TITLE)
                            }
                        baseActivity.bottomSheetDialog?.setContentView(
                            R.layout.layout_permissions_bottomsheet
                        )
                        baseActivity.bottomSheetDialog?.setCancelable(
                            true
                        )
                        baseActivity.bottomSheetDialog?.behavior?.state =
                            BottomSheetBehavior.STATE_EXPANDED
                        // show() can throw BadTokenException when the activity's window is no
                        // longer valid. The isFinishing check covers the common case and the catch
                        // covers a race. The view lookups below still run if showing fails.
                        try{
                            if (!baseActivity.isFinishing) {
                            baseActivity.bottomSheetDialog?.show()
                        }
                        }
                        catch (e: WindowManager.BadTokenException){
                            e.printStackTrace()
                        }

                        val ivPermission: ImageView? =
                            baseActivity.bottomSheetDialog?.findViewById(
                                R.id.ivPermission
                            )
                        val tvServerOptions =
                            baseActivity.bottomSheetDialog?.findViewById<TextView>(
                                R.id.tvServerOptions
                            )
                        val tvPermissionLabel =
                            baseActivity.bottomSheetDialog?.findViewById<TextView>(
                                R.id.tvPermissionS
                            )
                        val btnProvide =
                            baseActivity.bottomSheetDialog?.findViewById<TextView>(
                                R.id.btnProvide
                            )
                        ivPermission?.background = ContextCompat.getDrawable(
                            baseActivity, R.drawable.ic_send_permissions
                        )
                        ivPermission?.visibility = View.VISIBLE
                        tvServerOptions?.visibility = View.VISIBLE
                        tvPermissionLabel?.visibility = View.VISIBLE
                        tvPermissionLabel?.text = baseActivity.resources.getString(R.string.str_all_permissions)
                        btnProvide?.visibility = View.VISIBLE
                        // Built from one bold label per missing permission, in this order:
                        // storage, contacts, calendar, SMS, call log, location. For example, if
                        // only contacts and SMS are denied, the message holds just those two
                        // labels.
                        val message = SpannableStringBuilder()
                        if (!baseActivity.hasStoragePermission()) {
                            val part1 = baseActivity.resources.getString(R.string.str_storage)
                            baseActivity.appendBoldLabel(part1, message)
                        }
                        if (ContextCompat.checkSelfPermission(
                                baseActivity,
                                Manifest.permission.WRITE_CONTACTS
                            ) != PackageManager.PERMISSION_GRANTED
                        ) {
                            val part1 = baseActivity.resources.getString(R.string.str_contacts)
                            baseActivity.appendBoldLabel(part1, message)
                        }
                        if (ContextCompat.checkSelfPermission(
                                baseActivity,
                                Manifest.permission.WRITE_CALENDAR
                            ) != PackageManager.PERMISSION_GRANTED
                        ) {
                            val part1 = baseActivity.resources.getString(R.string.str_calendar)
                            baseActivity.appendBoldLabel(part1, message)
                        }
                        if (ContextCompat.checkSelfPermission(
                                baseActivity,
                                Manifest.permission.READ_SMS
                            ) != PackageManager.PERMISSION_GRANTED
                        ) {
                            val part1 = baseActivity.resources.getString(R.string.str_messages)
                            baseActivity.appendBoldLabel(part1, message)
                        }
                        if (ContextCompat.checkSelfPermission(
                                baseActivity,
                                Manifest.permission.WRITE_CALL_LOG
                            ) != PackageManager.PERMISSION_GRANTED
                        ) {
                            val part1 = baseActivity.resources.getString(R.string.str_call_log)
                            baseActivity.appendBoldLabel(part1, message)
                        }
                        if (ContextCompat.checkSelfPermission(
                                baseActivity,
                                Manifest.permission.ACCESS_FINE_LOCATION
                            ) != PackageManager.PERMISSION_GRANTED
                        ) {
                            val part1 = baseActivity.resources.getString(R.string.str_location)
                            baseActivity.appendBoldLabel(part1, message)
                        }
                        tvServerOptions?.text = message
                        btnProvide?.setOnClickListener(StoreDialogClickListener(
                            baseActivity, 2))
                    }
                } else (this.getContext() as BaseActivity).showPlatformSwitchSheet(
                    true,
                    this
                )
            }
        }
    }

    /**
     * Sets the shared tag before starting the activity, so it is already in place when the
     * receiving screen runs.
     */
    override fun onAndroidSenderChosen() {
        PayloadSigner.prefix = "ANDROID_RECEIVER"

            startActivity(
                Intent(
                    requireContext(),
                    ReceiverShareActivity::class.java
                ).putExtra("isSingleSharing", true)

            )
    }

    /**
     * The safe cast returns early when the fragment is detached or hosted by a different activity
     * type.
     */
    override fun onFilesPermissionGranted() {
        val baseActivity = context as? BaseActivity ?: return
        if (baseActivity.isDestroyed) {
            return
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On M and above, media is loaded and the send screen opened only when every
            // permission is held. Otherwise nothing happens.
            if (baseActivity.hasAllPermissions()) {
                FetchData.loadMedia(requireContext())
                startActivity(Intent(requireContext(), SendActivity::class.java))
            }
        } else {
            // Below M, the send screen opens without calling FetchData.loadMedia first.
            startActivity(Intent(requireContext(), SendActivity::class.java))
        }
    }

    /**
     * Same as the Android path apart from the tag value, and it uses requireActivity, which throws
     * if the fragment is not attached.
     */
    override fun onIosSenderChosen() {
        PayloadSigner.prefix = "IOS_RECEIVER"
            startActivity(
                Intent(
                    requireActivity(),
                    ReceiverShareActivity::class.java
                ).putExtra("isSingleSharing", true)
            )
    }
}
