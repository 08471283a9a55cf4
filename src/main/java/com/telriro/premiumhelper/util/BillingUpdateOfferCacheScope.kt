/*
 * Starts the offer cache refresh in the given scope on the Default dispatcher and returns without
 * waiting for it.
 */
package com.telriro.premiumhelper.util

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal fun Billing.updateOfferCache(scope: CoroutineScope) {
    scope.launch(Dispatchers.Default) { this@updateOfferCache.updateOfferCacheBody() }
}
