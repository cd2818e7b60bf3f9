/*
 * Holds the four activation values read back from storage, immutable once built. The storage fills
 * any missing access key, client id or secret with an empty string; only the server is read as
 * stored.
 */
package com.welvitro.readyapi.license.slm;

/**
 * The activation data kept from the last licence activation, used to acquire the licence again.
 */
public class SlmActivationInfoToken {
    private final String server;
    private final String accessKey;
    private final String clientId;
    private final String clientSecret;

    public SlmActivationInfoToken(String server, String accessKey, String clientId, String clientSecret) {
        this.server = server;
        this.accessKey = accessKey;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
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
