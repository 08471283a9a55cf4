/*
 * Singleton function object that returns the constant 5 on each call.
 */
package com.telriro.premiumhelper

internal object PurchaseRefreshCapping : () -> Long {
    override fun invoke(): Long {
        return 5
    }
}
