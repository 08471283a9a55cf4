package app.dispatch

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.activity.ComponentActivity
import androidx.activity.k_2
import androidx.appcompat.widget.Toolbar
import androidx.appcompat.widget.f0_2
import androidx.core.widget.ContentLoadingProgressBar
import androidx.profileinstaller.e
import androidx.work.i_2
import androidx.work.impl.r_2
import androidx.work.impl.utils.futures.AbstractFuture
import androidx.work.impl.workers.ConstraintTrackingWorker
import androidx.work.multiprocess.RemoteCoroutineWorker
import com.airbnb.lottie.LottieDrawable
import com.applovin.exoplayer2.ui.f_2
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkInitializer
import com.google.firebase.installations.FirebaseInstallations
import com.journeyapps.barcodescanner.d_2
import com.journeyapps.barcodescanner.h_2
import com.ralrovo.phoneswitch.singlesharing.ui.activities.MainActivity
import com.evdadex.share.R
import com.evdadex.share.activity.PlayerActivity
import com.evdadex.share.services.IPDetectService
import com.evdadex.share.util.AppUtils
import com.vungle.ads.internal.VungleInitializer
import com.vungle.ads.internal.load.BaseAdLoader
import com.yandex.div.core.view2.DivVisibilityActionTracker
import com.yandex.div.core.view2.animations.c_2
import com.telriro.premiumhelper.ui.splash.PHSplashActivity
import app.functions.Callback
import app.io.StreamUtils
import app.listeners.DeleteConfirmListener
import app.listeners.DismissClickListener
import app.tasks.ScheduledTask
import app.ui.DispatchRunnable
import app.util.StringUtils
import app.work.WorkerLog
import java.io.InputStream
import java.net.SocketException
import java.util.concurrent.CountDownLatch

/**
 * Runs one of several actions chosen by type. Target must be the class that branch casts to, or a
 * ClassCastException is thrown. Any type above 24 treats target as a ScheduledTask.Trigger.
 */
class SwitchRunnable(
    val target: Any,
    val type: Int
) : Runnable {

    override fun run() {
        when (type) {
            0 -> {
                val tm = target as TransferManager
                tm.transferFinished.update(tm.sendingComplete)
            }
            1 -> {
                val service = target as IPDetectService
                val ip = try { AppUtils.getHotspotIp(service) } catch (e: SocketException) { e.printStackTrace(); null }
                // With no hotspot address, the result is sent at once with no scan, the same call
                // the scan path ends with.
                if (ip == null) IPDetectService.sendScanResult(service, null) else {
                    logMsg("Hello Error in getAllConnectedDeviceIp $ip")
                    val subNet = ip.substring(0, ip.lastIndexOf("."))
                    logMsg("Hello Error in getAllConnectedDeviceIp subnet $subNet")
                    val countStart = CountDownLatch(1)
                    // The count must equal the number of threads started below. If it were higher,
                    // await() would never return; if lower, it would return before the scan ends.
                    val countFin = CountDownLatch(52)
                    val startTime = System.currentTimeMillis()
                    // 52 threads, each probing a block of 5 host addresses of the subnet
                    for (i in 0..51) {
                        // Block i covers from max(5i, 1) to min(5i+5, 256). Block 0 is 1..5
                        // because host 0 is skipped, and block 51 is 255..256, so the 52 blocks
                        // reach 256 with no gaps.
                        val from = Math.max(i * 5, 1)
                        val to = Math.min((i + 1) * 5, 256)
                        IPDetectService.IpScanThread(service, ip, subNet, from, to, countStart, countFin).start()
                    }
                    logMsg("Hello Error in updateDeviceIpScan time : ${System.currentTimeMillis() - startTime}")
                    // The start latch is released only after all 52 threads exist, so none of them
                    // is held back by thread creation. The time logged above measures only that
                    // start-up.
                    countStart.countDown()
                    // If the wait is interrupted, the result is still sent below, even though some
                    // blocks may still be running.
                    try { countFin.await() } catch (e: InterruptedException) { e.printStackTrace() }
                    logMsg("Hello Error in updateDeviceIpScan finish time : ${System.currentTimeMillis() - startTime}")
                    IPDetectService.sendScanResult(service, null)
                }
            }
            2 -> {
                val activity = target as ComponentActivity
                // calls the activity's super.onBackPressed() through the library's accessor
                try { ComponentActivity.`access$onBackPressed$s1027565324`(activity) } catch (e: IllegalStateException) {
                    // Only these two exact messages are swallowed. Any other IllegalStateException
                    // or NullPointerException is rethrown.
                    if (e.message != "Can not perform this action after onSaveInstanceState") throw e
                } catch (e: NullPointerException) {
                    if (e.message != "Attempt to invoke virtual method 'android.os.Handler android.app.FragmentHostCallback.getHandler()' on a null object reference") throw e
                }
            }
            3 -> (target as Toolbar).collapseActionView()
            4 -> (target as f0_2).a()
            5 -> { (target as ContentLoadingProgressBar).visibility = View.GONE }
            6 -> { val executor = androidx.privacysandbox.ads.adservices.adid.b_2(); val callback = e.a; e.b(target as Context, executor, callback, false) }
            7 -> { val worker = target as RemoteCoroutineWorker; if (worker.h.c is AbstractFuture.b_2) { worker.g.a(null) } }
            8 -> { StreamUtils.consume(target as InputStream) }
            // The Handler and its runnable are created on the main looper the first time and then
            // reused. The layer update runs while the semaphore is held.
            9 -> { val drawable = target as LottieDrawable; val semaphore = drawable.P; val layer = drawable.r; if (layer != null) { try { semaphore.acquire(); layer.s(drawable.d.e()); if (LottieDrawable.U && drawable.N) { if (drawable.Q == null) { drawable.Q = Handler(Looper.getMainLooper()); drawable.R = DispatchRunnable(drawable, 13) }; drawable.Q!!.post(drawable.R) } } catch (ignored: InterruptedException) {} finally { semaphore.release() } } }
            10 -> (target as f_2).b()
            11 -> { WorkInitializer.b(target as WorkInitializer) }
            12 -> { FirebaseInstallations.d(target as FirebaseInstallations) }
            13 -> { d_2.a((target as d_2.c).`this$0`) }
            // The cancelled result carries TIMEOUT=true and is set before a() runs.
            14 -> { val manager = target as h_2; val intent = Intent("com.google.zxing.client.android.SCAN"); intent.putExtra("TIMEOUT", true); manager.a.setResult(Activity.RESULT_CANCELED, intent); manager.a() }
            // importPending must be non-null here, or !! throws. Clearing isReceiverRegistered
            // shows the banner only once until it is set again. The follow-up runs 5000 ms later
            // on this thread's looper.
            15 -> { val activity = target as MainActivity; val importPending = activity.prefs?.prefs?.getBoolean("import_pending", false); println("MainActivity.onResume sjfashkdhfa $importPending"); if (importPending!! && activity.isReceiverRegistered) { activity.isReceiverRegistered = false; activity.noti_alart_view.visibility = View.VISIBLE; Handler().postDelayed(DispatchRunnable(activity, 22), 5000L) } else { activity.noti_alart_view.visibility = View.GONE } }
            16 -> {
                val activity = target as PlayerActivity
                // currentIndex must be a valid index into mediaFiles.
                val file = activity.mediaFiles[activity.currentIndex]
                AlertDialog.Builder(activity).apply {
                    setTitle(R.string.delete_video_title)
                    setMessage("...\\${file.name}")
                    setPositiveButton(R.string.delete_txt, DeleteConfirmListener(activity, file, 2))
                    setNegativeButton(R.string.cancel, DismissClickListener(1))
                    show()
                }
            }
            17 -> { VungleInitializer.b(target as VungleInitializer) }
            18 -> { BaseAdLoader.a(target as BaseAdLoader) }
            19 -> { val tracker = target as DivVisibilityActionTracker; tracker.f; tracker.b.b; tracker.k = false }
            // Clearing d after the call means a() runs once per time d is set.
            20 -> { val controller = target as c_2; if (controller.d) { controller.a(controller.a, true) }; controller.d = false }
            21 -> { val activity = target as PHSplashActivity; activity.D() }
            22 -> { androidx.work.impl.background.systemalarm.c_2.c(target as androidx.work.impl.background.systemalarm.c_2) }
            23 -> { val callback = target as Callback; callback.invoke() }
            24 -> {
                val worker = target as ConstraintTrackingWorker
                // Does nothing if worker.f.c is already an AbstractFuture.b_2.
                if (worker.f.c !is AbstractFuture.b_2) {
                    val className = worker.inputData.b("androidx.work.impl.workers.ConstraintTrackingWorker.ARGUMENT_CLASS_NAME")
                    val logger = androidx.work.j_2.e()
                    if (className.isNullOrEmpty()) {
                        logger.c(WorkerLog.TAG, "No worker to delegate to.")
                        worker.f.i(i_2.a_2.a_3())
                    } else {
                        worker.g = worker.workerFactory.a(worker.applicationContext, className, worker.c)
                        if (worker.g == null) {
                            logger.a(WorkerLog.TAG, "No worker to delegate to.")
                            worker.f.i(i_2.a_2.a_3())
                        } else {
                            val workManager = r_2.c(worker.applicationContext)
                            val workSpecDao = workManager.c.v()
                            val id = worker.id.toString()
                            val workSpec = workSpecDao.g(id)
                            if (workSpec == null) {
                                worker.f.i(i_2.a_2.a_3())
                            } else {
                                val tracker = com.yandex.div.core.timer.b_2(workManager.k, worker)
                                tracker.g(com.yandex.div.storage.templates.a_2.J(workSpec))
                                if (tracker.c(id)) {
                                    logger.a(WorkerLog.TAG, "Constraints met for delegate $className")
                                    try {
                                        val delegate = worker.g
                                        val inner = delegate!!.startWork()
                                        // The delegate's result is handled on backgroundExecutor,
                                        // not on this thread.
                                        inner.addListener(k_2(12, worker, inner), worker.backgroundExecutor)
                                    } catch (t: Throwable) {
                                        logger.b(WorkerLog.TAG, StringUtils.concat("Delegated worker ", className, " threw exception in startWork."), t)
                                        // worker.e is read under worker.d, so it matches writers
                                        // that use that lock. The log calls b_2() a retry, and
                                        // a_3() is used otherwise.
                                        synchronized(worker.d) {
                                            if (worker.e) { logger.a(WorkerLog.TAG, "Constraints were unmet, Retrying."); worker.f.i(i_2.a_2.b_2()) }
                                            else { worker.f.i(i_2.a_2.a_3()) }
                                        }
                                    }
                                } else {
                                    logger.a(WorkerLog.TAG, "Constraints not met for delegate $className. Requesting retry.")
                                    // Constraints unmet before starting also ends in b_2(), the
                                    // same as the unmet-constraints case after a failure.
                                    worker.f.i(i_2.a_2.b_2())
                                }
                            }
                        }
                    }
                }
            }
            else -> { val trigger = target as ScheduledTask.Trigger; trigger.outer.pending = false; trigger.outer.execute() }
        }
    }
}
