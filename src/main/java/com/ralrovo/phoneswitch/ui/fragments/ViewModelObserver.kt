/*
 * Updates a CategoryFragment from one of two LiveData streams, chosen by kind: a category map
 * refills sendDataMap and resets the adapter's keys, while text updates the count and storage
 * labels.
 */
package com.ralrovo.phoneswitch.ui.fragments

import androidx.lifecycle.Observer
import com.ralrovo.phoneswitch.R
import app.gallery.model.CategoryData

// kind 0 receives the category map, any other kind receives the storage text
class ViewModelObserver(
    private val owner: CategoryFragment,
    private val kind: Int
) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        when (kind) {
            0 -> {
                val data = value as HashMap<String, CategoryData>
                owner.sendDataMap.clear()
                owner.sendDataMap.putAll(data)
                // Keys follow the HashMap's iteration order, so the adapter's row order is that
                // order.
                owner.sendAdapter.categoryKeys = owner.sendDataMap.keys.toTypedArray()
                owner.sendAdapter.notifyDataSetChanged()
            }
            else -> {
                val text = value as String?
                owner.countText?.setText(text)
                owner. sizeText?.setText(owner.getString(R.string.storage_used, text))
            }
        }
    }


}
