package com.ralrovo.phoneswitch.singlesharing.ui.fragments

class SelectUnselectAllUpdate(private val fragment: TransferHistoryFragment) {

    suspend fun execute() {
        // The label shows the current count; the refresh redraws every checkbox.
        fragment.txt_selected_data.text = fragment.requireActivity().resources.getString(
            2131952496, fragment.selectedCount
        )
        fragment.adapter?.notifyDataSetChanged()
    }
}
