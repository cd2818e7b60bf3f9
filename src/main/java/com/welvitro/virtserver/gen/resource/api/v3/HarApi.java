/*
 * Exposes the /har routes for listing and deleting harlog files. Each call is forwarded to a
 * HarApiService with its filename or list of names, the SecurityContext and the
 * HttpServletRequest, and that Response is returned unchanged. Reading the directory, deleting
 * files and choosing among the documented codes 200, 202, 403, 404 and 500 all happen in the
 * delegate.
 */
package com.welvitro.virtserver.gen.resource.api.v3;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;
import io.swagger.annotations.Authorization;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.DELETE;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.SecurityContext;

import java.util.List;

@Path("/har")
@Api(description = "the har API")
public class HarApi {
    /**
     * Obtained from the factory once per resource instance and shared by all three routes.
     */
    private final HarApiService delegate = com.welvitro.virtserver.gen.resource.api.v3.factories.HarApiServiceFactory.getHarApi();

    /**
     * Handles GET /har/files. The annotation declares no body type, so the delegate alone defines
     * the shape of the file information.
     */
    @GET
    @Path("/files")
    
    
    @ApiOperation(value = "", notes = "Gets information about all the harlog files existing right now", response = Void.class, authorizations = {
        @Authorization(value = "basicAuth")
    }, tags={  })
    @ApiResponses(value = { 
        @ApiResponse(code = 200, message = "Successful operation", response = Void.class),
        
        @ApiResponse(code = 403, message = "Forbidden", response = Void.class),
        
        @ApiResponse(code = 500, message = "The files could not be read", response = Void.class) })
    public Response getFilesInformation(@Context SecurityContext securityContext,
    @Context HttpServletRequest request)
    throws NotFoundException {
        return delegate.getFilesInformation(securityContext,request);
    }

    /**
     * Handles DELETE /har/files/{filename}. The template variable matches a single path segment,
     * so a name with a literal slash never reaches this method. The runtime URL-decodes the
     * segment before passing it on.
     */
    @DELETE
    @Path("/files/{filename}")
    
    
    @ApiOperation(value = "", notes = "Removes the requested file", response = Void.class, authorizations = {
        @Authorization(value = "basicAuth")
    }, tags={  })
    @ApiResponses(value = { 
        @ApiResponse(code = 200, message = "Successfully removed the file", response = Void.class),
        
        @ApiResponse(code = 403, message = "Forbidden", response = Void.class),
        
        @ApiResponse(code = 404, message = "The file to be removed doesn't exist", response = Void.class),
        
        @ApiResponse(code = 500, message = "The file could not be removed", response = Void.class) })
    public Response removeFile(@ApiParam(value = "A name of the file to remove",required=true) @PathParam("filename") String filename,
    @Context SecurityContext securityContext,
    @Context HttpServletRequest request)
    throws NotFoundException {
        return delegate.removeFile(filename,securityContext,request);
    }

    /**
     * Handles DELETE /har/files, which shares its prefix with the single-file route but has no
     * trailing segment. The request body is read into the list. The notes say an empty body
     * removes all files and a 202 lists the names that could not be removed. The list is passed
     * through untouched, so the delegate has to tell an absent or empty list apart.
     */
    @DELETE
    @Path("/files")
    
    
    @ApiOperation(value = "", notes = "Removes the files requested or all if empty body", response = Void.class, authorizations = {
        @Authorization(value = "basicAuth")
    }, tags={  })
    @ApiResponses(value = { 
        @ApiResponse(code = 200, message = "Successful operation", response = Void.class),
        
        @ApiResponse(code = 202, message = "Successful operation, but all files could not be removed, response holds a list of all files that could not be removed", response = Void.class),
        
        @ApiResponse(code = 403, message = "Forbidden", response = Void.class),
        
        @ApiResponse(code = 404, message = "The files to be removed do not exist", response = Void.class),
        
        @ApiResponse(code = 500, message = "The files could not be removed", response = Void.class) })
    public Response removeFiles(@ApiParam(value = "An array of filenames to be deleted"  ) List<String> array,
    @Context SecurityContext securityContext,
    @Context HttpServletRequest request)
    throws NotFoundException {
        return delegate.removeFiles(array,securityContext,request);
    }
}
