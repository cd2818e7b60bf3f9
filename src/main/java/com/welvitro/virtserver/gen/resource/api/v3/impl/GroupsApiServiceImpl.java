/*
 * Answers each of the seven group operations through the private notImplemented helper, so all of
 * them share one status and body. Changing that helper changes the reply of every endpoint at
 * once. No argument is read, so a null id or body gets the same reply, and the NotFoundException
 * declared in each signature is never thrown here.
 */
package com.welvitro.virtserver.gen.resource.api.v3.impl;

import com.welvitro.virtserver.gen.resource.api.v3.ApiResponseMessage;
import com.welvitro.virtserver.gen.resource.api.v3.GroupsApiService;
import com.welvitro.virtserver.gen.resource.api.v3.NotFoundException;
import com.welvitro.virtserver.gen.resource.model.v3.DeploymentReference;
import com.welvitro.virtserver.gen.resource.model.v3.GroupInfo;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.SecurityContext;

/**
 * Default delegate of GroupsApi. The groups resource overrides every endpoint, so a call that
 * reaches this class has no implementation behind it and is answered 501 Not Implemented.
 */
public class GroupsApiServiceImpl extends GroupsApiService {
    @Override
    public Response addDeploymentToGroup(Integer groupId, DeploymentReference deployment, SecurityContext securityContext, HttpServletRequest httpServletRequest) throws NotFoundException {
        return notImplemented();
    }

    @Override
    public Response addGroup(GroupInfo groupInfo, SecurityContext securityContext, HttpServletRequest httpServletRequest) throws NotFoundException {
        return notImplemented();
    }

    @Override
    public Response deleteGroup(Integer groupId, SecurityContext securityContext, HttpServletRequest httpServletRequest) throws NotFoundException {
        return notImplemented();
    }

    @Override
    public Response getGroup(Integer groupId, SecurityContext securityContext, HttpServletRequest httpServletRequest) throws NotFoundException {
        return notImplemented();
    }

    @Override
    public Response getGroups(SecurityContext securityContext, HttpServletRequest httpServletRequest) throws NotFoundException {
        return notImplemented();
    }

    /**
     * Both ids are boxed Integers and may be null; the reply is the same either way, since neither
     * id is looked up.
     */
    @Override
    public Response removeDeploymentFromGroup(Integer groupId, Integer deploymentId, SecurityContext securityContext, HttpServletRequest httpServletRequest) throws NotFoundException {
        return notImplemented();
    }

    @Override
    public Response updateGroup(Integer groupId, GroupInfo groupInfo, SecurityContext securityContext, HttpServletRequest httpServletRequest) throws NotFoundException {
        return notImplemented();
    }

    /**
     * Builds a new Response on every call, with status 501 and an ApiResponseMessage tagged with
     * the ERROR code. The client therefore gets an error body rather than an empty reply.
     */
    private static Response notImplemented() {
        return Response.status(Response.Status.NOT_IMPLEMENTED)
                .entity(new ApiResponseMessage(ApiResponseMessage.ERROR, "Not implemented"))
                .build();
    }
}
