/*
 * Suspend action on a coroutine scope whose invocation always throws NullPointerException
 * immediately.
 */
package com.telriro.premiumhelper

import kotlinx.coroutines.CoroutineScope

internal class LoadNativeAdsCommonAction :
    suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        throw NullPointerException()
    }
}
