package com.ralrovo.phoneswitch.ui.fragments

internal class FolderFragmentCountCallback(
    val fragment: FolderFragment,
) : (Any?) -> Any {
    /**
     * Does nothing while the count view is null. A null string shows empty text.
     */
    override fun invoke(obj: Any?): Any {
        val str = obj as String?
        val countText = fragment.countText
        if (countText != null) {
            countText.text = str
        }
        return Unit
    }
}
