/*
 * Declares NativeAdCallback, which implements NativeAdListener and adds no members of its own.
 */
package com.telriro.premiumhelper.ui.phadsadapter

import ads.NativeAdListener

class NativeAdCallback : NativeAdListener
