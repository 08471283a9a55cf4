/*
 * Restyles the tab strip as tabs change. The selected tab gets a position-specific background and
 * selected text colour, and the tab being left is reset to a neutral selector. Before restyling,
 * every selection, including one made by swiping the linked pager, runs the gated helper call.
 * Positions follow the order in which SingleFileTransferFragment adds its pages.
 */
package com.ralrovo.phoneswitch.singlesharing.ui.fragments

import androidx.core.content.ContextCompat
import com.google.android.material.tabs.TabLayout
import com.ralrovo.phoneswitch.R
import com.telriro.premiumhelper.PremiumHelper

internal class TransferTabListener(private val fragment: SingleFileTransferFragment) : TabLayout.OnTabSelectedListener {
    override fun onTabSelected(tab: TabLayout.Tab?) {
        // Interstitial ad on every tab switch
        val activity = fragment.requireActivity()
        // The helper call is skipped when this check returns true, and the tab is restyled either
        // way.
        if (!com.telriro.premiumhelper.b_2.b()) {
            PremiumHelper.l(PremiumHelper.a_2.a(), activity, null, false, 16)
        }
        val view = tab?.view

        // A null tab or a position above 4 matches no branch, so nothing is restyled.
        when (tab?.position) {
            0 -> {
                // context!! and requireContext() both throw if the fragment is no longer attached.
                // Only the selected colour changes between branches, and the normal colour stays
                // tab_default.
                view?.setBackground(ContextCompat.getDrawable(fragment.context!!, R.drawable.history_tab))
                fragment.tabLayout?.setTabTextColors(
                    ContextCompat.getColor(fragment.requireContext(), R.color.tab_default),
                    ContextCompat.getColor(fragment.requireContext(), R.color.blue6)
                )
            }
            1 -> {
                view?.setBackground(ContextCompat.getDrawable(fragment.context!!, R.drawable.common_start_tab))
                fragment.tabLayout?.setTabTextColors(ContextCompat.getColor(fragment.requireContext(), R.color.tab_default),
                    ContextCompat.getColor(fragment.requireContext(), R.color.ic_select)
                )

            }
            2 -> {
                view?.setBackground(ContextCompat.getDrawable(fragment.context!!, R.drawable.common_center_tab))
                fragment.tabLayout?.setTabTextColors(
                    ContextCompat.getColor(fragment.requireContext(), R.color.tab_default),
                    ContextCompat.getColor(fragment.requireContext(), R.color.yellow2)
                )

            }
            3 -> {
                view?.setBackground(ContextCompat.getDrawable(fragment.context!!, R.drawable.common_center_tab_audio))
                fragment.tabLayout?.setTabTextColors(
                    ContextCompat.getColor(fragment.requireContext(), R.color.tab_default),
                    ContextCompat.getColor(fragment.requireContext(), R.color.purple_Selected)
                )

            }
            4 -> {
                view?.setBackground(ContextCompat.getDrawable(fragment.context!!, R.drawable.common_end_tab))
                fragment.tabLayout?.setTabTextColors(
                    ContextCompat.getColor(fragment.requireContext(), R.color.tab_default),
                    ContextCompat.getColor(fragment.requireContext(), R.color.orange2)
                )

            }
        }
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {

    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
        val view = tab?.view
        // Only the background is reset here, because the following onTabSelected sets the text
        // colour pair for the whole strip.
        view?.setBackground(ContextCompat.getDrawable(fragment.context!!, R.drawable.borderless_btn_n_selector_blue))
    }


}
