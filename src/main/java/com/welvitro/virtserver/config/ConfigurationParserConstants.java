/*
 * Collects the key names used in the @JsonProperty annotations of the settings classes, so each
 * key is spelled in one place. The values are the literal keys as written in the configuration
 * file, so changing one changes the file format that existing configurations must follow. The
 * private constructor keeps the class from being instantiated.
 */
package com.welvitro.virtserver.config;

public class ConfigurationParserConstants {

    /**
     * Read by LdapSettings as the domain key; the provider URL key is written inline in that class
     * instead.
     */
    public static final String LDAP_DOMAIN = "ldapDomain";

    /**
     * Logging and HAR retention keys; VirtLogSettings binds several of them.
     */
    public static final String MAX_TRANSACTION_LOG = "maxTransactionLog";
    public static final String ENABLE_HAR_LOG = "enableHarLog";
    public static final String USE_PRETTY_PRINT = "usePrettyPrint";
    public static final String KEEP_HAR_LOGS_TIME = "keepHarLogTime";
    public static final String KEEP_HAR_LOGS_UNIT = "keepHarLogUnit";
    public static final String ENABLE_REMOVE_OLD_HAR_LOGS = "enableRemoveOldHarLogs:";

    public static final String LOCKOUT_TIMEOUT = "lockoutTimeout";
    public static final String OLD_VERSIONS_COMPATIBILITY = "oldVersionsCompatibility";

    public static final String PASSWORD_COMPLEXITY_MODE = "passwordComplexityMode";

    /**
     * A file name rather than a key, unlike the other constants here.
     */
    public static final String VIRT_SERVER_OVERRIDE_YML = "virt-server-override.yml";

    /**
     * Keys bound by OIDCSettings, one per field there.
     */
    public static final String OIDC_CLIENT_ID = "oidcClientId";
    public static final String OIDC_PROVIDER_URL = "oidcProviderUrl";
    public static final String OIDC_TOKEN_REVOCATION_URL = "oidcTokenRevocationUrl";
    public static final String OIDC_AUTHORIZATION_SERVER_AUDIENCE = "oidcAuthorizationServerAudience";
    public static final String OIDC_IDP_SIGN_OUT_URL = "oidcIdpSignOutUrl";
    public static final String OIDC_GROUP_NAME_FIELD = "oidcGroupNameField";
    public static final String OIDC_ADMIN_GROUP_FILTER = "oidcAdminGroupFilter";
    public static final String OIDC_USER_GROUP_FILTER = "oidcUserGroupFilter";

    // Proxy configuration
    public static final String PROXY_MODE = "mode";
    /**
     * These proxy keys are bare words with no prefix, unlike the other groups here.
     */
    public static final String PROXY_TYPE = "type";
    public static final String PROXY_HOST = "host";
    public static final String PROXY_PORT = "port";
    public static final String PROXY_EXCLUDES = "excludes";
    public static final String PROXY_USERNAME = "username";
    public static final String PROXY_PASSWORD = "password";

    // Conditional matching configuration
    public static final String CM_DEFAULT_RESPONSE_PER_SIGNATURE = "defaultResponsePerSignature";
    /**
     * Both are bound by ConditionalMatchConfiguration, whose field names match these keys.
     */
    public static final String CM_MAGIC_STRING_TYPE_CASTING = "magicStringsTypeCasting";

    /**
     * Private so the class only serves as a holder of static constants.
     */
    private ConfigurationParserConstants() {
    }
}
