/*
 * Simulates a completed purchase for a debug offer without contacting Play. It builds a debug
 * purchase and matching subscription details and derives their status. It then updates the cached
 * premium flag, the premium status flow and the purchase list, and emits an OK result. When a
 * purchase exists it also schedules email registration and acknowledgement, the same follow-up
 * that real purchase updates get.
 */
package com.telriro.premiumhelper.util

import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.SkuDetails
import com.telriro.premiumhelper.AcknowledgePurchaseWorker
import com.telriro.premiumhelper.Offer
import com.telriro.premiumhelper.PremiumHelper
import com.telriro.premiumhelper.configuration.Configuration

private suspend fun Billing.launchDebugBillingFlowScope(offer: Offer) {
    val purchases = listOf(PremiumHelperUtils.getDebugPurchase(context = context, productId = offer.productId))
    val purchasesOffers = purchases.map { purchase ->
        val details = try {
            @Suppress("BlockingMethodInNonBlockingContext")
            val sku = purchase.getSkus()[0]

            val skuDetailsJson = """
                    {
                    "title":"Debug offer",
                    "price":"",
                    "type":"subs",
                    "subscriptionPeriod":"P1Y",
                    "freeTrialPeriod":"P1W",
                    "description":"debug-offer",
                    "price_amount_micros":890000,
                    "price_currency_code":"USD",
                    "productId":"$sku"
                    }""".trimIndent()

            SkuDetails(skuDetailsJson)
        } catch (ex: Exception) {
            null
        }

        val status = purchaseStatus(purchase = purchase, skuDetails = details)

        ActivePurchase(
            purchase,
            details,
            status
        )
    }

    val previouslyHadPurchases = PremiumHelperUtils.isPremiumGranted(
        context,
        configuration.getString(Configuration.PURCHASE_EMAIL_TEMPLATE)
    )
    // The list always holds exactly one element here, so this evaluates to true whatever the
    // earlier premium state was.
    val newlyHasPurchases = when {
        previouslyHadPurchases -> true
        purchasesOffers.isNotEmpty() -> true
        else -> false
    }

    // Update cached purchase status.
    preferences.sharedPreferences
        .edit()
        .putBoolean("has_active_purchase", newlyHasPurchases)
        .apply()

    // The flow is read back from preferences after the write, so it reflects the flag just stored.
    _premiumStatus.value = preferences.hasActivePurchases()
    updatePurchases(purchasesOffers)

    if (purchasesOffers.isNotEmpty()) {
        PremiumHelper.getInstance().emailManager.scheduleRegister(startImmediately = true)
        AcknowledgePurchaseWorker.enqueue(context)
    }
    purchaseEvents.emit(
        PurchaseResult(
            BillingResult.newBuilder()
                .setResponseCode(BillingResponseCode.OK)
                .setDebugMessage("")
                .build(),
            purchasesOffers
        )
    )
}
