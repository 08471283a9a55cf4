// Stand-in for the premium/ads SDK's settings screen. The SDK's settings (consent, account,
// subscriptions) do not exist here: the screen shows its title and says so.
package com.telriro.premiumhelper.ui.settings

import android.os.Bundle
import android.view.Gravity
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.ralrovo.phoneswitch.R

class PHSettingsActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = intent.getStringExtra(EXTRA_TITLE) ?: getString(R.string.ph_title_settings)
        val text = TextView(this)
        text.gravity = Gravity.CENTER
        text.setPadding(48, 48, 48, 48)
        text.setText(R.string.base_settings_unavailable)
        setContentView(text)
    }

    companion object {
        const val EXTRA_TITLE = "settings_title"
        const val EXTRA_NO_TITLE = "settings_no_title"
    }
}
