/*
 * Abstract backend for the group routes, one method per route, taking the same path values and
 * body plus the SecurityContext and HttpServletRequest. Since the resource returns its Response as
 * is, the implementation owns lookups, permission checks and the choice of status code.
 */
package com.welvitro.virtserver.gen.resource.api.v3;

import com.welvitro.virtserver.gen.resource.model.v3.DeploymentReference;
import com.welvitro.virtserver.gen.resource.model.v3.GroupInfo;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.SecurityContext;

public abstract class GroupsApiService {
    /**
     * Per the route notes, also covers a deployment that already belongs to another group, which
     * is reassigned.
     */
    public abstract Response addDeploymentToGroup(Integer groupId, DeploymentReference deployment, SecurityContext securityContext, HttpServletRequest httpServletRequest) throws NotFoundException;
    public abstract Response addGroup(GroupInfo groupInfo, SecurityContext securityContext, HttpServletRequest httpServletRequest) throws NotFoundException;
    public abstract Response deleteGroup(Integer groupId, SecurityContext securityContext, HttpServletRequest httpServletRequest) throws NotFoundException;
    public abstract Response getGroup(Integer groupId, SecurityContext securityContext, HttpServletRequest httpServletRequest) throws NotFoundException;
    public abstract Response getGroups(SecurityContext securityContext, HttpServletRequest httpServletRequest) throws NotFoundException;
    public abstract Response removeDeploymentFromGroup(Integer groupId, Integer deploymentId, SecurityContext securityContext, HttpServletRequest httpServletRequest) throws NotFoundException;
    /**
     * Per the route notes, null fields in groupInfo mean "keep as is" rather than "clear".
     */
    public abstract Response updateGroup(Integer groupId, GroupInfo groupInfo, SecurityContext securityContext, HttpServletRequest httpServletRequest) throws NotFoundException;
}
