/*
 * Passes the beforeBindView, bindView and unbindView steps for a div to every handler whose
 * matches accepts it, in list order. It does so only when the list returned by the div's i() is
 * non-empty and there is at least one handler. As a HandlerSource, it also picks a StaticBinder or
 * DynamicBinder from whether the first handler, read as a Keyframe, is static.
 */
package sollator

import android.view.View
import app.animation.Keyframe
import app.state.cache.Binder
import app.state.cache.DynamicBinder
import app.state.cache.StaticBinder
import com.yandex.div.core.view2.Div2View
import com.yandex.div.json.expressions.ExpressionResolver
import com.yandex.div2.b_2
import extensions.DivExtensionHandler

class DivExtensionController(
    @JvmField val extensionHandlers: List<*>
) : HandlerSource {

    /**
     * Lets callers pass an ArrayList; the list is stored unchanged.
     */
    constructor(extensionHandlers: ArrayList<*>) : this(extensionHandlers as List<*>)

    fun beforeBindView(
        divView: Div2View,
        resolver: ExpressionResolver,
        view: View,
        div: b_2
    ) {
        // Skips the loop when the div lists nothing or no handlers are registered.
        if (!hasExtensions(div)) {
            return
        }

        for (handler in extensionHandlers as List<DivExtensionHandler>) {
            if (handler.matches(div)) {
                handler.beforeBindView(divView, resolver, view, div)
            }
        }
    }

    fun bindView(
        divView: Div2View,
        resolver: ExpressionResolver,
        view: View,
        div: b_2
    ) {
        if (!hasExtensions(div)) {
            return
        }

        for (handler in extensionHandlers as List<DivExtensionHandler>) {
            if (handler.matches(div)) {
                handler.bindView(divView, resolver, view, div)
            }
        }
    }

    /**
     * True only for exactly one handler that is static; two static handlers give false.
     */
    override fun isSingleHandler(): Boolean =
        extensionHandlers.size == 1 && (extensionHandlers[0] as Keyframe).isStatic()

    override fun createBinder(): Binder {
        // Needs at least one handler, because an empty list throws here; only the first handler
        // decides between the two binders.
        if ((extensionHandlers[0] as Keyframe).isStatic()) {
            return StaticBinder(extensionHandlers, 1)
        }
        return DynamicBinder(extensionHandlers)
    }

    override fun getExtensionHandlers(): List<*> = extensionHandlers

    /**
     * Example: i() returning null or an empty list gives false even with handlers present.
     */
    fun hasExtensions(div: b_2): Boolean = !div.i().isNullOrEmpty() && extensionHandlers.isNotEmpty()

    fun unbindView(divView: Div2View, resolver: ExpressionResolver, view: View, div: b_2) {
        if (!hasExtensions(div)) {
            return
        }

        for (handler in extensionHandlers as List<DivExtensionHandler>) {
            if (handler.matches(div)) {
                handler.unbindView(divView, resolver, view, div)
            }
        }
    }
}
