/*
 * Declares a pair of start and stop callbacks with no arguments.
 */
package callbacks;

public interface ActionListener {
    void onStart2();
    void onStop2();
}
