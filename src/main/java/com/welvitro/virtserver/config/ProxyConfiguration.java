package com.welvitro.virtserver.config;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.net.Proxy;
import java.util.List;
import java.util.Locale;

/**
 * Proxy the virts use when they route requests to a live service (the proxyConfiguration section
 * of the configuration and of the override file). The mode and the type are written as names in
 * any case, e.g. "auto" or "HTTP". The default is no proxy.
 */
public class ProxyConfiguration {

    /**
     * NONE turns the proxy off, AUTO detects it from the system, MANUAL uses host and port.
     */
    public enum ProxyMode {
        NONE, AUTO, MANUAL
    }

    private ProxyMode mode = ProxyMode.NONE;
    private Proxy.Type type;
    private String host;
    private String port;
    private List<String> excludes;
    private String username;
    private String password;

    public boolean isProxyEnabled() {
        return mode == ProxyMode.AUTO || mode == ProxyMode.MANUAL;
    }

    @JsonProperty("mode")
    public ProxyMode getMode() {
        return mode;
    }

    /**
     * A null mode leaves the proxy off. An unknown name throws IllegalArgumentException.
     */
    @JsonProperty("mode")
    public void setMode(String mode) {
        this.mode = mode == null ? ProxyMode.NONE : ProxyMode.valueOf(mode.trim().toUpperCase(Locale.ROOT));
    }

    @JsonProperty("type")
    public Proxy.Type getType() {
        return type;
    }

    /**
     * HTTP or SOCKS; null leaves the type unset.
     */
    @JsonProperty("type")
    public void setType(String type) {
        this.type = type == null ? null : Proxy.Type.valueOf(type.trim().toUpperCase(Locale.ROOT));
    }

    @JsonProperty("host")
    public String getHost() {
        return host;
    }

    @JsonProperty("host")
    public void setHost(String host) {
        this.host = host;
    }

    @JsonProperty("port")
    public String getPort() {
        return port;
    }

    @JsonProperty("port")
    public void setPort(String port) {
        this.port = port;
    }

    /**
     * Hosts reached without the proxy.
     */
    @JsonProperty("excludes")
    public List<String> getExcludes() {
        return excludes;
    }

    @JsonProperty("excludes")
    public void setExcludes(List<String> excludes) {
        this.excludes = excludes;
    }

    @JsonProperty("username")
    public String getUsername() {
        return username;
    }

    @JsonProperty("username")
    public void setUsername(String username) {
        this.username = username;
    }

    @JsonProperty("password")
    public String getPassword() {
        return password;
    }

    @JsonProperty("password")
    public void setPassword(String password) {
        this.password = password;
    }
}
