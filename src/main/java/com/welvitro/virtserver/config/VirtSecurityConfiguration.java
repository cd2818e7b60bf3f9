/*
 * Holds session, password and account lockout settings that Jackson reads, each with a default, so
 * an absent section still gives usable values. Keys are literal strings, except the lockout and
 * password complexity keys, which come from ConfigurationParserConstants.
 */
package com.welvitro.virtserver.config;

import com.fasterxml.jackson.annotation.JsonProperty;

import static com.welvitro.virtserver.config.ConfigurationParserConstants.LOCKOUT_TIMEOUT;
import static com.welvitro.virtserver.config.ConfigurationParserConstants.PASSWORD_COMPLEXITY_MODE;

public class VirtSecurityConfiguration {
    @JsonProperty("sessionTimeLimitEnabled")
    private boolean sessionTimeLimitEnabled = false;

    /**
     * Defaults are 60 for the idle timeout and 480 for the session limit; their units depend on
     * the code that reads them, not on anything here.
     */
    @JsonProperty("idleTimeout")
    private int idleTimeout = 60;

    @JsonProperty("sessionTimeoutLimit")
    private int sessionTimeoutLimit = 480;

    @JsonProperty(PASSWORD_COMPLEXITY_MODE)
    private boolean passwordComplexityMode = false;

    /**
     * Held as a long with a default of 0.
     */
    @JsonProperty(LOCKOUT_TIMEOUT)
    private long lockoutTimeout = 0L;

    /**
     * With no name in the annotation, the key is the field name "oldVersionsCompatibility", which
     * matches OLD_VERSIONS_COMPATIBILITY; it defaults to true.
     */
    @JsonProperty
    private boolean oldVersionsCompatibility = true;

    public long getLockoutTimeout() {
        return lockoutTimeout;
    }

    public void setLockoutTimeout(long lockoutTimeout) {
        this.lockoutTimeout = lockoutTimeout;
    }

    public boolean isPasswordComplexityMode() {
        return passwordComplexityMode;
    }

    public void setPasswordComplexityMode(boolean passwordComplexityMode) {
        this.passwordComplexityMode = passwordComplexityMode;
    }

    public int getIdleTimeout() {
        return idleTimeout;
    }

    public void setIdleTimeout(int idleTimeout) {
        this.idleTimeout = idleTimeout;
    }

    public int getSessionTimeoutLimit() {
        return sessionTimeoutLimit;
    }

    public void setSessionTimeoutLimit(int sessionTimeoutLimit) {
        this.sessionTimeoutLimit = sessionTimeoutLimit;
    }

    public boolean isSessionTimeLimitEnabled() {
        return sessionTimeLimitEnabled;
    }

    /**
     * The parameter is named sessionRestricted, but it sets sessionTimeLimitEnabled.
     */
    public void setSessionTimeLimitEnabled(boolean sessionRestricted) {
        this.sessionTimeLimitEnabled = sessionRestricted;
    }

    public boolean isOldVersionsCompatibility() {
        return oldVersionsCompatibility;
    }

    public void setOldVersionsCompatibility(boolean oldVersionsCompatibility) {
        this.oldVersionsCompatibility = oldVersionsCompatibility;
    }
}
