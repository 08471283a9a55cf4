/*
 * Dispatches RxJava callbacks by an integer type. accept writes selection sizes, lookup text and
 * file maps into shared holders on DataHelper and FileSelectionHelper. d is a predicate on a
 * String or Long, and the companion compares a string with a resource string. Both accept and d
 * branch on the same constructor value, but on different number ranges.
 */
package com.ralrovo.phoneswitch.ui.adapters

import android.content.Context
import com.ralrovo.phoneswitch.util.DataHelper
import com.ralrovo.phoneswitch.util.FileSelectionHelper
import com.evdadex.share.util.FileUtils
import app.gallery.model.CategoryData
import io.reactivex.rxjava3.functions.Consumer

/**
 * `type` selects the branch taken in accept. The argument's runtime type must match that branch's cast, or a ClassCastException is
 * thrown.
 */
class CallbackDispatcher(val type: Int) : Consumer<Any> {

    /**
     * Types 1, 2 and 4 take a Long and run the same three steps. Type 3 takes a String, type 6
     * takes a HashMap<String, CategoryData>, and every other type takes Unit.
     */
    override fun accept(o: Any) {
        when (type) {
            1 -> {
                val size = o as Long
                DataHelper.updateSelectedSize(size)
                DataHelper.setDurationText(size)
                DataHelper.fileMapData.setValue(DataHelper.fileMap)
            }
            2 -> {
                val size = o as Long
                DataHelper.updateSelectedSize(size)
                DataHelper.setDurationText(size)
                DataHelper.fileMapData.setValue(DataHelper.fileMap)
            }
            3 -> {
                val data = o as String
                DataHelper.lookupData.setValue(data)
            }
            4 -> {
                val size = o as Long
                DataHelper.updateSelectedSize(size)
                DataHelper.setDurationText(size)
                DataHelper.fileMapData.setValue(DataHelper.fileMap)
            }
            5 -> {
                val data = o as Unit
                DataHelper.fileMap
            }
            6 -> {
                @Suppress("UNCHECKED_CAST")
                val data = o as HashMap<String, CategoryData>
                // Type 6 replaces the published map with the one passed in, then refreshes the
                // summary from FileSelectionHelper's count and byte total.
                DataHelper.fileMapData.setValue(data)
                // The summary is the item count followed by the formatted byte total in
                // parentheses.
                val str = "${FileSelectionHelper.itemCount} (${FileUtils.formatFileSize(FileSelectionHelper.totalBytes)})"
                // The safe calls skip a null summary or started. The summary is queued with
                // postValue, while started is set at once with setValue.
                FileSelectionHelper.summary?.postValue(str)
                FileSelectionHelper.started?.setValue(true)
            }
            7 -> {
                val data = o as Unit
                "SingleFileHelper totalSelectedSize ${FileSelectionHelper.summary?.value}"
            }
            8 -> {
                val data = o as Unit
                "selectSingleFolderByDate totalSelectedSize ${FileSelectionHelper.summary?.value}"
            }
            9 -> {
                val data = o as Unit
                "selectSingleFolder totalSelectedSize ${FileSelectionHelper.summary?.value}"
            }
            else -> {
                val data = o as Unit
                "selectSingleFile totalSelectedSize ${FileSelectionHelper.summary?.value}"
            }
        }
    }

    /**
     * For types 21, 23 and 24 the argument must be a String. Type 21 passes any string, and 23 and
     * 24 pass only non-empty ones. Every other type needs a Long and passes zero or more, so 0
     * passes and -1 fails. A null or wrongly typed argument throws on the cast.
     */
    fun d(o: Any?): Boolean {
        return when (type) {
            21 -> {
                val str = o as String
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

    /**
     * The str parameter is compared with getString(resId), which returns a non-null String, so a
     * null str never matches.
     */
    companion object {
        @JvmStatic
        fun matchesResourceString(context: Context, resId: Int, str: String?): Boolean =
            str == context.resources.getString(resId)
    }
}
