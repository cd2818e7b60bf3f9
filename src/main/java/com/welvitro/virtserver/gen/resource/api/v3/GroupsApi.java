/*
 * Maps the /groups routes onto a GroupsApiService: listing, reading, creating, updating and
 * deleting groups, and adding or removing a deployment as a member. Each method only forwards its
 * path values, its request body and the injected SecurityContext and HttpServletRequest to the
 * delegate, then returns the Response it builds. Permission checks, lookups and status codes
 * therefore live entirely in the service. The Swagger annotations document those codes, such as
 * 403 when the user is not in the group, but do not enforce them. Every operation declares basic
 * authentication.
 */
package com.welvitro.virtserver.gen.resource.api.v3;

import com.welvitro.virtserver.gen.resource.model.v3.DeploymentReference;
import com.welvitro.virtserver.gen.resource.model.v3.GroupInfo;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;
import io.swagger.annotations.Authorization;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.DELETE;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.PUT;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.SecurityContext;

@Path("/groups")
@Api(description = "the groups API")
public class GroupsApi {
    /**
     * Filled from the factory when the resource is constructed; every method of this instance
     * calls through it.
     */
    private final GroupsApiService delegate = com.welvitro.virtserver.gen.resource.api.v3.factories.GroupsApiServiceFactory.getGroupsApi();

    @PUT
    @Path("/{groupId}/deployments")
    
    
    @ApiOperation(value = "", notes = "Add a deployment to a group. If the deployment is already member of another group, it is reassigned.", response = Void.class, authorizations = {
        @Authorization(value = "basicAuth")
    }, tags={  })
    @ApiResponses(value = { 
        @ApiResponse(code = 200, message = "Deployment added to group", response = Void.class),
        
        @ApiResponse(code = 403, message = "Deployment not added to group as the user is not a member of that group, deployment is already in a group that user has no access to or user login not found", response = Void.class),
        
        @ApiResponse(code = 404, message = "Deployment not added to group as the group or deployment does not exist", response = Void.class) })
    public Response addDeploymentToGroup(@ApiParam(value = "" ,required=true ) @PathParam("groupId") Integer groupId,
    @ApiParam(value = "Deployment to add" ,required=true ) DeploymentReference deployment,
    @Context SecurityContext securityContext,
    @Context HttpServletRequest request)
    throws NotFoundException {
        return delegate.addDeploymentToGroup(groupId,deployment,securityContext,request);
    }

    @POST
    @Consumes({ "application/json" })
    
    @ApiOperation(value = "", notes = "Adds a new group", response = GroupInfo.class, authorizations = {
        @Authorization(value = "basicAuth")
    }, tags={  })
    @ApiResponses(value = { 
        @ApiResponse(code = 200, message = "Group added and returned", response = GroupInfo.class),
        
        @ApiResponse(code = 400, message = "Group with specfied name already exists", response = Void.class),
        
        @ApiResponse(code = 403, message = "Group not updated as the the operation is not permitted", response = Void.class),
        
        @ApiResponse(code = 404, message = "Group, deployment or user not found", response = Void.class) })
    public Response addGroup(@ApiParam(value = "Group entry to add" ,required=true ) GroupInfo groupInfo,
    @Context SecurityContext securityContext,
    @Context HttpServletRequest request)
    throws NotFoundException {
        return delegate.addGroup(groupInfo,securityContext,request);
    }

    /**
     * Handles DELETE /groups/{groupId}, with the same Integer conversion of the path segment as
     * the other group routes.
     */
    @DELETE
    @Path("/{groupId}")
    
    
    @ApiOperation(value = "", notes = "Delete a group", response = Void.class, authorizations = {
        @Authorization(value = "basicAuth")
    }, tags={  })
    @ApiResponses(value = { 
        @ApiResponse(code = 200, message = "Group was deleted", response = Void.class),
        
        @ApiResponse(code = 403, message = "Group not deleted as the the operation is not permitted", response = Void.class),
        
        @ApiResponse(code = 404, message = "Group not found", response = Void.class) })
    public Response deleteGroup(@ApiParam(value = "" ,required=true ) @PathParam("groupId") Integer groupId,
    @Context SecurityContext securityContext,
    @Context HttpServletRequest request)
    throws NotFoundException {
        return delegate.deleteGroup(groupId,securityContext,request);
    }

    /**
     * GET /groups/{groupId} and GET /groups are told apart by the extra path segment. Only the 200
     * case is documented, so the answer for an unknown id is whatever the delegate returns.
     */
    @GET
    @Path("/{groupId}")
    
    
    @ApiOperation(value = "", notes = "Get a group", response = GroupInfo.class, authorizations = {
        @Authorization(value = "basicAuth")
    }, tags={  })
    @ApiResponses(value = { 
        @ApiResponse(code = 200, message = "Specified group returned", response = GroupInfo.class) })
    public Response getGroup(@ApiParam(value = "" ,required=true ) @PathParam("groupId") Integer groupId,
    @Context SecurityContext securityContext,
    @Context HttpServletRequest request)
    throws NotFoundException {
        return delegate.getGroup(groupId,securityContext,request);
    }

    /**
     * Handles GET on the class path. The annotations describe a list of GroupInfo, but the
     * delegate builds the actual body.
     */
    @GET
    
    
    @ApiOperation(value = "", notes = "Get all groups", response = GroupInfo.class, responseContainer = "List", authorizations = {
        @Authorization(value = "basicAuth")
    }, tags={  })
    @ApiResponses(value = { 
        @ApiResponse(code = 200, message = "All groups returned", response = GroupInfo.class, responseContainer = "List") })
    public Response getGroups(@Context SecurityContext securityContext,
    @Context HttpServletRequest request)
    throws NotFoundException {
        return delegate.getGroups(securityContext,request);
    }

    /**
     * Both ids arrive as Integer path parameters. A deployment that belongs to a different group
     * is documented as 400 rather than 404, and the delegate draws that distinction.
     */
    @DELETE
    @Path("/{groupId}/deployments/{deploymentId}")
    
    
    @ApiOperation(value = "", notes = "Remove a deployment from a group", response = Void.class, authorizations = {
        @Authorization(value = "basicAuth")
    }, tags={  })
    @ApiResponses(value = { 
        @ApiResponse(code = 200, message = "Deployment removed from group", response = Void.class),
        
        @ApiResponse(code = 400, message = "Deployment is not member of that group", response = Void.class),
        
        @ApiResponse(code = 403, message = "Deployment not removed from group as the user is not a member of that group or user login not found", response = Void.class),
        
        @ApiResponse(code = 404, message = "Deployment not removed from group as the group or deployment does not exist", response = Void.class) })
    public Response removeDeploymentFromGroup(@ApiParam(value = "" ,required=true ) @PathParam("groupId") Integer groupId,
    @ApiParam(value = "" ,required=true ) @PathParam("deploymentId") Integer deploymentId,
    @Context SecurityContext securityContext,
    @Context HttpServletRequest request)
    throws NotFoundException {
        return delegate.removeDeploymentFromGroup(groupId,deploymentId,securityContext,request);
    }

    /**
     * PUT /groups/{groupId} shares its path with GET and DELETE and is selected by HTTP method.
     * Per the parameter note, fields sent as null keep their current values, so a client cannot
     * clear a field by sending null. The merge happens in the delegate.
     */
    @PUT
    @Path("/{groupId}")
    
    
    @ApiOperation(value = "", notes = "Update a group", response = GroupInfo.class, authorizations = {
        @Authorization(value = "basicAuth")
    }, tags={  })
    @ApiResponses(value = { 
        @ApiResponse(code = 200, message = "Group was updated and returned", response = GroupInfo.class),
        
        @ApiResponse(code = 400, message = "Group with specfied name already exists", response = Void.class),
        
        @ApiResponse(code = 403, message = "Group not updated as the the operation is not permitted", response = Void.class),
        
        @ApiResponse(code = 404, message = "Group, deployment or user not found", response = Void.class) })
    public Response updateGroup(@ApiParam(value = "" ,required=true ) @PathParam("groupId") Integer groupId,
    @ApiParam(value = "Group update, the new state that the group should have. Will replace the current state. Any field with null specified will be kept as is and is not changed." ,required=true ) GroupInfo groupInfo,
    @Context SecurityContext securityContext,
    @Context HttpServletRequest request)
    throws NotFoundException {
        return delegate.updateGroup(groupId,groupInfo,securityContext,request);
    }
}
