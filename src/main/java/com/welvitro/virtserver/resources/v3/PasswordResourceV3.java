/*
 * Handles a signed-in user changing their own password and an administrator clearing lock-out
 * entries for any user. editPassword verifies the old password and the account state through
 * FailedAuthenticationTools, then checks the new password for spaces, complexity and length. It
 * writes the new password through the VirtServerUsers singleton only when every check passes.
 * unlockUser removes the user's blacklist rows for every login source via BlackListDAO. Custom
 * status codes 432, 437 and 440 tell the client which new-password rule failed.
 */
package com.welvitro.virtserver.resources.v3;

import com.eviware.soapui.support.MessageSupport;
import com.google.inject.Inject;
import com.welvitro.ready.core.event.ReadyApiEventHandler;
import com.welvitro.servicev.core.model.ConfigurationContainer;
import com.welvitro.virtserver.db.Role;
import com.welvitro.virtserver.db.dao.BlackListDAO;
import com.welvitro.virtserver.db.model.BlackListEntry;
import com.welvitro.virtserver.db.users.VirtServerUsers;
import com.welvitro.virtserver.gen.resource.api.v3.PasswordApi;
import com.welvitro.virtserver.gen.resource.model.v3.ChangePasswordInfo;
import com.welvitro.virtserver.gen.resource.model.v3.Credentials;
import com.welvitro.virtserver.resources.SvpServerResponse;
import com.welvitro.virtserver.resources.model.VirtServerLoginSource;
import com.welvitro.virtserver.security.authentication.RequiresAuthentication;
import com.welvitro.virtserver.security.impl.FailedAuthenticationTools;
import com.welvitro.virtserver.security.roles.AllowedUsers;
import com.welvitro.virtserver.security.utils.PasswordComplexityValidator;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.SecurityContext;

import java.util.EnumSet;

@Path("/api/v3/password")
@ReadyApiEventHandler
public class PasswordResourceV3 extends PasswordApi {
    /**
     * Non-standard HTTP statuses; clients tell the failed rule apart by code, so changing a value
     * changes the API contract.
     */
    private static final int LOGIN_OR_PASSWORD_CONTAINS_SPACE_STATUS = 437;
    private static final int PASSWORD_COMPLEXITY_EXCEPTION_CODE = 432;
    private static final int MINIMUM_PASSWORD_LENGTH = 6;
    private static final int UNAUTHORIZED_EXCEPTION_CODE = 401;
    private static final int PASSWORD_LENGTH_EXCEPTION_CODE = 440;
    private static final MessageSupport messages = MessageSupport.getMessages(PasswordResourceV3.class);
    private final FailedAuthenticationTools failedAuthenticationTools;
    private final BlackListDAO blackListDAO;
    private final ConfigurationContainer configuration;

    @Inject
    public PasswordResourceV3(BlackListDAO blackListDAO, FailedAuthenticationTools failedAuthenticationTools, ConfigurationContainer configuration) {
        this.blackListDAO = blackListDAO;
        this.failedAuthenticationTools = failedAuthenticationTools;
        this.configuration = configuration;
    }

    /**
     * Role lookup goes through the process-wide VirtServerUsers singleton rather than an injected
     * dependency, using the principal name as the user key.
     */
    private boolean isAdmin(String initialUser) {
        return VirtServerUsers.getInstance().getUserRoles(initialUser).contains(Role.ADMIN);
    }

    @Override
    @RequiresAuthentication
    public Response editPassword(ChangePasswordInfo passwordInfo, SecurityContext securityContext, HttpServletRequest request) {
        // The login always comes from the authenticated principal, so a caller can only change the
        // password of the account they are signed in with.
        String login = securityContext.getUserPrincipal().getName();
        String oldPassword = passwordInfo.getOldPassword();
        String newPassword = passwordInfo.getNewPassword();
        try {
            // handleValidUser runs only when the old password matches, and its result can still
            // reject the attempt. Either failure is recorded as a failed WEB authorization before
            // the 401 is returned.
            if (!VirtServerUsers.getInstance().checkPasswordForUser(login, oldPassword) || !failedAuthenticationTools.handleValidUser(login, true,
                    VirtServerLoginSource.WEB, configuration.isPasswordComplexityModeEnabled())) {
                failedAuthenticationTools.processFailedAuthorization(login, VirtServerLoginSource.WEB, false);
                return Response.status(UNAUTHORIZED_EXCEPTION_CODE).build();
            }
        } catch (Exception exception) {
            // The try covers only the credential check; the validation and write steps below run
            // outside it.
            return SvpServerResponse.respond(exception);
        }
        // Checks run in a fixed order of space, complexity, then length, so a password breaking
        // several rules reports the first, e.g. "ab c" gets 437 rather than 432.
        if (newPassword.contains(" ")) {
            return Response.status(LOGIN_OR_PASSWORD_CONTAINS_SPACE_STATUS).entity(messages.get("PasswordResourceV3.Login.Or.Password.Contains.Space")).build();
        }
        boolean passwordComplexityValidationResult = PasswordComplexityValidator.validate(newPassword);
        if (!passwordComplexityValidationResult) {
            return Response.status(PASSWORD_COMPLEXITY_EXCEPTION_CODE).entity("The password must be at least 6 characters long, and requires at least one capital letter and one numeric character. " +
                    "Please reset to meet security requirements.").build();
        }
        if (newPassword.length() < MINIMUM_PASSWORD_LENGTH) {
            return Response.status(PASSWORD_LENGTH_EXCEPTION_CODE).entity(messages.get("PasswordResourceV3.Password.Length.Error.Message")).build();
        }
        // Reached only after the old password and all three new-password checks pass.
        VirtServerUsers.getInstance().changeUserPassword(login, newPassword);
        return Response.status(Response.Status.OK.getStatusCode()).build();
    }

    @Override
    @RequiresAuthentication
    @AllowedUsers
    public Response unlockUser(Credentials credentials, SecurityContext securityContext, HttpServletRequest request) {
        String username = credentials.getUserName();
        // @AllowedUsers carries no role here, so the ADMIN requirement is checked explicitly and a
        // non-admin caller gets 403.
        if (!isAdmin(securityContext.getUserPrincipal().getName())) {
            return Response.status(Response.Status.FORBIDDEN).build();
        }
        EnumSet<VirtServerLoginSource> allTypeOfLoginSources = EnumSet.allOf(VirtServerLoginSource.class);
        // findOne guards each delete so only existing rows are removed; a user with no entries in
        // any source still gets 200.
        for (VirtServerLoginSource source : allTypeOfLoginSources) {
            BlackListEntry userFromBlackList = blackListDAO.findOne(username, source.getId());
            if (userFromBlackList != null) {
                blackListDAO.delete(username, source.getId());
            }
        }
        return SvpServerResponse.respond(Response.Status.OK.getStatusCode());
    }
}
