/*
 * Splits a size string at spaces into the dashboard fragment's count and size views: the
 * total-space pair for kind 0, the used-space pair for any other kind.
 */
package com.ralrovo.phoneswitch.ui.activities.dashboard

import androidx.lifecycle.Observer

class SpaceTextObserver(
    private val owner: DashboardFragment,
    private val kind: Int,
) : Observer<String> {

    override fun onChanged(value: String) {
        when (kind) {
            0 -> {
                val split = value.split(" ")
                owner.totalSpaceCount.text = split[0]
                // Unless there are exactly two parts, the size view keeps its old text.
                if (split.size == 2) {
                    owner.totalSpaceSize.text = value.split(" ")[1]
                }
            }

            else -> {
                val split = value.split(" ")
                owner.usedSpaceCount.text = split[0]
                if (split.size == 2) {
                    owner.usedSpaceSize.text = value.split(" ")[1]
                }
            }

        }

    }
}
