package callbacks;

/**
 * Answer of a dialog: positive button (onSuccess), negative button or cancel (onFailure).
 */
public interface DialogCallback {
    void onSuccess();
    void onFailure();
}
