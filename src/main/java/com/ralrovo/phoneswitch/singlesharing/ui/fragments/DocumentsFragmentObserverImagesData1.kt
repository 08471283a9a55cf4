/*
 * Replaces the document list with delivered items, hides progress, switches between the empty
 * message and the container, then refreshes the adapter.
 */
package com.ralrovo.phoneswitch.singlesharing.ui.fragments

import android.view.View
import app.gallery.model.FileData2

internal class DocumentsFragmentObserverImagesData1(private val fragment:DocumentsFragment):(Any?) -> Any {
    override fun invoke(p1: Any?): Any {
        val data = p1 as ArrayList<FileData2>
        fragment.files?.clear()
        fragment.files?.addAll(data)
        fragment.progress.visibility = View.GONE
        // A null files list makes this check false, so the container is shown.
        if(fragment.files?.size == 0){
            fragment.no_data_found.visibility = View.VISIBLE
            fragment.layoutContainer.visibility = View.GONE
        }else{
            fragment.no_data_found.visibility = View.GONE
            fragment.layoutContainer.visibility = View.VISIBLE
        }
        // The adapter is nullable, so no refresh happens while it is null.
        fragment.adapter?.notifyDataSetChanged()
        return Unit
    }
}
