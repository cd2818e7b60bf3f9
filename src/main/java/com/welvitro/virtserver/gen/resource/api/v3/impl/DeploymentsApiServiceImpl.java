/*
 * Serves the deployment, tag-assignment, virt and log operations declared by
 * DeploymentsApiService, and each override answers on its own. The class holds no fields, so calls
 * share no state and need no order. A stopVirt before any startVirt gets the same reply as one
 * after it. None of the arguments, the SecurityContext or the HttpServletRequest is read, so null
 * values pass through unchecked. Response.ok() fixes the status at 200, entity attaches a newly
 * built message, and build yields the returned Response.
 */
package com.welvitro.virtserver.gen.resource.api.v3.impl;

import com.welvitro.virtserver.gen.resource.api.v3.ApiResponseMessage;
import com.welvitro.virtserver.gen.resource.api.v3.DeploymentsApiService;
import com.welvitro.virtserver.gen.resource.api.v3.NotFoundException;
import com.welvitro.virtserver.gen.resource.model.v3.Metadata;
import com.welvitro.virtserver.gen.resource.model.v3.Tag;

import java.io.InputStream;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.SecurityContext;

/**
 * Each override returns status 200 with a new ApiResponseMessage(4, "magic!"). No deployment or
 * tag state is looked up or changed.
 */
public class DeploymentsApiServiceImpl extends DeploymentsApiService {
    /**
     * Assigning the same tag twice gives the same 200 as the first time, since neither the name
     * nor the Tag is examined.
     */
    @Override
    public Response assignTag(String name, Tag tag, SecurityContext securityContext, HttpServletRequest httpServletRequest) throws NotFoundException {
        return Response.ok().entity(new ApiResponseMessage(4, "magic!")).build();
    }

    /**
     * The upload stream is never read here, so its bytes, the filename and the supplied id have no
     * effect on the reply.
     */
    @Override
    public Response createDeployment(InputStream is, String description, String filename, String id, SecurityContext securityContext, HttpServletRequest httpServletRequest) throws NotFoundException {
        return Response.ok().entity(new ApiResponseMessage(4, "magic!")).build();
    }

    /**
     * NotFoundException is declared but never thrown, so an unknown id still yields 200.
     */
    @Override
    public Response deleteDeployment(String id, SecurityContext securityContext, HttpServletRequest httpServletRequest) throws NotFoundException {
        return Response.ok().entity(new ApiResponseMessage(4, "magic!")).build();
    }

    /**
     * The body is the same ApiResponseMessage for any name, including a name with no tags.
     */
    @Override
    public Response getAssignedTags(String name, SecurityContext securityContext, HttpServletRequest httpServletRequest) throws NotFoundException {
        return Response.ok().entity(new ApiResponseMessage(4, "magic!")).build();
    }

    @Override
    public Response getDeployment(String id, SecurityContext securityContext, HttpServletRequest httpServletRequest) throws NotFoundException {
        return Response.ok().entity(new ApiResponseMessage(4, "magic!")).build();
    }

    /**
     * Neither select nor lastOnly filters anything, so getDeployments(null, true) and
     * getDeployments("x", false) reply identically.
     */
    @Override
    public Response getDeployments(String select, Boolean lastOnly, SecurityContext securityContext, HttpServletRequest httpServletRequest) throws NotFoundException {
        return Response.ok().entity(new ApiResponseMessage(4, "magic!")).build();
    }

    /**
     * The seqno string is not parsed, so a non-numeric value such as "abc" still yields 200.
     */
    @Override
    public Response getMessageExchange(String id, String seqno, SecurityContext securityContext, HttpServletRequest httpServletRequest) throws NotFoundException {
        return Response.ok().entity(new ApiResponseMessage(4, "magic!")).build();
    }

    /**
     * amount is not used as a limit: with amount 0, 10 or null the reply is the same message.
     */
    @Override
    public Response getTransactionLog(String id, Integer amount, SecurityContext securityContext, HttpServletRequest httpServletRequest) throws NotFoundException {
        return Response.ok().entity(new ApiResponseMessage(4, "magic!")).build();
    }

    @Override
    public Response getVirt(String id, SecurityContext securityContext, HttpServletRequest httpServletRequest) throws NotFoundException {
        return Response.ok().entity(new ApiResponseMessage(4, "magic!")).build();
    }

    /**
     * startVirt and stopVirt keep no running flag, so repeated or out-of-order calls all return
     * the same 200.
     */
    @Override
    public Response startVirt(String id, SecurityContext securityContext, HttpServletRequest httpServletRequest) throws NotFoundException {
        return Response.ok().entity(new ApiResponseMessage(4, "magic!")).build();
    }

    @Override
    public Response stopVirt(String id, SecurityContext securityContext, HttpServletRequest httpServletRequest) throws NotFoundException {
        return Response.ok().entity(new ApiResponseMessage(4, "magic!")).build();
    }

    @Override
    public Response unassignTag(String name, String tag, SecurityContext securityContext, HttpServletRequest httpServletRequest) throws NotFoundException {
        return Response.ok().entity(new ApiResponseMessage(4, "magic!")).build();
    }

    /**
     * The validate flag is not checked and the stream is not consumed, so validate true and false
     * produce the same reply.
     */
    @Override
    public Response updateDeployment(String id, InputStream is, Boolean validate, String description, String filename, SecurityContext securityContext, HttpServletRequest httpServletRequest) throws NotFoundException {
        return Response.ok().entity(new ApiResponseMessage(4, "magic!")).build();
    }

    /**
     * The Metadata body is not read, and a null metadata is answered with 200.
     */
    @Override
    public Response updateDeploymentMetadata(String id, Metadata metadata, SecurityContext securityContext, HttpServletRequest httpServletRequest) throws NotFoundException {
        return Response.ok().entity(new ApiResponseMessage(4, "magic!")).build();
    }
}
