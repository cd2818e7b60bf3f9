/*
 * Serves the REST endpoints for virt deployments: uploading, redeploying and deleting packages,
 * starting and stopping virts, setting ports, auto-start flags and tags, and downloading packages
 * or transaction logs. An in-memory map of Deployment objects is filled from the DAO at
 * construction and is the live view every endpoint reads. DeploymentDAO and TagsDAO hold the
 * persisted rows and VirtStorage holds the package files, so endpoints that change a deployment
 * update the map, the rows and the files together. Each endpoint validates the request token
 * first, then acts. It then pushes a flat JSON snapshot of all deployments inside an event on the
 * bus, which also carries audit success or failure messages. Port choice runs through resolvePort,
 * allocatePort and findAvailablePort, which combine the ports stored in the database with probes
 * of the machine.
 */
package com.welvitro.virtserver.resources.v2;

import com.eviware.soapui.model.iface.MessageExchange;
import com.eviware.soapui.model.mock.GenericMockService;
import com.eviware.soapui.support.SoapUITools;
import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.inject.Inject;
import com.welvitro.analytics.AnalyticsManager;
import com.welvitro.analytics.api.ProductInfo;
import com.welvitro.ready.core.analytics.ReadyApiAnalytics;
import com.welvitro.ready.core.event.ReadyApiEventHandler;
import com.welvitro.ready.core.event.bus.ReadyApiEventBus;
import com.welvitro.ready.core.exception.ReadyApiException;
import com.welvitro.ready.core.utils.MachineResourceService;
import com.welvitro.ready.license.LicenseInfo;
import com.welvitro.ready.license.LicenseManagerServiceFactory;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.util.LicenseUtil;
import com.welvitro.ready.ui.validate.Validators;
import com.welvitro.servicev.core.ProjectContentToDeploymentIdOperation;
import com.welvitro.servicev.core.VirtItemHelper;
import com.welvitro.servicev.core.engine.SvpEngine;
import com.welvitro.servicev.core.model.AuditLog;
import com.welvitro.servicev.core.model.AuditLog.ActivityResult;
import com.welvitro.servicev.core.model.AuditLog.ActivityType;
import com.welvitro.servicev.core.model.ConfigurationContainer;
import com.welvitro.servicev.core.model.DeploymentSummary;
import com.welvitro.servicev.core.model.DeploymentTag;
import com.welvitro.servicev.core.model.RemoteTransactionLog;
import com.welvitro.servicev.core.model.RemoteVirtState;
import com.welvitro.servicev.core.model.SvpException;
import com.welvitro.servicev.core.model.TcpVirt;
import com.welvitro.servicev.core.model.Virt;
import com.welvitro.servicev.core.model.VirtUpdateSummary;
import com.welvitro.servicev.core.model.http.HttpVirt;
import com.welvitro.servicev.event.AuditMessage;
import com.welvitro.servicev.event.DeploymentsUpdatedMessage;
import com.welvitro.servicev.event.HttpRemoteVirtStartMessage;
import com.welvitro.servicev.event.HttpRemoteVirtStopMessage;
import com.welvitro.servicev.event.RemoteVirtRemovedMessage;
import com.welvitro.servicev.event.TagUpdatedMessage;
import com.welvitro.servicev.event.VirtAutoStartedMessage;
import com.welvitro.servicev.event.VirtDeployedMessage;
import com.welvitro.servicev.event.VirtMetadataUpdatedMessage;
import com.welvitro.servicev.event.VirtRedeployedMessage;
import com.welvitro.servicev.event.VirtRequestAmountUpdateMessage;
import com.welvitro.servicev.event.VirtResponseAmountUpdateMessage;
import com.welvitro.virtserver.VirtServer;
import com.welvitro.virtserver.dao.DeploymentDAO;
import com.welvitro.virtserver.dao.TagsDAO;
import com.welvitro.virtserver.gen.resource.api.v2.DeploymentsApi;
import com.welvitro.virtserver.gen.resource.model.v2.Metadata;
import com.welvitro.virtserver.gen.resource.model.v2.Tag;
import com.welvitro.virtserver.resources.DeploymentNotFoundException;
import com.welvitro.virtserver.resources.SvpServerResponse;
import com.welvitro.virtserver.resources.json.JsonMapper;
import com.welvitro.virtserver.resources.json.JsonOutput;
import com.welvitro.virtserver.resources.model.Deployment;
import com.welvitro.virtserver.resources.model.DeploymentBuilder;
import com.welvitro.virtserver.resources.websocket.SocketOutput;
import com.welvitro.virtserver.security.SvpSecurity;
import com.welvitro.virtserver.storage.FilesToDbMigrator;
import com.welvitro.virtserver.storage.VirtStorage;
import com.welvitro.virtserver.virt.VirtBuilderRegistry;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import javax.annotation.Nullable;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Path;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;
import javax.ws.rs.core.StreamingOutput;

import net.engio.mbassy.listener.Handler;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.skife.jdbi.v2.exceptions.UnableToExecuteStatementException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ReadyApiEventHandler
@Path("/api/v1.2/deployments")
public class DeploymentResourceV2 extends DeploymentsApi {
    private static final Logger logger = LoggerFactory.getLogger(DeploymentResourceV2.class);
    private static final int defaultPort = 8090;
    /**
     * Keys of the analytics statistics map built by buildStatistics; individual actions add
     * VIRT_TYPE_KEY to a copy before tracking it.
     */
    private static final String RUNNING_VIRTS_KEY = "runningVirts";
    private static final String MAX_RUNNING_VIRTS_KEY = "maxRunningVirts";
    private static final String DEPLOYED_VIRTS_KEY = "deployedVirts";
    private static final String VERSION_KEY = "version";
    private static final String VIRT_TYPE_KEY = "virtType";
    /**
     * Read once when the class loads and sent with every profile and statistics map.
     */
    private static final String OS_NAME = System.getProperty("os.name");
    private static final String JAVA_VERSION = System.getProperty("java.version");
    private static final String JAVA_VERSION_KEY = "javaVersion";
    private static final String OS_KEY = "$os";

    /**
     * Receives audit messages, lifecycle messages and socket snapshots; every post in this class
     * uses postAsync.
     */
    private final ReadyApiEventBus eventBus;

    private final DeploymentDAO deploymentDAO;
    private final TagsDAO tagsDAO;
    private final VirtStorage virtStorage;
    private final SvpEngine svpEngine;
    private final SvpSecurity security;
    private final VirtBuilderRegistry virtBuilderRegistry;
    private final MachineResourceService machineResourceService;
    private final ReadyApiAnalytics analytics;
    private final ConfigurationContainer configuration;
    private final LicenseManagerServiceFactory licenseManagerServiceFactory;
    /**
     * Live deployments keyed by the decimal string of their database ID, so row id 42 is stored
     * under "42". A ConcurrentHashMap lets snapshots and statistics iterate while endpoints add or
     * remove entries.
     */
    private final Map<String, Deployment> deployments = new ConcurrentHashMap<>();
    private final ProductInfo productInfo;
    /**
     * Fetched once in the constructor and read by trackProfile, buildStatistics and
     * getDaysUntilExpiration, whereas isTooManyAutoStartVirts asks the license service afresh each
     * time.
     */
    private final LicenseInfo licenseInfo;

    /**
     * The steps run in a fixed order. licenseInfo must be set before trackProfile reads it. The
     * migrator runs before loadDeployments so that rows moved from files are in the database.
     * Loading fills the map that startAutoStartVirts iterates. The StartServer statistics come
     * last so their running count includes the auto-started virts.
     */
    @Inject
    public DeploymentResourceV2(DeploymentDAO deploymentDAO,
                                TagsDAO tagsDAO,
                                VirtStorage virtStorage,
                                SvpEngine svpEngine,
                                SvpSecurity security,
                                VirtBuilderRegistry virtBuilderRegistry,
                                MachineResourceService machineResourceService,
                                ReadyApiAnalytics analytics,
                                ConfigurationContainer configuration,
                                ReadyApiEventBus eventBus,
                                LicenseManagerServiceFactory licenseManagerServiceFactory,
                                FilesToDbMigrator migrator,
                                ProductInfo productInfo) {
        this.deploymentDAO = deploymentDAO;
        this.tagsDAO = tagsDAO;
        this.virtStorage = virtStorage;
        this.svpEngine = svpEngine;
        this.security = security;
        this.virtBuilderRegistry = virtBuilderRegistry;
        this.machineResourceService = machineResourceService;
        this.analytics = analytics;
        this.configuration = configuration;
        this.licenseManagerServiceFactory = licenseManagerServiceFactory;
        this.eventBus = eventBus;
        this.productInfo = productInfo;
        this.licenseInfo = licenseManagerServiceFactory.getLicenseManagerServiceForModule(LicensedModule.VirtServer).getLicenseInfo();
        trackProfile();

        migrator.migrate();
        loadDeployments(deploymentDAO);
        startAutoStartVirts();

        analytics.trackAction(AnalyticsManager.Category.VIRTSERVER, "StartServer", buildStatistics());
    }

    /**
     * Sends the license holder's name, email, organization, license ID and professional flag,
     * along with the Java version and OS, under the profile category with no action name.
     */
    private void trackProfile() {
        Map<String, String> statistics = new HashMap<>();
        statistics.put("$name", licenseInfo.getName());
        statistics.put("$email", licenseInfo.getEmail());
        statistics.put("company", licenseInfo.getOrganization());
        statistics.put("licenseID", licenseInfo.getLicenseId());
        statistics.put("proLicense", String.valueOf(licenseInfo.isProfessionalLicense()));
        statistics.put(JAVA_VERSION_KEY, JAVA_VERSION);
        statistics.put(OS_KEY, OS_NAME);
        analytics.trackAction(AnalyticsManager.Category.MIXPANEL_PROFILE, null, statistics);
    }

    /**
     * Builds the common statistics map; the running count filters the map with isRunning, so a
     * deployment counts only while it has a virt runner. With 5 deployments of which 2 run and a
     * license allowing 3, it yields runningVirts "2", deployedVirts "5" and maxRunningVirts "3". A
     * fresh HashMap is returned on each call, so callers may add VIRT_TYPE_KEY without affecting
     * others.
     */
    private Map<String, String> buildStatistics() {
        Map<String, String> statistics = new HashMap<>();
        statistics.put(VERSION_KEY, productInfo.getVersion());
        statistics.put(RUNNING_VIRTS_KEY, String.valueOf(deployments.values().stream().filter(this::isRunning).count()));
        statistics.put(MAX_RUNNING_VIRTS_KEY, String.valueOf(licenseInfo.getNumberOfAllowedRunningVirts()));
        statistics.put(DEPLOYED_VIRTS_KEY, String.valueOf(deployments.size()));
        statistics.put(JAVA_VERSION_KEY, JAVA_VERSION);
        statistics.put(OS_KEY, OS_NAME);
        return statistics;
    }

    /**
     * Starts each loaded deployment whose stored auto-start flag is set, one after another. A
     * failure on one deployment is logged and the loop moves on, so one broken virt does not block
     * the rest. The counter only grows after startVirt returns without throwing.
     */
    private void startAutoStartVirts() {
        int numberOfAutoStartedVirts = 0;

        for (Deployment deployment : deployments.values()) {
            try {
                if (isAutoStartDeployment(deployment)) {
                    deployment.startVirt();
                    numberOfAutoStartedVirts++;

                    // No HTTP request exists at startup, so the audit entry uses the loopback
                    // address as its source and the user ID recorded in the deployment summary.
                    AuditMessage event = new AuditMessage(
                            deployment.getVirt().getName(),
                            Instant.now(),
                            "127.0.0.1",
                            deployment.getDeploymentSummary().getUserId(),
                            Long.parseLong(deployment.getDeploymentID()),
                            "Virt auto started at server startup",
                            ActivityType.AUTO_START,
                            ActivityResult.SUCCESS);
                    eventBus.postAsync(event);
                }
            } catch (SvpException e) {
                // SvpException counts as an expected start failure and is logged as a warning with
                // the ID; any other exception is logged as an error with its stack trace.
                logger.warn("Couldn't start Virt {} on VirtServer startup due to error: {}", deployment.getDeploymentID(), e.getMessage());
            } catch (Exception e) {
                logger.error("Unexpected error while starting Virt {}", deployment.getVirt().getName(), e);
            }
        }

        logger.info("{} Virt(s) started automatically", numberOfAutoStartedVirts);
    }

    /**
     * Reads the flag from the database rather than from the in-memory summary, so it reflects the
     * latest persisted setAutoStart or deployment value.
     */
    private boolean isAutoStartDeployment(Deployment deployment) {
        return deploymentDAO.getAutoStartForDeploymentID(Long.parseLong(deployment.getDeploymentID()));
    }

    /**
     * Assembles a Deployment from its identifiers and the shared configuration, engine, storage
     * and builder registry. It throws if building fails, which loadDeployments turns into a
     * skipped row and the endpoints into an error response.
     */
    private Deployment buildDeployment(String deploymentID, String virtID, String userID, String contentType)
            throws Exception {
        return DeploymentBuilder.create()
                .deploymentID(deploymentID)
                .virtServerConfiguration(configuration)
                .virtID(virtID)
                .userID(userID)
                .contentType(contentType)
                .svpEngine(svpEngine)
                .virtStorage(virtStorage)
                .virtBuilderRegistry(virtBuilderRegistry).build();
    }

    /**
     * Rebuilds the map from every database row. Row values pass through String.valueOf, so a
     * missing column becomes the text "null" rather than a null reference. Each load step copies
     * one more stored value into the summary. Any exception drops just that row with an info log,
     * leaving it out of the map while its database row stays.
     */
    private void loadDeployments(DeploymentDAO deploymentDAO) {
        List<Map<String, Object>> rows = deploymentDAO.findAll();
        for (Map<String, Object> row : rows) {
            String deploymentID = String.valueOf(row.get("id"));
            Deployment deployment;
            try {
                deployment = buildDeployment(deploymentID, String.valueOf(row.get("virtid")),
                        String.valueOf(row.get("userid")), String.valueOf(row.get("contenttype")));
                // Only HTTP virts have their stored port loaded. loadPort throws when that column
                // is null, and the catch below then skips the row.
                if (VirtItemHelper.isHttpVirt(deployment.getDeploymentSummary().getVirtItem())) {
                    loadPort(deploymentID, deployment);
                }
                loadAutoStart(deploymentID, deployment);
                loadTags(deploymentID, deployment);
                loadDateDeployed(deploymentID, deployment);
                loadTotalTimeRunning(deploymentID, deployment);
                loadStartTime(deploymentID, deployment);
                // The row enters the map only after all load steps succeed, so a partly loaded
                // deployment is never visible to endpoints.
                deployments.put(deploymentID, deployment);
            } catch (Exception e) {
                logger.info("Failed to load Virt with id [" + deploymentID + "] - ignoring; " + e.getMessage());
            }
        }
    }

    /**
     * A null last-started time, as for a virt never started, is stored as 0. Otherwise the instant
     * is converted to epoch milliseconds.
     */
    private void loadStartTime(String deploymentID, Deployment deployment) {
        Instant lastStarted = deploymentDAO.getLastStartedById(Long.parseLong(deploymentID));
        if (lastStarted != null) {
            deployment.getDeploymentSummary().getVirtItem().setStartTime(lastStarted.toEpochMilli());
        } else {
            deployment.getDeploymentSummary().getVirtItem().setStartTime(0);
        }
    }

    /**
     * Restores the accumulated running time that stopVirt persists, so the total carries over
     * across server restarts.
     */
    private void loadTotalTimeRunning(String deploymentID, Deployment deployment) {
        long totalTimeRunning = deploymentDAO.getTotalTimeRunningById(Long.parseLong(deploymentID));
        deployment.getDeploymentSummary().getVirtItem().setTotalTimeRunning(totalTimeRunning);
    }

    private void loadDateDeployed(String deploymentID, Deployment deployment) {
        Instant dateDeployedForDeploymentID = deploymentDAO.getDateDeployedForDeploymentID(Long.parseLong(deploymentID));
        deployment.getDeploymentSummary().setDateDeployed(dateDeployedForDeploymentID);
    }

    /**
     * Replaces the summary's tag list with the list from the database. assignTag and unassignTag
     * later edit this list in place.
     */
    private void loadTags(String deploymentID, Deployment deployment) {
        List<DeploymentTag> tags = tagsDAO.findTagsByDeploymentID(Long.parseLong(deploymentID));
        deployment.getDeploymentSummary().getVirtItem().setTags(tags);
    }

    private void loadAutoStart(String deploymentID, Deployment deployment) {
        deployment.updateAutoStart(deploymentDAO.getAutoStartForDeploymentID(Long.parseLong(deploymentID)));
    }

    /**
     * Returns the stored port but applies it only when it is positive. A stored 0 or negative
     * value leaves the deployment's own port unchanged and is still returned. A null column
     * throws: loadDeployments treats that as a failed row, and resolvePort treats it as a cue to
     * use the port from the virt item.
     */
    private int loadPort(String deploymentID, Deployment deployment) throws Exception {
        Integer port = deploymentDAO.findPortByDeploymentID(Long.parseLong(deploymentID));

        if (port == null) {
            throw new Exception("Cannot update port from DB");
        }

        if (port > 0) {
            deployment.updatePort(port);
        }

        return port;
    }

    /**
     * Extracts the user name from a Basic Authorization header for failure audits, where no
     * validated user ID is available. The scheme prefix is matched case-insensitively, the rest is
     * Base64-decoded, and the text before the first colon is returned, so a decoded payload of
     * "user:pw" gives "user". A missing or non-Basic header gives the empty string.
     */
    public static String getUserNameFromRequest(HttpServletRequest request) {
        final String authPrefix = "Basic ";

        String auth = request.getHeader("Authorization"); //$NON-NLS-1$

        // The length check keeps substring from throwing on headers shorter than the prefix.
        if (auth != null && auth.length() >= authPrefix.length()) {
            if (auth.substring(0, authPrefix.length()).equalsIgnoreCase(authPrefix)) {
                // Both getBytes and new String use the platform default charset.
                byte[] basicAuthEncoded = Base64.decodeBase64(auth.substring(authPrefix.length()).getBytes());
                String basicAuthAsString = new String(basicAuthEncoded);

                String[] basicAuthParts = basicAuthAsString.split(":");
                return basicAuthParts[0];
            }
        }
        return "";

    }

    /**
     * Deploys a new virt package. The content type is checked against the registry before anything
     * is written, so an unsupported type yields 400 with no database row created. Otherwise the
     * row is inserted first to obtain the ID, the package is stored under that ID, and the
     * Deployment is built and registered. Any exception, including a failed token check or virt ID
     * check, posts a failure audit and is mapped to a response by SvpServerResponse.respond.
     */
    @Override
    public Response createDeployment(InputStream virtPkgStream, String virtID, String contentType,
                                     SecurityContext securityContext, HttpServletRequest request) {
        try {
            String userID = security.validateToken(request);
            // Rejects a null or blank virt ID: checkNotNull throws NullPointerException and
            // checkArgument throws IllegalArgumentException, and the catch below handles both.
            Preconditions.checkArgument(!Preconditions.checkNotNull(virtID).trim().isEmpty(), "Invalid VirtID");
            if (virtBuilderRegistry.getVirtBuilder(contentType) == null) {
                eventBus.postAsync(new VirtDeployedMessage(
                        "",
                        Instant.now(),
                        -1,
                        getUserNameFromRequest(request),
                        "Non-existing Content-Type",
                        request.getRemoteHost(),
                        AuditLog.ActivityResult.FAILURE,
                        ""));
                return SvpServerResponse.respond(400, "Unsupported Content-Type, must be one of [" + StringUtils.join(virtBuilderRegistry.getContentTypes(), ',') + "]");
            }

            // The insert returns the generated ID, which becomes both the map key and the storage
            // name. The date deployed is read back from the row just written.
            long newID = deploymentDAO.insert(virtID, contentType, userID);
            String deploymentID = String.valueOf(newID);
            Instant dateDeployed = deploymentDAO.getDateDeployedForDeploymentID(newID);
            virtStorage.saveVirt(deploymentID, virtPkgStream);
            deployments.put(deploymentID, buildDeployment(deploymentID, virtID, userID, contentType));
            Deployment deployment = deployments.get(deploymentID);
            // For a new deployment the port comes from the uploaded package's virt item, and it is
            // written to the database when it is zero or greater.
            int port = resolvePort(deployment, true);
            // Flags whether the HTTP port is already taken on this machine and, if it is, whether
            // a running virt on this server holds it.
            updatePortStatus(deployment);
            DeploymentSummary deploymentSummary = deployment.getDeploymentSummary();
            deploymentSummary.setDateDeployed(dateDeployed);

            RemoteVirtState virtItem = deploymentSummary.getVirtItem();
            final boolean isAutoStartVirt = VirtItemHelper.isAutoStartVirt(virtItem);

            // The package's auto-start flag is persisted so that startAutoStartVirts sees it after
            // a restart. The two flags below warn the client when another auto-start virt uses the
            // same HTTP port, or when the number of auto-start rows exceeds the license limit.
            // Neither flag blocks the deployment.
            deploymentDAO.setAutoStartForDeploymentID((int) newID, isAutoStartVirt);
            VirtItemHelper.setAutoStartPortConflict(virtItem, isAutoStartVirt && hasVirtOnPort(port, new AutoStartedVirtPredicate(deployment.getDeploymentID())));
            VirtItemHelper.setTooManyAutoStartVirts(virtItem, isAutoStartVirt && isTooManyAutoStartVirts());

            // Starts the virt immediately only if it is marked auto-start and no running HTTP virt
            // holds its port; otherwise tryAutoStart posts its own failure message.
            if (tryAutoStart(port, isAutoStartVirt, userID, deployment.getVirt().getName(), Long.parseLong(deploymentID))) {
                deployment.startVirt();
                VirtAutoStartedMessage event = new VirtAutoStartedMessage(userID, Instant.now(), deployment.getVirt().getName(), Long.parseLong(deploymentID), ActivityResult.SUCCESS, "");
                eventBus.postAsync(event);
            }

            // Statistics are built after any auto-start, so the running count includes this virt.
            final Map<String, String> statistics = buildStatistics();
            statistics.put(VIRT_TYPE_KEY, deploymentSummary.getVirtItem().getVirtType());
            analytics.trackAction(AnalyticsManager.Category.VIRTSERVER, "DeployVirt", statistics);
            String virtName = deployment.getVirt().getName();
            // The snapshot string of all deployments travels with the success audit message; if
            // building it fails, the error text takes its place.
            String socketInfo = sendDeploymentsToSocket(virtName, userID, deploymentID, request.getRemoteHost(), AuditLog.ActivityType.DEPLOY);
            eventBus.postAsync(new VirtDeployedMessage(virtName, dateDeployed, newID, userID, "", request.getRemoteHost(), AuditLog.ActivityResult.SUCCESS, socketInfo));
            // Answers 201 with the new summary as JSON.
            return SvpServerResponse.jsonOK(JsonOutput.output(deploymentSummary), 201);
        } catch (Exception e) {
            eventBus.postAsync(new VirtDeployedMessage("", Instant.now(), -1, getUserNameFromRequest(request), e.getMessage(), request.getRemoteHost(), ActivityResult.FAILURE, ""));
            return SvpServerResponse.respond(e);
        }
    }

    /**
     * Accessor for callers outside the REST endpoints; the numeric ID is turned into its decimal
     * string to match the map keys.
     */
    public DeploymentSummary getDeploymentSummary(long deploymentId) {
        return deployments.get(String.valueOf(deploymentId)).getDeploymentSummary();
    }

    /**
     * Decides whether a freshly deployed or redeployed virt may start now. It returns false when
     * auto-start is off. It returns false and posts a FAILURE auto-start message when a running
     * HTTP virt already uses the port. Otherwise it returns true. Only running virts count here,
     * unlike the auto-start conflict flag, which looks at configured auto-start virts.
     */
    private boolean tryAutoStart(int port, boolean isAutoStartVirt, String userID, String virtName, Long deploymentID) {
        if (isAutoStartVirt) {
            if (hasVirtOnPort(port, new RunningVirtPredicate())) {
                final VirtAutoStartedMessage event = new VirtAutoStartedMessage(userID, Instant.now(), virtName, deploymentID, ActivityResult.FAILURE, "Port occupied");
                eventBus.postAsync(event);
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Only HTTP virts get a port status. The probe asks the machine whether the port is bound, so
     * a port held by any process sets portInUse, and the second flag narrows that to a running
     * virt on this server.
     */
    private void updatePortStatus(Deployment deployment) {
        if (deployment.getVirt() instanceof HttpVirt) {
            int port = ((HttpVirt) deployment.getVirt()).getPort();
            boolean portInUse = !isPortFree(port);
            RemoteVirtState virtItem = deployment.getDeploymentSummary().getVirtItem();
            VirtItemHelper.setPortInUse(virtItem, portInUse);
            if (portInUse) {
                VirtItemHelper.setPortInUseByVirt(virtItem, hasVirtOnPort(port, new RunningVirtPredicate()));
            }
        }
    }

    /**
     * Returns true at the first deployment that passes the predicate and is an HTTP virt on the
     * given port; virts of other types never match, whatever their port.
     */
    private boolean hasVirtOnPort(int port, Predicate<Deployment> predicate) {
        for (Deployment deployment : deployments.values()) {
            if (predicate.apply(deployment)) {
                Virt virt = deployment.getVirt();
                if (virt instanceof HttpVirt && (((HttpVirt) virt).getPort() == port)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Matches other deployments that have a virt and are marked auto-start in their summary.
     * Comparing IDs excludes the deployment under test, so its own port never counts as a
     * conflict.
     */
    private class AutoStartedVirtPredicate implements Predicate<Deployment> {
        private final String deploymentId;

        public AutoStartedVirtPredicate(String deploymentId) {
            this.deploymentId = deploymentId;
        }

        @Override
        public boolean apply(Deployment input) {
            return input.getVirt() != null
                    && !input.getDeploymentID().equals(deploymentId)
                    && VirtItemHelper.isAutoStartVirt(input.getDeploymentSummary().getVirtItem());
        }
    }

    /**
     * Adapts isRunning to the Guava Predicate that hasVirtOnPort takes.
     */
    private class RunningVirtPredicate implements Predicate<Deployment> {
        @Override
        public boolean apply(@Nullable Deployment input) {
            return isRunning(input);
        }
    }

    /**
     * Picks a TCP port when the client gave none. Synchronizing on the shared DAO makes reading
     * the stored ports, choosing one and writing it a single step, so two concurrent allocatePort
     * calls do not choose the same port. Stored ports below the virt's default starting port are
     * dropped before the search. Virts that are not TcpVirt are left untouched.
     */
    private void allocatePort(Deployment deployment, String userID, String remoteHost) throws ReadyApiException {

        synchronized (deploymentDAO) {
            Virt virt = deployment.getVirt();
            if (virt instanceof TcpVirt) {
                TcpVirt tcpVirt = (TcpVirt) virt;
                int portToAllocate = tcpVirt.getPort();

                List<Integer> ports = deploymentDAO.getPorts()
                        .stream()
                        .filter(p -> p >= tcpVirt.getDefaultStartingPort())
                        .collect(Collectors.toList());
                int port2 = findAvailablePort(portToAllocate, tcpVirt.getDefaultStartingPort(), ports);
                updatePortAndNotify(deployment, port2, userID, remoteHost);
                logger.debug("Deployment requested port {} allocated port {}", portToAllocate, port2);
            }

        }
    }

    /**
     * Package-private port search. With no stored ports, the requested port is used if it is free;
     * otherwise the machine is scanned from defaultPort. With stored ports, the requested port is
     * used when no deployment holds it and it is free. Otherwise the list is walked, read as
     * ascending, for the first gap. With ports [8091, 8092, 8095], lookFrom starts at 8092. Since
     * 8092 is not above it, lookFrom becomes 8093. Then 8095 is above 8093, so 8093 is returned if
     * free. With no gap, the scan starts one past the last port.
     */
    int findAvailablePort(int portToAllocate, int defaultPort, List<Integer> ports) throws ReadyApiException {
        int freePort;
        if (ports == null || ports.isEmpty()) {
            if (isPortFree(portToAllocate)) {
                freePort = portToAllocate;
            } else {
                freePort = findFreePort(defaultPort);
            }
        } else if (!ports.contains(portToAllocate) && isPortFree(portToAllocate)) {
            freePort = portToAllocate;
        } else {
            // Scanning starts one past the first stored port, so no stored port itself is ever
            // returned from this branch.
            int lookFrom = ports.get(0) + 1;
            for (int i = 1; i < ports.size(); i++) {
                if (ports.get(i) > lookFrom && isPortFree(lookFrom)) {
                    return lookFrom;
                }
                lookFrom = ports.get(i) + 1;
            }
            freePort = findFreePort(lookFrom);
        }
        return freePort;
    }

    /**
     * Delegates the search for a bindable port, starting at the given number, to the machine
     * resource service, which is declared to throw ReadyApiException.
     */
    private int findFreePort(Integer defaultPort) throws ReadyApiException {
        return machineResourceService.findFreePortStartingFrom(defaultPort);
    }

    private boolean isPortFree(int port) {
        return machineResourceService.isPortFree(port);
    }

    /**
     * Removes all whitespace, turning a label such as "Deployment Summary List" into
     * "DeploymentSummaryList" for the flat output keys.
     */
    private String stripWhitespace(String input) {
        return input.replaceAll("\\s+", "");
    }

    /**
     * Builds the deployment list response. A null filter includes every deployment; otherwise only
     * summaries whose virt ID starts with the filter are kept, so "abc" matches both "abc" and
     * "abc-2". The output always holds three values: the allowed concurrent running count, the
     * summaries and the days until license expiry. They go into a flat map with space-free keys,
     * or into a simple map with the spaced labels when flat is null or false.
     */
    private StreamingOutput buildSummaryOutput(String inputVirtId, Boolean flat) {
        List<DeploymentSummary> summaries = new ArrayList<>(deployments.size());
        Iterator iterator = deployments.values().iterator();
        Deployment deployment;

        while (iterator.hasNext()) {
            deployment = (Deployment) iterator.next();
            if (inputVirtId == null || deployment.getDeploymentSummary().getVirtID().startsWith(inputVirtId)) {
                summaries.add(deployment.getDeploymentSummary());
            }
        }

        long expiryInformation = this.getDaysUntilExpiration();
        int concurrentRunningVirtsAllowed = VirtServer.getNumberOfRunningVirtsAllowed();
        if (flat != null && flat) {
            return JsonOutput.flatDeploymentResourceMap(stripWhitespace("Number of Concurrent Running Virts Allowed"), concurrentRunningVirtsAllowed,
                    stripWhitespace("Deployment Summary List"), summaries, stripWhitespace("Expiry Information"), expiryInformation);
        } else {
            return JsonOutput.simpleMap(
                    "Number of Concurrent Running Virts Allowed", concurrentRunningVirtsAllowed,
                    "Deployment Summary List", summaries,
                    "Expiry Information", expiryInformation);
        }

    }

    /**
     * Produces the text pushed to web socket clients: the flat snapshot of all deployments,
     * wrapped with the DEPLOYMENTS resource padding. On an IOException a failure audit is posted
     * and a fixed error string is returned instead, so the caller still completes its own event.
     */
    private String sendDeploymentsToSocket(String virtName, String userID, String deploymentID, String remoteHost, AuditLog.ActivityType activityType) {
        try {
            String output = SocketOutput.streamingToString(buildSummaryOutput(null, true));
            return SocketOutput.addResourcePadding(SocketOutput.SocketInfo.DEPLOYMENTS, output);
        } catch (IOException e) {
            eventBus.postAsync(new AuditMessage(virtName, Instant.now(), remoteHost, userID, Long.parseLong(deploymentID), "Could not write streamingOutput to socket", activityType, AuditLog.ActivityResult.FAILURE));
            return "Error: Could not write streamingOutput to socket";
        }
    }

    /**
     * Returns the deployment list, optionally filtered by virt ID prefix; token failures and other
     * errors are mapped by SvpServerResponse.respond.
     */
    @Override
    public Response getDeployments(String inputVirtId, Boolean flat, SecurityContext securityContext,
                                   HttpServletRequest request) {
        try {
            security.validateToken(request);
            return SvpServerResponse.jsonOK(buildSummaryOutput(inputVirtId, flat));
        } catch (Exception e) {
            return SvpServerResponse.respond(e);
        }
    }

    /**
     * Computed from the license snapshot taken in the constructor.
     */
    private long getDaysUntilExpiration() {
        return LicenseUtil.getDaysUntilExpiration(licenseInfo);
    }

    /**
     * Returns one deployment's summary; an unknown ID raises DeploymentNotFoundException from
     * findDeployment, which respond turns into the error response.
     */
    @Override
    public Response getDeployment(String deploymentID, SecurityContext securityContext, HttpServletRequest request) {
        try {
            security.validateToken(request);
            DeploymentSummary deploymentSummary = findDeployment(deploymentID).getDeploymentSummary();
            return SvpServerResponse.jsonOK(JsonOutput.output(deploymentSummary));
        } catch (Exception e) {
            return SvpServerResponse.respond(e);
        }
    }

    /**
     * Replaces the package of an existing deployment while keeping its ID and virt ID. After the
     * content type check, the stored virt ID is read before removeDeployment stops the old virt,
     * deletes its package and drops it from the map. The new package is then saved under the same
     * ID and a fresh Deployment is built, its activity time updated and its date deployed read
     * back. Tags are reloaded from the database into the new summary.
     */
    @Override
    public Response updateDeployment(String deploymentID, InputStream virtPkgStream, Boolean autoStartVirtsAfterBoot,
                                     String contentType, SecurityContext securityContext, HttpServletRequest request) {
        try {
            String userID = security.validateToken(request);
            Preconditions.checkArgument(!Preconditions.checkNotNull(deploymentID).trim().isEmpty(), "Invalid DeploymentID");
            if (virtBuilderRegistry.getVirtBuilder(contentType) == null) {

                // The virt name still comes from the old deployment at this point; getVirtName
                // gives "" when the ID is unknown.
                eventBus.postAsync(new VirtRedeployedMessage(getVirtName(deploymentID),
                        Instant.now(),
                        Long.parseLong(deploymentID),
                        getUserNameFromRequest(request),
                        "Non-existing Content-Type",
                        request.getRemoteHost(),
                        ActivityResult.FAILURE,
                        ""));
                return SvpServerResponse.respond(400, "Unsupported Content-Type, must be one of [" + StringUtils.join(virtBuilderRegistry.getContentTypes(), ',') + "]");
            }

            long numericDeploymentID = Long.parseLong(deploymentID);
            String virtId = deploymentDAO.findVirtIDByDeploymentID(numericDeploymentID);
            removeDeployment(deploymentID);
            virtStorage.saveVirt(deploymentID, virtPkgStream);
            Deployment deployment = buildDeployment(deploymentID, virtId, userID, contentType);
            deploymentDAO.updateDeploymentActivityNow(numericDeploymentID, userID);
            Instant dateDeployed = deploymentDAO.getDateDeployedForDeploymentID(numericDeploymentID);
            deployment.getDeploymentSummary().setDateDeployed(dateDeployed);
            deployments.put(deploymentID, deployment);
            // A true autoStartVirtsAfterBoot takes the port from the new package and persists it.
            // False or null keeps the port stored in the database, falling back to the package's
            // port when none is stored.
            int port = resolvePort(deployment, BooleanUtils.toBoolean(autoStartVirtsAfterBoot));
            boolean isAutoStartVirt = VirtItemHelper.isAutoStartVirt(deployment.getDeploymentSummary().getVirtItem());
            deploymentDAO.setAutoStartForDeploymentID(numericDeploymentID, isAutoStartVirt);
            loadTags(deploymentID, deployment);
            // The response is an update summary rather than the full deployment summary; it
            // carries the resolved port and the auto-start warnings.
            VirtUpdateSummary updateSummary = new VirtUpdateSummary(deploymentID, virtId, port, userID, dateDeployed);
            updateSummary.setAutoStart(isAutoStartVirt);
            updateSummary.setAutoStartPortConflict(isAutoStartVirt && hasVirtOnPort(port, new AutoStartedVirtPredicate(deployment.getDeploymentID())));
            updateSummary.setTooManyAutoStartVirts(isAutoStartVirt && isTooManyAutoStartVirts());
            if (tryAutoStart(port, isAutoStartVirt, userID, deployment.getVirt().getName(), Long.parseLong(deploymentID))) {
                deployment.startVirt();
                eventBus.postAsync(new VirtAutoStartedMessage(userID, dateDeployed, getVirtName(deploymentID), Long.parseLong(deploymentID), ActivityResult.SUCCESS, ""));
            }

            String name = deployment.getVirt().getName();
            String socketInfo = sendDeploymentsToSocket(name, userID, deploymentID, request.getRemoteHost(), AuditLog.ActivityType.UPDATE);

            eventBus.postAsync(new VirtRedeployedMessage(name, dateDeployed, numericDeploymentID, userID, "", request.getRemoteHost(), ActivityResult.SUCCESS, socketInfo));
            return SvpServerResponse.jsonOK(JsonOutput.output(updateSummary));
        } catch (Exception e) {
            eventBus.postAsync(new VirtRedeployedMessage(getVirtName(deploymentID), Instant.now(), Long.parseLong(deploymentID), getUserNameFromRequest(request), e.getMessage(), request.getRemoteHost(), ActivityResult.FAILURE, ""));
            return SvpServerResponse.respond(e);
        }
    }

    /**
     * Compares the number of auto-start rows in the database with the license's allowed running
     * count, fetched fresh from the license service. Equal counts are not too many, so with a
     * limit of 3 the flag turns on at the fourth auto-start virt.
     */
    private boolean isTooManyAutoStartVirts() {
        int numberOfAllowedRunningVirts = licenseManagerServiceFactory.
                getLicenseManagerServiceForModule(LicensedModule.VirtServer).
                getNumberOfAllowedRunningVirts();
        int numberAutoStartedVirts = deploymentDAO.countNumberOfAutoStartedVirts();
        if (numberAutoStartedVirts > numberOfAllowedRunningVirts) {
            return true;
        }
        return false;
    }

    /**
     * Chooses the deployment's port. With useDeploymentSummary the port comes from the virt item
     * and is persisted when it is zero or greater; a negative value is returned but not stored.
     * Without it, loadPort reads the stored port, and a null column, signalled by its exception,
     * falls back to the virt item's port.
     */
    private int resolvePort(Deployment deployment, boolean useDeploymentSummary) throws ReadyApiException {
        int port;

        if (useDeploymentSummary) {
            port = VirtItemHelper.getPortFrom(deployment.getDeploymentSummary().getVirtItem());
            if (port >= 0) {
                deploymentDAO.updatePort(Integer.valueOf(deployment.getDeploymentID()), port);
            }
        } else {
            try {
                port = loadPort(deployment.getDeploymentID(), deployment);
            } catch (Exception e) {
                port = VirtItemHelper.getPortFrom(deployment.getDeploymentSummary().getVirtItem());
            }
        }
        return port;
    }

    /**
     * Reads the old port before overwriting it so the audit text can say, for example, "Port
     * updated from 8091 to 8093". Both the database and the in-memory deployment are updated
     * before subscribers are told.
     */
    private void updatePortAndNotify(Deployment deployment, int newPort, String userID, String remoteHost) {
        int oldPort = deploymentDAO.findPortByDeploymentID(Long.parseLong(deployment.getDeploymentID()));
        deploymentDAO.updatePort(Integer.valueOf(deployment.getDeploymentID()), newPort);
        deployment.updatePort(newPort);
        notifyPortChanged(deployment, oldPort, newPort, userID, remoteHost);
    }

    private void notifyPortChanged(Deployment deployment, int oldPort, int newPort, String userID, String remoteHost) {
        String name = deployment.getVirt().getName();
        String socketInfo = sendDeploymentsToSocket(name, userID, deployment.getDeploymentID(), remoteHost, ActivityType.UPDATE);
        eventBus.postAsync(new VirtMetadataUpdatedMessage(name, Instant.now(), Long.parseLong(deployment.getDeploymentID()), userID, "Port updated from " + oldPort + " to " + newPort, remoteHost, ActivityResult.SUCCESS, socketInfo));
    }

    /**
     * Best-effort name lookup for audit messages; an unknown ID yields the empty string instead of
     * throwing, so it can be used inside catch blocks.
     */
    private String getVirtName(String deploymentID) {
        try {
            return findDeployment(deploymentID).getVirt().getName();
        } catch (DeploymentNotFoundException e) {
            return "";
        }
    }

    /**
     * Deletes a deployment. The Deployment is fetched first so its name and type are still at hand
     * after removeDeployment drops it from the map and the row is deleted. Statistics are built
     * after removal, so deployedVirts already excludes it. The response carries -1 as the port.
     */
    @Override
    public Response deleteDeployment(String deploymentID, SecurityContext securityContext,
                                     HttpServletRequest request) {
        try {
            String userID = security.validateToken(request);
            Deployment deployment = findDeployment(deploymentID);
            removeDeployment(deploymentID);
            deploymentDAO.delete(Integer.valueOf(deploymentID));
            Map<String, String> statistics = buildStatistics();
            statistics.put(VIRT_TYPE_KEY, deployment.getDeploymentSummary().getVirtItem().getVirtType());
            analytics.trackAction(AnalyticsManager.Category.VIRTSERVER, "DeleteDeployment", statistics);
            Instant now = Instant.now();
            String virtName = deployment.getVirt().getName();
            String remoteHost = request.getRemoteHost();
            String socketInfo = sendDeploymentsToSocket(virtName, userID, deployment.getDeploymentID(), remoteHost, AuditLog.ActivityType.REMOVE);
            eventBus.postAsync(new RemoteVirtRemovedMessage(virtName, Instant.now(), Long.parseLong(deployment.getDeploymentID()), userID, "", remoteHost, ActivityResult.SUCCESS, socketInfo));
            return SvpServerResponse.jsonOK(JsonOutput.output(new VirtUpdateSummary(deploymentID, deployment.getVirt().getVirtID(), -1, userID, now)));
        } catch (Exception e) {
            // NumberUtils.toLong yields -1 for a non-numeric ID, so building the failure message
            // does not throw a second time.
            eventBus.postAsync(new RemoteVirtRemovedMessage(getVirtName(deploymentID), Instant.now(), NumberUtils.toLong(deploymentID, -1), getUserNameFromRequest(request), e.getMessage(), request.getRemoteHost(), ActivityResult.FAILURE, ""));
            return SvpServerResponse.respond(e);
        }
    }

    /**
     * Stops the virt if it has a runner, then deletes its stored package, removes it from the map
     * and releases it, in that order; an unknown ID throws before anything changes.
     */
    private void removeDeployment(String deploymentID) throws DeploymentNotFoundException, IOException {
        Deployment deployment = findDeployment(deploymentID);
        if (deployment.getVirtRunner() != null) {
            deployment.stop();
        }
        virtStorage.deleteVirt(deploymentID);
        deployments.remove(deploymentID);
        deployment.release();
    }

    /**
     * Looks up one logged message exchange by its timestamp. A non-numeric timestamp throws
     * NumberFormatException, which the catch handles, and no match gives 404.
     */
    @Override
    public Response getMessageExchange(String deploymentID, String timestamp, SecurityContext securityContext,
                                       HttpServletRequest request) {
        try {
            security.validateToken(request);
            Deployment deployment = findDeployment(deploymentID);
            MessageExchange exchange = deployment.getMessageExchangeByTimestamp(Long.valueOf(timestamp));
            if (exchange != null) {
                return SvpServerResponse.jsonOK(JsonOutput.output(exchange));
            } else {
                logger.warn("Could not find a MessageExchange with timestamp {}", timestamp);
                return SvpServerResponse.respond(404, "The log entry with the given timestamp does not exist");
            }
        } catch (Exception e) {
            logger.warn("Problem getting MessageExchange", e);
            return SvpServerResponse.respond(e);
        }
    }

    /**
     * Starts a stopped virt. If it is already running, meaning it has a runner, the call gives 412
     * with a failure audit. On success the statistics are tracked and the snapshot is sent. The
     * start time is then set on the summary and in the database from the same instant, which
     * loadStartTime restores after a restart.
     */
    @Override
    public Response startVirt(String deploymentID, SecurityContext securityContext, HttpServletRequest request) {
        try {
            String userID = security.validateToken(request);
            Deployment deployment = findDeployment(deploymentID);
            if (!isRunning(deployment)) {
                deployment.startVirt();
                final Map<String, String> statistics = buildStatistics();
                statistics.put(VIRT_TYPE_KEY, deployment.getDeploymentSummary().getVirtItem().getVirtType());
                analytics.trackAction(AnalyticsManager.Category.VIRTSERVER, "StartVirt", statistics);
                String virtName = deployment.getVirt().getName();
                String remoteHost = request.getRemoteHost();
                long dID = Long.parseLong(deployment.getDeploymentID());
                String socketInfo = sendDeploymentsToSocket(virtName, userID, deployment.getDeploymentID(), remoteHost, AuditLog.ActivityType.START);
                Instant now = Instant.now();
                eventBus.postAsync(new HttpRemoteVirtStartMessage(virtName, now, dID, userID, "", remoteHost, ActivityResult.SUCCESS, socketInfo));
                deployment.getDeploymentSummary().getVirtItem().setStartTime(now.toEpochMilli());
                deploymentDAO.updateLastStarted(dID, now);
            } else {
                eventBus.postAsync(new HttpRemoteVirtStartMessage(deployment.getVirt().getName(), Instant.now(), Long.parseLong(deploymentID), getUserNameFromRequest(request), "The Virt is already running", request.getRemoteHost(), ActivityResult.FAILURE, ""));
                return SvpServerResponse.respond(412, "The Virt is already running");
            }
            return SvpServerResponse.jsonOK(JsonOutput.output(deployment.getDeploymentSummary()));
        } catch (Exception e) {
            eventBus.postAsync(new HttpRemoteVirtStartMessage(getVirtName(deploymentID), Instant.now(), Long.parseLong(deploymentID), getUserNameFromRequest(request), e.getMessage(), request.getRemoteHost(), ActivityResult.FAILURE, ""));
            return SvpServerResponse.respond(e);
        }
    }

    /**
     * Running means having a virt runner; the same test gates stopVirt and removeDeployment.
     */
    private boolean isRunning(Deployment deployment) {
        if (deployment.getVirtRunner() == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Stops a running virt and persists its accumulated running time from
     * getAndUpdateTotalTimeRunning, which loadTotalTimeRunning reads back at startup. Stopping a
     * virt that is not running is not an error: no event is posted and the current summary is
     * returned with 200.
     */
    @Override
    public Response stopVirt(String deploymentID, SecurityContext securityContext, HttpServletRequest request) {
        try {
            String userID = security.validateToken(request);
            Deployment deployment = findDeployment(deploymentID);
            if (deployment.getVirtRunner() != null) {
                deployment.stop();
                deploymentDAO.updateTotalTimeRunning(Long.parseLong(deploymentID), deployment.getDeploymentSummary().getVirtItem().getAndUpdateTotalTimeRunning());
                final Map<String, String> statistics = buildStatistics();
                statistics.put(VIRT_TYPE_KEY, deployment.getDeploymentSummary().getVirtItem().getVirtType());
                analytics.trackAction(AnalyticsManager.Category.VIRTSERVER, "StopVirt", statistics);
                String virtName = deployment.getVirt().getName();
                String remoteHost = request.getRemoteHost();
                long dID = Long.parseLong(deployment.getDeploymentID());
                String socketInfo = sendDeploymentsToSocket(virtName, userID, deployment.getDeploymentID(), remoteHost, AuditLog.ActivityType.STOP);
                eventBus.postAsync(new HttpRemoteVirtStopMessage(virtName, Instant.now(), dID, userID, "", remoteHost, ActivityResult.SUCCESS, socketInfo));
            }
            return SvpServerResponse.jsonOK(JsonOutput.output(deployment.getDeploymentSummary()));
        } catch (Exception e) {
            eventBus.postAsync(new HttpRemoteVirtStopMessage(getVirtName(deploymentID), Instant.now(), Long.parseLong(deploymentID), getUserNameFromRequest(request), e.getMessage(), request.getRemoteHost(), ActivityResult.FAILURE, ""));
            return SvpServerResponse.respond(e);
        }
    }

    /**
     * Returns the virt's project as a zip download. The project is exported to a file first. When
     * the virt item asks for auto-save before download, that file is also stored as the
     * deployment's package, replacing the stored one. The response carries the summary's content
     * type, the auto-start flag in a custom header and the virt ID as the file name.
     */
    @Override
    public Response getVirt(String deploymentID, SecurityContext securityContext, HttpServletRequest request) {
        try {
            security.validateToken(request);
            Deployment deployment = findDeployment(deploymentID);

            File project = exportProject2(deployment);
            if (VirtItemHelper.isAutoSaveBeforeDownload(deployment.getDeploymentSummary().getVirtItem())) {
                try (FileInputStream projectStream = new FileInputStream(project)) {
                    virtStorage.saveVirt(deployment.getDeploymentID(), projectStream);
                }
            }

            String virtID = deployment.getVirt().getVirtID();
            // The stream is opened outside the lambda and closed in its finally block, so it stays
            // open until the container writes the body.
            FileInputStream fileInputStream = new FileInputStream(project);
            StreamingOutput stream = os -> {
                try {
                    SoapUITools.writeAll(os, fileInputStream);
                } finally {
                    fileInputStream.close();
                }
            };

            DeploymentSummary deploymentSummary = deployment.getDeploymentSummary();
            return Response.ok(stream, deploymentSummary.getContentType())
                    .header("X-Auto-Start-Virt", VirtItemHelper.isAutoStartVirt(deploymentSummary.getVirtItem()))
                    .header("content-disposition", "attachment; filename = " + virtID + ".zip").build();
        } catch (Exception e) {
            return SvpServerResponse.respond(e);
        }
    }

    /**
     * Returns the virt's recorded transactions as a JSON array built through RemoteTransactionLog,
     * starting from an empty list.
     */
    @Override
    public Response getTransactionLog(String deploymentID, SecurityContext securityContext, HttpServletRequest request) {
        try {
            security.validateToken(request);
            Deployment deployment = findDeployment(deploymentID);
            List<?> transactions = Collections.emptyList();
            if (deployment != null) {
                RemoteTransactionLog transactionLog = new RemoteTransactionLog(deployment.getTransactions());
                transactions = transactionLog.getRemoteTransactions();
            }
            return Response.status(Response.Status.OK)
                    .entity(JsonMapper.getMapper().writeValueAsString(transactions)).build();
        } catch (Exception e) {
            return SvpServerResponse.respond(e);
        }
    }

    /**
     * Updates either the auto-start flag or the port, never both: a non-null autoStart is handled
     * by setAutoStart and any port in the body is ignored. Port changes need the virt to be
     * stopped, else the call gives 412. A given port is validated and stored as is; an absent port
     * triggers allocatePort. After the change, the auto-start port conflict flag is recomputed
     * against the other auto-start virts.
     */
    @Override
    public Response updateDeploymentMetadata(String deploymentID, Metadata body, SecurityContext securityContext,
                                             HttpServletRequest request) {
        try {
            final String userID = security.validateToken(request);
            Integer port = body.getPort();
            Boolean autoStart = body.getAutoStart();

            Deployment deployment = findDeployment(deploymentID);
            DeploymentSummary deploySummary = deployment.getDeploymentSummary();
            final String remoteHost = request.getRemoteHost();

            if (autoStart != null) {
                return setAutoStart(deployment, autoStart, remoteHost, userID);
            } else {
                if (port != null) {
                    // Validators.validPort rejects values outside the range quoted in the message;
                    // the bad value is audited before the 400 is returned.
                    if (!Validators.validPort(port)) {
                        eventBus.postAsync(new VirtMetadataUpdatedMessage(deployment.getVirt().getName(), Instant.now(), Long.parseLong(deploymentID), userID, "Invalid port specified. Must be between 0 and 65535", request.getRemoteHost(), ActivityResult.FAILURE, ""));
                        return SvpServerResponse.respond(400, "Invalid port specified. The port must be a value between 0 and 65535.");
                    }
                }
                if (!isRunning(deployment)) {
                    if (port == null) {
                        allocatePort(deployment, userID, remoteHost);
                    } else {
                        updatePortAndNotify(deployment, port, userID, request.getRemoteHost());
                    }
                    VirtItemHelper.setAutoStartPortConflict(deploySummary.getVirtItem(), hasVirtOnPort(VirtItemHelper.getPortFrom(deployment.getDeploymentSummary().getVirtItem()), new AutoStartedVirtPredicate(deploymentID)));
                    return SvpServerResponse.jsonOK(JsonOutput.output(deployment.getDeploymentSummary()));
                } else {
                    eventBus.postAsync(new VirtMetadataUpdatedMessage(deployment.getVirt().getName(), Instant.now(), Long.parseLong(deploymentID), userID, "Metadata can not be updated while the Virt is running", request.getRemoteHost(), ActivityResult.FAILURE, ""));
                    return SvpServerResponse.respond(412, "Metadata can not be updated while the Virt is running");
                }
            }
        } catch (Exception e) {

            eventBus.postAsync(new VirtMetadataUpdatedMessage(getVirtName(deploymentID), Instant.now(), Long.parseLong(deploymentID), getUserNameFromRequest(request), e.getMessage(), request.getRemoteHost(), ActivityResult.FAILURE, ""));
            return SvpServerResponse.respond(e);
        }
    }

    /**
     * Links an existing tag to a deployment. An unknown tag name gives 404 before the deployment
     * is looked up. A unique-constraint failure on the link means the tag is already assigned, so
     * the current summary is returned with 200 and the in-memory list is left alone. A new link
     * adds the tag to the summary and answers 201.
     */
    @Override
    public Response assignTag(String deploymentID, Tag body, SecurityContext securityContext, HttpServletRequest request) {
        try {
            security.validateToken(request);

            // A tag ID below 1 is treated as no tag with that name.
            long tagID = tagsDAO.findTagIdByName(body.getName());
            if (tagID < 1) {
                return SvpServerResponse.respond(404, "Tag does not exist");
            }

            Deployment deployment = findDeployment(deploymentID);
            try {
                tagsDAO.linkTagIdToDeploymentId(Long.parseLong(deploymentID), tagID);
            } catch (Exception e) {
                if (isUniqueViolation(e)) {
                    return SvpServerResponse.jsonOK(JsonOutput.output(deployment.getDeploymentSummary()));
                } else {
                    return SvpServerResponse.respond(e);
                }
            }

            deployment.getDeploymentSummary().getVirtItem().getTags().add(new DeploymentTag(body.getName()));
            return SvpServerResponse.jsonOK(JsonOutput.output(deployment.getDeploymentSummary()), 201);
        } catch (Exception e) {
            return SvpServerResponse.respond(e);
        }
    }

    /**
     * Refreshes the summary's tags from the database before returning it, so the response also
     * reflects links made outside this class.
     */
    @Override
    public Response getAssignedTags(String deploymentID, SecurityContext securityContext, HttpServletRequest request) {
        try {
            security.validateToken(request);
            Deployment deployment = findDeployment(deploymentID);
            List<DeploymentTag> tags = tagsDAO.findTagsByDeploymentID(Long.parseLong(deploymentID));
            deployment.getDeploymentSummary().getVirtItem().setTags(tags);
            return SvpServerResponse.jsonOK(JsonOutput.output(deployment.getDeploymentSummary()));
        } catch (Exception e) {
            return SvpServerResponse.respond(e);
        }
    }

    /**
     * Unlinks a tag by name. A missing tag and a link that removed no rows both give 404 with the
     * same message. On success the tag is removed from the in-memory list by DeploymentTag
     * equality.
     */
    @Override
    public Response unassignTag(String deploymentID, String tagName, SecurityContext securityContext, HttpServletRequest request) {
        try {
            security.validateToken(request);
            long tagID = tagsDAO.findTagIdByName(tagName);
            if (tagID < 1) {
                return SvpServerResponse.respond(404, "Tag does not exist");
            }

            long assignedRows;

            try {
                assignedRows = tagsDAO.unlinkTagIdFromDeploymentId(Long.parseLong(deploymentID), tagID);
            } catch (Exception e) {
                return SvpServerResponse.respond(e);
            }

            if (assignedRows < 1) {
                return SvpServerResponse.respond(404, "Tag does not exist");
            }

            Deployment deployment = findDeployment(deploymentID);
            deployment.getDeploymentSummary().getVirtItem().getTags().remove(new DeploymentTag(tagName));
            return SvpServerResponse.jsonOK(JsonOutput.output(deployment.getDeploymentSummary()));
        } catch (Exception e) {
            return SvpServerResponse.respond(e);
        }
    }

    /**
     * Rebuilds the snapshot whenever a virt's request count changes and rebroadcasts it as a
     * DeploymentsUpdatedMessage; no user or virt name is available here, so those arguments are
     * empty.
     */
    @Handler
    public void handleVirtRequestAmountUpdateMessage(VirtRequestAmountUpdateMessage msg) {
        String socketInfo = sendDeploymentsToSocket("", "", "", String.valueOf(msg.getDeploymentID()), AuditLog.ActivityType.UPDATE);
        eventBus.postAsync(new DeploymentsUpdatedMessage(socketInfo));
    }

    /**
     * Does the same as the request handler, for changes in a virt's response count.
     */
    @Handler
    public void handleVirtResponseAmountUpdateMessage(VirtResponseAmountUpdateMessage msg) {
        String socketInfo = sendDeploymentsToSocket("", "", "", String.valueOf(msg.getDeploymentID()), AuditLog.ActivityType.UPDATE);
        eventBus.postAsync(new DeploymentsUpdatedMessage(socketInfo));
    }

    /**
     * Reloads tags for each deployment the message names. The raw list is cast to List<String>. An
     * ID missing from the map throws DeploymentNotFoundException and stops the loop, leaving the
     * later IDs unrefreshed.
     */
    @Handler
    public void handleTagUpdatedMessage(TagUpdatedMessage msg) throws DeploymentNotFoundException {
        for (String changedId : (List<String>) (List) msg.getAffectedDeploymentIds()) {
            Deployment deployment = findDeployment(changedId);
            List<DeploymentTag> tags = tagsDAO.findTagsByDeploymentID(Long.parseLong(changedId));
            deployment.getDeploymentSummary().getVirtItem().setTags(tags);
        }
    }

    /**
     * Persists the flag, then updates the Deployment, sends the snapshot and posts the audit,
     * whose text renders the previous value as the opposite of the new one. The conflict and
     * too-many flags can only be set when enabling; disabling clears both because of the autoStart
     * guard. The port used for the conflict check is read from the database.
     */
    private Response setAutoStart(Deployment deployment, boolean autoStart, String remoteHost, String userID) {
        deploymentDAO.setAutoStartForDeploymentID(Long.parseLong(deployment.getDeploymentID()), autoStart);
        deployment.updateAutoStart(autoStart);
        String name = deployment.getVirt().getName();
        String socketInfo = sendDeploymentsToSocket(name, userID, deployment.getDeploymentID(), remoteHost, ActivityType.UPDATE);
        eventBus.postAsync(new VirtMetadataUpdatedMessage(name, Instant.now(), Long.parseLong(deployment.getDeploymentID()), userID, "AutoStart updated from " + !autoStart + " to " + autoStart, remoteHost, ActivityResult.SUCCESS, socketInfo));
        DeploymentSummary deploymentSummary = deployment.getDeploymentSummary();
        int port = deploymentDAO.findPortByDeploymentID(Long.parseLong(deployment.getDeploymentID()));
        VirtItemHelper.setAutoStartPortConflict(deploymentSummary.getVirtItem(), autoStart && hasVirtOnPort(port, new AutoStartedVirtPredicate(deployment.getDeploymentID())));
        VirtItemHelper.setTooManyAutoStartVirts(deploymentSummary.getVirtItem(), autoStart && isTooManyAutoStartVirts());
        return SvpServerResponse.jsonOK(JsonOutput.output(deploymentSummary));
    }

    /**
     * Exports the virt's mock service to a project file through
     * ProjectContentToDeploymentIdOperation; only exportProject is called, and the required apply
     * method returns null.
     */
    private File exportProject2(Deployment deployment) throws IOException {
        GenericMockService service = deployment.getVirt().getGenericMockService();
        ProjectContentToDeploymentIdOperation<DeploymentSummary> operation = new ProjectContentToDeploymentIdOperation<DeploymentSummary>() {
            @Override
            public DeploymentSummary apply(byte[] content) throws Exception {
                return null;
            }
        };
        return operation.exportProject(service);
    }

    /**
     * Central lookup for the endpoints: an absent key throws DeploymentNotFoundException with
     * "Non-existing Virt", which the catch blocks map to a response.
     */
    private Deployment findDeployment(String deploymentID) throws DeploymentNotFoundException {
        if (!deployments.containsKey(deploymentID))
            throw new DeploymentNotFoundException("Non-existing Virt");
        return deployments.get(deploymentID);
    }

    /**
     * Treats a JDBI statement failure as a duplicate when its cause's message contains "Unique",
     * matched case-sensitively; any other exception type returns false.
     */
    private boolean isUniqueViolation(Exception e) {
        if (e instanceof UnableToExecuteStatementException) {
            if (e.getCause().getMessage() != null && e.getCause().getMessage().contains("Unique")) {
                return true;
            }

        }
        return false;
    }
}
