package com.welvitro.ready.ui;

import com.welvitro.ready.core.EventBus;
import com.welvitro.ready.messages.ReadyAPIStartedMessage;

import net.engio.mbassy.listener.Handler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Measures how long the desktop takes to start: from markStartup, at the top of main, to the
 * message that the desktop has started, when the time is logged.
 */
public class StartupTimeLogger {
    private static final Logger log = LoggerFactory.getLogger(StartupTimeLogger.class);
    private static final StartupTimeLogger instance = new StartupTimeLogger();

    private volatile long startupTime;

    private StartupTimeLogger() {
    }

    public static StartupTimeLogger getInstance() {
        return instance;
    }

    public void markStartup() {
        startupTime = System.currentTimeMillis();
        EventBus.getEventBus().register(this);
    }

    @Handler
    public void onStarted(ReadyAPIStartedMessage message) {
        log.info("Started in {} ms", System.currentTimeMillis() - startupTime);
        EventBus.getEventBus().unregister(this);
    }
}
