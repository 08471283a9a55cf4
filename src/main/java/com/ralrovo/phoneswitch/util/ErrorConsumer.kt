/*
 * Handles a stream error by clearing a loading flag and setting the matching loaded flag, so a
 * failed load still counts as finished. Mode picks the documents, hidden or apps load, and mode 0
 * ignores the error. The four companion instances fix the modes.
 */
package com.ralrovo.phoneswitch.util

import io.reactivex.rxjava3.functions.Consumer

class ErrorConsumer private constructor(private val mode: Int) : Consumer<Any> {
    override fun accept(t: Any) {
        (t as Throwable).message
        when (mode) {
            0 -> Unit
            1 -> {
                FetchData.documentsLoading = false
                FetchData.documentsLoaded = true
            }

            2 -> {
                FetchData.hiddenLoading = false
                FetchData.hiddenLoaded = true
            }

            else -> {
                FetchData.appsLoading = false
                FetchData.appsLoaded = true
            }
        }
    }

    companion object {
        val PLAIN_HANDLER: Consumer<Any> = ErrorConsumer(0)
        val PROGRESS_HANDLER: Consumer<Any> = ErrorConsumer(1)
        val LOAD_HANDLER: Consumer<Any> = ErrorConsumer(2)
        val SELECT_HANDLER: Consumer<Any> = ErrorConsumer(3)
    }
}
