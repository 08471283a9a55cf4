/*
 * Function object that takes BillingData; its invoke ignores the data and returns Unit.
 */
package com.telriro.premiumhelper.ui.phadsadapter

import com.telriro.premiumhelper.billing.BillingData

internal class PhAdsAdapterCallback : (BillingData) -> Unit {
    override fun invoke(data: BillingData) {
    }
}
