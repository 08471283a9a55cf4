// Stand-in for the premium/ads SDK's splash screen, through which the app restarts itself. No ad
// or consent is shown: it opens the app's launcher screen and closes.
package com.telriro.premiumhelper.ui.splash

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

class PHSplashActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        packageManager.getLaunchIntentForPackage(packageName)?.let { startActivity(it) }
        finish()
    }
}
