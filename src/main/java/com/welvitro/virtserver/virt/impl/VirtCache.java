/*
 * Keeps a bounded, lazily filled cache of mock services keyed by virt id, built from deployment
 * records read through the DAO. getMockService takes the virt id from the first three path
 * segments, fetches or loads the service, and reloads it when the stored deploy date no longer
 * matches the database. Entries leaving the cache release their project and announce the deletion
 * on the event bus. The constructor publishes itself as the static instance used by getInstance.
 */
package com.welvitro.virtserver.virt.impl;

import com.eviware.soapui.model.mock.GenericMockService;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.CacheStats;
import com.google.common.cache.LoadingCache;
import com.google.common.cache.RemovalNotification;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.welvitro.ready.core.EventBus;
import com.welvitro.ready.core.event.ModelItemDeletionMessage;
import com.welvitro.servicev.core.engine.impl.NoopSvpEngine;
import com.welvitro.servicev.core.model.ConfigurationContainer;
import com.welvitro.virtserver.db.EncryptionUtils;
import com.welvitro.virtserver.db.dao.DeploymentDAO;
import com.welvitro.virtserver.resources.model.Deployment;
import com.welvitro.virtserver.resources.model.DeploymentBuilder;
import com.welvitro.virtserver.resources.v3.DeploymentService;
import com.welvitro.virtserver.storage.VirtStorage;
import com.welvitro.virtserver.virt.VirtBuilderRegistry;

import java.time.Instant;
import java.util.Map;
import java.util.Optional;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class VirtCache
{
    private static final String CACHE_LIMIT_ENV_VARIABLE = "VirtServerCacheLimit";
    private static final Logger LOG = LoggerFactory.getLogger( VirtCache.class );
    private static final String DATEDEPLOYED = "datedeployed";
    /**
     * Set by the constructor, so getInstance returns null until one instance has been injected,
     * and the latest instance afterwards.
     */
    private static VirtCache INSTANCE;
    // the virt id is the first three segments of the request path
    private static final Pattern pathPattern = Pattern.compile( "/[^/?#]+/[^/?#]+/[^/?#]+" );
    private final DeploymentDAO deploymentDao;
    private final VirtStorage storage;
    private final VirtBuilderRegistry virtBuilderRegistry;
    private final ConfigurationContainer configuration;
    private final LoadingCache<String, GenericMockService<?, ?>> mockServiceCache;

    /**
     * Lets code that is not injected reach the singleton.
     */
    public static VirtCache getInstance()
    {
        return INSTANCE;
    }

    /**
     * Removal runs the cache's removal listener, so the project is released and a deletion message
     * is posted.
     */
    public void invalidate( String virtID )
    {
        mockServiceCache.invalidate( virtID );
    }

    /**
     * Logs cache size against its limit and rates; a hitRate of 0.873 prints as 87, and
     * averageLoadPenalty is in nanoseconds, so dividing by one million gives milliseconds.
     */
    private class CacheStatistics extends TimerTask
    {
        @Override
        public void run()
        {
            CacheStats stats = mockServiceCache.stats();
            LOG.info( "mockServiceCache statistics: size={}/{}, hitRate={}%, avgLoadTime={}ms, {}",
                    mockServiceCache.size(), getMaximumCacheSize(), ( int )( stats.hitRate() * 100 ),
                    ( int )( stats.averageLoadPenalty() / 1000000.0 ), stats );
        }
    }

    @Inject
    public VirtCache( DeploymentDAO deploymentDao, VirtStorage storage, VirtBuilderRegistry virtBuilderRegistry, ConfigurationContainer configuration )
    {
        this.deploymentDao = deploymentDao;
        this.storage = storage;
        this.virtBuilderRegistry = virtBuilderRegistry;
        this.configuration = configuration;

        // Guava calls the removal listener on eviction by size, explicit invalidation and
        // replacement alike.
        this.mockServiceCache = CacheBuilder.newBuilder()
                .maximumSize( getMaximumCacheSize() )
                .recordStats()
                .removalListener( ( RemovalNotification<String, GenericMockService<?, ?>> removalNotification ) -> {
                    LOG.info( "Remove {}", removalNotification.getKey() );
                    ( ( GenericMockService<?, ?> ) removalNotification.getValue() ).getProject().release();
                    EventBus.getEventBus().post( new ModelItemDeletionMessage( removalNotification.getValue() ));
                } )
                .build( new CacheLoader<String, GenericMockService<?, ?>>()
                {
                    @Override
                    public GenericMockService<?, ?> load( String virtId )
                    {
                        LOG.info( "Load {}", virtId );
                        Map<String, Object> entry = deploymentDao.findVirtByVirtid( virtId );
                        if( entry == null )
                        {
                            LOG.info( "VirtId not found {}", virtId );
                            // Guava treats a null from load as a failed load and throws
                            // InvalidCacheLoadException to the caller of get, which getMockService
                            // turns into a null result.
                            return null;
                        }
                        String id = String.valueOf( entry.get( "id" ) );
                        String datedeployed = String.valueOf( entry.get( DATEDEPLOYED ) );
                        return extractDeploymentFromMap( id, entry )
                                .map( deployment -> deployment.getVirt().getGenericMockService() )
                                .map( mockService -> {
                                    // Stamps the service with the deploy date read in this load,
                                    // so getMockService can later detect a redeploy.
                                    mockService.setPropertyValue( DATEDEPLOYED,  datedeployed);
                                    return mockService;
                                })
                                .orElse( null );
                    }
                } );
        INSTANCE = this;
        // The statistics timer starts at once and repeats hourly, only when virts are loaded
        // lazily.
        if( DeploymentService.shouldLazyLoadVirts() )
            new Timer().schedule( new CacheStatistics(), 0, 60 * 60 * 1000 ); // every hour
    }

    private int getMaximumCacheSize()
    {
        // Without the environment variable the limit is 1000 entries.
        return Integer.parseInt( StringUtils.defaultString( System.getenv( CACHE_LIMIT_ENV_VARIABLE ), "1000" ) );
    }

    /**
     * Returns null when the path has no virt id, when no deployment can be loaded, or when loading
     * fails in any other way.
     */
    public GenericMockService<?, ?> getMockService( String path )
    {
        String virtId = getVirtIdFromPath( path );
        if( virtId == null )
            return null;
        try
        {
            GenericMockService<?, ?> genericMockService = mockServiceCache.get( virtId );
            // The check queries the database on every call, even on a cache hit.
            Instant dbDateDeployed = deploymentDao.getDateDeployedForVirtID( virtId );
            String mockDateDeployed = genericMockService.getPropertyValue( DATEDEPLOYED );
            // reload the cached virt if it was redeployed since it was loaded
            if( dbDateDeployed == null || !mockDateDeployed.equals( dbDateDeployed.toString() ))
            {
                invalidate( virtId );
                // If the reload finds no deployment, get throws InvalidCacheLoadException and the
                // caller receives null.
                genericMockService = mockServiceCache.get( virtId );
            }
            return genericMockService;
        }
        catch( CacheLoader.InvalidCacheLoadException e )
        {
            return null;
        }
        catch( Exception e )
        {
            LOG.error( "Error loading virt " + path, e );
            return null;
        }
    }

    static String getVirtIdFromPath( String path )
    {
        Matcher matcher = pathPattern.matcher( path );
        if( matcher.lookingAt() )
        {
            return matcher.group();
        }
        return null;
    }

    /**
     * Returns empty when building fails for any reason, which the loader turns into a null load.
     */
    private Optional<Deployment> extractDeploymentFromMap( String id, Map<String, Object> deploymentEntry )
    {
        try
        {
            Deployment deployment = buildDeployment(
                    id,
                    String.valueOf( deploymentEntry.get( "virtid" ) ),
                    String.valueOf( deploymentEntry.get( "userid" ) ),
                    String.valueOf( deploymentEntry.get( "contenttype" ) ),
                    deploymentEntry.get( "projectpassword" ) == null ? null : EncryptionUtils.decrypt( id, String.valueOf( deploymentEntry.get( "projectpassword" ) ), deploymentDao )
            );
            return Optional.of( deployment );
        }
        catch( Exception e )
        {
            LOG.info( "Failed to load Virt with id {}, virtId {} - ignoring; {}", id, deploymentEntry.get( "virtid" ), e.getMessage() );
        }
        return Optional.empty();
    }

    private Deployment buildDeployment( String deploymentID, String virtID, String userID, String contentType, String projectPassword ) throws Exception
    {
        return DeploymentBuilder.create()
                .deploymentID( deploymentID )
                .virtServerConfiguration( configuration )
                .virtID( virtID )
                .userID( userID )
                .contentType( contentType )
                .projectPassword( projectPassword )
                .svpEngine( new NoopSvpEngine() )
                .virtStorage( storage )
                .virtBuilderRegistry( virtBuilderRegistry )
                .build();
    }
}
