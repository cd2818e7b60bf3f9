/*
 * Exposes the /deployments REST resource for deployed Virts through JAX-RS annotations and
 * forwards every call unchanged to a single DeploymentsApiService delegate, which does the work
 * and builds each Response. The JAX-RS runtime binds path, query, header and body values, and it
 * injects the SecurityContext and servlet request on each call so the delegate can see the caller
 * and the connection. The Swagger annotations only describe operations, status codes and basicAuth
 * for generated API docs, while the codes actually returned come from the delegate.
 */
package com.welvitro.virtserver.gen.resource.api.v1;

import com.welvitro.virtserver.gen.resource.api.v1.factories.DeploymentsApiServiceFactory;
import com.welvitro.virtserver.gen.resource.model.v1.Metadata;
import com.welvitro.virtserver.gen.resource.model.v1.Tag;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiParam;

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
public class DeploymentsApi {
    
  /**
   * The delegate is taken from DeploymentsApiServiceFactory when this resource object is created
   * and is shared by all its methods, so swapping the implementation means changing what the
   * factory returns.
   */
  private final com.welvitro.virtserver.gen.resource.api.v1.DeploymentsApiService delegate = DeploymentsApiServiceFactory.getDeploymentsApi();

    /**
     * POST /deployments/{deploymentID}/metadata/tags accepts only application/json. The body is
     * deserialised into a Tag before the call, so a malformed body fails in the JSON provider
     * before the delegate runs.
     */
    @POST
    @Path("/{deploymentID}/metadata/tags")
    @Consumes({ "application/json" })
    
    @io.swagger.annotations.ApiOperation(value = "", notes = "Assign tag to a deployed Virt.", response = Void.class, authorizations = {
        @io.swagger.annotations.Authorization(value = "basicAuth")
    }, tags={  })
    @io.swagger.annotations.ApiResponses(value = { 
        @io.swagger.annotations.ApiResponse(code = 201, message = "Successful operation", response = Void.class),
        @io.swagger.annotations.ApiResponse(code = 404, message = "Deployment not found", response = Void.class) })
    public Response assignTag(@ApiParam(value = "" ,required=true)  @PathParam("deploymentID") String deploymentID
,
    @ApiParam(value = "Request body." ,required=true) Tag deploymentTag,
    @Context SecurityContext securityContext,
    @Context HttpServletRequest httpServletRequest)
    throws NotFoundException {
        // Arguments reach the delegate in the order they are declared, with the two injected
        // contexts always last.
        return delegate.assignTag(deploymentID, deploymentTag, securityContext, httpServletRequest);
    }

    @POST
    
    
    @io.swagger.annotations.ApiOperation(value = "", notes = "Deploys a Virt to the ServiceV Server - the Virt ID must be specified as query parameter. The body of the request must contain a ReadyAPI project file which contains a Virt with the given ID. ", response = Void.class, authorizations = {
        @io.swagger.annotations.Authorization(value = "basicAuth")
    }, tags={  })
    @io.swagger.annotations.ApiResponses(value = { 
        @io.swagger.annotations.ApiResponse(code = 201, message = "Successful operation", response = Void.class) })
    public Response createDeployment(InputStream inputStream
,
    @ApiParam(value = "The GUID of the Virt, in the provided project file, that should be deployed" )  @QueryParam("virtID") String virtID
,
    @ApiParam(value = "Password used to decrypt the project, if it is encrypted" )  @QueryParam("projectPassword") String projectPassword
,
    @ApiParam(value = "" ) @HeaderParam("Content-Type") String contentType
,
    @Context SecurityContext securityContext,
    @Context HttpServletRequest httpServletRequest)
    throws NotFoundException {
        // The stream is handed over open, and this method neither reads nor closes it.
        return delegate.createDeployment(inputStream, virtID, projectPassword, contentType, securityContext, httpServletRequest);
    }

    /**
     * DELETE /deployments/{deploymentID} passes the id as the raw path segment string, with no
     * format check at this layer.
     */
    @DELETE
    @Path("/{deploymentID}")
    
    @io.swagger.annotations.ApiOperation(value = "", notes = "Removes the Virt associated with the given deploymentID", response = Void.class, authorizations = {
        @io.swagger.annotations.Authorization(value = "basicAuth")
    }, tags={  })
    @io.swagger.annotations.ApiResponses(value = { 
        @io.swagger.annotations.ApiResponse(code = 200, message = "Successful operation", response = Void.class),
        @io.swagger.annotations.ApiResponse(code = 404, message = "Deployment not found", response = Void.class) })
    public Response deleteDeployment(@ApiParam(value = "" ,required=true)  @PathParam("deploymentID") String deploymentID
,
    @Context SecurityContext securityContext,
    @Context HttpServletRequest httpServletRequest)
    throws NotFoundException {
        // A NotFoundException thrown by the delegate propagates from here unchanged.
        return delegate.deleteDeployment(deploymentID, securityContext, httpServletRequest);
    }

    /**
     * This GET shares its path with the POST in assignTag, and JAX-RS picks between the two by
     * HTTP method alone.
     */
    @GET
    @Path("/{deploymentID}/metadata/tags")
    
    @io.swagger.annotations.ApiOperation(value = "", notes = "Returns tags for a deployed Virt.", response = Void.class, authorizations = {
        @io.swagger.annotations.Authorization(value = "basicAuth")
    }, tags={  })
    @io.swagger.annotations.ApiResponses(value = { 
        @io.swagger.annotations.ApiResponse(code = 200, message = "Successful operation", response = Void.class),
        @io.swagger.annotations.ApiResponse(code = 404, message = "Deployment not found", response = Void.class) })
    public Response getAssignedTags(@ApiParam(value = "" ,required=true)  @PathParam("deploymentID") String deploymentID
,
    @Context SecurityContext securityContext,
    @Context HttpServletRequest httpServletRequest)
    throws NotFoundException {
        return delegate.getAssignedTags(deploymentID, securityContext, httpServletRequest);
    }

    /**
     * GET /deployments/{deploymentID} only matches a single segment. Longer paths such as
     * /{deploymentID}/virt go to their own methods because JAX-RS prefers templates with more
     * literal characters.
     */
    @GET
    @Path("/{deploymentID}")
    
    @io.swagger.annotations.ApiOperation(value = "", notes = "Gets information about a deployed Virt", response = Void.class, authorizations = {
        @io.swagger.annotations.Authorization(value = "basicAuth")
    }, tags={  })
    @io.swagger.annotations.ApiResponses(value = { 
        @io.swagger.annotations.ApiResponse(code = 200, message = "Successful operation", response = Void.class),
        @io.swagger.annotations.ApiResponse(code = 404, message = "Deployment not found", response = Void.class) })
    public Response getDeployment(@ApiParam(value = "" ,required=true)  @PathParam("deploymentID") String deploymentID
,
    @Context SecurityContext securityContext,
    @Context HttpServletRequest httpServletRequest)
    throws NotFoundException {
        return delegate.getDeployment(deploymentID, securityContext, httpServletRequest);
    }

    /**
     * GET /deployments with no further segment covers the whole collection, so only the injected
     * contexts are passed.
     */
    @GET
    
    
    @io.swagger.annotations.ApiOperation(value = "", notes = "Gets all Virts currently deployed in the ServiceV Server", response = Void.class, authorizations = {
        @io.swagger.annotations.Authorization(value = "basicAuth")
    }, tags={  })
    @io.swagger.annotations.ApiResponses(value = { 
        @io.swagger.annotations.ApiResponse(code = 200, message = "Successful operation", response = Void.class) })
    public Response getDeployments(@Context SecurityContext securityContext,
    @Context HttpServletRequest httpServletRequest)
    throws NotFoundException {
        return delegate.getDeployments(securityContext, httpServletRequest);
    }

    /**
     * GET /deployments/{deploymentID}/results/log/{timestamp} keeps the timestamp as a string, so
     * parsing it and answering an unknown value are left to the delegate.
     */
    @GET
    @Path("/{deploymentID}/results/log/{timestamp}")
    
    @io.swagger.annotations.ApiOperation(value = "", notes = "Gets the Virt message exchange for an assertion at the given timestamp. The timestamps can be found in deploymentSummary.json responses, within the \"virtAssertionsSummary\" section. ", response = Void.class, authorizations = {
        @io.swagger.annotations.Authorization(value = "basicAuth")
    }, tags={  })
    @io.swagger.annotations.ApiResponses(value = { 
        @io.swagger.annotations.ApiResponse(code = 200, message = "Successful operation", response = Void.class),
        @io.swagger.annotations.ApiResponse(code = 404, message = "Deployment or log not found", response = Void.class) })
    public Response getMessageExchange(@ApiParam(value = "" ,required=true)  @PathParam("deploymentID") String deploymentID
,@ApiParam(value = "" ,required=true)  @PathParam("timestamp") String timestamp
,
    @Context SecurityContext securityContext,
    @Context HttpServletRequest httpServletRequest)
    throws NotFoundException {
        // Both path values are forwarded before the contexts, in the order they appear in the
        // path.
        return delegate.getMessageExchange(deploymentID, timestamp, securityContext, httpServletRequest);
    }

    /**
     * GET /deployments/{deploymentID}/transaction-log takes no body and, like the other reads,
     * forwards only the id and the contexts.
     */
    @GET
    @Path("/{deploymentID}/transaction-log")
    
    @io.swagger.annotations.ApiOperation(value = "", notes = "Gets the transaction log for the running virt.", response = Void.class, authorizations = {
        @io.swagger.annotations.Authorization(value = "basicAuth")
    }, tags={  })
    @io.swagger.annotations.ApiResponses(value = { 
        @io.swagger.annotations.ApiResponse(code = 200, message = "Successful operation", response = Void.class),
        @io.swagger.annotations.ApiResponse(code = 404, message = "Deployment not found", response = Void.class) })
    public Response getTransactionLog(@ApiParam(value = "" ,required=true)  @PathParam("deploymentID") String deploymentID
,
    @Context SecurityContext securityContext,
    @Context HttpServletRequest httpServletRequest)
    throws NotFoundException {
        return delegate.getTransactionLog(deploymentID, securityContext, httpServletRequest);
    }

    @GET
    @Path("/{deploymentID}/virt")
    
    @io.swagger.annotations.ApiOperation(value = "", notes = "Gets the zipped ReadyApi project file containing the given Virt. The file that is sent as a response will have a name of the form {virtID}.zip ", response = Void.class, authorizations = {
        @io.swagger.annotations.Authorization(value = "basicAuth")
    }, tags={  })
    @io.swagger.annotations.ApiResponses(value = { 
        @io.swagger.annotations.ApiResponse(code = 200, message = "Successful operation", response = Void.class),
        @io.swagger.annotations.ApiResponse(code = 404, message = "Deployment not found", response = Void.class) })
    public Response getVirt(@ApiParam(value = "" ,required=true)  @PathParam("deploymentID") String deploymentID
,
    @Context SecurityContext securityContext,
    @Context HttpServletRequest httpServletRequest)
    throws NotFoundException {
        return delegate.getVirt(deploymentID, securityContext, httpServletRequest);
    }

    /**
     * PUT /deployments/{deploymentID}/start declares no entity parameter, so any request body is
     * not read, and the outcome for an already running Virt is decided by the delegate.
     */
    @PUT
    @Path("/{deploymentID}/start")
    
    
    @io.swagger.annotations.ApiOperation(value = "", notes = "Starts a Virt. If the Virt is already running, nothing happens. This endpoint does not require a request body. ", response = Void.class, authorizations = {
        @io.swagger.annotations.Authorization(value = "basicAuth")
    }, tags={  })
    @io.swagger.annotations.ApiResponses(value = { 
        @io.swagger.annotations.ApiResponse(code = 200, message = "Successful operation", response = Void.class),
        @io.swagger.annotations.ApiResponse(code = 404, message = "Deployment not found", response = Void.class),
        @io.swagger.annotations.ApiResponse(code = 412, message = "The Virt is already running.", response = Void.class) })
    public Response startVirt(@ApiParam(value = "" ,required=true)  @PathParam("deploymentID") String deploymentID
,
    @Context SecurityContext securityContext,
    @Context HttpServletRequest httpServletRequest)
    throws NotFoundException {
        return delegate.startVirt(deploymentID, securityContext, httpServletRequest);
    }

    /**
     * PUT /deployments/{deploymentID}/stop works like startVirt: no body is read, and only the id
     * and contexts are forwarded.
     */
    @PUT
    @Path("/{deploymentID}/stop")
    
    
    @io.swagger.annotations.ApiOperation(value = "", notes = "Stops a Virt. If the Virt is not running, nothing happens. This endpoint does not require a request body. ", response = Void.class, authorizations = {
        @io.swagger.annotations.Authorization(value = "basicAuth")
    }, tags={  })
    @io.swagger.annotations.ApiResponses(value = { 
        @io.swagger.annotations.ApiResponse(code = 200, message = "Successful operation", response = Void.class),
        @io.swagger.annotations.ApiResponse(code = 404, message = "Deployment not found", response = Void.class) })
    public Response stopVirt(@ApiParam(value = "" ,required=true)  @PathParam("deploymentID") String deploymentID
,
    @Context SecurityContext securityContext,
    @Context HttpServletRequest httpServletRequest)
    throws NotFoundException {
        return delegate.stopVirt(deploymentID, securityContext, httpServletRequest);
    }

    /**
     * DELETE /deployments/{deploymentID}/metadata/tags/{tagName} passes both segments as strings.
     * JAX-RS decodes percent-escapes in path parameters by default, so a tag named my tag sent as
     * my%20tag arrives with the space.
     */
    @DELETE
    @Path("/{deploymentID}/metadata/tags/{tagName}")
    
    @io.swagger.annotations.ApiOperation(value = "", notes = "Unassign tag from a deployed Virt.", response = Void.class, authorizations = {
        @io.swagger.annotations.Authorization(value = "basicAuth")
    }, tags={  })
    @io.swagger.annotations.ApiResponses(value = { 
        @io.swagger.annotations.ApiResponse(code = 200, message = "Successful operation", response = Void.class),
        @io.swagger.annotations.ApiResponse(code = 404, message = "Deployment or tag not found", response = Void.class) })
    public Response unassignTag(@ApiParam(value = "" ,required=true)  @PathParam("deploymentID") String deploymentID
,@ApiParam(value = "" ,required=true)  @PathParam("tagName") String tagName
,
    @Context SecurityContext securityContext,
    @Context HttpServletRequest httpServletRequest)
    throws NotFoundException {
        return delegate.unassignTag(deploymentID, tagName, securityContext, httpServletRequest);
    }

    /**
     * PUT /deployments/{deploymentID} sends the new project as the raw, unread body. overridePort
     * is a boxed Boolean, so when the query parameter is omitted the delegate receives null rather
     * than false, and it may therefore see null, true or false.
     */
    @PUT
    @Path("/{deploymentID}")
    
    
    @io.swagger.annotations.ApiOperation(value = "", notes = "Updates a deployed Virt The body of the request must contain a ReadyAPI project file which contains a Virt with the given ID. ", response = Void.class, authorizations = {
        @io.swagger.annotations.Authorization(value = "basicAuth")
    }, tags={  })
    @io.swagger.annotations.ApiResponses(value = { 
        @io.swagger.annotations.ApiResponse(code = 200, message = "Successful operation", response = Void.class),
        @io.swagger.annotations.ApiResponse(code = 404, message = "No Virt with the given deploymentID exists in the VirtServer", response = Void.class) })
    public Response updateDeployment(@ApiParam(value = "" ,required=true)  @PathParam("deploymentID") String deploymentID
,
    InputStream inputStream
,
    @ApiParam(value = "If true, the server will attempt to update the port configured for the existing Virt. If false, the server will keep the port in which the Virt is currently running, updating everything else. " )  @QueryParam("overridePort") Boolean overridePort
,
    @ApiParam(value = "Password used to decrypt the project, if it is encrypted" )  @QueryParam("projectPassword") String projectPassword
,
    @ApiParam(value = "" ) @HeaderParam("Content-Type") String contentType
,
    @Context SecurityContext securityContext,
    @Context HttpServletRequest httpServletRequest)
    throws NotFoundException {
        // The stream is again passed open and unread, placed between the id and the overridePort
        // flag.
        return delegate.updateDeployment(deploymentID, inputStream, overridePort, projectPassword, contentType, securityContext, httpServletRequest);
    }

    /**
     * PUT /deployments/{deploymentID}/metadata takes a JSON body bound to Metadata. Its extra
     * literal /metadata segment keeps it apart from updateDeployment on the same base path.
     */
    @PUT
    @Path("/{deploymentID}/metadata")
    @Consumes({ "application/json" })
    
    @io.swagger.annotations.ApiOperation(value = "", notes = "Updates metadata for a deployed Virt.", response = Void.class, authorizations = {
        @io.swagger.annotations.Authorization(value = "basicAuth")
    }, tags={  })
    @io.swagger.annotations.ApiResponses(value = { 
        @io.swagger.annotations.ApiResponse(code = 200, message = "Successful operation", response = Void.class),
        @io.swagger.annotations.ApiResponse(code = 404, message = "Deployment not found", response = Void.class),
        @io.swagger.annotations.ApiResponse(code = 412, message = "The Virt is running", response = Void.class) })
    public Response updateDeploymentMetadata(@ApiParam(value = "" ,required=true)  @PathParam("deploymentID") String deploymentID
,
    @ApiParam(value = "Request body." ,required=true) Metadata metadata,
    @Context SecurityContext securityContext,
    @Context HttpServletRequest httpServletRequest)
    throws NotFoundException {
        // The delegate receives the already deserialised Metadata, not the raw body.
        return delegate.updateDeploymentMetadata(deploymentID, metadata, securityContext, httpServletRequest);
    }
}
