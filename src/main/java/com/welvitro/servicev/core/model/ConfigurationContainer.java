/*
 * Holds server settings in memory and, once marked initialized, persists changes to some of them
 * into a YAML override file beside the main config file. Before setInitialized is called, every
 * setter only stores its value, so a loader can fill the object without side effects. Afterwards
 * the HAR logging, pretty-print and max transaction log setters also post an asynchronous event on
 * the shared event bus. Those three, plus the HAR retention, session and LDAP setters, write their
 * key through writeOverrideSetting. Audit and usage retention, analytics, lockout and the other
 * remaining settings stay in memory only, and getAllOptions and getSessionOptions expose two
 * separate map snapshots.
 */
package com.welvitro.servicev.core.model;

import com.google.inject.Inject;
import com.welvitro.ready.core.EventBus;
import com.welvitro.ready.core.event.bus.ReadyApiEventBus;
import com.welvitro.servicev.event.IsHarLoggingUpdatedMessage;
import com.welvitro.servicev.event.MaxTransactionLogUpdateMessage;
import com.welvitro.servicev.event.UsePrettyPrintUpdatedMessage;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.yaml.snakeyaml.Yaml;

/**
 * Holds configuration settings.
 *
 */
public class ConfigurationContainer {

    /**
     * Map and override-file keys for the session and LDAP settings; getSessionOptions and the
     * setters share these strings, so the map and the file use the same names.
     */
    public static final String SESSION_TIME_LIMIT_ENABLED = "sessionTimeLimitEnabled";
    public static final String SESSION_TIMEOUT_LIMIT = "sessionTimeoutLimit";
    public static final String IDLE_TIMEOUT = "idleTimeout";
    public static final String LDAP_PROVIDER_URL = "ldapProviderUrl";
    private static final Logger LOG = LoggerFactory.getLogger(ConfigurationContainer.class);
    /**
     * Fetched once per instance; the three notifying setters post to it asynchronously, so
     * listeners may see an update after the setter has returned.
     */
    private final ReadyApiEventBus eventBus = EventBus.getEventBus();
    /**
     * Gates side effects: false while settings are loaded, then set by setInitialized and never
     * cleared here, so from then on the persisting setters post events and write the override
     * file.
     */
    private boolean initialized = false;
    private boolean isHarLogEnabled;
    private boolean usePrettyPrint;
    private boolean isRemoveOldHarLogsEnabled;
    private int maxTransactionLog;

    /**
     * Must be set before setInitialized if a persisting setter will run, because
     * writeOverrideSetting builds a File from it before its try block and puts the override file
     * in its parent directory.
     */
    private String configFilePath;

    private int keepHarLogTime;
    private ChronoUnit keepHarLogUnit;
    private boolean removeOldAuditLogs;
    private int keepAuditLogTime;
    private ChronoUnit keepAuditLogUnit;
    private int keepUsageDataTime;
    private ChronoUnit keepUsageDataUnit;
    private boolean trackingUsage;
    private boolean analyticsEnabled = false;
    private String usageServerUrl;
    private long lockoutTimeout = 0;
    private boolean passwordComplexityModeEnabled = false;
    private boolean sessionTimeLimitEnabled;
    private int idleTimeout;
    private int sessionTimeoutLimit;
    /**
     * Defaults to true, while the other boolean flags start false.
     */
    private boolean oldVersionsCompatibility = true;
    private String ldapProviderUrl;

    @Inject
    public ConfigurationContainer() {
    }

    public boolean isHarLogEnabled() {
        return isHarLogEnabled;
    }

    public void setKeepUsageDataTime(int keepUsageDataTime) {
        this.keepUsageDataTime = keepUsageDataTime;
    }

    public int getKeepUsageDataTime() {
        return keepUsageDataTime;
    }

    /**
     * Parses the name case-insensitively into any ChronoUnit, with unknown names falling back to
     * DAYS: "hours" becomes HOURS, while "fortnight" becomes DAYS. The result is kept in memory
     * only.
     */
    public void setKeepUsageDataUnit(String keepUsageDataUnit) {
        try {
            this.keepUsageDataUnit = ChronoUnit.valueOf(keepUsageDataUnit.toUpperCase());
        } catch (IllegalArgumentException e) {
            this.keepUsageDataUnit = ChronoUnit.DAYS;
        }
    }

    public ChronoUnit getKeepUsageDataUnit() {
        return keepUsageDataUnit;
    }

    public void setHarLogEnabled(boolean harLogEnabled) {
        // Acts only on a real change, so repeating the current value posts no event and rewrites
        // nothing.
        if (isHarLogEnabled != harLogEnabled) {
            this.isHarLogEnabled = harLogEnabled;

            if (initialized) {
                eventBus.postAsync(new IsHarLoggingUpdatedMessage(harLogEnabled));
                writeOverrideSetting("enableHarLog", harLogEnabled);
            }
        }
    }

    public int getMaxTransactionLog() {
        return maxTransactionLog;
    }

    /**
     * Has no change check, unlike the boolean setters: once initialized, every call posts an event
     * and rewrites the override file, even with the same number.
     */
    public void setMaxTransactionLog(int maxTransactionLog) {
        this.maxTransactionLog = maxTransactionLog;

        if (initialized) {
            eventBus.postAsync(new MaxTransactionLogUpdateMessage(maxTransactionLog));
            writeOverrideSetting("maxTransactionLog", maxTransactionLog);
        }
    }

    public void setUsePrettyPrint(boolean usePrettyPrint) {
        if (this.usePrettyPrint != usePrettyPrint) {
            this.usePrettyPrint = usePrettyPrint;

            if (initialized) {
                eventBus.postAsync(new UsePrettyPrintUpdatedMessage(usePrettyPrint));
                writeOverrideSetting("usePrettyPrint", usePrettyPrint);
            }
        }
    }

    public boolean usingPrettyPrint() {
        return usePrettyPrint;
    }

    /**
     * Call after all settings have been loaded; from this point the persisting setters write to
     * the override file, and three of them also notify listeners.
     */
    public void setInitialized() {
        initialized = true;
    }

    public void setConfigFilePath(String configFilePath) {
        this.configFilePath = configFilePath;
    }

    public boolean isRemoveOldAuditLogs() {
        return removeOldAuditLogs;
    }

    public void setRemoveOldAuditLogs(boolean removeOldAuditLogs) {
        this.removeOldAuditLogs = removeOldAuditLogs;
    }

    public void setKeepAuditLogTime(int keepActivityLogDays) {
        this.keepAuditLogTime = keepActivityLogDays;
    }

    public int getKeepAuditLogTime() {
        return keepAuditLogTime;
    }

    /**
     * Same parsing as setKeepUsageDataUnit: case-insensitive, with unknown names mapped to DAYS.
     */
    public void setKeepAuditLogUnit(String keepAuditLogUnit) {
        try {
            this.keepAuditLogUnit = ChronoUnit.valueOf(keepAuditLogUnit.toUpperCase());
        } catch (IllegalArgumentException e) {
            this.keepAuditLogUnit = ChronoUnit.DAYS;
        }
    }

    public ChronoUnit getKeepAuditLogUnit() {
        return keepAuditLogUnit;
    }

    /**
     * Does a read-modify-write of the override file: it loads the YAML map if the file exists,
     * replaces one key and writes the whole map back, so keys saved earlier by other setters are
     * kept. Being synchronized stops two setters from interleaving reads and writes and losing one
     * another's key.
     */
    private synchronized void writeOverrideSetting(String setting, Object value) {
        File configFile = new File(configFilePath);
        // The override file sits in the config file's directory; e.g. /opt/svc/config.yml gives
        // /opt/svc/virt-server-override.yml.
        File overrideConfig = new File(configFile.getAbsoluteFile().getParent() + "/virt-server-override.yml");

        try {
            Yaml yaml = new Yaml();

            Map values = null;

            if (overrideConfig.exists()) {
                try (FileReader reader = new FileReader(overrideConfig)) {
                    values = (Map) yaml.load(reader);
                }
            }

            // An empty file makes yaml.load return null, so a fresh map is started; LinkedHashMap
            // keeps keys in insertion order in the dump.
            if (values == null) {
                values = new LinkedHashMap<>();
            }

            values.put(setting, value);
            try (FileWriter writer = new FileWriter(overrideConfig)) {
                yaml.dump(values, writer);
            }
        } catch (Exception e) {
            LOG.error("Error when accessing settings override", e);
        }
    }

    public boolean isRemoveOldHarLogsEnabled() {
        return isRemoveOldHarLogsEnabled;
    }

    /**
     * Persists on every call once initialized, without a change check, and posts no event.
     */
    public void setRemoveOldHarLogsEnabled(boolean removeOldHarLogsEnabled) {
        this.isRemoveOldHarLogsEnabled = removeOldHarLogsEnabled;

        if (initialized) {
            writeOverrideSetting("enableRemoveOldHarLogs", removeOldHarLogsEnabled);
        }
    }

    public ChronoUnit getKeepHarLogUnit() {
        return keepHarLogUnit;
    }

    public void setKeepHarLogUnit(String keepHarLogUnit) {
        // Accepts only DAYS, WEEKS, MONTHS and YEARS, in any case; anything else, e.g. "hours",
        // becomes DAYS.
        switch (keepHarLogUnit.toUpperCase()) {
            case "DAYS":
            case "WEEKS":
            case "MONTHS":
            case "YEARS":
                this.keepHarLogUnit = ChronoUnit.valueOf(keepHarLogUnit.toUpperCase());
                break;
            default:
                this.keepHarLogUnit = ChronoUnit.DAYS;
        }

        if (initialized) {
            // Writes the resolved unit name, so the file holds "DAYS" rather than a rejected input
            // such as "hours".
            writeOverrideSetting("keepHarLogUnit", this.keepHarLogUnit.toString());
        }
    }

    public int getKeepHarLogTime() {
        return keepHarLogTime;
    }

    public void setKeepHarLogTime(int keepHarLogTime) {
        this.keepHarLogTime = keepHarLogTime;
        if (initialized) {
            writeOverrideSetting("keepHarLogTime", keepHarLogTime);
        }
    }

    public boolean isPasswordComplexityModeEnabled() {
        return passwordComplexityModeEnabled;
    }

    public void setPasswordComplexityModeEnabled(boolean passwordComplexityModeEnabled) {
        this.passwordComplexityModeEnabled = passwordComplexityModeEnabled;
    }

    public void setTrackingUsage(boolean trackingUsage) {
        this.trackingUsage = trackingUsage;
    }

    public boolean isTrackingUsage() {
        return trackingUsage;
    }

    /**
     * Each session setter persists under the same constant key that getSessionOptions uses.
     */
    public void setSessionTimeLimitEnabled(boolean sessionTimeLimitEnabled) {
        this.sessionTimeLimitEnabled = sessionTimeLimitEnabled;
        if (initialized) {
            writeOverrideSetting(SESSION_TIME_LIMIT_ENABLED, sessionTimeLimitEnabled);
        }
    }

    public boolean isSessionTimeLimitEnabled() {
        return sessionTimeLimitEnabled;
    }

    public int getIdleTimeout() {
        return idleTimeout;
    }

    public void setIdleTimeout(int idleTimeout) {
        this.idleTimeout = idleTimeout;
        if (initialized) {
            writeOverrideSetting(IDLE_TIMEOUT, idleTimeout);
        }
    }

    public int getSessionTimeoutLimit() {
        return sessionTimeoutLimit;
    }

    public void setSessionTimeoutLimit(int sessionTimeoutLimit) {
        this.sessionTimeoutLimit = sessionTimeoutLimit;
        if (initialized) {
            writeOverrideSetting(SESSION_TIMEOUT_LIMIT, sessionTimeoutLimit);
        }
    }

    /**
     * Builds a new unordered map on each call, so changes to it do not reach this object. Units
     * appear as ChronoUnit values and are null until their setter has run. Session, password,
     * analytics, lockout and LDAP settings are not included.
     */
    public Map<String, Object> getAllOptions() {
        Map<String, Object> options = new HashMap<>();
        options.put("isHarLogEnabled", isHarLogEnabled);
        options.put("usePrettyPrint", usePrettyPrint);
        options.put("isRemoveOldHarLogsEnabled", isRemoveOldHarLogsEnabled);
        options.put("maxTransactionLog", maxTransactionLog);
        options.put("keepHarLogTime", keepHarLogTime);
        options.put("keepHarLogUnit", keepHarLogUnit);
        options.put("removeOldAuditLogs", removeOldAuditLogs);
        options.put("keepAuditLogTime", keepAuditLogTime);
        options.put("keepAuditLogUnit", keepAuditLogUnit);
        options.put("trackingUsage", trackingUsage);
        options.put("keepUsageDataTime", keepUsageDataTime);
        options.put("keepUsageDataUnit", keepUsageDataUnit);
        return options;
    }

    /**
     * Returns the session subset; the password flag appears under "passwordComplexityMode", not
     * under its field name.
     */
    public Map<String, Object> getSessionOptions() {
        Map<String, Object> options = new HashMap<>();
        options.put(SESSION_TIME_LIMIT_ENABLED, sessionTimeLimitEnabled);
        options.put(IDLE_TIMEOUT, idleTimeout);
        options.put(SESSION_TIMEOUT_LIMIT, sessionTimeoutLimit);
        options.put("passwordComplexityMode", passwordComplexityModeEnabled);
        return options;
    }

    public void setAnalyticsEnabled(boolean analyticsEnabled) {
        this.analyticsEnabled = analyticsEnabled;
    }

    public boolean isAnalyticsEnabled() {
        return analyticsEnabled;
    }

    public String getUsageServerUrl() {
        return usageServerUrl;
    }

    public void setUsageServerUrl(String usageServerUrl) {
        this.usageServerUrl = usageServerUrl;
    }

    /**
     * False for both a null and an empty URL, as StringUtils.isNotEmpty treats them alike.
     */
    public boolean isUsageServerConfigured() {
        return StringUtils.isNotEmpty(usageServerUrl);
    }

    public long getLockoutTimeout() {
        return lockoutTimeout;
    }

    public void setLockoutTimeout(long lockoutTimeout) {
        this.lockoutTimeout = lockoutTimeout;
    }


    public boolean isOldVersionsCompatibility() {
        return oldVersionsCompatibility;
    }

    public void setOldVersionsCompatibility(boolean oldVersionsCompatibility) {
        this.oldVersionsCompatibility = oldVersionsCompatibility;
    }

    public boolean isObservabilityEnabled() {
        return false;
    }

    public String getLdapProviderUrl() {
        return ldapProviderUrl;
    }

    /**
     * A null URL is persisted too, as a YAML null under the ldapProviderUrl key.
     */
    public void setLdapProviderUrl(String ldapProviderUrl) {
        this.ldapProviderUrl = ldapProviderUrl;

        if (initialized) {
            writeOverrideSetting(LDAP_PROVIDER_URL, ldapProviderUrl);
        }
    }
}
