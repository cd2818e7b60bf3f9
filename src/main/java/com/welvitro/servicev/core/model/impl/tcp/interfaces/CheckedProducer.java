package com.welvitro.servicev.core.model.impl.tcp.interfaces;

/**
 * A supplier whose body may throw a checked exception.
 */
@FunctionalInterface
public interface CheckedProducer<T> {

    T apply() throws Exception;
}
