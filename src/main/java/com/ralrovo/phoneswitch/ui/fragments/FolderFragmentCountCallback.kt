/*
 * Writes the incoming nullable string to the folder fragment's count text and skips the write
 * while the view is null.
 */
package com.ralrovo.phoneswitch.ui.fragments

internal class FolderFragmentCountCallback(
    val fragment: FolderListFragment,
) : (Any?) -> Unit {
    override fun invoke(obj: Any?) {
        val str = obj as String?
        val countText = fragment.countText
        if (countText != null) {
            countText.text = str
        }
        return Unit
    }
}
