/*
 * Builds JAX-RS Response objects for the REST resources. Success bodies are StreamingOutput
 * entities from JsonOutput. respond(Exception) maps each known exception type to a status code and
 * a JSON body of the form {"message": ...} or {"error": ...}. Types are tested in a fixed order,
 * so an exception is handled by the first branch it matches, and anything unrecognised becomes a
 * logged 500. The custom codes 420, 430 and 432 report login blocking and password complexity
 * failures.
 */
package com.welvitro.virtserver.resources;

import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.support.StringUtils;
import com.welvitro.servicev.core.model.SvpException;
import com.welvitro.servicev.core.model.SvpPortException;
import com.welvitro.virtserver.config.Preview;
import com.welvitro.virtserver.resources.json.JsonOutput;
import com.welvitro.virtserver.resources.utils.ErrorResponseUtil;
import com.welvitro.virtserver.security.exceptions.BadRequestException;
import com.welvitro.virtserver.security.exceptions.ExpiredTokenException;
import com.welvitro.virtserver.security.exceptions.InactiveTokenException;
import com.welvitro.virtserver.security.exceptions.InvalidAccessTokenException;
import com.welvitro.virtserver.security.exceptions.PasswordComplexityException;
import com.welvitro.virtserver.security.exceptions.UniversalResponseException;
import com.welvitro.virtserver.security.exceptions.UserIsBlockedException;
import com.welvitro.virtserver.security.exceptions.UserWillBeBlockedException;

import jakarta.servlet.http.HttpServletResponse;
import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.HttpHeaders;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.Response.Status;
import jakarta.ws.rs.core.StreamingOutput;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SvpServerResponse {

    /**
     * Non-standard status for UserWillBeBlockedException; the client receives the exception text
     * as the message.
     */
    public static final int USER_WILL_BE_BLOCKED_EXCEPTION_CODE = 420;
    /**
     * Non-standard status for UserIsBlockedException; the client gets a fixed
     * maximum-login-attempts message, not the exception text.
     */
    public static final int USER_IS_LOCKED_EXCEPTION_CODE = 430;

    /**
     * Resolves the message keys used below; extra arguments fill placeholders, as in the
     * blocked-user log line.
     */
    private static final MessageSupport messages = MessageSupport.getMessages(SvpServerResponse.class);
    private static final Logger LOG = LoggerFactory.getLogger(SvpServerResponse.class);

    /**
     * Sets only the status and the entity; no content type is set here, unlike jsonOK.
     */
    public static Response respond(int status, StreamingOutput entity) {
        return Response
                .status(status)
                .entity(entity)
                .build();
    }

    public static Response respond(int status) {
        // The cast picks the StreamingOutput overload; a bare null would be ambiguous with
        // respond(int, String) and would not compile.
        return respond(status, (StreamingOutput) null);
    }

    public static Response respond(Exception e) {

        // The preview flag changes only WebApplicationException handling; every other type still
        // goes through the chain below.
        if (Preview.isEnabled(Preview.PUBLISHED_APIS)) {
            if (e instanceof WebApplicationException webApplicationException) {
                // With published APIs enabled, web application errors use the shared error response format
                return ErrorResponseUtil.createErrorResponse(Status.fromStatusCode(webApplicationException
                        .getResponse()
                        .getStatus()), webApplicationException.getMessage()).get();
            }
        }

        String exceptionMessage = e.getMessage();

        // Order matters: a class that extends more than one tested type gets the status of the
        // earliest branch.
        if (e instanceof ExpiredTokenException) {
            LOG.error(exceptionMessage);
            String responseText = messages.get("SvpServerResponse.tokenv3.expired");
            return respond(Status.UNAUTHORIZED.getStatusCode(), JsonOutput.message(responseText));
        } else if (e instanceof InactiveTokenException) {
            LOG.error(exceptionMessage);
            String responseText = messages.get("SvpServerResponse.tokenv3.inactive");
            return respond(Status.UNAUTHORIZED.getStatusCode(), JsonOutput.message(responseText));
        } else if (e instanceof UserIsBlockedException) {
            // The log line records the current day in month-day-year form next to the exception
            // message.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd-yyyy");
            String logMessage = messages.get("SvpServerResponse.Log.User.Is.Blocked", exceptionMessage, simpleDateFormat.format(new Date()));
            LOG.error(logMessage);
            String responseBody = messages.get("SvpServerResponse.Maximum.Login.Attempts.Error");
            return respond(USER_IS_LOCKED_EXCEPTION_CODE, JsonOutput.message(responseBody));
        } else if (e instanceof UserWillBeBlockedException) {
            LOG.error(exceptionMessage);
            return respond(USER_WILL_BE_BLOCKED_EXCEPTION_CODE, JsonOutput.message(exceptionMessage));
        } else if (e instanceof BadRequestException) {
            // Only a generic text is logged; the response body carries the exception's own
            // message.
            String logMessage = messages.get("SvpServerResponse.Bad.Request.Error");
            LOG.error(logMessage);
            return respond(Status.BAD_REQUEST.getStatusCode(), JsonOutput.message(exceptionMessage));
        } else if (e instanceof PasswordComplexityException) {
            // Custom status 432 reports a password that fails the complexity rules.
            return respond(432, JsonOutput.message(e.getMessage()));
        } else if (e instanceof IllegalArgumentException) {
            return respond(400, JsonOutput.message(e.getMessage()));
        } else if (e instanceof InvalidAccessTokenException) {
            LOG.error(exceptionMessage);
            return respond(Status.FORBIDDEN.getStatusCode(), JsonOutput.message(exceptionMessage));
        } else if (e instanceof ResourceNotFoundException) {
            LOG.error(exceptionMessage);
            return respond(404, JsonOutput.message(e.getMessage()));
        } else if (e instanceof SvpPortException) {
            return respond(409, JsonOutput.simpleMap("error", e.getMessage()));
        } else if (e instanceof SvpException) {
            return respond(501, JsonOutput.simpleMap("error", exceptionMessage));
        } else if (e instanceof UniversalResponseException universalResponseException) {
            // With a null or blank message, only the exception's own code is sent, with no body.
            if (StringUtils.hasContent(exceptionMessage)) {
                LOG.error(exceptionMessage);
                return respond(universalResponseException.getCode(), JsonOutput.message(exceptionMessage));
            } else {
                return respond(universalResponseException.getCode());
            }

        } else if (e instanceof WebApplicationException applicationException) {
            // Goes through respond(int, String), so the message is wrapped as {"message": ...}.
            return respond(applicationException.getResponse().getStatus(), applicationException.getMessage());
        } else {
            // This fallback is the only branch that logs the stack trace.
            LOG.error(e.getMessage(), e);
            return respond(500, JsonOutput.simpleMap("error", e.getMessage()));
        }
    }

    /**
     * Passes a raw stream through with an explicit content type, for bodies that are not built by
     * JsonOutput.
     */
    public static Response respond(int status, InputStream instrumentation, String contentType) {
        return Response
                .status(status)
                .entity(instrumentation)
                .type(contentType)
                .build();
    }

    /**
     * Defaults the status to 200.
     */
    public static Response jsonOK(StreamingOutput entity) {
        return jsonOK(entity, HttpServletResponse.SC_OK);
    }

    /**
     * Sets the JSON Content-Type header explicitly, which respond(int, StreamingOutput) does not.
     */
    public static Response jsonOK(StreamingOutput entity, int statusCode) {
        Response.ResponseBuilder responseBuilder = Response
                .status(statusCode)
                .header(HttpHeaders.CONTENT_TYPE, MediaType.APPLICATION_JSON);

        responseBuilder.entity(entity);

        return responseBuilder.build();
    }

    /**
     * Wraps plain text as {"message": msg}, the same shape the error branches use.
     */
    public static Response respond(int status, String msg) {
        return respond(status, JsonOutput.message(msg));
    }
}
