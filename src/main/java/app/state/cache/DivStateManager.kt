/*
 * Keeps a per-tag state cache and also acts as a drawable transformation, depending on which
 * constructor filled its three untyped fields. getState fills the synchronized stateMap lazily
 * from cache. putState and saveStatePath write through stateHolder and, for non-local changes,
 * also to cache. The third constructor builds two lists with one entry per mask, and transform
 * delegates by drawable type. Each method casts the fields to the types it needs, so it only works
 * on an instance built with matching arguments.
 */
package app.state.cache

import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import app.cache.core.Options
import app.cache.drawable.AnimatedDrawable
import app.cache.transform.ResourceTransformation
import app.collection.ArrayMap
import app.state.tag.StateTag
import com.airbnb.lottie.model.content.Mask
import com.bumptech.glide.load.engine.r_2
import com.yandex.div.core.state.b_2
import com.yandex.div.core.state.c_2
import com.yandex.div.core.state.f_2
import com.yandex.div.state.InMemoryDivStateCache
import com.yandex.div.state.a_2
import java.util.ArrayList

class DivStateManager: ResourceTransformation {


    /**
     * These fields are untyped and their meaning depends on the constructor, so a method called on
     * an instance built with the wrong constructor fails with ClassCastException.
     */
    val cache: Any?
    val stateHolder: Any?
    val stateMap: Any?

    constructor(cache: InMemoryDivStateCache, stateHolder: f_2) {
        this.cache = cache
        this.stateHolder = stateHolder
        stateMap = ArrayMap<StateTag, c_2?>()
    }

    /**
     * For transform to work, cache must be a bitmap_recycle d_2, stateHolder must be a
     * ResourceTransformation, and stateMap must be a ResourceTransformation.
     */
    constructor(cache: Any?, stateHolder: Any?, stateMap: Any?) {
        this.cache = cache
        this.stateHolder = stateHolder
        this.stateMap = stateMap
    }

    /**
     * Builds two lists indexed like stateMap: index i of cache holds mask i's keyframes and index
     * i of stateHolder holds its created animation. A null mask throws at the cast.
     */
    constructor(stateMap: List<Mask?>) {
        this.stateMap = stateMap
        cache = ArrayList<PendingReceivedFragment?>(stateMap.size)
        stateHolder = ArrayList<Any?>(stateMap.size)
        for (i in stateMap.indices) {
            (cache as ArrayList<PendingReceivedFragment?>).add(
                PendingReceivedFragment(
                    (stateMap[i] as Mask).b.keyframes
                )
            )
            (stateHolder as ArrayList<Any?>).add((stateMap[i] as Mask).c.createAnimation())
        }
    }

    /**
     * On a miss, asks cache for tag.id and wraps any non-null answer as c_2 with a Long. The
     * result is stored even when null, and a stored null still reads as a miss, so such tags query
     * cache on every call.
     */
    fun getState(tag: StateTag): c_2? {
        val states = stateMap as ArrayMap<StateTag, c_2?>
        synchronized(states) {
            var state = states[tag]
            if (state == null) {
                val stateId = (cache as a_2).e(tag.id)
                state = if (stateId != null) {
                    c_2(stateId.toLong())
                }else {
                    null
                }

                states.put(tag, state)
            }
            return state
        }
    }

    fun putState(
        tag: StateTag,
        stateId: Long,
        isLocal: Boolean
    ) {
        // Writes for StateTag.INVALID are dropped silently.
        if (tag != StateTag.INVALID) {
            val states = stateMap as ArrayMap<StateTag, c_2?>
            synchronized(states) {
                // getState locks the same map again, which is allowed because Kotlin synchronized
                // is reentrant. Reading it first keeps the previous state's b in the replacement.
                val oldState = getState(tag)

                states.put(tag,
                    if (oldState == null) c_2(stateId) else  c_2(stateId, oldState.b))
                (stateHolder as f_2).c(tag.id, "/", stateId.toString())
                if (!isLocal) {
                    (cache as a_2).b(tag.id, stateId.toString())
                }
            }
        }
    }

    fun saveStatePath(
        tag: String,
        path: b_2,
        isLocal: Boolean
    ) {
        val divId = path.b()
        var blockId : String? = null

        // blockId stays null on an empty path.b, and then nothing is saved.
        if (!path.b.isEmpty())
            blockId = path.b.W0().d as String

        if (divId != null && blockId != null) {
            // Locks stateMap so these writes are serialized with getState and putState, even
            // though the map itself is not touched.
            synchronized(stateMap as ArrayMap<*, *>) {
                (stateHolder as f_2).c(tag, divId, blockId)
                if (!isLocal) {
                    (cache as a_2).d(tag, divId, blockId)
                }
            }
        }
    }

    /**
     * A BitmapDrawable's bitmap is wrapped using cache as the pool and then passed to stateHolder.
     * An AnimatedDrawable's original resource goes to stateMap. Any other drawable yields null.
     */
    override fun transform(resource: r_2<*>, options: Options): r_2<*>? {
        val drawable = resource.get() as Drawable
        if (drawable is BitmapDrawable){
            val bitmap = com.bumptech.glide.load.resource.bitmap.d_2.a(
                drawable.bitmap,
                cache as com.bumptech.glide.load.engine.bitmap_recycle.d_2
            )
            return (stateHolder as ResourceTransformation).transform(bitmap, options)
        }else if (drawable is AnimatedDrawable){
            return (stateMap as ResourceTransformation).transform(resource, options)
        }else return null
    }
}
