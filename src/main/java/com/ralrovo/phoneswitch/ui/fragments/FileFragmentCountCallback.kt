/*
 * Shows the incoming nullable string in the fragment's count view when that view is not null.
 */
package com.ralrovo.phoneswitch.ui.fragments

internal class FileFragmentCountCallback(
    val fragment: FileFragment,
) : (Any?) -> Unit {
    override fun invoke(obj: Any?) {
        val str = obj as String?
        val countView = fragment.countView
        if (countView != null) {
            countView.text = str
        }
        return Unit
    }
}
