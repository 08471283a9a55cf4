/*
 * Queries the client's current purchases of one-time (INAPP) products.
 */
package com.telriro.premiumhelper.util

import com.android.billingclient.api.BillingClient

private suspend fun Billing.queryActivePurchasesInapp(client: BillingClient) =
    queryPurchases(client, BillingClient.SkuType.INAPP)
