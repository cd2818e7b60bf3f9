package com.p6spy.engine.common;

import com.p6spy.engine.proxy.Delegate;

import java.lang.reflect.Method;
import java.sql.Wrapper;

/**
 * P6WrapperIsWrapperDelegate is used to determine if we are able to unwrap an object,
 * either to the proxy, the underlying object or a nested Wrapper.
 */
public class P6WrapperIsWrapperDelegate implements Delegate {
    /**
     * args[0] is the requested type. Checks run outward to inward: the proxy, the wrapped object,
     * then whatever that object itself wraps.
     */
    @Override
    public Object invoke(Object proxy, Object underlying, Method method, Object[] args) throws Throwable {
        Class<?> clazz = (Class) args[0];

        boolean result = false;

        if (clazz.isAssignableFrom(proxy.getClass())) {
            result = true;
        } else if (clazz.isAssignableFrom(underlying.getClass())) {
            result = true;
        } else if (Wrapper.class.isAssignableFrom(underlying.getClass())) {
            result = ((Wrapper) underlying).isWrapperFor(clazz);
        }

        return result;
    }
}
