package com.ralrovo.phoneswitch.ui.fragments

internal class FileFragmentCountCallback(
    val fragment: FileFragment,
) : (Any?) -> Any {
    /**
     * Does nothing while the count view is null. A null string shows empty text.
     */
    override fun invoke(obj: Any?): Any {
        val str = obj as String?
        val countView = fragment.countView
        if (countView != null) {
            countView.text = str
        }
        return Unit
    }
}
