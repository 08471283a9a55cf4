// Stand-in for the premium/ads SDK's premium offer screen. There is no store here: the screen
// only says that premium cannot be bought in this build, and closes.
package com.telriro.premiumhelper.ui.relaunch

import android.os.Bundle
import android.view.Gravity
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.ralrovo.phoneswitch.R

class RelaunchPremiumActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.base_premium_title)
        val text = TextView(this)
        text.gravity = Gravity.CENTER
        text.setPadding(48, 48, 48, 48)
        text.setText(R.string.base_premium_unavailable)
        text.setOnClickListener { finish() }
        setContentView(text)
    }
}
