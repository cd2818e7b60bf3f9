/*
 * Exposes HTTP endpoints under /har for listing, downloading and deleting har log files, and
 * passes every call unchanged to a HarApiService obtained from HarApiServiceFactory. Each resource
 * method takes its path or body values plus the injected SecurityContext and HttpServletRequest,
 * and returns whatever Response the service builds, so status codes, headers and bodies are
 * decided there. The @ApiResponses entries describe those outcomes for the API documentation; this
 * class does not check them. A NotFoundException from the service is not caught here and goes out
 * to the JAX-RS runtime.
 */
package com.welvitro.virtserver.gen.resource.api.v2;

import com.welvitro.virtserver.gen.resource.api.v2.factories.HarApiServiceFactory;

import io.swagger.annotations.ApiParam;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.DELETE;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.SecurityContext;

import java.io.File;
import java.util.List;

/**
 * Every method path below is added to this prefix. POST, GET and DELETE on /har/files are told
 * apart only by the HTTP method. DELETE /har/files/a.har has one extra segment, so it matches the
 * {filename} template instead.
 */
@Path("/har")
@io.swagger.annotations.Api(description = "the har API")
public class HarApi  {
   /**
    * Resolved once when a HarApi instance is constructed. The factory decides which implementation
    * is used and whether instances share one.
    */
   private final HarApiService delegate = HarApiServiceFactory.getHarApi();

    @POST
    @Path("/files")
    @Produces({ "application/json", "application/zip" })
    @io.swagger.annotations.ApiOperation(value = "", notes = "Fetch the har log files requested", response = File.class, authorizations = {
        @io.swagger.annotations.Authorization(value = "basicAuth")
    }, tags={  })
    @io.swagger.annotations.ApiResponses(value = { 
        @io.swagger.annotations.ApiResponse(code = 200, message = "All found har log files are returned as a zip file. Files not found or unreadable will be ignored.", response = File.class),
        @io.swagger.annotations.ApiResponse(code = 400, message = "No filenames provided in request body", response = Void.class),
        @io.swagger.annotations.ApiResponse(code = 404, message = "No files could be found", response = Void.class),
        @io.swagger.annotations.ApiResponse(code = 500, message = "Har log directory could not be opened", response = Void.class) })
    public Response fetchFiles(@ApiParam(value = "An array of filenames of the har logs to be fetched. Filenames should be one or more from the response from getFilesInformation." ,required=true)  List<String> files
,@Context SecurityContext securityContext, @Context HttpServletRequest request)
    throws NotFoundException {
        return delegate.fetchFiles(files, securityContext, request);
    }
    /**
     * Takes no request body. Per the parameter notes, the service builds the listing whose names
     * fetchFiles expects.
     */
    @GET
    @Path("/files")
    @io.swagger.annotations.ApiOperation(value = "", notes = "Gets information about all the harlog files existing right now", response = Void.class, authorizations = {
        @io.swagger.annotations.Authorization(value = "basicAuth")
    }, tags={  })
    @io.swagger.annotations.ApiResponses(value = { 
        @io.swagger.annotations.ApiResponse(code = 200, message = "Successful operation", response = Void.class),
        @io.swagger.annotations.ApiResponse(code = 403, message = "Forbidden", response = Void.class),
        @io.swagger.annotations.ApiResponse(code = 500, message = "The files could not be read", response = Void.class) })
    public Response getFilesInformation(@Context SecurityContext securityContext, @Context HttpServletRequest request)
    throws NotFoundException {
        return delegate.getFilesInformation(securityContext, request);
    }
    /**
     * {filename} is one decoded path segment, because a JAX-RS template variable without a regex
     * matches no slash. A name containing '/' therefore never reaches removeFile.
     */
    @DELETE
    @Path("/files/{filename}")
    @io.swagger.annotations.ApiOperation(value = "", notes = "Removes the requested file", response = Void.class, authorizations = {
        @io.swagger.annotations.Authorization(value = "basicAuth")
    }, tags={  })
    @io.swagger.annotations.ApiResponses(value = { 
        @io.swagger.annotations.ApiResponse(code = 200, message = "Successfully removed the file", response = Void.class),
        @io.swagger.annotations.ApiResponse(code = 403, message = "Forbidden", response = Void.class),
        @io.swagger.annotations.ApiResponse(code = 404, message = "The file to be removed doesn't exist", response = Void.class),
        @io.swagger.annotations.ApiResponse(code = 500, message = "The file could not be removed", response = Void.class) })
    public Response removeFile(@ApiParam(value = "A name of the file to remove",required=true )  @PathParam("filename") String filename
,@Context SecurityContext securityContext, @Context HttpServletRequest request)
    throws NotFoundException {
        return delegate.removeFile(filename, securityContext, request);
    }
    /**
     * Unlike fetchFiles, the body is optional here. An empty or missing body can reach the service
     * as null or as an empty list, depending on the entity provider, and the documentation treats
     * that case as removing every file.
     */
    @DELETE
    @Path("/files")
    @io.swagger.annotations.ApiOperation(value = "", notes = "Removes the files requested or all if empty body", response = Void.class, authorizations = {
        @io.swagger.annotations.Authorization(value = "basicAuth")
    }, tags={  })
    @io.swagger.annotations.ApiResponses(value = { 
        @io.swagger.annotations.ApiResponse(code = 200, message = "Successful operation", response = Void.class),
        @io.swagger.annotations.ApiResponse(code = 202, message = "Successful operation, but all files could not be removed, response holds a list of all files that could not be removed", response = Void.class),
        @io.swagger.annotations.ApiResponse(code = 403, message = "Forbidden", response = Void.class),
        @io.swagger.annotations.ApiResponse(code = 404, message = "The files to be removed do not exist", response = Void.class),
        @io.swagger.annotations.ApiResponse(code = 500, message = "The files could not be removed", response = Void.class) })
    public Response removeFiles(@ApiParam(value = "An array of filenames to be deleted"  ) List<String> files
,@Context SecurityContext securityContext, @Context HttpServletRequest request)
    throws NotFoundException {
        return delegate.removeFiles(files, securityContext, request);
    }
}
