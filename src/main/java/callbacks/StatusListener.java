/*
 * Adds no-argument success and failure callbacks to those inherited from DialogCallback.
 */
package callbacks;

public interface StatusListener extends DialogCallback {
    void onSuccess();
    void onFailure();
}
