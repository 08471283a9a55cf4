/*
 * Collects analytics data for one user key: tracking events, screen and exception lists, and
 * string extras held in a Bundle. Events added through addEvent carry the builder's userKey as
 * their category. Every value put into extras is first turned into a string.
 */
package analytics.events;

import android.os.Bundle;

import java.util.ArrayList;

public final class EventBuilder {

    public final String userKey;

    public final boolean enabled;

    public final Bundle extras;

    public final ArrayList events;

    public final ArrayList screens;

    public final ArrayList exceptions;

    public EventBuilder() {
        extras = new Bundle();
        events = new ArrayList();
        screens = new ArrayList();
        exceptions = new ArrayList();

        userKey = "Playpass_user";
        enabled = true;
    }

    /**
     * Copies into fresh collections, so adding to this builder's lists or Bundle leaves the
     * source's own untouched; the elements themselves are shared.
     */
    public EventBuilder(EventBuilder builder) {
        extras = new Bundle();
        events = new ArrayList();
        screens = new ArrayList();
        exceptions = new ArrayList();

        userKey = builder.userKey;
        enabled = builder.enabled;

        extras.putAll(builder.extras);
        events.addAll(builder.events);
        screens.addAll(builder.screens);
        exceptions.addAll(builder.exceptions);

        return;
    }

    public EventBuilder(String userKey, boolean enabled) {
        extras = new Bundle();
        events = new ArrayList();
        screens = new ArrayList();
        exceptions = new ArrayList();

        this.userKey = userKey;
        this.enabled = enabled;
    }

    public final void addEvent(String action) {
        events.add(new TrackingEvent(userKey, action));
    }

    /**
     * Takes the value first and the name second, the reverse of putString.
     */
    public final void putValue(Object value, String name) {
        putString(name, String.valueOf(value));
    }

    public final void putString(String key, String value) {
        // Converting again means a null value is stored as the text null rather than as a null
        // entry.
        String key2 = String.valueOf(value);
        extras.putString(key, key2);
    }
}
