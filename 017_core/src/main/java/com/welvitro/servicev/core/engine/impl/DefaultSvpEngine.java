/*
 * Tracks virtual service runners by virt ID and hands each virt to the first registered protocol
 * engine whose canStart accepts it. Engines from the injected set are added before those built by
 * registry factories, so an injected engine wins when several can start the same virt. prepare
 * builds and records a runner, run hands it to an engine and announces it, and start chains both
 * and logs a start time in the shared collector. stop removes the record and logs a stop time, and
 * removing a project stops the runners whose mock service belongs to it.
 */
package com.welvitro.servicev.core.engine.impl;

import com.eviware.soapui.ProjectRemovedMessage;
import com.eviware.soapui.support.StringUtils;
import com.eviware.soapui.support.factory.SoapUIFactoryRegistry;
import com.google.inject.Inject;
import com.welvitro.ready.core.event.ReadyApiEventHandler;
import com.welvitro.ready.core.event.bus.ReadyApiEventBus;
import com.welvitro.servicev.core.engine.SvpEngine;
import com.welvitro.servicev.core.engine.VirtEngine;
import com.welvitro.servicev.core.engine.VirtEngineFactory;
import com.welvitro.servicev.core.engine.VirtRunner;
import com.welvitro.servicev.core.model.SvpException;
import com.welvitro.servicev.core.model.Virt;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.concurrent.GuardedBy;

import net.engio.mbassy.listener.Handler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ReadyApiEventHandler
public class DefaultSvpEngine implements SvpEngine
{
    static Logger logger = LoggerFactory.getLogger( DefaultSvpEngine.class );
    /**
     * Only read or appended while holding this list's own monitor, because addProtocolEngine stays
     * public and can run after construction.
     */
    @GuardedBy( "virtEngines" )
    private final List<VirtEngine> virtEngines = new ArrayList<>();
    /**
     * Keyed by virt ID. prepare and project removal also lock on this map so that the
     * check-then-put in prepare is atomic, while stop and getVirtRunner rely only on the map's own
     * thread safety.
     */
    protected final Map<String, VirtRunningData> virtRunners = new ConcurrentHashMap<>();
    private final ReadyApiEventBus eventBus;

    /**
     * Pairs a runner with the engine that prepared it, so stop goes back to that same engine.
     */
    protected static class VirtRunningData
    {
        public final VirtRunner runner;
        public final VirtEngine engine;

        private VirtRunningData( VirtRunner runner, VirtEngine engine )
        {
            this.runner = runner;
            this.engine = engine;
        }
    }

    /**
     * One process-wide collector, so start and stop times are kept per virt ID across all callers.
     */
    VirtTransactionLogCollector transactionLogCollector = VirtTransactionLogCollector.getInstance();

    @SuppressWarnings( "unchecked" )
    @Inject
    public DefaultSvpEngine(
            ReadyApiEventBus eventBus,
            SoapUIFactoryRegistry factoryRegistry,
            Set<VirtEngine> additionalEngines )
    {
        this.eventBus = eventBus;
        // Injected engines go in first, and findFirstEngineThatCanStart scans in insertion order.
        additionalEngines.forEach( this::addProtocolEngine );

        for( VirtEngineFactory protocolEngine : ( List<VirtEngineFactory> )( List )factoryRegistry.getFactories( VirtEngineFactory.class ) )
        {
            // The registry is read only here, and each factory contributes one engine built at
            // construction time.
            addProtocolEngine( protocolEngine.buildProtocolEngine() );
        }
    }

    public void addProtocolEngine( VirtEngine protocolEngine )
    {
        synchronized( virtEngines )
        {
            virtEngines.add( protocolEngine );
        }
    }

    @Handler
    public void handleProjectRemovedMessage( ProjectRemovedMessage event )
    {
        synchronized( virtRunners )
        {
            // Walks a snapshot because stop removes entries from the same map during the loop.
            for( VirtRunningData data : new ArrayList<>( virtRunners.values() ) )
            {
                try
                {
                    // Reference comparison: only runners whose mock service belongs to the very
                    // project object being removed are stopped.
                    if( data.runner.getVirt().getGenericMockService().getProject() == event.getProject() )
                    {
                        this.stop( data.runner );
                    }
                }
                catch( SvpException e )
                {
                    // A failed stop is logged and the loop goes on, so the remaining runners of
                    // the project are still stopped.
                    logger.error( "Error stopping the virtual service on project close", e );
                }
            }
        }
    }

    @Override
    public VirtRunner start( Virt virt ) throws SvpException
    {
        return start( virt, true );
    }

    @Override
    public VirtRunner start( Virt virt, boolean recordHistory ) throws SvpException
    {
        VirtRunner runner = prepare( virt, recordHistory );
        // prepare returns null only when no engine accepts the virt.
        if( runner == null )
        {
            throw new SvpException( "No virtual service engine can start virt " + virt.getVirtID() );
        }
        run( runner );
        // Recorded once run returns, whether or not the virt reports running, and this replaces
        // any earlier time entry for the same ID.
        transactionLogCollector.setStartTime( virt.getVirtID(), System.currentTimeMillis() );

        return runner;
    }

    @Override
    public VirtRunner prepare( Virt virt ) throws SvpException
    {
        return prepare( virt, true );
    }

    @Override
    public VirtRunner prepare( Virt virt, boolean recordHistory ) throws SvpException
    {
        synchronized( virtRunners )
        {
            VirtRunningData data = virtRunners.get( virt.getVirtID() );
            if( data != null )
            {
                // A runner already recorded but no longer running is not reused: a fresh one is
                // prepared and overwrites the entry below.
                if( data.runner.isRunning() )
                {
                    return data.runner;
                }
            }

            // The engine is chosen again on every prepare, so it can differ from the one that
            // prepared an earlier runner for this ID.
            VirtEngine engine = findFirstEngineThatCanStart( virt );

            if( engine == null )
            {
                // Nothing is recorded in this case.
                return null;
            }

            VirtRunner runner = engine.prepare( virt, recordHistory );
            virtRunners.put( virt.getVirtID(), new VirtRunningData( runner, engine ) );
            return runner;
        }
    }

    @Override
    public void run( VirtRunner runner ) throws SvpException
    {
        // The engine is looked up again from the virt rather than taken from the stored record, so
        // it is the first capable engine at call time.
        VirtEngine engine = findFirstEngineThatCanStart( runner.getVirt() );
        engine.run( runner );

        // The start message is only posted when the virt reports running after engine.run returns.
        if( runner.getVirt().isRunning() )
        {
            engine.postStartMessage( runner );
        }
    }

    private VirtEngine findFirstEngineThatCanStart( Virt virt )
    {
        synchronized( virtEngines )
        {
            for( VirtEngine engine : virtEngines )
            {
                if( engine.canStart( virt ) )
                {
                    return engine;
                }
            }
        }

        return null;
    }

    @Override
    public void stop( VirtRunner runner ) throws SvpException
    {
        // Removing by ID makes a second stop for the same virt a logged no-op.
        VirtRunningData data = virtRunners.remove( runner.getVirt().getVirtID() );
        if( data == null )
        {
            logger.warn( "Tried to stop the virtual service but it was not running" );
            return;
        }

        // Uses the stored runner and engine, which belong to whatever prepare last recorded for
        // this ID.
        data.engine.stop( data.runner);
        // setStopTime throws unless a start time was logged for this ID. start logs one; prepare
        // and run alone do not, so that case is only logged.
        try
        {
            transactionLogCollector.setStopTime( runner.getVirt().getVirtID(), System.currentTimeMillis() );
        }
        catch( Exception e )
        {
            logger.warn( "Could not record the stop time of the virtual service", e );
        }
    }

    @Override
    public VirtRunner getVirtRunner( Virt virt )
    {
        // Returns null for a null virt, a null or empty ID, or an ID with no record. A returned
        // runner may not be running, since records stay until stop removes them.
        if( virtRunners != null && virt != null && !StringUtils.isNullOrEmpty( virt.getVirtID() ) )
        {
            VirtRunningData data = virtRunners.get( virt.getVirtID() );
            if( data != null )
            {
                return data.runner;
            }
        }
        return null;
    }

    @Override
    public void subscribe( Object subscriber )
    {
        eventBus.register( subscriber );
    }

    @Override
    public void unsubscribe( Object subscriber )
    {
        eventBus.unregister( subscriber );
    }
}
