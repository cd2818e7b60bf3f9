/*
 * Serves the REST endpoints under /api/v3/users: reading the caller's own information, admin-only
 * listing, adding, deleting and editing of users, editing one's own profile, and login and logout.
 * Each write endpoint runs a fixed chain of checks that returns early with a custom status code
 * and a message key, then hands the change to the VirtServerUsers singleton and wraps its boolean
 * result as JSON with status 200. Login tries LDAP with a domain-qualified name first, then falls
 * back to a local user, issues a legacy token with an optional expiry, records it through Tokens,
 * and posts an audit message and an analytics event whether it succeeds or fails. Logout goes
 * through the OIDC service when OIDC is enabled and otherwise deactivates the token for the caller
 * and client.
 */
package com.welvitro.virtserver.resources.v3;

import com.eviware.soapui.support.MessageSupport;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.google.inject.Inject;
import com.welvitro.analytics.Analytics;
import com.welvitro.analytics.impl.events.virtserver.api.users.VirtServerLoginApiEvent;
import com.welvitro.ready.core.EventBus;
import com.welvitro.servicev.core.model.ConfigurationContainer;
import com.welvitro.virtserver.config.VirtServerConfigurationContainer;
import com.welvitro.virtserver.db.Role;
import com.welvitro.virtserver.db.model.UserEntry;
import com.welvitro.virtserver.db.tokens.TokenClient;
import com.welvitro.virtserver.db.tokens.TokenInformationFactory;
import com.welvitro.virtserver.db.tokens.Tokens;
import com.welvitro.virtserver.db.users.UserSource;
import com.welvitro.virtserver.db.users.VirtServerUsers;
import com.welvitro.virtserver.gen.resource.api.v3.UsersApi;
import com.welvitro.virtserver.gen.resource.model.v3.AuditLogEntry;
import com.welvitro.virtserver.gen.resource.model.v3.LoginRequest;
import com.welvitro.virtserver.gen.resource.model.v3.LoginResponse;
import com.welvitro.virtserver.gen.resource.model.v3.UserInfo;
import com.welvitro.virtserver.gen.resource.model.v3.UserProfileInformation;
import com.welvitro.virtserver.resources.SvpServerResponse;
import com.welvitro.virtserver.resources.json.JsonOutput;
import com.welvitro.virtserver.resources.model.Audit;
import com.welvitro.virtserver.resources.model.VirtServerAuditMessage;
import com.welvitro.virtserver.resources.model.VirtServerLoginSource;
import com.welvitro.virtserver.resources.v3.response.UserInformation;
import com.welvitro.virtserver.security.authentication.RequiresAuthentication;
import com.welvitro.virtserver.security.exceptions.BadRequestException;
import com.welvitro.virtserver.security.exceptions.UniversalResponseException;
import com.welvitro.virtserver.security.impl.FailedAuthenticationTools;
import com.welvitro.virtserver.security.ldap.LdapProvider;
import com.welvitro.virtserver.security.roles.AllowedUsers;
import com.welvitro.virtserver.security.utils.PasswordComplexityValidator;
import com.welvitro.virtserver.service.OIDCLogoutService;
import com.welvitro.virtserver.service.TokensService;
import com.welvitro.virtserver.service.UsersService;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.SecurityContext;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@Path("/api/v3/users")
public class UsersResourceV3 extends UsersApi {
    /**
     * Public status for a login or password that contains a space; addUser, editUser and
     * editProfile all return it.
     */
    public static final int LOGIN_OR_PASSWORD_CONTAINS_SPACE_STATUS = 437;

    private static final int UNAUTHORIZED_EXCEPTION_CODE = 401;
    /**
     * Non-standard codes in the 43x and 44x range let a client tell each validation failure apart;
     * each is paired below with its own message key.
     */
    private static final int PASSWORD_COMPLEXITY_EXCEPTION_CODE = 432;
    private static final int SELF_DELETE_EXCEPTION_CODE = 435;
    private static final int USER_DUPLICATION_STATUS = 436;
    private static final int LAST_ADMIN_DOWNGRADE_EXCEPTION_CODE = 438;
    private static final int USER_DOES_NOT_EXIST_EXCEPTION_CODE = 439;
    private static final int INVALID_EMAIL_FORMAT_EXCEPTION_CODE = 441;
    /**
     * Sent as a warning inside a successful login response, not as an error, so a user with a weak
     * password still gets a token.
     */
    private static final String CHANGE_PASSWORD_ERROR_MESSAGE = "Your password does not meet the minimum standard for password complexity. Please update the password either in the web interface or by using the command line.";

    /**
     * Looks up error response bodies by key, such as "UsersResourceV3.User.Does.Not.Exist".
     */
    private static final MessageSupport messages =
            MessageSupport.getMessages(UsersResourceV3.class);

    private final ConfigurationContainer configuration;
    private final FailedAuthenticationTools failedAuthenticationTools;
    private final VirtServerConfigurationContainer configurationContainer;
    private final TokenInformationFactory tokenInformationFactory;
    /**
     * Created here instead of injected; the constructor points it at the configured URL, and
     * getLdapProvider points it again before each login.
     */
    private final LdapProvider ldapProvider = new LdapProvider();
    private final Tokens tokens;
    private final OIDCLogoutService oidcLogoutService;

    @Inject
    public UsersResourceV3(ConfigurationContainer configuration,
                           FailedAuthenticationTools failedAuthenticationTools,
                           VirtServerConfigurationContainer configurationContainer,
                           Tokens tokens, TokenInformationFactory tokenInformationFactory,
                           OIDCLogoutService oidcLogoutService) {
        this.configuration = configuration;
        this.failedAuthenticationTools = failedAuthenticationTools;
        this.configurationContainer = configurationContainer;
        this.tokenInformationFactory = tokenInformationFactory;
        // Uses the constructor argument, so it gets the same LDAP URL that getLdapProvider later
        // reads from the configuration field.
        this.ldapProvider.initialize(configuration.getLdapProviderUrl());
        this.tokens = tokens;
        this.oidcLogoutService = oidcLogoutService;
    }

    @Override
    @RequiresAuthentication
    public Response getSelfInformation(SecurityContext securityContext, HttpServletRequest request) {
        // The login comes from the authenticated principal, not from the request, so callers can
        // only read their own information.
        String userLogin = securityContext.getUserPrincipal().getName();
        UserInformation userInformation = VirtServerUsers.getInstance().getWebUserInformation(userLogin);
        String responseJsonString = "";
        try {
            responseJsonString = JsonOutput.convert(userInformation);
        } catch (JsonProcessingException jsonException) { // Should never happen
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR).build();
        }
        return Response.status(Response.Status.OK).entity(responseJsonString).type(MediaType.APPLICATION_JSON_TYPE).build();
    }
    @Override
    @RequiresAuthentication
    @AllowedUsers(value = {Role.ADMIN})
    public Response getUsersList(SecurityContext securityContext, HttpServletRequest request) {
        // Serialized as a JSON array of the same UserInformation type that getSelfInformation
        // returns.
        List<UserInformation> users = VirtServerUsers.getInstance().getWebUsers();
        String responseJsonString = "";
        try {
            responseJsonString = JsonOutput.convert(users);
        } catch (JsonProcessingException jsonException) { // Should never happen
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR).build();
        }
        return Response.status(Response.Status.OK).entity(responseJsonString).type(MediaType.APPLICATION_JSON_TYPE).build();
    }

    @Override
    @RequiresAuthentication
    @AllowedUsers(value = {Role.ADMIN})
    public Response addUser(UserInfo userInfo, SecurityContext securityContext, HttpServletRequest request) {

        // Both fields are required here, and a missing one is answered with 500 rather than a
        // client-error code.
        if (userInfo.getLogin() == null || userInfo.getPassword() == null){
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(messages.get("UsersResourceV3.Login.And.Password.Are.Required")).build();
        }

        // Checks run in the order null, space, duplicate, complexity, so a request with both a
        // space and a taken login gets 437, not 436.
        if (userInfo.getLogin().contains(" ") || userInfo.getPassword().contains(" ")) {
            return Response.status(LOGIN_OR_PASSWORD_CONTAINS_SPACE_STATUS).entity(messages.get("UsersResourceV3.Login.Or.Password.Contains.Space")).build();
        }

        boolean userExists = VirtServerUsers.getInstance().doesUserExist(userInfo.getLogin());
        if (userExists) {
            return Response.status(USER_DUPLICATION_STATUS).entity(messages.get("UsersResourceV3.Username.Already.Exists.Error.Message")).build();
        }
        boolean passwordComplexityValidationResult = PasswordComplexityValidator.validate(userInfo.getPassword());
        if (!passwordComplexityValidationResult) {
            return Response.status(PASSWORD_COMPLEXITY_EXCEPTION_CODE)
                    .entity(messages.get("UsersResourceV3.Password.Complexity.Error.Message")).build();
        }

        // Every new user gets DEFAULT_USER; ADMIN is added only when the flag is set to true. For
        // example, a null or false flag gives [DEFAULT_USER], and true gives [DEFAULT_USER,
        // ADMIN].
        List<Role> roles = new ArrayList<>();
        roles.add(Role.DEFAULT_USER);
        Boolean isAdmin = userInfo.isIsAdmin();
        if (isAdmin != null && isAdmin == Boolean.TRUE) {
            roles.add(Role.ADMIN);
        }

        // Users created through this endpoint are always marked with UserSource.LOCAL, which login
        // later requires before it checks a local password; a false result is still returned with
        // status 200.
        boolean result = VirtServerUsers.getInstance().addUser(userInfo.getLogin(), userInfo.getPassword(), true, roles, userInfo.getEmail(), userInfo.getFirstName(), userInfo.getLastName(), UserSource.LOCAL);
        return SvpServerResponse.jsonOK(JsonOutput.output(result), Response.Status.OK.getStatusCode());
    }

    @Override
    @RequiresAuthentication
    @AllowedUsers(value = {Role.ADMIN})
    public Response deleteUser(String login, SecurityContext securityContext, HttpServletRequest request) {
        // Existence is checked before self-deletion, so a missing login gets 439 even if it
        // matches the caller.
        boolean userExists = VirtServerUsers.getInstance().doesUserExist(login);
        if (!userExists) {
            return Response.status(USER_DOES_NOT_EXIST_EXCEPTION_CODE).entity(messages.get("UsersResourceV3.User.Does.Not.Exist")).build();
        }
        String name = securityContext.getUserPrincipal().getName();
        // The comparison ignores case, so an admin signed in as "Admin" cannot delete "admin"
        // either.
        if (login.equalsIgnoreCase(name)) {
            return Response.status(SELF_DELETE_EXCEPTION_CODE).entity(messages.get("UsersResourceV3.Self.Delete.Error.Message")).build();
        }

        boolean result = VirtServerUsers.getInstance().deleteUser(login);
        return SvpServerResponse.jsonOK(JsonOutput.output(result), Response.Status.OK.getStatusCode());
    }

    @Override
    @RequiresAuthentication
    @AllowedUsers(value = {Role.ADMIN})
    public Response editUser(UserInfo userInfo, SecurityContext securityContext, HttpServletRequest request) {
        // Only the login is required; a null password means the password is left out of the checks
        // below and passed on to editUser as null.
        if (userInfo.getLogin() == null){
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(messages.get("UsersResourceV3.Login.Is.Required")).build();
        }
        boolean passwordChanged = userInfo.getPassword() != null;

        boolean userExists = VirtServerUsers.getInstance().doesUserExist(userInfo.getLogin());
        if (!userExists) {
            return Response.status(USER_DOES_NOT_EXIST_EXCEPTION_CODE).entity(messages.get("UsersResourceV3.User.Does.Not.Exist")).build();
        }
        // The space and complexity checks apply only when a new password is supplied.
        if (passwordChanged && userInfo.getPassword().contains(" ")) {
            return Response.status(LOGIN_OR_PASSWORD_CONTAINS_SPACE_STATUS).entity(messages.get("UsersResourceV3.Login.Or.Password.Contains.Space")).build();
        }

        if (passwordChanged) {
            boolean passwordComplexityValidationResult = PasswordComplexityValidator.validate(userInfo.getPassword());
            if (!passwordComplexityValidationResult) {
                return Response.status(PASSWORD_COMPLEXITY_EXCEPTION_CODE)
                        .entity(messages.get("UsersResourceV3.Password.Complexity.Error.Message")).build();
            }
        }

        // A null admin flag means the role is not being edited, and the last-admin guard is
        // skipped.
        boolean roleChanged = userInfo.isIsAdmin() != null;
        if (roleChanged) {
            String name = securityContext.getUserPrincipal().getName();
            // Refused only when callers remove their own admin flag while isLastAdmin reports
            // true; changing another user's flag is not checked here.
            if (name.equalsIgnoreCase(userInfo.getLogin()) && !userInfo.isIsAdmin() && VirtServerUsers.getInstance().isLastAdmin()) {
                return Response.status(LAST_ADMIN_DOWNGRADE_EXCEPTION_CODE).entity(messages.get("UsersResourceV3.Downgrading.Last.Admin.Error.Message")).build();
            }
        }

        // Null fields, including a null admin flag, are handed to editUser as they are.
        boolean result = VirtServerUsers.getInstance().editUser(userInfo.getLogin(), userInfo.getPassword(), userInfo.getFirstName(), userInfo.getLastName(), userInfo.getEmail(), userInfo.isIsAdmin());

        return SvpServerResponse.jsonOK(JsonOutput.output(result), Response.Status.OK.getStatusCode());
    }

    @Override
    @RequiresAuthentication
    public Response editProfile(UserProfileInformation userProfileInformation, SecurityContext securityContext, HttpServletRequest request) {
        // Edits only the caller's own account, named by the principal, whatever the request body
        // holds.
        String userLogin = securityContext.getUserPrincipal().getName();
        // A null or empty email skips the format check, so an empty string reaches editUser as
        // given.
        if (userProfileInformation.getEmail() != null && !userProfileInformation.getEmail().equals("") && UsersService.invalidEmail(userProfileInformation.getEmail())) {
            return Response.status(INVALID_EMAIL_FORMAT_EXCEPTION_CODE)
                    .entity(messages.get("UsersResourceV3.Email.Invalid.Format.Error.Message")).build();
        }

        // The same space and complexity rules as editUser apply, but only when a new password is
        // sent.
        String newPassword = userProfileInformation.getPassword();
        if (newPassword != null) {
            if (newPassword.contains(" ")) {
                return Response.status(LOGIN_OR_PASSWORD_CONTAINS_SPACE_STATUS).entity(messages.get("UsersResourceV3.Login.Or.Password.Contains.Space")).build();
            }
            if (!PasswordComplexityValidator.validate(newPassword)) {
                return Response.status(PASSWORD_COMPLEXITY_EXCEPTION_CODE)
                        .entity(messages.get("UsersResourceV3.Password.Complexity.Error.Message")).build();
            }
        }

        // The admin flag is always passed as null, the same value editUser passes when the role is
        // not being changed.
        boolean result = VirtServerUsers.getInstance().editUser(userLogin, userProfileInformation.getPassword(), userProfileInformation.getFirstName(), userProfileInformation.getLastName(),
                userProfileInformation.getEmail(), null);

        return SvpServerResponse.jsonOK(JsonOutput.output(result), Response.Status.OK.getStatusCode());
    }

    /**
     * Returns null when the session time limit is off, and otherwise the current time plus the
     * configured number of minutes.
     */
    private Date getExpiryDate(){
        if (!configuration.isSessionTimeLimitEnabled()) {
            return null; //No expiry timestamp
        }
        int sessionLimitInMinutes = configuration.getSessionTimeoutLimit();
        // The cast to long comes before the multiplications, so large limits do not overflow int.
        // For example, 30 minutes gives 30*60*1000 = 1,800,000 ms, and an int would overflow above
        // about 35,791 minutes.
        long sessionOffsetInMilliseconds = (long) sessionLimitInMinutes * 60 * 1000;

        Date currentDate = new Date();
        long currentDateValue = currentDate.getTime();
        long expirationTime = currentDateValue + sessionOffsetInMilliseconds;

        Date result = new Date(expirationTime);
        return result;
    }

    /**
     * May throw BadRequestException; inside login and legacyLogout the catch blocks turn it into a
     * failure response.
     */
    private TokenClient getClient(HttpServletRequest request) throws BadRequestException {
        return TokensService.getTokenClient(request, this.configuration);
    }
    /**
     * Points the shared provider at the current configured URL on every call, so a changed LDAP
     * URL takes effect at the next login without a restart.
     */
    private LdapProvider getLdapProvider() {
        this.ldapProvider.initialize(this.configuration.getLdapProviderUrl());
        return this.ldapProvider; //in order to apply new ldap url config value
    }

    @Override
    public Response login(LoginRequest loginRequest, SecurityContext securityContext, HttpServletRequest request) {
        // Set before the try so the catch block can report them to analytics; a failure before
        // getClient or before the LDAP check reports CUSTOM_CLIENT and REGULAR.
        TokenClient client = TokenClient.CUSTOM_CLIENT;
        LoginType loginType = LoginType.REGULAR;
        try {
            // The domain-qualified name is used only for LDAP; the local lookup below uses the raw
            // login from the request.
            String domainLogin = getDomainLogin(loginRequest);
            String password = loginRequest.getPassword();
            String login;
            // The client is resolved before any credential check, so a bad client request fails
            // without touching LDAP or the user store.
            client = getClient(request);

            if (this.getLdapProvider().isValidUser(domainLogin, password, true)) {
                loginType = LoginType.LDAP;
                login = domainLogin;
            } else {
                // Not an LDAP user, try a local (VirtServer) user
                String localLogin = loginRequest.getLogin();
                UserEntry userEntry = VirtServerUsers.getInstance().findUserByLogin(localLogin);
                // A login that is missing or whose entry is not from the LOCAL source is recorded
                // as a failed attempt and answered with 401, so entries from other sources cannot
                // sign in with a local password.
                if (userEntry == null || userEntry.getSource() != UserSource.LOCAL.getId()) {
                    failedAuthenticationTools.processFailedAuthorization(localLogin, VirtServerLoginSource.WEB, false);
                    throw new UniversalResponseException(UNAUTHORIZED_EXCEPTION_CODE);
                }
                // The && stops at the password check, so handleValidUser runs only after the
                // password matches; if either one returns false, the attempt is recorded as failed
                // and answered with 401.
                if (!(VirtServerUsers.getInstance().checkPasswordForUser(localLogin, password) && failedAuthenticationTools.handleValidUser(localLogin, true, VirtServerLoginSource.WEB, configuration.isPasswordComplexityModeEnabled()))) {
                    failedAuthenticationTools.processFailedAuthorization(localLogin, VirtServerLoginSource.WEB, false);
                    throw new UniversalResponseException(UNAUTHORIZED_EXCEPTION_CODE);
                }
                login = localLogin;
            }

            // Expiry is null when the session limit is disabled; a null token is treated as a
            // server error.
            String loginToken = tokenInformationFactory.createLegacyToken(login, getExpiryDate(), client);
            if (loginToken == null) {
                throw new UniversalResponseException(Response.Status.INTERNAL_SERVER_ERROR.getStatusCode());
            }
            LoginResponse loginResponse = new LoginResponse();
            loginResponse.setLoginTicket(loginToken);

            // The complexity check runs on the password just used, for LDAP and local users alike,
            // and adds only a warning.
            if (!PasswordComplexityValidator.validate(password)) {
                loginResponse.setWarning(CHANGE_PASSWORD_ERROR_MESSAGE);
            }

            String responseJsonString = "";
            try {
                // Serialization comes before the token is recorded, so a failure here leaves no
                // login stored in Tokens.
                responseJsonString = JsonOutput.convert(loginResponse);
            } catch (JsonProcessingException jsonException) {
                throw new UniversalResponseException(Response.Status.INTERNAL_SERVER_ERROR.getStatusCode());
            }
            // Looks up the user's id by the login that succeeded, the domain-qualified name for
            // LDAP users and the plain name for local users.
            long userId = VirtServerUsers.getInstance().findUserId(login);
            //Logging in user in DB
            tokens.login(userId, client, loginToken, true);

            // The success audit entry names the login that succeeded and is posted without waiting
            // for its handling.
            AuditLogEntry logEntry = new AuditLogEntry()
                    .description("")
                    .dateTime(new Date())
                    .clientHost(request.getRemoteAddr())
                    .userName(login)
                    .deploymentId(-1L)
                    .extraInformation("User " + login + " logged in")
                    .action(Audit.Action.LOGIN.name())
                    .result(AuditLogEntry.ResultEnum.SUCCESS);

            EventBus.getEventBus().postAsync(new VirtServerAuditMessage(logEntry));
            Analytics.getAnalyticsManager().trackEvent(new VirtServerLoginApiEvent(client.getName(), loginType.getName(), String.valueOf(true)));

            return Response.status(Response.Status.OK).entity(responseJsonString).type(MediaType.APPLICATION_JSON_TYPE).build();
        } catch (Exception exception) {
            // A null request is logged as "Unknown"; getDomainLogin would already have thrown when
            // it read the login from it.
            String loginName = loginRequest == null ? "Unknown" : loginRequest.getLogin();
            AuditLogEntry logEntry = new AuditLogEntry()
                    .description("")
                    .dateTime(new Date())
                    .clientHost(request.getRemoteAddr())
                    .userName(loginName)
                    .deploymentId(-1L)
                    .extraInformation("User " + loginName + " failed to log in")
                    .action(Audit.Action.LOGIN.name())
                    .result(AuditLogEntry.ResultEnum.FAILURE);
            EventBus.getEventBus().postAsync(new VirtServerAuditMessage(logEntry));
            Analytics.getAnalyticsManager().trackEvent(new VirtServerLoginApiEvent(client.getName(), loginType.getName(), String.valueOf(false)));
            return SvpServerResponse.respond(exception);
        }
    }

    /**
     * Builds the name for the LDAP check. With domain " EXAMPLE " and login "alice" it trims the
     * domain and returns "EXAMPLE\alice"; a null or blank domain returns "alice" unchanged.
     */
    private String getDomainLogin(LoginRequest loginRequest) {
        String ldapDomain = configurationContainer.getLdapDomain();
        if (ldapDomain == null || ldapDomain.trim().isEmpty()) {
            return loginRequest.getLogin();
        }
        return ldapDomain.trim() + "\\" + loginRequest.getLogin();
    }

    @Override
    @RequiresAuthentication
    public Response logout(SecurityContext securityContext, HttpServletRequest request) {
        // With OIDC enabled, the OIDC service builds the whole response, and no token deactivation
        // or audit happens here.
        if (configurationContainer.isOidcEnabled()) {
            return oidcLogoutService.logout(request);
        } else {
            return legacyLogout(securityContext, request);
        }
    }

    private Response legacyLogout(SecurityContext securityContext, HttpServletRequest request) {
        // Read before the try so the failure audit can still name the user.
        String userLogin = securityContext.getUserPrincipal().getName();
        try {
            TokenClient client = getClient(request);
            long userId = VirtServerUsers.getInstance().findUserId(userLogin);
            // Turns off the stored token for this user and client pair, using the same client
            // resolution that login used to store it.
            tokens.setActive(userId, client, false);

            AuditLogEntry logEntry = new AuditLogEntry()
                    .description("")
                    .dateTime(new Date())
                    .clientHost(request.getRemoteAddr())
                    .userName(userLogin)
                    .deploymentId(-1L)
                    .extraInformation("User " + userLogin + " logged out")
                    .action(Audit.Action.LOGOUT.name())
                    .result(AuditLogEntry.ResultEnum.SUCCESS);

            EventBus.getEventBus().postAsync(new VirtServerAuditMessage(logEntry));
            return Response.status(Response.Status.OK).build();
        } catch (Exception exception) {
            // Any failure, such as a bad client request or an error from the token store, is
            // audited as a failed logout and mapped by SvpServerResponse.respond.
            AuditLogEntry logEntry = new AuditLogEntry()
                    .description("")
                    .dateTime(new Date())
                    .clientHost(request.getRemoteAddr())
                    .userName(userLogin)
                    .deploymentId(-1L)
                    .extraInformation("User " + userLogin + " failed to log out")
                    .action(Audit.Action.LOGOUT.name())
                    .result(AuditLogEntry.ResultEnum.FAILURE);
            EventBus.getEventBus().postAsync(new VirtServerAuditMessage(logEntry));
            return SvpServerResponse.respond(exception);
        }
    }
}
