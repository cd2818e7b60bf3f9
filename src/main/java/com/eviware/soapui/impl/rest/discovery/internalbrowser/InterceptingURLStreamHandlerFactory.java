package com.eviware.soapui.impl.rest.discovery.internalbrowser;

import java.net.URL;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The URL stream handler factory of the process, set once at start: the internal browser's API
 * discovery puts a handler for a protocol here to see the traffic of that protocol; every protocol
 * without one keeps the JVM's own handler.
 */
public class InterceptingURLStreamHandlerFactory implements URLStreamHandlerFactory {
    private static final Logger log = LoggerFactory.getLogger(InterceptingURLStreamHandlerFactory.class);
    private static InterceptingURLStreamHandlerFactory instance;

    private final Map<String, URLStreamHandler> interceptors = new ConcurrentHashMap<>();

    /**
     * The JVM takes a factory only once; a second call (or a factory set by someone else) is logged
     * and left as it is.
     */
    public static synchronized void registerInterceptingURLStreamHandlerFactory() {
        if (instance != null) {
            return;
        }
        InterceptingURLStreamHandlerFactory factory = new InterceptingURLStreamHandlerFactory();
        try {
            URL.setURLStreamHandlerFactory(factory);
            instance = factory;
        } catch (Error e) {
            log.warn("A URL stream handler factory is already set; browser traffic is not intercepted", e);
        }
    }

    /**
     * Null lets the JVM use its own handler for the protocol.
     */
    @Override
    public URLStreamHandler createURLStreamHandler(String protocol) {
        return interceptors.get(protocol);
    }
}
