package com.welvitro.servicev.core.model.impl.tcp.interfaces;

/**
 * A consumer whose body may throw a checked exception.
 */
@FunctionalInterface
public interface CheckedConsumer<T> {

    void accept(T value) throws Exception;
}
