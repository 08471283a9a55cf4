/*
 * Stores incoming category data under its name in the send map, then redraws the adapter row at
 * that name's position in the map's key order.
 */
package com.ralrovo.phoneswitch.ui.fragments

import app.gallery.model.CategoryData

internal class CategoryFragmentCategoryCallback(
    val fragment: CategoryFragment,
) : (Any?) -> Unit {
    override fun invoke(obj: Any?) {
        val categoryData = obj as CategoryData
        val categoryName = categoryData.categoryName!!
        fragment.sendDataMap[categoryName] = categoryData
        val arrayList = ArrayList(fragment.sendDataMap.keys)
        fragment.sendAdapter.notifyItemChanged(arrayList.indexOf(categoryName))
        return Unit
    }
}
