/*
 * Logs each lifecycle transition of one Jetty connector at info level, prefixed with the
 * connector's name.
 */
package com.welvitro.servicev.model.listeners;

import org.mortbay.component.LifeCycle;
import org.mortbay.jetty.Connector;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConnectorLifeCycleListener implements LifeCycle.Listener
{
    private final Connector connector;
    /**
     * Unlike the connector field, this logger is held per instance and is not final.
     */
    Logger log = LoggerFactory.getLogger( ConnectorLifeCycleListener.class );

    public ConnectorLifeCycleListener( Connector connector )
    {
        this.connector = connector;
    }

    public void lifeCycleStarting( LifeCycle lifeCycle )
    {
        log.info( connector.getName() + " starting!" );
    }
    public void lifeCycleStarted( LifeCycle lifeCycle )
    {
        log.info( connector.getName() + " started!" );
    }
    public void lifeCycleFailure( LifeCycle lifeCycle, Throwable throwable )
    {
        // Failures are logged at info level with only the throwable's message, so the stack trace
        // is not recorded.
        log.info( connector.getName() + " failure! " + throwable.getMessage() );
    }
    public void lifeCycleStopping( LifeCycle lifeCycle )
    {
        log.info( connector.getName() + " stopping!" );
    }
    public void lifeCycleStopped( LifeCycle lifeCycle )
    {
        log.info( connector.getName() + " stoped!" );
    }
}
