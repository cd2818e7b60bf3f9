/*
 * Puts a value that is known at once behind the Future interface: it reports done and never
 * cancelled, and both get methods return the value without waiting.
 */
package com.welvitro.ready.util;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * A future that is done from the start, holding the given value.
 */
public class StubbedFuture<T> implements Future<T> {

    private final T value;

    public StubbedFuture(T value) {
        this.value = value;
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        // Cancelling always fails because the future is already done, so isCancelled stays false.
        return false;
    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    @Override
    public boolean isDone() {
        return true;
    }

    @Override
    public T get() {
        return value;
    }

    @Override
    public T get(long timeout, TimeUnit unit) {
        // The timeout is ignored, since nothing is ever waited for.
        return value;
    }
}
