/*
 * Each of the fourteen overrides here has the same body: it builds a response with status 200
 * whose entity is a new ApiResponseMessage created from code 4 and the text "magic!". The result
 * does not depend on the arguments, so it is the same for any deployment ID, tag, metadata or
 * upload stream, and NotFoundException is never thrown. The class has no fields, so the one
 * instance kept by DeploymentsApiServiceFactory carries nothing from one request to the next.
 */
package com.welvitro.virtserver.gen.resource.api.v1.impl;

import com.welvitro.virtserver.gen.resource.api.v1.ApiResponseMessage;
import com.welvitro.virtserver.gen.resource.api.v1.DeploymentsApiService;
import com.welvitro.virtserver.gen.resource.api.v1.NotFoundException;
import com.welvitro.virtserver.gen.resource.model.v1.Metadata;
import com.welvitro.virtserver.gen.resource.model.v1.Tag;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.SecurityContext;

import java.io.InputStream;

public class DeploymentsApiServiceImpl extends DeploymentsApiService {
    @Override
    public Response assignTag(String deploymentID, Tag deploymentTag, SecurityContext securityContext, HttpServletRequest httpServletRequest) throws NotFoundException {
        // Response.ok() fixes the status at 200, and entity attaches a fresh message object per
        // call. Turning that object into a body format is left to the runtime's entity providers.
        return Response.ok().entity(new ApiResponseMessage(4, "magic!")).build();
    }

    @Override
    public Response createDeployment(InputStream entityInputStream, String virtID, String projectPassword, String contentType, SecurityContext securityContext, HttpServletRequest httpServletRequest) throws NotFoundException {
        // The reply is built without touching entityInputStream, so the upload body is not
        // consumed before the response is returned.
        return Response.ok().entity(new ApiResponseMessage(4, "magic!")).build();
    }

    @Override
    public Response deleteDeployment(String deploymentID, SecurityContext securityContext, HttpServletRequest httpServletRequest) throws NotFoundException {
        // A delete reports 200 for any deploymentID, including an empty or null one, because the
        // ID is not examined.
        return Response.ok().entity(new ApiResponseMessage(4, "magic!")).build();
    }

    @Override
    public Response getAssignedTags(String deploymentID, SecurityContext securityContext, HttpServletRequest httpServletRequest) throws NotFoundException {
        return Response.ok().entity(new ApiResponseMessage(4, "magic!")).build();
    }

    @Override
    public Response getDeployment(String deploymentID, SecurityContext securityContext, HttpServletRequest httpServletRequest) throws NotFoundException {
        return Response.ok().entity(new ApiResponseMessage(4, "magic!")).build();
    }

    @Override
    public Response getDeployments(SecurityContext securityContext, HttpServletRequest httpServletRequest) throws NotFoundException {
        return Response.ok().entity(new ApiResponseMessage(4, "magic!")).build();
    }

    @Override
    public Response getMessageExchange(String deploymentID, String timestamp, SecurityContext securityContext, HttpServletRequest httpServletRequest) throws NotFoundException {
        // timestamp stays a String and is not parsed, so any format a client sends gets the same
        // 200 response.
        return Response.ok().entity(new ApiResponseMessage(4, "magic!")).build();
    }

    @Override
    public Response getTransactionLog(String deploymentID, SecurityContext securityContext, HttpServletRequest httpServletRequest) throws NotFoundException {
        return Response.ok().entity(new ApiResponseMessage(4, "magic!")).build();
    }

    @Override
    public Response getVirt(String deploymentID, SecurityContext securityContext, HttpServletRequest httpServletRequest) throws NotFoundException {
        return Response.ok().entity(new ApiResponseMessage(4, "magic!")).build();
    }

    @Override
    public Response startVirt(String deploymentID, SecurityContext securityContext, HttpServletRequest httpServletRequest) throws NotFoundException {
        return Response.ok().entity(new ApiResponseMessage(4, "magic!")).build();
    }

    @Override
    public Response stopVirt(String deploymentID, SecurityContext securityContext, HttpServletRequest httpServletRequest) throws NotFoundException {
        // stopVirt answers exactly like startVirt, so a client cannot tell from the response which
        // one ran.
        return Response.ok().entity(new ApiResponseMessage(4, "magic!")).build();
    }

    @Override
    public Response unassignTag(String deploymentID, String tagName, SecurityContext securityContext, HttpServletRequest httpServletRequest) throws NotFoundException {
        return Response.ok().entity(new ApiResponseMessage(4, "magic!")).build();
    }

    @Override
    public Response updateDeployment(String deploymentID, InputStream entityInputStream, Boolean overridePort, String projectPassword, String contentType, SecurityContext securityContext, HttpServletRequest httpServletRequest) throws NotFoundException {
        // overridePort is a Boolean wrapper and may be null; the fixed response is returned
        // whatever its value.
        return Response.ok().entity(new ApiResponseMessage(4, "magic!")).build();
    }

    @Override
    public Response updateDeploymentMetadata(String deploymentID, Metadata metadata, SecurityContext securityContext, HttpServletRequest httpServletRequest) throws NotFoundException {
        // The Metadata body arrives as a model object, and the same 200 message comes back
        // whatever its content.
        return Response.ok().entity(new ApiResponseMessage(4, "magic!")).build();
    }

}
