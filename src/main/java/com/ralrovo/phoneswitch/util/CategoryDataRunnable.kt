/*
 * Runs one of three completion steps chosen by mode. Modes 0 and 1 register target as a
 * CategoryData, mark the hidden or contacts load finished, and publish progress; any other mode
 * dismisses target as a ProgressDialog. The cast throws if target's type does not match the mode.
 */
package com.ralrovo.phoneswitch.util

import android.app.ProgressDialog
import io.reactivex.rxjava3.functions.Action
import app.gallery.model.CategoryData

class CategoryDataRunnable(
    private val target: Any,
    private val mode: Int,
) : Action {
    override fun run() {
        when (mode) {
            0 -> {
                val categoryData = target as CategoryData
                FetchData.registerCategory(categoryData)
                FetchData.hiddenLoading = false
                FetchData.hiddenLoaded = true
                FetchData.publishProgress()
            }

            1 -> {
                val categoryData = target as CategoryData
                FetchData.registerCategory(categoryData)
                FetchData.contactsLoading = false
                FetchData.contactsLoaded = true
                FetchData.publishProgress()
            }

            else -> {
                val dialog = target as ProgressDialog
                DataHelper.dismissDialogIfAttached(dialog)
            }
        }
    }
}
