package com.cyvaza.date.service.report;

/**
 * The type some screens hold the event bus under (ServiceManager.getErrorReporter()); EventBus
 * implements it.
 */
public interface ErrorReporter {
    /** Dispatches the event to its listeners. */
    public void onEvent(Object sender, String event);
}
