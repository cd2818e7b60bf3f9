/*
 * Holds HAR log settings that Jackson reads: whether HAR logging is on, pretty printing, how long
 * old logs are kept and whether they are removed. Keys come from ConfigurationParserConstants,
 * except the removal switch, whose key is written inline.
 */
package com.welvitro.virtserver.config;

import com.fasterxml.jackson.annotation.JsonProperty;

import jakarta.validation.constraints.NotNull;

import static com.welvitro.virtserver.config.ConfigurationParserConstants.ENABLE_HAR_LOG;
import static com.welvitro.virtserver.config.ConfigurationParserConstants.KEEP_HAR_LOGS_TIME;
import static com.welvitro.virtserver.config.ConfigurationParserConstants.KEEP_HAR_LOGS_UNIT;
import static com.welvitro.virtserver.config.ConfigurationParserConstants.USE_PRETTY_PRINT;

public class VirtLogSettings {

    /**
     * Bound to "enableHarLog"; if the key is left out of the configuration, the value is false.
     */
    @JsonProperty(ENABLE_HAR_LOG)
    @NotNull
    private boolean harLogEnabled;

    @JsonProperty(USE_PRETTY_PRINT)
    private boolean usePrettyPrint = false;

    /**
     * Together with keepHarLogUnit this forms the retention period, 90 "Days" by default; the unit
     * is a free string and is not checked here.
     */
    @JsonProperty(KEEP_HAR_LOGS_TIME)
    private int keepHarLogTime = 90;

    /**
     * Defaults to false, so removal of old HAR logs is off unless the configuration turns it on.
     */
    @JsonProperty("enableRemoveOldHarLogs")
    private boolean removeOldHarLogsEnabled = false;

    @JsonProperty(KEEP_HAR_LOGS_UNIT)
    private String keepHarLogUnit = "Days";

    public boolean isHarLogEnabled() {
        return harLogEnabled;
    }

    public void setHarLogEnabled(boolean harLogEnabled) {
        this.harLogEnabled = harLogEnabled;
    }

    public boolean isUsePrettyPrint() {
        return usePrettyPrint;
    }

    public void setUsePrettyPrint(boolean usePrettyPrint) {
        this.usePrettyPrint = usePrettyPrint;
    }

    public String getKeepHarLogUnit() {
        return keepHarLogUnit;
    }

    public void setKeepHarLogUnit(String keepHarLogUnit) {
        this.keepHarLogUnit = keepHarLogUnit;
    }

    public boolean isRemoveOldHarLogsEnabled() {
        return removeOldHarLogsEnabled;
    }

    public void setRemoveOldHarLogsEnabled(boolean removeOldHarLogsEnabled) {
        this.removeOldHarLogsEnabled = removeOldHarLogsEnabled;
    }

    public int getKeepHarLogTime() {
        return keepHarLogTime;
    }

    public void setKeepHarLogTime(int keepHarLogTime) {
        this.keepHarLogTime = keepHarLogTime;
    }
}
