/*
 * Keeps tracking events in memory, keyed by TrackingEvent.makeKey, with a random session id
 * created per instance. save and both lookups build the same key, so an event saved under a
 * category and action is found again by those two values.
 */
package analytics.events;

import java.util.HashMap;
import java.util.UUID;

import storage.StoreBase;

public final class EventStore extends StoreBase {

    public final HashMap events;

    public final boolean persistent;

    public final String sessionId;

    public EventStore(boolean persistent) {
        super(2);

        events = new HashMap();

        this.persistent = persistent;
        sessionId = UUID.randomUUID().toString();
    }

    @Override
    public final TrackingEvent lookup(TrackingEvent event) {
        return findTracking(event.category, event.action);
    }

    @Override
    public final TrackingEvent findTracking(String category, String action) {
        return (TrackingEvent)events.get(TrackingEvent.makeKey(category, action));
    }

    @Override
    public void save(TrackingEvent event) {
        TrackingEvent value = event;
        String key = TrackingEvent.makeKey(event.category, event.action);
        // A later save with the same category and action replaces the earlier event.
        events.put(key,value);
    }
}
