/*
 * Serves the v1.1 deployment endpoints by handing each call to the injected DeploymentResourceV3
 * and returning its Response unchanged. Every method carries @RequiresAuthentication and
 * @AllowedUsers, and several also carry @LicenseCheck, so the checks tied to those annotations are
 * declared on these v1.1 entry points. Where the v1 and v3 request models differ, a method first
 * builds the v3 model and copies over the fields that the v1 model carries.
 */
package com.welvitro.virtserver.resources.v1;

import com.google.inject.Inject;
import com.welvitro.readyapi.license.server.LicenseCheck;
import com.welvitro.virtserver.gen.resource.api.v1.DeploymentsApi;
import com.welvitro.virtserver.gen.resource.api.v1.NotFoundException;
import com.welvitro.virtserver.gen.resource.model.v1.Metadata;
import com.welvitro.virtserver.gen.resource.model.v1.Tag;
import com.welvitro.virtserver.resources.v3.DeploymentResourceV3;
import com.welvitro.virtserver.security.authentication.RequiresAuthentication;
import com.welvitro.virtserver.security.roles.AllowedUsers;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.SecurityContext;

import java.io.InputStream;

@Path("/api/v1.1/deployments")
public class DeploymentResource extends DeploymentsApi {


    /**
     * Single delegate for all operations; this class keeps no other state.
     */
    private final DeploymentResourceV3 v3;

    @Inject
    public DeploymentResource(DeploymentResourceV3 v3){
        this.v3 = v3;
    }

    /**
     * Tag assignment needs a conversion because the v1 and v3 Tag classes are distinct generated
     * types that share a simple name.
     */
    @Override
    @RequiresAuthentication
    @AllowedUsers
    public Response assignTag(String deploymentID, Tag deploymentTag, SecurityContext securityContext, HttpServletRequest request) throws NotFoundException {

        // Only the tag name is copied into the new v3 Tag; any other v3 Tag fields keep whatever
        // the new object holds.
        com.welvitro.virtserver.gen.resource.model.v3.Tag v3Tag = new com.welvitro.virtserver.gen.resource.model.v3.Tag();
        v3Tag.setName(deploymentTag.getName());

        return v3.assignTag(deploymentID, v3Tag, securityContext, request);
    }

    /**
     * Deployment creation and several read endpoints pass allowGracePeriod = true, while
     * operations such as delete, stop and the tag calls have no license annotation.
     */
    @Override
    @RequiresAuthentication
    @AllowedUsers
    @LicenseCheck(allowGracePeriod = true)
    public Response createDeployment(InputStream inputStream, String virtID, String projectPassword, String contentType, SecurityContext securityContext, HttpServletRequest request) throws NotFoundException {
        return v3.createDeployment(inputStream, virtID, projectPassword, contentType, securityContext, request);
    }

    @Override
    @RequiresAuthentication
    @AllowedUsers
    public Response deleteDeployment(String deploymentID, SecurityContext securityContext, HttpServletRequest request) throws NotFoundException {
        return v3.deleteDeployment(deploymentID, securityContext, request);
    }

    @Override
    @RequiresAuthentication
    @AllowedUsers
    public Response getAssignedTags(String deploymentID, SecurityContext securityContext, HttpServletRequest request) throws NotFoundException {
        return v3.getAssignedTags(deploymentID, securityContext, request);
    }

    @Override
    @RequiresAuthentication
    @AllowedUsers
    public Response getDeployment(String deploymentID, SecurityContext securityContext, HttpServletRequest request) throws NotFoundException {
        return v3.getDeployment(deploymentID, securityContext, request);
    }

    @Override
    @RequiresAuthentication
    @AllowedUsers
    public Response getDeployments(SecurityContext securityContext, HttpServletRequest request) throws NotFoundException {
        // The v1.1 listing takes no extra parameters, so it passes null and false for the two v3
        // arguments that precede the security context.
        return v3.getDeployments(null, false,securityContext, request);
    }

    @Override
    @RequiresAuthentication
    @AllowedUsers
    @LicenseCheck(allowGracePeriod = true)
    public Response getMessageExchange(String deploymentID, String timestamp, SecurityContext securityContext, HttpServletRequest request) throws NotFoundException {
        return v3.getMessageExchange(deploymentID, timestamp, securityContext, request);
    }

    @Override
    @RequiresAuthentication
    @AllowedUsers
    @LicenseCheck(allowGracePeriod = true)
    public Response getTransactionLog(String deploymentID, SecurityContext securityContext, HttpServletRequest request) throws NotFoundException {
        // The v3 call takes one more argument between the id and the security context, and v1.1
        // always leaves it null.
        return v3.getTransactionLog(deploymentID, null, securityContext, request);
    }

    @Override
    @RequiresAuthentication
    @AllowedUsers
    @LicenseCheck(allowGracePeriod = true)
    public Response getVirt(String deploymentID, SecurityContext securityContext, HttpServletRequest request) throws NotFoundException {
        return v3.getVirt(deploymentID, securityContext, request);
    }

    /**
     * Unlike the other licensed operations here, starting a virt is annotated without
     * allowGracePeriod.
     */
    @Override
    @RequiresAuthentication
    @AllowedUsers
    @LicenseCheck
    public Response startVirt(String deploymentID, SecurityContext securityContext, HttpServletRequest request) throws NotFoundException {
        return v3.startVirt(deploymentID, securityContext, request);
    }

    @Override
    @RequiresAuthentication
    @AllowedUsers
    public Response stopVirt(String deploymentID, SecurityContext securityContext, HttpServletRequest request) throws NotFoundException {
        return v3.stopVirt(deploymentID, securityContext, request);
    }

    @Override
    @RequiresAuthentication
    @AllowedUsers
    public Response unassignTag(String deploymentID, String tagName, SecurityContext securityContext, HttpServletRequest request) throws NotFoundException {
        return v3.unassignTag(deploymentID, tagName, securityContext, request);
    }

    @Override
    @RequiresAuthentication
    @AllowedUsers
    @LicenseCheck(allowGracePeriod = true)
    public Response updateDeployment(String deploymentID, InputStream inputStream, Boolean overridePort, String projectPassword, String contentType, SecurityContext securityContext, HttpServletRequest request) throws NotFoundException {
        // overridePort is a Boolean passed on as is, so a null value reaches v3 unchanged.
        return v3.updateDeployment(deploymentID, inputStream, overridePort, projectPassword, contentType, securityContext, request);
    }

    @Override
    @RequiresAuthentication
    @AllowedUsers
    public Response updateDeploymentMetadata(String deploymentID, Metadata metadata, SecurityContext securityContext, HttpServletRequest request) throws NotFoundException {

        // Only autoStart and port are carried into the v3 Metadata; any other v3 fields keep
        // whatever the new object holds.
        com.welvitro.virtserver.gen.resource.model.v3.Metadata metadataV3 = new com.welvitro.virtserver.gen.resource.model.v3.Metadata();
        metadataV3.setAutoStart(metadata.isAutoStart());
        metadataV3.setPort(metadata.getPort());

        return v3.updateDeploymentMetadata(deploymentID, metadataV3, securityContext, request);
    }


}
