package com.welvitro.ready.core.event.bus;

/**
 * The application event bus. Listeners receive messages through public methods annotated with
 * mbassador's <code>@Handler</code>, chosen by the message type.
 */
public interface ReadyApiEventBus {

    /**
     * Delivers the message to every matching handler before returning.
     */
    void post(Object message);

    /**
     * Queues the message; handlers run on the bus's dispatch threads.
     */
    void postAsync(Object message);

    void register(Object listener);

    void unregister(Object listener);

    /**
     * Unsubscribes every listener registered so far.
     */
    void clearEventBus();
}
