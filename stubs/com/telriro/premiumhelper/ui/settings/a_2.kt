// Stand-in for the premium/ads SDK's settings-screen arguments: the app sets the title and the
// "no title" text (the other SDK options are not used here); `a()` gives the screen's extras.
package com.telriro.premiumhelper.ui.settings

import android.os.Bundle

class a_2(private val title: String?, private val noTitle: String?, vararg options: Any?) {
    fun a(): Bundle = Bundle().apply {
        putString(PHSettingsActivity.EXTRA_TITLE, title)
        putString(PHSettingsActivity.EXTRA_NO_TITLE, noTitle)
    }
}
