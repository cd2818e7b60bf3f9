package com.welvitro.ready.core;

import com.google.inject.Injector;

/**
 * Holds the program's Guice injector for code that is not built by Guice itself.
 */
public final class ReadyApiServiceLocator {
    private static final ReadyApiServiceLocator INSTANCE = new ReadyApiServiceLocator();

    private volatile Injector injector;

    private ReadyApiServiceLocator() {
    }

    public static ReadyApiServiceLocator getInstance() {
        return INSTANCE;
    }

    public void setInjector(Injector injector) {
        this.injector = injector;
    }

    public Injector getInjector() {
        return injector;
    }
}
