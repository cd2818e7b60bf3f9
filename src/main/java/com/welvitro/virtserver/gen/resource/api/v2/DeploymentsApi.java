/*
 * Maps the deployment endpoints under /deployments to a DeploymentsApiService obtained from a
 * factory: creating, listing, reading, updating, starting, stopping and deleting deployed virts,
 * fetching their project archive, transaction log and message exchanges, and managing their
 * metadata and tags. Each method extracts path, query and header values and the request body,
 * appends the injected security context and servlet request, and returns the delegate's Response
 * unchanged. Routing depends on the HTTP verb plus the path template, so one template such as
 * /{deploymentID} serves GET, PUT and DELETE. No state is kept besides the delegate.
 */
package com.welvitro.virtserver.gen.resource.api.v2;

import com.welvitro.virtserver.gen.resource.api.v2.factories.DeploymentsApiServiceFactory;
import com.welvitro.virtserver.gen.resource.model.v2.Metadata;
import com.welvitro.virtserver.gen.resource.model.v2.Tag;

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
import jakarta.ws.rs.HeaderParam;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.PUT;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.SecurityContext;

import java.io.InputStream;

@Path("/deployments")

@Api(description = "the deployments API")

public class DeploymentsApi  {

    /**
     * One delegate per resource instance, shared by all fourteen endpoint methods; it is the
     * class's only field.
     */
    private final DeploymentsApiService delegate = DeploymentsApiServiceFactory.getDeploymentsApi();

    @POST
    @Path("/{deploymentID}/metadata/tags")
    @Consumes({ "application/json" })

    @ApiOperation(value = "", notes = "Assign tag to a deployed Virt.", response = Void.class, authorizations = {
        @Authorization(value = "basicAuth")
    }, tags={ })
    @ApiResponses(value = { 
        @ApiResponse(code = 201, message = "Successful operation", response = Void.class),
        
        @ApiResponse(code = 404, message = "Deployment not found", response = Void.class) })
    public Response assignTag(@ApiParam(value = "",required=true) @PathParam("deploymentID") String deploymentID
,@ApiParam(value = "Request body." ,required=true ) Tag deploymentTag
, @Context SecurityContext securityContext,
                    @Context HttpServletRequest request)
    throws NotFoundException {
        return delegate.assignTag(deploymentID,deploymentTag,securityContext,request);
    }

    @POST
    

    @ApiOperation(value = "", notes = "Deploys a Virt to the ServiceV Server - the Virt ID must be specified as query parameter. The body of the request must contain a ReadyAPI project file which contains a Virt with the given ID. ", response = Void.class, authorizations = {
        @Authorization(value = "basicAuth")
    }, tags={ })
    @ApiResponses(value = { 
        @ApiResponse(code = 201, message = "Successful operation", response = Void.class) })
    public Response createDeployment(InputStream body
,@ApiParam(value = "The GUID of the Virt, in the provided project file, that should be deployed") @QueryParam("virtID") String virtID
,@ApiParam(value = "Password used to decrypt the project, if it is encrypted")  @HeaderParam("projectPassword") String projectPassword
,@ApiParam(value = "") @HeaderParam("Content-Type") String contentType
, @Context SecurityContext securityContext,
                    @Context HttpServletRequest request)
    throws NotFoundException {
        return delegate.createDeployment(body,virtID,projectPassword,contentType,securityContext,request);
    }

    /**
     * DELETE /deployments/{deploymentID}; this template is shared with getDeployment and
     * updateDeployment, and the verb alone selects which of them runs. The {deploymentID} template
     * matches a single path segment.
     */
    @DELETE
    @Path("/{deploymentID}")

    @ApiOperation(value = "", notes = "Removes the Virt associated with the given deploymentID", response = Void.class, authorizations = {
        @Authorization(value = "basicAuth")
    }, tags={ })
    @ApiResponses(value = { 
        @ApiResponse(code = 200, message = "Successful operation", response = Void.class),
        
        @ApiResponse(code = 404, message = "Deployment not found", response = Void.class) })
    public Response deleteDeployment(@ApiParam(value = "",required=true) @PathParam("deploymentID") String deploymentID
, @Context SecurityContext securityContext,
                    @Context HttpServletRequest request)
    throws NotFoundException {
        return delegate.deleteDeployment(deploymentID,securityContext,request);
    }

    /**
     * GET on the same template that assignTag handles with POST; the tag listing in the response
     * is whatever the delegate builds.
     */
    @GET
    @Path("/{deploymentID}/metadata/tags")

    @ApiOperation(value = "", notes = "Returns tags for a deployed Virt.", response = Void.class, authorizations = {
        @Authorization(value = "basicAuth")
    }, tags={ })
    @ApiResponses(value = { 
        @ApiResponse(code = 200, message = "Successful operation", response = Void.class),
        
        @ApiResponse(code = 404, message = "Deployment not found", response = Void.class) })
    public Response getAssignedTags(@ApiParam(value = "",required=true) @PathParam("deploymentID") String deploymentID
, @Context SecurityContext securityContext,
                    @Context HttpServletRequest request)
    throws NotFoundException {
        return delegate.getAssignedTags(deploymentID,securityContext,request);
    }

    /**
     * GET /deployments/{deploymentID} for one deployment, unlike getDeployments, which handles the
     * bare /deployments path.
     */
    @GET
    @Path("/{deploymentID}")

    @ApiOperation(value = "", notes = "Gets information about a deployed Virt", response = Void.class, authorizations = {
        @Authorization(value = "basicAuth")
    }, tags={ })
    @ApiResponses(value = { 
        @ApiResponse(code = 200, message = "Successful operation", response = Void.class),
        
        @ApiResponse(code = 404, message = "Deployment not found", response = Void.class) })
    public Response getDeployment(@ApiParam(value = "",required=true) @PathParam("deploymentID") String deploymentID
, @Context SecurityContext securityContext,
                    @Context HttpServletRequest request)
    throws NotFoundException {
        return delegate.getDeployment(deploymentID,securityContext,request);
    }

    /**
     * Both query parameters are optional and null when omitted: GET /deployments?virtID=v1 passes
     * "v1" and null. A flatStructure value other than "true" (ignoring case), such as "yes",
     * converts to false rather than failing, following Boolean's String conversion.
     */
    @GET
    

    @ApiOperation(value = "", notes = "Gets all Virts currently deployed in the ServiceV Server", response = Void.class, authorizations = {
        @Authorization(value = "basicAuth")
    }, tags={ })
    @ApiResponses(value = { 
        @ApiResponse(code = 200, message = "Successful operation", response = Void.class) })
    public Response getDeployments(@ApiParam(value = "an optional virt ID to filter by") @QueryParam("virtID") String virtID
,@ApiParam(value = "an optional boolean saying if the response should be in a flattened json structure") @QueryParam("flatStructure") Boolean flatStructure
, @Context SecurityContext securityContext,
                    @Context HttpServletRequest request)
    throws NotFoundException {
        return delegate.getDeployments(virtID,flatStructure,securityContext,request);
    }

    /**
     * Two path parameters: GET /deployments/d1/results/log/42 passes deploymentID "d1" and
     * timestamp "42". The timestamp stays a string, so its format is not checked here.
     */
    @GET
    @Path("/{deploymentID}/results/log/{timestamp}")

    @ApiOperation(value = "", notes = "Gets the Virt message exchange for an assertion at the given timestamp. The timestamps can be found in deploymentSummary.json responses, within the \"virtAssertionsSummary\" section. ", response = Void.class, authorizations = {
        @Authorization(value = "basicAuth")
    }, tags={ })
    @ApiResponses(value = { 
        @ApiResponse(code = 200, message = "Successful operation", response = Void.class),
        
        @ApiResponse(code = 404, message = "Deployment or log not found", response = Void.class) })
    public Response getMessageExchange(@ApiParam(value = "",required=true) @PathParam("deploymentID") String deploymentID
,@ApiParam(value = "",required=true) @PathParam("timestamp") String timestamp
, @Context SecurityContext securityContext,
                    @Context HttpServletRequest request)
    throws NotFoundException {
        return delegate.getMessageExchange(deploymentID,timestamp,securityContext,request);
    }

    /**
     * The literal transaction-log segment after the ID keeps this path apart from
     * /{deploymentID}/virt and the metadata paths, which have the same depth or start the same
     * way.
     */
    @GET
    @Path("/{deploymentID}/transaction-log")

    @ApiOperation(value = "", notes = "Gets the transaction log for the running virt.", response = Void.class, authorizations = {
        @Authorization(value = "basicAuth")
    }, tags={ })
    @ApiResponses(value = { 
        @ApiResponse(code = 200, message = "Successful operation", response = Void.class),
        
        @ApiResponse(code = 404, message = "Deployment not found", response = Void.class) })
    public Response getTransactionLog(@ApiParam(value = "",required=true) @PathParam("deploymentID") String deploymentID
, @Context SecurityContext securityContext,
                    @Context HttpServletRequest request)
    throws NotFoundException {
        return delegate.getTransactionLog(deploymentID,securityContext,request);
    }

    @GET
    @Path("/{deploymentID}/virt")

    @ApiOperation(value = "", notes = "Gets the zipped ReadyApi project file containing the given Virt. The file that is sent as a response will have a name of the form {virtID}.zip ", response = Void.class, authorizations = {
        @Authorization(value = "basicAuth")
    }, tags={ })
    @ApiResponses(value = { 
        @ApiResponse(code = 200, message = "Successful operation", response = Void.class),
        
        @ApiResponse(code = 404, message = "Deployment not found", response = Void.class) })
    public Response getVirt(@ApiParam(value = "",required=true) @PathParam("deploymentID") String deploymentID
, @Context SecurityContext securityContext,
                    @Context HttpServletRequest request)
    throws NotFoundException {
        return delegate.getVirt(deploymentID,securityContext,request);
    }

    /**
     * PUT to /start with no request body. Whether starting a virt that is already running yields
     * 200 or 412 is decided by the delegate; the annotations only list both codes.
     */
    @PUT
    @Path("/{deploymentID}/start")

    @ApiOperation(value = "", notes = "Starts a Virt. If the Virt is already running, nothing happens. This endpoint does not require a request body. ", response = Void.class, authorizations = {
        @Authorization(value = "basicAuth")
    }, tags={ })
    @ApiResponses(value = { 
        @ApiResponse(code = 200, message = "Successful operation", response = Void.class),
        
        @ApiResponse(code = 404, message = "Deployment not found", response = Void.class),
        
        @ApiResponse(code = 412, message = "The Virt is already running.", response = Void.class) })
    public Response startVirt(@ApiParam(value = "",required=true) @PathParam("deploymentID") String deploymentID
, @Context SecurityContext securityContext,
                    @Context HttpServletRequest request)
    throws NotFoundException {
        return delegate.startVirt(deploymentID,securityContext,request);
    }

    /**
     * Counterpart of startVirt at /stop; it also takes no body, and the delegate decides how a
     * virt that is not running is reported.
     */
    @PUT
    @Path("/{deploymentID}/stop")

    @ApiOperation(value = "", notes = "Stops a Virt. If the Virt is not running, nothing happens. This endpoint does not require a request body. ", response = Void.class, authorizations = {
        @Authorization(value = "basicAuth")
    }, tags={ })
    @ApiResponses(value = { 
        @ApiResponse(code = 200, message = "Successful operation", response = Void.class),
        
        @ApiResponse(code = 404, message = "Deployment not found", response = Void.class) })
    public Response stopVirt(@ApiParam(value = "",required=true) @PathParam("deploymentID") String deploymentID
, @Context SecurityContext securityContext,
                    @Context HttpServletRequest request)
    throws NotFoundException {
        return delegate.stopVirt(deploymentID,securityContext,request);
    }

    /**
     * The tag to remove is named in the path rather than in a body, so DELETE
     * /deployments/d1/metadata/tags/smoke passes "d1" and "smoke". The documented 404 covers both
     * an unknown deployment and an unknown tag.
     */
    @DELETE
    @Path("/{deploymentID}/metadata/tags/{tagName}")

    @ApiOperation(value = "", notes = "Unassign tag from a deployed Virt.", response = Void.class, authorizations = {
        @Authorization(value = "basicAuth")
    }, tags={ })
    @ApiResponses(value = { 
        @ApiResponse(code = 200, message = "Successful operation", response = Void.class),
        
        @ApiResponse(code = 404, message = "Deployment or tag not found", response = Void.class) })
    public Response unassignTag(@ApiParam(value = "",required=true) @PathParam("deploymentID") String deploymentID
,@ApiParam(value = "",required=true) @PathParam("tagName") String tagName
, @Context SecurityContext securityContext,
                    @Context HttpServletRequest request)
    throws NotFoundException {
        return delegate.unassignTag(deploymentID,tagName,securityContext,request);
    }

    /**
     * PUT /deployments/{deploymentID} with the replacement project as the raw body stream, handled
     * like createDeployment's body. Here deploymentID comes before the body in the argument list.
     * overridePort is null when omitted, so the delegate sees three states: true, false and
     * absent.
     */
    @PUT
    @Path("/{deploymentID}")

    @ApiOperation(value = "", notes = "Updates a deployed Virt The body of the request must contain a ReadyAPI project file which contains a Virt with the given ID. ", response = Void.class, authorizations = {
        @Authorization(value = "basicAuth")
    }, tags={ })
    @ApiResponses(value = { 
        @ApiResponse(code = 200, message = "Successful operation", response = Void.class),
        
        @ApiResponse(code = 404, message = "No Virt with the given deploymentID exists in the VirtServer", response = Void.class) })
    public Response updateDeployment(@ApiParam(value = "",required=true) @PathParam("deploymentID") String deploymentID
,InputStream body
,@ApiParam(value = "If true, the server will attempt to update the port configured for the existing Virt. If false, the server will keep the port in which the Virt is currently running, updating everything else. ") @QueryParam("overridePort") Boolean overridePort
,@ApiParam(value = "Password used to decrypt the project, if it is encrypted")  @HeaderParam("projectPassword") String projectPassword
,@ApiParam(value = "") @HeaderParam("Content-Type") String contentType
, @Context SecurityContext securityContext,
                    @Context HttpServletRequest request)
    throws NotFoundException {
        return delegate.updateDeployment(deploymentID,body,overridePort,projectPassword,contentType,securityContext,request);
    }

    /**
     * PUT /deployments/{deploymentID}/metadata with a JSON body mapped to Metadata; as with
     * assignTag, other content types are refused with 415 before this method runs. Whether a
     * running virt yields 412 is the delegate's decision.
     */
    @PUT
    @Path("/{deploymentID}/metadata")
    @Consumes({ "application/json" })

    @ApiOperation(value = "", notes = "Updates metadata for a deployed Virt.", response = Void.class, authorizations = {
        @Authorization(value = "basicAuth")
    }, tags={ })
    @ApiResponses(value = { 
        @ApiResponse(code = 200, message = "Successful operation", response = Void.class),
        
        @ApiResponse(code = 404, message = "Deployment not found", response = Void.class),
        
        @ApiResponse(code = 412, message = "The Virt is running", response = Void.class) })
    public Response updateDeploymentMetadata(@ApiParam(value = "",required=true) @PathParam("deploymentID") String deploymentID
,@ApiParam(value = "Request body." ,required=true ) Metadata deploymentMetadata
, @Context SecurityContext securityContext,
                    @Context HttpServletRequest request)
    throws NotFoundException {
        return delegate.updateDeploymentMetadata(deploymentID,deploymentMetadata,securityContext,request);
    }
}
