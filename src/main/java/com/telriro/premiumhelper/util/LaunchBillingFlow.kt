/*
 * Starts a purchase for an offer. Debug offers go to a local simulated flow; other offers reuse or
 * query their SKU details and open the Play billing flow. Any exception becomes a DEVELOPER_ERROR
 * purchase result.
 */
package com.telriro.premiumhelper.util

import android.app.Activity
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.telriro.premiumhelper.Offer

private suspend fun Billing.launchBillingFlowScope(offer: Offer, activity: Activity) {
    try {
        // An offer counts as debug only when its cached details carry exactly the description
        // "debug-offer", which is the description the debug flow puts into the details it builds.
        val isDebugOffer = offer.skuDetails?.description == "debug-offer"

        if (isDebugOffer) {
            launchDebugBillingFlow(activity, offer)
            return
        }

        val billingClient = billingInitializationState.client()

        val skuDetails = offer.skuDetails
            ?: querySkuDetails(billingClient, offer.productId, offer.basePlanId)
        val flowParams = BillingFlowParams.newBuilder()
            .setSkuDetails(skuDetails)
            .setObfuscatedAccountId(appInstanceId.get())
            .setVrPurchaseFlow(true)
            .build()
        logger.i("Launching billing flow for offer: $offer")
        billingClient.launchBillingFlow(activity, flowParams)
    } catch (e: Exception) {
        logger.d(e)
        // Failures are reported on purchaseEvents instead of thrown, with the exception message as
        // debug text and no purchase list.
        purchaseEvents.emit(
            PurchaseResult(
                BillingResult.newBuilder()
                    .setResponseCode(BillingResponseCode.DEVELOPER_ERROR)
                    .setDebugMessage(e.message ?: "")
                    .build(),
                null
            )
        )
    }
}
