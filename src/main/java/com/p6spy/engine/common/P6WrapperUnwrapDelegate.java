package com.p6spy.engine.common;

import com.p6spy.engine.proxy.Delegate;

import java.lang.reflect.Method;
import java.sql.SQLException;
import java.sql.Wrapper;

/**
 * P6WrapperUnwrapDelegate will determine if we are unwrapping the object to one of the
 * underlying objects, the proxy itself, or some nested Wrapper
 */
public class P6WrapperUnwrapDelegate implements Delegate {
    /**
     * Uses the same order as the isWrapperFor delegate, so the proxy wins when both it and the
     * wrapped object match the type.
     */
    @Override
    public Object invoke(Object proxy, Object underlying, Method method, Object[] args) throws Throwable {
        Class<?> clazz = (Class) args[0];

        Object result = null;

        if (clazz.isAssignableFrom(proxy.getClass())) {
            result = proxy;
        } else if (clazz.isAssignableFrom(underlying.getClass())) {
            result = underlying;
        } else if (Wrapper.class.isAssignableFrom(underlying.getClass())) {
            result = ((Wrapper) underlying).unwrap(clazz);
        } else {
            // Nothing matched and nothing deeper can be asked.
            throw new SQLException("Can not unwrap to " + clazz.getName());
        }

        // A nested unwrap returning a non-matching object fails here with ClassCastException.
        return clazz.cast(result);
    }
}
