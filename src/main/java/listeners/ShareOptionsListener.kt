package listeners

/**
 * Told when the permissions that sharing needs have been answered.
 */
interface ShareOptionsListener {
    fun onPermissionResult(isGranted: Boolean)
    fun onFilesPermissionGranted()
}
