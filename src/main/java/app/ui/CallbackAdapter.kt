/*
 * Serves as one adapter for many single-method callback interfaces. Each override casts target to
 * the type that interface needs and forwards to a static helper or object. Where several callers
 * share an interface, kind selects the branch (8, 9, 2, 14, 5), and every other value falls to the
 * else branch. A kind paired with a target of the wrong type throws ClassCastException on the
 * first callback.
 */
package app.ui

import com.ralrovo.phoneswitch.R
import android.graphics.Canvas
import android.view.View
import android.widget.LinearLayout
import androidx.core.view.J_2
import androidx.core.view.a0_2
import androidx.core.view.t_2
import app.errors.ErrorListener
import app.functions.Action
import app.graphics.Insets
import app.reporting.ErrorCollector
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.android.material.canvas.CanvasCompat
import com.google.android.material.carousel.MaskableFrameLayout
import com.google.android.material.navigation.NavigationView
import com.google.firebase.crashlytics.internal.CrashlyticsNativeComponentDeferredProxy
import com.google.firebase.crashlytics.internal.common.SessionReportingCoordinator
import com.google.firebase.crashlytics.internal.common.Utils
import com.google.firebase.inject.Deferred
import com.google.firebase.inject.Provider
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.internal.ConstructorConstructor
import com.google.gson.internal.ObjectConstructor
import com.vungle.ads.NativeAd
import com.vungle.ads.VungleBannerView
import com.yandex.mobile.ads.impl.oj
import com.yandex.mobile.ads.impl.sg1
import com.telriro.permissions.MultiplePermissionsRequester
import com.telriro.premiumhelper.PremiumHelper
import com.telriro.premiumhelper.util.PermissionsAnalytics
import java.lang.reflect.Type
import java.util.concurrent.CountDownLatch

class CallbackAdapter(val target : Any?, val kind : Int) :
    com.yandex.div.internal.widget.tabs.f_2.a_2,
    com.yandex.div.internal.widget.tabs.l_2.b_2,
    androidx.activity.result.a_2<Any?>,
    com.applovin.exoplayer2.c.i_2.a_2,
    SynchronizationGuard.CriticalSection<Any?>,
    CanvasCompat.CanvasOperation,
    Deferred.DeferredHandler<Any?>,
    Continuation<Any?, Any?>,
    ObjectConstructor<Any?>,
    sg1.b_2,
    oj.a_2,
    com.vungle.ads.internal.g_2.b_2,
    com.yandex.div.internal.widget.tabs.b_2.g_2,
    t_2,
    ErrorListener {
    /**
     * target must be a java.lang.reflect.Type.
     */
    override fun construct(): Any? {
        return ConstructorConstructor.m(target as Type)
    }

    override fun handle(provider: Provider<Any?>) {
        CrashlyticsNativeComponentDeferredProxy.b(
            target as CrashlyticsNativeComponentDeferredProxy,
            provider
        )
    }

    /**
     * kind 8 forwards a SessionReportingCoordinator, and kind 9 forwards a CountDownLatch. Any
     * other kind treats target as a Task for FirebaseRemoteConfig.d.
     */
    override fun then(task: Task<Any?>): Any? {
        return when (kind) {
            8 -> SessionReportingCoordinator.b(target as SessionReportingCoordinator, task)
            9 -> Utils.c(target as CountDownLatch, task)
            else -> FirebaseRemoteConfig.d(target as Task<*>, task)
        }
    }

    /**
     * Returns target itself uncopied, and throws if it is not a List.
     */
    override fun a(): List<*> {
        return target as List<*>
    }

    override fun onError(exception: Exception) {
        val collector = target as ErrorCollector
        // The exception is added to errors before the listener runs, so it stays recorded even if
        // the listener throws.
        collector.errors.add(exception)
        collector.listener.onError(exception)
    }

    override fun L(exception: Exception) {
        onError(exception)
    }

    override fun a(l: Long, l2: Long, l3: Long) {
        com.monetization.ads.exo.offline.e.a(target as com.monetization.ads.exo.offline.e, l, l2, l3)
    }

    override fun a(sg: sg1, i2: Int) {
        com.monetization.ads.exo.offline.c_2.b(target as com.monetization.ads.exo.offline.c_2, sg, i2)
    }

    override fun execute(): Any? {
        return Uploader.c(target as Uploader)
    }

    /**
     * With kind 2 the result is an Int, and the action runs only for the exact code 1347566; every
     * other code is ignored. Any other kind expects a permission-to-granted map.
     */
    override fun onActivityResult(result: Any?) {
        when (kind) {
            2 -> {
                val resultCode = result as Int
                val doOnDelete = target as Action
                if (resultCode == 1347566) {
                    doOnDelete.invoke()
                }
            }
            else -> {
                val map = result as Map<String, Boolean>
                val requester = target as MultiplePermissionsRequester
                // all is true for an empty map, so an empty result takes the granted path.
                if (map.values.all { it }) {
                    requester.f?.invoke(requester)
                    PremiumHelper.a_2.a().k
                    // Logs each permission in requester.e as "true", not the keys of the result
                    // map.
                    for (permission in requester.e) {
                        PermissionsAnalytics.a(permission, "true")
                    }
                    requester.d = false
                } else {
                    val permissions = map.keys.toTypedArray()
                    // When a_2.b accepts requester.c and the denied request's keys, the method
                    // returns before h is called. Every path still resets d.
                    if (com.telriro.permissions.a_2.b(requester.c, permissions)) {
                        requester.d = false
                        return
                    }
                    // h receives the inverse of d as read before the reset on the next line.
                    requester.h?.invoke(requester, map, !requester.d)
                    requester.d = false
                }
            }
        }
    }

    override fun onApplyWindowInsets(view: View, insets: a0_2): a0_2 {
        val impl = insets.a
        val none = Insets.NONE
        // Acts only if f(-1) or g(-9) differs from Insets.NONE, or e() is non-null. The insets are
        // returned unchanged either way.
        if (impl.f(-1) != none || impl.g(-9) != none || impl.e() != null) {
            val root = target as View
            J_2.d_2.u(root, null)
            val child: View = root.findViewById(R.id.SHOW_PATH)
            val params = child.layoutParams as LinearLayout.LayoutParams
            // The SHOW_PATH child's bottom margin takes the bottom value of f(7). Reassigning
            // layoutParams requests the new layout.
            params.bottomMargin = impl.f(7).bottom
            child.layoutParams = params
        }
        return insets
    }

    override fun onImpression(view: View?) {
        when (kind) {
            // Kind 14 expects a NativeAd. Every other kind expects a VungleBannerView.
            14 -> NativeAd.d(target as NativeAd, view)
            else -> VungleBannerView.a(target as VungleBannerView, view)
        }
    }

    /**
     * buffer must actually be a k_2, or the cast throws.
     */
    override fun releaseOutputBuffer(buffer: com.applovin.exoplayer2.c.i_2) {
        com.applovin.exoplayer2.i.c_2.a(
            target as com.applovin.exoplayer2.i.c_2,
            buffer as com.applovin.exoplayer2.i.k_2
        )
    }

    override fun run(canvas: Canvas) {
        when (kind) {
            // Kind 5 expects a MaskableFrameLayout. Every other kind expects a NavigationView.
            5 -> MaskableFrameLayout.b(target as MaskableFrameLayout, canvas)
            else -> NavigationView.a(target as NavigationView, canvas)
        }
    }
}
