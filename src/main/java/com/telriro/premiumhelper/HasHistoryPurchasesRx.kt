/*
 * Declares a private suspending PremiumHelper extension that throws NullPointerException when
 * called.
 */
package com.telriro.premiumhelper

private suspend fun PremiumHelper.hasHistoryPurchasesRx() = throw NullPointerException()
