package listeners

/**
 * Answer of the platform sheet (SharingUtils.showSenderChooser, BaseActivity.showPlatformSwitchSheet):
 * the other device is an Android phone or an iPhone.
 */
interface SenderChoiceListener {
    fun onAndroidSenderChosen()
    fun onIosSenderChosen()
}
