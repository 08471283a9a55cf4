// Stand-in for the premium/ads SDK's per-activity start hook that MainActivity calls first in
// onCreate. With no ads SDK here it does nothing.
package com.google.android.gms

import android.app.Activity

object activity {
    @JvmStatic
    fun onCreate(activity: Activity) {
    }
}
