/*
 * Provides one class whose constructor picks an integer type, and that type decides what data and
 * secondData hold. The type then decides which interface methods are valid to call. Type 0 acts as
 * a value pair in equals, hashCode and toString. Type 5 holds a tag and data with listeners, 7, 8
 * and 9 are concurrent caches filled by a compute function, and 10 wraps a WorkDatabase for
 * preference access. Every method casts data or secondData to the shape its type stores, so
 * calling a method on a holder of another type throws ClassCastException.
 */
package support.multi

import android.graphics.drawable.BitmapDrawable
import android.view.View
import androidx.room.RoomDatabase
import androidx.work.impl.WorkDatabase
import com.bumptech.glide.load.EncodeStrategy
import com.yandex.div.svg.SvgDivImageLoader
import com.yandex.div2.DivData
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import kotlin.reflect.jvm.internal.impl.types.x_2
import kotlinx.serialization.internal.L_2
import kotlinx.serialization.internal.W_2
import kotlinx.serialization.internal.e0_2
import kotlinx.serialization.internal.f0_2
import kotlinx.serialization.internal.q0_2
import kotlinx.serialization.internal.r_2

/**
 * Shared holder whose behaviour is selected by [type]; [data] and [secondData]
 * hold whatever state the selected behaviour needs.
 */
class MultiTypeHolder : b2.c_2, Q0.f_2<Any?>, v3.c_2<View, Any?>, q0_2<Any?>, f0_2<Any?>, t0.e {

    constructor(type: Int) {
        this.type = type
        if (type == 5) {
            data = com.yandex.div.core.view2.d_2(W1.a_2.b, null)
            secondData = ArrayList<Any?>()
        } else if (type == 11) {
            val store = t1.c_2()
            data = store
            secondData = t1.b_2(store)
        } else {
            data = HashMap<Any?, Any?>()
            secondData = HashMap<Any?, Any?>()
        }
    }


    /**
     * The meaning depends on type: a map, a compute function, a database, a loader, or the current
     * delegated value.
     */
    var data: Any? = null
    /**
     * This is the companion state for data, such as a cache map, a listener list, a URL
     * preprocessor list or a value transform.
     */
    var secondData: Any? = null

    constructor(type: Int, data: Any?, secondData: Any?) {
        this.type = type
        this.data = data
        this.secondData = secondData
    }

    /**
     * For type 7 holders this looks up key in the cache and computes a missing value with the
     * function in data. When two threads both miss, both compute, but putIfAbsent keeps the first
     * stored value and the second thread returns that one, so callers always share one instance
     * per key.
     */
    fun getOrCompute(key: Class<*>): Any? {
        val map: ConcurrentHashMap<Class<*>, Any> = secondData as ConcurrentHashMap<Class<*>, Any>
        var value: Any? = map[key]
        if (value == null) {
            value = (data as (Any?) -> Any?).invoke(key)
            val prev: Any? = map.putIfAbsent(key, value)
            if (prev != null) {
                value = prev
            }
        }
        return value
    }

    /**
     * This must not change after construction, because equals, hashCode and toString switch on it.
     */
    var type: Int = 0

    /**
     * The type 10 holder keeps the database in data for d and b to use.
     */
    constructor(
        p0: WorkDatabase
    ) {
        this.type = 10
        this.data = p0
        this.secondData = t0.f_2(p0)
    }

    /**
     * For type 2 an SVG loader is attached only when the provided loader reports no SVG support. A
     * null report makes !! throw.
     */
    constructor(providedImageLoader: b2.c_2) {
        this.type = 2
        val loader = L0.c_2()
        loader.d = providedImageLoader
        loader.c = if (!providedImageLoader.hasSvgSupport()!!) SvgDivImageLoader() else null
        this.data = loader
        this.secondData = com.yandex.div.storage.templates.a_2.J(a2.a_2())
    }

    /**
     * The type 9 compute function takes a class and its type arguments, and a uses it.
     */
    constructor(compute: (Any?, Any?) -> Any?) {
        this.type = 9
        this.data = compute
        this.secondData = ConcurrentHashMap<Any, Any>()
    }

    /**
     * The update is skipped when the tag is equal and the data is the very same object. Otherwise
     * data is replaced first, and then each listener in secondData is called, in list order, with
     * the new value.
     */
    fun updateData(tag: W1.a_2, data: DivData?) {
        val dataTag = this.data as com.yandex.div.core.view2.d_2
        if (tag == dataTag.a && dataTag.b === data) {
            return
        }
        this.data = com.yandex.div.core.view2.d_2(tag, data)
        for (listener in this.secondData as ArrayList<(com.yandex.div.core.view2.d_2) -> Any?>) {
            listener.invoke(this.data as com.yandex.div.core.view2.d_2)
        }
    }

    /**
     * f runs after database.b and database.c and before database.n. database.j runs in the finally
     * block even when f throws, and n is skipped in that case.
     */
    override fun b(preference: t0.d_2?) {
        val database = this.data as RoomDatabase
        database.b()
        database.c()
        try {
            (this.secondData as t0.f_2).f(preference)
            database.n()
        } finally {
            database.j()
        }
    }

    /**
     * This returns null both when no row matches key and when the stored long_value is NULL. The
     * cursor and statement are released on every path, including exceptions.
     */
    override fun d(key: String?): Long? {
        val statement = androidx.room.m_2.c(1, "SELECT long_value FROM Preference where `key`=?")
        statement.X(1, key)
        val database = this.data as RoomDatabase
        database.b()
        val cursor = kotlinx.coroutines.rx2.c_2.C(database, statement, false)
        try {
            return if (cursor.moveToFirst() && !cursor.isNull(0)) cursor.getLong(0) else null
        } finally {
            cursor.close()
            statement.release()
        }
    }

    /**
     * The resource must wrap a BitmapDrawable, or the cast throws. Its bitmap is paired with the
     * object in data, and encoding goes to the encoder in secondData.
     */
    override fun i(resource: Any?, file: File?, options: Q0.d_2?): Boolean {
        val drawableResource = resource as com.bumptech.glide.load.engine.r_2<*>
        val bitmapResource = com.bumptech.glide.load.resource.bitmap.d_2(
            (drawableResource.get() as BitmapDrawable).getBitmap(),
            this.data as com.bumptech.glide.load.engine.bitmap_recycle.d_2
        )
        return (this.secondData as Q0.f_2<Any?>).i(bitmapResource, file, options)
    }

    override fun j(options: Q0.d_2?): EncodeStrategy? {
        return (this.secondData as Q0.f_2<Any?>).j(options)
    }

    /**
     * Both data and secondData stay null here, so only methods that ignore them are usable on such
     * a holder.
     */
    constructor(type: Int, swallowExceptions: Boolean) {
        this.type = type
    }

    /**
     * Only type 0 compares by value, and it compares against a b_2 pair's a and b fields. For
     * example, data "x" and secondData null equals a pair of ("x", null). Every other type falls
     * back to identity.
     */
    override fun equals(`object`: Any?): Boolean {
        if (this.type != 0) {
            return super.equals(`object`)
        }
        if (`object` !is androidx.core.util.b_2<*, *>) {
            return false
        }
        val first: Any? = `object`.a
        val second: Any? = `object`.b
        return (first === this.data || first != null && first.equals(this.data)) &&
            (second === this.secondData || second != null && second.equals(this.secondData))
    }

    /**
     * The two field hashes are XORed, with null counting as 0, so data and secondData both null
     * give 0. Swapping the two values also gives the same hash.
     */
    override fun hashCode(): Int {
        if (this.type != 0) {
            return super.hashCode()
        }
        var hashCode: Int = 0
        val first: Any? = this.data
        val hashCode2: Int = if (first != null) first.hashCode() else 0
        val second: Any? = this.secondData
        if (second != null) {
            hashCode = second.hashCode()
        }
        return hashCode2 xor hashCode
    }

    override fun toString(): String {
        if (this.type != 0) {
            return super.toString()
        }
        return androidx.privacysandbox.ads.adservices.java.internal.a_2.m(
            StringBuilder("Pair{").append(this.data).append(" "),
            "}",
            this.secondData
        )
    }

    /**
     * Types 7 and 8 need a non-null compute, or !! throws. Any other type stores 0 in data and
     * treats compute as the optional setValue transform.
     */
    constructor(type: Int, compute: ((Any?) -> Any?)?) {
        this.type = type
        when (type) {
            7 -> {
                this.data = compute!!
                this.secondData = ConcurrentHashMap<Class<*>, Any>()
            }
            8 -> {
                this.data = compute!!
                this.secondData = r_2<Any?>()
            }
            else -> {
                this.data = 0
                this.secondData = compute
            }
        }
    }

    /**
     * This is a two-level cache: first an e0_2 entry per Java class, then a result per list of
     * wrapped type arguments. A Throwable from the compute function is stored as Result.failure,
     * so later calls with the same class and arguments return that failure without computing
     * again. putIfAbsent at both levels makes racing threads return the first stored entry.
     */
    override fun a(kClass: kotlin.reflect.d_2<Any>, types: ArrayList<kotlin.reflect.p_2>): Result<kotlinx.serialization.c_2<Any?>?> {
        val classCache = this.secondData as ConcurrentHashMap<Any, Any>
        val javaClass = x_2.E(kClass)
        var entry: Any? = classCache[javaClass]
        if (entry == null) {
            entry = e0_2<Any?>()
            val previous = classCache.putIfAbsent(javaClass, entry)
            if (previous != null) {
                entry = previous
            }
        }
        val parametrizedEntry = entry as e0_2<Any?>
        val keys = types.map { L_2(it) }
        val serializers = parametrizedEntry.a as ConcurrentHashMap<Any, Any>
        var cached: Any? = serializers[keys]
        if (cached == null) {
            val computed = try {
                Result.success((this.data as (Any?, Any?) -> Any?).invoke(kClass, types) as kotlinx.serialization.c_2<Any?>?)
            } catch (e: Throwable) {
                Result.failure<kotlinx.serialization.c_2<Any?>?>(e)
            }
            cached = serializers.putIfAbsent(keys, computed)
            if (cached == null) {
                cached = computed
            }
        }
        return cached as Result<kotlinx.serialization.c_2<Any?>?>
    }

    /**
     * The r_2 cache in secondData is keyed by the Java class; the computed serializer is wrapped
     * in l_2, and its a field is returned.
     */
    override fun c(kClass: kotlin.reflect.d_2<Any>): kotlinx.serialization.c_2<Any?>? {
        val reference = (this.secondData as r_2<Any?>).get(x_2.E(kClass)) as W_2<Any?>
        val cached: Any? = reference.a.get()
        // Compute and store the cache entry only when the soft reference is empty.
        return ((cached ?: reference.a {
            kotlinx.serialization.internal.l_2((this.data as (Any?) -> Any?).invoke(kClass) as kotlinx.serialization.c_2<Any?>?)
        }) as kotlinx.serialization.internal.l_2<Any?>).a
    }

    override fun getValue(thisRef: View, property: kotlin.reflect.l_2<*>): Any? {
        return this.data
    }

    /**
     * A transform that returns null leaves the incoming value unchanged. The view is invalidated
     * only when the new value differs by equals, so setting 5 over a stored 5 does nothing.
     */
    override fun setValue(thisRef: View, property: kotlin.reflect.l_2<*>, value: Any?) {
        var newValue = value
        val transform = this.secondData as ((Any?) -> Any?)?
        if (transform != null) {
            val transformed = transform.invoke(newValue)
            if (transformed != null) {
                newValue = transformed
            }
        }
        if (this.data != newValue) {
            this.data = newValue
            thisRef.invalidate()
        }
    }

    /**
     * Because this is always false, passing such a holder to the type 2 constructor gets an
     * SvgDivImageLoader attached.
     */
    override fun hasSvgSupport(): Boolean? {
        return false
    }

    /**
     * Preprocessors run in list order, each receiving the previous one's output, before the loader
     * in data gets the final URL.
     */
    override fun loadImage(imageUrl: String, callback: b2.b_2): b2.d_2 {
        var url = imageUrl
        for (preprocessor in this.secondData as List<a2.b_2>) {
            url = preprocessor.a(url)
        }
        return (this.data as L0.c_2).loadImage(url, callback)
    }

    /**
     * The extra int argument is ignored, and the call uses the two-argument path.
     */
    override fun loadImage(imageUrl: String, callback: b2.b_2, i: Int): b2.d_2 {
        return loadImage(imageUrl, callback)
    }

    /**
     * This uses the same preprocessor chain as loadImage, but ends in the loader's byte variant.
     */
    override fun loadImageBytes(imageUrl: String, callback: b2.b_2): b2.d_2 {
        var url = imageUrl
        for (preprocessor in this.secondData as List<a2.b_2>) {
            url = preprocessor.a(url)
        }
        return (this.data as L0.c_2).loadImageBytes(url, callback)
    }

    /**
     * The extra int argument is ignored here too.
     */
    override fun loadImageBytes(imageUrl: String, callback: b2.b_2, i: Int): b2.d_2 {
        return loadImageBytes(imageUrl, callback)
    }
}
