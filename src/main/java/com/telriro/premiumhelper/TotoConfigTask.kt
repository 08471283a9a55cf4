/*
 * Exposes fetchTotoConfig's Boolean, which startup checks before deciding to await remote config.
 */
package com.telriro.premiumhelper

internal suspend fun PremiumHelper.totoConfigTask(): Boolean = fetchTotoConfig()
