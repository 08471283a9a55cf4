/*
 * A category and action pair with a mutable timestamp and retry count that start at zero; makeKey
 * builds its store key.
 */
package analytics.events;

import util.StringUtils;

import android.text.TextUtils;

public final class TrackingEvent {
    public final int version = 2;

    public final String category;

    public final String action;

    public long timestamp;

    public int retryCount;

    public TrackingEvent(String category, String action) {
        this.category = category;
        this.action = action;
    }

    public static String makeKey(String category, String action) {
        // A null or empty category yields null instead of the category plus a dot, so no dot is
        // prepended.
        String first = TextUtils.isEmpty(category) ? null : StringUtils.concat(category, ".");
        return StringUtils.concat(first, action);
    }
}
