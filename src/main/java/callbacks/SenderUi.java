package callbacks;

/**
 * The screen a SenderService reports to (SenderDeviceActivity); it can be asked to close.
 */
public interface SenderUi {
    void onFinishRequested();
}
