/*
 * Handles the v1.2 unlock-user request. It copies the v2 Credentials body into the v3 Credentials
 * model and delegates to PasswordResourceV3.unlockUser with the same security context and request.
 */
package com.welvitro.virtserver.resources.v2;

import com.google.inject.Inject;
import com.welvitro.ready.core.event.ReadyApiEventHandler;
import com.welvitro.readyapi.license.server.LicenseCheck;
import com.welvitro.virtserver.gen.resource.api.v2.PasswordApi;
import com.welvitro.virtserver.gen.resource.model.v3.Credentials;
import com.welvitro.virtserver.resources.v3.PasswordResourceV3;
import com.welvitro.virtserver.security.authentication.RequiresAuthentication;
import com.welvitro.virtserver.security.roles.AllowedUsers;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.SecurityContext;

/**
 * LicenseCheck sits on the class here rather than on a method, and it sets no allowGracePeriod
 * value.
 */
@Path("/api/v1.2/password")
@ReadyApiEventHandler()
@LicenseCheck
public class PasswordResourceV2 extends PasswordApi {
    private PasswordResourceV3 v3;

    @Inject
    public PasswordResourceV2(PasswordResourceV3 v3) {
        this.v3 = v3;
    }

    /**
     * Copies the four fields one by one into a new v3 object; a null credentials argument throws a
     * NullPointerException on the first getter, before v3 is called.
     */
    private Credentials convertCredentials(com.welvitro.virtserver.gen.resource.model.v2.Credentials credentials) {
        Credentials credentials_v3 = new Credentials();
        credentials_v3.setAuthString(credentials.getAuthString());
        credentials_v3.setUserName(credentials.getUserName());
        credentials_v3.setConfirmPassword(credentials.getConfirmPassword());
        credentials_v3.setNewPassword(credentials.getNewPassword());
        return credentials_v3;
    }

    @Override
    @RequiresAuthentication
    @AllowedUsers
    public Response unlockUser(com.welvitro.virtserver.gen.resource.model.v2.Credentials credentials, SecurityContext securityContext, HttpServletRequest httpRequest) {
        Credentials credentials_v3 = convertCredentials(credentials);
        return v3.unlockUser(credentials_v3, securityContext, httpRequest);
    }
}
