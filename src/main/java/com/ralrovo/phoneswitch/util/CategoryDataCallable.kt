/*
 * Wraps a CategoryData as a Callable that returns that same object whatever the mode value.
 */
package com.ralrovo.phoneswitch.util

import app.gallery.model.CategoryData
import java.util.concurrent.Callable

class CategoryDataCallable(
    private val categoryData: CategoryData,
    private val mode: Int
) : Callable<CategoryData> {
    override fun call(): CategoryData = when (mode) {
        0 -> categoryData
        1 -> categoryData
        2 -> categoryData
        else -> categoryData
    }
}
