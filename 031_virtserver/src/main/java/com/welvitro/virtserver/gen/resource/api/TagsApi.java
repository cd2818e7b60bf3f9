/*
 * Exposes the /tags HTTP endpoints through JAX-RS: POST creates a tag, GET lists tags, and PUT and
 * DELETE on /{tagName} update or remove one tag. Each method passes its tag name, body or query
 * flag, plus the SecurityContext, to a TagsApiService from TagsApiServiceFactory and returns that
 * service's Response unchanged. The HttpServletRequest is accepted but not forwarded. The Swagger
 * annotations only document the operations and their basicAuth scheme. TagsResource extends this
 * class and overrides all four methods, so for that resource its own logic runs instead of the
 * delegate.
 */
package com.welvitro.virtserver.gen.resource.api;

import com.welvitro.virtserver.gen.resource.api.factories.TagsApiServiceFactory;
import com.welvitro.virtserver.gen.resource.model.Tag;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;
import io.swagger.annotations.Authorization;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;

@Path("/tags")
@Api(description = "the tags API")
public class TagsApi  {
   /**
    * Fetched once per instance from the factory, which hands out one static service object, so
    * every TagsApi instance shares the same delegate.
    */
   private final TagsApiService delegate = TagsApiServiceFactory.getTagsApi();

    @POST
    @Consumes({ "application/json" })
    @ApiOperation(value = "", notes = "Creates a Tag", response = void.class, authorizations = {
        @Authorization(value = "basicAuth")
    }, tags={})
    @ApiResponses(value = { 
        @ApiResponse(code = 201, message = "Successful operation", response = void.class) })
    public Response createTag(@ApiParam(value = "Name of the new tag" ,required=true) Tag tag
,@Context SecurityContext securityContext,@Context HttpServletRequest servletRequest)
    throws NotFoundException {
        // The JSON body is bound to Tag by the JAX-RS provider. The declared 201 is only
        // documentation; the actual status comes from the delegate.
        return delegate.createTag(tag,securityContext);
    }
    @DELETE
    @Path("/{tagName}")
    
    @ApiOperation(value = "", notes = "Deletes a tag from a Virt Server", response = void.class, authorizations = {
        @Authorization(value = "basicAuth")
    }, tags={})
    @ApiResponses(value = { 
        @ApiResponse(code = 200, message = "Successful operation", response = void.class) })
    public Response deleteTag(@ApiParam(value = "" ,required=true) @PathParam("tagName") String tagName
,@Context SecurityContext securityContext,@Context HttpServletRequest servletRequest)
    throws NotFoundException {
        return delegate.deleteTag(tagName,securityContext);
    }
    @GET
    @ApiOperation(value = "", notes = "Gets all existing tags from Virt Server", response = void.class, authorizations = {
        @Authorization(value = "basicAuth")
    }, tags={})
    @ApiResponses(value = { 
        @ApiResponse(code = 200, message = "Successful operation", response = void.class) })
    public Response getServerTags(@ApiParam(value = "To include tag usage count in the response" ) @QueryParam("showUsage") Boolean showUsage
,@Context SecurityContext securityContext,@Context HttpServletRequest servletRequest)
    throws NotFoundException {
        // showUsage is a boxed Boolean, so it is null when the query parameter is omitted, and the
        // delegate must handle that.
        return delegate.getServerTags(showUsage,securityContext);
    }
    @PUT
    @Path("/{tagName}")
    @Consumes({ "application/json" })
    @ApiOperation(value = "", notes = "Updates a tag", response = void.class, authorizations = {
        @Authorization(value = "basicAuth")
    }, tags={})
    @ApiResponses(value = { 
        @ApiResponse(code = 200, message = "Successful operation", response = void.class) })
    public Response updateTag(@ApiParam(value = "" ,required=true) @PathParam("tagName") String tagName
,@ApiParam(value = "Request body." ,required=true) Tag tag
,@Context SecurityContext securityContext,@Context HttpServletRequest servletRequest)
    throws NotFoundException {
        // tagName from the path names the existing tag, and the body carries the new values.
        return delegate.updateTag(tagName,tag,securityContext);
    }
}
