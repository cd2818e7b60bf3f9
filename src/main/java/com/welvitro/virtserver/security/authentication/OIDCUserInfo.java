/*
 * Builds a user's identity and roles from an OIDC access token. The constructor verifies the
 * token, reads its app_type claim and takes one of two paths. Web tokens get roles from a
 * configured group claim and profile fields from the provider's userinfo endpoint. CLI tokens get
 * roles from the scp claim and generated profile fields. A verification failure surfaces as
 * OIDCException, and an unknown app_type surfaces as IllegalStateException.
 */
package com.welvitro.virtserver.security.authentication;

import com.okta.jwt.Jwt;
import com.okta.jwt.JwtVerificationException;
import com.welvitro.virtserver.config.VirtServerConfigurationContainer;
import com.welvitro.virtserver.db.Role;
import com.welvitro.virtserver.db.tokens.TokenClient;

import jakarta.ws.rs.client.Client;
import jakarta.ws.rs.client.ClientBuilder;
import jakarta.ws.rs.core.MediaType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.glassfish.jersey.client.ClientConfig;
import org.glassfish.jersey.client.ClientProperties;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OIDCUserInfo {

    // JWT constants
    public static final String APP_TYPE = "app_type";

    // OIDC user base information
    private String login;
    private String firstName;
    private String lastName;
    private String email;
    /**
     * Filled by setUserRoles or setClientAppRoles; it stays empty when the token has no groups or
     * scopes, otherwise it holds DEFAULT_USER plus possibly ADMIN and OIDC_USER.
     */
    private List<Role> roles = new ArrayList<>();

    private static final Logger log = LoggerFactory.getLogger(OIDCUserInfo.class);
    private static final Client client;
    static {
        var configuration = new ClientConfig();
        // One client is shared by every instance; the connect and read timeouts of 1000 ms each
        // bound the userinfo call made in the constructor.
        configuration.property(ClientProperties.CONNECT_TIMEOUT, 1000);
        configuration.property(ClientProperties.READ_TIMEOUT, 1000);
        client = ClientBuilder.newClient(configuration);
    }

    public OIDCUserInfo(String token,
                        VirtServerConfigurationContainer configuration,
                        OIDCTokenValidator validator) {
        Jwt jwt;
        try {
            jwt = validator.verifyTokenAndReturnJWT(token);
        } catch (JwtVerificationException e) {
            log.error(Arrays.toString(e.getStackTrace()));
            throw new OIDCException(e);
        }

        TokenClient tokenClient= findClientTokenType(jwt);
        if (tokenClient == TokenClient.WEB) {
            // WEB sessions
            setUserRoles(jwt, configuration);
            // user details come from the provider's userinfo endpoint
            var target = client.target("%s/v1/userinfo".formatted(configuration.getOidcProviderUrl()));
            var builder = target.request(MediaType.APPLICATION_JSON);
            // The token is forwarded exactly as received, so any "Bearer " prefix the caller
            // supplied is kept here; only validation uses the stripped form.
            builder.header("Authorization", token);
            var res = builder.get();
            setUserInfo(new JSONObject(res.readEntity(String.class)));
        } else if (tokenClient == TokenClient.CLI) {
            // CLI sessions
            setClientAppRoles(jwt);
            setClientAppUserInfo(jwt);
        }
    }

    private void setClientAppUserInfo(Jwt jwt) {
        // The login is the sub claim and the email is the login with a fixed suffix appended, so
        // sub "svc1" gives the first name "CLI svc1".
        login = jwt.getClaims().get("sub").toString();
        firstName = "CLI " + login;
        lastName = "No lastname";
        email = login + "cli@noemail.com";
    }

    /*
     * Limiting user permissions for executing issued commands in the CLI client
     * sample of allowed scopes: ['vs_cli_regular', 'vs_cli_admin']
     * */
    private void setClientAppRoles(Jwt jwt) {

        // A missing scp claim throws ClaimNotFoundException, while an empty list just leaves the
        // roles empty; scp ['vs_cli_admin'] yields DEFAULT_USER and ADMIN.
        List<String> allowedScopes = extractClaimList(jwt, "scp");

        if (CollectionUtils.isEmpty(allowedScopes)) {
            return;
        }
        roles.add(Role.DEFAULT_USER);

        if (allowedScopes.contains("vs_cli_admin")) {
            roles.add(Role.ADMIN);
        }

        if (allowedScopes.contains("vs_cli_regular")) {
            roles.add(Role.OIDC_USER);
        }
    }

    private TokenClient findClientTokenType(Jwt token) {
        // The assert runs only when assertions are enabled; the switch compares
        // case-insensitively, so "WEB" maps to TokenClient.WEB and any value other than web or cli
        // is rejected.
        assert token.getClaims().containsKey(APP_TYPE): "app_type claim is not present in the accessToken. Contact OIDC Administrator.";
        String appType = token.getClaims().get(APP_TYPE).toString();
        TokenClient client;
        switch(appType.toLowerCase()) {
            case "web" -> client = TokenClient.WEB;
            case "cli" -> client = TokenClient.CLI;
            default -> throw new IllegalStateException("Unexpected value: %s for app_type claim in accessToken".formatted(appType));
        }
        return client;
    }

    private void setUserRoles(Jwt jwt, VirtServerConfigurationContainer configuration) {

        // The claim name comes from configuration; a missing or empty group list returns with no
        // roles, whereas on the CLI path a missing scp claim throws.
        List<String> userGroups = (List<String>) jwt.getClaims().get(configuration.getGroupNameField());
        if (CollectionUtils.isEmpty(userGroups)) {
            return;
        }
        roles.add(Role.DEFAULT_USER);
        if (CollectionUtils.isNotEmpty(configuration.getOidcAdminGroupFilter())) {
            // ADMIN is added when any user group is in the admin filter, e.g. groups [dev, ops]
            // with filter [ops]; an empty filter never grants ADMIN.
            if (userGroups.stream().anyMatch(entry -> configuration.getOidcAdminGroupFilter().contains(entry))) {
                roles.add(Role.ADMIN);
            }
        }

        if (CollectionUtils.isNotEmpty(configuration.getOidcUserGroupFilter())) {
            if (userGroups.stream().anyMatch(entry -> configuration.getOidcUserGroupFilter().contains(entry))) {
                roles.add(Role.OIDC_USER);
            }
        }
    }

    private void setUserInfo(JSONObject userInfo) {
        login = userInfo.getString("sub");
        // sub is required and getString throws if it is absent, whereas a missing name or email
        // field becomes null.
        firstName = userInfo.optString("given_name", null);
        lastName = userInfo.optString("family_name", null);
        email = userInfo.optString("email", null);
    }

    private List<String> extractClaimList(Jwt jwt, String qualifier) {
        Object claimValue = jwt.getClaims().get(qualifier);
        if (claimValue == null) {
            throw new ClaimNotFoundException(qualifier + " is not a valid claim present in the accessToken. Please contact your OIDC Administrator");
        }
        // The cast checks only that the value is a List; its element types are not checked.
        return (List<String>) claimValue;
    }

    public String getLogin() {
        return login;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }

    public List<Role> getRoles() {
        return roles;
    }

    private static class ClaimNotFoundException extends RuntimeException {
        public ClaimNotFoundException(String message) {
            super(message);
        }
    }

    private static class OIDCException extends RuntimeException {
        public OIDCException(JwtVerificationException e) {
            super(e);
        }
    }
}
