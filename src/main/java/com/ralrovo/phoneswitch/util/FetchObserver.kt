/*
 * Observes a category-fetch stream and, according to mode, registers the emitted categories with
 * FetchData. On completion or error it updates that load's loading and loaded flags. Completion
 * publishes progress for calendar and SMS, while errors do not publish.
 */
package com.ralrovo.phoneswitch.util

import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable
import app.gallery.model.CategoryData

/**
 * Mode 0 ends the calendar load (its loaded flag is calendarLoaded), 1 images, and any other value
 * the SMS load (loaded flag smsLoaded). Every mode except 1 registers each item as CategoryData.
 */
class FetchObserver(private val mode: Int) : Observer<Any> {
    override fun onSubscribe(d: Disposable) = doNothing()

    override fun onNext(item: Any) {
        when (mode) {
            0 -> FetchData.registerCategory(item as CategoryData)
            // Image items are dropped without being registered.
            1 -> Unit
            else -> FetchData.registerCategory(item as CategoryData)
        }
    }

    /**
     * On error the loaded flag is still set for calendar and SMS, so those loads count as
     * finished; for images only imagesLoading is cleared.
     */
    override fun onError(e: Throwable) {
        e.message
        when (mode) {
            0 -> {
                FetchData.categories
                FetchData.calendarLoading = false
                FetchData.calendarLoaded = true
            }

            1 -> {
                FetchData.categories
                FetchData.imagesLoading = false
            }

            else -> {
                FetchData.categories
                FetchData.smsLoading = false
                FetchData.smsLoaded = true
            }
        }
    }

    override fun onComplete() {
        when (mode) {
            0 -> {
                FetchData.calendarLoading = false
                FetchData.calendarLoaded = true
                FetchData.publishProgress()
            }

            1 -> doNothing()

            else -> {
                FetchData.smsLoading = false
                FetchData.smsLoaded = true
                FetchData.publishProgress()
            }
        }
    }

    private fun doNothing() = Unit
}
