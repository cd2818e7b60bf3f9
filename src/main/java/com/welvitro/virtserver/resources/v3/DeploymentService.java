/*
 * Manages the virtual services deployed on this server. It keeps a registry of loaded deployments
 * keyed by deployment ID and is the service the REST resources and the socket endpoint call to
 * start, stop, delete and inspect them. initializeDatabaseWithVirts has to run first: it migrates
 * file data into the database, builds each deployment from its row (port, auto-start flag, dates,
 * running time, tags), then submits auto-start virts to a thread pool, up to the licensed limit.
 * Start, stop, port and auto-start changes are written to the DAO as well as to the Deployment,
 * and audit or metadata messages are posted asynchronously on the event bus. License checks
 * compare the number of running or starting virts with the allowed count, and port allocation
 * combines ports stored in the database with the machine's own free-port checks.
 */
package com.welvitro.virtserver.resources.v3;

import com.eviware.soapui.model.mock.GenericMockService;
import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.welvitro.ready.core.ThreadPools;
import com.welvitro.ready.core.event.ReadyApiEventHandler;
import com.welvitro.ready.core.event.bus.ReadyApiEventBus;
import com.welvitro.ready.core.exception.ReadyApiException;
import com.welvitro.ready.core.utils.MachineResourceService;
import com.welvitro.ready.license.slm.ModuleLicenseInfo;
import com.welvitro.ready.license.util.LicenseUtil;
import com.welvitro.readyapi.license.slm.SlmLicenseState;
import com.welvitro.servicev.core.ProjectContentToDeploymentIdOperation;
import com.welvitro.servicev.core.VirtItemHelper;
import com.welvitro.servicev.core.engine.SvpEngine;
import com.welvitro.servicev.core.engine.VirtRunner;
import com.welvitro.servicev.core.engine.impl.soapui.SoapUIRestVirt;
import com.welvitro.servicev.core.model.AuditLog;
import com.welvitro.servicev.core.model.ConfigurationContainer;
import com.welvitro.servicev.core.model.DeploymentSummary;
import com.welvitro.servicev.core.model.DeploymentTag;
import com.welvitro.servicev.core.model.RemoteVirtState;
import com.welvitro.servicev.core.model.SvpException;
import com.welvitro.servicev.core.model.TcpVirt;
import com.welvitro.servicev.core.model.Virt;
import com.welvitro.servicev.core.model.http.HttpVirt;
import com.welvitro.servicev.event.HttpRemoteVirtStartMessage;
import com.welvitro.servicev.event.HttpRemoteVirtStopMessage;
import com.welvitro.servicev.event.VirtAutoStartedMessage;
import com.welvitro.servicev.event.VirtMetadataUpdatedMessage;
import com.welvitro.servicev.event.tags.TagUpdatedMessage;
import com.welvitro.virtserver.db.EncryptionUtils;
import com.welvitro.virtserver.db.dao.DeploymentDAO;
import com.welvitro.virtserver.db.dao.TagsDAO;
import com.welvitro.virtserver.gen.resource.model.v3.AuditLogEntry;
import com.welvitro.virtserver.license.VirtServerLicenseUtil;
import com.welvitro.virtserver.mixpanel.VirtServerAnalyticsManager;
import com.welvitro.virtserver.resources.DeploymentNotFoundException;
import com.welvitro.virtserver.resources.SvpServerResponse;
import com.welvitro.virtserver.resources.json.JsonOutput;
import com.welvitro.virtserver.resources.model.Audit;
import com.welvitro.virtserver.resources.model.Deployment;
import com.welvitro.virtserver.resources.model.DeploymentBuilder;
import com.welvitro.virtserver.resources.model.VirtServerAuditMessage;
import com.welvitro.virtserver.resources.websocket.SocketOutput;
import com.welvitro.virtserver.resources.websocket.SocketServerEndpoint;
import com.welvitro.virtserver.storage.FilesToDbMigrator;
import com.welvitro.virtserver.storage.VirtStorage;
import com.welvitro.virtserver.virt.ProjectInputStreamCreator;
import com.welvitro.virtserver.virt.VirtBuilder;
import com.welvitro.virtserver.virt.VirtBuilderRegistry;
import com.welvitro.virtserver.virt.impl.SwaggerVirtBuilder;
import com.welvitro.virtserver.virt.impl.VirtCache;
import com.sun.security.auth.module.UnixSystem;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.BadRequestException;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.StreamingOutput;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.function.BiConsumer;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import net.engio.mbassy.listener.Handler;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.multimap.ArrayListValuedHashMap;
import org.apache.commons.lang3.StringUtils;
import org.jdbi.v3.core.statement.UnableToExecuteStatementException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The constructor hands this instance to the socket endpoint, so socket clients and the REST
 * resources work against the same deploymentMap and the same DAO state.
 */
@ReadyApiEventHandler
public class DeploymentService {

    private static final Logger LOG = LoggerFactory.getLogger(DeploymentService.class);

    /**
     * Keys of the map built by createAdditionalAnalyticsParameters.
     * prepareIfAllowedAccordingToLicense parses the RUNNING_VIRTS value back out of that map for
     * its license check, so the value must stay a plain decimal count.
     */
    private static final String RUNNING_VIRTS = "runningVirts";
    private static final String DEPLOYED_VIRTS = "deployedVirts";
    private static final String VIRT_TYPE = "virtType";
    /**
     * Audit texts passed to stopSingleVirt: the downgrade text by stopVirtsIfTooManyIsRunning, the
     * grace-period text by stopAllVirts, and the shutdown text by shutdown.
     */
    private static final String DEPLOYMENT_STOP_LICENSE_DOWNGRADE_AUDIT_MESSAGE = "Virtual service has been stopped as license downgrade has reduced the number of virtual services which can run concurrently.";
    private static final String DEPLOYMENT_STOP_LICENSE_GRACE_PERIOD_END_AUDIT_MESSAGE = "Virtual service has been stopped due to no license installed and expiry of grace period.";
    private static final String DEPLOYMENT_STOP_SERVER_SHUTDOWN_AUDIT_MESSAGE = "Virtual service has been stopped due to server shutdown.";

    /**
     * Name of the environment variable read by shouldLazyLoadVirts. Only the value "true", in any
     * letter case, turns lazy loading on.
     */
    public static final String VIRT_SERVER_ALWAYS_LAZY_LOAD = "VirtServerAlwaysLazyLoad";

    /**
     * Read once when the class loads. isReservedPortOnLinux compares it with "linux", ignoring
     * case.
     */
    private static final String OS_NAME = System.getProperty("os.name");
    /**
     * The user name exempt from the privileged-port rule in isReservedPortOnLinux, compared
     * ignoring case.
     */
    private static final String ROOT_USER = "root";

    private final ReadyApiEventBus eventBus;
    private final DeploymentDAO deploymentDAO;
    private final TagsDAO tagsDAO;

    private final VirtStorage storage;

    private final SvpEngine svpEngine;
    private final VirtBuilderRegistry virtBuilderRegistry;
    private final MachineResourceService machineResourceService;
    private final ConfigurationContainer configuration;
    /**
     * The in-memory registry of loaded deployments, keyed by the database id as a decimal string.
     * It is a ConcurrentHashMap because auto-start tasks, stop executors and shutdown iterate it
     * on other threads while requests add and remove entries. Its iterators are weakly consistent,
     * so a loop may or may not see changes made while it runs. Its iteration order is not
     * insertion order.
     */
    private final Map<String, Deployment> deploymentMap = new ConcurrentHashMap<>();
    /**
     * Invalidated by virt ID only when a deployment that lazy loading never put into deploymentMap
     * is deleted.
     */
    private final VirtCache virtCache;
    /**
     * Used by setResponseDelay to serialize the changed project before it is saved to storage.
     */
    private final ProjectInputStreamCreator projectInputStreamCreator;

    private final VirtServerAnalyticsManager virtServerAnalyticsManager;
    private final VirtServerLicenseUtil virtServerLicenseUtil;

    private final SlmLicenseState slmLicenseState;
    /**
     * Run as the first step of initializeDatabaseWithVirts.
     */
    private final FilesToDbMigrator migrator;

    /**
     * Only stores its collaborators. The socket endpoint is not kept as a field; the only link to
     * it is the registration call, which comes after every field has been assigned.
     */
    @Inject
    public DeploymentService(DeploymentDAO deploymentDAO, TagsDAO tagsDAO, VirtStorage storage, SvpEngine svpEngine,
                             VirtBuilderRegistry virtBuilderRegistry, MachineResourceService machineResourceService,
                             ConfigurationContainer configuration, ReadyApiEventBus eventBus, FilesToDbMigrator migrator,
                             VirtCache virtCache, ProjectInputStreamCreator projectInputStreamCreator,
                             SocketServerEndpoint socketServerEndpoint,
                             VirtServerAnalyticsManager virtServerAnalyticsManager,
                             VirtServerLicenseUtil virtServerLicenseUtil,
                             SlmLicenseState slmLicenseState
    ) {
        this.slmLicenseState = slmLicenseState;

        this.deploymentDAO = deploymentDAO;
        this.tagsDAO = tagsDAO;
        this.storage = storage;
        this.svpEngine = svpEngine;
        this.virtBuilderRegistry = virtBuilderRegistry;
        this.machineResourceService = machineResourceService;
        this.configuration = configuration;
        this.eventBus = eventBus;
        this.virtCache = virtCache;
        this.projectInputStreamCreator = projectInputStreamCreator;
        this.virtServerAnalyticsManager = virtServerAnalyticsManager;
        this.virtServerLicenseUtil = virtServerLicenseUtil;
        this.migrator = migrator;

        // set the deployment to send messages to socket client
        socketServerEndpoint.setDeploymentService(this);
    }

    /**
     * The order is required. Migration must finish before loading so that rows copied from files
     * are included. Loading must come before auto-start, because startAutoStartVirts only looks at
     * deploymentMap. The auto-start work runs on a thread pool, so this method returns before
     * those virts are up.
     */
    public void initializeDatabaseWithVirts() {
        // migrate the filesystem data in to the DB
        migrator.migrate();

        loadDeploymentsFromDb(deploymentDAO);

        startAutoStartVirts();
    }

    /**
     * Both counts are read from deploymentMap when the method is called. The running count
     * includes virts still starting up. For example, with 3 deployments where 1 is running and 1
     * is starting, runningVirts is "2" and deployedVirts is "3".
     */
    Map<String, String> createAdditionalAnalyticsParameters(RemoteVirtState remoteVirtState) {
        Map<String, String> params = new HashMap<>();

        params.put(RUNNING_VIRTS, String.valueOf(amountOfRunningVirts()));
        params.put(DEPLOYED_VIRTS, String.valueOf(deploymentMap.size()));
        params.put(VIRT_TYPE, remoteVirtState.getVirtType());

        return params;
    }

    /**
     * Counts from virt item state flags, not from the runner, so a virt counts as soon as it is
     * marked as starting. This is the count that license checks use.
     */
    private long amountOfRunningVirts() {
        return deploymentMap.values().stream().filter(this::isRunningOrRunningStartup).count();
    }

    public int deployedCount() {
        return deploymentMap.size();
    }

    /**
     * Uses the same filter as amountOfRunningVirts, so callers outside this class see the same
     * number the license checks use.
     */
    public long runningCount() {
        return deploymentMap.values().stream().filter(this::isRunningOrRunningStartup).count();
    }

    /**
     * The consumer runs against the live concurrent map, so it gets no snapshot. Entries added or
     * removed during the call may or may not be visited.
     */
    public void forEachDeployment(BiConsumer<String, Deployment> consumer) {
        deploymentMap.forEach(consumer);
    }

    /**
     * Filters on the auto-start flag held in memory and submits at most the licensed number of
     * tasks. Which virts are picked depends on map order. For example, with 5 auto-start virts and
     * a limit of 3, three arbitrary ones are submitted. Each task checks the database flag and the
     * license room again when it runs, so a virt started by hand in the meantime can make a later
     * task skip.
     */
    private void startAutoStartVirts() {
        deploymentMap.values()
                .stream()
                .filter(deployment -> deployment.getVirt().getAutoStart())
                .limit(getNumberOfAllowedRunningVirts())
                .forEach(deployment -> ThreadPools.getThreadPool().submit(() -> {
                    tryAutoStartVirt(deployment);
                }));
    }

    /**
     * Runs on a pool thread. It checks again, at run time, both the auto-start flag stored in the
     * database and whether the license has room, because state may have changed since the task was
     * submitted. Exceptions are logged and swallowed, so one failing virt does not stop the
     * others, and no audit message is posted on failure.
     */
    private void tryAutoStartVirt(Deployment deployment) {
        try {
            // The license check runs only when the database says auto-start. The virt must be
            // prepared before startVirt can run it.
            if (virtIsAutoStart(deployment) && isAllowedToStart()) {

                // Failures while preparing or starting are logged by the catch blocks below
                deployment.prepare();
                startVirt(deployment);

                // Create VirtServer audit message
                AuditLogEntry auditLogEntry = new AuditLogEntry()
                        .description(deployment.getVirt().getName())
                        .dateTime(new Date())
                        .clientHost("127.0.0.1")
                        .userName(deployment.getDeploymentSummary().getUserId())
                        .deploymentId(Long.parseLong(deployment.getDeploymentID()))
                        .extraInformation("Virt auto started at server startup")
                        .action(Audit.Action.AUTO_START.name())
                        .result(AuditLogEntry.ResultEnum.SUCCESS);

                // Two separate asynchronous messages follow: this audit entry and an auto-started
                // event carrying the same user, name and id.
                eventBus.postAsync(new VirtServerAuditMessage(auditLogEntry));

                long id = Long.parseLong(deployment.getDeploymentID());
                String virtName = deployment.getVirt().getName();
                eventBus.postAsync(new VirtAutoStartedMessage(
                        deployment.getDeploymentSummary().getUserId(),
                        Instant.now(),
                        virtName,
                        id,
                        AuditLog.ActivityResult.SUCCESS,
                        "127.0.0.1"));

                LOG.info("Virtual service {} started automatically", deployment.getVirt().getName());
            }
        } catch (SvpException e) {
            // Known start failures are logged as a warning with the deployment ID and message
            // only. Any other exception is logged as an error with its stack trace.
            LOG.warn("Couldn't start the virtual service {} on VirtServer startup due to error: {}", deployment.getDeploymentID(),
                    e.getMessage());
        } catch (Exception e) {
            LOG.error("Unexpected error while starting the virtual service " + deployment.getVirt().getName(), e);
        }
    }

    /**
     * Goes to the database on each call instead of using the in-memory flag. A non-numeric ID
     * throws NumberFormatException, which the catch-all in tryAutoStartVirt logs.
     */
    private boolean virtIsAutoStart(final Deployment deployment) {
        return deploymentDAO.getAutoStartForDeploymentID(Long.parseLong(deployment.getDeploymentID()));
    }

    /**
     * Wires in the shared configuration, engine, storage and builder registry. Any exception from
     * build propagates, and extractDeploymentFromMap turns it into a skipped row.
     */
    Deployment buildDeployment(String deploymentID, String virtID, String userID, String contentType,
                               String projectPassword) throws Exception {
        return DeploymentBuilder.create()
                .deploymentID(deploymentID)
                .virtServerConfiguration(configuration)
                .virtID(virtID)
                .userID(userID)
                .contentType(contentType)
                .projectPassword(projectPassword)
                .svpEngine(svpEngine)
                .virtStorage(storage)
                .virtBuilderRegistry(virtBuilderRegistry)
                .build();
    }

    /**
     * The row's "id" column, as a string, becomes the map key. Rows that fail to build are left
     * out, so one bad row does not stop startup. A row with a key already present replaces the
     * existing entry.
     */
    private void loadDeploymentsFromDb(DeploymentDAO dao) {
        getDeployments(dao)
                .forEach(entry -> {
                    String id = String.valueOf(entry.get("id"));
                    extractDeploymentFromMap(id, entry)
                            .ifPresent(deployment -> deploymentMap.put(id, deployment));
                });
    }

    /**
     * With lazy loading on, only the rows returned by findAllReadyApiProjects are built at
     * startup. produceDeployments and deleteDeployment handle rows that are missing from the map
     * in that mode.
     */
    private List<Map<String, Object>> getDeployments(DeploymentDAO dao) {
        List<Map<String, Object>> all;
        if (shouldLazyLoadVirts()) {
            all = dao.findAllReadyApiProjects();
        } else {
            all = dao.findAll();
        }
        return all;
    }

    /**
     * Reads the environment on every call. An unset variable, or any value other than "true"
     * ignoring case, gives false.
     */
    public static boolean shouldLazyLoadVirts() {
        return "true".equalsIgnoreCase(System.getenv(VIRT_SERVER_ALWAYS_LAZY_LOAD));
    }

    /**
     * True only when lazy loading is on and the content type contains "swagger" in any case. A
     * null content type becomes "" and gives false. For example, "application/x-swagger+json" with
     * the flag set gives true.
     */
    static boolean shouldLazyLoadVirt(String contentType) {
        return shouldLazyLoadVirts() && StringUtils.defaultString(contentType).toLowerCase().contains("swagger");
    }

    /**
     * Column keys are lower case. String.valueOf turns a missing virtid, userid or contenttype
     * into the text "null", while projectpassword is null-checked and decrypted with the id and
     * the DAO. A port is read only for HTTP virt items, and a missing port throws, which drops the
     * whole deployment. The remaining fields are bound only after a successful build, and any
     * failure is logged at info level with the message only.
     */
    private Optional<Deployment> extractDeploymentFromMap(String id, Map<String, Object> deploymentEntry) {
        try {
            Deployment deployment = this.buildDeployment(id,
                    String.valueOf(deploymentEntry.get("virtid")),
                    String.valueOf(deploymentEntry.get("userid")),
                    String.valueOf(deploymentEntry.get("contenttype")),
                    deploymentEntry.get("projectpassword") == null ? null :
                            EncryptionUtils.decrypt(id, String.valueOf(deploymentEntry.get("projectpassword")), deploymentDAO)
            );

            if (VirtItemHelper.isHttpVirt(deployment.getDeploymentSummary().getVirtItem())) {
                this.bindToPortFromDB(id, deployment);
            }

            bindToAutoStartFromDb(deploymentEntry, deployment);
            bindToDateDeployedFromDB(deploymentEntry, deployment);
            bindToTotalTimeFromDB(deploymentEntry, deployment);
            bindToLastStartedFromDB(deploymentEntry, deployment);
            bindToTagsFromDB(id, deployment);
            return Optional.of(deployment);
        } catch (Exception e) {
            LOG.info("Failed to load the {} with the id [{}]- ignoring; {}", "virtual service", id, e.getMessage());
            return Optional.empty();
        }
    }

    /**
     * A null column gives start time 0. The column must map to Instant; any other type throws
     * ClassCastException, which extractDeploymentFromMap catches.
     */
    private void bindToLastStartedFromDB(Map<String, Object> entry, Deployment deployment) {
        Instant lastStarted = (Instant) entry.get("laststarted");
        deployment.getDeploymentSummary().getVirtItem().setStartTime(lastStarted != null ? lastStarted.toEpochMilli() : 0L);
    }

    /**
     * The column value is cast to Long and passed to the setter as is.
     */
    private void bindToTotalTimeFromDB(Map<String, Object> entry, Deployment deployment) {
        deployment.getDeploymentSummary().getVirtItem().
                setTotalTimeRunning((Long) entry.get("totaltimerunning"));
    }

    private void bindToDateDeployedFromDB(Map<String, Object> entry, Deployment deployment) {
        deployment.getDeploymentSummary().setDateDeployed((Instant) entry.get("datedeployed"));
    }

    private void bindToAutoStartFromDb(Map<String, Object> entry, Deployment deployment) {
        deployment.updateAutoStart((Boolean) entry.get("autostart"));
    }

    // Bind tags to deployment summary.
    void bindToTagsFromDB(String id, Deployment deployment) {
        List<DeploymentTag> tags = tagsDAO.findTagsByDeploymentID(Long.parseLong(id));
        deployment.getDeploymentSummary().getVirtItem().setTags(tags);
    }

    /**
     * Returns the stored port. Only a positive port is applied to the deployment, so 0 or a
     * negative value leaves the virt's own port. For example, stored 8089 calls updatePort(8089)
     * and returns 8089, while stored 0 returns 0 and changes nothing. A null port throws:
     * extractDeploymentFromMap then drops the deployment, and allocatePort falls back to the virt
     * item port.
     */
    private int bindToPortFromDB(String id, Deployment deployment) throws Exception {
        Integer port = deploymentDAO.findPortByDeploymentID(Long.parseLong(id));
        if (port == null) {
            throw new Exception("Cannot update port from DB");
        }
        //if port has been restored from DB, update the virt
        if (port > 0) {
            deployment.updatePort(port);
        }
        return port;
    }

    /**
     * Converts the numeric ID to the string key that deploymentMap uses.
     */
    public DeploymentSummary getDeploymentSummary(long deploymentID) {
        return deploymentMap.get(String.valueOf(deploymentID)).getDeploymentSummary();
    }

    /**
     * Returns true only for an auto-start request whose port is not held by a running HTTP virt in
     * deploymentMap. Ports used by other processes are not checked here. When the port is taken, a
     * failed auto-start event with "Port occupied" is posted as well. Requests without auto-start
     * return false and post nothing.
     */
    boolean shouldStartVirt(final int port, final boolean autoStart, final String userID, final String virtName, final Long deploymentID) {

        if (autoStart) {
            // auto start
            if (isPortOccupiedByVirt(port, new RunningVirtPredicate())) {
                // port occupied
                VirtAutoStartedMessage message = new VirtAutoStartedMessage(
                        userID,
                        Instant.now(),
                        virtName,
                        deploymentID,
                        AuditLog.ActivityResult.FAILURE,
                        "Port occupied"
                );
                eventBus.postAsync(message);

                return false;
            }

            // auto start and port available
            return true;

        }

        // don't auto start
        return false;
    }

    /**
     * Acts on HTTP virts only. The in-use flag comes from the machine check. The by-virt flag is
     * computed only when the port is busy, which tells a clash with one of this server's running
     * virts apart from a clash with another process.
     */
    void markIfPortInUse(Deployment deployment) {
        if (deployment.getVirt() instanceof HttpVirt) {

            int port = ((HttpVirt) deployment.getVirt()).getPort();

            boolean portInUse = !portIsFree(port);
            RemoteVirtState virtItem = deployment.getDeploymentSummary().getVirtItem();

            VirtItemHelper.setPortInUse(virtItem, portInUse);

            if (portInUse) {
                // mark if in use by a running virt
                VirtItemHelper.setPortInUseByVirt(virtItem, isPortOccupiedByVirt(port, new RunningVirtPredicate()));
            }

        }
    }

    /**
     * Linear scan that skips deployments failing the predicate and non-HTTP virts, and returns
     * true at the first match. For example, with RunningVirtPredicate, a stopped virt configured
     * on 8080 does not make 8080 occupied.
     */
    boolean isPortOccupiedByVirt(final int portToCheck, final Predicate<Deployment> deploymentPredicate) {

        for (Deployment deployment : deploymentMap.values()) {

            if (!deploymentPredicate.test(deployment)) {
                continue;
            }

            if (!(deployment.getVirt() instanceof HttpVirt)) {
                continue;
            }

            final int port = ((HttpVirt) deployment.getVirt()).getPort();

            if (port == portToCheck) {
                return true;
            }

        }

        return false;
    }

    /**
     * Locks on the DAO so that two concurrent deployments cannot read the same port list and both
     * take the same free port. The choice and the database write happen inside the same lock. Only
     * TCP virts are handled; others keep their port. Bound ports below the virt's default starting
     * port are ignored. findFreePort's gap scan relies on ascending order, and this list keeps the
     * order returned by getPorts.
     */
    void bindToFreePort(Deployment deployment, String remoteHost, String userID) throws ReadyApiException {
        synchronized (deploymentDAO) {
            Virt<?, ?> virt = deployment.getVirt();
            if (virt instanceof TcpVirt) {
                TcpVirt tcpVirt = (TcpVirt) virt;
                final int desiredPort = tcpVirt.getPort();
                List<Integer> boundPorts = deploymentDAO.getPorts().stream().filter(port -> port >= tcpVirt.getDefaultStartingPort()).collect(Collectors.toList());
                final int freePort = findFreePort(desiredPort, tcpVirt.getDefaultStartingPort(), boundPorts);
                updatePort(deployment, freePort, remoteHost, userID);
                LOG.debug("Deployment requested port {} allocated port {}", desiredPort, freePort);
            }
        }
    }

    /**
     * Example with desired 9000, starting port 9000 and bound ports [9000, 9001, 9003]. 9000 is
     * bound, so the scan starts at 9001. At index 1, 9001 is not above 9001, so the next expected
     * port becomes 9002. At index 2, 9003 is above 9002, so 9002 is returned if the machine
     * reports it free. If no gap qualifies, the search continues from 9004.
     */
    public int findFreePort(final int desiredPort, final int defaultStartingPort, final List<Integer> sortedBoundPorts) throws ReadyApiException {

        // If no ports are allocated we check if the desired port is used, if it isn't we return it, else we return the next available port
        if (sortedBoundPorts == null || sortedBoundPorts.isEmpty()) {
            return portIsFree(desiredPort) ?
                    desiredPort :
                    nextAvailablePort(defaultStartingPort);
        }

        // If desired port is not bound then we check if it's available.
        if (!sortedBoundPorts.contains(desiredPort) && portIsFree(desiredPort)) {
            return desiredPort;
        }

        // If the desired port is already bound we search for an empty port slot
        int nextExpectedPort = sortedBoundPorts.get(0) + 1;
        for (int i = 1; i < sortedBoundPorts.size(); ++i) {
            // A gap port must also be free on the machine. If it is not, the scan moves on to the
            // next gap.
            if (sortedBoundPorts.get(i) > nextExpectedPort && portIsFree(nextExpectedPort)) {
                return nextExpectedPort;
            }

            nextExpectedPort = sortedBoundPorts.get(i) + 1;
        }

        // If no empty port slot exist then we search for a free port from the next upper port
        return nextAvailablePort(nextExpectedPort);
    }

    private int nextAvailablePort(Integer port) throws ReadyApiException {
        return machineResourceService.findFreePortStartingFrom(port);
    }

    private boolean portIsFree(int requestedPort) {
        return machineResourceService.isPortFree(requestedPort);
    }


    /**
     * Used to turn the response labels into flat keys, for example "Deployment Summary List" into
     * "DeploymentSummaryList".
     */
    private String removeWhitespaces(String incoming) {
        return incoming.replaceAll("\\s+", "");
    }

    /**
     * A virt ID filter matches by prefix, so "abc" also matches "abcd"; null returns every loaded
     * deployment. The response pairs the allowed running count, the summary list and the days
     * until license expiry. The flat variant uses the same labels without spaces.
     */
    StreamingOutput produceDeployments(String virtId, Boolean flatStructure) {
        List<DeploymentSummary> summaries = new ArrayList<>(deploymentMap.size());
        final Set<String> virtIdAdded = new HashSet<>();
        for (final Deployment d : deploymentMap.values()) {
            if (virtId == null || d.getDeploymentSummary().getVirtID().startsWith(virtId)) {
                summaries.add(translateIfSwaggerVirtToRestVirt(d.getDeploymentSummary()));
                virtIdAdded.add(d.getDeploymentSummary().getVirtID());
            }
        }
        // Here the match is exact, not by prefix. When lazy loading left the requested virt
        // unloaded, a minimal summary is built from its database row without loading the project:
        // no password, and only the deployment date is set.
        if (shouldLazyLoadVirts() && virtId != null && !virtIdAdded.contains(virtId)) {
            Map<String, Object> deploymentEntry = deploymentDAO.findVirtByVirtid(virtId);
            if (deploymentEntry != null) {
                final DeploymentSummary deploymentSummary = new DeploymentSummary(
                        new RemoteVirtState(virtId),
                        String.valueOf(deploymentEntry.get("contenttype")),
                        String.valueOf(deploymentEntry.get("id")),
                        String.valueOf(deploymentEntry.get("userid")),
                        null);
                deploymentSummary.setDateDeployed((Instant) deploymentEntry.get("datedeployed"));
                summaries.add(translateIfSwaggerVirtToRestVirt(deploymentSummary));
            }
        }
        // Computed once and shared by both response shapes.
        long expiryInformation = calculateTimeUntilLicenseExpiry();
        if (flatStructure != null && flatStructure) {
            Object[] deploymentResponse = {
                    removeWhitespaces("Number of Concurrent Running Virts Allowed"), getNumberOfAllowedRunningVirts(),
                    removeWhitespaces("Deployment Summary List"), summaries,
                    removeWhitespaces("Expiry Information"), expiryInformation};
            return JsonOutput.flatDeploymentResourceMap(deploymentResponse);
        } else {
            Object[] deploymentResponse = {"Number of Concurrent Running Virts Allowed", getNumberOfAllowedRunningVirts(),
                    "Deployment Summary List", summaries,
                    "Expiry Information", expiryInformation};
            return JsonOutput.simpleMap(deploymentResponse);
        }
    }

    public Deployment getDeployment(String deploymentID) {
        return deploymentMap.get(deploymentID);
    }

    /**
     * Changes only the in-memory map, never the database. Returns the deployment that was
     * replaced, or null.
     */
    public Deployment putDeployment(String deploymentID, Deployment deployment) {
        return deploymentMap.put(deploymentID, deployment);
    }

    /**
     * Prefers the days-to-expiration value when a license is present and the value is non-null.
     * Otherwise it uses the module license info, and returns 0 when there is none.
     */
    private long calculateTimeUntilLicenseExpiry() {
        if (slmLicenseState.hasLicense()) {
            final Integer daysToExpiration = slmLicenseState.getLicenseDetails().getDaysToExpiration();
            if (daysToExpiration != null) {
                return daysToExpiration;
            }
        }
        ModuleLicenseInfo licenseInfo = slmLicenseState.getModuleLicenseInfo();
        return licenseInfo != null ? LicenseUtil.getDaysUntilExpiration(licenseInfo) : 0L;
    }

    /**
     * For content handled by the Swagger builder, the virt type is changed on the existing virt
     * item object, so the original summary shows the change too. A new summary is returned with
     * the project-zip content type, so clients see a REST project.
     */
    DeploymentSummary translateIfSwaggerVirtToRestVirt(DeploymentSummary deploymentSummary) {
        VirtBuilder virtBuilder = virtBuilderRegistry.getVirtBuilder(deploymentSummary.getContentType());
        if (virtBuilder instanceof SwaggerVirtBuilder) {
            // return a RestVirt
            deploymentSummary.getVirtItem().setVirtType(SoapUIRestVirt.class.getSimpleName());
            return new DeploymentSummary(deploymentSummary.getVirtItem(), "application/ready-api-project-zip",
                    deploymentSummary.getDeploymentID(), deploymentSummary.getUserId(),
                    deploymentSummary.getProjectPassword());
        }
        return deploymentSummary;
    }

    /**
     * An explicit argument wins; the header is used only when the argument is null and the header
     * is not blank. The result is URL-decoded as UTF-8, so "p%40ss" becomes "p@ss" and "+" becomes
     * a space.
     */
    String readAndDecodePassword(String projectPassword, HttpServletRequest request) throws UnsupportedEncodingException {
        if (projectPassword == null && StringUtils.isNotBlank(request.getHeader("projectPassword"))) {
            projectPassword = request.getHeader("projectPassword");
        }
        return projectPassword == null ? null : URLDecoder.decode(projectPassword, StandardCharsets.UTF_8.name());
    }

    /**
     * Counts auto-start rows in the database, including unloaded ones. The comparison is strict,
     * so a count equal to the limit is allowed.
     */
    boolean isTooManyAutoStartVirts() {
        return deploymentDAO.countNumberOfAutoStartedVirts() > getNumberOfAllowedRunningVirts();
    }

    /**
     * With override, the port comes from the virt item and is saved only when it is zero or more.
     * Without override, the stored port is applied to the deployment. If nothing is stored,
     * whatever the virt item holds is returned and nothing is saved.
     */
    int allocatePort(Deployment deployment, boolean overridePort) {
        int port;
        if (overridePort) {
            port = VirtItemHelper.getPortFrom(deployment.getDeploymentSummary().getVirtItem());
            if (port >= 0) {
                deploymentDAO.updatePort(Integer.parseInt(deployment.getDeploymentID()), port);
            }
        } else {
            try {
                port = bindToPortFromDB(deployment.getDeploymentID(), deployment);
            } catch (Exception e) {
                port = VirtItemHelper.getPortFrom(deployment.getDeploymentSummary().getVirtItem());
            }
        }
        return port;
    }

    /**
     * Reads the old port before writing, so the metadata message can report "from X to Y". The
     * database is updated before the deployment and the event.
     */
    void updatePort(Deployment deployment, int newPort, String remoteHost, String userID) {
        int oldPort = deploymentDAO.findPortByDeploymentID(Long.parseLong(deployment.getDeploymentID()));
        deploymentDAO.updatePort(Integer.parseInt(deployment.getDeploymentID()), newPort);
        deployment.updatePort(newPort);

        eventBus.postAsync(new VirtMetadataUpdatedMessage(deployment.getVirt().getName(), Instant.now(),
                Long.parseLong(deployment.getDeploymentID()), userID,
                "Port updated from " + oldPort + " to " + newPort, remoteHost, AuditLog.ActivityResult.SUCCESS));

    }

    // Get virt name for Audit info
    String getVirtNameByDeploymentID(String deploymentID) {
        try {
            return getDeploymentById(deploymentID).getVirt().getName();
        } catch (DeploymentNotFoundException e) {
            return "";
        }
    }

    // Delete a virt from storage; returns null when the virt was not loaded (lazy loading)
    Deployment deleteDeployment(String deploymentID) throws DeploymentNotFoundException, IOException {

        if (!deploymentMap.containsKey(deploymentID) && shouldLazyLoadVirts()) {
            final String virtID = deploymentDAO.findVirtIDByDeploymentID(Integer.parseInt(deploymentID));
            if (virtID != null) {
                virtCache.invalidate(virtID);
            }
            storage.deleteVirt(deploymentID);
            return null;
        }

        Deployment deployment = getDeploymentById(deploymentID);

        // A null runner means the deployment was never prepared, so there is nothing to stop.
        if (deployment.getVirtRunner() != null) {
            deployment.stop();
        }

        deploymentMap.remove(deploymentID);
        storage.deleteVirt(deploymentID);
        deployment.release();

        return deployment;
    }

    /**
     * Posts a failed start event carrying the caller's message text.
     */
    void sendVirtStartFailureMessage(String deploymentID, String user, String remoteHost, String virtName, String message) {
        eventBus.postAsync(new HttpRemoteVirtStartMessage(virtName,
                Instant.now(),
                Long.parseLong(deploymentID),
                user,
                message,
                remoteHost,
                AuditLog.ActivityResult.FAILURE));
    }

    /**
     * Uses the start time stored on the virt item by startVirt instead of the current time, so the
     * event matches the last-started value saved to the database.
     */
    void sendVirtStartedMessage(String userID, Deployment deployment, String remoteHost, boolean distributed) {
        long id = Long.parseLong(deployment.getDeploymentID());
        String virtName = deployment.getVirt().getName();
        long startTime = deployment.getDeploymentSummary().getVirtItem().getStartTime();
        eventBus.postAsync(new HttpRemoteVirtStartMessage
                (virtName,
                        Instant.ofEpochMilli(startTime),
                        id,
                        userID,
                        "",
                        remoteHost,
                        AuditLog.ActivityResult.SUCCESS,
                        distributed));
    }

    /**
     * Based on the runner, unlike isRunningOrRunningStartup, which reads state flags.
     * Port-occupancy checks use this method through RunningVirtPredicate.
     */
    boolean isRunning(Deployment deployment) {
        return deployment.getVirtRunner() != null && deployment.getVirtRunner().isRunning();
    }

    /**
     * Also counts virts still starting, so license checks cover starts that are in progress.
     */
    private boolean isRunningOrRunningStartup(Deployment deployment) {
        return deployment.getDeploymentSummary().getVirtItem().isRunningStartup() ||
                deployment.getDeploymentSummary().getVirtItem().isRunning();
    }

    /**
     * The start time is set in memory and in the database before the actual start. If
     * deployment.startVirt throws, the last-started value has already been written.
     */
    void startVirt(Deployment deployment) throws Exception {
        final Instant startTime = Instant.now();
        deployment.getDeploymentSummary().getVirtItem().setStartTime(startTime.toEpochMilli());
        deploymentDAO.updateLastStarted(Long.parseLong(deployment.getDeploymentID()), startTime);
        deployment.startVirt();
    }

    /**
     * A single background thread stops deployments one after another. The caller waits at most 15
     * seconds. On timeout the exception is logged and the method returns, while the thread keeps
     * stopping the rest. An interrupt is logged and the thread's interrupt flag is set again.
     */
    public void shutdown() {
        final ExecutorService virtShutdownExecutor = Executors.newSingleThreadExecutor();
        final Future<?> future = virtShutdownExecutor.submit(() -> {
            for (final Deployment deployment : deploymentMap.values()) {
                stopSingleVirt(deployment, DEPLOYMENT_STOP_SERVER_SHUTDOWN_AUDIT_MESSAGE);
            }
        });
        virtShutdownExecutor.shutdown();
        // will allow for 15 seconds for this operation to complete (i.e. all virts to receive shutdown notification).
        try {
            future.get(15, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            LOG.error(e.getMessage(), e);
            Thread.currentThread().interrupt();
        } catch (Exception e) {
            LOG.error(e.getMessage(), e);
        }
    }

    /**
     * Stops deployments in parallel on a pool sized to the processor count, and returns without
     * waiting. Calling shutdown after submitting lets the queued tasks finish but accepts no new
     * ones.
     */
    public void stopAllVirts() {
        ExecutorService executorService = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
        for (final Deployment deployment : deploymentMap.values()) {
            executorService.submit(() -> {
                stopSingleVirt(deployment, DEPLOYMENT_STOP_LICENSE_GRACE_PERIOD_END_AUDIT_MESSAGE);
            });
        }
        executorService.shutdown();
    }

    /**
     * Acts only on deployments with a runner. The name falls back to the deployment ID when the
     * summary has no virt. The message has no user or remote host because no request is involved.
     */
    private void stopSingleVirt(Deployment deployment, String auditMessage) {
        final VirtRunner virtRunner = deployment.getVirtRunner();
        if (virtRunner != null) {
            Virt<?, ?> virt = deployment.getDeploymentSummary().getVirt();
            String virtName = virt != null ? virt.getName() : deployment.getDeploymentID();
            LOG.info("Stopping deployment {}", virtName);
            stopDeployment(deployment, () -> new HttpRemoteVirtStopMessage(virtName,
                    Instant.now(),
                    Long.parseLong(deployment.getDeploymentID()),
                    "",
                    auditMessage,
                    "",
                    AuditLog.ActivityResult.SUCCESS,
                    false));
        }
    }

    /**
     * Used for stops triggered by a user. Analytics parameters are computed after the stop, so
     * they reflect the state after this virt has stopped.
     */
    void stopVirt(String userId, Deployment deployment, String remoteHost, boolean distributedMessage) {
        stopDeployment(deployment, () -> new HttpRemoteVirtStopMessage(
                deployment.getVirt().getName(),
                Instant.now(),
                Long.parseLong(deployment.getDeploymentID()),
                userId,
                "",
                remoteHost,
                AuditLog.ActivityResult.SUCCESS,
                distributedMessage));

        final Map<String, String> analyticsParams = createAdditionalAnalyticsParameters(deployment.getDeploymentSummary().getVirtItem());
        virtServerAnalyticsManager.trackEvent("StopVirt", analyticsParams);
    }

    /**
     * The order is stop, then save the accumulated running time returned by
     * getAndUpdateTotalTimeRunning, then post. The supplier delays building the message until
     * after the stop, so its timestamp follows the stop.
     */
    private void stopDeployment(Deployment deployment, Supplier<HttpRemoteVirtStopMessage> virtMessage) {
        deployment.stop();
        deploymentDAO.updateTotalTimeRunning(Long.parseLong(deployment.getDeploymentID()), deployment.getDeploymentSummary().getVirtItem().getAndUpdateTotalTimeRunning());
        eventBus.postAsync(virtMessage.get());
    }

    /**
     * Swagger content is converted from the stored virt into a project stream. Other content is
     * exported to a file and opened. The caller owns the returned stream and must close it.
     */
    InputStream getVirtInputStream(Deployment deployment, String virtId, VirtBuilder virtBuilder) throws Exception {
        if (virtBuilder instanceof SwaggerVirtBuilder) {
            SwaggerVirtBuilder swaggerVirtBuilder = (SwaggerVirtBuilder) virtBuilder;
            return swaggerVirtBuilder.convertToReadyApiVirt(storage.readVirt(deployment.getDeploymentID()), virtId);
        }
        return new FileInputStream(createVirtProject(deployment));
    }

    /**
     * Only exportProject of the anonymous operation is used here, to write the mock service's
     * project to a file.
     */
    private File createVirtProject(Deployment deployment) {
        GenericMockService<?, ?> mockService = deployment.getVirt().getGenericMockService();
        ProjectContentToDeploymentIdOperation<DeploymentSummary> projectExporter = new ProjectContentToDeploymentIdOperation<DeploymentSummary>() {
            @Override
            public DeploymentSummary apply(byte[] entityBody) {
                return null;
            }
        };

        return projectExporter.exportProject(mockService);
    }

    /**
     * The tags JSON is wrapped first with the deployment-tags padding for this ID, then with the
     * resource padding.
     */
    String getPaddedTagsAsJson(String deploymentID) throws IOException {
        String deploymentTagsAsJson = SocketOutput.streamingToString(JsonOutput.output(tagsDAO.findTagsByDeploymentID(Long.parseLong(deploymentID))));
        return SocketOutput.addResourcePadding(SocketOutput.SocketInfo.DEPLOYMENTTAGS,
                SocketOutput.addDeploymentTagsPadding(deploymentID, deploymentTagsAsJson));
    }

    /**
     * Reloads tags from the database for each affected ID. The first ID that is not loaded throws
     * DeploymentNotFoundException, so later IDs in the same message are not refreshed.
     * updateDeploymentWithTags skips missing IDs instead.
     */
    @Handler
    public void handleTagUpdatedMessage(TagUpdatedMessage tagUpdatedMessage) throws DeploymentNotFoundException {
        for (String deploymentID : tagUpdatedMessage.getAffectedDeploymentIds()) {
            Deployment deployment = getDeploymentById(deploymentID);
            final List<DeploymentTag> deploymentTags = tagsDAO.findTagsByDeploymentID(Long.parseLong(deploymentID));
            deployment.getDeploymentSummary().getVirtItem().setTags(deploymentTags);
        }
    }

    /**
     * Saves to the database, then updates memory, then posts an event whose text assumes the
     * previous value was the opposite one; for example true gives "AutoStart updated from false to
     * true". The conflict flags can be true only when enabling. The port check ignores this
     * deployment itself. The count check runs after the database write, so it includes this virt.
     */
    Response updateAutoStartProperty(Deployment deployment, boolean autoStart, String remoteHost, String userID) {
        deploymentDAO.setAutoStartForDeploymentID(Long.parseLong(deployment.getDeploymentID()), autoStart);
        deployment.updateAutoStart(autoStart);

        String virtName = deployment.getVirt().getName();
        eventBus.postAsync(new VirtMetadataUpdatedMessage(virtName, Instant.now(),
                Long.parseLong(deployment.getDeploymentID()), userID,
                "AutoStart updated from " + !autoStart + " to " + autoStart, remoteHost, AuditLog.ActivityResult.SUCCESS));

        final DeploymentSummary deploymentSummary = deployment.getDeploymentSummary();

        final Integer virtPort = deploymentDAO.findPortByDeploymentID(Long.parseLong(deployment.getDeploymentID()));

        // check for port conflicts with other auto start virts
        if (virtPort != null) {
            VirtItemHelper.setAutoStartPortConflict(deploymentSummary.getVirtItem(),
                    autoStart && isPortOccupiedByVirt(virtPort, new AutoStartedVirtPredicate(deployment.getDeploymentID())));
        }

        // check if there are too many auto start virt services
        VirtItemHelper.setTooManyAutoStartVirts(deploymentSummary.getVirtItem(), autoStart && isTooManyAutoStartVirts());

        return SvpServerResponse.jsonOK(JsonOutput.output(deploymentSummary));
    }

    /**
     * Throws instead of returning null, so callers can map the exception to a not-found response.
     */
    Deployment getDeploymentById(String deploymentID) throws DeploymentNotFoundException {
        Deployment deployment = deploymentMap.get(deploymentID);
        if (deployment == null) {
            throw new DeploymentNotFoundException("The Deployment ID used is invalid. Please specify a correct Deployment ID.");
        }
        return deployment;
    }

    /**
     * Matches a database statement failure whose cause message contains "Unique", with that exact
     * letter case.
     */
    boolean isAUniqueKeyViolationException(Exception e) {
        return e instanceof UnableToExecuteStatementException
                && e.getCause().getMessage() != null
                && e.getCause().getMessage().contains("Unique");
    }

    /**
     * Sets the random latency to zero and the minimum delay to the given milliseconds, then
     * serializes and saves the whole project. The stream is closed by try-with-resources.
     */
    public void setResponseDelay(Deployment deployment, Integer responseDelayMilliseconds) throws IOException {
        Virt virt = deployment.getVirt();
        // reset randomDelay
        virt.getConstraints().setLatency(0L);
        // set delay
        virt.getConstraints().setMinApplicationDelay(responseDelayMilliseconds.intValue());
        // store the project with the new delay
        try (InputStream projectInputStream = projectInputStreamCreator.getProjectInputStream(virt.getGenericMockService().getProject())) {
            storage.saveVirt(deployment.getDeploymentID(), projectInputStream);
        }
    }

    /**
     * Keeps the first N running or starting virts in map order and stops the rest in parallel. For
     * example, 5 running with a limit of 3 stops 2, chosen by the map's iteration order. It does
     * not wait for the stops to finish.
     */
    public void stopVirtsIfTooManyIsRunning() {
        final ExecutorService executorService = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
        deploymentMap.values()
                .stream()
                .filter(this::isRunningOrRunningStartup)
                .skip(getNumberOfAllowedRunningVirts())
                .forEach(deployment -> executorService.submit(() -> {
                    stopSingleVirt(deployment, DEPLOYMENT_STOP_LICENSE_DOWNGRADE_AUDIT_MESSAGE);
                }));
    }

    /**
     * Asks the license utility on every call, so a license change takes effect on the next check.
     */
    private int getNumberOfAllowedRunningVirts() {
        return virtServerLicenseUtil.getNumberOfAllowedRunningVirts();
    }

    /**
     * An inner, non-static class so that it can call the enclosing isRunning.
     */
    private class RunningVirtPredicate implements Predicate<Deployment> {
        @Override
        public boolean test(@Nullable final Deployment deployment) {
            return isRunning(deployment);
        }
    }

    /**
     * Excludes the given deployment so that a virt never conflicts with itself. Deployments
     * without a virt never match.
     */
    static class AutoStartedVirtPredicate implements Predicate<Deployment> {

        private final String ignoredDeploymentID;

        AutoStartedVirtPredicate(String deploymentID) {
            this.ignoredDeploymentID = deploymentID;
        }

        @Override
        public boolean test(Deployment deployment) {
            return deployment.getVirt() != null &&
                    !deployment.getDeploymentID().equals(ignoredDeploymentID) &&
                    VirtItemHelper.isAutoStartVirt(deployment.getDeploymentSummary().getVirtItem());
        }
    }

    /**
     * Synchronized so that two concurrent starts cannot both pass the check with the same count.
     * For example, allowed 3 with 3 running or starting throws "You are trying to run 4 virts. The
     * limit is 3." Analytics are tracked before prepare runs.
     */
    synchronized void prepareIfAllowedAccordingToLicense(Deployment deployment) throws SvpException {
        Map<String, String> analyticsParams = createAdditionalAnalyticsParameters(deployment.getDeploymentSummary().getVirtItem());

        int numberOfRunningVirts = Integer.parseInt(analyticsParams.getOrDefault(RUNNING_VIRTS, "0"));
        int numberOfAllowedRunningVirts = getNumberOfAllowedRunningVirts();

        // Do not allow new Virts once the licensed number of running virts is reached
        if (numberOfAllowedRunningVirts <= numberOfRunningVirts) {
            throw new BadRequestException(String.format("You are trying to run %s virts. The limit is %s.", numberOfRunningVirts + 1, numberOfAllowedRunningVirts));
        }

        virtServerAnalyticsManager.trackEvent("StartVirt", analyticsParams);
        deployment.prepare();
    }

    /**
     * Strictly greater: room for one more virt is required. The auto-start path holds this lock
     * only for the check itself; prepare and start run outside it.
     */
    synchronized boolean isAllowedToStart() {
        return getNumberOfAllowedRunningVirts() > amountOfRunningVirts();
    }

    /**
     * On Linux, ports 1 to 1023 count as reserved unless the process user is root. Port 0 and
     * every port on other systems return false.
     */
    public boolean isReservedPortOnLinux(int port) {
        if (OS_NAME.equalsIgnoreCase("linux")) {

            String userName = new UnixSystem().getUsername();

            return port >= 1 && port <= 1023 && !userName.equalsIgnoreCase(ROOT_USER);
        }

        return false;
    }

    /**
     * Loads tags for all IDs in one query. The IDs are parsed to Long when the DAO reads the
     * transformed view. IDs with no rows get an empty list, and IDs that are not loaded are
     * skipped.
     */
    public void updateDeploymentWithTags(List<String> deploymentIds) {
        if (CollectionUtils.isEmpty(deploymentIds)) {
            return;
        }
        ArrayListValuedHashMap<String, DeploymentTag> mapOfDeploymentIdToTags = new ArrayListValuedHashMap<>();
        tagsDAO.findAllTagsByDeploymentIds(Lists.transform(deploymentIds, Long::parseLong))
                .forEach(tdm -> mapOfDeploymentIdToTags.put(tdm.deploymentId(), new DeploymentTag(tdm.tagName())));
        for (String deploymentId : deploymentIds) {
            final List<DeploymentTag> tags = !Objects.isNull(mapOfDeploymentIdToTags.get(deploymentId)) ? mapOfDeploymentIdToTags.get(deploymentId) : new ArrayList<>(0);
            Optional.ofNullable(getDeployment(deploymentId))
                    .map(Deployment::getDeploymentSummary)
                    .map(DeploymentSummary::getVirtItem)
                    .ifPresent(remoteVirtState -> remoteVirtState.setTags(tags));
        }
    }
}
