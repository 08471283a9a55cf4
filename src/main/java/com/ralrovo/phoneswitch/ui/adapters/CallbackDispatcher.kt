package com.ralrovo.phoneswitch.ui.adapters

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.ViewGroup
import android.widget.Space
import com.ralrovo.phoneswitch.util.DataHelper
import com.ralrovo.phoneswitch.util.FileSelectionHelper
import com.evdadex.share.util.FileUtils
import com.yandex.div.json.ParsingException
import functions.ValueConsumer
import app.gallery.model.CategoryData
import org.json.JSONObject
import parsing.ParseResult
import parsing.Parser
import app.ui.CallbackAdapter
import tabs.TabSource

/**
 * One class serves many single-method interfaces, and `type` selects the branch taken in accept
 * and d. The argument's runtime type must match that branch's cast, or a ClassCastException is
 * thrown.
 */
class CallbackDispatcher(val type: Int) :
    ValueConsumer,
    com.yandex.div.core.e, com.yandex.div.core.m_2,
    com.yandex.div.core.s_2.a_2,
    com.yandex.div.core.v_2,
    com.yandex.div.core.y_2,
    com.yandex.div.core.downloader.a_2,
    com.yandex.div.internal.widget.tabs.f_2,
    com.yandex.div.histogram.f_2,
    com.yandex.div.internal.parser.k_2,
    com.yandex.div.internal.parser.b_2.a_2 {

    override fun a(view: com.yandex.div.core.view2.h_2) {
        Space(view.context)
    }

    /**
     * Types 1, 2 and 4 take a Long and run the same three steps. Type 3 takes a String, type 6
     * takes a HashMap<String, CategoryData>, and every other type takes kotlin.q_2.
     */
    override fun accept(o: Any?) {
        when (type) {
            1 -> {
                val size = o as Long
                DataHelper.updateSelectedSize(size)
                DataHelper.setDurationText(size)
                // fileMap goes to fileMapData only after both size setters have run.
                DataHelper.fileMapData.j(DataHelper.fileMap)
            }
            2 -> {
                val size = o as Long
                DataHelper.updateSelectedSize(size)
                DataHelper.setDurationText(size)
                DataHelper.fileMapData.j(DataHelper.fileMap)
            }
            3 -> {
                val data = o as String
                DataHelper.lookupData.j(data)
            }
            4 -> {
                val size = o as Long
                DataHelper.updateSelectedSize(size)
                DataHelper.setDurationText(size)
                DataHelper.fileMapData.j(DataHelper.fileMap)
            }
            5 -> {
                val data = o as kotlin.q_2
                DataHelper.fileMap
            }
            6 -> {
                @Suppress("UNCHECKED_CAST")
                val data = o as HashMap<String, CategoryData>
                DataHelper.fileMapData.j(data)
                // For 12 items this gives "12 (", then the formatted byte total, then ")".
                val str = "${FileSelectionHelper.itemCount} (${FileUtils.formatFileSize(FileSelectionHelper.totalBytes)})"
                // summary and started may be null, and the safe calls then skip the update.
                FileSelectionHelper.summary?.k(str)
                FileSelectionHelper.started?.j(true)
            }
            7 -> {
                val data = o as kotlin.q_2
                "SingleFileHelper totalSelectedSize ${FileSelectionHelper.summary?.d()}"
            }
            8 -> {
                val data = o as kotlin.q_2
                "selectSingleFolderByDate totalSelectedSize ${FileSelectionHelper.summary?.d()}"
            }
            9 -> {
                val data = o as kotlin.q_2
                "selectSingleFolder totalSelectedSize ${FileSelectionHelper.summary?.d()}"
            }
            else -> {
                val data = o as kotlin.q_2
                "selectSingleFile totalSelectedSize ${FileSelectionHelper.summary?.d()}"
            }
        }
    }

    override fun b(color: Int): ColorDrawable = ColorDrawable(color)

    override fun c(status: Boolean) {}

    /**
     * Type 21 accepts any String, and types 23 and 24 accept only a non-empty String. Every other
     * type accepts a Long of zero or more, so -1 gives false.
     */
    override fun d(o: Any?): Boolean {
        return when (type) {
            21 -> {
                val str = o as String
                com.yandex.div.internal.parser.b_2.a
                true
            }
            23 -> {
                val expr = o as String
                expr.isNotEmpty()
            }
            24 -> {
                (o as String).count() > 0
            }
            26 -> {
                (o as Long) >= 0
            }
            27 -> {
                (o as Long) >= 0
            }
            28 -> {
                (o as Long) >= 0
            }
            else -> {
                (o as Long) >= 0
            }
        }
    }

    override fun e(
        parent: ViewGroup,
        tabSource: TabSource,
        callbackAdapter: CallbackAdapter
    ): com.yandex.div.internal.widget.tabs.m_2.a_2 =
        com.yandex.div.internal.widget.tabs.g_2(parent, tabSource, callbackAdapter)

    override fun f(): com.yandex.div.core.downloader.a_2.a = com.yandex.div.core.downloader.a_2.a()
    override fun g(): Boolean = true
    override fun h(e: ParsingException) {}

    companion object {
        @JvmStatic
        fun addSubscription(
            subscriber: com.yandex.div.internal.core.d_2,
            subscription: com.yandex.div.core.c_2?
        ) {
            // Null and the E1 instance are never stored, so closeSubscriptions never calls close
            // on them.
            if (subscription != null && subscription !== com.yandex.div.core.c_2.E1) {
                subscriber.subscriptions.add(subscription)
            }
        }

        @JvmStatic
        fun closeSubscriptions(subscriber: com.yandex.div.internal.core.d_2) {
            // Every subscription is closed before the list is cleared, because clearing first
            // would drop them unclosed. If one close throws, the later ones stay open and the list
            // is not cleared.
            val iterator = subscriber.subscriptions.iterator()
            while (iterator.hasNext()) {
                iterator.next().close()
            }
            subscriber.subscriptions.clear()
        }

        @JvmStatic
        fun getListItem(
            evaluable: com.yandex.div.evaluable.a_2,
            expressionKey: String,
            list: List<*>,
            name: String,
            index: Int
        ): Any? {
            // index must lie in 0 until list.size, or IndexOutOfBoundsException is thrown.
            return list[index]
        }

        @JvmStatic
        fun parseResult(parser: Parser, key: String, data: String, json: JSONObject): ParseResult {
            return parser.parse()
        }

        /**
         * A null str never equals the loaded string, so it gives false.
         */
        @JvmStatic
        fun matchesResourceString(context: Context, resId: Int, str: String?): Boolean =
            str == context.resources.getString(resId)
    }
}
