/*
 * JAX-RS filter for endpoints marked as requiring authentication. It reads the Authorization and
 * Client headers and maps the client header to a token client, a login source and an
 * automatic-request flag. It then authenticates the header as a token (legacy or bearer) or, when
 * the token factory rejects its format, as old-style credentials. Each path fills an
 * InnerAuthenticationInformation and yields a status. Only OK lets the request through: it records
 * the last login per user and client and installs a security context carrying the login. Anything
 * else aborts, either with the status or through an exception mapped by SvpServerResponse. The
 * published-APIs preview flag changes the user lookup and the error responses throughout.
 */
package com.welvitro.virtserver.security.authentication;

import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.support.StringUtils;
import com.google.inject.Inject;
import com.welvitro.servicev.core.model.ConfigurationContainer;
import com.welvitro.virtserver.config.Preview;
import com.welvitro.virtserver.db.dao.UserDAO;
import com.welvitro.virtserver.db.model.UserEntry;
import com.welvitro.virtserver.db.tokens.TokenClient;
import com.welvitro.virtserver.db.tokens.TokenEntry;
import com.welvitro.virtserver.db.tokens.TokenInformationFactory;
import com.welvitro.virtserver.db.tokens.TokenType;
import com.welvitro.virtserver.db.tokens.Tokens;
import com.welvitro.virtserver.db.users.VirtServerUsers;
import com.welvitro.virtserver.resources.SvpServerResponse;
import com.welvitro.virtserver.resources.model.VirtServerLoginSource;
import com.welvitro.virtserver.resources.utils.ErrorResponseUtil;
import com.welvitro.virtserver.security.ClientHeader;
import com.welvitro.virtserver.security.exceptions.ExpiredTokenException;
import com.welvitro.virtserver.security.exceptions.InactiveTokenException;
import com.welvitro.virtserver.security.exceptions.InvalidAccessTokenException;
import com.welvitro.virtserver.security.exceptions.UserIsBlockedException;
import com.welvitro.virtserver.security.impl.FailedAuthenticationTools;
import com.welvitro.virtserver.security.utils.BasicAuthorizationTools;
import com.welvitro.virtserver.security.utils.BasicCredentials;
import com.welvitro.virtserver.security.utils.ClientTools;
import com.welvitro.virtserver.security.utils.TokenInformation;
import com.welvitro.virtserver.security.utils.TokenV3AuthorizationTools;
import com.welvitro.virtserver.service.PasswordService;

import jakarta.annotation.Priority;
import jakarta.ws.rs.ClientErrorException;
import jakarta.ws.rs.Priorities;
import jakarta.ws.rs.container.ContainerRequestContext;
import jakarta.ws.rs.container.ContainerRequestFilter;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.SecurityContext;
import jakarta.ws.rs.ext.Provider;

import java.io.IOException;
import java.time.Instant;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Provider
@RequiresAuthentication
@Priority(Priorities.AUTHENTICATION)
public class AuthenticationFilter implements ContainerRequestFilter {

    /**
     * Passed with TimeUnit.MINUTES to the housekeeping task launched in the constructor.
     */
    private final static int PERIODIC_TASK_INTERVAL_IN_MINUTES = 5;

    private final static Logger log = LoggerFactory.getLogger(AuthenticationFilter.class);

    /**
     * Message of the 401 ClientErrorException used for token failures when the preview flag is on.
     */
    public final static String INVALID_TOKEN_ERROR = "Token authentication failed. The supplied token is not valid";

    private static final MessageSupport messages = MessageSupport.getMessages(AuthenticationFilter.class);


    private final ConfigurationContainer configuration;
    private final FailedAuthenticationTools failedAuthenticationTools;

    private final UserDAO userDAO;
    private final PasswordService passwordService;
    private final TokenV3AuthorizationTools tokenV3AuthorizationTools;
    private final Tokens tokens;
    private final TokenInformationFactory tokenInformationFactory;
    private final OIDCTokenCache oidcTokenCache;

    /**
     * The periodic task is launched here and not stored, so every construction of this filter
     * launches it again with the five-minute interval.
     */
    @Inject
    public AuthenticationFilter(ConfigurationContainer configurationContainer,
                                FailedAuthenticationTools failedAuthenticationTools,
                                UserDAO userDAO,
                                TokenHandlerPeriodicallyTask tokenHandlerPeriodicallyTask,
                                PasswordService passwordService,
                                TokenV3AuthorizationTools tokenV3AuthorizationTools,
                                Tokens tokens,
                                TokenInformationFactory tokenInformationFactory,
                                OIDCTokenCache oidcTokenCache) {

        this.configuration = configurationContainer;
        this.failedAuthenticationTools = failedAuthenticationTools;
        this.userDAO = userDAO;
        this.passwordService = passwordService;
        this.tokenV3AuthorizationTools = tokenV3AuthorizationTools;
        this.tokens = tokens;
        this.tokenInformationFactory = tokenInformationFactory;
        this.oidcTokenCache = oidcTokenCache;

        tokenHandlerPeriodicallyTask.launch(PERIODIC_TASK_INTERVAL_IN_MINUTES, TimeUnit.MINUTES);
    }

    /**
     * Adds a placeholder token row (empty token string, false flag) when none exists for this user
     * and client, so that updateLastLogin has a row to write. checkIdleTimeout later reads this
     * timestamp back.
     */
    private void updateLastLoginValue(TokenClient tokenClient, long userId) {
        Instant timestamp = Instant.now();
        if (!tokens.exist(userId, tokenClient)) {
            tokens.add(userId, tokenClient, "", false);
        }
        tokens.updateLastLogin(userId, tokenClient, timestamp);
    }

    /**
     * This method only ever returns a non-null status from checkIfValidUser. If the credentials
     * cannot be parsed or the password check gives null, it records a failed attempt for the login
     * and throws InvalidAccessTokenException. The login is still null here when parsing failed.
     * filter turns that exception into a Failed analytics event.
     */
    private Response.Status authenticateOldMixedBasicMode(String authorizationToken,
                                                          VirtServerLoginSource source,
                                                          boolean automaticRequest,
                                                          InnerAuthenticationInformation authenticationInformation)
            throws InvalidAccessTokenException {

        // Whether the header had the Basic form; it is passed on to handleValidUser.
        boolean isBasic = BasicAuthorizationTools.isBasicToken(authorizationToken);

        BasicCredentials credentials = ClientTools.getOldBasicModeCredentials(authorizationToken);

        if (credentials != null){
            authenticationInformation.setLogin(credentials.getLogin());
            String password = credentials.getPassword();

            Response.Status status = checkIfValidUser(source, authenticationInformation, isBasic, password);
            // A non-null status is OK or INTERNAL_SERVER_ERROR and is returned as is, which skips
            // failure tracking.
            if (status != null) return status;

        }
        failedAuthenticationTools.processFailedAuthorization(authenticationInformation.getLogin(), source, automaticRequest);
        throw new InvalidAccessTokenException(messages.get("AuthenticationFilter.Authorization.Failure"));
    }

    /**
     * Returns OK for a matching password and null for a wrong one. It returns
     * INTERNAL_SERVER_ERROR when the legacy user store accepts the password but findUserId gives
     * -1. With the preview flag on, an unknown login throws a 401 ClientErrorException from
     * getUserForLogin instead of returning null.
     */
    @Nullable
    private Response.Status checkIfValidUser(VirtServerLoginSource source,
                                             InnerAuthenticationInformation authenticationInformation,
                                             boolean isBasic,
                                             String password) {
        if (Preview.isEnabled(Preview.PUBLISHED_APIS)) {
            UserEntry userEntry = getUserForLogin(authenticationInformation.getLogin());

            if (passwordService.isValidPassword(userEntry, password)) {
                authenticationInformation.setUserId(userEntry.getId());
                failedAuthenticationTools.handleValidUser(
                        authenticationInformation.getLogin(), isBasic, source, configuration.isPasswordComplexityModeEnabled());

                return Response.Status.OK;
            }

        } else if (VirtServerUsers.getInstance().checkPasswordForUser(authenticationInformation.getLogin(), password)) {
            authenticationInformation.setUserId(VirtServerUsers.getInstance().findUserId(authenticationInformation.getLogin()));

            if (authenticationInformation.getUserId() == -1) {
                return Response.Status.INTERNAL_SERVER_ERROR;
            }

            failedAuthenticationTools.handleValidUser(
                    authenticationInformation.getLogin(), isBasic, source, configuration.isPasswordComplexityModeEnabled());

            return Response.Status.OK;
        }
        return null;
    }

    /**
     * Compares the current time with the token row's last login. If the idle gap is too long, it
     * marks the row inactive and throws. For example, an idle timeout of 15 gives 900000 ms, and a
     * last login 16 minutes ago gives a delta of 960000, which is more than 900000, so the row is
     * deactivated. The check is skipped when the session time limit is off or the timeout is zero.
     */
    private void checkIdleTimeout(TokenEntry tokenEntry) throws ExpiredTokenException {
        if (!configuration.isSessionTimeLimitEnabled()) {
            return;
        }

        long userId = tokenEntry.getUserId();

        int idleTimeOutInMinutes = configuration.getIdleTimeout();
        int idleTimeOutInMilliseconds = idleTimeOutInMinutes * 60 * 1000;
        if (idleTimeOutInMilliseconds == 0){
            return;
        }

        Instant lastLoginInstant = tokenEntry.getLastLogin();
        long lastLoginInstantInMilliseconds = lastLoginInstant.toEpochMilli();
        long currentTime = new Date().getTime();
        long timeDelta =  currentTime - lastLoginInstantInMilliseconds;
        if (timeDelta > idleTimeOutInMilliseconds){
            // The row is set inactive before the throw. With the preview flag on, the caller gets
            // a 401 ClientErrorException instead of ExpiredTokenException.
            TokenClient tokenClient = TokenClient.from(tokenEntry.getClient());
            tokens.setActive(userId, tokenClient, false);
            if (Preview.isEnabled(Preview.PUBLISHED_APIS)) {
                throw createInvalidTokenException();
            }
            throw new ExpiredTokenException();
        }
    }

    /**
     * Throws a 401 ClientErrorException for an unknown login instead of returning null, so callers
     * never get a null UserEntry.
     */
    private UserEntry getUserForLogin(String login) {
        return userDAO.findUserByLogin(login).orElseThrow(() -> createInvalidCredentialsException());
    }

    @NotNull
    private ClientErrorException createInvalidCredentialsException() {
        return new ClientErrorException(
                "Basic authentication failed. Invalid username/password combination.",
                Response.Status.UNAUTHORIZED);
    }

    @NotNull
    private ClientErrorException createInvalidTokenException() {
        return new ClientErrorException(INVALID_TOKEN_ERROR, Response.Status.UNAUTHORIZED);
    }

    /**
     * Dispatches on the token type the factory parses. A token it cannot parse gives UNAUTHORIZED
     * with the preview flag on and BAD_REQUEST with it off. Legacy and bearer tokens go to their
     * own checks, and any other type gives UNAUTHORIZED.
     */
    private Response.Status authenticateTokenV3(String authorizationToken,
                                                TokenClient tokenClient,
                                                InnerAuthenticationInformation authenticationInformation)
            throws ExpiredTokenException, InactiveTokenException {
        TokenInformation tokenInformation = tokenInformationFactory.getTokenInformation(authorizationToken);
        if (tokenInformation == null) {
            if (Preview.isEnabled(Preview.PUBLISHED_APIS)) {
                return Response.Status.UNAUTHORIZED;
            } else {
                return Response.Status.BAD_REQUEST;
            }
        } else if (tokenInformation.getTokenType() == TokenType.LEGACY_TOKEN) {
            return authenticateLegacyToken(authorizationToken, tokenClient, authenticationInformation, tokenInformation);
        } else if (tokenInformation.getTokenType() == TokenType.BEARER_TOKEN) {
            return authenticateBearerToken(authorizationToken, authenticationInformation);
        }

        return Response.Status.UNAUTHORIZED;
    }

    /**
     * Resolves the user id from the login inside the token before verifying it, because the idle
     * check below needs that id to find the token row. With the preview flag on, an unknown login
     * throws a 401; with it off, the legacy store's id is used as returned.
     */
    private Response.Status authenticateLegacyToken(String authorizationToken, TokenClient tokenClient, InnerAuthenticationInformation authenticationInformation, TokenInformation tokenInformation) throws InactiveTokenException, ExpiredTokenException {
        authenticationInformation.setLogin(tokenInformation.getLogin());

        if (Preview.isEnabled(Preview.PUBLISHED_APIS)) {
            UserEntry userEntry = userDAO.findUserByLogin(tokenInformation.getLogin()).orElseThrow(() -> createInvalidTokenException());
            authenticationInformation.setUserId(userEntry.getId());
        } else{
            authenticationInformation.setUserId(VirtServerUsers.getInstance().findUserId(authenticationInformation.getLogin()));
        }

        Response.Status status = tokenV3AuthorizationTools.verifyLegacyToken(tokenClient, authorizationToken);

        // The idle timeout is checked only after verifyLegacyToken returns OK, and it can still
        // fail the request by throwing.
        if (status == Response.Status.OK) {
            checkIdleTimeout(tokens.find(authenticationInformation.getUserId(), tokenClient));
        }

        return status;
    }

    /**
     * Once verifyBearerToken succeeds, the login is read from the OIDC cache entry for this token,
     * and the user id is looked up in the legacy user store by that login.
     */
    private Response.Status authenticateBearerToken(String authorizationToken, InnerAuthenticationInformation authenticationInformation) {
        if(tokenV3AuthorizationTools.verifyBearerToken(authorizationToken)) {
            String login = oidcTokenCache.getUserInfo(authorizationToken).getLogin();
            authenticationInformation.setLogin(login);
            authenticationInformation.setUserId(VirtServerUsers.getInstance().findUserId(login));
            return Response.Status.OK;
        }
        return Response.Status.UNAUTHORIZED;
    }

    @Override
    public void filter(ContainerRequestContext containerRequestContext) throws IOException {
        // Declared outside the try so the catch block can use them to decide on analytics. They
        // stay false if an exception happens before the Client header is processed.
        boolean isOldClient = false;
        boolean automaticRequest = false;

        try {
            String authorizationHeaderValue = containerRequestContext.getHeaderString("Authorization");

            // A missing or empty header gets a bare 401, with no failure tracking and no
            // analytics.
            if (StringUtils.isNullOrEmpty(authorizationHeaderValue)) {
                containerRequestContext.abortWith(Response.status(Response.Status.UNAUTHORIZED).build());
                return;
            }

            String clientHeaderKey = containerRequestContext.getHeaderString("Client");
            // The client kind decides which token row is read and updated (through tokenClient)
            // and whether the request counts as automatic.
            ClientHeader clientHeader = ClientTools.getClientHeader(configuration.isOldVersionsCompatibility(), clientHeaderKey);
            isOldClient = clientHeader == ClientHeader.OLD_CLIENT;
            VirtServerLoginSource source = ClientTools.fromHeader(clientHeader);
            TokenClient tokenClient = ClientHeader.convert(clientHeader);
            automaticRequest = !ClientTools.needAnalitics(clientHeader);

            InnerAuthenticationInformation authenticationInformation = new InnerAuthenticationInformation();
            Response.Status status;
            // Headers the token factory accepts take the token path. All others are parsed as
            // old-style credentials, and that path throws on failure instead of returning a
            // failure status.
            if (tokenInformationFactory.isValid(authorizationHeaderValue)) {
                status = authenticateTokenV3(authorizationHeaderValue, tokenClient, authenticationInformation);
            } else {
                status = authenticateOldMixedBasicMode(authorizationHeaderValue, source, automaticRequest, authenticationInformation);
            }

            // With the preview flag on, 401 and 500 get the shared error bodies. Other non-OK
            // statuses fall through to the bare response below.
            if (Preview.isEnabled(Preview.PUBLISHED_APIS)) {
                if (status == Response.Status.UNAUTHORIZED) {
                    containerRequestContext.abortWith(ErrorResponseUtil.UNAUTHORIZED_ERROR_RESPONSE.get());
                    return;
                } else if (status == Response.Status.INTERNAL_SERVER_ERROR) {
                    containerRequestContext.abortWith(ErrorResponseUtil.INTERNAL_SERVER_ERROR_RESPONSE.get());
                    return;
                }
            }

            if (status != Response.Status.OK) {
                containerRequestContext.abortWith(Response.status(status).build());
                return;
            }

            // Success analytics pass both flags along. The failure analytics in the catch block
            // are sent only for non-automatic, non-old clients.
            ClientTools.sendVirtServerLoginResultAnalytics("Successful", automaticRequest, isOldClient);

            // Runs on every successful request, so the last-login time that checkIdleTimeout
            // measures from moves forward with each use.
            updateLastLoginValue(tokenClient, authenticationInformation.getUserId());

            // The original context is wrapped together with the login, so the authenticated login
            // is what later stages see through the security context.
            SecurityContext originalSecurityContext = containerRequestContext.getSecurityContext();
            SecurityContextWrapper securityContextWrapper = new SecurityContextWrapper(
                    originalSecurityContext, authenticationInformation.getLogin());
            containerRequestContext.setSecurityContext(securityContextWrapper);

        } catch (Exception exception) {
            // Every exception ends here, including the ClientErrorException thrown for preview
            // failures, and SvpServerResponse turns it into the abort response.
            log.error(exception.getMessage(), exception);

            // Failure analytics go out only for interactive, current clients: Locked for a blocked
            // user, Failed for invalid access. Other exceptions send none.
            if (!automaticRequest && !isOldClient) {
                if (exception instanceof UserIsBlockedException) {
                    ClientTools.sendVirtServerLoginResultAnalytics("Locked", automaticRequest, isOldClient);
                } else if (exception instanceof InvalidAccessTokenException) {
                    ClientTools.sendVirtServerLoginResultAnalytics("Failed", automaticRequest, isOldClient);
                }
            }
            Response errorResponse = SvpServerResponse.respond(exception);
            containerRequestContext.abortWith(errorResponse);
        }
    }

    /**
     * Per-request holder filled in by the authentication paths. userId starts at -1, the same
     * value checkIfValidUser tests for an unresolved user.
     */
    private static class InnerAuthenticationInformation {
        private String login;
        private long userId = -1L;

        public void setLogin(String login) {
            this.login = login;
        }

        public void setUserId(long userId) {
            this.userId = userId;
        }

        public String getLogin() {
            return login;
        }

        public long getUserId() {
            return userId;
        }
    }
}
