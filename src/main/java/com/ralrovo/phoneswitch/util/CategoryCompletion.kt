package com.ralrovo.phoneswitch.util

import android.os.Environment
import io.reactivex.rxjava3.functions.Action
import app.gallery.model.CategoryData

/**
 * Kind 0 ends the apps load and kind 2 the documents load: the category is registered, its flags
 * flip and progress is published. Kind 1 is the hidden-files load itself, run on an io thread.
 */
class CategoryCompletion(
    private val categoryData: CategoryData,
    private val kind: Int,
) : Action {
    override fun run() {
        when (kind) {
            0 -> {
                FetchData.registerCategory(categoryData)
                FetchData.appsLoading = false
                FetchData.appsLoaded = true
                FetchData.publishProgress()
            }

            1 -> FetchData.scanDirectory(categoryData, Environment.getExternalStorageDirectory().absolutePath)

            else -> {
                FetchData.registerCategory(categoryData)
                FetchData.documentsLoading = false
                FetchData.documentsLoaded = true
                FetchData.publishProgress()
            }
        }
    }
}
