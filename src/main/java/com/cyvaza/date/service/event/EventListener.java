/*
 * Callback that EventBus.dispatch invokes with the sender and the event name.
 */
package com.cyvaza.date.service.event;

public interface EventListener {
    public void onEvent(Object sender, String event);
}
