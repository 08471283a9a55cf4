package com.ralrovo.phoneswitch.util

import io.reactivex.rxjava3.functions.Consumer

class FlagErrorConsumer private constructor(private val mode: Int) : Consumer<Any> {
    /**
     * Mode 0 ignores the error, and any other mode ends the contacts load (loaded flag contactsLoaded)
     * despite the failure.
     */
    override fun accept(t: Any) {
        (t as Throwable).message
        when (mode) {
            0 -> Unit
            else -> {
                FetchData.contactsLoading = false
                FetchData.contactsLoaded = true
            }
        }
    }

    companion object {
        val PLAIN_HANDLER: Consumer<Any> = FlagErrorConsumer(0)
        val PROGRESS_HANDLER: Consumer<Any> = FlagErrorConsumer(1)
    }
}
