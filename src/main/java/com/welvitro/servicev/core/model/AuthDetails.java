package com.welvitro.servicev.core.model;

/**
 * How the virt server signs users in (/api/iam): the connection type and the identity
 * provider's address. Empty when the server has no such details.
 */
public class AuthDetails {

    private String connectionType;
    private String providerUrl;

    public String getConnectionType() {
        return connectionType;
    }

    public void setConnectionType(String connectionType) {
        this.connectionType = connectionType;
    }

    public String getProviderUrl() {
        return providerUrl;
    }

    public void setProviderUrl(String providerUrl) {
        this.providerUrl = providerUrl;
    }
}
