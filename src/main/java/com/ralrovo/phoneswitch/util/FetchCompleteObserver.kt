package com.ralrovo.phoneswitch.util

import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable
import app.gallery.model.CategoryData

/**
 * Mode 0 ends the call logs load (its loaded flag is callLogsLoaded) and any other value videos. Only
 * mode 0 registers items, and others just cast, throwing on a non-CategoryData.
 */
class FetchCompleteObserver(private val mode: Int) : Observer<Any> {
    override fun onSubscribe(d: Disposable) = doNothing()

    override fun onNext(item: Any) {
        when (mode) {
            0 -> FetchData.registerCategory(item as CategoryData)
            else -> item as CategoryData
        }
    }

    /**
     * Errors clear the loading flag without publishing progress, and videos never set a loaded
     * flag here.
     */
    override fun onError(e: Throwable) {
        e.message
        when (mode) {
            0 -> {
                FetchData.categories
                FetchData.callLogsLoading = false
                FetchData.callLogsLoaded = true
            }

            else -> {
                FetchData.categories
                FetchData.videosLoading = false
            }
        }
    }

    override fun onComplete() {
        when (mode) {
            0 -> {
                FetchData.callLogsLoading = false
                FetchData.callLogsLoaded = true
                FetchData.publishProgress()

            }

            else -> doNothing()
        }
    }

    private fun doNothing() = Unit
}
