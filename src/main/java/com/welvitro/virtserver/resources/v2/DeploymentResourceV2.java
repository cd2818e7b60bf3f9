/*
 * Exposes virt deployments under /api/v1.2/deployments by forwarding each call to the injected
 * DeploymentResourceV3. Most methods pass their arguments straight through. The exceptions are the
 * transaction log, which supplies null for an extra v3 argument, and the metadata and tag updates,
 * which copy v2 model objects into fresh v3 models before delegating. License annotations differ
 * by method: some allow a grace period, startVirt's does not set it, and several methods carry
 * none.
 */
package com.welvitro.virtserver.resources.v2;

import com.google.inject.Inject;
import com.welvitro.ready.core.event.ReadyApiEventHandler;
import com.welvitro.readyapi.license.server.LicenseCheck;
import com.welvitro.virtserver.gen.resource.api.v2.DeploymentsApi;
import com.welvitro.virtserver.gen.resource.model.v2.Metadata;
import com.welvitro.virtserver.gen.resource.model.v2.Tag;
import com.welvitro.virtserver.resources.v3.DeploymentResourceV3;
import com.welvitro.virtserver.security.authentication.RequiresAuthentication;
import com.welvitro.virtserver.security.roles.AllowedUsers;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.SecurityContext;

import java.io.InputStream;

/**
 * Represents virt deployment, and allows us to manage different aspects of deployed virt.
 *
 * Extends V3 resource by using it as a delegate in each method.
 *
 */
@Path("/api/v1.2/deployments")
@ReadyApiEventHandler
public class DeploymentResourceV2 extends DeploymentsApi {

    /**
     * Delegate for every endpoint; final and set only through the injected constructor.
     */
    private final DeploymentResourceV3 v3;

    @Inject
    public DeploymentResourceV2(DeploymentResourceV3 v3) {
        this.v3 = v3;
    }

    @RequiresAuthentication
    @AllowedUsers
    @LicenseCheck(allowGracePeriod = true)
    @Override
    public Response createDeployment(InputStream inputStream, String virtId, String projectPassword, String contentType, SecurityContext securityContext, HttpServletRequest httpRequest) {
       // The uploaded project arrives as a raw InputStream with its content type and an optional
       // project password. The stream is handed to v3 unread, and this method neither consumes nor
       // closes it; updateDeployment does the same.
       return v3.createDeployment(inputStream, virtId, projectPassword, contentType, securityContext, httpRequest);
    }

    @AllowedUsers
    @RequiresAuthentication
    @Override
    public Response getDeployments(String virtId, Boolean flat, SecurityContext securityContext, HttpServletRequest httpRequest) {
       // flat is a boxed Boolean and may be null; it is passed through unchanged for v3 to
       // interpret.
       return v3.getDeployments(virtId, flat, securityContext, httpRequest);
    }

    @RequiresAuthentication
    @AllowedUsers
    @Override
    public Response getDeployment(String deploymentId, SecurityContext securityContext, HttpServletRequest httpRequest) {
       return  v3.getDeployment(deploymentId, securityContext, httpRequest);
    }

    @RequiresAuthentication
    @AllowedUsers
    @LicenseCheck(allowGracePeriod = true)
    @Override
    public Response updateDeployment(String deploymentId, InputStream inputStream, Boolean overridePort, String projectPassword, String contentType, SecurityContext securityContext, HttpServletRequest httpRequest) {
       return v3.updateDeployment(deploymentId, inputStream, overridePort, projectPassword, contentType, securityContext, httpRequest);
    }

    @RequiresAuthentication
    @AllowedUsers
    @Override
    public Response deleteDeployment(String deploymentId, SecurityContext securityContext, HttpServletRequest httpRequest) {
       return v3.deleteDeployment(deploymentId, securityContext, httpRequest);
    }

    @RequiresAuthentication
    @AllowedUsers
    @LicenseCheck(allowGracePeriod = true)
    @Override
    public Response getMessageExchange(String deploymentId, String timestamp, SecurityContext securityContext, HttpServletRequest httpRequest) {
       return v3.getMessageExchange(deploymentId, timestamp, securityContext, httpRequest);
    }

    /**
     * This LicenseCheck omits allowGracePeriod = true, which the create, update, read and log
     * endpoints set, so startVirt is the one method here whose license annotation takes the
     * annotation's default value.
     */
    @RequiresAuthentication
    @AllowedUsers
    @LicenseCheck
    @Override
    public Response startVirt(String deploymentId, SecurityContext securityContext, HttpServletRequest httpRequest) {
       return v3.startVirt(deploymentId, securityContext, httpRequest);
    }

    @RequiresAuthentication
    @AllowedUsers
    @Override
    public Response stopVirt(String deploymentId, SecurityContext securityContext, HttpServletRequest httpRequest) {
       return v3.stopVirt(deploymentId, securityContext, httpRequest);
    }

    @RequiresAuthentication
    @AllowedUsers
    @LicenseCheck(allowGracePeriod = true)
    @Override
    public Response getVirt(String deploymentId, SecurityContext securityContext, HttpServletRequest httpRequest) {
       return v3.getVirt(deploymentId, securityContext, httpRequest);
    }

    @RequiresAuthentication
    @AllowedUsers
    @LicenseCheck(allowGracePeriod = true)
    @Override
    public Response getTransactionLog(String deploymentId, SecurityContext securityContext, HttpServletRequest httpRequest) {
       // The v2 API has no counterpart for v3's second parameter, so null is passed for it, and v3
       // decides what null means there.
       return v3.getTransactionLog(deploymentId, null, securityContext, httpRequest);
    }

    @RequiresAuthentication
    @AllowedUsers
    @Override
    public Response updateDeploymentMetadata(String deploymentId, Metadata metadata, SecurityContext securityContext, HttpServletRequest httpRequest) {
       // v2 and v3 Metadata are distinct generated classes, so a new v3 object is built and only
       // autoStart and port are copied into it. A null metadata body throws a NullPointerException
       // here, before v3 is reached.
       com.welvitro.virtserver.gen.resource.model.v3.Metadata metadataV3 = new com.welvitro.virtserver.gen.resource.model.v3.Metadata();
       metadataV3.setAutoStart(metadata.isAutoStart());
       metadataV3.setPort(metadata.getPort());
       return v3.updateDeploymentMetadata(deploymentId, metadataV3, securityContext, httpRequest);
    }

    @RequiresAuthentication
    @AllowedUsers
    @Override
    public Response assignTag(String deploymentId, Tag tag, SecurityContext securityContext, HttpServletRequest httpRequest) {
        // The v3 Tag receives just the name from the v2 body before delegating.
        com.welvitro.virtserver.gen.resource.model.v3.Tag v3Tag = new com.welvitro.virtserver.gen.resource.model.v3.Tag();
        v3Tag.setName(tag.getName());
        return v3.assignTag(deploymentId, v3Tag, securityContext, httpRequest);
    }

    @RequiresAuthentication
    @AllowedUsers
    @Override
    public Response getAssignedTags(String deploymentId, SecurityContext securityContext, HttpServletRequest httpRequest) {
        return v3.getAssignedTags(deploymentId, securityContext, httpRequest);
    }

    @RequiresAuthentication
    @AllowedUsers
    @Override
    public Response unassignTag(String deploymentId, String tagName, SecurityContext securityContext, HttpServletRequest httpRequest) {
        // Tags are removed by a name taken from the request, while assignTag takes a Tag body;
        // both reach v3 with the same deploymentId.
        return v3.unassignTag(deploymentId, tagName, securityContext, httpRequest);
    }
}
