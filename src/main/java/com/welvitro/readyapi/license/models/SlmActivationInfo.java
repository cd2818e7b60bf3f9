/*
 * Holds the four values needed to activate a licence on an SLM server. Each setter stores its
 * value and returns the same object so calls can be chained; reacquiring from kept data builds one
 * this way.
 */
package com.welvitro.readyapi.license.models;

/**
 * What a user gives to activate a licence on an SLM server.
 */
public class SlmActivationInfo {
    private String server;
    private String accessKey;
    private String clientId;
    private String clientSecret;

    /**
     * Like the other three setters, accepts null; storage writes a null value as an empty string.
     */
    public SlmActivationInfo server(String server) {
        this.server = server;
        return this;
    }

    public SlmActivationInfo accessKey(String accessKey) {
        this.accessKey = accessKey;
        return this;
    }

    public SlmActivationInfo clientId(String clientId) {
        this.clientId = clientId;
        return this;
    }

    public SlmActivationInfo clientSecret(String clientSecret) {
        this.clientSecret = clientSecret;
        return this;
    }

    public String getServer() {
        return server;
    }

    public String getAccessKey() {
        return accessKey;
    }

    public String getClientId() {
        return clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }
}
