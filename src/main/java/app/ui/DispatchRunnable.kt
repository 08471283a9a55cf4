package app.ui

import android.os.Trace
import android.util.Log
import android.view.View
import android.view.animation.AnimationUtils
import androidx.activity.ComponentActivity
import androidx.activity.u_2
import androidx.appcompat.widget.Toolbar
import androidx.appcompat.widget.f0_2
import androidx.core.widget.ContentLoadingProgressBar
import androidx.emoji2.text.m_2
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.z_2
import androidx.work.CoroutineWorker
import app.dispatch.TransferManager
import com.airbnb.lottie.D_2
import com.airbnb.lottie.LottieDrawable
import com.google.android.material.carousel.CarouselLayoutManager
import com.ralrovo.phoneswitch.R
import com.ralrovo.phoneswitch.singlesharing.ui.activities.MainActivity
import com.ralrovo.phoneswitch.singlesharing.ui.activities.MainActivityAnimationListener
import com.ralrovo.phoneswitch.ui.activities.send.SendActivity
import com.vungle.ads.AnalyticsClient
import com.vungle.ads.BaseAd
import com.vungle.ads.internal.VungleInitializer
import com.vungle.ads.internal.executor.VungleThreadPoolExecutor
import com.vungle.ads.internal.session.UnclosedAdDetector
import com.telriro.premiumhelper.ui.settings.delete_account.PhDeleteAccountActivity
import graphics.FontFiles
import graphics.TypefaceFactory

/**
 * Runs one of several deferred actions on [target]; [kind] selects the action.
 */
public class DispatchRunnable(
    public val target: Any,
    public val kind: Int
) : Runnable {
    /**
     * Each kind casts target to one fixed type, so a target of another type throws
     * ClassCastException; any kind above 28 goes to the else branch.
     */
    override fun run() {
        when (kind) {
            0 -> (target as com.yandex.div.internal.widget.tabs.m_2).requestLayout()
            1 -> (target as TransferManager).transferFinished.k(true)
            2 -> (target as PhDeleteAccountActivity).finish()
            3 -> ComponentActivity.t(target as ComponentActivity)
            4 -> {
                val e = target as ComponentActivity.e
                // The pending runnable runs at most once per assignment, because it is cleared
                // right after; a repeated dispatch then finds null and does nothing.
                e.d?.run()
                e.d = null
            }
            5 -> androidx.activity.l_2.a(target as androidx.activity.l_2)
            6 -> {
                val u = target as u_2
                // The flag is cleared under the lock before the checks, so it is reset even when
                // the early return skips the callback.
                synchronized(u.c) {
                    u.e = false
                    // This return leaves run() entirely and releases the lock on the way out.
                    if (u.d != 0 || u.f) return
                    u.b.invoke()
                    u.a()
                }
            }
            7 -> (target as Toolbar).invalidateMenu()
            8 -> (target as f0_2).c(false)
            9 -> {
                val progressBar = target as ContentLoadingProgressBar
                System.currentTimeMillis()
                progressBar.visibility = View.VISIBLE
            }
            10 -> loadEmojiTypeface()
            11 -> {
                val ref = target as z_2
                val count = ref.d
                val registry = ref.h
                // When both counters are zero, one call sends ON_PAUSE and then ON_STOP, in that
                // order, because the pause branch sets e before the stop check reads it.
                if (count == 0) {
                    ref.e = true
                    registry.f(Lifecycle.Event.ON_PAUSE)
                }
                if (ref.c == 0 && ref.e) {
                    registry.f(Lifecycle.Event.ON_STOP)
                    ref.f = true
                }
            }
            12 -> CoroutineWorker.b(target as CoroutineWorker)
            13 -> {
                val drawable = target as LottieDrawable
                val callback = drawable.getCallback()
                // A drawable with no callback is not attached to anything, so there is nothing to
                // invalidate.
                if (callback != null) {
                    callback.invalidateDrawable(drawable)
                }
            }
            14 -> (target as D_2).d()
            15 -> com.applovin.exoplayer2.a.a_2.x(target as com.applovin.exoplayer2.a.a_2)
            16 -> com.applovin.exoplayer2.m.a.i_2.a(target as com.applovin.exoplayer2.m.a.i_2)
            17 -> com.applovin.exoplayer2.ui.d_2.b(target as com.applovin.exoplayer2.ui.d_2)
            18 -> com.applovin.exoplayer2.ui.f_2.u(target as com.applovin.exoplayer2.ui.f_2)
            19 -> CarouselLayoutManager.o(target as CarouselLayoutManager)
            20 -> (target as com.google.android.material.motion.MaterialBackOrchestrator)
                .startListeningForBackCallbacksWithPriorityOverlay()
            21 -> {
                val handler = target as com.journeyapps.barcodescanner.h_2
                Log.d("h", "Finishing due to inactivity")
                handler.c()
            }
            22 -> {
                val activity = target as MainActivity
                activity.notificationAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_in_right)
                // Assigned on the line above, so it is non-null here.
                activity.notificationAnimation!!.setAnimationListener(MainActivityAnimationListener())
                activity.noti_alart_view.startAnimation(activity.notificationAnimation)
            }
            23 -> {
                // Stops the timer once the shown data size no longer changes.
                val listener = target as SendActivity
                if (listener.lastDataSize == listener.txt_trasnfer_data_size.text) {
                    listener.isSizeUnchanged = true
                    listener.timer?.cancel()
                }
            }
            24 -> com.monetization.ads.mediation.banner.e.b(target as com.monetization.ads.mediation.banner.d_2)
            25 -> AnalyticsClient.b(target as VungleThreadPoolExecutor)
            26 -> BaseAd.b(target as BaseAd)
            27 -> VungleInitializer.d(target as VungleInitializer)
            28 -> com.vungle.ads.internal.omsdk.a_2.a(target as com.vungle.ads.internal.omsdk.a_2)
            else -> UnclosedAdDetector.b(target as UnclosedAdDetector)
        }
    }

    /**
     * Every outcome after the early return ends in loader.b(): a successful build goes to h.b, and
     * any Throwable goes to h.a.
     */
    private fun loadEmojiTypeface() {
        val loader = target as m_2.b_2
        synchronized(loader.d) {
            // Loading is skipped entirely, including the final loader.b(), when h is null at
            // start.
            if (loader.h == null) {
                return
            }
        }
        try {
            val fontInfo = loader.d()
            val resultCode = fontInfo.resultCode
            if (resultCode == 2) {
                synchronized(loader.d) {}
            }
            // Any non-zero result code becomes an exception, so it reaches h.a through the catch
            // below.
            if (resultCode != 0) {
                throw RuntimeException("fetchFonts result is not OK. ($resultCode)")
            }
            // The nested finally blocks close the two trace sections in reverse order, even when
            // typeface or repo creation throws.
            val metadataRepo = try {
                Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface")
                val typeface = TypefaceFactory.instance.createFromFonts(loader.a, arrayOf(fontInfo), 0)
                val buffer = FontFiles.mapFile(loader.a, fontInfo.uri)
                // A null buffer or typeface is turned into an exception so it takes the same
                // failure path as a fetch error.
                if (buffer == null || typeface == null) {
                    throw RuntimeException("Unable to open file.")
                }
                try {
                    Trace.beginSection("EmojiCompat.MetadataRepo.create")
                    androidx.emoji2.text.n_2(typeface, androidx.emoji2.text.j_2.b(buffer))
                } finally {
                    Trace.endSection()
                }
            } finally {
                Trace.endSection()
            }
            // h is read again under the lock and skipped if it is null by now, so the result goes
            // nowhere.
            synchronized(loader.d) {
                loader.h?.b(metadataRepo)
            }
            loader.b()
        } catch (throwable: Throwable) {
            synchronized(loader.d) {
                loader.h?.a(throwable)
            }
            loader.b()
        }
    }
}
