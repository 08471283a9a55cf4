/*
 * Puts the incoming nullable string into the fragment's selected-count view, and does nothing when
 * that view is null.
 */
package com.ralrovo.phoneswitch.ui.fragments

internal class FileFragmentSelectedCountCallback(
    val fragment: FileFragment,
) : (Any?) -> Unit {
    override fun invoke(obj: Any?) {
        val str = obj as String?
        val selectedCountView = fragment.selectedCountView
        if (selectedCountView != null) {
            selectedCountView.text = str
        }
        return Unit
    }
}
