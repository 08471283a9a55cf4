/*
 * Refreshes the offer cache by looking up sku details for three configured offer slots, storing an
 * Offer under each resolved sku id and timing the run in the performance monitor session. A
 * failing slot is logged and added to the session's failed list, and the loop moves on to the next
 * slot.
 */
package com.telriro.premiumhelper.util

import com.telriro.premiumhelper.Offer
import com.telriro.premiumhelper.configuration.Configuration
import com.telriro.premiumhelper.performance.PerformanceMonitor
import com.telriro.premiumhelper.performance.PerformanceMonitor.PerformanceSession

internal suspend fun Billing.updateOfferCacheBody() {
    try {
        val perfMonitor = PerformanceMonitor.getInstance()
        // Restarts the clock of an existing session or creates a new one, so the end time written
        // after the loop has a session to go to.
        perfMonitor.session?.apply { startTime = System.currentTimeMillis() } ?: run {
            val session = PerformanceSession()
            session.startTime = System.currentTimeMillis()
            perfMonitor.session = session
        }

        val billingClient = billingConnection.getBillingClient()
        val skus = listOf(Configuration.skuOfferA, Configuration.skuOfferB, Configuration.skuOfferC)

        for (sku in skus) {
            try {
                val skuId = configuration.getSku(sku)
                // A slot whose id resolves to an empty string is skipped without a query.
                if (skuId.isNotEmpty()) {
                    val details = querySkuDetails(billingClient, skuId)

                    val offer = details.run {
                        Offer(this.sku, d(), details)
                    }
                        .also { logger.d("Offer cached: $it") }

                    offerCache[skuId] = offer
                }
            } catch (e: Exception) {
                logger.e(e, "Failed to load offer for sku: $sku")
                PerformanceMonitor.getInstance().session?.failedSkus?.add(sku.sku)
            }
        }
        PerformanceMonitor.getInstance().session?.endTime = System.currentTimeMillis()
    } catch (e: Exception) {
        logger.e(e, "Offer cache update failed")
    }
}
