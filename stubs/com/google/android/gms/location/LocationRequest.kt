// Stand-in for play-services-location's LocationRequest (the real client needs the Play services
// app, which is not here): it only carries the values the app sets.
package com.google.android.gms.location

class LocationRequest {
    var interval = 0L
        private set
    var fastestInterval = 0L
        private set
    var priority = 0
        private set

    fun setInterval(millis: Long): LocationRequest = apply { interval = millis }
    fun setFastestInterval(millis: Long): LocationRequest = apply { fastestInterval = millis }
    fun setPriority(value: Int): LocationRequest = apply { priority = value }
}
