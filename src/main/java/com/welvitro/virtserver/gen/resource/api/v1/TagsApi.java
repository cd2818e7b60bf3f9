/*
 * Exposes /tags over JAX-RS: POST creates a tag from a JSON body, GET lists tags, and PUT and
 * DELETE on /tags/{tagName} update or remove one. Each method only gathers its inputs (path
 * segment, query flag or deserialized Tag) plus the injected SecurityContext and
 * HttpServletRequest. It forwards them, in the same order, to the TagsApiService that
 * TagsApiServiceFactory shares. The Swagger annotations only describe the operations and the
 * basicAuth scheme for generated documentation.
 */
package com.welvitro.virtserver.gen.resource.api.v1;

import com.welvitro.virtserver.gen.resource.api.v1.factories.TagsApiServiceFactory;
import com.welvitro.virtserver.gen.resource.model.v1.Tag;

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

public class TagsApi {

    /**
     * This is the same shared instance for every TagsApi object, fetched once per object from the
     * factory's static field.
     */
    private final TagsApiService delegate = TagsApiServiceFactory.getTagsApi();

    @POST
    
    @Consumes({ "application/json" })
    @ApiOperation(value = "", notes = "Creates a Tag", response = Void.class, authorizations = {
        @Authorization(value = "basicAuth")
    }, tags={  })
    @ApiResponses(value = {
        @ApiResponse(code = 201, message = "Successful operation", response = Void.class) })
    public Response createTag( @ApiParam(value = "Name of the new tag" ,required=true) Tag tagName
, @Context SecurityContext securityContext
, @Context HttpServletRequest httpServletRequest)
    throws NotFoundException {
        // Despite its name, tagName is the whole Tag read from the JSON body, not a string.
        return delegate.createTag(tagName,  securityContext, httpServletRequest);
    }

    @DELETE
    @Path("/{tagName}")

    @ApiOperation(value = "", notes = "Deletes a tag from a VirtServer", response = Void.class, authorizations = {
        @Authorization(value = "basicAuth")
    }, tags={  })
    @ApiResponses(value = {
        @ApiResponse(code = 200, message = "Successful operation", response = Void.class) })
    public Response deleteTag( @ApiParam(value = "" ,required=true)
@PathParam("tagName")
 String tagName
, @Context SecurityContext securityContext
, @Context HttpServletRequest httpServletRequest)
    throws NotFoundException {
        return delegate.deleteTag(tagName,  securityContext, httpServletRequest);
    }

    @GET
    
    @ApiOperation(value = "", notes = "Gets all existing tags from VirtServer", response = Void.class, authorizations = {
        @Authorization(value = "basicAuth")
    }, tags={  })
    @ApiResponses(value = {
        @ApiResponse(code = 200, message = "Successful operation", response = Void.class) })
    public Response getServerTags( @ApiParam(value = "To include tag usage count in the response"  )
@QueryParam("showUsage")
 Boolean showUsage
, @Context SecurityContext securityContext
, @Context HttpServletRequest httpServletRequest)
    throws NotFoundException {
        return delegate.getServerTags(showUsage,  securityContext, httpServletRequest);
    }

    /**
     * {tagName} in the URL names the tag to change, while the JSON body carries its new form. Both
     * reach the service unchanged, and the two are not compared here.
     */
    @PUT
    @Path("/{tagName}")

    @Consumes({ "application/json" })
    @ApiOperation(value = "", notes = "Updates a tag", response = Void.class, authorizations = {
        @Authorization(value = "basicAuth")
    }, tags={  })
    @ApiResponses(value = {
        @ApiResponse(code = 200, message = "Successful operation", response = Void.class) })
    public Response updateTag( @ApiParam(value = "" ,required=true)
@PathParam("tagName")
 String tagName
, @ApiParam(value = "Request body." ,required=true) Tag deploymentTag
, @Context SecurityContext securityContext
, @Context HttpServletRequest httpServletRequest)
    throws NotFoundException {
        return delegate.updateTag(tagName,deploymentTag,  securityContext, httpServletRequest);
    }
}
