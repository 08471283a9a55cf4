/*
 * Swaps an updated FileData into the sharing list, matched by MIME type, and redraws just those
 * rows.
 */
package com.ralrovo.phoneswitch.singlesharing.ui.fragments

import com.evdadex.share.models.FileData

class SingleSharingFragmentUpdateFileDataObserver(private val fragment: SingleSharingFragment) :
    Function1<Any?, Any> {
    override fun invoke(p1: Any?): Any {
        val value = p1 as FileData
        value.let { fileData ->
            fragment.fileList?.forEachIndexed { index, fileData1 ->
                if (fileData.mimeType == fileData1.mimeType) {
                    fragment.fileList!![index] = fileData
                    fragment.adapter?.notifyItemChanged(index)
                }
            }
        }
        return Unit
    }
}
