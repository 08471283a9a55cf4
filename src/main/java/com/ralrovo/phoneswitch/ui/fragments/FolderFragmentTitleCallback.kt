/*
 * Clears the fragment's title text, then sets it to the incoming nullable string, each step only
 * while the view is non-null.
 */
package com.ralrovo.phoneswitch.ui.fragments

internal class FolderFragmentTitleCallback(
    val fragment: FolderListFragment,
) : (Any?) -> Unit {
    override fun invoke(obj: Any?) {
        val str = obj as String?
        val titleText = fragment.titleText
        if (titleText != null) {
            titleText.text = ""
        }
        val titleText2 = fragment.titleText
        if (titleText2 != null) {
            titleText2.text = str
        }
        return Unit
    }
}
