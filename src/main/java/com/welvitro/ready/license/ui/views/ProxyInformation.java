/*
 * Mutable proxy settings that are shared by reference: ProtectionProxyHandler builds one from the
 * JVM proxy properties, ProxyInformationPanel writes the user's edits into it, and setUpProxy
 * reads it on its next call.
 */
package com.welvitro.ready.license.ui.views;

/**
 * The HTTP proxy the licence toolkit connects through (empty host: none).
 */
public class ProxyInformation {

    /**
     * A null or empty host makes setUpProxy leave the proxy properties as they are.
     */
    private String host;
    private String port;
    private String user;
    private String password;

    public ProxyInformation(String host, String port, String user, String password) {
        this.host = host;
        this.port = port;
        this.user = user;
        this.password = password;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
