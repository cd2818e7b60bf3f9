/*
 * Serves the deployments REST API. Each request validates the access token, looks up or changes a
 * Deployment held in an in-memory map keyed by deployment ID, and answers through
 * SvpServerResponse, which turns any thrown exception into a status code. The map is filled from
 * the DAO rows at construction and kept in step with the DAO and VirtStorage on create, replace
 * and delete. Creating a deployment inserts a DAO row that yields the ID, stores the uploaded Virt
 * under that ID and builds the Deployment; for HTTP Virts it also picks a free port and saves it
 * to both the DAO and the Deployment. Many successful calls also report an analytics action tagged
 * with the Virt's class name.
 */
package com.welvitro.servicev.resources;

import static com.welvitro.servicev.resources.AnalyticsActions.*;

import com.eviware.soapui.model.iface.MessageExchange;
import com.eviware.soapui.support.SoapUITools;
import com.google.common.base.Preconditions;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.welvitro.analytics.AnalyticsManager;
import com.welvitro.gen.resource.Deployments;
import com.welvitro.ready.core.analytics.ReadyApiAnalytics;
import com.welvitro.ready.core.exception.ReadyApiException;
import com.welvitro.ready.core.utils.MachineResourceService;
import com.welvitro.servicev.core.engine.SvpEngine;
import com.welvitro.servicev.core.model.Virt;
import com.welvitro.servicev.core.model.VirtItem;
import com.welvitro.servicev.dao.DeploymentDAO;
import com.welvitro.servicev.model.http.HttpVirt;
import com.welvitro.servicev.resources.deployment.Deployment;
import com.welvitro.servicev.resources.deployment.DeploymentBuilder;
import com.welvitro.servicev.resources.json.JsonOutput;
import com.welvitro.servicev.security.SvpSecurity;
import com.welvitro.servicev.storage.VirtStorage;
import com.welvitro.servicev.virt.VirtBuilderRegistry;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.ws.rs.Path;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.StreamingOutput;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This JAX-RS resource provides API to view, manage and execute deployments
 *
 * Each deployment corresponds to a virtualized service.
 * <p/>
 * When a user creates a virtualized service they upload a configuration file (Virt) for simulation,
 * this results in a deployment being made to the SVP server.
 * <p/>
 * Deployments can then be managed & then executed.
 */
@Singleton
@Path("api/v1.0/deployments")
public class DeploymentResource implements Deployments {
    private static final Logger LOG = LoggerFactory.getLogger(DeploymentResource.class);

    /**
     * Search start used only when no ports are recorded as busy and the requested port is in use
     * on the machine.
     */
    private static final int STARTING_PORT = 8090;
    private final DeploymentDAO dao;
    private final VirtStorage storage;
    private final SvpEngine svpEngine;
    private final SvpSecurity svpSecurity;
    private final VirtBuilderRegistry virtBuilderRegistry;
    private final MachineResourceService machineResourceService;
    private final ReadyApiAnalytics analytics;
    /**
     * Live deployments keyed by the deployment ID string; the map is concurrent because every
     * request to this singleton reads or changes it.
     */
    private final Map<String, Deployment> deploymentMap;

    /**
     * Stored deployments are loaded before the resource serves any request, so IDs created in
     * earlier runs resolve again; the analytics session is started first.
     */
    @Inject
    public DeploymentResource(DeploymentDAO dao, VirtStorage storage, SvpEngine svpEngine, SvpSecurity svpSecurity, VirtBuilderRegistry virtBuilderRegistry, MachineResourceService machineResourceService, ReadyApiAnalytics analytics) {
        deploymentMap = new ConcurrentHashMap<String, Deployment>();
        this.dao = dao;
        this.storage = storage;
        this.svpEngine = svpEngine;
        this.svpSecurity = svpSecurity;
        this.virtBuilderRegistry = virtBuilderRegistry;
        this.machineResourceService = machineResourceService;
        this.analytics = analytics;

        analytics.trackSessionStart(VIRT_SERVER);
        trackAction(START_SERVER);

        loadDeploymentsFromDb(dao);
    }

    /**
     * Wires the shared engine, storage and builder registry into a new Deployment. build() may
     * throw, and callers either skip the row or turn the exception into an error response.
     */
    private Deployment buildDeployment(String deploymentID, String virtID, String contentType) throws Exception {
        return  DeploymentBuilder.create()
                .deploymentID(deploymentID)
                .virtID(virtID)
                .contentType(contentType)
                .svpEngine(svpEngine)
                .virtStorage(storage)
                .virtBuilderRegistry(virtBuilderRegistry)
                .build();

    }

    /**
     * Rebuilds one Deployment per DAO row. The id, virtid and contenttype columns are read through
     * String.valueOf, so a missing column becomes the text null rather than failing here.
     */
    private void loadDeploymentsFromDb(DeploymentDAO dao) {
        for (Map<String, Object> item : dao.findAll()) {
            String deploymentID = String.valueOf(item.get("id"));
            try {
                Deployment deployment = buildDeployment(deploymentID,
                                                        String.valueOf(item.get("virtid")),
                                                        String.valueOf(item.get("contenttype")));
                bindToPortFromDB(deploymentID, deployment);
                deploymentMap.put(deploymentID, deployment);
            } catch (Exception e) {
                LOG.info("Failed to load Virt with id [" + deploymentID + "] - ignoring; " + e.getMessage());
            }
        }
    }

    /**
     * Restores the port saved in the DAO. A value of zero or less counts as no saved port, and the
     * deployment keeps the port it was built with.
     */
    private void bindToPortFromDB(String deploymentID, Deployment deployment) {
        int port = dao.findPortByDeploymentID(Integer.parseInt(deploymentID));
        if (port > 0) {
            deployment.updatePort(port);
        }
    }

    @Override
    public Response postDeployments(String contentType, String accessToken, String virtID, InputStream fis) {
        try {
            svpSecurity.validateToken(accessToken);

            // A null ID throws NullPointerException, which SvpServerResponse maps to 500; a blank
            // ID throws IllegalArgumentException, which it maps to 400.
            Preconditions.checkArgument(Preconditions.checkNotNull(virtID).trim().length() > 0, "Invalid VirtID");
            // Rejects unknown content types before anything is written to the DAO or to storage.
            if (virtBuilderRegistry.getVirtBuilder(contentType) == null) {
                return SvpServerResponse.respond(400,
                                                 "Unsupported Content-Type, must be one of ["
                                                 + StringUtils.join(virtBuilderRegistry.getContentTypes(), ',') + "]");
            }

            // The DAO insert yields the new deployment ID, and the upload is stored under that ID
            // before the Deployment for it is built.
            String deploymentID = String.valueOf(dao.insert(virtID, contentType));
            storage.saveVirt(deploymentID, fis);

            deploymentMap.put(deploymentID, buildDeployment(deploymentID, virtID, contentType));
            Deployment deployment = deploymentMap.get(deploymentID);

            // Runs after the Deployment is in the map, so the chosen port is saved to the DAO and
            // applied to that same instance.
            bindToFreePort(deploymentID, deployment);

            trackAction(DEPLOY_VIRT, deployment);
            return SvpServerResponse.jsonOK(JsonOutput.output(deployment.getDeploymentSummary()));
        } catch (Exception ex) {
            return SvpServerResponse.respond(ex);
        }
    }

    /**
     * Only HTTP Virts get a port. Locking on the shared DAO makes reading the busy ports and
     * saving the chosen one a single step, so two concurrent calls here cannot read the same busy
     * list before either has saved its choice.
     */
    private void bindToFreePort(String deploymentID, Deployment deployment) throws ReadyApiException {
        synchronized(dao) {
            Virt virt = deployment.getVirt();
            if (virt instanceof HttpVirt) {
                int targetPort = ((HttpVirt) virt).getPort();
                int freePort = findFreePort(targetPort, dao.getPorts());
                dao.updatePort(deploymentID, freePort);
                deployment.updatePort(freePort);
                LOG.debug("Deployment requested port: {} allocated port: {}", targetPort, freePort);
            }
        }
    }

    /**
     * Returns the requested port when it is usable, otherwise the first free gap after a recorded
     * busy port, otherwise a machine search upward.
     */
    protected int findFreePort(int selectedPort, List<Integer> busyPorts) throws ReadyApiException {
        // With no recorded ports, the requested port is used if the machine reports it free;
        // otherwise the search starts at 8090.
        if (busyPorts == null || busyPorts.size() < 1) {
            return portIsFree(selectedPort) ? selectedPort : nextAvailablePort(STARTING_PORT);
        }

        // The requested port is kept only if it is not recorded as busy and is not in use on the
        // machine.
        if (busyPorts.contains(selectedPort) || !portIsFree(selectedPort)) {
            // Scans for a gap after each busy port, treating the list as ascending. With busy
            // ports [8090, 8091, 8095], the candidate 8091 is skipped because the next entry is
            // not above it; 8092 lies below 8095 and is returned if it is free.
            int nextPort = busyPorts.get(0) + 1;
            for (int i = 1; i < busyPorts.size(); i++) {
                if (busyPorts.get(i) > nextPort && portIsFree(nextPort)) {
                    return nextPort;
                }
                nextPort = busyPorts.get(i) + 1;
            }
            // When no gap works, the search runs upward from one past the last busy port, which is
            // 8096 in the example above.
            return nextAvailablePort(nextPort);
        } else {
            return selectedPort;
        }
    }

    private int nextAvailablePort(Integer port) throws ReadyApiException {
        return machineResourceService.findFreePortStartingFrom(port);
    }

    private boolean portIsFree(int port) {
        return machineResourceService.isPortFree(port);
    }

    @Override
    public Response getDeployments(String accessToken) {
        try {
            svpSecurity.validateToken(accessToken);
            // Summaries come out in the map's iteration order, which follows no ID order.
            List<Object> summaries = new ArrayList<Object>(deploymentMap.size());
            for (Deployment deployment : deploymentMap.values()) {
                summaries.add(deployment.getDeploymentSummary());
            }
            return SvpServerResponse.jsonOK(JsonOutput.output(summaries));
        } catch (Exception ex) {
            return SvpServerResponse.respond(ex);
        }
    }

    @Override
    public Response getDeploymentsByDeploymentID(String deploymentID, String accessToken) {
        try {
            svpSecurity.validateToken(accessToken);
            Deployment deployment = getDeploymentById(deploymentID);
            trackAction(GET_DEPLOYMENT);
            // Unlike the list call, this outputs the whole Deployment rather than its summary.
            return SvpServerResponse.jsonOK(JsonOutput.output(deployment));
        } catch (Exception ex) {
            return SvpServerResponse.respond(ex);
        }
    }

    @Override
    public Response putDeploymentsByDeploymentID(String deploymentID, String contentType, String accessToken,
                                                 boolean useInstrumentationPort, InputStream fis) {
        try {
            svpSecurity.validateToken(accessToken);

            Preconditions.checkArgument(Preconditions.checkNotNull(deploymentID).trim().length() > 0,
                                        "Invalid DeploymentID");
            if (virtBuilderRegistry.getVirtBuilder(contentType) == null) {
                return SvpServerResponse.respond(400,
                                                 "Unsupported Content-Type, must be one of ["
                                                 + StringUtils.join(virtBuilderRegistry.getContentTypes(), ',') + "]");
            }

            // The virt ID is read before the old deployment is torn down because the rebuilt one
            // reuses it. A non-numeric ID throws NumberFormatException, an
            // IllegalArgumentException, so the caller gets 400.
            String virtID = dao.findVirtIDByDeploymentID(Integer.parseInt(deploymentID));
            // Stops the Virt, deletes the stored file and drops the map entry but keeps the DAO
            // row, so the ID and its saved port survive the replace. An unknown ID fails here with
            // 404 before anything is changed.
            deleteDeployment(deploymentID);

            // The new upload is saved under the same ID, and the row's content type is updated
            // before the rebuild.
            storage.saveVirt(deploymentID, fis);
            dao.updateContentType(deploymentID, contentType);
            Deployment deployment = buildDeployment(deploymentID, virtID, contentType);
            deploymentMap.put(deploymentID, deployment);

            // Either copies the port declared in the new Virt into the DAO or reapplies the port
            // already saved there.
            updatePort(deploymentID, useInstrumentationPort);

            trackAction(UPDATE_VIRT, deployment);
            return SvpServerResponse.jsonOK(JsonOutput.output(deploymentMap.get(deploymentID).getDeploymentSummary()));
        } catch (Exception ex) {
            return SvpServerResponse.respond(ex);
        }
    }

    /**
     * When useVirtPort is set, the port from the Virt's summary is written to the DAO as is, with
     * no search for a free port. Otherwise the saved DAO port, if positive, is applied to the
     * deployment.
     */
    private void updatePort(String deploymentID, Boolean useVirtPort) {
        Deployment deployment = deploymentMap.get(deploymentID);
        if (useVirtPort) {
            dao.updatePort(deploymentID, deployment.getDeploymentSummary().getVirtItem().getPort());
        } else {
            bindToPortFromDB(deploymentID, deployment);
        }
    }

    @Override
    public Response deleteDeploymentsByDeploymentID(String deploymentID, String accessToken) {
        try {
            svpSecurity.validateToken(accessToken);
            // Tracked first because its lookup needs the map entry that deleteDeployment removes.
            // The lookup also makes an unknown ID fail with 404 before anything is deleted.
            trackAction(DELETE_DEPLOYMENT, getDeploymentById(deploymentID));
            deleteDeployment(deploymentID);
            // The DAO row goes last, after the in-memory and stored copies are gone.
            dao.delete(deploymentID);
            return SvpServerResponse.jsonOK(JsonOutput.EMPTY_OBJECT);
        } catch (Exception ex) {
            return SvpServerResponse.respond(ex);
        }
    }

    /**
     * Shared by delete and replace. It stops the Virt only if it has a runner, deletes the stored
     * file, removes the map entry and then releases the Deployment; the DAO row is left to the
     * caller.
     */
    private void deleteDeployment(String deploymentID) throws DeploymentNotFoundException, IOException {
        Deployment deployment = getDeploymentById(deploymentID);
        if (deployment.getVirtRunner() != null) {
            deployment.stop();
        }
        storage.deleteVirt(deploymentID);
        deploymentMap.remove(deploymentID);
        deployment.release();
    }

    @Override
    public Response getDeploymentsByDeploymentIDResultsLogByTimestamp(String timestamp, String deploymentID, String accessToken) {
        try {
            svpSecurity.validateToken(accessToken);
            Deployment deployment = getDeploymentById(deploymentID);
            // A non-numeric timestamp throws NumberFormatException, an IllegalArgumentException,
            // so the caller gets 400.
            MessageExchange messageExchange = deployment.getMessageExchangeByTimestamp(Long.valueOf(timestamp));
            if (messageExchange == null) {
                // no message exchange for this timestamp, e.g. the log entry was deleted
                LOG.warn("Could not find a MessageExchange with timestamp {}", timestamp);
                return SvpServerResponse.respond(404, "The log entry with the given timestamp was deleted");
            }
            trackAction(GET_VIRT_MESSAGE_EXCHANGE, deployment);
            return SvpServerResponse.jsonOK(JsonOutput.output(messageExchange));
        } catch (Exception ex) {
            LOG.warn("Problem getting MessageExchange", ex);
            return SvpServerResponse.respond(ex);
        }
    }

    @Override
    public Response getDeploymentsByDeploymentIDResultsStatistics(String deploymentID, String accessToken) {
        try {
            svpSecurity.validateToken(accessToken);
            Deployment deployment = getDeploymentById(deploymentID);
            VirtItem virtItem = deployment.getDeploymentSummary().getVirtItem();
            // Statistics are served only while the Virt is running; otherwise the answer is 412.
            if (!virtItem.isRunning()) {
                return SvpServerResponse.respond(412, "Virt has not been started");
            }
            trackAction(GET_VIRT_RESULT_STATISTICS, deployment);
            return SvpServerResponse.jsonOK(JsonOutput.output(virtItem));
        } catch (Exception ex) {
            return SvpServerResponse.respond(ex);
        }
    }

    @Override
    public Response getDeploymentsByDeploymentIDResultsAssertions(String deploymentID, String accessToken) {

        try {
            svpSecurity.validateToken(accessToken);
            // The lookup runs only so that an unknown ID still yields 404 rather than 501.
            getDeploymentById(deploymentID);
            // XXX - this feature is NOT implemented
            return SvpServerResponse.respond(501);
        } catch (Exception ex) {
            return SvpServerResponse.respond(ex);
        }
    }

    @Override
    public Response postDeploymentsByDeploymentIDExecution(String deploymentID, String accessToken, InputStream fis) {
        try {
            svpSecurity.validateToken(accessToken);
            Deployment deployment = getDeploymentById(deploymentID);

            // A non-null runner marks a running deployment, so a second start is refused with 412.
            if (deployment.getVirtRunner() != null) {
                return SvpServerResponse.respond(412, "Deployment already running");
            }

            // The response body is the Virt returned after starting, not the deployment summary.
            Virt virt = deployment.startVirt().getVirt();

            trackAction(START_VIRT, deployment);
            return SvpServerResponse.jsonOK(JsonOutput.output(virt));
        } catch (Exception ex) {
            return SvpServerResponse.respond(ex);
        }
    }

    @Override
    public Response getDeploymentsByDeploymentIDExecution(String deploymentID, String accessToken) {
        try {
            svpSecurity.validateToken(accessToken);

            getDeploymentById(deploymentID);

            // XXX - this functionality is not implemented
            return SvpServerResponse.respond(501);
        } catch (Exception ex) {
            return SvpServerResponse.respond(ex);
        }
    }

    @Override
    public Response putDeploymentsByDeploymentIDVirt(String deploymentID, String accessToken, InputStream fis) {
        try {
            svpSecurity.validateToken(accessToken);
            getDeploymentById(deploymentID);

            // XXX: not implemented
            return SvpServerResponse.respond(501);
        } catch (Exception ex) {
            return SvpServerResponse.respond(ex);
        }
    }

    @Override
    public Response putDeploymentsByDeploymentIDConfig(String deploymentID, String accessToken, InputStream fis) {
        try {
            svpSecurity.validateToken(accessToken);
            getDeploymentById(deploymentID);

            // XXX: not implemented
            return SvpServerResponse.respond(501);
        } catch (Exception ex) {
            return SvpServerResponse.respond(ex);
        }
    }

    @Override
    public Response deleteDeploymentsByDeploymentIDExecution(String deploymentID, String accessToken) {
        try {
            svpSecurity.validateToken(accessToken);
            Deployment deployment = getDeploymentById(deploymentID);

            // Mirrors the start check: a deployment without a runner cannot be stopped, so the
            // answer is 412.
            if (deployment.getVirtRunner() == null) {
                return SvpServerResponse.respond(412, "Deployment is not running");
            } else {
                deployment.stop();

                trackAction(STOP_VIRT, deployment);
                return SvpServerResponse.jsonOK(JsonOutput.simpleMap("status", "ok"));
            }
        } catch (Exception ex) {
            return SvpServerResponse.respond(ex);
        }
    }

    @Override
    public Response getDeploymentsByDeploymentIDVirt(String deploymentID, String accessToken) {
        try {
            svpSecurity.validateToken(accessToken);
            Deployment deployment = getDeploymentById(deploymentID);
            // The virt ID names the downloaded file as virtID.zip.
            final String virtID = deployment.getVirt().getVirtID();
            // Opened here so a missing file fails before the response starts. It is copied and
            // closed when the container writes the body, or closed at once if the response fails.
            final InputStream inputStream = storage.readVirt(deploymentID);

            StreamingOutput streamingOutput = new StreamingOutput() {
                @Override
                public void write(OutputStream os) throws IOException, WebApplicationException {
                    try {
                        SoapUITools.writeAll(os, inputStream);
                    } finally {
                        inputStream.close();
                    }
                }
            };

            try {
                trackAction(GET_VIRT, deployment);
                // The file is served with the content type stored for the deployment, as an
                // attachment.
                return Response.ok(streamingOutput, deployment.getDeploymentSummary().getContentType()).
                        header("content-disposition", "attachment; filename = " + virtID + ".zip").build();
            } catch (RuntimeException e) {
                inputStream.close();
                throw e;
            }
        } catch (Exception ex) {
            return SvpServerResponse.respond(ex);
        }
    }

    @Override
    public Response getDeploymentsByDeploymentIDConfig(String deploymentID, String accessToken) {
        try {
            svpSecurity.validateToken(accessToken);
            getDeploymentById(deploymentID);

            // XXX: not implemented
            return SvpServerResponse.respond(501);
        } catch (Exception ex) {
            return SvpServerResponse.respond(ex);
        }
    }

    /**
     * Every per-ID endpoint resolves its deployment here. A missing entry throws
     * DeploymentNotFoundException, which SvpServerResponse.respond maps to 404 through
     * ResourceNotFoundException.
     */
    private Deployment getDeploymentById(String deploymentID) throws DeploymentNotFoundException {
        Deployment deployment = deploymentMap.get(deploymentID);
        if (deployment == null) {
            throw new DeploymentNotFoundException();
        }
        return deployment;
    }

    /**
     * Reports an action with no deployment attached.
     */
    private void trackAction(String actionType) {
        analytics.trackAction(AnalyticsManager.Category.VIRTSERVER, actionType);
    }

    /**
     * Tags the action with the Virt's simple class name under the key Type, for example the text
     * HttpVirt when the Virt's class is HttpVirt.
     */
    private void trackAction(String actionType, Deployment deployment) {
        analytics.trackAction(AnalyticsManager.Category.VIRTSERVER, actionType, new String[]{"Type", deployment.getVirt().getClass().getSimpleName()});
    }
}
