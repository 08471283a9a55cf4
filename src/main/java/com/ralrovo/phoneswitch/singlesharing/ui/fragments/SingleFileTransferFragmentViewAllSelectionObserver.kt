/*
 * On a true Boolean event, tells the pager adapter to select the page the view pager currently
 * shows, while false is ignored.
 */
package com.ralrovo.phoneswitch.singlesharing.ui.fragments

class SingleFileTransferFragmentViewAllSelectionObserver(
    private val fragment: SingleFileTransferFragment
) :
    Function1<Any?, Any> {
    override fun invoke(p1: Any?): Any {
        val it = p1 as Boolean?
        if (it!!) {
            val currentPage = fragment.viewPager.currentItem
            fragment.pagerAdapter?.selectPage(currentPage)
        }
        return Unit
    }

}
