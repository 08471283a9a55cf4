/*
 * Returns active subscription purchases by passing the SUBS sku type to queryPurchases.
 */
package com.telriro.premiumhelper.util

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase

internal suspend fun Billing.queryActivePurchasesSubs(
    billingClient: BillingClient
): Collection<Purchase> {
    return queryPurchases(billingClient, BillingClient.SkuType.SUBS)
}
