/*
 * Replaces the audio list with newly delivered items, hides the progress view, shows either the
 * empty message or the list container, and refreshes the adapter.
 */
package com.ralrovo.phoneswitch.singlesharing.ui.fragments

import android.view.View
import app.gallery.model.FileData2

internal class AudioFragmentObserverAudioData1 (private val fragment:AudioFragment) : (Any?) -> Any {
    override fun invoke(p1: Any?): Any {
        val data = p1 as ArrayList<FileData2>
        fragment.audioList?.clear()
        fragment.audioList?.addAll(data)
        fragment.progress.visibility = View.GONE
        // If audioList is null, this size check is false, so the container is shown.
        if(fragment.audioList?.size == 0){
            fragment.noDataFound.visibility = View.VISIBLE
            fragment.container.visibility = View.GONE
        }else{
            fragment.noDataFound.visibility = View.GONE
            fragment.container.visibility = View.VISIBLE
        }
        fragment.adapter.notifyDataSetChanged()
        return Unit
    }
}
