/*
 * Shows the incoming nullable string as the fragment's title and does nothing while the title view
 * is null.
 */
package com.ralrovo.phoneswitch.ui.fragments

internal class AppsFragmentTitleCallback(
    val fragment: AppListFragment,
) : (Any?) -> Unit {
    override fun invoke(obj: Any?) {
        val str = obj as String?
        val titleView = fragment.titleView
        if (titleView != null) {
            titleView.text = str
        }
        return Unit
    }
}
