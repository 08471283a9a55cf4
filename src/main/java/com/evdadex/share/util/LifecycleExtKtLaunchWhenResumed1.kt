@file:JvmName("LifecycleExtKt")

package com.evdadex.share.util

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Job

/**
 * Runs [callback] once the owner's lifecycle is at least resumed.
 */
fun LifecycleOwner.launchWhenResumed(callback: () -> Unit): Job =
    // The block is cancelled along with lifecycleScope if the owner is destroyed first.
    lifecycleScope.launchWhenResumed {
        callback()
    }
