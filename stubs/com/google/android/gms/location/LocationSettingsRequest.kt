// Stand-in for play-services-location's LocationSettingsRequest (see LocationServices.kt).
package com.google.android.gms.location

/**
 * Only carries its values here; the stub checkLocationSettings never reads them.
 */
class LocationSettingsRequest private constructor(
    val requests: List<LocationRequest>,
    val alwaysShow: Boolean
) {
    class Builder {
        private val requests = ArrayList<LocationRequest>()
        private var alwaysShow = false

        fun addLocationRequest(request: LocationRequest): Builder = apply { requests.add(request) }
        fun setAlwaysShow(show: Boolean): Builder = apply { alwaysShow = show }
        fun build() = LocationSettingsRequest(requests, alwaysShow)
    }
}
