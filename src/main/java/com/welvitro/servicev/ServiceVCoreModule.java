/*
 * Guice module that wires the virtualization core. It registers custom mock service providers for
 * JMS, JDBC and TCP in a static registry and binds the engine as an eager singleton. It gathers
 * the per-protocol engines, item builders and remote item providers into injectable sets. It also
 * binds two named executors, a single-threaded scheduler for short tasks and a cached pool for
 * long ones, both with daemon threads. The registry calls run on each configure invocation, so
 * every injector built from this module repeats them.
 */
package com.welvitro.servicev;

import com.eviware.soapui.ready.virt.mock.CustomMockServiceRegistry;
import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.google.inject.AbstractModule;
import com.google.inject.Scopes;
import com.google.inject.multibindings.Multibinder;
import com.google.inject.name.Names;
import com.welvitro.servicev.core.builder.JdbcMockServiceProvider;
import com.welvitro.servicev.core.builder.JmsMockServiceProvider;
import com.welvitro.servicev.core.builder.TcpMockServiceProvider;
import com.welvitro.servicev.core.builder.VirtItemBuilder;
import com.welvitro.servicev.core.builder.VirtItemBuilderRegistry;
import com.welvitro.servicev.core.engine.SvpEngine;
import com.welvitro.servicev.core.engine.VirtEngine;
import com.welvitro.servicev.core.engine.impl.DefaultSvpEngine;
import com.welvitro.servicev.core.engine.impl.jdbc.JdbcVirtItemBuilder;
import com.welvitro.servicev.core.engine.impl.jms.HermesJmsVirtItemBuilder;
import com.welvitro.servicev.core.engine.impl.soapui.RestVirtItemBuilder;
import com.welvitro.servicev.core.engine.impl.soapui.SoapVirtItemBuilder;
import com.welvitro.servicev.core.engine.impl.tcp.TcpVirtItemBuilder;
import com.welvitro.servicev.core.model.http.impl.HttpVirtEngine;
import com.welvitro.servicev.core.model.impl.jms.JmsVirtEngine;
import com.welvitro.servicev.core.model.impl.tcp.TcpVirtEngine;
import com.welvitro.servicev.core.model.jdbc.impl.JdbcVirtEngine;
import com.welvitro.servicev.core.provider.HttpRemoteVirtItemProvider;
import com.welvitro.servicev.core.provider.JdbcRemoteVirtItemProvider;
import com.welvitro.servicev.core.provider.JmsRemoteVirtItemProvider;
import com.welvitro.servicev.core.provider.RemoteVirtItemProvider;
import com.welvitro.servicev.core.provider.TcpRemoteVirtItemProvider;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class ServiceVCoreModule extends AbstractModule {

    public static final String QUICK_TASK_SCHEDULED_EXECUTOR = "quick_task_executor";
    public static final String LONG_TASK_EXECUTOR = "long_task_executor";

    @Override
    protected void configure() {
        // These calls change a static registry directly instead of going through a binding, so
        // they take effect while Guice runs configure, before anything is injected.
        CustomMockServiceRegistry.addProvider("JMS", new JmsMockServiceProvider());
        CustomMockServiceRegistry.addProvider("JDBC", new JdbcMockServiceProvider());
        CustomMockServiceRegistry.addProvider("TCP", new TcpMockServiceProvider());
        // asEagerSingleton makes Guice build the engine when the injector is created, so errors in
        // its construction surface at startup rather than on first use.
        bind(SvpEngine.class).to(DefaultSvpEngine.class).asEagerSingleton();

        // Each addBinding adds one element to the injectable Set<VirtEngine>, which ends up with
        // four members: HTTP, JMS, JDBC and TCP.
        Multibinder<VirtEngine> virtEngineMultiBinder = Multibinder.newSetBinder(binder(), VirtEngine.class);

        virtEngineMultiBinder.addBinding().to(HttpVirtEngine.class);
        // The set entry links to the concrete class, so scoping that class as a singleton makes
        // the set member and any direct injection of HttpVirtEngine share one instance; the same
        // pattern follows for the other three engines.
        bind(HttpVirtEngine.class).in(Scopes.SINGLETON);

        virtEngineMultiBinder.addBinding().to(JmsVirtEngine.class);
        bind(JmsVirtEngine.class).in(Scopes.SINGLETON);

        virtEngineMultiBinder.addBinding().to(JdbcVirtEngine.class);
        bind(JdbcVirtEngine.class).in(Scopes.SINGLETON);

        virtEngineMultiBinder.addBinding().to(TcpVirtEngine.class);
        bind(TcpVirtEngine.class).in(Scopes.SINGLETON);

        // The builders and the providers below are given no scope here, so Guice makes new
        // instances each time a set is injected unless a class carries its own scope annotation.
        Multibinder<VirtItemBuilder> virtItemBuilderMultibinder = Multibinder.newSetBinder(binder(), VirtItemBuilder.class);
        virtItemBuilderMultibinder.addBinding().to(SoapVirtItemBuilder.class);
        virtItemBuilderMultibinder.addBinding().to(RestVirtItemBuilder.class);
        virtItemBuilderMultibinder.addBinding().to(HermesJmsVirtItemBuilder.class);
        virtItemBuilderMultibinder.addBinding().to(JdbcVirtItemBuilder.class);
        virtItemBuilderMultibinder.addBinding().to(TcpVirtItemBuilder.class);

        Multibinder<RemoteVirtItemProvider> provider = Multibinder.newSetBinder(binder(), RemoteVirtItemProvider.class);
        provider.addBinding().to(JmsRemoteVirtItemProvider.class);
        provider.addBinding().to(HttpRemoteVirtItemProvider.class);
        provider.addBinding().to(JdbcRemoteVirtItemProvider.class);
        provider.addBinding().to(TcpRemoteVirtItemProvider.class);

        // Untargeted binding: it registers the class with the injector so its dependencies are
        // checked when the injector is created.
        bind(VirtItemBuilderRegistry.class);

        // toInstance binds one executor, created here once per configure call and shared by every
        // injection point that asks for this name.
        bind(ScheduledExecutorService.class)
        		.annotatedWith(Names.named(QUICK_TASK_SCHEDULED_EXECUTOR))
        		.toInstance(quickTasksExecutor());

        bind(Executor.class)
        		.annotatedWith(Names.named(LONG_TASK_EXECUTOR))
        		.toInstance(longRunningTasksExecutor());
    }

    /**
     * One daemon thread runs every quick task in order, so a slow task delays the rest. Daemon
     * status lets the JVM exit without a shutdown call, and every thread gets the same name
     * because the format has no placeholder.
     */
    private static ScheduledExecutorService quickTasksExecutor() {
        return Executors.newSingleThreadScheduledExecutor(
                new ThreadFactoryBuilder().setNameFormat("svp-quick-task").setDaemon(true).build());
    }
    
    /**
     * A cached pool starts a new thread whenever none is idle, with no upper bound, and reuses
     * idle ones, so many concurrent long tasks each get their own thread.
     */
    private static Executor longRunningTasksExecutor() {
        return Executors.newCachedThreadPool(
                new ThreadFactoryBuilder().setNameFormat("svp-long-running-task").setDaemon(true).build());
    }

}
