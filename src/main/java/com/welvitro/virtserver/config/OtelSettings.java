/*
 * Holds metrics export settings that Jackson binds with keys equal to the field names. The
 * defaults keep export disabled with exporter "none", so a missing section leaves export switched
 * off.
 */
package com.welvitro.virtserver.config;

import com.fasterxml.jackson.annotation.JsonProperty;

public class OtelSettings {

    @JsonProperty("enabled")
    private boolean enabled = false;

    @JsonProperty("metricsExporter")
    private String metricsExporter = "none";

    @JsonProperty("serviceName")
    private String serviceName = "readyapi-virtserver";

    /**
     * Defaults to 60000 ms, which is 60 seconds; there is no range check here, so 0 or a negative
     * value passes through unchanged.
     */
    @JsonProperty("exportIntervalMs")
    private int exportIntervalMs = 60000;

    /**
     * endpoint and jmxMetricsConfigPath have no default and stay null when not configured.
     */
    @JsonProperty("endpoint")
    private String endpoint;

    @JsonProperty("jmxMetricsConfigPath")
    private String jmxMetricsConfigPath;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getMetricsExporter() {
        return metricsExporter;
    }

    public void setMetricsExporter(String metricsExporter) {
        this.metricsExporter = metricsExporter;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public int getExportIntervalMs() {
        return exportIntervalMs;
    }

    public void setExportIntervalMs(int exportIntervalMs) {
        this.exportIntervalMs = exportIntervalMs;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public String getJmxMetricsConfigPath() {
        return jmxMetricsConfigPath;
    }

    public void setJmxMetricsConfigPath(String jmxMetricsConfigPath) {
        this.jmxMetricsConfigPath = jmxMetricsConfigPath;
    }

}
