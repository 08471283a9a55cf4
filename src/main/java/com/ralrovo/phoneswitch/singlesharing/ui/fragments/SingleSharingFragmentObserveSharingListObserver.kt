/*
 * Replaces the sharing screen's file list with the received one.
 */
package com.ralrovo.phoneswitch.singlesharing.ui.fragments

import com.evdadex.share.models.FileData

class SingleSharingFragmentObserveSharingListObserver(
    private val fragment: SingleSharingFragment
) :
    Function1<Any?, Any> {
    override fun invoke(p1: Any?): Any {
        val it = p1 as ArrayList<FileData>?
        fragment.fileList?.clear()
        if (it != null) {
            fragment.fileList?.addAll(it)
            fragment.adapter?.notifyDataSetChanged()
        }
        return Unit
    }

}
