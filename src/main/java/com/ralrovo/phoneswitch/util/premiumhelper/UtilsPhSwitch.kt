/*
 * Opens PHSettingsActivity from the given context. Its extras are whatever a() returns on an
 * object built from the settings title and the no-title string, with every other argument null
 * except a single true near the end.
 */
package com.ralrovo.phoneswitch.util.premiumhelper

import android.content.Context
import android.content.Intent
import com.ralrovo.phoneswitch.R
import com.telriro.premiumhelper.b_2
import com.telriro.premiumhelper.ui.settings.PHSettingsActivity
import com.telriro.premiumhelper.ui.settings.a_2

object UtilsPhSwitch {

    fun openSettings(context: Context) {
        val settings = a_2(
            context.getString(R.string.ph_title_settings),
            context.getString(R.string.ph_no_title),
            null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null,
            null, null, null, null, null, null, null, null, null, true, null
        )
        b_2.a()
        val intent = Intent(context, PHSettingsActivity::class.java)
        intent.putExtras(settings.a())
        context.startActivity(intent)
    }
}
