/*
 * Sorts objects of several unrelated types with one Comparator class, where the constructor value
 * c picks which comparison runs. Cases 0 to 4 and the fallback cast both arguments to the type
 * that case expects and hand them to a static helper, while cases 5 and 6 compare inline. An
 * instance must only be used on objects of its case's type, because each cast throws
 * ClassCastException on anything else.
 */
package com.applovin.exoplayer2.g.f

import com.applovin.exoplayer2.v_2
import com.applovin.impl.sdk.utils.w_2
import com.google.firebase.crashlytics.internal.common.SessionReportingCoordinator
import com.google.firebase.crashlytics.internal.model.CrashlyticsReport
import com.google.firebase.crashlytics.internal.persistence.CrashlyticsReportPersistence
import com.evdadex.share.models.TransferFileData
import java.io.File
import java.util.Comparator

class e(@JvmField val c: Int) : Comparator<Any> {
    override fun compare(a: Any?, b: Any?): Int {
        // Any c outside 0 to 6 reaches the else branch, which treats both arguments as File.
        return when (c) {
            0 -> c_2.a_2.b(a as c_2.a_2, b as c_2.a_2)
            1 -> com.applovin.exoplayer2.j.b_2.b(a as v_2, b as v_2)
            2 -> com.applovin.exoplayer2.j.c_2.e(a as Int, b as Int)
            3 -> w_2.d(a as String, b as String)
            4 -> SessionReportingCoordinator.a(a as CrashlyticsReport.CustomAttribute, b as CrashlyticsReport.CustomAttribute)
            // The arguments are swapped, so larger transferDate values sort first.
            5 -> (b as TransferFileData).transferDate.compareTo((a as TransferFileData).transferDate)
            6 -> {
                val lhs = a as com.yandex.div.core.state.b_2
                val rhs = b as com.yandex.div.core.state.b_2
                val lhsId = lhs.a
                val rhsId = rhs.a
                // Equal ids fall through to comparing the state lists pair by pair, while
                // different ids decide the order at once.
                if (lhsId == rhsId) {
                    val lhsStates: List<Pair<String, String>> = lhs.b
                    val rhsStates: List<Pair<String, String>> = rhs.b
                    val min = Math.min(lhsStates.size, rhsStates.size)
                    for (i in 0 until min) {
                        val lhsState = lhsStates[i]
                        val rhsState = rhsStates[i]
                        val firstCompare = lhsState.first.compareTo(rhsState.first)
                        // A difference only in the second element returns the second comparison's result
                        val secondCompare = lhsState.second.compareTo(rhsState.second)
                        if (firstCompare != 0 || secondCompare != 0) {
                            return if (firstCompare != 0) firstCompare else secondCompare
                        }
                    }
                    // When one list is a prefix of the other, the shorter sorts first: lists of
                    // one and two pairs with the same first pair give 1 - 2 = -1.
                    lhsStates.size - rhsStates.size
                } else {
                    (lhsId - rhsId).toInt()
                }
            }
            else -> CrashlyticsReportPersistence.c(a as File, b as File)
        }
    }
}
