/*
 * Keeps templates in a map keyed by name and serves them to the resolver, which throws when a name
 * has no template. The constructor's kind does not change anything, since both branches create an
 * empty map.
 */
package templates

import org.json.JSONObject

class TemplateRegistry(kind: Int) : D2.d_2 {

    val entries: o.b_2<Any?, Any?>

    init {
        when (kind) {
            1 -> entries = o.b_2()
            else -> entries = o.b_2()
        }
    }

    /**
     * This throws NullPointerException when tag already has an entry that is a non-null c_2, and
     * returns normally otherwise.
     */
    fun checkAbsent(tag: W1.a_2, objectTag2: String?) {
        if (this.entries.getOrDefault(tag, null) as com.yandex.div.core.downloader.c_2? != null) {
            throw NullPointerException()
        }
    }

    /**
     * A missing template makes this throw ParsingException rather than return null.
     */
    override fun f(str: String?, `object`: JSONObject): C2.b_2 {
        return TemplateResolver.resolveTemplate(this, str, `object`)
    }

    override fun get(str: String?): C2.b_2? {
        // An absent name gives null here, unlike f.
        return this.entries.getOrDefault(str, null) as C2.b_2?
    }
}
