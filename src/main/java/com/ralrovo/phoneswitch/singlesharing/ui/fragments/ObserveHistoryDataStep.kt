/*
 * Rebuilds the history screen from a fresh list of path strings. It leaves selection mode, refills
 * the fragment's path list and shows either the empty-history view or the list, which is filled
 * from the view model's history map. The adapter is built once around the fragment's own path list
 * and selection map, so later calls only sync the mode and redraw.
 */
package com.ralrovo.phoneswitch.singlesharing.ui.fragments

import adapters.TransferHistoryAdapter
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager

class ObserveHistoryDataStep(private val fragment: TransferHistoryFragment) : (ArrayList<String>) -> Unit {

    override fun invoke(data: ArrayList<String>) {
        fragment.selectionMode = false
        // Clearing in place rather than replacing keeps the same list and map instances that were
        // handed to the adapter.
        fragment.pathList.clear()
        fragment.selectionMap?.clear()

        fragment.rl_loading.isVisible = false
        fragment.pathList.addAll(data)
        "SectionList ${fragment.pathList.size} ${fragment.selectionMap?.size}"

        // An empty list hides the history panel and the recycler and shows the no-history view.
        if (fragment.pathList.size == 0) {

            fragment.rl_history.isInvisible = true
            fragment.rv_no_history.isVisible = true
            fragment.recyclerView?.isVisible = false
        } else {
            fragment.rl_history.isVisible = true
            fragment.rv_no_history.isVisible = false
            fragment.recyclerView?.isVisible = true

            fragment.viewModel?.historyMap?.value?.let {
                fragment.selectionMap?.putAll(it)
            }

            // The first call builds the adapter with a vertical linear layout; later calls reuse
            // it and redraw everything.
            fragment.adapter.let { adapter ->

                if (adapter == null) {
                    fragment.adapter = TransferHistoryAdapter(
                        fragment.requireContext(),
                        fragment.pathList,
                        fragment.selectionMap,
                        fragment,
                        fragment.selectionMode
                    )

                    val layoutManager = LinearLayoutManager(fragment.requireContext())

                    fragment.recyclerView?.layoutManager = layoutManager
                    fragment.recyclerView?.adapter = fragment.adapter
                } else {
                    adapter.apply {
                        selectionMode = fragment.selectionMode
                        notifyDataSetChanged()

                    }
                }
            }
        }
    }
}
