/*
 * Serves the v3 info REST endpoints (activity and audit logs, build description, server name,
 * release notes) and also writes one audit row for each handled bus event. Every @Handler method
 * maps its event onto auditDAO.insertAudit with an action constant, result, host, description,
 * deployment id and extra text, while the audit endpoints read rows back through
 * getAuditLogsFromDB. Build metadata is loaded lazily from /build.properties into a shared static
 * Properties. runUpdatingTask schedules a background task that fetches an update descriptor and
 * publishes a ReleaseNotesResponse under the write lock. getReleaseNotes reads that response under
 * the read lock.
 */
package com.welvitro.virtserver.resources.v3;

import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.support.UISupport;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.inject.Inject;
import com.welvitro.ready.core.event.ReadyApiEventHandler;
import com.welvitro.ready.license.events.LicenseLostMessage;
import com.welvitro.ready.license.events.LicenseUpdatedMessage;
import com.welvitro.readyapi.license.events.SlmLicenseInstalledMessage;
import com.welvitro.readyapi.license.events.SlmLicenseServerUnreachable;
import com.welvitro.readyapi.license.events.SlmLicenseUninstalledMessage;
import com.welvitro.servicev.core.model.ActivityLog;
import com.welvitro.servicev.core.model.AuditLog;
import com.welvitro.servicev.event.ConfigUpdatedMessage;
import com.welvitro.servicev.event.HarLogsRemovedMessage;
import com.welvitro.servicev.event.HttpRemoteVirtStartMessage;
import com.welvitro.servicev.event.HttpRemoteVirtStopMessage;
import com.welvitro.servicev.event.RemoteVirtRemovedMessage;
import com.welvitro.servicev.event.VirtAutoStartedMessage;
import com.welvitro.servicev.event.VirtDeployedMessage;
import com.welvitro.servicev.event.VirtMetadataUpdatedMessage;
import com.welvitro.servicev.event.VirtRedeployedMessage;
import com.welvitro.virtserver.config.VirtServerConfiguration;
import com.welvitro.virtserver.db.Role;
import com.welvitro.virtserver.db.dao.AuditDAO;
import com.welvitro.virtserver.db.properties.StringProperties;
import com.welvitro.virtserver.event.HarLogsFetchedMessage;
import com.welvitro.virtserver.gen.resource.api.v3.InfoApi;
import com.welvitro.virtserver.gen.resource.model.v3.AuditLogEntry;
import com.welvitro.virtserver.resources.RequestUtil;
import com.welvitro.virtserver.resources.SvpServerResponse;
import com.welvitro.virtserver.resources.json.JsonOutput;
import com.welvitro.virtserver.resources.model.ReleaseNotesResponse;
import com.welvitro.virtserver.resources.model.VirtServerAuditMessage;
import com.welvitro.virtserver.resources.utils.VersionUtils;
import com.welvitro.virtserver.resources.v3.response.Artifact;
import com.welvitro.virtserver.resources.v3.response.VirtServerUpdates;
import com.welvitro.virtserver.security.authentication.RequiresAuthentication;
import com.welvitro.virtserver.security.exceptions.UniversalResponseException;
import com.welvitro.virtserver.security.roles.AllowedUsers;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.SecurityContext;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Instant;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.engio.mbassy.listener.Handler;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static com.welvitro.virtserver.resources.model.Audit.Action.AUTO_START;
import static com.welvitro.virtserver.resources.model.Audit.Action.CONFIG_UPDATE;
import static com.welvitro.virtserver.resources.model.Audit.Action.DEPLOY;
import static com.welvitro.virtserver.resources.model.Audit.Action.DEPLOYMENT_REMOVE;
import static com.welvitro.virtserver.resources.model.Audit.Action.HAR_FETCH;
import static com.welvitro.virtserver.resources.model.Audit.Action.HAR_REMOVE;
import static com.welvitro.virtserver.resources.model.Audit.Action.LICENSE_INSTALL;
import static com.welvitro.virtserver.resources.model.Audit.Action.LICENSE_UNINSTALL;
import static com.welvitro.virtserver.resources.model.Audit.Action.START;
import static com.welvitro.virtserver.resources.model.Audit.Action.STOP;
import static com.welvitro.virtserver.resources.model.Audit.Action.UPDATE;

/**
 * The VirtServer v3 REST resource to get back some information about the server.
 */
@Path( "/api/v3/info" )
@ReadyApiEventHandler
public class InfoResourceV3 extends InfoApi {
    /**
     * Key wrapping the echoed values in the setServerName reply, giving
     * {"newValues":{"friendlyName":...}}.
     */
    private static final String NEW_PARAMETERS_RESPONSE_KEY = "newValues";
    private static final String UNIQUE_SERVER_NAME = "uniqueName";
    /**
     * Used both as the response key in getServerName and as the request key that setServerName
     * reads.
     */
    private static final String FRIENDLY_SERVER_NAME = "friendlyName";
    /**
     * Resolves to "No friendlyName item to change".
     */
    private static final String NO_ITEM_TO_CHANGE_MESSAGE = "No " + FRIENDLY_SERVER_NAME + " item to change";
    /**
     * Matches the 1 to 50 length check in verifyNewName.
     */
    private static final String INCORRECT_NAME_LENGTH_MESSAGE = "The name must be 1 - 50 characters long.";
    /**
     * Matches the character class checked in verifyNewName.
     */
    private static final String INCORRECT_NAME_CONTENT_MESSAGE = "The name must contain only these symbols: alpha numeric, underscore, dash, space.";
    /**
     * Minutes between the end of one update check and the start of the next, because the task is
     * scheduled with a fixed delay.
     */
    private static final int REFRESH_UPDATING_INFO_PERIOD = 30;
    /**
     * Static cache filled by getPropertyValue, so every instance shares one copy of the build
     * properties.
     */
    private static final Properties BUILD_PROPERTIES = new Properties();
    private static final Logger LOG = LoggerFactory.getLogger( InfoResourceV3.class );
    private static final MessageSupport messages = MessageSupport.getMessages( InfoResourceV3.class );
    /**
     * Static, so it holds the value set by the most recently constructed instance; getActivityLog
     * uses it as the row limit.
     */
    private static int maxActivityLogCount;
    /**
     * Built on first use by getDescriptionProperties and returned unchanged afterwards.
     */
    private Map<String, Object> descriptionProperties;
    private final AuditDAO auditDAO;

    /**
     * Guards releaseNotesResponse: the updating task writes it and getReleaseNotes reads it.
     */
    private ReadWriteLock lock = new ReentrantReadWriteLock();

    /**
     * Stays null until a check finds a newer version, and goes back to null when a later check
     * finds none, because run() stores whatever checkForNewVersion returns.
     */
    private ReleaseNotesResponse releaseNotesResponse = null;

    @Inject
    public InfoResourceV3( AuditDAO auditDAO, VirtServerConfiguration configuration ) {
        this.auditDAO = auditDAO;
        // Copied into the static limit, so later reads see this configuration value.
        maxActivityLogCount = configuration.getMaxActivityLog();
        LOG.debug( "Initialized Info resource with maxActivityLogCount " + maxActivityLogCount );
    }

    /**
     * Returns up to maxActivityLogCount v1 activity rows as JSON; any exception is turned into an
     * error response by SvpServerResponse.respond.
     */
    public Response getActivityLog( SecurityContext securityContext, HttpServletRequest request ) {
        try {
            List<ActivityLog> activityLogs = auditDAO.getV1AuditInfo( maxActivityLogCount );
            return SvpServerResponse.jsonOK( JsonOutput.output( activityLogs ) );
        } catch( Exception e ) {
            return SvpServerResponse.respond( e );
        }
    }

    /**
     * The map is filled only on the first call, so version, build number and timestamp are read
     * once and reused for every later about request.
     */
    private Map<String, Object> getDescriptionProperties() {
        if( descriptionProperties == null ) {
            descriptionProperties = new HashMap<>();
            descriptionProperties.put( "name", "VirtServer" );
            // Each getter goes through getPropertyValue, so a key absent from build.properties
            // shows as "UNKNOWN".
            descriptionProperties.put( "version", getVersion() );
            descriptionProperties.put( "build-number", getBuildNumber() );
            descriptionProperties.put( "build-timestamp", getBuildTimeStamp() );
        }

        return descriptionProperties;
    }

    @Override
    @RequiresAuthentication
    @AllowedUsers
    public Response getReleaseNotes( SecurityContext securityContext, HttpServletRequest request ) {
        try {
            // The read lock lets many readers in at once but waits while the updating task assigns
            // a new response.
            lock.readLock().lock();
            ReleaseNotesResponse releaseNotes = getReleaseNotesResponse();
            // With no newer version cached, the reply carries only the running version from
            // build.properties.
            if( releaseNotes == null ) {
                releaseNotes = new ReleaseNotesResponse( getVersion() );
            }

            return SvpServerResponse.respond( 200,
                    JsonOutput.output( releaseNotes ) );

        } catch( Exception e ) {
            return SvpServerResponse.respond( e );
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * Read only while getReleaseNotes holds the read lock.
     */
    private ReleaseNotesResponse getReleaseNotesResponse() {
        return releaseNotesResponse;
    }

    /**
     * Called only from the updating task while it holds the write lock.
     */
    private void setReleaseNotesResponse( ReleaseNotesResponse releaseNotesResponse ) {
        this.releaseNotesResponse = releaseNotesResponse;
    }

    @Override
    public Response getAboutInformation( SecurityContext securityContext, HttpServletRequest request ) {
        try {
            Map<String, Object> propertiesMap = getDescriptionProperties();
            // Always reports status 200 on success; the body is the cached description map.
            return SvpServerResponse.jsonOK( JsonOutput.output( propertiesMap ), Response.Status.OK.getStatusCode() );
        } catch( Exception e ) {
            return SvpServerResponse.respond( e );
        }
    }

    @Override
    public Response getServerName( SecurityContext securityContext, HttpServletRequest request ) {
        try {
            Map<String, Object> propertiesMap = new HashMap<>();
            // Both names come from the shared StringProperties store with a null default, so a
            // property that was never set becomes a null map entry.
            StringProperties stringProperties = StringProperties.getInstance();

            String nameId = stringProperties.getProperty( "virtserver-unique-id", null );
            String friendlyName = stringProperties.getProperty( "virtserver-friendly-name", null );

            propertiesMap.put( UNIQUE_SERVER_NAME, nameId );
            propertiesMap.put( FRIENDLY_SERVER_NAME, friendlyName );
            return SvpServerResponse.jsonOK( JsonOutput.output( propertiesMap ), Response.Status.OK.getStatusCode() );

        } catch( Exception e ) {
            return SvpServerResponse.respond( e );
        }
    }

    /**
     * Rejects by length first, then by character set. For example "lab server-2" passes, "" fails
     * the length check, and "srv.01" fails the content check because of the dot. Both failures
     * carry 400.
     */
    private void verifyNewName( String friendlyName ) throws UniversalResponseException {
        int length = friendlyName.length();
        if( length == 0 || length > 50 ) {
            throw new UniversalResponseException( Response.Status.BAD_REQUEST.getStatusCode(), INCORRECT_NAME_LENGTH_MESSAGE );
        }

        // The * would accept an empty string, but the length check has already rejected that case.
        String stringTemplate = "[a-zA-Z0-9_ -]*";
        Pattern pattern = Pattern.compile( stringTemplate );
        Matcher matcher = pattern.matcher( friendlyName );

        if( !matcher.matches() ) {
            throw new UniversalResponseException( Response.Status.BAD_REQUEST.getStatusCode(), INCORRECT_NAME_CONTENT_MESSAGE );
        }
    }

    /**
     * Admin-only. Reads the body into a map through RequestUtil.readProperties and updates only
     * friendlyName. A missing or non-string value ends in IllegalArgumentException, and validation
     * failures end in UniversalResponseException; respond turns either into the error reply.
     */
    @Override
    @RequiresAuthentication
    @AllowedUsers( { Role.ADMIN } )
    public Response setServerName( SecurityContext securityContext, HttpServletRequest request ) {
        try {
            Map<String, Object> properties = RequestUtil.readProperties( request.getInputStream() );
            Object value = properties.get( FRIENDLY_SERVER_NAME );
            Map<String, Object> result = new HashMap<>();
            Map<String, Object> newValues = new HashMap<>();

            if( value != null && value instanceof String ) {
                String friendlyName = ( String ) value;
                // Validation runs before the store is touched, so a rejected name leaves the
                // previous friendly name in place.
                verifyNewName( friendlyName );

                StringProperties.getInstance().setProperty( "virtserver-friendly-name", friendlyName );
                newValues.put( FRIENDLY_SERVER_NAME, friendlyName );
                result.put( NEW_PARAMETERS_RESPONSE_KEY, newValues );

                // The reply echoes only the accepted name, not the unique id.
                return SvpServerResponse.jsonOK( JsonOutput.output( result ), Response.Status.OK.getStatusCode() );
            }

            // Reached when friendlyName is absent or not a string.
            throw new IllegalArgumentException( NO_ITEM_TO_CHANGE_MESSAGE );
        } catch( Exception e ) {
            return SvpServerResponse.respond( e );
        }
    }

    @Override
    @RequiresAuthentication
    @AllowedUsers
    public Response getAuditLog( Integer count, Long fromDate, Long toDate, Boolean sortAscending, SecurityContext securityContext,
                                 HttpServletRequest request ) {
        try {
            // Passes null as the deployment id, where getAuditLogByDeploymentID passes the
            // caller's id.
            List<AuditLogEntry> auditLogsFromDB = getAuditLogsFromDB( null,
                    count,
                    fromDate,
                    toDate,
                    sortAscending );
            return SvpServerResponse.jsonOK( JsonOutput.output( auditLogsFromDB ) );
        } catch( Exception e ) {
            return SvpServerResponse.respond( e );
        }
    }

    @Override
    @RequiresAuthentication
    @AllowedUsers
    public Response getAuditLogByDeploymentID( Long deploymentID, Integer count, Long fromDate, Long toDate, Boolean sortAscending, SecurityContext securityContext,
            HttpServletRequest request ) {
        try {
            List<AuditLogEntry> auditLogsFromDB = getAuditLogsFromDB( deploymentID, //deployment id
                    count,
                    fromDate,
                    toDate,
                    sortAscending );
            return SvpServerResponse.jsonOK( JsonOutput.output( auditLogsFromDB ) );
        } catch( Exception e ) {
            return SvpServerResponse.respond( e );
        }
    }

    /**
     * Chooses one of four DAO queries from whether count is given and from the sort order.
     * Timestamps are epoch milliseconds, and a null bound stays null. For example, count=10 with
     * sortAscending=null calls getAuditLogsDescending(deploymentID, from, to, 10).
     */
    public List<AuditLogEntry> getAuditLogsFromDB( Long deploymentID, Integer count, Long
            fromTimestamp, Long toTimestamp, Boolean sortAscending ) {
        // A null sort flag defaults to newest-first.
        if( sortAscending == null ) {
            sortAscending = false;
        }

        Instant fromDate = longToInstant( fromTimestamp );
        Instant toDate = longToInstant( toTimestamp );
        List<AuditLogEntry> auditLogs;
        if( count != null ) {
            if( sortAscending ) {
                auditLogs = auditDAO.getAuditLogsAscending( deploymentID, fromDate, toDate, count );
            } else {
                auditLogs = auditDAO.getAuditLogsDescending( deploymentID, fromDate, toDate, count );
            }
        } else {
            if( sortAscending ) {
                auditLogs = auditDAO.getAuditLogsAscending( deploymentID, fromDate, toDate );
            } else {
                auditLogs = auditDAO.getAuditLogsDescending( deploymentID, fromDate, toDate );
            }
        }
        return auditLogs;
    }

    /**
     * Epoch milliseconds to Instant; for example 0 becomes 1970-01-01T00:00:00Z, and null passes
     * through as null.
     */
    private Instant longToInstant( Long fromDate ) {
        return fromDate == null ? null : Instant.ofEpochMilli( fromDate );
    }

    /**
     * Keeps at most the first 16384 characters, so a 20000-character text is stored as its first
     * 16384. StringUtils.substring returns null for null input.
     */
    private String truncateExtraInformation( String extraInformation ) {
        return StringUtils.substring( extraInformation, 0, 16384 );
    }

    @Handler
    public void handleVirtServerAuditMessage( VirtServerAuditMessage auditMessage ) {
        AuditLogEntry auditLogEntry = auditMessage.getAuditLogEntry();
        auditDAO.insertAudit( auditLogEntry.getUserName(),
                auditLogEntry.getDateTime().toInstant(), auditLogEntry.getAction(),
                auditLogEntry.getResult().name(), auditLogEntry.getClientHost(),
                auditLogEntry.getDescription(), auditLogEntry.getDeploymentId(),
                truncateExtraInformation( auditLogEntry.getExtraInformation() ) );
    }

    @Handler
    public void handleRemoteVirtStartMessage( HttpRemoteVirtStartMessage onStartMessage ) {
        auditDAO.insertAudit( onStartMessage.getUserID(),
                onStartMessage.getStartTime(), START.toString(),
                onStartMessage.getResult().toString(), onStartMessage.getRemoteHost(),
                onStartMessage.getVirtName(), onStartMessage.getDeploymentID(),
                truncateExtraInformation( onStartMessage.getExtraInformation() ) );
        LOG.trace( "Added start event" );
    }

    @Handler
    public void handleVirtAutoStartedMessage( VirtAutoStartedMessage autoStartedMessage ) {
        auditDAO.insertAudit( autoStartedMessage.getUserID(),
                autoStartedMessage.getStartTime(), AUTO_START.toString(),
                autoStartedMessage.getResult(), "",
                autoStartedMessage.getVirtName(), autoStartedMessage.getDeploymentID(),
                autoStartedMessage.getExtraInfo() );
        LOG.trace( "Added autostart event" );
    }

    @Handler
    public void handleRemoteVirtStopMessage( HttpRemoteVirtStopMessage onStopMessage ) {
        auditDAO.insertAudit( onStopMessage.getUserID(),
                onStopMessage.getStopTime(), STOP.toString(),
                onStopMessage.getResult().toString(), onStopMessage.getRemoteHost(),
                onStopMessage.getVirtName(), onStopMessage.getDeploymentID(),
                truncateExtraInformation( onStopMessage.getExtraInformation() ) );
        LOG.trace( "Added stop event" );
    }

    @Handler
    public void handleVirtDeployedMessage( VirtDeployedMessage deployedMessage ) {
        auditDAO.insertAudit( deployedMessage.getUserID(),
                deployedMessage.getDeployedTime(), DEPLOY.toString(),
                deployedMessage.getResult().toString(), deployedMessage.getRemoteHost(),
                deployedMessage.getVirtName(), deployedMessage.getDeploymentID(),
                truncateExtraInformation( deployedMessage.getExtraInformation() ) );
        LOG.trace( "Added add event" );
    }

    @Handler
    public void handleVirtReDeployedMessage( VirtRedeployedMessage reDeployedMessage ) {
        auditDAO.insertAudit( reDeployedMessage.getUserID(),
                reDeployedMessage.getReDeployedTime(), UPDATE.toString(),
                reDeployedMessage.getResult().toString(), reDeployedMessage.getRemoteHost(),
                reDeployedMessage.getVirtName(), reDeployedMessage.getDeploymentID(),
                truncateExtraInformation( reDeployedMessage.getExtraInformation() ) );
        LOG.trace( "Added update event" );
    }

    @Handler
    public void handleRemoteVirtRemovedMessage( RemoteVirtRemovedMessage removedMessage ) {
        auditDAO.insertAudit( removedMessage.getUserID(),
                removedMessage.getRemovedTime(), DEPLOYMENT_REMOVE.toString(),
                removedMessage.getResult().toString(), removedMessage.getRemoteHost(),
                removedMessage.getVirtName(), removedMessage.getDeploymentID(),
                truncateExtraInformation( removedMessage.getExtraInformation() ) );
        LOG.trace( "Added remove event" );
    }

    @Handler
    public void handleVirtMetadataUpdatedMessage( VirtMetadataUpdatedMessage updatedMessage ) {
        auditDAO.insertAudit( updatedMessage.getUserID(),
                updatedMessage.getUpdatedTime(), UPDATE.toString(),
                updatedMessage.getResult().toString(), updatedMessage.getRemoteHost(),
                updatedMessage.getVirtName(), updatedMessage.getDeploymentID(),
                truncateExtraInformation( updatedMessage.getExtraInformation() ) );
        LOG.trace( "Added update metadata event" );
    }

    @Handler
    public void handleConfigUpdatedMessage( ConfigUpdatedMessage updatedMessage ) {
        auditDAO.insertAudit( updatedMessage.getUserID(),
                updatedMessage.getTime(), CONFIG_UPDATE.toString(),
                updatedMessage.getResult().toString(), updatedMessage.getRemoteHost(),
                "", -1L,
                truncateExtraInformation( updatedMessage.getConfigInformation() ) );
        LOG.trace( "Added config update event" );
    }

    @Handler
    public void handleHarLogsRemovedMessage( HarLogsRemovedMessage message ) {
        auditDAO.insertAudit( message.getUserID(),
                message.getRemoveTime(), HAR_REMOVE.toString(),
                message.getResult().toString(), message.getRemoteHost(),
                "", -1L,
                truncateExtraInformation( message.getRemoveInformation() ) );
        LOG.trace( "Added har log removed message" );
    }

    @Handler
    public void handleHarLogsFetchedMessage( HarLogsFetchedMessage message ) {
        auditDAO.insertAudit( message.getUserID(),
                message.getFetchTime(), HAR_FETCH.toString(),
                message.getResult().toString(), message.getRemoteHost(),
                "", -1L,
                truncateExtraInformation( message.getFetchInformation() ) );
        LOG.trace( "Added har log fetched message" );
    }

    @Handler
    public void handleSlmLicenseLostMessage( LicenseLostMessage message ) {
        auditDAO.insertAudit( "",
                Instant.now(), LICENSE_UNINSTALL.toString(),
                AuditLog.ActivityResult.SUCCESS.toString(), "",
                "", -1L,
                truncateExtraInformation( message.getReason().toString() ) );
        LOG.trace( "Slm license was lost" );
    }

    @Handler
    public void handleSlmLicenseLostMessage( LicenseUpdatedMessage message ) {
        auditDAO.insertAudit( "",
                Instant.now(), LICENSE_INSTALL.toString(),
                AuditLog.ActivityResult.SUCCESS.toString(), "",
                "", -1L,
                "License recovered" );
        LOG.trace( "Slm license was lost" );
    }

    @Handler
    public void handleSlmLicenseInstalledMessage( SlmLicenseInstalledMessage message ) {
        auditDAO.insertAudit( "",
                Instant.now(), LICENSE_INSTALL.toString(),
                message.wasSuccessful() ? AuditLog.ActivityResult.SUCCESS.toString() : AuditLog.ActivityResult.FAILURE.toString(), "",
                "", -1L,
                truncateExtraInformation( message.getMessage() ) );
    }

    @Handler
    public void handleSlmLicenseUninstalledMessage( SlmLicenseUninstalledMessage message ) {
        auditDAO.insertAudit( "",
                Instant.now(), LICENSE_UNINSTALL.toString(),
                message.wasSuccessful() ? AuditLog.ActivityResult.SUCCESS.toString() : AuditLog.ActivityResult.FAILURE.toString(), "",
                "", -1L,
                truncateExtraInformation( message.getMessage() ) );
    }

    @Handler
    public void handleSlmLicenseCouldNotReachMessage( SlmLicenseServerUnreachable message ) {
        auditDAO.insertAudit( "",
                Instant.now(), LICENSE_UNINSTALL.toString(),
                AuditLog.ActivityResult.SUCCESS.toString(), "",
                "", -1L,
                truncateExtraInformation( message.getMessage() ) );
    }

    /**
     * Each call creates its own single-thread executor and schedules the task with a zero initial
     * delay, so the first check runs at once and repeats 30 minutes after each run ends. Calling
     * it twice sets up two schedules.
     */
    public void runUpdatingTask() {
        try {
            ScheduledThreadPoolExecutor updatingService = new ScheduledThreadPoolExecutor( 1 );
            updatingService.scheduleWithFixedDelay( new VirtServerUpdatingTask(),
                    0,
                    REFRESH_UPDATING_INFO_PERIOD, TimeUnit.MINUTES );
        } catch( Exception e ) {
            // Covers only scheduling failures; errors inside a run are caught by the task itself.
            LOG.warn( messages.get( "InfoResource.Unable.To.Update.Version" ) );
        }
    }

    /**
     * Public and static so getReleaseNotes and checkForNewVersion compare against the running
     * build.
     */
    public static String getVersion() {
        return getPropertyValue( "build.version" );
    }

    private static String getBuildTimeStamp() {
        return getPropertyValue( "build.date" );
    }

    private static String getBuildNumber() {
        return getPropertyValue( "build.number" );
    }

    /**
     * Reloads the whole build.properties when the key is absent. A key the file lacks therefore
     * triggers a reload on every lookup, and those lookups still fall back to "UNKNOWN".
     */
    private static String getPropertyValue( String propertyName ) {
        if( !BUILD_PROPERTIES.containsKey( propertyName ) ) {
            try( InputStream properties = InfoResourceV3.class.getResourceAsStream( "/build.properties" ) ) {
                BUILD_PROPERTIES.load( properties );
            } catch( IOException e ) {
                LOG.error( e.getMessage(), e );
            }
        }

        // Properties.load only adds or overwrites entries, so keys loaded earlier stay available.
        String propertyValue = BUILD_PROPERTIES.getProperty( propertyName );

        return propertyValue != null ? propertyValue : "UNKNOWN";
    }

    /**
     * An inner, non-static class so it can reach the instance lock and setReleaseNotesResponse.
     */
    class VirtServerUpdatingTask implements Runnable {
        @Override
        public void run() {
            try {
                // The network fetch runs before the write lock is taken, so getReleaseNotes
                // callers wait only for the assignment.
                ReleaseNotesResponse response = checkForNewVersion();
                // Taking the write lock only after the fetch keeps readers from waiting on network
                // time.
                lock.writeLock().lock();
                try {
                    setReleaseNotesResponse( response );
                } finally {
                    lock.writeLock().unlock();
                }
            } catch( Exception e ) {
                // Catching here keeps the periodic schedule alive, since a run that throws would
                // stop later runs. The previous cached response stays in place.
                LOG.warn( messages.get( "InfoResource.Unable.To.Update.Version" ) );
            }
        }

        /**
         * Downloads the update descriptor, parses it leniently, and returns release info only when
         * the descriptor names a version newer than the running build. Otherwise it returns null,
         * which run() stores and which clears the cache.
         */
        private ReleaseNotesResponse checkForNewVersion() throws IOException {
            URL virtServerUpdatingLink = new URL( "https://downloads.example/version-update/virtserver-updates.json" );
            String updatingResultJson = getDocumentContentFromExternalResource( virtServerUpdatingLink );
            ObjectMapper mapper = new ObjectMapper();
            // Unknown fields and invalid subtypes in the descriptor are tolerated instead of
            // failing the parse.
            mapper.configure( DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false );
            mapper.configure( DeserializationFeature.FAIL_ON_INVALID_SUBTYPE, false );
            mapper.setSerializationInclusion( JsonInclude.Include.NON_NULL );

            VirtServerUpdates updatingNotes = mapper.readValue( updatingResultJson, VirtServerUpdates.class );

            String version = updatingNotes.getLatestVersion();
            Map<String, Artifact> artifacts = updatingNotes.getArtifacts();
            String baseUrl = updatingNotes.getBaseUrl();
            // VersionUtils decides the ordering; a missing latest version is treated as no update.
            if( version != null && VersionUtils.isNewVersionGreaterThanCurrentVersion( getVersion(), version ) ) {
                String linkToDownload = null;
                String releaseNotesLink = null;
                Artifact artifact;
                // A download link needs a non-empty artifact map and a base URL; otherwise the
                // response carries only the version.
                if( ( artifacts != null ) && ( artifacts.size() > 0 ) && ( baseUrl != null ) ) {
                    // The artifact key follows the host OS: "macOS", then "linux", with "winX64"
                    // for everything else.
                    if( UISupport.isMac() ) {
                        artifact = artifacts.get( "macOS" );
                    } else if( UISupport.isLinux() ) {
                        artifact = artifacts.get( "linux" );
                    } else {
                        artifact = artifacts.get( "winX64" );
                    }
                    if( artifact != null ) {
                        // Plain concatenation, so the base URL must end with a separator. For
                        // example "dl/" and "vs.sh" give "dl/vs.sh".
                        linkToDownload = baseUrl + artifact.getFileName();
                        releaseNotesLink = artifact.getWhatsNew();
                    }
                }

                String releaseNotesHtmlContent = null;
                if( releaseNotesLink != null ) {
                    releaseNotesHtmlContent = "";
                }
                return new ReleaseNotesResponse( version, releaseNotesHtmlContent, linkToDownload );
            }

            return null;
        }

        /**
         * Issues a GET and reads the body line by line, appending "\n" after each line, so the
         * text always ends with a newline when non-empty. InputStreamReader uses the default
         * charset, and for an error status getInputStream throws IOException.
         */
        private String getDocumentContentFromExternalResource( URL url ) throws IOException {
            HttpURLConnection connection = ( HttpURLConnection ) url.openConnection();
            connection.setRequestMethod( "GET" );

            StringBuilder content = new StringBuilder();
            try( BufferedReader in = new BufferedReader(
                    new InputStreamReader( connection.getInputStream() ) ) ) {

                String inputLine;
                while( ( inputLine = in.readLine() ) != null ) {
                    content.append( inputLine + "\n" );
                }
            } finally {
                // Disconnects in finally so the connection is released whether reading succeeds or
                // throws.
                connection.disconnect();
            }

            return content.toString();
        }
    }
}
