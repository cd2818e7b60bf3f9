/*
 * Offers one POST /password/unlock endpoint. It reads a Credentials object from a JSON body and
 * forwards it, with the caller's security context and request, to a PasswordApiService from
 * PasswordApiServiceFactory, which performs the unlock and builds the Response.
 */
package com.welvitro.virtserver.gen.resource.api.v2;

import com.welvitro.virtserver.gen.resource.api.v2.factories.PasswordApiServiceFactory;
import com.welvitro.virtserver.gen.resource.model.v2.Credentials;

import io.swagger.annotations.ApiParam;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.SecurityContext;

@Path("/password")
@io.swagger.annotations.Api(description = "the password API")
public class PasswordApi  {
   private final PasswordApiService delegate = PasswordApiServiceFactory.getPasswordApi();

    /**
     * Only application/json bodies are accepted; any other Content-Type gets 415 from the runtime
     * before unlockUser is called. The body is documented as carrying the username to unlock.
     */
    @POST
    @Path("/unlock")
    @Consumes({ "application/json" })
    @io.swagger.annotations.ApiOperation(value = "", notes = "Unlock a blocked user", response = Void.class, authorizations = {
        @io.swagger.annotations.Authorization(value = "basicAuth")
    }, tags={  })
    @io.swagger.annotations.ApiResponses(value = { 
        @io.swagger.annotations.ApiResponse(code = 200, message = "Successful operation", response = Void.class) })
    public Response unlockUser(@ApiParam(value = "Username to unlock" ,required=true) Credentials user
,@Context SecurityContext securityContext, @Context HttpServletRequest request)
    throws NotFoundException {
        return delegate.unlockUser(user, securityContext, request);
    }
}
