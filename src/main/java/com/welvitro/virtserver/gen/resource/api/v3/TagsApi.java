/*
 * Exposes tag management over HTTP under /tags: creating, listing, updating and deleting tags.
 * Each handler receives the request data bound by JAX-RS, forwards it with the caller's
 * SecurityContext to one shared TagsApiService, and returns that service's Response unchanged.
 */
package com.welvitro.virtserver.gen.resource.api.v3;

import com.welvitro.virtserver.gen.resource.api.v3.factories.TagsApiServiceFactory;
import com.welvitro.virtserver.gen.resource.model.v3.Tag;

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
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.SecurityContext;

@Path("/tags")
@Api(description = "the tags API")
public class TagsApi  {

   /**
    * The factory is consulted once per TagsApi instance, and all four handlers share the service
    * it returns. Status codes and bodies come from that service, not from this class.
    */
   private final TagsApiService delegate = TagsApiServiceFactory.getTagsApi();

    @POST
    @Consumes({ "application/json" })
    @ApiOperation(value = "", notes = "Creates a Tag", response = void.class, authorizations = {
        @Authorization(value = "basicAuth")
    }, tags={  })
    @ApiResponses(value = { 
        @ApiResponse(code = 201, message = "Successful operation", response = void.class) })
    public Response createTag(@ApiParam(value = "Name of the new tag" ,required=true) Tag tag
,@Context SecurityContext securityContext
,@Context HttpServletRequest request)
    throws NotFoundException {
        // The Tag has already been deserialized from the JSON request body. The 201 status
        // declared above is only documentation; the delegate must set it in the Response it
        // builds.
        return delegate.createTag(tag,securityContext);
    }
    @DELETE
    @Path("/{tagName}")
    @ApiOperation(value = "", notes = "Deletes a tag from a VirtServer", response = void.class, authorizations = {
        @Authorization(value = "basicAuth")
    }, tags={  })
    @ApiResponses(value = { 
        @ApiResponse(code = 200, message = "Successful operation", response = void.class) })
    public Response deleteTag(@ApiParam(value = "",required=true)@PathParam("tagName") String tagName
,@Context SecurityContext securityContext
,@Context HttpServletRequest request)
    throws NotFoundException {
        // The tag name is the last path segment, so DELETE /tags/prod passes "prod".
        return delegate.deleteTag(tagName,securityContext);
    }
    @GET
    
    @ApiOperation(value = "", notes = "Gets all existing tags from VirtServer", response = void.class, authorizations = {
        @Authorization(value = "basicAuth")
    }, tags={  })
    @ApiResponses(value = { 
        @ApiResponse(code = 200, message = "Successful operation", response = void.class) })
    public Response getServerTags(@ApiParam(value = "To include tag usage count in the response"
)@QueryParam("showUsage") Boolean showUsage
,@Context SecurityContext securityContext
,@Context HttpServletRequest request)
    throws NotFoundException {
        // There is no @DefaultValue, so showUsage is null when the query parameter is absent. The
        // delegate therefore has to handle null as well as true and false.
        return delegate.getServerTags(showUsage,securityContext);
    }
    @PUT
    @Path("/{tagName}")
    @Consumes({ "application/json" })
    @ApiOperation(value = "", notes = "Updates a tag", response = void.class, authorizations = {
        @Authorization(value = "basicAuth")
    }, tags={  })
    @ApiResponses(value = { 
        @ApiResponse(code = 200, message = "Successful operation", response = void.class) })
    public Response updateTag(@ApiParam(value = "",required=true)@PathParam("tagName") String tagName
,@ApiParam(value = "Request body." ,required=true) Tag tag
,@Context SecurityContext securityContext
,@Context HttpServletRequest request)
    throws NotFoundException {
        // The path name selects the existing tag, while the body carries its new content. They are
        // passed in that order.
        return delegate.updateTag(tagName,tag,securityContext);
    }
}
