/*
 * Checks for any past purchase by starting the in-app and subscription history queries together in
 * the given scope and wrapping their combined answer in a success result.
 */
package com.telriro.premiumhelper.util

import com.android.billingclient.api.BillingClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

private suspend fun Billing.hasHistoryPurchases(
    scope: CoroutineScope,
    client: BillingClient
): PHResult<Boolean> {
    val hasInappPurchase = scope.async { client.queryHistoryInapp() }
    val hasSubsPurchases = scope.async { client.querySubsHistory() }

    // A true in-app answer skips awaiting the subscription query, since || short-circuits.
    return PHResult.Success((hasInappPurchase.await() || hasSubsPurchases.await()))
}

private suspend fun BillingClient.queryHistoryInapp(): Boolean {
    return queryHistoryPurchases(
        BillingClient.SkuType.INAPP
    )
}


private suspend fun BillingClient.querySubsHistory(): Boolean {
    return queryHistoryPurchases(
        BillingClient.SkuType.SUBS
    )
}
