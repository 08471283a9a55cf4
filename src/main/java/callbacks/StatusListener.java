package callbacks;

/**
 * Callback that reports whether an operation succeeded or failed.
 */
public interface StatusListener {
    void onSuccess();
    void onFailure();
}
