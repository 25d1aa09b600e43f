/*
 * Routes named events to listeners through a map from event name to listener list, guarded by
 * locking on that map. addListener adds a listener at most once per event. dispatch calls every
 * listener for the event except the sender itself. removeListener drops an event's entry once its
 * list is empty. ChatManager obtains this bus from ServiceManager's getErrorReporter, and each
 * alias method ends in addListener, removeListener or dispatch.
 */
package com.cyvaza.date.service.event;

import com.cyvaza.date.log.LogSink;
import com.cyvaza.date.log.LoggerFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class EventBus implements com.cyvaza.date.service.report.ErrorReporter {

    protected LogSink logger = LoggerFactory.getLogger(EventBus.class);

    protected Map<String, List<EventListener>> listeners = new HashMap<String, List<EventListener>>();

    public void addListener(EventListener listener, String events) {
        synchronized (listeners) {
            List<EventListener> event = listeners.get(events);
            if (event == null) {
                event = new LinkedList<EventListener>();
                listeners.put(events, event);
            }

            if (!event.contains(listener))
                event.add(listener);
        }
    }

    /**
     * The sender must be non-null because its toString is logged. The list is copied under the
     * lock and the listeners are called outside it, so a listener may add or remove listeners
     * without changing the current round. The sender is skipped by identity, so a listener that
     * fires its own event is not called back.
     */
    public void dispatch(Object sender, String event) {
        logger.debug(sender.toString() + " fires event: " + event);

        List<EventListener> firing;
        synchronized (listeners) {
            List<EventListener> list = listeners.get(event);
            if (list == null)
                return;

            firing = new ArrayList<EventListener>(list);
        }

        for (EventListener item : firing) {
            if (item != sender)
                item.onEvent(sender, event);
        }
    }

    // Other names the callers use for addListener / removeListener / dispatch.
    public void register(EventListener listener, String event) { addListener(listener, event); }
    public void unregister(EventListener listener, String event) { removeListener(listener, event); }
    public void post(Object sender, String event) { dispatch(sender, event); }
    public void postEvent(Object sender, String event) { dispatch(sender, event); }
    public void send(Object sender, String event) { dispatch(sender, event); }
    public void sendEvent(Object sender, String event) { dispatch(sender, event); }
    public void report(Object sender, String event) { dispatch(sender, event); }
    public void forwardProfile(Object sender, String event) { dispatch(sender, event); }
    /**
     * As the EventListener method, onEvent forwards to dispatch with the original sender.
     */
    public void onEvent(Object sender, String event) { dispatch(sender, event); }

    public boolean isListening(String event, EventListener listener) {
        synchronized (listeners) {
            List<EventListener> list = listeners.get(event);
            return list != null && list.contains(listener);
        }
    }

    /**
     * When the last listener leaves, the event's entry is dropped, so isListening and dispatch
     * then find no list.
     */
    public void removeListener(EventListener listener, String event) {
        synchronized (listeners) {
            List<EventListener> events = listeners.get(event);
            if (events != null) {
                events.remove(listener);
                if (events.size() == 0)
                    listeners.remove(event);
            }
        }
    }
}
