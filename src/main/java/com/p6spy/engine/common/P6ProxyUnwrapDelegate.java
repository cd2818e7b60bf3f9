/*
 * Answers any proxied call by returning the wrapped underlying object, ignoring the proxy, method
 * and arguments.
 */
package com.p6spy.engine.common;

import com.p6spy.engine.proxy.Delegate;

import java.lang.reflect.Method;

/**
 * P6ProxyUnwrapDelegate - Called when unwrapping a wrapped object.
 */
public class P6ProxyUnwrapDelegate implements Delegate {
    @Override
    public Object invoke(Object proxy, Object underlying, Method method, Object[] args) throws Throwable {
        return underlying;
    }
}
