/*
 * Casts the incoming value to a nullable String and shows it in the fragment's action view when
 * that view exists.
 */
package com.ralrovo.phoneswitch.ui.fragments

internal class AppsFragmentActionCallback(
    val fragment: AppListFragment,
) : (Any?) -> Unit {
    override fun invoke(obj: Any?) {
        val str = obj as String?
        val actionView = fragment.actionView
        if (actionView != null) {
            actionView.text = str
        }
        return Unit
    }
}
