/*
 * Builds JAX-RS error responses whose body is an ErrorBody carrying the numeric status code, the
 * status enum name and a message; the shared constants are suppliers, so each get() call builds a
 * new Response rather than handing out one shared instance.
 */
package com.welvitro.virtserver.resources.utils;

import com.welvitro.virtserver.gen.resource.published.model.ErrorBody;

import jakarta.ws.rs.core.Response;

import java.util.function.Supplier;

public final class ErrorResponseUtil {

    public static final Supplier<Response> UNAUTHORIZED_ERROR_RESPONSE = createErrorResponse(Response.Status.UNAUTHORIZED,"Access token is missing or invalid.");

    public static final Supplier<Response> INTERNAL_SERVER_ERROR_RESPONSE = createErrorResponse(Response.Status.INTERNAL_SERVER_ERROR,"An error has occurred.");

    public static final Supplier<Response> INSUFFICIENT_PASSWORD_COMPLEXITY_ERROR_RESPONSE = createErrorResponse(Response.Status.BAD_REQUEST,"The Password Complexity Mode is on. The password must be at least 6 characters long and contain at least one capital letter and one numeric character.");

    public static final String INVALID_LOGIN_ERROR_MESSAGE = "Invalid username/password combination.";
    private ErrorResponseUtil() {}

    /**
     * The lambda captures status and message, so for UNAUTHORIZED every built body holds status
     * 401, type "UNAUTHORIZED" and the given text.
     */
    public static Supplier<Response> createErrorResponse(Response.Status status, String message){
        return () -> Response.status(status)
                .entity(
                        new ErrorBody()
                                .status(status.getStatusCode())
                                .type(status.name())
                                .message(message)
                ).build();
    }
}
