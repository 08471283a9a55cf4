/*
 * Empty body; onBindViewHolderLoad calls it inside its own exception handler.
 */
package com.telriro.premiumhelper.ui.phadsadapter

internal suspend fun onBindViewHolderInner() {
}
