/*
 * Exposes admin-only REST endpoints that read and write the stored LDAP provider URL and domain in
 * the shared configuration container, test a username and password against a given provider URL,
 * and report whether LDAP is configured. Request bodies are parsed into a property map by
 * RequestUtil, and each handler builds a small map that JsonOutput serializes into the JSON body.
 * Any exception thrown inside a handler, including the IllegalArgumentException from getParameter,
 * is turned into a response by SvpServerResponse.respond. The credential check reads the stored
 * domain through getUsername, so its result depends on what setLdapSettings last saved.
 */
package com.welvitro.virtserver.resources.v3;

import com.eviware.soapui.support.StringUtils;
import com.google.inject.Inject;
import com.welvitro.virtserver.config.VirtServerConfigurationContainer;
import com.welvitro.virtserver.db.Role;
import com.welvitro.virtserver.gen.resource.api.v3.LdapApi;
import com.welvitro.virtserver.resources.RequestUtil;
import com.welvitro.virtserver.resources.SvpServerResponse;
import com.welvitro.virtserver.resources.json.JsonOutput;
import com.welvitro.virtserver.security.authentication.RequiresAuthentication;
import com.welvitro.virtserver.security.ldap.LdapProvider;
import com.welvitro.virtserver.security.roles.AllowedUsers;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.SecurityContext;

import java.util.HashMap;
import java.util.Map;

@Path("/api/v3/ldap")
public class LdapResourceV3 extends LdapApi {
    /**
     * Returned when a set request carries neither a string provider-url nor a string domain.
     */
    private static final String NO_ITEMS_TO_CHANGE_MESSAGE = "No LDAP item to change";
    /**
     * Format template whose %s receives the missing key, so a body without a password yields "...
     * 'password' is needed."
     */
    private static final String NOT_ALL_ITEMS_TO_TEST_CREDENTIALS_MESSAGE = "The provided parameters are not enough to test LDAP credentials. '%s' is needed.";

    private static final String NEW_PARAMETERS_RESPONSE_KEY = "newValues";
    private static final String CAN_CONNECT_RESPONSE_KEY = "canConnect";
    /**
     * These names serve both as the JSON keys read from request bodies and as the keys written to
     * responses, so renaming one changes the wire format in both directions.
     */
    private static final String PROVIDER_URL_NAME = "provider-url";
    private static final String DOMAIN_NAME = "domain";
    private static final String USERNAME_NAME = "username";
    private static final String PASSWORD_NAME = "password";
    private static final String IS_LDAP_ENABLED_PROPERTY_NAME = "enabled";

    /**
     * Shared settings store whose getters may return null, which getLdapSettings and isLdapEnable
     * turn into an empty string.
     */
    private final VirtServerConfigurationContainer configurationContainer;

    @Inject
    public LdapResourceV3(VirtServerConfigurationContainer configurationContainer) {
        this.configurationContainer = configurationContainer;
    }

    @Override
    @RequiresAuthentication
    @AllowedUsers(Role.ADMIN)
    public Response getLdapSettings(SecurityContext securityContext, HttpServletRequest request) {
        try {
            // Null settings are reported as empty strings, so the response always holds both keys,
            // e.g. {"provider-url":"","domain":""} when nothing is configured.
            Map<String, Object> parameters = new HashMap<>();
            String providerUrl = configurationContainer.getLdapProviderUrl() == null ? "" : configurationContainer.getLdapProviderUrl();
            parameters.put(PROVIDER_URL_NAME, providerUrl);
            String domain = configurationContainer.getLdapDomain() == null ? "" : configurationContainer.getLdapDomain();
            parameters.put(DOMAIN_NAME, domain);
            return SvpServerResponse.jsonOK(JsonOutput.output(parameters), Response.Status.OK.getStatusCode());
        } catch (Exception e) {
            return SvpServerResponse.respond(e);
        }
    }

    @Override
    @RequiresAuthentication
    @AllowedUsers(Role.ADMIN)
    public Response setLdapSettings(SecurityContext securityContext, HttpServletRequest request) {
        try {
            Map<String, Object> result = new HashMap<>();
            Map<String, Object> newValues = new HashMap<>();
            // Only keys whose values are JSON strings are applied. An absent, null or numeric
            // value is skipped without error, and each key is written independently, so a body
            // with only domain leaves the provider URL unchanged.
            Map<String, Object> properties = RequestUtil.readProperties(request.getInputStream());
            Object providerUrlObject = properties.get(PROVIDER_URL_NAME);
            if (providerUrlObject instanceof String) {
                configurationContainer.setLdapProviderUrl((String) providerUrlObject);
                // The echoed value is read back from the container after the write, so the
                // response reports what the container returns rather than the raw input.
                newValues.put(PROVIDER_URL_NAME, configurationContainer.getLdapProviderUrl());
            }
            Object domainObject = properties.get(DOMAIN_NAME);
            if (domainObject instanceof String) {
                configurationContainer.setLdapDomain((String) domainObject);
                newValues.put(DOMAIN_NAME, configurationContainer.getLdapDomain());
            }
            // An empty string still counts as a change, so only a body with no usable string key
            // reaches this rejection.
            if (newValues.isEmpty()) {
                return SvpServerResponse.respond(new IllegalArgumentException(NO_ITEMS_TO_CHANGE_MESSAGE));
            }
            result.put(NEW_PARAMETERS_RESPONSE_KEY, newValues);
            return SvpServerResponse.jsonOK(JsonOutput.output(result), Response.Status.OK.getStatusCode());
        } catch (Exception e) {
            return SvpServerResponse.respond(e);
        }
    }

    /**
     * Returns the named property when it is a string and otherwise throws
     * IllegalArgumentException, which the calling handler's catch converts into an error response.
     */
    private String getParameter(String name, Map<String, Object> properties) {
        Object value = properties.get(name);
        if (value instanceof String) {
            return (String) value;
        } else {
            String response = String.format(NOT_ALL_ITEMS_TO_TEST_CREDENTIALS_MESSAGE, name);
            throw new IllegalArgumentException(response);
        }
    }

    @Override
    @RequiresAuthentication
    @AllowedUsers(Role.ADMIN)
    public Response checkLdapCredentials(SecurityContext securityContext, HttpServletRequest request) {
        try {
            Map<String, Object> properties = RequestUtil.readProperties(request.getInputStream());
            // Username is resolved before password and provider-url, so when several keys are
            // missing the error names the first one checked in that order.
            String username = getUsername(properties);
            String password = getParameter(PASSWORD_NAME, properties);
            // A fresh provider is built from the URL in the request body, not the stored one,
            // while the domain prefix still comes from stored settings; isValidUser is called with
            // false as its third argument.
            LdapProvider ldapProvider = new LdapProvider();
            ldapProvider.initialize(getParameter(PROVIDER_URL_NAME, properties));
            boolean isValid = ldapProvider.isValidUser(username, password, false);
            Map<String, Object> parameters = new HashMap<>();
            parameters.put(CAN_CONNECT_RESPONSE_KEY, isValid);
            return SvpServerResponse.jsonOK(JsonOutput.output(parameters), Response.Status.OK.getStatusCode());
        } catch (Exception e) {
            return SvpServerResponse.respond(e);
        }
    }

    private String getUsername(Map<String, Object> properties) {
        String ldapDomain = configurationContainer.getLdapDomain();
        if (ldapDomain == null || ldapDomain.trim().isEmpty()) {
            return getParameter(USERNAME_NAME, properties);
        } else {
            return ldapDomain.trim() + "\\" + getParameter(USERNAME_NAME, properties);
        }
    }

    @Override
    public Response isLdapEnable(SecurityContext securityContext, HttpServletRequest request) {
        try {
            String providerUrl = configurationContainer.getLdapProviderUrl() == null ? "" : configurationContainer.getLdapProviderUrl();
            // LDAP counts as enabled when the stored provider URL has content according to
            // StringUtils.hasContent; the domain plays no part.
            boolean isLdapEnable = StringUtils.hasContent(providerUrl);
            Map<String, Object> parameters = new HashMap<>();
            parameters.put(IS_LDAP_ENABLED_PROPERTY_NAME, isLdapEnable);
            return SvpServerResponse.jsonOK(JsonOutput.output(parameters), Response.Status.OK.getStatusCode());
        } catch (Exception e) {
            return SvpServerResponse.respond(e);
        }
    }
}
