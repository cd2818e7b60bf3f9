/*
 * Manages tags as a REST collection at /tags: POST creates and GET lists on the collection, while
 * PUT and DELETE act on one tag named in the path. Every method hands its inputs, the
 * SecurityContext and the request to a TagsApiService from TagsApiServiceFactory, and returns its
 * Response unchanged.
 */
package com.welvitro.virtserver.gen.resource.api.v2;

import com.welvitro.virtserver.gen.resource.api.v2.factories.TagsApiServiceFactory;
import com.welvitro.virtserver.gen.resource.model.v2.Tag;

import io.swagger.annotations.ApiParam;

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
@io.swagger.annotations.Api(description = "the tags API")
public class TagsApi  {
   private final TagsApiService delegate = TagsApiServiceFactory.getTagsApi();

    @POST
    @Consumes({ "application/json" })
    @io.swagger.annotations.ApiOperation(value = "", notes = "Creates a Tag", response = Void.class, authorizations = {
        @io.swagger.annotations.Authorization(value = "basicAuth")
    }, tags={  })
    @io.swagger.annotations.ApiResponses(value = { 
        @io.swagger.annotations.ApiResponse(code = 201, message = "Successful operation", response = Void.class) })
    public Response createTag(@ApiParam(value = "Name of the new tag" ,required=true) Tag tagName
,@Context SecurityContext securityContext, @Context HttpServletRequest request)
    throws NotFoundException {
        return delegate.createTag(tagName, securityContext, request);
    }
    /**
     * The tag name is a single decoded path segment, so DELETE /tags/a%20b reaches the service as
     * "a b", and a name containing '/' cannot be addressed here.
     */
    @DELETE
    @Path("/{tagName}")
    @io.swagger.annotations.ApiOperation(value = "", notes = "Deletes a tag from a VirtServer", response = Void.class, authorizations = {
        @io.swagger.annotations.Authorization(value = "basicAuth")
    }, tags={  })
    @io.swagger.annotations.ApiResponses(value = { 
        @io.swagger.annotations.ApiResponse(code = 200, message = "Successful operation", response = Void.class) })
    public Response deleteTag(@ApiParam(value = "" ,required=true)  @PathParam("tagName") String tagName
,@Context SecurityContext securityContext, @Context HttpServletRequest request)
    throws NotFoundException {
        return delegate.deleteTag(tagName, securityContext, request);
    }
    /**
     * showUsage is null when omitted, not false, so the service decides the default.
     */
    @GET
    @io.swagger.annotations.ApiOperation(value = "", notes = "Gets all existing tags from VirtServer", response = Void.class, authorizations = {
        @io.swagger.annotations.Authorization(value = "basicAuth")
    }, tags={  })
    @io.swagger.annotations.ApiResponses(value = { 
        @io.swagger.annotations.ApiResponse(code = 200, message = "Successful operation", response = Void.class) })
    public Response getServerTags(@ApiParam(value = "To include tag usage count in the response"  )  @QueryParam("showUsage") Boolean showUsage
,@Context SecurityContext securityContext, @Context HttpServletRequest request)
    throws NotFoundException {
        return delegate.getServerTags(showUsage, securityContext, request);
    }
    /**
     * The path names the tag to update, and the body carries its new values. The two are passed
     * separately, so any check that they agree happens in the service.
     */
    @PUT
    @Path("/{tagName}")
    @Consumes({ "application/json" })
    @io.swagger.annotations.ApiOperation(value = "", notes = "Updates a tag", response = Void.class, authorizations = {
        @io.swagger.annotations.Authorization(value = "basicAuth")
    }, tags={  })
    @io.swagger.annotations.ApiResponses(value = { 
        @io.swagger.annotations.ApiResponse(code = 200, message = "Successful operation", response = Void.class) })
    public Response updateTag(@ApiParam(value = "" ,required=true)  @PathParam("tagName") String tagName
,@ApiParam(value = "Request body." ,required=true) Tag deploymentTag
,@Context SecurityContext securityContext, @Context HttpServletRequest request)
    throws NotFoundException {
        return delegate.updateTag(tagName, deploymentTag, securityContext, request);
    }
}
