/*
 * Runs onBindViewHolderInner and, on any Exception, records it to Firebase Crashlytics and prints
 * the stack trace instead of rethrowing.
 */
package com.telriro.premiumhelper.ui.phadsadapter

import com.google.firebase.crashlytics.FirebaseCrashlytics

internal suspend fun onBindViewHolderLoad() {
    try {
        onBindViewHolderInner()
    } catch (e: Exception) {
        FirebaseCrashlytics.getInstance().recordException(e)
        e.printStackTrace()
    }
}
