/*
 * Exposes the v3 REST operations for deployed virtual services: upload and redeploy, list and
 * fetch, delete, start and stop, download, transaction and exchange logs, metadata edits and tag
 * links. Each handler reads the caller from the SecurityContext and, for changing operations,
 * checks group membership first. It then works on three stores in step: DeploymentDAO rows,
 * project bytes in VirtStorage keyed by the deployment ID string, and the live Deployment objects
 * held by DeploymentService. Outcomes are posted as audit messages on the event bus, and failures
 * are mapped to HTTP responses through SvpServerResponse. Starting a virt always runs on the
 * shared thread pool, so start and auto-start requests return before the virt is actually running.
 */
package com.welvitro.virtserver.resources.v3;

import com.eviware.soapui.model.iface.MessageExchange;
import com.google.common.base.Preconditions;
import com.google.inject.Inject;
import com.welvitro.ready.core.ThreadPools;
import com.welvitro.ready.core.event.ReadyApiEventHandler;
import com.welvitro.ready.core.event.bus.ReadyApiEventBus;
import com.welvitro.ready.ui.validate.Validators;
import com.welvitro.readyapi.license.server.LicenseCheck;
import com.welvitro.servicev.core.VirtItemHelper;
import com.welvitro.servicev.core.model.AuditLog;
import com.welvitro.servicev.core.model.DeploymentSummary;
import com.welvitro.servicev.core.model.DeploymentTag;
import com.welvitro.servicev.core.model.RemoteTransactionLog;
import com.welvitro.servicev.core.model.RemoteVirtState;
import com.welvitro.servicev.core.model.TcpVirt;
import com.welvitro.servicev.core.model.Virt;
import com.welvitro.servicev.core.model.VirtDispatchException;
import com.welvitro.servicev.core.model.VirtUpdateSummary;
import com.welvitro.servicev.core.model.http.impl.SerializableMockResultMessageExchange;
import com.welvitro.servicev.event.HttpRemoteVirtStopMessage;
import com.welvitro.servicev.event.RemoteVirtRemovedMessage;
import com.welvitro.servicev.event.VirtAutoStartedMessage;
import com.welvitro.servicev.event.VirtDeployedMessage;
import com.welvitro.servicev.event.VirtMetadataUpdatedMessage;
import com.welvitro.servicev.event.VirtRedeployedMessage;
import com.welvitro.servicev.event.tags.DeploymentsTagsUpdatedMessage;
import com.welvitro.servicev.json.HttpVirtResponseJsonMapper;
import com.welvitro.virtserver.db.EncryptionUtils;
import com.welvitro.virtserver.db.dao.DeploymentDAO;
import com.welvitro.virtserver.db.dao.TagsDAO;
import com.welvitro.virtserver.gen.resource.api.v3.DeploymentsApi;
import com.welvitro.virtserver.gen.resource.model.v3.Metadata;
import com.welvitro.virtserver.gen.resource.model.v3.Tag;
import com.welvitro.virtserver.mixpanel.VirtServerAnalyticsManager;
import com.welvitro.virtserver.resources.DeploymentNotFoundException;
import com.welvitro.virtserver.resources.SvpServerResponse;
import com.welvitro.virtserver.resources.json.JsonOutput;
import com.welvitro.virtserver.resources.model.Deployment;
import com.welvitro.virtserver.resources.utils.GroupsAuthorization;
import com.welvitro.virtserver.security.authentication.RequiresAuthentication;
import com.welvitro.virtserver.security.roles.AllowedUsers;
import com.welvitro.virtserver.storage.VirtStorage;
import com.welvitro.virtserver.virt.VirtBuilder;
import com.welvitro.virtserver.virt.VirtBuilderRegistry;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.SecurityContext;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.time.Instant;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of {@link DeploymentsApi}.
 */
@Path("/api/v3/deployments")
@ReadyApiEventHandler
public class DeploymentResourceV3 extends DeploymentsApi {
    /**
     * Shared by all instances; used here only for the verification failure in updateDeployment and
     * for the message exchange lookups.
     */
    private final static Logger LOG = LoggerFactory.getLogger(DeploymentResourceV3.class);
    /**
     * Response header on getVirt downloads that carries the virt's auto-start flag next to the
     * binary body.
     */
    private final static String AUTO_START_HEADER_NAME = "X-Auto-Start-Virt";
    /**
     * Starts with a space so that each forbidden message built below reads as two sentences, e.g.
     * "...assign tags to the virtual service. The user is not part of...".
     */
    private static final String USER_NOT_IN_GROUP = " The user is not part of the same group as the virtual service.";
    private static final String TAG_UNASSIGN_FORBIDDEN = "The user is not allowed to unassign tags from the virtual service." + USER_NOT_IN_GROUP;
    private static final String TAG_ASSIGN_FORBIDDEN = "The user is not allowed to assign tags to the virtual service." + USER_NOT_IN_GROUP;
    private static final String UPDATE_PORT_FORBIDDEN = "The user is not allowed to change the virtual service port." + USER_NOT_IN_GROUP;
    private static final String UPDATE_RESPONSE_DELAY_FORBIDDEN = "The user is not allowed to change the virtual service response delay." + USER_NOT_IN_GROUP;
    private static final String UPDATE_AUTOSTART_FORBIDDEN = "The user is not allowed to modify if virtual service should autostart." + USER_NOT_IN_GROUP;
    private static final String STOP_VIRT_FORBIDDEN = "The user is not allowed to stop the virtual service." + USER_NOT_IN_GROUP;
    private static final String START_VIRT_FORBIDDEN = "The user is not allowed to start the virtual service." + USER_NOT_IN_GROUP;
    private static final String UPDATE_VIRT_FORBIDDEN = "The user is not allowed to update the virtual service." + USER_NOT_IN_GROUP;
    private static final String DELETE_VIRT_FORBIDDEN = "The user is not allowed to delete the virtual service." + USER_NOT_IN_GROUP;
    /**
     * Formats to "Metadata can not be updated while the virtual service is running". It is used
     * for both the audit entry and the 412 body when a port change is requested on a running virt.
     */
    private static final String CHANGE_PORT_WHILE_RUNNING_ERROR = String.format("Metadata can not be updated while the %s is running", "virtual service");

    /**
     * Receives the audit and change messages. Every post in this class is asynchronous, so a
     * response can go out before its message is handled.
     */
    private final ReadyApiEventBus eventBus;
    /**
     * Holds the persistent deployment rows: virt ID, content type, owner, encrypted password,
     * deploy date and auto-start flag.
     */
    private final DeploymentDAO deploymentDao;
    private final TagsDAO tagsDAO;
    /**
     * Holds the uploaded project bytes under the deployment ID string; redeploy overwrites them
     * under the same key.
     */
    private final VirtStorage storage;
    /**
     * Maps a request Content-Type to the VirtBuilder that can parse that kind of project; a null
     * lookup means the type is unsupported.
     */
    private final VirtBuilderRegistry virtBuilderRegistry;
    /**
     * Decides whether a user shares a group with a deployment; it gates every handler that changes
     * or starts and stops a virt.
     */
    private final GroupsAuthorization groupsAuthorization;
    /**
     * Owns the in-memory Deployment objects and the port, start, stop and auto-start logic that
     * these handlers delegate to.
     */
    private final DeploymentService deploymentService;
    private final VirtServerAnalyticsManager virtServerAnalyticsManager;

    /**
     * Guice supplies every collaborator; they are stored as given, with no null checks.
     */
    @Inject
    public DeploymentResourceV3(DeploymentDAO deploymentDao, TagsDAO tagsDAO, VirtStorage storage, VirtBuilderRegistry virtBuilderRegistry, ReadyApiEventBus eventBus, GroupsAuthorization groupsAuthorization, DeploymentService deploymentService, VirtServerAnalyticsManager virtServerAnalyticsManager) {
        this.deploymentDao = deploymentDao;
        this.tagsDAO = tagsDAO;
        this.storage = storage;
        this.virtBuilderRegistry = virtBuilderRegistry;
        this.eventBus = eventBus;
        this.groupsAuthorization = groupsAuthorization;
        this.deploymentService = deploymentService;
        this.virtServerAnalyticsManager = virtServerAnalyticsManager;
    }

    /**
     * Deploys a project to be used as vService. Will auto generate a virtID if the project permits it.
     *
     * @return A json containing the DateDeployed, VirtID, ContentType and DeploymentID of the project
     */
    @RequiresAuthentication
    @AllowedUsers
    @LicenseCheck(allowGracePeriod = true)
    @Override
    public Response createDeployment(InputStream inputStream, String virtID, String projectPassword, String contentType, SecurityContext sc, HttpServletRequest request) {
        // The user name is taken before the try block so that it is also available to the failure
        // audit in the catch.
        String user = sc.getUserPrincipal().getName();
        try {
            // The decoded password is both encrypted into the DB row and passed to buildDeployment
            // below.
            String encodedPassword = deploymentService.readAndDecodePassword(projectPassword, request);
            VirtBuilder virtBuilder = virtBuilderRegistry.getVirtBuilder(contentType);
            if (virtBuilder == null) {
                // No row has been inserted yet, so the failure is recorded with an empty name and
                // deployment ID -1.
                this.eventBus.postAsync(new VirtDeployedMessage("", Instant.now(), -1, user, "Non-existing Content-Type", request.getRemoteHost(), AuditLog.ActivityResult.FAILURE));
                return SvpServerResponse.respond(400, "Unsupported Content-Type, must be one of [" + StringUtils.join(virtBuilderRegistry.getContentTypes(), ',') + "]");
            }
            // Builders that need a virt ID reject a null or blank one with
            // IllegalArgumentException, which the outer catch turns into an error response. Other
            // builders get a random UUID only when the ID is null; a blank but non-null ID is kept
            // as sent.
            if (virtBuilder.requiresVirtId()) {
                Preconditions.checkArgument(!com.eviware.soapui.support.StringUtils.isBlank(virtID), "Invalid VirtID");
            } else if (virtID == null) {
                // Nothing provided.
                virtID = UUID.randomUUID().toString();
            }

            // insert before auto-start check since we need the deployment id
            long deploymentID = deploymentDao.insert(virtID, contentType, user, EncryptionUtils.encrypt(encodedPassword));
            // The numeric row ID as a string is the key used for storage, the service's deployment
            // map and the response body.
            String id = String.valueOf(deploymentID);
            Instant dateDeployed = deploymentDao.getDateDeployedForDeploymentID(deploymentID);
            // The upload stream is consumed here and is not read again in this method.
            storage.saveVirt(id, inputStream);
            // In lazy-load mode nothing is built: the response carries a bare RemoteVirtState with
            // the virt ID and a null final argument, and no port is allocated. No auto-start
            // happens and no deployed audit message is posted on this path.
            if (DeploymentService.shouldLazyLoadVirt(contentType)) {
                DeploymentSummary returnJson = new DeploymentSummary(new RemoteVirtState(virtID), contentType, id, user, null);
                returnJson.setDateDeployed(dateDeployed);

                return SvpServerResponse.jsonOK(JsonOutput.output(returnJson), 201);
            } else {
                // The deployment is registered in the service before the port check, which is why
                // the reserved-port branch below must remove it again.
                deploymentService.putDeployment(id, deploymentService.buildDeployment(id, virtID, user, contentType, encodedPassword));
                Deployment deployment = deploymentService.getDeployment(id);

                // Only TCP virts are checked against the reserved low-port range; any other Virt
                // type skips to port allocation.
                if (deployment.getDeploymentSummary().getVirt() instanceof TcpVirt && deploymentService.isReservedPortOnLinux(((TcpVirt) (deployment.getDeploymentSummary().getVirt())).getPort())) {
                    // Removes the just-registered in-memory deployment before answering 409.
                    deploymentService.deleteDeployment(id);
                    return SvpServerResponse.respond(409, JsonOutput.simpleMap("error", "On Linux ports 1-1023 are reserved and can only be bound by root. Pick a different port and try again."));
                }

                // The second argument is the same flag that updateDeployment fills from its
                // overridePort parameter; new deployments always pass true. The returned port
                // drives the conflict flag and the start decision below.
                int port = deploymentService.allocatePort(deployment, true);
                deploymentService.markIfPortInUse(deployment);
                DeploymentSummary returnJson = deployment.getDeploymentSummary();
                returnJson.setDateDeployed(dateDeployed);
                RemoteVirtState item = returnJson.getVirtItem();
                boolean isAutoStart = VirtItemHelper.isAutoStartVirt(item);
                // The auto-start flag read from the built virt is persisted. The long ID is
                // narrowed to int for this DAO call, while updateDeployment passes the long
                // directly.
                deploymentDao.setAutoStartForDeploymentID((int) deploymentID, isAutoStart);
                // The conflict flag is set only for auto-start virts, and only when the allocated
                // port is held by a virt matched by the predicate built with this deployment's ID;
                // non-auto-start virts always get false.
                VirtItemHelper.setAutoStartPortConflict(item, isAutoStart && deploymentService.isPortOccupiedByVirt(port, new DeploymentService.AutoStartedVirtPredicate(deployment.getDeploymentID())));
                // Likewise only an auto-start virt is flagged, and only when the service reports
                // too many auto-start virts.
                VirtItemHelper.setTooManyAutoStartVirts(item, isAutoStart && deploymentService.isTooManyAutoStartVirts());

                Map<String, String> analyticsParams = deploymentService.createAdditionalAnalyticsParameters(returnJson.getVirtItem());
                virtServerAnalyticsManager.trackEvent("DeployVirt", analyticsParams);

                String virtName = deployment.getVirt().getName();
                eventBus.postAsync(new VirtDeployedMessage(virtName, dateDeployed, deploymentID, user, "", request.getRemoteHost(), AuditLog.ActivityResult.SUCCESS));
                // Both checks must pass. shouldStartVirt gets the port, the auto-start flag, the
                // user, the virt name and the numeric ID, and isAllowedToStart adds a service-wide
                // condition.
                if (deploymentService.shouldStartVirt(port, isAutoStart, user, deployment.getVirt().getName(), Long.parseLong(id)) && deploymentService.isAllowedToStart()) {
                    // prepare() runs on the request thread, so any exception it throws reaches the
                    // outer catch and becomes an error response instead of a 201.
                    deployment.prepare();
                    // The remote host is read on the request thread because the lambda runs after
                    // this method has already returned its response.
                    String remoteHost = request.getRemoteHost();
                    ThreadPools.getThreadPool().submit(() -> {
                        try {
                            deploymentService.startVirt(deployment);
                            VirtAutoStartedMessage message = new VirtAutoStartedMessage(user, Instant.now(), deployment.getVirt().getName(), Long.parseLong(id), AuditLog.ActivityResult.SUCCESS, "");
                            eventBus.postAsync(message);
                        } catch (Exception e) {
                            // A failed background start is audited as a failed deploy with ID -1,
                            // although the deployment row and the 201 response already exist.
                            eventBus.postAsync(new VirtDeployedMessage("", Instant.now(), -1, user, e.getMessage(), remoteHost, AuditLog.ActivityResult.FAILURE));
                        }
                    });
                }
                // Returns 201 with the summary as it stands at this point; it does not wait for
                // the background start to finish.
                return SvpServerResponse.jsonOK(JsonOutput.output(returnJson), 201);
            }
        } catch (Exception e) {
            // Any exception in the try, including one thrown after the row insert, is audited with
            // an empty name and ID -1 and mapped by SvpServerResponse.respond.
            eventBus.postAsync(new VirtDeployedMessage("", Instant.now(), -1, user, e.getMessage(), request.getRemoteHost(), AuditLog.ActivityResult.FAILURE));
            return SvpServerResponse.respond(e);
        }
    }

    /**
     * Fetches all deployments
     *
     * @return List of DeploymentSummary
     */
    @RequiresAuthentication
    @AllowedUsers
    @Override
    public Response getDeployments(String virtIdQuery, Boolean flat, SecurityContext sc, HttpServletRequest request) {
        try {
            // Filtering by virtIdQuery and the meaning of flat are left to produceDeployments;
            // this handler only maps exceptions.
            return SvpServerResponse.jsonOK(deploymentService.produceDeployments(virtIdQuery, flat));
        } catch (Exception e) {
            return SvpServerResponse.respond(e);
        }
    }

    /**
     * Fetches a Deployment
     *
     * @param deploymentID The deployment ID
     * @return DeploymentSummary
     */
    @RequiresAuthentication
    @AllowedUsers
    @Override
    public Response getDeployment(String deploymentID, SecurityContext sc, HttpServletRequest request) {
        try {
            // getDeploymentById is the common lookup for one deployment by its string ID across
            // these handlers.
            DeploymentSummary deployment = deploymentService.getDeploymentById(deploymentID).getDeploymentSummary();
            // Swagger-based virts are presented as REST virts in the returned summary; getVirt
            // applies the same translation.
            deployment = deploymentService.translateIfSwaggerVirtToRestVirt(deployment);
            return SvpServerResponse.jsonOK(JsonOutput.output(deployment));
        } catch (Exception e) {
            return SvpServerResponse.respond(e);
        }
    }

    /**
     * Redeploys a project for an existing deployment.
     *
     * @return A json containing the DateModified, VirtID and DeploymentID of the project
     */
    @RequiresAuthentication
    @AllowedUsers
    @LicenseCheck(allowGracePeriod = true)
    @Override
    public Response updateDeployment(String deploymentID, InputStream inputStream, Boolean overridePort, String projectPassword, String contentType, SecurityContext sc, HttpServletRequest request) {
        String user = sc.getUserPrincipal().getName();
        // Authorization is checked before the body is read, so a refused caller's upload is never
        // buffered or parsed.
        if (!groupsAuthorization.isUserAuthorized(deploymentID, user)) {
            return SvpServerResponse.respond(403, UPDATE_VIRT_FORBIDDEN);
        }

        // The whole upload is copied into memory because it is read twice: once to verify that it
        // builds, and once to save. ByteArrayInputStream supports reset(), and closing it in
        // try-with-resources releases nothing external.
        try (InputStream bufferedStream = new ByteArrayInputStream(inputStream.readAllBytes())) {
            // A null ID throws NullPointerException and a blank one IllegalArgumentException; both
            // are handled by the outer catch.
            Preconditions.checkArgument(!Preconditions.checkNotNull(deploymentID).trim().isEmpty(), "Invalid DeploymentID");
            String encodedPassword = deploymentService.readAndDecodePassword(projectPassword, request);

            VirtBuilder virtBuilder = virtBuilderRegistry.getVirtBuilder(contentType);
            if (virtBuilder == null) {
                // This failure audit looks up the existing virt name, because the deployment being
                // replaced still exists at this point.
                eventBus.postAsync(new VirtRedeployedMessage(deploymentService.getVirtNameByDeploymentID(deploymentID), Instant.now(), Long.parseLong(deploymentID), user, "Non-existing Content-Type", request.getRemoteHost(), AuditLog.ActivityResult.FAILURE));
                return SvpServerResponse.respond(400, "Unsupported Content-Type, must be one of [" + StringUtils.join(virtBuilderRegistry.getContentTypes(), ',') + "]");
            }

            long dID = Long.parseLong(deploymentID);
            // A deployment ID with no stored virt ID is answered with 400 rather than 404.
            String virtID = deploymentDao.findVirtIDByDeploymentID(dID);
            if (virtID == null) {
                return postErrorMessageAndRespondWithBadRequest(deploymentID, request, user, "Could not find a virtual service deployed with deploymentID " + deploymentID + ".");
            }

            try {
                // The new project is built once, temporarily, before anything is changed. A build
                // failure returns 400 here and leaves the current deployment, files and DB row
                // untouched.
                buildVirtForVerification(bufferedStream, projectPassword, virtBuilder, virtID);
                // Rewinds to the start of the buffer, its default mark, so that saveVirt below
                // receives every byte instead of what verification left unread.
                bufferedStream.reset();
            } catch (Exception e) {
                // The stack trace goes only to the log; the client gets just the capitalized
                // message.
                LOG.error(e.getMessage(), e);
                return postErrorMessageAndRespondWithBadRequest(deploymentID, request, user, "Was unable to read project. " + capitalizeAndAddPeriod(e.getMessage()));
            }

            // From this step on the old in-memory deployment is gone. Its files are then
            // overwritten, and the content type and activity time are updated under the same
            // deployment ID.
            deploymentService.deleteDeployment(deploymentID);
            storage.saveVirt(deploymentID, bufferedStream);
            deploymentDao.updateContentType(dID, contentType);
            deploymentDao.updateDeploymentActivityNow(dID, user);
            // The date is read back after updateDeploymentActivityNow, so it is the moment of this
            // redeploy, and it is reported as dateModified.
            Instant dateModified = deploymentDao.getDateDeployedForDeploymentID(dID);

            if (DeploymentService.shouldLazyLoadVirt(contentType)) {
                // Lazy-load mode only stores the new project and reports port -1; the virt is
                // built later by the service.
                VirtUpdateSummary summary = new VirtUpdateSummary(deploymentID, virtID, -1, user, dateModified);
                return SvpServerResponse.jsonOK(JsonOutput.output(summary));
            }

            Deployment deployment = deploymentService.buildDeployment(deploymentID, virtID, user, contentType, encodedPassword);
            // The rebuilt summary gets the redeploy time, not the original deploy time.
            deployment.getDeploymentSummary().setDateDeployed(dateModified);
            deploymentService.putDeployment(deploymentID, deployment);
            // A null overridePort counts as false through BooleanUtils.toBoolean, and only an
            // explicit true is passed on as true.
            int port = deploymentService.allocatePort(deployment, BooleanUtils.toBoolean(overridePort));
            boolean isAutoStart = VirtItemHelper.isAutoStartVirt(deployment.getDeploymentSummary().getVirtItem());
            // The auto-start flag is taken from the newly uploaded project, so redeploying can
            // turn auto-start on or off in the DB.
            deploymentDao.setAutoStartForDeploymentID(dID, isAutoStart);
            // The rebuilt Deployment is a new object, so its tag links are reloaded from the DB to
            // restore the tags seen in summaries.
            deploymentService.bindToTagsFromDB(deploymentID, deployment);

            VirtUpdateSummary summary = new VirtUpdateSummary(deploymentID, virtID, port, user, dateModified);
            summary.setAutoStart(isAutoStart);
            // The conflict and too-many flags follow the same rule as in createDeployment: each is
            // false unless the project is auto-start.
            summary.setAutoStartPortConflict(isAutoStart && deploymentService.isPortOccupiedByVirt(port, new DeploymentService.AutoStartedVirtPredicate(deployment.getDeploymentID())));
            summary.setTooManyAutoStartVirts(isAutoStart && deploymentService.isTooManyAutoStartVirts());

            String virtName = deployment.getVirt().getName();
            eventBus.postAsync(new VirtRedeployedMessage(virtName, dateModified, dID, user, "", request.getRemoteHost(), AuditLog.ActivityResult.SUCCESS));
            if (deploymentService.shouldStartVirt(port, isAutoStart, user, deployment.getVirt().getName(), Long.parseLong(deploymentID)) && deploymentService.isAllowedToStart()) {
                deployment.prepare();
                String remoteHost = request.getRemoteHost();
                ThreadPools.getThreadPool().submit(() -> {
                    try {
                        deploymentService.startVirt(deployment);
                        // The auto-started audit uses the redeploy time and looks the name up
                        // again by deployment ID.
                        eventBus.postAsync(new VirtAutoStartedMessage(user, dateModified, deploymentService.getVirtNameByDeploymentID(deploymentID), Long.parseLong(deploymentID), AuditLog.ActivityResult.SUCCESS, ""));
                    } catch (Exception e) {
                        eventBus.postAsync(new VirtRedeployedMessage(deploymentService.getVirtNameByDeploymentID(deploymentID), Instant.now(), Long.parseLong(deploymentID), user, e.getMessage(), remoteHost, AuditLog.ActivityResult.FAILURE));
                    }
                });
            }
            return SvpServerResponse.jsonOK(JsonOutput.output(summary));
        } catch (Exception e) {
            // Any late failure is audited as a failed redeploy for this deployment ID. If it
            // happens after deleteDeployment, the old in-memory deployment has already been
            // removed.
            eventBus.postAsync(new VirtRedeployedMessage(deploymentService.getVirtNameByDeploymentID(deploymentID), Instant.now(), Long.parseLong(deploymentID), user, e.getMessage(), request.getRemoteHost(), AuditLog.ActivityResult.FAILURE));
            return SvpServerResponse.respond(e);
        }
    }

    /**
     * Posts the failure audit with an empty message, so the detailed reason reaches only the
     * client in the 400 body, as a JSON object whose key is error.
     */
    private Response postErrorMessageAndRespondWithBadRequest(String deploymentID, HttpServletRequest request, String user, String errorMessage) {
        eventBus.postAsync(new VirtRedeployedMessage(deploymentService.getVirtNameByDeploymentID(deploymentID), Instant.now(), Long.parseLong(deploymentID), user, "", request.getRemoteHost(), AuditLog.ActivityResult.FAILURE));
        return Response.status(Response.Status.BAD_REQUEST).entity(JsonOutput.simpleMap("error", errorMessage)).build();
    }

    /**
     * Capitalizes the first character and adds a period only when one is missing, e.g. "cannot
     * parse file" becomes "Cannot parse file." and "Bad zip." stays "Bad zip.". Null or empty
     * input gives "".
     */
    private String capitalizeAndAddPeriod(String s) {
        return StringUtils.isEmpty(s) ? "" : Character.toUpperCase(s.charAt(0)) + s.substring(1) + (s.endsWith(".") ? "" : ".");
    }

    /**
     * Builds the project once against a throwaway RemoteVirtState that has the existing virt ID.
     * It passes the password as received rather than the decoded form that buildDeployment gets. A
     * null result is treated as a verification failure and thrown, so the caller answers 400.
     */
    private void buildVirtForVerification(InputStream inputStream, String projectPassword, VirtBuilder virtBuilder, String virtID) throws Exception {
        RemoteVirtState remoteVirtItem = new RemoteVirtState(virtID);
        Virt<?,?> virt = virtBuilder.buildTemporarily(inputStream, remoteVirtItem, projectPassword);
        if (virt == null) {
            throw new VirtDispatchException("There was an error when verifying the virtual service in the provided project.");
        }
    }

    /**
     * Deletes a {@link Virt}
     *
     * @return A json containing the update summary of the deleted deployment
     */
    @RequiresAuthentication
    @AllowedUsers
    @Override
    public Response deleteDeployment(String deploymentID, SecurityContext sc, HttpServletRequest request) {
        String user = sc.getUserPrincipal().getName();
        if (!groupsAuthorization.isUserAuthorized(deploymentID, user)) {
            return SvpServerResponse.respond(403, DELETE_VIRT_FORBIDDEN);
        }

        try {
            // Null or blank IDs fail here, before anything is removed.
            Preconditions.checkArgument(!Preconditions.checkNotNull(deploymentID).trim().isEmpty(), "Invalid DeploymentID");
            // The in-memory deployment is removed first and returned, then the DB row is deleted
            // by the ID parsed as an int.
            Deployment deployment = deploymentService.deleteDeployment(deploymentID);
            deploymentDao.delete(Integer.parseInt(deploymentID));
            // In lazy-load mode a deployment that was never loaded into memory is normal, so the
            // response reports only the ID, a null virt ID and port -1, with no analytics or audit
            // event.
            if (deployment == null && DeploymentService.shouldLazyLoadVirts())
                return SvpServerResponse.jsonOK(JsonOutput.output(new VirtUpdateSummary(deploymentID, null, -1, user, Instant.now())));

            Map<String, String> analyticsParams = deploymentService.createAdditionalAnalyticsParameters(deployment.getDeploymentSummary().getVirtItem());
            virtServerAnalyticsManager.trackEvent("DeleteDeployment", analyticsParams);

            String virtName = deployment.getVirt().getName();
            String remoteHost = request.getRemoteHost();
            // The success audit uses the ID held by the removed Deployment, parsed back to a long.
            eventBus.postAsync(new RemoteVirtRemovedMessage(virtName, Instant.now(), Long.parseLong(deployment.getDeploymentID()), user, "", remoteHost, AuditLog.ActivityResult.SUCCESS));

            return SvpServerResponse.jsonOK(JsonOutput.output(new VirtUpdateSummary(deploymentID, deployment.getVirt().getVirtID(), -1, user, Instant.now())));
        } catch (Exception e) {
            // NumberUtils.toLong turns a non-numeric ID into -1 instead of throwing a second time
            // inside the catch.
            eventBus.postAsync(new RemoteVirtRemovedMessage(deploymentService.getVirtNameByDeploymentID(deploymentID), Instant.now(), NumberUtils.toLong(deploymentID, -1), user, e.getMessage(), request.getRemoteHost(), AuditLog.ActivityResult.FAILURE));
            return SvpServerResponse.respond(e);
        }
    }

    /**
     * Fetches a specific {@link com.eviware.soapui.model.iface.MessageExchange}
     *
     * @param deploymentID The deployment ID
     * @param timestamp    The time when the exchange took place
     * @return A MessageExchange
     */
    @RequiresAuthentication
    @AllowedUsers
    @LicenseCheck(allowGracePeriod = true)
    @Override
    public Response getMessageExchange(String deploymentID, String timestamp, SecurityContext sc, HttpServletRequest request) {
        try {
            Deployment deployment = deploymentService.getDeploymentById(deploymentID);
            // The timestamp string must parse as a long; a NumberFormatException falls to the
            // catch and is mapped like any other failure. An exchange that is not found gives 404
            // instead.
            MessageExchange exchange = deployment.getMessageExchangeByTimestamp(Long.parseLong(timestamp));
            if (exchange == null) {
                LOG.warn("Could not find a MessageExchange with timestamp {}", timestamp);
                return SvpServerResponse.respond(404, "The log entry with the given timestamp does not exist");
            }
            return SvpServerResponse.jsonOK(JsonOutput.output(exchange));
        } catch (Exception e) {
            LOG.warn("Problem getting MessageExchange", e);
            return SvpServerResponse.respond(e);
        }
    }

    /**
     * Starts the {@link Virt}
     *
     * @param deploymentID The deployment ID
     * @return A json containing the current state of the {@link Virt}
     */
    @RequiresAuthentication
    @AllowedUsers
    @LicenseCheck
    @Override
    public Response startVirt(String deploymentID, SecurityContext sc, HttpServletRequest request) {
        String remoteUser = sc.getUserPrincipal().getName();
        if (!groupsAuthorization.isUserAuthorized(deploymentID, remoteUser)) {
            return SvpServerResponse.respond(403, START_VIRT_FORBIDDEN);
        }
        String remoteHost = request.getRemoteHost();
        try {
            Deployment deployment = deploymentService.getDeploymentById(deploymentID);
            // Checks run in order: a reserved TCP port gives 409, an already running virt gives
            // 412 with a failure audit, and only then is a start attempted.
            if (deployment.getDeploymentSummary().getVirt() instanceof TcpVirt && deploymentService.isReservedPortOnLinux(((TcpVirt) (deployment.getDeploymentSummary().getVirt())).getPort())) {
                return SvpServerResponse.respond(409, JsonOutput.simpleMap("error", "On Linux ports 1-1023 are reserved and can only be bound by root. Pick a different port and try again."));
            } else if (deploymentService.isRunning(deployment)) {
                deploymentService.sendVirtStartFailureMessage(deploymentID, remoteUser, remoteHost, deployment.getVirt().getName(), "The Virt is already running");
                return SvpServerResponse.respond(412, "The virtual service is already running");
            } else {
                // Preparation is done synchronously, so a license refusal or preparation error is
                // thrown here and answered by the catch before any background work is queued.
                deploymentService.prepareIfAllowedAccordingToLicense(deployment);

                // The actual start runs on the shared pool; success and failure are reported only
                // through the service's audit messages, never in this response.
                ThreadPools.getThreadPool().submit(() -> {
                    try {
                        deploymentService.startVirt(deployment);
                        deploymentService.sendVirtStartedMessage(remoteUser, deployment, remoteHost, true);
                    } catch (Exception e) {
                        deploymentService.sendVirtStartFailureMessage(deploymentID, remoteUser, remoteHost, deploymentService.getVirtNameByDeploymentID(deploymentID), e.getMessage());
                    }
                });

                // The summary is taken right after submit, so it can still show the virt as not
                // yet running.
                DeploymentSummary deploymentSummary = deployment.getDeploymentSummary();
                return SvpServerResponse.jsonOK(JsonOutput.output(deploymentSummary));
            }
        } catch (Exception e) {
            deploymentService.sendVirtStartFailureMessage(deploymentID, remoteUser, remoteHost, deploymentService.getVirtNameByDeploymentID(deploymentID), e.getMessage());
            return SvpServerResponse.respond(e);
        }
    }

    /**
     * Stops the {@link Virt}
     *
     * @param deploymentID The deployment ID
     * @return A json containing the current state of the {@link Virt}
     */
    @RequiresAuthentication
    @AllowedUsers
    @Override
    public Response stopVirt(String deploymentID, SecurityContext sc, HttpServletRequest request) {
        String login = sc.getUserPrincipal().getName();
        String remoteHost = request.getRemoteHost();
        if (!groupsAuthorization.isUserAuthorized(deploymentID, login)) {
            return SvpServerResponse.respond(403, STOP_VIRT_FORBIDDEN);
        }

        try {
            Deployment deployment = deploymentService.getDeploymentById(deploymentID);
            // A deployment without a runner is treated as already stopped: nothing is called and
            // its summary is returned with 200.
            if (deployment.getVirtRunner() != null) {
                deploymentService.stopVirt(login, deployment, remoteHost, true);
            }
            return SvpServerResponse.jsonOK(JsonOutput.output(deployment.getDeploymentSummary()));
        } catch (Exception e) {
            // The catch also covers the not-found lookup, so an unknown deployment is audited as a
            // failed stop before the error is mapped.
            eventBus.postAsync(new HttpRemoteVirtStopMessage(deploymentService.getVirtNameByDeploymentID(deploymentID), Instant.now(), Long.parseLong(deploymentID), login, e.getMessage(), request.getRemoteHost(), AuditLog.ActivityResult.FAILURE));
            return SvpServerResponse.respond(e);
        }
    }

    /**
     * Fetches the deployed {@link Virt} as a compressed binary file
     *
     * @param deploymentID The deployment ID
     * @return The compressed {@link Virt} binary file
     */
    @RequiresAuthentication
    @AllowedUsers
    @LicenseCheck(allowGracePeriod = true)
    @Override
    public Response getVirt(String deploymentID, SecurityContext sc, HttpServletRequest request) {
        try {
            Deployment deployment = deploymentService.getDeploymentById(deploymentID);
            // The virt ID names the download, e.g. a virt ID of orders-api gives "attachment;
            // filename = orders-api.zip".
            String virtID = deployment.getVirt().getVirtID();
            DeploymentSummary deploymentSummary = deploymentService.translateIfSwaggerVirtToRestVirt(deployment.getDeploymentSummary());
            // The builder is chosen by the content type of the translated summary, so a Swagger
            // virt is served with the REST builder and content type.
            VirtBuilder virtBuilder = virtBuilderRegistry.getVirtBuilder(deploymentSummary.getContentType());
            // The body stream, the auto-start header value and the Content-Type all come from the
            // same deployment and summary.
            return Response.ok(deploymentService.getVirtInputStream(deployment, virtID, virtBuilder), deploymentSummary.getContentType())
                    .header(AUTO_START_HEADER_NAME, VirtItemHelper.isAutoStartVirt(deploymentSummary.getVirtItem()))
                    .header("content-disposition", "attachment; filename = " + virtID + ".zip")
                    .build();
        } catch (Exception e) {
            return SvpServerResponse.respond(e);
        }
    }

    /**
     * Fetches the {@link RemoteTransactionLog}
     *
     * @param deploymentID The deployment ID
     * @param limit        The maximum number of exchanges that will be returned.
     *                     By default there is no limit to how many entries that will be returned.
     * @return Returns a MessageExchange of type Transaction
     */
    @RequiresAuthentication
    @AllowedUsers
    @LicenseCheck(allowGracePeriod = true)
    @Override
    public Response getTransactionLog(String deploymentID, Integer limit, SecurityContext sc, HttpServletRequest request) {
        try {
            Deployment deployment = deploymentService.getDeploymentById(deploymentID);
            // An empty list is the default, so a null deployment yields "[]" rather than an error.
            List<SerializableMockResultMessageExchange> transactions = Collections.emptyList();

            if (deployment != null) {
                transactions = new RemoteTransactionLog(deployment.getTransactions()).getRemoteTransactions();
                if (limit != null) {
                    // Truncates to the first limit entries, e.g. 10 transactions with limit 3
                    // return 3, and with limit 50 return all 10. A negative limit makes subList
                    // throw, which the catch maps to an error response.
                    transactions = transactions.subList(0, Math.min(transactions.size(), limit));
                }
            }

            // Serialized with the HTTP virt mapper rather than JsonOutput, and returned as a
            // pre-built string entity.
            return Response.status(Response.Status.OK).entity(HttpVirtResponseJsonMapper.getMapper().writeValueAsString(transactions)).build();
        } catch (Exception e) {
            return SvpServerResponse.respond(e);
        }
    }

    /**
     * Updates metadata for a deployed {@link Virt}
     *
     * @param deploymentID The deployment ID
     * @param metadata     The metadata to apply
     * @return DeploymentSummary
     */
    @RequiresAuthentication
    @AllowedUsers
    @LicenseCheck(allowGracePeriod = true)
    @Override
    public Response updateDeploymentMetadata(String deploymentID, Metadata metadata, SecurityContext sc, HttpServletRequest request) {
        String user = sc.getUserPrincipal().getName();

        // A null port means the request does not touch the port; every check below treats null as
        // "not set".
        Integer newPort = metadata.getPort();
        Deployment deployment;
        try {
            deployment = deploymentService.getDeploymentById(deploymentID);
        } catch (DeploymentNotFoundException e) {
            eventBus.postAsync(new VirtMetadataUpdatedMessage(deploymentService.getVirtNameByDeploymentID(deploymentID), Instant.now(), Long.parseLong(deploymentID), user, e.getMessage(), request.getRemoteHost(), AuditLog.ActivityResult.FAILURE));
            return SvpServerResponse.respond(e);
        }

        // Port changes are refused while the virt runs. Auto-start and delay changes are not
        // subject to this check.
        if (newPort != null && deploymentService.isRunning(deployment)) {
            eventBus.postAsync(new VirtMetadataUpdatedMessage(deployment.getVirt().getName(), Instant.now(), Long.parseLong(deploymentID), user, CHANGE_PORT_WHILE_RUNNING_ERROR, request.getRemoteHost(), AuditLog.ActivityResult.FAILURE));
            return SvpServerResponse.respond(412, CHANGE_PORT_WHILE_RUNNING_ERROR);
        }

        // Invalid ports are rejected before authorization is checked, so the caller may see 400
        // before any 403.
        if (newPort != null && !Validators.validPort(newPort)) {
            eventBus.postAsync(new VirtMetadataUpdatedMessage(deployment.getVirt().getName(), Instant.now(), Long.parseLong(deploymentID), user, "Invalid port specified. Must be between 0 and 65535", request.getRemoteHost(), AuditLog.ActivityResult.FAILURE));
            return SvpServerResponse.respond(400, "Invalid port specified. The port must be a value between 0 and 65535.");
        }

        // A caller outside the group is refused only when setting auto-start, port or delay,
        // checked in that order. A request that sets none of the three passes on to the free-port
        // rebinding below.
        if (!groupsAuthorization.isUserAuthorized(deploymentID, user)) {
            if (metadata.isAutoStart() != null) {
                return SvpServerResponse.respond(403, UPDATE_AUTOSTART_FORBIDDEN);
            }
            if (metadata.getPort() != null) {
                return SvpServerResponse.respond(403, UPDATE_PORT_FORBIDDEN);
            }
            if (metadata.getResponseDelayMilliseconds() != null) {
                return SvpServerResponse.respond(403, UPDATE_RESPONSE_DELAY_FORBIDDEN);
            }
        }

        // Applies to every virt type here, unlike the start and deploy checks that test only TCP
        // virts.
        if (metadata.getPort() != null && deploymentService.isReservedPortOnLinux(metadata.getPort())) {
            return SvpServerResponse.respond(409, "On Linux ports 1-1023 are reserved and can only be bound by root. Pick a different port and try again.");
        }

        try {
            Boolean autoStart = metadata.isAutoStart();
            DeploymentSummary returnJson = deployment.getDeploymentSummary();

            String remoteHost = request.getRemoteHost();
            if (metadata.getResponseDelayMilliseconds() != null) {
                deploymentService.setResponseDelay(deployment, metadata.getResponseDelayMilliseconds());
                // The summary is updated in place with the delay narrowed to int, so the response
                // reflects it at once.
                returnJson.setResponseDelayMilliseconds(metadata.getResponseDelayMilliseconds().intValue());
            }

            if (autoStart != null) {
                deploymentService.updateAutoStartProperty(deployment, autoStart, remoteHost, user);
            }

            // A body that sets none of the three fields asks the service to move the virt to a
            // free port; when a port is given, that port is applied instead.
            if (newPort == null && autoStart == null && metadata.getResponseDelayMilliseconds() == null) {
                deploymentService.bindToFreePort(deployment, remoteHost, user);
            } else if (newPort != null) {
                deploymentService.updatePort(deployment, newPort, remoteHost, user);
            }


            // Recomputed after any port change, from the port now stored in the virt item, so the
            // conflict flag matches the final state; this handler sets it whether or not the virt
            // is auto-start.
            VirtItemHelper.setAutoStartPortConflict(returnJson.getVirtItem(),
                    deploymentService.isPortOccupiedByVirt(VirtItemHelper.getPortFrom(deployment.getDeploymentSummary().getVirtItem()), new DeploymentService.AutoStartedVirtPredicate(deploymentID)));

            return SvpServerResponse.jsonOK(JsonOutput.output(deployment.getDeploymentSummary()));
        } catch (Exception e) {
            eventBus.postAsync(new VirtMetadataUpdatedMessage(deploymentService.getVirtNameByDeploymentID(deploymentID), Instant.now(), Long.parseLong(deploymentID), user, e.getMessage(), request.getRemoteHost(), AuditLog.ActivityResult.FAILURE));
            return SvpServerResponse.respond(e);
        }
    }

    /**
     * Assigns a Tag to a Deployment
     *
     * @param deploymentID The deployment ID
     * @param tag          The tag to assign
     * @return DeploymentSummary
     */
    @RequiresAuthentication
    @AllowedUsers
    @Override
    public Response assignTag(String deploymentID, Tag tag, SecurityContext sc, HttpServletRequest request) {
        String user = sc.getUserPrincipal().getName();
        if (!groupsAuthorization.isUserAuthorized(deploymentID, user)) {
            return SvpServerResponse.respond(403, TAG_ASSIGN_FORBIDDEN);
        }

        try {
            // Tags are global by name; a missing tag is created and looked up again to get its
            // generated ID.
            Long tagID = tagsDAO.findTagIdByName(tag.getName());
            if (tagID == null) {
                tagsDAO.saveTagToDB(tag.getName());
                tagID = tagsDAO.findTagIdByName(tag.getName());
            }
            // The deployment is fetched before the link is written, so an unknown deployment fails
            // without creating a link; its summary is also what the duplicate case returns.
            Deployment deployment = deploymentService.getDeploymentById(deploymentID);

            try {
                tagsDAO.linkTagIdToDeploymentId(Long.parseLong(deploymentID), tagID);
            } catch (Exception e) {
                // Linking an already linked tag is answered with 200 and the unchanged summary,
                // not 201, and posts no tags-updated message.
                if (deploymentService.isAUniqueKeyViolationException(e)) {
                    return SvpServerResponse.jsonOK(JsonOutput.output(deployment.getDeploymentSummary()));
                } else {
                    return SvpServerResponse.respond(e);
                }
            }

            // The in-memory tag list is appended only after the DB link succeeds, keeping the
            // summary in line with the DB.
            deployment.getDeploymentSummary().getVirtItem().getTags().add(new DeploymentTag(tag.getName()));
            // Subscribers receive the full padded tag set for this deployment, not just the new
            // tag.
            eventBus.postAsync(new DeploymentsTagsUpdatedMessage(deploymentService.getPaddedTagsAsJson(deploymentID)));

            return SvpServerResponse.jsonOK(JsonOutput.output(deployment.getDeploymentSummary()), 201);
        } catch (Exception e) {
            return SvpServerResponse.respond(e);
        }
    }

    /**
     * Fetches assigned tags for a Deployment
     *
     * @param deploymentID The deployment ID
     * @return DeploymentSummary
     */
    @RequiresAuthentication
    @AllowedUsers
    @Override
    public Response getAssignedTags(String deploymentID, SecurityContext sc, HttpServletRequest request) {
        try {
            Deployment deployment = deploymentService.getDeploymentById(deploymentID);
            List<DeploymentTag> assignedTags = tagsDAO.findTagsByDeploymentID(Long.parseLong(deploymentID));
            // Replaces the in-memory tag list with the DB rows, so this read also resyncs the
            // summary with the database.
            deployment.getDeploymentSummary().getVirtItem().setTags(assignedTags);

            return SvpServerResponse.jsonOK(JsonOutput.output(deployment.getDeploymentSummary()));
        } catch (Exception e) {
            return SvpServerResponse.respond(e);
        }
    }

    /**
     * Unassigns a Tag from a Deployment
     *
     * @param deploymentID The deployment ID
     * @param tagName      The name of the tag to unassign
     * @return DeploymentSummary
     */
    @RequiresAuthentication
    @AllowedUsers
    @Override
    public Response unassignTag(String deploymentID, String tagName, SecurityContext sc, HttpServletRequest request) {
        String user = sc.getUserPrincipal().getName();

        if (!groupsAuthorization.isUserAuthorized(deploymentID, user)) {
            return SvpServerResponse.respond(403, TAG_UNASSIGN_FORBIDDEN);
        }

        try {
            Long tagID = tagsDAO.findTagIdByName(tagName);
            if (tagID == null) {
                return SvpServerResponse.respond(404, "Tag does not exist");
            }

            long rows;

            try {
                // The returned row count tells a real unlink from one that matched nothing.
                rows = tagsDAO.unlinkTagIdFromDeploymentId(Long.parseLong(deploymentID), tagID);
            } catch (Exception e) {
                return SvpServerResponse.respond(e);
            }

            // A tag that exists but was not linked to this deployment gets the same 404 as a tag
            // that does not exist at all.
            if (rows < 1) {
                return SvpServerResponse.respond(404, "Tag does not exist");
            }

            Deployment deployment = deploymentService.getDeploymentById(deploymentID);
            // Removal relies on DeploymentTag equality for a tag built from the name alone.
            deployment.getDeploymentSummary().getVirtItem().getTags().remove(new DeploymentTag(tagName));
            eventBus.postAsync(new DeploymentsTagsUpdatedMessage(deploymentService.getPaddedTagsAsJson(deploymentID)));

            return SvpServerResponse.jsonOK(JsonOutput.output(deployment.getDeploymentSummary()));
        } catch (Exception e) {
            return SvpServerResponse.respond(e);
        }
    }
}
