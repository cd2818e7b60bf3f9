/*
 * Implements every DeploymentsApiService operation the same way: each method builds an HTTP 200
 * Response whose entity is ApiResponseMessage(4, "magic!") and returns it without touching its
 * parameters. The class holds no fields, so one shared instance can serve concurrent requests and
 * no call depends on an earlier one. Deployment IDs, tags, metadata and uploaded streams are
 * accepted as given, including null, and none is looked up or checked.
 */
package com.welvitro.virtserver.gen.resource.api.v2.impl;

import com.welvitro.virtserver.gen.resource.api.v2.ApiResponseMessage;
import com.welvitro.virtserver.gen.resource.api.v2.DeploymentsApiService;
import com.welvitro.virtserver.gen.resource.api.v2.NotFoundException;
import com.welvitro.virtserver.gen.resource.model.v2.Metadata;
import com.welvitro.virtserver.gen.resource.model.v2.Tag;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.SecurityContext;

import java.io.InputStream;

public class DeploymentsApiServiceImpl extends DeploymentsApiService {
    /**
     * The Tag body is not applied to any deployment; the reply is the same fixed message.
     */
    @Override
    public Response assignTag(String deploymentID, Tag deploymentTag, SecurityContext securityContext, HttpServletRequest httpServletRequest) throws NotFoundException {
        return Response.ok().entity(new ApiResponseMessage(4, "magic!")).build();
    }

    /**
     * The upload stream is left unread, and virtID, projectPassword and contentType are not
     * checked, so an empty or malformed body still gets 200.
     */
    @Override
    public Response createDeployment(InputStream entityInputStream, String virtID, String projectPassword, String contentType, SecurityContext securityContext, HttpServletRequest httpServletRequest) throws NotFoundException {
        return Response.ok().entity(new ApiResponseMessage(4, "magic!")).build();
    }

    /**
     * An unknown deploymentID still yields 200, since nothing is looked up.
     */
    @Override
    public Response deleteDeployment(String deploymentID, SecurityContext securityContext, HttpServletRequest httpServletRequest) throws NotFoundException {
        return Response.ok().entity(new ApiResponseMessage(4, "magic!")).build();
    }

    @Override
    public Response getAssignedTags(String deploymentID, SecurityContext securityContext, HttpServletRequest httpServletRequest) throws NotFoundException {
        return Response.ok().entity(new ApiResponseMessage(4, "magic!")).build();
    }

    /**
     * The entity is the same fixed message for every ID.
     */
    @Override
    public Response getDeployment(String deploymentID, SecurityContext securityContext, HttpServletRequest httpServletRequest) throws NotFoundException {
        return Response.ok().entity(new ApiResponseMessage(4, "magic!")).build();
    }

    /**
     * Neither flatStructure nor virtID changes the reply; null for either gives the same result.
     */
    @Override
    public Response getDeployments(String virtID, Boolean flatStructure, SecurityContext securityContext, HttpServletRequest httpServletRequest) throws NotFoundException {
        return Response.ok().entity(new ApiResponseMessage(4, "magic!")).build();
    }

    /**
     * timestamp is taken as a plain string and not parsed, so any format passes.
     */
    @Override
    public Response getMessageExchange(String deploymentID, String timestamp, SecurityContext securityContext, HttpServletRequest httpServletRequest) throws NotFoundException {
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

    /**
     * Start and stop both answer 200 with the same entity, so repeated or out-of-order calls
     * behave alike.
     */
    @Override
    public Response startVirt(String deploymentID, SecurityContext securityContext, HttpServletRequest httpServletRequest) throws NotFoundException {
        return Response.ok().entity(new ApiResponseMessage(4, "magic!")).build();
    }

    @Override
    public Response stopVirt(String deploymentID, SecurityContext securityContext, HttpServletRequest httpServletRequest) throws NotFoundException {
        return Response.ok().entity(new ApiResponseMessage(4, "magic!")).build();
    }

    @Override
    public Response unassignTag(String deploymentID, String tagName, SecurityContext securityContext, HttpServletRequest httpServletRequest) throws NotFoundException {
        return Response.ok().entity(new ApiResponseMessage(4, "magic!")).build();
    }

    /**
     * overridePort may be null; the stream, password and content type are not read.
     */
    @Override
    public Response updateDeployment(String deploymentID, InputStream entityInputStream, Boolean overridePort, String projectPassword, String contentType, SecurityContext securityContext, HttpServletRequest httpServletRequest) throws NotFoundException {
        return Response.ok().entity(new ApiResponseMessage(4, "magic!")).build();
    }

    /**
     * The Metadata body is not inspected, so any fields it carries have no effect.
     */
    @Override
    public Response updateDeploymentMetadata(String deploymentID, Metadata metadata, SecurityContext securityContext, HttpServletRequest httpServletRequest) throws NotFoundException {
        return Response.ok().entity(new ApiResponseMessage(4, "magic!")).build();
    }
}
