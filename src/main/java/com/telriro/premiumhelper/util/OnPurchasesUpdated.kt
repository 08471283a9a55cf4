/*
 * Handles the billing client's purchase callback. Failures and empty updates are passed straight
 * to purchaseEvents. Real purchases are processed, stored and followed up, then emitted with the
 * original billing result.
 */
package com.telriro.premiumhelper.util

import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.telriro.premiumhelper.AcknowledgePurchaseWorker
import com.telriro.premiumhelper.PremiumHelper

private suspend fun Billing.onPurchasesUpdatedScope(
    billingResult: BillingResult,
    purchases: MutableList<Purchase>?
) {
    if (billingResult.responseCode != BillingResponseCode.OK || purchases.isNullOrEmpty()) {
        // Error when purchasing or nothing was purchased.
        purchaseEvents.emit(PurchaseResult(billingResult, null))
        return
    }
    val activePurchases = handlePurchases(purchases)
    updatePurchases(activePurchases)

    // Registration and acknowledgement are scheduled only when processing leaves at least one
    // active purchase.
    if (activePurchases.isNotEmpty()) {
        PremiumHelper.getInstance().emailManager.scheduleRegister(startImmediately = true)
        AcknowledgePurchaseWorker.enqueue(context)
    }

    purchaseEvents.emit(PurchaseResult(billingResult, activePurchases))
}
