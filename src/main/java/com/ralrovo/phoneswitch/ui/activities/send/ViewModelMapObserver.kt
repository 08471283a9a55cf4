/*
 * Relays one LiveData into a SendViewModel field chosen by kind: 0 fills fileMapData, 1 fills
 * statusText, and any other value fills messageText, which then needs a non-null String.
 */
package com.ralrovo.phoneswitch.ui.activities.send

import androidx.lifecycle.Observer
import app.gallery.model.CategoryData

class ViewModelMapObserver(private val viewModel: SendViewModel, private val kind: Int) : Observer<Any?> {
    override fun onChanged(o: Any?) {
        when (kind) {
            0 -> viewModel.fileMapData?.setValue(o as HashMap<String, CategoryData>?)
            1 -> viewModel.statusText?.setValue(o as String)
            else -> viewModel.messageText?.setValue(o as String)
        }
    }
}
