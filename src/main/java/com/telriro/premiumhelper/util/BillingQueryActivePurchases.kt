/*
 * Fetches active in-app and subscription purchases at the same time and returns them as one list,
 * with subscriptions first.
 */
package com.telriro.premiumhelper.util

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

internal suspend fun Billing.queryActivePurchases(billingClient: BillingClient): List<Purchase> =
    coroutineScope {
        val inAppPurchasesDeferred = async {
            this@queryActivePurchases.queryActivePurchasesInapp(billingClient)
        }
        val subsPurchasesDeferred = async {
            this@queryActivePurchases.queryActivePurchasesSubs(billingClient)
        }

        val inAppPurchases = inAppPurchasesDeferred.await()
        val subsPurchases = subsPurchasesDeferred.await()
        // A failure in either query cancels the other and is thrown out of coroutineScope, because
        // nothing here catches it.
        return@coroutineScope subsPurchases + inAppPurchases
    }
