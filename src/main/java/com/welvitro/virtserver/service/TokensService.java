/*
 * Handles username/password login and logout for the legacy token API. Login tries LDAP first.
 * Otherwise it falls back to a local BCrypt check plus the failed-attempt and blocking rules. On
 * success it creates a token, records it against the user and client, and posts an audit message
 * and an analytics event. Logout marks the user's token for the requesting client inactive and
 * audits it. The client kind comes from the request's "Client" header, and the token expiry comes
 * from the configured session time limit.
 */
package com.welvitro.virtserver.service;

import com.welvitro.analytics.Analytics;
import com.welvitro.analytics.impl.events.virtserver.api.users.VirtServerLoginApiEvent;
import com.welvitro.ready.core.EventBus;
import com.welvitro.servicev.core.model.ConfigurationContainer;
import com.welvitro.virtserver.db.dao.UserDAO;
import com.welvitro.virtserver.db.model.UserEntry;
import com.welvitro.virtserver.db.tokens.TokenClient;
import com.welvitro.virtserver.db.tokens.TokenInformationFactory;
import com.welvitro.virtserver.db.tokens.Tokens;
import com.welvitro.virtserver.db.users.UserSource;
import com.welvitro.virtserver.gen.resource.model.v3.AuditLogEntry;
import com.welvitro.virtserver.gen.resource.published.model.Credentials;
import com.welvitro.virtserver.gen.resource.published.model.Token;
import com.welvitro.virtserver.resources.model.Audit;
import com.welvitro.virtserver.resources.model.VirtServerAuditMessage;
import com.welvitro.virtserver.resources.model.VirtServerLoginSource;
import com.welvitro.virtserver.resources.utils.ErrorResponseUtil;
import com.welvitro.virtserver.resources.v3.LoginType;
import com.welvitro.virtserver.security.ClientHeader;
import com.welvitro.virtserver.security.exceptions.BadRequestException;
import com.welvitro.virtserver.security.exceptions.UserIsBlockedException;
import com.welvitro.virtserver.security.exceptions.UserWillBeBlockedException;
import com.welvitro.virtserver.security.impl.FailedAuthenticationTools;
import com.welvitro.virtserver.security.ldap.LdapProvider;
import com.welvitro.virtserver.security.utils.ClientTools;
import com.welvitro.virtserver.security.utils.PasswordComplexityValidator;

import jakarta.inject.Inject;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.InternalServerErrorException;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.SecurityContext;

import java.util.Date;
import java.util.Optional;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TokensService {

    /**
     * Shared by the unknown-user and wrong-password paths, so both give the same 401 body.
     */
    private static final Supplier<Response> INCORRENT_USER_PASSWORD_ERROR_RESPONSE =
            ErrorResponseUtil.createErrorResponse(Response.Status.UNAUTHORIZED, "Invalid username/password combination.");

    private final ConfigurationContainer configuration;
    private final FailedAuthenticationTools failedAuthenticationTools;
    private final UserDAO userDAO;
    private final PasswordService passwordService;
    private final LdapProvider ldapProvider;

    private static final Logger log = LoggerFactory.getLogger(TokensService.class);
    private final Tokens tokens;
    private final TokenInformationFactory tokenInformationFactory;

    @Inject
    public TokensService(
            ConfigurationContainer configuration,
            FailedAuthenticationTools failedAuthenticationTools,
            UserDAO userDAO,
            PasswordService passwordService,
            Tokens tokens,
            TokenInformationFactory tokenInformationFactory
    ) {
        // Created here rather than injected; getLdapProvider points it at the configured URL
        // before each use.
        this.ldapProvider = new LdapProvider();
        this.configuration = configuration;
        this.failedAuthenticationTools = failedAuthenticationTools;
        this.userDAO = userDAO;
        this.passwordService = passwordService;
        this.tokens = tokens;
        this.tokenInformationFactory = tokenInformationFactory;
    }

    /**
     * Outcomes: 401 for an unknown user, a non-local user failing LDAP, a wrong password or a
     * blocked user. A local user whose valid password fails the complexity rules gets the
     * complexity error. A bad Client header gives 400, and no created token gives 500; otherwise
     * the result is 200 with the token as JSON.
     */
    public Response login(Credentials credentials, HttpServletRequest request) {
        LoginType loginType = LoginType.REGULAR;

        try {
            String login = credentials.getUserName();
            String password = credentials.getPassword();
            // Parsed before the user lookup, so a bad Client header gives 400 even for an unknown
            // user.
            TokenClient client = getClient(request);

            Optional<UserEntry> maybeUserEntry = userDAO.findUserByLogin(login);
            if (!maybeUserEntry.isPresent()) {
                return INCORRENT_USER_PASSWORD_ERROR_RESPONSE.get();
            }

            UserEntry userEntry = maybeUserEntry.get();
            // LDAP is tried first for any known user. When it accepts, the source, password and
            // blocking checks are all skipped and the login counts as LDAP.
            if (!getLdapProvider().isValidUser(login, password, true)) {
                // Only users whose source is LOCAL may fall back to the stored hash; the failed
                // attempt is still recorded for the others.
                if (userEntry == null || userEntry.getSource() != UserSource.LOCAL.getId()) {
                    failedAuthenticationTools.processFailedAuthorization(login, VirtServerLoginSource.WEB, false);
                    return INCORRENT_USER_PASSWORD_ERROR_RESPONSE.get();
                }

                // handleValidUser is only reached after the stored hash matched, and a false
                // result from it is treated like a wrong password.
                if (!passwordService.isValidPassword(userEntry, password) || !failedAuthenticationTools.handleValidUser(login,
                        true,
                        VirtServerLoginSource.WEB,
                        configuration.isPasswordComplexityModeEnabled()
                )) {
                    failedAuthenticationTools.processFailedAuthorization(login, VirtServerLoginSource.WEB, false);
                    return INCORRENT_USER_PASSWORD_ERROR_RESPONSE.get();
                }

                // Reached only with a correct local password, and returns before any token is
                // created.
                if (!PasswordComplexityValidator.validate(password)) {
                    return ErrorResponseUtil.INSUFFICIENT_PASSWORD_COMPLEXITY_ERROR_RESPONSE.get();
                }
            } else {
                loginType = LoginType.LDAP;
            }

            // The expiry is null when no session time limit is enabled.
            String loginToken = tokenInformationFactory.createLegacyToken(login, getExpiryDate(), client);
            if (loginToken == null) {
                return ErrorResponseUtil.INTERNAL_SERVER_ERROR_RESPONSE.get();
            }

            Token token = new Token();
            token.setToken(loginToken);

            long userId = userEntry.getId();
            // Stores the token for this user and client as active, the state that logout later
            // clears with setActive.
            tokens.login(userId, client, loginToken, true);

            // Audit and analytics are sent only after the token is stored, so a failed login never
            // produces this LOGIN success entry.
            AuditLogEntry logEntry = new AuditLogEntry().description("")
                    .dateTime(new Date())
                    .clientHost(request.getRemoteAddr())
                    .userName(login)
                    .deploymentId(-1L)
                    .extraInformation("User " + login + " logged in")
                    .action(Audit.Action.LOGIN.name())
                    .result(AuditLogEntry.ResultEnum.SUCCESS);
            EventBus.getEventBus().postAsync(new VirtServerAuditMessage(logEntry));

            Analytics.getAnalyticsManager().trackEvent(new VirtServerLoginApiEvent(client.getName(), loginType.getName(), String.valueOf(true)));

            return Response.status(Response.Status.OK)
                    .entity(token)
                    .type(MediaType.APPLICATION_JSON_TYPE)
                    .build();
        } catch (UserIsBlockedException | UserWillBeBlockedException e) {
            log.info(e.getMessage());

            return ErrorResponseUtil
                    .createErrorResponse(Response.Status.UNAUTHORIZED, e.getMessage())
                    .get();
        } catch (BadRequestException e) {
            return ErrorResponseUtil
                    .createErrorResponse(Response.Status.BAD_REQUEST, e.getMessage())
                    .get();
        }
    }

    /**
     * Deactivates, rather than removes, the token for the current user and the client named in the
     * request. A principal with no user row raises InternalServerErrorException, which is not
     * caught here. A bad Client header gives 400.
     */
    public Response logout(SecurityContext securityContext, HttpServletRequest request) {
        String userLogin = securityContext.getUserPrincipal().getName();

        try {
            TokenClient client = getClient(request);

            long userId = userDAO
                    .findUserByLogin(userLogin)
                    .orElseThrow(() -> new InternalServerErrorException("Invalid username/password combination."))
                    .getId();

            tokens.setActive(userId, client, false);

            AuditLogEntry logEntry = new AuditLogEntry().description("")
                    .dateTime(new Date())
                    .clientHost(request.getRemoteAddr())
                    .userName(userLogin)
                    .deploymentId(-1L)
                    .extraInformation("User " + userLogin + " logged out")
                    .action(Audit.Action.LOGOUT.name())
                    .result(AuditLogEntry.ResultEnum.SUCCESS);
            EventBus.getEventBus().postAsync(new VirtServerAuditMessage(logEntry));

            return Response.status(Response.Status.OK)
                    .build();
        } catch (BadRequestException e) {
            return ErrorResponseUtil
                    .createErrorResponse(Response.Status.BAD_REQUEST, e.getMessage())
                    .get();
        }
    }

    /**
     * Example: a 30-minute limit at time t gives t + 30 × 60 × 1000 = t + 1,800,000 ms.
     */
    private Date getExpiryDate() {
        if (!configuration.isSessionTimeLimitEnabled()) {
            return null;
        }

        int sessionLimitInMinutes = configuration.getSessionTimeoutLimit();
        // The long literals make the product long, so a large minute count does not overflow int.
        long sessionOffsetInMilliseconds = sessionLimitInMinutes * 60L * 1000L;
        Date currentDate = new Date();
        long currentDateValue = currentDate.getTime();
        long expirationTime = currentDateValue + sessionOffsetInMilliseconds;

        return new Date(expirationTime);
    }

    private TokenClient getClient(HttpServletRequest request) throws BadRequestException {
        return getTokenClient(request, configuration);
    }

    /**
     * Static, needing only the request and the configuration. A null request yields CUSTOM_CLIENT;
     * otherwise the "Client" header is parsed with the compatibility flag and then converted.
     */
    public static TokenClient getTokenClient(HttpServletRequest request, ConfigurationContainer configuration) throws BadRequestException {
        TokenClient result = TokenClient.CUSTOM_CLIENT;
        if (request == null) {
            return result;
        }

        String clientString = request.getHeader("Client");
        ClientHeader clientHeader = ClientTools.getClientHeader(configuration.isOldVersionsCompatibility(), clientString);
        result = ClientHeader.convert(clientHeader);
        return result;
    }

    /**
     * Re-initialized with the currently configured URL on every call, so each login validates
     * against the present setting.
     */
    private LdapProvider getLdapProvider() {
        ldapProvider.initialize(configuration.getLdapProviderUrl());
        return ldapProvider;
    }
}
