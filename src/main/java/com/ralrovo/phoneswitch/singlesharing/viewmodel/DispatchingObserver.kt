/*
 * Lets one Observer class feed several view models and fragments. The constructor's integer picks
 * which type the value is cast to and which field receives it. The list-backed models then rebuild
 * from the stored map.
 */
package com.ralrovo.phoneswitch.singlesharing.viewmodel

import androidx.lifecycle.Observer
import app.gallery.model.CategoryData
import com.ralrovo.phoneswitch.ui.activities.dashboard.DashboardFragment
import com.ralrovo.phoneswitch.ui.fragments.CategoryFragment

// Routes an observed value to the dependency selected by dispatcherType
class DispatchingObserver(
    private val dependency: Any,
    private val dispatcherType: Int
) : Observer<Any> {
    /**
     * The dependency and value types must match dispatcherType, or the cast throws
     * ClassCastException; the map's key and value types are not checked at runtime.
     */
    override fun onChanged(list: Any) {
        when (dispatcherType) {
            0->{
                (dependency as AudioViewModel).itemsByCategory.value = list as HashMap<String, CategoryData>
                dependency.loadItems()
            }
            1 -> {
                (dependency as ImagesModel).imagesMap.value = list as HashMap<String, CategoryData>
                dependency.createImagesFolderMap()
            }

            2 -> {
                (dependency as TextViewModel).text?.value = list as String
            }

            3 -> {
                (dependency as VideosModel).fileMap.value = list as HashMap<String, CategoryData>
                dependency.loadVideoFolderMap()
            }

            4 -> {
                val str = list as String

                // For "12 GB" the count shows "12" and the size shows "GB". With no space only the
                // count changes, and three or more parts leave the size text as it was.
                val strings = str.split(" ")
                (dependency as DashboardFragment).freeSpaceCount.text = strings[0]

                if (strings.size == 2) {
                    dependency.freeSpaceSize.text = strings[1]
                }
            }

            else -> {
                val text = list as String
                if (!text.contains("null")) {
                    (dependency as CategoryFragment).titleText?.text = text
                }
            }
        }
    }
}
