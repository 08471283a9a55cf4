// Stand-in for play-services-location's LocationSettingsResponse (see LocationServices.kt).
package com.google.android.gms.location

class LocationSettingsResponse
