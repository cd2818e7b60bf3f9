/*
 * Builds JDK dynamic proxies whose calls on the given interfaces all go to a p6spy
 * GenericInvocationHandler. It loads them with the calling thread's context class loader.
 */
package com.welvitro.servicev.jdbc.driver;

import com.p6spy.engine.proxy.GenericInvocationHandler;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class ProxyFactory {
    public static <T> T createProxy( final GenericInvocationHandler<T> invocationHandler, final Class<?>[] interfaces ) {
        ClassLoader currentThreadClassLoader = Thread.currentThread().getContextClassLoader();
        // This is an unchecked cast, so callers must include among the interfaces the type they
        // assign the result to.
        return (T)Proxy.newProxyInstance(currentThreadClassLoader, interfaces, new InvocationHandlerAdapter(invocationHandler));
    }

    private static class InvocationHandlerAdapter implements InvocationHandler {
        private final GenericInvocationHandler<?> delegate;

        public <T> InvocationHandlerAdapter(final GenericInvocationHandler<?> invocationHandler) {
            this.delegate = invocationHandler;
        }

        public Object invoke(final Object proxy, final Method method, final Object[] args) throws Throwable {
            // Java passes null args for no-argument methods. Substituting an empty array lets
            // delegates test args.length directly.
            return delegate.invoke(proxy, method, args == null ? new Object[0] : args);
        }
    }
}
