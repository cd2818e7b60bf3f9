package com.welvitro.ready.util.ui;

/**
 * A value built on first use, by {@link #initialize()}, and kept from then on.
 */
public abstract class LazyInitialization<T> {

    private T value;
    private boolean initialized;

    protected abstract T initialize();

    public synchronized T get() {
        if (!initialized) {
            value = initialize();
            initialized = true;
        }
        return value;
    }
}
