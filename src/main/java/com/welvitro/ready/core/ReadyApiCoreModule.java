/*
 * Binds the process-wide event bus and registries into Guice and reads the build version and
 * number from the classpath when the class loads. The bindings give Guice the very objects held by
 * EventBus and Registries, so code on either path shares one bus and one set of registries. A type
 * listener then subscribes each annotated instance right after Guice injects it.
 */
package com.welvitro.ready.core;

import com.eviware.soapui.support.action.SoapUIActionRegistry;
import com.eviware.soapui.support.factory.SoapUIFactoryRegistry;
import com.eviware.soapui.support.listener.ListenerRegistry;
import com.google.inject.AbstractModule;
import com.google.inject.TypeLiteral;
import com.google.inject.matcher.AbstractMatcher;
import com.google.inject.spi.InjectionListener;
import com.google.inject.spi.TypeEncounter;
import com.google.inject.spi.TypeListener;
import com.welvitro.ready.core.event.ReadyApiEventHandler;
import com.welvitro.ready.core.event.bus.ReadyApiEventBus;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Core bindings: the event bus and the registries, as the static accessors hand them out, and the
 * subscription of every Guice-built {@link ReadyApiEventHandler} to the bus.
 */
public class ReadyApiCoreModule extends AbstractModule {
    /**
     * Declared before the build constants because static fields are initialized in textual order,
     * and readBuildProperty may log through this logger while they are being set.
     */
    private static final Logger log = LoggerFactory.getLogger(ReadyApiCoreModule.class);

    public static final String READY_API_NAME = "ReadyAPI";

    /**
     * The version of the build, read from "build.version" in /build.properties.
     */
    public static final String READY_API_VERSION = readBuildProperty("build.version");

    /**
     * The number of the build, read from "build.number" in /build.properties.
     */
    public static final String READY_API_BUILD_NUMBER = readBuildProperty("build.number");

    /**
     * Built after the version has been read. With no build.version found it becomes "ReadyAPI
     * UNKNOWN".
     */
    public static final String READY_API_TITLE = READY_API_NAME + " " + READY_API_VERSION;

    @Override
    protected void configure() {
        bind(ReadyApiEventBus.class).toInstance(EventBus.getEventBus());
        bind(ListenerRegistry.class).toInstance(Registries.getListenerRegistry());
        bind(SoapUIFactoryRegistry.class).toInstance(Registries.getFactoryRegistry());
        bind(SoapUIActionRegistry.class).toInstance(Registries.getActionRegistry());
        bindListener(new AbstractMatcher<TypeLiteral<?>>() {
            @Override
            public boolean matches(TypeLiteral<?> typeLiteral) {
                // Checks the annotation on the raw class only. ReadyApiEventHandler is not marked
                // inherited, so a subclass of an annotated handler matches only if it carries the
                // annotation itself.
                return typeLiteral.getRawType().isAnnotationPresent(ReadyApiEventHandler.class);
            }
        }, new TypeListener() {
            @Override
            public <I> void hear(TypeLiteral<I> type, TypeEncounter<I> encounter) {
                // Runs after Guice has injected each matching instance, so a handler is subscribed
                // only once it is fully built. Instances made with new never pass through here.
                encounter.register((InjectionListener<I>) injectee -> EventBus.getEventBus().register(injectee));
            }
        });
    }

    public static ReadyApiEventBus getEventBus() {
        return EventBus.getEventBus();
    }

    private static String readBuildProperty(String name) {
        Properties properties = new Properties();
        try (InputStream in = ReadyApiCoreModule.class.getResourceAsStream("/build.properties")) {
            // A missing resource leaves the properties empty, so every lookup falls back to
            // "UNKNOWN". A read error is logged and gives the same fallback for any key not yet
            // loaded.
            if (in != null) {
                properties.load(in);
            }
        } catch (IOException e) {
            log.warn("Could not read /build.properties", e);
        }
        return properties.getProperty(name, "UNKNOWN");
    }
}
