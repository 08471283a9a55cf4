package bridges

import android.os.Looper
import android.webkit.WebView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.work.impl.WorkDatabase
import app.sharing.DeviceNameDialog
import boundary.BoundaryInterfaceReflectionUtil
import callbacks.StatusListener
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
import com.telriro.ads.AdShowError
import com.telriro.ads.InterstitialCallback
import errors.ExceptionLogger
import java.util.WeakHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import kotlin.collections.CollectionsKt___CollectionsKt
import kotlin.reflect.jvm.internal.impl.builtins.jvm.JvmBuiltInsCustomizer
import kotlin.reflect.jvm.internal.impl.descriptors.annotations.Annotated
import kotlin.reflect.jvm.internal.impl.descriptors.annotations.Annotations
import kotlin.reflect.jvm.internal.impl.incremental.components.NoLookupLocation
import kotlin.reflect.jvm.internal.impl.load.java.lazy.LazyJavaPackageFragmentProvider
import kotlin.reflect.jvm.internal.impl.load.java.lazy.descriptors.LazyJavaClassDescriptor
import kotlin.reflect.jvm.internal.impl.load.java.lazy.descriptors.LazyJavaPackageFragment
import kotlin.reflect.jvm.internal.impl.load.java.structure.LightClassOriginKind
import kotlin.reflect.jvm.internal.impl.types.w_2
import logging.ErrorLogger
import okhttp3.Route
import org.chromium.support_lib_boundary.StaticsBoundaryInterface
import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface
import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface
import pager.ScrollableViewPager
import structure.JavaClassInfo
import text.StringUtils
import webkit.VideosFragment

/**
 * Behaviour depends on type and on what target holds. Each overridden method casts target, so
 * calling one that does not match the constructor used throws ClassCastException.
 */
open class MultiHolder : StatusListener, ExceptionLogger, MaxAdListener,
    kotlin.reflect.jvm.internal.impl.utils.a_2.c_2<Any?>, Annotated, VideosFragment {
    companion object {
        @JvmField
        var instance: MultiHolder? = null

        @JvmStatic
        fun reportNull(kind: Int) {
            val format = if (kind != 1) "Argument for @NotNull parameter '%s' of %s.%s must not be null"
            else "@NotNull method %s.%s must not return null"
            val args = arrayOfNulls<Any>(if (kind != 1) 3 else 2)
            if (kind != 1) {
                args[0] = "annotations"
            } else {
                args[0] = "kotlin/reflect/jvm/internal/impl/descriptors/annotations/AnnotatedImpl"
            }
            if (kind != 1) {
                args[1] = "kotlin/reflect/jvm/internal/impl/descriptors/annotations/AnnotatedImpl"
            } else {
                args[1] = "getAnnotations"
            }
            if (kind != 1) {
                args[2] = "<init>"
            }
            val message = String.format(format, *args)
            throw if (kind != 1) IllegalArgumentException(message) else IllegalStateException(message)
        }
    }

    @JvmField
    val type: Int

    @JvmField
    var target: Any? = null

    /**
     * Types 9, 13 and 18 get an empty collection. Every other type gets a value built from the
     * main Looper.
     */
    constructor(type: Int) {
        this.type = type
        when (type) {
            9 -> target = ConcurrentLinkedQueue<Any?>()
            13 -> target = WeakHashMap<Any?, Any?>()
            18 -> target = LinkedHashSet<Any?>()
            else -> target = androidx.core.os.h_2.a(Looper.getMainLooper())
        }
    }

    /**
     * Leaves target null.
     */
    constructor(type: Int, flag: Boolean) {
        this.type = type
    }

    constructor(scrollableViewPager: ScrollableViewPager) {
        type = 10
        target = scrollableViewPager
    }

    constructor(logger: ExceptionLogger, templateId: String) {
        type = 11
        target = logger
    }

    constructor(layout: ConstraintLayout, textView: TextView) {
        type = 5
        target = textView
    }

    constructor(workDatabase: WorkDatabase) {
        type = 20
        target = workDatabase
    }

    constructor(target: Any?, type: Int) {
        this.type = type
        this.target = target
    }

    constructor(annotations: Annotations?) {
        type = 16
        if (annotations == null) {
            reportNull(0)
            // Never reached, since reportNull always throws. It lets the compiler treat this
            // branch as ending.
            throw NullPointerException()
        }
        target = annotations
    }

    /**
     * Synchronized because the LinkedHashSet from type 18 is not thread-safe.
     */
    @Synchronized
    fun removeFailedRoute(route: Route) {
        (target as LinkedHashSet<Route>).remove(route)
    }

    /**
     * Returns NaN when the id or attr is absent, or when the array is null or empty. Otherwise it
     * returns the first element only.
     */
    fun getFloatValue(id: Any?, attr: String): Float {
        val values = target as HashMap<Any?, Any?>
        if (!values.containsKey(id)) {
            return Float.NaN
        }
        val attrs = values.get(id) as HashMap<Any?, Any?>?
        if (attrs != null && attrs.containsKey(attr)) {
            val set = attrs.get(attr) as FloatArray?
            if (set == null) {
                return Float.NaN
            }
            if (set.isNotEmpty()) {
                return set[0]
            }
        }
        return Float.NaN
    }

    /**
     * A nested class is resolved through its outer class's scope, recursively up to the top level.
     * A top-level class is looked up in the package fragment of its parent FQ name. Returns null
     * when nothing is found.
     */
    fun resolveClass(jClass: JavaClassInfo): kotlin.reflect.jvm.internal.impl.descriptors.d_2? {
        val fqName = jClass.getFqName()
        val kind = LightClassOriginKind.SOURCE
        var singleElement: kotlin.reflect.jvm.internal.impl.descriptors.d_2? = null
        if (kind == null) {
            return null
        }
        val outerClass = jClass.getOuterClass()
        if (outerClass != null) {
            val outerDescriptor = resolveClass(outerClass)
            val scope = outerDescriptor?.S()
            val classifier = scope?.e(jClass.getName(), NoLookupLocation.FROM_JAVA_LOADER)
            return if (classifier is kotlin.reflect.jvm.internal.impl.descriptors.d_2) classifier else singleElement
        }
        val parent = fqName.parent()
        val lazyJavaPackageFragment: LazyJavaPackageFragment? =
            CollectionsKt___CollectionsKt.P0((target as LazyJavaPackageFragmentProvider).a(parent))
        if (lazyJavaPackageFragment != null) {
            singleElement = lazyJavaPackageFragment.o.d.w(jClass.getName(), jClass)
        }
        return singleElement
    }

    /**
     * Returns the customizer's result for each supertype whose classifier is a class descriptor,
     * dropping nulls.
     */
    override fun a0(descriptor: Any?): Iterable<Any?> {
        val classDescriptor = descriptor as kotlin.reflect.jvm.internal.impl.descriptors.d_2
        val customizer = target as JvmBuiltInsCustomizer
        val result = ArrayList<Any?>()
        for (superType: w_2 in classDescriptor.i().f()) {
            val superClassifier = superType.L0().c()
            var superKotlinType: LazyJavaClassDescriptor? = null
            val original = superClassifier?.a()
            val c = original as? kotlin.reflect.jvm.internal.impl.descriptors.d_2
            if (c != null) {
                superKotlinType = customizer.f(c)
            }
            if (superKotlinType != null) {
                result.add(superKotlinType)
            }
        }

        return result
    }

    /**
     * Type 3 clears secondaryDialog on both success and failure. Other types forward to the
     * wrapped listener, and do nothing when target is null.
     */
    override fun onSuccess() {
        when (type) {
            3 -> (target as DeviceNameDialog).secondaryDialog = null
            else -> (target as StatusListener?)?.onSuccess()
        }
    }

    override fun onFailure() {
        when (type) {
            3 -> (target as DeviceNameDialog).secondaryDialog = null
            else -> (target as StatusListener?)?.onFailure()
        }
    }

    /**
     * Adapts the factory's result to the support-library boundary interface type.
     */
    override fun createWebView(webView: WebView): WebViewProviderBoundaryInterface =
        BoundaryInterfaceReflectionUtil.castToSuppLibClass(
            WebViewProviderBoundaryInterface::class.java,
            (target as WebViewProviderFactoryBoundaryInterface).createWebView(webView))

    /**
     * A null target throws IllegalStateException through reportNull(1).
     */
    override fun getAnnotations(): Annotations {
        val annotations = target as Annotations?
        if (annotations == null) {
            reportNull(1)
            throw NullPointerException()
        }
        return annotations
    }

    override fun getStatics(): StaticsBoundaryInterface =
        BoundaryInterfaceReflectionUtil.castToSuppLibClass(
            StaticsBoundaryInterface::class.java,
            (target as WebViewProviderFactoryBoundaryInterface).getStatics())

    override fun onAdLoaded(ad: MaxAd) {
    }

    /**
     * The impression is reported before onShown.
     */
    override fun onAdDisplayed(ad: MaxAd) {
        ErrorLogger.log("[InterstitialManager] Applovin onAdDisplayed")
        (target as InterstitialCallback).onImpression()
        (target as InterstitialCallback).onShown()
    }

    override fun onAdHidden(ad: MaxAd) {
        ErrorLogger.log("[InterstitialManager] Applovin onAdHidden")
        (target as InterstitialCallback).onDismissed()
    }

    override fun onAdLoadFailed(adUnit: String, error: MaxError) {
    }

    override fun onAdClicked(ad: MaxAd) {
        ErrorLogger.log("[InterstitialManager] Applovin onAdClicked")
        (target as InterstitialCallback).onClick()
    }

    override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
        ErrorLogger.log(StringUtils.concat(error.getCode(), "[InterstitialManager] Applovin onAdDisplayFailed. Error code="))
        // Maps known AppLovin codes to AdShowError. Only -5001 carries the error message, and
        // unknown codes keep their raw value in ErrorCode.
        val reason = when (error.getCode()) {
            -1001 -> AdShowError.NetworkTimeout
            -1000 -> AdShowError.NetworkError
            -1 -> AdShowError.Unspecified
            -23 -> AdShowError.AlreadyShowing
            -24 -> AdShowError.NotReady
            -5001 -> AdShowError.LoadFailed(error.getMessage())
            204 -> AdShowError.NoFill
            -1009 -> AdShowError.NoConnection
            else -> AdShowError.ErrorCode(error.getCode())
        }
        (target as InterstitialCallback).onShowFailed(reason)
    }

    override fun dispatchException(e: Exception) {
        (target as ExceptionLogger).onException(e)
    }

    /**
     * Delegates through dispatchException to the wrapped logger.
     */
    override fun onException(e: Exception) {
        dispatchException(e)
    }

    override fun getSupportedFeatures(): Array<String?> =
        (target as WebViewProviderFactoryBoundaryInterface).getSupportedFeatures()
}
