/*
 * Declares the JAX-RS contract for the "deployments" resource. The runtime matches each HTTP
 * method and path below "deployments" to one abstract method, fills its parameters from the
 * servlet request, headers, query string, path template and raw body stream, and then calls the
 * implementing class. Each endpoint has a matching nested response class. Its static factories
 * build a Response with a fixed or given status, an optional Content-Type header and an optional
 * streaming entity, and wrap it. The interface keeps no state, and each factory finishes building
 * its Response before handing the result to a private constructor.
 */
package com.welvitro.gen.resource;

import com.welvitro.gen.support.ResponseWrapper;

import java.io.InputStream;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.DELETE;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.ResponseBuilder;
import javax.ws.rs.core.StreamingOutput;

/**
 * Every method path below is relative to this segment. For example, GET
 * deployments/abc/results/statistics reaches the statistics method with deploymentID bound to
 * "abc".
 */
@Path("deployments")
public interface Deployments {
    @POST
    @Produces({"application/json"})
    Response postDeployments(@Context HttpServletRequest httpRequest,
                             @HeaderParam("Content-Type") String contentType,
                             @HeaderParam("Authorization") String authorization,
                             @QueryParam("virtID") String virtID,
                             InputStream body);

    /**
     * Handles GET on the collection with no body. The Authorization header is the only input
     * beyond the servlet request, and it is null when the client sends none.
     */
    @GET
    @Produces({"application/json"})
    Response getDeployments(@Context HttpServletRequest httpRequest,
                            @HeaderParam("Authorization") String authorization);

    @GET
    @Path("{deploymentID}")
    @Produces({"application/json"})
    Response getDeploymentsByDeploymentID(@Context HttpServletRequest httpRequest,
                                          @PathParam(value = "deploymentID") String deploymentID,
                                          @HeaderParam("Authorization") String authorization);

    @PUT
    @Path("{deploymentID}")
    @Produces({"application/json"})
    Response putDeploymentsByDeploymentID(@Context HttpServletRequest httpRequest,
                                          @PathParam(value = "deploymentID") String deploymentID,
                                          @HeaderParam("Content-Type") String contentType,
                                          @HeaderParam("Authorization") String authorization,
                                          @QueryParam("overridePort") @DefaultValue("false") boolean overridePort,
                                          InputStream body);

    /**
     * Handles DELETE on a single deployment. It takes no body, only the identifier and the
     * Authorization header.
     */
    @DELETE
    @Path("{deploymentID}")
    @Produces({"application/json"})
    Response deleteDeploymentsByDeploymentID(@Context HttpServletRequest httpRequest,
                                             @PathParam(value = "deploymentID") String deploymentID,
                                             @HeaderParam("Authorization") String authorization);

    /**
     * The timestamp parameter is declared before deploymentID, but both are bound by template
     * name, so their order in the signature does not matter. For example,
     * deployments/7/results/log/1700 binds timestamp "1700" and deploymentID "7". The timestamp
     * arrives as an unchecked string.
     */
    @GET
    @Path("{deploymentID}/results/log/{timestamp}")
    @Produces({"application/json"})
    Response getDeploymentsByDeploymentIDResultsLogByTimestamp(@Context HttpServletRequest httpRequest,
                                                               @PathParam(value = "timestamp") String timestamp,
                                                               @PathParam(value = "deploymentID") String deploymentID,
                                                               @HeaderParam("Authorization") String authorization);

    /**
     * Handles a fixed "results/statistics" suffix under one deployment. The literal segments keep
     * it apart from the assertions and log paths next to it.
     */
    @GET
    @Path("{deploymentID}/results/statistics")
    @Produces({"application/json"})
    Response getDeploymentsByDeploymentIDResultsStatistics(@Context HttpServletRequest httpRequest,
                                                           @PathParam(value = "deploymentID") String deploymentID,
                                                           @HeaderParam("Authorization") String authorization);

    /**
     * Handles the "results/assertions" suffix. It has the same inputs as the statistics method,
     * and only the last literal segment differs.
     */
    @GET
    @Path("{deploymentID}/results/assertions")
    @Produces({"application/json"})
    Response getDeploymentsByDeploymentIDResultsAssertions(@Context HttpServletRequest httpRequest,
                                                           @PathParam(value = "deploymentID") String deploymentID,
                                                           @HeaderParam("Authorization") String authorization);

    /**
     * POST on the execution sub-path accepts a raw body. Unlike the collection POST, it does not
     * receive the Content-Type header, so the implementation reads the stream without a declared
     * media type at hand.
     */
    @POST
    @Path("{deploymentID}/execution")
    @Produces({"application/json"})
    Response postDeploymentsByDeploymentIDExecution(@Context HttpServletRequest httpRequest,
                                                    @PathParam(value = "deploymentID") String deploymentID,
                                                    @HeaderParam("Authorization") String authorization,
                                                    InputStream body);

    /**
     * GET on the same execution sub-path. It is separated from the POST and DELETE methods only by
     * HTTP method.
     */
    @GET
    @Path("{deploymentID}/execution")
    @Produces({"application/json"})
    Response getDeploymentsByDeploymentIDExecution(@Context HttpServletRequest httpRequest,
                                                   @PathParam(value = "deploymentID") String deploymentID,
                                                   @HeaderParam("Authorization") String authorization);

    /**
     * DELETE on the execution sub-path. It takes no body, only the identifier and the
     * Authorization header.
     */
    @DELETE
    @Path("{deploymentID}/execution")
    @Produces({"application/json"})
    Response deleteDeploymentsByDeploymentIDExecution(@Context HttpServletRequest httpRequest,
                                                      @PathParam(value = "deploymentID") String deploymentID,
                                                      @HeaderParam("Authorization") String authorization);

    @PUT
    @Path("{deploymentID}/virt")
    @Produces({"application/json"})
    Response putDeploymentsByDeploymentIDVirt(@Context HttpServletRequest httpRequest,
                                              @PathParam(value = "deploymentID") String deploymentID,
                                              @HeaderParam("Authorization") String authorization,
                                              InputStream body);

    /**
     * This is the only method that lists two media types. The runtime matches the client's Accept
     * header against XML and JSON, and answers a request that accepts neither with 406 without
     * entering the method.
     */
    @GET
    @Path("{deploymentID}/virt")
    @Produces({"application/xml", "application/json"})
    Response getDeploymentsByDeploymentIDVirt(@Context HttpServletRequest httpRequest,
                                              @PathParam(value = "deploymentID") String deploymentID,
                                              @HeaderParam("Authorization") String authorization);

    /**
     * PUT on the config sub-path. Its inputs have the same shape as the virt PUT: identifier,
     * Authorization and the raw body stream.
     */
    @PUT
    @Path("{deploymentID}/config")
    @Produces({"application/json"})
    Response putDeploymentsByDeploymentIDConfig(@Context HttpServletRequest httpRequest,
                                                @PathParam(value = "deploymentID") String deploymentID,
                                                @HeaderParam("Authorization") String authorization,
                                                InputStream body);

    /**
     * GET on the config sub-path. Only JSON is declared.
     */
    @GET
    @Path("{deploymentID}/config")
    @Produces({"application/json"})
    Response getDeploymentsByDeploymentIDConfig(@Context HttpServletRequest httpRequest,
                                                @PathParam(value = "deploymentID") String deploymentID,
                                                @HeaderParam("Authorization") String authorization);

    /**
     * A class nested in an interface is implicitly public and static, so it is used as
     * Deployments.GetDeploymentsResponse with no outer instance. This class has no notFound or
     * internalServerError factory, so those statuses must be built through respond(int).
     */
    class GetDeploymentsResponse extends ResponseWrapper {
        /**
         * The constructor is private, so the static factories below are the only way to create an
         * instance. Each factory passes in a Response that is already fully built.
         */
        private GetDeploymentsResponse(Response wrappedResponse) {
            super(wrappedResponse);
        }

        /**
         * Sets status 200 and writes the Content-Type header directly on the builder rather than
         * leaving it to negotiation. The StreamingOutput is not run here; the runtime calls its
         * write method when it sends the response, so an error inside write shows up during
         * output, not in this factory.
         */
        public static GetDeploymentsResponse jsonOK(StreamingOutput entity) {
            ResponseBuilder builder = Response.status(200).header("Content-Type", "application/json");
            builder.entity(entity);
            return new GetDeploymentsResponse(builder.build());
        }

        /**
         * Builds a bare status with no headers and no entity, for example respond(204) for an
         * empty success. Response.status throws IllegalArgumentException for codes below 100 or
         * above 599, so respond(42) fails here.
         */
        public static GetDeploymentsResponse respond(int status) {
            ResponseBuilder builder = Response.status(status);
            return new GetDeploymentsResponse(builder.build());
        }

        public static GetDeploymentsResponse respond(int status, StreamingOutput entity) {
            ResponseBuilder builder = Response.status(status);
            builder.entity(entity);
            return new GetDeploymentsResponse(builder.build());
        }
    }

    /**
     * This class offers jsonOK, a 500 shortcut and the generic respond pair, but no notFound. A
     * 404 from this endpoint has to go through respond(404) or respond(404, entity).
     */
    class PostDeploymentsResponse extends ResponseWrapper {
        private PostDeploymentsResponse(Response wrappedResponse) {
            super(wrappedResponse);
        }

        public static PostDeploymentsResponse jsonOK(StreamingOutput entity) {
            ResponseBuilder builder = Response.status(200).header("Content-Type", "application/json");
            builder.entity(entity);
            return new PostDeploymentsResponse(builder.build());
        }

        /**
         * Returns a 500 with neither body nor headers, so the client receives only the status
         * line. Use respond(500, entity) when an error body is needed.
         */
        public static PostDeploymentsResponse internalServerError() {
            ResponseBuilder builder = Response.status(500);
            return new PostDeploymentsResponse(builder.build());
        }

        public static PostDeploymentsResponse respond(int status) {
            ResponseBuilder builder = Response.status(status);
            return new PostDeploymentsResponse(builder.build());
        }

        public static PostDeploymentsResponse respond(int status, StreamingOutput entity) {
            ResponseBuilder builder = Response.status(status);
            builder.entity(entity);
            return new PostDeploymentsResponse(builder.build());
        }
    }

    /**
     * This is the first class with the full set of shortcuts: JSON 200, 404, 500 and the two
     * generic respond overloads. The same shape recurs in most classes below, though the
     * single-deployment PUT class lacks notFound and the virt GET class adds an XML variant.
     */
    class GetDeploymentsByDeploymentIDResponse extends ResponseWrapper {
        private GetDeploymentsByDeploymentIDResponse(Response wrappedResponse) {
            super(wrappedResponse);
        }

        /**
         * Every call creates its own builder and its own wrapper, so responses from separate calls
         * share no state. A returned object can be kept or discarded without affecting other
         * requests.
         */
        public static GetDeploymentsByDeploymentIDResponse jsonOK(StreamingOutput entity) {
            ResponseBuilder builder = Response.status(200).header("Content-Type", "application/json");
            builder.entity(entity);
            return new GetDeploymentsByDeploymentIDResponse(builder.build());
        }

        /**
         * Returns 404 with no entity and no Content-Type. If the client needs a reason, the caller
         * must use respond(404, entity) instead.
         */
        public static GetDeploymentsByDeploymentIDResponse notFound() {
            ResponseBuilder builder = Response.status(404);
            return new GetDeploymentsByDeploymentIDResponse(builder.build());
        }

        /**
         * Returns 500 with an empty body. Any detail about the failure has to be logged elsewhere
         * or sent through respond(500, entity).
         */
        public static GetDeploymentsByDeploymentIDResponse internalServerError() {
            ResponseBuilder builder = Response.status(500);
            return new GetDeploymentsByDeploymentIDResponse(builder.build());
        }

        public static GetDeploymentsByDeploymentIDResponse respond(int status) {
            ResponseBuilder builder = Response.status(status);
            return new GetDeploymentsByDeploymentIDResponse(builder.build());
        }

        /**
         * The status is taken as given and checked only by Response.status for the 100 to 599
         * range. Nothing stops this overload from pairing a success code with an error body, or
         * the reverse.
         */
        public static GetDeploymentsByDeploymentIDResponse respond(int status, StreamingOutput entity) {
            ResponseBuilder builder = Response.status(status);
            builder.entity(entity);
            return new GetDeploymentsByDeploymentIDResponse(builder.build());
        }
    }

    /**
     * This class has no notFound factory, unlike the GET and DELETE classes that share its path.
     * An unknown identifier must therefore be answered with respond(404) or respond(404, entity).
     */
    class PutDeploymentsByDeploymentIDResponse extends ResponseWrapper {
        private PutDeploymentsByDeploymentIDResponse(Response wrappedResponse) {
            super(wrappedResponse);
        }

        /**
         * Sets the same fixed 200 and JSON header as the other jsonOK factories. A successful
         * update with nothing to return can use respond(204) to send no body.
         */
        public static PutDeploymentsByDeploymentIDResponse jsonOK(StreamingOutput entity) {
            ResponseBuilder builder = Response.status(200).header("Content-Type", "application/json");
            builder.entity(entity);
            return new PutDeploymentsByDeploymentIDResponse(builder.build());
        }

        public static PutDeploymentsByDeploymentIDResponse internalServerError() {
            ResponseBuilder builder = Response.status(500);
            return new PutDeploymentsByDeploymentIDResponse(builder.build());
        }

        public static PutDeploymentsByDeploymentIDResponse respond(int status) {
            ResponseBuilder builder = Response.status(status);
            return new PutDeploymentsByDeploymentIDResponse(builder.build());
        }

        public static PutDeploymentsByDeploymentIDResponse respond(int status, StreamingOutput entity) {
            ResponseBuilder builder = Response.status(status);
            builder.entity(entity);
            return new PutDeploymentsByDeploymentIDResponse(builder.build());
        }
    }

    /**
     * The JSON 200 factory here lets a delete answer with a body. respond(204) gives an empty
     * success, and notFound covers an identifier that matches nothing.
     */
    class DeleteDeploymentsByDeploymentIDResponse extends ResponseWrapper {
        private DeleteDeploymentsByDeploymentIDResponse(Response wrappedResponse) {
            super(wrappedResponse);
        }

        public static DeleteDeploymentsByDeploymentIDResponse jsonOK(StreamingOutput entity) {
            ResponseBuilder builder = Response.status(200).header("Content-Type", "application/json");
            builder.entity(entity);
            return new DeleteDeploymentsByDeploymentIDResponse(builder.build());
        }

        /**
         * Returns a plain 404 with no body, the same as the other notFound factories.
         */
        public static DeleteDeploymentsByDeploymentIDResponse notFound() {
            ResponseBuilder builder = Response.status(404);
            return new DeleteDeploymentsByDeploymentIDResponse(builder.build());
        }

        public static DeleteDeploymentsByDeploymentIDResponse internalServerError() {
            ResponseBuilder builder = Response.status(500);
            return new DeleteDeploymentsByDeploymentIDResponse(builder.build());
        }

        public static DeleteDeploymentsByDeploymentIDResponse respond(int status) {
            ResponseBuilder builder = Response.status(status);
            return new DeleteDeploymentsByDeploymentIDResponse(builder.build());
        }

        public static DeleteDeploymentsByDeploymentIDResponse respond(int status, StreamingOutput entity) {
            ResponseBuilder builder = Response.status(status);
            builder.entity(entity);
            return new DeleteDeploymentsByDeploymentIDResponse(builder.build());
        }
    }

    /**
     * This class serves a path with two template values. Its notFound factory carries no body, so
     * on its own it cannot tell the client whether the deployment or the timestamp failed to
     * match; respond(404, entity) can carry that distinction.
     */
    class GetDeploymentsByDeploymentIDResultsLogByTimestampResponse extends ResponseWrapper {
        private GetDeploymentsByDeploymentIDResultsLogByTimestampResponse(Response wrappedResponse) {
            super(wrappedResponse);
        }

        /**
         * The log content is streamed only when the runtime writes the response. Anything the
         * StreamingOutput reads must still be available at that point, after the resource method
         * has returned.
         */
        public static GetDeploymentsByDeploymentIDResultsLogByTimestampResponse jsonOK(StreamingOutput entity) {
            ResponseBuilder builder = Response.status(200).header("Content-Type", "application/json");
            builder.entity(entity);
            return new GetDeploymentsByDeploymentIDResultsLogByTimestampResponse(builder.build());
        }

        public static GetDeploymentsByDeploymentIDResultsLogByTimestampResponse notFound() {
            ResponseBuilder builder = Response.status(404);
            return new GetDeploymentsByDeploymentIDResultsLogByTimestampResponse(builder.build());
        }

        public static GetDeploymentsByDeploymentIDResultsLogByTimestampResponse internalServerError() {
            ResponseBuilder builder = Response.status(500);
            return new GetDeploymentsByDeploymentIDResultsLogByTimestampResponse(builder.build());
        }

        public static GetDeploymentsByDeploymentIDResultsLogByTimestampResponse respond(int status) {
            ResponseBuilder builder = Response.status(status);
            return new GetDeploymentsByDeploymentIDResultsLogByTimestampResponse(builder.build());
        }

        /**
         * Any status from 100 to 599 may be combined with a streamed body. An out-of-range code
         * throws IllegalArgumentException before any wrapper is created.
         */
        public static GetDeploymentsByDeploymentIDResultsLogByTimestampResponse respond(int status, StreamingOutput entity) {
            ResponseBuilder builder = Response.status(status);
            builder.entity(entity);
            return new GetDeploymentsByDeploymentIDResultsLogByTimestampResponse(builder.build());
        }
    }

    /**
     * This class has the same five-factory shape for the statistics sub-path. All entity-bearing
     * factories stream their content through StreamingOutput rather than taking a prebuilt object.
     */
    class GetDeploymentsByDeploymentIDResultsStatisticsResponse extends ResponseWrapper {
        private GetDeploymentsByDeploymentIDResultsStatisticsResponse(Response wrappedResponse) {
            super(wrappedResponse);
        }

        /**
         * The header is set as the literal string "application/json", with no charset parameter
         * attached.
         */
        public static GetDeploymentsByDeploymentIDResultsStatisticsResponse jsonOK(StreamingOutput entity) {
            ResponseBuilder builder = Response.status(200).header("Content-Type", "application/json");
            builder.entity(entity);
            return new GetDeploymentsByDeploymentIDResultsStatisticsResponse(builder.build());
        }

        public static GetDeploymentsByDeploymentIDResultsStatisticsResponse notFound() {
            ResponseBuilder builder = Response.status(404);
            return new GetDeploymentsByDeploymentIDResultsStatisticsResponse(builder.build());
        }

        public static GetDeploymentsByDeploymentIDResultsStatisticsResponse internalServerError() {
            ResponseBuilder builder = Response.status(500);
            return new GetDeploymentsByDeploymentIDResultsStatisticsResponse(builder.build());
        }

        public static GetDeploymentsByDeploymentIDResultsStatisticsResponse respond(int status) {
            ResponseBuilder builder = Response.status(status);
            return new GetDeploymentsByDeploymentIDResultsStatisticsResponse(builder.build());
        }

        public static GetDeploymentsByDeploymentIDResultsStatisticsResponse respond(int status, StreamingOutput entity) {
            ResponseBuilder builder = Response.status(status);
            builder.entity(entity);
            return new GetDeploymentsByDeploymentIDResultsStatisticsResponse(builder.build());
        }
    }

    /**
     * This class has the same five-factory shape for the assertions sub-path. Only jsonOK fixes a
     * media type; the respond overloads leave it open.
     */
    class GetDeploymentsByDeploymentIDResultsAssertionsResponse extends ResponseWrapper {
        private GetDeploymentsByDeploymentIDResultsAssertionsResponse(Response wrappedResponse) {
            super(wrappedResponse);
        }

        public static GetDeploymentsByDeploymentIDResultsAssertionsResponse jsonOK(StreamingOutput entity) {
            ResponseBuilder builder = Response.status(200).header("Content-Type", "application/json");
            builder.entity(entity);
            return new GetDeploymentsByDeploymentIDResultsAssertionsResponse(builder.build());
        }

        public static GetDeploymentsByDeploymentIDResultsAssertionsResponse notFound() {
            ResponseBuilder builder = Response.status(404);
            return new GetDeploymentsByDeploymentIDResultsAssertionsResponse(builder.build());
        }

        public static GetDeploymentsByDeploymentIDResultsAssertionsResponse internalServerError() {
            ResponseBuilder builder = Response.status(500);
            return new GetDeploymentsByDeploymentIDResultsAssertionsResponse(builder.build());
        }

        public static GetDeploymentsByDeploymentIDResultsAssertionsResponse respond(int status) {
            ResponseBuilder builder = Response.status(status);
            return new GetDeploymentsByDeploymentIDResultsAssertionsResponse(builder.build());
        }

        public static GetDeploymentsByDeploymentIDResultsAssertionsResponse respond(int status, StreamingOutput entity) {
            ResponseBuilder builder = Response.status(status);
            builder.entity(entity);
            return new GetDeploymentsByDeploymentIDResultsAssertionsResponse(builder.build());
        }
    }

    /**
     * These are the factories for the execution POST. Because that endpoint reads a body, a
     * malformed input can be answered with respond(400) or respond(400, entity), since no
     * dedicated factory exists for that status.
     */
    class PostDeploymentsByDeploymentIDExecutionResponse extends ResponseWrapper {
        private PostDeploymentsByDeploymentIDExecutionResponse(Response wrappedResponse) {
            super(wrappedResponse);
        }

        public static PostDeploymentsByDeploymentIDExecutionResponse jsonOK(StreamingOutput entity) {
            ResponseBuilder builder = Response.status(200).header("Content-Type", "application/json");
            builder.entity(entity);
            return new PostDeploymentsByDeploymentIDExecutionResponse(builder.build());
        }

        /**
         * Returns 404 with no body when the execution request targets nothing that matches.
         */
        public static PostDeploymentsByDeploymentIDExecutionResponse notFound() {
            ResponseBuilder builder = Response.status(404);
            return new PostDeploymentsByDeploymentIDExecutionResponse(builder.build());
        }

        public static PostDeploymentsByDeploymentIDExecutionResponse internalServerError() {
            ResponseBuilder builder = Response.status(500);
            return new PostDeploymentsByDeploymentIDExecutionResponse(builder.build());
        }

        public static PostDeploymentsByDeploymentIDExecutionResponse respond(int status) {
            ResponseBuilder builder = Response.status(status);
            return new PostDeploymentsByDeploymentIDExecutionResponse(builder.build());
        }

        public static PostDeploymentsByDeploymentIDExecutionResponse respond(int status, StreamingOutput entity) {
            ResponseBuilder builder = Response.status(status);
            builder.entity(entity);
            return new PostDeploymentsByDeploymentIDExecutionResponse(builder.build());
        }
    }

    /**
     * These are the factories for reading the execution sub-path. They have the same set as the
     * POST class, and only the wrapper type returned differs.
     */
    class GetDeploymentsByDeploymentIDExecutionResponse extends ResponseWrapper {
        private GetDeploymentsByDeploymentIDExecutionResponse(Response wrappedResponse) {
            super(wrappedResponse);
        }

        public static GetDeploymentsByDeploymentIDExecutionResponse jsonOK(StreamingOutput entity) {
            ResponseBuilder builder = Response.status(200).header("Content-Type", "application/json");
            builder.entity(entity);
            return new GetDeploymentsByDeploymentIDExecutionResponse(builder.build());
        }

        public static GetDeploymentsByDeploymentIDExecutionResponse notFound() {
            ResponseBuilder builder = Response.status(404);
            return new GetDeploymentsByDeploymentIDExecutionResponse(builder.build());
        }

        public static GetDeploymentsByDeploymentIDExecutionResponse internalServerError() {
            ResponseBuilder builder = Response.status(500);
            return new GetDeploymentsByDeploymentIDExecutionResponse(builder.build());
        }

        public static GetDeploymentsByDeploymentIDExecutionResponse respond(int status) {
            ResponseBuilder builder = Response.status(status);
            return new GetDeploymentsByDeploymentIDExecutionResponse(builder.build());
        }

        /**
         * The wrapper type only changes what the caller receives back. The HTTP response built
         * here is the same as the matching overload in any sibling class.
         */
        public static GetDeploymentsByDeploymentIDExecutionResponse respond(int status, StreamingOutput entity) {
            ResponseBuilder builder = Response.status(status);
            builder.entity(entity);
            return new GetDeploymentsByDeploymentIDExecutionResponse(builder.build());
        }
    }

    /**
     * These are the factories for the execution DELETE. As with the single-deployment delete,
     * respond(204) gives an empty success.
     */
    class DeleteDeploymentsByDeploymentIDExecutionResponse extends ResponseWrapper {
        private DeleteDeploymentsByDeploymentIDExecutionResponse(Response wrappedResponse) {
            super(wrappedResponse);
        }

        public static DeleteDeploymentsByDeploymentIDExecutionResponse jsonOK(StreamingOutput entity) {
            ResponseBuilder builder = Response.status(200).header("Content-Type", "application/json");
            builder.entity(entity);
            return new DeleteDeploymentsByDeploymentIDExecutionResponse(builder.build());
        }

        public static DeleteDeploymentsByDeploymentIDExecutionResponse notFound() {
            ResponseBuilder builder = Response.status(404);
            return new DeleteDeploymentsByDeploymentIDExecutionResponse(builder.build());
        }

        public static DeleteDeploymentsByDeploymentIDExecutionResponse internalServerError() {
            ResponseBuilder builder = Response.status(500);
            return new DeleteDeploymentsByDeploymentIDExecutionResponse(builder.build());
        }

        public static DeleteDeploymentsByDeploymentIDExecutionResponse respond(int status) {
            ResponseBuilder builder = Response.status(status);
            return new DeleteDeploymentsByDeploymentIDExecutionResponse(builder.build());
        }

        public static DeleteDeploymentsByDeploymentIDExecutionResponse respond(int status, StreamingOutput entity) {
            ResponseBuilder builder = Response.status(status);
            builder.entity(entity);
            return new DeleteDeploymentsByDeploymentIDExecutionResponse(builder.build());
        }
    }

    /**
     * These are the factories for the virt PUT. Unlike the single-deployment PUT class, it
     * includes notFound.
     */
    class PutDeploymentsByDeploymentIDVirtResponse extends ResponseWrapper {
        private PutDeploymentsByDeploymentIDVirtResponse(Response wrappedResponse) {
            super(wrappedResponse);
        }

        /**
         * Answers with JSON even though the request body had no declared media type.
         */
        public static PutDeploymentsByDeploymentIDVirtResponse jsonOK(StreamingOutput entity) {
            ResponseBuilder builder = Response.status(200).header("Content-Type", "application/json");
            builder.entity(entity);
            return new PutDeploymentsByDeploymentIDVirtResponse(builder.build());
        }

        public static PutDeploymentsByDeploymentIDVirtResponse notFound() {
            ResponseBuilder builder = Response.status(404);
            return new PutDeploymentsByDeploymentIDVirtResponse(builder.build());
        }

        public static PutDeploymentsByDeploymentIDVirtResponse internalServerError() {
            ResponseBuilder builder = Response.status(500);
            return new PutDeploymentsByDeploymentIDVirtResponse(builder.build());
        }

        public static PutDeploymentsByDeploymentIDVirtResponse respond(int status) {
            ResponseBuilder builder = Response.status(status);
            return new PutDeploymentsByDeploymentIDVirtResponse(builder.build());
        }

        public static PutDeploymentsByDeploymentIDVirtResponse respond(int status, StreamingOutput entity) {
            ResponseBuilder builder = Response.status(status);
            builder.entity(entity);
            return new PutDeploymentsByDeploymentIDVirtResponse(builder.build());
        }
    }

    /**
     * This is the only class with two success factories. Nothing here inspects the Accept header:
     * the code calling these factories chooses xmlOK or jsonOK, and the header it picks is sent
     * exactly as set.
     */
    class GetDeploymentsByDeploymentIDVirtResponse extends ResponseWrapper {
        private GetDeploymentsByDeploymentIDVirtResponse(Response wrappedResponse) {
            super(wrappedResponse);
        }

        /**
         * The same as jsonOK except for the literal header value "application/xml". Status and
         * entity handling are identical.
         */
        public static GetDeploymentsByDeploymentIDVirtResponse xmlOK(StreamingOutput entity) {
            ResponseBuilder builder = Response.status(200).header("Content-Type", "application/xml");
            builder.entity(entity);
            return new GetDeploymentsByDeploymentIDVirtResponse(builder.build());
        }

        public static GetDeploymentsByDeploymentIDVirtResponse jsonOK(StreamingOutput entity) {
            ResponseBuilder builder = Response.status(200).header("Content-Type", "application/json");
            builder.entity(entity);
            return new GetDeploymentsByDeploymentIDVirtResponse(builder.build());
        }

        /**
         * Returns a plain 404 whether the XML or the JSON form was requested, since no body or
         * media type is attached.
         */
        public static GetDeploymentsByDeploymentIDVirtResponse notFound() {
            ResponseBuilder builder = Response.status(404);
            return new GetDeploymentsByDeploymentIDVirtResponse(builder.build());
        }

        public static GetDeploymentsByDeploymentIDVirtResponse internalServerError() {
            ResponseBuilder builder = Response.status(500);
            return new GetDeploymentsByDeploymentIDVirtResponse(builder.build());
        }

        public static GetDeploymentsByDeploymentIDVirtResponse respond(int status) {
            ResponseBuilder builder = Response.status(status);
            return new GetDeploymentsByDeploymentIDVirtResponse(builder.build());
        }

        /**
         * Because the virt endpoint offers two media types, the type of a body sent through this
         * overload depends on the runtime's negotiation rather than on a header set here.
         */
        public static GetDeploymentsByDeploymentIDVirtResponse respond(int status, StreamingOutput entity) {
            ResponseBuilder builder = Response.status(status);
            builder.entity(entity);
            return new GetDeploymentsByDeploymentIDVirtResponse(builder.build());
        }
    }

    /**
     * These are the factories for the config PUT. It is the last body-accepting endpoint, and its
     * factories match the virt PUT class.
     */
    class PutDeploymentsByDeploymentIDConfigResponse extends ResponseWrapper {
        private PutDeploymentsByDeploymentIDConfigResponse(Response wrappedResponse) {
            super(wrappedResponse);
        }

        public static PutDeploymentsByDeploymentIDConfigResponse jsonOK(StreamingOutput entity) {
            ResponseBuilder builder = Response.status(200).header("Content-Type", "application/json");
            builder.entity(entity);
            return new PutDeploymentsByDeploymentIDConfigResponse(builder.build());
        }

        public static PutDeploymentsByDeploymentIDConfigResponse notFound() {
            ResponseBuilder builder = Response.status(404);
            return new PutDeploymentsByDeploymentIDConfigResponse(builder.build());
        }

        /**
         * Returns 500 with no body, the same as every other internalServerError factory in this
         * interface.
         */
        public static PutDeploymentsByDeploymentIDConfigResponse internalServerError() {
            ResponseBuilder builder = Response.status(500);
            return new PutDeploymentsByDeploymentIDConfigResponse(builder.build());
        }

        public static PutDeploymentsByDeploymentIDConfigResponse respond(int status) {
            ResponseBuilder builder = Response.status(status);
            return new PutDeploymentsByDeploymentIDConfigResponse(builder.build());
        }

        public static PutDeploymentsByDeploymentIDConfigResponse respond(int status, StreamingOutput entity) {
            ResponseBuilder builder = Response.status(status);
            builder.entity(entity);
            return new PutDeploymentsByDeploymentIDConfigResponse(builder.build());
        }
    }

    /**
     * These are the factories for the config GET, the last class in the interface. It has the same
     * five factories as the other single-resource GET classes.
     */
    class GetDeploymentsByDeploymentIDConfigResponse extends ResponseWrapper {
        private GetDeploymentsByDeploymentIDConfigResponse(Response wrappedResponse) {
            super(wrappedResponse);
        }

        /**
         * Sets the fixed 200 status and JSON header, with the config content streamed when the
         * runtime sends the response.
         */
        public static GetDeploymentsByDeploymentIDConfigResponse jsonOK(StreamingOutput entity) {
            ResponseBuilder builder = Response.status(200).header("Content-Type", "application/json");
            builder.entity(entity);
            return new GetDeploymentsByDeploymentIDConfigResponse(builder.build());
        }

        public static GetDeploymentsByDeploymentIDConfigResponse notFound() {
            ResponseBuilder builder = Response.status(404);
            return new GetDeploymentsByDeploymentIDConfigResponse(builder.build());
        }

        public static GetDeploymentsByDeploymentIDConfigResponse internalServerError() {
            ResponseBuilder builder = Response.status(500);
            return new GetDeploymentsByDeploymentIDConfigResponse(builder.build());
        }

        public static GetDeploymentsByDeploymentIDConfigResponse respond(int status) {
            ResponseBuilder builder = Response.status(status);
            return new GetDeploymentsByDeploymentIDConfigResponse(builder.build());
        }

        /**
         * The entity is attached without a Content-Type. For this JSON-only endpoint, negotiation
         * settles on application/json.
         */
        public static GetDeploymentsByDeploymentIDConfigResponse respond(int status, StreamingOutput entity) {
            ResponseBuilder builder = Response.status(status);
            builder.entity(entity);
            return new GetDeploymentsByDeploymentIDConfigResponse(builder.build());
        }
    }
}
