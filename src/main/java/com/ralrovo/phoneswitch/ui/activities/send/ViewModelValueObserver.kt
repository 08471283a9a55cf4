/*
 * Relays LiveData values into SendViewModel by kind: 0 goes to progressText, 1 to dataSizeText and
 * 2 to countText; any other kind discards the value and reloads fileMapData from
 * DataHelper.fileMapData.
 */
package com.ralrovo.phoneswitch.ui.activities.send

import androidx.lifecycle.Observer
import com.ralrovo.phoneswitch.util.DataHelper
import app.gallery.model.CategoryData

class ViewModelValueObserver(private val viewModel: SendViewModel, private val kind: Int) : Observer<Any?> {
    override fun onChanged(o: Any?) {
        when (kind) {
            0 -> viewModel.progressText?.setValue(o as String)
            1 -> viewModel.dataSizeText?.setValue(o as String)
            2 -> viewModel.countText?.setValue(o as String)
            else -> viewModel.fileMapData?.setValue(DataHelper.fileMapData.value as HashMap<String, CategoryData>?)
        }
    }
}
