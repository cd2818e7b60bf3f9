package com.welvitro.servicev.server.proxy;

import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.model.iface.MessageExchange;
import com.eviware.soapui.model.mock.GenericMockService;
import com.eviware.soapui.support.MessageSupport;
import com.welvitro.servicev.core.ProjectContentToDeploymentIdOperation;
import com.welvitro.servicev.core.model.ActivityLog;
import com.welvitro.servicev.core.model.DeployResponse;
import com.welvitro.servicev.core.model.DeploymentSummary;
import com.welvitro.servicev.core.model.DeploymentTag;
import com.welvitro.servicev.core.model.DeploymentTagUsage;
import com.welvitro.servicev.core.model.RemoteVirtState;
import com.welvitro.servicev.core.model.VirtUpdateSummary;
import com.welvitro.servicev.core.model.http.impl.SerializableMockResultMessageExchange;
import com.welvitro.servicev.core.model.impl.DeploymentMetadata;
import com.welvitro.servicev.server.proxy.exception.SvpServerLockoutErrorException;
import com.welvitro.servicev.server.proxy.exception.SvpServerLockoutWarningException;
import com.welvitro.servicev.server.proxy.exception.SvpServerPasswordComplexityException;
import com.welvitro.servicev.server.proxy.exception.SvpServerProxyException;
import com.welvitro.servicev.server.proxy.exception.SvpServerUnauthorizedProxyException;
import com.welvitro.servicev.server.proxy.response.ActivityLogResponse;
import com.welvitro.servicev.server.proxy.response.DeleteVirtResponse;
import com.welvitro.servicev.server.proxy.response.DeploymentListResponse;
import com.welvitro.servicev.server.proxy.response.DeploymentTagListResponse;
import com.welvitro.servicev.server.proxy.response.DeploymentTagResponse;
import com.welvitro.servicev.server.proxy.response.DeploymentTagsUsageListResponse;
import com.welvitro.servicev.server.proxy.response.DownloadedVirtResponse;
import com.welvitro.servicev.server.proxy.response.MessageExchangeLogResponse;
import com.welvitro.servicev.server.proxy.response.MetadataResponse;
import com.welvitro.servicev.server.proxy.response.StartVirtResponse;
import com.welvitro.servicev.server.proxy.response.StopVirtResponse;
import com.welvitro.servicev.server.proxy.response.SvpProxyResponse;
import com.welvitro.servicev.server.proxy.response.TransactionLogResponse;

import java.io.IOException;
import java.net.URISyntaxException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A proxy to the virtualization server.
 * <p>
 * This class is the starting point when a client wants to interact with the virtualization server.
 * It exposes methods like deployment, start/stop of a virtual service and others. Calling methods on this
 * class will internally translate to calls on the server client. The result of any call will be
 * translated to a logical return value which can be then acted upon by client side.
 * </p>
 */
public class SvpServerProxy implements AutoCloseable {

    private static final Logger log = LoggerFactory.getLogger(SvpServerProxy.class);
    private static final MessageSupport messages = MessageSupport.getMessages(SvpServerProxy.class);

    private final SvpServerClient serverClient;

    /**
     * This installs the auth filter at once, the same as passing initFilter true.
     */
    public SvpServerProxy(String serverUrl, boolean jwtAuth) throws NoSuchAlgorithmException, KeyManagementException {
        this(serverUrl, jwtAuth, true);
    }

    /**
     * Passing initFilter false defers authentication setup. The filter can be installed later with
     * initAuthFilter, and isAuthFilterInitialized reports whether that has happened. The security
     * exceptions come from building the underlying client.
     */
    public SvpServerProxy(String serverUrl, boolean jwtAuth, boolean initFilter) throws NoSuchAlgorithmException, KeyManagementException {
        // Each proxy builds its own HTTP client, which close releases again.
        serverClient = new SvpServerClient(serverUrl, new JerseyHttpClient(), jwtAuth);
        if (initFilter) {
            initAuthFilter();
        }
    }

    public void initAuthFilter() {
        serverClient.initAuthenticationFromSettings();
    }

    public boolean isAuthFilterInitialized() {
        return serverClient.hasAuthToken();
    }

    /**
     * Creation errors are logged and swallowed, so callers get no exception. A failed re-creation
     * shows up only in the error log.
     */
    public void reInitClient() {

        try {
            serverClient.recreateClient();
        } catch (KeyManagementException | NoSuchAlgorithmException e) {
            log.error(messages.get("SvpServerProxy.Client.Creation.Error", e.getMessage()));
        }

    }

    public boolean isJwt() {
        return serverClient.isJwtAuth();
    }

    /**
     * Deploys a virtual service on the server.
     *
     * @param service       The mock service to deploy
     * @param virtualizedId A optional identifier which can be used to identify the virtual service in the server.
     * @return The status of deployment and a deploymentSummary object in case of successful deployment.
     */
    public DeployResponse<DeploymentSummary> deployVirt(final GenericMockService service,
                                                        final String virtualizedId) {
        // Any encryption status other than NOT_ENCRYPTED takes this branch. The shadow password is
        // passed to call and also captured for the server request, so the server gets the password
        // for the content it receives.
        if (service.getProject().getEncryptionStatus() != WsdlProject.ProjectEncryptionStatus.NOT_ENCRYPTED) {
            // We have to send the password as well
            final String projectPassword = service.getProject().getShadowPassword();
            return new ProjectContentToDeploymentIdOperation() {
                @Override
                public DeploymentSummary apply(byte[] projectContent) throws Exception {
                    return serverClient.deployVirt(projectContent, virtualizedId, projectPassword);
                }
            }.call(service, projectPassword);
        } else {
            return new ProjectContentToDeploymentIdOperation() {
                @Override
                public DeploymentSummary apply(byte[] projectContent) throws Exception {
                    return serverClient.deployVirt(projectContent, virtualizedId);
                }
            }.call(service);
        }
    }

    /**
     * Updates the deployment information on the server.
     *
     * @param service      The mock service to deploy to update.
     * @param deploymentID The server's virtual service ID to update.
     * @return The status of deployment and a VirtUpdateSummary object in case of successful update.
     */
    public DeployResponse<VirtUpdateSummary> updateVirt(final GenericMockService service, final String deploymentID) {
        // This has the same encryption split as deployVirt. An encrypted project sends its shadow
        // password with the update request.
        if (service.getProject().getEncryptionStatus() != WsdlProject.ProjectEncryptionStatus.NOT_ENCRYPTED) {
            // We have to send the password as well
            final String projectPassword = service.getProject().getShadowPassword();

            return new ProjectContentToDeploymentIdOperation() {
                @Override
                public VirtUpdateSummary apply(byte[] projectContent) throws Exception {
                    return serverClient.updateVirt(projectContent, deploymentID, projectPassword);
                }
            }.call(service, projectPassword);
        } else {
            return new ProjectContentToDeploymentIdOperation() {
                @Override
                public VirtUpdateSummary apply(byte[] projectContent) throws Exception {
                    // The unencrypted branch still calls the three-argument update, with an
                    // explicit null password. The deploy path instead uses a two-argument
                    // overload.
                    return serverClient.updateVirt(projectContent, deploymentID, null);
                }
            }.call(service);
        }
    }

    /**
     * Adds deployment tag metadata for a given deployment in server.
     *
     * @param deploymentId The deployment id for which the tag is to be added to
     * @param tag          The deployment tag metadata to be added
     * @return The status of operation
     */
    public MetadataResponse assignTag(String deploymentId, DeploymentTag tag) {
        // The response starts as FAILURE, so any exception other than UNAUTHORIZED leaves that
        // status and only sets the error message. Success replaces the object rather than updating
        // it. Unauthorized errors carry their message but are not logged.
        MetadataResponse responseStat = new MetadataResponse(SvpProxyResponse.Response.FAILURE);
        try {
            final DeploymentSummary deploymentSummary = serverClient.addTagMetadata(deploymentId, tag);
            responseStat = new MetadataResponse(SvpProxyResponse.Response.SUCCESS, true, deploymentSummary);
        } catch (SvpServerUnauthorizedProxyException e) {
            responseStat.setResponse(SvpProxyResponse.Response.UNAUTHORIZED);
            responseStat.setErrorMessage(e.getMessage());
        } catch (Exception e) {
            log.warn(e.getMessage(), e);
            responseStat.setErrorMessage(e.getMessage());
        }
        return responseStat;
    }

    /**
     * Removes deployment tag metadata from a given deployment in server.
     *
     * @param deploymentId The deployment id for which the tag is to be removed from
     * @param tag          The deployment tag metadata to be removed
     * @return The status of operation
     */
    public MetadataResponse unassignTag(String deploymentId, DeploymentTag tag) {
        // Same status handling as assignTag: FAILURE by default, UNAUTHORIZED without logging, and
        // a fresh SUCCESS object holding the updated summary.
        MetadataResponse responseStat = new MetadataResponse(SvpProxyResponse.Response.FAILURE);
        try {
            final DeploymentSummary deploymentSummary = serverClient.removeTagMetadata(deploymentId, tag);
            responseStat = new MetadataResponse(SvpProxyResponse.Response.SUCCESS, true, deploymentSummary);
        } catch (SvpServerUnauthorizedProxyException e) {
            responseStat.setResponse(SvpProxyResponse.Response.UNAUTHORIZED);
            responseStat.setErrorMessage(e.getMessage());
        } catch (Exception e) {
            log.warn(e.getMessage(), e);
            responseStat.setErrorMessage(e.getMessage());
        }
        return responseStat;
    }

    /**
     * Updates metadata for a given deployment in server.
     *
     * @param deploymentId       The deployment id for which the metadata is to be updated
     * @param deploymentMetadata The deployment metadata to be set
     * @return The status of operation
     */
    public MetadataResponse updateMetadata(String deploymentId, DeploymentMetadata deploymentMetadata) {
        // Same status handling as assignTag. The returned summary reflects the deployment after
        // the metadata update.
        MetadataResponse responseStat = new MetadataResponse(SvpProxyResponse.Response.FAILURE);
        try {
            final DeploymentSummary deploymentSummary = serverClient.updateMetadata(deploymentId, deploymentMetadata);
            responseStat = new MetadataResponse(SvpProxyResponse.Response.SUCCESS, true, deploymentSummary);
        } catch (SvpServerUnauthorizedProxyException e) {
            responseStat.setResponse(SvpProxyResponse.Response.UNAUTHORIZED);
            responseStat.setErrorMessage(e.getMessage());
        } catch (Exception e) {
            log.warn(e.getMessage(), e);
            responseStat.setErrorMessage(e.getMessage());
        }
        return responseStat;
    }

    /**
     * Reads tags for a given deployment in server.
     *
     * @param deploymentId The deployment id
     * @return The status of operation and Response which has Tag related data
     */
    public MetadataResponse getTagsForDeployment(String deploymentId) {
        // Same status handling as assignTag, with the tag data coming back inside the deployment
        // summary.
        MetadataResponse responseStat = new MetadataResponse(SvpProxyResponse.Response.FAILURE);
        try {
            DeploymentSummary res = serverClient.getTagsForDeployment(deploymentId);
            responseStat = new MetadataResponse(SvpProxyResponse.Response.SUCCESS, true, res);
        } catch (SvpServerUnauthorizedProxyException e) {
            responseStat.setResponse(SvpProxyResponse.Response.UNAUTHORIZED);
            responseStat.setErrorMessage(e.getMessage());
        } catch (Exception e) {
            log.warn(e.getMessage(), e);
            responseStat.setErrorMessage(e.getMessage());
        }
        return responseStat;
    }

    /**
     * Starts the given virtual service on the server.
     *
     * @param virtId The ID of the virtual service to start.
     * @return The status of the virt start.
     */
    public StartVirtResponse startVirt(String virtId) {

        StartVirtResponse responseStatus = new StartVirtResponse(SvpProxyResponse.Response.FAILURE);

        try {
            serverClient.startVirt(virtId);
            responseStatus = new StartVirtResponse(SvpProxyResponse.Response.SUCCESS, true);
        } catch (SvpServerUnauthorizedProxyException e) {
            responseStatus.setResponse(SvpProxyResponse.Response.UNAUTHORIZED);
            responseStatus.setErrorMessage(e.getMessage());
        } catch (Exception e) {
            log.warn(e.getMessage(), e);
            responseStatus.setErrorMessage(e.getMessage());
        }

        return responseStatus;
    }

    /**
     * Stops the given virtual service on the server.
     *
     * @param virtId The ID of the virtual service to stop.
     * @return The status of the virt stop.
     */
    public StopVirtResponse stopVirt(String virtId) throws URISyntaxException, IOException {
        // SUCCESS only means the stop call returned a virt item. Whether the service really
        // stopped is reported separately, derived from the item's running flag. Every exception
        // from the call is caught below, so the declared checked exceptions never leave this
        // method from that call.
        StopVirtResponse responseStatus = new StopVirtResponse(SvpProxyResponse.Response.FAILURE);

        try {
            RemoteVirtState response = serverClient.stopVirt(virtId).getVirtItem();
            boolean stopped = !response.isRunning();
            responseStatus.setResponse(SvpProxyResponse.Response.SUCCESS);
            responseStatus.setStopped(stopped);
        } catch (SvpServerUnauthorizedProxyException e) {
            responseStatus.setResponse(SvpProxyResponse.Response.UNAUTHORIZED);
            responseStatus.setErrorMessage(e.getMessage());
        } catch (Exception e) {
            log.warn(e.getMessage(), e);
            responseStatus.setErrorMessage(e.getMessage());
        }

        return responseStatus;
    }

    /**
     * Reads and returns the available list of virtual service deployments from the server.
     *
     * @return The status of the operation and the list of virtual services.
     */
    public DeploymentListResponse getDeployments() {

        // On success the client's response object is returned as is. Password complexity and
        // lockout failures each map to their own status code, so callers can tell them apart from
        // a plain UNAUTHORIZED. Only the final catch-all logs, and it leaves the status at
        // FAILURE.
        DeploymentListResponse retVal = new DeploymentListResponse(SvpProxyResponse.Response.FAILURE);

        try {
            retVal = serverClient.getDeployments();
        } catch (SvpServerUnauthorizedProxyException e) {
            retVal.setResponse(SvpProxyResponse.Response.UNAUTHORIZED);
            retVal.setErrorMessage(e.getMessage());
        } catch(SvpServerPasswordComplexityException e) {
            retVal.setResponse(SvpProxyResponse.Response.WEAK_PASSWORD);
            retVal.setErrorMessage(e.getMessage());
        } catch(SvpServerLockoutWarningException e) {
            retVal.setResponse(SvpProxyResponse.Response.LOCKOUT_WARNING);
            retVal.setErrorMessage(e.getMessage());
        } catch(SvpServerLockoutErrorException e) {
            retVal.setResponse(SvpProxyResponse.Response.LOCKOUT_ERROR);
            retVal.setErrorMessage(e.getMessage());
        }

        catch (Exception e) {
            log.warn(e.getMessage(), e);
            retVal.setErrorMessage(e.getMessage());
        }

        return retVal;
    }

    /**
     * Retrieves a transaction log from the server that can be used for display to a user.
     *
     * @return The response which holds the transaction log entries.
     */
    public TransactionLogResponse getTransactionLog(String virtId) {
        // The default constructor sets no status here, so each catch sets it explicitly. The
        // generic catch marks FAILURE before logging.
        TransactionLogResponse retVal = new TransactionLogResponse();

        try {
            List<SerializableMockResultMessageExchange> transactionLogs = serverClient.getTransactionLog(virtId);
            retVal = new TransactionLogResponse(SvpProxyResponse.Response.SUCCESS, transactionLogs);
        } catch (SvpServerUnauthorizedProxyException e) {
            retVal.setResponse(SvpProxyResponse.Response.UNAUTHORIZED);
            retVal.setErrorMessage(e.getMessage());
        } catch (Exception e) {
            retVal.setResponse(SvpProxyResponse.Response.FAILURE);
            retVal.setErrorMessage(e.getMessage());
            log.warn(e.getMessage(), e);
        }
        return retVal;
    }

    /**
     * Retrieves an activity log from the server that can be used for display to a user
     *
     * @return The response which holds the list of activity logs
     */
    public ActivityLogResponse getActivityLogs() {

        // The status stays FAILURE unless the client call returns. The activity logs are attached
        // only on success.
        ActivityLogResponse responseStatus = new ActivityLogResponse(SvpProxyResponse.Response.FAILURE);

        try {
            List<ActivityLog> activityLogs = serverClient.getActivityLogs();
            responseStatus.setResponse(SvpProxyResponse.Response.SUCCESS);
            responseStatus.setActivityLogs(activityLogs);
        } catch (SvpServerUnauthorizedProxyException e) {
            responseStatus.setResponse(SvpProxyResponse.Response.UNAUTHORIZED);
            responseStatus.setErrorMessage(e.getMessage());
        } catch (Exception e) {
            log.warn(e.getMessage(), e);
            responseStatus.setErrorMessage(e.getMessage());
        }

        return responseStatus;
    }

    /**
     * Downloads the virtual service from server.
     *
     * @return The status of the download.
     */
    public DownloadedVirtResponse downloadVirt(String virtId) {

        // The deployment list is fetched before the project content, and both must succeed. Any
        // failure, including the first call, returns a bare status with no virt ID, no deployment
        // list and no error message. Only a fixed log line is written, not the exception itself.
        try {
            DeploymentListResponse deployments = serverClient.getDeployments();
            VirtDownloadData projContent = serverClient.getProjectContent(virtId);
            return new DownloadedVirtResponse(SvpProxyResponse.Response.SUCCESS,
                    virtId,
                    deployments.getDeploymentSummaryList(),
                    projContent);
        } catch (SvpServerUnauthorizedProxyException e) {
            return new DownloadedVirtResponse(SvpProxyResponse.Response.UNAUTHORIZED);
        } catch (Exception e) {
            log.warn(messages.get("SvpServerProxy.Virt.Download.Error", "Virtual Service"));
            return new DownloadedVirtResponse(SvpProxyResponse.Response.FAILURE);
        }
    }

    /**
     * Deletes a virt.
     *
     * @param virtId The ID of the virt.
     * @return A status indicating the result of the deletion.
     */
    public DeleteVirtResponse deleteVirt(String virtId) {
        // The client builds the delete response itself. Unauthorized errors are not singled out
        // here and end up as a failure whose message is built from the virt ID and the exception.
        try {
            return serverClient.deleteVirt(virtId);
        } catch (Exception e) {
            log.warn(messages.get("SvpServerProxy.Virt.Deletion.Error", virtId));

            return DeleteVirtResponse.failure(messages.get("SvpServerProxy.Virt.Deletion.Response.Failure",
                    virtId, e));
        }
    }

    /**
     * Returns the request and response messages exchanged with the server for a given exchanged id.
     *
     * @param virtId     The virt id to get the data for.
     * @param exchangeId The request/response exchanged ID.
     * @return The response with the request and response messages, or a failure response if they could not be read.
     */
    public MessageExchangeLogResponse getMessageExchange(String virtId, long exchangeId) {
        // Server-side proxy errors carry an HTTP status, which lets a missing exchange be flagged
        // apart from other failures. Any other exception is never reported as not found.
        try {
            MessageExchange response = serverClient.getMessageExchange(virtId, exchangeId);
            return MessageExchangeLogResponse.success(response);
        } catch (SvpServerProxyException e) {
            log.warn(messages.get("SvpServerProxy.Message.Exchange.Error", e));
            return MessageExchangeLogResponse.failure(e.getMessage(), e.getHttpStatus() == 404); // 404 means 'not found'
        } catch (Exception e) {
            log.warn(messages.get("SvpServerProxy.Message.Exchange.Error", e));
            return MessageExchangeLogResponse.failure(e.getMessage(), false);
        }
    }

    /**
     * The list of tags available for deployments on server
     *
     * @return List of tags
     */
    public DeploymentTagListResponse getDeploymentTags() {
        // The tag list is set only on success. A failure leaves FAILURE with the exception
        // message, and UNAUTHORIZED is not logged.
        DeploymentTagListResponse retVal = new DeploymentTagListResponse(SvpProxyResponse.Response.FAILURE);

        try {
            List<DeploymentTag> deploymentTags = serverClient.getTags();
            retVal.setResponse(SvpProxyResponse.Response.SUCCESS);
            retVal.setDeploymentTags(deploymentTags);
        } catch (SvpServerUnauthorizedProxyException e) {
            retVal.setResponse(SvpProxyResponse.Response.UNAUTHORIZED);
            retVal.setErrorMessage(e.getMessage());
        } catch (Exception e) {
            log.warn(e.getMessage(), e);
            retVal.setErrorMessage(e.getMessage());
        }
        return retVal;
    }

    /**
     * The list of tag usages in deployments on server
     *
     * @return List of tags usage
     */
    public DeploymentTagsUsageListResponse getDeploymentTagsUsage() {
        // This follows the same pattern as getDeploymentTags, filling the usage list only when the
        // client call returns.
        DeploymentTagsUsageListResponse retVal = new DeploymentTagsUsageListResponse(SvpProxyResponse.Response.FAILURE);

        try {
            List<DeploymentTagUsage> deploymentTagUsageList = serverClient.getDeploymentTagsUsage();
            retVal.setResponse(SvpProxyResponse.Response.SUCCESS);
            retVal.setDeploymentTagUsageList(deploymentTagUsageList);
        } catch (SvpServerUnauthorizedProxyException e) {
            retVal.setResponse(SvpProxyResponse.Response.UNAUTHORIZED);
            retVal.setErrorMessage(e.getMessage());
        } catch (Exception e) {
            log.warn(e.getMessage(), e);
            retVal.setErrorMessage(e.getMessage());
        }
        return retVal;
    }

    /**
     * Add a new deployment tag to server
     *
     * @param deploymentTag The deployment tag metadata
     * @return DeploymentTagResponse object
     */
    public DeploymentTagResponse createDeploymentTag(DeploymentTag deploymentTag) {
        // Responses come from static factories. The unauthorized variant carries the server
        // message, and other failures are logged first.
        DeploymentTagResponse retVal;
        try {
            retVal = DeploymentTagResponse.success(serverClient.createTag(deploymentTag));
        } catch (SvpServerUnauthorizedProxyException e) {
            retVal = DeploymentTagResponse.unauthorize(e.getMessage());
        } catch (Exception e) {
            log.warn(e.getMessage(), e);
            retVal = DeploymentTagResponse.failure(e.getMessage());
        }
        return retVal;
    }

    /**
     * Update the deployment tag on server
     *
     * @param deploymentTag The deployment tag metadata
     * @param oldTag        The old deployment tag metadata
     * @return DeploymentTagResponse object
     */
    public DeploymentTagResponse updateDeploymentTag(DeploymentTag deploymentTag, DeploymentTag oldTag) {
        // Both the new and the previous tag are sent, so the client gets the old tag alongside the
        // new one.
        DeploymentTagResponse retVal;
        try {
            retVal = DeploymentTagResponse.success(serverClient.updateTag(oldTag, deploymentTag));
        } catch (SvpServerUnauthorizedProxyException e) {
            retVal = DeploymentTagResponse.unauthorize(e.getMessage());
        } catch (Exception e) {
            log.warn(e.getMessage(), e);
            retVal = DeploymentTagResponse.failure(e.getMessage());
        }
        return retVal;
    }

    /**
     * Delete the deployment tag on server
     *
     * @param deploymentTag The deployment tag metadata
     * @return SvpProxyResponse
     */
    public SvpProxyResponse deleteDeploymentTag(DeploymentTag deploymentTag) {
        // An unauthorized delete returns a status without a message. A general failure includes
        // the exception message.
        SvpProxyResponse retVal;

        try {
            serverClient.deleteTag(deploymentTag);
            retVal = new SvpProxyResponse(SvpProxyResponse.Response.SUCCESS);
        } catch (SvpServerUnauthorizedProxyException e) {
            retVal = new SvpProxyResponse(SvpProxyResponse.Response.UNAUTHORIZED);
        } catch (Exception e) {
            log.warn(e.getMessage(), e);
            retVal = new SvpProxyResponse(SvpProxyResponse.Response.FAILURE, e.getMessage());
        }
        return retVal;
    }

    /**
     * Performs a login into the server.
     *
     * @param username The user name
     * @param password The password
     * @throws IOException
     * @throws SvpServerProxyException
     */
    public SvpProxyResponse login(String username, String password) throws IOException, SvpServerProxyException {
        // Only the four server exceptions below become response codes. Anything else the client
        // throws, such as IOException, reaches the caller. A weak password gives WEAK_PASSWORD
        // with no message, unlike the other three codes.
        SvpProxyResponse response;
        try {
            serverClient.login(username, password);
            response = new SvpProxyResponse(SvpProxyResponse.Response.SUCCESS);
        } catch (SvpServerUnauthorizedProxyException e) {
            response = new SvpProxyResponse(SvpProxyResponse.Response.UNAUTHORIZED, e.getMessage());
        } catch(SvpServerLockoutWarningException e) {
            response = new SvpProxyResponse(SvpProxyResponse.Response.LOCKOUT_WARNING, e.getMessage());
        } catch(SvpServerLockoutErrorException e) {
            response = new SvpProxyResponse(SvpProxyResponse.Response.LOCKOUT_ERROR, e.getMessage());
        } catch (SvpServerPasswordComplexityException e) {
            response = new SvpProxyResponse(SvpProxyResponse.Response.WEAK_PASSWORD);
        }
        return response;
    }

    /**
     * Releases any resources held by the underlying server client.
     *
     * @throws Exception
     */
    @Override
    public void close() throws Exception {
        // Lets the proxy be used in try-with-resources; release is delegated to the server client.
        serverClient.release();
    }

    public String getServerUrl() {
        return serverClient.getServerUrl();
    }
}
