/*
 * Wraps an MBassador bus and records each listener added through register in a weak set, so that
 * clearEventBus can unsubscribe them all. It also keeps an idle flag that every post clears.
 */
package com.welvitro.ready.core.event.bus.impl;

import com.welvitro.ready.core.event.bus.ReadyApiEventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import net.engio.mbassy.bus.MBassador;
import net.engio.mbassy.bus.error.IPublicationErrorHandler;
import net.engio.mbassy.bus.error.PublicationError;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Event bus on mbassador. Listeners are held weakly, as mbassador holds them; a handler that
 * throws is logged and does not stop delivery to the others.
 */
public class MBassadorEventBus implements ReadyApiEventBus {
    private static final Logger log = LoggerFactory.getLogger(MBassadorEventBus.class);

    private final MBassador<Object> bus;
    /**
     * Only listeners added through register are known here. The idle flag starts false, so isIdle
     * returns false until setIdle is called for the first time.
     */
    private final Set<Object> listeners = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));
    /**
     * No message was posted since setIdle(): the program saw no activity in that time.
     */
    private volatile boolean idle;

    public MBassadorEventBus() {
        // Exceptions thrown by handlers end up here instead of reaching the code that posted the
        // message.
        bus = new MBassador<>(new IPublicationErrorHandler() {
            @Override
            public void handleError(PublicationError error) {
                log.error("Event handler failed for message {}: {}", error.getPublishedMessage(), error.getMessage(), error.getCause());
            }
        });
    }

    @Override
    public void post(Object message) {
        idle = false;
        bus.publish(message);
    }

    @Override
    public void postAsync(Object message) {
        idle = false;
        bus.publishAsync(message);
    }

    public boolean isIdle() {
        return idle;
    }

    public void setIdle() {
        idle = true;
    }

    @Override
    public void register(Object listener) {
        listeners.add(listener);
        bus.subscribe(listener);
    }

    @Override
    public void unregister(Object listener) {
        listeners.remove(listener);
        bus.unsubscribe(listener);
    }

    @Override
    public void clearEventBus() {
        ArrayList<Object> registered;
        // Iterating a synchronized set requires holding its lock. The set is therefore copied and
        // cleared under the lock, and the bus is told afterwards, outside it.
        synchronized (listeners) {
            registered = new ArrayList<>(listeners);
            listeners.clear();
        }
        for (Object listener : registered) {
            bus.unsubscribe(listener);
        }
    }
}
